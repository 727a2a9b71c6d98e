/*
 * Gives message placeholders the display name of the previous launcher package. It returns an
 * empty string when no previous launcher is recorded or when AppService finds no app data for that
 * package.
 */
package app.launcher;

import android.content.Context;

public final class DefaultLauncherVariable implements ValueProvider {
    private final Context context;

    public DefaultLauncherVariable(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        String previousLauncher = LauncherUtils.getPreviousLauncher();
        if (!StringUtils.isEmpty(previousLauncher)) {
            AppUsageRecord appInfo = AppService.getInstance(context).loadAppDataFromPackage(previousLauncher);
            if (appInfo != null) {
                return appInfo.getDisplayName();
            }
        }
        return "";
    }
}
