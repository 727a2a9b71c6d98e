package app.launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.launcher.PolicyKeys.PolicyKey;

/**
 * This is provided as utility functions class.
 * Contains utility methods specific to client manager.
 */
public final class CMUtil {

    /**
     * Returns true only when an active connection exists and it is Wi-Fi; the log prints
     * isWiFiOnly as a fixed true.
     */
    public static boolean isWifiOnlyAndConnected(Context context) {
        boolean canDownload = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            boolean isWifi = networkInfo.getType() == (ConnectivityManager.TYPE_WIFI);
            Logger.d("CMUtil", "isWiFiOnly: true"
                + ", Wifi connected: "
                + isWifi
                + ", network is connected: "
                + networkInfo.isConnected()
                + " and roaming is: "
                + networkInfo.isRoaming());
            canDownload = isWifi;
        } else {
            Logger.d("CMUtil", "No network connection available.");
        }
        return canDownload;
    }


    /**
     * Checks if the current version of application and a minimum required version for an update.
     * 
     * @param context
     * @return true if current version is less than the minimum version , false otherwise.
     */
    public static boolean isUpdateRequired(Context context) {
        PreferenceStore store = null;
        store = PolicyManager2.getInstance().getPolicyStore();
        // Defaults to true, so a missing policy store reports that an update is needed.
        boolean needToUpdate = true;
        if (store == null) {
            Logger.w("CMUtil", "policy is null.");
        } else {
            boolean isDebugBuild = store.getBoolean("clientManager", PolicyKey.isForDebug, false);
            // Debug builds always report an update as needed, since the version check is skipped.
            if (!isDebugBuild) {
                int currentUserVersion = DeviceInfo2.getAppVersionCode(context);
                // A missing minVersion defaults to 0, which any version meets.
                int minVersion = store.getInt("clientManager", (Object) PolicyKey.minVersion
                        .name(), 0);
                Logger.d("CMUtil", "currentUserVersion:" + currentUserVersion + " minVersion:" + minVersion);

                // Equal versions need no update.
                if (minVersion <= currentUserVersion) {
                    needToUpdate = false;
                }
            }
        }
        return needToUpdate;
    }
}
