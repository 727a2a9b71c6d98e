package app.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/** Helpers of the collections tests: installed apps, the server stand-in on a free port, policy values. */
public final class CollectionsTestSupport {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private CollectionsTestSupport() {
    }

    /** An installed app with a launcher activity. */
    public static void installLauncherApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName name = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(name, filter);
        // The label is set as a plain string on the package, so no string resource is needed for
        // it.
        pm.getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        pm.getInternalMutablePackageInfo(pkg).versionName = "1.0";
    }

    /** Installs the launchable apps Notes and Maps and returns them as collection entries. */
    public static java.util.List<AppInfo> notesAndMaps() {
        installLauncherApp("com.example.notes", "Notes");
        installLauncherApp("com.example.maps", "Maps");
        java.util.List<AppInfo> apps = new java.util.ArrayList<AppInfo>();
        apps.add(AppListParser.getAppInfo(RuntimeEnvironment.getApplication(), "com.example.notes"));
        apps.add(AppListParser.getAppInfo(RuntimeEnvironment.getApplication(), "com.example.maps"));
        return apps;
    }

    /** Serves the handler at the path on localhost, on a free port. */
    public static HttpServer serve(String path, HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default. Callers
        // read the real port from getAddress() and must stop the server themselves.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext(path, handler);
        // With no executor set, requests are handled on the thread that start() creates.
        server.start();
        return server;
    }

    /**
     * Sets a "mobileMD" policy value in the store the app reads (the store keeps the preferences
     * object of the process's first application).
     */
    public static void setPolicy(String key, String value) throws Exception {
        // Writing to this test's own preferences would go unseen, because the store keeps the
        // first application's object. Reflection reaches that object through the private field
        // named "prefs", so renaming that field breaks this helper.
        PreferenceStore store = PolicyManager2.getInstance().getPolicyStore();
        Field prefs = store.getClass().getDeclaredField("prefs");
        // commit() writes synchronously, so the value is readable as soon as this returns.
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(store)).edit().putString("mobileMD_" + key, value).commit();
    }
}
