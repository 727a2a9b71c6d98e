package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

/**
 * TextView drawn over a horizontal bar on a 0..1000 scale: the current part from the left, the
 * second (estimated) part right after it, then the rest. An optional triangle under the bar marks
 * the end of the current part.
 */
public class HorizontalEstimationTextView extends TextView {
    private static final int SCALE = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private int currentValue;
    private int secondValue;
    private String secondText = "";
    private boolean displayTriangle;
    private int currentColor;
    private int secondColor;
    private int restColor;

    public HorizontalEstimationTextView(Context context) {
        this(context, null);
    }

    public HorizontalEstimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentColor = getResources().getColor(R.color.light_blue);
        secondColor = getResources().getColor(R.color.dark_blue);
        restColor = getResources().getColor(R.color.gray);
        // The bar is drawn in onDraw, under the text.
        setWillNotDraw(false);
    }

    /**
     * The value is clamped to 0..1000; the text becomes the view's text.
     */
    public void setCurrentValue(int value, String text) {
        // E.g. 1200 becomes 1000, and -5 becomes 0.
        currentValue = Math.max(0, Math.min(SCALE, value));
        setText(text);
        invalidate();
    }

    /**
     * Length of the part after the current one, clamped so the bar never passes 1000. The text is
     * drawn at the end of that part; it does not replace the view's text.
     */
    public void setSecondValue(int value, String text) {
        // Stored as given; onDraw clamps it against the current value at draw time.
        secondValue = value;
        secondText = text == null ? "" : text;
        invalidate();
    }

    public void setDisplayTringle(boolean display) {
        displayTriangle = display;
        invalidate();
    }

    public void setPartColors(int current, int second, int rest) {
        currentColor = current;
        secondColor = second;
        restColor = rest;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // With the triangle shown, a quarter of the content height goes to it, e.g. 40 px leaves a
        // 30 px bar.
        float markerSize = displayTriangle ? (bottom - top) / 4f : 0f;
        float barBottom = bottom - markerSize;
        // E.g. 500 px wide gives 0.5 px per step, so a current value of 600 ends 300 px in.
        float unit = (right - left) / SCALE;
        // This never runs past the end of the scale: current 800 and second 300 draw 200.
        int second = Math.max(0, Math.min(SCALE - currentValue, secondValue));
        float currentEnd = left + currentValue * unit;
        float secondEnd = currentEnd + second * unit;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(restColor);
        canvas.drawRect(secondEnd, top, right, barBottom, paint);
        paint.setColor(currentColor);
        canvas.drawRect(left, top, currentEnd, barBottom, paint);
        paint.setColor(secondColor);
        canvas.drawRect(currentEnd, top, secondEnd, barBottom, paint);

        if (displayTriangle) {
            triangle.reset();
            // The apex is at the end of the current part on the bar's bottom edge, and the base is
            // twice markerSize wide.
            triangle.moveTo(currentEnd, barBottom);
            triangle.lineTo(currentEnd - markerSize, bottom);
            triangle.lineTo(currentEnd + markerSize, bottom);
            triangle.close();
            paint.setColor(currentColor);
            canvas.drawPath(triangle, paint);
        }

        // Called after the bar so the view's text is drawn on top of it.
        super.onDraw(canvas);

        if (secondText.length() > 0) {
            paint.setColor(getCurrentTextColor());
            paint.setTextSize(getTextSize());
            float textWidth = paint.measureText(secondText);
            // The text is right-aligned to the end of the second part, but never starts left of
            // the padding.
            canvas.drawText(secondText, Math.max(left, secondEnd - textWidth), getBaseline(), paint);
        }
    }
}
