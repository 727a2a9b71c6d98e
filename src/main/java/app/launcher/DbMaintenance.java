package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.File;

import com.google.common.io.Files;
import java.util.Date;
import java.util.List;

public final class DbMaintenance {
	
	private static final String LOGTAG = "com.zenvolio.diag.DbMaintenanceService";
	private static final String DB_PURGE_KEY = "DbPurge";
	private static final String LAST_DB_PURGE_TIME_KEY = "lastDbPurgeTime";
	
	private static DbMaintenance dbMaintenance;

    public static DbMaintenance getInstance() {
    	if (dbMaintenance == null) {
    		dbMaintenance = new DbMaintenance();
    	}
        return dbMaintenance;
    }
    
    public static boolean backupDb(Context context) {
		Logger.v(LOGTAG, "database backup starting");
		
    	boolean backupDone = false;
		try {
			File oldDbFile = context.getDatabasePath("bam1.0");
			File oldDbJournalFile = new File(oldDbFile.getAbsolutePath() + "-journal");
			
			if (!oldDbFile.exists()) {
				Logger.e(LOGTAG, "backupDb failed : DB not exists :bam1.0");
				return false;
			}
			
			//step 1: create the backup folder
			File parentFile = new File(context.getFilesDir().getAbsolutePath());
			File backupFolder = new File(parentFile.getParentFile(), "/database_backup/");
			backupFolder.mkdirs();
			
			//step 2: copy it to the backup folder
			File newFile = new File(backupFolder, "bam1.0");		//new database file
			File newJournalFile = new File(backupFolder, "bam1.0-journal");	//new journal file
			
			if (newJournalFile.exists()) {
				newJournalFile.delete();
			}
			
			if (newFile.exists()) {
				newFile.delete();
			}
				
			Files.copy(oldDbFile, newFile);
			if (oldDbJournalFile.exists()) {
				Files.copy(oldDbJournalFile, newJournalFile);
			}
			if (!DatabaseWrapper.checkFileIntegrity(newFile)) {
				Logger.e(LOGTAG, "backupDb failed : backup file is not usable");
				return false;
			}

			long timestamp = System.currentTimeMillis();
			//step 3: tag the new backup files with the current timestamp
			File newLabelledFile = new File(newFile.getAbsoluteFile() + "." + timestamp);
			newFile.renameTo(newLabelledFile);
			File newLabelledJournalFile = new File(newJournalFile.getAbsoluteFile() + "." + timestamp);
			newJournalFile.renameTo(newLabelledJournalFile);

			//step 4: delete all the old backup files inside the backup folder
			for (String child : backupFolder.list()) {
				if (!child.endsWith("." + timestamp)) {
					File backupEntry = new File(backupFolder.getAbsolutePath(), child);
					if (!backupEntry.delete()) {
						Logger.e(LOGTAG, "delete fail");
					}
				}
			}
			
			backupDone = true;
			Logger.v(LOGTAG, "database backup finished at " + new Date(timestamp));
		} catch (Exception e) {
			Logger.e(LOGTAG, "backupDb failed", e);
		}
		return backupDone;
	}
    
    public static boolean restoreDb(Context context) {
		Logger.v(LOGTAG, "database restore starting");
		
    	boolean backupDone = false;
		try {
			//step 1: get the name of the database file
			File parentFile = new File(context.getFilesDir().getAbsolutePath());
			File backupFolder = new File(parentFile.getParentFile(), "/database_backup/");
			if (!backupFolder.exists() || !backupFolder.isDirectory()) {
				Logger.e(LOGTAG, "restoreDb failed : DB backup not exists");
				return false;
			}
			
			long idInBackup = 0;
			File dbFileInBackup = null;
			File journalFileInBackup = null;
			for (String child : backupFolder.list()) {
				if (child.contains("bam1.0.")) {
					dbFileInBackup = new File(backupFolder, child);
					idInBackup = Long.parseLong(child.substring(child.lastIndexOf('.') + 1));
					journalFileInBackup = new File(backupFolder, "bam1.0-journal." + idInBackup);
					break;
				} 
			}
			
			if (dbFileInBackup == null) {
				Logger.e(LOGTAG, "restoreDb failed : DB backup not exists");
				return false;
			}
			
			File oldDbFile = context.getDatabasePath("bam1.0");
			File oldDbJournalFile = new File(oldDbFile.getAbsolutePath() + "-journal");
			
			Files.copy(dbFileInBackup, oldDbFile);
			if (journalFileInBackup.exists()) {
				Files.copy(journalFileInBackup, oldDbJournalFile);
			} else {
				if (oldDbJournalFile.exists()) {
					oldDbJournalFile.delete();
				}
			}

			Logger.v(LOGTAG, "database restored to backup at " + new Date(idInBackup));
			backupDone = true;
		} catch (Exception e) {
			Logger.e(LOGTAG, "backupDb failed", e);
		}
		return backupDone;
	}
    
