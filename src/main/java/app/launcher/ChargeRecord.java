/*
 * Records a charge session: starting charge mode and battery level, ending level and mode, and
 * whether the session ended with power off, with the start and end dates inherited from TimeRange.
 * getLevelGain derives the level change from the two stored levels.
 */
package app.launcher;

import java.io.Serializable;

/**
 * Charge session over a TimeRange. Both start and end must be set before getDuration or toString
 * is called.
 */
public class ChargeRecord extends TimeRange implements Serializable {

    private int chargeMode;
    private int startBatteryLevel;
    private int endBatteryLevel;
    private int endChargeMode;
    private boolean endWithPowerOff;

    public int getChargeMode() {
        return chargeMode;
    }

    /**
     * The parameter is named startChargeStatus, but the value is stored in chargeMode, the field
     * paired with endChargeMode.
     */
    public void setChargeMode(final int startChargeStatus) {
        this.chargeMode = startChargeStatus;
    }

    public int getStartBatteryLevel() {
        return startBatteryLevel;
    }

    public void setStartBatteryLevel(final int startBatteryLevel) {
        this.startBatteryLevel = startBatteryLevel;
    }

    public int getEndBatteryLevel() {
        return endBatteryLevel;
    }

    public void setEndBatteryLevel(final int endBatteryLevel) {
        this.endBatteryLevel = endBatteryLevel;
    }

    public int getEndChargeMode() {
        return endChargeMode;
    }

    public void setEndChargeMode(final int endChargeMode) {
        this.endChargeMode = endChargeMode;
    }

    public boolean isEndWithPowerOff() {
        return endWithPowerOff;
    }

    public void setEndWithPowerOff(final boolean b) {
        this.endWithPowerOff = b;
    }

    /**
     * Subtracts the start level from the end level with no clamping, so 40 to 85 gives 45 and a
     * level that fell from 60 to 55 gives -5; with neither level set both are 0 and the gain is 0.
     */
    public int getLevelGain() {
        return endBatteryLevel - startBatteryLevel;
    }

    /**
     * Calls getDuration, so printing throws if either the start or the end date is null.
     */
    @Override
    public String toString() {
        return "ChargeData [chargeMode=" + chargeMode +
                ", startBatteryLevel=" + startBatteryLevel +
                ", endBatteryLevel=" + endBatteryLevel +
                ", endChargeMode=" + endChargeMode +
                ", endWithPowerOff=" + endWithPowerOff +
                ", getStartTime()=" + getStart() +
                ", getEndTime()=" + getEnd() +
                ", getDuration()=" + getDuration() + "]";
    }
}
