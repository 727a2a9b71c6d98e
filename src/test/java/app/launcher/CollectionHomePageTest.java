package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllAppsActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllCollectionsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class CollectionHomePageTest {
    private LauncherMainActivity activity;
    private ViewGroup ring;
    /**
     * Shared by set-up and the tests so repository reads use the same group.
     */
    private AppGroupDescriptor weekend = new AppGroupDescriptor("Weekend", null, AppGroupDescriptor.GroupType.UserDefined);

    /** The home page on the collection "Weekend": Notes, Maps and an app that is no longer installed. */
    @Before
    public void home() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        List<AppInfo> apps = CollectionsTestSupport.notesAndMaps();
        // "Gone" is in the collection but not installed, which is what makes its icon offer the
        // store or removal.
        apps.add(new AppInfo("Gone", "com.example.gone", ctx.getResources().getDrawable(R.drawable.ic_add_app)));
        ComponentFactory.getComponent(CollectionRepository.class).createCollection(weekend, apps);
        activity = Robolectric.buildActivity(LauncherMainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("curZoneName", "Weekend")).setup().visible().get();
        // One second lets delayed posts from start-up run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears start-up launches so the next started activity is the one a test's click caused.
        shadowOf(activity).clearNextStartedActivities();
        ring = (ViewGroup) activity.findViewById(R.id.circle_layout_apps_container_id);
    }

    /**
     * The app icon inside ring slot i. Slots follow collection order, then the "add" slots.
     */
    private View icon(int i) {
        return ring.getChildAt(i).findViewById(R.id.app_icon_id);
    }

    @Test
    public void ringLaunchesAppsOpensTheMenuThePickerAndTheCollections() {
        assertEquals(5, ring.getChildCount()); // 3 apps and 2 "add" slots
        icon(0).performClick();
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        icon(1).performLongClick();
        assertEquals(activity.getString(R.string.remove_from_category),
                ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());

        // Slot 4, the second "add" slot, opens the picker for this collection.
        icon(4).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllAppsActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Weekend", picker.getStringExtra("groupName"));

        View collections = activity.findViewById(R.id.collection_circle_layout_id);
        activity.findViewById(R.id.collection_drawer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, collections.getVisibility());
        assertTrue(((ViewGroup) collections).getChildCount() > 1);
    }

    @Test
    public void goneAppOffersTheStoreOrRemoval() {
        icon(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.positive_button).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.gone", market.getDataString());

        icon(2).performClick();
        // Declining removes the app from the collection: three apps become two.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.negative_button).performClick();
        List<AppInfo> left = ComponentFactory.getComponent(CollectionRepository.class).getCollectionApps(weekend);
        assertEquals(2, left.size());
        assertFalse(left.toString().contains("com.example.gone"));
    }

    @Test
    public void renamedCollectionStaysOnTheHomePageWithItsApps() {
        // The rename happens on a separate screen. The home page must pick it up without being
        // rebuilt.
        AllCollectionsActivity edit = Robolectric.buildActivity(AllCollectionsActivity.class,
                new Intent().putExtra("groupName", "Weekend")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        edit.findViewById(R.id.close_card_id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.zone_name_id)).setText("Holiday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Holiday", ((TextView) activity.findViewById(R.id.collection_name_text_view_id)).getText().toString());
        assertEquals(5, ring.getChildCount());
        icon(0).performClick();
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
