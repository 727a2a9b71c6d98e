package app.launcher;

import android.content.ContentValues;

/**
 * Collects the columns of one DCEvent2 row. Collectors run on several threads, so every access is
 * synchronized. Null values are left out.
 */
public class ValuesBuilder {

    /**
     * Kept as given, so the caller's object sees every put.
     */
    private final ContentValues values;

    public ValuesBuilder(ContentValues values) {
        this.values = values;
    }

    /**
     * Numbers, strings, booleans and byte arrays keep their type; other objects are stored as their
     * text.
     */
    public synchronized ValuesBuilder put(String key, Object value) {
        // Skipping null leaves any earlier value for the key in place instead of clearing it.
        if (value == null) {
            return this;
        }
        // The casts pick the matching typed put. Byte, Character and other types fall to the text
        // branch.
        if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
        return this;
    }

    /**
     * A copy, so later puts do not change the returned values.
     */
    public synchronized ContentValues build() {
        return new ContentValues(values);
    }
}
