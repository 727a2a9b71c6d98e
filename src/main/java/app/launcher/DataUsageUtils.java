/*
 * Formats byte counts and percentages for display, parses size strings back to bytes, and reads
 * battery and model settings from the policy store's "mobileMD" section. Several helpers anchor
 * their results to the first launch date from OnBoardProgress: estimateUsage and
 * fetchEstimatedUsage return 0 once that date is before the requested date, and startOfPeriod
 * never returns a date earlier than it. The remaining methods map the device model through a JSON
 * table held in policy, build a partly colored two-string label, and count the distinct
 * collections touched in recent analytics logs.
 */
package app.launcher;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/** Utility methods to format and show data usage values */
public final class DataUsageUtils {

    /**
     * Parse a size string (ex."2KB","2.5MB") to the size in bytes
     * @param sizeString the size string to be parsed
     * @return if parse success return returned the value of size
     * 		   otherwise returen 0
     * */
    public static long parseSizeToBytes(String sizeString) {
            String unit;
            long unitValue = 0;
            long value = 0;

            // A unit must match one of these keys exactly, in upper case and with no spaces, so
            // "2.5 MB" and "2.5mb" find no unit.
            Map<String, Long> unitList = new HashMap<String, Long>();
            if(unitList.size() == 0){
                unitList.put("B", (long) 1);
                unitList.put("KB", (long) 1024);
                unitList.put("MB", (long) (1024 * 1024));
                unitList.put("GB", (long) (1024 * 1024 * 1024));
            }

            // Stripping digits and dots leaves the unit, so "2.5MB" gives "MB"; the step below
            // keeps only digits and dots, giving "2.5".
            unit = sizeString.replaceAll("[0-9.]", "");
            Logger.d("UsageUtil", "unit is "+ unit);

            String out = sizeString.replaceAll("[^0-9.]", "");
            Logger.d("UsageUtil", "digits is "+ out);

            // For an unknown unit, get returns null and unboxing it throws; the catch leaves
            // unitValue at 0, so the method returns 0.
            try{
                unitValue = unitList.get(unit);
            }
            catch (Exception e) {

            }

            // With no digits the result stays 0. Otherwise "2.5MB" becomes 2.5 × 1048576 =
            // 2621440.0 and is passed to NumberUtil.roundDown. A malformed number such as "1.2.3"
            // makes Double.valueOf throw NumberFormatException, which is not caught here.
            if(out.length() != 0){
                double doubleValue = unitValue * Double.valueOf(out);
                value = NumberUtil.roundDown(doubleValue, RoundingMode.DOWN);
                Logger.d("UsageUtil", "digits is "+ out + " unit is "+ unitValue + " total is " + doubleValue + " return value is "+ value);
            }
            return value;
    }
    /** Return [value, unitCode] pair from value given in bytes */
    public static String[] splitSizeUnit(long bytes) {
        // Values below 1000 MB (1,048,576,000 bytes) are shown in MB and larger ones in GB. Each
        // is rounded half-up to one decimal and then trimmed, so about 12.34 MB gives ["12",
        // "MB"], while exactly 5 GB gives ["5.0", "GB"].
        String unitCode;
        String value;
        if (bytes < 1024L * 1024000L) {
            // below 1000MB show value in MB
            unitCode = "MB";
            value = Double.toString(new BigDecimal(bytes * 1.0 / 1024.0 / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());

        } else {
            // otherwise show value in GB
            unitCode = "GB";
            value = Double.toString(new BigDecimal(bytes * 1.0 / 1024.0 / 1024.0 / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        }

        return new String[] {trimSizeText(value), unitCode};
    }


    /**
     * Turns "0.0" into "0", cuts the text to three characters, and drops a trailing dot. So "1.5"
     * stays as it is, "12.3" becomes "12" and "123.4" becomes "123".
     */
    private static String trimSizeText(String value){

        if (value.equalsIgnoreCase("0.0")) {
            value = "0";
        }
        if (value.length() > 3) value = value.substring(0, 3);
        if ((value.lastIndexOf(".") + 1) == value.length()) value = value.substring(0, value.length() - 1);
        return value;
    }

    /** formats value (in bytes) when we want to show precision */
    public static String formatBytes(long bytes) {
        // The cases run from smallest to largest. Zero prints as "0MB", anything under 1024
        // (negatives included) prints in bytes, and anything under 1 MB prints in whole KB, so
        // 1536 bytes rounds to "2KB". Larger values use the same one-decimal rounding and trimming
        // as splitSizeUnit.
        if (bytes == 0) return "0MB";
        if (bytes < 1024) return String.valueOf(bytes) + "B";
        if (bytes < 1024L * 1024) return String.valueOf(Math.round(bytes / 1024.0)) + "KB";
        if (bytes < 1024L * 1024 * 1000) {
            // below 1000MB show value in MB
            String value = String.valueOf(new BigDecimal(bytes * 1.0 / 1024.0 / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            return trimSizeText(value) + "MB";
        } else {
            // otherwise show value in GB
            String value = String.valueOf(new BigDecimal(bytes * 1.0 / 1024.0 / 1024.0 / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            return trimSizeText(value) + "GB";
        }
    }
    /**
     * Unlike formatBytes, MB values round to whole numbers all the way up to 1 GB, and GB values
     * keep two decimals with no trimming, so 1342177280 bytes gives "1.25GB".
     */
    public static String formatBytesPrecise(long bytes) {
        if (bytes == 0) return "0MB";
        if (bytes < 1024) return String.valueOf(bytes) + "B";
        if (bytes >= 1024 && bytes < 1024L * 1024) return String.valueOf(Math.round(bytes / 1024.0)) + "KB";
        if (bytes >= 1024L * 1024 && bytes < 1024L * 1024L * 1024L) return String.valueOf(Math.round(bytes / 1024.0 / 1024.0)) + "MB";
        return (new BigDecimal(bytes * 1.0 / 1024.0 / 1024.0 / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + "GB";
    }

    /**
     * The warm threshold comes from policy and defaults to 38; the hot threshold below defaults to
     * 49.
     */
    public static int getBatteryWarmThreshold() {
        return PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD", Settings2.SettingKey.batteryWarmThreshold, 38);

    }
    public static int getBatteryHotThreshold() {
        return PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD", Settings2.SettingKey.batteryHotThreshold, 49);
    }
    /**
     * Returns adjusted value of temperature in prefered unit.
     * @param value temperature in celsius
     * @return temperature in preferred unit
     */
    public static int adjustIfEnabled(int value) {
        return TemperatureUtil.isCelsius() ? value : TemperatureUtil.celsiusToFahrenheit(value);
    }

    /**
     * An exact zero on either side gives "0%", and exact equality gives "100%". Other ratios under
     * 1% or over 99%, including usage above the total, print as "<1%" or ">99%". The rest round to
     * a whole percent, so 1 of 3 gives "33%".
     */
    public static String percentText(final double osUsage, final double totalBytes, DecimalFormat df) {
        String percentage;
        if (osUsage == 0 || totalBytes == 0) {
            percentage = "0%";
        } else if (osUsage == totalBytes) {
            percentage = "100%";
        } else {
            double percent = (osUsage * 100) / totalBytes;
            if (percent < 1){
                percentage = "<1%";
            }
            else if (percent > 99){
                percentage = ">99%";
            }
            else {
                percentage = Math.round(osUsage * 100.0 / totalBytes) + "%";
            }
        }
        return percentage;
    }

    /** Same as percentText, with the comparison signs escaped for HTML */
    public static String percentHtmlText(final double osUsage, final double totalBytes, DecimalFormat df) {
        String percentage;
        if (osUsage == 0 || totalBytes == 0) {
            percentage = "0%";
        } else if (osUsage == totalBytes) {
            percentage = "100%";
        } else {
            double percent = (osUsage * 100) / totalBytes;
            if (percent < 1){
                percentage = "&lt;1%";
            }
            else if (percent > 99){
                percentage = "&gt;99%";
            }
            else {
                percentage = Math.round(osUsage * 100.0 / totalBytes) + "%";
            }
        }
        return percentage;
    }

    /**
     * Rounds to the nearest whole percent and returns it as a float, so 1 of 3 gives 33.0; a zero
     * value or zero total gives 0 without dividing.
     */
    public static float percentOf(long value, long total) {
        return (value == 0 || total == 0) ? 0 : Math.round((100.0 / total) * value);
    }

    /**
     * Estimates traffic for the time between the first launch date and <code>to</code>.
     *
     * @return estimated traffic in bytes, or 0 if the first launch date is before <code>to</code>
     *         or <code>from</code> is not positive
     */
    public static long estimateUsage(Date to, long value, long from) {
        Date firstLaunchDate = ComponentFactory.getComponent(OnBoardProgress.class).getFirstLaunchDate();
        // The result is the millisecond span from DateUtil.millisBetween times from, divided by
        // value in integer arithmetic. Fractions are dropped, and a zero value throws
        // ArithmeticException whenever this branch is taken.
        return (!firstLaunchDate.before(to) && from > 0) ? DateUtil.millisBetween(firstLaunchDate.getTime(), to.getTime()) * from / value : 0;
    }

    /**
     * Returns previously recorded and saved overall estimated traffic usage.
     *
     * @param context top level application context
     * @param date to be estimated
     * @return estimated overall traffic, or 0 if nothing found or the first launch date is before <code>date</code>
     */
    public static long fetchEstimatedUsage(Context context, Date date) {
        if (ComponentFactory.getComponent(OnBoardProgress.class).getFirstLaunchDate().before(date)) {
            return 0;
        } else {
            return PrefsUtil.getLong(context, "data_usage_estimation", 0L);
        }
    }

    /**
     * Returns whichever is later, the computed day start or the first launch date, so a period
     * never begins before the first launch date.
     */
    public static Date startOfPeriod(Date startTime, int startDay) {
        Date overDate = dayStart(startTime, startDay);
        Date firstLauchDate = ComponentFactory.getComponent(OnBoardProgress.class).getFirstLaunchDate();
        return (overDate.before(firstLauchDate)) ? firstLauchDate : overDate;
    }

    public static Date dayStart(Date startTime, int startDay) {
        // DateUtil.offset gives the day shift for startDay relative to startTime; hours, minutes
        // and seconds are then zeroed in the default time zone through the Date setters.
        Date result = DateUtil.addDays(startTime, DateUtil.offset(startDay, startTime));
        result.setHours(0);
        result.setMinutes(0);
        result.setSeconds(0);

        return result;
    }

    /**
     * Both branches color only the smallText string. With separator 1 the result is "text1 text2",
     * colored from just after the space to the end; otherwise it is "text2text1", colored from the
     * start through the end of text2. For example, "Data" and "used" with separator 1 give "Data
     * used", colored over indices 5 to 9.
     */
    public static CharSequence coloredJoin(Context context, int coloredText, int smallText, int separator, int color) {
        String text1 = context.getString(coloredText);
        String text2 = context.getString(smallText);

        String res;
        int start, end;
        if (separator == 1) {
            res = text1 + " " + text2;
            start = text1.length() + 1;
            end = res.length();
        } else {
            res = text2 + text1;
            start = 0;
            end = text2.length();
        }
        SpannableString span = new SpannableString(res);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    public static String mapModelName(String model) {
        String modeString = null;
        // A null mapping yields null; otherwise the stored JSON is searched by GetModelModeString.
        String modelMap = PolicyManager2.getInstance().getPolicyStore().getString("mobileMD","modelmapping","");
        modeString = modelMap == null ? null : GetModelModeString(model, modelMap);
        return modeString;
    }

    /**
     * Returns the value of the first key, in JSONObject's key order, that occurs inside the model
     * string, so the key "SM-G9" matches the model "SM-G960F". Parse errors are caught and logged,
     * and the method then returns null.
     */
    private static String GetModelModeString(String model,String jsonString){
        String mode = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            if(json == null)
                return mode;
            Iterator<String> keys = json.keys();
            while(keys.hasNext()){
                String key = keys.next();
                if(key != null && model.contains(key)){
                    mode = json.getString(key);
                    break;
                }
            }
        }
        catch(Exception e) {
            Logger.e("UsageUtil","Onboard Event load fail", e);
        }
        return mode;
    }

    /**
     * Falls back one step at a time: first the mapped name, then the manufacturer, then the raw
     * model if the manufacturer is null or "unknown". A null model returns null at once.
     */
    public static String getDeviceModel(Context context) {
        String deviceModel = DeviceInfoUtil.getModel(context);
        if (deviceModel == null) return null;
        String modelMap = mapModelName(deviceModel);

        if (modelMap == null) {
            modelMap = DeviceInfoUtil.getManufacturer(context);
        }
        if (modelMap == null || "unknown".equalsIgnoreCase(modelMap)) {
            modelMap = deviceModel;
        }

        return modelMap;
    }

    public static int countRecentCollectionEvents() {
        int collectionCount = 0;
        Date now = new Date(System.currentTimeMillis());
        ComponentFactory.getComponent(OnBoardProgress.class).getFirstLaunchTimeR33();
        // The window runs from eight days ago to now, across the three collection-related activity
        // types.
        Date weekAgo = DateUtil.daysAgo(8);

        List<Analytics.ActivityType> filter = new ArrayList<>();
        filter.add(Analytics.ActivityType.AppCollectionCard);
        filter.add(Analytics.ActivityType.ExprCatalogActivity);
        filter.add(Analytics.ActivityType.ExprCatalogCard);

        List<Analytics.UsageLogEntry> entries = Analytics.getInstance().queryLogsForActivities(weekAgo, now, filter);
        if(entries != null && entries.size() != 0) {
            Set<String> uniqueCollections = new HashSet<>();
            int collectionEvents = 0;
            for (Analytics.UsageLogEntry entry : entries) {
                if (entry.actionId == Analytics.ActionType.COLLECTION_ADD_ADD_PRESSED.getCode()
                        || entry.actionId == Analytics.ActionType.COLLECTION_REMOVE_OK_PRESSED.getCode()
                        || entry.actionId == Analytics.ActionType.COLLECTION_ADD_APP_ADDED.getCode()
                        || entry.actionId == Analytics.ActionType.COLLECTION_REMOVE_APP_REMOVED.getCode()
                        || entry.actionId == Analytics.ActionType.COLLECTION_NAME_CHANGED.getCode()
                        || entry.actionId == Analytics.ActionType.COLLECTION_ICON_CHANGED.getCode()
                        || entry.actionId == Analytics.ActionType.COLLECTION_BG_CHANGED.getCode()
                        || entry.actionId == Analytics.ActionType.EXPRESSION_CATALOG_ADD.getCode()
                        ) {
                    // Only the part of actionVariable before the first comma identifies the
                    // collection, so "7,add" and "7,rename" count once. Each matching entry needs
                    // a non-null actionVariable.
                    uniqueCollections.add(entry.actionVariable.split(",")[0]);
                    collectionEvents++;
                }
            }
            // The result is the number of distinct collections, not the number of events; a null
            // or empty log gives 0.
            collectionCount = uniqueCollections.size();
        }
        return collectionCount;
    }
}
