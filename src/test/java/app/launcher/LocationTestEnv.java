package app.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/** Waits for the app's own start-up (the "extra-init" thread that sets up the rule engine). */
public final class LocationTestEnv {

    private LocationTestEnv() {
    }

    public static void awaitStart() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("extra-init".equals(thread.getName())) {
                thread.join(30000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next service start (in the order started) whose action or component class is the given name. */
    public static Intent nextStarted(ContextWrapper context, String actionOrClass) {
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if (actionOrClass.equals(intent.getAction()) || (intent.getComponent() != null
                    && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        return null;
    }

    /** Wi-Fi on, connected to the network given (or not connected), the scan seeing the given; the event goes to the rules. */
    public static void wifiEvent(Application app, boolean connected, String ssid, String bssid, ScanResult... seen)
            throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = WifiInfo.class.getDeclaredConstructor().newInstance();
        if (connected) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
        }
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Arrays.asList(seen));
        NetworkInfo net = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, net);
        EcaEngine.getInstance().handleEvent(new EventContext(app, intent, null, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown text view under v whose text contains the given text. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
