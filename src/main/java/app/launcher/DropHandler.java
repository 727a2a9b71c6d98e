package app.launcher;

import android.view.View;

/**
 * Callback for the source of a drag, told where and whether the drag was dropped.
 */
public interface DropHandler {

    /**
     * target is null after a cancel or a miss. drop is true only if a target accepted.
     */
    void onDrop(View target, DropTarget.DragState dragObj, boolean moveData, boolean drop);    
}
