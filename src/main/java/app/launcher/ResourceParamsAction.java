/*
 * Sets resource_params in the event params to the device model alone and replaces any earlier
 * value. ClearCacheAction appends to whatever value it finds there.
 */
package app.launcher;

import android.content.Context;

import java.util.Map;

public class ResourceParamsAction implements EventAction {	
	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		Context context = eventContext.getContext();
		String machineName = DataUsageUtils.getDeviceModel(context);
		
		eventContext.getParams().put("resource_params", machineName);

	}

}
