/*
 * Static helpers for the launcher's widget layout. They map points between views in a hierarchy,
 * scale rectangles, turn widget minimum sizes into cell spans, pack RGB values and find installed
 * widget providers. Cell and page sizes live in static fields set by setCellSizes, and the static
 * paints, rectangle and canvas are shared by every caller. getWidgetSpan builds on
 * computeCellSpanWithPadding and CellLayout. LauncherModel calls findProviderInfo and
 * getWidgetSpan when it loads stored widgets and checks for space.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import com.zenvolio.mobilemd.widgets.CellLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Various utilities shared amongst the Launcher's classes.
 */
public final class WidgetUtils {
    /**
     * Holds -1 until setCellSizes is called.
     */
    private static int cellWidth = -1; 

    private static int cellHeight = -1; 
    
    /**
     * Public, and set to the same value as the cell size by setCellSizes.
     */
    public static int pageWidth = -1;
    
    public static int pageHeight = -1;
    
    private static final Paint bitmapPaint = new Paint();
    
    private static final Paint framePaint = new Paint();
    
    private static final Paint fillPaint = new Paint();
    
    private static final Paint linePaint = new Paint();
    
    private static final Rect tempRect = new Rect();
    
    private static final Canvas scratchCanvas = new Canvas(); 
    
