package app.launcher;

import java.util.Map;

/**
 * Turns the location zone on (does nothing when it is on already).
 */
public class ConfigResetAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        // The params are not used.
        LauncherUtils.enableLocationZone(ctx.getContext());
    }
}
