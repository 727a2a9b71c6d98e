package app.launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the last persisted traffic per package, so that only meaningful changes are written again.
 */
public final class DataUsageCacheManager {

	private static DataUsageCacheManager instance = new DataUsageCacheManager();

	private Map<String, AppTraffic> cache;

	private long lastUpdate;

	private DataUsageCacheManager() {
		this.cache = new HashMap<String, AppTraffic>();
		this.lastUpdate = 0L;
	}

	public static DataUsageCacheManager getInstance() {
		return instance;
	}

	/**
	 * Merges by package name. Packages missing from data keep their old entry. Passing null
	 * empties the cache.
	 */
	public void updateCache(List<AppTraffic> data, long lastUpdate) {

		if (data != null) {
			Iterator<AppTraffic> it = data.iterator();
			while (it.hasNext()) {
				AppTraffic info = it.next();
				this.cache.put(info.getPackageName(), info);
			}
		} else {

			this.cache.clear();
		}
		this.lastUpdate = lastUpdate;
	}

	public List<AppTraffic> selectChanged(List<AppTraffic> newData) {
		List<AppTraffic> diffInfo = new ArrayList<AppTraffic>();

		if (newData != null) {
			for (int i = 0; i < newData.size(); i++) {
				AppTraffic info = newData.get(i);
				AppTraffic lastInfo = this.cache.get(info
						.getPackageName());

				// A package not yet cached counts from 0, so it is reported once its traffic
				// passes 1000.
				long newValue = info.getTotalTraffic();
				long oldValue = 0L;
				if (lastInfo != null) {
					oldValue = lastInfo.getTotalTraffic();
				}
				// changes up to this threshold are not persisted
				long thres = 1000;
				long delta = newValue - oldValue;
				// Growth of 0..1000 is skipped and the old baseline is kept, so small gains add up
				// until they pass the threshold. With a cached 5000, 5800 is skipped, while 6200
				// or a drop to 4000 is reported and becomes the new baseline.
				if(delta <= thres && delta >= 0)
				{
					Logger.v("DataUsageCacheManager", "don't persist. " + newValue + " " + oldValue + " "
									+ info.getPackageName());
				}
				else
				{
					diffInfo.add(info);
					this.cache.put(info.getPackageName(), info);
					Logger.v("DataUsageCacheManager", "need persist." + newValue + " " + oldValue + " "
									+ info.getPackageName());
				}		
			}
		} else {
			this.cache.clear();
		}

		return diffInfo;
	}

	public boolean hasCache() {
		return (this.cache != null) && (this.cache.size() > 0);
	}

	/**
	 * The map is a HashMap, so which entry counts as first is unspecified. Returns -1 when the
	 * cache is empty.
	 */
	public int getFirstEntryId() {
		int netID = -1;

		if ((this.cache == null) || (this.cache.size() <= 0)) {
			return netID;
		}
		Iterator<Map.Entry<String, AppTraffic>> it = this.cache
				.entrySet().iterator();
		AppTraffic data = (AppTraffic) ((Map.Entry<?, ?>) it.next())
				.getValue();
		netID = data.getNetworkType();

		return netID;
	}
}
