/*
 * Runs a drag gesture over a DragLayer. Touch events record the press point, and startDrag builds
 * a DragView and DragState from it. Each later move or release is clamped to the layer's visible
 * rect, hit-tested against the registered drop targets and turned into target calls. The
 * DragState's dropTarget field holds the source DropHandler, which is told the result of every
 * drop or cancel. Listeners are told at start and end; when the state stays enabled after a drop,
 * the end is deferred to completeDrop. Edge strips of the layer turn pages through the
 * DragScroller.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.zenvolio.mobilemd.widgets.DragLayer;

import java.util.ArrayList;

public class DragController {
	private Rect hitRect = new Rect();
	private final int[] dropCoords = new int[2];
	private ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
	private DropTarget.DragState dragObject;
	public static int MODE_MOVE = 0;
	public static int MODE_COPY = 1;
	private int downX;
	private int downY;
	private DropTarget currentDropTarget;
	private View moveTarget;

	public interface DragListener {
		void onDragStart(DropHandler source, Object info, int dragAction);

		void onDragEnd();
	}

	private boolean dragging;
	private Context context;
	private DragLayer dragLayer;
	private VelocityTracker velocityTracker;
	private ArrayList<DragListener> dragListeners = new ArrayList<DragController.DragListener>();
	private int[] lastMoveXY = new int[2];
	private long lastUpTime = -1;
	private int[] clampedXY = new int[2];
	private Rect visibleRect = new Rect();
	private DragScroller dragScroller;
	// -1 left edge strip, 1 right edge strip, 0 elsewhere
	private int scrollZone;

	public DragController(Context context, DragLayer dragLayer) {
		this.context = context;
		this.velocityTracker = VelocityTracker.obtain();
		this.dragLayer = dragLayer;
	}

	/**
	 * Relies on onTouchEvent having stored the press point in downX/downY first. Registration is
	 * the press point's offset inside the bitmap: a press at (120, 300) with motion (100, 260)
	 * gives (20, 40).
	 */
	public void startDrag(Bitmap bmp, int motionX, int motionY,
            DropHandler source, Object dragInfo, int dragAction, Point dragOffset, Rect dragRegion,
            float initialDragViewScale) {
		Logger.i("DragController", "startDrag ...");

		for (DragListener l : dragListeners) {
			l.onDragStart(source, dragInfo, dragAction);
		}

		final int registrationX = downX - motionX;
		final int registrationY = downY - motionY;

		final int registrationOffsetX = (dragRegion == null) ? 0 : dragRegion.left;
        final int registrationOffsetY = (dragRegion == null) ? 0 : dragRegion.top;

        dragging = true;
        dragObject = new DropTarget.DragState();
        dragObject.dragInProgress = false;
        // The offsets also subtract the drag region's top-left, so with left 10 the same example
        // gives offsetX 10.
        dragObject.offsetX = downX - (registrationOffsetX + motionX);
        dragObject.offsetY = downY - (registrationOffsetY + motionY);
        dragObject.dropTarget = source;
        dragObject.dragInfo = dragInfo;

        
        DragView dragView = dragObject.dragSource =
        		new DragView(context, dragLayer, bmp, registrationX, registrationY, 
        				0, 0, bmp.getWidth(), bmp.getHeight(), 
        				initialDragViewScale);	
		if (dragRegion != null) {
			dragObject.dragSource.setDragRegion(new Rect(dragRegion));
		}

		dragLayer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		dragView.show(downX, downY);
		// Seeding the zone from the press point keeps the first move, and a press that starts
		// inside an edge strip, from turning a page.
		scrollZone = edgeZone(downX);
		handleMoveEvent(downX, downY);

	}

	public boolean handleKeyEvent(KeyEvent event) {
		return dragging;
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Gives the current target its onDrop call, then tells the source with a null view and
	 * failure. Clearing enabled makes endDrag remove the view and notify listeners at once.
	 */
	public void cancelDrag() {
		if (dragging) {
			if (currentDropTarget != null) {
				currentDropTarget.onDrop(dragObject);
			}
			dragObject.enabled = false;

			dragObject.accepted = true;
			dragObject.dragInProgress = true;
			dragObject.dropTarget.onDrop(null, dragObject, false, false);

		}

		endDrag();
	}

	/**
	 * When the state is still enabled, the drag view stays on screen and listeners are not told
	 * here; completeDrop does both later. The velocity tracker is released even when no drag ran,
	 * and trackVelocity obtains a new one on demand.
	 */
	private void endDrag() {
		if (dragging) {
			boolean originalDragView = false;
			dragging = false;
			if (dragObject.dragSource != null) {
				originalDragView = dragObject.enabled;
				if (!originalDragView) {
					dragObject.dragSource.remove();
				}
				dragObject.dragSource = null;
			}
			if (!originalDragView) {
				for (DragListener l : dragListeners) {
					l.onDragEnd();
				}
			}
		}

		releaseVelocityTracker();
	}

	/**
	 * Reads the shared DragState, so a drag must have started. Listeners hear onDragEnd here only
	 * in the enabled case that endDrag skipped.
	 */
	public void completeDrop(DragView dragView) {
		dragView.remove();
		if (dragObject.enabled) {
			for (DragListener l : dragListeners) {
				l.onDragEnd();
			}
		}
	}

	/**
	 * Fills and returns the one shared array, so callers copy both values out before the next
	 * call. Example: x 1200 on a rect with right 1080 becomes 1079.
	 */
	private int[] clampToVisible(float x, float y) {
		int[] clampedXY = this.clampedXY;
		dragLayer.getLocalVisibleRect(this.visibleRect);
		clampedXY[0] = (int) Math.max(visibleRect.left,
				Math.min(x, visibleRect.right - 1));
		clampedXY[1] = (int) Math.max(visibleRect.top,
				Math.min(y, visibleRect.bottom - 1));
		return clampedXY;
	}

	/**
	 * @return True if we are dragging.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		trackVelocity(event);
		int action = event.getAction();
		int[] clampedXY = clampToVisible(event.getX(), event.getY());
		final int x = clampedXY[0];
		final int y = clampedXY[1];
		// A press only records the point for a later startDrag and forgets the last target. A
		// release drops if a drag is running, and endDrag runs in either case to release the
		// tracker.
		switch (action) {
			case MotionEvent.ACTION_DOWN : {
				downX = x;
				downY = y;
				currentDropTarget = null;
				break;
			}

			case MotionEvent.ACTION_UP : {
		        lastUpTime = System.currentTimeMillis();
		        if (dragging) {
	                // dragging to drop
	                drop(x, y);
	            }
		        endDrag();
		        break;
			}

			case MotionEvent.ACTION_CANCEL : {
				cancelDrag();
				break;
			}

		}
		return dragging;

	}

	public void setMoveTarget(View view) {
		moveTarget = view;
	}

	public boolean handleUnhandledMove(final View source, final int keycode) {
		return moveTarget != null
				&& moveTarget.dispatchUnhandledMove(source, keycode);
	}

	private void handleMoveEvent(int x, int y) {
		Logger.d("DragController", "handleMoveEvent for x:y " + x + ":" + y);
		dragObject.dragSource.moveTo(x, y);
		
		final int[] coordinates = dropCoords;
		DropTarget dropTarget = findDropTarget(x, y, coordinates);
		dragObject.dragX = coordinates[0];
        dragObject.dragY = coordinates[1];
        updateDropTarget(dropTarget);
        checkScroll(x);
        
        lastMoveXY[0] = x;
        lastMoveXY[1] = y;
	}
	
	/**
	 * A new target makes the old one get onDrop and the new one get onDragOver. Whichever target
	 * is under the point gets onDragExit on every move, and leaving all targets gives the old one
	 * onDrop.
	 */
	private void updateDropTarget(DropTarget target) {
        if (target != null) {
            if (currentDropTarget != target) {
                if (currentDropTarget != null) {
                    currentDropTarget.onDrop(dragObject);
                }
                target.onDragOver(dragObject);
            }
            target.onDragExit(dragObject);
        } else {
        	if (currentDropTarget != null) {
        		currentDropTarget.onDrop(dragObject);
        	}
        }
        currentDropTarget = target;
    }

	/**
	 * Consumes every event while a drag runs and none otherwise. Unlike onTouchEvent, a release
	 * first moves to the final point, so targets see it before the drop.
	 */
	public boolean onDragTouchEvent(MotionEvent event) {
		if (dragging) {
			trackVelocity(event);
			int action = event.getAction();
			int[] clampedXY = clampToVisible(event.getX(), event.getY());
			int x = clampedXY[0];
			int y = clampedXY[1];

			switch (action) {
				case MotionEvent.ACTION_DOWN :
					downX = x;
					downY = y;
					handleMoveEvent(x, y);
					break;
				case MotionEvent.ACTION_UP :
					handleMoveEvent(x, y);
					if (dragging) {
						drop(x, y);
					}
					endDrag();
					break;
				case MotionEvent.ACTION_CANCEL :
					cancelDrag();
					break;
				case MotionEvent.ACTION_MOVE :
					handleMoveEvent(x, y);
					break;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The target gets onDrop, then onDragEnter only if acceptDrop says yes. The source is told
	 * last, with the target cast to View (null when there is none) and whether the target
	 * accepted.
	 */
	private void drop(float x, float y) {
		
		boolean success = false;
		
		final int[] coordinates = dropCoords;
		final DropTarget dropTarget = findDropTarget((int) x, (int) y, coordinates);
	    dragObject.dragX = coordinates[0];
	    dragObject.dragY = coordinates[1];
	    if (dropTarget != null) {
	    	dragObject.dragInProgress = true;
	    	dropTarget.onDrop(dragObject);
	    	if (dropTarget.acceptDrop(dragObject)) {
		    	dropTarget.onDragEnter(dragObject);
		    	success = true;
	    	}
	    } 
	    dragObject.dropTarget.onDrop((View) dropTarget, dragObject, false, success);
	}

	/**
	 * Walks from the last added target back, so later registrations win where targets overlap.
	 * Disabled targets are skipped. On a hit, the point is passed with the target view through
	 * dragLayer.mapToLayerCoords, so each target must be a View.
	 */
	private DropTarget findDropTarget(final int x, final int y,
			final int[] dropCoordinates) {
		final Rect hitRect = this.hitRect;
		final ArrayList<DropTarget> dropTargets = this.dropTargets;
		final int count = dropTargets.size();

		for (int i = count - 1; i >= 0; i--) {
			final DropTarget target = dropTargets.get(i);
			if (!target.isDropEnabled()) {
				continue;
			}

			target.setDropInsets(hitRect);

			dragObject.dragX = x;
			dragObject.dragY = y;
			if (hitRect.contains(x, y)) {
				dropCoordinates[0] = x;
				dropCoordinates[1] = y;
				dragLayer.mapToLayerCoords((View) target, dropCoordinates);
				
				return target;
			}
		}
		return null;
	}

	public void setDragScroller(DragScroller scroller) {
		dragScroller = scroller;
	}

	/**
	 * Each strip is width / 10 wide. For width 1080, x below 108 gives -1 and x at or above 972
	 * gives 1.
	 */
	private int edgeZone(int x) {
		int edge = dragLayer.getWidth() / 10;
		return x < edge ? -1 : (x >= dragLayer.getWidth() - edge ? 1 : 0);
	}

	/**
	 * Turns the page once each time the drag enters an edge strip (a tenth of the layer's width).
	 */
	private void checkScroll(int x) {
		int zone = edgeZone(x);
		// Scrolls only when the zone changes, so holding inside a strip turns one page; moving
		// back to the middle resets the zone.
		if (dragScroller != null && zone != scrollZone) {
			if (zone < 0) {
				dragScroller.scrollLeft();
			} else if (zone > 0) {
				dragScroller.scrollRight();
			}
		}
		scrollZone = zone;
	}

	public void addDragListener(DragListener l) {
		dragListeners.add(l);
	}

	public void addDropTarget(DropTarget target) {
		dropTargets.add(target);
	}

	public void removeDropTarget(DropTarget target) {
		dropTargets.remove(target);
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

}
