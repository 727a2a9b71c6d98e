/*
 * Extends AppGroupManager with carrier and favorites groups and their sync calls; FACTORY builds
 * each instance as a CustomizeableAppCollectionImpl.
 */
package app.launcher;

import android.content.Context;

public interface RecommZoneManager extends AppGroupManager {

    static final SingletonFactory<RecommZoneManager> FACTORY = new SingletonFactory<RecommZoneManager>() {
        @Override
        protected RecommZoneManager createInstance(Context context) {
            return newRecommZoneManager(context);
        }

        protected RecommZoneManager newRecommZoneManager(final Context context) {
            return new CustomizeableAppCollectionImpl(context);
        }
    };



    /**
     * The shown implementation returns null when no carrier group can be built.
     */
    AppGroup getCarrierGroup();

    AppGroup getFavoritesGroup();

    void syncCarrierGroup();

    void syncFavoritesGroup();
}
