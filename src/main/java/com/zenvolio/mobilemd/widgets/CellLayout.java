package com.zenvolio.mobilemd.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One widget page: a 4 x 4 grid. Items sit in an inner container, so an item view is two levels
 * below this layout. On touch down the tag of this layout is set to the ItemTag under the finger.
 */
public class CellLayout extends ViewGroup {

    public static final int COLUMNS = 4;
    public static final int ROWS = 4;

    /** Cell edge in pixels used to turn widget sizes into spans; 0 until a screen config sets it. */
    private static int cellSize;

    private final ItemContainer container;
    private int cellWidth;
    private int cellHeight;
    private final Rect hitRect = new Rect();

    /**
     * What lies under the last touch down: the item view, or null for an empty cell.
     */
    public static class ItemTag {
        public View view;
        public int cellX = -1;
        public int cellY = -1;
        public int spanX = 1;
        public int spanY = 1;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new ItemContainer(context);
        addView(container);
    }

    /**
     * The drag controller gives the long-press feedback, so the page gives none of its own.
     */
    public void setup() {
        setHapticFeedbackEnabled(false);
        setTag(null);
    }

    public static void setCellSize(int size) {
        cellSize = size;
    }

    /**
     * Cells needed for a widget of the given size in pixels, as {spanX, spanY}.
     */
    public static int[] spanForSize(int width, int height, int[] result) {
        int size = cellSize;
        if (size <= 0) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            size = Math.min(dm.widthPixels, dm.heightPixels) / COLUMNS;
        }
        if (result == null) {
            result = new int[2];
        }
        result[0] = (int) Math.ceil(width / (float) size);
        result[1] = (int) Math.ceil(height / (float) size);
        return result;
    }

    public static int[] spanForPixels(int width, int height) {
        return spanForSize(width, height, null);
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void addViewToCell(View child, int cellX, int cellY, int spanX, int spanY, boolean insertAtFirst) {
        container.addView(child, insertAtFirst ? 0 : -1, new LayoutParams(cellX, cellY, spanX, spanY));
    }

    public void removeViewFromCell(View child) {
        container.removeView(child);
    }

    public void moveViewToCell(View child, int cellX, int cellY) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        lp.cellX = cellX;
        lp.cellY = cellY;
        container.requestLayout();
    }

    /**
     * True when the block lies inside the grid and no item other than ignore covers any of it.
     */
    public boolean isRegionFree(int cellX, int cellY, int spanX, int spanY, View ignore) {
        if (cellX < 0 || cellY < 0 || cellX + spanX > COLUMNS || cellY + spanY > ROWS) {
            return false;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child == ignore) {
                continue;
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if (cellX < lp.cellX + lp.spanX && lp.cellX < cellX + spanX
                    && cellY < lp.cellY + lp.spanY && lp.cellY < cellY + spanY) {
                return false;
            }
        }
        return true;
    }

    /**
     * Items are kept in the inner container, so this empties it rather than the layout itself.
     */
    @Override
    public void removeAllViews() {
        container.removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            setTag(findItem((int) ev.getX(), (int) ev.getY()));
        }
        return false;
    }

    private ItemTag findItem(int x, int y) {
        ItemTag tag = new ItemTag();
        int localX = x - container.getLeft();
        int localY = y - container.getTop();
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(hitRect);
            if (hitRect.contains(localX, localY)) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                tag.view = child;
                tag.cellX = lp.cellX;
                tag.cellY = lp.cellY;
                tag.spanX = lp.spanX;
                tag.spanY = lp.spanY;
                return tag;
            }
        }
        if (cellWidth > 0 && cellHeight > 0) {
            tag.cellX = Math.min(COLUMNS - 1, Math.max(0, localX / cellWidth));
            tag.cellY = Math.min(ROWS - 1, Math.max(0, localY / cellHeight));
        }
        return tag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        cellWidth = innerWidth / COLUMNS;
        cellHeight = innerHeight / ROWS;
        container.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        container.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + container.getMeasuredWidth(),
                getPaddingTop() + container.getMeasuredHeight());
    }

    /**
     * Lays its children out on the grid of the enclosing CellLayout.
     */
    private class ItemContainer extends ViewGroup {

        ItemContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(lp.spanX * cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(lp.spanY * cellHeight, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                int left = lp.cellX * cellWidth;
                int top = lp.cellY * cellHeight;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
