package app.launcher;

/**
 * One entry of a policy map, e.g. a table name and its upload rule.
 */
public class KeyValue {

    /**
     * Both fields are set only in the constructor, with no null checks.
     */
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
