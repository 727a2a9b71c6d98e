package app.launcher;

/**
 * Running totals of one location over one day, written to agg_daily_location_info. Durations are
 * in milliseconds, traffic in bytes, charge and drain in battery percent.
 */
public class LocationStats {

    private int locationId;
    private long locationDuration;
    private long mobileDataUsage;
    private long wifiDataUsage;
    private long mobileUsedTime;
    private long wifiUsedTime;
    private long chargeDuration;
    private long totalChargeLevel;
    private long drainDuration;
    private long totalDrainLevel;

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    /**
     * Adders take one int sample but sum into long totals, so many samples over a day don't
     * overflow the total.
     */
    public void addDuration(int duration) {
        locationDuration += duration;
    }

    public void addMobileTraffic(int bytes) {
        mobileDataUsage += bytes;
    }

    /**
     * Traffic that did not go over the mobile network, counted as Wi-Fi.
     */
    public void addOtherTraffic(int bytes) {
        wifiDataUsage += bytes;
    }

    /**
     * Levels are summed percent points, not averaged, e.g. charges of 5 and 10 give 15.
     */
    public void addCharge(long level) {
        totalChargeLevel += level;
    }

    public void addChargeTime(long duration) {
        chargeDuration += duration;
    }

    /**
     * Drain is kept apart from charge, so a day with both keeps separate totals and separate
     * durations.
     */
    public void addDischarge(long level) {
        totalDrainLevel += level;
    }

    public void addDischargeTime(long duration) {
        drainDuration += duration;
    }

    public long getLocationDuration() {
        return locationDuration;
    }

    public long getMobileDataUsage() {
        return mobileDataUsage;
    }

    public long getWifiDataUsage() {
        return wifiDataUsage;
    }

    public long getMobileUsedTime() {
        return mobileUsedTime;
    }

    public long getWifiUsedTime() {
        return wifiUsedTime;
    }

    public long getChargeDuration() {
        return chargeDuration;
    }

    public long getTotalChargeLevel() {
        return totalChargeLevel;
    }

    public long getDrainDuration() {
        return drainDuration;
    }

    public long getTotalDrainLevel() {
        return totalDrainLevel;
    }
}
