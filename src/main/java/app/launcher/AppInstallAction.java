/*
 * Reads packageName from the intent's extras, stores it in the event params under
 * installed_package_name and opens the market page for that package. Missing extras or an empty
 * name only log a warning and stop.
 */
package app.launcher;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public class AppInstallAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		Intent intent = eventContext.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			Logger.w("AppInstallAction", "no extras for intent!");
			return;
		}

		String pkgName = bundle.getString("packageName");
		if (StringUtils.isEmpty(pkgName)) {
			Logger.w("AppInstallAction", "packageName is empty!");
			return;
		}
		eventContext.getParams().put("installed_package_name", pkgName);

		AppListParser.openMarketPage(eventContext.getContext(), pkgName);
	}
}
