package app.launcher;

import android.graphics.PointF;

/**
 * A base grid profile's position with the value it contributes to a weighted average.
 */
class GridPoint {
	PointF point;
	/**
	 * The value this point adds to the average, not its share.
	 */
	float weight;

	GridPoint(float x, float y, float weight) {
		this.point = new PointF(x, y);
		this.weight = weight;
	}
}
