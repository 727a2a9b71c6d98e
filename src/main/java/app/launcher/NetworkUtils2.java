package app.launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Utility methods for Wi-Fi and mobile network state.
 */
public final class NetworkUtils2 {

    /**
     * getValue gives 0 for DISCONNECTED and 1 for CONNECTED.
     */
    public enum NetworkState {
        DISCONNECTED(0), CONNECTED(1);

        private int value;

        private NetworkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Builds a comma-separated list of the ids registered for the given scan results.
     */
    public static String buildWifiIdString(List<ScanResult> wifilist) {
        StringBuilder buf = new StringBuilder();
        if (wifilist != null) {
            for (ScanResult sResult : wifilist) {
                WifiSsidData info = new WifiSsidData(sResult.SSID, sResult.BSSID, sResult.capabilities, sResult.level,
                        sResult.frequency);
                long id = WifiSsidDbAccess.getInstance().getOrRegisterSsidId(info);
                // Scan results the repository returns -1 for are left out. For example, ids 3, -1
                // and 7 give "3,7". A null or empty list gives "".
                if (id == -1L) {
                    continue;
                }
                if (buf.length() == 0) {
                    buf.append(id);
                } else {
                    buf.append(",");
                    buf.append(id);
                }
            }
        }
        return buf.toString();
    }

    /**
     * Returns the comma-separated ids of the scan results whose SSID matches the given one.
     * 
     * @return
     */
    public static String getBssidsForSsid(List<ScanResult> results, String ssid) {
        String rt = "";
        // Returns "" for a null or empty result list or an empty ssid.
        if (null != results && results.size() > 0 && StringUtils.isEmpty(ssid) == false) {
            // Only the argument is normalized. Each r.SSID is compared as reported, apart from
            // trimming and ignoring case.
            ssid = NetworkUtils2.normalizeSsid(ssid);
            StringBuilder buf = new StringBuilder();
            for (ScanResult r : results) {
                String strCompare = r.SSID;
                if (null == strCompare) {
                    continue;
                }

                if (ssid.trim().equalsIgnoreCase(strCompare.trim())) {
                    String bssid = r.BSSID;
                    long ssidid = WifiSsidDbAccess.getInstance().getSsidId(ssid, bssid);
                    buf.append(ssidid);
                    buf.append(",");
                }
            }

            rt = buf.toString();
            // Drops the trailing comma, so "4,9," becomes "4,9". With no match the buffer is
            // empty, lastIndexOf gives -1 and "" is returned.
            int index = rt.lastIndexOf(",");
            if (index > 0) {
                rt = rt.substring(0, index);
            }

        }
        return rt;

    }

    /**
     * Checks whether the active network, or else the Wi-Fi or mobile network, is connected.
     * 
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean rt = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // The active network decides the result when there is one. The per-type Wi-Fi then mobile
        // lookups run only when it is null.
        if (ni != null) {
            rt = ni.isAvailable() && ni.isConnected();
        } else {
            ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                rt = true;
            } else {
                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                    rt = true;
                } else {
                    rt = false;
                }
            }
        }

        return rt;
    }

    /**
     * Checks whether the mobile network is connected or connecting.
     * 
     * @return
     */
    public static boolean isMobileConnected(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (info == null) {
            Logger.w("ConnectivityUtil", "can not get NetworkInfo for ConnectivityManager.TYPE_MOBILE");
            return false;
        }
        NetworkInfo.State st = info.getState();
        // CONNECTING counts as connected here, unlike isWifiConnected.
        if (st == NetworkInfo.State.CONNECTED || st == NetworkInfo.State.CONNECTING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Name of the active network type: the subtype (e.g. "LTE") for mobile, the type name
     * otherwise, and "" when nothing is active.
     */
    public static String getNetworkTypeLabel(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return "";
        }
        return ni.getType() == ConnectivityManager.TYPE_MOBILE ? ni.getSubtypeName() : ni.getTypeName();
    }

    /**
     * Signal level of the cell network from 0 to 4, or -1 when it cannot be read.
     */
    public static int getSignalStrength(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            SignalStrength strength = Build.VERSION.SDK_INT >= 28 ? tm.getSignalStrength() : null;
            return strength != null ? strength.getLevel() : -1;
        } catch (SecurityException e) {
            Logger.w("ConnectivityUtil", "can not read signal strength", e);
            return -1;
        }
    }

