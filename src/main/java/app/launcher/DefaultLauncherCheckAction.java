package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Tracks whether Mobie is the default launcher in the "Install" preferences: the time it became
 * default is stored under MobieLauncherSetTime; when it stops being default, that time is
 * cleared and a DEFAULT_LAUNCHER_CLEARED alert is added.
 */
public class DefaultLauncherCheckAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        Context context = ctx.getContext();
        SharedPreferences prefs = ComponentFactory.getComponent(PreferencesManager.class).getPreferences("Install");
        long setTime = prefs.getLong("MobieLauncherSetTime", 0);
        boolean isDefault = LauncherUtils.isDefaultLauncher(context);
        Logger.d("DefaultLauncherCheckAction", "default|setTime:" + isDefault + "|" + setTime);

        if (isDefault && setTime == 0) {
            prefs.edit().putLong("MobieLauncherSetTime", System.currentTimeMillis()).apply();
        } else if (!isDefault && setTime != 0) {
            prefs.edit().putLong("MobieLauncherSetTime", 0).apply();
            Alert alert = new Alert();
            alert.setCategory(Alert.AlertCategory.DEFAULT_LAUNCHER_CLEARED);
            alert.setPriority(2);
            alert.setTriggerEvent(ctx.getIntent().getAction());
            ComponentFactory.getComponent(AlertManager.class).addAlert(Alert.AlertChannel.BACKEND, alert);
        }
    }
}
