/*
 * Watches battery state and asks MobieStickyService to refresh sticky notification categories when
 * something changes. The constructor hooks into two sources: the BatteryInfoManager component for
 * charge-status callbacks, and a receiver for the system battery-changed broadcast. unregister
 * must be called to undo both before the context goes away. The receiver compares the broadcast's
 * level, whole-degree temperature and health with values kept in default SharedPreferences, so the
 * last seen state survives restarts and is shared by every instance. Temperature and health send
 * an update only on a transition, passed as a "1" or "0" parameter.
 */
package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.zenvolio.mobilemd.sticky.MobieStickyService;

public class ChargeStickyNotifier implements BatteryStatusListener {
  private Context context;

  public ChargeStickyNotifier(Context context) {
    this.context = context;
    ComponentFactory.getComponent(BatteryInfoManager.class).addListener(this);
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is also handed the current
    // battery state as soon as it is registered.
    this.context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
  }

  public void unregister() {
    ComponentFactory.getComponent(BatteryInfoManager.class).removeListener(this);
    this.context.unregisterReceiver(batteryReceiver);
  }

  private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      Logger.v("ChargeStickyNotification", "receive battery change event");
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      // With nothing stored, the default 0 makes the first nonzero level count as a change.
      int previousBatteryLevel = preferences.getInt("previous_sticky_battery_level", 0);
      int currentBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
      // Any change of at least one level step fires. For example, stored 57 and current 56 differ
      // by 1, so 56 is saved, the CHARGE category is refreshed and the level broadcast is sent.
      if (Math.abs(currentBatteryLevel - previousBatteryLevel) >= 1) {
        preferences.edit().putInt("previous_sticky_battery_level", currentBatteryLevel).apply();
        updateSticky(StickyNotificationManager.StickyCategory.CHARGE.getCode());
        sendBatteryLevelBroadcast();
      }
      int previousBatteryTemp = preferences.getInt("previous_battery_temperature", 1);
      // The extra is in tenths of a degree Celsius, and integer division drops the fraction, so
      // 372 becomes 37.
      int curBatteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
      Logger.v("ChargeStickyNotification", "temperature is:" + curBatteryTemp + ", previous temperature is: " + previousBatteryTemp);
      if (curBatteryTemp != -1 && curBatteryTemp != previousBatteryTemp) {
        int threhold = DataUsageUtils.getBatteryHotThreshold();
        // Only a crossing sends an update. With a threshold of 45, going from 44 to 46 sends "1",
        // going from 46 to 44 sends "0", and going from 46 to 47 sends nothing.
        if (curBatteryTemp >= threhold && previousBatteryTemp < threhold) {
          updateStickyWithParam(StickyNotificationManager.StickyCategory.TEMPERATURE.getCode(), "1");
        }
        if (curBatteryTemp < threhold && previousBatteryTemp >= threhold) {
          updateStickyWithParam(StickyNotificationManager.StickyCategory.TEMPERATURE.getCode(), "0");
        }
        // Saved on every whole-degree change, crossing or not, so the next broadcast compares
        // against the latest reading.
        preferences.edit().putInt("previous_battery_temperature", curBatteryTemp).apply();
      }
      // 2 is BatteryManager.BATTERY_HEALTH_GOOD, so on first run the battery is assumed healthy
      // and only a non-good reading sends an update.
      int previousBatteryHealthy = preferences.getInt("previous_battery_healthy", 2);
      // A missing extra reads as unknown health, which counts as not good.
      int curBatteryHealthy = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
      Logger.v("ChargeStickyNotification", "battery healthy is:" + curBatteryHealthy + ", previous battery healthy is: " + previousBatteryHealthy);
      // Leaving the good state sends "1" and returning to it sends "0". A change between two
      // non-good states, such as overheat to cold, is saved without an update.
      if (curBatteryHealthy != previousBatteryHealthy) {
        if (curBatteryHealthy == BatteryManager.BATTERY_HEALTH_GOOD && previousBatteryHealthy != BatteryManager.BATTERY_HEALTH_GOOD) {
          updateStickyWithParam(StickyNotificationManager.StickyCategory.BATTERY_HEALTHY.getCode(), "0");
        }
        if (curBatteryHealthy != BatteryManager.BATTERY_HEALTH_GOOD && previousBatteryHealthy == BatteryManager.BATTERY_HEALTH_GOOD) {
          updateStickyWithParam(StickyNotificationManager.StickyCategory.BATTERY_HEALTHY.getCode(), "1");
        }
        preferences.edit().putInt("previous_battery_healthy", curBatteryHealthy).apply();
      }
    }
  };

  /**
   * Sends a custom-action broadcast with no extras, so receivers have to read the level
   * themselves.
   */
  private void sendBatteryLevelBroadcast() {
    Intent intent = new Intent("battery.level.changed.1.more");
    context.sendBroadcast(intent);
  }

  /**
   * Starts the sticky service with the UPDATE_STICKY action and the category code, with no
   * parameter.
   */
  private void updateSticky(int stickyId) {
    Intent updateSticky = new Intent();
    updateSticky.setAction("UPDATE_STICKY");
    updateSticky.putExtra("STICKY_CATEGORY", stickyId);
    updateSticky.setClass(context, MobieStickyService.class);
    context.startService(updateSticky);
  }

  /**
   * Works like updateSticky but adds STICKY_PARAM, which the temperature and health checks set to
   * "1" or "0".
   */
  private void updateStickyWithParam(int stickyId, String param) {
    Logger.d("ChargeStickyNotification", "sticky notifiaiton will be updated for id: " + stickyId + ", param:" + param);
    Intent updateSticky = new Intent();
    updateSticky.setAction("UPDATE_STICKY");
    updateSticky.putExtra("STICKY_CATEGORY", stickyId);
    updateSticky.putExtra("STICKY_PARAM", param);
    updateSticky.setClass(context, MobieStickyService.class);
    context.startService(updateSticky);
  }

  @Override
  public void onFreshInstall() {

  }

  /**
   * A charge status change refreshes the NOTIFICATION category rather than CHARGE.
   */
  @Override
  public void onChargeChanged() {
    Logger.d("ChargeStickyNotification", "charge status changed.");
    updateSticky(StickyNotificationManager.StickyCategory.NOTIFICATION.getCode());
  }
}
