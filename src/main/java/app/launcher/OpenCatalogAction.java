/*
 * Opens ExprCatalogActivity with launchedFromZoneHome set to false; a null context does nothing.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.ui2.cards.appcollection.ExprCatalogActivity;

import java.util.Map;

public class OpenCatalogAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		Context context = eventContext.getContext();
		if (context != null) {
			Intent intent = new Intent(context, ExprCatalogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("launchedFromZoneHome", false);
			// An Activity context starts it with request code 22 so the result can return to that
			// activity; any other context uses a plain start.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 22);
			} else {
				context.startActivity(intent);
			}
		}
	}
}
