/*
 * Reads ints and strings from, and writes ints to, one named section of the policy store, which it
 * reaches through a PolicyManager2 held in a static field. The constructor is private, so every
 * instance comes from init or getInstance, and both fill that field before returning.
 */
package app.launcher;

import android.content.Context;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton wrapper around the policy store of the config manager.
 */

@Deprecated
public final class MobileMDPrefs {

    private static final MobileMDPrefs instance = new MobileMDPrefs();
    private static PolicyManager2 settings = null;
    private static Context context;

    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();


    private MobileMDPrefs() {


    }

    /**
     * Overwrites the stored context on every call, while the policy manager is fetched only once.
     */
    public synchronized static MobileMDPrefs init(Context context) {

        MobileMDPrefs.context = context;
        if (settings == null) {
            settings = PolicyManager2.getInstance();
        }
        return instance;

    }

    public synchronized static MobileMDPrefs getInstance() {

        if (settings == null) {
            settings = PolicyManager2.getInstance();
        }
        return instance;

    }


    public int getInt(String key, final int defaultVal) {

        int valueAsInt = settings.getPolicyStore().getInt("mobileMD",key,defaultVal);
        return valueAsInt;

    }

    public int getIntOrZero(String key) {
        return getInt(key, 0);
    }

    /**
     * Returns the default only if getString throws. getString passes an empty default to the
     * store, so a missing key gives whatever the store returns for that default, not defaultVal.
     */
    public String getStringOrDefault(String key, String defaultVal) {

        String val = defaultVal;
        try {
            val= getString(key);
        } catch (Exception e) {

        }
        return val;
    }



    public void putInt(String key, int val) {
        settings.getPolicyStore().putInt("mobileMD",key,val);

    }

    public String getString(String key) {

        String val = settings.getPolicyStore().getString("mobileMD",key,"");
        return val;
    }




}
