package com.zenvolio.mobilemd.ui2.cards.appcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import com.zenvolio.mobilemd.receiver.ApplicationInstallReceiver;

import app.launcher.AppGroup;
import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupManager;
import app.launcher.AppInfo;
import app.launcher.CollectionRepository;
import app.launcher.CollectionsTestSupport;
import app.launcher.ComponentFactory;
import app.launcher.EcaAlertFlowTest;

@RunWith(RobolectricTestRunner.class)
public class AllAppsAddTest {

    public static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappedAppIsAddedToTheCollection() throws Exception {
        EcaAlertFlowTest.startedApp();
        CollectionsTestSupport.installLauncherApp("com.example.notes", "Notes");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"))
                .setClassName(RuntimeEnvironment.getApplication(), ApplicationInstallReceiver.class.getName()));
        ShadowLooper.idleMainLooper();
        AppGroupDescriptor weekend = new AppGroupDescriptor("Weekend", null, AppGroupDescriptor.GroupType.UserDefined);
        ComponentFactory.getComponent(CollectionRepository.class).createCollection(weekend, new ArrayList<AppInfo>());

        Intent intent = new Intent().putExtra("groupName", "Weekend")
                .putExtra("groupType", AppGroupDescriptor.GroupType.UserDefined.getCode());
        ActivityController<AllAppsActivity> controller = Robolectric.buildActivity(AllAppsActivity.class, intent);
        Activity activity = controller.setup().get();
        View pager = activity.findViewById(R.id.launch_pager_id);
        View cell = null;
        for (int i = 0; i < 50 && cell == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 720, 1280);
            ShadowLooper.idleMainLooper();
            GridView grid = (GridView) pager.findViewById(R.id.image_grid);
            if (grid != null && grid.getAdapter() != null) {
                for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                    View v = grid.getAdapter().getView(p, null, grid);
                    if (findText(v, "Notes") != null) {
                        cell = v;
                    }
                }
            }
        }
        cell.performClick();
        assertTrue(activity.isFinishing());

        AppGroup stored = ComponentFactory.getComponent(AppGroupManager.class).getGroupForDescriptor(weekend);
        assertEquals(1, stored.getApps().size());
        assertEquals("com.example.notes", stored.getApps().get(0).getPackageName());
    }
}
