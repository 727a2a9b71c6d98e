/*
 * Per-day, device-wide statistics bean holding drain durations, levels and rates split into
 * foreground and background. It also holds mobile and Wi-Fi data and time, charge counts,
 * durations and levels split by source, Bluetooth usage, a battery health index and a score. The
 * single constructor fixes day and dayOfWeek and sets the six foreground/background drain fields
 * to -1, so until set those read -1 where every other numeric field reads 0. BtUserType maps
 * Bluetooth usage modes to explicit int codes and back.
 */
package app.launcher;

public final class DailyOverallStats {
    private int dayOfWeek;
    private int day;
    /**
     * The foreground/background drain duration, level and rate fields are the six that start at
     * -1. The remaining numeric fields start at 0, and btUsageMode starts at null.
     */
    private long foregroundDrainDuration;
    private long backgroundDrainDuration;
    private int foregroundDrainLevel;
    private int backgroundDrainLevel;
    private double foregroundDrainRate;
    private double backgroundDrainRate;
    /**
     * Data totals and the times spent on each network are separate fields. Nothing here derives
     * one from another, so each must be set on its own.
     */
    private long mobileDataUsage;
    private long wifiDataUsage;
    private long mobileUsedTimeAsMs;
    private long wifiUsedTimeAsMs;
    /**
     * chargeDuration and totalChargeLevel sit beside the per-source wireless, USB and AC fields
     * below. The code enforces no sum between them, so callers keep them consistent themselves.
     */
    private long chargeDuration;
    private long totalChargeLevel;
    private long totalDrainLevel;
    private long drainDuration;

    public int getDay() {
        return day;
    }

    public long getMobileDataUsage() {
        return mobileDataUsage;
    }

    public void setMobileDataUsage(long mobileDataUsage) {
        this.mobileDataUsage = mobileDataUsage;
    }

    public long getWifiDataUsage() {
        return wifiDataUsage;
    }

    public void setWifiDataUsage(long wifiDataUsage) {
        this.wifiDataUsage = wifiDataUsage;
    }

    public long getMobileUsedTimeAsMs() {
        return mobileUsedTimeAsMs;
    }

    public void setMobileUsedTimeAsMs(long mobileUsedTimeAsMs) {
        this.mobileUsedTimeAsMs = mobileUsedTimeAsMs;
    }

    public long getWifiUsedTimeAsMs() {
        return wifiUsedTimeAsMs;
    }

