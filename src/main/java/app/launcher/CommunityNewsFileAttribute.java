/*
 * Describes where a tips content file is fetched from and what local name it is cached under. A
 * factory method picks one of three variants: a device-specific file under the current locale, a
 * default file under the locale, or a default file with no locale. URL and file name are computed
 * once in the constructor, so the timestamp query parameter stays fixed for the object's lifetime.
 * The base address and download interval come from MobileMDPrefs settings.
 */
package app.launcher;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class CommunityNewsFileAttribute implements CommunityFileSource {
    private Context context;
    private String fileName;
    private String url;

    public static CommunityNewsFileAttribute create(Context context) {
        return new CommunityNewsFileAttribute(context);
    }

    public static CommunityNewsFileAttribute createWithDefaultLocale(Context context) {
        return new CommunityNewsFileAttribute(context, true);
    }

    public static CommunityNewsFileAttribute createWithoutLocale(Context context) {
        return new CommunityNewsFileAttribute(context, true, true);
    }

    private CommunityNewsFileAttribute(Context context) {
        this.context = context;
        this.url = buildUrl();
        this.fileName = buildFileName();
    }

    /**
     * Constructor used by createWithDefaultLocale; builds the locale default URL.
     */
    public CommunityNewsFileAttribute(Context context, boolean useDefault) {
        this.context = context;
        this.url = buildDefaultLocaleUrl();
        this.fileName = buildDefaultFileName();
    }

    /**
     * Constructor used by createWithoutLocale; it gets the same file name as the locale default
     * variant.
     */
    public CommunityNewsFileAttribute(Context context, boolean useDefault, boolean noLocale) {
        this.context = context;
        this.url = buildDefaultUrl();
        this.fileName = buildDefaultFileName();
    }

    private String buildUrl() {
        String communityInfoUrl = MobileMDPrefs.init(this.context).getStringOrDefault(Settings2.SettingKey.communityInfoURL.name(), "");
        String deviceName = KeyNameUtil.joinAsKey(Build.MANUFACTURER, Build.MODEL);
        // For example, base B, locale en_US and device key K give B/tips/en_us/K.dat?t=<current
        // millis>.
        String path = communityInfoUrl + "/tips/" + getLocaleTag() + "/" + deviceName + ".dat?t=" + System.currentTimeMillis();
        Logger.d("CommunityNewsFileAttribute", "path is " + path);
        return path;
    }

    private String buildDefaultLocaleUrl() {
        String path = MobileMDPrefs.init(this.context).getStringOrDefault(Settings2.SettingKey.communityInfoURL.name(), "") + "/tips/" + getLocaleTag() + "/default.dat?t=" + System.currentTimeMillis();
        Logger.d("CommunityNewsFileAttribute", "default path is " + path);
        return path;
    }

    private String buildDefaultUrl() {
        // Has no locale segment: B/tips/default.dat?t=<millis>.
        String path = MobileMDPrefs.init(this.context).getStringOrDefault(Settings2.SettingKey.communityInfoURL.name(), "") + "/tips/" + "default.dat?t=" + System.currentTimeMillis();
        Logger.d("CommunityNewsFileAttribute", "default path without locale is " + path);
        return path;
    }

    private String getLocaleTag() {
        // Lowercases the default locale, so en_US becomes en_us.
        return Locale.getDefault().toString().toLowerCase();
    }

    private String buildFileName() {
        return KeyNameUtil.joinAsKey("tips", Build.MANUFACTURER, Build.MODEL);
    }

    private String buildDefaultFileName() {
        return KeyNameUtil.joinAsKey("tips", "default");
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public long getDownloadInterval() {
        // Read on every call, so a changed setting takes effect without rebuilding the object;
        // 21600 is returned when the setting is absent.
        return MobileMDPrefs.init(this.context).getInt(Settings2.SettingKey.communityInfoDownloadInterval.name(), 21600);
    }
}
