/*
 * Reads and changes the device's Wi-Fi and mobile-data state through the system
 * ConnectivityManager and WifiManager, using reflection to read the mobile-data flag.
 */
package app.launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public final class NetworkUtils3 {
    /**
     * Returns a Boolean rather than a boolean, so null can signal that the flag couldn't be read;
     * any exception leads to null.
     */
    public static Boolean getMobileDataEnabled(Context context) {
        Method method = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean result = null;
        try {
            // getDeclaredMethod looks only at methods declared by the runtime class itself, not
            // inherited ones, and setAccessible allows the call even when the method isn't public.
            method = Class.
                    forName(cm.getClass().getName())
                    .getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            result = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isWifiEnabled(Context context) {
        // The application context supplies the WifiManager here and in setWifiEnabled.
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager wm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = wm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo.isConnected();
    }

    /**
     * Logs the requested state, then returns whatever WifiManager.setWifiEnabled reports.
     */
    public static boolean setWifiEnabled(Context context, boolean enable) {
        Logger.i("ConnOptimizeUtil", "change Wi_Fi state to " + enable);
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wm.setWifiEnabled(enable);
    }
}
