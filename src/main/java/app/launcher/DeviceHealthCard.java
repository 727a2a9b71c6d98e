/*
 * Builds a refreshable device status card with rows for security, connectivity, battery,
 * temperature and performance. loadData and its build helpers compute summary texts and icon ids
 * into fields and also set each row's clickability and click action. onLoadFinished binds those
 * fields to the rows and saves the derived health levels to the shared sticky notification state.
 * Loads start from onStart, manual refresh, network changes and a "healthyChanged" broadcast,
 * while alert changes rebind only the security row. Icon ids also act as status codes:
 * toHealthStatus reads them to pick a health level, and bindRow reads them to decide whether the
 * icon pulses.
 */
package app.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.Connectivity;
import com.zenvolio.mobilemd.ui2.AlertsActivity;

public class DeviceHealthCard extends AsyncCard implements HealthStatusUpdater, NetworkStatusListener, AlertListener {
    /**
     * Finer connectivity outcome chosen by buildConnectivityText; updateConnectivityAction
     * switches on it to decide what tapping the connectivity row opens.
     */
    public enum ConnectivityState {
        WiFi_Connected,
        Mobile_Data_Connected,
        Disconnected_No_Sim_Card,
        Disconnected_Air_Plane_Mode,
        Disconnected_Mobile_Data_Disabled,
        Disconnected_Mobile_Data_On_IsRoaming_RomainSettingOff,
        Disconnected_Mobile_Data_On_IsRoaming_RomainSettingOn,
        Disconnected_APN_Fixable,
        Disconnected_APN_None_Fixable
    }

    /**
     * Created in populateBody; each addLine call on it adds a row to the body container and
     * returns the CardLine that later code binds.
     */
    private ApnTextRow rowFactory = null;

    /**
     * Row handles kept so the build and bind methods can change text, icon and clickability after
     * the body is inflated.
     */
    private ApnTextRow.CardLine securityRow;
    private ApnTextRow.CardLine connectivityRow;
    private ApnTextRow.CardLine batteryRow;
    private ApnTextRow.CardLine temperatureRow;
    private ApnTextRow.CardLine performanceRow;

    /**
     * Summary texts, icon drawable ids and levels computed by loadData and its helpers, then bound
     * in onLoadFinished; an icon id still 0 is read by toHealthStatus as Healthy.
     */
    private String securityText = null;
    private String batteryHealthText = null;
    /**
     * Keeps its last value when a later battery health code matches no branch in buildBatteryText.
     */
    private int batteryHealthRes = R.string.status_battery_good;

    private String connectivityText = null;
    private String temperatureText = null;
    private String performanceText = null;

    private int batteryIcon = 0;
    private int connectivityIcon = R.drawable.icon_status_good;
    private int securityIcon = 0;
    private int temperatureIcon = 0;
    /**
     * The performance row always shows the boost icon; only its color filter, performanceColor,
     * changes with performanceHealthy.
     */
    private int performanceIcon = R.drawable.icon_boost;
    private boolean performanceHealthy;
    private int performanceColor = R.color.bright_green;

