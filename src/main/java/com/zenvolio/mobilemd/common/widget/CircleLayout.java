/*
 * View group that places its children around a ring, one per equal angle step. In its non-default
 * layout mode it routes touches to a child by the angle of the touch around the centre. Styled
 * attributes set the starting angle, the total sweep, the inner radius, a scale mode and paint
 * settings, and each setter stores its value and requests layout and redraw. onLayout computes
 * each child's centre on the ring and records an angle sector in the child's CircleLayoutParams,
 * which dispatchTouchEvent reads. In layout mode 1, children are drawn and touched normally; in
 * any other mode, dispatchDraw draws nothing and touches use the sectors.
 */
package com.zenvolio.mobilemd.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;

public class CircleLayout extends ViewGroup {
	/**
	 * Degrees at which the first child is placed; the default is 270.
	 */
	private float angleOffset;
	/**
	 * Total degrees shared among the children; the default is 360. In angle touch mode it also
	 * serves as the wrap modulus.
	 */
	private float sweepAngle;

    /**
     * Added to 2 to form the divisor of the ring radius.
     */
    private float scaleSize;
    private int scaleMode;
	private int innerRadius;

    /**
     * A value of 2 gives the outline paint a dashed effect.
     */
    private int dashMode = 0;
	private float arcWidth;
    private float outlineWidth;
	private Drawable innerCircle;
	private RectF arcBounds = new RectF();
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PathEffect dashEffect = new DashPathEffect(new float[]{12,12,12,12}, 6);
	private Paint innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
    /**
     * Child that accepted the last down event in angle touch mode; it receives the rest of that
     * gesture.
     */
    private View activeChild;
    /**
     * 1 selects normal drawing and touch dispatch; any other value selects angle-based touch
     * routing.
     */
    private int layoutMode = 1;

