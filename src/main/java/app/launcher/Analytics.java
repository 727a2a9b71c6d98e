/*
 * Records user actions as rows in a usage_logs table and reads them back, filtered by time,
 * activity and action. logUsage packs a timestamp, two enum codes and the joined extra strings
 * into one row, then posts the insert to a single background HandlerThread. Writes are therefore
 * asynchronous and run in the order they were posted. The three query methods run on the caller's
 * thread: each builds a QueryFilter, whose buildSelection yields a parameterized WHERE clause and
 * its arguments, then maps cursor rows to UsageLogEntry objects, newest first. The enums supply
 * the integer codes that are stored and matched; only getCode values reach the database.
 */
package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes usage logs to the "usage_logs" table on a background thread and queries them back.
 */
public final class Analytics {

    /**
     * Holds the single shared object once getInstance has run; it stays null until then.
     */
    public static Analytics instance = null;

    /**
     * Field initializers run before this body, so logThread already exists here and database has
     * already been fetched. The thread must be started before getLooper is called, because the
     * Handler needs the running thread's looper to queue inserts on.
     */
    private Analytics() {
        logThread.start();
        handler = new Handler(logThread.getLooper());
    }

    /**
     * Creates the object on the first call and returns that same object on every later call, so
     * every caller shares one logging thread and one handler.
     */
    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * The store used for both inserts and queries, obtained once when the object is built.
     */
    private WidgetService database = ComponentFactory.getComponent(WidgetService.class);
    /**
     * The one background thread that every posted insert runs on; its looper queues runnables
     * first in, first out.
     */
    private HandlerThread logThread = new HandlerThread("usage-log");
    /**
     * Posts to logThread's looper. It is assigned in the constructor, after logThread.start().
     */
    private Handler handler;

