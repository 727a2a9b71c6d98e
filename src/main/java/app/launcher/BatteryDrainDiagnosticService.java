/*
 * Loads battery charge intervals and raw battery level samples for a date window, splits the
 * window into calendar-day ranges, and turns the raw samples into level entries marked where a new
 * segment begins. All loading happens in the constructor, so callers read results only through
 * getDiagnosticData. One shared instance is kept and rebuilt on demand through getInstance. Order
 * matters in the constructor: rawLevelList must be filled before buildLevelList reads it.
 */
package app.launcher;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class BatteryDrainDiagnosticService
{
    /**
     * Shared instance, replaced whenever getInstance is called with refresh set; earlier callers
     * keep the old object.
     */
    private static BatteryDrainDiagnosticService instance = null;

    private List<BatteryDrainData> drainList = null;
    /**
     * Either the charge intervals of the exact window, or those of eight whole days beginning on
     * the start day; see loadUsage.
     */
    private List<ChargeInterval> usageList= null;
    private List<BatteryLevel> levelList = null;
    private List<BatteryLevelItem> rawLevelList = null;
    /**
     * One entry per calendar day stepped from the start date while still before the end date.
     */
    private List<DailyRange> dailyRanges = null;


    /**
     * A day key in yyyyMMdd form, with that day's 00:00:00 and 23:59:59 bounds.
     */
    public static class DailyRange {

        private String day;
        private Date startTime;
        private Date endTime;

        public synchronized void setDay(String day) {
            this.day = day;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(Date endTime) {
            this.endTime = endTime;
        }

    }

    private BatteryDrainDiagnosticService(Date start, Date end) {

        System.currentTimeMillis();

        BatteryDao batteryDao = BatteryDao.getInstance(ApplicationMobileMD.getAppContext());

        loadUsage(batteryDao, start, end);
        System.currentTimeMillis();

        // Levels are queried for the exact window, whereas charge intervals may be widened to
        // whole days.
        rawLevelList = batteryDao.getBatteryLevels(start, end);
        System.currentTimeMillis();

        buildDailyRanges(start, end);
        buildLevelList();

    }

    /**
     * The dates are used only when a new instance is built. Without refresh, an existing instance
     * is returned even if it was built for a different window.
     */
    public static synchronized BatteryDrainDiagnosticService getInstance(Date start, Date end, final boolean refresh) {

        if (instance == null || refresh) {
            instance = new BatteryDrainDiagnosticService(start, end);
        }
        return instance;

    }

    /**
     * When start and end fall on the same calendar day, compared as yyyyMMdd strings in the
     * default time zone, the exact window is queried. Otherwise the end date is not used:
     * intervals are gathered for the whole start day and the seven days after it, eight queries in
     * all, and null results are skipped. Example: start on the 10th at 14:00 and end on the 12th
     * give queries for the 10th through the 17th.
     */
    private void loadUsage(BatteryDao batteryDao, Date start, Date end) {

        Date batteryStart;
        Date batteryEnd = null;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dayi = sdf.format(start);
        if ( dayi.equalsIgnoreCase( sdf.format(end) )) {
            batteryStart = start;
            batteryEnd = end;
            usageList = batteryDao.getChargeIntervals(batteryStart, batteryEnd);
            return;
        }
        String  dayStart = dayi + " 00:00:00";
        String dayEnd =  dayi + " 23:59:59";
        sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        try {
            batteryStart = sdf.parse(dayStart);
        } catch (ParseException e) {
            batteryStart = null;
            Logger.e("BatteryDrainDiagnosticService", e.getMessage());
        }
        try {
            batteryEnd = sdf.parse(dayEnd);
        } catch (ParseException e) {
            Logger.e("BatteryDrainDiagnosticService", e.getMessage());
        }

        List<ChargeInterval> ucl = new ArrayList<ChargeInterval>();
        List<ChargeInterval> first = batteryDao.getChargeIntervals(batteryStart, batteryEnd);
        if ( first != null)
            ucl.addAll(first);
        // the following seven days, each from 00:00:00 to 23:59:59
        Calendar cal = Calendar.getInstance();
        cal.setTime(batteryStart);
        for (int i = 0; i < 7; i++) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            Date rangeStart = cal.getTime();
            // Each following day ends one second before the next midnight, matching the 23:59:59
            // end used for the start day.
            Date rangeEnd =  new Date(cal.getTimeInMillis() + DateUtil.MS_PER_DAY -1000L);
            List<ChargeInterval> rest = batteryDao.getChargeIntervals(rangeStart, rangeEnd);
            if (rest != null)
                ucl.addAll(rest);
        }
        usageList = ucl;

    }

    /**
     * Adds one range per step while the current point is strictly before toDate, and each step
     * keeps the time of day of fromDate. Example: 10th 08:00 to 12th 08:00 gives ranges for the
     * 10th and 11th; equal dates give none.
     */
    private void buildDailyRanges(Date fromDate, Date toDate) {

        dailyRanges = new ArrayList<DailyRange>();
        Date currentDate = fromDate;
        while(currentDate.compareTo(toDate) < 0) {
            addDailyRange(currentDate);
            currentDate = nextDay(currentDate);
        }

    }


    /**
     * Setting DAY_OF_MONTH past the month's last day rolls into the next month because Calendar is
     * lenient by default, so 31 January becomes 1 February.
     */
    private Date nextDay( final Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
        return cal.getTime();

    }

    /**
     * The range is added only when both bounds parse; on a parse error it is dropped and the stack
     * trace is printed.
     */
    private void addDailyRange(Date date) {

        DailyRange range = new DailyRange();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dayi = sdf.format(date.getTime());
        range.setDay(dayi);
        sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        try {
            range.setStartTime(sdf.parse( dayi + " 00:00:00"));
            range.setEndTime(sdf.parse( dayi + " 23:59:59"));
            dailyRanges.add(range);
        } catch (ParseException e) {
            e.printStackTrace();

        }

    }


    /**
     * Copies each raw sample's level, time and charge status into a BatteryLevel, keeping the same
     * order. A sample is flagged as a segment start when it is the first one or comes 30 minutes
     * or more after the previous sample. Example: samples at 10:00, 10:20 and 10:55 mark the first
     * and third (35-minute gap) but not the second (20 minutes). A null raw list leaves levelList
     * null; an empty one gives an empty list.
     */
    private  void buildLevelList() {

        long hourGap;
        long lastTime = 0;

        final long ONE_HOUR_GAP_AS_MS = 60L * 60L * 1000L;

        if (rawLevelList != null) {
            levelList = new ArrayList<BatteryLevel>();

            for (int i = 0; i < rawLevelList.size(); i++) {
                BatteryLevelItem brd = rawLevelList.get(i);
                BatteryLevel rb = new BatteryLevel();
                rb.setBatteryLevel(brd.getBatteryLevel());
                rb.setEventTime(brd.getEventTime());
                rb.setChargeStatus(brd.getChargeStatus());

                // lastTime is 0 only before the first sample, so the first gap is 0; the first
                // sample's start flag comes from the index check instead.
                if (lastTime != 0) {
                    hourGap = brd.getEventTime().getTime() - lastTime;
                } else {
                    hourGap = 0;
                }

                /* a new segment starts with the first level or after a gap of at least half an hour */
                if (i == 0) {
                    rb.setStart(true);
                } else if (hourGap >= ONE_HOUR_GAP_AS_MS / 2) {
                    rb.setStart(true);
                }
                lastTime = brd.getEventTime().getTime();
                levelList.add(rb);

            }
            if (rawLevelList.size() > 0) {
                BatteryLevelItem first = rawLevelList.get(0);
                long firstTime = first.getEventTime().getTime();
                long endTime = new Date().getTime();
                if ((endTime - firstTime) / ONE_HOUR_GAP_AS_MS < 1) {
                }
            }

        }

    }




    /**
     * The level list is handed over by reference; the other loaded lists are not put into the
     * result.
     */
    public BatteryDrainDiagnosticData getDiagnosticData() {

        BatteryDrainDiagnosticData diagData = new BatteryDrainDiagnosticData();
        diagData.setLevelDataList(levelList);
        return diagData;

    }





}
