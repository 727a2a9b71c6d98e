package com.zenvolio.mobilemd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ApnRepairOverlayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Views added through the window manager, which is where the service's overlays land.
     */
    private List<View> overlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private boolean onScreen(String text) {
        for (View v : overlays()) {
            if (shows(v, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for a TextView whose text equals the given string. contentEquals also
     * matches spanned text.
     */
    private boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the foreground task to a Settings activity of the given class. The overlay shown is
     * expected to depend on it.
     */
    private void topActivity(String cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.settings", cls);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Runs 15 rounds of 100 ms, about 1.5 s, idling the main looper so posted overlay changes run.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void apnEditorOnTopGetsTheEditCardWithTheApnValues() throws Exception {
        topActivity("com.android.settings.ApnSettings");
        ContentValues apn = new ContentValues();
        apn.put("name", "Fast Web");
        apn.put("apn", "fast.example.com");
        // The APN values arrive as the "apn_key_values" extra, in the form the fix screen sends.
        Intent start = new Intent(app, FloatWindowService.class).putExtra("apn_key_values", apn);
        ServiceController<FloatWindowService> sc = Robolectric.buildService(FloatWindowService.class, start)
                .create().startCommand(0, 1);
        settle();
        // the APN list: the description panel, no edit card yet
        assertEquals(1, overlays().size());
        // The APN's name must not be shown while the list, not the editor, is on top.
        assertFalse(onScreen("Fast Web"));

        // With the editor on top, the edit card appears with its title and the APN's name.
        topActivity("com.android.settings.ApnEditor");
        settle();
        assertTrue(onScreen(app.getString(R.string.internet_apn_fixing_apn_title)));
        assertTrue(onScreen("Fast Web"));
        sc.destroy();
    }
}
