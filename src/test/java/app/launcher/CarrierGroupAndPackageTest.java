package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.zenvolio.mobilemd.receiver.ApplicationInstallReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CarrierGroupAndPackageTest {

    /**
     * Package names of the first collection with that group name, in stored order. Null when there
     * is no such group.
     */
    private static List<String> apps(String group) {
        CollectionRepository repo = ComponentFactory.getComponent(CollectionRepository.class);
        for (AppGroupDescriptor d : repo.getCollectionKeys()) {
            if (d.getGroupName().equals(group)) {
                List<String> pkgs = new ArrayList<String>();
                for (AppInfo app : repo.getCollectionApps(d)) {
                    pkgs.add(app.getPackageName());
                }
                return pkgs;
            }
        }
        return null;
    }

    @Test
    public void carrierAndFavoritesGroupsComeFromSimPolicyAndInstalledApps() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        CollectionsTestSupport.notesAndMaps();
        CollectionsTestSupport.installLauncherApp("com.whatsapp", "WhatsApp");
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // The operator string is not the policy key itself. "31026" must still resolve to the
        // "310026" entry.
        shadowOf(tm).setSimOperator("31026");
        CollectionsTestSupport.setPolicy("carrier_app_group", "{\"310026\":\"carrier_picks\"}");
        CollectionsTestSupport.setPolicy("carrier_picks", "{\"group_name\":\"Carrier Picks\",\"version_code\":3,"
                + "\"bg_uri\":\"bg_default.jpg\",\"icon_uri\":\"ic_coll_stuff\",\"apps\":[[\"Notes\",\"com.example.notes\",\"ic_coll_stuff\"],"
                + "[\"Carrier TV\",\"com.example.tv\",\"ic_coll_media\"]]}");

        RecommZoneManager zones = ComponentFactory.getComponent(RecommZoneManager.class);
        // The descriptor's expiry field carries the policy's version_code, 3.
        assertEquals(3L, zones.getCarrierGroup().getDescriptor().getExpiryTime());
        zones.syncCarrierGroup();
        zones.syncFavoritesGroup();

        // Apps keep the order of the policy's apps array.
        assertEquals("[com.example.notes, com.example.tv]", apps("Carrier Picks").toString());
        List<String> favorites = apps("My Favorites");
        assertEquals(7, favorites.size()); // installed or not, each popular app has its slot
        // WhatsApp takes slot 1 because it is installed.
        assertEquals("com.whatsapp", favorites.get(1));

        // a SIM with no carrier config gives no carrier group
        shadowOf(tm).setSimOperator("20801");
        // The lookup follows the current SIM on each call, so no resync is needed to drop the
        // group.
        assertNull(zones.getCarrierGroup());
    }

    @Test
    public void removedAppLeavesIconsCollectionsAndTheAutoZoneReplacedAppStays() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        List<AppInfo> both = CollectionsTestSupport.notesAndMaps();
        ComponentFactory.getComponent(CollectionRepository.class).createCollection(
                new AppGroupDescriptor("Weekend", null, AppGroupDescriptor.GroupType.UserDefined), both);
        // Puts Notes in slot 1 of the auto zone, so the removal below has to empty that slot.
        ComponentFactory.getComponent(CollectionListener.class).addApp(1, both.get(0));
        IconLoader icons = ComponentFactory.getComponent(IconLoader.class);
        // Icons are loaded first so the removal has an entry to drop.
        icons.loadLauncherApps();

        // The package is gone from the package manager before the broadcast, as on a device.
        shadowOf(ctx.getPackageManager()).removePackage("com.example.notes");
        // The explicit class name delivers the broadcast straight to the receiver.
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes"))
                .setClassName(ctx, ApplicationInstallReceiver.class.getName()));
        // Runs the receiver's work before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("[com.example.maps]", apps("Weekend").toString());
        assertNull(icons.getItem(new ComponentName("com.example.notes", "com.example.notes.Main")));
        assertNull(ComponentFactory.getComponent(CollectionListener.class).getApps().get(1));

        // A replaced package is not a removal: Maps stays in the collection and keeps its icon.
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.maps"))
                .setClassName(ctx, ApplicationInstallReceiver.class.getName()));
        ShadowLooper.idleMainLooper();
        assertEquals("[com.example.maps]", apps("Weekend").toString());
        assertNotNull(icons.getItem(new ComponentName("com.example.maps", "com.example.maps.Main")));
    }
}
