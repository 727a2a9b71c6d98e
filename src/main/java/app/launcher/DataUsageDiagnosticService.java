/*
 * Loads traffic records for a date window in its constructor and sums them once. A single shared
 * instance is kept and rebuilt whenever getInstance is called with refresh set. Only the mobile
 * total is exposed; getDataUsageMb reads it for the part of a window that is not yet aggregated.
 */
package app.launcher;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Date;
import java.util.List;

/**
 * Sums the wifi and mobile data traffic of the traffic samples in a time range.
 */

public final class DataUsageDiagnosticService { 
	private static DataUsageDiagnosticService instance = null;
	
	/**
	 * When the query returns null no summing happens, and every total stays 0.
	 */
	private List<TrafficRecord> usageRecords;
	
	private long primaryDelta=0;
    private long secondaryTotal=0;

	private long totalWifiTraffic=0;
    private long primaryTotal=0;
    private long secondaryDelta=0;
  	private long totalMobileTraffic=0;
    private long unusedCounter=0;
    private DataUsageDiagnosticService(Date start, Date end) {

        BatteryDao dao = BatteryDao.getInstance(ApplicationMobileMD.getAppContext());
        usageRecords = dao.getTrafficStats(start, end);
        processUsageRecords();
    
     	    	
	}
	
   /**
    * The dates matter only when a new instance is built; without refresh, the existing totals are
    * returned whatever window is asked for.
    */
   public static synchronized DataUsageDiagnosticService getInstance(Date start, Date end, final boolean refresh ) {

        if (instance == null || refresh ) {
            instance = new DataUsageDiagnosticService(start, end);
        }
        return instance;

    }
      
    private void processUsageRecords() {
        if (usageRecords != null) {
            sumTraffic();
        }
     
     }
  

    /**
     * A record counts only when all four of its counters are non-negative; any negative counter
     * makes the whole record skipped. Wifi bytes are the totals minus the mobile parts, and mobile
     * bytes are mobile rx plus tx. Example: totalRx 1000, totalTx 400, mobileRx 600 and mobileTx
     * 100 add 700 to the mobile total and 700 to the wifi total.
     */
    private void sumTraffic() {
        
        for(TrafficRecord entity : usageRecords)  {
            if (entity.getTotalRx() >= 0L && entity.getTotalTx() >= 0L && entity.getMobileRx() >= 0L  && entity.getMobileTx() >= 0L) {
	            primaryDelta += (entity.getTotalRx() - entity.getMobileRx()); 
	            secondaryDelta += (entity.getTotalTx() - entity.getMobileTx()); 
	            totalWifiTraffic += (entity.getTotalTx() - entity.getMobileTx() + entity.getTotalRx() - entity.getMobileRx());
	            primaryTotal += entity.getMobileRx();
	            secondaryTotal += entity.getMobileTx();
	            totalMobileTraffic += entity.getMobileRx() + entity.getMobileTx(); 	           
            }
        } 
        Logger.d("DataUsageDiagnosticService","totalWifiTraffic:"+totalWifiTraffic);      
 	    Logger.d("DataUsageDiagnosticService","totalMobileTraffic:"+totalMobileTraffic);	
    	
    }

    public long getTotalMobileTraffic() {
        return totalMobileTraffic;
    }

}
