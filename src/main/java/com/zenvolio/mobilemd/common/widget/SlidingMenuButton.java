/*
 * A CustomButton subtype with no behaviour of its own: each of its three constructors passes its
 * arguments straight to the matching CustomButton constructor.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingMenuButton extends CustomButton{
    public SlidingMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlidingMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingMenuButton(Context context) {
        super(context);
    }

}
