/*
 * Adapter that delegates URL, name and interval to a wrapped source and adds a default cache
 * location.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

public class DefaultCachedFileSource implements CachedCommunityFileSource {

    private CommunityFileSource source;

    public DefaultCachedFileSource(CommunityFileSource source) {
        this.source = source;
    }

    @Override
    public File getCacheFile(Context context) {
        // The cache path is the community directory plus the source's file name, so two sources
        // with the same file name share one cache file.
        return new File(CommunityUtil.getCommunityDirPath(context), source.getFileName());
    }

    @Override
    public String getUrl() {
        return source.getUrl();
    }

    @Override
    public String getFileName() {
        return source.getFileName();
    }

    @Override
    public long getDownloadInterval() {
        return source.getDownloadInterval();
    }
}
