package app.launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * How a pie chart is drawn: the slice colours, matched to the values by index, and which texts
 * are shown.
 */
public class PieChartConfig {
    /**
     * Slice i is drawn with the value at index i of the PieDataSet, so colours must be added in
     * value order.
     */
    private List<SliceColor> slices = new ArrayList<SliceColor>();
    /**
     * Stays 0 until set, which as an ARGB colour is transparent.
     */
    private int labelColor;
    /**
     * All texts are shown unless turned off.
     */
    private boolean showLegend = true;
    private boolean showValues = true;
    private boolean showPercent = true;
    private boolean showLabels = true;

    public void addSlice(SliceColor slice) {
        slices.add(slice);
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setShowValues(boolean showValues) {
        this.showValues = showValues;
    }

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    /**
     * Returns the live list, so adding to it adds slices.
     */
    List<SliceColor> getSlices() {
        return slices;
    }

    int getLabelColor() {
        return labelColor;
    }

    boolean isShowLegend() {
        return showLegend;
    }

    boolean isShowValues() {
        return showValues;
    }

    boolean isShowPercent() {
        return showPercent;
    }

    boolean isShowLabels() {
        return showLabels;
    }
}
