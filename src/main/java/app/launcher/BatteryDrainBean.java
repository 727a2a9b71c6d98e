/*
 * Serializable value of a battery drain: a duration, a level and a description. The three-argument
 * constructor sets all three, and there are no setters, so an object built with the empty
 * constructor keeps 0, 0 and null.
 */
package app.launcher;

import java.io.Serializable;

public class BatteryDrainBean implements Serializable {

    private long drainDuration;
    private int drainLevel;
    private String description;


    public String getDescription() {
        return description;
    }

    public BatteryDrainBean() {
    }

    public BatteryDrainBean(long drainDuration, int drainLevel, String description) {
        this.drainDuration = drainDuration;
        this.drainLevel = drainLevel;
        this.description = description;
    }

    public long getDrainDuration() {
        return drainDuration;
    }

    public int getDrainLevel() {
        return drainLevel;
    }

    @Override
    public String toString() {
        // The description is left out of the printed form.
        return "BatteryDrainBean [drainDuration=" + drainDuration +
                ", drainLevel=" + drainLevel + "]";
    }
}
