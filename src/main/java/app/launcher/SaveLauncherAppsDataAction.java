/*
 * Records which installed apps act as home launchers: the package string from AppListParser is
 * stored under "launcherApps" in the "Install" preferences, replacing the previous value.
 */
package app.launcher;

import android.content.SharedPreferences;

import java.util.Map;

public class SaveLauncherAppsDataAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Logger.i("SaveLauncherAppsDataAction", "ECA - Store Launcher Apps to DB ...");

        String apps = AppListParser.getHomeAppPackages(ctx.getContext());
        Logger.i("SaveLauncherAppsDataAction", "All Launchers  ... "  + apps);

        PreferencesManager preferenceDAO = ComponentFactory.getComponent(PreferencesManager.class);
        SharedPreferences pref = preferenceDAO.getPreferences("Install");
        SharedPreferences.Editor editor = pref.edit();

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.putString("launcherApps", apps).apply();
    }

}
