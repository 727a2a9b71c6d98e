package app.launcher;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The class for calculating the next time period suitable for charging the smart phone
 */
public final class ChargeWindowForecaster {
	private static ChargeWindowForecaster instanse = new ChargeWindowForecaster();
	
	private ChargeWindowForecaster() { }
	
	public static ChargeWindowForecaster getInstance() {
		if (instanse == null) {
			instanse = new ChargeWindowForecaster();
		}
		
		return instanse;
	}
	
	/**
	 * Returns one charge window for each hour after the start hour up to and including the end hour,
	 * wrapping past midnight when the end hour is not after the start hour.
	 * Each window holds the number of recorded charges in that hour.
	 * 
	 * @param context  The environment context.
	 * @param start  The time stamp whose hour the returned charge windows follow.
	 * @param end  The time stamp whose hour the returned charge windows end with.
	 * @return The charge windows from the start hour to the end hour.
	 */
	public List<ChargeWindow> getChargeWindows(Context context, Date start, Date end) {
		List<ChargeWindow> chargeWindows = new ArrayList<ChargeWindow>();
		
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		int startHour = c.get(Calendar.HOUR_OF_DAY);
		c.setTime(end);
		int endHour = c.get(Calendar.HOUR_OF_DAY);
		
		ChargeWindow window;
		String uri = "content://" + context.getPackageName() + "/v_timeBasedPatternData";
		Uri columnUri = Uri.parse(uri);
		if (startHour >= endHour) {
			for (int i = startHour + 1; i <= 23; ++i) {
				window = queryChargeCount(context, i, columnUri);
				if (window != null) {
					chargeWindows.add(window);
				}
			}
			
			for (int i = 0; i <= endHour; ++i) {
				window = queryChargeCount(context, i + 24, columnUri);
				if (window != null) {
					chargeWindows.add(window);
				}
			}
			
		} else {
			for (int i = startHour + 1; i <= endHour; ++i) {
				window = queryChargeCount(context, i, columnUri);
				if (window != null) {
					chargeWindows.add(window);
				}
			}
		}
		
		return chargeWindows;
	}
	
	private ChargeWindow queryChargeCount(Context context, int hour, Uri columnUri) {
		String[] projection = new String[] { "COUNT(*) AS chargeTimes" }; 
		String selection = "hour = hour AND is_charge = isCharged";  //Popular pattern is that the same hour and charging state
		selection = selection.replaceFirst("hour", String.valueOf(hour % 24));
		selection = selection.replaceFirst("isCharged", String.valueOf(1));
		// if there is something wrong with content provider. return nothing
		Cursor cursor = context.getContentResolver().query(columnUri, projection, selection, null, null);
		try {
			if (!CursorUtils.hasRows(cursor)) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
			int count = cursor.getInt(0);
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			ChargeWindow window = new ChargeWindow(calendar.getTime(), count);
			return window;
		} catch (Exception e) {
			Logger.w("ChargeWindowForecaster", "query data exception: ", e);
			return null;
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
	}

}
