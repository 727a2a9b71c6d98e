/*
 * Wake-locked service that wraps each incoming intent in an EventContext with the application
 * context and passes it to the EcaEngine singleton.
 */
package com.zenvolio.cm.eca;

import android.content.Intent;

import com.zenvolio.common.wakelock.WakefullIntentService;

import app.launcher.EcaEngine;
import app.launcher.EventContext;
import app.launcher.Logger;

public class ECAService extends WakefullIntentService {
	
	public ECAService () {
		this ("ECAService");
	}
	
	public ECAService (String name) {
		super (name);
	}
	
	@Override
	public void processIntent (Intent intent) {
		
		if (intent == null) {
			Logger.d("ECAService", "intent is null, do nothing");
			return;
		}
		EcaEngine ecaEngine = EcaEngine.getInstance ();
		// If the engine does not exist yet, the event is logged and dropped, not queued.
		if (ecaEngine != null) ecaEngine.handleEvent (new EventContext(getApplicationContext(), intent, null, null));
		else Logger.d ("ECAService", "ECA Engine not fully initialized.  Skipping.");
	}

	@Override
	public void onIntentStorm(Intent intent) {}

	@Override
	public String getServiceName() {
		return "ECAService";
	}
}
