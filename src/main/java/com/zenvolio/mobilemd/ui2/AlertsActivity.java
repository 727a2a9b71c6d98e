/*
 * Shows the user's alerts as a scrolling list of cards and keeps that list in step with the alert
 * manager. On creation it builds the share manager and lets the card holder call initCards, which
 * renders each alert that has a renderer, then registers as an alert listener. Later alert changes
 * are posted to the UI thread and can re-render the list. A title-bar icon opens a share chooser,
 * and the chosen app receives a fixed set of share strings. When the screen stops, alerts still
 * marked NEW are reported as viewed; back finishes the screen, first launching the launcher when
 * this is the task's only activity.
 */
package com.zenvolio.mobilemd.ui2;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;

import app.launcher.AbstractNotificationRenderer;
import app.launcher.ActivityChosenCallback;
import app.launcher.Alert;
import app.launcher.AlertListener;
import app.launcher.AlertManager;
import app.launcher.Card;
import app.launcher.ComponentFactory;
import app.launcher.ComponentRegistry;
import app.launcher.EventLogger;
import app.launcher.CollectionConfig;
import app.launcher.Logger;
import app.launcher.NotificationRenderFactory;
import app.launcher.NotificationSender;
import app.launcher.Sharer;
import app.launcher.ShareChooserFragment;
import app.launcher.ShareData;
import app.launcher.SocialShareManager;
import app.launcher.Analytics;

import java.util.List;
import java.util.Set;

/**
 * Listens to AlertManager from the end of onCreate until onDestroy; cards are held by the
 * inherited cardController.
 */
public class AlertsActivity extends CardHolderActivity implements AlertListener {
    private static final String TAG = "AlertsActivity";
	/**
	 * Returning false makes CardHolderActivity set the layout directly instead of going through
	 * initInstanceState.
	 */
	@Override
	protected boolean redirectToStartScreen(){
		return false;
	}
	private ImageView socialShareIcon;
	
    /**
     * Built first in onCreate and handed to every renderer in renderAlerts, so it must exist
     * before super.onCreate runs initCards.
     */
    private SocialShareManager alertController;

