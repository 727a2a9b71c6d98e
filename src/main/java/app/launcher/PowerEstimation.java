package app.launcher;

import android.content.Context;

import java.util.Date;

/**
 * Result of PowerEstimator.estimate: the battery level at a time, the minutes it is expected to
 * last by each usage pattern, and the charge minutes per level for each charger type.
 */
public class PowerEstimation {
    private Date date;
    private int batteryLevel;
    private PowerEstimator.TimeWindow pattern;
    private int last15MinRemainMinutes;
    private int pastUsageRemainMinutes;
    private int totalRemainMinutes;
    /**
     * Minutes to gain one battery level on that charger. 0 or less means no known rate.
     */
    private float acChargeMinutesPerLevel;
    private float usbChargeMinutesPerLevel;
    private float wirelessChargeMinutesPerLevel;
    /**
     * Supplies the rate when nothing is plugged in. If it is null, the AC rate is used.
     */
    private ChargeType favoriteChargeType;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public PowerEstimator.TimeWindow getPattern() {
        return pattern;
    }

    public void setPattern(PowerEstimator.TimeWindow pattern) {
        this.pattern = pattern;
    }

    public int getLast15MinRemainMinutes() {
        return last15MinRemainMinutes;
    }

    public void setLast15MinRemainMinutes(int last15MinRemainMinutes) {
        this.last15MinRemainMinutes = last15MinRemainMinutes;
    }

    public int getPastUsageRemainMinutes() {
        return pastUsageRemainMinutes;
    }

    public void setPastUsageRemainMinutes(int pastUsageRemainMinutes) {
        this.pastUsageRemainMinutes = pastUsageRemainMinutes;
    }

    /**
     * totalRemainMinutes has no getter and is read only by toString.
     */
    public void setTotalRemainMinutes(int totalRemainMinutes) {
        this.totalRemainMinutes = totalRemainMinutes;
    }

    public void setAcChargeMinutesPerLevel(float acChargeMinutesPerLevel) {
        this.acChargeMinutesPerLevel = acChargeMinutesPerLevel;
    }

    public void setUsbChargeMinutesPerLevel(float usbChargeMinutesPerLevel) {
        this.usbChargeMinutesPerLevel = usbChargeMinutesPerLevel;
    }

    public void setWirelessChargeMinutesPerLevel(float wirelessChargeMinutesPerLevel) {
        this.wirelessChargeMinutesPerLevel = wirelessChargeMinutesPerLevel;
    }

    public ChargeType getFavoriteChargeType() {
        return favoriteChargeType;
    }

    public void setFavoriteChargeType(ChargeType favoriteChargeType) {
        this.favoriteChargeType = favoriteChargeType;
    }

    /**
     * Battery percent gained per minute on the charger in use, or on the favorite one when not
     * charging. 0 when that charger has no known rate.
     */
    public float getEstimatedRemainMinutes(Context context) {
        ChargeType type = BatteryInfo.getChargingType(context);
        if (type == null) {
            type = favoriteChargeType;
        }
        float minutesPerLevel;
        if (type == ChargeType.USB) {
            minutesPerLevel = usbChargeMinutesPerLevel;
        } else if (type == ChargeType.WIRELESS) {
            minutesPerLevel = wirelessChargeMinutesPerLevel;
        } else {
            // AC, and a null type when no favorite is set either, use the AC rate.
            minutesPerLevel = acChargeMinutesPerLevel;
        }
        // Inverts minutes per level into levels per minute, so 2.5 minutes per level gives 0.4. A
        // zero or negative rate returns 0 instead of dividing.
        return minutesPerLevel > 0 ? 1f / minutesPerLevel : 0f;
    }

    @Override
    public String toString() {
        return "PowerEstimation{" +
                "date=" + date +
                ", batteryLevel=" + batteryLevel +
                ", pattern=" + pattern +
                ", last15MinRemainMinutes=" + last15MinRemainMinutes +
                ", pastUsageRemainMinutes=" + pastUsageRemainMinutes +
                ", totalRemainMinutes=" + totalRemainMinutes +
                ", acChargeMinutesPerLevel=" + acChargeMinutesPerLevel +
                ", usbChargeMinutesPerLevel=" + usbChargeMinutesPerLevel +
                ", wirelessChargeMinutesPerLevel=" + wirelessChargeMinutesPerLevel +
                ", favoriteChargeType=" + favoriteChargeType + "}";
    }
}
