package app.launcher;

/**
 * A paged view that turns its page when a drag reaches the left or right edge.
 */
public interface DragScroller {
	void scrollLeft();

	void scrollRight();
}