    @Override
    public void onPause() {
        super.onPause();
        alertController.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
 
        // Every alert still NEW at this point counts as seen once the screen leaves the
        // foreground.
        dismissNewAlerts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances addListener at the end of onCreate, so alert changes no longer reach a
        // destroyed activity.
        ComponentFactory.getComponent(AlertManager.class).removeListener(this);
        alertController.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        alertController.onSaveState(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Must come before super.onCreate: the card holder calls initCards there, and renderAlerts
    	// passes this manager to each renderer.
    	alertController = new SocialShareManager(this);
    	alertController.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        
        keepAlive = false;
        titleBar.setTitleResource(R.string.notifications);
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setupSocialIcon();
		
        // Logs how the screen was opened: with a notification category from the intent, or
        // otherwise as a sticky-notification click.
        handleIntent(getIntent());

        titleBar.refresh();
       ComponentFactory.getComponent(AlertManager.class).addListener(this);
    }
    
    private void setupSocialIcon(){
    	this.socialShareIcon = new ImageView(this);
    	// Shrink the icon on narrow screens.
    	adjustIconSize();
		
		// setup onlick action
		setupSocialShare();
		titleBar.addRightView(socialShareIcon);
    }
    
    /**
     * Worked case: at a density of 2.0 the threshold is 640 px, so a 600 px wide screen gets an 80
     * px icon while a 720 px screen keeps the ImageView's default size.
     */
    private void adjustIconSize(){
    	// 1. Get DPI
    	// 2. Convert the 320dip to the pixel.
    	// 3. If screen is smaller, shrink the icon to 40dip.
    	DisplayMetrics dm  = getResources().getDisplayMetrics();
    	int widthBaseDPI = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0F, dm);
    	Logger.i(TAG, "displayMetrics" + dm.toString() + ", widthThreshold: " + widthBaseDPI);
    	if(dm.widthPixels <= widthBaseDPI){
    		int iconSizeDIP = 40;
    		int iconSizePix = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSizeDIP, dm);
    		setIconSize(socialShareIcon, iconSizePix);
    	}
    	
    }
    
    private void setIconSize(ImageView icon, int sizePix){
    	// Square params of sizePix by sizePix replace whatever layout params the icon had.
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sizePix, sizePix);
		icon.setLayoutParams(lp);
    }
    
	private void setupSocialShare(){
		bindSocialShareButton();
	}
	
	public void bindSocialShareButton() {
		socialShareIcon.setImageResource(R.drawable.icon_social);
		socialShareIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(Analytics.ActivityType.AlertsActivity, Analytics.ActionType.SOCIAL_SHARE_PRESSED);
				shareToSocial();
			}
		});
	}
	
	private void shareToSocial(){
		showShareChooser();
	}
	
	private void showShareChooser(){
		// The share payload is built only after the user picks an app, and that app's package name
		// and ActivityInfo go with it to alertController.share.
		final ActivityChosenCallback callback = new ActivityChosenCallback(){

			@Override
			public void onActivityChosen(ActivityInfo ai) {
				final String packageName = ai.packageName;
				final ShareData shareData = new ShareData(Sharer.ShareTarget.GLOBAL_SHARE);
				shareData.setTitle("Facebook share");
				shareData.setText(getResources().getString(R.string.social_share_global_subject));
				shareData.setSubject(getResources().getString(R.string.social_share_global_subject));
				shareData.setImagePath(getResources().getString(R.string.social_share_global_body));
				// No link or extra payload travels with this share.
				shareData.setLink(null);
				shareData.setExtra(null);
				
				alertController.share(shareData, packageName, ai);
			}
		};
		final ShareChooserFragment fragment = new ShareChooserFragment(this, callback);
		// The fragment is shown under a tag taken from the share title string.
		fragment.show(getSupportFragmentManager(), getString(R.string.social_share_global_title));
	}

	@Override
    protected void initCards(final Bundle savedInstanceState) {
        // Runs once from CardHolderActivity.onCreate, after cardController exists, rendering for
        // the UI channel.
        renderAlerts(Alert.AlertChannel.UI);
    }

    @Override
    public void onAlertChanged(Object alertChannel, Alert alert, AlertManager.AlertAction state) {
    	// Rendering touches views, so it is handed to the UI thread through postAlertUpdate rather
    	// than done here.
    	postAlertUpdate(alertChannel);
    }

    private void postAlertUpdate(Object alertChannel) {
        // Any channel other than UI passes, so the only UI-channel change that re-renders is one
        // that leaves no renderable alert, which switches the screen to the empty view.
        if (alertChannel == Alert.AlertChannel.UI_FOR_ONBOARD
                || alertChannel != Alert.AlertChannel.UI || hasNoRenderableAlerts()) {
            runOnUiThread(new RenderAlertsRunnable(alertChannel));
        }
    }

    private Alert.AlertCategory getNotificationCategory() {
        String categoryStr = getIntent().getStringExtra("notificationCategory");
        if (categoryStr != null) {
            // valueOf throws IllegalArgumentException for a name that is not an AlertCategory
            // constant.
            return Alert.AlertCategory.valueOf(categoryStr);
        }

        // Null means the screen was not opened for a particular category, so no card is focused.
        return null;
    }
    
    /**
     * The empty view and the card scroller are never both visible; this method and
     * showCardScroller are what switch between them.
     */
    private void showNoCardView(){
    	findViewById(R.id.no_card_view).setVisibility(View.VISIBLE);
    	findViewById(R.id.card_scroller_view_id).setVisibility(View.GONE);
    }
    
    private void showCardScroller(){
    	findViewById(R.id.no_card_view).setVisibility(View.GONE);
    	findViewById(R.id.card_scroller_view_id).setVisibility(View.VISIBLE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The launch is logged again for each new intent delivered to the running instance.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Alert.AlertCategory category = getNotificationCategory();
        if (category != null) {
            EventLogger.logEvent(Analytics.ActivityType.AlertsActivity, Analytics.ActionType.NOTIFICATION_PRESSED, category.name());
        } else {
            EventLogger.logStickyNotificationClick(intent, "notification");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-attached on every resume so shares go through the current activity instance.
        alertController.attachActivity(this); // pass the activity session.
        alertController.onStart();

        Alert.AlertCategory category = getNotificationCategory();
        boolean isFocusSet = false;

        // Every card is refreshed, and only the first card whose state equals the intent's
        // category scrolls to its item; the cast holds because renderAlerts adds only renderers.
        for (Card card : cardController.getCards()) {
            AbstractNotificationRenderer renderer = (AbstractNotificationRenderer) card;
            renderer.refresh();
            if (renderer.getState() == category && !isFocusSet) {
                renderer.scrollToItem();
                isFocusSet = true;
            }
        }
    }

    /**
     * Builds a throwaway renderer per alert only to test whether one exists; an empty alert list
     * also returns true.
     */
    private boolean hasNoRenderableAlerts() {
        for (Alert alert : ComponentFactory.getComponent(AlertManager.class).getAlerts()) {
            AbstractNotificationRenderer renderer = NotificationRenderFactory.create(this, alert.getCategory(), alert
                    .getSubCategory());
            if (renderer != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * The list is rebuilt from scratch on every call: cleared, then one card per renderable alert
     * in AlertManager order.
     */
    protected void renderAlerts(Object alertChannel) {
        List<Alert> alerts = ComponentFactory.getComponent(AlertManager.class).getAlerts();
        // With nothing renderable the controller is not cleared; its old cards are just hidden
        // behind the empty view.
        if (hasNoRenderableAlerts()) {
        	showNoCardView();
            return;
        }
        showCardScroller();
        cardController.clear();

        Alert.AlertCategory category = getNotificationCategory();
        // recommended zone
        Set<CollectionConfig> appStatsEntries = ComponentFactory.getComponent(ComponentRegistry.class).getAll();

        // Holds the last priority-2 alert seen on the UI channel; earlier matches are overwritten,
        // so at most one tray removal starts per render.
        Alert toRemove = null;
        for (Alert alert : alerts) {
            String toDebug = alert.toString();
            // For address-learning confirmations the text between "state=" and ", priority=" is
            // masked before logging, so "state=abc, priority=1" becomes "state=<hidden>,
            // priority=1".
            if (toDebug.contains(Alert.AlertCategory.ADDRESS_LEARNING_CONFIRM.name())) {
                toDebug = toDebug.replaceAll("(state=)[^&]*(, priority=)", "$1<hidden>$2");
            }
            Logger.v(TAG, "generating view for " + toDebug);

            AbstractNotificationRenderer renderer = NotificationRenderFactory.create(this, alert.getCategory(), alert.getSubCategory());
            if (renderer == null) {
                Logger.i(TAG, "renderer is null for this alert: " + alert);
                continue;
            }

            // A null or empty registry set skips recommended-zone alerts; they appear on a later
            // render once the registry has entries.
            if (Alert.AlertCategory.RECOMMENDED_ZONE_CHANGED == alert.getCategory() && (appStatsEntries == null || appStatsEntries.size() == 0)) {
                // cache of app stats is not initialized yet, skip this alert
                Logger.i(TAG, "recommended zone cache has not been initialized for this alert: " + alert);
                continue;
            }

            // Focus goes to every alert of the category named in the intent, not only the first.
            boolean shouldBeFocused = category != null && category.equals(alert.getCategory());

            // Each card receives the shared SocialShareManager before it is bound to its alert.
            renderer.onEvent(alertController);
            renderer.bind(alert, shouldBeFocused);
            Logger.d(TAG, String.format("renderer: %s, alert: %s, focus: %s", renderer.toString(), toDebug, Boolean
                    .toString(shouldBeFocused)));
            cardController.addCard(renderer);

            if (alertChannel == Alert.AlertChannel.UI && alert.getPriority() == 2) {
                toRemove = alert;
            }
        }

        if (toRemove != null) {
            new RemoveAlertTask(toRemove).execute();
        }
    }

    /**
     * Removes one alert's system-tray notification on a background thread; the pre-execute,
     * progress and result hooks do nothing.
     */
    final class RemoveAlertTask extends AsyncTask<Void, Integer, Void> {

        Alert alert;

        private RemoveAlertTask(Alert alert) {
            this.alert = alert;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on the AsyncTask worker thread, reached through doInBackground.
         */
        protected Void removeFromTray(Void... params) {
            Logger.i(TAG, "is removing " + alert.getCategory() + " from Notofication Tray");
            new NotificationSender().sendNotification(alert, AlertManager.AlertAction.RemoveTray);
            return null;
        }

        protected void onTaskProgress(Integer... progress) {

        }

        protected void onTaskResult(Void result) {

        }

        @Override
        protected final Void doInBackground(Void... arg0) {
            return removeFromTray(arg0);
        }

        @Override
        protected final void onProgressUpdate(Integer... progress) {
            onTaskProgress(progress);
        }

        @Override
        protected final void onPostExecute(Void result) {
            onTaskResult(result);
        }

    }

    /**
     * Lets alert changes re-render on the UI thread via runOnUiThread; payload is the alert
     * channel passed on to renderAlerts.
     */
    class RenderAlertsRunnable implements Runnable {

        Object payload;

        public RenderAlertsRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            renderAlerts(payload);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for request 22 is handled; the extra defaults to false, so without it
        // the screen stays open.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            Boolean finishActivity = data.getBooleanExtra("finishAlertActivity", false);
            if (finishActivity) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Only the top task is fetched; its activity count tells whether this screen is the last
        // one in the task.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty() && taskInfo.get(0).numActivities == 1) {
      		// Last activity in the task: open the launcher before finishing.
            Intent launcherIntent = new Intent(this, ApplicationMobileMD.launcherActivityClass);
            launcherIntent.putExtra("launchFromNotification", true);
            startActivity(launcherIntent);
        }

        finish();
        
    }

    /**
     * Reports each NEW alert as viewed on the UI channel; alerts already past NEW are left as they
     * are.
     */
    private void dismissNewAlerts() {
        List<Alert> alerts = ComponentFactory.getComponent(AlertManager.class).getAlerts();
        for (Alert alert : alerts) {
            if (alert.getArchiveState() == Alert.ArchiveState.NEW) {
                ComponentFactory.getComponent(AlertManager.class).viewAlert(Alert.AlertChannel.UI, alert);
            }
        }
    }
    
}
