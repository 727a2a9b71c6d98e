package app.launcher;

/**
 * Receives storm start and stop notices for the action it is registered under in
 * EventStormFilterRegistry.
 */
public interface StormListener {

    public void onStormStarted(ConditionContext event);
    public void onStormStopped(ConditionContext event);

}
