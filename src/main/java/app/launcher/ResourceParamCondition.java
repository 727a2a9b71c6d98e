/*
 * Appends the active risk app count to the pipe-separated "resource_params" value in the context
 * params, and passes only when that count is nonzero.
 */
package app.launcher;

import java.util.Map;

public class ResourceParamCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {

        String value = conditionContext.getParams().get("resource_params");
        int risk = AppService.getInstance(conditionContext.getContext()).countActiveRiskApps();
        if(risk == 0) {
            conditionContext.getParams().put("resource_params", value);
            return false;
        }

        if(value != null && !value.equals("")) {
            // Example: an existing "3" with 2 risk apps becomes "3|2"; a null or empty value
            // starts afresh.
            value = value + "|" + risk;
        } else {
            value = "" + risk;
        }

        conditionContext.getParams().put("resource_params", value);
        return true;
    }
}
