package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import java.util.Date;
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
        ComponentFactory.getComponent(OnBoardProgress.class).recordInstall();
        // a 1 GB plan with 800 MB already used, as the billing-plan screen saves it
        PrefsUtil.setLong(app, "data_billing_plan_in_m", 1024);
        PrefsUtil.setInt(app, "data_billing_plan_day", 1);
        PrefsUtil.setLong(app, "data_usage_estimation", 800L * 1024 * 1024);
        EventContext ctx = new EventContext(app, new Intent("eca.test"), null, null);
        Map<String, String> params = new HashMap<String, String>();
        params.put("hourlyNotificationLimit", "24");

        DataPlanAssessCondition condition = new DataPlanAssessCondition();
        assertFalse("no plan set yet", condition.evaluate(ctx, params));
        PrefsUtil.setBoolean(app, "is_billing_plan_set", true);
        assertTrue(condition.evaluate(ctx, params));

        // the rule's action: the warning counts as sent for this cycle
        new UpdateDataPlanAlertAction().execute(ctx, params);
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

    @Test
    public void theLastAggregatedDayIsNotCountedTwice() {
        RuntimeEnvironment.getApplication();
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        long mb = 1024L * 1024;
        long yesterday = DateUtil.daysAgo(1).getTime();
        long today = DateUtil.today().getTime();
        // yesterday's 3 MB is already aggregated; today 1 MB more has been sampled
        ContentValues agg = new ContentValues();
        agg.put("day", DateUtil.getDay(new Date(yesterday)));
        agg.put("mobile_data_usage", 3 * mb);
        store.insert("agg_daily_overall_info", null, agg);
        traffic(store, yesterday + 10 * 3600000L, 1);
        traffic(store, yesterday + 12 * 3600000L, 1 + 3 * mb);
        traffic(store, today + 60000L, 1 + 3 * mb);
        traffic(store, today + 120000L, 1 + 4 * mb);

        assertEquals(4.0f, BillingPlanAssessService.getDataUsageMb(DateUtil.daysAgo(2), DateUtil.endOfToday()), 0.001f);
    }

    private static void traffic(DatabaseWrapper store, long time, long mobileRx) {
        ContentValues row = new ContentValues();
        row.put("time", time);
        row.put("trafficstatsall_tx", 1);
        row.put("trafficstatsall_rx", mobileRx);
        row.put("trafficstatsmobile_tx", 1);
        row.put("trafficstatsmobile_rx", mobileRx);
        store.insert("DCEvent2", null, row);
    }
}
