package app.launcher;

import java.util.List;

/** info object to pass results of app list loading methods: app info list and a flag whether the list is truncated. */
public class AppListResult {

    /**
     * Stores the list reference as given, without a copy.
     */
    private List<AppInfo> apps;
    private boolean truncated;

    /**
     * truncated means the list holds only part of the apps that were looked up.
     */
    public AppListResult(List<AppInfo> applist, boolean truncated) {
        this.apps = applist;
        this.truncated = truncated;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public boolean isTruncated() {
        return truncated;
    }
}
