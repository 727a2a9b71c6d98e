package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataUsageCardTest {

    private Activity activity;

    /** Plan and usage as the billing-plan screen saves them, then the card on screen. */
    private void showCard(long planMb, long usedBytes) throws Exception {
        // Each call builds a new screen. The three plan keys are overwritten on every call, so
        // repeated calls in one test do not mix.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // first launch in this cycle: the usage typed on the plan screen counts for it
        ComponentFactory.getComponent(OnBoardProgress.class).recordInstall();
        PrefsUtil.setLong(activity, "data_billing_plan_in_m", planMb);
        PrefsUtil.setInt(activity, "data_billing_plan_day", 1);
        PrefsUtil.setLong(activity, "data_usage_estimation", usedBytes);
        LinearLayout holder = new LinearLayout(activity);
        activity.setContentView(holder);
        CardCallback cards = new CardCallback(activity, holder);
        cards.addCard(new DataUsageSummaryCard());
        cards.resumeAll();
        // About one second of real time (20 × 50 ms) lets the card finish loading off the main
        // thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void usageOverThePlanShowsTheOverage() throws Exception {
        // A 1024 MB plan with 1536 MB used is over by 512 MB. The warning shows the plan (1 GiB)
        // and the excess (512 MiB), both formatted by formatBytesPrecise.
        showCard(1024, 1536L * 1024 * 1024);
        assertEquals(activity.getString(R.string.data_usage_information_exceed_monthly_threshold),
                view(R.id.tv_data_limit_information).getText().toString());
        TextView warning = view(R.id.tv_data_limit_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(activity.getString(R.string.data_usage_warning,
                DataUsageUtils.formatBytesPrecise(1024L * 1024 * 1024),
                DataUsageUtils.formatBytesPrecise(512L * 1024 * 1024)), warning.getText().toString());
    }

    @Test
    public void planStatesPickTheirDescription() throws Exception {
        // A plan of -1 reads as unlimited and 0 as not available. 20480 MB with nothing used stays
        // within the prediction.
        showCard(-1, 0);
        assertEquals(activity.getString(R.string.data_usage_information_unlimited_plan),
                view(R.id.tv_data_limit_information).getText().toString());
        showCard(0, 0);
        assertEquals(activity.getString(R.string.data_usage_information_plan_not_available),
                view(R.id.tv_data_limit_information).getText().toString());
        showCard(20480, 0);
        assertEquals(activity.getString(R.string.data_usage_information_not_exceed_prediction),
                view(R.id.tv_data_limit_information).getText().toString());
    }
}
