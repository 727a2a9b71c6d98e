/*
 * Formats the preinstalled share of cached apps as HTML percent text through
 * DataUsageUtils.percentHtmlText. The cache size is the total, and the cache size minus user apps
 * is the count, e.g. 75 of 120.
 */
package app.launcher;

import android.content.Context;

public class PreInstalledAppPercentageVariable implements ValueProvider {
    private final Context context;

    public PreInstalledAppPercentageVariable(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        int total = ComponentFactory.getComponent(IconLoader.class).getCacheSize();
        int count = total - ComponentFactory.getComponent(IconLoader.class).countUserApps();
        String ret = DataUsageUtils.percentHtmlText(count, total, null);
        return ret;
    }
}
