/*
 * Holds the battery results handed out by the drain diagnostic service, mainly the list of level
 * entries, and renders everything it holds as debug text.
 */
package app.launcher;

public class BatteryDrainDiagnosticData {

    /**
     * Starts at 0 and is only read when the debug text is built.
     */
    private int drainageHour = 0;
    private java.util.List<BatteryDrainData> drainDataList;
    private java.util.List<BatteryLevel> levelDataList;


    public java.util.List<BatteryLevel> getLevelDataList() {
        return levelDataList;
    }

    public void setLevelDataList(java.util.List<BatteryLevel> levelDataList){
        this.levelDataList = levelDataList;
    }

    /**
     * Appends each drain entry, then each level entry, then the hour value. A null list is
     * skipped, so with both lists null the result is just the hour text.
     */
    public String toDebugString() {
        StringBuffer sb = new StringBuffer();
        if (drainDataList != null) {
            for (BatteryDrainData dData : drainDataList) {
                sb.append(dData);
            }
        }
        if (levelDataList != null) {
            for (BatteryLevel dData : levelDataList) {
                sb.append(dData);
            }
        }
        return sb.append("batteryDrainageAsHour" + drainageHour).toString();
    }



    @Override
    public String toString() {
        // Embeds toDebugString, so the entries of each list appear twice: once through the list's
        // own toString and once in the dump.
        return "BatteryDrainDiagnosticData [batteryDrainDataList=" + drainDataList + ", batteryLevelDataList=" + levelDataList
            + " dump=" + toDebugString() + "]";
    }
}
