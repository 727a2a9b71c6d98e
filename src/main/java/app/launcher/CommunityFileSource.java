/*
 * One downloadable community file: its URL, local file name, and refresh interval in seconds.
 */
package app.launcher;

public interface CommunityFileSource {

    String getUrl();

    String getFileName();

    long getDownloadInterval();
}
