package com.zenvolio.mobilemd.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.launcher.DragController;
import app.launcher.WidgetUtils;

/**
 * Root of a widget page. It hands touches to the drag controller, which takes them over while a
 * drag is running.
 */
public class DragLayer extends FrameLayout {

    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, DragController controller) {
        this.dragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a controller is set, returning true takes the whole gesture from the children.
        // Without one, touches always pass through untouched.
        return dragController != null && dragController.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a controller this layer never consumes a touch, so the event goes back up to the
        // parent.
        return dragController != null && dragController.onDragTouchEvent(ev);
    }

    /**
     * Turns a point of this layer into the coordinates of the descendant.
     */
    public void mapToLayerCoords(View descendant, int[] coordinates) {
        WidgetUtils.convertCoordinatesFromAncestor(descendant, this, coordinates);
    }

    /**
     * Top-left of the descendant in the coordinates of this layer.
     */
    public void getLocationInDragLayer(View descendant, int[] coordinates) {
        // The point is reset to the origin, so the conversion yields the descendant's top-left.
        // Values left over from an earlier call would shift the result.
        coordinates[0] = 0;
        coordinates[1] = 0;
        WidgetUtils.convertCoordinatesToAncestor(descendant, this, coordinates, false);
    }
}
