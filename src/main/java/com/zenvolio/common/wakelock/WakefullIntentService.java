/*
 * Base for intent services that hold a named wake lock for the service's lifetime and screen each
 * intent before the subclass handles it. onCreate acquires and onDestroy releases the lock under
 * getServiceName. onHandleIntent drops work when the lock manager reports that name as held.
 * Intents a per-action filter judges a storm go to onIntentStorm, and the rest go to
 * processIntent.
 */
package com.zenvolio.common.wakelock;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import app.launcher.ComponentFactory;
import app.launcher.EventContext;
import app.launcher.EventStormFilter;
import app.launcher.EventStormFilterRegistry;
import app.launcher.Logger;
import app.launcher.RegistryException;
import app.launcher.WakeLockManager;

public abstract class WakefullIntentService extends IntentService {
	public WakefullIntentService(String name) {
        super (name);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		(ComponentFactory.getComponent (WakeLockManager.class)).acquire (getServiceName ());
		Logger.v ("WakefullIntentService", getServiceName () + " onCreate.");
	}
	
	@Override
	public void onDestroy() {
		(ComponentFactory.getComponent (WakeLockManager.class)).release (getServiceName ());
		Logger.v ("WakefullIntentService", getServiceName () + " onDestroy.");
		super.onDestroy();
	}

	@Override
	public IBinder onBind (Intent intent) {
		return(null);
	}
	
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        super.onStartCommand (intent, flags, startId);
        // Asks the system to redeliver the last intent if the process is killed before handling
        // finishes.
        return (START_REDELIVER_INTENT);
    }
	
	@Override
	protected void onHandleIntent (Intent intent) {
		
		if ((ComponentFactory.getComponent (WakeLockManager.class)).isHeld (getServiceName ())) {
			Logger.w ("WakefullIntentService", getServiceName () + " hold too much time, discard subsequent events.");
		} else if (isIntentStorm (intent)) {
			Logger.v ("WakefullIntentService", "intent storm: " + intent.getAction () + ", ignore it.");
			onIntentStorm (intent);
		} else {
			processIntent(intent);
		}
	}
	
	private boolean isIntentStorm (Intent intent) {

		if (intent == null) {
			Logger.w("WakefullIntentService", "intent is null!");
			// A null intent is not treated as a storm, so it reaches processIntent and subclasses
			// must handle null.
			return false;
		}
		
		String eventName = intent.getAction();
		EventStormFilter filter = null;
		try {
			filter = EventStormFilterRegistry.getInstance().createFilter(eventName);
		} catch (RegistryException e) {
			// A registry failure leaves filter null, which counts as no storm.
			Logger.w("WakefullIntentService", "get storm filter exception. ", e);
		}
		
		return (filter != null) && filter.filter(new EventContext (getApplicationContext(), intent, null, null));
	}
	
	public abstract void processIntent (Intent intent);
    public abstract void onIntentStorm (Intent intent);
    /**
     * Used both as the wake-lock key and in log messages.
     */
    public abstract String getServiceName ();
}
