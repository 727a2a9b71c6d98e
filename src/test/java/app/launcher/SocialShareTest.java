package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.whatsnew.WhatsNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The global share lists the installed share apps; a pick sends the app's text to it. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    /**
     * Registers one fake share app so the chooser has exactly one entry to click.
     */
    @Test
    public void shareIconOffersTwitterAndSendsTheStoreLinkToIt() throws Exception {
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(twitter);
        // Share queries match ACTION_SEND of text/plain in the default category, so the fake
        // composer needs this filter or the chooser table stays empty.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        pm.addIntentFilterForActivity(twitter, send);

        // the settings card and the MobieGrams dialog share through this call
        WhatsNewActivity host = Robolectric.buildActivity(WhatsNewActivity.class).setup().visible().get();
        LauncherUtils.showGlobalShare(host, new SocialShareManager(host));
        // The chooser dialog is shown through the main looper, so it is idled before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The chooser is taken as the latest dialog; any dialog shown after it would be read
        // instead.
        Dialog chooser = ShadowDialog.getLatestDialog();
        // With only Twitter registered, the first cell of the first row is its entry.
        ViewGroup table = (ViewGroup) chooser.findViewById(R.id.ic_share_app);
        assertNotNull(table);
        ((ViewGroup) table.getChildAt(0)).getChildAt(0).performClick();

        Intent shared = shadowOf(host).getNextStartedActivity();
        assertEquals(twitter, shared.getComponent());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The text itself is the failure message, so a mismatch shows what was shared.
        assertTrue(text, text.contains(host.getString(R.string.social_share_tiny_play_store_url)));
    }

    @Test
    public void sharerIsChosenByPackageAndLinkKindBySocialType() {
        // The activity is built but not created; these lookups still work on it.
        SocialShareManager manager = new SocialShareManager(Robolectric.buildActivity(WhatsNewActivity.class).get());
        android.content.pm.ActivityInfo gmail = new android.content.pm.ActivityInfo();
        gmail.packageName = "com.google.android.gm";
        // Only packageName is set, so Gmail is matched by package alone.
        assertEquals(SocialShareManager.ShareType.Gmail, manager.getSocialType(gmail));
        assertTrue(manager.isShareable("com.whatsapp"));
        assertTrue(!manager.isShareable("com.example.notes"));
    }
}
