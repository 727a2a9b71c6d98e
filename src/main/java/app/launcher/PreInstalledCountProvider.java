/*
 * Reports IconLoader's countUserApps result as a decimal string, taken from the shared component
 * on each call.
 */
package app.launcher;

import android.content.Context;

public class PreInstalledCountProvider implements ValueProvider {

    private final Context context;

    public PreInstalledCountProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        return "" + (ComponentFactory.getComponent(IconLoader.class)).countUserApps();
    }
}
