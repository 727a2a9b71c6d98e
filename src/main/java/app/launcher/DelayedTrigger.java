/*
 * Calls the listener's onItemLoaded once a deadline passes, on the thread whose Looper backs the
 * Handler. At most one run is queued at a time, so callers can push the deadline later without
 * stacking posts. run re-posts itself until the latest deadline is reached, and cancel zeroes the
 * deadline so a queued run does nothing.
 */
package app.launcher;

import android.os.Handler;

public class DelayedTrigger implements Runnable {

    private Handler handler;
    private WidgetItemCallback listener;
    private long deadline;

    private boolean scheduled;
    private boolean pending = false;

    public DelayedTrigger(){
        handler = new Handler();
    }

    public void setListener(WidgetItemCallback listener){
        this.listener = listener;
    }

    /*
     * Pushes back the trigger time.
     */
    public void scheduleAfter(long millis) {
        long now = System.currentTimeMillis();
        pending = true;
        deadline = now + millis;
        if (!scheduled) {
            // Not currently scheduled, do so now.
            handler.postDelayed(this,deadline-now);
            scheduled = true;
        }
    }

    public void cancel(){
        deadline = 0L;
        pending = false;
    }

    @Override
    public void run() {
        scheduled = false;
        if (deadline != 0L) {
            long now = System.currentTimeMillis();
            // Example: scheduleAfter(500) at time 0 posts for 500 ms. scheduleAfter(500) at 300
            // only moves the deadline to 800, so this run at 500 re-posts for the remaining 300
            // ms.
            if (deadline > now) {
                // We have a few more milliseconds to go, reschedule.
                handler.postDelayed(this,Math.max(0L,deadline-now));
                scheduled = true;
            } else {
                pending = false;
                if(listener!=null)
                    listener.onItemLoaded(this);
            }
        }
    }
}
