/*
 * Derives a grid profile for the current screen from base profiles placed at points in a size
 * space. The second constructor interpolates minimum cell width and height, icon size and text
 * size from the three nearest base points by inverse-distance weighting. It converts the sizes to
 * pixels and takes the cell size from the icon plus one line of text. Available height and
 * vertical offset lose one search bar height, and layoutSearchBar sizes three views from the
 * derived values.
 */
package app.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.widgets.DragLayer;
import com.zenvolio.mobilemd.widgets.SearchDropTargetBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DynamicGridSpec {

	public float minCellWidth;
	public float minCellHeight;
	float iconSizeDp;
	float textSizeDp;
	public int iconSizePx;

	public int availableWidth;
	public int availableHeight;

	float posX;
	float posY;

	int edgeMargin;
	int doubleEdgeMargin;
	Rect padding;
	int offsetY;
	int offsetX;
	int cellWidth;
	int cellHeight;
	int searchBarWidth;
	int searchBarHeight;
	int searchBarLayoutHeight;
	int searchBarMaxWidth;
	int textSizePx;
	String name;

	/**
	 * A base profile holds raw values at point (posX, posY) as input for interpolation; its pixel
	 * fields stay at 0.
	 */
	DynamicGridSpec(String name, float posX, float posY, float minCellWidth, float minCellHeight, float iconSizeDp,
			float textSizeDp) {
		this.name = name;
		this.posX = posX;
		this.posY = posY;
		this.minCellWidth = minCellWidth;
		this.minCellHeight = minCellHeight;
		this.iconSizeDp = iconSizeDp;
		this.textSizeDp = textSizeDp;
	}

	DynamicGridSpec(Context context, ArrayList<DynamicGridSpec> baseSpecs,
			float x, float y, int availableWidthPx, int availableHeightPx,
			int pageOffsetX, int pageOffsetY, Resources resources) {
		DisplayMetrics dm = resources.getDisplayMetrics();
		ArrayList<GridPoint> cellWidths = new ArrayList<GridPoint>();

		this.posX = x;
		this.posY = y;

		// Widget padding for a component named after this class, later subtracted from the search
		// bar's side padding.
		padding = AppWidgetHostView.getDefaultPaddingForWidget(context, new ComponentName(context.getPackageName(), this.getClass().getName()), null);
		edgeMargin = resources.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
		doubleEdgeMargin = edgeMargin * 2;

		for (DynamicGridSpec spec : baseSpecs) {
			cellWidths.add(new GridPoint(spec.posX, spec.posY, spec.minCellWidth));
		}
		// The same list is cleared and refilled for each value, because weightedAverage sorts it.
		// Both cell minima are rounded; icon and text sizes are not.
		this.minCellWidth = Math.round(weightedAverage(x, y, cellWidths));

		cellWidths.clear();
		for (DynamicGridSpec spec : baseSpecs) {
			cellWidths
					.add(new GridPoint(spec.posX, spec.posY, spec.minCellHeight));
		}
		this.minCellHeight = Math.round(weightedAverage(x, y, cellWidths));

		cellWidths.clear();
		for (DynamicGridSpec spec : baseSpecs) {
			cellWidths.add(new GridPoint(spec.posX, spec.posY, spec.iconSizeDp));
		}
		this.iconSizeDp = weightedAverage(x, y, cellWidths);
		this.iconSizePx = DisplayUtil.dpToPx(iconSizeDp, dm);

		cellWidths.clear();
		for (DynamicGridSpec spec : baseSpecs) {
			cellWidths.add(new GridPoint(spec.posX, spec.posY, spec.textSizeDp));
		}
		this.textSizeDp = weightedAverage(x, y, cellWidths);

		this.textSizePx = DisplayUtil.spToPx(textSizeDp, dm);

		setAvailableSize(resources, availableWidthPx, availableHeightPx, pageOffsetX, pageOffsetY);

		searchBarMaxWidth = resources.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_max_width);
		searchBarHeight = resources.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);
		searchBarWidth = Math.min(searchBarMaxWidth, availableWidth);
		searchBarLayoutHeight = searchBarHeight + edgeMargin * 2;

		Paint textPaint = new Paint();
		textPaint.setTextSize(textSizePx);
		Paint.FontMetrics fm = textPaint.getFontMetrics();

		cellWidth = iconSizePx;
		// Cell height adds the full font line (bottom minus top, rounded up) below the icon; cell
		// width is just the icon size.
		cellHeight = iconSizePx + (int) Math.ceil(fm.bottom - fm.top);
	}

	/**
	 * Height and vertical offset both shrink by one search bar height: 1800 px with a 48 px bar
	 * leaves 1752.
	 */
	void setAvailableSize(Resources resources, int availableWidthPx, int availableHeightPx, int pageOffsetX, int pageOffsetY) {
		this.availableWidth = availableWidthPx;
		this.availableHeight = availableHeightPx - resources.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);
		this.offsetX = pageOffsetX;
		this.offsetY = pageOffsetY - resources.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);
	}

	private float distance(PointF p1, PointF p2) {
		return (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
	}

	/**
	 * Zero distance yields infinity, so weightedAverage can return that point's value exactly
	 * instead of dividing by zero.
	 */
	private float weight(PointF p1, PointF p2, float pow) {
		float d = distance(p1, p2);
		if (d == 0)
			return Float.POSITIVE_INFINITY;
		return (float) (1f / Math.pow(d, pow));
	}

	// Inverse distance weighted average over the nearest points.
	private float weightedAverage(float x, float y, ArrayList<GridPoint> points) {
		PointF xy = new PointF(x, y);
		final float NUM_POINTS = 3;

		float sum = 0f;

		// Distances are truncated to int before comparing, so points whose distances differ by
		// less than 1 compare equal.
		Collections.sort(points, new Comparator<GridPoint>() {
			public int compare(GridPoint p1, GridPoint p2) {
				return (int) (distance(xy, p1.point) - distance(xy, p2.point));
			}
		});
		float weights = 0f;
		// Only the first three sorted points count; with fewer, all are used, and an empty list
		// returns 0. Example with power 5: value 80 at distance 1 and value 100 at distance 2
		// weigh 1 and 1/32, giving about 80.6.
		for (int i = 0; i < points.size(); ++i) {
			GridPoint p = points.get(i);
			if (i < NUM_POINTS) {
				float w = weight(xy, p.point, 5);
				if (w == Float.POSITIVE_INFINITY) {
					return p.weight;
				}
				weights += w;
			}
		}
		for (int i = 0; i < points.size(); ++i) {
			GridPoint p = points.get(i);
			if (i < NUM_POINTS) {
				sum += (p.weight * weight(xy, p.point, 5) / weights);
			}
		}
		return sum;
	}

	/**
	 * Padding for the search bar, based on the edge margins and the widget padding.
	 */
	public Rect getSearchBarRect() {
		Rect searchBarRect = new Rect();
		searchBarRect.set(doubleEdgeMargin - padding.left, searchBarLayoutHeight,
				doubleEdgeMargin - padding.right, 0);
		return searchBarRect;
	}

	/**
	 * Integer division drops any partial cell: 1080 / 200 gives 5. A zero cell size throws
	 * ArithmeticException.
	 */
	public int cellsPerWidth(int width, int cellwidth) {
		return width / cellwidth;
	}

	public int cellsPerHeight(int height, int cellheight) {
		return height/ cellheight;
	}

	public void layoutSearchBar(Context context, DragLayer dragLayer) {
		Resources resources = context.getResources();
		// The context must be a LauncherMainActivity, and the action bar's parent must be a
		// LinearLayout for this cast.
		final View action_bar = ((LauncherMainActivity)context).findViewById(R.id.action_bar);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) action_bar
				.getLayoutParams();
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		lp.width = searchBarWidth;
		lp.height = searchBarLayoutHeight;
		action_bar.setLayoutParams(lp);

		SearchDropTargetBar searchbar = (SearchDropTargetBar) dragLayer
				.findViewById(R.id.qsb_bar);

		FrameLayout.LayoutParams qsb_lp = (FrameLayout.LayoutParams) searchbar
				.getLayoutParams();
		qsb_lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		qsb_lp.width = searchBarWidth;
		// Equals searchBarLayoutHeight, because both come from the same two dimensions.
		qsb_lp.height = resources
				.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height)
				+ resources.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin)
				* 2;
		searchbar.setLayoutParams(qsb_lp);

		final View cell1 = dragLayer.findViewById(R.id.cell1);

		Rect searchBarPadding = this.getSearchBarRect();
		cell1.setPadding(searchBarPadding.left, searchBarPadding.top,
				searchBarPadding.right, searchBarPadding.bottom);
		// cell1 gets the same params object as the action bar, so both share width, height and
		// gravity.
		cell1.setLayoutParams(lp);
	}
}
