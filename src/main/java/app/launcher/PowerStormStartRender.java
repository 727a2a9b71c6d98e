/*
 * Renderer for the POWER_STORM start alert: a fixed power icon plus one fixed string resource as
 * expanded text.
 */
package app.launcher;

import com.zenvolio.mobilemd.R;

public class PowerStormStartRender extends AbstractNotificationRenderer {

	@Override
	public int getIconResId() {
	    return R.drawable.icon_power;
	}

	@Override
	protected String getExpandedText(){
	    return activity.getResources().getString(R.string.power_storm_start_content);
	}
}
