/*
 * Holds one alert record: its category and sub-category, archive state, priority, log and expire
 * times, trigger event, three free-text columns and a string context map, with getters and setters
 * that store values as given. Two nested enums give each category and sub-category a numeric code
 * and a mutable enabled flag. When the class loads, a static block fills two public
 * code-to-constant maps from those enums. Archive state can be set directly or from an integer
 * code, and the display window and summary are derived from the stored category, sub-category and
 * state.
 */
package app.launcher;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Alert {

    /**
     * Returns the map held in the field itself, not a copy, so entries put through this reference
     * change the alert; the map starts empty and nothing in this class replaces it.
     */
    public Map<String, String> getContext() {
        return context;
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public ArchiveState getArchiveState() {
        return archiveState;
    }

    public void setArchiveState(final ArchiveState archiveFlag) {
        this.archiveState = archiveFlag;
    }

    /**
     * Maps an integer code onto ArchiveState: 1 gives ACTIVE, 2 gives NEW, and every other value,
     * including 0, 3 and negatives, gives ARCHIVED. The mapping is written out by value rather
     * than taken from ordinals, so reordering ArchiveState does not change what a code loads as.
     */
    public void setArchiveStateByCode(final int archiveState) {
        if (archiveState == 1) {
            this.archiveState = ArchiveState.ACTIVE;
        } else if (archiveState == 2) {
            this.archiveState = ArchiveState.NEW;
        } else {
            this.archiveState = ArchiveState.ARCHIVED;
        }
    }

    public Date getLogTime() {
        return logTime;
    }

    public void setLogTime(final Date logTime) {
        this.logTime = logTime;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(final Date expireTime) {
        this.expireTime = expireTime;
    }

    public AlertCategory getCategory() {
        return category;
    }

    public void setCategory(final AlertCategory category) {
        this.category = category;
    }

    public AlertSubCategory getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(final AlertSubCategory subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * Stores the raw id only; the category field is not looked up or changed, so categoryId and
     * category stay in step only if the caller sets both.
     */
    public void setCategoryId(final int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubCategoryId(final int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getTriggerEvent() {
        return triggerEvent;
    }

    public void setTriggerEvent(final String triggerEvent) {
        this.triggerEvent = triggerEvent;
    }

    public String getAdditionalColumn1() {
        return additionalColumn1;
    }

    public void setAdditionalColumn1(final String message) {
        this.additionalColumn1 = message;
    }

    public String getAdditionalColumn2() {
        return additionalColumn2;
    }

    public void setAdditionalColumn2(final String context) {
        this.additionalColumn2 = context;
    }

    public String getAdditionalColumn3() {
        return additionalColumn3;
    }

    public void setAdditionalColumn3(final String nudgeGuid) {
        this.additionalColumn3 = nudgeGuid;
    }

    /**
     * Returns 100 when the category is MALWARE and 200 for every other category, including an
     * unset one, since equals on the constant returns false for null.
     */
    public int getDisplayWindow() {
        if (AlertCategory.MALWARE.equals(category)) {
            return 100;
        }

        return 200;
    }

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    /**
     * Each sub-category carries a numeric code, used as its key in subCategoriesByCode, and an
     * enabled flag; every constant shown starts enabled. Codes are not contiguous, for example 3
     * is followed by 8, so they cannot be used as array indexes.
     */
    public enum AlertSubCategory {
        LOW_BATTERY(true, 1),
        THREE_HOURS(true, 2),
        SIX_HOURS(true, 3),
        MOBILE_DATA_DISABLED(true, 8),
        MOBILE_APN_FIX(true, 9),
        CONNECTIVITY(true, 10),
        OUTOFPOWER(true, 11),
        MALWARE(true, 12),
        NOMALWARE(true, 13),
        ONBOARD_SUMMARY(true, 14),
        APP(true, 15),
        TWELVE_HOUR_OVERNIGHT_CHARGE(true, 19),
        DAILY(true, 20),
        WEEKLY(true, 21),
        STORM_START(true, 22),
        STORM_STOP(true, 23),
        SOCIAL_SHARE(true, 24),
        ONBOARDING(true, 25),
        ADDRESS_FOR_SHARED_SSID(true, 26),
        ADDRESS_BY_SSID(true, 27),
        ADDRESS_BY_USAGE(true, 28),
        ADDED(true, 29),
        UPDATED(true, 30);

        private int code;
        private boolean enabled;

        AlertSubCategory(final boolean enabled, final int code) {
            setEnabled(enabled);
            this.code = code;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Enum constants are single shared instances, so this changes the flag for every alert and
         * every caller in the process until it is set again; nothing here saves the change.
         */
        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Each category carries a numeric code and an enabled flag; four start disabled: the
     * foreground drain and the three storage categories. Codes must stay distinct, because the
     * static block keys categoriesByCode by code and a repeated code would leave only the later
     * constant in the map.
     */
    public enum AlertCategory {
        BATTERY_BACKGROUND_DRAIN(true, 2),
        BATTERY_FOREGROUND_DRAIN(false, 3),
        BATTERY_HEALTH(true, 4),
        BT_DISABLE(true, 5),
        BT_ENABLE(true, 6),
        BT_USAGE_CONFIRM(true, 7),
        CONNECTIVITY(true, 8),
        EXTERNAL_STORAGE(false, 10),
        FORGET_TO_CHARGE(true, 11),
        HIGH_TEMPERATURE(true, 12),
        INTERNAL_STORAGE(false, 13),
        MALWARE(true, 14),
        MOBILE_DATA_USAGE(true, 15),
        MOBILE_DATA_WARNING(true, 16),
        OVERNIGHT_CHARGE(true, 24),
        POWER_STORM(true, 25),
        RT_LOCATION_CONFIRM(true, 27),
        SHARED_STORAGE(false, 28),
        WIFI_ENABLE(true, 31),
        WIFI_DISABLE(true, 32),
        WIFI_CONNECT(true, 33),
        WIFI_STORM(true, 37),
        BT_STORM(true, 38),
        GPS_STORM(true, 39),
        WIFI_BT_OPTIMIZE(true, 40),
        WELCOME_ONBOARD(true, 41),
        POWER_OPTIMIZATION_MODE_SWITCH(true, 42),
        MOBILE_DATA_ENABLE(true, 44),
        MOBILE_DATA_DISABLE(true, 45),
        RING_ENABLE(true, 46),
        RING_DISABLE(true, 47),
        BRIGHTNESS_SET(true, 48),
        BRIGHTNESS_AUTO(true, 49),
        WHATS_NEW(true, 50),
        INDIVIDUAL_MOBIE_REMIND(true, 51),
        CARRIER_MOBIE_REMIND(true, 52),
        LOCATION_DETECT_CONFIRM(true, 53),
        STICKY_NOTIFICATION_REMIND(true, 54),
        WIFI_DISABLED_IN_LEARNING(true, 55),
        HOMESCREEN_ONBOARD_NOT_USED(true, 56),
        MOBIE_GRAMS(true, 57),
        MOBIE_GRAMS_DIALOG(true, 58),
        LOCATION_SERVICE_DISABLED(true, 59),
        ADDRESS_LEARNING_CONFIRM(true, 60),
        DEFAULT_LAUNCHER_CLEARED(true, 61),
        WIFI_SCANNING_DISABLED(true, 62),
        LOCATION_SERVICE_MODE_NOT_SET(true, 63),
        AUTO_MODE_ZONE_ENABLED(true, 64),
        RECOMMENDED_ZONE_CHANGED(true, 65),
        LOCATION_NOT_ACCURACY(true, 66);

        private int code;
        private boolean enabled;

        AlertCategory(final boolean enabled, final int code) {
            setEnabled(enabled);
            this.code = code;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Same shared-instance rule as the sub-category flag: a change here is seen by every user
         * of this constant.
         */
        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        public int getCode() {
            return code;
        }

    }

    /**
     * Mapping between alert category and its code.
     */
    public static final Map<Integer, AlertCategory> categoriesByCode = new HashMap<>();

    /**
     * Mapping between alert sub-category and its code.
     */
    public static final Map<Integer, AlertSubCategory> subCategoriesByCode = new HashMap<>();

    public enum AlertChannel {
        UI, UI_FOR_ONBOARD, BACKEND
    }

    /**
     * The declaration order makes ARCHIVED, ACTIVE and NEW ordinals 0, 1 and 2, which
     * setArchiveStateByCode does not depend on.
     */
    public enum ArchiveState {
        ARCHIVED,
        ACTIVE,
        NEW
    }

    private AlertCategory category;
    private AlertSubCategory subCategory;
    private String state;
    private long id;
    /**
     * Defaults to -1 rather than 0 until setPriority is called.
     */
    private int priority = -1;
    private ArchiveState archiveState;
    private Date logTime;
    private Date expireTime;
    private int categoryId;
    private int subCategoryId;
    private String triggerEvent;
    private String additionalColumn1;
    private String additionalColumn2;
    private String additionalColumn3;
    /**
     * Created empty with each alert and handed out directly by getContext; toString prints it with
     * HashMap's own formatting, whose entry order is not fixed.
     */
    private Map<String, String> context = new HashMap<>();

    static {
        // Runs once when the class is initialised; the two map fields are declared above this
        // block, and static initialisers run in source order, so the maps exist before the puts.
        // After it runs, categoriesByCode.get(14) returns MALWARE, subCategoriesByCode.get(14)
        // returns ONBOARD_SUMMARY, and a code with no constant, such as 1 for categories, returns
        // null.
        final AlertCategory[] categories = AlertCategory.values();
        final AlertSubCategory[] subCategories = AlertSubCategory.values();

        for (final AlertCategory category : categories) {
            categoriesByCode.put(category.getCode(), category);
        }

        for (final AlertSubCategory subCategory : subCategories) {
            subCategoriesByCode.put(subCategory.getCode(), subCategory);
        }
    }

    /**
     * Leaves out id, categoryId and subCategoryId, and prints the archive state under the label
     * archiveFlag.
     */
    @Override
    public String toString() {
        return "Alert [category=" + category +
                ", subCategory=" + subCategory +
                ", state=" + state +
                ", priority=" + priority +
                ", archiveFlag=" + archiveState +
                ", logTime=" + logTime +
                ", expireTime=" + expireTime +
                ", context=" + context +
                ", triggerEvent=" + triggerEvent +
                ", additionalColumn1=" + additionalColumn1 +
                ", additionalColumn2=" + additionalColumn2 +
                ", additionalColumn3=" + additionalColumn3 + "]";
    }

    /**
     * Builds a short tag from the category, sub-category and state; a MALWARE alert with
     * sub-category NOMALWARE and state open prints as [MALWARE:NOMALWARE | state=open], and unset
     * fields print as null.
     */
    public String getSummary() {
        return "[" + category + ":" + subCategory + " | state=" +
                state + "]";
    }
}
