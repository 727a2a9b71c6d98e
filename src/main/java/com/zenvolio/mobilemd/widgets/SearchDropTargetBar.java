package com.zenvolio.mobilemd.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.launcher.DragController;
import app.launcher.DropHandler;

/**
 * Bar at the top of a widget page; it shows only while a widget is being dragged.
 */
public class SearchDropTargetBar extends FrameLayout implements DragController.DragListener {

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registering as a drag listener is what shows and hides the bar.
     */
    public void setup(Activity activity, DragLayer dragLayer, DragController dragController) {
        dragController.addDragListener(this);
        // The bar stays hidden until the first drag starts.
        setVisibility(GONE);
    }

    @Override
    public void onDragStart(DropHandler source, Object info, int dragAction) {
        setVisibility(VISIBLE);
    }

    @Override
    public void onDragEnd() {
        setVisibility(GONE);
    }
}
