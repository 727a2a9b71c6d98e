/*
 * Looks up the views of a title bar once and offers setters for its title, icon, up indicator,
 * left click area and badge. The right side holds two containers. The toggle flips a mode between
 * 1 and 2, and switchMode slides one container in while sliding the other out, hiding it when its
 * animation ends. The badge shows the pending-setup count and changes only when refresh is called.
 */
package app.launcher;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.menu.badge.BadgeView;

public class TitleBarHolder {
    public TextView title;
    public EditText editText;
    public ImageView icon;
    public ImageView upIndicator;
    private LinearLayout rightContainer1;
    private LinearLayout rightContainer2;
    private LinearLayout leftClickable;
    public final ImageView toggle;
    private BadgeView badge;
    /**
     * Starts at 0. The first toggle tap moves it to 1, and later taps alternate between 1 and 2.
     */
    private int mode;

    /**
     * Only stores the value without animating, so the next toggle tap flips away from it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public TitleBarHolder(ViewGroup titleBar) {
        title = (TextView) titleBar.findViewById(R.id.title_bar_text);
        editText = (EditText) titleBar.findViewById(R.id.title_bar_edit_text);
        icon = (ImageView) titleBar.findViewById(R.id.title_bar_icon);
        upIndicator = (ImageView) titleBar.findViewById(R.id.title_bar_up_indicator);
        rightContainer1 = (LinearLayout) titleBar.findViewById(R.id.title_bar_right_container1);
        rightContainer2 = (LinearLayout) titleBar.findViewById(R.id.title_bar_right_container2);
        leftClickable = (LinearLayout) titleBar.findViewById(R.id.title_bar_left_clickable);
        toggle = (ImageView) titleBar.findViewById(R.id.title_bar_toggle);

        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = mode == 1 ? 2 : 1;
                switchMode(mode);
            }
        });

        // Null when the bar has no badge view; refresh and hideBadge both check for that.
        badge = (BadgeView) titleBar.findViewById(R.id.badge);

        // Every bar starts with the launcher icon and a visible up indicator until the caller
        // changes them.
        setIconResource(R.drawable.ic_launcher);
        setUpIndicatorVisible(true);
    }

    /**
     * Views always go into the first right container, the one that mode 1 shows.
     */
    public void addRightView(View v) {
        rightContainer1.addView(v);
    }

    public void setUpIndicatorVisible(boolean visible) {
        upIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIconResource(int id) {
        icon.setImageResource(id);
    }

    public void setUpIndicatorResource(int id) {
        upIndicator.setImageResource(id);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitleResource(int id) {
        title.setText(id);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftClickable.setOnClickListener(listener);
    }

    public void switchMode(int mode) {
        // Both containers are made visible first so the outgoing one can animate out. It is set to
        // GONE only when its out animation ends.
        rightContainer1.setVisibility(View.VISIBLE);
        rightContainer2.setVisibility(View.VISIBLE);
        if (mode == 1) {
            animateView(rightContainer1, R.anim.right_to_left_in, null);
            animateView(rightContainer2, R.anim.right_to_left_out, new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    rightContainer2.setVisibility(View.GONE);
                }

            });
            toggle.setImageResource(R.drawable.icon_menu_right);
        } else {
            // Any mode other than 1, including 0, shows the second container.
            toggle.setImageResource(R.drawable.icon_menu_left);
            animateView(rightContainer2, R.anim.left_to_right_in, null);
            animateView(rightContainer1, R.anim.left_to_right_out, new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    rightContainer1.setVisibility(View.GONE);
                }

            });
        }
    }

    private void animateView(View view, int animationSet, Animation.AnimationListener listener) {
        // The title's context is used only to load the animation resource.
        Animation animation = AnimationUtils.loadAnimation(title.getContext(), animationSet);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }

    /**
     * Shows the number of pending setup tasks on the badge, or hides it when badges are off.
     */
    public void refresh() {
        if (badge == null) {
            return;
        }
        PendingSetupManager setup = PendingSetupManager.getInstance();
        if (!setup.shouldShowBadges()) {
            badge.setVisibility(View.GONE);
            return;
        }
        badge.setCount(setup.getTotalBadges());
    }

    public void hideBadge() {
        if (badge != null)
            badge.setVisibility(View.GONE);
    }
}
