package app.launcher;

import java.util.Map;

public class SaveLauncherAppsDataAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Logger.i("SaveLauncherAppsDataAction", "ECA - Store Launcher Apps to DB ...");

        // The package list is logged and stored as a single string under "launcherApps" in the
        // "Install" preferences.
        String apps = AppUtil.getHomeAppPackages(ctx.getContext());
        Logger.i("SaveLauncherAppsDataAction", "All Launchers  ... "  + apps);

        PreferenceDataAccess preferenceDAO = ComponentFactory.getComponent(PreferenceDataAccess.class);
        Preferences pref = preferenceDAO.getPreferences("Install");
        Editor editor = pref.edit();

        // Only putString is called on the editor; nothing in this method commits or applies it.
        editor.putString("launcherApps", apps);
    }

}
