package com.android.internal.os;

import android.os.BatteryStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * Stand-in for the hidden platform class com.android.internal.os.BatteryStatsImpl, which the SDK
 * 35 framework no longer has. Only the members AppListLoader calls; a parcel read into it holds
 * no statistics, so every time and count is 0 and there are no uids or history.
 */
public class BatteryStatsImpl {

    public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new Parcelable.Creator<BatteryStatsImpl>() {
        @Override
        public BatteryStatsImpl createFromParcel(Parcel in) {
            return new BatteryStatsImpl();
        }

        @Override
        public BatteryStatsImpl[] newArray(int size) {
            return new BatteryStatsImpl[size];
        }
    };

    public void distributeWorkLocked(int which) {
    }

    public long computeBatteryRealtime(long curTime, int which) {
        return 0;
    }

    public SparseArray<? extends BatteryStats.Uid> getUidStats() {
        return new SparseArray<BatteryStats.Uid>();
    }

    public boolean startIteratingHistoryLocked() {
        return false;
    }

    public boolean getNextHistoryLocked(BatteryStats.HistoryItem out) {
        return false;
    }

    public long getPhoneOnTime(long batteryRealtime, int which) {
        return 0;
    }

    public long getScreenOnTime(long batteryRealtime, int which) {
        return 0;
    }

    public long getScreenBrightnessTime(int brightnessBin, long batteryRealtime, int which) {
        return 0;
    }

    public long getPhoneSignalStrengthTime(int strengthBin, long batteryRealtime, int which) {
        return 0;
    }

    public long getPhoneSignalScanningTime(long batteryRealtime, int which) {
        return 0;
    }

    public long getWifiOnTime(long batteryRealtime, int which) {
        return 0;
    }

    public long getGlobalWifiRunningTime(long batteryRealtime, int which) {
        return 0;
    }

    public long getBluetoothOnTime(long batteryRealtime, int which) {
        return 0;
    }

    public int getBluetoothPingCount() {
        return 0;
    }

    public long getMobileTcpBytesReceived(int which) {
        return 0;
    }

    public long getMobileTcpBytesSent(int which) {
        return 0;
    }

    public long getTotalTcpBytesReceived(int which) {
        return 0;
    }

    public long getTotalTcpBytesSent(int which) {
        return 0;
    }

    public long getRadioDataUptime() {
        return 0;
    }
}
