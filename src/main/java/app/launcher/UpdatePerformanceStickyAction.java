/*
 * Checks memory usage and tells the sticky-notification service to refresh its performance entry
 * only when the good/bad status has flipped since the last check. The last status is kept in the
 * default shared preferences under "previous_perf_status".
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvolio.mobilemd.sticky.MobieStickyService;

import app.launcher.StickyNotificationManager.StickyCategory;

import java.util.Map;

public class UpdatePerformanceStickyAction implements EventAction {

	@Override
	public void execute(final EventContext ctx, final Map<String, String> attrs) {

		final int memoryUsagePercent = CachedProcessKiller.getInstance().getMemoryUsagePercent();
		// Anything at or above 15 counts as good.
		final boolean perfGood = memoryUsagePercent >= 15;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getContext());

		// check whether perf status has changed
		final boolean previousPerfStatus = prefs.getBoolean("previous_perf_status", true);

		if (perfGood != previousPerfStatus) {
			String param;
			// "0" is sent for good performance and "1" for bad.
			if (perfGood) {
				param = "0";
			} else {
				param = "1";
			}

			sendStickyUpdate(ctx.getContext(), StickyCategory.PERFORMANCE.getCode(), param);

			// Saved only after the update is sent, so the stored value tracks the last status
			// reported.
			prefs.edit().putBoolean("previous_perf_status", perfGood).apply();
		}
	}

	/**
	 * Send sticky update intent.
	 *
	 * @param context
	 *            The context.
	 * @param category
	 *            The category.
	 * @param param
	 *            The additional param.
	 */
	private void sendStickyUpdate(final Context context, final int category, final String param) {
		Intent intent = new Intent();
		intent.setAction("UPDATE_STICKY");
		intent.putExtra("STICKY_CATEGORY", category);
		intent.putExtra("STICKY_PARAM", param);
		intent.setClass(context, MobieStickyService.class);
		context.startService(intent);
	}
}
