/*
 * Contract for the app-usage store: date-range queries, optionally capped by maxCount, deletion by
 * location or package, compaction, saving current usage, and recent-package lookups.
 * AppUsagePeriodicCheck calls saveUsage on each screen-on tick.
 */
package app.launcher;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface UsageStore {
    public List<AppUsageRecord> getUsage(Date start, Date end);
    public List<AppUsageRecord> getUsageLimited(Date start, Date end, int maxCount);
    public void clearAll();
    public void deleteLocation(int locationId);
    public void deletePackage(String packageName);
    public void compact();
    public Set<String> getPackagesForLocation(int locationId);
    public void saveUsage();
    public Set<String> getRecentlyUsedPackages(int days);
}
