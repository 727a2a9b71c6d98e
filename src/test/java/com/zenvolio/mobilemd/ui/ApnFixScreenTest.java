package com.zenvolio.mobilemd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllAppsAddTest;
import com.zenvolio.stub.LocalServerRule;

import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.launcher.CardCallback;
import app.launcher.CollectionsTestSupport;
import app.launcher.DeviceHealthCard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ApnFixScreenTest {

    /**
     * Local HTTP server. serveApnFile writes into its data directory and points the policy URL at
     * it.
     */
    @Rule
    public LocalServerRule server = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Alternates real sleeps with main-looper idles, so background work gets time and what it
     * posts back runs. Each round is about 100 ms.
     */
    private void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Serves a zip holding one apns_conf.xml with three APNs. Two are for 310/260 (data and MMS),
     * and one is for 234/10.
     */
    private void serveApnFile() throws Exception {
        // The directory must exist before FileOutputStream can create the zip.
        server.data("community/carriers").mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(server.data("community/carriers/apns_conf.zip")));
        zip.putNextEntry(new ZipEntry("apns_conf.xml"));
        zip.write(("<apns>"
                + "<apn mcc=\"310\" mnc=\"260\" carrier=\"Fast Web\" apn=\"fast.example.com\" user=\"\" server=\"*\" password=\"\" mmsc=\"\" type=\"default,supl\"/>"
                + "<apn mcc=\"310\" mnc=\"260\" carrier=\"Picture Mail\" apn=\"mms.example.com\" user=\"\" server=\"*\" password=\"\" mmsc=\"http://mms.example.com\" type=\"mms\"/>"
                + "<apn mcc=\"234\" mnc=\"10\" carrier=\"Other Web\" apn=\"other.example.com\" user=\"\" server=\"*\" password=\"\" mmsc=\"\"/>"
                + "</apns>").getBytes("UTF-8"));
        // close() writes the zip's central directory. Without it, the file is not a readable zip.
        zip.close();
        // The policy URL points at the server's /community. The file is written under
        // community/carriers.
        CollectionsTestSupport.setPolicy("communityInfoURL", "http://localhost:" + server.port() + "/community");
    }

    @Test
    public void screenOffersTheCarriersApnsAndTheFixOpensApnSettingsWithTheOverlay() throws Exception {
        serveApnFile();
        // the APN list asks the SIM through the app's first context
        TelephonyManager tm = (TelephonyManager) ApplicationMobileMD.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // "310260" is MCC 310 followed by MNC 260, the pair on the first two APNs.
        shadowOf(tm).setSimOperator("310260");

        // setup() runs create through resume. The list then loads in the background, so settle(30)
        // allows about 3 s.
        Connectivity screen = Robolectric.buildActivity(Connectivity.class).setup().get();
        settle(30);
        // The APN radio group uses the id location_profile_container.
        RadioGroup apns = (RadioGroup) screen.findViewById(R.id.location_profile_container);
        // the carrier's data APN; its MMS APN and other carriers' are left out
        assertEquals(1, apns.getChildCount());
        assertEquals("Fast Web", ((RadioButton) apns.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.apn_fix_part_id).getVisibility());

        // test connection: no mobile route here, so the screen points at the fix
        screen.findViewById(R.id.test_connection_apn_button).performClick();
        // settle(70) allows about 7 s for the connection test to end and show its dialog.
        settle(70);
        AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The failed-test message for the has_golden_apn case.
        assertEquals(app.getString(R.string.internet_apn_testing_connection_failed_has_golden_apn),
                shadowOf(result).getMessage().toString());
        // Dismisses the result, so the next getLatestDialog returns the fix confirmation.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The fix asks for confirmation first. Its positive button opens APN settings and starts
        // the overlay service.
        screen.findViewById(R.id.fix_apn_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Skips services started earlier in the test until the FloatWindowService start.
        Intent overlay = shadowOf(app).getNextStartedService();
        while (!FloatWindowService.class.getName().equals(overlay.getComponent().getClassName())) {
            overlay = shadowOf(app).getNextStartedService();
        }
        // The overlay gets the chosen APN's values as ContentValues under "apn_key_values".
        assertEquals("fast.example.com", ((ContentValues) overlay.getParcelableExtra("apn_key_values")).getAsString("apn"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lostConnectionShowsOnTheStatusRowWhichOpensTheApnScreen() throws Exception {
        // A ready SIM with mobile data enabled, but the mobile network disconnected and no Wi-Fi
        // or active network.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // Maps the default data subscription to this same manager, so per-subscription lookups see
        // the state set here.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        shadowOf(tm).setDataEnabled(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setActiveNetworkInfo(null);

        // A plain activity hosts the single card, so only DeviceHealthCard's rows are on screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout holder = new LinearLayout(activity);
        activity.setContentView(holder);
        CardCallback cards = new CardCallback(activity, holder);
        cards.addCard(new DeviceHealthCard());
        // resumeAll starts the cards. settle(20) gives them about 2 s to post their state.
        cards.resumeAll();
        settle(20);
        View row = AllAppsAddTest.findText(holder, app.getString(R.string.connectivity_fail_to_connect_internet));
        // The text view may not be clickable itself, so this walks up to the parent that is.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals(Connectivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
