/*
 * Asks the sticky-notification service to refresh one category, taken from the "category"
 * attribute; no intent is sent when that attribute is missing or empty.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.sticky.MobieStickyService;

import java.util.Map;

public class UpdateStickyNotificationAction implements EventAction {

	@Override
	public void execute(EventContext ctx, Map<String, String> attrs) {
		Logger.d("UpdateStickyNotificationAction", "send update sticky notification event.");

		Context context = ctx.getContext();

		String category = attrs.get("category");
		if (!StringUtils.isEmpty(category)) {
			// A non-numeric value throws NumberFormatException out of execute.
			int notificationCategory = Integer.parseInt(category);

			// refresh sticky information
			Intent intent = new Intent();
			intent.setAction("UPDATE_STICKY");
			intent.putExtra("STICKY_CATEGORY", notificationCategory);
			intent.setClass(context, MobieStickyService.class);
			context.startService(intent);
		}
	}
}
