package app.launcher;

import java.util.Map;

/**
 * Opens this app's store page so the user can rate it.
 */
public class RatingMoibeAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        // Always this app's own package, whatever the params hold.
        AppListParser.openMarketPage(ctx.getContext(), ctx.getContext().getPackageName());
    }
}
