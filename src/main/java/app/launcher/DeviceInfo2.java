/*
 * Collects device, SIM, locale and app-version facts. Instance methods and toString use the
 * Context given at construction, while the static helpers take a Context per call. toString joins
 * manufacturer, model, OS release, the MCC and MNC from DeviceInfoUtil, locale, app version name
 * and device id into one comma-separated line and logs it.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class DeviceInfo2 {

	Context context = null;

	public DeviceInfo2(Context context) {
		this.context = context;
	}

	public String getModel() {
		return android.os.Build.MODEL;
	}

	public String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}


	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getSimCountryIso(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimCountryIso();
	}

	public static String getLocale(Context context) {
		// Locale.toString form, such as en_US.
		return context.getResources().getConfiguration().locale.toString();
	}

	public static String getAppVersionName(Context ctx) {
		// "N/A" stays when the package manager cannot find this app's own package.
		String version = "N/A";
        PackageManager pm = ctx.getPackageManager();
        try {
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				version = pi.versionName;
		      } catch (PackageManager.NameNotFoundException e) {
			}
        return version;
	}

	public static int getAppVersionCode(Context ctx) {
		// 0 is the fallback when the package lookup fails.
		int versionCode = 0;
        PackageManager pm = ctx.getPackageManager();
        try {
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				versionCode = pi.versionCode;
		      } catch (PackageManager.NameNotFoundException e) {
			}
        return versionCode;
	}

	public static String getDeviceId(Context context){
		return getTelephonyManager(context).getDeviceId();
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String sep = ",";
		sb.append(getManufacturer());
		sb.append(sep).append(getModel());
		sb.append(sep).append(getOsVersion());
		sb.append(sep).append(DeviceInfoUtil.getMcc(context));
		sb.append(sep).append(DeviceInfoUtil.getMnc(context));
		sb.append(sep).append(getLocale(context));
		sb.append(sep).append(getAppVersionName(context));
		// A SecurityException from the device-id lookup leaves this null, which StringBuilder
		// appends as the text "null", so the line keeps all eight fields.
		String deviceId = null;
		try {
			deviceId = getDeviceId(context);
		} catch (SecurityException e) {
		}
		sb.append(sep).append(deviceId);

		String s = sb.toString();
		Logger.i("DeviceInfo", "DeviceInfo to String:"+ s);
		return s;
	}
}
