package app.launcher;

import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Holds when more than durationAsHours hours (24 when absent) have passed since the upload event
 * time stored by UploadEventTriggerTimeStoreAction; never stored counts as long ago.
 */
public class UploadFrequencyCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String hoursStr = params.get(ConditionKeys.ParamKey.durationAsHours.name());
        // A value that is not a number throws NumberFormatException.
        int hours = StringUtils.isEmpty(hoursStr) ? 24 : Integer.parseInt(hoursStr);
        long last = PreferenceManager.getDefaultSharedPreferences(conditionContext.getContext())
                .getLong("upload_usagelog_eventFiredLastTime", 0);
        // This is negative if the clock was set back, which keeps the condition false.
        long passed = System.currentTimeMillis() - last;
        Logger.d("UploadFrequencyCondition", "ms since last upload trigger: " + passed);
        // The multiplication is done in long because 720 hours is 2,592,000,000 ms, past the int
        // range. Exactly the duration does not count.
        return passed > hours * 3600000L;
    }
}
