/*
 * Forecasts battery life from stored per-hour drain history in timeBasedPatternData. willLast
 * checks whether the battery, minus the configured minimum level, covers a given number of
 * minutes, and getRemainingTime estimates how many milliseconds it lasts. Both start from
 * getAdjustedBatteryLevel and step hour by hour, subtracting a drain figure from getHourlyDrain,
 * which averages the last seven days for that clock hour with more weight on later days.
 * getRemainingTime also fetches a fallback drain from getYesterdayDrain and uses it for any hour
 * without enough samples. Every query goes through the WidgetService store obtained from
 * ComponentFactory.
 */
package app.launcher;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class BatteryDrainForecaster {
	private static BatteryDrainForecaster instance = new BatteryDrainForecaster();

	/**
	 * Returns 1 if the battery lasts minutesLeft minutes, 0 if it runs out
	 * first, and -1 if some hour lacks drain data.
	 */
	public int willLast(Context context, Date now, int minutesLeft) {
		int ret = computeWillLast(context, now, minutesLeft);
		Logger.i("BatteryDrainForecaster", "willLast(" + now + "," + minutesLeft + ")=" + ret);
		return ret;
	}
	
	private int computeWillLast(Context context, Date now, int minutesLeft) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		// Minutes to the top of the hour; at 10:45 this is 15 and remainingCurrentHour is 0.25, so
		// the first hour is charged a quarter of its drain.
		final int nextHourSlices = (60 - minute);
		float remainingCurrentHour = (float)nextHourSlices / 60.0f;
		int currentRemainingMinutes = minutesLeft;
		calendar.add(Calendar.MINUTE, currentRemainingMinutes);
		
		float remainingBatteryLevel = getAdjustedBatteryLevel(context);
		// Walks at most 24 clock hours from now, wrapping past midnight; for a window longer than
		// that, the answer rests on whatever level remains after the 24th hour.
		for (int i=0; i<24; ++i) {
			int h = (hour + i) % 24;
			float drain = getHourlyDrain(context, h, 7);
			Logger.v("BatteryDrainForecaster", "willLast: hour=" + h + " drain=" + drain + " level=" + remainingBatteryLevel + " minutes=" + currentRemainingMinutes);
			// One hour with too few samples makes the whole forecast unknown.
			if (drain < 0) 
				return -1;
			
			float currentHourDrain = drain * remainingCurrentHour;
			
			// Trace at 10:45 with minutesLeft 100: the first hour costs 0.25 of its drain and
			// leaves 85 minutes, hour 11 costs a full drain and leaves 25, and hour 12 costs 25/60
			// of its drain and ends the walk.
			if (i == 0) {
				// When minutesLeft ends before the current hour does, only those minutes are
				// charged. This compares against the minutes left in the current hour.
				if (nextHourSlices > currentRemainingMinutes) {
					remainingBatteryLevel -= (float)currentRemainingMinutes / 60.0f * drain;
					break;
				} else {
					remainingBatteryLevel -= currentHourDrain;
					currentRemainingMinutes -= (60 - minute);
				}
			} else {
				if (currentRemainingMinutes < 60) {
					remainingBatteryLevel -= (float)currentRemainingMinutes * drain / 60.0f;
					break;
				} else {
					remainingBatteryLevel -= drain;
					currentRemainingMinutes -= 60;
				}
			}
			
			// Stopping as soon as the level goes negative avoids querying later hours; a negative
			// level after a break is caught by the final check.
			if (remainingBatteryLevel < 0 )
				return 0;
		}
		
		return (remainingBatteryLevel < 0) ? 0 : 1;
	}
	
	/**
	 * Returns the average drain per record, as a positive number, for the day before date,
	 * stepping back one day (wrapping within 28 day indexes) for up to three queries while the
	 * average read is zero. It returns -1 when a query yields no rows, and 0 when all three tries
	 * give zero.
	 */
	private float getYesterdayDrain(Context context, Date date) {
		final long yesterday = DateUtil.startOfDay(date).getTime() - DateUtils.DAY_IN_MILLIS;
		int day = DateUtil.toDayIndex(yesterday);
		
		DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
		Cursor cursor = null;
		
		/* check continously to find a day having data */
		int numQueries = 3;
		float drain = 0.0f;
		for (int i=0; i<numQueries; ++i) {
			// A query that throws is logged and the next try repeats the same day.
			try {
				final String query = "select avg(battery_changed_level) from timeBasedPatternData" + 
						" where day = " + day + " and battery_changed_level < 0";

				cursor = store.rawQuery(query, null);
				if (CursorUtils.hasRows(cursor)) {
					if (cursor.moveToFirst()) {
						// Level changes are stored negative, so the average is negated; a
						// magnitude under 0.00001 counts as no data for that day.
						if (Math.abs(cursor.getFloat(0)) > 0.00001) {
							drain = - cursor.getFloat(0);
							return drain;
						}
						day = (day - 1 + 28) % 28;
					}
				} else {
					return -1.0f;
				}
			} catch (Exception e) {
				Logger.e("BatteryDrainForecaster", "Exception in querying battery drain data: ", e);
				// ignore
			} finally {
				if (cursor != null)
					CursorUtils.closeQuietly(cursor);
			}
		} // loop
		
		return drain;
	}
	
	public long getRemainingTime(Context context, Date now) {
		long interval = computeRemainingTime(context, now);
		Logger.i("BatteryDrainForecaster", "getRemainingTime(" + now + ")=" + interval);
		return interval;
	}
	
	/**
	 * Simulates the rest of today at the current hour's drain, then each clock hour from midnight
	 * on. Example: level 50 and drain 5 with four hours to midnight costs 20 and adds 4 h, leaving
	 * 30; at 10 per hour, hours 0 and 1 add 2 h, leaving 10, and hour 2 adds 10/10 of an hour, 7 h
	 * in all.
	 */
	private long computeRemainingTime(Context context, Date now) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		
		float batteryLevel = getAdjustedBatteryLevel(context);
		
		float defaultDrain = getYesterdayDrain(context, now);
		// Catches both the -1 and the 0 returns, so no estimate is made without a fallback drain.
		if (defaultDrain <= 0.000001) {
			Logger.v("BatteryDrainForecaster", "No enough data for yesterday " + defaultDrain);
			return -1;
		}
				
		float hourlyDrain = getHourlyDrain(context, hour, 7);
		if (hourlyDrain == -1.0f)
			hourlyDrain = defaultDrain;
		
		// Fractional hours until end of day, times the current hour's drain.
		float drain = (float)(DateUtil.endOfDay(now).getTime() - now.getTime()) / DateUtils.HOUR_IN_MILLIS * hourlyDrain;
		Logger.i("BatteryDrainForecaster", "getRemainingHours: hour=" + hour + " drain=" + drain + " level=" + batteryLevel);
		
		long resultTime = 0L;
		if (batteryLevel > drain) {
			resultTime += (DateUtil.endOfDay(now).getTime() - now.getTime());
			batteryLevel -= drain;
		} else {
			// Runs out before midnight: the time is the level divided by the hourly rate.
			float hours = batteryLevel / hourlyDrain;
			resultTime = (long)(DateUtils.HOUR_IN_MILLIS * hours);
			return resultTime;
		}
		
		// i runs 1 to 167, so h goes 0 through 23 and repeats, covering almost seven days after
		// midnight.
		for (int i=1; i<168; ++i) {
			int h = (i - 1) % 24;
			drain = getHourlyDrain(context, h, 7);
			Logger.v("BatteryDrainForecaster", "getRemainingHours: hour=" + h + " drain=" + drain + " level=" + batteryLevel);
			if (drain == -1.0f)
				drain = defaultDrain;
			if (batteryLevel > drain) {
				resultTime += DateUtils.HOUR_IN_MILLIS;
				batteryLevel -= drain;
			} else {
				float hours = batteryLevel / drain;
				resultTime += (long)(DateUtils.HOUR_IN_MILLIS * hours);
				return resultTime;
			}
		}
	
		// Reached only when the level outlasts every simulated hour; a fixed one-day value is
		// returned then.
		return DateUtils.DAY_IN_MILLIS;
	}
	
	/* disable the class constructor. */
	private BatteryDrainForecaster() {
	}
	
	public static BatteryDrainForecaster getInstance() {
		if (instance == null){
			instance = new BatteryDrainForecaster();
		}
		return instance;
	}
	
	/**
	 * Battery level above the configured floor; negative when the battery is already below it.
	 */
	public static int getAdjustedBatteryLevel(Context context) {
		int minLeft = AppConfig.getMinBatteryLevel();		
		int tmp = BatteryLevelProvider.getBatteryLevel(context);
		int adjusted = tmp - minLeft;
		Logger.v("BatteryDrainForecaster", "getAdjustedBatteryLevel(after delta=" + minLeft + "):" + adjusted);
		return adjusted;
	}
	
	static class HourlyDrainSample {
		int hour;
		int drain;
		
		private HourlyDrainSample() {
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(hour).append(",").append(drain).append("]");
			return sb.toString();
		}
	}
	
	/**
	 * Reads the drains recorded at this clock hour over the lastDays days ending yesterday by the
	 * system clock, not the caller's date, keeping only discharges between 0 and -100 taken while
	 * not charging. Day indexes wrap at 28, so with yesterday at 3 and lastDays 7 the window
	 * starts at 25 and the query uses day >= 25 or day <= 3.
	 */
	private float getHourlyDrain(Context context, int hour, int lastDays) {
		final int today = DateUtil.toDayIndex(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
		int startDay = (today - lastDays + 1 + 28) % 28;
		// flat is true when the window wraps past index 0.
		boolean flat = (today < startDay) ? true : false;
		
		String sql;
		if (flat) {
			sql = "select day, battery_changed_level from timeBasedPatternData" + 
					" WHERE hour = ? and battery_changed_level < 0 and battery_changed_level > -100 " +
					"and is_charge = 0 and (day >= ? or day <= ?)";
		} else {
			sql = "select day, battery_changed_level from timeBasedPatternData" + 
					" WHERE hour = ? and battery_changed_level < 0 and battery_changed_level > -100 " +
					"and is_charge = 0 and day between ? and ?";
		}
		
		Logger.v("BatteryDrainForecaster", "Querying " + sql + " WITH h=" + hour + "(" + startDay + "," + today + ")");
		String[] projection = {String.valueOf(hour), String.valueOf(startDay), String.valueOf(today)};
		
		DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
		List<HourlyDrainSample> result = new ArrayList<HourlyDrainSample>();
		
		Cursor cursor = store.rawQuery(sql, projection);
		try {
			if (CursorUtils.hasRows(cursor)) {
				if (cursor.moveToFirst()) {
					do {
						HourlyDrainSample sample = new HourlyDrainSample();
						// The hour field holds the row's day index here; in a wrapped window days
						// 0 to 3 become 28 to 31, so they sort after 25 to 27.
						sample.hour = cursor.getInt(0); // day
						if (flat && sample.hour <= today)
							sample.hour += 28;
						// Negated so that drains are positive.
						sample.drain = -cursor.getInt(1); // battery level
						result.add(sample);
					} while (cursor.moveToNext());
				}	
			} else
				return -1.0f;
		} catch (Exception e) {
			Logger.w("BatteryDrainForecaster", "query data exception: " + e.getLocalizedMessage());
			return -1.0f;
		} finally {
			CursorUtils.closeQuietly(cursor);			
		}
		
		// Ascending by adjusted day, so the latest days come last and get the largest weights.
		Collections.sort(result, new Comparator<HourlyDrainSample>() {
			@Override
			public int compare(HourlyDrainSample lhs, HourlyDrainSample rhs) {
				return lhs.hour - rhs.hour;
			}
		});
		Logger.v("BatteryDrainForecaster", "hour: " + hour + " sorted drain: " + result);
		
		return computeWeightedDrain(result);
	}

	/**
	 * Linear weighted mean with weights 1 to n, scaled up by 10%; drains 2, 3, 4 give (2+6+12)/6 =
	 * 3.33, times 1.1 = 3.67. Fewer than three samples returns -1, the same marker as no data.
	 */
	private float computeWeightedDrain(List<HourlyDrainSample> result) {
		if (result.size() < 3)
			return -1.0f;
		float total = 0.0f;
		float drain = 0.0f;
		for (int i=0; i < result.size(); ++i) {
			drain += result.get(i).drain * (i+1);
			total += i+1;
		}
		return 1.1f * drain / total;
	}
}
