/*
 * Compound control that inflates a layout holding a brightness seek bar, an auto-brightness check
 * box and two icons. It sets the seek bar's maximum to 255 and tints both icons with the light
 * grey color resource. The seek bar and check box are kept in fields.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zenvolio.mobilemd.R;

public class BrightnessControllerView extends LinearLayout {

    private SeekBar seekBar;
    private CheckBox autoBrightness;

    public BrightnessControllerView(Context context) {
        this(context, null);
    }

    public BrightnessControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // set the layout of this control view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the attached root makes the layout's views children of this
        // LinearLayout.
        View v = inflater.inflate(R.layout.brightness_controller_view, this, true);

        seekBar = (SeekBar) v.findViewById(R.id.sb_brightness);
        seekBar.setMax(255);

        autoBrightness = (CheckBox) v.findViewById(R.id.cb_auto_brightness);

        ImageView imgHi = (ImageView) v.findViewById(R.id.brightness_hi);
        ImageView imgLow = (ImageView) v.findViewById(R.id.brightness_low);

        imgHi.setImageDrawable(tintDrawable(imgHi.getDrawable(), context.getResources().getColor(R.color.light_grey)));
        imgLow.setImageDrawable(tintDrawable(imgLow.getDrawable(), context.getResources().getColor(R.color.light_grey)));
    }

    private Drawable tintDrawable(Drawable d, int color) {
        // A LightingColorFilter multiplies each channel by the matching channel of color, then
        // adds the channels of the second argument. The filter is set on the drawable passed in,
        // and that same drawable is returned.
        LightingColorFilter lcf = new LightingColorFilter(color, 1);
        d.setColorFilter(lcf);

        return d;
    }

}
