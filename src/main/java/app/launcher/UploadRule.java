/*
 * Serializable key and value string pair, set through the setters in the constructor and returned
 * unchanged.
 */
package app.launcher;

import java.io.Serializable;

public class UploadRule implements Serializable {

    private String key;
    private String value;

    /**
     * Accepts null for either string; no check is made.
     */
    public UploadRule(final String key, final String value) {
        setKey(key);
        setValue(value);
    }

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
