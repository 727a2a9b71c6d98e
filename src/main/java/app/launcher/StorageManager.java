/*
 * Reads block counts for the data directory through StatFs and turns them into byte totals in a
 * StorageInfo, or returns null when a value is negative or the read throws.
 */
package app.launcher;

import android.os.Environment;
import android.os.StatFs;

public final class StorageManager {
 
  public static StorageInfo getInternalStorageInfo() {
    StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
    return readStats(fs);
  }

  private static StorageInfo readStats(StatFs fs) {
    StorageInfo result = null;

    try {
      long blockSize;
      int totalBlocks, availableBlocks, usedBlocks;
      blockSize = fs.getBlockSize();
      availableBlocks = fs.getAvailableBlocks();
      totalBlocks = fs.getBlockCount();
      // Used blocks are derived as the total minus the available count.
      usedBlocks = totalBlocks - availableBlocks;

      if (blockSize < 0 || usedBlocks < 0) {
        Logger.w("StorageManager", "failed to get the used internal storage. #of used blocks=" + usedBlocks + ",blockSize=" + blockSize);
      } else {
        // blockSize is a long, so each product is computed in long; for example, 1,000,000 blocks
        // × 4096 bytes = 4,096,000,000, which is beyond int range.
        result = new StorageInfo(totalBlocks * blockSize,
                                 usedBlocks * blockSize,
                                 availableBlocks * blockSize);
      }
    } catch (Exception e) {
      Logger.e("StorageManager", e.getLocalizedMessage());
    }

    return result;
  }
}
