package app.launcher;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;

/** The host's package manager reports back when it has freed caches, as the device's does. */
@Implements(PackageManager.class)
public class CacheFreeingPackageManagerShadow extends ShadowPackageManager {

    /**
     * Always reports success at once on the caller's thread, whatever size was asked for.
     */
    @Implementation
    @Override
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        try {
            observer.onRemoveCompleted(null, true);
        } catch (RemoteException e) {
            // The override cannot throw the checked RemoteException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
