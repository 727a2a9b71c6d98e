package app.launcher;

/**
 * Callbacks for widget placement, reordering and page visibility.
 */
public interface PageListener {
	void onWidgetPlaced(int widgetId, int xPos, int yPos);
	void onWidgetsReordered(int pageId, int[] screenRank);
	void onPageShown();//page is foreground to user
	void onPageHidden();//page is background to user
}
