/*
 * Wraps a CommunityFileSource, passes its URL, name and interval straight through, and adds where
 * its cached copy lives on the device.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

public class LocalFileAttributeImpl implements CachedCommunityFileSource {
    private CommunityFileSource attribute;

    public LocalFileAttributeImpl(CommunityFileSource attribute) {
        this.attribute = attribute;
    }

    @Override
    public File getCacheFile(Context context) {
        return new File(resolveDirectory(context), this.attribute.getFileName());
    }

    /**
     * Prefers the app-specific external files directory. getExternalFilesDir returns null when
     * shared storage is unavailable, and internal storage is used instead, so the cache file path
     * can differ between calls.
     */
    private String resolveDirectory(Context context) {
        File androidExternalFiles = context.getExternalFilesDir(null);
        if (androidExternalFiles != null) {
            return androidExternalFiles.getPath();
        }
        return context.getFilesDir().getPath();
    }

    @Override
    public String getUrl() {
        return this.attribute.getUrl();
    }

    @Override
    public String getFileName() {
        return this.attribute.getFileName();
    }

    @Override
    public long getDownloadInterval() {
        return this.attribute.getDownloadInterval();
    }
}
