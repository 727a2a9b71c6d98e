/*
 * Serializable pair of an app id and that app's foreground time, both longs set and read through
 * plain accessors; toString prints both.
 */
package app.launcher;

import java.io.Serializable;

public class AppForegroundData implements Serializable {
    private long appId;
    /**
     * Stored as given; no unit is fixed or converted here.
     */
    private long appForegroundTime;
    
    public long getAppForegroundTime() {
        return appForegroundTime;
    }
    public void setAppForegroundTime(long appForegroundTime) {
        this.appForegroundTime = appForegroundTime;
    }
    
    public long getAppId() {
        return appId;
    }
    public void setAppId(long appId) {
        this.appId = appId;
    }
    @Override
    public String toString() {
        return "AppForegroundData [appId=" + appId
                + ", appForegroundTime=" + appForegroundTime + "]";
    }
}
