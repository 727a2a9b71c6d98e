package app.launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Purges old rows: each param is "table=timeColumn:days", rows older than the days are deleted.
 */
public class DailyDbPurgeAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        List<LabeledValue> entries = new ArrayList<LabeledValue>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Example: "events" mapped to "timestamp:30" deletes rows of table events whose
            // timestamp is over 30 days old.
            String[] columnAndDays = param.getValue().split(":");
            if (columnAndDays.length != 2) {
                Logger.w("DailyDbPurgeAction", "ignoring purge entry " + param);
                continue;
            }
            // A day count that is not a number throws out of execute, so no table is purged.
            entries.add(new LabeledValue(param.getKey(), columnAndDays[0], Integer.parseInt(columnAndDays[1])));
        }
        DbMaintenance.getInstance().purgeDb(ctx.getContext(), entries);
    }
}
