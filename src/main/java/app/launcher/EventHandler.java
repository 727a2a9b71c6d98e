package app.launcher;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

/**
 * A capture receiver that the policy turns on or off per event.
 */
public interface EventHandler {

    /**
     * Capture events; their names are the actions of the DataCollector intents and the rule names of
     * the capture policy.
     */
    enum EventName {
        EVENT_OUTGOINGCALL, EVENT_INCOMINGCALL, EVENT_CALLFINISH, EVENT_OFFHOOK,
        EVENT_POWER_PLUGGED, EVENT_POWER_UNPLUGGED, EVENT_POWER_ON, EVENT_POWER_OFF,
        EVENT_MMS_INCOMIING, EVENT_SMS_INCOMING, EVENT_SMS_OUTGOING, EVENT_MMS_OUTGOING,
        EVENT_USERPRESENT, EVENT_PERIODIC_CHECK, EVENT_PERIODIC_CHECK_30SECS,
        EVENT_BATTERY_CHANGE, EVENT_BATTERY_FULL, EVENT_BATTERY_LOW, EVENT_BATTERY_OKAY,
        EVENT_APP_INSTALLED, EVENT_APP_REMOVED,
        EVENT_BLUETOOTH_CONNECT, EVENT_BLUETOOTH_DISCONNECT,
        EVENT_BT_STATE_ON, EVENT_BT_STATE_OFF, EVENT_BT_STATE_TURNING_ON, EVENT_BT_STATE_TURNING_OFF,
        EVENT_BT_STATE_UNKNOWN,
        EVENT_CELL_LOCATION_CHANGE, EVENT_DATA_CONNECT, EVENT_DATA_DISCONNECT,
        EVENT_MMS_CONNECT, EVENT_MMS_DISCONNECT, EVENT_SCREEN_ON,
        EVENT_WIFI_CONNECT, EVENT_WIFI_DISCONNECT,
        EVENT_WIFI_STATE_ON, EVENT_WIFI_STATE_OFF, EVENT_WIFI_STATE_ENABLING, EVENT_WIFI_STATE_DISABLING,
        EVENT_WIFI_STATE_UNKNOWN
    }

    /**
     * The receiver class that sends each event.
     */
    Map<String, Class<?>> receiverByEvent = Receivers.byEvent();

    boolean start(Context context, String eventId);

    boolean stop(Context context, String eventId);

    final class Receivers {

        private static final String PKG = "com.zenvolio.capture.receiver.";

        private static final String[][] RECEIVERS = {
            {"CallReceiver", "EVENT_OUTGOINGCALL", "EVENT_INCOMINGCALL", "EVENT_CALLFINISH", "EVENT_OFFHOOK"},
            {"ChargingReceiver", "EVENT_POWER_PLUGGED", "EVENT_POWER_UNPLUGGED"},
            {"RebootReceiver", "EVENT_POWER_ON", "EVENT_POWER_OFF"},
            {"IncomingMsgReceiver", "EVENT_SMS_INCOMING", "EVENT_MMS_INCOMIING"},
            {"UserPresentReceiver", "EVENT_USERPRESENT", "EVENT_SMS_OUTGOING", "EVENT_MMS_OUTGOING"},
            {"BatteryReceiver", "EVENT_BATTERY_LOW", "EVENT_BATTERY_OKAY"},
            {"AppEventReceiver", "EVENT_APP_INSTALLED", "EVENT_APP_REMOVED"},
            {"BluetoothReceiver", "EVENT_BLUETOOTH_CONNECT", "EVENT_BLUETOOTH_DISCONNECT"},
            {"BluetoothStateReceiver", "EVENT_BT_STATE_ON", "EVENT_BT_STATE_OFF", "EVENT_BT_STATE_TURNING_ON",
                    "EVENT_BT_STATE_TURNING_OFF", "EVENT_BT_STATE_UNKNOWN"},
            {"NetworkReceiver", "EVENT_DATA_CONNECT", "EVENT_DATA_DISCONNECT", "EVENT_MMS_CONNECT", "EVENT_MMS_DISCONNECT"},
            {"WifiConnReceiver", "EVENT_WIFI_CONNECT", "EVENT_WIFI_DISCONNECT"},
            {"WifiStateReceiver", "EVENT_WIFI_STATE_ON", "EVENT_WIFI_STATE_OFF", "EVENT_WIFI_STATE_ENABLING",
                    "EVENT_WIFI_STATE_DISABLING", "EVENT_WIFI_STATE_UNKNOWN"}
        };

        private Receivers() {
        }

        static Map<String, Class<?>> byEvent() {
            Map<String, Class<?>> map = new HashMap<String, Class<?>>();
            for (String[] receiver : RECEIVERS) {
                try {
                    Class<?> clazz = Class.forName(PKG + receiver[0]);
                    for (int i = 1; i < receiver.length; i++) {
                        map.put(receiver[i], clazz);
                    }
                } catch (ClassNotFoundException e) {
                    Logger.e("EventHandler", "no receiver " + receiver[0], e);
                }
            }
            return map;
        }
    }
}
