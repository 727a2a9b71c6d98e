/*
 * Reads and writes an integer state for each package and group name in the recommend_app table,
 * using the store taken from the WidgetService component once at construction.
 */
package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;

public final class RecommendedAppDbAccess {

    private static final String TAG = "RecommendedAppDbAccess";
    private DatabaseWrapper database;

	public RecommendedAppDbAccess() {
		this.database  = ComponentFactory.getComponent(WidgetService.class).getStore();
	}

	public int getRecommendedAppState(String packageName , String groupName) {
		final String query =
				"SELECT state "
			+	" FROM recommend_app where package_name = ?"
				+ " AND group_name = ?";

		Cursor cursor = null;
		// -1 is returned when no row matches or the query fails; if several rows match, the first
		// row's state is used.
		int state = -1;
		try {
			cursor = database.rawQuery(query, new String[] { packageName, groupName });
			if (cursor !=null && cursor.moveToNext()) {
				state = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.e(TAG, "getRecommendedAppState -Exception while loading groups ", e);
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
		return state;
	}

	//save packagename, group name and state into the recommend_app
	public long setRecommendedAppState(String packageName , String groupName ,int state) {
		long rowId = -1;
		Logger.d(TAG,"setRecommendedAppState  :" + packageName);
		ContentValues values = new ContentValues();
		try {
			values.put("package_name", packageName);
			values.put("group_name", groupName);
			values.put("state", state);

			// rowId stays -1 only when replace throws; otherwise the store's result is returned.
			rowId = database.replace("recommend_app", null, values);

		} catch (Exception e) {
			Logger.e(TAG, "exception in updateGroup() ", e);
		}
		return rowId;

	}
}
