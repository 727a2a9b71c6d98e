package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;

import app.launcher.LocationInfo.ConfirmState;
import app.launcher.LocationInfo.LocationMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationPatternDataAccess {

	private static LocationPatternDataAccess instance;
	private List<LocationInfo> locations;
	
	private PatternIndex<String> bySsid = new PatternIndex<String>() {
		@Override
		protected String keyOf(LocationInfo pattern) {
			return key(pattern);
		}
		
		protected String key(LocationInfo pattern) {
			return pattern.getWifiSsid();
		}
	};
	
	private PatternIndex<String> byBssid = new PatternIndex<String>() {
		@Override
		protected String keyOf(LocationInfo pattern) {
			return key(pattern);
		}
		
		protected String key(LocationInfo pattern) {
			return pattern.getWifiBssid();
		}
	};
	
	private PatternIndex<String> byLacCell = new PatternIndex<String>() {
		@Override
		protected String keyOf(LocationInfo pattern) {
			return key(pattern);
		}
		
		protected String key(LocationInfo pattern) {
			return pattern.getLac() + "." + pattern.getCellId();
		}
	};
	
	private PatternIndex<LocationMode> byLocationMode = new PatternIndex<LocationMode>() {
		@Override
		protected LocationMode keyOf(LocationInfo pattern) {
			return key(pattern);
		}
		
		protected LocationMode key(LocationInfo pattern) {
			return pattern.getLocationMode();
		}
	};
	
	private PatternIndex<Integer> byLocationId = new PatternIndex<Integer>() {
		@Override
		protected Integer keyOf(LocationInfo pattern) {
			return key(pattern);
		}
		
		protected Integer key(LocationInfo pattern) {
			return pattern.getLocationId();
		}
	};

	private DatabaseWrapper store;

	private LocationPatternDataAccess() {
		store = ComponentFactory.getComponent(WidgetService.class).getStore();
		reload();
	}
	
	public static synchronized LocationPatternDataAccess getInstance() {
		if (instance == null) {
			instance = new LocationPatternDataAccess();
		}
		return instance;
	}
	
	public void reload() {
		locations = loadAll();
		byBssid.rebuild(locations);
		bySsid.rebuild(locations);
		byLocationMode.rebuild(locations);
		byLacCell.rebuild(locations);
		byLocationId.rebuild(locations);
		Logger.v("LocationPatternDataAccess", "Synchronized LocationBasedPattern cache, new size: " + locations.size());
	}
	
	private List<LocationInfo> loadAll() {
		return queryPatterns(null, "update_time DESC");
	}
	
	private List<LocationInfo> queryPatterns(String where, String orderBy) {
		Cursor cursor = null;
		List<LocationInfo> list = null;
		try {
			String[] columns = { "lac", "cellid","wifissid", "wifibssid", "location_mode", "network_latitude","network_longitude", "availbssids", "update_time","confirmed", "location_id", "location_name", "wifi_ssid_id"};
			cursor = store.querySimple("v_locationBasedPatternData",
			                           columns, 
			                           where,
			                           null,
			                           null,
			                           null,
			                           orderBy);
			if ((cursor != null) && (cursor.moveToFirst())) {
				list = new ArrayList<LocationInfo>(cursor.getCount());
				do {
					try {
						LocationInfo pattern = new LocationInfo();
						pattern.setLac(cursor.getInt(0));
						pattern.setCellId(cursor.getInt(1));
						pattern.setWifiSsid(cursor.getString(2));
						pattern.setWifiBssid(cursor.getString(3));
						pattern.setLocationMode(LocationMode.fromCode(cursor.getInt(4)));
						pattern.setLatitude(cursor.getDouble(5));
						pattern.setLongitude(cursor.getDouble(6));
                        String availBssids = cursor.isNull(7) ? "" : cursor.getString(7).trim().replace(" ", "")
                            .replace("[", "").replace("]", "");
                        if (availBssids.contains(":")) {
                            pattern.setAvailBssids(WifiSsidDbAccess.getInstance()
                                                   .getSsidIdList(availBssids));
                        } else {
						    pattern.setAvailBssids(availBssids);
                        }
						pattern.setUpdateTime(cursor.getLong(8));
						pattern.setConfirmed(ConfirmState.fromCode(cursor.getInt(9)));
                        int locationIdValue = cursor.isNull(10) ? 3 : cursor.getInt(10);
                        pattern.setLocationId(locationIdValue);
						pattern.setLocationName(cursor.getString(11));
						pattern.setWifiSsidId(cursor.getInt(12));
						list.add(pattern);
					} catch (OutOfMemoryError e) {
                      Logger.e("LocationPatternDataAccess","OutOfMemoryError in getting data from db.", e);
               		} catch (Exception e) {
                      Logger.e("LocationPatternDataAccess", "one invalid data returned, ignore it.", e);
           			}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.e("LocationPatternDataAccess", "Exception while reading location pattern db: ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return (list == null) ? (new ArrayList<LocationInfo>(0)) : (list);
	}
		
	public List<LocationInfo> getByLacCell(int cellid, int lac) {
		return byLacCell.get(lac + "." + cellid);
	}
	
	public List<LocationInfo> getBySsid(String wifiSSID) {
		return bySsid.get(NetworkUtils2.normalizeSsid(wifiSSID));
	}
	
	public List<LocationInfo> getByLocationId(int locationId) {
		return byLocationId.get(locationId);
	}
	
	public List<LocationInfo> getAll() {
		return loadAll();
	}
	
	public List<LocationInfo> getCachedList() {
		return Collections.unmodifiableList(locations);
	}

	abstract static class PatternIndex<K>
	{
		private static final List<LocationInfo> EMPTY = new ArrayList<LocationInfo>(0);
		private Map<K, List<LocationInfo>> bucket = new HashMap<K, List<LocationInfo>>();

		private PatternIndex() {}

		List<LocationInfo> get(K key) {
			List<LocationInfo> patterns = bucket.get(key);
			return Collections.unmodifiableList(patterns == null ? EMPTY : patterns);
		}

		void rebuild(List<LocationInfo> list) {
			bucket.clear();
			for (LocationInfo pattern : list) {
				final K key = keyOf(pattern);
				List<LocationInfo> occurences = bucket.get(key);
				if (occurences == null) {
					occurences = new ArrayList<LocationInfo>();
					bucket.put(key, occurences);
				}
				occurences.add(pattern);
			}
		}

		protected abstract K keyOf(LocationInfo pattern);
	}
	
	public void updateAvailBssids(String availBssids, LocationInfo pattern) {
		if ((StringUtils.isEmpty(availBssids)) || pattern == null) {
			return;
		}
		
		ContentValues cValues = new ContentValues();
		cValues.put("availbssids", availBssids);
		cValues.put("update_time", System.currentTimeMillis());
		
		String where = "wifi_ssid_id=" + pattern.getWifiSsidId();
		
		try {
			store.update("locationBasedPatternData", cValues, where, null);
			reload();
		} catch (Exception e) {
			Logger.e("LocationPatternDataAccess", "update locationBasedPattern to db error for " + e.getMessage());
		}
	}
	
	public void updateLocationMode(String wifiSsid, LocationMode mode, ConfirmState flag) {
		ContentValues cValues = new ContentValues();
		cValues.put("location_mode", mode.getCode());
		cValues.put("confirmed", flag.getCode());
		
		String where = "wifi_ssid_id in (select ssid_id from wifi_ssid where ssid = ?)";
		String[] args = {wifiSsid + ""};
		
		if (wifiSsid.equals("")) {
			Logger.d("LocationPatternDataAccess", "wifissid should not be empty");
			return;
		}
		
		try {
			store.update("locationBasedPatternData", cValues, where, args);
			reload();
		} catch (Exception e) {
			Logger.e("LocationPatternDataAccess", "update locationBasedPattern to db error for " + e.getMessage());
		}
	}
	
	public void resetConfirmed() {
		ContentValues cValues = new ContentValues();
		cValues.put("confirmed", ConfirmState.NOTCONFIRMED.getCode());
		String where = "confirmed in (?,?)";
		String[] args = {String.valueOf(ConfirmState.MDCONFIRMED.getCode()), String.valueOf(ConfirmState.USERCONFIRMED.getCode())};
		
		try {
			store.update("locationBasedPatternData", cValues, where, args);
			for (LocationInfo sp : locations) {
				if (sp.getConfirmed() == ConfirmState.MDCONFIRMED || sp.getConfirmed() == ConfirmState.USERCONFIRMED) {
					sp.setConfirmed(ConfirmState.NOTCONFIRMED);
				}
			}
		} catch (Exception e) {
			Logger.e("LocationPatternDataAccess", "update locationBasedPattern to db error for " + e.getMessage());
		}
	}
	
	public void updateLocationInfo(LocationInfo pattern) {
		ContentValues cValues = new ContentValues();
		cValues.put("availbssids", pattern.getAvailBssids());
		cValues.put("network_latitude", pattern.getLatitude());
		cValues.put("network_longitude", pattern.getLongitude());
		cValues.put("update_time", pattern.getUpdateTime());

		try {
	        long ssidId = WifiSsidDbAccess.getInstance().getSsidId(pattern.getWifiSsid(), pattern.getWifiBssid());
	        if (ssidId == -1) {
	            Logger.e("LocationPatternDataAccess", "updateLocationBasicInfo failed due to bssid not found:" + pattern.getWifiBssid());
	            return;
	        }

	        if (pattern.getAvailBssids() == null || pattern.getAvailBssids().length() == 0) {
	            Logger.e("LocationPatternDataAccess", " avail ssid empty for : " + pattern.getAvailBssids());
	        }

			String where = "wifi_ssid_id = ?";
			String[] args = new String[1];
			args[0] = Long.toString(ssidId);
		
			store.update("locationBasedPatternData", cValues, where, args);
		} catch (Exception e) {
			Logger.e("LocationPatternDataAccess", "update locationBasedPattern to db error for " + e.getMessage());
		}
	}
	
	public void insertPattern(LocationInfo pattern) {
		ContentValues cValues = new ContentValues();
		cValues.put("cell_info_id", CellInfoRegistry.getInstance().getCellInfoId(pattern.getCellId(), pattern.getLac()));
		cValues.put("wifi_ssid_id", WifiSsidDbAccess.getInstance().getSsidId(pattern.getWifiSsid(), pattern.getWifiBssid()));
		cValues.put("location_mode", pattern.getLocationMode().getCode());
		cValues.put("confirmed", pattern.getConfirmed().ordinal());
		cValues.put("network_latitude",pattern.getLatitude());
		cValues.put("network_longitude", pattern.getLongitude());
		cValues.put("availbssids", NetworkUtils2.getWifiIdsForSsid(pattern.getWifiSsid()));
		cValues.put("update_time", pattern.getUpdateTime());
		cValues.put("location_id", pattern.getLocationId());
		cValues.put("location_name", pattern.getLocationName());

        if (pattern.getAvailBssids() == null || pattern.getAvailBssids().length() == 0) {
            Logger.e("LocationPatternDataAccess", " avail ssid empty for : " + new LocationMaskedValue(pattern.getAvailBssids()).getDisplayValue());
        }

		try {
			long inserted = store.insert("locationBasedPatternData", null, cValues);
			if (inserted == -1) {
				Logger.e("LocationPatternDataAccess", "Fail to insert overall data " + pattern.toString());
			}
		} catch (Exception e) {
			Logger.e("LocationPatternDataAccess", "Fail to insert overall data " + pattern.toString() + ", root cause is " + e.getMessage());
		}
	}
}
