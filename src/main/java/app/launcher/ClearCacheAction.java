/*
 * Frees junk-file storage, caches the formatted amount in default shared preferences under
 * cleared_cache, and appends it with the device model to the event's resource_params. A toast
 * shows the amount when the intent asks for it. The stored value "-1" means nothing is cached, so
 * the cleaner runs only in that case (the default, or after ResetCacheSizeAction); otherwise the
 * cached string is reused.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;

import java.util.Map;

public class ClearCacheAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		String clearedCacheSize = getClearedCacheSize();
		final Context context = eventContext.getContext();

		if (getClearedCacheSize().equals("-1")) {
			// The freed amount is multiplied by 1024 before DataSize.fromBytes, so it is treated
			// as a count of kilobytes.
			long freedStorage = JunkFileCleaner.getInstance().freeStorage(Long.MAX_VALUE);

			DataSize freedStorageDataSize = DataSize.fromBytes(freedStorage * 1024);
			clearedCacheSize = freedStorageDataSize.format(context, "%.1f");
			setClearedCacheSize(clearedCacheSize);
		}
		Logger.i("ClearCacheAction", "cleared cache size is " + clearedCacheSize);

		eventContext.getParams().put(ResultVariable.cacheSize.name(), clearedCacheSize);
		String resourceParams = eventContext.getParams().get("resource_params");
		String machineName = DataUsageUtils.getDeviceModel(context);
		// Builds "existing|size of |model". Example: existing "x" and size "12.0 MB" give "x|12.0
		// MB of |model". An empty, negative or 0.0 size is left out, giving "x||model", or
		// "|model" when nothing existed.
		if (resourceParams != null && !resourceParams.equals("")) {
			resourceParams += "|";
		} else {
			resourceParams = "";
		}
		if (StringUtils.isEmpty(clearedCacheSize) || clearedCacheSize.startsWith("-") || clearedCacheSize.startsWith("0.0"))
			Logger.w("ClearCacheAction", "invalid freed storage: " + clearedCacheSize);
		else {
			resourceParams += clearedCacheSize + " of ";
		}
		resourceParams += ("|" + machineName);
		eventContext.getParams().put("resource_params", resourceParams);

		Bundle bundle = eventContext.getIntent().getExtras();
		if (bundle != null) {
			boolean isAlert = bundle.getBoolean(ConditionKeys.StateKey.clearCacheManually.name());

			if (isAlert) {

				final String message = context.getResources().getString(R.string.clear_cache_size, clearedCacheSize);

				// Posting to the main Looper lets the toast show even when execute runs on another
				// thread.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	public static String getClearedCacheSize() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationMobileMD
				.getAppContext());
		return sharedPreferences.getString("cleared_cache", "-1");
	}

	public static void setClearedCacheSize(String size) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationMobileMD
				.getAppContext());
		// commit() writes synchronously, so the value is stored before the caller continues.
		sharedPreferences.edit().putString("cleared_cache", size).commit();
	}

}
