/*
 * Stores alerts in an alertLog table. New rows go straight through the WidgetService database
 * wrapper, while updates, archiving and queries go through this app's own content provider URI.
 * Archive states are stored as ArchiveState ordinals: rows are created as NEW, updated and
 * archived only when matched as ACTIVE or a later state, and set to ARCHIVED with expire_time
 * stamped when archived. Reads rebuild Alert objects from a fixed column list, resolving category
 * and sub-category by code first and by stored name second. One shared instance is made on the
 * first getInstance call.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlertStore {
    static AlertStore  instance;

    private Context    context;

    private String     packageName;

    private String     alertLogUri;

    /**
     * The Context from the first call is kept. Later calls ignore their argument and get the same
     * instance.
     */
    public static AlertStore getInstance(Context context) {
        if (instance == null) {
            instance = new AlertStore(context);
        }
        return instance;
    }

    public AlertStore(Context context) {
        this.context = context;
        packageName = context.getPackageName();
        // Built once from the package name so that every provider call below targets this app's
        // own authority.
        alertLogUri = "content://" + packageName + "/alertLog";

    }

    /**
     * log_time is set to the current time, not taken from the alert. The row id from the insert is
     * returned unchanged, with no failure check here.
     */
    public long createAlert(Alert alert) {
        Logger.v("AlertStore", "!!!!!!!!!!!!!! create alert........");
        ContentValues values = new ContentValues();
        values.put("category_id", alert.getCategory().getCode());

        Alert.AlertSubCategory subCategory = alert.getSubCategory();

        if (subCategory != null) {
            values.put("sub_category_id", subCategory.getCode());
        }

        values.put("priority", alert.getPriority());
        // New alerts always start with the NEW status. The ordinal is what gets stored, so
        // reordering Alert.ArchiveState changes what existing rows mean.
        values.put("archive_flag", Alert.ArchiveState.NEW.ordinal());

        values.put("log_time", System.currentTimeMillis());
        values.put("trigger_event",alert.getTriggerEvent());

        values.put("additional_column1",alert.getAdditionalColumn1());
        values.put("additional_column2",alert.getAdditionalColumn2());
        values.put("additional_column3",alert.getAdditionalColumn3());

        // expire_time is written only when the alert has one.
        Date date = alert.getExpireTime();
        if (date != null) {
            values.put("expire_time", date.getTime());
        }
        String state = alert.getState();
        values.put("state", state);
        long rowId = ComponentFactory.getComponent(WidgetService.class).getStore().insert("alertLog", null, values);
        return rowId;
    }

    /**
     * Matches by category, not by id. It sets the state (when non-null) and a fresh log_time on
     * every row of that category whose archive_flag is exactly ACTIVE. NEW rows and rows in any
     * other state are left alone.
     */
    public void updateAlert(Alert alert) {
        Logger.v("AlertStore", "!!!!!!!!! update alert log");
        ContentValues values = new ContentValues();
        String state = alert.getState();
        if (state != null) {
            values.put("state", state);
        }
        values.put("log_time", System.currentTimeMillis());
        Uri uri = Uri.parse(alertLogUri);

        // Either category_name or category_id may match, so a row identified by name and a row
        // identified by code both qualify.
        String where = "(category_name='" + alert.getCategory().name() + "' or category_id=" + alert.getCategory().getCode() + ") and archive_flag=" + 
        Alert.ArchiveState.ACTIVE.ordinal();
        // update returns the number of rows changed. Zero, for example when the category has no
        // ACTIVE row, is only logged as a warning.
        if (context.getContentResolver().update(uri, values, where, null) > 0) {
            Logger.v("AlertStore", "Update Alert success");
        } else {
            
            Logger.w("AlertStore", "Update Alert error");
        }
    }

    /**
     * Targets one row by _id and also writes the alert's own archive state, so it can move that
     * row to another state. Rows whose stored ordinal is below ACTIVE's are not matched.
     */
    public void updateAlertById(Alert alert) {
        Logger.v("AlertStore", "!!!!!!!!! update alert log by Id");
        ContentValues values = new ContentValues();
        String state = alert.getState();
        if (state != null) {
            values.put("state", state);
        }
        values.put("log_time", System.currentTimeMillis());
        values.put("archive_flag", alert.getArchiveState().ordinal());

        Uri uri = Uri.parse(alertLogUri);

        String where = "_id=" + alert.getId() + " and archive_flag>=" + Alert.ArchiveState.ACTIVE.ordinal();

        if (context.getContentResolver().update(uri, values, where, null) > 0) {
            Logger.v("AlertStore", "Update Alert by ID success");
        } else {
            Logger.w("AlertStore", "Update Alert by Id error");
        }
    }

    /**
     * Archives every row of the category at or above the ACTIVE ordinal and stamps expire_time
     * with the current time. It returns the count so callers can tell whether anything changed.
     */
    public int archiveAlert(Alert alert) {
        Logger.v("AlertStore", "!!!!!!!!! archive alert......");
        ContentValues values = new ContentValues();
        values.put("archive_flag", Alert.ArchiveState.ARCHIVED.ordinal());

        values.put("expire_time", System.currentTimeMillis());
        Uri uri = Uri.parse(alertLogUri);

        String where = "(category_name='" + alert.getCategory().name() + "' or category_id=" + alert.getCategory().getCode() + ") and archive_flag>=" + 
        Alert.ArchiveState.ACTIVE.ordinal();
        int updateCount = context.getContentResolver().update(uri, values, where, null);
        if (updateCount > 0) {
            Logger.v("AlertStore", "Update Alert success");
        } else {
            Logger.w("AlertStore", "Update Alert error");
        }
        return updateCount;
    }

    /**
     * Same update as archiveAlert, but limited to the single row with the alert's _id.
     */
    public int archiveAlertById(Alert alert) {
        Logger.d("AlertStore", "!!!!!!!!! archive alert by id......");
        ContentValues values = new ContentValues();
        values.put("archive_flag", Alert.ArchiveState.ARCHIVED.ordinal());

        values.put("expire_time", System.currentTimeMillis());
        Uri uri = Uri.parse(alertLogUri);

        String where = "_id=" + alert.getId() + " and archive_flag>=" + Alert.ArchiveState.ACTIVE.ordinal();
        int updateCount = context.getContentResolver().update(uri, values, where, null);
        if (updateCount > 0) {
            Logger.v("AlertStore", "Update Alert success");
        } else {
            Logger.w("AlertStore", "Update Alert error");
        }
        return updateCount;
    }

    public List<Alert> getActiveAlerts() {
        Logger.v("AlertStore", "get active alert list...");
        // Orders by priority ascending, then newest first within the same priority.
        return queryAlerts("archive_flag>=" + Alert.ArchiveState.ACTIVE.ordinal(), "priority ASC,log_time DESC");
    }
    
    /**
     * Both time bounds are exclusive, and a priority of 0 or less means any priority. For example,
     * priority 2, start 1000 and end 2000 give "log_time > 1000 and log_time < 2000 and priority =
     * 2". There is no archive_flag filter, so archived rows are included.
     */
    public List<Alert> getAlertsInTimeRange(int priority, long startTime, long endTime) {
        String where = "log_time > "+ startTime + " and log_time < " + endTime;
        
        if (priority > 0) {
            where += " and priority = " + priority; 
        }
        
        return queryAlerts(where, "log_time DESC");
    }

    private List<Alert> queryAlerts(String where, String orderBy) {
        Logger.v("AlertStore", "!!!!!!!!!! query alert list");
        Uri uri = Uri.parse(alertLogUri);
        List<Alert> alerts = new ArrayList<Alert>();
        // The loop reads the cursor by position, so its indexes must follow this array order: 8
        // and 9 are the codes, 10 is _id, and 11 to 14 are the trigger event and the additional
        // columns.
        String[] columns = { "category_name", "sub_category_name", "title", "priority", "archive_flag", "log_time", "expire_time", "state",
        "category_id", "sub_category_id", "_id","trigger_event","additional_column1","additional_column2","additional_column3" };

        
        Cursor cursor = context.getContentResolver().query(uri, columns, where, null, orderBy);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int categoryId = cursor.getInt(8);
                int subCategoryId = cursor.getInt(9);

                String categoryName = null;
                String subCategoryName = null;
                // The code lookup wins. The stored name is used only when the code is not in
                // categoriesByCode.
                Alert.AlertCategory category = Alert.categoriesByCode.get(categoryId);
                if (category == null) {
                    categoryName = cursor.getString(0);
                } else {
                    categoryName = category.name();
                }

                try {
                    Alert alert = new Alert();

                    // valueOf throws for a name the enum no longer has. The catch below turns that
                    // into one skipped row rather than aborting the whole list.
                    alert.setCategory(Alert.AlertCategory.valueOf(categoryName));

                    Alert.AlertSubCategory subCategory = Alert.subCategoriesByCode.get(subCategoryId);
                    if (subCategory == null) {
                        subCategoryName = cursor.getString(1);
                    } else {
                        subCategoryName = subCategory.name();
                    }

                    if (subCategoryName != null) {
                        alert.setSubCategory(Alert.AlertSubCategory.valueOf(subCategoryName));
                    }
                    alert.setPriority(cursor.getInt(3));
                    alert.setArchiveStateByCode(cursor.getInt(4));
                    alert.setLogTime(new Date(cursor.getLong(5)));
                    alert.setExpireTime(new Date(cursor.getLong(6)));
                    alert.setState(cursor.getString(7));
                    alert.setCategoryId(categoryId);
                    alert.setSubCategoryId(subCategoryId);
                    alert.setId(cursor.getLong(10));
                    alert.setTriggerEvent(cursor.getString(11));
                    
                    alert.setAdditionalColumn1(cursor.getString(12));
                    alert.setAdditionalColumn2(cursor.getString(13));
                    alert.setAdditionalColumn3(cursor.getString(14));
                  
                    alerts.add(alert);
                } catch (Exception e) {
                    
                    // The row is dropped from the result, and only the category name is logged.
                    Logger.e("AlertStore", "Exception found during creating alert, category:" + categoryName + " is out of date");
                }

            } while (cursor.moveToNext());
        }
        
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        
        return alerts;
    }
}
