package app.launcher;

import android.graphics.Rect;

/** Interface defining an object that can receive a drag. */
public interface DropTarget
{
    /** Sets the insets for this target. */
    void setDropInsets(Rect insets);

    /** Returns whether drops are enabled on this target. */
    boolean isDropEnabled();

    /** Returns whether this target will accept the given drag. */
    boolean acceptDrop(DragState dragState);

    /** Announces that the given drag is entering this target. */
    void onDragEnter(DragState dragState);

    /** Announces that the given drag is exiting this target. */
    void onDragExit(DragState dragState);

    /** Announces that the given drag is dropped on this target. */
    void onDrop(DragState dragState);

    /** Announces that the given drag is moved over this target. */
    void onDragOver(DragState dragState);

    /** Represents the state of one drag gesture. */
    class DragState
    {
        /** The current drag location. */
        public int dragX = -1;
        /**
         * Both coordinates start at -1 until the first drag location is recorded.
         */
        public int dragY = -1;

        /** The location of the drag relative to the dragged view. */
        public int offsetX = -1;
        /**
         * Both offsets start at -1 until the touch point within the dragged view is known.
         */
        public int offsetY = -1;

        /** Whether the drag is in progress. */
        public boolean dragInProgress = false;

        /** The source of the drag. */
        public DragView dragSource = null;

        /** Info corresponding to the dragged object. */
        public Object dragInfo = null;

        /** The drop target at the current drag location. */
        public DropHandler dropTarget = null;

        /** An action to run after the drop. */
        public Runnable postDropAction = null;

        /** Whether the drop has been accepted. */
        public boolean accepted = false;

        public boolean enabled = true;
    }

    /**
     * A utility class to check that the drag enter and exit events are balanced.
     */
    class DragContractChecker implements DragController.DragListener
    {
        /**
         * Counts enter events minus exit events. A balanced drag keeps this at 0 between targets
         * and at 1 while inside one.
         */
        int dragDepth = 0;

        /**
         * Registers itself with the controller, so creating the checker is enough to start
         * receiving drag callbacks.
         */
        public DragContractChecker(DragController controller)
        {
            controller.addDragListener(this);
        }

        @Override
		public void onDragStart(DropHandler dropTarget, Object dragInfo, int sourceType)
        {
            // A new drag must begin with no target still entered. A nonzero depth means an earlier
            // exit was never reported.
            if (this.dragDepth != 0)
                Logger.e("DropTarget", "onDragEnter: Drag contract violated: " + this.dragDepth);
        }

        public void dragEntered()
        {
            this.dragDepth++;
            // After one enter the depth must be exactly 1. Two enters without an exit between them
            // give 2 and are logged.
            if (this.dragDepth != 1)
                Logger.e("DropTarget", "onDragEnter: Drag contract violated: " + this.dragDepth);
        }

        public void dragExited()
        {
            this.dragDepth--;
            // Each exit must return the depth to 0. An exit without a matching enter gives -1.
            if (this.dragDepth != 0)
                Logger.e("DropTarget", "onDragExit: Drag contract violated: " + this.dragDepth);
        }

        @Override
		public void onDragEnd()
        {
            // When the drag ends, every entered target must already have been exited.
            if (this.dragDepth != 0)
                Logger.e("DropTarget", "onDragExit: Drag contract violated: " + this.dragDepth);
        }
    }
}
