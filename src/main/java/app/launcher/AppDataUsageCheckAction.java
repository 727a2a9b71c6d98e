/*
 * A no-op action: execute returns without reading its arguments or touching the pending list.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppDataUsageCheckAction implements EventAction {

    private List<DailyAppStats> pending = new ArrayList<DailyAppStats>();

	@Override
	public void execute(EventContext eventContext, Map<String, String> params) {
		// Intentionally does nothing.
	}

}