    public static boolean copyDb(String srcPath, String dstPath) {
		boolean retValue = false;
	    try {
	    	File dbFile = new File(srcPath);
	    	if (dbFile.exists()) {
	    		File newDbFile = new File(dstPath);
	    		if (newDbFile.exists()) {
	    			newDbFile.delete();
	    		}

	    		File dbJournalFile = new File(srcPath + "-journal");
	    		File newDbJournalFile = new File(dstPath + "-journal");

	    		Files.copy(dbFile, newDbFile);

	    		if (dbJournalFile.exists()) {
	    			Files.copy(dbJournalFile, newDbJournalFile);
	    		}
		    	retValue = true;
	    	}
	    } catch (Exception e) {
	    	Logger.e(LOGTAG, "fail to copy db from " + srcPath + " to " + dstPath, e);
	    }
	    return retValue;
	}
    
    public static void deleteDb(String srcPath) {
    	File dbFile = new File(srcPath);
    	if (dbFile.exists()) {
    		dbFile.delete();
    	}
    	
    	File dbJournalFile = new File(srcPath + "-journal");
		if (dbJournalFile.exists()) {
			dbJournalFile.delete();
		}
    }

    public void purgeDb(Context context, List<LabeledValue> maintenanceEntries) {

        // ------------------------------------------
        // Step 1: make a DB backup before actual purging
        // ------------------------------------------
        if (!DbMaintenance.backupDb(context)) {
            Logger.e(LOGTAG, "purgeDb cannot proceed: backupDb fail");
            return;
        }

        // ------------------------------------------
        // Step 2: do the purging
        // ------------------------------------------
        Logger.v(LOGTAG, "DB Purge ... ");
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        long now = new Date().getTime();
        for (LabeledValue entry : maintenanceEntries) {

            try {
            	if (entry.getCount() == -99) {
            			
            		store.execSql(entry.getDetail());
                	
            	} else {
            		long expireTime = now
                            - (entry.getCount() * DateUtil.MS_PER_DAY);


                    if ("day".equalsIgnoreCase(entry.getDetail())) {
                        expireTime = DateUtil.startOfDay(new Date(expireTime)).getTime();
                    }

                    store.delete(entry.getLabel(), entry.getDetail() + " < "
                            + expireTime, null);
            	}

            } catch (Exception e) {
                Logger.e(LOGTAG, "DB Purge fails at " + entry.getLabel() + ","
                        + entry.getDetail() + "," + entry.getCount() + "," + now, e);
            }
        }

        // DB Purge is done, make a backup copy.
        DbMaintenance.backupDb(context);

        setLastPurgeTime(System.currentTimeMillis());
    }

    /** Get last db purge time. */
    public long getLastPurgeTime() {
        SharedPreferences settings = ComponentFactory.getComponent(PreferencesManager.class).getPreferences(DB_PURGE_KEY);
        long lastDbUploadTimeFromDb = settings.getLong(LAST_DB_PURGE_TIME_KEY, 0L);
        Logger.d(LOGTAG, "getLastDbUploadTimeFromDb: " + lastDbUploadTimeFromDb);
        return lastDbUploadTimeFromDb;
    }

    /** Set last db purge time. */
    public void setLastPurgeTime(long lastDbPurgeTime) {
        Logger.d(LOGTAG, "updateLastDbPurgeTime: " + lastDbPurgeTime);
        SharedPreferences settings = ComponentFactory.getComponent(PreferencesManager.class).getPreferences(DB_PURGE_KEY);
        Editor editor = settings.edit();
        editor.putLong(LAST_DB_PURGE_TIME_KEY, lastDbPurgeTime);
        editor.apply();
    }
    
    
}
