/*
 * A LinearLayout that inflates a label and an icon, then sets them from the sib_text, sib_image
 * and sib_textSize attributes. The label is limited to two lines, with an ellipsis at the end when
 * the text is longer. The public setters forward to the inner views. clicker is an int stored for
 * callers and is never read inside this class.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

public class SimpleImageButton extends LinearLayout {

    private TextView labelView;
    private ImageView iconView;

    private int clicker;
    public SimpleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as root attaches the layout's views here, so v is this layout.
        View v = inflater.inflate(R.layout.simple_image_button, this);
        labelView = (TextView)v.findViewById(R.id.simple_button_text);
        labelView.setMaxLines(2);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        iconView = (ImageView)v.findViewById(R.id.simple_button_image);

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleImageButton);
        String text = attributes.getString(R.styleable.SimpleImageButton_sib_text);
        labelView.setText(text);

        Drawable iconDrawable = attributes.getDrawable(R.styleable.SimpleImageButton_sib_image);
        // Without sib_image, the icon set in the inflated layout stays as it is.
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        }

        float textSize = attributes.getDimension(R.styleable.SimpleImageButton_sib_textSize, 0.0f);
        // Only a positive size overrides the layout's text size; getDimension returns pixels and
        // they are applied as pixels.
        if (textSize > 0.0f) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Recycling must come after the last attribute read, since the array must not be used once
        // recycled.
        attributes.recycle();
    }

    public void setText(int stringId) {
        labelView.setText(stringId);
    }

    public void setText(String labelText) {
        labelView.setText(labelText);
    }

    public CharSequence getText() {
        return labelView.getText();
    }

    public void setImageResource(int drawableId) {
        iconView.setImageResource(drawableId);
    }

    public int getClicker() {
        return clicker;
    }

    public void setClicker(int clicker) {
        this.clicker = clicker;
    }

    /**
     * Width and height are set in pixels through the layout params, and p becomes right-side
     * padding only. Calling setLayoutParams again is what applies the new size.
     */
    public void setIconSize(int w, int h, int p) {
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.width = w;
        params.height = h;
        iconView.setPadding(0,0,p,0);
        iconView.setLayoutParams(params);

    }
}
