package app.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Waits for the app's own start-up (the "extra-init" thread that sets up the rule engine). */
final class LocationTestEnv {

    private LocationTestEnv() {
    }

    static void awaitStart() throws InterruptedException {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try { java.lang.reflect.Field f = Logger.class.getDeclaredField("instance"); f.setAccessible(true);
            Object l = f.get(null); java.lang.reflect.Field v = Logger.class.getDeclaredField("verbose"); v.setAccessible(true); v.set(l, true);
        } catch (Exception e) { throw new RuntimeException(e); }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("extra-init".equals(thread.getName())) {
                thread.join(30000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
