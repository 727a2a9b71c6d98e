/*
 * Loads a card's data on a background thread through an AsyncTask. The card's loading indicator is
 * shown before the work starts and hidden afterwards. Then onLoadFinished runs, followed by
 * refresh if the subclass asks for it. Subclasses call startLoad, and onDestroy cancels a task
 * that is still running.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.zenvolio.mobilemd.R;

import java.util.concurrent.RejectedExecutionException;

public abstract class AsyncCard extends BaseCard {
  private ProgressBar loadingIndicator;
  
  @Override
  public void onResume() {
    super.onResume();
  };
  
  public class LoadTask extends AsyncTask<Void, Void, Void> {
    protected LoadTask() {
    }

    @Override
    protected Void doInBackground(Void... params) {
      return doLoad(params);
    }
    
    @Override
    protected void onPostExecute(Void result) {
      finishLoad(result);
    }
    
    @Override
    protected void onPreExecute() {
      // The indicator is looked up on the main thread before doLoad runs, and finishLoad relies on
      // this field having been set here.
      loadingIndicator = (ProgressBar)rootLayout.findViewById(R.id.card_loading_indicator);
      loadingIndicator.setVisibility(View.VISIBLE);
    }
    
    protected Void doLoad(Void... params) {
      try {
        Logger.v("AbstractAsyncCard", "LOAD start " + AsyncCard.this.getClass());
        loadData();
        Logger.v("AbstractAsyncCard", "LOAD finished" + AsyncCard.this.getClass());
      } catch (Exception e) {
        Logger.e("AbstractAsyncCard", "Error during load()", e);
      }
      
      return null;
    }
    
    protected void finishLoad(Void result) {
      loadingIndicator.setVisibility(View.GONE);
      try {
        onLoadFinished();
        if(shouldRefreshAfterLoad()) {
          refresh();
        }
      } catch (Exception e) {
        Logger.e("AbstractAsyncCard", "Error during onLoadFinished", e);
      }
    }
    
  }
  
  protected abstract void loadData();
  
  public void onLoadFinished() {
  }
  
  protected LoadTask loadTask;

  @SuppressLint("NewApi")
  protected void startLoad() {
    loadTask = new LoadTask();
    try {
      // Below API 11, execute already runs tasks in parallel. From API 11 on, execute runs them
      // one at a time, so the thread pool executor is named to let several cards load at once.
      if(Build.VERSION.SDK_INT < 11) {
        loadTask.execute();
      } else {
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } catch(RejectedExecutionException e) {
      // Too many queued tasks: log an error and move on.
      Logger.e("AbstractAsyncCard", "Code is causing too many unmanaged uncontrolled tasks...chaos.");
    }
  }
  
  protected boolean shouldRefreshAfterLoad() {
    return false;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only a task in the RUNNING state is cancelled. cancel(true) may interrupt its thread, and
    // AsyncTask then skips onPostExecute, so finishLoad is not called for it.
    if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
      Logger.d("AbstractAsyncCard", loadTask.getClass().getName() + " task cancelled during onDestroy");
      loadTask.cancel(true);
    }
  }
}
