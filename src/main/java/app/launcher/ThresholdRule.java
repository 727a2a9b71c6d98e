/*
 * Rule holding one integer threshold parsed from its value; getPriority is 1 until
 * setEnabled(true), then 5, and getType returns 5.
 */
package app.launcher;

public class ThresholdRule extends AvatarData {
    private int threshold;
    private boolean enabled = false;

    public ThresholdRule(String key, String value) {
        super(key, value);
        if (value != null) {
            // A non-numeric value throws NumberFormatException; a null value leaves threshold 0.
            this.setThreshold(Integer.parseInt(value));
        }
    }

    public void setThreshold(int threshold2) {
        this.threshold = threshold2;
    }

    @Override
    public int getType() {
        return 5;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getPriority() {
        return !this.enabled ? 1 : 5;
    }
}
