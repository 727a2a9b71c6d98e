package app.launcher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Day arithmetic in the default time zone. Day keys of the daily aggregation tables are yyyyMMdd
 * integers; the hourly pattern tables use a day index in a 28-day cycle.
 */
public final class DateUtil {

    public static final long MS_PER_DAY = 86400000L;

    private static final long MS_PER_HOUR = 3600000L;

    private DateUtil() {
    }

    public static Date now() {
        return new Date();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Time in ms that lies the given hours and minutes before now.
     */
    public static long getTimeAgo(int hours, int minutes) {
        return System.currentTimeMillis() - hours * MS_PER_HOUR - minutes * 60000L;
    }

    /**
     * Midnight that starts the given day.
     */
    public static Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The last millisecond of the given day.
     */
    public static Date endOfDay(Date date) {
        return new Date(addDays(startOfDay(date), 1).getTime() - 1);
    }

    public static Date today() {
        return startOfDay(now());
    }

    public static Date endOfToday() {
        return endOfDay(now());
    }

    /**
     * Moves the date by whole calendar days, keeping the time of day.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static Date daysBefore(Date date, int days) {
        return addDays(date, -days);
    }

    /**
     * Midnight of the day that lies the given number of days before today.
     */
    public static Date daysAgo(int days) {
        return addDays(today(), -days);
    }

    public static Date daysFromToday(int days) {
        return addDays(today(), days);
    }

    public static Date getDateBefore(int days) {
        return addDays(now(), -days);
    }

    /**
     * Start of the week of daily records shown by the battery usage lists.
     */
    public static Date getStartDate() {
        return daysAgo(8);
    }

    /**
     * The yyyyMMdd key of the day, 0 for no date.
     */
    public static int getDay(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Midnight of a yyyyMMdd day key.
     */
    public static Date toDate(long day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set((int) (day / 10000), (int) (day / 100 % 100) - 1, (int) (day % 100));
        return cal.getTime();
    }

    /**
     * Calendar.DAY_OF_WEEK of the date (1 is Sunday), 0 for no date.
     */
    public static int getDayOfWeek(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isWeekend(Date date) {
        int dayOfWeek = getDayOfWeek(date);
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }

    /**
     * Index 0-27 of the local day of the time in a repeating 28-day cycle.
     */
    public static int toDayIndex(long time) {
        long local = time + Calendar.getInstance().getTimeZone().getOffset(time);
        return (int) ((local / MS_PER_DAY) % 28);
    }

    public static int hourOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static int getHourOfDay() {
        return hourOf(now());
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static long getTimeToday(int hour, int minute) {
        return today().getTime() + hour * MS_PER_HOUR + minute * 60000L;
    }

    /**
     * Whole days elapsed from the second time to the first.
     */
    public static int daysBetween(long time, long since) {
        return (int) ((time - since) / MS_PER_DAY);
    }

    public static int hoursBetween(long time, long since) {
        return (int) ((time - since) / MS_PER_HOUR);
    }

    public static long millisBetween(long from, long to) {
        return to - from;
    }

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The time of day for today's times, the date for older ones, in the user's format.
     */
    public static String formatTime(long time, Context context) {
        Date date = new Date(time);
        if (time >= today().getTime() && time < today().getTime() + MS_PER_DAY) {
            return DateFormat.getTimeFormat(context).format(date);
        }
        return DateFormat.getDateFormat(context).format(date);
    }

    public static boolean isValidBillingDay(int day) {
        return day >= 1 && day <= 31;
    }

    /**
     * Midnight of the given day of the current month, clamped to the month's length.
     */
    public static Date dayOfMonth(int day) {
        return monthDay(today(), 0, day);
    }

    public static Date dayOfLastMonth(int day) {
        return monthDay(today(), -1, day);
    }

    /**
     * Days to add to the date to reach the day the billing cycle that contains it started on
     * (0 or negative).
     */
    public static int offset(int billingDay, Date date) {
        return -elapsedDaysInCycle(billingDay, date);
    }

    public static int elapsedDaysInCycle(int billingDay, Date date) {
        return (int) Math.round((double) (startOfDay(date).getTime() - cycleStart(billingDay, date).getTime()) / MS_PER_DAY);
    }

    public static int remainingDaysInCycle(int billingDay, Date date) {
        return cycleDays(billingDay, date) - elapsedDaysInCycle(billingDay, date);
    }

    public static int cycleDays(int billingDay, Date date) {
        Date start = cycleStart(billingDay, date);
        return (int) Math.round((double) (monthDay(start, 1, billingDay).getTime() - start.getTime()) / MS_PER_DAY);
    }

    public static long elapsedInCycle(int billingDay, Date date) {
        return date.getTime() - cycleStart(billingDay, date).getTime();
    }

    public static long remainingInCycle(int billingDay, Date date) {
        Date start = cycleStart(billingDay, date);
        return monthDay(start, 1, billingDay).getTime() - date.getTime();
    }

    private static Date cycleStart(int billingDay, Date date) {
        Date start = monthDay(date, 0, billingDay);
        return start.after(date) ? monthDay(date, -1, billingDay) : start;
    }

    private static Date monthDay(Date date, int months, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startOfDay(date));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, months);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return cal.getTime();
    }
}
