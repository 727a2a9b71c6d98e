package app.launcher;

import android.content.Context;

import java.util.Map;

public class UpdateDataPlanAlertAction implements EventAction {

    @Override
    public void execute(final EventContext ctx, final Map<String, String> attrs) {
        final Context context = ctx.getContext();

        // Once a plan is set, the warning is marked as sent. The stored plan size is only
        // refreshed while no plan is set.
        if (PrefsUtil.getBoolean(context, "is_billing_plan_set", false)) {
            // If the billing plan is set, mark the data warning as already sent within the billing plan
            PrefsUtil.setBoolean(context, "data_warning_already_sent_within_billing_plan", true);
        } else {
            // keep a history of data billing plan before user sets the billing plan
            PrefsUtil.setLong(context, "previous_data_billing_plan_in_m",
                    PrefsUtil.getLong(context, "data_billing_plan_in_m", -2L));

            long dataPlanSize = BillingPlanAssessService.getCurrentPlanSize();
            // update the data plan threshold
            PrefsUtil.setLong(context, "data_billing_plan_in_m", dataPlanSize);

            Logger.i("UpdateDataPlanAlertAction", "update the mobile data plan threshold to " + dataPlanSize + " MB");
        }

        // The notification time is updated on both branches.
        PrefsUtil.setLong(context, "data_planning_notif_time", DateUtil.currentTimeMillis());
    }
}
