/*
 * Adapts the SharedPreferences interface to PreferenceStoreDataAccess, using this object's name as
 * the category for every read and write. Editor puts write through immediately, so commit and
 * apply have nothing left to do, and commit reports success. String sets, remove and change
 * listeners throw UnsupportedOperationException. ints travel through the long path.
 */
package app.launcher;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

class StorePreferences implements SharedPreferences
{
    private String name = "DEFAULT";
    /**
     * Every edit() call returns this same editor.
     */
    private StoreEditor editor = new StoreEditor();
    private PreferenceStoreDataAccess dataAccess;

    StorePreferences(String name, PreferenceStoreDataAccess dataAccess)
    {
        this.name = name;
        this.dataAccess = dataAccess;
    }

    @Override
    public Map<String, ?> getAll()
    {
        return dataAccess.getAll(name);
    }

    @Override
    public String getString(String key, String defValue)
    {
        return dataAccess.getString(name, key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getInt(String key, int defValue)
    {
        // ints share the Long storage. The cast keeps the low 32 bits, so a value of 4294967297
        // stored through putLong reads back as 1.
        return (int)dataAccess.getLong(name, key, Long.valueOf(defValue));
    }

    @Override
    public long getLong(String key, long defValue)
    {
        return dataAccess.getLong(name, key, Long.valueOf(defValue));
    }

    @Override
    public float getFloat(String key, float defValue)
    {
        return dataAccess.getFloat(name, key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue)
    {
        return dataAccess.getBoolean(name, key, defValue);
    }

    @Override
    public boolean contains(String key)
    {
        return dataAccess.contains(name, key);
    }

    @Override
    public Editor edit()
    {
        return editor;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Each put is written to the data access layer as soon as it is called, instead of being held
     * until commit.
     */
    class StoreEditor implements SharedPreferences.Editor
    {
        private StoreEditor()
        {
        }

        @Override
        public Editor putString(String key, String value)
        {
            dataAccess.putString(name, key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Editor putInt(String key, int value)
        {
            dataAccess.putLong(name, key, Long.valueOf(value));
            return this;
        }

        @Override
        public Editor putLong(String key, long value)
        {
            dataAccess.putLong(name, key, Long.valueOf(value));
            return this;
        }

        @Override
        public Editor putFloat(String key, float value)
        {
            dataAccess.putFloat(name, key, Float.valueOf(value));
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value)
        {
            dataAccess.putBoolean(name, key, Boolean.valueOf(value));
            return this;
        }

        @Override
        public Editor remove(String key)
        {
            throw new UnsupportedOperationException();
        }

        /**
         * Deletes nothing; values already written stay in the table and cache.
         */
        @Override
        public Editor clear()
        {
            return this;
        }

        @Override
        public boolean commit()
        {
            // Always true, since each put has already been written by the time commit is called.
            return true;
        }

        @Override
        public void apply()
        {
        }

    }
}
