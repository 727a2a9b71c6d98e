package com.android.internal.os;

import android.os.BatteryStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * Stand-in for the hidden platform class com.android.internal.os.BatteryStatsImpl, which current
 * Android versions no longer ship (it moved into the system server). Only the members the app
 * calls are declared. Battery statistics parcels can't be read into it, so CREATOR always throws
 * and no instance is ever created; the members below only give the types the callers expect.
 */
public final class BatteryStatsImpl {

    /**
     * Unlike the platform class, which reads battery statistics from the parcel, this stub's
     * createFromParcel always throws.
     */
    public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new Parcelable.Creator<BatteryStatsImpl>() {
        @Override
        public BatteryStatsImpl createFromParcel(Parcel in) {
            throw new UnsupportedOperationException("BatteryStatsImpl is not available on this platform");
        }

        @Override
        public BatteryStatsImpl[] newArray(int size) {
            return new BatteryStatsImpl[size];
        }
    };

    private BatteryStatsImpl() {
    }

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
