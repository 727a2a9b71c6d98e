/*
 * Callback that receives a new on/off value when it changes.
 */
package app.launcher;

public interface BooleanListener {
    void onChanged(boolean enabled);
}
