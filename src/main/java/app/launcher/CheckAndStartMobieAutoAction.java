/*
 * Reacts to a Bluetooth connect or disconnect event for an audio-class device by entering or
 * leaving auto mode. On connect, if auto mode is saved, it either posts a sticky notification
 * (screen on and launcher not in front) or opens the auto-mode activity directly. On disconnect it
 * cancels that notification. Every call ends by passing the outcome flag to
 * AutoModeManager.setEnabled, so any path other than an accepted connect disables auto mode.
 */
package app.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.ui.MobieAutoActivity;

import java.util.Map;

/**
 * Action Class to switch to auto mode for a bluetooth device
 */
public class CheckAndStartMobieAutoAction implements EventAction {

	/**
	 * Reset to false at the start of each execute, so it reflects only the current event.
	 */
	private boolean autoModeStarted = false;

	/**
	 * Method to switch to Auto mode for a bluetooth device connected
	 */
	@Override
	public void execute(EventContext ctx, Map<String, String> attrs) {

		Context context = ctx.getContext();
		Intent intent = ctx.getIntent();
		int btDeviceClass = intent.getIntExtra("class", -1);
		String action = intent.getStringExtra("action");

		// bluetooth configured device class
		autoModeStarted = false;
		if (BluetoothUtil.isAudioDeviceClass(btDeviceClass)) {
		    // check whether current user want to trigger auto mode
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equalsIgnoreCase(action)
			        && ComponentFactory.getComponent(AutoModeManager.class).isAutoModeSaved()) {
				{
				    // When the screen is on and another app is in front, the user gets a
				    // notification instead of having the activity opened over that app.
				    if (LauncherUtils.isScreenOn(context) && !LauncherUtils.isForegroundLauncher(context)) {
                        NotificationManager notificationmanager = (NotificationManager) context
				                .getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification noti = LauncherUtils.buildStickyNotification(context);
                        // Id 10001 is the same one cancelled on disconnect.
                        notificationmanager.notify(10001, noti);
                    } else {
                        Intent autoMode = new Intent(context, MobieAutoActivity.class);
                        // Required to start an activity from a context that is not an activity.
                        autoMode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(autoMode);
                    }
				}
				autoModeStarted = true;
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action)) {
				NotificationManager notificationmanager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationmanager.cancel(10001);
				Logger.v("CheckAndStartMobieAutoAction", "mobie auto mode is ended:" + action);
			} else {
				Logger.e("CheckAndStartMobieAutoAction", "unrecognized act for checking bt status:" + action);
			}
		} else {
			Logger.w("CheckAndStartMobieAutoAction", "current bluetooth device is not an auto one:"
					+ Integer.toHexString(btDeviceClass));
		}

		ComponentFactory.getComponent(AutoModeManager.class).setEnabled(autoModeStarted);
	}
}
