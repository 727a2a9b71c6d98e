package app.launcher;

import android.view.View;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Location detection confirm card. The state "ssid|modeCode|name" comes from
 * LocationProfileChangedCondition; the button leads to the location settings.
 */
public class LocationLearningRenderer extends AbstractNotificationRenderer {

    @Override
    public int getIconResId() {
        return R.drawable.icon_ticker_mode_known;
    }

    @Override
    protected String getExpandedText() {
        // A null state becomes empty, which splits into one empty part, so parts[0] always exists.
        String[] parts = StringUtils.nullToEmpty(item.getState()).split("\\|");
        String ssid = parts[0];
        // Split drops trailing empty strings, so "ssid|2|" gives two parts and the name falls back
        // to the mode label.
        String name = parts.length > 2 ? parts[2] : "";
        if (StringUtils.isEmpty(name) && parts.length > 1) {
            // The middle part must be a whole number, or parseInt throws.
            name = LocationControlUtil.getModeLabel(activity, Integer.parseInt(parts[1]));
        }
        return activity.getString(R.string.location_detect_confirm_content, ssid, name);
    }

    @Override
    protected List<CardAction> getSubItems() {
        List<CardAction> actions = new ArrayList<CardAction>();
        actions.add(new CardAction(activity.getLayoutInflater(), -1, activity.getString(R.string.location_detect_setup),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventUtil.sendAction(activity, OnboardingAction.GO_TO_LOCATION.getKey());
                        dismiss();
                    }
                }));
        return actions;
    }
}
