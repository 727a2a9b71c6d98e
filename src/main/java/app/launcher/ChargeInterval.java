/*
 * TimeRange plus the battery level change over it; toString calls getDuration, so it throws a
 * NullPointerException if start or end is unset.
 */
package app.launcher;

import java.io.Serializable;

public class ChargeInterval extends TimeRange implements Serializable {

    private int deltaLevel;

    public int getDeltaLevel() {
        return deltaLevel;
    }

    public void setDeltaLevel(final int deltaLevel) {
        this.deltaLevel = deltaLevel;
    }

    @Override
    public String toString() {
        return "Duration [start=" + getStart() + ", end=" + getEnd() +
                ", duration=" + getDuration() + ", deltaLevel=" + getDeltaLevel() + "]";
    }
}
