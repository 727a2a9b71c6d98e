/*
 * Counts preinstalled apps as the IconLoader cache size minus the number of user apps. For
 * example, 120 cached and 45 user apps give "75".
 */
package app.launcher;

import android.content.Context;

public class PreInstalledAppCountVariable implements ValueProvider {
    private final Context context;

    public PreInstalledAppCountVariable(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        int count = ComponentFactory.getComponent(IconLoader.class).getCacheSize()
                - ComponentFactory.getComponent(IconLoader.class).countUserApps();
        return count + "";
    }
}
