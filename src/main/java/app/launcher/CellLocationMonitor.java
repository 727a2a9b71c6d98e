/*
 * Records the serving cell's ID and area pairs seen while Wi-Fi is connected. The two-argument
 * initialize stores the context, loads the already-known pairs from BatteryDao and registers a
 * PhoneStateListener for cell location changes; shutdown unregisters it. On each change, a new
 * positive pair is added to the in-memory set. If an SSID is available, the pair is saved through
 * BatteryDao along with the SSID, BSSID and the scan BSSIDs for that SSID. On the primary Wi-Fi
 * path, a CELL_ID_CHANGED action is also sent.
 */
package app.launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CellLocationMonitor implements Initializer {

    private static final String LOGTAG = "LC.CellLocationMonitor";

    private Context context;
    private CellListener cellListener;
    /**
     * Holds keys of the form cid_lac, e.g. "12345_678". It is replaced by the stored set at start
     * and is used to skip pairs that are already recorded.
     */
    private Set<String> cellIds = new HashSet<String>();

    private void startMonitoring() {
        loadCellIds();
        registerListener();
    }

    private void registerListener() {
        cellListener = new CellListener();
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(cellListener,
                PhoneStateListener.LISTEN_CELL_LOCATION);
    }

    private void loadCellIds() {
        cellIds = BatteryDao.getInstance(context).getCellLocations();
    }

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void initialize(Context context, Handler handler) {
        // The context has to be set before startMonitoring, because loading the stored ids and
        // getting the TelephonyManager both use it.
        this.context = context;

        startMonitoring();
    }

    @Override
    public void shutdown(Context context) {
        // The null check makes shutdown a no-op before start or after an earlier shutdown;
        // clearing the field keeps repeated calls harmless.
        if (cellListener != null) {
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(cellListener, PhoneStateListener.LISTEN_NONE);
            cellListener = null;
        }
    }

    class CellListener extends PhoneStateListener {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            int cid = -1;
            int lac = -1;

            // GSM supplies cid and lac directly. For CDMA, the base station ID and network ID fill
            // the same two slots, so both kinds share one key format.
            if (location instanceof GsmCellLocation) {
                GsmCellLocation gsmLocation = (GsmCellLocation) location;
                cid = gsmLocation.getCid();
                lac = gsmLocation.getLac();
            } else if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
                cid = cdmaLocation.getBaseStationId();
                lac = cdmaLocation.getNetworkId();
            } else {
                Logger.i(LOGTAG, "This is not a gsm/cdma location...");
                return;
            }

            Logger.v(LOGTAG, "cell location is changed: "
                    + new LocationMaskedValue(cid).getDisplayValue()
                    + "/" + new LocationMaskedValue(lac).getDisplayValue());

            // Unknown values stay at -1, and zero or negative ids are never recorded.
            if (cid <= 0 || lac <= 0) {
                return;
            }

            // Only this path sends CELL_ID_CHANGED. The fallback below checks the Wi-Fi
            // NetworkInfo from ConnectivityManager and records the cell without sending the
            // action.
            if (NetworkUtils2.isWifiConnected(context)) {
                // wifi is connected
                recordCell(cid, lac);
                // send event to make CellIdPolicy to update cell ids
                EventUtil.sendAction(context, "eca.CELL_ID_CHANGED");
            } else {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWifi.isConnected()) {
                    recordCell(cid, lac);
                }
            }
        }

        private void recordCell(int cid, int lac) {
            // For example, cid 12345 and lac 678 give "12345_678".
            String cellLocation = cid + "_" + lac;

            synchronized (cellIds) {
                // A known pair returns before any Wi-Fi lookup or database write, so each pair is
                // saved at most once per loaded set.
                if (cellIds.contains(cellLocation)) {
                    return;
                } else {
                    // The pair joins the set before the SSID check, so a pair seen without an SSID
                    // is not tried again.
                    cellIds.add(cellLocation);
                    Logger.v(LOGTAG, new LocationMaskedValue(cellLocation).getDisplayValue() + " added new cell info");
                }
            }

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo == null) {
                Logger.v(LOGTAG, "couldn't get wifi info");
            } else {
                String bssid = wifiInfo.getBSSID();
                String ssid = NetworkUtils2.normalizeSsid(wifiInfo.getSSID());

                // With no SSID, the change is only logged and nothing is written to the database.
                if (ssid == null || ssid.equals("")) {
                    Logger.v(LOGTAG, "cell location changes: " + new LocationMaskedValue(cellLocation).getDisplayValue() + ", but now wifi connected");
                } else {
                    String scanNames = "";
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    if (scanResults != null) {
                        // scanNames stays "" when there are no scan results.
                        scanNames = NetworkUtils2.getBssidsForSsid(scanResults, ssid);
                    }
                    Logger.i(LOGTAG,
                            "Update cellLocationSet and update db: "
                            + "cellLocation/" + new LocationMaskedValue(cellLocation).getDisplayValue()
                            + ": wifi/" + new LocationMaskedValue(ssid).getDisplayValue());
                    // cid and lac are stored as their decimal strings.
                    BatteryDao.getInstance(context).saveCellLocation(cid+"", lac+"", ssid, bssid, scanNames);
                }
            }
        }
    }
}
