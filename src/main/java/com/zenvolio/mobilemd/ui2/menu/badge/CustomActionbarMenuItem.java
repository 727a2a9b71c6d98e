/*
 * An action bar item view inflated from a layout whose icon ImageView handles clicks and long
 * clicks. Styled attributes set the icon's background and image and fill iconColor, resourceId and
 * mode. setMenuItem can then replace the image with the menu item's icon. A click goes to the
 * registered RefreshActionListener. A long click shows the menu item's title as a short toast
 * placed next to the item.
 */
package com.zenvolio.mobilemd.ui2.menu.badge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.zenvolio.mobilemd.R;

public class CustomActionbarMenuItem extends FrameLayout implements  View.OnClickListener, View.OnLongClickListener {
    /**
     * This is null until setMenuItem is called. It supplies the long-click toast title and an
     * optional icon.
     */
    private MenuItem menuItem;

    private RefreshActionListener listener;

    /**
     * Resource id read from the style attributes.
     */
    private int resourceId;

    /**
     * Display mode read from the style attributes.
     */
    private int mode;
    private int iconColor = Color.WHITE;

    private ImageView iconView;

    public CustomActionbarMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // below can find the icon.
        LayoutInflater.from(context).inflate(R.layout.rai__action_item, this);

        iconView = (ImageView) findViewById(R.id.notification_mailbox_id);
        // The listeners sit on iconView, not on the frame, so taps on the frame outside the icon
        // fire neither.
        iconView.setOnClickListener(this);
        iconView.setOnLongClickListener(this);

        showIcon();

        // Values are resolved from attrs first, then from the defStyle theme attribute, and
        // finally from the Widget_CustomActionbarMenuItem_Dark style.
        TypedArray styledAttrs =
            context.obtainStyledAttributes(attrs,
                R.styleable.CustomActionbarMenuItem,
                defStyle, R.style.Widget_CustomActionbarMenuItem_Dark);
        // Only attributes that resolved to a value are indexed, so the unset ones keep their field
        // defaults: iconColor white, resourceId 0 and mode 0.
        int attributeCount = styledAttrs.getIndexCount();
        for (int i = 0; i < attributeCount; i++) {
            int attr = styledAttrs.getIndex(i);
            switch (attr) {
                case R.styleable.CustomActionbarMenuItem_cami_background:
                    iconView.setBackgroundDrawable(styledAttrs.getDrawable(attr));
                    break;
                case R.styleable.CustomActionbarMenuItem_cami_icon:
                    iconView.setImageDrawable(styledAttrs.getDrawable(attr));
                    break;
                case R.styleable.CustomActionbarMenuItem_cami_iconColor:
                    iconColor = styledAttrs.getColor(attr, Color.WHITE);
                    break;
                case R.styleable.CustomActionbarMenuItem_cami_resourceId:
                    resourceId = styledAttrs.getResourceId(attr, 0);
                    break;
                case R.styleable.CustomActionbarMenuItem_cami_mode:
                    mode = styledAttrs.getInt(attr, 0);
                    break;
                default:
                    break;
            }
        }
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
 
        // If the menu item has no icon, the image from the style stays.
        if (this.menuItem.getIcon() != null) {
            iconView.setImageDrawable(this.menuItem.getIcon());
        }
    }

    private void showIcon() {
            iconView.setVisibility(View.VISIBLE);
    }

    public void setRefreshActionListener(CustomActionbarMenuItem.RefreshActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long click even when no toast is shown.
        if (this.menuItem == null) return true;
        if (TextUtils.isEmpty(this.menuItem.getTitle())) return true;
        Context context = getContext();
        int rootPos[] = new int[2];

        int textWidth = -1;
        int textHeight = -1;
        int screenWidth = -1;

        // 1. get the position for the view.
        Rect visibleRect;
        visibleRect = new Rect();
        // rootPos receives this frame's x and y on screen, and visibleRect receives the window's
        // visible area.
        getLocationOnScreen(rootPos);
        getWindowVisibleDisplayFrame(visibleRect);

        // 2. get the view size.
        textWidth = getWidth();
        textHeight = getHeight();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        Toast toast = Toast.makeText(context, this.menuItem.getTitle(), Toast.LENGTH_SHORT);

        // 3. show toast
        int yPos = rootPos[1] + textHeight / 2;

        if (yPos < visibleRect.height()) {
            toast.setGravity(
                Gravity.TOP | Gravity.RIGHT,
                screenWidth - rootPos[0] - textWidth / 2,
                textHeight);
        } else {
            // show toast under the item.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0,
                textHeight);
        }
        toast.show();

        return true;
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            // The item passes itself, so one listener can serve several items.
            this.listener.onRefresh(CustomActionbarMenuItem.this);
        }
    }

    /**
     * Listener called when the item is clicked.
     */
    public interface RefreshActionListener { public void onRefresh(CustomActionbarMenuItem item); }
}
