package app.launcher;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.launcher.ConditionKeys.StateKey;

/**
 * Creates an alert from the rule params: category, subCategory, state (else the state a condition
 * left in the context params, else the intent's state extra), priority (2 when absent),
 * expireTime in ms and messageId. With sendOncePerDay=true an alert of the category already
 * logged today blocks the new one; with forceCleanup=true older alerts of the category are
 * removed first. The new alert id goes to the context params as alertId.
 */
public class NotificationAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        String categoryName = params.get(StateKey.category.name());
        if (StringUtils.isEmpty(categoryName)) {
            Logger.w("NotificationAction", "category is empty!");
            return;
        }
        // valueOf throws on an unknown or differently cased category name.
        Alert.AlertCategory category = Alert.AlertCategory.valueOf(categoryName);
        AlertManager alertManager = ComponentFactory.getComponent(AlertManager.class);

        if (Boolean.parseBoolean(params.get(StateKey.sendOncePerDay.name()))) {
            List<Alert> sent = alertManager.getAlertsByCategory(category);
            if (sent != null) {
                for (Alert old : sent) {
                    // Log times from the start of today on count as sent today; an alert with a
                    // null log time never blocks.
                    if (old.getLogTime() != null && !old.getLogTime().before(DateUtil.today())) {
                        Logger.d("NotificationAction", category + " already sent today");
                        return;
                    }
                }
            }
        }
        // Runs after the once-per-day check, so a blocked alert leaves the older ones in place.
        if (Boolean.parseBoolean(params.get(StateKey.forceCleanup.name()))) {
            List<Alert> older = alertManager.getAlertsByCategory(category);
            if (older != null) {
                for (Alert old : older) {
                    alertManager.removeAlert(Alert.AlertChannel.BACKEND, old);
                }
            }
        }

        Alert alert = new Alert();
        alert.setCategory(category);
        String subCategory = params.get(StateKey.subCategory.name());
        if (!StringUtils.isEmpty(subCategory)) {
            alert.setSubCategory(Alert.AlertSubCategory.valueOf(subCategory));
        }
        // Only a null param falls through to the context and intent; an empty state param is kept
        // as empty.
        String state = params.get(StateKey.state.name());
        if (state == null) {
            state = ctx.getParams().get(StateKey.state.name());
        }
        alert.setState(state != null ? state : ctx.getIntent().getStringExtra(StateKey.state.name()));
        String priority = params.get(StateKey.priority.name());
        // Trimmed before parsing; an empty value gives 2 and a non-numeric one throws.
        alert.setPriority(StringUtils.isEmpty(priority) ? 2 : Integer.parseInt(priority.trim()));
        String expireTime = params.get(StateKey.expireTime.name());
        // The value is an absolute time in ms since the epoch; 0 or below leaves the alert without
        // expiry.
        if (!StringUtils.isEmpty(expireTime) && Long.parseLong(expireTime.trim()) > 0) {
            alert.setExpireTime(new Date(Long.parseLong(expireTime.trim())));
        }
        alert.setTriggerEvent(ctx.getIntent().getAction());
        alert.setAdditionalColumn1(params.get(ConditionKeys.ParamKey.messageId.name()));

        long id = alertManager.addAlert(Alert.AlertChannel.BACKEND, alert);
        // A dialog popped later by the same rule reads the alert id from here.
        ctx.getParams().put("alertId", String.valueOf(id));
        Logger.i("NotificationAction", "added " + alert.getSummary() + " as " + id);
    }
}
