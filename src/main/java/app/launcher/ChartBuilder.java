package app.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

/**
 * Builds chart views from a data set and its drawing config.
 */
public final class ChartBuilder {

    private ChartBuilder() {
    }

    /**
     * The view keeps references to dataSet and config and reads them on every draw, so changes
     * show on the next invalidate.
     */
    public static View buildChart(Context context, PieDataSet dataSet, PieChartConfig config) {
        return new PieChartView(context, dataSet, config);
    }

    /**
     * Slices start at 12 o'clock and go clockwise. The title sits on top and the legend below
     * when shown; values and percents are written inside their slices.
     */
    static class PieChartView extends View {
        private PieDataSet dataSet;
        private PieChartConfig config;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private RectF oval = new RectF();

        PieChartView(Context context, PieDataSet dataSet, PieChartConfig config) {
            super(context);
            this.dataSet = dataSet;
            this.config = config;
            // 12 sp, so the text follows the user's font size setting.
            paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            List<Float> values = dataSet.getValues();
            List<SliceColor> slices = config.getSlices();
            float total = 0;
            for (float value : values) {
                // Negative values count as zero: they take no slice and do not change the total.
                total += Math.max(0, value);
            }
            // Each title and legend row takes one and a half times the text size.
            float lineHeight = paint.getTextSize() * 1.5f;
            String title = dataSet.getTitle();
            boolean hasTitle = config.isShowLabels() && title != null && title.length() > 0;
            float top = getPaddingTop() + (hasTitle ? lineHeight : 0);
            // The legend reserves one row per value below the pie.
            float bottom = getHeight() - getPaddingBottom() - (config.isShowLegend() ? lineHeight * values.size() : 0);
            // The pie is a square as large as the smaller of the free width and height.
            float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), bottom - top);
            // Nothing is drawn when the total or the room is zero, which also keeps the division
            // below from dividing by zero.
            if (total <= 0 || size <= 0) {
                return;
            }
            float left = (getWidth() - size) / 2;
            oval.set(left, top, left + size, top + size);

            paint.setTextAlign(Paint.Align.CENTER);
            if (hasTitle) {
                paint.setColor(config.getLabelColor());
                // The title's baseline sits a third of a row above the pie.
                canvas.drawText(title, getWidth() / 2f, top - lineHeight / 3, paint);
            }
            // drawArc counts degrees clockwise from 3 o'clock, so -90 is 12 o'clock.
            float start = -90;
            for (int i = 0; i < values.size(); i++) {
                float value = Math.max(0, values.get(i));
                // Example: values 1 and 3 give sweeps of 90 and 270 degrees.
                float sweep = 360 * value / total;
                // Slices beyond the configured colours are drawn grey.
                paint.setColor(i < slices.size() ? slices.get(i).getColor() : Color.GRAY);
                canvas.drawArc(oval, start, sweep, true, paint);
                String text = sliceText(values.get(i), value / total);
                if (text.length() > 0) {
                    double middle = Math.toRadians(start + sweep / 2);
                    paint.setColor(config.getLabelColor());
                    // The label sits size/3 from the centre, which is two thirds of the radius.
                    canvas.drawText(text, oval.centerX() + (float) Math.cos(middle) * size / 3,
                            oval.centerY() + (float) Math.sin(middle) * size / 3, paint);
                }
                start += sweep;
            }

            if (config.isShowLegend()) {
                paint.setTextAlign(Paint.Align.LEFT);
                float y = top + size;
                for (int i = 0; i < values.size(); i++) {
                    y += lineHeight;
                    paint.setColor(i < slices.size() ? slices.get(i).getColor() : Color.GRAY);
                    // The swatch is a square one text size wide, with its bottom on the row's
                    // baseline.
                    canvas.drawRect(left, y - paint.getTextSize(), left + paint.getTextSize(), y, paint);
                    paint.setColor(config.getLabelColor());
                    // Each row is rounded on its own, so the rows need not sum to 100: 1, 1, 1
                    // shows 33% three times.
                    canvas.drawText(Math.round(100 * Math.max(0, values.get(i)) / total) + "%",
                            left + paint.getTextSize() * 1.5f, y, paint);
                }
            }
        }

        private String sliceText(float value, float share) {
            String text = "";
            if (config.isShowValues()) {
                // Shows the raw value, including a negative one, while the share uses the clamped
                // value.
                text = String.valueOf(value);
            }
            if (config.isShowPercent()) {
                text += (text.length() > 0 ? " " : "") + Math.round(share * 100) + "%";
            }
            return text;
        }
    }
}
