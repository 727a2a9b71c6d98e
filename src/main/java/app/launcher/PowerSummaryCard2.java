/*
 * A home-screen card that estimates when the battery will run out and lets the user drag a slider
 * to see how charging for that many minutes would push the end time back. loadData gets a
 * PowerEstimation and picks a usage pattern, either the saved one or the estimate's own.
 * refreshChargeUi then sets the slider thumb and range and redraws at progress 0. Slider moves,
 * taps on the battery area and battery events all end in updateForProgress. That method reads the
 * shared fields estimate, pattern, drainRate and percentPerUnit and updates the battery level, end
 * time and day labels.
 */
package app.launcher;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;
import app.launcher.Settings2.CardType;
import app.launcher.PowerEstimator.TimeWindow;
import app.launcher.StickyNotificationManager.StickyCategory;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.BatteryView;
import com.zenvolio.mobilemd.sticky.MobieStickyService;

import java.util.Calendar;

public class PowerSummaryCard2 extends AsyncCard implements
        SeekBar.OnSeekBarChangeListener, BatteryStatusListener {

    /**
     * Indexed by the day offset that updateDateLabel computes: 0 is today, 1 tomorrow, 2 the day
     * after. Larger offsets use a formatted "x days later" string instead.
     */
    private static final int[] DAY_LABELS = {
            R.string.day_of_week_today,
            R.string.tomorrow,
            R.string.day_after_tomorrow
    };
    private SeekBar seekBar;
    private BatteryView batteryView;
    private TextView timeText = null;
    /**
     * The only message the handler acts on; it matches the case 1 branch in handleMessage.
     */
    private static final int REFRESH_UI_MESSAGE = 1;
    
    private TextView dateText = null;
    private TextView amPmText = null;
    private TextView estimateValueText;
    private View.OnTouchListener seekTouchListener;

    private TextView titleText;

    /**
     * The label and the battery percent from the last in-range slider update. onStopTrackingTouch
     * sends both to the event log.
     */
    private String lastLabel;
    private int shownPercent;
    /**
     * Each key joins the activity type name and the action name. It is stored as a boolean
     * preference that records the user has done that action once.
     */
    private String estimationSlideKey = ActivityType.PowerSummaryCard2.name() + "_" + ActionType.POWER_ESTIMATION_SLIDE;
    private String iconPressedKey = ActivityType.PowerSummaryCard2.name() + "_" + ActionType.BATTERY_ICON_PRESSED;
    
    private TextView explainText;

    /**
     * Minutes of use per battery percent under the current pattern, set by recomputeRate.
     * useDefaults and the no-estimate click branch set fixed values.
     */
    private float drainRate;

    /**
     * Battery percent gained per slider step. updateForProgress multiplies it by progress, and the
     * max-progress calculations divide the remaining percent by it.
     */
    private float percentPerUnit;
    
    private TimeWindow pattern;
    public int maxProgress;
    private PowerEstimation estimate;
    /**
     * Slider maximum used by computeMaxProgress when percentPerUnit is zero or negative.
     */
    private int defaultMaxMinutes = 120;
    private boolean hasEstimate = false;
    private TextView patternText;
    private TimeWindow initialPattern;
    
    private PatternAnimTask animTask = null;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the card, so
     * onFreshInstall can post a reload onto that thread.
     */
    private Handler uiHandler = new Handler(){

        @Override
        public void handleMessage(Message m) {
            switch (m.what){
                // Reloads the estimate first so that refreshChargeUi draws from the new values.
                case 1: 
                    Logger.d("PowerSummaryCard2", "update power page.");
                    loadData();
                    refreshChargeUi();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void populateBody(LayoutInflater inf, LinearLayout container) {
        ViewGroup cardContent = (ViewGroup) inf.inflate(R.layout.battery_estimation_summary_card, container);

        seekBar = (SeekBar) cardContent.findViewById(R.id.power_estimator_seeker_id);
        batteryView = (BatteryView) cardContent.findViewById(R.id.battery_drain_estimation_view);
        timeText = (TextView) cardContent.findViewById(R.id.battery_drain_estimate_time);
        dateText = (TextView) cardContent.findViewById(R.id.battery_drain_estimate_date);
        estimateValueText = (TextView) cardContent.findViewById(R.id.power_estimator_value_id);
        titleText = (TextView) cardContent.findViewById(R.id.battery_drain_estimate_title_id);
        amPmText = (TextView) cardContent.findViewById(R.id.battery_drain_estimate_am_pm);
        patternText = (TextView) cardContent.findViewById(R.id.power_estimator_pattern_id);
        final View refreshView = cardContent.findViewById(R.id.power_refresh_estimator_pattern_id);
        // The refresh icon pulses until the battery icon has been pressed once, as recorded by
        // markShown in the click listener.
        if(!isPrefSet(iconPressedKey)){
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.large_scale);
            refreshView.startAnimation(anim);               
        }
        
        seekBar.setOnSeekBarChangeListener(this);
        hasEstimate = true;  
        // assign a touch listener if we don't have any previous activity from the user
        if (!hasEstimate){
            // Runs on the first touch of the slider. It records the slide preference, cancels the
            // demo animation, removes itself, and calls onResume to reload. It returns false so
            // the SeekBar still handles the touch.
            seekTouchListener = new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    markShown(estimationSlideKey);
                    hasEstimate = true;
                    // stop the animation
                    if (animTask != null){
                        animTask.cancel(true);
                    }
                    

                    // delete the listener from now on
                    seekBar.setOnTouchListener(null);
                    onResume();
                    return false;
                }
            };
            
            seekBar.setOnTouchListener(seekTouchListener);
        }
        explainText = (TextView) cardContent.findViewById(R.id.power_estimator_explain_id);
        
        View leftView = cardContent.findViewById(R.id.battery_drain_estimate_right);
        // With an estimate, a tap records the press, stops the pulse, logs it, and switches to the
        // other pattern when that pattern has data. Without one, it only flips the label and a
        // fixed drain rate, and saves nothing.
        leftView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(hasEstimate){
                    markShown(iconPressedKey);
                    refreshView.clearAnimation();
                    EventLogger.logEvent(ActivityType.PowerSummaryCard2, 
                            ActionType.BATTERY_ICON_PRESSED);
                    
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                    view.startAnimation(anim);               
    
                    toggleAndRefresh();
                }else{
                    refreshView.clearAnimation();
                    
                    if(pattern == TimeWindow.LAST_7_DAYS){
                        pattern = TimeWindow.LAST_15_MINS;
                        drainRate = 16;
                        patternText.setText(activity.getResources().getString(R.string.based_on_last_15m_usage_pattern));
                    }else{
                        pattern = TimeWindow.LAST_7_DAYS;
                        drainRate = 8;
                        patternText.setText(activity.getResources().getString(R.string.based_on_last_7d_usage_pattern));
                    }
                    
                    
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                    view.startAnimation(anim);               
                }
            }
        });
    }
    /**
     * Null until savePattern has run, in which case loadData falls back to the estimate's own
     * pattern.
     */
    private String savedPatternName(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("power_estimation_pattern_selection", null);
    }
    
    private void savePattern(TimeWindow pattern){     
        // commit writes synchronously, so the next loadData reads the new selection.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("power_estimation_pattern_selection", pattern.toString()).commit();
    }
    
    private boolean isPrefSet(String pref){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(pref, false);
    }

    private void markShown(String pref){
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(pref, true).commit();        
    }

    protected boolean isCollapsible() {
        return false;
    }

    protected boolean isRefreshable() {
        return false;
    }

    protected void inflateExtras(LayoutInflater inf, LinearLayout container) {
    }
    
    /**
     * The pattern changes only when the other pattern's remaining minutes are non-zero. Zero is
     * taken to mean that pattern has no estimate, and then the tap does nothing.
     */
    private void toggleAndRefresh(){
        boolean refresh = false;
        int remainingMinutes = 0;
        // only switch when the other pattern has an estimate
        if (pattern == TimeWindow.LAST_15_MINS){
            // While on 15 minutes, the check is on the 7-day figure, and the reverse when on 7
            // days.
            remainingMinutes = estimate.getPastUsageRemainMinutes();
        }else if (pattern == TimeWindow.LAST_7_DAYS){
            remainingMinutes = estimate.getLast15MinRemainMinutes();
        }
        if (remainingMinutes != 0){
            refresh = true;
        }

        if (refresh){
            // Order matters: togglePattern changes and saves the pattern, recomputeRate needs the
            // new pattern, and the redraw keeps the user's current slider position.
            togglePattern();
            recomputeRate();
            showPatternLabel(pattern);
            updateForProgress(seekBar.getProgress());
        }
    }
    
    /**
     * Any value other than LAST_15_MINS, including null, becomes LAST_15_MINS.
     */
    private void togglePattern(){
        
        if (pattern == TimeWindow.LAST_15_MINS){
            pattern = TimeWindow.LAST_7_DAYS;
        }else{
            pattern = TimeWindow.LAST_15_MINS;
        }
        savePattern(pattern);
    }

    @Override
    protected void loadData() {
        
        if (hasEstimate){
            // PowerEstimator is a shared instance. The result is kept in estimate for every later
            // redraw.
            estimate = PowerEstimator.getInstance().estimate(activity);
            String patternName = savedPatternName();
            if (patternName == null){
                pattern = estimate.getPattern();
            }else{
                // The saved name comes from TimeWindow.toString() in savePattern. It only parses
                // back if toString() returns the constant name; valueOf throws if it does not.
                pattern = TimeWindow.valueOf(patternName);
            }
            // Keeps the pattern chosen at load time.
            initialPattern = pattern;
            recomputeRate();
        }else{
            useDefaults();
        }
    }

    /**
     * Fixed sample values. With level 30, 0.5 percent per step and a maximum of 60, the full
     * slider shows 30 + 60 × 0.5 = 60 percent.
     */
    private void useDefaults() {
        estimate = new PowerEstimation();
        estimate.setBatteryLevel(30);
        estimate.setPattern(TimeWindow.LAST_15_MINS);
       estimate.setLast15MinRemainMinutes(10);
        pattern = TimeWindow.LAST_15_MINS;
        drainRate = 8.0f;
        percentPerUnit = .5f; // 1/2
        maxProgress = 60;
    }
    
    /**
     * Divides the remaining minutes for the active pattern by the adjusted battery level, giving
     * minutes per percent. For example, 300 minutes at 60 percent gives 5. The division is in
     * float, so a level of 0 yields an infinite or NaN rate rather than an exception. Nothing
     * changes while estimate is null.
     */
    private void recomputeRate(){
        
        if (estimate != null){
            long level = BatteryDrainForecaster.getAdjustedBatteryLevel(activity);
            if (pattern == TimeWindow.LAST_15_MINS){
                drainRate = estimate.getLast15MinRemainMinutes() * 1.0f / level;
                
            }else if (pattern == TimeWindow.LAST_7_DAYS){
                drainRate = estimate.getPastUsageRemainMinutes() * 1.0f / level;
            }
        }
    }
    
    @Override
    public void onLoadFinished() {
         // Only a non-null estimate is drawn. Otherwise the card keeps its current views.
         if (estimate == null){
            Logger.d("PowerSummaryCard2", "Unable to get the bean");
        }else{
            Logger.d("PowerSummaryCard2", estimate+"");        
            refreshChargeUi();
        }
    }

    /**
     * Redraws for a slider position in one of three states. A zero drain rate shows the learning
     * state with no time. An invalid charge rate shows the current end time with the slider
     * disabled. Otherwise the slider's charged minutes are projected onto battery level and end
     * time.
     */
    private void updateForProgress(int progress) {
        float percentDrawn = 0;
        if (hasEstimate){
            if (estimate != null){
                // Progress is forced to 0. If that value changes, setProgress calls
                // onProgressChanged and re-enters this method.
                if (PowerEstimator.isZeroDrain(drainRate)){
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                    batteryView.setLevel(estimate.getBatteryLevel());
                    titleText.setText(activity.getResources().getString(R.string.learning_state));
                    dateText.setText("");
                    showUnknownTime();
    
                    estimateValueText.setText("");
                    explainText.setText(R.string.can_not_estimate_power_text);
                    
                }else if (PowerEstimator.isInvalidChargeRate(percentPerUnit)){
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                    titleText.setText(activity.getResources().getString(R.string.your_battery_will_last_till));
                    batteryView.setLevel(estimate.getBatteryLevel());
                    // The slider is disabled here, so the end time comes only from the pattern's
                    // remaining minutes.
                    int existing = currentUsageMinutes();
                    showEstimateTime(existing);
                    estimateValueText.setText("");
                    explainText.setText(R.string.can_not_estimate_power_text);
                }else{
                    seekBar.setEnabled(true);
                    titleText.setText(activity.getResources().getString(R.string.your_battery_will_last_till));
                    explainText.setText(activity.getResources().getString(R.string.slide_to_estimate));
                    
                    // Example: level 40, 0.5 per step and progress 30 give 15 percent drawn and a
                    // shown level of 55. With a drain rate of 5 and 200 existing minutes, the end
                    // time is 15 × 5 + 200 + 30 = 305 minutes away.
                    percentDrawn = progress * percentPerUnit;
                    int batteryLevel = Math.round(estimate.getBatteryLevel() + percentDrawn);
                    if (batteryLevel <= 100){
                        batteryView.setLevel(batteryLevel);
                        int minutesExisting = currentUsageMinutes();
                        // The min caps the charged percent at what the battery can still take, and
                        // progress adds the minutes spent charging.
                        int minutes = (int)(Math.min(percentDrawn, 100 - estimate.getBatteryLevel()) * drainRate + minutesExisting + progress);
                        showEstimateTime(minutes);
                        String txt = activity.getString(R.string.app_used_time_minutes, progress);
                        estimateValueText.setText(txt);
                        lastLabel = txt;
                        shownPercent = batteryLevel;
                    }else {
                        batteryView.setLevel(100);
                        seekBar.setProgress(maxSliderProgress());
                    }
                }
            }
        }else{
            // Same projection as the estimate branch but without the zero-drain and invalid-rate
            // checks, so it relies on useDefaults having filled estimate.
            percentDrawn = progress * percentPerUnit;
            int batteryLevel = Math.round(estimate.getBatteryLevel() + percentDrawn);
            if (batteryLevel <= 100){
                batteryView.setLevel(batteryLevel);
                int minutesExisting = currentUsageMinutes();
                int minutes = (int)(Math.min(percentDrawn, 100 - estimate.getBatteryLevel()) * drainRate + minutesExisting + progress);
                showEstimateTime(minutes);
                String txt = activity.getString(R.string.app_used_time_minutes, progress);
                estimateValueText.setText(txt);
                lastLabel = txt;
                shownPercent = batteryLevel;
            }else {
                batteryView.setLevel(100);
                seekBar.setProgress(maxSliderProgress());
            }
        }
    }

    /**
     * Remaining minutes for the active pattern at the current level. It returns 0 when the pattern
     * is neither window.
     */
    private int currentUsageMinutes() {
        int existing = 0;
        if (pattern == TimeWindow.LAST_15_MINS){
            existing = estimate.getLast15MinRemainMinutes();
        }else if (pattern == TimeWindow.LAST_7_DAYS){
            existing = estimate.getPastUsageRemainMinutes();
        }
        return existing;
    }
    
    /**
     * Progress at which the battery reaches 100 percent, truncated. For example, level 40 at 0.5
     * per step gives 120. It returns 0 when the rate is judged invalid.
     */
    private int maxSliderProgress(){
        if (!PowerEstimator.isInvalidChargeRate(percentPerUnit)){
            return (int)((100- estimate.getBatteryLevel())/ percentPerUnit);
        }else{
            return 0;
        }
    }
    
    /**
     * The parameter shadows the field, and the local shadows the maxProgress field. The caller
     * stores the result.
     */
    private int computeMaxProgress(float percentPerUnit){

        int maxProgress = defaultMaxMinutes;
        if (percentPerUnit > 0){
            int diff = 100- estimate.getBatteryLevel();
            // The cast truncates before ceil, so ceil never rounds up here. Level 35 at 0.3 per
            // step gives 216.67, which becomes 216.
            float actual = (int)(diff/ percentPerUnit);
            maxProgress = (int) Math.ceil(actual);
        }
        return maxProgress;
    }
    
    
    /**
     * Used when there is no estimate. It sets the AC thumb, the maximum from useDefaults and the
     * 7-day label, then draws progress 0.
     */
    private void setDefaultUi(){
        seekBar.setProgress(0);
        Drawable thumb;
        thumb = activity.getResources().getDrawable(R.drawable.seek_thumb);

        // The new thumb is given its intrinsic size as bounds before SeekBar takes it.
        Rect r = new Rect(0,0,thumb.getIntrinsicWidth(),thumb.getIntrinsicHeight());
        thumb.setBounds(r);
        seekBar.setThumb(thumb);
        seekBar.setMax(maxProgress);
        patternText.setText(activity.getResources().getString(R.string.based_on_last_7d_usage_pattern));
        updateForProgress(0);
    }

    private void refreshChargeUi() {
        if(hasEstimate){
            
            // Resetting first means the later setMax never starts from a leftover position above
            // the new maximum.
            seekBar.setProgress(0);
            
            // When no charger is reported, the estimate's favourite charge type picks the thumb
            // icon. AC, unknown and null all use the default thumb.
            ChargeType type = BatteryInfo.getChargingType(activity);
            if (type == null){
                Logger.d("PowerSummaryCard2", " charge type is null, assign it by favorite one");
                type = estimate.getFavoriteChargeType();
            }
            Logger.d("PowerSummaryCard2", " charge type is " + (type != null ? type.name() : "null"));
            int id;
            if (type == ChargeType.AC){
                id = R.drawable.seek_thumb;
                
            }else if (type == ChargeType.USB){
                id = R.drawable.seek_thumb_usb;
            }
            else if (type == ChargeType.WIRELESS){
                id = R.drawable.seek_thumb_wireless;
            }
            else{
                id= R.drawable.seek_thumb;
            }
            Drawable t;   
                t = activity.getResources().getDrawable(id);

            Rect r = new Rect(0,0,t.getIntrinsicWidth(),t.getIntrinsicHeight());
            t.setBounds(r);
            seekBar.setThumb(t);
            
            // The value from getEstimatedRemainMinutes is used as the percent per step. It must be
            // set before computeMaxProgress and updateForProgress read it.
            percentPerUnit = estimate.getEstimatedRemainMinutes(activity);
            
            maxProgress = computeMaxProgress(percentPerUnit);
            seekBar.setMax(maxProgress);
            
            showPatternLabel(pattern);
            
            updateForProgress(0);
        
        }else{
            setDefaultUi();
        }
    }

    /**
     * Any pattern other than LAST_7_DAYS, including null, shows the 15-minute label.
     */
    private void showPatternLabel(TimeWindow pattern) {
        if (pattern==  TimeWindow.LAST_7_DAYS){
            patternText.setText(activity.getResources().getString(R.string.based_on_last_7d_usage_pattern));
        }else{
            patternText.setText(activity.getResources().getString(R.string.based_on_last_15m_usage_pattern));
        }
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic setProgress calls alike, including the
        // animation task and the snap-back in updateForProgress.
        updateForProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
       
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (estimate == null){
        }else{
            // Logs the favourite charge type, the starting level, and the percent and label from
            // the last in-range update.
            EventLogger.logEvent(ActivityType.PowerSummaryCard2, 
                    ActionType.POWER_ESTIMATION_SLIDE,
                    estimate.getFavoriteChargeType() + "",
                    "" + estimate.getBatteryLevel(),
                    "" + shownPercent,
                    lastLabel);
        }
    }
    
    @Override
    public String getTitle() {
        return getActivity().getString(R.string.home_power_summary_title_id);
    }


    /**
     * Registers for battery status changes and starts loading the estimate.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Adds this card as a listener on each resume. onPause removes it, so charge callbacks
        // arrive only while the card is resumed.
        ComponentFactory.getComponent(BatteryInfoManager.class).addListener(this);
        startLoad();    
    }
    @Override
    public void onPause() {
        super.onPause();
        ComponentFactory.getComponent(BatteryInfoManager.class).removeListener(this);
    }
     
     /**
      * Pads one-digit values with a leading zero: 7 becomes "07". Values of 10 and above are used
      * as they are.
      */
     private static String twoDigits(int num) {
         return num < 10 ? "0" + num : num + "";
     }
     
     /** Give the view immediately the specified layout params */
     private static void setGravity(View view, int gravity) {
         // The new params replace the view's old ones, so any margins or weights set earlier are
         // dropped.
         LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                         ViewGroup.LayoutParams.WRAP_CONTENT,
                         ViewGroup.LayoutParams.WRAP_CONTENT);
         param.gravity = gravity;
         view.setLayoutParams(param);
     }
     
    
    /**
     * Moves the slider up from 0 to 9 and back down from 10 to 1, at 100 ms a step, for up to
     * three passes. It stops early once hasEstimate is true and finally sets 0.
     */
    public class PatternAnimTask extends AsyncTask<Void, Integer, Void>{

        
        @Override
        protected Void doInBackground(Void... params) {
            // hasEstimate is checked only between passes, so a pass already under way runs to its
            // end.
            for (int i = 0; !hasEstimate && i < 3; i++){
                // move from 0-10
                try {
                    for (int j = 0; j < 10; j++){
                        Thread.sleep(100);
                        onProgressUpdate(j);
                    }
                    Thread.sleep(100);
                    for (int j = 10; j > 0; j--){
                        Thread.sleep(100);
                        onProgressUpdate(j);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            onProgressUpdate(0);
   
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // animFinished is false while the task runs and true before and after it.
            animFinished = true;
        }

        @Override
        protected void onPreExecute() {
            animFinished = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
         super.onProgressUpdate(values);
         seekBar.setProgress(values[0]);
        }
        
        
    }
    private boolean animFinished = true;
    /**
     * Shows the clock time that lies the given number of minutes from now. It also updates the day
     * label and asks the sticky service to refresh. This runs on every in-range slider step.
     */
    private void showEstimateTime(int estimateTotalRemainingMins) {
        

        updateDateLabel(estimateTotalRemainingMins);
        
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, estimateTotalRemainingMins);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        if (is12HourFormat()) {
            amPmText.setVisibility(View.VISIBLE);
            if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                amPmText.setText(R.string.pm);
                setGravity(amPmText, Gravity.BOTTOM);
            } else {
                amPmText.setText(R.string.am);
                setGravity(amPmText, Gravity.TOP);
            }
            // Converts a 24-hour value to a 12-hour one: 15 becomes 3, 0 becomes 12, and 12 stays
            // 12. The AM/PM label shows which half of the day.
            if (hour > 12) { 
                hour = hour - 12;
            } else if (hour == 0) {
                hour = 12;
            }
        } else {
            amPmText.setVisibility(View.GONE);
        }
        
        // The CHARGE category code is sent each time the estimate time is shown.
        broadcastCategory(StickyCategory.CHARGE.getCode());
        
        timeText.setText(twoDigits(hour) + ":" + twoDigits(minute));
    
    }
    
    /**
     * Asks the sticky service to refresh the given category.
     */
    private void broadcastCategory(int category){
        // An explicit intent to MobieStickyService with the UPDATE_STICKY action and the category
        // as an extra.
        Intent in = new Intent();
        in.setAction("UPDATE_STICKY");
        in.putExtra("STICKY_CATEGORY", category);
        in.setClass(activity, MobieStickyService.class);
        activity.startService(in);     
    }

    private void updateDateLabel(int estimateTotalRemainingMins) {
        // minutes left until the end of today
        int curRemainMins = (int)((DateUtil.today().getTime() + DateUtil.MS_PER_DAY - System.currentTimeMillis())/60000L);
        // Whole days past the end of today, rounded up. At 22:00 about 120 minutes remain. An
        // estimate of 300 minutes gives ceil(180 / 1440) = 1, which is tomorrow. An estimate of 60
        // minutes gives a negative value that ceil takes to 0, which is today.
        int dayDiff = (int) (Math.ceil((estimateTotalRemainingMins - curRemainMins) * 1.0/ 1440.0));
        Logger.i("PowerSummaryCard2", "remain:"+curRemainMins+" est:" +estimateTotalRemainingMins+" days " + dayDiff);
        if (dayDiff <= 2){
            // Negative offsets are clamped to index 0.
            dateText.setText(DAY_LABELS[dayDiff >= 0? dayDiff : 0]);
        }else{
            dateText.setText(activity.getString(R.string.battery_estimate_x_days_later,dayDiff));
        }
        
    }
    /**
     * Placeholder text used in the learning state, when no time can be computed.
     */
    private void showUnknownTime() {
        timeText.setText("88:88");
    }

    private boolean is12HourFormat(){
        String strTimeFormat = Settings.System.getString(activity.getContentResolver(), Settings.System.TIME_12_24);
        Logger.d("PowerSummaryCard2", "system time format setting is set to " + strTimeFormat);
        // A missing setting counts as 24-hour format. Only the value "12", in any case, selects
        // the 12-hour format.
        return strTimeFormat != null && strTimeFormat.equalsIgnoreCase("12");
    }

    /**
     * Reloads and redraws directly. onFreshInstall goes through uiHandler instead.
     */
    @Override
    public void onChargeChanged() {
        loadData();
        refreshChargeUi();
        
    }
    @Override
    public void onFreshInstall() {
        uiHandler.sendEmptyMessage(REFRESH_UI_MESSAGE);
    }
    @Override
    protected CardType getHelpKey() {
        return CardType.powerCard;
    }
    
    
   
}
