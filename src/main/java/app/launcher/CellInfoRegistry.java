/*
 * Maps a cell_id and lac pair to its row id in cell_info, and registers the pair on first sight so
 * that a new pair gets a fresh id. The lookup and the insert both run inside one synchronized
 * method on a singleton.
 */
package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;

public final class CellInfoRegistry {
    
    private static CellInfoRegistry instance;
    
    public static synchronized CellInfoRegistry getInstance() {
        if (instance == null) {
            instance = new CellInfoRegistry();
        }
        return instance;
    }
    
    private CellInfoRegistry() {}
    
    /**
     * Synchronized so that two callers asking for the same new pair cannot both miss the lookup
     * and then both insert it.
     */
    public synchronized long getCellInfoId(int cellId, int lac) {
        Cursor cursor = null;
        DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
        long rowId;
        try {
            cursor = db.rawQuery("select cell_info_id from cell_info where cell_id = ? and lac = ?",
                    new String[] {Long.toString(cellId), Long.toString(lac)});
            if (cursor != null && cursor.moveToFirst()) {
                rowId = cursor.getLong(0);
            } else {
                rowId = -1;
            }
        } catch (Exception e) {
            Logger.w("NetworkDbService", "exception while retrieving cell ID: ", e);
            rowId = -1;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        // A failed query counts as a missing row, so it also leads to an insert. The insert's
        // return value, the new row id, is returned unchanged.
        if (rowId == -1) {
            ContentValues values = new ContentValues();
            values.put("cell_id", cellId);
            values.put("lac", lac);
            rowId = db.insert("cell_info", null, values);
        }
        return rowId;
    }
}
