package app.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.common.io.ByteStreams;

/**
 * Sends one report zip to the upload processor as the body of a POST.
 */
public class LogUploader {
    private static final String LOG_TAG = "LogUploader";

    /**
     * Returns 1 when the server accepted the file, otherwise the HTTP status, or -1 when the file
     * could not be sent.
     */
    public int upload(LogFile logFile, String url) {
        File file = new File(logFile.getPath());
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts in ms: 30 s to connect, 60 s for each read of the reply.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/zip");
            connection.setRequestProperty("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
            // Fixed length streaming sends the body without buffering it all in memory and sets
            // Content-Length from the file size.
            connection.setFixedLengthStreamingMode((int) file.length());
            OutputStream out = connection.getOutputStream();
            ByteStreams.copy(in, out);
            out.close();
            int status = connection.getResponseCode();
            Logger.d(LOG_TAG, "upload " + file.getName() + " to " + url + ": " + status);
            // Any 2xx maps to 1, which is no HTTP status, so success can't be confused with one;
            // e.g. 204 gives 1, 500 gives 500.
            return status >= 200 && status < 300 ? 1 : status;
        } catch (IOException e) {
            Logger.w(LOG_TAG, "cannot upload " + file, e);
            return -1;
        } finally {
            // Closed in finally so the file handle is freed on success and on failure.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.w(LOG_TAG, "cannot close " + file, e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
