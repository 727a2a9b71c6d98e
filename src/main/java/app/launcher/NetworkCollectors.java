/*
 * Collector implementations, each reading one network, telephony or traffic value through the
 * CollectionContext's Context, passing it to cc.record and returning what record returns. Several
 * read WifiManager, TelephonyManager or TrafficStats directly; the rest hand the Context to
 * NetworkUtils2 or NetworkUtil and record the returned value unchanged. None of the classes has
 * fields.
 */
package app.launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

public class NetworkCollectors {
  /**
   * Shared lookup, used by RoamingCollector.
   */
  private static TelephonyManager getTelephonyManager(Context context) {
    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public static class WifiScanCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getWifiScanResults(cc);
    }

    /**
     * Records an empty string when the scan list is null or the connected SSID normalizes to
     * empty; with no connection info it builds an id string over every scan result, otherwise it
     * records what getBssidsForSsid returns for the connected SSID.
     */
    public String getWifiScanResults(CollectionContext cc) {
      WifiManager wMan =
          (WifiManager) cc.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

      String result = "";
      List<ScanResult> scanList = wMan.getScanResults();
      if (scanList != null) {
        // filter those ssid match the conneted one
        WifiInfo connectedWifi = wMan.getConnectionInfo();
        if (connectedWifi == null) {
          result = NetworkUtils2.buildWifiIdString(scanList);
        } else {
          String ssid = connectedWifi.getSSID();
          ssid = NetworkUtils2.normalizeSsid(ssid);
          if (!StringUtils.isEmpty(ssid)) {
            result = NetworkUtils2.getBssidsForSsid(scanList, ssid);
          }
        }
      }

      return cc.record(result);
    }

  }

  public static class WifiStateCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getWifiConnectivityState(cc);
    }

    /**
     * Codes: 1 Wi-Fi disabled, 2 enabled but the Wi-Fi network neither connected nor connecting, 3
     * connected or connecting.
     */
    public Integer getWifiConnectivityState(CollectionContext cc) {
      int result = 1;

      WifiManager wMan =
          (WifiManager) cc.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      if (wMan.isWifiEnabled()) {
        ConnectivityManager cm =
            (ConnectivityManager) cc.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Queries the Wi-Fi NetworkInfo twice, once for each state compared.
        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED)
            && (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTING)) {
          result = 2;
        } else {
          result = 3;
        }
      } else {
        result = 1;
      }

      return cc.record(result);
    }

  }

  public static class MobileRxCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getMobileRxBytes(cc);
    }

    /**
     * On API 21 and above with Wi-Fi connected it records 0 without reading the counter; otherwise
     * it records TrafficStats mobile received bytes since boot, which is -1 where the device does
     * not support the counter.
     */
    public Long getMobileRxBytes(CollectionContext cc) {
      long count = 0;
      if (Build.VERSION.SDK_INT > 20 && NetworkUtils2.isWifiConnected(cc.getContext())) {
        count = 0;
      } else {
        count = TrafficStats.getMobileRxBytes();
      }

      return cc.record(count);
    }
  }

  public static class MobileTxCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getMobileTxBytes(cc);
    }

    /**
     * Mirrors MobileRxCollector for transmitted bytes.
     */
    public Long getMobileTxBytes(CollectionContext cc) {
      long count = 0;
      if (Build.VERSION.SDK_INT > 20 && NetworkUtils2.isWifiConnected(cc.getContext())) {
        count = 0;
      } else {
        count = TrafficStats.getMobileTxBytes();
      }

      return cc.record(count);
    }
  }

  public static class TotalRxCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getTotalRxBytes(cc);
    }

    /**
     * Bytes received on all interfaces since boot, not reset between collections.
     */
    public Long getTotalRxBytes(CollectionContext cc) {
      long count = TrafficStats.getTotalRxBytes();

      return cc.record(count);
    }
  }

  public static class TotalTxCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getTotalTxBytes(cc);
    }

    public Long getTotalTxBytes(CollectionContext cc) {
      long count = TrafficStats.getTotalTxBytes();
      return cc.record(count);
    }
  }

  public static class WifiBssidCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getWifiBssid(cc);
    }

    /**
     * BSSID of the current connection as WifiInfo reports it; it can be null when not associated.
     */
    public String getWifiBssid(CollectionContext cc) {
      WifiManager wMan =
          (WifiManager) cc.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

      return cc.record(wMan.getConnectionInfo().getBSSID());
    }

  }

  public static class WifiSsidCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getWifiSsid(cc);
    }

    public String getWifiSsid(CollectionContext cc) {
      WifiManager wMan =
          (WifiManager) cc.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wMan.getConnectionInfo();
      String ssid = wifiInfo.getSSID();
      // Only a completed supplicant handshake yields a real SSID; any other state records an empty
      // string.
      if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
        ssid = NetworkUtils2.normalizeSsid(ssid);
      } else {
        Logger.d("WifiSSID",
            "The status for supplicant state is : " + wifiInfo.getSupplicantState() + " ssid:"
                + ssid);
        ssid = "";
      }

      return cc.record(ssid);
    }
  }

  public static class CarrierNameCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getCarrierName(cc);
    }

    public String getCarrierName(CollectionContext cc) {
      String carrierName = NetworkUtils2.getNetworkTypeLabel(cc.getContext());
      return cc.record(carrierName);
    }
  }

  public static class NetworkTypeCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getNetworkType(cc);
    }

    public Integer getNetworkType(CollectionContext cc) {
      int type = NetworkUtils2.getSignalStrength(cc.getContext());

      return cc.record(type);
    }
  }

  public static class RoamingCollector implements Collector {
    @Override
    public Object collect(CollectionContext cc) {
      return getRoamingState(cc);
    }

    /**
     * 1 only when the SIM is ready and the network reports roaming; any other SIM state gives 0
     * without asking about roaming.
     */
    public Integer getRoamingState(CollectionContext cc) {
      int isRoaming = 0;
      int simState = getTelephonyManager(cc.getContext()).getSimState();
      if (simState == TelephonyManager.SIM_STATE_READY) {
        isRoaming =
            ((TelephonyManager) cc.getContext().getSystemService(Context.TELEPHONY_SERVICE))
                .isNetworkRoaming()
                ? 1 : 0;
      } else {
        isRoaming = 0;
      }
      return cc.record(isRoaming);
    }
  }

  public static class SignalCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getSignalLevel(cc);
    }

    public Integer getSignalLevel(CollectionContext cc) {
      int level = NetworkUtil.getLocationAreaCode(cc.getContext());
      return cc.record(level);
    }
  }

  public static class BatteryCollector implements Collector {

    @Override
    public Object collect(CollectionContext cc) {
      return getBatteryLevel(cc);
    }

    public Integer getBatteryLevel(CollectionContext cc) {
      int value = NetworkUtil.getCellId(cc.getContext());
      return cc.record(value);
    }
  }

}
