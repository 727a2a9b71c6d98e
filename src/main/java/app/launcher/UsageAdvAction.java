/*
 * Saves the current device state through a new DeviceStateManager built on the event's context;
 * attributes are ignored.
 */
package app.launcher;

import android.content.Context;

import java.util.Map;

public class UsageAdvAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Context context = ctx.getContext();

        new DeviceStateManager(context).saveState();
    }

}
