/*
 * Fires when the battery level has moved by at least the "delta" parameter since a baseline kept
 * in default shared preferences. The baseline is replaced only when the condition fires, so small
 * changes add up across calls.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class BatteryLevelDeltaCondition  implements EventCondition {

	@Override
	public boolean evaluate(EventContext context, Map<String, String> params) {
		Context mContext = context.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		int previousBatteryLevel = prefs.getInt("previous_battery_level", 0);
		int currentBatteryLevel = BatteryLevelProvider.getBatteryLevel(mContext);
		boolean result = false; 
		// A stored 0 is read as no baseline: the current level is saved, false is returned, and
		// params are not read.
		if (previousBatteryLevel == 0){
			prefs.edit().putInt("previous_battery_level", currentBatteryLevel).apply();
		}else{
			int delta = Integer.parseInt(params.get("delta"));
			// Example: baseline 80, current 74, delta 5 gives |74-80| = 6 >= 5, so the result is
			// true and 74 becomes the new baseline. A reading of 77 would leave 80 stored.
			if (Math.abs(currentBatteryLevel-previousBatteryLevel) >= delta) {
				result = true;
				prefs.edit().putInt("previous_battery_level", currentBatteryLevel).apply();
			}
		}
		
		return result;
	}

}
