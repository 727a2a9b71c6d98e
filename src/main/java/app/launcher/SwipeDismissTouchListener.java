/*
 * Lets the user drag a SwipeInterceptingLinearLayout sideways. Once a move passes the touch slop,
 * the view shifts, tilts and fades with the drag. On release, a drag beyond half the view's width
 * slides it off and shrinks its height before the callback's onSwipe runs. Shorter drags, cancels,
 * or a callback that reports swipes disabled animate the view back. The fields downX, offset and
 * swiping carry the gesture from one event to the next and are reset when it ends.
 */
package app.launcher;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zenvolio.mobilemd.common.widget.SwipeInterceptingLinearLayout;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class SwipeDismissTouchListener implements View.OnTouchListener {
    /**
     * Starts at 1 so the first touch measures the real width; a width that is still 0 or 1 is
     * measured again on the next event.
     */
    private int swipeWidth = 1;
    private SwipeInterceptingLinearLayout swipeView;
    private float downX;
    private boolean swiping;
    private float offset;
    private int touchSlop;
    private long animDuration;
    private SwipeInterceptingLinearLayout.SwipeCallback swipeListener;

    public SwipeDismissTouchListener(SwipeInterceptingLinearLayout swipeView, SwipeInterceptingLinearLayout.SwipeCallback callback) {
        this.touchSlop = ViewConfiguration.get(swipeView.getContext()).getScaledTouchSlop();
        this.animDuration = swipeView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.swipeView = swipeView;
        this.swipeListener = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Shifts the event's x by the current drag offset before any coordinate is read.
        motionEvent.offsetLocation(offset, 0f);
        if (swipeWidth < 2) {
            swipeWidth = swipeView.getWidth();
            swipeView.setPivotY(swipeView.getHeight());
        }

        boolean handled = false;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getRawX();
                break;

            case MotionEvent.ACTION_UP:
                float deltaX = motionEvent.getRawX() - downX;
                boolean dismiss = false;
                boolean dismissRight = false;
                // Half the width uses integer division, so a 720-pixel view needs a release more
                // than 360 pixels from the down point.
                if (Math.abs(deltaX) > swipeWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                }

                if (dismiss && swipeListener.isSwipeEnabled()) {
                    // dismiss
                    swipeView.animate().translationX(dismissRight ? swipeWidth : -swipeWidth)
                            .alpha(0.3f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            collapseView();
                        }
                    });
                } else {
                    // cancel
                    swipeView.animate().translationX(0f).alpha(1f).rotation(0f)
                            .setDuration(animDuration).setListener(null);
                }
                // Reset here so the next gesture starts from zero offset.
                offset = 0;
                downX = 0;
                swiping = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                swipeView.animate().translationX(0f).alpha(1f).rotation(0f)
                        .setDuration(animDuration).setListener(null);
                offset = 0;
                downX = 0;
                swiping = false;
                break;

            case MotionEvent.ACTION_MOVE:
                deltaX = motionEvent.getRawX() - downX;
                // The first move past the slop starts swiping. The parent stops intercepting, and
                // a copy of the event, turned into ACTION_CANCEL, goes to swipeView.dispatchTouch.
                if ((Math.abs(deltaX) > touchSlop) && !swiping) {
                    swiping = true;
                    swipeView.getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    swipeView.dispatchTouch(cancelEvent);
                }

                // Pulls the drag toward zero by the slop so the offset starts near 0 when swiping
                // begins; with a slop of 16, +50 becomes 34 and -50 becomes -34.
                deltaX += deltaX > 0 ? -touchSlop : touchSlop;
                if (swiping) {
                    if (swipeListener.isSwipeEnabled()) {
                        offset = deltaX;
                        // Opacity falls linearly to 0.3 at a full width of drag, so 360 of 720
                        // pixels gives 0.65.
                        swipeView.setAlpha(Math.max(0f, Math.min(1f,
                                        1f - (0.7f * Math.abs(deltaX) / swipeWidth))));
                    } else {
                        // With swipes disabled, the view follows at half the distance and keeps
                        // its opacity.
                        offset = 0.5f * deltaX;
                    }

                    final float pivotX;
                    // Since translationX equals offset, these pivots stay on the view's original
                    // left edge when dragging left and on its original right edge when dragging
                    // right.
                    if (offset < 0) {
                        pivotX = -offset;
                    } else {
                        pivotX = swipeWidth - offset;
                    }
                    swipeView.setPivotX(pivotX);
                    // Tilts by 30 degrees at a full width of drag, so half the width gives 15
                    // degrees.
                    swipeView.setRotation(30f * (offset / swipeWidth));
                    swipeView.setTranslationX(offset);
                    // Only moves made during a swipe report the event as handled.
                    handled = true;
                }
                break;
        }
        return handled;
    }

    /**
     * Animates the layout height from its current value down to 1, then calls onSwipe and restores
     * the alpha, the translation and the original height.
     */
    private void collapseView() {
        final ViewGroup.LayoutParams lp = swipeView.getLayoutParams();
        final int height = swipeView.getHeight();

        final ValueAnimator animator = ValueAnimator.ofInt(height, 1).setDuration(animDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swipeListener.onSwipe(swipeView);
                swipeView.setAlpha(1f);
                swipeView.setTranslationX(0);
                lp.height = height;
                swipeView.setLayoutParams(lp);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                swipeView.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
