package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllCollectionsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CollectionEditTest {
    private Activity activity;
    private CollectionRepository repo;

    /** The edit screen of "Weekend" (Notes, Maps) with the recommended zone's app "Hot". */
    @Before
    public void editScreen() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        List<AppInfo> apps = CollectionsTestSupport.notesAndMaps();
        repo = ComponentFactory.getComponent(CollectionRepository.class);
        repo.createCollection(new AppGroupDescriptor("Weekend", null, AppGroupDescriptor.GroupType.UserDefined), apps);
        CollectionConfig zone = new CollectionConfig();
        zone.setGroupName("Weekend");
        AppCommunityData hot = new AppCommunityData();
        hot.setPackageName("com.example.hot");
        hot.setLabel("Hot");
        hot.setIcon(ctx.getResources().getDrawable(R.drawable.ic_add_app));
        zone.setExprApps(new ArrayList<AppCommunityData>(java.util.Collections.singletonList(hot)));
        ComponentFactory.getComponent(ComponentRegistry.class).register("Weekend", zone);
        activity = Robolectric.buildActivity(AllCollectionsActivity.class, new Intent().putExtra("groupName", "Weekend"))
                .setup().visible().get();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private List<String> stored(String name) {
        List<String> pkgs = new ArrayList<String>();
        for (AppGroupDescriptor d : repo.getCollectionKeys()) {
            if (d.getGroupName().equals(name)) {
                for (AppInfo app : repo.getCollectionApps(d)) {
                    pkgs.add(app.getPackageName());
                }
                return pkgs;
            }
        }
        return null;
    }

    private void tap(int gridId, int position, boolean longPress) {
        GridView grid = (GridView) activity.findViewById(gridId);
        View cell = grid.getAdapter().getView(position, null, grid);
        if (longPress) {
            grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position);
        } else {
            grid.performItemClick(cell, position, position);
        }
    }

    private int state(String pkg) throws InterruptedException {
        Thread.sleep(300);
        return new RecommendedAppDbAccess().getRecommendedAppState(pkg, "Weekend");
    }

    @Test
    public void removeAddRecommendedRenameAndChangeIcon() throws Exception {
        tap(R.id.image_grid, 1, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_app_id).performClick();
        assertEquals("[com.example.notes]", stored("Weekend").toString());

        tap(R.id.image_grid_web, 0, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[com.example.notes, com.example.hot]", stored("Weekend").toString());
        assertEquals("market://details?id=com.example.hot", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, state("com.example.hot"));

        activity.findViewById(R.id.close_card_id).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.zone_name_id)).setText("Holiday");
        GridView icons = (GridView) edit.findViewById(R.id.collection_image_grid_view_id);
        icons.performItemClick(icons.getAdapter().getView(1, null, icons), 1, 1);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(stored("Weekend"));
        assertEquals("[com.example.notes, com.example.hot]", stored("Holiday").toString());
        for (AppGroupDescriptor d : repo.getCollectionKeys()) {
            if (d.getGroupName().equals("Holiday")) {
                assertTrue(d.getIconUri() != null);
            }
        }
    }

    @Test
    public void removingAnAppShownAfterAHiddenDisabledOneDeletesThatApp() throws Exception {
        CollectionsTestSupport.installLauncherApp("com.example.off", "Off");
        List<AppInfo> apps = new ArrayList<AppInfo>();
        apps.add(AppListParser.getAppInfo(activity, "com.example.off"));
        apps.addAll(CollectionsTestSupport.notesAndMaps());
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.example.off").applicationInfo.enabled = false;
        repo.createCollection(new AppGroupDescriptor("Errands", null, AppGroupDescriptor.GroupType.UserDefined), apps);
        activity = Robolectric.buildActivity(AllCollectionsActivity.class, new Intent().putExtra("groupName", "Errands"))
                .setup().visible().get();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // the disabled app is not shown, so Maps is the second cell
        tap(R.id.image_grid, 1, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_app_id).performClick();
        assertEquals("[com.example.off, com.example.notes]", stored("Errands").toString());
    }

    @Test
    public void ignoredRecommendationAndRefusedNames() throws Exception {
        tap(R.id.image_grid_web, 0, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, state("com.example.hot"));
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Weekendcom.example.hot", false));
        assertEquals(0, ((GridView) activity.findViewById(R.id.image_grid_web)).getAdapter().getCount());
        assertEquals("[com.example.notes, com.example.maps]", stored("Weekend").toString());

        activity.findViewById(R.id.close_card_id).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.zone_name_id)).setText("\n");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.edit_zone_name_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("[com.example.notes, com.example.maps]", stored("Weekend").toString());
    }
}
