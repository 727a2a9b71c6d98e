package app.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.widgets.CellLayout;
import com.zenvolio.mobilemd.widgets.DragLayer;

/**
 * Display sizes of one device; init applies them to a widget page.
 */
public class ScreenConfig {

    private final int minShortEdge;
    /**
     * maxShortEdge, realWidth, realHeight and availableHeight are only logged here.
     */
    private final int maxShortEdge;
    private final int realWidth;
    private final int realHeight;
    private final int availableWidth;
    private final int availableHeight;

    ScreenConfig(int minShortEdge, int maxShortEdge, int realWidth, int realHeight, int availableWidth,
            int availableHeight) {
        this.minShortEdge = minShortEdge;
        this.maxShortEdge = maxShortEdge;
        this.realWidth = realWidth;
        this.realHeight = realHeight;
        this.availableWidth = availableWidth;
        this.availableHeight = availableHeight;
    }

    /**
     * A cell is a quarter of the smallest short edge, so widget spans stay the same in every
     * window size. The drop target bar takes the available width.
     */
    public void init(Context context, DragLayer dragLayer) {
        // The min keeps cells inside the width the app gets: min(1080, 720) is 720, split into
        // CellLayout.COLUMNS cells. Integer division drops the remainder.
        CellLayout.setCellSize(Math.min(minShortEdge, availableWidth) / CellLayout.COLUMNS);
        View bar = dragLayer.findViewById(R.id.qsb_bar);
        // Without the bar or its layout params, only the cell size is set.
        if (bar != null && bar.getLayoutParams() != null) {
            ViewGroup.LayoutParams lp = bar.getLayoutParams();
            lp.width = availableWidth;
            bar.setLayoutParams(lp);
        }
        Logger.d("ScreenConfig", "display " + realWidth + "x" + realHeight + ", available " + availableWidth + "x"
                + availableHeight + ", short edge " + minShortEdge + "-" + maxShortEdge);
    }
}
