/*
 * Compares the current time with a configured moment. The moment comes from the "dateTime"
 * parameter, or else is built from "date" (today by default) and a required "time". Missing input
 * and parse failures yield false rather than throwing.
 */
package app.launcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class DateTimeCondition implements EventCondition {
    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {

        String dateTime = params.get(ConditionKeys.ParamKey.dateTime.name());

        if (StringUtils.isEmpty(dateTime)) {
            //如果不输入时间，便构造当前日期和输入的时间
            String date = params.get(ConditionKeys.ParamKey.date.name());
            if (StringUtils.isEmpty(date)) {
                //如果一个时间都没有输入，则取当前时间
                Calendar cal = Calendar.getInstance();
                // Calendar months are 0-based, hence the +1. Fields are not zero-padded, which the
                // later parse accepts because pattern letter counts are ignored for delimited
                // numeric fields.
                date = "" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
                        + cal.get(Calendar.DATE);
            }
            String time = params.get(ConditionKeys.ParamKey.time.name());
            //输入的时间检查
            if (StringUtils.isEmpty(time)) {
                return false;
            }

            //构造完整的时间
            dateTime = date + " " + time;
        }

        String optr = params.get(ConditionKeys.ParamKey.operator.name());
        return isWithinTime(optr, dateTime);
    }

    /**
     * 当前时间和输入的特定时间比较
     * @param optr 比较关系
     * @param inputDate 输入的时间
     * @return 比较结果
     */
    private boolean isWithinTime(final String optr, final String inputDate) {

        if (StringUtils.isEmpty(optr) || StringUtils.isEmpty(inputDate)) {
            return false;
        }

        String format = "yyyy-MM-dd HH:mm";

        // SimpleDateFormat uses the default time zone, and parse reads only a leading match, so a
        // trailing seconds part such as 08:30:15 is compared as 08:30.
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        try {
            Date d = sdf.parse(inputDate);

            long now = DateUtil.currentTimeMillis();
            long expected = d.getTime();

            // The current time is the left operand of compareLongs.
            return ComparisonUtils.compareLongs(now, optr, expected);

        } catch (ParseException e) {

            e.printStackTrace();
            return false;
        }

    }

}
