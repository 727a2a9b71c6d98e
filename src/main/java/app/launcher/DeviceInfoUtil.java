/*
 * Reads device, SIM, network and display details from Android system services and Build constants,
 * returning each as a String for callers to report. No state is kept: each method looks up the
 * services it needs on every call. MCC and MNC are split out of the SIM operator string when the
 * SIM is ready, and otherwise come from the resource Configuration. getUniqueId chooses between
 * the device ID and the Wi-Fi MAC address by phone type. CDMA, screen and MAC lookups log their
 * failures and return "-1" or "", while the other methods pass on whatever the service returns.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Utility class for collecting information for Device Information.
 */
public final class DeviceInfoUtil {

    /**
     * Fetches the service again on every call, so getNetworkOperator, which calls it twice in one
     * expression, gets two separate lookups.
     */
    private static TelephonyManager telephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getPhoneNumber(Context context) {
        return telephonyManager(context).getLine1Number();
    }

    public static String getSubscriberId(Context context) {
        return telephonyManager(context).getSubscriberId();
    }

    /**
     * The SIM operator string begins with the three-digit MCC and is followed by the MNC; the MCC
     * is cut from its front.
     */
    public static String getMcc(Context context) {
        TelephonyManager telephonyManager = telephonyManager(context);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            try {
                // For example, "310260" gives "310". A null or shorter operator string throws
                // here, and the code then falls through to the Configuration value.
                return telephonyManager.getSimOperator().substring(0, 3);
            } catch (Exception e) {
                Logger.e("DevInfo",
                        "Exception while reading MNC from telephony manager, now read from configuration");
            }
        }
        Logger.i("DevInfo", "SIM state is not ready, reading from Configuration MCC: "
                + context.getResources().getConfiguration().mcc);
        // Configuration.mcc is an int that is 0 when undefined, so the fallback may be the string
        // "0".
        return String.valueOf(context.getResources().getConfiguration().mcc);
    }

    public static String getMnc(Context context) {
        TelephonyManager telephonyManager = telephonyManager(context);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            try {
                // Takes everything after the first three characters, so "310260" gives "260" and
                // "23415" gives "15".
                return telephonyManager.getSimOperator().substring(3);
            } catch (Exception e) {
                Logger.e("DevInfo",
                        "Exception while reading MNC from telephony manager, now read from configuration");
            }
        }
        Logger.i("DevInfo", "SIM state is not ready, reading from Configuration MNC : "
                + context.getResources().getConfiguration().mnc);
        return String.valueOf(context.getResources().getConfiguration().mnc);
    }

    public static String getNetworkOperator(Context context) {
        // The two branches return different kinds of values. A ready SIM gives the operator's
        // display name, while otherwise the MCC and MNC integers are joined, for example 310 and
        // 260 give "310260".
        return telephonyManager(context).getSimState() == TelephonyManager.SIM_STATE_READY ? telephonyManager(context).getSimOperatorName()
                : String.valueOf(context.getResources().getConfiguration().mcc)
                        + String.valueOf(context.getResources().getConfiguration().mnc);
    }

    public static String getDeviceId(Context context) {
        try {
            // Returns null only when permission is missing (SecurityException). Any other
            // exception reaches the caller.
            return telephonyManager(context).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getBuildId(Context context) {
        return Build.ID;
    }

    /**
     * The method returns the WiFi MAC Address of the device
     *
     * @param context the application context
     * @return Mac address of the device or empty
     * string in case of any errors.
     */
    public static String getWifiMacAddress(Context context) {
        // From Android M onward, the MAC is read from the sysfs address file of wlan0 instead of
        // from WifiManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String interfaceName = "wlan0";
            FileInputStream in = null;
            try {
                in = new FileInputStream("/sys/class/net/" + interfaceName + "/address");
                byte[] bytes = new byte[64];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads 64-byte chunks until end of stream and gathers them in out, so file
                // content longer than the buffer is kept whole.
                while (true) {
                    int len = in.read(bytes);
                    if (len == -1) {
                        break;
                    } else {
                        out.write(bytes, 0, len);
                    }
                }
                String data = out.toString();
                out.close();
                // Strips surrounding whitespace, such as the newline at the end of the file's
                // line.
                data = data.trim();
                return data == null ? "" : data;
            } catch (FileNotFoundException e) {
                Logger.w("DevInfo", e.toString());
            } catch (IOException e) {
                Logger.w("DevInfo", e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.w("DevInfo", e.toString());
                    }
                }
            }
            // This is reached only after a caught FileNotFoundException or IOException, so on M
            // and later a read failure gives "" rather than null.
            return "";
        } else {
            // Before M, the MAC comes from the current Wi-Fi connection info.
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
        }
    }

    public static String getUniqueId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Devices without a phone radio (PHONE_TYPE_NONE) get the Wi-Fi MAC. All others get
        // getDeviceId, which can be null if permission is missing.
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? getWifiMacAddress(context)
                : getDeviceId(context);
    }

    public static String getCdmaNetworkId(Context context) {
        // -1 is returned for non-CDMA phones and for any exception, for example a failed cast or a
        // null cell location.
        int latace = -1;
        try {
            if (telephonyManager(context).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager(context)
                        .getCellLocation();
                latace = cdmaCellLocation.getNetworkId();
            }
        } catch (Exception e) {
            Logger.e("DevInfo", "Exception in getCdmaNid() : ", e);
            latace = -1;
        }
        return String.valueOf(latace);
    }

    public static String getCdmaSystemId(Context context) {
        // Uses the same -1 result as getCdmaNetworkId, here for the CDMA system ID.
        int latace = -1;
        try {
            if (telephonyManager(context).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager(context)
                        .getCellLocation();
                latace = cdmaCellLocation.getSystemId();
            }
        } catch (Exception e) {
            Logger.e("DevInfo", "Exception in getCdmaSid() : ", e);
            latace = -1;
        }
        return String.valueOf(latace);
    }

    public static String getScreenWidth(Context context) {
        int width;
        try {
            // Gives the default display's width in pixels. Any exception gives "-1".
            width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
        } catch (Exception e) {
            Logger.e("DevInfo", "StackTrace: ", e);
            width = -1;
        }
        return String.valueOf(width);
    }

    public static String getScreenHeight(Context context) {
        int height;
        try {
            // Gives the height in pixels, using the same -1 result on failure as getScreenWidth.
            height = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
        } catch (Exception e) {
            Logger.e("DevInfo", "StackTrace: ", e);
            height = -1;
        }
        return String.valueOf(height);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        // "N/A" is returned only when the package lookup fails. Otherwise versionName is returned
        // as is, even if it is null.
        String version = "N/A";
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }
        version = info.versionName;
        return version;
    }
    
    /**
     * The method returns the operator name.
     *
     * @param context the application context
     * @return The operator name.
     */
    public static String getOperatorName(Context context) {
        String operatorName = null;
        TelephonyManager telephonyManager = telephonyManager(context);
        // Returns null unless the SIM is ready and at least one name is non-empty. The registered
        // network's operator name is preferred over the name stored on the SIM.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String simOperatorName = telephonyManager.getSimOperatorName();
            String gsmMmwOperatorName = telephonyManager.getNetworkOperatorName();
            if (gsmMmwOperatorName != null && !gsmMmwOperatorName.equals("")) {
                operatorName = gsmMmwOperatorName;
            } else if (simOperatorName != null && !simOperatorName.equals("")) {
                operatorName = simOperatorName;
            }
        }
        return operatorName;
    }
        
}
