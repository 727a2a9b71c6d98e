package app.launcher;

import java.util.Date;
import java.util.Map;

/**
 * Writes one activity log row: category and subCategory from the params, and the state from the
 * params or the context params.
 */
public class PersistActivityLogAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        String category = params.get(ConditionKeys.StateKey.category.name());
        if (StringUtils.isEmpty(category)) {
            Logger.w("PersistActivityLogAction", "category is empty!");
            return;
        }
        ActivityLogDataAccess.ActivityLog log = new ActivityLogDataAccess.ActivityLog();
        log.time = new Date();
        // valueOf throws for a name that is no AlertCategory, and nothing catches it here.
        log.category = Alert.AlertCategory.valueOf(category);
        String subCategory = params.get(ConditionKeys.StateKey.subCategory.name());
        // A missing or empty subCategory is stored as null.
        log.subCategory = StringUtils.isEmpty(subCategory) ? null : Alert.AlertSubCategory.valueOf(subCategory);
        String state = params.get(ConditionKeys.StateKey.state.name());
        // A state param, even an empty one, wins. Only a missing one falls back to the context's
        // state.
        log.params = state != null ? state : ctx.getParams().get(ConditionKeys.StateKey.state.name());
        ActivityLogDataAccess.getInstance().insert(log);
    }
}
