package app.launcher;

import app.launcher.ConditionKeys.ParamKey;

import java.util.Date;
import java.util.Map;

/**
 * Compares the days since first install with the onBoardDay param by using the operator
 * (gt, ge, lt, le, eq, ne; equality when missing). Otherwise the condition holds when more
 * days than onBoardDay have passed and the current day of week matches the dayOfWeek param.
 * Will return false if onBoardDay is missing.
 **/
public class DayOfWeekCondition implements EventCondition {

    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {

        String onBoardDay = params.get(ParamKey.onBoardDay.name());
        
        // A missing or empty onBoardDay ends the check with false before any parsing.
        if (onBoardDay == null || onBoardDay.equals("")) {
            return false;
        }
        
        int minDays = Integer.parseInt(onBoardDay);
        String operator = params.get(ParamKey.operator.name());
        int currentOnBoardDay = ComponentFactory.getComponent(OnBoardProgress.class).getDaysSinceFirstLaunch();
        // When the operator comparison holds, the day-of-week param is ignored.
        if (compareWithOperator(minDays, operator, currentOnBoardDay)) {
            return true;
        }
        
        String dayOfWeek = params.get(ParamKey.dayOfWeek.name());
        int current = DateUtil.getDayOfWeek(new Date());
        // Fallback: strictly more days than onBoardDay, and the weekday must equal dayOfWeek as
        // returned by DateUtil.getDayOfWeek.
        return (currentOnBoardDay > Integer.parseInt(onBoardDay)
                    && dayOfWeek != null
                    && Integer.parseInt(dayOfWeek)== current);
    }
  
    
    /**
     * An unknown operator string yields false; a missing or empty one means equality.
     */
    private boolean compareWithOperator(int expected, String operator, int actual) {
        boolean result = true;
        if (operator == null || operator.equals("")) {
            if (actual != expected) {
                result = false;
            }
        } else if (operator.equals("gt")) { // bigger than
            if (actual <= expected) {
                result = false;
            }
        } else if (operator.equals("ge")) { // Greater or equal than
            if (actual < expected) {
                result = false;
            }
        } else if (operator.equals("lt")) { // Less than
            if (actual >= expected) {
                result = false;
            }
        }
        else if (operator.equals("le")) { // Less or equal than
            if (actual > expected) {
                result = false;
            }
        }
        else if (operator.equals("eq")) { // equal to
            if (actual != expected) {
                result = false;
            }
        } else if (operator.equals("ne")) { // not equal to
            if (actual == expected) {
                result = false;
            }
        }else {
            result = false;
        }
        return result;
    }

}
