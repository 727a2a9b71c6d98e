package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtremeDataUserAvatarTest {

    /**
     * 1 MB = 1,048,576 bytes.
     */
    private static final long MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
    /**
     * 86,400,000 ms is one day, so this is the day index the daily task reads back.
     */
    private final int yesterday = DateUtil.getDay(new Date(System.currentTimeMillis() - 86400000L));

    private void usedYesterday(String pkg, long mobileBytes) {
        ContentValues row = new ContentValues();
        row.put("day", yesterday);
        row.put("app_id", AppService.getInstance(app).getOrCreateAppId(pkg, pkg));
        row.put("mobile_data_usage", mobileBytes);
        row.put("wifi_data_usage", 0);
        store.insert("agg_daily_app_info", null, row);
    }

    private List<String> extremeUsers() {
        List<String> packages = new ArrayList<String>();
        // The avatars of type 2 are the ones this test counts as extreme data users.
        for (AvatarData avatar : ComponentFactory.getComponent(AvatarService.class).getAvatarsByType(2)) {
            packages.add(avatar.getPackageName());
        }
        return packages;
    }

    private void totalYesterday(long mobileBytes) {
        ContentValues total = new ContentValues();
        total.put("day", yesterday);
        total.put("mobile_data_usage", mobileBytes);
        total.put("wifi_data_usage", 0);
        store.insert("agg_daily_overall_info", null, total);
    }

    @Test
    public void appBurningTheRestOfThePlanBecomesAnExtremeDataUser() {
        usedYesterday("com.example.video", 300 * MB);
        usedYesterday("com.example.notes", MB / 2);
        // The overall total matches the two app rows: 300 MB + 0.5 MB = 300.5 MB.
        totalYesterday(300 * MB + MB / 2);
        new DataUsageTask(app).run();
        // Without a billing plan the task judges no app, however large its usage.
        assertTrue("no plan set: no judgement", extremeUsers().isEmpty());

        PrefsUtil.setBoolean(app, "is_billing_plan_set", true);
        // A 1024 MB plan that renews on day 1 of the month.
        PrefsUtil.setLong(app, "data_billing_plan_in_m", 1024);
        PrefsUtil.setInt(app, "data_billing_plan_day", 1);
        new DataUsageTask(app).run();
        // Only the 300 MB app qualifies. The 0.5 MB app stays out.
        assertEquals(1, extremeUsers().size());
        assertTrue(extremeUsers().contains("com.example.video"));
    }
}
