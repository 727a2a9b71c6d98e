package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.zenvolio.capture.DataCollector;

import app.launcher.EventHandler;
import app.launcher.Logger;
import app.launcher.PrefsUtil;

/**
 * Maps outgoing calls and call-state changes to DataCollector events, and stores the phone service
 * state in preferences.
 */
public class CallReceiver extends BroadcastReceiver implements EventHandler {

	private AudioManager audioManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (Intent.ACTION_NEW_OUTGOING_CALL.equalsIgnoreCase(action)) {
			String outgoingNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Logger.d("CallReceiver", "OUTGOING==>" + outgoingNumber
					+ " BT sco=" + isBluetoothScoOn(context));

			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// This reads the SIM state. An outgoing call is reported unless the SIM is absent, so
			// unknown or locked SIM states still report.
			int uPhoneStateIdle = tManager.getSimState();

			if (uPhoneStateIdle != TelephonyManager.SIM_STATE_ABSENT)
				sendEvent(context,
						EventName.EVENT_OUTGOINGCALL.name());

		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED
				.equalsIgnoreCase(action)) {
			String callState = intent
					.getStringExtra(TelephonyManager.EXTRA_STATE);
			Logger.d("CallReceiver", "ExtraState: " + callState);

			// Each PHONE_STATE_CHANGED broadcast yields at most one event: RINGING gives incoming,
			// IDLE gives call finished, OFFHOOK gives off-hook. Other or missing states send
			// nothing.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(callState)) {
				Logger.d("CallReceiver",
						"INCOMING<=="
								+ intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
				sendEvent(context,
						EventName.EVENT_INCOMINGCALL.name());
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(callState)) {
				sendEvent(context,
						EventName.EVENT_CALLFINISH.name());
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(callState)) {
				sendEvent(context,
						EventName.EVENT_OFFHOOK.name());
			}
		} else if ("android.intent.action.SERVICE_STATE"
				.equalsIgnoreCase(action)) {
			Bundle extras = intent.getExtras();
			// The broadcast must carry extras; a missing "state" key reads as 0.
			int stateInt = extras.getInt("state");
			savePhoneServiceState(context, stateInt);
		}
	}

	private boolean isBluetoothScoOn(Context context) {
		// Looked up again on every call, so the field only holds the latest instance.
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isBluetoothScoOn();
	}
	
	private void savePhoneServiceState(Context context, int serviceState) {
		PrefsUtil.setInt(context, "prefs_datacapture_phoneServiceKey",
				serviceState);
	}

	/**
	 * The event name becomes the intent action that DataCollector receives.
	 */
	private void sendEvent(Context context, String eventName) {
		Logger.d("CallReceiver", "... " + eventName);

		Intent intent = new Intent(eventName);
		intent.setClass(context, DataCollector.class);
		context.startService(intent);
	}

	public boolean start(Context context, String data) {
		return setComponentState(context,PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public boolean stop(Context context, String data) {
		return setComponentState(context,PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private boolean setComponentState(Context context, int enableState) {
		Logger.d("CallReceiver", "changeReceiverState... " + enableState);

		ComponentName component = new ComponentName(context, getClass());
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(component, enableState,
				PackageManager.DONT_KILL_APP);
		return true;
	}
}
