/*
 * Maps an alert's category and subcategory to Android string resources for notification text. The
 * single enum instance's constructor fills a RuleSet with one Rule array per AlertCategory, built
 * with one shared RuleBuilder. getNotificationText returns a rule's summary string and
 * getNotificationTextFor returns its body string. Both look the rule up through findRule and
 * return an empty string when no rule fits.
 */
package app.launcher;

import android.content.Context;

import app.launcher.Alert.AlertCategory;
import app.launcher.Alert.AlertSubCategory;

import com.zenvolio.mobilemd.R;

import java.util.HashMap;
import java.util.Map;

public enum NotificationTextResolver {
  /**
   * As an enum constant, INSTANCE is created once when the enum is initialised, so the rule table
   * is built once and shared by every caller.
   */
  INSTANCE;
  /**
   * One builder is reused for every rule. build() copies whatever fields are currently set, so a
   * field that is not set again keeps its value from the previous rule. For example,
   * HIGH_TEMPERATURE is built without setType, so it takes the type last set, NOMALWARE.
   * WELCOME_ONBOARD therefore sets its title, body and summary so that none is carried over from
   * HOMESCREEN_ONBOARD_NOT_USED.
   */
  static class RuleBuilder {

    private AlertSubCategory type;
    private int titleRes;
    private int bodyRes;
    private int summaryRes;

    private RuleBuilder() {

    }

    public RuleBuilder setType(AlertSubCategory type) {
      this.type = type;
      return this;
    }

    public RuleBuilder setTitleRes(int titleRes) {
      this.titleRes = titleRes;
      return this;
    }

    public RuleBuilder setBodyRes(int bodyRes) {
      this.bodyRes = bodyRes;
      return this;
    }

    public RuleBuilder setSummaryRes(int summaryRes) {
      this.summaryRes = summaryRes;
      return this;
    }

    /**
     * Each call creates a new Rule, so setter calls after build do not alter Rules that were
     * already built.
     */
    public Rule build() {
      return new Rule(type, titleRes, bodyRes, summaryRes);
    }
  }

  /**
   * Holds one subcategory type with its title, body and summary resource ids, all final once
   * constructed. A rule built without setType holds whatever type was last set on the builder.
   */
  static class Rule {

    private final AlertSubCategory type;
    private final int titleRes;
    private final int bodyRes;
    private final int summaryRes;

    public Rule(AlertSubCategory type, int titleRes, int bodyRes, int summaryRes) {
      this.type = type;
      this.titleRes = titleRes;
      this.bodyRes = bodyRes;
      this.summaryRes = summaryRes;
    }
  }

  static class RuleSet {

    /**
     * One array per category, kept in the order it was passed. Calling setRules again for the same
     * category replaces the earlier array.
     */
    private Map<AlertCategory, Rule[]> rulesByType = new HashMap<Alert.AlertCategory, Rule[]>();

    public RuleSet() {
    }

    public void setRules(AlertCategory category, Rule... rules) {
      rulesByType.put(category, rules);
    }

    /**
     * Returns element 0 without checking the length. Every category set in the constructor gets at
     * least one rule, so index 0 exists for each. An empty array would raise
     * ArrayIndexOutOfBoundsException.
     */
    public Rule getFirstRule(AlertCategory category) {
      return rulesByType.get(category) == null ? null : rulesByType.get(category)[0];
    }

    /**
     * Scans the category's array in order and returns the first rule whose type equals the given
     * one. An unknown category or a null type returns null without scanning. Example: POWER_STORM
     * with STORM_STOP passes the STORM_START rule and returns the second rule.
     */
    public Rule findRule(AlertCategory category, AlertSubCategory type) {
      Rule result = null;
      if (rulesByType.get(category) == null || type == null) {
        return result;
      }

      for (Rule r : rulesByType.get(category)) {
        if (type.equals(r.type)) {
          result = r;
          break;
        }
      }

      return result;
    }
  }

  /**
   * Read by every lookup. It is filled only by the constructor and is not changed afterwards in
   * this class.
   */
  private RuleSet rules = new RuleSet();

  /**
   * Returns the summary text of the matching rule. Example: OVERNIGHT_CHARGE with a null type
   * takes its first rule and gives R.string.overnight_charge. OVERNIGHT_CHARGE with SIX_HOURS
   * matches no rule there and gives "".
   */
  public String getNotificationText(Context context, AlertCategory category, AlertSubCategory type) {
    String msg = "";

    Rule r = findRule(category, type);
    if (r == null) {
      return msg;
    }

    return context.getString(r.summaryRes);
  }

