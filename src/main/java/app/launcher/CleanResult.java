/*
 * Holds the outcome of one cleaning pass: the amount of memory freed, the counts of cleaned and
 * skipped processes, and the names of the cleaned processes, each set through its own setter.
 */
package app.launcher;

import java.util.List;

public class CleanResult {
    private long freedMem;
    private int cleanedCount;
    private int skippedCount;

    private List<String> cleanedProcessesList;

    public long getFreedMem() {
        return freedMem;
    }

    public void setFreedMem(long freedMem) {
        this.freedMem = freedMem;
    }

    public int getCleanedCount() {
        return cleanedCount;
    }

    public void setCleanedCount(int cleanedCount) {
        this.cleanedCount = cleanedCount;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }

    public void setCleanedProcessesList(List<String> cleanedProcessesList) {
        this.cleanedProcessesList = cleanedProcessesList;
    }

    @Override
    public String toString() {
        // Only the freed memory and the process list appear in this text; the counts are left out,
        // and the list prints as null if it was never set.
        return "CleanedProcessInfo [freedMem=" + freedMem + ", cleanedProcessesList=" + cleanedProcessesList + "]";
    }

}
