/*
 * Ties a LinearLayout to one child ImageView, named by the hl_sourceImageViewId attribute, so the
 * image follows the layout's pressed state and gets a highlight from ImageViewPressHighlighter.
 * The constructor reads the id. drawableStateChanged pushes the layout's state into the image's
 * StateListDrawable. onDraw finds the image on the first draw and then applies the highlight on
 * every draw.
 */
package com.zenvolio.mobilemd.launcherui.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.launcher.ImageViewPressHighlighter;
import com.zenvolio.mobilemd.R;

/**
 * A LinearLayout that draws a pressed highlight on the child image view
 * referenced by its styled attribute.
 */
public class HolographicLinearLayout extends LinearLayout {
	/**
	 * Looked up in onDraw because inflated children are not yet attached while the constructor
	 * runs.
	 */
	private ImageView holoImage;

	/**
	 * -1 when the attribute is not set.
	 */
	private int holoResourceId;

	private ImageViewPressHighlighter holographicEffect = null;

	public HolographicLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HolographicLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.HolographicLinearLayout, defStyle, 0);

		holoResourceId = ta.getResourceId(R.styleable.HolographicLinearLayout_hl_sourceImageViewId,
				-1);

		// Recycling releases the TypedArray for reuse once the id has been copied out.
		ta.recycle();

		// ViewGroups skip onDraw by default, so without this call the highlight would never be
		// applied.
		setWillNotDraw(false);

		holographicEffect = new ImageViewPressHighlighter(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (holoImage != null) {
			Drawable d = holoImage.getDrawable();
			// Only state-list drawables react to the layout's state; any other drawable keeps its
			// look.
			if (d instanceof StateListDrawable) {
				((StateListDrawable) d).setState(getDrawableState());
			}
		}
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		super.onDraw(canvas);
		if (holoImage == null) {
			holoImage = (ImageView) findViewById(holoResourceId);
		}

		holographicEffect.addPressedHighlight(holoImage);
	}
}
