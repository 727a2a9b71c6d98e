/*
 * Formats the active risk app count over the IconLoader cache size as percentage text through
 * DataUsageUtils.percentHtmlText, with a null third argument.
 */
package app.launcher;

import android.content.Context;

public class ResourceRatioFormatProvider implements ValueProvider {

    private final Context context;

    public ResourceRatioFormatProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        int value = AppService.getInstance(context).countActiveRiskApps();
        int scale = ComponentFactory.getComponent(IconLoader.class).getCacheSize();
        String str = DataUsageUtils.percentHtmlText(value, scale, null);
        return str;
    }
}
