/*
 * Battery level sample with a flag that marks the first sample of a segment, as set when the
 * diagnostic service builds its level list.
 */
package app.launcher;

public class BatteryLevel extends BatteryLevelItem {

    private boolean isStart = false;

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }



    @Override
    public String toString() {
        return "BatteryLevel [isStart=" + isStart + ", BatteryLevelData=" + super.toString() + "]";
    }
}
