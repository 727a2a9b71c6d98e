/*
 * Runs a device cleanup in the background while a rocket view climbs through the root view, then
 * reports the outcome in a custom toast. startRocketAnimation starts MemoryLoadTask, which frees
 * storage, kills cached processes and stores the result in the shared memoryStatus field. Its
 * onPostExecute calls showResult on the UI thread, which picks a message and shows the toast two
 * seconds later. Meanwhile the rocket plays a loaded view animation, then a ValueAnimator moves it
 * by rewriting the shared rocketParams top margin.
 */
package app.launcher;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

public class AppBoosterAnimation {
	/**
	 * toastLayout is looked up in the activity rather than the root view; when it is null,
	 * showToast does nothing.
	 */
	private View rootView, toastLayout = null;
	private CleanResult memoryStatus;
	private long freedBytes;
	private HealthStatusUpdater callback;
	private Bitmap resultIcon = null;
	private LinearLayout.LayoutParams rocketParams;
	private Activity activity;
	
	public AppBoosterAnimation(Activity activity, View rootView, HealthStatusUpdater updater) {
		this.activity = activity;
		this.rootView = rootView;
		this.callback = updater;
		toastLayout = activity.findViewById(R.id.toast_layout_root);
	}

	public void startRocketAnimation()
	{
		// Below API 11 execute() already runs tasks in parallel. From 11 on it runs them one at a
		// time, so the thread pool executor keeps this task from waiting behind other tasks.
		if(Build.VERSION.SDK_INT<11)
		{
			new MemoryLoadTask().execute();
		} else
		{
			new MemoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
				
		final View rocket = rootView.findViewById(R.id.the_rocket);
		
		rocketParams = (LinearLayout.LayoutParams) rocket.getLayoutParams();
		final int rocketHeight = rocket.getHeight();
		// The rocket starts at the bottom of the root view, which must already be laid out because
		// getHeight() returns 0 before layout.
		final int offset = rootView.getHeight() - rocketHeight;

		rocketParams.topMargin = offset;
		rocket.setLayoutParams(rocketParams);

		rocket.setVisibility(View.VISIBLE);

		final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rocket);

		rocket.setAnimation(animation);
		animation.setAnimationListener(new SimpleAnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The rocket then slides from resting at the bottom to fully above the top edge.
				// For example, with a root of 800 and a rocket of 100, it moves from 700 to -100.
				animateRocket(rocket, offset, -rocketHeight);
			}			
		});
		
		animation.start();
	}
	
	private void animateRocket(final View rocket, int start, int end)
	{
		ValueAnimator animator = ValueAnimator.ofInt(start, end).setDuration(1500);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int pos = (Integer) animation.getAnimatedValue();
                rocketParams.topMargin = pos;
                rocket.setLayoutParams(rocketParams);
                Logger.v("AppBoosterAnimation", "Offset --- " + pos + " f=" + animation.getAnimatedFraction());

                // The rocket is hidden once the last 1% of the animation is reached, so it does
                // not stay drawn at its final margin.
                if(animation.getAnimatedFraction()>0.99)
                {
                	rocket.setVisibility(View.INVISIBLE);
                }
            }
        });

        // An AccelerateInterpolator with factor 2 follows t^4, so at half the duration the rocket
        // has covered 6.25% of its path.
        animator.setInterpolator(new AccelerateInterpolator(2));
        animator.start();
	}

	private void showResult()
	{
		callback.updatePerformance();
		
		long freedMem = memoryStatus.getFreedMem();
		int processCleaned = memoryStatus.getCleanedCount();
		int processSkipped = memoryStatus.getSkippedCount();
		String message = activity.getResources().getString(R.string.memory_storage_tune_bad);
		boolean hasLessBackground = false;

		// The default message is the "bad" one. With 15 or more skipped processes and more than
		// one cleaned, the message shows the freed size and the icon flag is set. With 15 or more
		// skipped and at most one cleaned, the "good" message shows and the flag is cleared.
		if (processSkipped >= 15)
		{
			hasLessBackground = true;
			if (processCleaned > 1)
			{
				message = activity.getResources().getString(R.string.memory_storage_tune_congratulations,
				    DataSize.fromBytes(freedMem).format(activity, "%.1f"));
			}
			else
			{
				message = activity.getResources().getString(R.string.memory_storage_tune_good);
				hasLessBackground = false;
			}
		}
		
		final String finalMsg = message;
		final boolean finalLessBackground = hasLessBackground;
		
		// showResult runs from onPostExecute on the UI thread, so this Handler posts to the main
		// looper.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				callback.refreshPerformanceRow();
				showToast(finalMsg, finalLessBackground);
			}
		}, 2000);
	}

	private void showToast(String message, boolean hasLessBackground)
	{
		if (toastLayout != null)
		{
			toastLayout.setVisibility(View.VISIBLE);

			final TextView textView = (TextView) toastLayout.findViewById(R.id.text);

			final ImageView icon = (ImageView) toastLayout.findViewById(R.id.image);
			Drawable background = null;

			if (hasLessBackground)
			{
				if (icon != null)
				{
					// The bitmap is decoded only when needed and reused until the toast's exit
					// step recycles it.
					if (resultIcon == null)
					{
						resultIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_performance_result);
					}
					
					icon.setImageBitmap(resultIcon);
					icon.setVisibility(View.VISIBLE);					
				}
			}
			else
			{
				if (icon != null)
				{
					icon.setVisibility(View.GONE);
					
					// The gradient is used only when the icon view exists. Otherwise background
					// stays null, which clears the text background.
					background = activity.getResources().getDrawable(R.drawable.dark_gradient);
				}				
			}

			// View.setBackground exists only from API 16, so older devices use the deprecated
			// setter.
			if (Build.VERSION.SDK_INT < 16)
			{
				textView.setBackgroundDrawable(background);
			}
			else
			{
				textView.setBackground(background);
			}
			
			textView.setText(message);

			final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.toast_in);

			toastLayout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation)
				{
				}

				public void onAnimationEnd(Animation animation)
				{
					// After the slide-in ends, the toast stays for 3 seconds. The exit animation
					// is then started and the view is set to GONE in the same step.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							final Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.toast_out);
							toastLayout.startAnimation(animation2);
							toastLayout.setVisibility(View.GONE);
							
							// The ImageView is detached first so it never draws a recycled bitmap.
							// The next showToast call decodes the icon again.
							if (resultIcon != null)
							{
								icon.setImageBitmap(null);
								resultIcon.recycle();
								resultIcon = null;
							}
						}
					}, 3000);
				}

				public void onAnimationRepeat(Animation animation)
				{
				}
			});
		}
	}
	
	class MemoryLoadTask extends AsyncTask<Void, Void, Void>
    {
		private MemoryLoadTask()
		{
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The limit passed is 100 * 1024 * 1024 = 104,857,600 bytes.
			long freed = JunkFileCleaner.getInstance().freeStorage(100 * 1024 * 1024);
			// These fields are written on the worker thread and read in showResult only after
			// onPostExecute.
			memoryStatus = CachedProcessKiller.getInstance().cleanMemory(activity);
			freedBytes = freed;

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			finishLoading(result);
		}

        protected void finishLoading(Void result)
        {
        	showResult();
        }
    }
}
