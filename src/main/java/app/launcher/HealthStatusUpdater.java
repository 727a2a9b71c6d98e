/*
 * Callbacks that recompute performance state and then redraw its row.
 */
package app.launcher;

public interface HealthStatusUpdater {
    void updatePerformance();
    void refreshPerformanceRow();
}
