/*
 * Walks the user through tutorial pages shown one fragment at a time, driven by a single continue
 * button whose click handler branches on pageIndex. pageIndex holds the index of the next fragment
 * to create, because redirectToStartScreen post-increments it. onCreate shows page 0, and the
 * first click opens an activation dialog whose Activate button shows page 1 and records consent.
 * The next click shows page 2, and later clicks go to the fragment stored as pageListener. A
 * preference flag is set true when the screen stops and false when it is destroyed.
 */
package com.zenvolio.mobilemd.ui.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.WebviewActivity;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.Analytics;
import app.launcher.EventLogger;
import app.launcher.EventUtil;
import app.launcher.CallbackClickableSpan;
import app.launcher.OptOutSetter;
import app.launcher.PreferencesManager;
import app.launcher.ComponentFactory;
import app.launcher.TutorialBodyFragment;

import java.util.Arrays;
import java.util.List;

/*
 * This is a Tutorial Activity class, which will show all the tutorial screens one page at a time
 */
public class TutorialActivity extends SuperActivity {

	/**
	 * Continue button labels per page.
	 */
	private static final int[] buttonLabelIds = { R.string.tut_letsgo, R.string.tutorial_page_button_continue, R.string.tutorial_page_button_continue,
			R.string.tutorial_page_button_continue };
	/**
	 * Assigned only for the fragments created for index 2 and 3, so it is null before the third
	 * page; cases 3 and 4 of the click handler rely on it being set by then.
	 */
	private TutorialStepListener pageListener;