  public String getNotificationTextFor(Context context, Alert alert) {
    Rule r = findRule(alert.getCategory(), alert.getSubCategory());
    // This special case is tested before r is used, so a FORGET_TO_CHARGE alert with subcategory
    // LOW_BATTERY and state "LOW_BATTERY_REBOOTED" (case ignored) gets the power-setting-restored
    // text. That alert would otherwise get the forget-to-charge body from its LOW_BATTERY rule.
    // Any other state of the same alert falls through to that rule.
    if ((alert.getCategory() == AlertCategory.FORGET_TO_CHARGE && alert.getSubCategory() == AlertSubCategory.LOW_BATTERY)
            && "LOW_BATTERY_REBOOTED".equalsIgnoreCase(alert.getState())) {
      return context.getString(R.string.notification_tray_body_text_power_setting_restored);
    } else if (r == null) return "";
    else return context.getString(r.bodyRes);    
  }

  /**
   * A null type picks the category's first rule. A non-null type must match a rule's type exactly,
   * with no fallback to the first rule. Example: HIGH_TEMPERATURE holds one rule typed NOMALWARE.
   * A null type finds it, but MALWARE or any other type returns null, and the callers then return
   * "".
   */
  private Rule findRule(AlertCategory category, AlertSubCategory type) {
    Rule r = null;
    if (rules.getFirstRule(category) != null) {
      if (type == null) {
        r = rules.getFirstRule(category);
      } else if (rules.findRule(category, type) != null) {
        r = rules.findRule(category, type);
      }
    }
    return r;
  }

