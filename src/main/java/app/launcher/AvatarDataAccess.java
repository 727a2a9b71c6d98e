/*
 * Reads and writes rows of the avatar table and keeps a Guava LoadingCache of parsed AvatarData
 * lists per package. A cache miss runs queryAvatarsByPackage, which goes through queryAvatars to
 * turn each row into the subclass chosen by its avatar_type. Every delete and save invalidates
 * that package's entry, so the next read reloads it. Lookups by type or creation date skip the
 * cache and query directly. getInstance builds the single instance lazily, and that instance holds
 * the store taken from the WidgetService component.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

public final class AvatarDataAccess {

	private static final String TAG = "AvatarDataAccess";
	
	private static AvatarDataAccess instance;
	/**
	 * Static, but it is assigned in the constructor, so it stays null until getInstance has built
	 * the instance; every cache method depends on that having happened.
	 */
	private static LoadingCache<String, List<AvatarData>> cache = null;
	private DatabaseWrapper database;

	private AvatarDataAccess(Context context) {
		this.database = ComponentFactory.getComponent(WidgetService.class).getStore();
		
		// Entries expire 12 hours after they are loaded, so a change made without invalidateCache
		// is seen after that delay at most.
		cache = CacheBuilder.newBuilder()
				.expireAfterWrite(12L, TimeUnit.HOURS)
				.build(new CacheLoader<String, List<AvatarData>>() {
					@Override
					public List<AvatarData> load(String packageName) {
						// queryAvatars always returns a list, possibly empty, so the loader never
						// gives the cache a null value, which Guava would reject.
						return queryAvatarsByPackage(packageName);
					}
				});
	}

	public static AvatarDataAccess getInstance(Context context) {
		if (instance == null) {
			instance = new AvatarDataAccess(context);
		}
		return instance;
	}

	private List<AvatarData> queryAvatarsByPackage(String packageName) {
		String query = "SELECT a.package_name, a.avatar_type, info, a.update_time"
				+ " FROM avatar a WHERE a.package_name = ? ";
		return queryAvatars(query, new String[] { packageName });
	}

	private List<AvatarData> queryAvatars(String globalQuery, String[] conditionParams) {
		List<AvatarData> result = new ArrayList<AvatarData>();
		Cursor cursor = null;
		try {
			// An exception in the loop is caught below, and the rows read before it are still
			// returned as a partial list.
			cursor = database.rawQuery(globalQuery, conditionParams);
			while (cursor.moveToNext()) {
				int type = cursor.getInt(cursor.getColumnIndex("avatar_type"));
				String packageName =  cursor.getString(cursor.getColumnIndex("package_name"));
				String info =  cursor.getString(cursor.getColumnIndex("info"));
				long updateTime =  cursor.getLong(cursor.getColumnIndex("update_time"));

				Logger.v(TAG,"getAvatar info is "+ info);
				AvatarData data = null;
				// Types 1 to 5 each map to one subclass. Any other value is logged and the row is
				// skipped; for example, a row with avatar_type 7 adds nothing.
				switch (type) {
				//scenario 1
				case 1:
					data = new RankedUserRule(packageName, info);
					break;
				//scenario 2
				case 2:
					data = new ExtremeRankRule(packageName, info);
					break;
				//scenario 3
				case 3:
					data = new PermissionActionRule(packageName, info);
					break;
				//scenario 4
				case 4:
					data = new GroupRule(packageName, info);
					break;
				//scenario 5
				case 5:
					data = new ThresholdRule(packageName, info);
					break;
				default:
					Logger.v(TAG,"Invalid Avatar type in DB!!");
				}
				
				if(data != null) {
					// The constructors take only the package and the info, so the time is set
					// afterwards.
					data.setUpdateTime(updateTime);
					result.add(data);
				}
			}
		} catch (Exception e){
			Logger.e(TAG, "Exception while loading group names ", e);
		} finally {
			CursorUtils.closeQuietly(cursor);
		}

		return result;
	}

	public List<AvatarData> getAvatarsByPackage(String packageName) {
		List<AvatarData> result = null;
		try {
			// get loads the list on a miss. If it throws, the error is logged and null is returned
			// instead of a list, so callers receive null rather than an empty list.
			result = cache.get(packageName);
		} catch (Exception e) {
			Logger.e(TAG, "Get AppData Exception from packageName.", e);
		}
		return result;
	}

    // Checks if a record with packageName and type exists or not
	private boolean hasAvatarType(String packageName , int type) {
		final String query =
				"SELECT count(*) AS count"
				+ " FROM avatar where package_name = ? "
				+ "AND   avatar_type = " + type;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, new String[] { packageName });
			// One count row is expected; a count above zero returns true, and an error or a zero
			// count falls through to false.
			cursor.moveToFirst();
			if(cursor.getInt(0)>0) {
				return true;
			}
		} catch (Exception e) {
			Logger.e(TAG, "Exception while loading group names ", e);
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
		Logger.v(TAG,"checkIfExistsAvatarsDb -> avatar does not exists "+packageName);
		return false;
	}

	public int deleteAvatars(String packageName) {
		int result = -1;
		String clause = " package_name = ?";
		try {
			// delete's result is returned; -1 remains only when it throws, and in that case the
			// cache entry is not invalidated either.
			result = database.delete("avatar", clause, new String[] { packageName });
			invalidateCache(packageName);
		} catch (Exception e) {
			Logger.e(TAG, "Exception while deleting a avatar", e);
		} finally {
			CursorUtils.closeQuietly(null);
		}
		return result;
	}

	public int deleteAvatars(String packageName, int type) {
		int result = -1;
		String clause = " package_name = ? AND avatar_type = ?";
		try {
			// The type is bound as its decimal string against avatar_type.
			result = database.delete("avatar", clause, new String[] { packageName, String.valueOf(type) });
			invalidateCache(packageName);
		} catch (Exception e) {
			Logger.e(TAG, "Exception while deleting a avatar", e);
		}
		return result;
	}

    // Saves a row in DB keyed by avatar type and packageName.
    //if exists update it, else create it
	public long saveAvatarInfo(String packageName , int type , String info) {
		// Holds update's result on the existing-row path and insert's result on the new-row path;
		// unlike the delete methods, this method catches no exception.
		long rowId = -1;
		ContentValues values = new ContentValues();
		values.put("update_time", System.currentTimeMillis());
		values.put("info", info);

		// An update keeps create_time; both an update and an insert invalidate the cache.
		if(hasAvatarType(packageName, type)) {
			String clause = " package_name = ?"
					+ " AND   avatar_type = " + type;
			rowId = database.update("avatar", values,clause, new String[] { packageName });
			invalidateCache(packageName);
		} else {
			values.put("avatar_type", type);
			values.put("package_name", packageName);
			values.put("create_time", System.currentTimeMillis());

			rowId = database.insert("avatar", null, values);
			invalidateCache(packageName);
		}

		return rowId;
	}

	public void invalidateCache(String packageName) {
		cache.invalidate(packageName);
	}

    public List<AvatarData> getAvatarsByType(int type) {
        String query = "SELECT a.package_name, a.avatar_type, info, a.update_time"
                + " FROM avatar a WHERE a.avatar_type = ? ";
        // These objects are built fresh and are not the cached ones.
        return queryAvatars(query, new String[] { type + "" });
    }

    public List<AvatarData> getAvatarsCreatedBefore(Date date) {
        String query = "SELECT a.package_name, a.avatar_type, info, a.update_time"
                + " FROM avatar a WHERE a.create_time < ? ";
        // create_time is compared with the date in epoch milliseconds, the same unit that
        // System.currentTimeMillis wrote at insert.
        return queryAvatars(query, new String[] { date.getTime() + "" });
    }
}
