/*
 * Abstract base for community file sources: it holds the Context and reads the shared community
 * base URL and refresh interval from preferences.
 */
package app.launcher;

import android.content.Context;

public abstract class BaseCommunitySource implements CommunityFileSource {

    protected Context context;

    public BaseCommunitySource(Context context) {
        this.context = context;
    }

    public String getCommunityInfoUrl() {
        return MobileMDPrefs.init(context).getStringOrDefault(Settings2.SettingKey.communityInfoURL.name(), "");
    }

    @Override
    public long getDownloadInterval() {
        // The interval is in seconds: 6 * 60 * 60 = 21600, so six hours unless a preference
        // overrides it.
        return MobileMDPrefs.init(context).getInt(Settings2.SettingKey.communityInfoDownloadInterval.name(), 6 * 60 * 60);
    }
}
