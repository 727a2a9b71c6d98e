/*
 * Writes activity log entries as rows of the activity_log table, using the database wrapper held
 * by WidgetService and one lazily created shared instance. Each insert copies an ActivityLog's
 * time, params and category codes into a ContentValues row. Failures are logged, not thrown.
 */
package app.launcher;

import android.content.ContentValues;

import java.util.Date;

public class ActivityLogDataAccess {

    static ActivityLogDataAccess  instance;

    private DatabaseWrapper              database;
    
    /**
     * get the instance of ActivityLogDataAccess
     */
    public static ActivityLogDataAccess getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new ActivityLogDataAccess();
        }
        return instance;
    }
    public ActivityLogDataAccess() {
        database = ComponentFactory.getComponent(WidgetService.class).getStore();
    }

    public void insert(ActivityLog activityLog) {
        ContentValues values = new ContentValues();
        // Stored as epoch milliseconds. This line and the category line run before the try block,
        // so a null time or category throws to the caller instead of being logged.
        values.put("log_time", activityLog.time.getTime());
        values.put("params", activityLog.params);
        values.put("category_id", activityLog.category.getCode());
        // With no sub-category, sub_category_id is simply not put into the row.
        if (activityLog.subCategory != null)
            values.put("sub_category_id", activityLog.subCategory.getCode());

        try {
            long id = database.insert("activity_log", null, values);
            // The insert reports failure as -1 rather than throwing. This path and the catch only
            // log, so the caller is not told that the row was dropped.
            if (id == -1) {
                Logger.e("ActivityLogDataAccess","Fail to insert activity log data "+activityLog.toString());
            }
        } catch (Exception e) {
            Logger.e("ActivityLogDataAccess","Fail to insert activity data " + activityLog.toString(),e);
        }

    }
    
    public static class ActivityLog {
        public Date                    time;
        public Alert.AlertCategory     category;
        public Alert.AlertSubCategory  subCategory;
        public String                  params;
    }
}
