/*
 * ScrollView that forwards every scroll change to up to two optional listeners. One receives both
 * axes plus the old positions; the other receives only the new and old vertical offsets.
 */
package com.zenvolio.mobilemd.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.launcher.ScrollListener;

public class ObservableScrollView extends ScrollView {

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ScrollListener scrollListener;
	private ScrollListener logoScrollListener;

	public void setScrollViewListener(ScrollListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}
	public void setLogoScrollListener(ScrollListener logoScrollListener) {
		this.logoScrollListener = logoScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The two listeners are independent; a null one is simply skipped.
		if (scrollListener != null) {
			scrollListener.onScrollChangedExtended(this, l, t, oldl, oldt);
		}
		if (logoScrollListener != null) {
			logoScrollListener.onScrollChanged(this,t,oldt);
		}
		// Both listeners are notified before the base ScrollView handling runs.
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
