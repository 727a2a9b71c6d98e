package app.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataPlanAlertTest {

    @Test
    public void usageOverThePlanThresholdAlertsOncePerCycle() {
        Application app = RuntimeEnvironment.getApplication();
        // This counts as a first launch in the cycle, so the saved usage estimate applies.
        ComponentFactory.getComponent(OnBoardProgress.class).recordInstall();
        // a 1 GB plan with 800 MB already used, as the billing-plan screen saves it
        PrefsUtil.setLong(app, "data_billing_plan_in_m", 1024);
        PrefsUtil.setInt(app, "data_billing_plan_day", 1);
        // 800 MB of a 1024 MB plan is about 78%, which alerts. The 100 MB below, about 10%, does
        // not.
        PrefsUtil.setLong(app, "data_usage_estimation", 800L * 1024 * 1024);
        EventContext ctx = new EventContext(app, new Intent("eca.test"), null, null);
        Map<String, String> params = new HashMap<String, String>();
        params.put("hourlyNotificationLimit", "24");

        DataPlanAssessCondition condition = new DataPlanAssessCondition();
        // The plan flag is set only after this call, which shows that the flag alone gates the
        // alert.
        assertFalse("no plan set yet", condition.evaluate(ctx, params));
        PrefsUtil.setBoolean(app, "is_billing_plan_set", true);
        assertTrue(condition.evaluate(ctx, params));

        // the rule's action: the warning counts as sent for this cycle
        new UpdateDataPlanAlertAction().execute(ctx, params);
        // Usage is unchanged, yet there is no second alert in the same cycle.
        assertFalse(condition.evaluate(ctx, params));
    }

    @Test
    public void usageUnderThePlanThresholdDoesNotAlert() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentFactory.getComponent(OnBoardProgress.class).recordInstall();
        PrefsUtil.setBoolean(app, "is_billing_plan_set", true);
        PrefsUtil.setLong(app, "data_billing_plan_in_m", 1024);
        PrefsUtil.setLong(app, "data_usage_estimation", 100L * 1024 * 1024);
        assertFalse(new DataPlanAssessCondition().evaluate(
                new EventContext(app, new Intent("eca.test"), null, null), new HashMap<String, String>()));
    }
}
