package app.launcher;

import java.util.Map;

/**
 * Holds when the user has opted in to usage data upload.
 */
public class UploadOptInCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        // Params are ignored; only the stored consent counts.
        return ConsentChecker.isOptedIn(conditionContext.getContext());
    }
}
