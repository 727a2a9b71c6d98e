/*
 * Returns the label of LauncherUtils' default launcher app. It gives an empty string when there is
 * no default launcher or it has no label.
 */
package app.launcher;

import android.content.Context;

public final class LauncherNameProvider implements ValueProvider {

    private final Context context;

    public LauncherNameProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {

        AppInfo defaultLauncher = LauncherUtils.getDefaultLauncherApp(context);

        String defaultLauncherName = defaultLauncher == null ? "" : defaultLauncher.getLabel();

        if (defaultLauncherName == null) {
            defaultLauncherName = "";
        }

        return defaultLauncherName;
    }
}
