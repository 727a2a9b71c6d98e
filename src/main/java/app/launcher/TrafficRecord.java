package app.launcher;

import java.util.Date;

/**
 * Growth of the TrafficStats counters (all and mobile, sent and received) between two samples.
 */
public class TrafficRecord {
    /**
     * Start and end times have no getters. Only the byte counts are read back.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Holds growth between samples, not raw TrafficStats totals.
     */
    private long allTx;
    private long allRx;
    private long mobileTx;
    private long mobileRx;

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the value set through setAllTx.
     */
    public long getTotalTx() {
        return allTx;
    }

    public void setAllTx(long allTx) {
        this.allTx = allTx;
    }

    public long getTotalRx() {
        return allRx;
    }

    public void setAllRx(long allRx) {
        this.allRx = allRx;
    }

    public long getMobileTx() {
        return mobileTx;
    }

    public void setMobileTx(long mobileTx) {
        this.mobileTx = mobileTx;
    }

    public long getMobileRx() {
        return mobileRx;
    }

    public void setMobileRx(long mobileRx) {
        this.mobileRx = mobileRx;
    }

}
