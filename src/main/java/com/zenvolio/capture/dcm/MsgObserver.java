package com.zenvolio.capture.dcm;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.launcher.Logger;

/**
 * Background service that watches screen on/off broadcasts and stops itself once the screen goes
 * off while the keyguard is showing.
 */
public class MsgObserver extends Service {
	Context appContext = this;
	BroadcastReceiver screenReceiver = new ScreenReceiver();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i("cap.MsgObserver", "Service creating");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i("cap.MsgObserver", "Service start");
		
		// Screen on/off broadcasts reach only receivers registered at runtime, so this
		// registration cannot move to the manifest.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(screenReceiver, filter);
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Logger.i("cap.MsgObserver", "Service destroy");
		
		// Drops the runtime registration so the receiver does not outlive the service.
		this.unregisterReceiver(screenReceiver);
		
	}

	public class ScreenReceiver extends BroadcastReceiver {

		public boolean enabled = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Logger.i("cap.MsgObserver", "Screen Off ");
				// getSystemService resolves against the enclosing service, not the receiver's
				// context argument.
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// stop the service once the screen is off and the keyguard is shown
				if (km.inKeyguardRestrictedInputMode()) {
					stopSelf();
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Logger.i("cap.MsgObserver", "Screen On ");
			}
		}
	}

}
