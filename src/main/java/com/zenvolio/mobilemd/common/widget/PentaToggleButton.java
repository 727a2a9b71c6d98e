/*
 * A TextView that steps through integer states on each click, going -1, 0, 1, 2, 3 and then back
 * to -1, following the case comments from not managed through auto, 20%, 50% and 100%. A label
 * string for each of these states is loaded from resources into stateLabels. performClick advances
 * the state before the normal click handling runs, so click listeners see the new state. setState
 * accepts -1 to 4 and ignores anything else.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import app.launcher.Logger;

import java.util.HashMap;
import java.util.Map;

public class PentaToggleButton extends TextView {

    protected Map<Integer, String> stateLabels;
    protected int state;
    protected Context context;
    private static final String TAG = null;

    public PentaToggleButton(Context context) {
        super(context);
        this.context = context;
        // Starts in the not managed state.
        state = -1;
        populateLabels();
    }

    public PentaToggleButton(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        state = -1;
        populateLabels();
    }

    @Override
    public boolean performClick() {
        // The state is advanced first, so listeners called by super.performClick read the updated
        // value.
        advanceState();
        return super.performClick();
    }

    public void setState(int state){
        // Out-of-range values leave the current state unchanged.
        if(state >= -1 && state < 5){
            this.state = state;
        }
    }

    public int getState() {
        return state;
    }

    private void advanceState() {
        // Logs the state as it was before this advance.
        Logger.d(TAG, "=================>>>>>> nextState: mState: " + stateName(state));

        switch (state) {
            case -1: // Not managed
                state = 0;
                break;

            case 0: // Auto
                state = 1;
                break;

            case 1: // 20%
                state = 2;
                break;

            case 2: // 50%
                state = 3;
                break;

            case 3: // 100%
                state = -1;
                break;
        }
    }

    private String stateName(int state) {
        // Any value without a case, such as 4, is named "AUTO".
        String label = "AUTO";
        switch (state) {
            case -1: // Not managed
                label = "NOT_MANAGED";
                break;

            case 0: // Auto
                label = "AUTO";
                break;

            case 1: // 20%
                label = "TWENTY";
                break;

            case 2: // 50%
                label = "FIFTY";
                break;

            case 3: // 100%
                label = "HUNDRED";
                break;
        }
        return label;
    }

    private void populateLabels() {
        // On a repeat call the existing map is reused, and put replaces the labels stored under
        // the same keys.
        if (stateLabels == null) {
            stateLabels = new HashMap<Integer, String>();
        }
        stateLabels.put(-1, context.getResources().getString(R.string.text_location_control_value_not_managed));
        stateLabels.put(0, context.getResources().getString(R.string.text_location_control_value_auto));
        stateLabels.put(1, context.getResources().getString(R.string.text_location_control_value_twenty));
        stateLabels.put(2, context.getResources().getString(R.string.text_location_control_value_fifty));
        stateLabels.put(3, context.getResources().getString(R.string.text_location_control_value_hundred));
    }
}
