package app.launcher;

import android.net.TrafficStats;

/**
 * Device-wide TrafficStats counters (total and mobile, received and sent) read at one moment.
 */
public class DataUsageSnapshot {
    private long totalRx;
    private long totalTx;
    private long mobileRx;
    private long mobileTx;

    public void load() {
        // TrafficStats counts from boot. A counter reads TrafficStats.UNSUPPORTED, which is -1,
        // where the device does not support it.
        totalRx = TrafficStats.getTotalRxBytes();
        totalTx = TrafficStats.getTotalTxBytes();
        mobileRx = TrafficStats.getMobileRxBytes();
        mobileTx = TrafficStats.getMobileTxBytes();
    }
}
