package com.zenvolio.mobilemd.ui2.menu.badge;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

/**
 * A count badge that wraps a target view.
 */
public class BadgeView extends TextView {

    private static final int defaultBadgeColor = Color.parseColor("#AAFF0000");
    /**
     * Static, so each new instance replaces the animations that all badges share.
     */
    private static Animation showAnimation;
    private static Animation hideAnimation;

    private Context context;
    private View target;

    private int badgePosition;
    private int horizontalMargin; // Horizontal badge margin in pixels.
    private int verticalMargin; // Vertical badge margin in pixels.
    private int badgeBackgroundColor;

    private boolean shown;

    private ShapeDrawable backgroundDrawable;

    private int tabIndex;

    // number to display here.
    private int count = 0;
    private boolean mobileIcon = false ;

    /**
     *            Constructor -
     *            <p/>
     *            create a badgeView instance for display an item icon as
     *            notification.
     * 
     * @param context
     *            context object
     * @param attrs
     *            AttributeSet object
     * @param defStyle
     *            defStyle
     * @param target
     *            target object , for wrap.
     * @param tabIndex
     *            index object
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle,
            View target, int tabIndex) {
        super(context, attrs, defStyle);
        init(context, target, tabIndex);
    }

    /**
     * Constructor -
     * 
     * @param context
     *            context object.
     */
    public BadgeView(Context context) {
        this(context, (AttributeSet) null, android.R.attr.textViewStyle);
    }

    /**
     * Constructor -
     * 
     * @param context
     *            context object.
     * @param attrs
     *            the AttributeSet object.
     */
    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Constructor -
     * 
     * @param context
     *            context object.
     * @param target
     *            target object.
     */
    public BadgeView(Context context, View target) {
        this(context, null, android.R.attr.textViewStyle, target, 0);
    }

    /**
     * Constructor -
     * 
     * @param context
     *            context object.
     * @param target
     *            target object.
     * @param tabIndex
     *            index object.
     */
    public BadgeView(Context context, TabWidget target, int tabIndex) {
        this(context, null, android.R.attr.textViewStyle, target, tabIndex);
    }

    /**
     * Constructor -
     * 
     * @param context
     *            context object.
     * @param attrs
     *            the AttributeSet object.
     * @param defStyle
     *            the default style.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }

    /**
     * Sets up the defaults and wraps the target, if any.
     * 
     * @param context
     *            the content object.
     * @param target
     *            the target object.
     * @param index
     *            tab index used when the target is a TabWidget.
     */
    private void init(Context context, View target, int index) {

        this.mobileIcon = false ;
        this.context = context;
        this.target = target;
        this.tabIndex = index;

        // 2 is top right; see updateLayoutParams for the other position codes.
        badgePosition = 2;
        horizontalMargin = dipToPx(5);
        verticalMargin = horizontalMargin;
        badgeBackgroundColor = defaultBadgeColor;

        setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = dipToPx(5);
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);

        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setDuration(1000);

        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(2000);

        shown = false;

