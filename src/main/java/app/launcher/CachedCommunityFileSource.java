/*
 * Community file source that also names the local file holding its cached download.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

public interface CachedCommunityFileSource extends CommunityFileSource {

    File getCacheFile(Context context);
}
