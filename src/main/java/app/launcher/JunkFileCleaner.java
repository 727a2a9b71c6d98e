/*
 * Frees internal storage by asking the system PackageManager, through reflection, to clear app
 * caches. A lazily created singleton holds the package manager and a shared lock. freeStorage
 * calls freeStorageAndNotify with a target free size and then blocks on the lock until a
 * CacheClearObserver callback records its thread and notifies. It then reports how many KB of free
 * space were gained.
 */
package app.launcher;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class JunkFileCleaner {

	private static JunkFileCleaner instance = null;

	/**
	 * The instance is created on the first call; the check is not synchronized.
	 */
	public static JunkFileCleaner getInstance() {
		if (instance == null) {
			instance = new JunkFileCleaner();
		}
		return instance;
	}

	private PackageManager packageManager = ApplicationMobileMD.getAppContext().getPackageManager();
	/**
	 * Stays null when the runtime class has no such method, because the failure is only logged.
	 */
	private Method cacheDeleteMethod = null;

	/**
	 * One lock is shared by freeStorage and every CacheClearObserver of this instance for wait and
	 * notify.
	 */
	private final Object lock = new Object();

	private JunkFileCleaner() {
		try {
			this.cacheDeleteMethod = packageManager.getClass().getMethod(
					"deleteApplicationCacheFiles",
					new Class[] { String.class,
							IPackageDataObserver.class });
		}catch (NoSuchMethodException e) {
			Logger.e("CleanJunkFile", "Failed to init the Method," + e.getMessage());
		}
	}

	public long freeStorage(long requiredSize) {

		long totalCleaned;

		long availableBefore = StorageManager.getInternalStorageInfo().getFree();

		long beforeCleanInKB = availableBefore / 1024;

		// Target free space is current free plus required, e.g. 500 MB free and 200 MB required
		// asks for 700 MB free.
		long expectedAvailableSize = availableBefore + requiredSize;

		//Overflow check
		if (requiredSize >= Long.MAX_VALUE - availableBefore) {
			expectedAvailableSize = Long.MAX_VALUE;
		}

		try {
			// succeeded starts false and is replaced by the value the callback receives.
			JunkFileCleaner.CacheClearObserver observer = new JunkFileCleaner.CacheClearObserver(false);
			Class[] types = new Class[]{ long.class, IPackageDataObserver.class};
			
			Method method = packageManager.getClass().getMethod("freeStorageAndNotify", types);
			// Any exception thrown by the invoked method arrives wrapped in
			// InvocationTargetException.
			method.invoke(packageManager, expectedAvailableSize, observer);

			// A null waiting thread means the callback has not run yet. The check is made while
			// holding the lock so the notify cannot be missed, and the wait has no timeout.
			synchronized (lock)
			{
					while (observer.getWaitingThread() == null) {
						lock.wait();
					}
					observer.getWaitingThread();
			}

		}
		catch (IllegalArgumentException e) {

			Logger.e("CleanJunkFile", "** Failed to clean the cache for package[" + expectedAvailableSize + "]," + e.getMessage());
		}
		catch (IllegalAccessException e) {
			Logger.e("CleanJunkFile", "** Failed to clean the cache for package[" + expectedAvailableSize + "]," + e.getMessage());
		}
		catch (InvocationTargetException e) {
			Logger.e("CleanJunkFile", "** Failed to clean the cache for package[" + expectedAvailableSize + "]," + e.getMessage());
		}
		catch (InterruptedException e) {
			Logger.e("CleanJunkFile", "** Failed to clean the cache for package[" + expectedAvailableSize + "]," + e.getMessage());
		}
		catch (NoSuchMethodException e) {
			Logger.e("CleanJunkFile", "** Failed to clean the cache for package[" + expectedAvailableSize + "]," + e.getMessage());
		}

		// Each reading is divided to KB before subtracting, e.g. 1,048,576 bytes before and
		// 2,097,152 after gives 2048 - 1024 = 1024 KB; the result can be zero or negative when
		// nothing was freed.
		totalCleaned = StorageManager.getInternalStorageInfo().getFree() / 1024 - beforeCleanInKB;

		Logger.i("CleanJunkFile", "** Total cleaned app cache size is: [" + totalCleaned + " KB]");
		return totalCleaned;
	}

	/**
	 * Non-static inner class so the callback can reach the enclosing instance's lock.
	 */
	public class CacheClearObserver extends IPackageDataObserver.Stub {

		boolean succeeded = false;
		Thread waitingThread = null;
		public CacheClearObserver(boolean succeeded) {
			this.succeeded = succeeded;
		}

		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) {
			this.succeeded = succeeded;
			Logger.i("CleanJunkFile", "Cached for pacakge[" + packageName + "], success? " + succeeded);
			
			// Set before notifying, because freeStorage's loop only exits once this is non-null.
			waitingThread = Thread.currentThread();
			synchronized (lock)
			{
				// Java requires holding the lock to call notify; it wakes one thread waiting in
				// freeStorage.
				lock.notify();
			}
		}

		Thread getWaitingThread() {
			return waitingThread;
		}
	}

}
