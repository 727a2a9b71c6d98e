/*
 * Holds charge estimates: remaining time, a raw charge-type code, minutes per battery level for
 * AC, USB and wireless charging, and a fromAgg flag. getChargeType turns the raw code into a
 * ChargeType, while getChargeTypeCode returns it unchanged.
 */
package app.launcher;

public class ChargeInfo {

    public float getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(final float time) {
        this.remainingTime = time;
    }

    public int getChargeTypeCode() {
        return chargeType;
    }
    /**
     * Codes 3 and 6 give AC, 2 and 5 give USB, and 4 and 7 give WIRELESS; any other code, such as
     * 0 or 1, also gives AC, so an AC result does not prove the code was 3 or 6. For example, code
     * 5 yields USB.
     */
    public ChargeType getChargeType() {
        if(chargeType == 3 || chargeType == 6){
            return ChargeType.AC;
        } else if (chargeType == 2 || chargeType == 5){
            return ChargeType.USB;
        } else if (chargeType == 4 || chargeType == 7){
            return ChargeType.WIRELESS;
        } else{
            return ChargeType.AC;
        }
    }

    public void setChargeTypeCode(final int charginType){
        this.chargeType = charginType;
    }

    public float getAcMinutePerLevel() {
        return acMinutePerLevel;
    }

    public void setAcMinutePerLevel(final float chargingMinutePerLevel) {
        this.acMinutePerLevel = chargingMinutePerLevel;
    }

    public float getUsbMinutePerLevel() {
        return usbMinutePerLevel;
    }

    public void setUsbMinutePerLevel(final float chargingMinutePerLevel) {
        this.usbMinutePerLevel = chargingMinutePerLevel;
    }

    public void setFromAgg(final boolean fromAgg) {
        this.fromAgg = fromAgg;
    }

    @Override
    public String toString() {
        // Prints the raw chargeType code, not the mapped ChargeType, and labels the per-level
        // fields acChargingMinutePerLevel, usbChargingMinutePerLevel and
        // wirelessChargingMinutePerLevel.
        return "ChargeInfo{" +
                "chargeType=" + chargeType +
                ", remainingTime=" + remainingTime +
                ", acChargingMinutePerLevel=" + acMinutePerLevel +
                ", usbChargingMinutePerLevel=" + usbMinutePerLevel +
                ", wirelessChargingMinutePerLevel=" + wirelessMinutePerLevel +
                ", fromAgg=" + fromAgg + "}";
    }

    private float remainingTime;
    private int chargeType;
    private float acMinutePerLevel;
    private float usbMinutePerLevel;
    private float wirelessMinutePerLevel;
    private boolean fromAgg;

    public float getWirelessMinutePerLevel() {
        return wirelessMinutePerLevel;
    }

    public void setWirelessMinutePerLevel(float wirelssMinutePerLevel) {
        this.wirelessMinutePerLevel = wirelssMinutePerLevel;
    }

}
