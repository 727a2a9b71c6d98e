package app.launcher;

/**
 * One onboarding event rule from the policy: event key, enabled flag, day and offset.
 */
public class ActionInfo {
    private final String key;
    private final boolean enabled;
    private final int day;
    private final int offset;

    /**
     * Immutable: every field is final and set only here. Day and offset are kept as given, without
     * any range check.
     */
    public ActionInfo(String key, boolean enabled, int day, int offset) {
        this.key = key;
        this.enabled = enabled;
        this.day = day;
        this.offset = offset;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDay() {
        return day;
    }

    public int getOffset() {
        return offset;
    }
}
