/*
 * Renders a launcher card that compares mobile data use in the current billing cycle with a plan
 * size and billing day read from preferences. On each resume, loadData reads usage sources into
 * the shared usageInfo summary and the wifi and cellular fields, and onLoadFinished then
 * classifies the plan into a PlanState and draws the card for that state. Drawing uses two
 * HorizontalEstimationTextView bars on a 0..1000 scale, one for data used against the plan and one
 * for days passed in the cycle, plus a forecast animation and Wi-Fi share bars for the user and
 * the community. Change flags set while loading tell the drawing step to clear stale forecast
 * segments. Plan setup and network setting actions are added at most once until hidden again.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;
import app.launcher.Settings2.CardType;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.HorizontalEstimationTextView;
import com.zenvolio.mobilemd.community.domain.CommunityGroupInfo;
import com.zenvolio.mobilemd.community.domain.CommunityGroupInfo.CommunityType;
import com.zenvolio.mobilemd.community.domain.CommunityGroupInfo.StatisticsType;
import com.zenvolio.mobilemd.community.domain.CommunityStatistics;
import com.zenvolio.mobilemd.ui.BillingPlanSettingActivity;

import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class DataUsageSummaryCard extends AsyncCard {

    /**
     * Plan classification chosen by updatePlanState. Each constant carries the string resource
     * shown as the plan description. LIMITED_PLAN_BAD carries -1 because setPlanDescription never
     * looks up a string for that state.
     */
    enum PlanState {
        PLAN_NOT_SET(R.string.data_usage_information_plan_not_available),
        LIMITED_PLAN_EXCEED(R.string.data_usage_information_exceed_monthly_threshold),
        LIMITED_PLAN_GOOD(R.string.data_usage_information_not_exceed_prediction),
        LIMITED_PLAN_BAD(-1),
        UNLIMITED_PLAN(R.string.data_usage_information_unlimited_plan),
        HAS_NO_PLAN(R.string.data_usage_information_you_have_no_data_plan);

        private int labelResId;
        private PlanState(int resId) {
            this.labelResId = resId;
        }
    }

    private static final String TAG = "DataUsageSummaryCard";
    
    /**
     * Action items added through addAction. Each stays null until first added. The paired flags
     * below record whether each one is currently shown, so repeated refreshes add at most one of
     * each; the hide methods clear the flags again.
     */
    private CardAction setupPlanItem;
    private CardAction changeSettingItem;

    private boolean setupPlanShown = false;
    private boolean changeSettingShown = false;

    /**
     * One instance reused across loads: updateUsage fills it in place during loadData, and every
     * rendering step and both forecast click handlers read it.
     */
    private DataUsageSummary usageInfo = new DataUsageSummary();
    /**
     * Last plan size seen, in MB, compared with the preference on each load to set planMbChanged.
     * It starts at 0, so a first load with no plan stored reports no change.
     */
    private long storedPlanMb;
    private int billingDay;
    /**
     * Used for the burning date and for the cycle start date in the unlimited label, with the
     * default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");

    private DataLimitViews views;
    private PlanState planState;
    private LinearLayout cardView;
    
    /**
     * Set in updateUsage when the plan, billing day or start-of-cycle usage differs from the
     * previous load; resetBarsIfChanged consumes them and clears all three together.
     */
    private boolean planMbChanged = false;
    private boolean billingDayChanged = false;
    private boolean cycleUsageChanged = false;
    /**
     * Value from DataUsageUtils.fetchEstimatedUsage for the cycle's start day; updateUsage adds it
     * to the usage since startDate to get the cycle total.
     */
    private long cycleUsage;

    /**
     * Cellular and wifi totals from DeviceHealthAggReader, read only by the user's Wi-Fi share
     * bar.
     */
    private long cellularUsage;

    private long wifiUsage;
    
    /**
     * Last billing day seen. It starts at 0 while the preference defaults to 1, so the first load
     * always sets billingDayChanged.
     */
    private long storedBillingDay;

    /**
     * Left empty; the card's content is built in populateBody.
     */
    protected void addContent(LayoutInflater inflater, LinearLayout linearLayout) {
    }

    protected boolean isSwipeable() {
        return false;
    }

    protected boolean isRefreshable() {
        return false;
    }

    @Override
    public String getTitle() {
        // The SIM country code is preferred and the default locale's country is the fallback;
        // either is combined with the default language to pick a currency.
        Locale dft = Locale.getDefault();
        String countryCode = DeviceInfo2.getSimCountryIso(activity);
        if (StringUtils.isEmpty(countryCode)) {
            countryCode = dft.getCountry();
        }
        Currency cur = null;
        try {
            // Currency.getInstance throws IllegalArgumentException for a country code it does not
            // know, which lands in the catch with cur still null, so the "$" fallback is used.
            cur = Currency.getInstance(new Locale(dft.getLanguage(), countryCode));
            // Currency.getInstance can return null for a country that has no currency; the default
            // locale is tried in that case.
            if (cur == null) {
                cur = Currency.getInstance(dft);
            }
        } catch (IllegalArgumentException e) {
            // country code not supported by Currency
            Logger.w(TAG, "get IllegalArgumentException, default one is not available either.");
        }
        String currency = "$";
        if (cur != null) {
            currency = cur.getSymbol();
            // Strips a leading country code from the symbol, compared case-insensitively by
            // upper-casing both. Example: symbol "US$" with country "us" becomes "$".
            if (!StringUtils.isEmpty(countryCode)
                    && currency.toUpperCase().startsWith(countryCode.toUpperCase())) {
                // remove country code
                currency = currency.substring(countryCode.length());
            }
        }
        // The symbol is repeated three times inside the parentheses, giving for example "($$$)".
        return activity.getString(R.string.data_usage_title_text) + "(" + currency + currency + currency
                + ")";
    }

    @Override
    protected void populateBody(LayoutInflater inflater, LinearLayout linearLayout) {
        // Inflated without a parent and then added to the card's container. bindViews must run
        // after this, because every lookup goes through cardView, and the listeners are then
        // attached to the bound views.
        cardView = (LinearLayout) inflater.inflate(R.layout.data_usage_card, null);
        linearLayout.addView(cardView);
        bindViews();
        setupNotifyCheckBox();
        setupWifiOffloadButton();
    }

    private void setupNotifyCheckBox() {
        views.notifyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so the saved value matches
                // what the user sees.
                boolean ison = ((CheckBox) v).isChecked();
                setNotifyExcessiveUsage(ison);
            }
        });
    }

    private void setupWifiOffloadButton() {
        views.wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataUsageSummaryCard.this.onWifiOffloadClick(v);
            }
        });
    }

    private void onWifiOffloadClick(View v) {
        // The button's label is its only state. The current text decides whether the five offload
        // areas are shown or hidden, and the label then switches to the opposite action. A label
        // matching neither string does nothing, which is why ensureWifiButtonText seeds it. The
        // event value is "1" for showing and "0" for hiding.
        String hide = ((Button)v).getText().toString();
        if(hide.equals(activity.getString(R.string.data_limit_show_wifi_offload))){
            setWifiOffloadState(View.VISIBLE, activity.getString(R.string.data_limit_hide_wifi_offload));
            EventLogger.logEvent(ActivityType.DataUsageSummaryCard,
                    ActionType.WIFI_USAGE, "1");
        } else if (hide.equals(activity.getString(R.string.data_limit_hide_wifi_offload))) {
            setWifiOffloadState(View.GONE, activity.getString(R.string.data_limit_show_wifi_offload));
            EventLogger.logEvent(ActivityType.DataUsageSummaryCard,
                    ActionType.WIFI_USAGE, "0");
        }
    }

    private void setWifiOffloadState(int visibility, String text) {
        setWifiOffloadAreasVisibility(visibility);
        views.wifiButton.setText(text);
    }

    /** 
     * save Reconmend excessive usage flag
     * 
     * @param checked
     *            The flag if Reconmend excessive usage
     */
    private void setNotifyExcessiveUsage(boolean checked) {
        // Writes under "notify_user_pref_key", the same key updateNotifyCheckBox reads back on
        // every refresh. commit writes synchronously, and the event is logged before the write.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        EventLogger.logEvent(ActivityType.DataUsageSummaryCard,
                ActionType.NOTIFY_EXCESSIVE_DATA_USAGE, String.valueOf(checked));
        edit.putBoolean("notify_user_pref_key", checked).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a plan size or billing day changed while the card was away
        // is picked up by updateUsage.
        startLoad();
    }

    
    @Override
    protected void loadData() {
        DeviceHealthAggReader reader = DeviceHealthAggReader.getInstance();
        reader.load(DeviceHealthAggReader.ReportType.DATA);
        cellularUsage = reader.getMobileUsage(30);
        wifiUsage = reader.getWifiUsage(30);
        // Writes into the shared usageInfo instance in place; refreshAll reads it together with
        // the two usage fields set just above.
        updateUsage(usageInfo);
    }
    
    @Override
    public void onLoadFinished() {
        refreshAll();
    }

    private void refreshAll() {
        // Order matters. updatePlanState assigns planState, and updatePlanView switches on it; run
        // the other way round, the first refresh would switch on a null state and throw
        // NullPointerException. ensureWifiButtonText runs first so the toggle starts from a known
        // label.
        ensureWifiButtonText();
        updateNotifyCheckBox(usageInfo);
        updatePlanState(usageInfo);
        updatePlanView(usageInfo);
    }

    private void updateNotifyCheckBox(DataUsageSummary usage) {
        String label = activity.getString(R.string.notify_user_id_text);
        views.notifyCheckBox.setText(label);
        // The checkbox is overwritten with the stored flag, which defaults to false, on every
        // refresh; the usage parameter is not read.
        boolean notifyUser = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                "notify_user_pref_key", false);
        views.notifyCheckBox.setChecked(notifyUser);
    }

    private void ensureWifiButtonText() {
        // The concatenation turns the CharSequence into a String for the comparison. Only an empty
        // label is replaced, so a show or hide choice survives later refreshes.
        if("".equals(""+views.wifiButton.getText())) {
            views.wifiButton.setText(activity.getString(R.string.data_limit_show_wifi_offload));
        }
    }

    private void updatePlanView(DataUsageSummary usage) {
        // Chooses the bar scale by plan state. Without a usable limit (unlimited, no plan, not
        // set), the data bar is drawn against eight times the usage, so it sits at 125 of 1000.
        // With zero usage the total becomes 1000, so the bar is 0 and the division has a nonzero
        // divisor.
        switch (planState) {
        case UNLIMITED_PLAN: {
            long mobileUsage = usage.getUsedDataUsageInBillingCycle();
            long dailyUsage = mobileUsage == 0 ? 1000 : 8 * mobileUsage;
            drawEstimateBars(getFormattedString(R.string.data_usage_title_unlimited, DataUsageUtils.splitSizeUnit(mobileUsage)), mobileUsage, dailyUsage);
            // Each case sets the forecast button's visibility after drawEstimateBars, overriding
            // the usage-based visibility set there. PLAN_NOT_SET therefore shows the button even
            // with zero usage.
            views.forecastButton.setVisibility(View.GONE);
        }
            break;
        case HAS_NO_PLAN: {
            long mobileUsage = usage.getUsedDataUsageInBillingCycle();
            long dailyUsage = mobileUsage == 0 ? 1000 : 8 * mobileUsage;
            drawEstimateBars(getFormattedString(R.string.data_usage_title_no_plan, DataUsageUtils
                    .formatBytes(mobileUsage)), mobileUsage, dailyUsage);
            views.forecastButton.setVisibility(View.GONE);
        }
            break;
        case LIMITED_PLAN_EXCEED: {
            long mobileUsage = usage.getUsedDataUsageInBillingCycle();
            // Current and total are both the usage, so the data bar fills to 1000. Math.abs gives
            // the overage, for example a 1000 MB limit and 1200 MB used give 200 MB.
            long overDataUsage = Math.abs(usage.getMonthlyBytesLimit() - mobileUsage);
            drawEstimateBars(getFormattedString(R.string.data_usage_title_exceed, DataUsageUtils
                    .formatBytes(mobileUsage), DataUsageUtils.formatBytes(overDataUsage)),
                    mobileUsage, mobileUsage);
            views.forecastButton.setVisibility(View.GONE);
        }
            break;
        case PLAN_NOT_SET: {
            long mobileUsage = usage.getUsedDataUsageInBillingCycle();
            long dailyUsage = mobileUsage == 0 ? 1000 : 8 * mobileUsage;
            drawEstimateBars(getFormattedString(R.string.data_usage_title_no_plan, DataUsageUtils
                    .formatBytes(mobileUsage)), mobileUsage, dailyUsage);
            views.forecastButton.setVisibility(View.VISIBLE);
        }
            break;
        // Both limited states scale the data bar against the plan's byte limit through
        // updateUsageOnlyPlan.
        case LIMITED_PLAN_BAD:
        case LIMITED_PLAN_GOOD:
            updateUsageOnlyPlan(usage);
            views.forecastButton.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        // The Wi-Fi share bars are refreshed whatever the plan state is.
        setupWifiOffloadButtonText();
    }

    private void setReminderVisibility(int visibility) {
        // Like the other visibility helpers, this looks its view up through cardView, so
        // populateBody must already have run.
        LinearLayout reminderAndCheckBoxArea = (LinearLayout) cardView
                .findViewById(R.id.reminder_and_checkbox_area);
        reminderAndCheckBoxArea.setVisibility(visibility);
    }

    private void setWifiOffloadAreasVisibility(int visibility) {
        // applies to wifi_offload_area_1 .. wifi_offload_area_5
        for (int i = 1; i <= 5; i++) {
            // Ids are resolved by name at runtime through getIdentifier, so the layout must define
            // all five ids.
            int id = activity.getResources().getIdentifier("wifi_offload_area_" + i, "id",
                    activity.getPackageName());
            View area = cardView.findViewById(id);
            area.setVisibility(visibility);
        }
    }

    private void setWarningVisibility(int visibility) {
        LinearLayout warning = (LinearLayout) cardView.findViewById(R.id.data_limit_warning_id_parent);
        warning.setVisibility(visibility);
    }

    private void setBurningViewsVisibility(int visibility) {
        // The burning date and daily threshold rows are shown only for LIMITED_PLAN_BAD, and
        // updatePlanState hides them before classifying.
        views.burningDateContainer.setVisibility(visibility);
        views.dailyUsageContainer.setVisibility(visibility);
    }

    /** Clears the forecast parts of both bars when the plan, billing day or cycle usage changed */
    private void resetBarsIfChanged(HorizontalEstimationTextView bar1, HorizontalEstimationTextView bar2) {
        // Clearing the segments keeps a forecast drawn under an old plan, billing day or usage
        // from staying on screen. The flags are reset here, so the clearing happens once per
        // change. It runs from drawEstimateBars after the current values are set, and every plan
        // state reaches that method.
        if(planMbChanged || billingDayChanged || cycleUsageChanged){
            bar1.setSecondValue(0, "");
            bar2.setSecondValue(0, "");
            planMbChanged = false;
            billingDayChanged = false;
            cycleUsageChanged = false;
        }
    }

    /**
     * Draws the data bar and the date bar on a 0..1000 scale and rebinds the forecast button.
     * Example: 300 MB used of 1000 MB gives b1 = 300, and day 10 of a 30-day cycle gives b2 = 333.
     */
    private void drawEstimateBars(String title, long currentValue, long totalValue) {
        final HorizontalEstimationTextView bar1 = (HorizontalEstimationTextView) cardView
                .findViewById(R.id.estimate_view);
        // totalValue maps to 1000 on the bar, so currentValue is expressed in thousandths of it.
        final int b1CurrentValue = (int) Math.ceil(1000 * currentValue / totalValue);
        int b2CurrentValue = (int) Math.ceil(usageInfo.getCycleDay() * 1000
                / usageInfo.getTotalDays());
        long scaleTotalValue = totalValue * 1000;
        bar1.setCurrentValue((int) Math.min(b1CurrentValue, scaleTotalValue), title);
        final HorizontalEstimationTextView bar2 = (HorizontalEstimationTextView) cardView
                .findViewById(R.id.estimate_view2);
        bar2.setDisplayTringle(true);
        bar2.setCurrentValue(b2CurrentValue,
                String.format(activity.getString(R.string.data_limit_billing_cycle_date),getBillingCycleEndDate()));
        
        // Runs after both current values are set, so only the forecast parts are cleared.
        resetBarsIfChanged(bar1, bar2);

        // Hidden when nothing is used yet, since the forecast is extrapolated from usage;
        // updatePlanView may override this afterwards.
        views.forecastButton.setVisibility(currentValue <= 0 ? View.GONE : View.VISIBLE);
        // setOnClickListener replaces the previous listener, so each click uses the b1 and b2
        // captured by the latest draw.
        views.forecastButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.logEvent(ActivityType.DataUsageSummaryCard,
                        ActionType.FORECAST_PRESSED);
                // Room left on each bar. Trace: b1 = 300 and b2 = 333 leave 700 and 667; since 700
                // is not less than 667, computeForecast takes the days branch and gives {667 * 300
                // / 333 = 600, 667}.
                int difPercentage = 1000 - b1CurrentValue;
                int difBillDate = 1000 - b2CurrentValue;
                int[] endData = new int[2];
                computeForecast(b1CurrentValue, b2CurrentValue, difPercentage, difBillDate, endData);
                
                // Both animators run in parallel from 0 to their end value over 2000 ms with
                // linear timing, growing each bar's forecast part.
                ValueAnimator animator = ValueAnimator.ofInt(new int[] {
                        0,
                        endData[0]
                }).setDuration(2000);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int secondPart = (Integer) animator.getAnimatedValue();
                        bar1.setSecondValue(secondPart, "");
                    }

                });
                animator.start();
                
                ValueAnimator animator2 = ValueAnimator.ofInt(new int[] {
                        0,
                        endData[1]
                }).setDuration(2000);
                animator2.setInterpolator(new LinearInterpolator());
                animator2.addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int secondPart = (Integer) animator.getAnimatedValue();
                        bar2.setSecondValue(secondPart, "");
                        // Until the animation reaches its end value, the label shows the
                        // forecasting text. At the end it shows the estimated run-out date when
                        // the forecast days of data left are fewer than the days to the cycle end
                        // and the plan is limited (threshold not -1, -2 or 0); otherwise it shows
                        // the billing cycle end date. Example: remaining 23 with 30 total days on
                        // day 10 compares 23 < 19, so the cycle end date is shown.
                        String format = secondPart == endData[1] ? usageInfo
                                .getRemainingDaysInCycle() < (usageInfo.getTotalDays()
                                - usageInfo.getCycleDay() - 1)
                                && usageInfo.getMonthlyThreshold() != -1
                                && usageInfo.getMonthlyThreshold() != -2
                                && usageInfo.getMonthlyThreshold() != 0 ? String.format(
                                activity.getString(R.string.data_limit_estimated_cycle_date),
                                getEstimatedCycleEndDate())
                                : String.format(
                                        activity.getString(R.string.data_limit_billing_cycle_date),
                                        getBillingCycleEndDate())
                                : activity.getString(R.string.data_limit_forecasting);
                        bar2.setCurrentValue(b2CurrentValue, format);
                    }

                });
                animator2.start();
                
            }
        });
    }

    /**
     * Fills out[0] with the forecast length for the data bar and out[1] with the forecast length
     * for the date bar, both on the 0..1000 scale. Each is extended at the current usage rate
     * until one bar becomes full. The out array must have at least two slots. If passedData or passedDay is
     * negative, out is left untouched, so the caller's zeros are used.
     */
    private void computeForecast(int passedData, int passedDay, int leftData, int leftDay, int[] out) {
        Logger.d(TAG, "passedData = " + passedData + " passedDay = " + passedDay + " leftData = " + leftData
                + " leftDay = " + leftDay);
        if (passedData < 0 || passedDay < 0) {
            Logger.v(TAG, "passedData or passedDay is less than 0.");
        } else if (leftData > 0 && leftDay > 0 && !(passedData == 0 && passedDay == 0)) {
            // No data used: the data bar gets no forecast and the date bar fills. Example:
            // passedData = 0 and passedDay = 200 give {0, 800}.
            if (passedData == 0) {
                // no data used yet
                out[0] = passedData;
                out[1] = leftDay;
            } else if (passedDay == 0) {
                // no day of the cycle passed yet
                out[0] = leftData;
                out[1] = leftData;
            } else {
                // Data runs out first: the data bar fills and the day bar advances in the same
                // ratio. Example: passedData = 600 and passedDay = 300 give leftData = 400 and leftDay = 700, so out =
                // {400, 400 * 300 / 600 = 200}.
                if (leftData < leftDay) {
                    out[0] = leftData;
                    out[1] = leftData * passedDay / passedData;
                } else {
                    // Days run out first: the day bar fills and the data bar advances in
                    // proportion. Example: passedData = 200 and passedDay = 500 give leftData = 800 and leftDay = 500,
                    // so out = {500 * 200 / 500 = 200, 500}.
                    out[0] = leftDay * passedData / passedDay;
                    out[1] = leftDay;
                }
            }
        } else {// data or days used up, or nothing passed yet
            // Reached when leftData or leftDay is zero or less, or when both passed values are
            // zero. Example: passedData = 1000 gives leftData = 0, so out[0] = 0 and out[1] =
            // leftDay; both zero give {1000, 1000}.
            out[0] = leftData;
            out[1] = leftDay;
        }

    }

    private String getBillingCycleEndDate() {
        // Adds totalDays - cycleDay - 1 days to the end date stored in usageInfo, which is the
        // load time. Example: day 10 of a 30-day cycle adds 19 days. A new formatter is made on
        // each call.
        Date endDateOfCycle = DateUtil.addDays(usageInfo.getEndDate(),
                usageInfo.getTotalDays() - usageInfo.getCycleDay() - 1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String endDate = dateFormat.format(endDateOfCycle);
        Logger.d(TAG, " actual end of billing cycle date " + endDate);
        return endDate;
    }
    
    private String getEstimatedCycleEndDate() {
        // Today plus the forecast days of data left at the past daily average, that is, the day
        // the plan is expected to run out. The count is cast to int.
        Date endDateOfCycle = DateUtil.addDays(new Date(), (int)usageInfo.getRemainingDaysInCycle());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String endDate = dateFormat.format(endDateOfCycle);
        Logger.d(TAG, " estimated end of billing cycle date " + endDate);
        return endDate;
    }

    private void updateUsageOnlyPlan(DataUsageSummary usage) {
        long mobileUsage = usage.getUsedDataUsageInBillingCycle();
        long totalData = usage.getMonthlyBytesLimit();
        // leftData is clamped to 0 once usage reaches or passes the limit. Example: a 1000 MB plan
        // with 300 MB used leaves 700 MB.
        long leftData = totalData > mobileUsage ? totalData - mobileUsage : 0;
        drawEstimateBars(getFormattedString(R.string.data_usage_title, DataUsageUtils
                .formatBytes(mobileUsage), DataUsageUtils.formatBytes(leftData)), mobileUsage,
                totalData);
    }

    private void setupWifiOffloadButtonText() {
        // Fills the user's and the community's Wi-Fi share bars despite the method's name. The
        // user bar uses the wifi and cellular fields from loadData.
        final HorizontalEstimationTextView selfPercentage = (HorizontalEstimationTextView) cardView.findViewById(R.id.self_percentage);
        selfPercentage.setPartColors(activity.getResources().getColor(R.color.dark_green), Color.WHITE,
                activity.getResources().getColor(R.color.light_blue));
        int percentageNum = 0;
        long totalUsage = wifiUsage + cellularUsage;
        if (totalUsage != 0) {
            // Example: 3 GB over Wi-Fi and 1 GB cellular give 1000 * 3 / 4 = 750 on the bar and
            // "(75%)" in the label. With both zero, the third color becomes transparent and the
            // learning text is shown at 0.
            percentageNum = (int) Math.ceil(1000 * wifiUsage / totalUsage);
            final int wifiUsagePercentage = (int) (wifiUsage * 100.0 / totalUsage);
            final String selfPercentageText = activity.getString(R.string.wi_fi_connection) + " (" + wifiUsagePercentage + "%)";
            selfPercentage.setCurrentValue(percentageNum, selfPercentageText);
        } else {
            selfPercentage.setPartColors(activity.getResources().getColor(R.color.dark_green), Color.WHITE,
                    activity.getResources().getColor(R.color.md__transparent));
            selfPercentage.setCurrentValue(percentageNum, activity.getString(R.string.learning_about_user_usage_pattern));
        }
        //set community percentage
        CommunityGroupInfo cgi = new CommunityGroupInfoDataAccess().load();
        int communityUsagePercentage = 0;
        int communityUsagePercentageNum = 0;
        if (cgi != null) {
            final CommunityStatistics communityWifiUsagePercentage =
                    cgi.getCommunityStatistics(
                            CommunityType.all, StatisticsType.wifiUsagePercentage);
            if (communityWifiUsagePercentage != null) {
                // Example: a value of 0.42 gives 42 for the label and 420 on the 0..1000 bar.
                communityUsagePercentage =
                        (int) (communityWifiUsagePercentage.getValue() * 100);
                communityUsagePercentageNum =
                        (int) Math.ceil(communityWifiUsagePercentage.getValue() * 100 * 1000
                                / 100);
            }
        }
        HorizontalEstimationTextView communityPercentage = (HorizontalEstimationTextView) cardView
                .findViewById(R.id.community_percentage);
        communityPercentage.setPartColors(activity.getResources().getColor(R.color.dark_green),
                Color.WHITE, activity.getResources().getColor(R.color.light_blue));
        // The test uses the whole-percent value, so a statistic under one percent also shows the
        // learning text.
        if (communityUsagePercentage != 0) {
            final String communityPercentageText = activity.getString(R.string.wi_fi_connection) + " (" + communityUsagePercentage + "%)";
            communityPercentage.setCurrentValue(communityUsagePercentageNum, communityPercentageText);
        } else {
            communityPercentage.setPartColors(activity.getResources().getColor(R.color.dark_green),
                    Color.WHITE, activity.getResources().getColor(R.color.md__transparent));
            communityPercentage.setCurrentValue(communityUsagePercentageNum, activity.getString(R.string.learning_about_user_usage_pattern));
        }
    }

    private void bindViews() {
        // The holder is created once, but its references are reassigned on every call so they
        // point into the current cardView.
        if (views == null) {
            views = new DataLimitViews();
        }
        views.informationContainer = (ViewGroup) cardView.findViewById(R.id.data_limit_information);
        views.burningDateContainer = (ViewGroup) cardView
                .findViewById(R.id.data_limit_burning_date);
        views.dailyUsageContainer = (ViewGroup) cardView.findViewById(R.id.data_limit_daily_usage);
        views.burningDateText = (TextView) cardView
                .findViewById(R.id.tv_data_limit_burning_date_data);
        views.dailyThresholdText = (TextView) cardView
                .findViewById(R.id.tv_data_limit_data_usage_daily_threshold_data);
        views.yesterdayUsageLabel = (TextView) cardView
                .findViewById(R.id.tv_data_limit_yesterday_usage);
        views.yesterdayUsageText = (TextView) cardView
                .findViewById(R.id.tv_data_limit_yesterday_usage_data);
        views.notifyCheckBox = (CheckBox) cardView.findViewById(R.id.notify_user_id);
        views.forecastButton = (Button) cardView.findViewById(R.id.forecast_usage_button);
        views.wifiButton = (Button) cardView.findViewById(R.id.show_hide_wifi_button);

        // The legend dots are recolored to match the bars: used and cellular light blue, forecast
        // dark blue, Wi-Fi dark green. Their drawables must be GradientDrawable for the casts
        // below.
        ImageView usedLegend = (ImageView) cardView.findViewById(R.id.used_legend);
        ImageView forecastLegend = (ImageView) cardView.findViewById(R.id.forecast_legend);
        ImageView wifiLegend = (ImageView) cardView.findViewById(R.id.wifi_legend);
        ImageView cellularLegend = (ImageView) cardView.findViewById(R.id.cellular_legend);
        ((GradientDrawable) usedLegend.getDrawable()).setColor(titleView.getResources().getColor(
                R.color.light_blue));
        ((GradientDrawable) forecastLegend.getDrawable()).setColor(titleView.getResources().getColor(
                R.color.dark_blue));
        ((GradientDrawable) wifiLegend.getDrawable()).setColor(titleView.getResources().getColor(
                R.color.dark_green));
        ((GradientDrawable) cellularLegend.getDrawable()).setColor(titleView.getResources().getColor(
                R.color.light_blue));
    }

    class DataLimitViews {
        ViewGroup informationContainer;
        ViewGroup burningDateContainer;
        ViewGroup dailyUsageContainer;
        TextView burningDateText;
        TextView dailyThresholdText;
        TextView yesterdayUsageLabel;
        TextView yesterdayUsageText;
        CheckBox notifyCheckBox;
        Button forecastButton;
        Button wifiButton;

        private DataLimitViews() {
        }
    }

    private void updatePlanState(DataUsageSummary usage) {
    	// Every optional area is hidden first, so each branch only turns on what its state needs.
    	setWarningVisibility(View.GONE);
        setBurningViewsVisibility(View.GONE);
        setReminderVisibility(View.GONE);

        // The monthly threshold is the plan size in MB from preferences, and -2, -1 and 0 are
        // tested before any limited-plan logic.
        if (-2L == usage.getMonthlyThreshold()) {
            hideChangeSettingItem(changeSettingItem);
            planState = PlanState.HAS_NO_PLAN;
            setPlanDescription(planState);
            views.yesterdayUsageText.setText(DataUsageUtils.formatBytesPrecise(usage
                    .getDailyUsageLimit()));
            // Adds the setup action only if it is not already shown, so repeated refreshes keep a
            // single item.
            if (!setupPlanShown) {
                setupPlanItem = addAction(R.drawable.icon_setup,
                        activity.getString(R.string.set_data_plan_button), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                EventLogger.logEvent(ActivityType.DataUsageSummaryCard,
                                        ActionType.SETUP_DATA_PLAN_PRESSED);
                                // Opens BillingPlanSettingActivity by an explicit class name with
                                // ACTION_MAIN.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.setClassName(activity,
                                        BillingPlanSettingActivity.class.getName());
                                activity.startActivity(intent);
                            }
                        });
                setupPlanShown = true;
            }
        } else if (-1L == usage.getMonthlyThreshold()) {
            planState = PlanState.UNLIMITED_PLAN;
            hideSetupItem(setupPlanItem);
            hideChangeSettingItem(changeSettingItem);
            setPlanDescription(planState);
            // For an unlimited plan the row label is replaced by total-usage-since text formatted
            // with the cycle start date.
            views.yesterdayUsageLabel
                    .setText(String.format(activity.getString(R.string.data_limit_total_usage_since),
                            dateFormat.format(usage.getStartDate())));
            views.yesterdayUsageText.setText(DataUsageUtils.formatBytesPrecise(usage
                    .getDailyUsageLimit()));
        } else if (0L == usage.getMonthlyThreshold()) {
            hideChangeSettingItem(changeSettingItem);
            planState = PlanState.PLAN_NOT_SET;
            setPlanDescription(planState);
            views.yesterdayUsageText.setText(DataUsageUtils.formatBytesPrecise(usage
                    .getDailyUsageLimit()));
            if (!setupPlanShown) {
                setupPlanItem = addAction(R.drawable.icon_setup,
                        activity.getString(R.string.set_data_plan_button), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                EventLogger.logEvent(ActivityType.DataUsageSummaryCard,
                                        ActionType.SETUP_DATA_PLAN_PRESSED);
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.setClassName(activity,
                                        BillingPlanSettingActivity.class.getName());
                                activity.startActivity(intent);
                            }
                        });
                setupPlanShown = true;
            }
        } else {
            // A limited plan is over when the cycle total is above the plan's byte limit; the
            // warning area and the network settings action are shown.
            if (usage.isExceedMonthThreshold()) {
                planState = PlanState.LIMITED_PLAN_EXCEED;
                setWarningVisibility(View.VISIBLE);
                hideSetupItem(setupPlanItem);
                views.yesterdayUsageText.setText(DataUsageUtils.formatBytesPrecise(usage
                        .getDailyUsageLimit()));
                showWarning(usage.getUsedDataUsageInBillingCycle(), usage.getMonthlyBytesLimit());
                if (!changeSettingShown) {
                    changeSettingItem = addAction(R.drawable.sys_hd_others,
                            activity.getString(R.string.change_data_setting), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EventLogger.logEvent(ActivityType.DataUsageSummaryCard,
                                            ActionType.MOBILE_NETWORK_SETTINGS_PRESSED);
                                    try {
                                        // Tries the phone app's mobile network settings screen by
                                        // explicit component. If it does not resolve, it falls
                                        // back to the network operator settings action aimed at
                                        // another phone component. Any exception from either
                                        // launch becomes a short toast and a log entry.
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setClassName("com.android.phone", "com.android.phone.MobileNetworkSettings");
                                        PackageManager pm = activity.getPackageManager();
                                        ResolveInfo info = pm.resolveActivity(intent,
                                                PackageManager.MATCH_DEFAULT_ONLY);
                                        if (info != null) {
                                            activity.startActivity(intent);
                                        } else {
                                            Intent networkIntent = new Intent(
                                                    "android.settings.NETWORK_OPERATOR_SETTINGS");
                                            networkIntent
                                                    .setComponent(new ComponentName(
                                                            "com.android.phone",
                                                            "com.android.phone.Settings"));
                                            activity.startActivity(networkIntent);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(
                                                activity,
                                                R.string.change_data_setting_fail,
                                                Toast.LENGTH_SHORT).show();
                                        Logger.e(TAG, "Exception in change_data_setting", e);
                                    }
                                }
                            });
                    changeSettingShown = true;
                }
            } else {
                // Under the limit: the reminder area is shown, and the plan is BAD when the past
                // daily average exceeds what remains per day.
                setReminderVisibility(View.VISIBLE);
                if (usage.isExceedPredictionConsumption()) {
                    planState = PlanState.LIMITED_PLAN_BAD;
                    setBurningViewsVisibility(View.VISIBLE);
                    // Today plus the forecast days of data left. Example: 23 days left at the
                    // current rate gives a date 23 days from today.
                    Date burningDate = DateUtil.daysFromToday((int) usage.getRemainingDaysInCycle());
                    views.burningDateText.setText(dateFormat.format(burningDate));
                    views.dailyThresholdText.setText(DataUsageUtils
                            .formatBytesPrecise(usage.getRecommendAverageDailyUsage()));
                    views.yesterdayUsageText.setText(DataUsageUtils.formatBytesPrecise(usage
                            .getDailyUsageLimit()));
                } else {
                    planState = PlanState.LIMITED_PLAN_GOOD;
                    views.yesterdayUsageText.setText(DataUsageUtils.formatBytesPrecise(usage
                            .getDailyUsageLimit()));
                }
                hideSetupItem(setupPlanItem);
                hideChangeSettingItem(changeSettingItem);
            }
            // For LIMITED_PLAN_BAD, setPlanDescription does nothing.
            setPlanDescription(planState);
        }
    }

    private void hideSetupItem(CardAction setupPlanItem2) {
        // The item is hidden only if it was created. The flag is cleared so the next state that
        // needs the item adds a new one; the parameter shadows the field, and the field keeps its
        // reference.
        if (setupPlanItem2 != null) {
            setupPlanItem2.hide();
            setupPlanShown = false;
        }
    }

    private void hideChangeSettingItem(CardAction changeSettingItem2) {
        if (changeSettingItem2 != null) {
            changeSettingItem2.hide();
            changeSettingShown = false;
        }
    }

    private void setPlanDescription(PlanState state) {
        // LIMITED_PLAN_BAD has no string resource, so the previous description text stays in
        // place.
        if (state != PlanState.LIMITED_PLAN_BAD) {
            TextView information = (TextView) cardView.findViewById(R.id.tv_data_limit_information);
            information.setText(activity.getString(state.labelResId));
        }
    }

    private void showWarning(long mobileUsage, long totalData) {
        setWarningVisibility(View.VISIBLE);
        TextView warning = (TextView) cardView.findViewById(R.id.tv_data_limit_warning);
        // The second figure is the overage: usage minus the plan's bytes, for example 1200 MB -
        // 1000 MB = 200 MB.
        warning.setText(String.format(activity.getResources().getString(R.string.data_usage_warning), DataUsageUtils.formatBytesPrecise(totalData),DataUsageUtils.formatBytesPrecise(mobileUsage - totalData)));
    }
    /**
     * Computes the cycle figures into usage. Example in MB for readability: a 1000 MB plan on day
     * 10 of 30 (daysGone 10, daysLeft 20) with 300 MB used is under the limit. That leaves 700 MB,
     * a past average of 30 per day and an allowance of 35 per day, so the prediction is not
     * exceeded. It also gives remainingDaysInCycle 700 / 30 = 23 and a recommended daily 35.
     */
    private void updateUsage(DataUsageSummary usage) {
        Date endDate = new Date();
        
        // The default 0 means not set; the stored values -1 and -2 are further sentinels that
        // updatePlanState tests.
        long totalPlanInMb = PrefsUtil.getLong(activity, "data_billing_plan_in_m", 0L);
        if (totalPlanInMb != storedPlanMb) {
            planMbChanged = true;
            storedPlanMb = totalPlanInMb;
        }
        
        billingDay = PrefsUtil.getInt(activity, "data_billing_plan_day", 1);
        if (billingDay != storedBillingDay) {
            billingDayChanged = true;
            storedBillingDay = billingDay;
        }
        // The sentinel plan values turn into zero or negative byte limits here; updatePlanState
        // tests the MB sentinels before any limited-plan logic reads these bytes.
        long totalData = totalPlanInMb * 1024 * 1024;
        int daysLeft = DateUtil.remainingDaysInCycle(billingDay, endDate);
        int daysGone = DateUtil.elapsedDaysInCycle(billingDay, endDate);

        Date startDate = DataUsageUtils.startOfPeriod(endDate, billingDay);
        Date beginDayOfCurrentBillingCycle = DataUsageUtils.dayStart(endDate, billingDay);
        long billingCycleUsageBeginDay = DataUsageUtils.fetchEstimatedUsage(activity,
                beginDayOfCurrentBillingCycle);
        // A different start-of-cycle figure marks the cycle usage as changed, so
        // resetBarsIfChanged clears stale forecasts.
        if(billingCycleUsageBeginDay != cycleUsage){
            cycleUsageChanged = true;
            cycleUsage = billingCycleUsageBeginDay;
        }
        //get data usage from startDate until now
        long billingCycleUsageCurrentDay = getMobileBytesBetween(startDate,
                endDate);
        long totalMobileUsage = cycleUsage + billingCycleUsageCurrentDay;
        Logger.d(TAG,
                "totalMobileUsage is " + totalMobileUsage + " since " + startDate);

        //get yesterday data usage
        Date yesterday = DateUtil.daysBefore(new Date(), 1);
        DailyOverallAggDataAccess appUsageTracker = DailyOverallAggDataAccess.getInstance(activity);
        // Totals from yesterday to now; element 1 is taken as mobile usage, stored as the daily
        // usage limit and shown in the yesterday row.
        Long[] usageTotal = appUsageTracker.getDataUsageTotals(yesterday, endDate);
        long yesterdayMobileUsage = usageTotal[1];
        Logger.d(TAG, "yesterdayMobileUsage is " + yesterdayMobileUsage);

        // The plan size in MB goes to the middle parameter and the plan bytes to the third, which
        // is what the comparison uses.
        boolean isExceedMonthThreshold = isOverMonthlyThreshold(totalMobileUsage,
                totalPlanInMb, totalData);
        long remainingDaysInCycle = 0;
        long averageDailyUsageLimit = 0;
        long passedAverageDailyUsage = 0;

        boolean isExceedPredictionConsumption = false;
        if (!isExceedMonthThreshold) {
            // left data usage in this month
            long leftDataUsage = totalData - totalMobileUsage;
            // On the first day of the cycle the whole usage counts as one day's average, which
            // keeps the division below from dividing by zero.
            if (daysGone == 0) {
                passedAverageDailyUsage = totalMobileUsage;
            } else {
                passedAverageDailyUsage = totalMobileUsage / daysGone;
            }
            int totalDays = daysGone + daysLeft;
            // With no days left, the allowance compares as 0, so any positive past average counts
            // as exceeding.
            isExceedPredictionConsumption = passedAverageDailyUsage > (daysLeft != 0 ? leftDataUsage
                    / daysLeft
                    : 0);
            // A zero average falls back to the days left, since no run-out can be extrapolated.
            remainingDaysInCycle = passedAverageDailyUsage != 0 ?
                    leftDataUsage / passedAverageDailyUsage
                    : daysLeft;
            averageDailyUsageLimit = daysLeft == 0 ? 0 : leftDataUsage / daysLeft;
        }

        // All results are written back at once. The threshold is stored in MB so that the sentinel
        // tests in updatePlanState match.
        usage.setTotalDays(daysLeft + daysGone);
        usage.setCycleDay(daysGone);
        usage.setExceedMonthThreshold(isExceedMonthThreshold);
        usage.setExceedPredictionConsumption(isExceedPredictionConsumption);
        usage.setUsedDataUsageInBillingCycle(totalMobileUsage);
        usage.setRemainingDaysInCycle(remainingDaysInCycle);
        usage.setRecommendAverageDailyUsage(averageDailyUsageLimit);
        usage.setDailyUsageLimit(yesterdayMobileUsage);
        usage.setMonthlyThreshold(totalPlanInMb);
        usage.setMonthlyBytesLimit(totalData);
        usage.setEndDate(endDate);
        usage.setStartDate(startDate);
        usage.setPassedAverageDailyUsage(passedAverageDailyUsage);

        Logger.d(TAG, usage.toString());

    }

    private long getMobileBytesBetween(Date startDate, Date endDate) {
        float u = BillingPlanAssessService.getDataUsageMb(startDate, endDate);
        // Converts the MB figure to bytes; the cast drops any fraction of a byte.
        return (long) (u * 1024 * 1024);
    }

    private boolean isOverMonthlyThreshold(long mobileUsage, long monthlyBytesLimit,
            long monthlyThreshold) {
        Logger.d(TAG, "monthly threshold is " + monthlyThreshold);
        
        // True only when usage is strictly above the third argument, so usage exactly at the limit
        // is not over. The middle argument is not read.
        return mobileUsage > monthlyThreshold;
    }

    @Override
    protected CardType getHelpKey() {
        return CardType.dataCard;
    }

}
