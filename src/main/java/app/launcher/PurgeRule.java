/*
 * Serializable triple of a label, detail text and a count, filled through the setters in the
 * constructor.
 */
package app.launcher;

import java.io.Serializable;

public class PurgeRule implements Serializable {

    private String label;
    private String detail;
    private int count;

    /**
     * Accepts any values, including null strings and negative counts; since it assigns through
     * public setters, a subclass overriding them would have its versions run during construction.
     */
    public PurgeRule(final String label, final String detail, final int countN) {
        setLabel(label);
        setDetail(detail);
        setCount(countN);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setDetail(final String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
