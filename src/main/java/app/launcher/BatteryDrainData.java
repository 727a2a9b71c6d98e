/*
 * Time range that adds a drain rate and a fast-drain flag, both shown in its text form.
 */
package app.launcher;

public class BatteryDrainData extends TimeRange {
    private double drainRate;
    private boolean isOnBatteryDrainFast;

    @Override
    public String toString() {
        return "BatteryDrainData [drainRate=" + drainRate + ", isOnBatteryDrainFast=" + isOnBatteryDrainFast + "]";
    }
}
