package com.zenvolio.mobilemd.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zenvolio.mobilemd.ui2.SettingsHubTest.open;
import static com.zenvolio.mobilemd.ui2.SettingsHubTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.AboutActivityWithBackground;
import com.zenvolio.mobilemd.ui.FeedbackActivity;
import com.zenvolio.mobilemd.ui.QaSettingsActivity;
import com.zenvolio.mobilemd.ui.WebviewActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpMenuTest {

    /** Help, as the settings hub opens it. */
    private static MenuHelplActivity openHelp() {
        return open(SettingsHubTest.openHub(), R.id.menu_go_to_help_id, MenuHelplActivity.class);
    }

    @Test
    public void helpOpensTheFaqPageAndTheAboutPageWithTheVersion() {
        MenuHelplActivity help = openHelp();
        WebviewActivity faq = open(help, R.id.menu_go_to_faq_id, WebviewActivity.class);
        assertEquals(WebviewActivity.PageType.FAQ_URL.getUrl(), shadowOf(webViewOf(faq)).getLastLoadedUrl());

        AboutActivityWithBackground about = open(help, R.id.menu_go_to_about_id, AboutActivityWithBackground.class);
        PreferenceFragment fragment = (PreferenceFragment) about.getFragmentManager().findFragmentById(R.id.dummy_container_id);
        assertEquals(ApplicationMobileMD.getVersionName(), fragment.findPreference("app_version").getSummary());
    }

    private static WebView webViewOf(Activity page) {
        return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void termsAndPrivacyPagesLoadAndAnUnknownPageCloses() {
        WebviewActivity terms = start(WebviewActivity.class, new Intent().setData(Uri.parse("TERMS")));
        assertEquals("http://localhost/terms", shadowOf(webViewOf(terms)).getLastLoadedUrl());
        WebviewActivity privacy = start(WebviewActivity.class, new Intent().setData(Uri.parse("PRIVACY")));
        assertEquals("http://localhost/privacy", shadowOf(webViewOf(privacy)).getLastLoadedUrl());
        assertTrue(start(WebviewActivity.class, new Intent().setData(Uri.parse("NO_SUCH_PAGE"))).isFinishing());
    }

    @Test
    public void feedbackIsStoredAndUploadedWithTheLogs() throws Exception {
        FeedbackActivity feedback = open(openHelp(), R.id.menu_feedback_id, FeedbackActivity.class);
        View send = feedback.findViewById(R.id.sendBtn);
        ((EditText) feedback.findViewById(R.id.feedbackTxt)).setText("icons vanish after a reboot");
        assertTrue(send.isEnabled());
        send.performClick();

        File file = new File(ApplicationMobileMD.getAppContext().getFilesDir(), "feedback.json");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("icons vanish after a reboot"));
        Intent upload;
        do {
            upload = shadowOf(feedback).getNextStartedService();
        } while (!"com.zenvolio.action.UPLOAD_ErrRpts".equals(upload.getAction()));
        assertTrue(upload.getBooleanExtra("sendLogsWithErrRpts", false));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void dialCodeOpensTheQaConsoleWhichShowsInSettingsAndStoresStormThresholdsInThePolicy() {
        Context context = RuntimeEnvironment.getApplication();
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "****1195");
        context.sendOrderedBroadcast(call, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(QaSettingsActivity.class.getName(), next.getComponent().getClassName());

        QaSettingsActivity qa = start(QaSettingsActivity.class, next);
        EditTextPreference battery = (EditTextPreference) qa.findPreference("dataCapture_minBatteryLevel");
        battery.getOnPreferenceChangeListener().onPreferenceChange(battery, "15");
        assertEquals(15, qa.getSharedPreferences("global_policy", Context.MODE_PRIVATE).getInt("dataCapture_minBatteryLevel", 0));

        open(SettingsHubTest.openHub(), R.id.menu_go_to_qa_settings, QaSettingsActivity.class);
    }

    @Test
    public void restoreWithoutABackupKeepsTheDatabase() {
        QaSettingsActivity qa = start(QaSettingsActivity.class, new Intent());
        File db = qa.getDatabasePath("bam1.0");
        SQLiteDatabase.openOrCreateDatabase(db, null).close();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "mobileMD-db/bam1.0").exists());
        Preference restore = qa.findPreference("restore_sqlite");
        try {
            restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        } catch (NullPointerException e) {
            // this host's text toasts have no view for showStyledToast to style
        }
        assertTrue(db.exists());
    }
}
