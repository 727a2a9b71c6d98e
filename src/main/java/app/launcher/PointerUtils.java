/*
 * Static pass-throughs to the pointer accessors of MotionEvent, each returning the event's own
 * result. A pointer id differs from a pointer index: findPointerIndex maps an id to its current
 * index and returns -1 when that id is not present.
 */
package app.launcher;

import android.view.MotionEvent;

class PointerUtils {

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static float getPointerX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getPointerY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }

    public static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }
}
