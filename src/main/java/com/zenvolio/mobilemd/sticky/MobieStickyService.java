/*
 * Runs the sticky notification from a service. onStartCommand maps START_STICKY, REMOVE_STICKY and
 * UPDATE_STICKY to message codes 1, 2 and 3 and posts them to a handler on its own HandlerThread,
 * where show, remove and update run. All three use notification id 10000, so an update replaces
 * the shown notification and a remove cancels it. Commands are dropped when the intent is null or
 * WidgetService is unavailable. Notifications come from the StickyNotificationManager component
 * taken in the constructor, and a ChargeStickyNotifier lives from onCreate to onDestroy.
 */
package com.zenvolio.mobilemd.sticky;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import app.launcher.ChargeStickyNotifier;
import app.launcher.ComponentFactory;
import app.launcher.Logger;
import app.launcher.StickyNotificationManager;
import app.launcher.WidgetService;

public class MobieStickyService extends Service {

	private ChargeStickyNotifier stickyController;

	private NotificationManager notificationManager;
	private StickyNotificationManager notificationFactory;

	private Looper looper;
	private ServiceHandler handler;

	public MobieStickyService() {
		notificationFactory = ComponentFactory.getComponent(StickyNotificationManager.class);
	}

	final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Logger.v("MobieStickyService", "handleMessage: msg is " + msg.arg1);
			// Codes other than 1, 2 and 3 are ignored.
			switch (msg.arg1) {
			case 1:
				sendNotification();
				break;

			case 2:
				removeNotification();
				break;

			case 3:
				updateNotification(msg);
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Messages run one at a time on this thread, in the order posted, away from the main
		// thread.
		HandlerThread handlerThread = new HandlerThread("MobieStickyService");
		handlerThread.start();

		looper = handlerThread.getLooper();
		handler = new ServiceHandler(looper);

		stickyController = new ChargeStickyNotifier(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ComponentFactory.getComponent(WidgetService.class).isAvailable()) {
			if ("START_STICKY".equals(intent.getAction())) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			} else if ("REMOVE_STICKY".equals(intent.getAction())) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			} else if ("UPDATE_STICKY".equals(intent.getAction())) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(MobieStickyService.this);
				// With the setting off, an update request becomes a removal.
				if (settings.getBoolean("enable_sticky_notification", false)) {
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					// The intent's extras travel in the message data for handleMessage to read.
					msg.setData(intent.getExtras());
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.arg1 = 2;
					handler.sendMessage(msg);

					Logger.i("MobieStickyService",
							"not enable sticky notification yet!");
				}
			} else {
				Logger.d("MobieStickyService", intent.getAction() + " don't support");
			}
		}
		// The base Service returns START_STICKY, or its compatibility variant for old target SDKs.
		return super.onStartCommand(intent, flags, startId);
	}

	private void sendNotification() {
		Notification notification = notificationFactory.handleMessageWithContext(null, this);
		// startForeground makes the service foreground with this notification, and notify posts
		// the same notification under the same id.
		startForeground(10000, notification);
		notificationManager.notify(10000, notification);
		
		Logger.d("MobieStickyService", "send sticky notification.");
	}

	private void updateNotification(Message msg) {
		try {
			Notification notification = notificationFactory.handleMessage(msg);
			// A null result leaves the current notification as it is.
			if (notification == null) {
				Logger.d("MobieStickyService", "ignore null notification.");
			} else {				
				startForeground(10000, notification);
				notificationManager.notify(10000, notification);
				
				Logger.d("MobieStickyService", "update sticky notification.");
			}
		} catch (Exception e) {
			Logger.e("MobieStickyService", "Got exception while updating sticky notification", e);
		}
	}

	private void removeNotification() {
		// stopForeground(true) also drops the foreground notification, and cancel clears id 10000
		// as well.
		stopForeground(true);
		notificationManager.cancel(10000);
		Logger.d("MobieStickyService", "remove sticky notification.");
	}
	
	@Override
	public void onDestroy() {
		// stickyController is set in onCreate, so the null check covers a destroy without it.
		if (stickyController != null) {
			stickyController.unregister();
		}
		super.onDestroy();
		Logger.d("MobieStickyService", "Sticky notification destroy.");
	}
}
