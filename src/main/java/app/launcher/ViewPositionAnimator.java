/*
 * Drives a ValueAnimator between an opening value and a rest value and can retarget it partway
 * through. animateToState restarts from the current animated value and shortens the duration by
 * the time already played, so a reversal takes only the remaining time. The state field takes the
 * target state on start and goes back to STATE_NONE through cancel and the end listener.
 */
package app.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animates a view between two float values.
 */
public class ViewPositionAnimator
{
	private static final int STATE_NONE = 0;
	private static final int STATE_ANIMATING = 1;
	private static final int STATE_STOPPED = 2;

	private ValueAnimator animator;
	private float startValue;
	private float endValue;

	private long duration;
	private boolean firstRun = true;
	private Object tag = null;
	private int state = STATE_NONE;

	public ViewPositionAnimator(View view, long duration, float opening, float rest)
	{
		this.animator = ValueAnimator.ofFloat(new float[]{opening, rest}).setDuration(duration);
		this.duration = duration;
		this.startValue = opening;
		this.endValue = rest;
		this.animator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Runs on a natural finish and also on cancel, since cancel delivers
				// onAnimationEnd.
				state = STATE_NONE;
			}
		});
	}

	private void animateToState(int state)
	{
		// Read before cancel, while the play time still reflects the running animation.
		long durationOffset = this.animator.getCurrentPlayTime();
		float endValue;
		if (state == STATE_ANIMATING)
			endValue = this.endValue;
		else
			endValue = this.startValue;

		float startValue;
		// Before the first start the configured start value is used; after that, motion continues
		// from where the value currently is.
		if (this.firstRun)
			startValue = this.startValue;
		else
			startValue = (Float) this.animator.getAnimatedValue();
		this.cancel();

		// Set after cancel, because cancel and the end listener both reset state to STATE_NONE.
		this.state = state;
		long duration = this.duration - durationOffset;
		// Example: a 300 ms duration with 120 ms played gives 180 ms; the clamp keeps the result
		// within 0..300.
		this.animator.setDuration(Math.max(0, Math.min(duration, this.duration)));
		this.animator.setFloatValues(startValue, endValue);
		this.animator.start();
		this.firstRun = false;
	}

	public void cancel()
	{
		this.animator.cancel();
		this.state = STATE_NONE;
	}

	/**
	 * Animates back to the start value.
	 */
	public void animateToEnd()
	{
		this.animateToState(STATE_STOPPED);
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	public Object getTag()
	{
		return this.tag;
	}

	public ValueAnimator getAnimator()
	{
		return this.animator;
	}
}
