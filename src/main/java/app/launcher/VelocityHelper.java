/*
 * Static pass-throughs that return a VelocityTracker's X or Y velocity for one pointer id.
 */
package app.launcher;

import android.view.VelocityTracker;

class VelocityHelper {
    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
