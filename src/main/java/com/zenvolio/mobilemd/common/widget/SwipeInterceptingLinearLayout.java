/*
 * A LinearLayout that offers every touch event to a swipe-dismiss listener first. The event is
 * passed on to the children only when that listener does not consume it. Until setSwipeCallback is
 * called, every event goes to the children as usual. ACTION_DOWN is always reported as handled, so
 * the rest of the gesture keeps arriving at this layout.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.launcher.SwipeDismissTouchListener;

public class SwipeInterceptingLinearLayout extends LinearLayout {

    private SwipeDismissTouchListener swipeDetector = null;

    public SwipeInterceptingLinearLayout(Context context) {
        super(context);
    }

    public SwipeInterceptingLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setSwipeCallback(SwipeCallback callback) {
        // Each call replaces any earlier detector with a new one bound to this layout.
        swipeDetector = new SwipeDismissTouchListener(this, callback);
    }

    public void dispatchTouch(MotionEvent ev) {
        // Sends an event straight to the children, skipping the swipe listener.
        super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean haveListener = false;
        boolean dontCare = false;

        // The short-circuit means the listener is only asked when one exists.
        haveListener = (swipeDetector != null && swipeDetector.onTouch(this, ev));

        if (!haveListener) {
            dontCare = super.dispatchTouchEvent(ev);
        }

        if (ev.getAction() < actionNames.length) {
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Always claim the first touch so the rest of the gesture is delivered here
            return true;
        }

        // Reports handled when either the swipe listener or a child consumed the event.
        return haveListener || dontCare;
    }

    public interface SwipeCallback {
        boolean isSwipeEnabled();
        void onSwipe(View view);
    }

    private static final String[] actionNames = new String[]{"DOWN", "UP", "MOVE", "?", "?", "?", "?"};
}
