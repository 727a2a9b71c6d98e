/*
 * Reports the shared IconLoader's cache size as a decimal string, looked up from ComponentFactory
 * afresh on every getValue call.
 */
package app.launcher;

import android.content.Context;

public class AppCountProvider implements ValueProvider {

    private final Context context;

    public AppCountProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        IconLoader iconLoader = ComponentFactory.getComponent(IconLoader.class);
        return "" + iconLoader.getCacheSize();
    }
}
