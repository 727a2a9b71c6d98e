/*
 * Builds the shared frame for avatar cards that describe one app package. It fills the common card
 * layout with an its-ok button, a stop-app button and an uninstall button, and leaves the
 * card-specific body to a subclass's inflateBody. The package name is read from
 * avatarActivity.redirectToStartScreen() each time it is needed. Each button handler sets
 * popBackOnAction and logs an event. finishCard then stores the card's option choices through
 * AvatarService and pops the fragment back stack unless that flag is false. The stop-app button
 * opens a dialog whose texts depend on the button's clicker value, and the dialog's positive
 * action opens the app's settings before the card finishes.
 */
package app.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.SimpleImageButton;
import com.zenvolio.mobilemd.launcherui.avatar.AvatarEntryActivity;

import java.util.List;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

/**
 * base card of avatar, need to declare the view
 */
abstract class BaseAvatarCard extends BaseCard {

    /**
     * Host activity, cast in onAttach. It supplies the target package name, the entry data, the
     * title bar style and the fragment manager used to pop the card.
     */
    protected AvatarEntryActivity avatarActivity;     /* avatar activity */

    protected SimpleImageButton itsOkButton;          /* it is OK button */

    protected SimpleImageButton stopAppButton;        /* stop app button */

    protected SimpleImageButton uninstallButton;      /* uninstall button */

    /**
     * Read by finishCard to decide whether to pop the back stack. Every button handler sets it
     * before acting, so the false left by an uninstall press does not carry over to a later its-ok
     * or stop-app press.
     */
    protected boolean popBackOnAction = true;         /* popback or not action */

    @Override
    public void onAttach(Activity activity) {
        // Assigned before super.onAttach. The cast throws ClassCastException if the host is any
        // other activity type.
        avatarActivity = (AvatarEntryActivity) activity;
        super.onAttach(activity);
    }

