/*
 * Builds the battery avatar card's body from one of two sources: a ranked rule stored as entry 1,
 * or, when that rule is absent, usage figures computed from the daily aggregate store for the past
 * week. Both paths bind the battery layout and pass an app share, a preloaded-applications share
 * and a time figure to showConsumptionStatus. showConsumptionStatus shows a passive text panel for
 * shares below 1 and a weekly pie chart for larger ones. With no rule and expired data, or with no
 * package name, an under-construction view is shown instead. Pressing its-ok first turns the
 * rule's subtype options into top-user or high-user flags, then finishes the card and resets the
 * title bar icon.
 */
package app.launcher;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.SimpleImageButton;
import com.zenvolio.mobilemd.ui.WebviewActivity;

import java.util.Date;
import java.util.List;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

public class BatteryAvatarCard extends BaseAvatarCard {

    /**
     * Container that receives the pie chart view added by showWeeklyPie.
     */
    private LinearLayout weeklyPieLayout;
    private LinearLayout batteryContainer;
    private TextView appPercentageText;
    private TextView otherPercentageText;
    private TextView googlePercentageText;
    private TextView passiveTitleText;
    private TextView passiveContentText1;
    private TextView passiveContentText2;
    private TextView passiveLearnMoreText;
    private TextView pieTitleText;
    private TextView learnMoreText;
    private TextView averageDailyUseText;
    private SimpleImageButton passivePlayButton;
    private ImageView appLegendImage;
    private ViewGroup passiveLayout;

    private View cardView;
    private ImageView statusImage;
    private TextView statusText;
    private View titleLine;
    private LinearLayout consumptionTitleLayout;
    /**
     * Ranked rule for this card, read in inflateBody. When it is null, the passive computation is
     * used, and getOptionIds and applyBatteryOptions do nothing.
     */
    private RankedUserRule batteryState;

