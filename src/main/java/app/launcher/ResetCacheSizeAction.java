/*
 * Sets the cached cleared-cache size back to "-1", so the next ClearCacheAction frees storage and
 * measures it again.
 */
package app.launcher;

import java.util.Map;

public class ResetCacheSizeAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		ClearCacheAction.setClearedCacheSize("-1");
	}

}
