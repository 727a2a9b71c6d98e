/*
 * Start and end dates, with a duration computed from them in whole seconds.
 */
package app.launcher;

import java.util.Date;

public class TimeRange extends TimeRangeBase{
    private Date start;
    private Date end;

    public Date getStart() {
        return start;
    }

    public void setStart(final Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(final Date end) {
        this.end = end;
    }

    /**
     * Integer division truncates toward zero, so 90,999 ms gives 90; an end before start gives a
     * negative result, and a null date throws a NullPointerException.
     */
    public long getDuration() {
        return (end.getTime() - start.getTime()) / 1000;
    }
}
