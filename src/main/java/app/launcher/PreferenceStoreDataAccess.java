/*
 * A key-value store over a preference_store table, where each row holds category, key, value,
 * update_time and data_type. Values are saved as text together with the ValueType name. Writes
 * replace the row and put the original typed value into an in-memory map keyed by category and
 * key. Reads check that map first and query the table only on a miss, parsing the text back to the
 * requested type and caching the result. The typed put and get pairs all funnel into one private
 * put and one private get. getAll reads the table directly and parses each row by its stored
 * data_type.
 */
package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PreferenceStoreDataAccess
{
    /**
     * The constant names are used verbatim as column names in the SQL strings and ContentValues,
     * so renaming one changes the queries.
     */
    enum Column
    {
        category,
        key,
        value,
        update_time,
        data_type
    }

    /**
     * These names are written to data_type and read back with valueOf in getAll, so renaming a
     * constant breaks reading rows already stored.
     */
    enum ValueType
    {
        Long,
        Boolean,
        Float,
        String
    }

    private DatabaseWrapper database;
    /**
     * Holds parsed objects under the key built by cacheKey. Entries are only added or overwritten,
     * never removed.
     */
    private Map<String, Object> cache;

    public PreferenceStoreDataAccess()
    {
        cache = new ConcurrentHashMap<String, Object>();
        database = ComponentFactory.getComponent(WidgetService.class).getStore();
    }

    /**
     * A cache hit answers true without touching the database. On a miss, any row for the pair
     * counts, and a query error leaves the answer false.
     */
    public boolean contains(String category, String key)
    {
        Cursor cursor = null;
        boolean contains = false;

        if (!cache.containsKey(cacheKey(category, key)))
        {
            String query = "SELECT * FROM preference_store" + " WHERE " + Column.category + "=?" + " AND " + Column.key + "=?";

            try
            {
                cursor = database.rawQuery(query, new String[] { category, key });

                if (cursor != null && cursor.getCount() > 0)
                {
                    contains = true;
                }
            }
            catch (Exception e)
            {
                Logger.e("PreferenceStoreDataAccess", "Exception while checking contains: " + category + " " + key, e);
            }
            finally
            {
                CursorUtils.closeQuietly(cursor);
            }
        }
        else
        {
            contains = true;
        }

        return contains;
    }

    public void putLong(String category, String key, Long value)
    {
        put(category, key, value, ValueType.Long);
    }

    /**
     * The returned Object is unboxed. A null default with nothing stored throws
     * NullPointerException, and a cached value of another type, for example from putString on the
     * same key, throws ClassCastException.
     */
    public long getLong(String category, String key, Long defaultValue)
    {
        return (Long)get(category, key, defaultValue, ValueType.Long);
    }

    public void putFloat(String category, String key, Float value)
    {
        put(category, key, value, ValueType.Float);
    }

    public float getFloat(String category, String key, Float defaultValue)
    {
        return (Float)get(category, key, defaultValue, ValueType.Float);
    }

    public void putString(String category, String key, String value)
    {
        put(category, key, value, ValueType.String);
    }

    public String getString(String category, String key, String defaultValue)
    {
        return (String)get(category, key, defaultValue, ValueType.String);
    }

    public void putBoolean(String category, String key, Boolean value)
    {
        put(category, key, value, ValueType.Boolean);
    }

    public boolean getBoolean(String category, String key, Boolean defaultValue)
    {
        return (Boolean)get(category, key, defaultValue, ValueType.Boolean);
    }

    /**
     * value.toString() runs first, so a null value throws before anything is written. The cache is
     * updated only after the replace call.
     */
    private void put(String category, String key, Object value, ValueType type)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.category.name(), category);
        contentValues.put(Column.key.name(), key);
        contentValues.put(Column.value.name(), value.toString());
        contentValues.put(Column.update_time.name(), System.currentTimeMillis());
        contentValues.put(Column.data_type.name(), type.name());

        database.replace("preference_store", null, contentValues);

        Logger.v("PreferenceStoreDataAccess", "replaced " + category + " : " + key);

        // Caches the caller's typed object, not the text. For example, putLong of 5 caches Long 5
        // while the row holds "5".
        cache.put(cacheKey(category, key), value);
    }

    /**
     * type is used only to parse text on a cache miss. A cached object is returned as it is,
     * whatever type is asked for.
     */
    private Object get(String category, String key, Object defaultValue, ValueType type)
    {
        Cursor cursor = null;
        String fullKey = cacheKey(category, key);
        Object value = defaultValue;

        if (cache.containsKey(fullKey))
        {
            Logger.v("PreferenceStoreDataAccess", "from cache: " + fullKey);
            value = cache.get(fullKey);
        }
        else
        {
            String query = "SELECT * FROM preference_store" + " WHERE " + Column.category + "=?" + " AND " + Column.key + "=?";

            try
            {
                cursor = database.rawQuery(query, new String[] { category, key });

                // With no matching row, value keeps the caller's default and nothing is cached, so
                // the next call queries again.
                if (CursorUtils.hasRows(cursor))
                {
                    if (cursor.moveToFirst())
                    {
                        String val = cursor.getString(cursor.getColumnIndex(Column.value.name()));

                        Logger.v("PreferenceStoreDataAccess", "get() put cache: " + fullKey);

                        // Text that does not parse, such as "abc" for Long, throws
                        // NumberFormatException. It is caught below, so the default is returned
                        // and nothing is cached.
                        Object parsedValue = parseValue(type, val);

                        cache.put(fullKey, parsedValue);

                        value = parsedValue;
                    }
                }
            }
            catch (Exception e)
            {
                Logger.e("PreferenceStoreDataAccess", "Exception getting value from preference_store db for: " + category + " " + key, e);
            }
            finally
            {
                CursorUtils.closeQuietly(cursor);
            }
        }

        return value;
    }

    private String cacheKey(String category, String key)
    {
        // For example, category "ui" and key "theme" give "ui_theme".
        return category + "_" + key;
    }

    /**
     * Boolean gives true only for "true" in any case, and false for anything else. String falls to
     * default and returns the text unchanged.
     */
    private Object parseValue(ValueType type, String s)
    {
        Object result = s;
        switch (type)
        {
            case Boolean:
                result = Boolean.parseBoolean(s);
                break;
            case Float:
                result = Float.parseFloat(s);
                break;
            case Long:
                result = Long.parseLong(s);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Reads straight from the table, neither consulting nor filling the cache. A bad data_type or
     * unparsable value throws, and the catch then returns only the rows read before it.
     */
    public Map<String, Object> getAll(String category)
    {
        Cursor cursor = null;
        String query = "SELECT * FROM preference_store" + " WHERE " + Column.category + "=?";

        Map<String, Object> results = new HashMap<String, Object>();

        try
        {

            cursor = database.rawQuery(query, new String[] { category });

            if (CursorUtils.hasRows(cursor))
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String key = cursor.getString(cursor.getColumnIndex(Column.key.name()));
                        String val = cursor.getString(cursor.getColumnIndex(Column.value.name()));
                        String valueType = cursor.getString(cursor.getColumnIndex(Column.data_type.name()));

                        // If rows repeat a key, the later one overwrites the earlier one in the
                        // map.
                        results.put(key, parseValue(ValueType.valueOf(valueType), val));
                    } while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            Logger.e("PreferenceStoreDataAccess", "Exception getting all data for: " + category, e);
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }

        return results;
    }
}
