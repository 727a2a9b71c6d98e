package app.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
        alert.setTimestamp(System.currentTimeMillis());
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
}
