/*
 * Holds a date and a value kept as text. setValue concatenates any object into text, so null
 * becomes "null", which getTextAsInt rejects with NumberFormatException.
 */
package app.launcher;

import java.util.Date;

public class DataHolder
{
    private Date date;
    private String text;

    protected Date getDate() {
        return this.date;
    }

    public void setDate(Date val) {
        this.date = val;
    }

    protected String getText() {
        return this.text;
    }

    protected Integer getTextAsInt() {
        return Integer.valueOf(text);
    }

    public void setValue(Object obj) {
        this.text = "" + obj;
    }
}
