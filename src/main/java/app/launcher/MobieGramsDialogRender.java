/*
 * Renders the dialog form of text alerts. It turns each action tag parsed by the parent into a
 * button and routes each click to a dismissal, an event, sharing or an onboarding follow-up page.
 * The parent's createExpandedView calls createSwipeListener once the shared views exist; that
 * method reads params.tags, splits each tag with splitActionSpec, maps it to an OnboardingAction
 * and adds a button unless the action is already satisfied. The HOMESCREEN_KEPT and
 * HOMESCREEN_NOT_KEPT buttons replace the content in place with a thanks or feedback page that has
 * its own buttons. The listener given to onEvent feeds both the global share button and the share
 * chooser's app list.
 */
package app.launcher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.InnoChooser;
import com.zenvolio.uploader.UploadService;

import java.util.LinkedList;
import java.util.List;

public class MobieGramsDialogRender extends TextNotificationRender {

    /**
     * Stays null until onEvent supplies it. While it is null, showAlertIndicator returns an empty
     * list, so the thanks page chooser is left unconfigured.
     */
    SocialShareManager shareListener;

    @Override
    public void onEvent(SocialShareManager shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void createSwipeListener() {
        // Without tags no buttons are added.
        if (params.tags != null) {
            for (int i=0; i<params.tags.length; i++) {
                // actions[0] is the action key and actions[1] the button label, e.g.
                // "install_now(Install)" gives ["install_now", "Install"].
                String[] actions = splitActionSpec(params.tags[i]);
                String action = actions[0];

                // VIEW_LATER is compared with the raw key before any mapping and never gets a
                // button.
                if (OnboardingAction.VIEW_LATER.getKey().equalsIgnoreCase(action)) {
                    continue;
                } else if(!Alert.AlertSubCategory.ONBOARDING.equals(item.getSubCategory())) {
                    action = toAction(action).getKey();
                }
                int iconId = 0;
                // The store icon is used only when the install action is the second tag (index 1);
                // other buttons get no icon (0) unless they open social share.
                if (OnboardingAction.APP_INSTALL.getKey().equals(action) && i ==1) {
                    iconId = R.drawable.google_play;
                } else if (OnboardingAction.GO_TO_SOCIAL_SHARE.getKey().equalsIgnoreCase(action)) {
                    iconId = R.drawable.icon_social;
                }
                // The label is first treated as a remote string key and is used verbatim when no
                // remote string exists for it.
                String btntext = ComponentFactory.getComponent(RemoteStringManager.class).getString(actions[1]);
                if (btntext == null) {
                    btntext = actions[1];
                }
                // Final copy captured by the click listener below.
                final String clickAction = action;
                // When this launcher is already the default, the request to become the home screen
                // has no purpose, so that button is dropped.
                if (OnboardingAction.SET_HOMESCREEN.getKey().equalsIgnoreCase(action) && LauncherUtils.isDefaultLauncher(activity)) {
                    Logger.i("MobieGramsAlertNotificationRender", "will hide action for "+ btntext+
                            " since Mobie has been default launcher!");
                    continue;
                }
                if (OnboardingAction.APP_INSTALL.getKey().equalsIgnoreCase(action)) {
                    // An install button is dropped once its target package is installed; with no
                    // target package it is still shown.
                    String pkg = isDontRemindSet();
                    if (!StringUtils.isEmpty(pkg) && AppListParser.isAppInstalled(activity, pkg)) {
                        Logger.i("MobieGramsAlertNotificationRender", "will hide action for "+ btntext+
                                " since pkg "+pkg +" has been installed!");
                        continue;
                    }
                }
                addAction(iconId, btntext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click with an empty action does nothing and is not logged.
                        if (!StringUtils.isEmpty(clickAction)) {
                            if (clickAction.equalsIgnoreCase(OnboardingAction.OK.getKey()) || clickAction.equalsIgnoreCase(OnboardingAction.CANCEL.getKey() )) {
                                dismiss();
                            }
                            else if (OnboardingAction.APP_INSTALL.getKey().equalsIgnoreCase(clickAction)) {
                                // The package is looked up again at click time and sent as the
                                // packageName extra of an event whose action is the APP_INSTALL
                                // key.
                                String target = isDontRemindSet();
                                Intent intent = new Intent(OnboardingAction.APP_INSTALL.getKey());
                                intent.putExtra("packageName", target);
                                EventUtil.sendEvent(activity, intent);
                            } else if (OnboardingAction.CLEAR_CACHE.getKey().equalsIgnoreCase(clickAction)) {
                                EventUtil.sendEvent(activity, new Intent(clickAction).putExtra("clearCacheManually", true));
                            } else if (OnboardingAction.HOMESCREEN_KEPT.getKey().equalsIgnoreCase(clickAction)) {
                                // This branch and the next replace the dialog content in place
                                // instead of closing it.
                                showThanksPage();
                            } else if (OnboardingAction.HOMESCREEN_NOT_KEPT.getKey().equalsIgnoreCase(clickAction)) {
                                showFeedbackPage();
                            } else if (OnboardingAction.GO_TO_SOCIAL_SHARE.getKey().equalsIgnoreCase(clickAction) ) {
                                LauncherUtils.showGlobalShare(activity, shareListener);
                            } else {
                                // Any other action is sent as a plain action event; only
                                // GO_TO_DASHBOARD also closes the hosting activity.
                                EventUtil.sendAction(activity, clickAction);
                                if (OnboardingAction.GO_TO_DASHBOARD.getKey().equalsIgnoreCase(clickAction)) {
                                    activity.finish();
                                }
                            }
                            // Every handled click is logged after its effect, including the ones
                            // that dismiss or finish.
                            recordClick(clickAction);
                        }
                    }
                });

            }
        }
    }


    /**
     * Finds the package tied to the install action. For the recommend category it is the cool app
     * picked by showDontRemindCheckbox; otherwise it is the second entry of the manager's cool app
     * info, which needs at least two entries. Returns null if neither applies.
     */
    private String isDontRemindSet() {
        OnBoardManager mgr = ComponentFactory.getComponent(OnBoardManager.class);
        String pkg = null;
        if ("recommend".equalsIgnoreCase(params.category)) {

            AppInfo info = showDontRemindCheckbox();
            if (info != null) {
                pkg = info.getPackageName();
            }
        } else {
            String[] component = mgr.getCoolAppInfo();
            if (component != null && component.length > 1) {
                pkg = component[1];
            }
        }
        return pkg;
    }

    private void recordClick(String action) {
        // A missing subcategory is logged as an empty string.
        String subCategory = item.getSubCategory() != null ? item.getSubCategory().name(): "";
        // The action key is translated to an analytics action type, and the raw key, alert id and
        // alert columns travel along in the event.
        Analytics.ActionType actionType = CustomizedOnBoardDialog.parseAction(action);
        EventLogger.logEvent(Analytics.ActivityType.MobieGramsNotificationRender,
                actionType, item.getTriggerEvent(), item.getCategory().name(), subCategory,
                item.getAdditionalColumn1(), params.id, action);
    }

    @Override
    protected void dismiss() {
        // After the base dismissal, onboarding alerts ask the onboarding manager to schedule the
        // next step, so every close path of an onboarding dialog advances the flow.
        super.dismiss();
        if (Alert.AlertSubCategory.ONBOARDING.equals(item.getSubCategory())) {
            ComponentFactory.getComponent(OnBoardManager.class).scheduleNextEvent();
        }
    }

    /**
     * Hides the original text, shows the thanks title and message plus the share chooser, and
     * replaces all buttons with one not-now button that dismisses and logs CANCEL.
     */
    private void showThanksPage() {
        notificationText.setVisibility(View.GONE);
        String title = activity.getResources().getString(R.string.on_boarding_thanks_title);
        setFormattedText(titleView, title);
        commonTextView.setVisibility(View.VISIBLE);
        String msg = activity.getResources().getString(R.string.on_boarding_thanks_msg);
        setFormattedText((TextView)commonTextView, msg);
        socialShareView.setVisibility(View.VISIBLE);
        setupShareChooser((InnoChooser) socialShareView);
        // Old buttons are cleared first; otherwise the original tag buttons would remain next to
        // the new one.
        clearActions();
        addAction(0, activity.getResources().getString(R.string.not_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                recordClick(OnboardingAction.CANCEL.getKey());
            }
        });
    }

    /**
     * Resets launcher components first, then shows a message chosen for the previous launcher, the
     * feedback input, and not-now and send buttons.
     */
    private void showFeedbackPage() {
        LauncherUtils.resetLauncherComponents(activity);
        notificationText.setVisibility(View.GONE);
        String sorryTitle = activity.getResources().getString(R.string.on_boarding_sorry_title);
        setFormattedText(titleView, sorryTitle);
        commonTextView.setVisibility(View.VISIBLE);
        String msg = findLauncherLabel();
        setFormattedText((TextView)commonTextView, msg);
        feedbackView.setVisibility(View.VISIBLE);
        // The feedback view from the parent's layout serves as the text input.
        final EditText input = (EditText)feedbackView;
        clearActions();
        addAction(0, activity.getResources().getString(R.string.not_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                recordClick(OnboardingAction.CANCEL.getKey());
            }
        });
        addAction(0, activity.getResources().getString(R.string.send_feedback), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input != null) {
                    Editable text = input.getText();
                    if (text != null) {
                        String msg = text.toString();
                        // Blank feedback does nothing and leaves the page open, so the user can
                        // type and try again.
                        if (!StringUtils.isEmpty(msg)) {
                            // The feedback is written, then the upload service is started with a
                            // flag to send logs along and the onboarding feedback type code.
                            FeedbackWriter.writeFeedback(activity, msg);
                            Intent intent = new Intent(activity, UploadService.class);
                            intent.setAction("com.zenvolio.action.UPLOAD_ErrRpts");
                            intent.putExtra("sendLogsWithErrRpts", true);
                            intent.putExtra("feedbackType", UploadService.FeedbackType.ONBOARD_FEEDBACK.getCode());
                            activity.startService(intent);
                            recordClick(OnboardingAction.SEND_FEEDBACK.getKey());
                            // After logging, home is relaunched, the launcher check is started and
                            // the dialog is dismissed, which also schedules the next onboarding
                            // event.
                            LauncherUtils.relaunchHome(activity);

                            OnBoardDialogFactory.launchLauncherCheck(activity);
                            dismiss();
                        }
                    }

                }
            }
        });
    }

    /**
     * Picks the message for the previously used launcher: empty when it is unknown, the OEM
     * message for a system app, the launcher's own message when one exists, otherwise a generic
     * message. The chosen key is then resolved through the remote strings.
     */
    private String findLauncherLabel() {
        String msg = "";
        String launcherName = LauncherUtils.getPreviousLauncher();
        if (launcherName == null) {
            Logger.w("MobieGramsAlertNotificationRender", "can not get launcher name!");

        } else {
            OnBoardManager mgr = ComponentFactory.getComponent(OnBoardManager.class);
            String text = null;
            if (AppListParser.isSystemApp(activity, launcherName)) {
                text = mgr.getOemMessage(false);
            } else {
                text = mgr.getLauncherMessage(launcherName, false);
                if (text != null) {
                    if (mgr.isSupportedLauncher(launcherName)) {
                        mgr.getLauncherName(launcherName);
                    }
                } else {
                    text = mgr.getOtherCustomMessage(false);
                }
            }
            msg = ComponentFactory.getComponent(RemoteStringManager.class).getString(text);
        }
        return msg;
    }




    /**
     * Configures the chooser only when at least one shareable activity exists. The callback turns
     * the picked activity into an onboarding share and passes it, with the package name, to the
     * share listener.
     */
    protected void setupShareChooser(InnoChooser shareChooser) {
        ActivityChosenCallback callback = new ActivityChosenCallback() {
            @Override
            public void onActivityChosen(ActivityInfo activityInfo) {
                String packageName = activityInfo.packageName;

                ShareData mData = new ShareData(Sharer.ShareTarget.ON_BOARDING_SHARE);


                mData.setTitle(("Share"));
                mData.setText(activity.getResources().getString(R.string.social_share_global_subject));
                mData.setSubject(activity.getResources().getString(R.string.social_share_global_subject));
                String shareBody = activity.getResources().getString(R.string.social_share_global_body);
                mData.setImagePath(shareBody);
                mData.setLink(null);
                mData.setExtra(null);

                // With no listener the choice is dropped.
                if (shareListener!= null) {
                    shareListener.share(mData, packageName, activityInfo);
                }

            }
        };

        final List<ActivityInfo> myActivities = showAlertIndicator();
        if (myActivities.size() > 0) {
            shareChooser.setShareButtonClickCallBack(callback);
            shareChooser.setParentFragment(null);
            shareChooser.setCustomLayout(myActivities);
        }
    }

    /**
     * Splits a tag like "name(Label)" or "name<Label>" into key and label, trying parentheses
     * first. A tag with neither delimiter comes back as a one-element array holding the whole tag.
     */
    public String[] splitActionSpec(String action) {
        String[] strings = action.split("\\(");
        if (strings != null && strings.length>1) {
            // Removes exactly one trailing character, the closing delimiter, so "Install)" becomes
            // "Install" and "a()" yields an empty label.
            strings[1] = strings[1].substring(0, strings[1].length()-1);
        } else {
            strings = action.split("\\<");
            if (strings != null && strings.length>1) {
                strings[1] = strings[1].substring(0, strings[1].length()-1);
            }
        }
        return strings;
    }

    /**
     * Maps host message names to onboarding actions, ignoring case; close_action and any
     * unrecognized name both give CANCEL.
     */
    private OnboardingAction toAction(String hostMsg) {
        OnboardingAction action = OnboardingAction.CANCEL;
        if ("close_action".equalsIgnoreCase(hostMsg)) {
            action = OnboardingAction.CANCEL;
        } else if ("set_as_homescreen".equalsIgnoreCase(hostMsg)) {
            action = OnboardingAction.SET_HOMESCREEN;
        } else if ("setup_location".equalsIgnoreCase(hostMsg)) {
            action = OnboardingAction.GO_TO_LOCATION;
        } else if ("goto_preference".equalsIgnoreCase(hostMsg)) {
            action = OnboardingAction.GO_TO_PREFERENCE;
        } else if ("send_feedback".equalsIgnoreCase(hostMsg)) {
            action = OnboardingAction.SEND_FEEDBACK;
        } else if ("rate_mobie".equalsIgnoreCase(hostMsg)) {
            action = OnboardingAction.RATE_MOBIE;
        } else if ("set_bedtime_mode".equalsIgnoreCase(hostMsg)) {
            action = OnboardingAction.SET_BEDTIME;
        } else if ("clear_cache".equalsIgnoreCase(hostMsg)) {
            action = OnboardingAction.CLEAR_CACHE;
        } else if ("install_now".equalsIgnoreCase(hostMsg)) {
            action = OnboardingAction.APP_INSTALL;
        }
        return action;
    }

    /**
     * Lists, in package manager order, the activities that accept a plain-text ACTION_SEND and
     * that the share listener marks shareable.
     */
    protected List<ActivityInfo> showAlertIndicator() {
        List<ActivityInfo> result = new LinkedList<ActivityInfo>();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(sendIntent, 0);

        int size = resInfos.size();

        for (int i = 0; i < size; i++) {
            String packageName = resInfos.get(i).activityInfo.packageName;
            // With no listener the loop stops at the first entry, so the result is empty.
            if (shareListener == null) {
                break;
            }
            if (shareListener.isShareable(packageName)) {
                result.add(resInfos.get(i).activityInfo);
            }
        }
        return result;
    }
}
