package com.zenvolio.capture.receiver;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.common.wakelock.WakefullIntentService;

import app.launcher.AppTraffic;
import app.launcher.DataUsageCacheManager;
import app.launcher.Logger;
import app.launcher.NetworkUtils2;
import app.launcher.ComponentFactory;
import app.launcher.PackageTrafficStatUtil;
import app.launcher.DataUsageDataAccess;
import app.launcher.WidgetService;

import java.util.List;

/**
 * Takes a traffic snapshot per event and decides whether to write the full list or only changed
 * entries to the cache.
 */
public class NetworkTrafficService extends WakefullIntentService {

    public NetworkTrafficService() {
        super("NetworkTrafficService");
    }

    @Override
    public void onIntentStorm(Intent intent) {
        processIntent(intent);
    }

    @Override
    public void processIntent(Intent intent) {
        // With the widget store unavailable the intent is only logged and dropped; it is not
        // retried.
        if (!ComponentFactory.getComponent(WidgetService.class).isAvailable()) {
            Logger.e("NetworkTrafficService", "db is not ready yet.  Ignoring: " + intent);
        } else {
            Logger.d("NetworkTrafficService", "begin to handle data usage, snapshot now.");

            String eventName = intent.getStringExtra("eventName");
            Logger.i("NetworkTrafficService", "eventName is : " + eventName);
            // Only a cache on the same network type allows a delta; a missing cache or a changed
            // type stores the full list.
            if (hasCache() == true) {
                if (isSameNetwork(this) == true) {
                    Logger.d("NetworkTrafficService", "same network.");

                    List<AppTraffic> usageList = PackageTrafficStatUtil.collectTrafficStats(this, currentNetworkType(this), eventName, null);
                    // Only entries changed since the cache are passed on to snapshot.
                    List<AppTraffic> change = DataUsageCacheManager.getInstance().selectChanged(usageList);
                    DataUsageDataAccess.getInstance().snapshot(this,change);
                } else {
                    Logger.d("NetworkTrafficService", "different network type, persist to DB.");

                    List<AppTraffic> usageList = PackageTrafficStatUtil.collectTrafficStats(this, currentNetworkType(this), eventName, null);
                    // The cache is rewritten with a fresh timestamp before the snapshot.
                    persistUsage(usageList);
                    DataUsageDataAccess.getInstance().snapshot(this,usageList);
                }
            } else {
                Logger.d("NetworkTrafficService", "no cache, persist to DB.");

                List<AppTraffic> usageList = PackageTrafficStatUtil.collectTrafficStats(this, currentNetworkType(this), eventName, null);
                persistUsage(usageList);
                DataUsageDataAccess.getInstance().snapshot(this,usageList);
            }
        }
    }

    private boolean hasCache() {
        return DataUsageCacheManager.getInstance().hasCache();
    }

    private void persistUsage(List<AppTraffic> usageList) {
        DataUsageCacheManager.getInstance().updateCache(usageList, System.currentTimeMillis());
    }

    @Override
    public String getServiceName() {
        return "NetworkTrafficService";
    }

    /**
     * Reduces state to connected or disconnected, so only a change between those two counts as a
     * different network.
     */
    private int currentNetworkType(Context context) {
        boolean isConnected = NetworkUtils2.isWifiConnected(context);
        if (isConnected) {
            return NetworkUtils2.NetworkState.CONNECTED.getValue();
        } else {
            return NetworkUtils2.NetworkState.DISCONNECTED.getValue();
        }
    }

    public boolean isSameNetwork(Context context) {
        // Compares against the cache's first entry id, which is assumed to hold the network type
        // when the cache was stored.
        return currentNetworkType(context) == DataUsageCacheManager.getInstance().getFirstEntryId();
    }
}
