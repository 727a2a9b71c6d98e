/*
 * Text view that paints a battery fill level behind its text. The top edge of the filled part is
 * drawn as a sine wave whose height is animated and settles flat after each level change. Styled
 * attributes set the two fill colors, the threshold below which the low color is used, whether the
 * level text is shown and whether changes animate. setLevel stores the level, picks the paint
 * color and starts a damped animator. onDraw reads the animator's value, waveOffset, for both the
 * wave's height and its horizontal shift. bounds comes from onSizeChanged, and setLevel schedules
 * no redraw until it exists.
 */
package com.zenvolio.mobilemd.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

public class BatteryView extends TextView {
    /**
     * Percentage between 0-100.
     */
    private int level;

    /**
     * Amount to shift the wave by.
     */
    private int waveOffset;
    private Paint paint;
    private int fullColor;
    private int lowColor;
    private boolean animated;
    private boolean showText;
    private Rect bounds;
    private ValueAnimator animator;
    private int lowThreshold;

    private void readAttributes(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BatteryView);

        fullColor = a.getColor(R.styleable.BatteryView_bv_fullColor, Color.GREEN);
        lowColor = a.getColor(R.styleable.BatteryView_bv_lowColor, Color.RED);
        // With the default threshold of 20, a level of 19 draws in the low color and a level of 20
        // in the full color.
        lowThreshold = a.getInt(R.styleable.BatteryView_bv_lowThreshold, 20);
        animated = a.getBoolean(R.styleable.BatteryView_bv_animated, true);
        showText = a.getBoolean(R.styleable.BatteryView_bv_showText, true);
        a.recycle();

        // Ensures onDraw runs, because the fill is painted there.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The fill is drawn only inside this padded rectangle.
        bounds = new Rect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

        // A resize resets the wave to flat.
        waveOffset = 0;
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * The level is expected in the range 0 to 100; it is not clamped here.
     */
    public void setLevel(int levelPercent) {
        this.level = levelPercent;

        if (showText) {
            setText(levelPercent + "%");
        }

        if( levelPercent<lowThreshold ) {
            paint.setColor(lowColor);
        } else {
            paint.setColor(fullColor);
        }

        if (bounds != null) {
            if( !animated ) {
                invalidate();
            } else {
                int depth = bounds.height();

                // Reduced amplitude near empty and full levels.
                int amplitude = Math.min(depth / 6, depth * levelPercent / 100);
                // For a depth of 120, level 50 gives min(20, 60, 60) = 20. Level 5 gives min(20,
                // 6, 114) = 6, and level 0 or 100 gives 0.
                amplitude = Math.min(amplitude, (depth * (100 - levelPercent) / 100));

                int startAmplitude = amplitude;
                if (animator != null) {
                    int previousAmplitude = (Integer) animator.getAnimatedValue();

                    // If the running wave is still smaller than the new amplitude, the animation
                    // starts from it, so the swing grows from the current shape instead of
                    // jumping.
                    if (Math.abs(previousAmplitude) < amplitude) {
                        startAmplitude = previousAmplitude;
                    }

                    animator.cancel();
                }

                // The keyframes alternate sign and shrink, giving a damped swing that ends at 0.
                // With amplitude 20 starting from rest, the values are 20, -10, 5, -2, 1, -1, 0.
                if (startAmplitude > 0) {
                    animator = ValueAnimator.ofInt(startAmplitude, -amplitude / 2, amplitude / 4, -amplitude / 8, amplitude / 16, -amplitude / 16, 0);
                } else {
                    animator = ValueAnimator.ofInt(startAmplitude, amplitude / 2, -amplitude / 4, amplitude / 8, -amplitude / 16, amplitude / 16, 0);
                }

                animator.setDuration(1000L);
                animator.setInterpolator(new DecelerateInterpolator(0.5f));

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame stores the value for onDraw and requests a redraw.
                        waveOffset = (Integer) animation.getAnimatedValue();
                        invalidate();
                    }
                });

                animator.start();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(bounds);

        canvas.translate(bounds.left, bounds.top);
        int width = bounds.width();
        int depth = bounds.height();
        // Top of the fill, measured from the top of bounds: with depth 120 and level 25, topY =
        // 120 - 30 = 90.
        int topY = (depth - (level * depth / 100));

        // Draw dynamic wave.
        for (int i = 0; i < width; i++) {
            // The wave spans one and a half sine periods across the width, shifted and scaled by
            // waveOffset, so an offset of 0 gives a flat edge at topY.
            int nextY = (int) (Math.sin(3 * Math.PI * (i - waveOffset) / width) * waveOffset) + topY;
            // One vertical line per pixel column fills from the wave down to the bottom.
            canvas.drawLine(i, nextY, i, depth, paint);
        }

        canvas.restore();

        // Called after the fill so the text is drawn on top of it.
        super.onDraw(canvas);
    }
}
