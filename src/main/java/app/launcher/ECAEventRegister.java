package app.launcher;

import android.content.Context;

import com.zenvolio.cm.eca.event.EventProducer;

public class ECAEventRegister {
    
    public void scheduleAlarms() {
        EventRegistry registry = EventRegistry.getInstance();

        registry.register("eca.PERIODIC_CHECK.15MINS", EventAttribute.forMinute(15, false));
        registry.register("eca.PERIODIC_CHECK.HOUR", EventAttribute.forHour(1, false));

        // The day value is minutes after midnight; for example, 420 is 7:00.
        registry.register("eca.PERIODIC_CHECK.1AM", EventAttribute.forDay(60, false));
        registry.register("eca.PERIODIC_CHECK.7AM", EventAttribute.forDay(420, false));
        registry.register("eca.PERIODIC_CHECK.8AM", EventAttribute.forDay(480, false));
        registry.register("eca.PERIODIC_CHECK.6PM", EventAttribute.forDay(1080, true));
        registry.register("eca.PERIODIC_CHECK.12AM", EventAttribute.forDay(0, false));
        registry.register("eca.PERIODIC_CHECK.8PM", EventAttribute.forDay(1200, true));

        //schedule the uploading of usage log around bed time
        registry.register("eca.UPLOAD_USAGE_LOG_BEDTIME", EventAttribute.forDay(ECAEventRegister.getBedtimeMinute(), true));
        
        //schedule the bedtime events for ECA
        scheduleBedtimeAlarms();
    }
    
    /**
     * To register the ECA events at the start and at the end of the bedtime
     * 
     * @return  
     *      true - if the alarms are registered;
     *      false - otherwise.
     */
    private boolean scheduleBedtimeAlarms() {
        boolean scheduled = false;
        EventRegistry registry = EventRegistry.getInstance();
        final int startBedTime = LocationControlUtil.getNightStartHour();
        final int stopBedTime = LocationControlUtil.getNightStopHour();
        
        // Both hours must be defined and must differ, otherwise nothing is registered and false is
        // returned.
        if (startBedTime != -1 
                && stopBedTime != -1
                && startBedTime != stopBedTime) {
            
            registry.register("eca.ENTER_BEDTIME",
                    EventAttribute.forDayAtExactTime(startBedTime * 60, false, true));
            registry.register("eca.EXIT_BEDTIME",
                    EventAttribute.forDayAtExactTime(stopBedTime * 60, false, true));
            
            scheduled = true;
        }
        
        return scheduled;
    }
    
    /**
     * To schedule the two ECA events around bedtime: enter and exit.
     */
    public void scheduleBedtimeEvents(Context context) { 
        if (scheduleBedtimeAlarms()) {
            
            Logger.d("ECAEventRegister", "schedule alarms for bedtime exit and enter events");
    
            //set the events to trigger the activities accordingly.
            EventProducer eventProducer = new EventProducer();
            eventProducer.scheduleOne(context, "eca.ENTER_BEDTIME");
            eventProducer.scheduleOne(context, "eca.EXIT_BEDTIME");
        }
    }
    
    /**
     * To reschedule the usage log upload after the bedtime changed
     * 
     * @param context
     *      The Context in which to reschedule the alarms
     */
    public void rescheduleUsageLogUpload(Context context) {
        
        Logger.d("ECAEventRegister", "re-schedule at bedTime changed for usage log upload");
        EventUtil.sendAction(context, "eca.SCHEDULE_UPLOAD_USAGE_LOG");
    }
    
    
    /**
     * To estimate the bedtime to arrange a ECA alarm around bed time for data upload
     * 
     * Strategy:
     *      1. the alarm is set around the start of the bed time;
     *      2. a random offset is added.
     * 
     * @return
     *      the minute of day for the job around bed time
     */
    public static int getBedtimeMinute() {
        // The random offset is between 0 and 29 minutes.
        final int MAXOFFSET = 30;
         
        int  randValue = (int) (Math.random()*MAXOFFSET); 

        final int startBedTime = LocationControlUtil.getNightStartHour();
        Logger.d("ECAEventRegister", "Get bed time: " + startBedTime);
        int minuteOfDay = 0; 
        
        //if undefined bedTime, schedule after 9:30pm
        if (startBedTime == -1) {
            Logger.d("ECAEventRegister", "undefined bed time range");
            // 1290 minutes is 21:30, so the result falls between 21:30 and 21:59.
            minuteOfDay = 1290 + randValue;
        } else {
            //schedule at 30 min earlier with some offset
            minuteOfDay = (startBedTime * 60 - MAXOFFSET + randValue + 24 * 60) % (24 * 60);
        }
        
        Logger.d("ECAEventRegister", "Schedule around bed time: " + minuteOfDay);
        
        return minuteOfDay;
    }
}
