package com.zenvolio.mobilemd.ui2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.launcher.Alert;
import app.launcher.AlertManager;
import app.launcher.ComponentFactory;
import app.launcher.EcaAlertFlowTest;
import app.launcher.EventContext;
import app.launcher.UserDrmEnabledCondition;

@RunWith(RobolectricTestRunner.class)
public class AlertsScreenTest {

    /**
     * Appends every text view's text in tree order as [text]. byText keeps the last view met for a
     * repeated text.
     */
    private static void collect(View v, StringBuilder texts, Map<String, View> byText) {
        if (v instanceof TextView) {
            texts.append('[').append(((TextView) v).getText()).append(']');
            byText.put(((TextView) v).getText().toString(), v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, byText);
            }
        }
    }

    /** Job: a stored alert shows as its card; its "don't remind me" box then mutes the alert's rule. */
    @Test
    public void alertShowsAsCardWhoseCheckboxMutesTheRule() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        // the battery state a device always has (the temperature card reads it)
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        Alert alert = new Alert();
        alert.setCategory(Alert.AlertCategory.FORGET_TO_CHARGE);
        alert.setSubCategory(Alert.AlertSubCategory.THREE_HOURS);
        alert.setPriority(2);
        ComponentFactory.getComponent(AlertManager.class).addAlert(Alert.AlertChannel.BACKEND, alert);

        AlertsActivity activity = Robolectric.buildActivity(AlertsActivity.class).create().start().resume().get();
        // Runs the work the screen posted while loading its cards.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        Map<String, View> byText = new HashMap<String, View>();
        collect(activity.findViewById(android.R.id.content), texts, byText);
        // Brackets make each match a whole text, so [Notifications] cannot match inside a longer
        // label.
        assertTrue(texts.toString(), texts.indexOf("[Notifications]") >= 0);
        assertTrue(texts.toString(), texts.indexOf("[Remember to charge]") >= 0);
        // With an alert stored, the empty-state view is hidden and the indicator shown.
        assertFalse(activity.findViewById(com.zenvolio.mobilemd.R.id.no_card_view).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(com.zenvolio.mobilemd.R.id.alert_indicator).getVisibility() == View.VISIBLE);

        // the rule eca.PERIODIC_CHECK.HOUR raises this alert only while UserDRMEnabledCondition(expected=false) holds
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", "FORGET_TO_CHARGE");
        params.put("subCategory", "THREE_HOURS");
        params.put("expected", "false");
        EventContext event = new EventContext(ctx, new Intent("eca.PERIODIC_CHECK.HOUR"), null, null);
        // Before the box is checked, the condition holds.
        assertTrue(new UserDrmEnabledCondition().evaluate(event, params));
        ((CompoundButton) byText.get("Don't remind me")).setChecked(true);
        // Checking the box is enough: the same condition and params now evaluate false.
        assertFalse(new UserDrmEnabledCondition().evaluate(event, params));
    }
}
