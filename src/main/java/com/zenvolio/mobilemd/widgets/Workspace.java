package com.zenvolio.mobilemd.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.launcher.DragController;
import app.launcher.DragScroller;
import app.launcher.DropHandler;
import app.launcher.DropTarget;
import app.launcher.ItemInfo;
import app.launcher.LauncherModel;
import app.launcher.Logger;

/**
 * Holds the single CellLayout of a widget page and moves widgets between its cells by drag and
 * drop. A moved widget's new cell is saved in the launcher model.
 */
public class Workspace extends FrameLayout implements DropTarget, DropHandler, DragController.DragListener, DragScroller {

    private static final String TAG = "Workspace";

    private DragLayer dragLayer;
    private DragController dragController;
    private CellLayout cellLayout;
    private int currentPage;
    private View draggedView;
    private final int[] tempXY = new int[2];

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The drag controller gives the long-press feedback, so the workspace gives none of its own.
     */
    public void setup() {
        setHapticFeedbackEnabled(false);
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        // Scrolls one page width per page. For example, page 2 at width 480 gives scrollX 960.
        // Before layout the width is 0, so the scroll stays at 0.
        scrollTo(page * getWidth(), 0);
    }

    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setCellLayout(CellLayout cellLayout) {
        this.cellLayout = cellLayout;
    }

    public void addWidgetView(View view, int cellX, int cellY, int spanX, int spanY, boolean insertAtFirst) {
        cellLayout.addViewToCell(view, cellX, cellY, spanX, spanY, insertAtFirst);
    }

    public void removeWidgetView(View view) {
        cellLayout.removeViewFromCell(view);
    }

    /**
     * Lifts the item under the long press; it stays hidden in its cell until the drag ends.
     */
    public void startDrag(CellLayout.ItemTag tag) {
        View child = tag.view;
        // Bitmap.createBitmap throws on a zero width or height, so a view that is not laid out yet
        // cannot be dragged.
        if (child == null || dragController == null || child.getWidth() == 0 || child.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(bitmap));
        // The drag image starts at the child's top-left, measured in drag-layer coordinates.
        dragLayer.getLocationInDragLayer(child, tempXY);
        draggedView = child;
        // The child is hidden, not removed, so it keeps its cell while dragged. showDraggedView
        // makes it visible again at drop or drag end.
        child.setVisibility(INVISIBLE);
        // The tag travels as dragInfo; acceptDrop and onDrop cast it back to an ItemTag.
        dragController.startDrag(bitmap, tempXY[0], tempXY[1], this, tag, DragController.MODE_MOVE, null, null, 1f);
    }

    /**
     * Sizes of one cell layout for an orientation (0 landscape, 1 portrait), packed as
     * left=cell width, top=cell height, right=width gap, bottom=height gap, in pixels.
     */
    public static Rect getPageInsets(Context context, int orientation) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point smallest = new Point();
        Point largest = new Point();
        display.getCurrentSizeRange(smallest, largest);
        // Orientation 0 takes the longer side as width and the shorter as height; any other value
        // takes portrait. Integer division drops any remainder pixels, and right and bottom are
        // always 0.
        int width = orientation == 0 ? largest.x : smallest.x;
        int height = orientation == 0 ? smallest.y : largest.y;
        return new Rect(width / CellLayout.COLUMNS, height / CellLayout.ROWS, 0, 0);
    }

    @Override
    public void setDropInsets(Rect insets) {
        // Drops land anywhere inside this view's hit rect, in its parent's coordinates.
        getHitRect(insets);
    }

    @Override
    public boolean isDropEnabled() {
        return cellLayout != null && getVisibility() == VISIBLE;
    }

    @Override
    public boolean acceptDrop(DragState dragState) {
        // dragInfo must be an ItemTag, as startDrag passes it.
        CellLayout.ItemTag tag = (CellLayout.ItemTag) dragState.dragInfo;
        // On success tempXY holds the target cell, but onDrop computes it again.
        return tag != null && tag.view != null && findDropCell(dragState, tag, tempXY);
    }

    @Override
    public void onDragEnter(DragState dragState) {
    }

    @Override
    public void onDragExit(DragState dragState) {
    }

    @Override
    public void onDragOver(DragState dragState) {
    }

    /**
     * Moves the dragged widget to the cell under its top-left corner when that block is free, and
     * stores the new cell of its item.
     */
    @Override
    public void onDrop(DragState dragState) {
        CellLayout.ItemTag tag = (CellLayout.ItemTag) dragState.dragInfo;
        // The cell is found again from this drop's position, so acceptDrop's result is not relied
        // on.
        if (tag == null || tag.view == null || !findDropCell(dragState, tag, tempXY)) {
            return;
        }
        // The tag and the ItemInfo both get the new cell, so the next drag starts from where the
        // widget now sits.
        cellLayout.moveViewToCell(tag.view, tempXY[0], tempXY[1]);
        tag.cellX = tempXY[0];
        tag.cellY = tempXY[1];
        Object info = tag.view.getTag();
        // Only a view tagged with an ItemInfo is saved to the model; any other view moves in the
        // layout alone.
        if (info instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) info;
            item.cellX = tempXY[0];
            item.cellY = tempXY[1];
            LauncherModel.getInstance(getContext()).updateItem(item);
            Logger.d(TAG, "moved " + item.toString());
        }
    }

    private boolean findDropCell(DragState dragState, CellLayout.ItemTag tag, int[] cell) {
        int cellWidth = cellLayout.getCellWidth();
        int cellHeight = cellLayout.getCellHeight();
        // Before layout the cell size can be 0, which would make the division below meaningless.
        if (cellWidth <= 0 || cellHeight <= 0) {
            return false;
        }
        // Finds the dragged image's left edge: the drag point minus the touch offset inside the
        // image (a negative offset counts as 0). That edge is then made relative to the cell
        // layout's content.
        int left = dragState.dragX - Math.max(0, dragState.offsetX) - cellLayout.getLeft() - cellLayout.getPaddingLeft();
        int top = dragState.dragY - Math.max(0, dragState.offsetY) - cellLayout.getTop() - cellLayout.getPaddingTop();
        // Rounds to the nearest cell. With a cell width of 100, a left edge of 149 gives column 1
        // and 151 gives column 2.
        cell[0] = Math.round(left / (float) cellWidth);
        cell[1] = Math.round(top / (float) cellHeight);
        return cellLayout.isRegionFree(cell[0], cell[1], tag.spanX, tag.spanY, tag.view);
    }

    @Override
    public void onDrop(View target, DragState dragState, boolean moveData, boolean drop) {
        // The view is shown again whether the drop moved it or not.
        showDraggedView();
    }

    @Override
    public void onDragStart(DropHandler source, Object info, int dragAction) {
    }

    @Override
    public void onDragEnd() {
        // Both this and onDrop call showDraggedView. The null check makes the second call do
        // nothing.
        showDraggedView();
    }

    private void showDraggedView() {
        if (draggedView != null) {
            draggedView.setVisibility(VISIBLE);
            draggedView = null;
        }
    }

    // A widget page has one cell layout, so there is no other page to scroll to.
    public void scrollLeft() {
    }

    public void scrollRight() {
    }

    public boolean onEnterScrollArea(int x, int y, int direction) {
        return false;
    }

    public boolean onExitScrollArea() {
        return false;
    }
}
