package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/**
 * Gives an image view a pressed and focused look: its image filled with the highlight colour.
 * The states are built once, on the first call that finds the view measured.
 */
public class ImageViewPressHighlighter {
	private final Context context;
	private final int highlightColor;
	/**
	 * Set once and never cleared, so one instance highlights only the first view it succeeds on.
	 */
	private boolean statesUpdated = false;

	public ImageViewPressHighlighter(Context context) {
		this.context = context;
		this.highlightColor = context.getResources().getColor(android.R.color.holo_blue_light);
	}

	/**
	 * Does nothing for a null view, a view without an image, or one not yet measured.
	 */
	public void addPressedHighlight(ImageView view) {
		// Once the states are built, later calls do nothing, even for another view.
		if (statesUpdated || view == null || view.getDrawable() == null) {
			return;
		}
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		// Before layout the size is 0, so a later call has to retry.
		if (width <= 0 || height <= 0) {
			return;
		}
		statesUpdated = true;
		Drawable original = view.getDrawable();

		Bitmap pressed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pressed);
		// This changes the bounds of the original drawable, which the view also keeps as its
		// normal state.
		original.setBounds(0, 0, width, height);
		original.draw(canvas);
		// keeps the image's shape and replaces its colours
		canvas.drawColor(highlightColor, PorterDuff.Mode.SRC_IN);
		Drawable pressedImage = new BitmapDrawable(context.getResources(), pressed);

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, pressedImage);
		states.addState(new int[] {android.R.attr.state_focused}, pressedImage);
		// StateListDrawable takes the first state set that matches, so this empty catch-all must
		// stay last.
		states.addState(new int[] {}, original);
		view.setImageDrawable(states);
	}
}
