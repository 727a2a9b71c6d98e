/*
 * Returns the label of the recommended app from OnBoardManager.getCoolApp. When no app is
 * available, it logs a warning and returns an empty string, so the placeholder becomes blank text.
 */
package app.launcher;

import android.content.Context;

public class RecAppNameVariable implements ValueProvider {
    private final Context context;

    public RecAppNameVariable(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        OnBoardManager coolAppManager = ComponentFactory.getComponent(OnBoardManager.class);
        AppInfo appInfo = coolAppManager.getCoolApp();
        if (appInfo == null) {
            Logger.w("RecAppNameVariableImpl", "can not get recommended app!");
            return "";
        }

        return appInfo.getLabel();
    }
}