    /**
     * Append a usage log to the database
     *
     * @param logTime         time of the logged action
     * @param activityType    where the action happened
     * @param actionType      the logged action
     * @param actionVariables extra values, stored comma separated
     */
    public void logUsage(final long logTime, final ActivityType activityType, final ActionType actionType, final String... actionVariables) {
        // Both codes are needed to fill activity_id and action_id, so a call missing either one is
        // logged as an error and nothing is queued.
        if (actionType != null && activityType != null) {
            // The insert runs later on logThread, not on the caller's thread, so a query issued
            // right after this returns may not see the new row yet.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    // The range filter compares this column with Date.getTime() milliseconds, so
                    // callers must pass logTime in the same unit or the rows will fall outside
                    // queried ranges.
                    values.put("log_time", logTime);
                    values.put("activity_id", activityType.getCode());
                    values.put("action_id", actionType.getCode());
                    // An empty or null varargs array leaves action_variable out of the row
                    // entirely, rather than storing an empty string.
                    if (actionVariables != null && actionVariables.length > 0) {
                        StringBuilder builder = new StringBuilder();
                        // Joins the values with commas and no trailing separator; for example
                        // ("home", "3", "on") becomes "home,3,on". A null element is appended as
                        // the text "null".
                        for (int i = 0; i < actionVariables.length; i++) {
                            builder.append(actionVariables[i]);
                            if (i < actionVariables.length - 1) {
                                builder.append(",");
                            }
                        }
                        values.put("action_variable", builder.toString());
                    }

                    // The insert result of -1 and any thrown exception are both only logged, so a
                    // failed write never reaches the caller and never stops logThread from running
                    // later inserts.
                    try {
                        if (database.getStore().insert("usage_logs", null, values) == -1) {
                            Logger.e("UsageLogService", "Fail to insert usage log data ");
                        }
                    } catch (Exception e) {
                        Logger.e("UsageLogService", "Fail to insert overall data " + e.getMessage());
                    }
                }
            });
        } else {
            Logger.e("UsageLogService", "No action name while append usage log");
        }
    }

    /**
     * Returns rows with log_time after startTime and up to and including endTime. Passing null for
     * activityType or actionType drops that condition. The result is null when either date is
     * null, the cursor is null, or no row matches; otherwise it is a non-empty list ordered newest
     * first.
     */
    public List<UsageLogEntry> queryLogs(Date startTime, Date endTime, ActivityType activityType, ActionType actionType) {
        QueryFilter filter = new QueryFilter(startTime, endTime, activityType, actionType);
        List<UsageLogEntry> logs = null;
        // On false, selection and selectionArgs were never set, so the query is skipped and null
        // is returned.
        if (filter.buildSelection()) {
            // The getInt and getString indexes below follow the order of this array, so reordering
            // the columns means changing the reads too.
            String[] columns = new String[]{"activity_id", "action_id", "action_variable", "log_time"};
            Cursor c = database.getStore().queryDistinct(false, "usage_logs", columns, filter.selection, filter.selectionArgs, null, null, "log_time DESC", null);
            try {
                if (c != null) {
                    // The list is only created when there is a first row, which is why callers see
                    // null rather than an empty list when nothing matches.
                    if (c.moveToFirst()) {
                        logs = new ArrayList<>();
                        do {
                            UsageLogEntry entry = new UsageLogEntry();
                            entry.activityId = c.getInt(0);
                            entry.actionId = c.getInt(1);
                            entry.actionVariable = c.getString(2);
                            entry.logTime = c.getLong(3);
                            logs.add(entry);
                        } while (c.moveToNext());
                    }
                }
            } finally {
                // Runs even if reading a row throws, so the cursor is released on every path.
                CursorUtils.closeQuietly(c);
            }
        }

        return logs;
    }

    /**
     * Same as queryLogs, but matches any activity in activityTypes using an IN clause, with no
     * action condition. A null or empty list filters by time alone. A null element in the list
     * throws NullPointerException while the filter is being built.
     */
    public List<UsageLogEntry> queryLogsForActivities(Date startTime, Date endTime, List<ActivityType> activityTypes) {
        QueryFilter filter = new QueryFilter(startTime, endTime, activityTypes);
        List<UsageLogEntry> logs = null;
        if (filter.buildSelection()) {
            String[] columns = new String[]{"activity_id", "action_id", "action_variable", "log_time"};
            // The same selection string and argument array come from one buildSelection call, so
            // the placeholders and arguments stay in step.
            Cursor c = database.getStore().queryDistinct(false, "usage_logs", columns, filter.selection, filter.selectionArgs, null, null, "log_time DESC", null);
            try {
                if (c != null) {
                    if (c.moveToFirst()) {
                        logs = new ArrayList<>();
                        do {
                            UsageLogEntry entry = new UsageLogEntry();
                            entry.activityId = c.getInt(0);
                            entry.actionId = c.getInt(1);
                            entry.actionVariable = c.getString(2);
                            entry.logTime = c.getLong(3);
                            logs.add(entry);
                        } while (c.moveToNext());
                    }
                }
            } finally {
                CursorUtils.closeQuietly(c);
            }
        }

        return logs;
    }

    /**
     * Filters by time and, when actionType is not null, by action, but never by activity.
     */
    public List<UsageLogEntry> queryLogsForAction(Date startTime, Date endTime, ActionType actionType) {
        QueryFilter filter = new QueryFilter(startTime, endTime, null, actionType);
        List<UsageLogEntry> logs = null;
        if (filter.buildSelection()) {
            // activity_id is not selected here, so the indexes shift down by one compared with the
            // other queries and every returned entry keeps activityId at its default 0.
            String[] columns = new String[]{"action_id", "action_variable", "log_time"};
            Cursor c = database.getStore().queryDistinct(false, "usage_logs", columns, filter.selection, filter.selectionArgs, null, null, "log_time DESC", null);
            try {
                if (c != null) {
                    if (c.moveToFirst()) {
                        logs = new ArrayList<>();
                        do {
                            UsageLogEntry entry = new UsageLogEntry();
                            entry.actionId = c.getInt(0);
                            entry.actionVariable = c.getString(1);
                            entry.logTime = c.getLong(2);
                            logs.add(entry);
                        } while (c.moveToNext());
                    }
                }
            } finally {
                CursorUtils.closeQuietly(c);
            }
        }

        return logs;
    }

    /**
     * A plain holder for one row; the fields carry the raw stored codes, not the enum constants. A
     * field whose column was not queried keeps its Java default.
     */
    public static final class UsageLogEntry {
        public int activityId;
        public int actionId;
        public String actionVariable;
        /**
         * Milliseconds, on the same scale as the Date.getTime() values used in the range filter.
         */
        public long logTime;
    }

    /**
     * Turns optional time, activity and action criteria into a SQL selection with ? placeholders
     * plus a matching argument array. Callers read the public fields only after buildSelection has
     * returned true.
     */
    static final class QueryFilter {
        /**
         * Null until buildSelection succeeds.
         */
        public String selection;
        /**
         * The values bound to the placeholders in selection, in the same order: the two times
         * first, then any activity codes, then the action code.
         */
        public String[] selectionArgs;

        private final Date startTime;
        private final Date endTime;
        private final ActivityType activityType;
        private final List<ActivityType> activityTypes;
        private final ActionType actionType;

        /**
         * Single-activity form; activityTypes is always null here, so only the single-activity
         * branch can apply.
         */
        public QueryFilter(Date startTime, Date endTime, ActivityType activityType, ActionType actionType) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.activityType = activityType;
            this.actionType = actionType;
            this.activityTypes = null;
        }

        /**
         * Multi-activity form; activityType and actionType are null, so only the IN branch and the
         * time range can apply.
         */
        public QueryFilter(Date startTime, Date endTime, List<ActivityType> activityTypes) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.activityType = null;
            this.activityTypes = activityTypes;
            this.actionType = null;
        }

        /**
         * Returns false, leaving both fields untouched, when either bound is null; otherwise it
         * fills both fields and returns true. For example, start 1000, end 2000, activity code 7
         * and action code 21 give "log_time > ? AND log_time <= ? AND activity_id = ? AND
         * action_id = ?" with arguments ["1000","2000","7","21"].
         */
        public boolean buildSelection() {
            if (startTime == null || endTime == null) {
                Logger.w("UsageLogService", "input is not valid, since startTime or endTime is null!");
                return false;
            }

            // The start bound is exclusive and the end bound inclusive, so back-to-back ranges
            // such as (0,1000] and (1000,2000] never count the same row twice.
            selection = "log_time > ? AND log_time <= ?";
            List<String> argList = new ArrayList<>();
            argList.add(String.valueOf(startTime.getTime()));
            argList.add(String.valueOf(endTime.getTime()));
            // A single activity takes precedence over the list; the two are never combined.
            if (activityType != null) {
                selection += " AND activity_id = ?";
                argList.add(String.valueOf(activityType.getCode()));
            } else if (activityTypes != null && activityTypes.size() > 0) {
                // Builds one placeholder per list element and adds each code to argList in the
                // same pass, so placeholders and arguments stay aligned. For codes [94, 105] this
                // yields " AND activity_id IN (?,?)" with "94" and "105" appended.
                StringBuffer selectionBuffer = new StringBuffer(" IN (");
                int i = 0;
                for (ActivityType type : activityTypes) {
                    // The counter only decides whether a comma goes before the next placeholder,
                    // so there is none before the first.
                    if (i > 0) {
                        selectionBuffer.append(",");
                    }

                    selectionBuffer.append("?");
                    argList.add(String.valueOf(type.getCode()));
                    i++;
                }
                selectionBuffer.append(")");

                selection += " AND activity_id" + selectionBuffer.toString();
            }

            // Appended after the activity condition because its argument must come after the
            // activity codes in argList to match the placeholder order.
            if (actionType != null) {
                selection += " AND action_id = ?";
                argList.add(String.valueOf(actionType.getCode()));
            }

            // Taking the array from the list after every condition is added keeps the argument
            // count equal to the number of placeholders.
            selectionArgs = argList.toArray(new String[0]);
            return true;
        }
    }

    /**
     * Action name list
     */
    public enum ActionType {
        /**
         * getCode values, not ordinal positions, are what logUsage writes and what the filters
         * compare, so the constants can be listed in any order. Changing an existing code stops
         * new queries from matching rows already stored under the old one.
         */
        ACTION_LOG_AUTO_CONTROLLED_WHEN_ENTER_BEDTIME(50000),
        ACTION_LOG_AUTO_RESTORED_WHEN_EXIT_BEDTIME(50001),
        ACTION_LOG_AUTO_CONTROLLED_WHEN_LOCATION_CHANGED(50002),
        /**
         * The codes are not contiguous: most sit in a low range with gaps, while a few, such as
         * this one and the three above, use much larger values.
         */
        LOCATION_CHANGE(10000), // location changed
        ON_START(2),
        ON_STOP(5),
        ON_RESUME(3),
        ON_PAUSE(4),
        SOCIAL_SHARE_PRESSED(7),
        OPEN_CALENDAR_PRESSED(8),
        SEND_FEEDBACK_PRESSED(9),
        VIEWING(10),
        UNINSTALL_PRESSED(15),
        REVERT_PRESSED(19),
        SETTINGS_PRESSED(20),
        APPLY_PRESSED(21),
        NO_THANKS_PRESSED(22),
        IGNORE_PRESSED(24),
        ACCEPT_PRESSED(25),
        VIEW_FULL_HISTORY_PRESSED(28),
        BLUETOOTH_CHANGE_PRESSED(30),
        ADD_NEW_CUSTOMIZE_MODE(31),
        SELECTED_GRADIENT_BACKGROUND(33),
        SELECTED_DEFAULT_PICTURES(34),
        SELECTED_CUSTOMIZED_BACKGROUND(35),
        SELECTED_USER_OWN_PICTURE(36),
        LOCK_DEVICE_PRESSED(37),
        SECTION_PRESSED(38),
        APP_BOOSTER_ICON_PRESSED(39),
        QUIZ_ICON_PRESSED(40),
        NEWS_ICON_PRESSED(41),
        TIPS_ICON_PRESSED(42),
        LOCATION_PRESSED(43),
        LOCK_ICON_PRESSED(44),
        ENABLE_DEVICE_ADMIN(45),
        DISABLE_DEVICE_ADMIN(46),
        SELECT_PIN_DIALOG_OPENED(49),
        SELECT_CONTACT(51),
        RING_DEVICE_PRESSED(53),
        NOTIFICATION_ICON_PRESSED(54),
        MORE_PRESSED(55),
        LESS_PRESSED(56),
        WIFI_USAGE(57),
        FORECAST_PRESSED(59),
        SETUP_DATA_PLAN_PRESSED(60),
        MOBILE_NETWORK_SETTINGS_PRESSED(61),
        MENU_PRESSED(62),
        MENU_SETTINGS_PRESSED(64),
        MENU_ABOUT_PRESSED(65),
        MENU_CHANGE_BACKGROUND_PRESSED(66),
        MENU_RATE_THIS_APP_PRESSED(67),
        MENU_RING_AND_LOCK_PRESSED(68),
        MENU_POWER_AND_DATA_SAVER_PRESSED(69),
        MENU_FAQ_PRESSED(70),
        CLOSE_PRESSED(71),
        CONFIRM_PRESSED(72),
        NEXT_PRESSED(73),
        PREVIOUS_PRESSED(74),
        TITLE_PRESSED_TO_SEE_DETAILS(75),
        CONTENT_PRESSED_TO_SEE_DETAILS(76),
        QUIZ_PRESSED(78),
        CORRECT_ANSWER_PRESSED(79),
        INCORRECT_ANSWER_PRESSED(80),
        TRY_ANOTHER_ONE_PRESSED(81),
        START_DAY_SET(82),
        DATA_PLAN_SET(84),
        READY_PRESSED(87),
        USER_SWIPED(88),
        DONT_REMIND_ME_CHECKED(90),
        SET_POWER_OPTIMIZATION(92),
        DISMISS(94),
        SAVE_POWER_OPTIMIZATION_SETTINGS(96),
        SET_NIGHT_MODE_PERIOD(97),
        DELETE_POWER_OPTIMIZATION_MODE(98),
        NOTIFICATION_PRESSED(100),
        GENERIC_MENU_ITEM_PRESSED(101),
        INSTALL_PRESSED(102),
        NOTIFY_EXCESSIVE_DATA_USAGE(103),
        SECURITY_ROW_PRESSED(104),
        TEMPERATURE_ROW_PRESSED(105),
        GENERIC_BUTTON_PRESSED(106),
        POWER_ESTIMATION_SLIDE(107),
        CANCEL_PRESSED(110),
        MODIFY_LOCATION_TO(111),
        MENU_FEEDBACK_PRESSED(112),
        SET_TEMPERATURE_UNIT(113),
        SET_COMMUNICATION_VIA_WIFI(114),
        CONTINUE_PRESSED(115),
        SET_NOTIFICATION_SOUND(117),
        TRY_FIXING_PRESSED(119),
        PROCEED_PRESSED(120),
        DESCRIPTION_VIEW_CREATED(121),
        TEST_CONNNECTION_PRESSED(122),
        EDIT_VIEW_CREATED(123),
        SKIP_PRESSED(124),
        SET_PRESSED(125),
        DELETE_CONTACT(126),
        BATTERY_ICON_PRESSED(127),
        ROW_EXPANDED(128),
        ROW_COLLAPSED(129),
        ENABLED(130),
        DISABLED(131),
        CONNECTIVITY_ROW_PRESSED(132),
        OK_PRESSED(133),
        SET_STICKY_NOTIFICATION(134),
        RENAME_LOCATION_PRESSED(135),
        ENABLE_LOCATION_OPTIMIZE_CONTROL_PRESSED(136),
        ENABLE_BEDTIME_SAVING_CONTROL_PRESSED(137),
        // for collection
        RECOMMENDED_APP_ADDED_TO_COLLECTION(138),
        RECOMMENDED_APP_INSTALL_CLICKED(139),
        RECOMMENDED_APP_IGNORED(140),
        COLLECTION_ADD_APP_CLICKED(141),
        COLLECTION_ADD_APP_ADDED(142),
        COLLECTION_REMOVE_APP_CLICKED(143),
        COLLECTION_REMOVE_APP_REMOVED(144),
        COLLECTION_ADD_ICON_CLICKED(145),
        COLLECTION_ADD_ADD_PRESSED(146),
        COLLECTION_REMOVE_CLICKED(147),
        COLLECTION_REMOVE_OK_PRESSED(148),
        COLLECTION_NAME_CHANGED(149),
        COLLECTION_ICON_CHANGED(150),
        COLLECTION_BG_CHANGED(151),
        COLLECTION_SWITCHED(152),
        COLLECTION_NAME_LONG_CLICKED(153),
        LOCATION_NAME_LONG_CLICKED(154),
        LAUNCH_APP(155),
        APP_LONG_CLICKED(156),
        CONTENT_SEARCH_CLICKED(157),
        VOICE_SEARCH_CLICKED(158),
        MOBIE_ICON_CLICKED(159),
        APP_VIEW_APP_CLICKED(160),
        APP_UNINSTALL_APP_CLICKED(161),
        // manual control actions
        MANUAL_CONTROL_TOGGLE_WIFI(162),
        MANUAL_CONTROL_TOGGLE_SOUND(163),
        MANUAL_CONTROL_TOGGLE_BLUETOOTH(164),
        MANUAL_CONTROL_TOGGLE_VIBRATE(165),
        MANUAL_CONTROL_BRIGHTNESS_CHANGED(166),
        MANUAL_CONTROL_BRIGHTNESS_CHECKBOX_CLICKED(167),
        // For location center
        LOCATION_CENTER_ITEM_CLICKED(168),
        LOCATION_CENTER_TITLE_CLICKED(169),
        LOCATION_CENTER_NEW_LOCATION_IMAGE_CLICKED(170),
        SET_IS_HOMESCREEN(171),
        LOCATION_ACTIVITY2_TITLEBAR_CLICKED(172),
        LOCATION_MAPPING_CLICKED(174),
        LOCATION_WIFI_SSID_CONFIRM(175),
        LOCATION_ACTIVITY2_WALLPAPER_VIEW_CLICKED(176),
        LOCATION_ACTIVITY2_WIFI_SSID_MAPPING_CHECKED(177),
        LOCATION_ACTIVITY2_WIFI_SSID_MAPPING_UNCHECKED(178),
        LOCATION_ACTIVITY2_WIFI_SSID_MAPPING_CANCEL(179),
        LOCATION_ACTIVITY2_WIFI_SSID_MAPPING_APPLY(180),
        LOCATION_ADDRESS_SECTION_CLICKED(181),
        LOCATION_ADDRESS_APPLIED(182),
        LOCATION_ACTIVITY2_AUTO_OPTIMIZE_CHECKED(183),
        LOCATION_ACTIVITY2_AUTO_OPTIMIZE_UNCHECKED(184),
        LOCATION_ACTIVITY2_AUTO_BRIGHTNESS_CHECKED(185),
        LOCATION_ACTIVITY2_AUTO_BRIGHTNESS_UNCHECKED(186),
        LOCATION_ACTIVITY2_BRIGHTNESS_CHANGED(187),
        LOCATION_ACTIVITY2_WIFI_OPTIMIZE_CLICKED(188),
        LOCATION_ACTIVITY2_BLUETOOTH_OPTIMIZE_CLICKED(189),
        LOCATION_ACTIVITY2_SOUND_OPTIMIZE_CLICKED(190),
        LOCATION_ACTIVITY2_VIBRATE_OPTIMIZE_CLICKED(191),
        LOCATION_ACTIVITY2_AUTO_BEDTIME_CHECKED(192),
        LOCATION_ACTIVITY2_AUTO_BEDTIME_UNCHECKED(193),
        LOCATION_ACTIVITY2_BEDTIME_STARTTIME_CHEANGED(194),
        LOCATION_ACTIVITY2_BEDTIME_ENDTIME_CHANGED(195),
        LOCATION_ACTIVITY2_BEDTIME_AUTO_BRIGHTNESS_CHECKED(196),
        LOCATION_ACTIVITY2_BEDTIME_AUTO_BRIGHTNESS_UNCHECKED(197),
        LOCATION_ACTIVITY2_BEDTIME_BRIGHTNESS_CHANGED(198),
        LOCATION_ACTIVITY2_BEDTIME_WIFI_CLICKED(199),
        LOCATION_ACTIVITY2_BEDTIME_BLUETOOTH_CLICKED(200),
        LOCATION_ACTIVITY2_BEDTIME_DATA_CLICKED(201),
        LOCATION_ACTIVITY2_BEDTIME_SOUND_CLICKED(202),
        LOCATION_ACTIVITY2_BEDTIME_VIBRATE_CLICKED(203),
        COLLECTION_ICON_LONG_CLICKED(204),
        COLLECTION_FOLDER_CLICKED(205),
        COLLECTION_FOLDER_LONG_CLICKED(206),

        // menuPage action
        MENU_LOCATION_SETUP_PRESSED(207),
        MENU_COLLECTION_SETUP_PRESSED(208),
        MOBIE_SETTING_CHANGED(209),
        MENU_PENDING_SETUP_PRESSED(210),
        MENU_HELP_PRESSED(211),

        AUTO_CONTROLLED_WHEN_ENTER_BEDTIME(212),
        AUTO_RESTORED_WHEN_EXIT_BEDTIME(213),
        AUTO_CONTROLLED_WHEN_LOCATION_CHANGED(214),

        AVATAR_APP_PRESSED(215),
        ACTIVE_BATTERY_AVATAR_PRESSED(216),
        PASSIVE_BATTERY_AVATAR_PRESSED(217),
        ACTIVE_DATA_AVATAR_PRESSED(218),
        PASSIVE_DATA_AVATAR_PRESSED(219),
        ACTIVE_STORAGE_AVATAR_PRESSED(220),
        PASSIVE_STORAGE_AVATAR_PRESSED(221),
        PASSIVE_PROTECTION_AVATAR_PRESSED(222),
        ACTIVE_PROTECTION_AVATAR_PRESSED(223),
        AVATAR_GO_TO_CLEAR_CACHE_PRESSED(224),
        AVATAR_STOP_THIS_APP_PRESSED(225),
        AVATAR_OK_GOT_IT_PRESSED(226),
        AVATAR_APP_INFO_PRESSED(227),
        AVATAR_UNINSTALL_PRESSED(228),
        AVATAR_VIEW_PERMISSIONS_PRESSED(229),
        AVATAR_MORE_ACCESS_LEVEL_PRESSED(230),
        AVATAR_ITS_OK_PRESSED(231),

        MENU_MOBIE360_TUTORIAL_PRESSED(232),

        REMOVE_APP_REMOVED(233),
        AVATAR_REMOVE_FROM_BOTTOM_DOCK_PRESSED(237),
        AVATAR_REMOVE_FROM_THE_EXPRESSION_PRESSED(238),
        STICKY_ADD_APP_PRESSED(239),
        STICKY_ADD_APP_ADDED(240),

        DEFAULT_LAUNCHER_RESET(241),

        NEW_LOCATION_CANCEL_BUTTON_PRESSED(242),
        NEW_LOCATION_ADD_BUTTON_PRESSED(243),
        LOCATION_DELETE_BUTTON_PRESSED(244),
        LOCATION_DELETE_CANCEL_PRESSED(245),
        LOCATION_DELETE_OK_PRESSED(246),
        COLLECTION_REMOVE_CANCEL_PRESSED(247),
        COLLECTION_ADD_CANCEL_PRESSED(248),

        LEARN_MORE_PRESSED(249),

        EXPLORE_NEW_APPS(250),

        ONBOARD_M1_NOT_NOW(251),
        ONBOARD_M1_TRY_IT(252),
        ONBOARD_M2_NOT_NOW(253),
        ONBOARD_M2_TRY_IT(254),
        ONBOARD_M3_NOT_NOW(255),
        ONBOARD_M3_RETRY(256),
        ONBOARD_SET_LAUNCHER(257),
        ONBOARD_M4_KEEP_IT(258),
        ONBOARD_M4_NOT_KEEP_IT(259),
        ONBOARD_M5_SHARE(260),
        ONBOARD_M5_NOT_NOW(261),
        ONBOARD_M6_CANCEL(262),
        ONBOARD_M6_FEEDBACK(263),
        ONBOARD_M7_CANCEL(264),
        ONBOARD_M7_FEEDBACK(265),
        ONBOARD_NOTIFICATION_TRY_IT(266),
        ONBOARD_NOTIFICATION_NOT_NOW(267),
        ONBOARD_NOTIFICATION_SET_LAUNCHER(268),
        ONBOARD_SET_BEDTIME_MODE(269),
        ONBOARD_AUTOMATE_SETTINGS(270),

        ONBOARD_APP_INSTALL(280),

        // session tracking
        MOBIE_SESSION_START(281),
        MOBIE_SESSION_STOP(282),

        // expression catalog
        EXPRESSION_CATALOG_ADD(283),

        ONBOARD_GO_TO_LOCATION(284),

        PERSONALIZE_HOMESCREEN_CHANGE_WALLPAPER_PRESSED(285),
        PERSONALIZE_HOMESCREEN_ADD_WIDGET_PRESSED(286),
        PERSONALIZE_HOMESCREEN_SET_DEFAULT_HOMEPAGE_PRESSED(287),
        PERSONALIZE_HOMESCREEN_MOBIE360_SETTINGS_PRESSED(288),

        PERSONALIZE_HOME_SCREEN_PRESSED(289),
        MOBIE_HOME_SCREEN_PRESSED(290),
        LOCATION_HOME_SCREEN_PRESSED(291),
        COLLECTION_HOME_SCREEN_PRESSED(292),
        WIDGET_ONE_HOME_SCREEN_PRESSED(293),
        WIDGET_TWO_HOME_SCREEN_PRESSED(294),
        SHOW_UNREAD_COUNTS(295),
        DONE_BUTTON_PRESSED(296),
        WIDGET_SCREEN_PRESSED(297),
        LOCATION_BG_CHANGED(298),
        WIDGET_ONE_BG_CHANGED(299),
        WIDGET_TWO_BG_CHANGED(300),
        WIDGET_THREE_BG_CHANGED(301),
        WIDGET_THREE_HOME_SCREEN_PRESSED(302),

        WIDGET_MOVED(303),
        WIDGET_DELETED(304),

        RECOMMENDED_WIDGET_INSTALL_CLICKED(305),
        MOBIE_BG_CHANGED(306),
        CLEAR_CACHE_PRESSED(307),
        WIDGET_ADDED(308),
        PERSONALIZE_HOMESCREEN_REMOVE_PAGE_PRESSED(309),
        PERSONALIZE_HOMESCREEN_ADD_PAGE_PRESSED(310),
        PERSONALIZE_HOMESCREEN_ADD_ZONE_PRESSED(311),
        PERSONALIZE_HOMESCREEN_EDIT_ZONE_PRESSED(312),
        PERSONALIZE_HOMESCREEN_REMOVE_ZONE_PRESSED(313),
        REMOVE_ZONE_POSITIVE_BUTTON_PRESSED(314),
        REMOVE_ZONE_NEGATIVE_BUTTON_PRESSED(315),
        REMOVE_PAGE_POSITIVE_BUTTON_PRESSED(316),
        REMOVE_PAGE_NEGATIVE_BUTTON_PRESSED(317),

        CLICK_HOW_TO_VIDEO(318),
        MENU_HOW_TO_CLICK(319),
        EDIT_ZONE_PRESSED(320),
        EDIT_ZONE_OK_PRESSED(321),
        EDIT_ZONE_CANCEL_PRESSED(322),
        PERFORMANCE_ROW_PRESSED(323),
        NOTIFICATION_IS_GENERATED(324),

        ONBOARD_GO_TO_DASHBOARD(325),
        ONBOARD_GO_TO_ADDZONE(326),
        ONBOARD_GO_TO_SOCIALSHARE(327),
        ONBOARD_OPEN_VIDEO(328),
        MENU_BACKUP_RESTORE_PRESSED(329),
        BACKUP_CLICKED(330),
        RESTORED_CLICKED(331),

        SEARCH_APP_BUTTON_CLICKED(332),

        SETTING_DEVICE_ADMIN_FOR_LOCK_SCREEN(333),

        LOCATION_ACTIVITY2_SECURITY_OPTIMIZE_CLICKED(334),
        LOCATION_WIFI_SECTION_CLICKED(335),
        LOCATION_ACTIVITY2_CHOOSE_LOCK_TYPE_OK_CLICKED(336),

        NEW_LOCATION_ADDRESS_BUTTON_PRESSED(337),
        EDIT_LOCATION_ADDRESS_BUTTON_PRESSED(338),
        DELETE_LOCATION_ADDRESS_BUTTON_PRESSED(339),
        LOCATION_ADDRESS_DELETE_CANCEL_PRESSED(340),
        LOCATION_ADDRESS_DELETE_OK_PRESSED(341),
        LOCATION_ADDRESS_CANCEL_PRESSED(342),
        LOCATION_ADDRESS_OK_PRESSED(343),
        LOCATION_ADDRESS_AUTO_COMPLETE_PRESSED(344),

        // location-learning notification
        LOCATION_LEARNING_YES_PRESSED(345),
        LOCATION_LEARNING_NO_PRESSED(346),
        LOCATION_LEARNING_MAP_LOCATION_PRESSED(347),
        LOCATION_LEARNING_IGNORE_PRESSED(348),


        ONBOARD_SHOW_ME_PRESSED(349),
        ONBOARD_MY_RATING_PRESSED(350),

        // more location-learning notification analytics
        LOCATION_LEARNING_HOME_PRESSED(351),
        LOCATION_LEARNING_WORK_PRESSED(352),
        LOCATION_LEARNING_NEW_PRESSED(353),

        LOCATION_HIDE_APP_HIDDEN(354),
        PERSONALIZE_HOMESCREEN_EDIT_HIDDEN_APP_PRESSED(355),
        LOCATION_NAME_EDIT_PRESSED(356),

        TURN_ON_WIFI_SCANNING_SETTING_PRESSED(357),
        TURN_ON_LOCATION_SERVICE_PRESSED(358),
        CHECK_NOW_FOR_AUTO_ZONE_PRESSED(359),

        // automode-setting analytics
        AUTO_MODE_SETTING(360),
        /**
         * The lone semicolon ends the constant list, so a new constant can be added above it
         * without editing the line before.
         */
        ;

        /**
         * The value stored in the action_id column and bound as a query argument.
         */
        private final int code;

        private ActionType(int code) {
            this.code = code;
        }

        /**
         * Used both when writing action_id and when building the action condition, so the stored
         * and queried values always come from the same source.
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * Activity ID enumeration
     */
    public enum ActivityType {
        /**
         * These two constants use codes far above the rest; like every other constant, they are
         * stored only through getCode.
         */
        ActionLogApplyUserProfileAction(5000),
        LocationChange(1000),

        /**
         * Codes for the remaining constants run upward from 1 with gaps; list position has no
         * effect on what is stored.
         */
        ConditionalShareUtil(1),
        BillingPlanSettingFragment(2),
        DontShowMeSettingsActivity(3),
        IconPredefinedSherlockActivity(5),
        IconPredefinedSherlockSettingActivity(6),
        LauncherActivity(7),
        OptInManager(8),
        QaSettingsActivity(9),
        TutorialActivity(10),
        WebviewActivity(11),
        AbstractNotificationRenderer(12),
        AppCrashNotificationRenderer(13),
        BTDisableNotificationRenderer(14),
        BTStormStartedRender(15),
        DataPlanAssessActivitiesRenderer(16),
        GPSStormStartedRender(17),
        LowBatteryNotificationRenderer(18),
        MalwareNotificationRenderer(19),
        MobileDataDisabledNotificationRenderer(20),
        OneTimeShareRenderer(21),
        WarmTemperatureNotificationRenderer(22),
        WhatsNewRenderer(23),
        WifiConnectWallGardenNotificationRenderer(24),
        WifiDisableNotificationRenderer(25),
        WiFiStormStartedRender(26),
        BtConfirmationHelper(27),
        AbstractPowerProfileModeActivity(28),
        PowerModeRowHelper(29),
        PowerOptimizeProfileSettingActivity(30),
        AlertsActivity(31),
        LockRemoteDeviceActivity(33),
        MainBatteryRemainingSection(34),
        MainDeviceHealthSection(35),
        MainPlanRemainingSection(36),
        RemoteLockSetupSettingActivity(37),
        RingRemoteDeviceActivity(38),
        SuperActivity(39),
        TopMostUsedAppsCard(40),
        TopMostUsedAppsFromCommunityCard(41),
        DataUsageSummaryCard(42),
        DeviceSummaryCard(43),
        PowerSummaryCard2(44),
        SlidingMenuConfigurator(45),
        LocationConfirmWidget(46),
        QuizRepository(47),
        QuizWidget(48),
        NEWS(49),
        TIPS(50),
        MobieHomeScreen(51),
        About(52),
        PowerHomeModeActivity(53),
        PowerNightModeActivity(54),
        PowerOfficeModeActivity(55),
        PowerOutsideModeActivity(56),
        PowerElseWhereUnknownModeActivity(57),
        PowerNewModeActivity(58),
        SecuritySettingActivity(59),
        AboutActivity(60),
        MdSettingsActivity(61),
        LocationProfileSettingActivity(62),
        BillingPlanSettingActivity(63),
        HistoryStreamActivity(64),
        EditableLocationDialog(65),
        ChooserFragment(67),
        TutSettingFragment(68),
        InnoChooser(69),
        LocationConfirmationHelper(70),
        RemoteSecurityPinDialog(71),
        LiteMainActivity(72),
        BackgroundSettingsActivity(73),
        ForceUpgradeActivity(74),
        TutSettingActivity(75),
        NewsAndTipsDetailActivity(77),
        PrivacyGuardSuperActivity(78),
        FeedbackActivity(79),
        Connectivity(80),
        FloatWindowManager(81),
        PowerCustomizedModeActivity(82),
        LocationDetectConfirmRenderer(83),
        PowerOptimizationNotificationRenderer(84),
        /**
         * This constant and WebviewActivity above have different codes, so rows logged under each
         * are stored and queried separately.
         */
        WebViewActivity(85),
        StickyNotificationManager(86),
        MocationCenterActivity(87),
        ModeDetailsActivity(88),
        AppCollectionActivity(89),
        CollectionAppManagementActivity(90),
        LauncherMainActivity(91),
        CollectionActivity(92),
        AllAppCollectionListActivity(93),
        LocationActivity(94),
        LocationChooserActivity(95),
        LocationEditorCard(96),
        BedTimeControlCard(97),
        LocationControlCard(98),
        SsidCard(99),
        WallPaperCard(100),
        AddressCard(101),
        MenuControlActivity(102),
        AllAppsActivity(103),
        AllCollectionsActivity(104),
        LocationSetupActivity(105),
        AppCollectionCard(106),
        PreferencesLocationCenter(107),
        MenuHelplActivity(108),
        AttentionNeededActivity(109),
        DefaultWallpaperActivity(110),
        MobieSettingsActivity(111),
        LocationHomeScreen(112),
        CollectionHomeScreen(113),
        AboutActivityWithBackground(114),
        AvatarEntryActivity(115),
        ManualControlCard(116),
        IndividualAppCollectionCard(117),
        ApplyUserProfileAction(118),
        BatteryAvatarCard(120),
        DataAvatarCard(121),
        StorageAvatarCard(122),
        ProtectionAvatarCard(123),
        BaseAvatarCard(125),
        TutorialStaticActivity(126),
        TutorialEntryActivity(127),
        TutorialOptinActivity(128),
        WhatsNewActivity(129),
        DefaultLauncherCheckAction(130),
        OnboardDialog(131),
        ExprCatalogActivity(132),
        ExprCatalogCard(133),
        PersonalizeHomeScreenActivity(134),
        AllWidgetsActivity(135),
        SetDefaultHomePageActivity(136),
        UnreadCountSettingsActivity(137),
        WidgetPageOneHomeScreen(138),
        WidgetPageTwoHomeScreen(139),
        AddWidgetActivity(140),
        WidgetFixedGridFragment(141),
        WidgetPageThreeHomeScreen(142),
        TTNWidgetProvider(143),
        MobieGramDialog(144),
        SocialShareDialog(145),
        HowToVideoActivity(146),
        MobieGramsNotificationRender(147),
        NotificationAction(148),
        BackupAndRestoreActivity(149),
        LocationMappingSetupActivity(150),
        LocationLearningForSharedSsid(151),
        LocationLearningBySsid(152),
        LocationLearningByUsage(153),
        DefaultLauncherClearedRender(154),
        HideLocationAppActivity(155),
        WiFiScanningDisabledNotificationRenderer(156),
        LocationServiceDisabledNotificationRenderer(157),
        LocationServiceModeNotSetNotificationRenderer(158),
        PreTutorialActivity(159),
        AutoModeZoneEnabledNotificationRenderer(160),
        MobieAutoActivity(161),
        AutoModeSettingActivity(162),
        NewRecommendedZoneNotificationRenderer(163),
        UpdateRecommendedZoneNotificationRenderer(164),
        /**
         * The semicolon ends the constant list, so constants can be appended above it.
         */
        ;

        /**
         * The value written to the activity_id column and compared in both the single-activity
         * condition and the IN list.
         */
        private final int code;

        private ActivityType(int code) {
            this.code = code;
        }

        /**
         * Called by logUsage when writing activity_id and by QueryFilter when building activity
         * conditions, so the two always agree.
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * Maps the two toggle states to the integers 0 and 1, available through getValue.
     */
    public enum ToggleState {
        Off(0),
        On(1),
        ;

        /**
         * Off is 0 and On is 1, independent of declaration order.
         */
        private final int value;

        private ToggleState(int value) {
            this.value = value;
        }

        /**
         * Returns the fixed integer given in the constructor, not the ordinal, so reordering the
         * constants does not change it.
         */
        public int getValue() {
            return value;
        }
    }
}
