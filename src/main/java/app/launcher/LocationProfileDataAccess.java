/*
 * Persists location profiles in SQLite tables and keeps an in-memory copy of them. Each profile is
 * one location_profile row, plus location_entry rows (type 0 holds a Wi-Fi SSID, type 1 an address
 * with "lat,lng"), plus location_control_config rows split into category 0 (auto optimize) and
 * category 1 (bed time). Reads fill profileCache with clones and hand out clones. saveLocation and
 * saveLocationMapping write the database, replace the cached clone and notify the static listener
 * list, while updateLocation writes without doing either. The nested LocationEntryDataAccess diffs
 * stored entries against new ones and reports address entry changes to the same listeners.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationAddress;
import com.zenvolio.mobilemd.location.domain.LocationEntry;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationProfileDataAccess {

	/**
	 * The constructor is private, so this factory's createInstance is the only place in this class
	 * that makes an instance.
	 */
	static final SingletonFactory<LocationProfileDataAccess> FACTORY = new SingletonFactory<LocationProfileDataAccess>() {

		@Override
		protected LocationProfileDataAccess createInstance(Context context) {
			return new LocationProfileDataAccess(context);
		}

	};

	private Context context;
	private DatabaseWrapper database;

	/**
	 * Maps a location id to a clone of the profile as last read or saved; callers get clone()
	 * results, never the cached objects themselves.
	 */
	private Map<Integer, Location> profileCache = new HashMap<Integer, Location>(10);
	/**
	 * These helpers are used only by getAllLocations; the other methods build new helper instances
	 * on each call.
	 */
	LocationEntryDataAccess entryAccess = new LocationEntryDataAccess();
	ControlItemDataAccess controlAccess = new ControlItemDataAccess();

	/**
	 * Static, so one list is shared by every instance and by the static notifyEntryChanged.
	 * Listeners run on the caller's thread in registration order, and a listener added twice is
	 * called twice.
	 */
	private static List<LocationSelectionListener> listeners = new ArrayList<LocationSelectionListener>();

	public void addListener(LocationSelectionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LocationSelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Static so that the static nested LocationEntryDataAccess can call it from saveEntries. A
	 * null old value means an insert, a null new value means a delete, and the same object passed
	 * twice means an update.
	 */
	private static void notifyEntryChanged(LocationEntry oldValue, LocationEntry newValue) {
		for(LocationSelectionListener listener : listeners) {
			listener.onEntryReplaced(oldValue, newValue);
		}
	}

	private void notifyLocationChanged(Location location) {
		for(LocationSelectionListener listener : listeners) {
			listener.onLocationSelected(location);
		}
	}

	private LocationProfileDataAccess(final Context context) {
		this.context = context;
		database = ComponentFactory.getComponent(WidgetService.class).getStore();

		// Warms profileCache at construction, so later reads of stored profiles are served from
		// memory.
		getAllLocations();
	}


	public Collection<Location> getAllLocations() {
		Collection<Location> locations;
		// A non-empty cache is taken to hold every profile. Once any profile is cached, the
		// database is not read again, and callers receive clones of the cached profiles.
		if(!this.profileCache.isEmpty()) {
			locations = new ArrayList<Location>();
			for(Location cached : profileCache.values()) {
				locations.add(cached.clone());
			}
			return locations;
		}

		locations = new ArrayList<Location>();

		Cursor cursor = null;
		final String sql = "SELECT location_id,location_name,auto_optimized,bed_time_enabled,bg_uri FROM location_profile";
		try {
			cursor = database.rawQuery(sql, null);
			if (CursorUtils.hasRows(cursor)) {
				while (cursor.moveToNext()) {
					Location location = new Location();
					int locationId = cursor.getInt(0);
					location.setLocationId(locationId);
					location.setName(cursor.getString(1));
					location.getAutoOptimize().setEnabled(cursor.getInt(2)==1);
					location.getBedTimeSaving().setEnabled(cursor.getInt(3)==1);
					String uri = cursor.getString(4);
					// An empty bg_uri column falls back to the mapper's URI keyed by "id-name",
					// e.g. "3-Home" for id 3 named Home; saveLocation leaves out a URI equal to
					// that value so that it is recomputed here.
					if(StringUtils.isEmpty(uri)) {
						uri = AppGroupMapper.getBackgroundUri(location.getLocationId()+"-"+location.getName());
					}
					location.setBgUri(uri);


					// Entries and both control categories are loaded with separate queries per
					// profile row, before the clone goes into the cache.
					location.copyEntries(entryAccess.getEntries(locationId));
					// control category 0 holds the auto optimize items, 1 the bed time items
					List<PowerSavingConfig.ControlItem> controlItems = controlAccess.getControlItems(locationId, 0);
					location.getAutoOptimize().addControlItem(controlItems);

					controlItems = controlAccess.getControlItems(locationId, 1);
					location.getBedTimeSaving().addControlItem(controlItems);

					locations.add(location);
					// The cache keeps a clone, while the caller gets the loaded object itself.
					profileCache.put(locationId, location.clone());
				}
			}

		}  catch (Exception e) {
			// If a row fails, the profiles read before it are still returned and stay cached.
			Logger.e("LocationProfileDataAccess","Exception while loading all locations", e);
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
		return locations;
	}

	/**
	 * Writes the profile row plus its entries and control items without touching the cache or
	 * notifying listeners. Stored entries are cleared and the given ones inserted as new rows.
	 * Returns the replace() row id, or -1 on failure.
	 */
	public long updateLocation(Location location) {
		long n = -1L;
		try {
			int locationId = location.getLocationId();
			LocationEntryDataAccess entryDa = new LocationEntryDataAccess();
			// Deleting first means every entry gets a new location_sub_id; insertEntries does not
			// write those ids back onto the passed entry objects.
			entryDa.deleteEntries(locationId);
			entryDa.insertEntries(locationId, location.getEntries());

			ControlItemDataAccess controlDa = new ControlItemDataAccess();
			controlDa.saveControlItems(locationId, 0,      location.getAutoOptimize().getControlItemList());
			controlDa.saveControlItems(locationId, 1,           location.getBedTimeSaving().getControlItemList());

			final ContentValues values = new ContentValues();

			values.put("location_id", locationId);
			values.put("location_name", location.getName());
			values.put("auto_optimized", location.getAutoOptimize().isEnabled() ? 1 : 0);
			values.put("bed_time_enabled", location.getBedTimeSaving().isEnabled() ? 1 : 0);
			values.put("update_time", System.currentTimeMillis());
			String bgUri = location.getBgUri();
			if(bgUri != null) values.put("bg_uri", bgUri);

			n = database.replace("location_profile", null, values);
		} catch (Exception e) {
			Logger.e("LocationProfileDataAccess", "exception in updateLocationProfile() ", e);
		}
		return n;
	}

	public long saveLocation(Location location) {
		LocationEntryDataAccess entryDa = new LocationEntryDataAccess();
		ControlItemDataAccess controlDa = new ControlItemDataAccess();
		long nRet = -1L;
		final ContentValues values = new ContentValues();

		try {
			boolean addNewProfile = false;
			// Integer.MIN_VALUE (0x80000000) marks a profile not yet stored: it gets the next free
			// id, and only such a new profile has its entries written below.
			if(location.getLocationId() == 0x80000000) {
				location.setLocationId(getNextLocationId());
				addNewProfile = true;
			}
			int locationId = location.getLocationId();

			values.put("location_id", locationId);
			values.put("location_name", location.getName());
			    values.put("auto_optimized", location.getAutoOptimize().isEnabled() ? 1 : 0);
			    values.put("bed_time_enabled", location.getBedTimeSaving().isEnabled() ? 1 : 0);

			values.put("update_time", System.currentTimeMillis());
			String bgUri = location.getBgUri();
			// bg_uri is written only when it differs, ignoring case, from the mapper's URI for
			// "id-name", or from the default URI when that one is empty. A matching URI is left
			// out so that reads recompute it, and nothing is written when both lookups are empty.
			if(bgUri!=null) {
				String uri = AppGroupMapper.getBackgroundUri(location.getLocationId()+"-"+location.getName());
				if(StringUtils.isEmpty(uri))
					uri = AppGroupMapper.getDefaultBackgroundUri();

				if(!StringUtils.isEmpty(uri) && !bgUri.equalsIgnoreCase(uri)) {
					values.put("bg_uri", bgUri);
				}
			}
			// Entries are written here only for new profiles; existing profiles change their
			// entries through saveLocationMapping.
			if(addNewProfile) {
				Logger.e("LocationProfileDataAccess", "save Location Profiles in the new location. ");
				List<LocationEntry> entries = location.getEntries();
				// saveEntries sets row ids on the inserted entry objects before location is cloned
				// below.
				entryDa.saveEntries(locationId, entries);
				broadcastEntryUpdates(entries);
			}

			controlDa.saveControlItems(locationId, 0,    location.getAutoOptimize().getControlItemList());
			controlDa.saveControlItems(locationId, 1, location.getBedTimeSaving().getControlItemList());

			// Returns the replace() row id. The cache and listeners are updated only after every
			// write succeeded, because any exception jumps straight to the catch.
			nRet = database.replace("location_profile", null, values);
			Location newLocation = location.clone();
			profileCache.put(locationId, newLocation);
			notifyLocationChanged(newLocation);
		} catch (Exception e) {
			Logger.e("LocationProfileDataAccess", "exception in updateLocationProfile() ", e);
		}
		return nRet;
	}


	public long saveLocationMapping(Location location) {
		LocationEntryDataAccess entryDa = new LocationEntryDataAccess();

		long nRet = -1L;

		try {
			List<LocationEntry> entries = location.getEntries();
			// Only the entries are diffed and written here; the profile row and the control items
			// are left as stored.
			entryDa.saveEntries(location.getLocationId(), entries);

			Location newLocation = location.clone();
			profileCache.put(location.getLocationId(), newLocation);
			notifyLocationChanged(newLocation);

			broadcastEntryUpdates(entries);
			// Returns 0 on success and -1 when any step throws.
			nRet = 0L;
		} catch (Exception e) {
			Logger.e("LocationProfileDataAccess", "exception in saveLocationMapping() ", e);
		}
		return nRet;
	}

	private void broadcastEntryUpdates(List<LocationEntry> entries) {
		if (entries != null && entries.size() > 0) {
			for (LocationEntry entry : entries) {
				// Only type 1 entries produce an event, one per entry, with the entry info in the
				// "address" extra; null or empty lists send nothing.
				if (1 == entry.getType()) {
					Logger.v("LocationProfileDataAccess", "generate ECA Event eca.LOCATION_PROFILE_ENTRY_UPDATED ");

					Intent it = new Intent("eca.LOCATION_PROFILE_ENTRY_UPDATED");
					it.putExtra("address", entry.getInfo());
					EventUtil.sendEvent(context, it);
				}
			}
		}
	}

	public long deleteLocation(int locationId) {
		LocationEntryDataAccess entryDa = new LocationEntryDataAccess();
		ControlItemDataAccess controlDa = new ControlItemDataAccess();

		try {
			// Child rows are removed before the profile row; listeners are not notified, and only
			// the cache entry is dropped.
			controlDa.deleteControlItems(locationId);
			entryDa.deleteEntries(locationId);
			database.delete("location_profile", "location_id="
					+ locationId, null);
			profileCache.remove(locationId);
		} catch (Exception e) {
			Logger.e("LocationProfileDataAccess", "exception in updateLocationProfile() ", e);
		}
		return -1L;
	}

	public Location getLocation(int locationId) {
		Cursor cursor = null;
		Location location = null;
		// A cache hit returns a clone without touching the database.
		if(this.profileCache.containsKey(locationId)) {
			location = profileCache.get(locationId).clone();
			return location;
		}

		LocationEntryDataAccess entryDa = new LocationEntryDataAccess();
		ControlItemDataAccess controlDa = new ControlItemDataAccess();

		final String sql = "SELECT location_id,location_name,auto_optimized,bed_time_enabled,bg_uri FROM location_profile WHERE location_id="+locationId;
		try {
			cursor = database.rawQuery(sql, null);
			// Returns null when no row has this id or when loading throws; a miss is not
			// remembered, so the next call queries again.
			if (CursorUtils.hasRows(cursor) && cursor.moveToFirst()) {
				location = new Location();
				location.setLocationId(locationId);
				location.setName(cursor.getString(1));

				location.getAutoOptimize().setEnabled(cursor.getInt(2)==1);
				location.getBedTimeSaving().setEnabled(cursor.getInt(3)==1);
				String uri = cursor.getString(4);
				if(StringUtils.isEmpty(uri)) {
					uri = AppGroupMapper.getBackgroundUri(location.getLocationId()+"-"+location.getName());
				}
				location.setBgUri(uri);

				location.copyEntries(entryDa.getEntries(locationId));
				List<PowerSavingConfig.ControlItem> controlItems = controlDa.getControlItems(locationId, 0);
				location.getAutoOptimize().addControlItem(controlItems);

				controlItems = controlDa.getControlItems(locationId, 1);
				location.getBedTimeSaving().addControlItem(controlItems);
				this.profileCache.put(locationId, location.clone());
			}
		} catch (Exception e) {
			Logger.e("LocationProfileDataAccess", "Exception while loading location profile "+locationId, e);
			location = null;
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
		return location;
	}

	private int getNextLocationId() {
		int locationId = 0;

		// Worked example: with stored ids 1, 2 and 7 the new id is 8; ids below the maximum that
		// were freed by deleteLocation are not reused.
		final String sql = "SELECT MAX(location_id) FROM location_profile";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			locationId = cursor.getInt(0);
			CursorUtils.closeQuietly(cursor);

			locationId++;
		}
		return locationId;
	}

	/**
	 * Reads and writes location_entry rows; each row is keyed by location_sub_id and tied to its
	 * profile through location_id_skey.
	 */
	public static class LocationEntryDataAccess {
		private DatabaseWrapper database;

		public LocationEntryDataAccess() {
			super();
			database =  ComponentFactory.getComponent(WidgetService.class).getStore();
		}

		/**
		 * Inserts each entry as a new row without setting ids on the objects or notifying
		 * listeners; a null or empty list does nothing.
		 */
		public void insertEntries(int locationId, List<LocationEntry> entries) {

			if (entries != null && entries.size() > 0) {
				for (LocationEntry entry : entries) {
					database.insert("location_entry", null, toEntryValues(locationId, entry));
				}
			}
		}

		public void saveEntries(int locationId, List<LocationEntry> entries) {
			// dbEntries is read before the optional delete below, so both later passes still
			// compare against the rows as they were before this call.
			List<LocationEntry> dbEntries = getEntries(locationId);
			// The type check compares only the first element of each list, e.g. stored Wi-Fi
			// entries being replaced by address entries.
			if (dbEntries != null && dbEntries.size() > 0 &&
					entries != null && entries.size() > 0 && dbEntries.get(0).getType() != entries.get(0).getType()) {
				// the entry type changed: drop all stored entries of this location
				deleteEntries(locationId);
			}


			// First pass: each new entry is classified against the stored list. Id 0 inserts, a
			// changed info or latLng updates, and noAction or toBeDeleted does nothing here.
			if (entries != null && entries.size() > 0) {
				for (LocationEntry entry : entries) {
					EntryChangeType type = classifyEntry(dbEntries, entry);

					switch(type) {
					case toBeAdded : {
						// The insert's row id becomes the entry id, so a later save of the same
						// object is classified as an update and not as a second insert.
						long lRet = database.insert("location_entry", null, toEntryValues(locationId, entry));
						if(lRet > 0) {

							entry.setEntryId(lRet);
							entry.setLocationId(locationId);
							entry.setUpdateTime(System.currentTimeMillis());

							if(1 == entry.getType()) {
								notifyEntryChanged(null, entry);
							}
						}
						break;
					}
					case toBeUpdated: {
						// Updating by location_sub_id keeps the row id unchanged.
						String whereClause = " location_sub_id = " + entry.getEntryId();
						ContentValues cv = toEntryValues(locationId, entry);
						database.update("location_entry", cv, whereClause, null);

						entry.setUpdateTime(System.currentTimeMillis());

						if(1 == entry.getType()) {
							notifyEntryChanged(entry, entry);
						}
						break;
					}
					case toBeDeleted: {
						break;
					}
					}
				}
			}
			// Second pass: each stored entry is classified against the new list, so a stored id
			// missing from it is deleted. Example: stored ids 5 and 6 with the new list [id 5
			// unchanged, id 0] give noAction for 5, one insert, and a delete of 6.
			if(dbEntries!=null && dbEntries.size()>0) {
				for (LocationEntry dbEntry : dbEntries) {
					EntryChangeType type = classifyEntry(entries, dbEntry);
					switch (type) {
						case toBeAdded: {
							break;
						}
						case toBeUpdated: {
							break;
						}
						case toBeDeleted: {
							// Failures are caught per entry, so the remaining deletions still run.
							try {
								String whereClause = "location_sub_id = " + dbEntry.getEntryId();
								database.delete("location_entry", whereClause, null);

								if (1 == dbEntry.getType()) {
									notifyEntryChanged(dbEntry, null);
								}
							} catch (Exception e) {
								Logger.e("LocationProfileDataAccess", "Exception while deleting a location configs", e);
							}
							break;
						}
					}
				}
			}
		}

		/**
		 * An id of 0 means the entry is not yet stored. Otherwise the entry counts as deleted when
		 * the list lacks its id, as updated when the info or the latLng differs, and as noAction
		 * in every other case.
		 */
		private EntryChangeType classifyEntry(List<LocationEntry> entries, LocationEntry entry) {
			if(entry.getEntryId() == 0) return EntryChangeType.toBeAdded;

			if(entries == null || entries.size()==0) return EntryChangeType.toBeDeleted;

			for(LocationEntry entry1 : entries) {
				if(entry1.getEntryId() == entry.getEntryId()) {
					// latLng values are compared ignoring case, and two empty values count as
					// equal; an empty value against a non-empty one counts as a change.
					if(!entry1.getInfo().equalsIgnoreCase(entry.getInfo()) ||
							!(StringUtils.isEmpty(entry1.getLatLng()) ? StringUtils.isEmpty(entry.getLatLng()) : entry1.getLatLng().equalsIgnoreCase(entry.getLatLng()))) {
						return EntryChangeType.toBeUpdated;
					}
					return EntryChangeType.noAction;
				}
			}

			return EntryChangeType.toBeDeleted;
		}

		/**
		 * No location_sub_id is put, so insert() assigns a new one and update() leaves the
		 * existing one in place.
		 */
		private static ContentValues toEntryValues(int locationId, LocationEntry entry) {
			ContentValues cv = new ContentValues();
			cv.put("location_id_skey", locationId);
			cv.put("location_type", entry.getType());
			cv.put("location_info", entry.getInfo());
			cv.put("update_time", System.currentTimeMillis());
			cv.put("location_latLng", entry.getLatLng());

			return cv;
		}

		/**
		 * Returns the type 1 rows of every location, each with its owner taken from
		 * location_id_skey; the list is empty when there are none or the query fails.
		 */
		public List<LocationEntry> getAllAddressEntries() {


			Cursor cursor = null;
			List<LocationEntry> entries = new ArrayList<LocationEntry>();

			final String sql = "SELECT location_sub_id, location_type, location_info, location_latLng, location_id_skey, update_time FROM location_entry WHERE location_type=1";
			try {
				cursor = database.rawQuery(sql, null);

				if (CursorUtils.hasRows(cursor)) {
					Logger.d("LocationProfileDataAccess","cursor count is "+cursor.getCount());
					while (cursor.moveToNext()) {
						LocationEntry entry = new LocationEntry();
						entry.setEntryId(cursor.getInt(0));
						entry.setType(cursor.getInt(1));
						entry.setInfo(cursor.getString(2));
						entry.setLatLng(cursor.getString(3));
						entry.setLocationId(cursor.getInt(4));
						entry.setUpdateTime(cursor.getLong(5));
						entries.add(entry);
					}
				}
			} catch (Exception e) {
				Logger.e("LocationProfileDataAccess", "Exception while loading all address location entries", e);
			} finally {
				CursorUtils.closeQuietly(cursor);
			}

			return entries;
		}

		/**
		 * Column indexes follow the SELECT order, and the location id comes from the argument. The
		 * result is an empty list, not null, when nothing is found or the query fails.
		 */
		public List<LocationEntry> getEntries(int locationId) {
			Cursor cursor = null;
			List<LocationEntry> entries = new ArrayList<LocationEntry>();

			final String sql = "SELECT location_sub_id, location_type, location_info, location_latLng, update_time FROM location_entry WHERE location_id_skey="+locationId;
			try {
				cursor = database.rawQuery(sql, null);

				if (CursorUtils.hasRows(cursor)) {
					Logger.d("LocationProfileDataAccess","cursor count is "+cursor.getCount());
					while (cursor.moveToNext()) {
						LocationEntry entry = new LocationEntry();
						entry.setEntryId(cursor.getInt(0));
						entry.setType(cursor.getInt(1));
						entry.setInfo(cursor.getString(2));
						entry.setLatLng(cursor.getString(3));
						entry.setLocationId(locationId);
						entry.setUpdateTime(cursor.getLong(4));
						entries.add(entry);
					}
				}
			} catch (Exception e) {
				Logger.e("LocationProfileDataAccess", "Exception while loading location entries "+locationId, e);
			} finally {
				CursorUtils.closeQuietly(cursor);
			}

			return entries;
		}

		/*
		 * Find the matching locations based on the current address and current WiFi network
		 */
		public List<LocationEntry> findMatchingEntries(LocationAddress locationAddress) {
			// Returns null for a null address or when no profiles exist, but an empty list when
			// profiles exist and nothing matches.
			if(null == locationAddress) {
				Logger.w("LocationProfileDataAccess", "locationAddress is null");
				return null;
			}

			LocationProfileDataAccess db = ComponentFactory.getComponent(LocationProfileDataAccess.class);
			Collection<Location> locations = db.getAllLocations();
			if(null == locations || locations.size() == 0) {
				Logger.w("LocationProfileDataAccess", "No location settings yet!");
				return null;
			}

			List<LocationEntry> entries = new ArrayList<LocationEntry>();
			for(Location location : locations) {
				List<LocationEntry> locationEntries = location.getEntries();

				if(null == locationEntries || locationEntries.size() == 0)continue;

				for(LocationEntry entry : locationEntries) {
					String info = entry.getInfo();

					if(StringUtils.isEmpty(info))continue;

					// Type 0 entries match the SSID ignoring case.
					if(entry.getType() == 0) {
						if(info.equalsIgnoreCase(locationAddress.getWifiSsid())) {
							entries.add(entry);
						}
					} else if(entry.getType() == 1) {//Address
						String latlng = entry.getLatLng();
						if(StringUtils.isEmpty(latlng)) continue;

						// A type 1 latLng has the form "lat,lng", and both parts must equal the
						// address coordinates exactly as doubles, e.g. "48.1,11.5" matches only
						// latitude 48.1 with longitude 11.5.
						String[] latlngs = latlng.split(",");
						if(latlngs.length < 2) continue;

						double lat = Double.parseDouble(latlngs[0]);
						double lng = Double.parseDouble(latlngs[1]);

						if (info != null &&
								lat == locationAddress.getLatitude() && lng == locationAddress.getLongitude()) {
							entries.add(entry);
						}
					}
				}
			}

			return entries;
		}

		public List<LocationEntry> findMatchingEntries(String wifiSsid) {
			// Builds a LocationAddress from the SSID alone and delegates to the address overload.
			LocationAddress locAddr = new LocationAddress(wifiSsid);
			return findMatchingEntries(locAddr);
		}

		public int getLocationIdForSsid(String ssid) {
			Cursor cursor = null;
			int rc = 0;

			// single quotes in the SSID are doubled to keep the SQL literal intact
			final String sql = "SELECT location_id_skey  FROM location_entry WHERE location_type=0 AND location_info='"+String.valueOf(ssid).replace("'", "''")+"'";
			try {
				cursor = database.rawQuery(sql, null);

				// -0x80000000 overflows back to Integer.MIN_VALUE, the same value saveLocation
				// treats as an unsaved id. A query failure yields 0 instead, and with several
				// matching rows the first row's location id is returned.
				if (!CursorUtils.hasRows(cursor)) {
					return -0x80000000;
				}
				Logger.d("LocationProfileDataAccess","cursor count is "+cursor.getCount());
				if (!cursor.moveToFirst()) {
					return -0x80000000;
				}
				rc = cursor.getInt(0);
			} catch (Exception e) {
				Logger.e("LocationProfileDataAccess", "Exception while loading location entry, suppose the location exists by default", e);
			} finally {
				CursorUtils.closeQuietly(cursor);
			}

			return rc;
		}

		/**
		 * Deletes every entry of the location without notifying listeners; returns the deleted row
		 * count, or -1 when the delete throws.
		 */
		private long deleteEntries(int locationId) {
			long nRet = -1L;
			try {
				String whereClause = "location_id_skey = " + locationId;
				nRet = database.delete("location_entry", whereClause, null);
			} catch (Exception e) {
				Logger.e("LocationProfileDataAccess", "Exception while deleting a location entries", e);
			}

			return nRet;

		}

	}
	/**
	 * The outcome of classifyEntry; saveEntries has no case for noAction, so such entries are left
	 * alone.
	 */
	public enum EntryChangeType {
		noAction,
		toBeAdded,
		toBeDeleted,
		toBeUpdated
	}


	/**
	 * Reads and writes location_control_config rows, each holding one control type and one value
	 * for a location and category.
	 */
	final static class ControlItemDataAccess {

		private DatabaseWrapper database;

		private ControlItemDataAccess() {
			super();
			this.database =  ComponentFactory.getComponent(WidgetService.class).getStore();
		}

		/**
		 * Each item is written through insertControlItem; rows for items that are no longer in the
		 * list stay in place.
		 */
		private void saveControlItems(int locationId, int type, List<PowerSavingConfig.ControlItem> controlItems) {

			for (PowerSavingConfig.ControlItem item : controlItems) {
				insertControlItem(locationId, type, item);
			}
		}

		/**
		 * Matches only location_id_skey, so both categories are removed at once.
		 */
		private long deleteControlItems(int locationId) {
			long nRet = -1L;
			try {
				String whereClause = "location_id_skey = "
						+ locationId;
				nRet = database.delete("location_control_config", whereClause, null);
			} catch (Exception e) {
				Logger.e("LocationProfileDataAccess", "Exception while deleting a location configs", e);
			}
			return nRet;
		}

		private void insertControlItem(int locationId, int type, PowerSavingConfig.ControlItem item) {
			ContentValues cv = new ContentValues();
			cv.put("location_id_skey", locationId);
			cv.put("control_category", type);
			cv.put("control_type", item.getType());
			cv.put("control_value", item.getValue());
			cv.put("update_time", System.currentTimeMillis());
			// replace() overwrites a row that conflicts with a table constraint instead of
			// rejecting it.
			database.replace("location_control_config", null, cv);
		}

		private List<PowerSavingConfig.ControlItem> getControlItems(int locationId, int type) {
			Cursor cursor = null;
			List<PowerSavingConfig.ControlItem> items = new ArrayList<PowerSavingConfig.ControlItem>();

			// SELECT * is read by position, so reading type at index 2 and value at index 3
			// depends on the table's column order.
			final String sql = "SELECT *  FROM location_control_config WHERE location_id_skey="+ locationId + " AND control_category="+type;
			try {
				cursor = database.rawQuery(sql, null);

				if (CursorUtils.hasRows(cursor)) {
					while (cursor.moveToNext()) {
						PowerSavingConfig.ControlItem controlItem = new PowerSavingConfig.ControlItem();
						controlItem.setType(cursor.getInt(2));	//control type
						controlItem.setValue(cursor.getInt(3));	//control value
						items.add(controlItem);
					}
				}
			} catch (Exception e) {
				Logger.e("LocationProfileDataAccess", "Exception while loading location control "+locationId, e);
			} finally {
				CursorUtils.closeQuietly(cursor);
			}

			return items;
		}
	}
}