        // The badge starts hidden, and setVisibility GONE runs before the badge is placed in its
        // container.
        hide();
        if (this.target != null) {
            // Wrapping is skipped without a target, and the badge is then laid out by whichever
            // parent it is added to.
            wrapTarget(this.target);
        }
    }

    /**
     * Wraps the target view in a FrameLayout that also holds the badge.
     * 
     * @param target
     *            target object.
     */
    @SuppressLint("NewApi")
    private void wrapTarget(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(context);

        // For a TabWidget the badge goes inside the tab child at tabIndex, and that child becomes
        // the target. The child must be a ViewGroup.
        if (target instanceof TabWidget) {
            target = ((TabWidget) target).getChildTabViewAt(tabIndex);
            this.target = target;

            ((ViewGroup) target).addView(container,
                    new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.FILL_PARENT,
                            ActionBar.LayoutParams.FILL_PARENT));

            setVisibility(View.GONE);
            container.addView(this);

        } else {
            // The target must already have a ViewGroup parent, or this throws.
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);

            // The container takes the target's index and layout params, so the target keeps its
            // place, and the badge is drawn on top of it as the last child.
            group.removeView(target);
            group.addView(container, index, lp);

            container.addView(target);

            setVisibility(View.GONE);
            container.addView(this);

            group.invalidate();
        }
    }

    public void show() {
        showBadge(false, null);
    }

    public void refresh() {
        if (count > 0) {
            show();
            setText("" + count);
        } else {
            hide();
        }
        // Not an else branch: -1 is not greater than 0, so hide runs first and then showBadge
        // makes the badge visible again with the animation.
        if (count == -1) {
            showBadge(false, getANimation());
        }
    }

    /**
     * Both animations are loaded fresh on each call, and the set shares its interpolator across
     * them.
     */
    Animation getANimation() {
        Animation anmt1, anmt2;
        anmt1 = AnimationUtils.loadAnimation(context, R.anim.popout);
        anmt2 = AnimationUtils.loadAnimation(context, R.anim.popin);
        AnimationSet anmtSet = new AnimationSet(true);
        anmtSet.addAnimation(anmt1);
        anmtSet.addAnimation(anmt2);
        return anmtSet;
    }
    

    public void hide() {
        hideBadge(false, null);
    }

    // ///////////////////////////////////////////////////////////////////////
    // /////////////////// Private methods ////////////////////////
    // ///////////////////////////////////////////////////////////////////////
    private void showBadge(boolean animate, Animation anim) {
    	
        // A background set from outside is kept; otherwise the cached rounded drawable, built from
        // the current color, is used.
        if (getBackground() == null) {
            if (backgroundDrawable == null) {
                backgroundDrawable = getDefaultBackground();
            }
            setBackgroundDrawable(backgroundDrawable);
        }
        
        // Layout params are rebuilt on every show, so position, margin or icon-mode changes take
        // effect on the next show.
        updateLayoutParams();
        
        if (animate) {
            this.startAnimation(anim);
        }
        setVisibility(View.VISIBLE);
        shown = true;
    }



    private void hideBadge(boolean animate, Animation anim) {
        setVisibility(View.GONE);

        // This builds a throwaway drawable, so the background in use is not affected.
        getDefaultBackground().setVisible(false, true);
        if (animate) {
            this.startAnimation(anim);
        }
        shown = false;
    }

    private ShapeDrawable getDefaultBackground() {
        int r = dipToPx(12);
        // Eight radii, an x and y pair for each corner, so all four corners are rounded by 12dp.
        float[] positionArray = { r, r, r, r, r, r, r, r };
        RoundRectShape shape = new RoundRectShape(positionArray, null, null);

        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(badgeBackgroundColor);
        return drawable;
    }
    
    public void setMobieIcon(boolean mobileIcon)
    {
    	this.mobileIcon = mobileIcon;
    }
    private void updateLayoutParams() {

        // Frame params only apply when the parent is a FrameLayout or not set yet.
        if (getParent() instanceof ViewGroup && !(getParent() instanceof FrameLayout)) {
            return;
        }
        FrameLayout.LayoutParams lp ;
        // Icon mode uses a fixed 34dp by 34dp square; otherwise the badge wraps its text.
        if (mobileIcon) {
        	int pixLarge = dipToPx(34);
        	int pixSmal = dipToPx(34);
        	lp = new FrameLayout.LayoutParams(pixLarge, pixSmal);
        } else {
        	lp = new FrameLayout.LayoutParams(
        	         FrameLayout.LayoutParams.WRAP_CONTENT,
        	         FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        switch (badgePosition) {
        case 1: // top left
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.setMargins(horizontalMargin, verticalMargin, 0, 0);
            break;

        case 2: // top right
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            lp.setMargins(0, verticalMargin, horizontalMargin, 0);
            break;
        case 3: // bottom left
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            int top = dipToPx(2);
            int bottom = dipToPx(10) ; 
            // Position 3 ignores the set margins: it moves 2dp left and adds 10dp on the top and
            // right.
            lp.setMargins(-top, bottom, bottom, 0);
            break;

        case 4: // bottom right
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lp.setMargins(0, 0, horizontalMargin, verticalMargin);
            break;

        case 5: // center
            lp.gravity = Gravity.CENTER;
            lp.setMargins(0, 0, 0, 0);
            break;

        // An unknown position leaves the params at their defaults.
        default:
            break;
        }

        setLayoutParams(lp);
    }

    // ///////////////////////////////////////////////////////////////////////
    // /////////////////// Getters & Setters ////////////////////////
    // ///////////////////////////////////////////////////////////////////////
    /**
     * get the target object.
     * 
     * @return target object.
     */
    public View getTarget() {
        return target;
    }

    /**
     * Is shown.
     * 
     * @return the badge is shown.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    /**
     * the badge's position.
     * 
     * @return the position.
     */
    public int getBadgePosition() {
        return badgePosition;
    }

    /**
     * set the position.
     * 
     * @param layoutPosition
     *            the position of badge.
     */
    public void setBadgePosition(int layoutPosition) {
        // Takes effect on the next show, because the layout params are only rebuilt there.
        this.badgePosition = layoutPosition;
    }

    /**
     * get horizontal margin.
     * 
     * @return horizontal margin.
     */
    public int getHorizontalBadgeMargin() {
        return horizontalMargin;
    }

    /**
     * vertical margin.
     * 
     * @return vertical margin,
     */
    public int getVerticalBadgeMargin() {
        return verticalMargin;
    }

    /**
     * set margin for the badge.
     * 
     * @param badgeMargin
     *            margin.
     */
    public void setBadgeMargin(int badgeMargin) {
        // Takes effect on the next show, not on a badge already visible.
        this.horizontalMargin = badgeMargin;
        this.verticalMargin = badgeMargin;
    }

    /**
     * get color for the badge.
     * 
     * @return the color for the badge.
     */
    public int getBadgeBackgroundColor() {
        return badgeBackgroundColor;
    }

    /**
     * setBadgeBackgroundColor.
     * 
     * @param badgeColor
     *            the color for the badge.
     */
    public void setBadgeBackgroundColor(int badgeColor) {
        this.badgeBackgroundColor = badgeColor;
        // The cached drawable is rebuilt, and replaces the background if it was in use.
        boolean usingDefault = backgroundDrawable != null && getBackground() == backgroundDrawable;
        backgroundDrawable = getDefaultBackground();
        if (usingDefault) {
            setBackgroundDrawable(backgroundDrawable);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // /////////////////// Utils ////////////////////////
    // ///////////////////////////////////////////////////////////////////////
    private int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, getResources().getDisplayMetrics());
    }

    public void setCountBadge(int count) {
        this.count = count;
    }

    public void setCount(int mailCount) {
            setCountBadge(mailCount);
            // Refreshes at once, unlike setCountBadge, which only stores the value.
            refresh();
    }
}
