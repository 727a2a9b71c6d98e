/*
 * Component that hands out the usage store; its private constructor means only FACTORY creates it.
 * getUsageStore and getBackupUsageStore both return AppUsageDbAccess.getInstance for the same
 * stored context.
 */
package app.launcher;

import android.content.Context;

public final class UsageStoreProvider {
    private Context context;

    private UsageStoreProvider(Context context) {
        this.context = context;
    }

    static final SingletonFactory<UsageStoreProvider> FACTORY = new SingletonFactory<UsageStoreProvider>() {
        @Override
        protected UsageStoreProvider createInstance(Context context) {
            return create(context);
        }

        protected UsageStoreProvider create(Context context) {
            return new UsageStoreProvider(context);
        }
    };

    public UsageStore getUsageStore() {
        return AppUsageDbAccess.getInstance(context);
    }

    public UsageStore getBackupUsageStore() {
        return AppUsageDbAccess.getInstance(context);
    }
}