	/**
	 * Index of the next page to create, not of the page on screen: after onCreate it is 1 while
	 * page 0 is shown.
	 */
	private int pageIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobie_tutorial_home_layout);
		TextView continueButton = (TextView) findViewById(R.id.tut_continue_id);
		//continue Button Action on slide
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cases match the value left by the last redirectToStartScreen call, e.g. 1 while
				// page 0 shows, so the first tap opens the dialog instead of advancing.
				switch (pageIndex) {
				case 1:
					showActivationDialog();
					break;
				case 2:
					redirectToStartScreen();
					break;
				// Page 2 is showing here; what moving forward does is left to that fragment.
				case 3:
					pageListener.onForward(TutorialActivity.this);
					break;
				case 4:
					pageListener.onBack(TutorialActivity.this);
					break;
				// Other values do nothing.
				default:
					break;
				}
			}
		});
		//set text to continueButton
		continueButton.setText(getString(buttonLabelIds[pageIndex]));
		//call redirectToStartScreen
		redirectToStartScreen();
	}

	//It Will redirect to the corresponding screen only one screen can be place in tutorial screen
	public void redirectToStartScreen() {
		// The logged step is the index of the page about to be shown, read before the increment
		// below.
		EventLogger.logEvent(Analytics.ActivityType.TutorialActivity, Analytics.ActionType.GENERIC_BUTTON_PRESSED, "Step_" + pageIndex);
		// Post-increment passes the current index to the fragment and then advances pageIndex;
		// e.g. index 2 is created and pageIndex becomes 3.
		TutorialBodyFragment fragment = app.launcher.TutorialBodyFragment.newInstance(pageIndex++);
		if (fragment != null) {
			// Tests the already advanced value, so this keeps the fragments for pages 2 and 3,
			// which the assignment shows implement TutorialStepListener.
			if (pageIndex == 3 || pageIndex == 4) {
				pageListener = fragment;
			}
			// Replace removes the previous page's fragment from the container.
			getSupportFragmentManager().beginTransaction().replace(R.id.tut_fragment_container_id, fragment).commit();
		}
	}

	@Override
	protected boolean hasTitleBar() {
		return false;
	}

	@Override
	protected boolean skipStartRedirect() {
		return true;
	}

	private void showActivationDialog() {
		LayoutInflater factory = getLayoutInflater();
		View popupLayout = factory.inflate(R.layout.activate_mobie_dialog, null);

		TextView privacyLink = (TextView)popupLayout.findViewById(R.id.activate_mobie_term_policy);
		linkifyTerms(privacyLink);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		// Touches outside the dialog do not close it, leaving Cancel and Activate as its buttons.
		dialog.setCanceledOnTouchOutside(false);

		popupLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(Analytics.ActivityType.TutorialActivity, Analytics.ActionType.CANCEL_PRESSED, getString(R.string.tutorial_activate_popup_button_cancel));
				dialog.dismiss();
			}
		});
		//if User press Activate button on Pop up
		popupLayout.findViewById(R.id.activate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(Analytics.ActivityType.TutorialActivity, Analytics.ActionType.GENERIC_BUTTON_PRESSED, getString(R.string.tutorial_activate_popup_button_activate));
				// Dismiss, then advance, so the new page and its label, buttonLabelIds[2] after
				// the first activation, are in place when the dialog goes; consent and the opt-in
				// action follow.
				dialog.dismiss();
				//move to the next tutorial slide
				redirectToStartScreen();
				((TextView)findViewById(R.id.tut_continue_id)).setText(getString(buttonLabelIds[pageIndex]));
				new OptOutSetter().setUserConsent(ApplicationMobileMD.getAppContext(), true);
				EventUtil.sendAction(ApplicationMobileMD.getAppContext(), "eca.START_OPTIN_TASK");
			}
		});
		//set dialog popup view pop up
		dialog.setContentView(popupLayout);
		dialog.show();
	}

	private void linkifyTerms(TextView message) {

		CharSequence text = message.getText();
		SpannableStringBuilder modifiedText = new SpannableStringBuilder(text);
		// Each underlined range in the layout text becomes a link; the i-th span is paired with
		// the i-th entry of targets and types, so the first opens TERMS and the second PRIVACY.
		UnderlineSpan[] spans = modifiedText.getSpans(0, text.length(), UnderlineSpan.class);

		List targets = Arrays.asList(new Class[] { WebviewActivity.class, WebviewActivity.class });
		WebviewActivity.PageType[] types = new WebviewActivity.PageType[] { WebviewActivity.PageType.TERMS, WebviewActivity.PageType.PRIVACY };

		for (int i = 0; i < spans.length; i++) {
			UnderlineSpan span = spans[i];
			int start = modifiedText.getSpanStart(span);
			int end = modifiedText.getSpanEnd(span);
			int flags = modifiedText.getSpanFlags(span);

			WebLinkAction webLinkAction = new WebLinkAction((Class) targets.get(i), types[i]);
			CallbackClickableSpan urlSpan = new CallbackClickableSpan(webLinkAction);

			// The clickable span reuses the underline's start, end and flags so it covers exactly
			// the same characters.
			modifiedText.setSpan(urlSpan, start, end, flags);
			message.setText(modifiedText);
			// LinkMovementMethod is what lets the clickable span react to taps.
			message.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public interface TutorialStepListener {
		void onForward(TutorialActivity tutorialActivity);

		void onBack(TutorialActivity tutorialActivity);
	}

	final class WebLinkAction implements CallbackClickableSpan.SpanClickCallback {

		private Class<? extends Activity> targetActivity;
		private WebviewActivity.PageType linkType;

		private WebLinkAction(Class<? extends Activity> targetActivity, WebviewActivity.PageType linkType) {
			this.targetActivity = targetActivity;
			this.linkType = linkType;
		}

		@Override
		public void onClicked() {
			Intent pageIntent = new Intent(ApplicationMobileMD.getAppContext(), targetActivity);
			// The enum name becomes the intent data, e.g. a Uri of "TERMS" for the terms link.
			pageIntent.setData(Uri.parse(linkType.name()));
			startActivity(pageIntent);
		}
	}

	@Override
	public void onStop() {
		// The flag is true once the screen has stopped and is reset to false in onDestroy.
		ComponentFactory.getComponent(PreferencesManager.class).getDefaultPreferences().edit().putBoolean("is_in_second_tut_continue_reviewed", true).apply();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ComponentFactory.getComponent(PreferencesManager.class).getDefaultPreferences().edit().putBoolean("is_in_second_tut_continue_reviewed", false).apply();
		super.onDestroy();
	}
}
