/*
 * Reports AppService's count of active risk apps as a decimal string, using the context kept since
 * construction.
 */
package app.launcher;

import android.content.Context;

public class ResourceCountProvider implements ValueProvider {

    private final Context context;

    public ResourceCountProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        int riskApps = AppService.getInstance(context).countActiveRiskApps();
        return "" + riskApps;
    }
}
