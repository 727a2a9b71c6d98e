/*
 * Shared enums for screen and device state, plus projection arrays that name the columns to select
 * from usage tables. Each array is a list of column names, except chargeStartDayColumns, which is
 * an SQL aggregate expression aliased as startDay.
 */
package app.launcher;

public interface UsageConstants {

    public enum ScreenState {
        SCREEN_OFF_IDLE, SCREEN_OFF_NOT_IDLE
    }

    public enum DeviceState { DEVICE_IDLE, DEVICE_DISCHARGE, DEVICE_FORGROUND }
    
    public static String[] batteryTemperatureColumns = { "time", "battery_temperature" };
    public static String[] batteryLevelColumns = { "time", "battery_level" };
    public static String[] chargeStatusColumns = { "time", "charge_status", "event" };
    public static String[] appUsageColumns = { "time", "app_name" };
    public static String[] scanColumns = { "scantime", "category", "issue_status", "updatetime" };
    public static String[] trafficColumns = { "time", "package_name", "app_name", "network_type", "event", "traffic_received", "traffic_sent", "total_traffic", "wifi_ssid", "is_traffic_reset" };
    public static String[] rssiColumns = { "rssi_voice" };
    public static String[] chargeStartDayColumns = { "MIN(charge_start_time) AS startDay" };
    public static String[] batteryChangedColumns = { "battery_changed_level" };
    public static String[] wifiLocationColumns = { "time", "wifi_ssid", "location_mode", "confirmed" };
}
