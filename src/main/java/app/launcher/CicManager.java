package app.launcher;

import android.content.Context;

import app.launcher.PolicyKeys.PolicyKey;

import com.zenvolio.cm.cic.CICTask;

import java.util.Observable;

/**
 * CicManager schedules the CIC task, or cancels it, according to the Client Manager policy store.
 * The interval to run CIC and whether if it is enabled or not is configured on the policy store itself.
 * 
 * CicManager reschedules the cic job when it is notified of a policy change.
 */
public final class CicManager implements PolicyObserver {

    public void scheduleCicTask(Context context) {
        // Without consent nothing is scheduled or cancelled; an existing task is left as is.
        boolean consentVal = ConsentChecker.isConsentGiven(context);
        if (!consentVal) {
            Logger.d("CICManager", "Subscriber has opted out, so not schedule any Http Call related tasks!");
        } else {
            PreferenceStore store = PolicyManager2.getInstance().getPolicyStore();
            boolean cicEnabled = store.getBoolean("clientManager", PolicyKey.cicEnabled, true);

            if (cicEnabled) {
                // The interval is stored in minutes with a default of 24 * 60 = 1440 (one day).
                long cicInterval = store.getInt("clientManager", (Object) PolicyKey.cicInterval
                        .name(), 24 * 60);
                // Minutes are converted to seconds: 1440 * 60 = 86400; the first run waits 10.
                TaskScheduler.getInstance().scheduleTask(context, CICTask.class, 10L, cicInterval * 60L);
            } else {
                CICTask cicTask = new CICTask();
                TaskScheduler.getInstance().cancelTask(context, cicTask);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable observable, Object data) {
        // The notifier must pass a ContextHolder as data; anything else throws ClassCastException.
        scheduleCicTask(((ContextHolder) data).getContext());
    }
}
