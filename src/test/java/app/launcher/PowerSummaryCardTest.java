package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerSummaryCardTest {

    private Activity activity;

    /**
     * Each call builds a new activity and replaces the field that text() reads.
     */
    private PowerSummaryCard2 showCard(int level) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Sticky, so the card can read the level whenever it registers. A scale of 100 makes the
        // level a percent.
        activity.sendStickyBroadcast(battery);
        LinearLayout holder = new LinearLayout(activity);
        // The holder is set as content so findViewById can reach the card's views.
        activity.setContentView(holder);
        CardCallback cards = new CardCallback(activity, holder);
        PowerSummaryCard2 card = new PowerSummaryCard2();
        cards.addCard(card);
        cards.resumeAll();
        // About one second of looper drains and real sleeps for the card's background load.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return card;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Inserts one DCEvent2 row with the given time and level. event_id and charge_status are
     * always 1.
     */
    private void levelRow(long time, int level) {
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        cv.put("event_id", 1);
        cv.put("battery_level", level);
        cv.put("charge_status", 1);
        ComponentFactory.getComponent(WidgetService.class).getStore().insert("DCEvent2", null, cv);
    }

    @Test
    public void cardShowsTheEndTimeFromTheLast15Minutes() throws Exception {
        long now = System.currentTimeMillis();
        // 60% -> 58% in 10 minutes while discharging: 5 minutes per percent
        levelRow(now - 11 * 60000L, 60);
        levelRow(now - 60000L, 58);
        showCard(58);

        assertEquals(activity.getString(R.string.your_battery_will_last_till),
                text(R.id.battery_drain_estimate_title_id));
        assertEquals(activity.getString(R.string.based_on_last_15m_usage_pattern),
                text(R.id.power_estimator_pattern_id));
        // 58% left at 5 minutes each: 290 minutes from when the card loaded
        String shown = text(R.id.battery_drain_estimate_time);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 58 * 5);
        String expected = String.format("%02d:%02d", end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
        // The minute can roll over between the card loading and this calculation, so one minute
        // earlier also passes.
        end.add(Calendar.MINUTE, -1);
        String minuteBefore = String.format("%02d:%02d", end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
        assertTrue(shown, shown.equals(expected) || shown.equals(minuteBefore));
    }

    @Test
    public void cardWithoutDrainDataSaysItIsLearning() throws Exception {
        showCard(57);
        assertEquals(activity.getString(R.string.learning_state), text(R.id.battery_drain_estimate_title_id));
        // With no drain rows, the time shows the 88:88 placeholder.
        assertEquals("88:88", text(R.id.battery_drain_estimate_time));
    }
}
