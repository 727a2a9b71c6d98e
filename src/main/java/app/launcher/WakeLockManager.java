/*
 * Keeps one named partial wake lock per string, created on the first acquire and held in a
 * concurrent map for the manager's lifetime. The manager counts acquires itself and flags a
 * suspected leak when a repeat acquire comes more than 60 s after the first. release turns off
 * platform reference counting, frees the lock in one call, and swaps in a fresh lock under the
 * same name. isHeld reports that leak-suspected flag.
 */
package app.launcher;

import android.content.Context;
import android.os.PowerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class WakeLockManager {
    
    /**
     * Entries are never removed, so each name acquired once keeps its record.
     */
    private Map<String, ManagedWakeLock> locks = new ConcurrentHashMap<String, ManagedWakeLock>();
    private Context appContext;

    static final SingletonFactory<WakeLockManager> FACTORY = new SingletonFactory<WakeLockManager>() {
        
        @Override
        protected WakeLockManager createInstance(Context context) {
            return create(context);
        }

        protected WakeLockManager create(Context context) {
            return new WakeLockManager(context);
        }
    };

    private WakeLockManager(Context context) {
        this.appContext = context;
    }

    class ManagedWakeLock {
        private String name;
        private PowerManager.WakeLock wakeLock;
        /**
         * refCount counts acquires since the last release, and acquiredAtMillis marks the first of
         * them.
         */
        private AtomicInteger refCount = new AtomicInteger();
        private AtomicBoolean leakSuspected = new AtomicBoolean(false);
        private long acquiredAtMillis;

        public ManagedWakeLock(String name) {
            this.name = name;
            
            createWakeLock();
        }
        
        private void createWakeLock() {
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
        }
        
        public void acquire(boolean countReference) {
            // With a first acquire at t=0, a repeat at t=70000 gives a held time of 70000 > 60000,
            // which logs and sets the flag. A repeat at t=30000 does nothing extra.
            int ref = refCount.incrementAndGet();
            if (ref == 1) {
                Logger.v("WakeLockManager", "Acquire "+name+" for the first time.");
                acquiredAtMillis = System.currentTimeMillis();
                // Only a fresh first acquire clears the flag; release leaves it as it was.
                leakSuspected.set(false);
            } else if (ref > 1) {
                long heldDuration = System.currentTimeMillis() - acquiredAtMillis;
                long thresholdForLeakSuspected = 60000;
                if (heldDuration > thresholdForLeakSuspected) {
                    Logger.e("WakeLockManager", "Wakelock "+name+" has been held for "+heldDuration+"ms. maybe leaking?!");
                    leakSuspected.set(true);
                }
            }
            
            // true turns on platform reference counting; false, the value the manager passes,
            // leaves the lock's current setting unchanged.
            if (countReference) {
                wakeLock.setReferenceCounted(true);
            }
            wakeLock.acquire();
        }

        /**
         * Turning off reference counting makes the single release free the lock however many
         * acquires came before. The new WakeLock object means the next acquire starts on an unheld
         * lock.
         */
        public void release() {
            refCount.set(0);
            long heldDuration = System.currentTimeMillis() - acquiredAtMillis;
            Logger.v("WakeLockManager", "Finally releasing wakelock "+name+" elapsed: "+heldDuration);
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            
            createWakeLock();
        }
        
    }

    public void acquire(String name) {
        getOrCreateLock(name).acquire(false);
    }
    
    /**
     * A name never acquired is only logged; nothing is thrown.
     */
    public void release(String name) {
        ManagedWakeLock wakeLock = locks.get(name);
        if (wakeLock == null) {
            Logger.e("WakeLockManager", "Releasing unacquired wakelock "+name);
        } else {
            wakeLock.release();
        }
    }

    /**
     * Returns the named record's leak-suspected flag, and false for unknown names.
     */
    public boolean isHeld(String name) {
        ManagedWakeLock wakeLock = locks.get(name);
        if (wakeLock == null) {
            return false;
        } else {
            return wakeLock.leakSuspected.get();
        }
    }
    
    /**
     * The get-then-put runs under the manager's lock, so only one lock is created per name.
     */
    private synchronized ManagedWakeLock getOrCreateLock(String name) {
        ManagedWakeLock wakeLock = locks.get(name);
        if (wakeLock == null) {
            wakeLock = new ManagedWakeLock(name);
            locks.put(name, wakeLock);
        }
        
        return wakeLock;
    }

}
