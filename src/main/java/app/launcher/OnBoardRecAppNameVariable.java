/*
 * Overrides the parent lookup and uses OnBoardManager.findCoolApp instead of getCoolApp. It
 * returns that app's label, or an empty string without a warning log when none is found.
 */
package app.launcher;

import android.content.Context;

public final class OnBoardRecAppNameVariable extends RecAppNameVariable {
    public OnBoardRecAppNameVariable(Context context) {
        super(context);
    }

    @Override
    public String getValue() {
        OnBoardManager coolAppManager = ComponentFactory.getComponent(OnBoardManager.class);
        AppInfo appInfo = coolAppManager.findCoolApp();
        return (appInfo == null) ? "" : appInfo.getLabel();
    }
}