    static {
        // The filter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG on each paint drawn through
        // this canvas.
        scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
                Paint.FILTER_BITMAP_FLAG));
    }
    /**
     * Maps coordinates of the descendant into the ancestor's coordinate space.
     *
     * @return the accumulated scale along the way
     */
    public static float convertCoordinatesToAncestor(View descendant, View ancestor, int[] coordinates, boolean includeRootScroll){
    	// Walks up from descendant and collects each view until it reaches ancestor, then adds
    	// ancestor itself. For each view, bottom up, the view's scroll is removed from the point
    	// (skipped for descendant unless includeRootScroll), the view's matrix is applied, and its
    	// left and top are added. The returned scale multiplies each view's horizontal scale, so a
    	// child scaled 0.5 inside a parent scaled 2 gives 1.
    	float scale = 1.0f;
    	ArrayList<View> ancestors = new ArrayList<View>();
    	float[] pt = {coordinates[0], coordinates[1]};
    	View v = descendant;
        // The null check stops the walk at the top of the tree if ancestor is never reached;
        // ancestor is still added afterwards.
        while(v != ancestor && v != null){
        	ancestors.add(v);
            v = (View) v.getParent();
        }
        ancestors.add(ancestor);
        final int n = ancestors.size();
        for(int i = 0; i < n; i++){
        	View v0 = ancestors.get(i);
            if(v0 != descendant || includeRootScroll){
                pt[0] -= v0.getScrollX();
                pt[1] -= v0.getScrollY();
            }
            v0.getMatrix().mapPoints(pt);
            pt[0] += v0.getLeft();
            pt[1] += v0.getTop();
            scale *= v0.getScaleX();
        }
        // The point is rounded and written back into the caller's array.
        coordinates[0] = Math.round(pt[0]);
        coordinates[1] = Math.round(pt[1]);
        return scale;
    }

    /**
     * Inverse of {@link #convertCoordinatesToAncestor}.
     */
    public static float convertCoordinatesFromAncestor(View descendant, View ancestor, int[] coordinates) {
    	// This upward walk has no null check, so ancestor must really contain descendant. Going
    	// from ancestor down, each view's scroll is added back; for each child below it, the
    	// child's left and top are subtracted and its inverted matrix is applied. The scale
    	// multiplies the children's horizontal scales.
    	float scale = 1.0f;
        ArrayList<View> ancestors = new ArrayList<View>();
        float[] pt = {coordinates[0], coordinates[1]};
        View v = descendant;
        while(v != ancestor){
        	ancestors.add(v);
            v = (View) v.getParent();
        }
        ancestors.add(ancestor);

        final int n = ancestors.size();
        Matrix matrix = new Matrix();
        // Runs in the reverse order of the forward conversion, so the outermost transform is
        // undone first.
        for(int i = n - 1; i >= 0; i--){
        	View v0 = ancestors.get(i);
        	View av = i > 0 ? ancestors.get(i - 1) : null;
            pt[0] += v0.getScrollX();
            pt[1] += v0.getScrollY();
            if(av != null){
                pt[0] -= av.getLeft();
                pt[1] -= av.getTop();
                av.getMatrix().invert(matrix);
                matrix.mapPoints(pt);
                scale *= av.getScaleX();
            }
        }
        coordinates[0] = Math.round(pt[0]);
        coordinates[1] = Math.round(pt[1]);
        return scale;
    }
    
    /**
     * Cell width, cell height, page width and page height all take the one value passed.
     */
    public static void setCellSizes(int cellSize){
    	cellWidth = cellHeight = pageWidth = pageHeight= cellSize;
    }
    
    /**
     * Each edge is multiplied and rounded by adding 0.5 before truncation; for example, left 3 at
     * scale 1.5 gives 4.5 + 0.5 = 5. A scale of exactly 1.0 leaves the rect unchanged.
     */
    public static void scaleRect(Rect r, float scale) {
        if (scale != 1.0f) {
            r.left = (int) (r.left * scale + 0.5f);
            r.top = (int) (r.top * scale + 0.5f);
            r.right = (int) (r.right * scale + 0.5f);
            r.bottom = (int) (r.bottom * scale + 0.5f);
        }
    }

    /**
     * Moves the center to the origin, scales, and moves it back, so the center stays fixed:
     * (0,0,10,10) at scale 2 becomes (-5,-5,15,15).
     */
    public static void scaleRectAroundCenter(Rect r, float scale) {
        final int cx = r.centerX();
        final int cy = r.centerY();
        r.offset(-cx, -cy);
        scaleRect(r, scale);
        r.offset(cx, cy);
    }
    /**
     * Compute the cell spans needed to fit a widget of the given minimum size,
     * including the default widget padding.
     *
     * @param context context used to query the widget padding
     * @param name the AppWidget's component name
     * @return 2-element array describing the [horizontal, veritical] cell span
     */
    
    @TargetApi(15)
    private static int[] computeCellSpanWithPadding(Context context, ComponentName name, int minWidth, int minHeight) {
        // The framework's default padding for this widget is added to each side before CellLayout
        // is asked for a span. The annotation marks this method as needing API 15.
        Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context,
                name, null);
        // Include the default widget padding.
        int requiredWidth = minWidth + padding.left + padding.right;
        int requiredHeight = minHeight + padding.top + padding.bottom;
        return CellLayout.spanForSize(requiredWidth,
                requiredHeight, null);
    }

    /**
     * Convert a widget layout dimension (minWidth, minHeight) to an appropriate
     * cell span.
     *
     * @param widthPixels the minWidth of a widget.
     * @param heightPixels the minHeight of a widget.
     * @return 2-element array describing the [horizontal, vertical] cell span
     */
    public static int[] pixelsToCellSpan(int widthPixels, int heightPixels) {
        return CellLayout.spanForPixels(widthPixels,
                heightPixels);
    }

    /**
     * If either span from the minimum size exceeds 4, the span is recomputed from minResizeWidth
     * and minResizeHeight. A 5 by 2 result therefore falls back to the resize minimums, and that
     * fallback span is not checked again.
     */
    public static int[] getWidgetSpan(Context context, AppWidgetProviderInfo info) {
        int[] spans = computeCellSpanWithPadding(context, info.provider, info.minWidth, info.minHeight);
        int hSpan = spans[0];
        int vSpan = spans[1];
        if (hSpan > 4 || vSpan > 4) {
            spans = computeCellSpanWithPadding(context, info.provider, info.minResizeWidth, info.minResizeHeight);
        }
        return spans;
    }
    
    /**
     * Keeps only the low 8 bits of red, green and blue and packs them as 0xRRGGBB with a zero top
     * byte; alpha and random do not affect the result. For example, red 0x1AB, green 0x20 and blue
     * 0x30 give 0xAB2030.
     */
    public static int packColor(long red, int green, int blue, int alpha, int random) {
        return (((int)red & 0x0ff) << 16) |((green & 0x0ff) << 8) | (blue & 0x0ff);
    }
    
    /**
     * Returns the first installed provider whose component equals the given one. When none
     * matches, it returns a new empty info with a null provider rather than null, and loadWidgets
     * treats that as a dummy widget.
     */
    public static AppWidgetProviderInfo findProviderInfo(Context context, ComponentName component) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        List<AppWidgetProviderInfo> allWidgets = widgetManager.getInstalledProviders();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        for(AppWidgetProviderInfo widgetInfo : allWidgets) {
            if (component.equals(widgetInfo.provider)) {
                info = widgetInfo;
                break;
            }
        }
        return info;
    }
    
}
