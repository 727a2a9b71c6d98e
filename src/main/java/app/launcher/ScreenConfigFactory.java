package app.launcher;

/**
 * Builds the screen configuration of the widget pages from the display sizes.
 */
public class ScreenConfigFactory {

    /**
     * Sizes in pixels: the shortest edge of the smallest and of the largest window, the real
     * display size, and the size available to the app.
     */
    public ScreenConfig create(int minShortEdge, int maxShortEdge, int realWidth, int realHeight,
            int availableWidth, int availableHeight) {
        // The sizes are not checked. A zero short edge or available width gives cell size 0 in
        // init.
        return new ScreenConfig(minShortEdge, maxShortEdge, realWidth, realHeight, availableWidth, availableHeight);
    }
}
