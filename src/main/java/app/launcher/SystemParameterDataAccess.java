/*
 * Reads and updates rows of sys_parameter through a singleton that gets its database from
 * WidgetService once, when it is created. getParameters returns the rows of one type whose
 * value_in_int is 1, and updateParameter rewrites value_in_int for one key and type.
 */
package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class SystemParameterDataAccess{

    private static SystemParameterDataAccess instance;

    private DatabaseWrapper db = null;

    public static synchronized SystemParameterDataAccess getInstance() {
        if (instance == null) {
            instance = new SystemParameterDataAccess();
        }
        return instance;
    }

    private SystemParameterDataAccess() {
        db = ComponentFactory.getComponent(WidgetService.class).getStore();
    }

    public List<SystemParameter> getParameters(String type){
        // Stays null, not an empty list, when no row matches or reading the rows fails.
        List<SystemParameter> params = null;
        String sql = "SELECT key,value_in_text,value_in_int,type FROM sys_parameter WHERE type = \'"
                + type + "\'" + " AND value_in_int = 1";
        // This call runs before the try, so an exception from the query itself reaches the caller
        // instead of being logged.
        Cursor cursor = db.rawQuery(sql,null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    params = new ArrayList<SystemParameter>();
                    do {
                        SystemParameter parameter = new SystemParameter();
                        parameter.setKey(cursor.getString(0));
                        parameter.setValueAsText(cursor.getString(1));
                        parameter.setValueAsInt(cursor.getInt(2));
                        parameter.setType(cursor.getString(3));
                        params.add(parameter);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.w("SystemParameterDataAccess",
                    "exception while retrieving sys_parameter: ", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return params;
    }

    public void updateParameter(String key,String type,int newValue) {
        ContentValues cv = new ContentValues();
        // Setting any value other than 1, such as 0, removes the row from what getParameters
        // returns for that type.
        cv.put("value_in_int",String.valueOf(newValue));
        String whereStr = "key=\'" + key + "\'" + " AND type=\'" + type + "\'";
        int result = db.update("sys_parameter",cv,whereStr,null);
        // Zero matched rows is not below zero, so it is not logged.
        if(result < 0){
            Logger.e("SystemParameterDataAccess","update parameter failed at key|type"
                    + key + "|" + type);
        }
    }
}
