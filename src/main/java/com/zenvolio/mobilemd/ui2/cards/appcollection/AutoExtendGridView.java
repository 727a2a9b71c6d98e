/*
 * Grid view that, when its layout height is wrap_content, measures with an unbounded height so
 * every row is laid out at full size instead of the grid scrolling.
 */
package com.zenvolio.mobilemd.ui2.cards.appcollection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoExtendGridView extends GridView {

	public AutoExtendGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoExtendGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoExtendGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = heightMeasureSpec;
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			// MAX_VALUE >> 2 is the largest size a MeasureSpec holds, since its top two bits store
			// the mode.
			expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
		}

		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
