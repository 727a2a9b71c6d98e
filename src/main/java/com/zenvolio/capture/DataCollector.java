package com.zenvolio.capture;

import android.content.Intent;

import app.launcher.ComponentFactory;
import app.launcher.DataManager;
import app.launcher.Logger;
import app.launcher.PolicyManager;
import app.launcher.PolicyRule;
import app.launcher.WakeLockManager;

import com.zenvolio.common.wakelock.WakefullIntentService;

/**
 * Stores one DCEvent2 row per capture event. The intent action is the event name; the extra
 * "time" gives the event time (default now).
 */
public class DataCollector extends WakefullIntentService {
    private static final String LOG_TAG = "cap.DataCollector";

    public DataCollector() {
        super("DataCollector");
    }

    @Override
    public void processIntent(Intent intent) {
        String event = intent.getAction();
        try {
            long time = intent.getLongExtra("time", System.currentTimeMillis());
            PolicyManager policyManager = PolicyManager.getInstance();
            PolicyRule rule = policyManager.getRule(event);
            if (rule == null) {
                // The process may have been started by the event itself, before capture loaded
                // the policy.
                policyManager.loadPolicy(this);
                rule = policyManager.getRule(event);
            }
            if (rule == null) {
                Logger.i(LOG_TAG, "no capture rule for " + event);
            } else {
                new DataManager(this, rule, intent, time).collectAndStore();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "cannot collect " + event, e);
        } finally {
            // taken by the periodic check and the broadcast handlers before they start this service
            ComponentFactory.getComponent(WakeLockManager.class).release("DataCollector");
        }
    }

    /** Events that come too fast (e.g. Wi-Fi flapping) are dropped; the storm itself is reported by the filter. */
    @Override
    public void onIntentStorm(Intent intent) {
    }

    @Override
    public String getServiceName() {
        return "DataCollector";
    }
}