    @Override
    public int getIconResId() {
        return R.drawable.ic_app_battery_green;
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.battery);
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, View contentView, FrameLayout avatarBody) {
        // Re-reads the same stop button the base class bound and sets clicker 1, so its dialog
        // uses the stop-or-disable texts and logs the value 1.
        stopAppButton = (SimpleImageButton) contentView.findViewById(R.id.avatar_stop_app_button);
        stopAppButton.setVisibility(View.VISIBLE);
        stopAppButton.setClicker(1);
        // Stays the passive event unless the rule's priority is 1 or 2.
        ActionType action = ActionType.PASSIVE_BATTERY_AVATAR_PRESSED;
        // Entry 1 is cast to RankedUserRule; the cast throws ClassCastException for any other
        // entry type.
        batteryState = (RankedUserRule) avatarActivity.getEntryById(1);
        // Hides the actions panel when there is no rule or when its priority is 4 or 5.
        updateStatus(batteryState);
        if (batteryState == null) {
            // Without a rule, an expired state for either the target package or this app's package
            // skips the computation and shows the under-construction view.
            final boolean expired = DateUtils.isExpiredEither(avatarActivity.redirectToStartScreen(), activity.getPackageName());
            if (expired) {
                showUnderConstruction(inflater, avatarBody, null);
            } else {
                showPassiveAvatar(inflater, avatarBody);
            }
        } else {
            // bindViews must run before showConsumptionStatus, which writes into the views it
            // binds.
            bindViews(inflater, avatarBody);
            stopAppButton.setText(R.string.stop_this_app);
            final String mobileUsage = batteryState.getName();
            final String otherUsage = batteryState.getCategory();
            final long now = DateUtil.now().getTime();
            final long lastDay = now - DateUtil.MS_PER_DAY;
            // 604800000 ms is 7 × 24 × 3600 × 1000, which is one week.
            final long lastWeek = now - 604800000L;
            // The rule's name and category hold numbers as text. Float.valueOf throws
            // NumberFormatException for text that is not numeric.
            float appMobileUsage = Float.valueOf(mobileUsage);
            float otherMobileUsage = Float.valueOf(otherUsage);
            DailyAppAggDataAccess appAggDataAccess = DailyAppAggDataAccess.getInstance(activity);
            float googleMobileUsage = computePercent("Preloaded Applications", appAggDataAccess, new Date(lastWeek),
                    new Date(now));
            // The parsed category value is passed as the third argument, which
            // showConsumptionStatus reads as minutes and divides by 60.
            showConsumptionStatus(appMobileUsage, googleMobileUsage, otherMobileUsage, batteryState.getRank());
            // Priorities 1 and 2 swap in an orange icon and mark the event as active. Other
            // priorities keep the green icon and the passive event.
            if (batteryState.getPriority() == 1) {
                iconView.setImageResource(R.drawable.ic_app_battery_orange);
                action = ActionType.ACTIVE_BATTERY_AVATAR_PRESSED;
            } else if (batteryState.getPriority() == 2) {
                iconView.setImageResource(R.drawable.ic_app_battery_orange_1);
                action = ActionType.ACTIVE_BATTERY_AVATAR_PRESSED;
            }
        }
        EventLogger.logEvent(ActivityType.BatteryAvatarCard, action, avatarActivity.redirectToStartScreen());

        // Runs last, so the stop button stays visible only if the app is running, whatever was set
        // above.
        super.updateVisibility(stopAppButton);
    }

    /**
     * show the passive avatar
     * 
     * @param inflater the inflater
     * @param avatarBody the body container
     */
    private void showPassiveAvatar(final LayoutInflater inflater, final FrameLayout avatarBody) {
        final String pkgName = avatarActivity.redirectToStartScreen();
        // Without a package name no aggregate query can be made.
        if (StringUtils.isEmpty(pkgName)) {
            Logger.d("BatteryAvatarCard", "passiveAvatar: can't get the package name, something wrong!");
            showUnderConstruction(inflater, avatarBody, null);
            return;
        }
        Logger.d("BatteryAvatarCard", "show passive avatar, package: " + pkgName);

        final DailyAppAggDataAccess appAggDataAccess = DailyAppAggDataAccess.getInstance(activity);
        final long now = DateUtil.now().getTime();
        final long lastWeek = now - 604800000L; // one week ago
        final long lastDay = now - DateUtil.MS_PER_DAY; // one day ago
        // The week's share is getTotalDrainPower divided by getAppDrainPower for the package, both
        // taken over the last seven days.
        float totalDrainPastWeek = appAggDataAccess
                .getAppDrainPower(pkgName, new Date(lastWeek), new Date(now));
        float appPowerWeek = appAggDataAccess.getTotalDrainPower(pkgName, new Date(lastWeek), new Date(now));

        float appPowerPercentageWeek = 0.0f;
        // If either figure is zero, the share stays 0; this avoids dividing by zero and selects
        // the none text in showConsumptionStatus. Example: 12 out of 80 gives 15 percent, drawn as
        // a medium pie.
        if (totalDrainPastWeek != 0 && appPowerWeek != 0) {
            appPowerPercentageWeek = (appPowerWeek / totalDrainPastWeek) * 100;
        }
        int timeUsedDay = appAggDataAccess.getUsageDayCount(pkgName, new Date(lastWeek), new Date(now));
        if (timeUsedDay == 0) {
            timeUsedDay = 7; // no usage day recorded, divide by the whole week
        }
        Logger.d("BatteryAvatarCard", "timeUsedDay: " + timeUsedDay);
        final float appUsedTimeOfWeek = appAggDataAccess.getTotalUsedTime(pkgName, new Date(lastWeek), new Date(now));
        // Averages over the days with recorded usage: 420 minutes over 3 days gives 140 a day.
        // With no day recorded, the week's total is divided by 7.
        float appUsedTime = appUsedTimeOfWeek / timeUsedDay;
        float appPowerPercentageYesterday = computeYesterdayPercent(pkgName, appAggDataAccess, lastDay, new Date(now));
        float appUsedTimeYesterday = appAggDataAccess.getTotalUsedTime(pkgName, new Date(lastDay), new Date(now));
        // Share attributed to the preloaded applications group over the week, drawn as the middle
        // slice of the pie.
        float googlePercentage = computePercent("Preloaded Applications", appAggDataAccess, new Date(lastWeek),
                new Date(now));
        float otherPercentage = computePercent("Preloaded Applications", appAggDataAccess, new Date(lastDay),
                new Date(now));
        Logger.d("BatteryAvatarCard", "LastWeek: pkg: " + pkgName + ",totalDrainPastWeek: " + totalDrainPastWeek
                + ",appPowerWeek: " + appPowerWeek + "," + "appPowerPercentageWeek: " + appPowerPercentageWeek
                + ",appUsedTime: " + appUsedTime);
        Logger.d("BatteryAvatarCard", "Yesterday: pkg: " + pkgName + ",appPowerPercentageYesterday: "
                + appPowerPercentageYesterday + ",appUsedTime: " + appUsedTimeYesterday);
        bindViews(inflater, avatarBody);
        // No rank is passed, so the high-consumption warning header does not appear on this path.
        showConsumptionStatus(appPowerPercentageWeek, googlePercentage, appUsedTime, null);
    }

    /**
     * show the consumption status under the title
     * 
     * @param percentage Consumption percentage
     * @param averageTime Daily average time in minutes
     */
    private void showConsumptionStatus(float percentage, float googlePercentage, float averageTime,
            RankedUserRule.UserRank userRank) {
        // averageTime is taken as minutes: 90 becomes 1.5 hours, shown rounded as 2 in the
        // daily-use text.
        float hour = averageTime / 60;
        // The header line starts hidden. It is shown together with the warning only for HIGH_USER
        // or TOP_AND_HIGH_USER ranks.
        titleLine.setVisibility(View.GONE);
        if (userRank != null
                && (RankedUserRule.UserRank.HIGH_USER.equals(userRank) || RankedUserRule.UserRank.TOP_AND_HIGH_USER
                        .equals(userRank))) {
            statusImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_status_warning));
            statusText.setText(activity.getString(R.string.battery_avatar_higher_consume_alert));
            consumptionTitleLayout.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
        }
        // A share of exactly zero selects the none panel. An hour value of at most 60 shows the
        // none text with the explore button; a larger value shows the charging text and the
        // rounded daily hours.
        if (percentage == 0) {
            setPassiveVisible(true);
            passiveTitleText.setText(activity.getString(R.string.battery_avatar_passive_title_none));
            if (hour <= 60) {
                passiveContentText1.setText(activity.getString(R.string.battery_avatar_passive_none));
                passiveContentText2.setVisibility(View.GONE);
                passivePlayButton.setVisibility(View.VISIBLE);
            } else {
                passiveContentText1.setText(activity.getString(R.string.battery_avatar_passive_charging));
                passiveContentText2.setText(activity.getString(R.string.battery_avatar_average_daily_use,
                        Math.round(hour)));
            }
        } else if (percentage < 1) {
            // Shares between zero and 1, and any negative value, use the very-low panel with a
            // learn-more link. An hour value of at most 5 also shows the explore button.
            setPassiveVisible(true);
            passiveTitleText.setText(DataUsageUtils.coloredJoin(activity, R.string.avatar_battery_very_low_use_content,
                    R.string.avatar_battery_very_low_use, 0, R.color.green));
            setupLearnMore(passiveLearnMoreText);
            if (hour <= 5) {
                passiveContentText1.setText(activity.getString(R.string.battery_avatar_passive_less_than_5));
                passiveContentText2.setVisibility(View.GONE);
                passivePlayButton.setVisibility(View.VISIBLE);
            } else {
                passiveContentText1.setText(activity.getString(R.string.battery_avatar_passive_content_low));
                passiveContentText2.setText(activity.getString(R.string.battery_avatar_average_daily_use,
                        Math.round(hour)));
            }
        } else {
            // A share of 1 or more hides the passive panel and draws the pie with the hour figure.
            setPassiveVisible(false);
            showWeeklyPie(percentage, googlePercentage, hour);
        }
    }

    /**
     * Show pie layout of weekly app percentage and daily average used
     * 
     * @param percentage App consumption percentage
     * @param averageTime Daily average time
     */
    private void showWeeklyPie(float percentage, float googlePercentage, float averageTime) {
        // 50 and above is HIGH, 10 up to below 50 is MEDIUM, and anything lower is LOW. For
        // example, 15 is MEDIUM and 9.6 is LOW.
        Level level = Level.LOW;
        if (percentage >= 50) {
            level = Level.HIGH;
        } else if (percentage < 50 && percentage >= 10) {
            level = Level.MEDIUM;
        }
        int averageDaily = Math.round(averageTime);
        averageDailyUseText.setText(activity.getString(R.string.battery_avatar_average_daily_use, averageDaily));
        // Both shares are rounded to whole percents against a total of 100 before the slices are
        // computed.
        View pieChart = buildPieChart(activity.getString(R.string.avatar_battery_weekly), Math.round(percentage),
                Math.round(googlePercentage), 100, level);
        // Appended to the pie container, so each inflateBody call adds one chart.
        weeklyPieLayout.addView(pieChart);
    }

    private void setPassiveVisible(Boolean isPassive) {
        // Shows exactly one of the two: the pie container or the passive panel.
        if (isPassive) {
            batteryContainer.setVisibility(View.GONE);
            passiveLayout.setVisibility(View.VISIBLE);
        } else {
            batteryContainer.setVisibility(View.VISIBLE);
            passiveLayout.setVisibility(View.GONE);
        }
    }

    private float computeYesterdayPercent(String pkgName, DailyAppAggDataAccess appAggDataAccess, long lastDay,
            Date endCompareDate) {

        // The package's drain since lastDay as a percent of all apps' drain over the same window.
        // The result is 0 when either value is zero or negative.
        float totalDrainYesterday = appAggDataAccess.getTotalAppDrainPower(new Date(lastDay), endCompareDate);
        float appPowerYesterday = appAggDataAccess
                .getTotalDrainPower(pkgName, new Date(lastDay), endCompareDate);
        float appPowerPercentageYesterday = 0.0f;
        if (totalDrainYesterday <= 0 || appPowerYesterday <= 0) {
            Logger.d("BatteryAvatarCard", "No yesterday drain data.");
        } else {
            appPowerPercentageYesterday = (appPowerYesterday / totalDrainYesterday) * 100;
        }
        return appPowerPercentageYesterday;
    }

    private float computePercent(String apkName, DailyAppAggDataAccess appAggDataAccess, Date compareDate,
            Date endCompareDate) {

        float appPowerPercentage = 0.0f;
        // Always measures the avatar's package. apkName names the group whose attributed drain is
        // compared against it.
        String pkgName = avatarActivity.redirectToStartScreen();
        // The share is the group drain from getTotalDrainPowerByAppName divided by
        // getAppDrainPower for the package, times 100. If either value is at or below 0, the
        // result is 0.
        float totalDrain = appAggDataAccess.getAppDrainPower(pkgName, compareDate, endCompareDate);
        float appPower = appAggDataAccess.getTotalDrainPowerByAppName(pkgName, apkName, compareDate,
                endCompareDate);
        if (totalDrain <= 0 || appPower <= 0) {
            Logger.d("BatteryAvatarCard", "No yesterday drain data.");
        } else {
            appPowerPercentage = (appPower / totalDrain) * 100;
        }
        return appPowerPercentage;
    }

    /**
     * Bind views of the battery card
     * 
     * @param inflater the inflater
     * @param avatarBody the body container
     */
    private void bindViews(LayoutInflater inflater, FrameLayout avatarBody) {
        // inflate with a root returns the root, so cardView is avatarBody itself and every lookup
        // below searches it.
        cardView = inflater.inflate(R.layout.battery_avatar_layout, avatarBody);
        weeklyPieLayout = (LinearLayout) cardView.findViewById(R.id.weekly_battery_pie);
        batteryContainer = (LinearLayout) cardView.findViewById(R.id.battery_container);
        consumptionTitleLayout = (LinearLayout) cardView.findViewById(R.id.battery_consumption_title_id);
        titleLine = cardView.findViewById(R.id.battery_title_horizontal_line_id);
        statusImage = (ImageView) cardView.findViewById(R.id.battery_consumption_status_image);
        statusText = (TextView) cardView.findViewById(R.id.battery_consumption_status_id);
        learnMoreText = (TextView) cardView.findViewById(R.id.battery_consumption_learn_more);
        passiveLayout = (ViewGroup) cardView.findViewById(R.id.battery_avatar_passive_layout);
        appPercentageText = (TextView) cardView.findViewById(R.id.avatar_battery_app_percentage_id);
        otherPercentageText = (TextView) cardView.findViewById(R.id.avatar_battery_other_percentage_id);
        googlePercentageText = (TextView) cardView.findViewById(R.id.avatar_battery_google_percentage_id);
        passiveTitleText = (TextView) cardView.findViewById(R.id.battery_avatar_passive_title);
        passiveLearnMoreText = (TextView) cardView.findViewById(R.id.battery_passive_learn_more);
        passiveContentText1 = (TextView) cardView.findViewById(R.id.battery_avatar_passive_content_1);
        passiveContentText2 = (TextView) cardView.findViewById(R.id.battery_avatar_passive_content_2);
        appLegendImage = (ImageView) cardView.findViewById(R.id.avatar_battery_app_legend_image);
        pieTitleText = (TextView) cardView.findViewById(R.id.avatar_battery_pie_title);
        averageDailyUseText = (TextView) cardView.findViewById(R.id.battery_avatar_average_daily_use_value);
        passivePlayButton = (SimpleImageButton) cardView.findViewById(R.id.battery_avatar_passive_play);
        // This explore button is made visible only by the passive branches of
        // showConsumptionStatus.
        passivePlayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.logEvent(ActivityType.BatteryAvatarCard, ActionType.EXPLORE_NEW_APPS);
                Intent intent = new Intent();
                // Opens the store app's asset browser by explicit class name. startActivity throws
                // ActivityNotFoundException if that activity is not present.
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                activity.startActivity(intent);
            }
        });

    }

    /**
     * Build a pie chart
     * 
     * @param title title of the chart
     * @param appValue the app value
     * @param googleValue the google value
     * @param totalValue total value
     * @return the pie chart view
     */
    private View buildPieChart(String title, int appValue, int googleValue, int totalValue, Level level) {
        // Values are fractions of totalValue: an app share of 15 and a preloaded share of 20 out
        // of 100 give 0.15, 0.20 and 0.65 for the rest.
        float appData = (appValue * 1.0f) / totalValue;
        float googleData = (googleValue * 1.0f) / totalValue;
        float otherData = ((totalValue - appValue - googleValue) * 1.0f) / totalValue;
        setupLearnMore(learnMoreText);
        PieDataSet ds1 = new PieDataSet("");
        PieChartConfig config = new PieChartConfig();
        pieTitleText.setVisibility(View.VISIBLE);
        // The level picks the app slice's colour, its legend swatch and the coloured headline. The
        // app slice is added first, so it is index 0 in both the data set and the config.
        switch (level) {
        case LOW:
            addPieSlice(appData, activity.getResources().getColor(R.color.green), true, ds1, config);
            appLegendImage.setImageResource(R.drawable.green_rect_shape);
            pieTitleText.setText(DataUsageUtils.coloredJoin(activity, R.string.avatar_battery_low_use_content,
                    R.string.avatar_battery_low_use, 0, R.color.green));
            break;
        case MEDIUM:
            addPieSlice(appData, activity.getResources().getColor(R.color.avatar_text_yellow), true, ds1, config);
            appLegendImage.setImageResource(R.drawable.light_yellow_rect_shape);
            pieTitleText.setText(DataUsageUtils.coloredJoin(activity, R.string.avatar_battery_medium_use_content,
                    R.string.avatar_battery_medium_use, 0, R.color.avatar_text_yellow));
            break;
        case HIGH:
            addPieSlice(appData, activity.getResources().getColor(R.color.grey_yellow), true, ds1, config);
            pieTitleText.setText(DataUsageUtils.coloredJoin(activity, R.string.avatar_battery_high_use_content,
                    R.string.avatar_battery_high_use, 0, R.color.grey_yellow));
            appLegendImage.setImageResource(R.drawable.grey_yellow_rect_shape);
            break;
        }
        // The preloaded and other slices follow in a fixed order, and values and colours pair by
        // position.
        addPieSlice(googleData, activity.getResources().getColor(R.color.gray), false, ds1, config);
        addPieSlice(otherData, activity.getResources().getColor(R.color.grey_blue), false, ds1, config);
        // Labels, values, percents and the legend are turned off in the chart itself; the text
        // views below show the numbers.
        config.setLabelColor(Color.BLACK);
        config.setShowLegend(false);
        config.setShowValues(false);
        config.setShowPercent(false);
        config.setShowLabels(false);
        // The other percent is totalValue minus the two rounded shares, matching the grey-blue
        // slice; for 15 and 20 it reads 65%.
        appPercentageText.setText(activity.getString(R.string.your_app_power) + " - " + appValue + "%");
        otherPercentageText.setText(activity.getString(R.string.other_apps_power) + " - "
                + (totalValue - appValue - googleValue) + "%");
        googlePercentageText.setText(activity.getString(R.string.google_service_power) + " - " + googleValue + "%");
        return ChartBuilder.buildChart(activity, ds1, config);

    }

    /**
     * add a pie slice to the pie chart
     * 
     * @param value the slice value
     * @param color the slice color
     * @param highlight not used
     * @param dataSet the data set
     * @param config the data config
     */
    private void addPieSlice(float value, int color, boolean highlight, PieDataSet dataSet, PieChartConfig config) {
        // Value and colour are appended together, so the data set and the slice list stay the same
        // length and aligned. The highlight argument is ignored.
        dataSet.addValue(value);
        SliceColor sliceColor = new SliceColor();
        sliceColor.setColor(color);
        config.addSlice(sliceColor);
    }

    /**
     * show the under construction view
     * 
     * @param inflater the inflater
     * @param avatarBody the body container
     * @param message the message, null to skip
     */
    private void showUnderConstruction(final LayoutInflater inflater, final FrameLayout avatarBody, final String message) {
        // Inflates into avatarBody without bindViews, so the battery view fields stay unset on
        // this path.
        final View cardView = inflater.inflate(R.layout.under_construction, avatarBody);
        final TextView tv = (TextView) cardView.findViewById(R.id.under_construction);
        // A null message keeps the text the layout defines.
        if (message != null) {
            tv.setText(message);
        }
    }

    @Override
    protected int getCardType() {
        // Card type 1 goes into every event the base class logs and into the saved subtype
        // choices.
        return 1;
    }

    @Override
    protected List<Integer> getOptionIds() {
        // The rule's subtypes are what finishCard saves; without a rule, null is saved.
        return batteryState != null ? batteryState.getSubTypes() : null;
    }

    @Override
    protected void onItsOkPressed() {
        // Options are applied before super.onItsOkPressed, so the rule's flags are set before
        // finishCard saves and pops. The title bar reset follows 300 ms later.
        applyBatteryOptions();
        super.onItsOkPressed();
        super.setIconState(0);
    }

    /**
     * apply battery options
     */
    private void applyBatteryOptions() {
        if (batteryState == null) {
            return;
        }
        final List<Integer> options = batteryState.getSubTypes();
        if (options == null) {
            return;
        }
        // Option 1 sets top-user-only and option 2 sets high-user-only; other ids are skipped. A
        // duplicate id sets the same flag again.
        for (int i = 0; i < options.size(); ++i) {
            final int optionId = options.get(i);
            switch (optionId) {
            case 1:
                batteryState.setTopUserOnly(true);
                break;
            case 2:
                batteryState.setHighUserOnly(true);
                break;
            default:
                continue;
            }
        }
    }

    /**
     * Set up a learn-more link
     * 
     * @param learnMoreTextView the view showing the link
     */
    private void setupLearnMore(TextView learnMoreTextView) {
        learnMoreTextView.setVisibility(View.VISIBLE);
        final String title = activity.getString(R.string.remote_security_learn_more_title);
        // The whole title becomes one clickable span, which opens the battery page in
        // WebviewActivity.
        final SpannableString ss = new SpannableString(title);
        final ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                EventLogger.logEvent(ActivityType.BatteryAvatarCard, ActionType.LEARN_MORE_PRESSED);
                final Intent intent = new Intent(avatarActivity, WebviewActivity.class);
                intent.setData(Uri.parse(WebviewActivity.PageType.AVATAR_BATTERY.toString()));
                activity.startActivity(intent);
            }
        };
        ss.setSpan(span1, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        learnMoreTextView.setText(ss);
        // Without LinkMovementMethod the TextView would not pass clicks on to the span.
        learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Battery consumption Pie chart level
    enum Level {
        /**
         * Colour band of the app slice, chosen in showWeeklyPie from the rounded-down thresholds
         * 10 and 50.
         */
        LOW, MEDIUM, HIGH
    }

}
