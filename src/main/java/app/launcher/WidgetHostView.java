package app.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zenvolio.mobilemd.widgets.DragLayer;

/**
 * Host view of one widget. The widget's own views take the touches, so this view watches for a
 * long press itself and then takes over the gesture, which the drag layer turns into a drag.
 */
public class WidgetHostView extends AppWidgetHostView {

    private DragLayer dragLayer;
    /**
     * True from a handled long press until the gesture ends with up or cancel.
     */
    private boolean longPressed;

    private final Runnable longPressCheck = new Runnable() {
        @Override
        public void run() {
            // The press is dropped if, by the timeout, the view has left its parent or the window
            // has lost focus.
            if (getParent() != null && hasWindowFocus() && performLongClick()) {
                longPressed = true;
                if (dragLayer != null) {
                    // This lets the drag layer intercept again and take the gesture as a drag.
                    dragLayer.requestDisallowInterceptTouchEvent(false);
                }
            }
        }
    };

    public WidgetHostView(Context context) {
        super(context);
    }

    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (longPressed) {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                longPressed = false;
            }
            // Intercepting the rest of the gesture sends the widget's views a cancel, so they do
            // not also act on it.
            return true;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Moves do not stop the check; only up, cancel or cancelLongPress do.
            postDelayed(longPressCheck, ViewConfiguration.getLongPressTimeout());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(longPressCheck);
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            longPressed = false;
            removeCallbacks(longPressCheck);
        }
        return longPressed || super.onTouchEvent(ev);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        removeCallbacks(longPressCheck);
    }
}
