/*
 * Counterpart for the POWER_STORM stop alert, sharing the power icon but using its own stop text
 * resource.
 */
package app.launcher;

import com.zenvolio.mobilemd.R;

public class PowerStormStopRender extends AbstractNotificationRenderer{

	@Override
	public int getIconResId() {
	    return R.drawable.icon_power;
	}

	@Override
	protected String getExpandedText(){
	    return activity.getResources().getString(R.string.power_storm_stop_content);
	}
}
