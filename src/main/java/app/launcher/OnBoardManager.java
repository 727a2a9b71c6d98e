/*
 * Schedules onboarding events from a JSON rule in the policy store and times each one from the
 * first launch time kept by OnBoardProgress. It reschedules them whenever the policy notifier
 * reports a change. It also keeps pending-event, next-event and cool-app entries in the default
 * shared preferences, and maps launcher package names to message keys and display names. The
 * constructor loads the rules and fills the message maps before it registers as an observer.
 * update reloads and then schedules, since scheduleEvents reads the list that loadRules fills.
 * scheduledTimes records the absolute fire time of each scheduled event so that getScheduledTime
 * can report it.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnBoardManager implements PolicyObserver {
    static private final Map<String, String> defaultMessages = new HashMap<String, String>();
    /**
     * These message tables are static and every constructor call fills them; the same keys are put
     * again, so repeated construction leaves their contents unchanged.
     */
    private static Map<String, String> launcherMessagesM7 = new HashMap<>();
    private static Map<String, String> launcherMessagesM1 = new HashMap<>();
    private static Map<String, String> launcherDisplayNames = new HashMap<>();

    static final SingletonFactory<OnBoardManager> FACTORY = new SingletonFactory<OnBoardManager>() {
        @Override
        protected OnBoardManager createInstance(Context context) {
            return create(context);
        }

        protected OnBoardManager create(Context context) {
            return new OnBoardManager(context);
        }
    };

    private final Context context;
    private final SharedPreferences prefs;
    private List<ActionInfo> events = new ArrayList<ActionInfo>();

    /**
     * Holds the epoch-millisecond fire time of each event that scheduleEvents scheduled. Entries
     * are only ever added, so a value from an earlier scheduling pass stays after its event is
     * skipped or reloaded.
     */
    private Map<ActionInfo, Long> scheduledTimes = new HashMap<ActionInfo, Long>();

    private List<List<AppInfo>> coolAppLists = new ArrayList<List<AppInfo>>();

    private AppInfo coolApp;

    public AppInfo getCoolApp() {
        return coolApp;
    }

    public void setCoolApp(AppInfo coolApp) {
        this.coolApp = coolApp;
    }

    public OnBoardManager(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

        //Load the OnBoarding events which configured in policy store
        loadRules();

        //init launcher messages for m1, m6 & m7
        initLauncherMessages();

        //listen policy values updates
        PolicyManager2.PolicyChangeNotifier.getInstance().addObserver(this);
    }

    private void initLauncherMessages() {
        //m7 launcher message strings
        launcherMessagesM7.put("ginlemon.flowerfree", "m7_smart_launcher_msg");
        launcherMessagesM7.put("com.teslacoilsw.launcher", "m7_nova_go_next_apex_launcher_msg");
        launcherMessagesM7.put("com.gau.go.launcherex", "m7_nova_go_next_apex_launcher_msg");
        launcherMessagesM7.put("com.gtp.nextlauncher", "m7_nova_go_next_apex_launcher_msg");
        launcherMessagesM7.put("com.anddoes.launcher", "m7_nova_go_next_apex_launcher_msg");
        launcherMessagesM7.put("me.everything.launcher", "m7_everything_me_launcher_msg");
        launcherMessagesM7.put("com.tul.aviate", "m7_aviate_launcher_msg");
        launcherMessagesM7.put("other custom", "m7_other_custom_msg");
        launcherMessagesM7.put("oem.launcher", "onboard_m6_msg");
        //m1 launcher message strings
        launcherMessagesM1.put("ginlemon.flowerfree", "m1_smart_launcher_msg");
        launcherMessagesM1.put("com.teslacoilsw.launcher", "m1_nova_go_next_apex_launcher_msg");
        launcherMessagesM1.put("com.gau.go.launcherex", "m1_nova_go_next_apex_launcher_msg");
        launcherMessagesM1.put("com.gtp.nextlauncher", "m1_nova_go_next_apex_launcher_msg");
        launcherMessagesM1.put("com.anddoes.launcher", "m1_nova_go_next_apex_launcher_msg");
        launcherMessagesM1.put("me.everything.launcher", "m1_everything_me_launcher_msg");
        launcherMessagesM1.put("com.tul.aviate", "m1_aviate_launcher_msg");
        launcherMessagesM1.put("other custom", "m1_other_custom_msg");

        // Display names exist only for the four packages that isSupportedLauncher accepts, so
        // getLauncherName returns null for any other package.
        launcherDisplayNames.put("com.teslacoilsw.launcher", "Nova Launcher");
        launcherDisplayNames.put("com.gau.go.launcherex", "Go Launcher");
        launcherDisplayNames.put("com.gtp.nextlauncher", "Next Launcher");
        launcherDisplayNames.put("com.anddoes.launcher", "Apex Launcher");
    }

    public String getPendingEvent() {
        return prefs.getString("pref_onboard_pending_event", null);
    }

    public void clearPendingEvent() {
        prefs.edit().remove("pref_onboard_pending_event").apply();
    }

    public void setPendingEvent(String eventKey) {
        prefs.edit().putString("pref_onboard_pending_event", eventKey).apply();
    }

    public String getNextEvent() {
        return prefs.getString("pref_onboard_next_event", null);
    }

    public void clearNextEvent() {
        prefs.edit().remove("pref_onboard_next_event").apply();
    }

    public void setNextEvent(String eventKey) {
        prefs.edit().putString("pref_onboard_next_event", eventKey).apply();
    }

    public String[] getCoolAppInfo() {
        String coolApp = prefs.getString("pref_onboard_cool_app_info", null);
        String[] coolAppInfo = null;

        if (coolApp != null) {
            // The stored value is bar-separated, and split takes a regex, so the bar is escaped;
            // for example "a|b|c" gives ["a", "b", "c"], and findCoolApp reads index 0 as the
            // package and index 1 as the tag.
            coolAppInfo = coolApp.split("\\|");
        }

        return coolAppInfo;
    }

    public boolean isFlagSet(String flag) {
        return prefs.getBoolean(flag, false);
    }

    public void markEvent(String flag, boolean value) {
        // The flag and its time are written in two separate edits; for flag "x" the second edit
        // stores the current millisecond time under "setTimeForx".
        prefs.edit().putBoolean(flag, value).apply();

        prefs.edit().putLong("setTimeFor" + flag, System.currentTimeMillis()).apply();
    }

    public void sendPendingEvent() {
        String event = getPendingEvent();
        // The pending event is sent but not cleared here, and LauncherUtils.initialized is set
        // before sending.
        if (event != null) {
            Logger.i("OnBoardManager", "sending pending OnBoard event:" + event);
            LauncherUtils.initialized = true;
            EventUtil.sendAction(context, event);
        }
    }

    public boolean isSupportedLauncher(String packageName) {
        if (packageName == null) {
            return false;
        }

        // Matching here ignores case, while getLauncherName uses a map lookup that is
        // case-sensitive.
        if (packageName.equalsIgnoreCase("com.teslacoilsw.launcher")) {
            return true;
        } else if (packageName.equalsIgnoreCase("com.gau.go.launcherex")) {
            return true;
        } else if (packageName.equalsIgnoreCase("com.gtp.nextlauncher")) {
            return true;
        } else if (packageName.equalsIgnoreCase("com.anddoes.launcher")) {
            return true;
        }

        return false;
    }

    public String getLauncherMessage(String key, boolean isM1) {
        String strMessage = null;

        if (isM1) {
            // Unknown keys return null from either table.
            strMessage = launcherMessagesM1.get(key);
        } else {
            strMessage = launcherMessagesM7.get(key);
        }

        return strMessage;
    }

    public String getLauncherName(String pkgName) {
        return launcherDisplayNames.get(pkgName);
    }

    public String getOtherCustomMessage(boolean isM1) {
        String strMessage = null;

        if (isM1) {
            strMessage = launcherMessagesM1.get("other custom");
        } else {
            strMessage = launcherMessagesM7.get("other custom");
        }

        return strMessage;
    }

    public String getOemMessage(boolean isM1){
    	String strMessage = null;

        if (isM1) {
            // With isM1 true this returns the M1 "other custom" key, because only the M7 branch
            // reads "oem.launcher".
            strMessage = launcherMessagesM1.get("other custom");
        } else {
            strMessage = launcherMessagesM7.get("oem.launcher");
        }

        return strMessage;
    }
    
    /**
     * The rule is a JSON object that maps each event key to [enabled, day, offset]. A missing or
     * empty rule throws on parse and is logged, leaving the list unchanged. A parsed rule replaces
     * the previous entries.
     */
    private void loadRules() {
        String eventDetail = PolicyManager2.getInstance().getPolicyStore().getString("mobileMD", "onboardEventRule", "");

        try {
            JSONObject json = new JSONObject(eventDetail);
            // Clearing comes after a successful parse, so a bad document keeps the old list; if a
            // later entry fails, the list keeps only the entries added before it.
            events.clear();
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String event = (String) keys.next();
                JSONArray detail = json.getJSONArray(event);
                // For example, "E": [true, 1, 9] becomes an enabled ActionInfo with key "E", day 1
                // and offset 9.
                ActionInfo eventDTO = new ActionInfo(event, detail.getBoolean(0), detail.getInt(1), detail.getInt(2));
                events.add(eventDTO);
            }
        } catch (Exception e) {
            Logger.e("OnBoardManager", "Onboard Event load fail", e);
        }
    }

    public void scheduleEvents() {
        if (events == null || events.size() == 0) {
            Logger.w("OnBoardManager", "has not configured OnBoarding events!");
            return;
        }

        // Zero means recordR33FirstLaunch has never run, so there is no base time to count from.
        long firstLaunchTime = ComponentFactory.getComponent(OnBoardProgress.class).getFirstLaunchTimeR33();
        if (firstLaunchTime == 0) {
            Logger.w("OnBoardManager", "has not start Mobie at least once!");
            return;
        }

        for (ActionInfo eventDTO : events) {
            // Every configured event is cancelled first, including disabled ones and those with
            // day -1, so a rule change that disables an event also drops its earlier schedule.
            EventUtil.cancelEvent(context, eventDTO.getKey());

            if (!eventDTO.isEnabled()) {
                continue;
            }

            if (eventDTO.getDay() == -1) {
                continue;
            }

            long delayBasedOnAppInstall = 0;

            if (eventDTO.getDay() == 0) {
                // minutes after the first launch
                delayBasedOnAppInstall = eventDTO.getOffset() * 60 * 1000;
            } else if (eventDTO.getDay() > 0) {
                // whole days plus hours, counted from the start of the first launch day
                int days = eventDTO.getDay() - 2;
                // Example: day 3, offset 9 and a first launch at 10:00 give days 1, so 86,400,000
                // + 32,400,000 − 36,000,000 = 82,800,000 ms, which is 09:00 on the day after the
                // first-launch day; day 2 targets the first-launch day itself.
                int daysFromAppInstall = days * 24 * 3600 * 1000;


                int daysHMS = (eventDTO.getOffset() * 3600 * 1000);

                Date finstDate = new Date(firstLaunchTime);
                long firstLaunchDayMorning = DateUtil.startOfDay(finstDate).getTime();

                long firstLaunchDayHMS = firstLaunchTime - firstLaunchDayMorning;

                delayBasedOnAppInstall = daysFromAppInstall + daysHMS - firstLaunchDayHMS;
            }
            // Subtracting the time elapsed since first launch turns the target into a delay from
            // now. For example, a day-0 event with offset 15 whose first launch was 5 minutes ago
            // gets 600,000 ms. Targets already past give a delay of zero or less and are skipped,
            // not fired late.
            long delay = delayBasedOnAppInstall - (System.currentTimeMillis() - firstLaunchTime);

            if (delay <= 0) {
                continue;
            }

            // Now plus the delay equals the target computed from the first launch time.
            scheduledTimes.put(eventDTO, System.currentTimeMillis() + delay);

            EventUtil.scheduleAction(context, eventDTO.getKey(), delay);

            //schedule to remove the cached content
            if (eventDTO.getKey().equals(OnboardingAction.C3_DAY1_15MINS.getKey())) {
                scheduleClearCache(delay);
            }
        }
    }

    /**
     * The match ignores case and the first match wins; event must be non-null when the list has
     * entries, because equalsIgnoreCase is called on it.
     */
    public ActionInfo findEvent(String event) {
        if (events == null || events.size() == 0) {
            Logger.i("OnBoardManager", "Onboard event size is 0");
            return null;
        }

        for (ActionInfo eventDTO : events) {
            String eventKey = eventDTO.getKey();
            if (event.equalsIgnoreCase(eventKey)) {
                return eventDTO;
            }
        }

        return null;
    }

    public Long getScheduledTime(ActionInfo eventDTO) {
        if (scheduledTimes == null || scheduledTimes.size() == 0) {
            return null;
        }

        return scheduledTimes.get(eventDTO);
    }

    @Override
    public void update(Observable observable, Object o) {
        Logger.i("OnBoardManager", "get policy update, so re-schedule OnBoarding events!");
        loadRules();
        scheduleEvents();
    }

    /**
     * This goes through the ComponentFactory instance rather than this one, so the lookup uses the
     * registered singleton. It returns null on short data, when there is no group, or when no
     * app's tag matches.
     */
    public AppInfo findCoolApp() {
        String[] coolAppInfo = getCoolAppInfo();
        if (coolAppInfo == null || coolAppInfo.length < 3) {
            Logger.w("OnBoardManager", "no enough cool app infor for " + coolAppInfo);
            return null;
        }
        String pkg = coolAppInfo[0];
        String name = coolAppInfo[1];

        OnBoardManager onBoard = ComponentFactory.getComponent(OnBoardManager.class);
        // The stored package part becomes a predefined-group descriptor, and the stored name part
        // is matched against each app's tag, ignoring case.
        AppGroupDescriptor desc = new AppGroupDescriptor(pkg, null, AppGroupDescriptor.GroupType.PreDefined);
        List<AppInfo> apps = onBoard.queryCoolApps(desc);
        if (apps == null || apps.size() == 0) {
            return null;
        }

        for (AppInfo app : apps) {
            if (name.equalsIgnoreCase(app.getTag())) {
                return app;
            }
        }

        return null;
    }

    public List<AppInfo> queryCoolApps(AppGroupDescriptor desc) {

        AppGroupManager repo = ComponentFactory.getComponent(AppGroupManager.class);
        // Returns the group's app list, or null when the group manager has no custom group for the
        // descriptor.
        AppGroup group = repo.getCustomGroupForDescriptor(desc);
        if (group != null) {
            return group.getApps();
        }

        return null;
    }

    /**
     * The next event fires offset minutes from now, with the offset read as minutes regardless of
     * its day. If the key is not among the loaded rules, nothing is scheduled and a warning is
     * logged. The next event is cleared only when it was scheduled.
     */
    public void scheduleNextEvent() {
        String event = getNextEvent();
        if (StringUtils.isEmpty(event)) {
            Logger.i("OnBoardManager", "do not need to schedule next event!");
            return;
        }

        Logger.i("OnBoardManager", "schedule next event:" + event);

        ActionInfo eventDTO = findEvent(event);
        if (eventDTO != null && eventDTO.isEnabled()) {
            // For example, offset 15 gives 900,000 ms.
            long delay = eventDTO.getOffset() * 60 * 1000;
            EventUtil.scheduleAction(context, event, delay);
            clearNextEvent();

            // Here only the C1 15-minute key triggers the cache clear, while scheduleEvents does
            // this for the C3 key.
            if (OnboardingAction.C1_DAY1_15MINS.getKey().equalsIgnoreCase(event)) {
                scheduleClearCache(delay);
            }
        } else {
            Logger.w("OnBoardManager", "has not enabled being scheduled next event:" + event);
        }

    }

    private void scheduleClearCache(long delay) {
        //3 minutes before to clear the cache
        long timeBeforeC15 = delay - 180 * 1000;
        if (timeBeforeC15 > 0) {
            EventUtil.scheduleAction(context, OnboardingAction.CLEAR_CACHE.getKey(), timeBeforeC15);
        }
    }
}
