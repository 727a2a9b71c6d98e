package app.launcher;

import java.util.Map;

/**
 * Satisfied when more than 16 hours have passed since the last purge.
 */
public class ElapsedTimeCondition implements EventCondition {

    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        long lastPurgeTime = DbMaintenance.getInstance().getLastPurgeTime();
        long interval = System.currentTimeMillis() - lastPurgeTime;
        // 16 * 60 * 60 * 1000 = 57,600,000 ms; it fits in int and is widened to long for the
        // comparison.
        if (interval > 16 * 60 * 60 * 1000) {
          return true;
        }
        
        return false;
    }

}
