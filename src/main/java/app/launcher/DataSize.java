/*
 * Picks a byte, kilobyte, megabyte or gigabyte unit for a byte count, in steps of 1024, and
 * formats the scaled amount with a localized unit label taken from string resources.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.R;

public final class DataSize{
    /**
     * The order must match the unit indices 0 to 3 that fromBytes assigns.
     */
    public static int[] unitResIds = new int[]{
            R.string.units_used_to_measure_data_bytes,
            R.string.units_used_to_measure_data_kb,
            R.string.units_used_to_measure_data_mb,
            R.string.units_used_to_measure_data_gb
    };

    private double amount;
    private int unitIndex;

    private DataSize(double amount, int unitIndex){
        this.amount = amount;
        this.unitIndex = unitIndex;
    }

    /**
     * Zero is reported in the largest unit, and any negative count lands in the bytes branch. For
     * example, 1,572,864 bytes is at least 1024 * 1024 and below 1024^3, so it becomes 1.5 at
     * index 2.
     */
    public static DataSize fromBytes(long bytes) {
        DataSize dataSize = new DataSize(0,0);
        if (bytes == 0) {
            dataSize = new DataSize(0, 3);
        } else if (bytes < 1024) {
            // Bytes
            dataSize = new DataSize(bytes, 0);
        } else if (bytes >= 1024 && bytes < 1024 * 1024) {
            // KB
            dataSize = new DataSize((double) bytes / 1024, 1);
        } else if (bytes >= 1024 * 1024 && bytes < 1024 * 1024 * 1024) {
            // MB
            dataSize = new DataSize((double) bytes / 1024 / 1024, 2);
        } else {
            // GB
            dataSize = new DataSize((double) bytes / 1024 / 1024/1024, 3);
        }
        return dataSize;
    }

    /**
     * The pattern applies to the amount alone: with "%.1f", 1.5 MB formats as "1.5", then a space
     * and the label.
     */
    public String format(Context context, String formatPresision) {
        String converted = String.format(formatPresision, amount) + " " + context.getString(unitResIds[unitIndex]);
        return converted;
    }
}
