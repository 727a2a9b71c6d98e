/*
 * Opens AlertsActivity from the event's context and forwards the intent's notificationCategory
 * extra when extras exist. A null context does nothing.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.mobilemd.ui2.AlertsActivity;

import java.util.Map;

public class OpenAlertsAction implements EventAction {
	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {

		Context context = eventContext.getContext();
		if (context != null) {
			Intent intent = new Intent(context, AlertsActivity.class);
			Bundle bundle = eventContext.getIntent().getExtras();
			if (bundle != null) {
				String category = bundle.getString("notificationCategory");
				intent.putExtra("notificationCategory", category);
			}
			// NEW_TASK allows starting from a non-Activity context. CLEAR_TOP reuses an
			// AlertsActivity already in the task instead of stacking another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}
}
