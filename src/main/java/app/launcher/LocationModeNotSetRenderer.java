package app.launcher;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user to pick a location mode that uses Wi-Fi and networks, with a button to the
 * location settings.
 */
public class LocationModeNotSetRenderer extends AbstractNotificationRenderer {

    /**
     * Shares ic_location with the other location service cards.
     */
    @Override
    public int getIconResId() {
        return R.drawable.ic_location;
    }

    @Override
    protected String getExpandedText() {
        return activity.getString(R.string.set_location_service_mode_content);
    }

    @Override
    protected List<CardAction> getSubItems() {
        List<CardAction> actions = new ArrayList<CardAction>();
        actions.add(new CardAction(activity.getLayoutInflater(), -1, activity.getString(R.string.set_location_service_mode),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system location source settings, then dismisses the card so it
                        // does not stay once the user was sent there.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dismiss();
                    }
                }));
        return actions;
    }
}
