/*
 * Plain holder of a battery reading with public mutable fields and no accessors or checks;
 * toString prints all seven under the name BatteryHistoryItem.
 */
package app.launcher;

public class BatteryStatus {
    public int batteryLevel;
    public int batteryPlugType;
    public int batteryTemperature;
    public long time;
    public int batteryHealth;
    public int batteryStatus;
    public int batteryVoltage;

    @Override
    public String toString() {
        return "BatteryHistoryItem{" +
                "batteryLevel=" + batteryLevel +
                ", batteryPlugType=" + batteryPlugType +
                ", batteryTemperature=" + batteryTemperature +
                ", time=" + time + ", batteryHealth=" + batteryHealth +
                ", batteryStatus=" + batteryStatus +
                ", batteryVoltage=" + batteryVoltage + "}";
    }
}
