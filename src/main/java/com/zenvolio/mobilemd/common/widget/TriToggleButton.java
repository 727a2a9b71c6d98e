package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Steps through the states -1 (not managed), 0 (off) and 1 (on) on each click and wraps back to
 * -1.
 */
public class TriToggleButton extends TextView {

    protected Map<Integer, String> stateLabels;
    protected int state;
    protected Context context;

    public TriToggleButton(Context context) {
        super(context);
        this.context = context;
        state = -1;
        populateLabels();
    }

    public TriToggleButton(Context context, AttributeSet attr) {
        super(context, attr);
        // context must be set before populateLabels, which reads its resources.
        this.context = context;
        state = -1;
        populateLabels();
    }

    @Override
    public boolean performClick() {
        // The state advances before the click listeners run, so they see the new value.
        advanceState();
        return super.performClick();
    }

    /**
     * Only states that have a label are taken; others are ignored.
     */
    public void setState(int state) {
        // Checked against the labels, so only -1, 0 and 1 are accepted unless populateLabels adds
        // more.
        if (stateLabels.containsKey(state)) {
            this.state = state;
        }
    }

    public int getState() {
        return state;
    }

    public void advanceState() {
        switch (state) {
            case -1: // Not managed
                state = 0;
                break;

            case 0: // Off
                state = 1;
                break;

            // Any state other than -1 and 0, including 1, goes back to -1.
            default: // On
                state = -1;
                break;
        }
    }

    protected void populateLabels() {
        // An existing map is reused, so calling this again only refreshes the labels.
        if (stateLabels == null) {
            stateLabels = new HashMap<Integer, String>();
        }
        stateLabels.put(-1, context.getResources().getString(R.string.text_location_control_value_not_managed));
        stateLabels.put(0, context.getResources().getString(R.string.text_location_control_value_off));
        stateLabels.put(1, context.getResources().getString(R.string.text_location_control_value_on));
    }

    public void setText(String text) {
        super.setText(text);
    }
}
