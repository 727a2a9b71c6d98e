package com.zenvolio.mobilemd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.whatsnew.WhatsNewActivity;
import com.zenvolio.mobilemd.ui2.AutoModeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What's new leads to the auto mode settings with a way home; forced upgrade leads only to the store. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeScreensTest {

    @Test
    public void whatsNewOpensAutoModeSettingsWithGoHome() {
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        whatsNew.findViewById(R.id.launch_auto_settings_id).performClick();

        // Pops the intent that the click started.
        Intent next = shadowOf(whatsNew).getNextStartedActivity();
        assertEquals(AutoModeSettingActivity.class.getName(), next.getComponent().getClassName());
        // Built from the very intent what's new sent, so any extras it carries reach the settings
        // screen.
        AutoModeSettingActivity settings = Robolectric.buildActivity(AutoModeSettingActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.go_homescreen_id).getVisibility());
    }

    @Test
    public void forceUpgradeOpensTheStorePageAndCloses() {
        ForceUpgradeActivity upgrade = Robolectric.buildActivity(ForceUpgradeActivity.class).setup().get();
        upgrade.findViewById(R.id.upgrade).performClick();

        Intent market = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link is derived from the app's own package name.
        assertEquals("market://details?id=" + upgrade.getPackageName(), market.getDataString());
        // The screen closes itself once the store is launched.
        assertTrue(upgrade.isFinishing());
    }
}
