package app.launcher;

/**
 * A DB purge entry: the table (label), its time column or an SQL statement (detail), and the days
 * to keep (count; -99 runs the detail as SQL).
 */
public class LabeledValue {

    private final String label;
    private final String detail;
    /**
     * The marker -99 makes detail run as SQL; any other value is the number of days to keep.
     */
    private final int count;

    public LabeledValue(String label, String detail, int count) {
        this.label = label;
        this.detail = detail;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public int getCount() {
        return count;
    }
}
