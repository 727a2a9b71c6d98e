/*
 * Runs the column resets recorded as system parameters of the table-column kind, mapping each key
 * to an AggregationType. The launchable type has AppService refresh the launchable state, and its
 * parameter is then set to 0.
 */
package app.launcher;

import android.content.Context;

import java.util.List;

public class TableColumnsResetManager {

    public void runColumnReset(Context context) {

        List<SystemParameter> aggregationTypes = null;
        aggregationTypes = SystemParameterDataAccess.getInstance().getParameters(SystemParameter.StorageKind.TABLE_COLUMN.name());

        if (aggregationTypes == null || aggregationTypes.size() == 0)
            return;

        for (final SystemParameter paramType : aggregationTypes) {

            // Keys must name an AggregationType constant, or valueOf throws and ends the loop.
            // Only APP_IS_LAUNCHABLE is acted on; other types keep their value.
            final SystemParameter.AggregationType aggType = SystemParameter.AggregationType.valueOf(paramType.getKey());
            switch (aggType) {
            case APP_IS_LAUNCHABLE:
                Logger.i("TableColumnsResetManager", "do column reset for " + aggType);
                resetColumns(context);
                SystemParameterDataAccess.getInstance().updateParameter(SystemParameter.AggregationType.APP_IS_LAUNCHABLE.name(),
                    SystemParameter.StorageKind.TABLE_COLUMN.name(), 0);
                break;


            default:
            }

        }

    }


    private void resetColumns(Context context) {

        AppService.getInstance(context).refreshLaunchable();

    }


}
