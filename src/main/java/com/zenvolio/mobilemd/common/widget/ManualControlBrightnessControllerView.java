/*
 * A LinearLayout that inflates a seek bar and check box for screen brightness. The seek bar holds
 * a level from 0 to 255, and the getter and setter clamp values to that range. setAutoEnabled
 * writes the system brightness mode, swaps the check box's right-hand drawable and disables the
 * seek bar while auto mode is on. isAutoBrightnessEnabled reads the same system setting back. The
 * seek bar level is only held here and is never written to system settings by this class.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zenvolio.mobilemd.R;

import app.launcher.Logger;

public class ManualControlBrightnessControllerView extends LinearLayout {


    private Context context;
    private SeekBar brightnessSeekBar;
    private CheckBox brightnessCheckBox;

    public ManualControlBrightnessControllerView(Context context) {
        this(context, null);
    }

    public ManualControlBrightnessControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the inflated views become children of this layout and the
        // returned view is this layout itself.
        View mainView = layoutInflater.inflate(R.layout.manual_control_brightness_control_view, this, true);

        brightnessSeekBar = (SeekBar) mainView.findViewById(R.id.manual_control_sb_brightness);
        // Matches the 0 to 255 range that getBrightnessLevel and setBrightnessLevel enforce.
        brightnessSeekBar.setMax(255);
        brightnessCheckBox = (CheckBox)mainView.findViewById(R.id.manual_control_brightness_checkbox);
    }

    /**
     * get current brightness level
     * @return int 0 ~ 255
     */
    public int getBrightnessLevel() {
        int level = brightnessSeekBar.getProgress();
        Logger.d("BrightnessControllerView", "get brightness level : " + level);
        // Any progress outside 1 to 255 is reported as 0.
        return level > 0 && level <= 255 ? level : 0;
    }

    /**
     * set brightness level
     * if set level not in 0~255, will set to min or max level
     * @param brightnessLevel  0~255
     */
    public void setBrightnessLevel(int brightnessLevel) {
        int brightnessLevelTmp;
        // Clamps the level, for example -5 becomes 0, 300 becomes 255 and 128 stays 128.
        brightnessLevelTmp = brightnessLevel > 0 ? brightnessLevel : 0;
        brightnessLevelTmp = brightnessLevelTmp <= 255 ? brightnessLevelTmp : 255;
        Logger.d("BrightnessControllerView", "set brightness level : " + brightnessLevelTmp);
        brightnessSeekBar.setProgress(brightnessLevelTmp);

    }

    public void setAutoEnableCheckBoxVisibility(int visibility){
        // Does nothing when the inflated layout has no view with the check box id.
        if(brightnessCheckBox != null){
            brightnessCheckBox.setVisibility(visibility);
        }
    }

    public boolean isAutoBrightnessEnabled(){
        try {
            // A missing setting is treated as manual mode and returns false.
            int currentBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if(currentBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
                return true;
            }else{
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public void setAutoEnabled(boolean enabled){
        // Both branches overwrite this value, so the initial 0 is never written.
        int mode = 0;
        boolean seekBarEnabled = true;
        if(enabled){
            brightnessCheckBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.manual_checkbox_checked, 0);
            mode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            seekBarEnabled = false;
        } else {
            brightnessCheckBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.manual_checkbox, 0);
            mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        }

        // Writing Settings.System requires the app to hold permission to modify system settings;
        // the check box and seek bar are updated after the write.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);

        brightnessCheckBox.setChecked(enabled);
        brightnessSeekBar.setEnabled(seekBarEnabled);
    }

    public CheckBox getBrightnessCheckBox() {
        return brightnessCheckBox;
    }

    public SeekBar getBrightnessSeekBar(){
        return brightnessSeekBar;
    }
}
