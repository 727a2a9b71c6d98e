/*
 * Picks the touch-slop source once, when the class loads. From Honeycomb on it uses the paging
 * touch slop through ViewConfigHelper; on older releases it uses the scaled touch slop.
 * getTouchSlop() forwards to that choice.
 */
package app.launcher;

import android.os.Build;
import android.view.ViewConfiguration;

public class TouchSlopCompat {

    public static int getTouchSlop(ViewConfiguration config) {
        return impl.getTouchSlop(config);
    }

    /**
     * Set only by the static block below; every call goes through it.
     */
    static Impl impl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new HoneycombImpl();
        } else {
            impl = new BaseImpl();
        }
    }

    static interface Impl {
        public int getTouchSlop(ViewConfiguration config);
    }

    static class BaseImpl implements Impl {

        @Override
        public int getTouchSlop(ViewConfiguration config) {
            return config.getScaledTouchSlop();
        }
    }

    static class HoneycombImpl implements Impl {

        @Override
        public int getTouchSlop(ViewConfiguration config) {
            return ViewConfigHelper.getPagingTouchSlop(config);
        }
    }
}
