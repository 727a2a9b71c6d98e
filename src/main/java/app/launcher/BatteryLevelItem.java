/*
 * Battery level sample stored mostly in DataHolder: the event time goes through setDate and
 * getDate, and the level through setValue and getTextAsInt. Only the charge status is a field of
 * its own.
 */
package app.launcher;

import java.io.Serializable;
import java.util.Date;

public class BatteryLevelItem extends DataHolder implements Serializable {

    public Date getEventTime() {
        return getDate();
    }

    public void setEventTime(final Date eventTime) {
        setDate(eventTime);
    }

    public int getBatteryLevel() {
        return getTextAsInt();
    }

    public void setBatteryLevel(final int batteryLevel) {
        setValue(batteryLevel);
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(final int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    @Override
    public String toString() {
        // Prints under the labels BatteryLevelData and getBettyLevel(), reading both inherited
        // values through their getters.
        return "BatteryLevelData [chargeStatus=" + chargeStatus +
                ", getEventTime()=" + getEventTime() + ", getBettyLevel()=" + getBatteryLevel() + "]";
    }

    private int chargeStatus;
}
