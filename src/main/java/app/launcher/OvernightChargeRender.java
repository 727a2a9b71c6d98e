/*
 * Builds the expanded text for the overnight charge alert from its subcategory and state, and
 * supplies the charge icon.
 */
package app.launcher;

import com.zenvolio.mobilemd.R;

public class OvernightChargeRender extends AbstractNotificationRenderer {

    @Override
    protected String getExpandedText() {
        String msg = "";

        if (item.getSubCategory() == null) {
            return msg;
        }

        // The state is formatted into a generic charge message, which TWELVE_HOUR_OVERNIGHT_CHARGE
        // replaces with its own fixed text.
        final String batLevel = item.getState();
        msg = activity.getResources().getString(R.string.charge_your_device_notification_text, batLevel);

        Alert.AlertSubCategory subCategory = item.getSubCategory();
        switch (subCategory)
        {
            case TWELVE_HOUR_OVERNIGHT_CHARGE:
                msg = activity.getString(R.string.l2_12_hour_expanded);
                break;
            default:
                break;
        }

        return msg;

    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_charge;
    }


    
}
