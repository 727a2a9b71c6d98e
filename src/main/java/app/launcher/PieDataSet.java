package app.launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Values of a pie chart, one per slice, in drawing order.
 */
public class PieDataSet {
    private String title;
    /**
     * Kept in insertion order. Value i is drawn with slice colour i.
     */
    private List<Float> values = new ArrayList<Float>();

    public PieDataSet(String title) {
        this.title = title;
    }

    public void addValue(float value) {
        values.add(value);
    }

    String getTitle() {
        return title;
    }

    List<Float> getValues() {
        return values;
    }
}
