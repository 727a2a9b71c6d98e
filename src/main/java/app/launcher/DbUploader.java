package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class DbUploader {

	private static final String LOGTAG = "com.zenvolio.diag.DbUploadService";
	private static final String UPLOAD_KEY = "Upload";
	private static final String LAST_UPLOAD_TIME_KEY = "lastUploadTime";
	private static final String CURRENT_UPLOAD_TIME_KEY = "currentUploadTime";
	private static final String LAST_UPLOAD_SUCCESS_TIME_KEY = "lastUploadSuccessTime";

	private static DbUploader dbUploader;

	public static DbUploader getInstance() {
		if (dbUploader == null) {
			dbUploader = new DbUploader();
		}
		return dbUploader;
	}
	
	
	public boolean uploadDb(Context context, long currentUploadTime) {
        // Get last successful Db upload time
        long lastDbUploadTime = getLastUploadTime();

        String srcDbPath = context.getDatabasePath("bam1.0").getAbsolutePath();

        boolean result = DbMaintenance.copyDb(srcDbPath, getDbPath(context));

        if (!result) {
            return false;
        }

        // Delete unuseful data
        List<KeyValue> deleteRules = readUploadPolicy("dbUploadRule");
        if (deleteRules != null) {
            result = cleanupDb(context, deleteRules, lastDbUploadTime, currentUploadTime);
        }
        return result;
    }

    private List<KeyValue> readUploadPolicy(String attrName) {
        String deleteRulelist = PolicyManager2.getInstance()
                .getPolicyStore().getString("dataCapture", attrName, "N/A");
        if (deleteRulelist.equals("N/A")) {
            return null;
        }

        List<KeyValue> deleteRules = new ArrayList<KeyValue>();
        try {

            JSONObject rawJson = new JSONObject(deleteRulelist);
            Iterator<?> iterator = rawJson.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();

                deleteRules.add(new KeyValue(key, rawJson.getString(key)));
            }
        } catch (Exception e) {
            Logger.e(LOGTAG, "readUploadPolicy fails", e);
            return null;
        }
        return deleteRules;
    }

    private boolean cleanupDb(Context context, List<KeyValue> policys,
            long lastDbUploadTime, long currentTime) {

        SQLiteDatabase dbcopy = null;
        try {
            dbcopy = SQLiteDatabase.openDatabase(getDbPath(context), null,
                    SQLiteDatabase.OPEN_READWRITE);
            if (dbcopy == null) {
                return false;
            }

            for(KeyValue entry : policys) {
                if (entry.getValue().startsWith("UPDATE")) {
                    // run the rule as an SQL statement
                    dbcopy.execSQL(entry.getValue());
                } else if (entry.getValue().equals("none")) {
                    // delete all rows of the table
                    dbcopy.delete(entry.getKey(), null, null);
                } else if (entry.getValue().equals("full")) {
                    // keep all rows
                } else {
                    // keep only rows between the last and the current upload
                    if (lastDbUploadTime > 0) {
                        String where = entry.getValue() + " <= ? OR " + entry.getValue() + " > ?";
                        dbcopy.delete(
                                entry.getKey(),
                                where,
                                new String[] { Long.toString(lastDbUploadTime), Long.toString(currentTime) });
                    } else {
                        String where = entry.getValue() + " > ?";
                        dbcopy.delete(
                                entry.getKey(),
                                where,
                                new String[] { Long.toString(currentTime) });
                    }
                }
            }

            // Drop all indexes and vacuum db to save space
            dropIndexes(dbcopy);
            dbcopy.execSQL("VACUUM");
            return true;
        } catch (Exception e) {
            Logger.e(LOGTAG, "fail to cleanup db copy", e);
            return false;
        } finally {
            if (dbcopy != null) {
                try {
                    dbcopy.close();
                } catch (Exception e) {
                    Logger.e(LOGTAG, "Error when closing database: ", e);
                }
            }
        }
    }
	
    private void dropIndexes(SQLiteDatabase db) {
        ArrayList<String> toDrop = new ArrayList<String>();
        Cursor indexQuery = db.rawQuery(
            "SELECT name FROM sqlite_master where type= 'index' and name not like 'sqlite_autoindex%'", null);
        if (indexQuery != null && indexQuery.moveToFirst()) {
          do {
            toDrop.add(indexQuery.getString(0));
          } while (indexQuery.moveToNext());
        }
        if(indexQuery != null && !indexQuery.isClosed()) {
          indexQuery.close();
        }
        for (String index : toDrop) {
          db.execSQL("DROP INDEX " + index);
        }
    }
	
	//locate db in internal storage 
	public String getDbPath(Context context) {
		//files are stored at app data/filesDir
		return context.getFilesDir() + "/bam1.0";
	}
	
	/**
     * Get the last upload time, or -1 if none is stored.
     */
    public long getLastUploadTime() {
        SharedPreferences settings = ComponentFactory.getComponent(PreferencesManager.class).getPreferences(UPLOAD_KEY);
        return settings.getLong(LAST_UPLOAD_TIME_KEY, -1L);
    }

    public void setLastUploadTime(long currentUploadTime) {
    	if (getLastUploadTime() < currentUploadTime) {
    		SharedPreferences settings = ComponentFactory.getComponent(PreferencesManager.class).getPreferences(UPLOAD_KEY);
    		Editor editor = settings.edit();
    		editor.putLong(LAST_UPLOAD_TIME_KEY, currentUploadTime);
    		editor.apply();
    	}
    }

    public void setCurrentUploadTime(long currentUploadTime) {
        SharedPreferences settings = ComponentFactory.getComponent(PreferencesManager.class).getPreferences(UPLOAD_KEY);
        Editor editor = settings.edit();
        editor.putLong(CURRENT_UPLOAD_TIME_KEY, currentUploadTime);
        editor.apply();
    }

    public long getLastUploadSuccessTime() {

        SharedPreferences settings = ComponentFactory.getComponent(PreferencesManager.class).getPreferences(UPLOAD_KEY);
        long lastDbUploadSuccessTime = settings.getLong(LAST_UPLOAD_SUCCESS_TIME_KEY, 0L);
        Logger.d(LOGTAG, "getLastDbUploadSuccessTime,lastDbUploadTimeFromDb: " + lastDbUploadSuccessTime);
        return lastDbUploadSuccessTime;
    }

    public void setLastUploadSuccessTime(long lastDbUploadSuccessTime) {
        Logger.d(LOGTAG, "updateLastDbUploadSuccessTime, lastDbUploadSuccessTime: " + lastDbUploadSuccessTime);
        SharedPreferences settings = ComponentFactory.getComponent(PreferencesManager.class).getPreferences(UPLOAD_KEY);
        Editor editor = settings.edit();
        editor.putLong(LAST_UPLOAD_SUCCESS_TIME_KEY, lastDbUploadSuccessTime);
        editor.apply();
    }
}
