/*
 * Returns the number of elements in AppService's countAppsAndPermissions array as text, not the
 * sum of its entries.
 */
package app.launcher;

import android.content.Context;

public class ItemCountProvider implements ValueProvider {

    private final Context context;

    public ItemCountProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        AppService appService = AppService.getInstance(context);
        int[] value = appService.countAppsAndPermissions();

        // A null array reports zero.
        if (value == null) {
            return "0";
        }
        return "" + value.length;
    }
}
