package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.mobilemd.widgets.DragLayer;

/**
 * The floating image of the dragged item. It lives in the drag layer while a drag runs and keeps
 * the touch point at the same spot of the image (the registration point).
 */
public class DragView extends View {
	private final DragLayer dragLayer;
	private final Bitmap bitmap;
	private final Rect source;
	private final Rect target;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int registrationX;
	private final int registrationY;
	private Rect dragRegion;

	/**
	 * left, top, width and height select the part of the bitmap that is shown.
	 */
	public DragView(Context context, DragLayer dragLayer, Bitmap bitmap, int registrationX,
			int registrationY, int left, int top, int width, int height, float initialScale) {
		super(context);
		this.dragLayer = dragLayer;
		this.bitmap = bitmap;
		this.registrationX = registrationX;
		this.registrationY = registrationY;
		this.source = new Rect(left, top, left + width, top + height);
		this.target = new Rect(0, 0, width, height);
		setScaleX(initialScale);
		setScaleY(initialScale);
	}

	public void setDragRegion(Rect dragRegion) {
		this.dragRegion = dragRegion;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(target.width(), target.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, source, target, paint);
	}

	/**
	 * Adds the view to the drag layer under the touch point (drag layer coordinates).
	 */
	public void show(int touchX, int touchY) {
		dragLayer.addView(this, new ViewGroup.LayoutParams(target.width(), target.height()));
		moveTo(touchX, touchY);
	}

	public void moveTo(int touchX, int touchY) {
		setTranslationX(touchX - registrationX);
		setTranslationY(touchY - registrationY);
	}

	public void remove() {
		if (getParent() != null) {
			dragLayer.removeView(this);
		}
	}
}
