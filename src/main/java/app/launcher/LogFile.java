/*
 * Pairs a report file's path, taken from the Uri's string form, with its creation time in epoch
 * milliseconds; equality stays identity-based.
 */
package app.launcher;

import android.net.Uri;

/**
 * This class represents usage log file.
 *
 */
public class LogFile {

	private String path;
	private long timestamp;

	public LogFile() {
	}

	public LogFile(Uri filePathUrl) {
		path = filePathUrl.toString(); // path
		timestamp = System.currentTimeMillis(); // timestamp
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "LogFile [logFilePath=" + path + ", timestamp=" + timestamp
				+ "]";
	}
}
