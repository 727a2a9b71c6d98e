/*
 * Reports launchable apps with permissions as a whole percentage of the IconLoader cache size,
 * followed by a percent sign.
 */
package app.launcher;

import android.content.Context;

public class ResourceRatioProvider implements ValueProvider {

    private final Context context;

    public ResourceRatioProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        int value = AppService.getInstance(context).countLaunchableWithPermission();
        int scale = ComponentFactory.getComponent(IconLoader.class).getCacheSize();
        StringBuilder builder = new StringBuilder();
        // An empty cache gives 0% without calling percentOf; the int cast drops any fraction of
        // its result.
        int percent = scale == 0 ? 0 : (int) DataUsageUtils.percentOf(value, scale);
        builder.append(percent).append("%");
        return builder.toString();
    }
}
