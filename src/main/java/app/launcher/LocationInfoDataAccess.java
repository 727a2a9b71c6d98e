/*
 * Stores and reads the key/value entries of remote messages in remote_message, with one row per
 * message id and key. saveMessage checks for a stored value through getMessageValue and inserts
 * only when none is found, so an existing entry changes only through updateMessage. Query errors
 * are logged and returned as null instead of being thrown.
 */
package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class LocationInfoDataAccess {
	
	/**
	 * One key/value entry of a message; messageId and key together select its row.
	 */
	public static final class RemoteMessage {
		public int messageId;
		public String key;
		public String value;
		public String dataType;
	}

	private static LocationInfoDataAccess instance;
	private DatabaseWrapper db = null;
	
	private LocationInfoDataAccess() {
		db = ComponentFactory.getComponent(WidgetService.class).getStore();
	}
	
	public List<RemoteMessage> getMessages(int msgId) {
		String sql = "select key,value,data_type from remote_message where message_id = " + msgId;
		
		// Stays null when there are no rows or the query fails, so callers must handle null rather
		// than an empty list.
		List<RemoteMessage> lstMessages = null;
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, null);
			if(cur != null && cur.moveToFirst()) {
				lstMessages = new ArrayList<RemoteMessage>();
				RemoteMessage rm = null;
				do {
					rm = new RemoteMessage();
					rm.messageId = msgId;
					rm.key = cur.getString(0);
					rm.value = cur.getString(1);
					rm.dataType = cur.getString(2);
					
					lstMessages.add(rm);
				} while(cur.moveToNext());
			}
		} 
		catch (Exception e) {
			Logger.e("LocationInfoDataAccess", "getMessage", e);
		}
		finally {
			CursorUtils.closeQuietly(cur);
		}
		return lstMessages;
	}
	
	/**
	 * Looks up the stored value for the message's id and key. Null means either no row was found
	 * or the query failed.
	 */
	public String getMessageValue(RemoteMessage rm) {
		String value = null;

		//check if the record existed.
		String hqlGet = "select value from remote_message where message_id = " + rm.messageId + " AND key = ?";
		Cursor cur = null;
		try {
			cur = db.rawQuery(hqlGet, new String[] {rm.key});
			if(cur != null && cur.moveToFirst()) {
				value = cur.getString(0);
			}
		} 
		catch (Exception e) {
            value=null;
			Logger.e("LocationInfoDataAccess", "getMessage", e);
		}
		finally {
			CursorUtils.closeQuietly(cur);
		}
		return value;
	}
	
	public void saveMessage(RemoteMessage msg) {
		if (msg == null) {
			Logger.w("LocationInfoDataAccess", "message is empty!");
			return;
		}
		// A non-null value means this id and key are already stored, so the new value is not
		// written; use updateMessage to change it.
		String value = getMessageValue(msg);
		if(value == null)
			insertMessage(msg);
		else
			Logger.i("LocationInfoDataAccess", "this is not new message for " + msg.messageId);
	}
	
	private void insertMessage(RemoteMessage msg) {
		ContentValues values = new ContentValues();
		values.put("message_id", msg.messageId);
		values.put("key", msg.key);
		values.put("value", msg.value);
		values.put("data_type", msg.dataType);
		// update_time is epoch milliseconds, and updateMessage sets it the same way.
		values.put("update_time", System.currentTimeMillis());
		
		try {
			db.insert("remote_message", null, values);
		}
		catch(Exception ex) {
			Logger.e("LocationInfoDataAccess", ex.getMessage() + " for " + msg.messageId);
		}
		
	}
	
	public void updateMessage(int msgId, String key, String newValue) {
		ContentValues cv = new ContentValues();
		cv.put("value", newValue);
		cv.put("update_time", System.currentTimeMillis());
		try {
			// Changes only value and update_time. A pair with no row is not created, and the
			// returned count is then 0.
			long rows = db.update("remote_message", cv, "message_id = " + msgId + " AND key = ?", new String[] {key});
			Logger.i("LocationInfoDataAccess", "update rows: " + rows + "KEY: key");
		} 
		catch(Exception ex) {
			Logger.e("LocationInfoDataAccess", ex.getMessage() + " for " + key);
		}
	}
	
	public static synchronized LocationInfoDataAccess getInstance() {
		if (instance == null) {
			instance = new LocationInfoDataAccess();
		}
		return instance;
	}
	
	
}
