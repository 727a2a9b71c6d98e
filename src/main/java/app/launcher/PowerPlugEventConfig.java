/*
 * Supplies the power plug storm filter's time window and event limit, both read from AppConfig on
 * each call.
 */
package app.launcher;

public class PowerPlugEventConfig extends EventStormFilter {
    @Override
    public int getWindowSeconds() {
        return AppConfig.getPowerStormCheckDuration();
    }

    @Override
    public int getEventLimit() {
        return AppConfig.getPowerStormCheckOccurrence();
    }
}