    /**
     * Only overwritten by the branches of buildConnectivityText that set it, so an unknown network
     * state or a good APN keeps the previous value and with it the previous click action.
     */
    private ConnectivityState connectivityState = ConnectivityState.Mobile_Data_Connected;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any "healthyChanged" broadcast reloads the card. The receiver is unregistered in onDestroy.
        activity.registerReceiver(healthChangedReceiver, new IntentFilter("healthyChanged"));
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.device_status);
    }

    /**
     * Starting a new load recomputes every row, not only the one whose health changed.
     */
    private BroadcastReceiver healthChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startLoad();
        }
    };

    /**
     * The card never shows a close button, and it can be refreshed by the user through onRefresh.
     */
    protected boolean hasCloseButton(){
        return false;
    }

    protected boolean isRefreshable() {
        return true;
    }

    protected void inflateExtras( LayoutInflater layoutInflater, LinearLayout headerLayout)
    {
    }

    @Override
    protected void populateBody( LayoutInflater inflater, LinearLayout rowContainer)
    {

        // Refreshes the activity reference before building rows, because the build methods,
        // bindings and click listeners all go through this field.
        activity = getActivity();
        Resources res = activity.getResources();

        // The build methods in loadData set clickability and listeners on these rows, so they
        // depend on populateBody having created them first.
        rowFactory = new ApnTextRow(  activity, inflater, rowContainer );


        // Starts with no click listener; buildSecurityText attaches an AlertsClickListener and
        // makes the row clickable only when risky apps are found.
        securityRow = rowFactory.addLine(
                buildActionKey(Analytics.ActionType.SECURITY_ROW_PRESSED),
                res.getDrawable(R.drawable.icon_security),
                res.getString(R.string.diagnostic_info_security), null, 0,
                null,
                null );


        // The click action for this row is set on every load by updateConnectivityAction,
        // according to connectivityState.
        connectivityRow = rowFactory.addLine(
                buildActionKey(Analytics.ActionType.CONNECTIVITY_ROW_PRESSED),
                R.drawable.icon_connectivity,
                R.string.connectivity, null, null, 0
        );

        // Added with no action key and no click listener, so tapping the battery row does nothing
        // here.
        batteryRow = rowFactory.addLine(
                R.drawable.icon_battery,
                R.string.battery, null,  null,  0
        );

        // the temperature row opens the alerts when clicked
        temperatureRow = rowFactory.addLine(
                buildActionKey(Analytics.ActionType.TEMPERATURE_ROW_PRESSED),
                res.getDrawable(R.drawable.icon_temperature),
                res.getString(R.string.temperature),
                null,
                -1,
                null,
                new AlertsClickListener(Analytics.ActionType.TEMPERATURE_ROW_PRESSED) );

         // The key passed here equals the clickKey that performanceClickListener stores as false
         // when the row is tapped.
         performanceRow = rowFactory.addLine(
                 buildActionKey(Analytics.ActionType.PERFORMANCE_ROW_PRESSED),
                 res.getDrawable(R.drawable.ic_onboard_performance),
                 res.getString(R.string.performance),
                 null, -1, null, performanceClickListener);
     }

    /**
     * Joins the card's activity type and the row action with an underscore, for example
     * DeviceSummaryCard_SECURITY_ROW_PRESSED.
     */
    private String buildActionKey(Analytics.ActionType securityRowPressed) {
        return Analytics.ActivityType.DeviceSummaryCard.name() + "_" + securityRowPressed.name();
    }


    // Clicking the performance row runs the boost (rocket) animation.
    private View.OnClickListener performanceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Stops the pulsing that bindRow may have started before the rocket animation runs.
            view.clearAnimation();

            String clickKey = Analytics.ActivityType.DeviceSummaryCard.name() + "_" + Analytics.ActionType.PERFORMANCE_ROW_PRESSED.name();

            // commit writes synchronously, so the stored false is in place before the animation
            // starts.
            PreferenceManager.getDefaultSharedPreferences(ApplicationMobileMD.getAppContext()).edit().putBoolean(clickKey, false).commit();

            EventLogger.logEvent(Analytics.ActivityType.DeviceSummaryCard, Analytics.ActionType.PERFORMANCE_ROW_PRESSED);

            // Looked up in the whole activity layout, not inside this card's views.
            final View rocketContainer = activity.findViewById(R.id.rocket_container);

            // Passes this card, which implements HealthStatusUpdater, so the animation receives
            // the updatePerformance and refreshPerformanceRow callbacks.
            new AppBoosterAnimation(activity, rocketContainer, DeviceHealthCard.this ).startRocketAnimation();

        }
    };

    /**
     * Logs the given row action and opens the alerts screen from the clicked view's context.
     */
    class AlertsClickListener implements View.OnClickListener {

        private Analytics.ActionType rowAction;
        /**
         * Only assigned by the null check in onClick, so the first click sets it to
         * AlertsActivity.
         */
        private Class<? extends Activity>   activityClass;

        AlertsClickListener( Analytics.ActionType theRowAction) {
            rowAction = theRowAction;
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();

            EventLogger.logEvent(Analytics.ActivityType.DeviceSummaryCard, rowAction);

            if( activityClass == null )
                activityClass = AlertsActivity.class;

            Intent intent = new Intent(context, activityClass);

            context.startActivity(intent);
        }
    }

    /**
     * Only the security row depends on alerts, so it alone is recomputed; the text is built on the
     * calling thread and the bind is posted to the UI thread.
     */
    @Override
    public void onAlertChanged(Object source, Alert alert, AlertManager.AlertAction action) {
        securityText = buildSecurityText();
        Activity context = getActivity();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindRow(securityRow, securityIcon, securityText);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added here and removed in onStop, so network and alert callbacks arrive only while the
        // card is started; each start also reloads.
        ComponentFactory.getComponent(NetworkStatusChangeManager.class).addListener(this);
        ComponentFactory.getComponent(AlertManager.class).addListener(this);
        startLoad();
    }

    @Override
    public void onStop() {
        super.onStop();
        ComponentFactory.getComponent(NetworkStatusChangeManager.class).removeListener(this);
        ComponentFactory.getComponent(AlertManager.class).removeListener(this);
    }

    /**
     * Looks the close button up once and shows it; later calls find the field set and do nothing.
     */
    protected void ensureCloseButton() {
        if( closeButton == null )
        {
            closeButton = rootLayout.findViewById(R.id.close_card_id );
            closeButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void loadData()
    {
        // Besides returning text, these builders set the icon fields that saveHealthStatus reads
        // and change the rows' clickability and listeners.
        securityText     = buildSecurityText();
        connectivityText = buildConnectivityText();

        IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery intent returns its last broadcast
        // value without keeping a receiver registered.
        Intent batteryStatus = activity.registerReceiver(null, batteryIntentFilter);


        // The extra is in tenths of a degree Celsius, and integer division drops the fraction: 347
        // becomes 34, and the -1 default becomes 0.
        int iTemperature = batteryStatus.getIntExtra("temperature", -1);
        iTemperature = iTemperature / 10;
        temperatureText = buildTemperatureText(iTemperature);

        // A missing extra gives the default code, which no branch in buildBatteryText matches, so
        // the previous text is reused.
        int state = batteryStatus.getIntExtra("health",1);
        batteryHealthText = buildBatteryText(state);

        // Computed here with the other rows, but bound separately by refreshPerformanceRow.
        updatePerformance();
    }

    @Override
    public void updatePerformance() {
        int percentUsed = CachedProcessKiller.getInstance().getMemoryUsagePercent();
        // getMemoryUsagePercent gives the free memory percent, as the "memory free" text shows.
        // Performance counts as healthy when at least 15 percent is free. For
        // example, 14 gives the yellow filter and a Warning level, and 15 gives green and Healthy.
        performanceHealthy = percentUsed >= 15;
        // The percent gets a "%" suffix before formatting, so 42 is shown as "42%".
        performanceText = activity.getString(R.string.performance_text, percentUsed + "%");
        // bindRowWithColor applies this as a color filter on the boost icon.
        performanceColor = performanceHealthy ? R.color.bright_green : R.color.sticky_notification_yellow;
    }

    @Override
    public void refreshPerformanceRow() {
        // Also saves the health level of every category, so it must run after the other rows' icon
        // fields are current.
        bindRowWithColor(performanceRow, performanceIcon, performanceText, performanceColor);
        saveHealthStatus();
    }

    @Override
    public void onLoadFinished()
    {
        // refreshPerformanceRow goes last because it writes the health state from all the icon
        // fields bound above.
        bindRow( securityRow, securityIcon, securityText );
        bindRow( connectivityRow, connectivityIcon, connectivityText );
        bindRow( batteryRow, batteryIcon, batteryHealthText );
        bindRow( temperatureRow, temperatureIcon, temperatureText);
        refreshPerformanceRow();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in onCreate.
        activity.unregisterReceiver(healthChangedReceiver);
    }

    /**
     * Writes one health level per category into the shared sticky notification state, then asks it
     * to recompute the overall status.
     */
    private void saveHealthStatus(){
        StickyNotificationManager.HealthState preference = ComponentFactory.getComponent(StickyNotificationManager.class).getHealthState();
        StickyNotificationManager.HealthCategory category;

        category = StickyNotificationManager.HealthCategory.Security;
        // Security, connectivity, battery and temperature take their level from the icon id chosen
        // by their build method.
        preference.setStatus( category, toHealthStatus(securityIcon) );

        category = StickyNotificationManager.HealthCategory.Connectivity;
        preference.setStatus( category, toHealthStatus(connectivityIcon) );

        category = StickyNotificationManager.HealthCategory.Battery;
        preference.setStatus( category, toHealthStatus(batteryIcon) );

        category = StickyNotificationManager.HealthCategory.Temperature;
        preference.setStatus( category, toHealthStatus(temperatureIcon) );

        category = StickyNotificationManager.HealthCategory.Performance;
        // Performance has no status icon, so its level comes straight from performanceHealthy and
        // is Healthy or Warning, never Severe.
        StickyNotificationManager.HealthLevel statusId = performanceHealthy ? StickyNotificationManager.HealthLevel.Healthy : StickyNotificationManager.HealthLevel.Warning;
        preference.setStatus( category, statusId );

        preference.updateOverallStatus();

        // Keeps the last performance result in the default preferences; apply writes it in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("previous_perf_status", performanceHealthy).apply();

    }

    /**
     * Good maps to Healthy, concern to Warning, and bad or warning to Severe; any other id,
     * including 0 for an unset icon, stays Healthy.
     */
    private StickyNotificationManager.HealthLevel toHealthStatus(int iconId){
        StickyNotificationManager.HealthLevel result = StickyNotificationManager.HealthLevel.Healthy;
        if( iconId == R.drawable.icon_status_good){
            result = StickyNotificationManager.HealthLevel.Healthy;
        } else if( iconId == R.drawable.icon_concern){
            result = StickyNotificationManager.HealthLevel.Warning;
        }else if( iconId == R.drawable.icon_status_bad || iconId == R.drawable.icon_status_warning){
            result = StickyNotificationManager.HealthLevel.Severe;
        }

        return result;
    }

    /**
     * Binds as usual, then tints the icon with the given color resource.
     */
    private void bindRowWithColor( final ApnTextRow.CardLine row, final int iconId, final String text, final int filterResId){
        bindRow(row, iconId, text);
        row.iconView.setColorFilter(activity.getResources().getColor(filterResId));
    }

    private void bindRow( final ApnTextRow.CardLine row, final int iconId, final String text)
    {
        row.iconView.setImageResource(iconId);
        row.setSummary(text);
        row.iconView.setVisibility( View.VISIBLE );

        // animate the boost icon while performance is not healthy, and any icon that is not a "good" state
        boolean animate = (!performanceHealthy && iconId == R.drawable.icon_boost)
                || (iconId != R.drawable.icon_status_good && iconId != R.drawable.icon_boost);
        // Pulsing also needs the row's preference enabled and a non-empty summary, so the unknown
        // network state, whose text is empty, never pulses; for example, a bad connectivity icon
        // with text pulses, and the boost icon stops once performanceHealthy is true.
        if( animate && row.isPreferenceEnabled() && !row.summaryView.getText().toString().equals( "" ) )
        {
            row.iconView.startAnimation( AnimationUtils.loadAnimation( activity, R.anim.normal_scale ) );
        }
        else
        {
            row.iconView.clearAnimation();
        }
    }



    private String buildTemperatureText(int iCelsius ) {

        int warningTemperature = getWarnTemperature();
        int criticalTemperature = getCriticalTemperature();
        // The reading is converted to Fahrenheit so it compares with the threshold, which
        // getWarnTemperature also returns in Fahrenheit.
        int iFahrenheit = TemperatureUtil.celsiusToFahrenheit(iCelsius);

        // by default, don't allow this row to be clickable
        temperatureRow.rootLayout.setClickable(false);

        // Reset on every load so a battery that has cooled clears an earlier warning.
        temperatureIcon = R.drawable.icon_status_good;
        // we don't show the 'Critical" text, only "warning"
        if (iFahrenheit >= warningTemperature ) {

            // The warning icon maps to Severe; for example, with a hot threshold of 45 °C (113
            // °F), a reading of 46 °C (about 114 °F) sets it and makes the row clickable.
            temperatureIcon = R.drawable.icon_status_warning;

            // make the row clickable so the alerts can be opened
            temperatureRow.rootLayout.setClickable(true);
        }

        Resources res =  activity.getResources();
        String temperatureUnit;
        // The unit symbol follows the user's unit choice, while the number shown is the Celsius
        // reading passed through adjustIfEnabled.
        if( TemperatureUtil.isCelsius() )
            temperatureUnit = TemperatureUtil.getUnitSymbol(true);
        else
            temperatureUnit = TemperatureUtil.getUnitSymbol(false);

        // Any adjustment applies to the displayed value only; the warning check above used the raw
        // reading.
        int temperature = DataUsageUtils.adjustIfEnabled(iCelsius);

        // Number and unit are joined into one string before being formatted into the temperature
        // status text.
        String statusText = String.format( res.getString(R.string.status_temperature), temperature + temperatureUnit);

        return statusText;
    }



    private String buildSecurityText()
    {
        String result = "";
        // Any positive count of active risky apps gives the warning state; zero gives the
        // protected state.
        AppService lookup = AppService.getInstance(activity);
        int badApps = lookup.countActiveRiskApps();
        Resources res = activity.getResources();

        if( badApps > 0 )
        {
            securityRow.rootLayout.setClickable(true);
            securityIcon = R.drawable.icon_status_warning;
            // A new listener is attached on each load that finds risk; in the protected branch the
            // listener stays attached, but the row is made unclickable.
            securityRow.setOnClick(new AlertsClickListener(Analytics.ActionType.SECURITY_ROW_PRESSED));
            result = res.getString(R.string.status_attention);
        }
        else
        {
            securityIcon = R.drawable.icon_status_good;
            securityRow.rootLayout.setClickable(false);
            result = res.getString(R.string.status_protected);
        }

        return result;
    }

    private String buildConnectivityText()
    {
        String result = "";
        // Connected and unknown states are decided first, then the other states are checked for
        // SIM, airplane mode, disabled mobile data, roaming and finally the APN, in that order.
        NetworkVerifier verifier = new NetworkVerifier(activity);
        ConnectivityChecker.NetworkState netstate = verifier.checkNetworkState();

        // set icon default to bad connectivity
        connectivityIcon = R.drawable.icon_status_bad;

        Resources res = activity.getResources();
        if( netstate == ConnectivityChecker.NetworkState.WIFI_CONNECTED )
        {
            connectivityIcon = R.drawable.icon_status_good;
            // The Wi-Fi text includes the current SSID.
            result = String.format(res.getString(R.string.status_wifi_connected), NetworkUtils2.getCurrentSsid( activity ) );
            connectivityState = ConnectivityState.WiFi_Connected;

        }
        else if( netstate == ConnectivityChecker.NetworkState.MOBILE_DATA_CONNECTED )
        {
            connectivityIcon = R.drawable.icon_status_good;
            result = res.getString(R.string.status_mobile_connected);
            connectivityState = ConnectivityState.Mobile_Data_Connected;
        }
        else if( netstate == ConnectivityChecker.NetworkState.UNKNOWN )
        {
            // do nothing for unknown state
            result = "";
        }
        /////////////////////////////////////// sim, airplane mode, roaming, apn and mobile data disabled cases handled below
        else
        {
            // The missing SIM is checked first, so it wins even when airplane mode is also on;
            // these causes use the concern icon, which maps to Warning.
            if( !CellularNetworkUtil.hasSimCard(activity) )
            {
                connectivityIcon = R.drawable.icon_concern;
                result = res.getString(R.string.apn_fix_sim_absent);
                connectivityState = ConnectivityState.Disconnected_No_Sim_Card;

            }
            else if( CellularNetworkUtil.isAirplaneModeOn(activity) )
            {
                connectivityIcon = R.drawable.icon_concern;
                result = res.getString(R.string.status_airplane_mode);
                connectivityState = ConnectivityState.Disconnected_Air_Plane_Mode;
            }
            else if( netstate == ConnectivityChecker.NetworkState.MOBILE_DATA_DISABLED )
            {
                connectivityIcon = R.drawable.icon_concern;
                result = res.getString(R.string.status_mobile_data_disabled);
                connectivityState =  ConnectivityState.Disconnected_Mobile_Data_Disabled;

            }
            // Roaming, but data roaming is disabled in the settings
            else if( CellularNetworkUtil.isRoaming(activity) && CellularNetworkUtil.getDataRoamingSetting(activity) <= 0)
            {
                connectivityIcon = R.drawable.icon_concern;
                result = res.getString(R.string.status_roaming_disabled);
                connectivityState =  ConnectivityState.Disconnected_Mobile_Data_On_IsRoaming_RomainSettingOff;
            }
            // Roaming and mobile data is allowed while roaming
            else if( CellularNetworkUtil.isRoaming(activity) && CellularNetworkUtil.getDataRoamingSetting(activity) > 0)
            {
                connectivityIcon = R.drawable.icon_concern;
                result = res.getString(R.string.status_roaming);
                connectivityState =  ConnectivityState.Disconnected_Mobile_Data_On_IsRoaming_RomainSettingOn;
            }
            else
            {
                // Reached only when no simpler cause applies; the APN cases keep the bad icon, so
                // they map to Severe.
                ApnProvider provider = ComponentFactory.getComponent(ApnProvider.class);
                ApnController.ApnStatus apnstatus =provider.getHelper();

                // Network is disconnected and the APN is fixable
                if (apnstatus == ApnController.ApnStatus.APN_BROKEN_FIXABLE)
                {
                    result = res.getString(R.string.connectivity_fail_to_connect_internet);
                    connectivityState = ConnectivityState.Disconnected_APN_Fixable;

                }
                // APN status is unknown
                else if (apnstatus == ApnController.ApnStatus.APN_STATUS_UNKNOWN)
                {
                    result = res.getString(R.string.connectivity_fail_to_connect_internet);
                    connectivityState = ConnectivityState.Disconnected_APN_None_Fixable;
                }
                // No connectivity although the apn appears good
                else if (apnstatus == ApnController.ApnStatus.APN_GOOD)
                {
                    // Sets no connectivityState, so the previous state and its click action are
                    // kept.
                    result = res.getString(R.string.connectivity_apn_correct_connectivity_issue);
                }
                // Network is disconnected and the APN is not fixable
                else if (apnstatus == ApnController.ApnStatus.APN_BROKEN_UN_FIXABLE)
                {
                    result = res.getString(R.string.connectivity_fail_to_connect_internet);
                    connectivityState = ConnectivityState.Disconnected_APN_None_Fixable;
                }
            }
        }

        // Runs for every outcome, including unknown, and applies the action for whatever
        // connectivityState now holds.
        updateConnectivityAction(connectivityState);
        return result;
    }

    private void updateConnectivityAction(ConnectivityState connectivityState) {
        // Connected and no-SIM states clear the listener; the others open a system settings screen
        // or the in-app Connectivity screen.
        switch (connectivityState){
            case WiFi_Connected:
            case Mobile_Data_Connected:
                connectivityRow.setOnClick(null);
                break;
            case Disconnected_No_Sim_Card:
                connectivityRow.setOnClick(null);
                break;
            case Disconnected_Air_Plane_Mode:
                connectivityRow.setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent(Analytics.ActivityType.DeviceSummaryCard, Analytics.ActionType.CONNECTIVITY_ROW_PRESSED);
                        // From Ice Cream Sandwich on, the public airplane mode settings action is
                        // started in a new task; older releases target the wireless settings
                        // component directly.
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent( Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                            intent.setComponent(new ComponentName("com.android.settings",
                                    "com.android.settings.WirelessSettings"));
                            activity.startActivity(intent);
                        }
                    }
                });
                break;
            case Disconnected_Mobile_Data_Disabled:
            case Disconnected_Mobile_Data_On_IsRoaming_RomainSettingOff:
                connectivityRow.setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent(Analytics.ActivityType.DeviceSummaryCard, Analytics.ActionType.CONNECTIVITY_ROW_PRESSED);
                        // Picks a screen by release: the phone app's settings before Jelly Bean,
                        // its mobile network settings up to KitKat, and the data usage summary in
                        // Settings after KitKat.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                            intent.setComponent(new ComponentName("com.android.phone",
                                    "com.android.phone.Settings"));
                            activity.startActivity(intent);
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClassName("com.android.phone",
                                    "com.android.phone.MobileNetworkSettings");
                            activity.startActivity(intent);
                        } else { //  Build.VERSION.SDK_INT >= KITKAT+1
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClassName("com.android.settings",
                                    "com.android.settings.Settings$DataUsageSummaryActivity");
                            activity.startActivity(intent);
                        }
                    }
                });
                break;
            case Disconnected_APN_Fixable:
            case Disconnected_APN_None_Fixable:
                connectivityRow.setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent(Analytics.ActivityType.DeviceSummaryCard, Analytics.ActionType.CONNECTIVITY_ROW_PRESSED);
                        // Both APN states open the in-app Connectivity screen.
                        activity.startActivity(new Intent(activity, Connectivity.class));
                    }
                });
                break;
            default:
                connectivityRow.setOnClick(null);
        }
    }

    private String buildBatteryText( int value ) {

        // Only a good health code turns the icon good, so every other code, matched or not, maps
        // to Warning in the health state.
        batteryIcon = R.drawable.icon_concern;

        if( value == BatteryManager.BATTERY_HEALTH_GOOD ){
            batteryHealthRes = R.string.status_battery_good;
            batteryIcon = R.drawable.icon_status_good;
        }
        else if( value == BatteryManager.BATTERY_HEALTH_OVERHEAT )                      batteryHealthRes = R.string.status_over_heat;
        else if( value == BatteryManager.BATTERY_HEALTH_DEAD )                          batteryHealthRes = R.string.status_battery_failure;
        else if( value == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE )                  batteryHealthRes = R.string.status_over_voltage;
        else if( value == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE )            batteryHealthRes = R.string.status_battery_failure;
        else if( value == 7 /* "COLD" */ )                                  batteryHealthRes = R.string.status_battery_cold;

        // An unmatched code, such as the unknown-health default that loadData passes when the
        // extra is missing, returns the text kept in batteryHealthRes from an earlier load.
        return activity.getResources().getString(batteryHealthRes);
    }

    /**
     * Returned in Fahrenheit because buildTemperatureText compares Fahrenheit readings against it.
     */
    private int getWarnTemperature(){
        return TemperatureUtil.celsiusToFahrenheit(DataUsageUtils.getBatteryHotThreshold());
    }

    private int getCriticalTemperature(){
        return TemperatureUtil.celsiusToFahrenheit(DataUsageUtils.getBatteryWarmThreshold());
    }

    @Override
    protected Settings2.CardType getHelpKey() {
        return Settings2.CardType.deviceHealthCard;
    }

    /**
     * Manual refresh, like a network change, reruns the full load of every row.
     */
    public void onRefresh() {
        startLoad();
    }

    @Override
    public void onNetworkStatusChanged() {
        startLoad();
    }
}
