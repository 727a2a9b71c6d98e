package app.launcher;

import android.os.Bundle;

import app.launcher.ConditionKeys.ParamKey;
import app.launcher.ConditionKeys.StateKey;

import java.util.Date;
import java.util.Map;

/**
 * This condition checks if device battery could last for the designated provided
 * duration in minutes. The duration is taken from the "durationAsMinutes" parameter,
 * or from the intent extras when missing, and compared with "batteryWillLast".
 */
public class BatteryRemainingTimeCondition implements EventCondition {
    
    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        boolean result = true;
        
        String batteryWillLastValue = params.get(ParamKey.batteryWillLast.name());
        boolean batteryWillLast = Boolean.parseBoolean(batteryWillLastValue);
        
        // Defaults to 60 minutes when neither the params nor the intent extras supply a duration.
        int median = 60;
        String durationAsMinutes = params.get(ParamKey.durationAsMinutes.name());
        if (durationAsMinutes == null) {
            // Assumes the context carries an intent; this fallback runs only when the param is
            // missing.
            Bundle bundle = context.getIntent().getExtras();
            if (bundle != null) {
                durationAsMinutes = bundle.getString(ParamKey.durationAsMinutes.name());
            }
        }
        if (durationAsMinutes != null) {
            // A non-numeric duration throws NumberFormatException.
            median = Integer.parseInt(durationAsMinutes);
        }
        
        // add dynamic power state list to compare
        int stateKey = BatteryInfo.getBatteryState(context.getContext());
        Map<String, String> contextParams = context.getParams();
        contextParams.put(StateKey.state.name(), String.valueOf(stateKey));
      
        int willLast = BatteryDrainForecaster.getInstance().willLast(context.getContext(), new Date(), median);
        Logger.d("BatteryRemainingTimeCondition", "forcast result: " + willLast );
        // -1 means no forecast, so the expected answer batteryWillLast is returned as is.
        if (willLast == -1 ){
            return batteryWillLast;
        }else if (batteryWillLast) {
            // The forecaster reports 1 for "will last" and 0 for "won't"; any other value fails
            // both branches.
            result = willLast == 1;
        }else {
            
            result = willLast == 0;
        }
        return result;
    }

}
