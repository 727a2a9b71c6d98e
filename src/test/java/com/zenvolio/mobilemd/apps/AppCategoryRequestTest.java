package com.zenvolio.mobilemd.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.zenvolio.mobilemd.receiver.ApplicationInstallReceiver;
import com.zenvolio.mobilemd.receiver.NetworkChangeReceiver;
import com.zenvolio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import app.launcher.AppGroup;
import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupManager;
import app.launcher.CollectionsTestSupport;
import app.launcher.ComponentFactory;
import app.launcher.EcaAlertFlowTest;
import app.launcher.LaunchListCache;

/**
 * Runs the category request against a local HTTP server that answers /category from a stubbed
 * categories.properties. Each test starts with three launcher apps installed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCategoryRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Context started;
    private HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        started = EcaAlertFlowTest.startedApp();
        // The server reads a temp copy of the checked-in file, so every test starts from the same
        // data.
        File data = Files.createTempDirectory("stub").toFile();
        Files.copy(new File("stubs/server-data/categories.properties").toPath(), new File(data, "categories.properties").toPath());
        server = CollectionsTestSupport.serve("/category", new StubServer(data));
        // The policy URL is built from the port the server actually bound, so it always points at
        // this test's server.
        CollectionsTestSupport.setPolicy("categoryRequestUrl", "http://localhost:" + server.getAddress().getPort() + "/category");
        CollectionsTestSupport.installLauncherApp("com.google.android.youtube", "YouTube");
        CollectionsTestSupport.installLauncherApp("com.android.chrome", "Chrome");
        CollectionsTestSupport.installLauncherApp("com.example.notes", "Notes");
        // The launch list is refreshed after the installs so the request sees all three apps.
        LaunchListCache.getInstance(started).refresh(started);
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    /**
     * Starts the pending category request and waits up to 100 × 50 ms = 5 s for the done flag.
     * Returns false if the flag was never set in that time.
     */
    private boolean requestDone() throws InterruptedException {
        Robolectric.buildService(AppGrouperService.class,
                new Intent(app, AppGrouperService.class).setAction("ACTION_PENDING_APP_CATEGORY_REQUEST")).create().startCommand(0, 1);
        // The flag can be set after startCommand returns, so it is polled rather than read once.
        for (int i = 0; i < 100 && !done(); i++) {
            Thread.sleep(50);
        }
        return done();
    }

    private boolean done() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefs_collection_app_mapping_request_key2", false);
    }

    /**
     * The tests expect null here for a category name the server did not send.
     */
    private AppGroup reserved(String name) {
        return ComponentFactory.getComponent(AppGroupManager.class)
                .getGroupForDescriptor(new AppGroupDescriptor(name, null, AppGroupDescriptor.GroupType.Reserved));
    }

    @Test
    public void installedAppsAreGroupedByTheServersCategories() throws Exception {
        assertTrue(requestDone());
        assertEquals("com.google.android.youtube", reserved("Chilling").getApps().get(0).getPackageName());
        assertEquals("com.android.chrome", reserved("Going Out").getApps().get(0).getPackageName());
        assertNull(reserved("Extra"));
    }

    @Test
    public void unreachableServerLeavesTheRequestPendingUntilTheNetworkChanges() throws Exception {
        // With the server gone before the request, the flag must stay false for the full 5 s wait.
        server.stop(0);
        assertFalse(requestDone());
        ComponentName receiver = new ComponentName(app, NetworkChangeReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void anAppInstalledLaterIsAskedForAndGroupedByItsCategory() throws Exception {
        assertTrue(requestDone());
        CollectionsTestSupport.installLauncherApp("com.spotify.music", "Spotify");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.spotify.music"))
                .setClassName(app, ApplicationInstallReceiver.class.getName()));
        ShadowLooper.idleMainLooper();
        Intent request;
        // Other started services are skipped until the latest-category request. If none was
        // queued, the loop reaches a null intent and the test fails there.
        do {
            request = shadowOf(app).getNextStartedService();
        } while (!"ACTION_LATEST_APP_CATEGORY_REQUEST".equals(request.getAction()));
        assertEquals("com.spotify.music", request.getStringExtra("packageName"));
        Robolectric.buildService(AppGrouperService.class, request).create().startCommand(0, 2);
        // Waits up to 5 s for a second Chilling app. Index 1 means Spotify is added after YouTube.
        for (int i = 0; i < 100 && reserved("Chilling").getApps().size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("com.spotify.music", reserved("Chilling").getApps().get(1).getPackageName());
    }
}
