/*
 * A TriToggleButton whose advance steps the sound state backwards: not managed (-1) to ring (2),
 * then vibrate (1), then mute (0), and back to not managed. A label string for each state is
 * loaded from resources.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvolio.mobilemd.R;

import java.util.HashMap;

public class SoundToggleButton extends TriToggleButton {

    public SoundToggleButton(Context context) {
        super(context);
    }

    public SoundToggleButton(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public int getState() {
        // Returns the field directly, with no mapping applied.
        return state;
    }

    @Override
    public void advanceState() {
        // Values other than -1 to 2 are left unchanged.
        switch (state) {
            case -1: // Not managed
                state = 2;
                break;

            case 0: // Mute
                state = -1;
                break;

            case 1: // Vibrate
                state = 0;
                break;

            case 2: // Ring
                state = 1;
                break;
        }
    }

    @Override
    protected void populateLabels() {
        if (stateLabels == null) {
            stateLabels = new HashMap<Integer, String>();
        }
        // The map uses the same four keys as advanceState, so each reachable state has a label.
        stateLabels.put(-1, context.getResources().getString(R.string.text_location_control_value_not_managed));
        stateLabels.put(2, context.getResources().getString(R.string.text_ring));
        stateLabels.put(0, context.getResources().getString(R.string.text_mute));
        stateLabels.put(1, context.getResources().getString(R.string.text_vibrate));
    }

    @Override
    public void setText(String text) {
        // Passes the text straight to the parent with no change.
        super.setText(text);
    }
}