    /**
     * update the ui, change the icon to passive
     */
    protected void setIconState(final int status) {
        // new Handler() binds to the calling thread's Looper, so the title bar style changes 300
        // ms later on that thread, after any back-stack pop that finishCard already requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.v("BaseAvatarCard", "delay update ui icon to passive");
                avatarActivity.setTitleBarStyle(status);
            }

        }, 300);

    }

    @Override
    protected void populateBody(LayoutInflater inflater, LinearLayout container) {

        /* prepare layout properties if necessary */
        prepareLayout();

        /* inflate the common card view first and get the layout container */
        rootLayout.findViewById(R.id.card_background_view).setBackgroundResource(R.drawable.avatar_card_rounded_background);
        // inflate(layout, root) attaches the layout to container and returns container itself. So
        // contentView is the container, and the minimum height applied later lands on it.
        View contentView = inflater.inflate(R.layout.common_avatar_card, container);

        itsOkButton = (SimpleImageButton) contentView.findViewById(R.id.avatar_its_ok_button);
        itsOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popBackOnAction = true;
                onItsOkPressed();
            }
        });

        uninstallButton = (SimpleImageButton) contentView.findViewById(R.id.avatar_uninstall_button);

        final PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // The package is the one the avatar describes. System apps are flagged FLAG_SYSTEM,
            // and for them the uninstall button is hidden.
            applicationInfo = packageManager.getApplicationInfo(avatarActivity.redirectToStartScreen(), 0);
            boolean isAppSystem = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if (isAppSystem) {
                uninstallButton.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the uninstall button visible.
            Logger.d("BaseAvatarCard", "Exception while getting app info: ", e);
            e.printStackTrace();
        }
        uninstallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set to false so finishCard records the choices without popping the card, and
                // onUninstall runs afterwards with the card still on the stack.
                popBackOnAction = false;
                EventLogger.logEvent(ActivityType.BaseAvatarCard, ActionType.AVATAR_UNINSTALL_PRESSED, avatarActivity.redirectToStartScreen(), String.valueOf(getCardType()));
                finishCard();
                avatarActivity.onUninstall(v);
            }
        });

        stopAppButton = (SimpleImageButton) contentView.findViewById(R.id.avatar_stop_app_button);
        stopAppButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                popBackOnAction = true;
                // The dialog texts depend on the clicker value that a subclass set on this button;
                // see showStopAppPopup.
                showStopAppPopup(v);
            }
        });
        // Applied before inflateBody, so subclasses inflate into a container that already has its
        // height.
        applyMinimumHeight(contentView);
        /* inflate body of this card view */
        final FrameLayout avatarBody = (FrameLayout) contentView.findViewById(R.id.avatar_body);
        // Subclass hook, called last, so a subclass may re-read and reconfigure the buttons bound
        // above.
        inflateBody(inflater, contentView, avatarBody);
    }

    /**
     * prepare layout properties; subclasses may override
     */
    protected void prepareLayout() {
        // do nothing
    }

    /**
     * Update button visibility based on App running status
     */
    public void updateVisibility(SimpleImageButton stopAppButton) {

        // Shows the given button only while LauncherUtils reports the package running, and sets it
        // to GONE otherwise; a null argument is ignored. The parameter shadows the field, so
        // callers pass the button explicitly.
        String pkgName = avatarActivity.redirectToStartScreen();
        boolean isAppRunning = LauncherUtils.isAppRunning(activity, pkgName);
        int visibility = isAppRunning ? View.VISIBLE : View.GONE;

        if (stopAppButton != null) {
            stopAppButton.setVisibility(visibility);
        }
    }

    /**
     * apply minimum height to view
     * 
     * @param avatarBody the inflated card view
     */
    private void applyMinimumHeight(final View avatarBody) {
        // selectedPosition is used as a pixel height. Zero means no height was chosen, and the
        // layout keeps its own size.
        if (avatarBody == null || LauncherUtils.selectedPosition == 0) {
            return;
        }
        // Both the minimum height and the exact layout height are set, so the view is fixed at
        // that height; for example, 480 gives a container 480 pixels tall.
        avatarBody.setMinimumHeight(LauncherUtils.selectedPosition);
        final int height = LauncherUtils.selectedPosition;
        final ViewGroup.LayoutParams params = avatarBody.getLayoutParams();
        params.height = height;
        avatarBody.setLayoutParams(params);
    }

    /**
     * Called at the end of populateBody with the inflater, the common content view and the
     * avatar_body frame that receives the card-specific layout.
     */
    protected abstract void inflateBody(LayoutInflater inflater, View contentView, FrameLayout avatarBody);

    /**
     * @return the type of this card
     */
    protected abstract int getCardType();

    /**
     * this method will be called when the it is ok button is pressed. implementation can override this to handle the action
     */
    protected void onItsOkPressed() {
        // Logs with the package and the card type. finishCard then saves the choices and pops,
        // because the click handler set popBackOnAction to true.
        EventLogger.logEvent(ActivityType.BaseAvatarCard, ActionType.AVATAR_ITS_OK_PRESSED, avatarActivity.redirectToStartScreen(), String.valueOf(getCardType()));
        finishCard();
    }

    /**
     * this method will be called when the ok got it is pressed. implementation can override this to handle the action
     */
    protected void onOkGotItPressed() {
        // Reached from the stop-app dialog's positive button, after the app settings screen has
        // been opened.
        EventLogger.logEvent(ActivityType.BaseAvatarCard, ActionType.AVATAR_OK_GOT_IT_PRESSED, avatarActivity.redirectToStartScreen(), String.valueOf(getCardType()));
        finishCard();
    }

    /**
     * show the stop app popup
     * 
     * @param v the current view
     */
    private void showStopAppPopup(final View v) {
        int stopId = R.string.force_stop;
        // clicker selects the dialog variant: 4 is clear cache, and 1 to 3 are stop or disable.
        // For any other value, or for a button whose text equals the app_info string, the dialog
        // keeps the texts its layout defines, except for the action label set just below.
        int clicker = ((SimpleImageButton) v).getClicker();
        final CustomPopupDialog dialog = new CustomPopupDialog(avatarActivity);
        String btnText = ((SimpleImageButton) v).getText().toString();
        boolean isSystemApp = AppListParser.isSystemApp(activity.getApplicationContext(), avatarActivity.redirectToStartScreen());
        final Button bn = (Button) dialog.contentView.findViewById(R.id.action_button_id);
        if (bn != null) {
            // Default action label, overwritten by whichever branch below runs.
            bn.setText(isSystemApp ? getDisableButtonText() : R.string.force_stop);
        }
        final String pkgName = avatarActivity.redirectToStartScreen();

        // Clear-cache variant: one message and a clear-cache action label, with the second text
        // line hidden.
        if (4 == clicker && !btnText.equals(getString(R.string.app_info))) {

            Logger.i("BaseAvatarCard", "-----|----------->>>> FP1");
            final int stopAppValue = 4;
            EventLogger.logEvent(ActivityType.BaseAvatarCard, ActionType.AVATAR_GO_TO_CLEAR_CACHE_PRESSED, pkgName, String.valueOf(stopAppValue));
            dialog.getText1View().setText(R.string.avatar_clear_cache_popup_txt);
            dialog.getText2View().setVisibility(View.GONE);
            dialog.getActionButton().setText(R.string.avatar_clear_cache_txt);

        } else if (3 == clicker && !btnText.equals(getString(R.string.app_info))) {
            // Branches 3, 2 and 1 show the same texts and differ only in the value logged. System
            // apps get the disable wording, and all other apps get the force-stop wording.
            Logger.i("BaseAvatarCard", "-----|----------->>>> FP2");
            final int stopAppValue = 3;
            EventLogger.logEvent(ActivityType.BaseAvatarCard, ActionType.AVATAR_STOP_THIS_APP_PRESSED, pkgName, String.valueOf(stopAppValue));
            dialog.getText1View().setText(isSystemApp ? R.string.disable_this_app_popup_text : R.string.stop_this_app_popup_text);
            dialog.getText2View().setText(R.string.start_this_app_popup_text);
            dialog.getActionButton().setText(isSystemApp ? getDisableButtonText() : stopId);

        } else if (2 == clicker && !btnText.equals(getString(R.string.app_info))) {
            Logger.i("BaseAvatarCard", "-----|----------->>>> FP3");
            final int stopAppValue = 2;
            EventLogger.logEvent(ActivityType.BaseAvatarCard, ActionType.AVATAR_STOP_THIS_APP_PRESSED, pkgName, String.valueOf(stopAppValue));
            dialog.getText1View().setText(isSystemApp ? R.string.disable_this_app_popup_text : R.string.stop_this_app_popup_text);
            dialog.getText2View().setText(R.string.start_this_app_popup_text);
            dialog.getActionButton().setText(isSystemApp ? getDisableButtonText() : stopId);

        } else if (1 == clicker && !btnText.equals(getString(R.string.app_info))) {
            Logger.i("BaseAvatarCard", "-----|----------->>>> FP6");
            final int stopAppValue = 1;
            EventLogger.logEvent(ActivityType.BaseAvatarCard, ActionType.AVATAR_STOP_THIS_APP_PRESSED, pkgName, String.valueOf(stopAppValue));
            dialog.getText1View().setText(isSystemApp ? R.string.disable_this_app_popup_text : R.string.stop_this_app_popup_text);
            dialog.getText2View().setText(R.string.start_this_app_popup_text);
            dialog.getActionButton().setText(isSystemApp ? getDisableButtonText() : stopId);

        }
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // The positive action opens only the app's system settings page; stopping,
                // disabling or clearing the cache is done there by the user. The card is then
                // finished.
                LauncherUtils.openAppSettings(avatarActivity, pkgName);
                onOkGotItPressed();
            }
        });
        dialog.show();
    }

    /**
     * finish the card with necessary actions
     */
    protected void finishCard() {
        // Saves this card type's subtype choices for the package, passing the subclass's option
        // ids (null by default). The back stack is popped only when popBackOnAction is true.
        final AvatarService appRiskStore = ComponentFactory.getComponent(AvatarService.class);
        appRiskStore.saveSubTypeChoices(avatarActivity.redirectToStartScreen(), getCardType(), getOptionIds(), true);
        if (popBackOnAction) {
            avatarActivity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * hide actions panel
     */
    protected void hideActions() {
        // The panel is looked up in rootLayout on each call rather than kept in a field.
        final View actionView = rootLayout.findViewById(R.id.avatar_body_actions);
        actionView.setVisibility(View.GONE);
    }

    /**
     * show actions panel
     */
    protected void showActions() {
        final View actionView = rootLayout.findViewById(R.id.avatar_body_actions);
        actionView.setVisibility(View.VISIBLE);
    }

    /**
     * update the status of the card: use or not use
     * 
     * @param data the avatar data, may be null
     */
    protected void updateStatus(AvatarData data) {
        // Null data, or a priority of 4 or 5, hides the actions panel; any other priority shows
        // it. For example, priority 1 shows it.
        if (data == null) {
            hideActions();
        } else if (data.getPriority() == 5 || data.getPriority() == 4) {
            hideActions();
        } else {
            showActions();
        }
    }

    /**
     * get option ids
     * 
     * @return each avatar implementation should override it.
     */
    protected List<Integer> getOptionIds() {
        // Default of no options; finishCard passes this null to saveSubTypeChoices unless a
        // subclass overrides it.
        return null;
    }

    /**
     * get the disable button text, as of samsung, the text should be different.
     * 
     * @return button text resid
     */
    protected int getDisableButtonText() {
        // The manufacturer name is lower-cased and checked for one maker's name. It returns
        // turn_off for that maker and disable for all others.
        return Build.MANUFACTURER.toLowerCase().contains("samsung") ? R.string.turn_off : R.string.disable;
    }
}