    // generic 'weighted layout' functions
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        return createDefaultParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return parseParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params)
    {
        return copyParams(params);
    }

    /**
     * Reads all styled attributes once. The TypedArray is recycled in finally even if parsing
     * throws.
     */
    @SuppressLint("NewApi")
	public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.CircleLayout,
				0, 0);

		try {
			int arcColor = a.getColor(R.styleable.CircleLayout_cl_arcColor, android.R.color.holo_green_dark);
			innerCircle = a.getDrawable(R.styleable.CircleLayout_cl_innerCircle);
			if(innerCircle instanceof ColorDrawable) {
				innerCirclePaint.setColor(a.getColor(R.styleable.CircleLayout_cl_innerCircle, android.R.color.holo_red_dark));
			}

			arcPaint.setColor(arcColor);
			angleOffset = a.getFloat(R.styleable.CircleLayout_cl_angleOffset, 270f);
			sweepAngle = a.getFloat(R.styleable.CircleLayout_cl_sweepAngle, 360f);
			arcWidth = a.getDimensionPixelSize(R.styleable.CircleLayout_cl_arcWidth, 1);
			innerRadius = a.getDimensionPixelSize(R.styleable.CircleLayout_cl_innerRadius, 80);
			layoutMode = a.getColor(R.styleable.CircleLayout_cl_layoutMode, 1);
			// The dash mode holds an integer string; if it is absent, dash mode stays 0. If it is
			// not numeric, the constructor throws.
			String dashModeString = a.getString(R.styleable.CircleLayout_cl_dashMode);
			dashMode = dashModeString == null ? 0 : Integer.parseInt(dashModeString);

            String scaleModeString = a.getString(R.styleable.CircleLayout_cl_scaleMode);
            if(scaleModeString == null || scaleModeString.equals("")) {
                scaleModeString = "0";
            }

            scaleMode = Integer.valueOf(scaleModeString);
            // Scale mode 2 maps to 1.8, and any other integer is used directly as the scale. The
            // default of 0 therefore gives a radius divisor of 2.
            if(scaleMode == 2) {
                scaleSize = 1.8f;
            } else {
                scaleSize = scaleMode;
            }
            outlineWidth = a.getDimensionPixelSize(R.styleable.CircleLayout_cl_outlineWidth, 2);
            outlinePaint.setColor(a.getColor(R.styleable.CircleLayout_cl_outlineColor, Color.WHITE));
		} finally {
			if (a != null) {
				a.recycle();
			}
		}

        arcPaint.setStrokeWidth(arcWidth);
        outlinePaint.setStrokeWidth(outlineWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
        if(dashMode == 2) {
            outlinePaint.setPathEffect(dashEffect);
        }

        // Draw with a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

	public CircleLayout(Context context) {
		this(context, null);
	}

    /**
     * Overrides the framework's layout mode setter and getter with this class's own meaning.
     */
    @Override
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;

        requestLayout();
        invalidate();
    }

    @Override
    public int getLayoutMode() {
        return layoutMode;
    }

	/**
	 * @param size Relative scale size
	 */
	public void setScaleSize(float size) {
        this.scaleSize = size;

		requestLayout();
		invalidate();
	}

	/**
	 * Ring radius based on the smaller side. A 300 by 400 view with inner radius 80 and scale 0
	 * gives (300 - 80) / 2 = 110. Here the diameter is not divided by 1.13 as it is in onLayout.
	 */
	public int getRadius() {
        int width = getWidth();
        int height = getHeight();

        int diameter = width > height ? height : width;

		return (int) ((diameter - (float) innerRadius) / (2 + scaleSize));
	}

	/**
	 * @param offset In degrees
	 */
	public void setAngleOffset(float offset) {
		this.angleOffset = offset;

		requestLayout();
		invalidate();
	}

	public float getAngleOffset() {
		return angleOffset;
	}

	/**
	 * @param radius Radius
	 */
	public void setInnerRadius(int radius) {
        this.innerRadius = radius;

		requestLayout();
		invalidate();
	}

	public int getInnerRadius() {
		return innerRadius;
	}

	/**
	 * Set the drawable of the inner circle.
	 */
	public void setInnerCircle(Drawable drawable) {
        this.innerCircle = drawable;

		requestLayout();
		invalidate();
	}

	/**
	 * Set the drawable of the inner circle.
	 */
	public void setInnerCircle(int drawableId) {
		innerCircle = getContext().getResources().getDrawable(drawableId);

		requestLayout();
		invalidate();
	}

	/**
	 * Set the color of the inner circle.
	 */
	public void setInnerCircleColor(int color) {
		innerCircle = new ColorDrawable(color);

		requestLayout();
		invalidate();
	}

	public Drawable getInnerCircle() {
		return innerCircle;
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the size of the largest visible child, raised to the suggested minimum, then
        // reconciles it with the parent's measure specs.
        int maxWidth = 0;
        int maxHeight = 0;

        for(int i = 0, N = getChildCount(); i < N; i++ )
        {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE)
            {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = resolveSize(maxWidth, widthMeasureSpec);
        maxHeight = resolveSize(maxHeight, heightMeasureSpec);

        setMeasuredDimension(maxWidth, maxHeight);
    }

    private CircleLayoutParams getChildParams(View child)
    {
        return (CircleLayoutParams) child.getLayoutParams();
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The weight sum includes every child, including gone ones.
		int count = getChildCount();
		float totalWeight = 0.0f;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			CircleLayoutParams layoutParams = getChildParams(child);
			
			totalWeight += layoutParams.weight;
		}

        int width = getWidth();
        int height = getHeight();

        float diameter = (width > height ? height : width);
        // A 339 px short side gives a diameter of 300, which is used for both the radius and
        // arcBounds.
        diameter /= 1.13f;

		// With diameter 300, inner radius 80 and scale 0, each child's centre lies (300 - 80) / 2
		// = 110 px from the view centre.
		float radius = (diameter - innerRadius) / (2 + scaleSize);

		arcBounds.set(width / 2 - diameter / 2.0f, height / 2 - diameter / 2.0f,
                width / 2 + diameter / 2.0f, diameter / 2.0f + height / 2);

		// The value is in degrees; toRadians converts it when positioning.
		float startRadians = angleOffset;
		// This is the step per child index. Four children of weight 1 with a 360 sweep sit 90
		// degrees apart, starting at 270 by default, which is straight up because y grows
		// downward.
		float angleMultiplier = sweepAngle / totalWeight;
		
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			CircleLayoutParams layoutParams = getChildParams(child);
			float startAngle = startRadians + i * angleMultiplier;
			// The child's touch sector is centred on its position, half a step to each side.
			layoutParams.startAngle = startAngle - angleMultiplier / 2;
			layoutParams.endAngle = startAngle + angleMultiplier / 2;
			int dx = (int) ((radius) * Math.cos(Math.toRadians(startAngle)));
			int centerX = width / 2 + dx;

			int dy = (int) ((radius) * Math.sin(Math.toRadians(startAngle)));
			int centerY = height / 2 + dy;

			int halfWidth = child.getMeasuredWidth() / 2;
			int halfHeight = child.getMeasuredHeight() / 2;

			// A MATCH_PARENT child fills the whole view on that axis instead of being centred on
			// its ring point.
			child.layout(layoutParams.width == LayoutParams.MATCH_PARENT ? 0 : centerX
					- halfWidth, layoutParams.height == LayoutParams.MATCH_PARENT ? 0
					: centerY - halfHeight,
					layoutParams.width == LayoutParams.MATCH_PARENT ? width : centerX
							+ halfWidth, layoutParams.height == LayoutParams.MATCH_PARENT ? height
							: centerY + halfHeight);
		}
		invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn only in layout mode 1; in any other mode this draws nothing.
		if(layoutMode == 1) {
            if(dashMode > 0) {
            }
			super.dispatchDraw(canvas);
		}
	}

	/**
	 * Per-child layout information associated with CircleLayout.
	 */
	public static class CircleLayoutParams extends LayoutParams {
		/**
		 * Angle at which this child starts.
		 */
		private float startAngle;

		/**
		 * Angle at which this child ends.
		 */
		private float endAngle;

		/**
		 * The weight of a child.
		 */
		public float weight = 1.0f;

		/**
		 * Creates a new set of layout parameters with the specified width and
		 * height.
		 */
		public CircleLayoutParams(int width, int height) {
			super(width, height);
		}

		public CircleLayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

	}

	/**
	 * Used for children added without params; WRAP_CONTENT keeps each child centred on its ring
	 * point.
	 */
	protected CircleLayoutParams createDefaultParams() {
		return new CircleLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Keeps width, height and, when present, a LinearLayout weight; params of any other type get
	 * the default weight of 1.
	 */
	protected CircleLayoutParams copyParams(LayoutParams params) {
		CircleLayoutParams wparams = new CircleLayoutParams(params.width,
				params.height);
		if (params instanceof LinearLayout.LayoutParams) {
			wparams.weight = ((LinearLayout.LayoutParams) params).weight;
		}

		return wparams;
	}

	public CircleLayoutParams parseParams(AttributeSet attrs) {
		return new CircleLayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Rejecting other params makes the framework convert them through generateLayoutParams,
		// which keeps the cast in getChildParams valid.
		return p instanceof CircleLayoutParams;
	}

	/**
	 * In layout mode 1, normal dispatch is used. Otherwise a down event is mapped to an angle
	 * around the centre and sent to the child whose sector contains it. Later events go to that
	 * child until up or cancel.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean retValue = false;

        if(layoutMode == 1) {
            retValue = super.dispatchTouchEvent(event);
        } else {
            int action = event.getAction();

            // Touch coordinates relative to the view centre.
            float x = event.getX() - (getWidth() / 2.0f);
            float y = event.getY() - (getHeight() / 2.0f);

            if(action == MotionEvent.ACTION_DOWN) {
                // A new down first cancels any gesture the previous child still holds, delivered
                // in that child's coordinates.
                if(activeChild != null) {
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    cancelEvent.offsetLocation(-activeChild.getLeft(), -activeChild.getTop());
                    activeChild.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    activeChild = null;
                }

                float distance = (float) Math.sqrt(x * x + y * y);
                // Only touches in the ring between innerRadius and half of each side are handled;
                // any other down returns false without reaching onTouchEvent.
                if(distance < innerRadius || distance > (getWidth() / 2.0f) || distance > getHeight() / 2.0f) {
                    return false;
                }

                // atan2 yields -180 to 180 degrees with y pointing down. Negative angles are
                // raised by sweepAngle, so with the default 360 a touch at -90 becomes 270.
                float currentAngle = (float) Math.toDegrees(Math.atan2(y, x));
                if(currentAngle < 0) {
                    currentAngle += sweepAngle;
                }

                for(int i = 0, N = getChildCount(); i < N; i++) {
                    View v = this.getChildAt(i);
                    CircleLayoutParams params = getChildParams(v);

                    // Sectors are wrapped by sweepAngle. For the child at 270 with 90-degree
                    // steps, start is 225 and end is 315.
                    float start = params.startAngle % sweepAngle;
                    float end = params.endAngle % sweepAngle;
                    float angle = currentAngle;

                    // A sector crossing the wrap point has start above end. For start 315 and end
                    // 45, end becomes 405, and a touch at 10 moves to 370, which then falls
                    // inside.
                    if(start > end) {
                        if(currentAngle < start && currentAngle < end) {
                            angle += sweepAngle;
                        }
                        end += sweepAngle;
                    }

                    if(start <= angle && end >= angle) {
                        // Shifts the event into the child's coordinates before dispatching it.
                        event.offsetLocation(-v.getLeft(), -v.getTop());

                        // If the child does not consume the down, this view handles it at location
                        // 0,0 and no child becomes active.
                        if (!v.dispatchTouchEvent(event)) {
                            event.setLocation(0, 0);
                            return onTouchEvent(event);
                        }

                        activeChild = v;
                        return true;
                    }
                }
            } else if(activeChild != null) {
                // Follow-up events are shifted into the active child's coordinates, and the
                // shifted event then also reaches onTouchEvent below.
                event.offsetLocation(-activeChild.getLeft(), -activeChild.getTop());
                activeChild.dispatchTouchEvent(event);

                if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    activeChild = null;
                }
            }

            // Reached after forwarding to the active child, when a down hits no sector, or for a
            // non-down event with no active child.
            retValue = onTouchEvent(event);
        }

		return retValue;
	}
}