  /**
   * Runs once, for INSTANCE. Because of the shared builder, the order of the setRules calls below
   * decides which type each rule that omits setType carries. Moving such a call changes which
   * subcategories can find it.
   */
  private NotificationTextResolver() {
    // Every rule in this constructor is built from this one builder and takes its current field
    // values at the time build is called.
    RuleBuilder bg = new RuleBuilder();

    // malware
    rules.setRules(Alert.AlertCategory.MALWARE, bg.setType(AlertSubCategory.MALWARE)
            .setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notification_tray_body_text_malware).setSummaryRes(R.string.l2_title_malware).build(),
            bg.setType(AlertSubCategory.NOMALWARE).setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notification_tray_body_text_malware).setSummaryRes(R.string.l2_title_malware).build());

    // high temperature
    rules.setRules(Alert.AlertCategory.HIGH_TEMPERATURE, bg.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notificaiton_tray_body_text_high_temperature)
            .setSummaryRes(R.string.high_temperature).build());

    // forget to charge
    rules.setRules(Alert.AlertCategory.FORGET_TO_CHARGE,
    		bg.setType(AlertSubCategory.THREE_HOURS)
    			.setTitleRes(R.string.notification_tray_title_RT_aware_notifications)
    			.setBodyRes(R.string.notification_tray_body_text_forget_to_charge)
    			.setSummaryRes(R.string.forget_to_charge_default).build(),
    		bg.setType(AlertSubCategory.SIX_HOURS)
    			.setTitleRes(R.string.notification_tray_title_RT_aware_notifications)
    			.setBodyRes(R.string.notification_tray_body_text_forget_to_charge)
    			.setSummaryRes(R.string.forget_to_charge_default).build(),
    		bg.setType(AlertSubCategory.LOW_BATTERY)
    			.setTitleRes(R.string.notification_tray_title_RT_aware_notifications)
    			.setBodyRes(R.string.notification_tray_body_text_forget_to_charge)
    			.setSummaryRes(R.string.forget_to_charge_low_battery).build());

    // overnight charge
    rules.setRules(Alert.AlertCategory.OVERNIGHT_CHARGE,
    		bg.setType(AlertSubCategory.TWELVE_HOUR_OVERNIGHT_CHARGE)
    			.setTitleRes(R.string.notification_tray_title_RT_aware_notifications).setBodyRes(R.string.notification_tray_body_text_overnight_charge).setSummaryRes(R.string.overnight_charge).build());

    // wifi
    rules.setRules(Alert.AlertCategory.WIFI_ENABLE, bg.setTitleRes(R.string.wifi_enable).setBodyRes(R.string.wifi_enable).setSummaryRes(R.string.wifi_enable).build());
    // WIFI_DISABLE, like WIFI_ENABLE just above, has a single rule typed
    // TWELVE_HOUR_OVERNIGHT_CHARGE, the type last set by the overnight-charge rule. So only a null
    // subcategory or that one finds it.
    rules.setRules(Alert.AlertCategory.WIFI_DISABLE, bg.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notification_tray_body_text_wifi_disable).setSummaryRes(R.string.wifi_disable).build());

    // battery drain
    rules.setRules(Alert.AlertCategory.BATTERY_BACKGROUND_DRAIN, bg.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notification_tray_body_text_battery_drain)
            .setSummaryRes(R.string.battery_background_drain).build());
    // Foreground and background drain share the same body resource and differ only in summary. So
    // getNotificationTextFor gives the same text for both categories, while getNotificationText
    // tells them apart.
    rules.setRules(Alert.AlertCategory.BATTERY_FOREGROUND_DRAIN, bg.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notification_tray_body_text_battery_drain)
            .setSummaryRes(R.string.battery_foreground_app).build());

    // mobile data warning
    rules.setRules(Alert.AlertCategory.MOBILE_DATA_WARNING,
            bg.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notification_tray_body_mobile_data_warning).setSummaryRes(R.string.l2_title_mobile_data_warning).build());

    // location
    rules.setRules(Alert.AlertCategory.RT_LOCATION_CONFIRM,
            bg.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notification_tray_body_text_rt_location_confirm).setSummaryRes(R.string.rt_location_confirm).build());
    // This rule repeats the RT_LOCATION_CONFIRM resources, so both categories give identical text
    // from either method. Both carry the overnight-charge type as well.
    rules.setRules(Alert.AlertCategory.LOCATION_DETECT_CONFIRM,
            bg.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notification_tray_body_text_rt_location_confirm).setSummaryRes(R.string.rt_location_confirm).build());

    //connectivity
    rules.setRules(Alert.AlertCategory.CONNECTIVITY, bg.setTitleRes(R.string.connctivity).setBodyRes(R.string.connctivity).setSummaryRes(R.string.connctivity).build());

    // power storm
    rules.setRules(Alert.AlertCategory.POWER_STORM,
    		bg.setType(AlertSubCategory.STORM_START)
    			.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notificaiton_tray_body_text_power_storm_start).setSummaryRes(R.string.power_storm_start).build(),
    		bg.setType(AlertSubCategory.STORM_STOP)
    			.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notificaiton_tray_body_text_power_storm_stop).setSummaryRes(R.string.power_storm_stop).build());
    // wifi storm
    rules.setRules(Alert.AlertCategory.WIFI_STORM,
    		bg.setType(AlertSubCategory.STORM_START)
    			.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notification_tray_body_wifi_storm).setSummaryRes(R.string.l2_title_wifi_storm).build(),
    		bg.setType(AlertSubCategory.STORM_STOP)
    			.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.wifi_storm_stop).setSummaryRes(R.string.wifi_storm_stop).build());
    
    // bt storm
    rules.setRules(Alert.AlertCategory.BT_STORM,
    		bg.setType(AlertSubCategory.STORM_START)
    			.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.bt_storm_start_content).setSummaryRes(R.string.bt_storm_start_level2_title).build(),
    		bg.setType(AlertSubCategory.STORM_STOP)
    			.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.bt_storm_stop_level2_title).setSummaryRes(R.string.bt_storm_stop_level2_title).build());
    
    // gps storm
    rules.setRules(Alert.AlertCategory.GPS_STORM,
    		bg.setType(AlertSubCategory.STORM_START)
    			.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.gps_storm_start_content).setSummaryRes(R.string.gps_storm_start_level2_title).build(),
    		bg.setType(AlertSubCategory.STORM_STOP)
    			.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.gps_storm_stop_level2_title).setSummaryRes(R.string.gps_storm_stop_level2_title).build());

    // mobile data usage
    rules.setRules(Alert.AlertCategory.MOBILE_DATA_USAGE,
            bg.setTitleRes(R.string.notification_tray_title_mobileMD_has_detected).setBodyRes(R.string.notification_tray_body_text_mobile_data_usage).setSummaryRes(R.string.mobile_data_usage).build());

    // sticky notification reminder
    rules.setRules(Alert.AlertCategory.STICKY_NOTIFICATION_REMIND,
            bg.setTitleRes(R.string.sticky_notification_tray_title_remind).setBodyRes(R.string.sticky_notification_tray_content_remind).setSummaryRes(R.string.sticky_notification_title_remind).build());

    // wifi and location service settings
    rules.setRules(Alert.AlertCategory.WIFI_DISABLED_IN_LEARNING, bg.setTitleRes(R.string.notification_tray_title_RT_aware_notifications).setBodyRes(R.string.enable_wifi).setSummaryRes(R.string.enable_wifi).build());
    // LOCATION_SERVICE_DISABLED and the mode-not-set rule below carry STORM_STOP, the type last
    // set by the GPS_STORM rules. Among non-null subcategories, only STORM_STOP matches them.
    rules.setRules(Alert.AlertCategory.LOCATION_SERVICE_DISABLED, bg.setTitleRes(R.string.notification_tray_title_RT_aware_notifications).setBodyRes(R.string.enable_location_service_title).setSummaryRes(R.string.enable_location_service_title).build());
    rules.setRules(Alert.AlertCategory.LOCATION_SERVICE_MODE_NOT_SET, bg.setTitleRes(R.string.notification_tray_title_RT_aware_notifications).setBodyRes(R.string.set_location_service_mode_title).setSummaryRes(R.string.set_location_service_mode_title).build());

    //HomeScreen onboarding not used
    rules.setRules(Alert.AlertCategory.HOMESCREEN_ONBOARD_NOT_USED, bg.setTitleRes(0).setBodyRes(R.string.mobie360_misses_you).setSummaryRes(R.string.mobie360_misses_you).build());
    //welcome page
    rules.setRules(Alert.AlertCategory.WELCOME_ONBOARD, bg.setTitleRes(R.string.welcome_notification_title).setBodyRes(R.string.welcome_notification_title).setSummaryRes(R.string.welcome_notification_title).build());

    //address confirm
    rules.setRules(Alert.AlertCategory.ADDRESS_LEARNING_CONFIRM,
            bg.setType(AlertSubCategory.ADDRESS_FOR_SHARED_SSID)
                    .setTitleRes(R.string.location_learning_title).setBodyRes(R.string.location_learning_title).setSummaryRes(R.string.location_learning_title).build(),
            bg.setType(AlertSubCategory.ADDRESS_BY_SSID)
                    .setTitleRes(R.string.location_learning_title).setBodyRes(R.string.location_learning_title).setSummaryRes(R.string.location_learning_title).build(),
            bg.setType(AlertSubCategory.ADDRESS_BY_USAGE)
                    .setTitleRes(R.string.location_learning_title).setBodyRes(R.string.location_learning_title).setSummaryRes(R.string.location_learning_title).build());

    //mobie launcher cleared
    rules.setRules(Alert.AlertCategory.DEFAULT_LAUNCHER_CLEARED, bg.setTitleRes(R.string.mobie_launcher_cleared_title).setBodyRes(R.string.mobie_launcher_cleared_title).setSummaryRes(R.string.mobie_launcher_cleared_title).build());

    //wifi scan notification
    rules.setRules(Alert.AlertCategory.WIFI_SCANNING_DISABLED, bg.setTitleRes(R.string.wifi_scan_notification_title).setBodyRes(R.string.wifi_scan_notification_title).setSummaryRes(R.string.wifi_scan_notification_title).build());

    //auto mode zone
    rules.setRules(Alert.AlertCategory.AUTO_MODE_ZONE_ENABLED, bg.setTitleRes(R.string.auto_mode_enabled_notification_tray_title).setBodyRes(R.string.auto_mode_enabled_notification_tray_title).setSummaryRes(R.string.auto_mode_enabled_notification_title).build());

    //location-service may not be accurate
    rules.setRules(Alert.AlertCategory.LOCATION_NOT_ACCURACY, bg.setTitleRes(R.string.location_service_unreliable_short_title).setBodyRes(R.string.location_service_unreliable_short_title).setSummaryRes(R.string.location_service_unreliable_short_title).build());

    //recommended zone
    rules.setRules(Alert.AlertCategory.RECOMMENDED_ZONE_CHANGED, bg.setType(AlertSubCategory.ADDED).setTitleRes(R.string.auto_mode_enabled_notification_tray_title).setBodyRes(R.string.auto_mode_enabled_notification_tray_title).setSummaryRes(R.string.auto_mode_enabled_notification_title).build(),
            bg.setType(AlertSubCategory.UPDATED).setTitleRes(R.string.mobie_update_zone).setBodyRes(R.string.mobie_update_zone).setSummaryRes(R.string.recommend_zone_updated).build());
  }
}
