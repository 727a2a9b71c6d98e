package com.zenvolio.mobilemd.launcherui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The launcher's page pager; swiping can be switched off, e.g. while a widget is dragged.
 */
public class MobieViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public MobieViewPager(Context context) {
        super(context);
    }

    public MobieViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
