/*
 * Writes a snapshot of the device log to a file by running the logcat command, after removing any
 * earlier file at that path.
 */
package app.launcher;

import java.io.File;
import java.io.IOException;

public final class FileUtils {

	public static boolean dumpLogcat(String filename) {
		boolean isSuccess = false;

		if (filename != null && !filename.isEmpty()) {
			try {
				deleteFile(filename);
				// -d dumps the buffer and exits, -t 10000 keeps the latest 10000 lines, -v
				// threadtime adds time and thread ids, and -f names the output file. exec starts
				// the process without waiting, so true means the command was launched, not that
				// the file is complete.
				String[] cmd = {"logcat", "-d", "-t", "10000", "-v", "threadtime", "-f", filename};
				Runtime.getRuntime().exec(cmd);
				isSuccess = true;
			} catch (IOException e) {
				Logger.e("LogUtil","Error writing logcat: " + e);
			}
		} else {
			Logger.e("LogUtil", "Error writing logcat: filename is null or empty");
		}
		return isSuccess;
	}

	private static void deleteFile(String fileNameWithPath) {

		
		try {
			File f = new File(fileNameWithPath);
			if(f.exists()) {
				f.delete();
			}
			
		}catch (Exception e) {
			Logger.e("LogUtil", "StackTrace: ", e);
		}
	}

}
