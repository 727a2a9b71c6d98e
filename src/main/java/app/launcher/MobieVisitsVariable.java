/*
 * Counts MOBIE_SESSION_START actions logged over the last seven days, from now back to the same
 * instant a week earlier.
 */
package app.launcher;

import android.content.Context;

import java.util.Date;
import java.util.List;

public final class MobieVisitsVariable implements ValueProvider {
    private final Context context;

    public MobieVisitsVariable(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        Date today = new Date(System.currentTimeMillis());
        Date oneWeekAgo = DateUtil.addDays(today, -7);
        List logs = Analytics.getInstance().queryLogsForAction(oneWeekAgo, today, Analytics.ActionType.MOBIE_SESSION_START);
        // A null query result is reported as "0"; otherwise the list size becomes the string.
        if (logs == null)
            return "0";
        else
            return logs.size() + "";
    }
}