    public void setWifiUsedTimeAsMs(long wifiUsedTimeAsMs) {
        this.wifiUsedTimeAsMs = wifiUsedTimeAsMs;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public long getForegroundDrainDuration() {
        return foregroundDrainDuration;
    }

    public void setForegroundDrainDuration(long foregroundDrainDuration) {
        this.foregroundDrainDuration = foregroundDrainDuration;
    }

    public long getBackgroundDrainDuration() {
        return backgroundDrainDuration;
    }

    public void setBackgroundDrainDuration(long backgroundDrainDuration) {
        this.backgroundDrainDuration = backgroundDrainDuration;
    }

    public int getForegroundDrainLevel() {
        return foregroundDrainLevel;
    }

    public void setForegroundDrainLevel(int foregroundDrainLevel) {
        this.foregroundDrainLevel = foregroundDrainLevel;
    }

    public int getBackgroundDrainLevel() {
        return backgroundDrainLevel;
    }

    public void setBackgroundDrainLevel(int backgroundDrainLevel) {
        this.backgroundDrainLevel = backgroundDrainLevel;
    }

    /**
     * overnightCharge is an int declared further down. toString prints it under the label
     * isOvernightCharge.
     */
    public int getOvernightCharge() {
        return overnightCharge;
    }

    public void setOvernightCharge(int overnightCharge) {
        this.overnightCharge = overnightCharge;
    }

    public double getForegroundDrainRate() {
        return foregroundDrainRate;
    }

    public void setForegroundDrainRate(double foregroundDrainRate) {
        this.foregroundDrainRate = foregroundDrainRate;
    }

    public double getBackgroundDrainRate() {
        return backgroundDrainRate;
    }

    public void setBackgroundDrainRate(double backgroundDrainRate) {
        this.backgroundDrainRate = backgroundDrainRate;
    }

    public int getBtConnectedTimes() {
        return btConnectedTimes;
    }

    public void setBtConnectedTimes(int btConnectedTimes) {
        this.btConnectedTimes = btConnectedTimes;
    }

    /**
     * Declared after the accessors that use them, which changes nothing because Java fields are
     * visible class-wide. They start at 0, 0 and null, so toString prints btUsageMode=null until
     * it is set.
     */
    private int overnightCharge;
    private int btConnectedTimes;
    private BtUserType btUsageMode;



    public BtUserType getBtUsageMode() {
        return btUsageMode;
    }

    public void setBtUsageMode(BtUserType btUsageMode) {
        this.btUsageMode = btUsageMode;
    }

    /**
     * Each constant carries an explicit code: notBtUser 0, commutingBtUser 1, btUser 2.
     */
    public enum BtUserType {
        notBtUser(0), commutingBtUser(1), btUser(2);

        /**
         * getValue returns this explicit code, not ordinal(), so reordering the constants would
         * not change the codes that fromValue accepts.
         */
        private int value;

        private BtUserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Inverse of getValue for codes 0 to 2. Any other code, such as -1 or 7, maps to notBtUser
         * like 0 does, so a round trip cannot tell an unknown code from 0.
         */
        public static BtUserType fromValue(int value) {
            BtUserType doto;
            switch (value) {
                case 0:
                    doto = notBtUser;
                    break;
                case 1:
                    doto = commutingBtUser;
                    break;
                case 2:
                    doto = btUser;
                    break;
                default:
                    doto = notBtUser;
            }
            return doto;
        }
    }

    /**
     * batteryHealthIndex, score and the counters that follow have no range check; each setter
     * stores whatever it is given.
     */
    private long batteryHealthIndex;
    private int score;
    private int chargeTimes;
    private int fullChargeTimes;
    private int outOfPowerTimes;
    private int lowBatteryTimes;
    /**
     * Charge time and level are tracked per source: USB and AC duration and level, plus
     * wirelessChargeLevel and wirelessChargeDuration declared further down.
     */
    private long usbChargeDuration;
    private long acChargeDuration;
    private long wirelessChargeLevel;
    private long usbChargeLevel;
    private long acChargeLevel;

    /**
     * The only constructor, so every instance starts with the six drain fields at -1 and its day
     * fixed.
     */
    public DailyOverallStats(int day, int dayOfWeek) {
        this.foregroundDrainDuration = -1;
        this.backgroundDrainDuration = -1;

        this.foregroundDrainLevel = -1;
        this.backgroundDrainLevel = -1;

        // The rates are doubles, so -1 is stored as -1.0 and toString shows -1.0 until a rate is
        // set.
        this.foregroundDrainRate = -1;
        this.backgroundDrainRate = -1;

        this.day = day;
        this.dayOfWeek = dayOfWeek;
    }

    public long getBatteryHealthIndex() {
        return batteryHealthIndex;
    }

    public void setBatteryHealthIndex(long batteryHealthIndex) {
        this.batteryHealthIndex = batteryHealthIndex;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getChargeTimes() {
        return chargeTimes;
    }

    public void setChargeTimes(int chargeTimes) {
        this.chargeTimes = chargeTimes;
    }

    public long getChargeDuration() {
        return chargeDuration;
    }

    public void setChargeDuration(long chargeDuration) {
        this.chargeDuration = chargeDuration;
    }

    public int getFullChargeTimes() {
        return fullChargeTimes;
    }

    public void setFullChargeTimes(int fullChargeTimes) {
        this.fullChargeTimes = fullChargeTimes;
    }

    public int getOutOfPowerTimes() {
        return outOfPowerTimes;
    }

    public void setOutOfPowerTimes(int outOfPowerTimes) {
        this.outOfPowerTimes = outOfPowerTimes;
    }

    public int getLowBatteryTimes() {
        return lowBatteryTimes;
    }

    public void setLowBatteryTimes(int lowBatteryTimes) {
        this.lowBatteryTimes = lowBatteryTimes;
    }

    public long getTotalChargeLevel() {
        return totalChargeLevel;
    }

    public void setTotalChargeLevel(long totalChargeLevel) {
        this.totalChargeLevel = totalChargeLevel;
    }

    public long getDrainDuration() {
        return drainDuration;
    }

    public void setDrainDuration(long drainDuration) {
        this.drainDuration = drainDuration;
    }

    public long getTotalDrainLevel() {
        return totalDrainLevel;
    }

    public void setTotalDrainLevel(long totalDrainLevel) {
        this.totalDrainLevel = totalDrainLevel;
    }

    public long getWirelessChargeDuration() {
        return wirelessChargeDuration;
    }

    public void setWirelessChargeDuration(long wirelessChargeDuration) {
        this.wirelessChargeDuration = wirelessChargeDuration;
    }

    private long wirelessChargeDuration;

    public long getUsbChargeDuration() {
        return usbChargeDuration;
    }

    public void setUsbChargeDuration(long usbChargeDuration) {
        this.usbChargeDuration = usbChargeDuration;
    }

    public long getAcChargeDuration() {
        return acChargeDuration;
    }

    public void setAcChargeDuration(long acChargeDuration) {
        this.acChargeDuration = acChargeDuration;
    }

    public long getWirelessChargeLevel() {
        return wirelessChargeLevel;
    }

    public void setWirelessChargeLevel(long wirelessChargeLevel) {
        this.wirelessChargeLevel = wirelessChargeLevel;
    }

    public long getUsbChargeLevel() {
        return usbChargeLevel;
    }

    public void setUsbChargeLevel(long usbChargeLevel) {
        this.usbChargeLevel = usbChargeLevel;
    }

    public long getAcChargeLevel() {
        return acChargeLevel;
    }

    public void setAcChargeLevel(long acChargeLevel) {
        this.acChargeLevel = acChargeLevel;
    }

    @Override
    public String toString() {
        // Prints under the old AggDailyOverallBean name, and the wireless, USB and AC charge durations
        // and levels are left out.
        return "AggDailyOverallBean [dayOfWeek=" + dayOfWeek + ", day=" + day
                + ", foregroundDrainDuration=" + foregroundDrainDuration
                + ", backgroundDrainDuration=" + backgroundDrainDuration + ", foregroundDrainLevel="
                + foregroundDrainLevel + ", backgroundDrainLevel=" + backgroundDrainLevel
                + ", foregroundDrainRate=" + foregroundDrainRate + ", backgroundDrainRate="
                + backgroundDrainRate + ", isOvernightCharge=" + overnightCharge
                + ", mobileDataUsage=" + mobileDataUsage + ", wifiDataUsage=" + wifiDataUsage
                + ", mobileUsedTimeAsMs=" + mobileUsedTimeAsMs + ", wifiUsedTimeAsMs="
                + wifiUsedTimeAsMs + ", btConnectedTimes=" + btConnectedTimes + ", chargeTimes="
                + chargeTimes + ", chargeDuration=" + chargeDuration + ", totalChargeLevel="
                + totalChargeLevel + ", fullChargeTimes=" + fullChargeTimes + ", outOfPowerTimes="
                + outOfPowerTimes + ", btUsageMode=" + btUsageMode + ", batteryHealthIndex="
                + batteryHealthIndex + ", score=" + score + ", lowBatteryTimes=" + lowBatteryTimes
                + ", drainDuration=" + drainDuration + ", totalDrainLevel=" + totalDrainLevel + "]";
    }
}
