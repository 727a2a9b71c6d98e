package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.BillingPlanSettingActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingPlanScreenTest {

    private BillingPlanSettingActivity open() {
        BillingPlanSettingActivity a = Robolectric.buildActivity(BillingPlanSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void setDataPlanSavesThePlanAndTellsTheCards() {
        BillingPlanSettingActivity a = open();
        // progress 400 is the 1 GB mark of the plan bar
        ((SeekBar) a.findViewById(R.id.sb_data_plan)).setProgress(400);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.data_plan_value_id)).setText("300");
        a.findViewById(R.id.mb_btn).performClick();
        a.findViewById(R.id.set_data_plan_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1024L, PrefsUtil.getLong(a, "data_billing_plan_in_m", 0L));
        assertEquals(300L * 1024 * 1024, PrefsUtil.getLong(a, "data_usage_estimation", 0L));
        assertTrue(PrefsUtil.getBoolean(a, "is_billing_plan_set", false));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        boolean told = false;
        for (Intent i : sent) {
            told |= "SettingChanged".equals(i.getAction()) && "DataPlan".equals(i.getStringExtra("key"));
        }
        assertTrue(told);
        assertTrue(a.isFinishing());
    }

    @Test
    public void skipLeavesThePlanUnset() {
        BillingPlanSettingActivity a = open();
        ((SeekBar) a.findViewById(R.id.sb_data_plan)).setProgress(400);
        a.findViewById(R.id.skip_button).performClick();
        assertFalse(PrefsUtil.getBoolean(a, "is_billing_plan_set", false));
        assertEquals(0L, PrefsUtil.getLong(a, "data_billing_plan_in_m", 0L));
    }
}
