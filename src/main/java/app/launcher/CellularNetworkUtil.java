package app.launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class CellularNetworkUtil {
	public static boolean forceMobileConnection(Context context, String parameter) {
		return forceMobileConnectionForAddress(context, parameter);
	}

	/**
	 * Sample code to connect (force) Mobile Data certain host
	 * @param context
	 * @param ipAddr - current implementation works with IPv4
	 * @return true if cellular connection enabled, false otherwise
	 */
	private static boolean forceMobileConnectionForAddress(Context context, String ipAddr) {

		if (null == ipAddr) {
			Logger.e("CellularNetworkData", "forceMobileConnectionForAddress , address is null");
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null == cm) {
			Logger.d("CellularNetworkData", "ConnectivityManager is null, cannot try to force a mobile connection");
			return false;
		}

		//Try to force Mobile Data connection to occur
		cm.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);

		// getNetworkInfo returns null on devices without a mobile HIPRI network.
		NetworkInfo hipriInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
		if (null == hipriInfo) {
			Logger.d("CellularNetworkData", "TYPE_MOBILE_HIPRI network is not available");
			cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
			return false;
		}
		NetworkInfo.State mNetworkState = hipriInfo.getState();
		Logger.d("CellularNetworkData", "TYPE_MOBILE_HIPRI network state: " + mNetworkState);

		// When HIPRI is already up, only the route is requested and the preference set above is
		// reset to Wi-Fi.
		if (mNetworkState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
			String connectedHost = extractHost(ipAddr);
			int connectedAddress = resolveIpv4Address((TextUtils.isEmpty(connectedHost)) ? ipAddr : connectedHost);
			boolean routed = -1 != connectedAddress
					&& cm.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, connectedAddress);
			Logger.d("CellularNetworkData", "requestRouteToHost result: " + routed);
			cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
			return routed;
		} else {

			int stat = cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
			Logger.d("CellularNetworkData", "startUsingNetworkFeature for enableHIPRI result: " + stat);

			if (-1 == stat) {
				Logger.e("CellularNetworkData", "Wrong result of startUsingNetworkFeature, maybe problems");
				return false;
			}

			String hostOnly = extractHost(ipAddr);
			Logger.d("CellularNetworkData", "Source address: " + ipAddr);
			Logger.d("CellularNetworkData", "Destination host address to route: " + hostOnly);
			// An empty extracted host falls back to the raw input.
			int hostAddress = resolveIpv4Address((TextUtils.isEmpty(hostOnly)) ? ipAddr : hostOnly);

			if (-1 == hostAddress) {
				Logger.e("CellularNetworkData", "Wrong host address transformation, result was -1");
				return false;
			}

			//wait some time needed for connection before call requestRouteToHost
			boolean resultSuccess = false;


			// Polls once a second, up to eight times, for HIPRI to connect before requesting the
			// route.
			for (int counter = 0; counter < 8; counter++) {
				try {

					if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
							resultSuccess = cm.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
							Logger.e("CellularNetworkData", "Ping Mobile Data result = " + resultSuccess);
							break;
					}
					Logger.d("CellularNetworkData", "wait for  " + counter);
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
					// Interruption stops waiting without restoring the interrupt flag; cleanup
					// below still runs.
					break;
				}
			}
			Logger.d("CellularNetworkData", "requestRouteToHost result: " + resultSuccess);

			if (!resultSuccess) {
				Logger.e("CellularNetworkData", "Wrong requestRouteToHost result: expected true, but was false");
			}

			//Turn on Wi-fi connection again after forcing mobile data traffic
			cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);

			int stopStat = cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
			Logger.d("CellularNetworkData", "stopUsingNetworkFeature for enableHIPRI result: " + stopStat);

			return resultSuccess;
		}

	}

	public static String extractHost(String source) {
		int protocolSeparatorIndex = source.indexOf("://");
		if (protocolSeparatorIndex > 0) {
			source = source.substring(protocolSeparatorIndex + 3);
		}
		int portSeparatorIndex = source.indexOf(':');
		if (portSeparatorIndex >= 0) {
			source = source.substring(0, portSeparatorIndex);
		}
		int pathSeparatorIndex = source.indexOf('/');
		if (pathSeparatorIndex >= 0) {
			source = source.substring(0, pathSeparatorIndex);
		}
		int queryIndex = source.indexOf('?');
		if (queryIndex >= 0) {
			source = source.substring(0, queryIndex);
		}
		return source;
	}

	private static int resolveIpv4Address(String hostName) {
		int address = -1;

		try {
			InetAddress inetAddr = InetAddress.getByName(hostName);
			byte[] addrBytes;


			addrBytes = inetAddr.getAddress();

			// packs the first four address bytes into an int, first byte lowest
			address = ((addrBytes[3] & 0xFF) << 24)
					| ((addrBytes[2] & 0xFF) << 16)
					| ((addrBytes[1] & 0xFF) << 8)
					| (addrBytes[0] & 0xFF);

		}catch (UnknownHostException e) {

		}
		return address;
	}

	
	/**
	 * Get the data roaming setting value.
	 * @param context
	 * @return Data roaming setting value: -1 is unknow, 0 is disabled, 1 is enabled
	 */
	public static int getDataRoamingSetting(Context context) {
		// Reads a global secure setting; minus one means it is not set.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING, -1);
	}

	/**
	 * Get the roaming status
	 * @param context
	 * @return true if roaming, false otherwise
	 */
	public static boolean isRoaming(Context context) {

		TelephonyManager telManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		return telManager.isNetworkRoaming();
	}

	/**
	 * Check if the device airplane mode is on.
	 * @param context
	 * @return True if airplane mode is on.
	 */
	public static boolean isAirplaneModeOn(Context context) {

		return Settings.System.getInt(context.getContentResolver(), 
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Check if a SIM card installed on the device
	 * @param context
	 * @return true if the SIM card installed, false otherwise
	 */
	public static boolean hasSimCard(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		return null!= telephonyManager 
				? TelephonyManager.SIM_STATE_ABSENT != telephonyManager.getSimState()
						: false;
	}

}
