/*
 * Callbacks that EventStormFilter invokes with the triggering event when a storm starts and when
 * it stops.
 */
package app.launcher;

public interface StormListener {

    public void onStormStarted(EventContext event);
    public void onStormStopped(EventContext event);

}
