package com.zenvolio.mobilemd.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zenvolio.mobilemd.backuprestore.MobieRestoreDownloadTask;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.stub.LocalServerRule;
import com.zenvolio.uploader.UploadService;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.launcher.BackupAndRestoreManager;
import app.launcher.CollectionsTestSupport;
import app.launcher.ComponentFactory;
import app.launcher.FavoritesDb;
import app.launcher.ItemInfo;
import app.launcher.LauncherModel;
import app.launcher.LauncherUtils;
import app.launcher.LocationProfileDataAccess;
import app.launcher.WidgetInfo;

@RunWith(RobolectricTestRunner.class)
public class RestoreContentTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void restoreBringsBackPagesLocationsAndWidgets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("tester@gmail.com", "com.google"));
        // The provider is installed before the widget is saved, so a restored widget can point to
        // it again.
        ComponentName clock = installClockWidget();
        LauncherUtils.setDefaultHomePageAndZone(app, 2, "Work");
        LauncherUtils.saveWidgetPageBg("content://bg/page-one", "WidgetPageOneBgUri");
        LocationProfileDataAccess locations = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Location gym = new Location();
        gym.setName("Gym");
        locations.saveLocation(gym);
        // Screen 1 and a 2x1 span are what the restored widget is checked against.
        WidgetInfo widget = new WidgetInfo(7, clock);
        widget.itemType = 4;
        widget.screen = 1;
        widget.packageName = clock.getPackageName();
        widget.spanX = 2;
        widget.spanY = 1;
        LauncherModel.getInstance(app).addItem(widget);

        BackupAndRestoreManager manager = ComponentFactory.getComponent(BackupAndRestoreManager.class);
        // Besides returning true, the backup must start UploadService, which the loop below picks
        // out of the started services.
        assertTrue(manager.backupAndUpload());
        Intent upload;
        do {
            upload = shadowOf(app).getNextStartedService();
        } while (!UploadService.class.getName().equals(upload.getComponent().getClassName()));
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        File stored = server.data("backups/tester.backupMobie.zip");
        // The upload runs on another thread; waits up to about 10 s for the file. Without it the
        // download below cannot succeed.
        for (int i = 0; i < 100 && !stored.isFile(); i++) {
            Thread.sleep(100);
        }

        // Every backed-up value is reset or deleted, so each assertion below can pass only through
        // the restore.
        LauncherUtils.setDefaultHomePageAndZone(app, 0, "Home");
        LauncherUtils.saveWidgetPageBg("-1", "WidgetPageOneBgUri");
        locations.deleteLocation(gym.getLocationId());
        FavoritesDb.getInstance(app).deleteAll();

        // what the backup screen runs on opening, then on a tap of the restore row
        assertTrue(new MobieRestoreDownloadTask().run(app));
        assertTrue(manager.restoreAll());

        // Home page 2 and the Work zone come back from the backup over the 0 and Home set after
        // it.
        assertEquals(2, LauncherUtils.getDefaultHomePage());
        assertEquals("Work", LauncherUtils.getDefaultZone());
        assertEquals("content://bg/page-one", LauncherUtils.getWidgetPageBg("WidgetPageOneBgUri"));
        boolean gymBack = false;
        for (Location location : locations.getAllLocations()) {
            gymBack |= "Gym".equals(location.getName());
        }
        assertTrue(gymBack);
        List<ItemInfo> favorites = FavoritesDb.getInstance(app).loadAllFavorites();
        // Exactly one favorite: the table was emptied, so the restore adds the widget once.
        assertEquals(1, favorites.size());
        WidgetInfo restored = (WidgetInfo) favorites.get(0);
        assertEquals(clock, restored.provider);
        assertEquals(1, restored.screen);
        assertEquals(2, restored.spanX);
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, so the clock app is
     * installed first.
     */
    private static ComponentName installClockWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CollectionsTestSupport.installLauncherApp("com.example.clock", "Clock app");
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = "com.example.clock";
        info.providerInfo.name = "com.example.clock.ClockWidget";
        info.providerInfo.applicationInfo = app.getPackageManager().getApplicationInfo("com.example.clock", 0);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        return info.provider;
    }
}
