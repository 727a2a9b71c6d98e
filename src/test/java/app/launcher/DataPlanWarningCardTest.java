package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.BillingPlanSettingActivity;
import com.zenvolio.mobilemd.ui2.AlertsActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllAppsAddTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPlanWarningCardTest {

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void dayPickedInTheCalendarIsSavedAsTheBillingDay() {
        BillingPlanSettingActivity a = Robolectric.buildActivity(BillingPlanSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.tv_open_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment picker = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BillDayPickerDialog) {
                picker = f;
            }
        }
        AllAppsAddTest.findText(picker.getView(), "15").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15", ((TextView) a.findViewById(R.id.tv_data_startday_value)).getText().toString());

        a.findViewById(R.id.set_data_plan_button).performClick();
        assertEquals(15, PrefsUtil.getInt(a, "data_billing_plan_day", 1));
    }

    @Test
    public void warningCardOnTheAlertsScreenListsTheOperatorsPlans() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("310260");
        Alert alert = new Alert();
        alert.setCategory(Alert.AlertCategory.MOBILE_DATA_WARNING);
        alert.setPriority(1);
        ComponentFactory.getComponent(AlertManager.class).addAlert(Alert.AlertChannel.BACKEND, alert);

        AlertsActivity activity = Robolectric.buildActivity(AlertsActivity.class).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        texts(activity.findViewById(android.R.id.content), shown);
        assertTrue(shown.toString(), shown.indexOf("[200 MB][1 GB][2 GB][5 GB][10 GB]") >= 0);
    }
}
