/*
 * Formats countUserApps over the IconLoader cache size as percentage text through
 * DataUsageUtils.percentHtmlText, passing null as its third argument; both counts are read on each
 * call.
 */
package app.launcher;

import android.content.Context;

public class PreInstalledPercentageProvider implements ValueProvider {

    private final Context context;

    public PreInstalledPercentageProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        int total = (ComponentFactory.getComponent(IconLoader.class)).countUserApps();
        int scale = (ComponentFactory.getComponent(IconLoader.class)).getCacheSize();
        String str = DataUsageUtils.percentHtmlText(total, scale, null);
        return str;
    }
}
