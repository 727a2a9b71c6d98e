package app.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryAlertCardsTest {

    private Activity activity;

    private boolean shows(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** As the alert list does: the factory's renderer, bound to the alert, as a card. */
    private void show(CardCallback cards, Alert.AlertCategory category, Alert.AlertSubCategory sub, String state) {
        Alert alert = new Alert();
        alert.setCategory(category);
        alert.setSubCategory(sub);
        alert.setState(state);
        alert.setPriority(1);
        alert.setLogTime(new Date());
        alert.setId(System.currentTimeMillis());
        alert.setExpireTime(new Date(System.currentTimeMillis() + 3600000L));
        AbstractNotificationRenderer renderer = NotificationRenderFactory.create(activity, category, sub);
        renderer.bind(alert, true);
        cards.addCard(renderer);
    }

    @Test
    public void chargeReminderAlertsShowTheirText() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout holder = new LinearLayout(activity);
        activity.setContentView(holder);
        CardCallback cards = new CardCallback(activity, holder);
        show(cards, Alert.AlertCategory.FORGET_TO_CHARGE, Alert.AlertSubCategory.THREE_HOURS, "remainingHours=3");
        show(cards, Alert.AlertCategory.FORGET_TO_CHARGE, Alert.AlertSubCategory.SIX_HOURS, "chargeType=night;batteryLevel=20");
        cards.resumeAll();
        Activity a = activity;
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = a.getWindow().getDecorView();
        assertTrue(shows(root, a.getString(R.string.user_forget_to_charge_text, "3")));
        // a charge type picks the night-charge text whatever the subcategory
        assertTrue(shows(root, a.getString(R.string.user_charge_in_night_text, "20")));
    }

    private void appDrain(long appId, String pkg, int daysAgo, double fore, double back) {
        DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
        ContentValues app = new ContentValues();
        app.put("app_id", appId);
        app.put("package_name", pkg);
        app.put("app_name", pkg);
        db.replace("App", null, app);
        ContentValues day = new ContentValues();
        day.put("day", DateUtil.getDay(DateUtil.daysAgo(daysAgo)));
        day.put("app_id", appId);
        day.put("fore_drain_power", fore);
        day.put("back_drain_power", back);
        day.put("total_drain_power", fore + back);
        db.insert("agg_daily_app_info", null, day);
    }

    @Test
    public void temperatureDrainAndHealthAlertsShowTheirFigures() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 455));
        PrefsUtil.setString(activity, "TEMP_UNIT", "celsius");
        // two apps over two days: background 30 and 10, foreground 5 and 45
        appDrain(9001, "com.example.busy", 1, 2, 20);
        appDrain(9001, "com.example.busy", 2, 3, 10);
        appDrain(9002, "com.example.game", 1, 45, 10);
        LinearLayout holder = new LinearLayout(activity);
        activity.setContentView(holder);
        CardCallback cards = new CardCallback(activity, holder);
        show(cards, Alert.AlertCategory.HIGH_TEMPERATURE, null, "45");
        show(cards, Alert.AlertCategory.BATTERY_BACKGROUND_DRAIN, null, "");
        show(cards, Alert.AlertCategory.BATTERY_FOREGROUND_DRAIN, null, "");
        show(cards, Alert.AlertCategory.BATTERY_HEALTH, null, "35");
        cards.resumeAll();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        assertTrue(shows(root, "45\u00B0C"));
        assertTrue(shows(root, activity.getString(R.string.battery_background_drain_by_background_title)));
        assertTrue(shows(root, activity.getString(R.string.battery_background_drain_by_foreground_title)));
        // shares of the background total 40 and of the foreground total 50
        assertTrue(shows(root, "75%"));
        assertTrue(shows(root, "25%"));
        assertTrue(shows(root, "90%"));
        assertTrue(shows(root, "10%"));
        // the health card draws the battery at the level of the alert
        assertTrue(shows(root, "35%"));
    }
}
