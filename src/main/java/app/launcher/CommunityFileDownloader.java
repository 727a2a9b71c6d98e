package app.launcher;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.google.common.io.Files;
import android.annotation.TargetApi;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;

public class CommunityFileDownloader {

    protected Context context;

    private CachedCommunityFileSource source;

    private boolean fetching;

    private File cacheFile;

    public boolean isFetching() {
        return fetching;
    }

    /**
     * flag that is set when a fetch starts and cleared when the server returns new content.
     *
     * @param fetching value to be set
     */
    private void setFetching(boolean fetching) {
        this.fetching = fetching;
    }

    /**
     * Wraps the source so that it provides a cache file.
     * @param context Context
     * @param source community file source
     */
    public CommunityFileDownloader(Context context, CommunityFileSource source) {
        this.context = context;
        // Any source is accepted; plain ones are wrapped so a cache file always exists.
        if (!(source instanceof CachedCommunityFileSource)) {
            this.source = new DefaultCachedFileSource(source);
        } else {
            this.source = (CachedCommunityFileSource) source;
        }

        // The cache path is fixed at construction, so later changes to the source's file name are
        // not seen.
        cacheFile = this.source.getCacheFile(context);
    }

    public byte[] readBytes() {
        byte[] bytes = fetchBytes();
        return bytes;
    }

    /**
     * Download json and zip file hosted on the server
     *
     * @return Returns the file contents from the server or the cache, or null if neither is available
     */
    public byte[] fetchBytes() {
        byte[] response = null;
        setFetching(true);
        // A fresh cache skips the network entirely; freshness is the file's modification time plus
        // the interval.
        if (isCacheValid()) {
            Logger.d("CommunityFileDownloader", "Reading from cache: " + source.getFileName());
            response = readCache();
        } else if (!CommunityUtil.isCommunityAvailable(context)) { // Check if connection is available
            Logger.d("CommunityFileDownloader", "network not connected per policy");
            // Without an allowed connection the stale cache is served; this may be null when
            // nothing is cached.
            response = readCache(); // Read the cache
        } else {
            String url = source.getUrl(); // File path to download
            Logger.d("CommunityFileDownloader", "Fetching: " + url + " to " + cacheFile);
            if (url != null) {
                Closer scope = Closer.create();
                HttpURLConnection connection = null;
                try {
                    // Ensures the community directory exists before the cache file is written.
                    cacheFile.getParentFile().mkdirs();
                    URL url2 = new URL(url);
                    connection = (HttpURLConnection) url2.openConnection(); // Download URL connection
                    connection.setUseCaches(true);
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);

                    File modifiedFile = new File(cacheFile.getAbsolutePath() + ".lastmodified");
                    // The conditional header is only sent when both files exist, so a deleted
                    // cache forces a full download.
                    if (modifiedFile.exists() && cacheFile.exists()) {
                        // Add request header to check the file has been modified since the specific time the file is downloaded.
                        connection.setRequestProperty("If-Modified-Since", Files.toString(modifiedFile, Charsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        // Touching the cache restarts the freshness interval, so a 304 counts as a
                        // fresh check.
                        cacheFile.setLastModified(System.currentTimeMillis());
                        response = Files.toByteArray(cacheFile);
                        // This early return leaves fetching set to true and skips the cache
                        // fallback below; the finally block still runs.
                        return response;
                    } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                        throw new FileNotFoundException("file not found on server");
                    } else if (code != HttpURLConnection.HTTP_OK) {
                        throw new HttpException("Http connection problem, response code: " + connection.getResponseCode());
                    }

                    setFetching(false);
                    String lastModifed = connection.getHeaderField("Last-Modified"); // the date and time the file is last modified.

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    scope.register(baos);
                    InputStream inputStream = connection.getInputStream();
                    scope.register(inputStream);
                    // The whole body is buffered in memory before writing, so a failed read leaves
                    // the old cache file untouched.
                    ByteStreams.copy(inputStream, baos);
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    scope.register(fos);
                    baos.writeTo(fos);
                    response = baos.toByteArray();
                    // The date is saved only once the new body is in the cache, so a failed read
                    // never pairs the old cache with the new date. Very short values are not
                    // stored, so the next request goes unconditional.
                    if (lastModifed != null && lastModifed.length() > 10) {
                        Files.write(lastModifed, modifiedFile, Charsets.UTF_8);
                    }
                } catch (SocketTimeoutException e) {
                    Logger.e("CommunityFileDownloader", "Socket timeout. Server did not respond within allocated time");
                } catch (SocketException se) {
                    Logger.e("CommunityFileDownloader", "Gulp... SocketException: " + se.getMessage() + " : " + source.getFileName());
                } catch (FileNotFoundException e) {
                    Logger.w("CommunityFileDownloader", "FileNotFound:" + source.getUrl());
                } catch (Exception exception) {
                    Logger.e("CommunityFileDownloader", "Error while downloading community info file: " + "REASON : " + exception.getMessage(), exception);
                    exception.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    try {
                        scope.close();
                    } catch (Exception exception) {
                    }
                }

                // On any failure the existing cache, even a stale one, is the fallback.
                if (response == null && cacheExists()) {
                    response = readCache();
                }
            }
        }
        return response;
    }

    @TargetApi(9)
    public String readString() {
        byte[] bytes = readBytes();
        // Decoded as UTF-8; null when no bytes were available.
        return bytes != null ? new String(bytes, Charsets.UTF_8) : null;
    }

    public boolean cacheExists() {
        return cacheFile.exists();
    }

    /**
     *
     * @return Returns true if the difference between the date when the file with cacheFile is last modified and current time is less than the download interval.
     */
    public boolean isCacheValid() {
        if (cacheFile.exists()) {
            Logger.d("CommunityFileDownloader", "isCacheValid: " + System.currentTimeMillis() + " lM: " + cacheFile.lastModified() + " ex:" + source.getDownloadInterval());
            // Example: lastModified 1000000 ms with interval 21600 s stays valid until 1000000 +
            // 21600000 ms.
            return System.currentTimeMillis() < cacheFile.lastModified() + TimeUnit.SECONDS.toMillis(source.getDownloadInterval());
        }
        return false;
    }

    /**
     * Read file with cacheFile
     *
     * @return return bytes read from cache
     */
    private byte[] readCache() {
        Closer scope = Closer.create();
        byte[] bytes = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            FileInputStream fInput = new FileInputStream(cacheFile);
            scope.register(fInput);
            ByteStreams.copy(fInput, outputStream);
            bytes = outputStream.toByteArray();
        } catch (OutOfMemoryError exception) {
            Logger.e("CommunityFileDownloader", "Out of memory. file too big", exception);
        } catch (Exception exception) {
            Logger.e("CommunityFileDownloader", "while reading bytes cache", exception);
        } finally {
            try {
                scope.close();
            } catch (IOException exception) {
            }
        }
        return bytes;
    }

    public void deleteCache() {
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    public CommunityFileSource getSource() {
        return source;
    }
}
