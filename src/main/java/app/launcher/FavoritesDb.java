/*
 * Stores launcher items in the "favorites" table of a DatabaseWrapper and finds free grid
 * positions on a screen. Insert and update copy an ItemInfo's layout columns into ContentValues
 * and stamp update_time. When the item is a WidgetInfo, they also copy the widget id, the
 * flattened provider and the widget type. The loaders run raw SELECTs and rebuild WidgetInfo
 * objects from rows of item type 4. findFreeSpace first calls markOccupied, which refills the
 * shared occupiedCells bit set from one screen's stored items. It then scans that set for a block
 * of the requested span on a 16-cell grid that is four cells wide.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public final class FavoritesDb
{
    /**
     * Total cell count of one screen; with four cells per row, indices 0..15 cover four rows.
     */
    private final static int NUM_COLS = 16;

    /**
     * One bit per cell, at index cellY * 4 + cellX. markOccupied rebuilds it and findFreeSpace and
     * isSpaceFree read it, so it only reflects the screen last passed to markOccupied.
     */
    private BitSet occupiedCells = new BitSet(NUM_COLS);
    private DatabaseWrapper itemTable;

    private static FavoritesDb instance;

    private FavoritesDb(Context context)
    {
        // The store is fetched once here and every method of the singleton uses it.
        this.itemTable = ComponentFactory.getComponent(WidgetService.class).getStore();
    }

    /**
     * Lazy singleton; the context only matters on the first call, and later calls return the same
     * instance whatever they pass.
     */
    public static synchronized FavoritesDb getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FavoritesDb(context);
        }
        return instance;
    }

    public int updateCellPosition(long itemId, int x, int y)
    {
    	int rowId = 0;

        String filter = "_id = " + itemId +" and cell_x = " + x + " and cell_y = " + y;
		// The count query matches only a row that already has this id at exactly x,y. In that case
		// nothing is written and the method returns 0. Otherwise it returns whatever update
		// reports for the row with this id.
		boolean existsInDb = existsInDb(filter);
		if(existsInDb){
            Logger.d("FavoriteDataAccess", "The favorite (id="+itemId + "cellX=" + x + "cellY=" + y+ ") is in DB ");
		}else{
		    ContentValues update = new ContentValues();
		    update.put("cell_x", x);
		    update.put("cell_y", y);
		    update.put("update_time", System.currentTimeMillis());

		    String where = "_id = " + itemId;
		    rowId = itemTable.update("favorites", update, where, null);
		}
        return rowId;
    }

    /**
     * Overwrites the layout columns of the row whose _id equals item.id. The widget columns are
     * written only for a WidgetInfo, so a plain ItemInfo leaves them unchanged.
     */
    public int updateItem(ItemInfo item)
    {
        String w = "_id = " + item.id;
        ContentValues values = new ContentValues();
        values.put("item_type", item.itemType);
        values.put("screen", item.screen);
        values.put("cell_x", item.cellX);
        values.put("cell_y", item.cellY);
        values.put("span_x", item.spanX);
        values.put("span_y", item.spanY);
        values.put("package_name", item.packageName);
        values.put("update_time", System.currentTimeMillis());

        if (item instanceof WidgetInfo)
        {
            WidgetInfo wi = (WidgetInfo) item;
            values.put("appWidget_id", wi.widgetId);
            // Stored as a flattened string; the loaders turn it back into a ComponentName with
            // unflattenFromString.
            values.put("appWidget_provider", wi.provider.flattenToString());
            values.put("appWidget_type", wi.appWidgetType);
        }
        return itemTable.update("favorites", values, w, null);
    }

    /**
     * Returns the value from the store's insert; the item's own id field is not changed here.
     */
    public long insertItem(ItemInfo item)
    {
        ContentValues values = new ContentValues();
        values.put("item_type", item.itemType);
        values.put("screen", item.screen);
        values.put("cell_x", item.cellX);
        values.put("cell_y", item.cellY);
        values.put("span_x", item.spanX);
        values.put("span_y", item.spanY);
        values.put("package_name", item.packageName);

        if (item instanceof WidgetInfo)
        {
            WidgetInfo wi = (WidgetInfo) item;
            values.put("appWidget_id", wi.widgetId);
            values.put("appWidget_provider", wi.provider.flattenToString());
            values.put("appWidget_type", wi.appWidgetType);
        }
        values.put("update_time", System.currentTimeMillis());
        return itemTable.insert("favorites", null, values);
    }

    /**
     * Matches on the _id column. Returns the delete result, or -1 after logging when the delete
     * throws.
     */
    public int deleteByWidgetId(long id)
    {
        String w = "_id = " + id;
        Cursor c = null;
        try
        {
            return itemTable.delete("favorites", w, null);
        }
        catch (Exception e)
        {
            Logger.e("FavoriteDataAccess", "Exception while de associate widget " + id, e);
        }
        finally
        {
            CursorUtils.closeQuietly(c);
        }
        return -1;
    }

    /**
     * Removes every item on the given screen; returns -1 after logging if the delete throws.
     */
    public int deleteByScreen(int screen)
    {
        String w = "screen = " + screen;
        Cursor c = null;
        try
        {
            return itemTable.delete("favorites", w, null);
        }
        catch (Exception e)
        {
            Logger.e("FavoriteDataAccess", "Exception while de associate widget screen " + screen, e);
        }
        finally
        {
            CursorUtils.closeQuietly(c);
        }
        return -1;
    }

    public int deleteAll()
    {
        Cursor c = null;
        try
        {
            // A null where clause deletes every row of the table.
            return itemTable.delete("favorites", null, null);
        }
        catch (Exception e)
        {
            Logger.e("FavoriteDataAccess", "Exception while delete all favorate items");
        }
        finally
        {
            CursorUtils.closeQuietly(c);
        }
        return -1;
    }

    /**
     * Reassigns every row of fromScreen to toScreen; rows already on toScreen are not checked.
     */
    public int moveScreen(int fromScreen, int toScreen)
    {
        String w = "screen = " + fromScreen;
        ContentValues values = new ContentValues();
        values.put("screen", toScreen);
        values.put("update_time", System.currentTimeMillis());
        return itemTable.update("favorites", values, w, null);
    }

    /**
     * The where string is appended verbatim after WHERE, so it must be a complete SQL condition,
     * for example "screen = 2" as markOccupied passes. Rows are read in order; on an exception the
     * error is logged and the items built so far are returned.
     */
    public List<WidgetInfo> loadFavorites(String where)
    {
        List<WidgetInfo> result = new ArrayList<WidgetInfo>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT _id, item_type, screen, cell_x, cell_y, span_x, span_y, package_name, "
                + "appWidget_id, appWidget_provider, appWidget_type FROM ");
        query.append("favorites").append(" WHERE ");
        query.append(where);

        Cursor c = null;
        try
        {
            c = itemTable.rawQuery(query.toString(), null);
            while (c.moveToNext())
            {
                // Column indices follow the order of the SELECT list above.
                long id = c.getLong(0);
                int itemType = c.getInt(1);
                int screen = c.getInt(2);
                int cellX = c.getInt(3);
                int cellY = c.getInt(4);
                int spanX = c.getInt(5);
                int spanY = c.getInt(6);
                String packageName = c.getString(7);
                // only app widgets (item type 4) are loaded
                if (itemType == 4)
                {
                    int appWidgetId = c.getInt(8);
                    String appWidgetProvider = c.getString(9);
                    int appWidgetType = c.getInt(10);
                    ComponentName cn = ComponentName.unflattenFromString(appWidgetProvider);
                    WidgetInfo widgetInfo = new WidgetInfo(appWidgetId, cn);
                    widgetInfo.id = id;
                    widgetInfo.screen = screen;
                    widgetInfo.cellX = cellX;
                    widgetInfo.cellY = cellY;
                    widgetInfo.spanX = spanX;
                    widgetInfo.spanY = spanY;
                    widgetInfo.packageName = packageName;
                    widgetInfo.appWidgetType = appWidgetType;
                    result.add(widgetInfo);
                }
            }
        }
        catch (Exception e)
        {
            Logger.e("FavoriteDataAccess", "Exception while loading favorites ", e);
        }
        finally
        {
            CursorUtils.closeQuietly(c);
        }
        return result;
    }

    /**
     * Same row mapping as loadFavorites but over the whole table, so the list holds only
     * WidgetInfo objects despite its ItemInfo type.
     */
    public List<ItemInfo> loadAllFavorites()
    {
        List<ItemInfo> result = new ArrayList<ItemInfo>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT _id, item_type, screen, cell_x, cell_y, span_x, span_y, package_name, "
                + "appWidget_id, appWidget_provider, appWidget_type FROM ");
        query.append("favorites");

        Cursor c = null;
        try
        {
            c = itemTable.rawQuery(query.toString(), null);
            while (c.moveToNext())
            {
                long id = c.getLong(0);
                int itemType = c.getInt(1);
                int screen = c.getInt(2);
                int cellX = c.getInt(3);
                int cellY = c.getInt(4);
                int spanX = c.getInt(5);
                int spanY = c.getInt(6);
                String packageName = c.getString(7);
                // only app widgets (item type 4) are loaded
                if (itemType == 4)
                {
                    int appWidgetId = c.getInt(8);
                    String appWidgetProvider = c.getString(9);
                    int appWidgetType = c.getInt(10);
                    ComponentName cn = ComponentName.unflattenFromString(appWidgetProvider);
                    WidgetInfo widgetInfo = new WidgetInfo(appWidgetId, cn);
                    widgetInfo.id = id;
                    widgetInfo.screen = screen;
                    widgetInfo.cellX = cellX;
                    widgetInfo.cellY = cellY;
                    widgetInfo.spanX = spanX;
                    widgetInfo.spanY = spanY;
                    widgetInfo.packageName = packageName;
                    widgetInfo.appWidgetType = appWidgetType;
                    result.add(widgetInfo);
                }
            }
        }
        catch (Exception e)
        {
            Logger.e("FavoriteDataAccess", "Exception while loading favorites ", e);
        }
        finally
        {
            CursorUtils.closeQuietly(c);
        }
        return result;
    }

    public List<WidgetInfo> loadWidgetsForPackage(String pkg)
    {
        StringBuilder query = new StringBuilder();
        // Unlike the other loaders, this SELECT omits package_name, so appWidget_id is column 7
        // here rather than 8.
        query.append("SELECT _id, item_type, screen, cell_x, cell_y, span_x, span_y, "
                + "appWidget_id, appWidget_provider, appWidget_type FROM ");
        query.append("favorites")
                .append(" WHERE ").append("package_name")
                .append(" = ? AND ").append("item_type")
                .append(" = ").append(4);

        List<WidgetInfo> result = new ArrayList<WidgetInfo>();
        Cursor c = null;
        try
        {
            // The package is bound to the ? placeholder. The item type is filtered in SQL, so the
            // loop below needs no type check.
            c = itemTable.rawQuery(query.toString(), new String[] {pkg});
            while (c.moveToNext())
            {
                long id = c.getLong(0);
                int itemType = c.getInt(1);
                int screen = c.getInt(2);
                int cellX = c.getInt(3);
                int cellY = c.getInt(4);
                int spanX = c.getInt(5);
                int spanY = c.getInt(6);
                int appWidgetId = c.getInt(7);
                String appWidgetProvider = c.getString(8);
                int appWidgetType = c.getInt(9);
                ComponentName cn = ComponentName.unflattenFromString(appWidgetProvider);
                WidgetInfo widgetInfo = new WidgetInfo(appWidgetId, cn);
                widgetInfo.id = id;
                widgetInfo.itemType = itemType;
                widgetInfo.screen = screen;
                widgetInfo.cellX = cellX;
                widgetInfo.cellY = cellY;
                widgetInfo.spanX = spanX;
                widgetInfo.spanY = spanY;
                // Taken from the argument because package_name is not selected.
                widgetInfo.packageName = pkg;
                widgetInfo.appWidgetType = appWidgetType;
                result.add(widgetInfo);
            }
        }
        catch (Exception e)
        {
            Logger.e("FavoriteDataAccess", "Exception while loading widget " + pkg, e);
        }
        finally
        {
            CursorUtils.closeQuietly(c);
        }
        return result;
    }

    /**
     * Returns true when count(*) for the condition is above zero. It returns false on a zero count
     * and also when the query throws, after logging the error.
     */
    private boolean existsInDb(String where)
    {
        String query = "SELECT count(*)" + " AS count "
				+ " FROM "+ "favorites" +
				" WHERE "+ where;
        Cursor c = null;
        try
        {
			c = itemTable.rawQuery(query, null);
			// An aggregate count query always yields exactly one row.
			c.moveToFirst();
			if (c.getInt(0) > 0) {
				return true;
			}
        }
        catch (Exception e)
        {
            Logger.e("FavoriteDataAccess", "Exception while loading favorite widget ", e);
        }
        finally
        {
            CursorUtils.closeQuietly(c);
        }

        Logger.v("FavoriteDataAccess", "checkIfFavoriteWidgetExistsDb -> widget does not exists favorites");
 		return false;
    }


    /**
     * Rebuilds occupiedCells for one screen. Items with a negative cell, such as the default -1,
     * are skipped. Example: cellX=1, cellY=2, spanX=2, spanY=2 gives offset 9 and sets cells 9,
     * 10, 13 and 14.
     */
    public void markOccupied(int screen)
    {
        occupiedCells.clear();
        String where = "screen = " + screen;
        List<WidgetInfo> items = loadFavorites(where);
        for (ItemInfo item : items)
        {
            int cellX = item.cellX;
            int cellY = item.cellY;
            if (cellX < 0 || cellY < 0)
                continue;

            int spanX = item.spanX;
            int spanY = item.spanY;
            // the grid is four cells wide
            int offset = cellY * 4 + cellX;
            for (int i = 0; i < spanY; i++)
            {
                for (int j = 0; j < spanX; j++)
                {
                    // Adding i * 4 moves one row down; j moves one column right.
                    occupiedCells.set(i * 4 + offset + j, true);
                }
            }
        }
    }

    /**
     * Returns {x, y} for the first top-left cell, scanning row by row from index 0, where the
     * block fits, or {-1, -1} when none does. Example with cells 0 and 1 taken and a 3x1 request:
     * index 2 fails at the row end, index 3 fails too, and index 4 fits, giving {0, 1}.
     */
    public int[] findFreeSpace(int pageId, final int spanX, final int spanY)
    {
        Logger.d("FavoriteDataAccess", "try to get avaiable space for pageId " + pageId + " width:" + spanX + " height:" + spanY);
        markOccupied(pageId);

        int max = NUM_COLS;
        // Starting at the first clear bit skips leading occupied cells without calling isSpaceFree
        // on them.
        int firstAvailSpaceIndex = occupiedCells.nextClearBit(0);
        Logger.d("FavoriteDataAccess", "firstAvailSpaceIndex: " + firstAvailSpaceIndex);

        int[] result =
        {-1, -1};
        while (firstAvailSpaceIndex < max)
        {
            if (!occupiedCells.get(firstAvailSpaceIndex) && this.isSpaceFree(firstAvailSpaceIndex, spanX, spanY))
            {
                // Splits the index into a column and a row; index 6 gives x = 2 and y = 1.
                result[0] = firstAvailSpaceIndex % 4;
                result[1] = (firstAvailSpaceIndex - result[0]) / 4;
                Logger.d("FavoriteDataAccess", "returning for x|y" + result[0] + "|" + result[1]);
                return result;
            }
            firstAvailSpaceIndex++;
        }
        Logger.d("FavoriteDataAccess", "returning for x|y " + result[0] + "|" + result[1]);
        return result;
    }

    /** Checks that a spanX by spanY block at offset is free and does not wrap past a row end. */
    private boolean isSpaceFree(int offset, int spanX, int spanY)
    {
        boolean result = true;
        for (int i = 0; i < spanY; i++)
        {
            for (int j = 0; j < spanX; j++)
            {
                int idx = i * 4 + offset + j;
                // An index of 16 or more means the block runs past the bottom row.
                if (idx >= NUM_COLS || occupiedCells.get(idx))
                    return false;

                // A cell at a row end, where idx + 1 is a multiple of 4, may only be the block's
                // last column. Example: offset 3 with spanX 2 fails at j = 0, so the block cannot
                // wrap onto the next row.
                if (j < spanX - 1 && (idx + 1) % 4 == 0)
                {
                    return false;
                }
            }
        }
        return result;
    }
}
