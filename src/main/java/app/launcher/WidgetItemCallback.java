/*
 * Callback that receives a DelayedTrigger once an item has loaded.
 */
package app.launcher;

public interface WidgetItemCallback {

    void onItemLoaded(final DelayedTrigger item);
}
