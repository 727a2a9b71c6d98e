package app.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

/** Waits for the app's own start-up (the "extra-init" thread that sets up the rule engine). */
public final class LocationTestEnv {

    private LocationTestEnv() {
    }

    public static void awaitStart() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("extra-init".equals(thread.getName())) {
                thread.join(30000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next service start (in the order started) whose action or component class is the given name. */
    public static Intent nextStarted(ContextWrapper context, String actionOrClass) {
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if (actionOrClass.equals(intent.getAction()) || (intent.getComponent() != null
                    && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        return null;
    }
}
