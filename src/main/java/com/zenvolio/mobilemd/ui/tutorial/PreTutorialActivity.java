package com.zenvolio.mobilemd.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zenvolio.mobilemd.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import app.launcher.Logger;
import android.animation.ValueAnimator;

/**
 * Animated pre-tutorial screen that cycles through six pages before the
 * tutorial is shown.
 */
public class PreTutorialActivity extends SherlockActivity {

	private boolean textApplied = false;
	/**
	 * Reference used to perform animation with in the screen.
	 */
	ValueAnimator animator;

	/**
	 * References to the View components in all the six screens in Pre-tutorial
	 * card.
	 */
	ImageView previousBackground;
	ImageView currentBackground;
	TextView titleView;
	TextView subTitleView1;
	TextView subTitleView2;

	// Current Page position where the user starts
	int pagePosition = 0;

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_tutorial);

		View ok = findViewById(R.id.ok);

		ok.setOnClickListener(new View.OnClickListener() {

			/**
			 * User click on OK button in the Pre-tutorial screen stops the
			 * animation and then the tutorial is shown.
			 */
			@Override
			public void onClick(View v) {
				// Stop the Animation.
				animator.cancel();
				// Start the tutorial activity.
				Intent myIntent = new Intent(PreTutorialActivity.this, TutorialActivity.class);
				startActivity(myIntent);
				// Close the pre-tutorial screen.
				finish();
			}
		});

		this.titleView = (TextView) this.findViewById(R.id.title);
		this.subTitleView1 = (TextView) this.findViewById(R.id.sub_title1);
		this.subTitleView2 = (TextView) this.findViewById(R.id.sub_title2);

		// Start Pre-tutorial animation
		startBackgroundAnimation();
	}

	@Override
	protected void onDestroy() {
		// The animator is cancelled and cleared only while it is running; otherwise the reference
		// is left as it is.
		if (animator != null && animator.isRunning()) {
			animator.cancel();
			animator = null;
		}
		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	private void startBackgroundAnimation() {
		// It takes care of creating the initial components in each screen and
		// also filling the content associated with the screen
		loadPageContent();

		// Creating ValueAnimator object with float values from 0 to 1.
		animator = ValueAnimator.ofFloat(new float[] { 0, 1 });
		// One cross-fade lasts three seconds; repeat count -1 makes the animator repeat until it
		// is cancelled.
		animator.setDuration(3000); // setting duration to 3 sec
		animator.setRepeatCount(-1); // repeating the
										// animation
										// infinitely
		// using AccelerateDecelerateInterpolator interpolator which accelerates
		// and then decelerates towards the end of an animation sequence.
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animator2) {
				// At the end of each animation
				// Wait for a second before the next pass, without blocking the main thread
				animator2.cancel();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						animator.start();
					}
				}, 1000);

				// Cycle through the six pages (0 to 5).
				Logger.i(getLocalClassName(), "current position is:" + pagePosition);
				// On each repeat the page just faded in becomes the one to fade out, and the next
				// page (wrapping 5 back to 0) becomes the one to fade in.
				previousBackground = currentBackground;
				pagePosition++;

				if (pagePosition == 6) {
					// Reset to loop again to the first screen
					pagePosition = 0;
				}
				currentBackground = (ImageView) findViewById(getResources().getIdentifier("background_" + pagePosition, "id", getPackageName()));
				// Clearing this makes the next update frame load the title and subtitles for the
				// new pagePosition once, instead of on every frame.
				textApplied = false;

			}
		});

		// animation timeline change listener to track fading in amd out images
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Fetch animated value
				float animatedValue = (Float) animation.getAnimatedValue();

				// Current background is faded in and previous background is
				// faded out
				previousBackground.setAlpha(1 - animatedValue);
				// Both backgrounds move in opposite directions over the same 0 to 1 value, so the
				// cross-fade always sums to full opacity, e.g. 0.3 and 0.7.
				currentBackground.setAlpha(animatedValue);

				// Text will be changed only in the beginning
				if (!textApplied) {
					// Resources are found by name, so strings pre_tut_title_0 to pre_tut_title_5
					// (and the matching subtitle strings) must exist for every page number.
					int titleId = getResources().getIdentifier("pre_tut_title_" + pagePosition, "string", getPackageName());

					titleView.setText(titleId);

					subTitleView1.setText(getResources().getIdentifier("pre_tut_sub_title1_" + pagePosition, "string", getPackageName()));

					subTitleView2.setText(getResources().getIdentifier("pre_tut_sub_title2_" + pagePosition, "string", getPackageName()));

					textApplied = true;
				}

				// Text will be fading in and out along with image
				titleView.setAlpha(animatedValue);
				subTitleView1.setAlpha(animatedValue);
				subTitleView2.setAlpha(animatedValue);

				// We need to adjust size of the text for title and subtitles
				// based on its size
				if (pagePosition == 3) {
					// Page 3 alone gets larger text and padding; every other page resets to the
					// smaller size, so both branches must set every property.
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
					titleView.setPadding(10, 20, 10, 10);
					subTitleView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
					subTitleView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);

				} else {
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
					titleView.setPadding(0, 0, 0, 0);
					subTitleView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					subTitleView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}

			}
		});

		// Starts the animator one second after creation; the OK button or onDestroy may cancel it
		// before or after that point.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Start the animation after 1 second
				animator.start();
			}
		}, 1000);
	}

	private void loadPageContent() {
		// Reads page 0 into the previous slot and page 1 into the current slot, so the first
		// animation pass fades from page 0 to page 1 while the text still shows page 0 until the
		// first update replaces it.
		previousBackground = (ImageView) findViewById(getResources().getIdentifier("background_" + pagePosition, "id", getPackageName()));

		// Set title of the current page
		int titleId = getResources().getIdentifier("pre_tut_title_" + pagePosition, "string", getPackageName());
		titleView.setText(titleId);

		subTitleView1.setText(getResources().getIdentifier("pre_tut_sub_title1_" + pagePosition, "string", getPackageName()));

		subTitleView2.setText(getResources().getIdentifier("pre_tut_sub_title2_" + pagePosition, "string", getPackageName()));

		// Leaves pagePosition at 1, so the update listener's first text refresh shows page 1 and
		// the repeat listener continues from 2.
		pagePosition++;

		// Set background of the next page
		currentBackground = (ImageView) findViewById(getResources().getIdentifier("background_" + pagePosition, "id", getPackageName()));

	}
}
