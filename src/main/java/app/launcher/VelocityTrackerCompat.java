/*
 * Gives per-pointer velocity lookups on a VelocityTracker across platform versions by routing
 * every call through one VelocityImpl chosen when the class loads. On API 11 and later the lookup
 * goes through VelocityHelper with the pointer id. Below that, the pointer id is ignored and the
 * tracker's plain getters are used.
 */
package app.launcher;

import android.os.Build;
import android.view.VelocityTracker;

/**
 * Helper for accessing features in {@link VelocityTracker}.
 */
public class VelocityTrackerCompat {
    interface VelocityImpl {
        float getXVelocity(VelocityTracker vt, int pointerId);
        float getYVelocity(VelocityTracker vt, int pointerId);
    }

    /**
     * The pointer id is ignored here, and the result is the tracker's velocity from its
     * no-argument getters.
     */
    static class BaseVelocityImpl implements VelocityImpl {
        @Override
        public float getXVelocity(VelocityTracker vt, int pointerId) {
            return vt.getXVelocity();
        }

        @Override
        public float getYVelocity(VelocityTracker vt, int pointerId) {
            return vt.getYVelocity();
        }
    }

    static class HoneycombVelocityImpl implements VelocityImpl {
        @Override
        public float getXVelocity(VelocityTracker tracker, int pointerId) {
            return VelocityHelper.getXVelocity(tracker, pointerId);
        }

        @Override
        public float getYVelocity(VelocityTracker tracker, int pointerId) {
            return VelocityHelper.getYVelocity(tracker, pointerId);
        }
    }

    /**
     * Chosen once in the static block and shared by every call.
     */
    static VelocityImpl impl;

    static {
        // API level 11 is Honeycomb.
        if (Build.VERSION.SDK_INT >= 11) {
            impl = new HoneycombVelocityImpl();
        } else {
            impl = new BaseVelocityImpl();
        }
    }

    /** Return the velocity in pixels/second along the X axis of <var>pointerId</var>. */
    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        // As with VelocityTracker itself, computeCurrentVelocity must have been called on the
        // tracker to get a current value.
        return impl.getXVelocity(tracker, pointerId);
    }

    /** Return the velocity in pixels/second along the Y axis of <var>pointerId</var>. */
    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return impl.getYVelocity(tracker, pointerId);
    }
}
