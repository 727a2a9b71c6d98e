/*
 * Points at the tips background file for the current locale,
 * B/tips/<locale>/tips_bg.dat?t=<millis>, cached under a fixed key joined from "tips" and
 * "tips_bg". URL and name are built once at construction, and the interval reuses the community
 * info download setting with the same 21600 fallback as the news files.
 */
package app.launcher;

import android.content.Context;

import java.util.Locale;

public class CommunityTipsBackgroundFileAttribute implements CommunityFileSource {
    private Context context;
    private String fileName;
    private String url;

    public CommunityTipsBackgroundFileAttribute(Context context) {
        this.context = context;
        this.url = buildUrl();
        this.fileName = buildFileName();
    }

    private String buildUrl() {
        String path = MobileMDPrefs.init(this.context).getStringOrDefault(Settings2.SettingKey.communityInfoURL.name(), "") + "/tips/" + getLocaleTag() + "/" + "tips_bg.dat?t=" + System.currentTimeMillis();
        Logger.d("CommunityTipsBackgroundFileAttribute", "default path is " + path);
        return path;
    }

    private String buildFileName() {
        return KeyNameUtil.joinAsKey("tips", "tips_bg");
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    private String getLocaleTag() {
        // Lowercased default locale, for example en_US becomes en_us, the same form the news file
        // paths use.
        return Locale.getDefault().toString().toLowerCase();
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public long getDownloadInterval() {
        return MobileMDPrefs.init(this.context).getInt(Settings2.SettingKey.communityInfoDownloadInterval.name(), 21600);
    }
}
