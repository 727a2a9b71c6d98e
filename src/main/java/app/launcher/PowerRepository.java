package app.launcher;

import java.util.Date;
import java.util.List;

/**
 * Data warehouse interface for application power consumption information
 */
public interface PowerRepository {
    /**
     * Persists application power consumption information
     *
     * @param appPowerInfoBeanList application power consumption information
     */
    public void saveAppPowerInfos(List<AppPowerInfoBean> appPowerInfoBeanList);

    /**
     * Save screen power consumption information
     *
     * @param screenUsageInfo Screen power consumption information
     */
    public void saveScreenPowerUsage(double[] screenUsageInfo);

    /**
     * Query the power consumption information of all apps by time
     *
     * @param st start Time
     * @param et end Time
     * @return List power consumption information of all apps
     */
    public List<AppAggregatePowerInfo> queryAppPowerInfos(Date st, Date et);
}