    /**
     * Checks whether the device is roaming.
     * 
     * @return
     */
    public static boolean isRoaming(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isRoaming = tm.isNetworkRoaming();
        return isRoaming;
    }

    public static boolean isWifiOnOrTurningOn(Context context) {
        final WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifistate = wm.getWifiState();
        // ENABLING counts as on, so this can be true before Wi-Fi is usable.
        if (wifistate == WifiManager.WIFI_STATE_ENABLING || wifistate == WifiManager.WIFI_STATE_ENABLED) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether Wi-Fi is disabled or being disabled.
     * 
     * @return
     */
    public static boolean isWifiDisabled(Context context) {
        final WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return (wm.getWifiState() == WifiManager.WIFI_STATE_DISABLED || wm.getWifiState() == WifiManager.WIFI_STATE_DISABLING);
    }

    /**
     * It will get the current ssid if it is reported, otherwise return "".
     * 
     * @param ctx
     * @return the current ssid of the connected wifi, or "" if unknown.
     */
    public static String getCurrentSsid(Context ctx) {
        final WifiManager wManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ret = "";
        WifiInfo wifiInfo = wManager.getConnectionInfo();
        if (null != wifiInfo) {
            // The ssid is returned as reported. Surrounding quotes are not stripped here; use
            // normalizeSsid for that.
            ret = wifiInfo.getSSID();
        }

        ret = filterUnknownSsid(ret);

        return ret;
    }

    /**
     * Maps the placeholder ssids "&lt;unknown ssid&gt;" and "0x", which mean the real
     * ssid could not be read, to "".
     * 
     * @param ssid
     * @return
     */
    public static String filterUnknownSsid(String ssid) {
        String ret = ssid;
        // Any other value, including null, is returned unchanged.
        if ("<unknown ssid>".equals(ssid) || "0x".equals(ssid)) {
            ret = "";
        }

        return ret;
    }

    /**
     * Turns Wi-Fi on or off.
     * 
     * @return
     */
    public static boolean setWifiEnabled(Context context, boolean enable) {
        final WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.setWifiEnabled(enable);
    }

    /**
     * Turns mobile data on or off through the hidden setMobileDataEnabled method of the
     * connectivity service, falling back to the variant that also takes the package name.
     * 
     * @param enabled_pt
     * @throws NoSuchFieldException
     * @throws ClassNotFoundException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public static void setMobileDataEnabled(Context context, boolean enabled_pt) throws ClassNotFoundException,
            IllegalAccessException, NoSuchFieldException, InvocationTargetException {

        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Reads the private mService field of the ConnectivityManager instance and calls its
        // hidden method.
        Field iConnectivityManagerField = Class.forName(cm.getClass().getName()).getDeclaredField("mService");
        iConnectivityManagerField.setAccessible(true);
        Object iConnectivityManager = iConnectivityManagerField.get(cm);
        Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());

        try {
            // getDeclaredMethod only finds methods declared on that exact class, not on its
            // superclasses.
            Method setMobileDataEnabled = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabled.setAccessible(true);

            setMobileDataEnabled.invoke(iConnectivityManager, enabled_pt);

        } catch (NoSuchMethodException ex) {
            Logger.w("ConnectivityUtil", ">>>>>>>>> NoSuchMethodException in setting mobile data enabled.", ex);
            Class[] prs = { String.class, boolean.class };
            Method setMobileDataEnabled;
            try {
                // Second signature: package name first, then the flag.
                setMobileDataEnabled = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", prs);

            } catch (Exception es) {
                Logger.e("ConnectivityUtil", "this time, really noSuchMethod for setMobileDataEnabled..." + es);
                // When neither signature exists, this returns without changing anything or
                // throwing. Failures inside the invoked method still propagate as
                // InvocationTargetException.
                return;
            }

            Object[] objs = { context.getPackageName(), enabled_pt };

            setMobileDataEnabled.setAccessible(true);
            setMobileDataEnabled.invoke(iConnectivityManager, objs);

        }
    }

    /**
     * Reads the mobile data setting through the hidden getMobileDataEnabled method;
     * returns false if it cannot be read.
     * 
     * @return
     */
    public static boolean isMobileDataEnabled(Context context) {
        final ConnectivityManager cn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Method getMobileEnabled = null;
        Object conObj = null;
        boolean enabled = false;
        try {

            Class<?> conCls = Class.forName(cn.getClass().getName());

            getMobileEnabled = conCls.getDeclaredMethod("getMobileDataEnabled");
            getMobileEnabled.setAccessible(true);
            conObj = cn;
            enabled = (Boolean) getMobileEnabled.invoke(conObj);
        } catch (Exception e) {
            Logger.e("ConnectivityUtil", "can not identify Mobile state exception:" + e);
        }
        return enabled;
    }

    /**
     * Checks whether Wi-Fi is connected.
     * 
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info == null) {
            Logger.w("ConnectivityUtil", "can not get NetworkInfo for ConnectivityManager.TYPE_WIFI");
            return false;
        } else {
            return info.isConnected();
        }
    }

    /**
     * Strips surrounding quotes from the ssid; if ssid is ".", it should be a hidden ssid.
     * 
     * @param ssid
     * @return If hidden or hidden ssid's ssid will be "".
     */
    public static String normalizeSsid(String ssid) {
        if (ssid == null) {
            ssid = "";
        } else if (ssid.length() != 0 && ssid.startsWith("\"")) {
            ssid = ssid.substring(1, (ssid.length() - 1));
        } else if (ssid.equals(".")) {
            ssid = "";
        }
        // Runs after quote stripping, so "\"<unknown ssid>\"" also ends up as "".
        ssid = filterUnknownSsid(ssid);
        return ssid;
    }

    public static String normalizeBssid(String bssid) {
        if (bssid == null) {
            bssid = "";
        } else if (bssid.equals("00:00:00:00:00:00")) {
            bssid = "";
        }
        return bssid;
    }

    /**
     * Gets the comma-separated ids of all bssids stored for a specific ssid.
     * 
     * @param ssid
     * @return
     */
    public static String getWifiIdsForSsid(String ssid) {

        String idString = "";
        // Returns "" for an empty ssid or when the repository has no bssids for it.
        if (StringUtils.isEmpty(ssid) == false) {
            ssid = NetworkUtils2.normalizeSsid(ssid);
            List<WifiSsidData> bssidList = WifiSsidDbAccess.getInstance().getBssidsBySsid(ssid);
            if (null != bssidList && bssidList.size() > 0) {
                StringBuilder idbuf = new StringBuilder();
                for (WifiSsidData info : bssidList) {
                    // Joins the stored ids, for example "12,15,", then the trailing comma is cut
                    // below to give "12,15".
                    idbuf.append(info.getId()).append(",");
                }
                idString = idbuf.toString();
                int index = idString.lastIndexOf(",");
                if (index > 0) {
                    idString = idString.substring(0, index);
                }
                Logger.d("ConnectivityUtil", "This ssid[" + ssid + "], has available wifissidid list:["
                        + idString + "]");
            }
        }

        return idString;
    }

    /**
     * Updates every stored location with its related wifi ids.
     */
    public static void syncWifiIds() {

        LocationPatternDataAccess db = LocationPatternDataAccess.getInstance();

        List<LocationInfo> lists = db.getAll();

        WifiSsidDbAccess.getInstance();
        WifiSsidDbAccess wrepo = WifiSsidDbAccess.getInstance();

        // Nothing is updated when the database returns null or no rows.
        if (null != lists && lists.size() > 0) {
            for (LocationInfo locationInfo : lists) {

                // The related ids are looked up by each location's wifi ssid id and written back
                // for that location.
                String relatedSsidIs = wrepo.getRelatedSsidIds(locationInfo.getWifiSsidId());

                db.updateAvailBssids(relatedSsidIs, locationInfo);
            }
        }
    }
}
