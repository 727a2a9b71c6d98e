/*
 * Reports AppService's count of launchable apps with permissions as a decimal string on each call.
 */
package app.launcher;

import android.content.Context;

public class ResourceUsageProvider implements ValueProvider {

    private final Context context;

    public ResourceUsageProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        int launchableApps = AppService.getInstance(context).countLaunchableWithPermission();
        return "" + launchableApps;
    }
}
