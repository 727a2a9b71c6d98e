package com.zenvolio.mobilemd.launcherui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.mobilemd.ui.tutorial.PreTutorialActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.launcher.ComponentFactory;
import app.launcher.LaunchBodyAdapter;
import app.launcher.OnBoardProgress;

/**
 * Tests which page LauncherMainActivity opens on, what the device info page shows, and how the
 * pager moves.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherMainActivityTest {

    /**
     * Builds the activity with the given intent and advances the main looper a full second.
     * Anything posted with a delay up to then has run before the test looks at the views.
     */
    private LauncherMainActivity start(Intent intent) {
        LauncherMainActivity activity = Robolectric.buildActivity(LauncherMainActivity.class, intent)
                .setup().visible().get();
        // the device info page loads its cards 300 ms after it is set up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Collects, depth first, the text of every TextView that is shown, and appends it to out.
     * isShown also skips views hidden by an ancestor, so pages off screen or gone add nothing.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void firstStartShowsTheCollectionPageRecordsTheLaunchAndOpensTheTutorial() {
        LauncherMainActivity activity = start(new Intent(Intent.ACTION_MAIN));

        // With no pagePos extra, the activity opens on page 1.
        assertEquals(1, activity.getCurrentPageIndex());
        OnBoardProgress progress = ComponentFactory.getComponent(OnBoardProgress.class);
        assertTrue(progress.hasR33FirstLaunch());
        assertTrue(progress.getInstallTime() > 0);
        // The tutorial start is only recorded by the shadow, so it is read from there instead of a
        // running activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PreTutorialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deviceInfoPageShowsTheStatusBatteryAndDataCards() {
        LauncherMainActivity activity = start(new Intent(Intent.ACTION_MAIN).putExtra("pagePos", 0));

        assertEquals(0, activity.getCurrentPageIndex());
        List<String> shown = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        // The message lists every collected text, so a failure shows what was actually on screen.
        assertTrue(shown.toString(), shown.contains(activity.getString(com.zenvolio.mobilemd.R.string.device_status)));
        assertTrue(shown.toString(), shown.contains("Security"));
        assertTrue(shown.toString(), shown.contains("Set data plan"));
    }

    @Test
    public void swipeNewIntentAndPersonalizeResultMoveThePager() {
        LauncherMainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(
                com.zenvolio.mobilemd.R.id.launch_pager_id);

        pager.setCurrentItem(2);
        assertEquals(2, activity.getCurrentPageIndex());

        activity.onNewIntent(new Intent(Intent.ACTION_MAIN).putExtra("pagePos", 0));
        assertEquals(0, activity.getCurrentPageIndex());

        // the personalize screen asks for one more widget page
        int pages = LaunchBodyAdapter.pageLayouts.size();
        // 18 is the request code and 19 the add-widget-page action, the same values
        // PersonalizeHomeScreenTest sees from the personalize screen.
        activity.onActivityResult(18, android.app.Activity.RESULT_OK, new Intent().putExtra("personalizeHomeAction", 19));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The new page goes at the end, so its index equals the old page count captured above.
        assertEquals(pages + 1, LaunchBodyAdapter.pageLayouts.size());
        assertEquals(pages, activity.getCurrentPageIndex());
    }
}
