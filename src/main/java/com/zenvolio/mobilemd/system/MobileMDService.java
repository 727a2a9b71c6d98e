package com.zenvolio.mobilemd.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.launcher.AppUsagePeriodicCheck;
import app.launcher.BatteryStateChangeHandler;
import app.launcher.CellLocationMonitor;
import app.launcher.Initializer;
import app.launcher.Logger;
import app.launcher.ScreenStateHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that starts the event modules on a background handler thread
 * and releases them when it is destroyed.
 */
public class MobileMDService extends Service {

	private static final String TAG = "MobileMDService";

	private Looper looper;
	private MessageHandler handler;
	/**
	 * Every class listed must have a public no-argument constructor, because startModules creates
	 * them with newInstance.
	 */
	private Class<? extends Initializer>[] moduleClasses = new Class[] {
			ScreenStateHandler.class, BatteryStateChangeHandler.class,
			CellLocationMonitor.class,
			AppUsagePeriodicCheck.class
	};
	/**
	 * Holds only the modules that were created and initialized without throwing; stopModules
	 * releases exactly these.
	 */
	private List<Initializer> modules = new ArrayList<Initializer>();

	@Override
	public void onCreate() {
		// The looper thread is started before the handler is built, because getLooper blocks until
		// the thread's looper exists.
		HandlerThread thread = new HandlerThread("MobileMDService");
		thread.start();
		looper = thread.getLooper();
		handler = new MessageHandler(looper);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Any other action, or a null intent after a sticky restart, is ignored and sends no
			// message.
			if ("event.zenvolio.allevents".equals(action)) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed; the restart may
		// deliver a null intent.
		return Service.START_STICKY;
	}

	/**
	 * Runs on the handler thread. Each start message instantiates every module again and appends
	 * it, so two messages leave two copies of each module.
	 */
	private void startModules(Context context) {
		for (Class<? extends Initializer> clazz : moduleClasses) {
			try {
				Initializer obj = clazz.newInstance();
				obj.initialize(context, handler);
				modules.add(obj);
			} catch (Exception ex) {
				// One module failing is logged and skipped so that the remaining modules still
				// start.
				Logger.e(TAG, "Failed to Instanstiate " + ex);
			}
		}
	}

	@Override
	public void onDestroy() {
		stopModules();
	}

	private void stopModules() {
		for (Initializer m : modules) {
			m.shutdown(this);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	final class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			Logger.v(TAG, "handleMessage: msg is " + message.arg1);
			switch (message.arg1) {
			case 1:
				Logger.v(TAG, "Register Events");
				// arg1 value 1 is the only message code that is handled; any other value is logged
				// and dropped.
				startModules(getBaseContext());
				break;
			}
		}
	}
}
