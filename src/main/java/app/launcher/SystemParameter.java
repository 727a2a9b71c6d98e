/*
 * Holds one system parameter's key, with its value both as text and as an int, plus a type string.
 * Only the key has a getter; the other fields are seen through toString. The StorageKind and
 * AggregationType enums are nested here.
 */
package app.launcher;

public final class SystemParameter
{
    public static enum StorageKind {
        AGG,
        TABLE_COLUMN
    }
    public static enum AggregationType {
        DAILY_AGG,
        DEVICEHEALTH_AGG,
        APP_IS_LAUNCHABLE,
        LOCATION_AGG
    }

    private String key;
    private String valueAsText;
    private int valueAsInt;
    private String type;

    public String getKey()    { return this.key; }
    public void setKey(String key)    { this.key = key; }
    public void setValueAsText(String value) { this.valueAsText = value; }
    public void setValueAsInt(int value) { this.valueAsInt = value; }
    public void setType(String type)    { this.type = type; }

    @Override
    public String toString() {
        return "SystemParameter [key=" + key + ", valueAsText=" + valueAsText + ", valueAsInt=" + valueAsInt + ", type=" + type + "]";
    }


}
