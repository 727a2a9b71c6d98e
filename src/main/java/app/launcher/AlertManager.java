package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvolio.mobilemd.sticky.MobieStickyService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import app.launcher.Alert.AlertCategory;
import app.launcher.Alert.AlertSubCategory;
import app.launcher.Alert.ArchiveState;

/**
 * A manager component use for normalize all notification indicator displayed on device.
 */
public final class AlertManager {

    /**
     * One instance per process, built from the context given on first request.
     */
    static final SingletonFactory<AlertManager> FACTORY = new SingletonFactory<AlertManager>() {
        @Override
        protected AlertManager createInstance(Context context) {
            return new AlertManager(context);
        }
    };

    private Context context;
    private List<Alert> alerts;
    private LinkedHashSet<AlertListener> listeners;

    // implements comparator for queuing alerts
    private Comparator<Alert> alertComparator = new Comparator<Alert>() {
        @Override
        public int compare(Alert o1, Alert o2) {
            return compareAlerts(o1, o2);
        }

        public int compareAlerts(Alert o1, Alert o2) {
            // Newest log time first.
            return o2.getLogTime().compareTo(o1.getLogTime());
        }
    };

    private AlertManager(Context context) {
        this.context = context;

        // A failure here is logged only; alerts may then still be null, which some readers check
        // for.
        try {
            reloadAlerts();
            migrateSoundPreference(context);
        } catch (Exception e) {
            Logger.e("AlertManager", "Got exception while constructing", e);
        }
    }

    /**
     * Migration of the user preference for sound, which only has
     * enabled/disabled states.  This is superseded by the new
     * sound-policy state of on/day/off
     */
    public static void migrateSoundPreference(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Runs only while the old key exists, and the key is removed afterwards, so it takes
        // effect once.
        if (prefs.contains(PolicyKeys.PolicyKey.isSoundNotifEnabled.name())) {
            boolean oldpref = prefs.getBoolean(PolicyKeys.PolicyKey.isSoundNotifEnabled.name(), true);

            // Only a false old value maps to a new state; true leaves the default in place.
            if (!oldpref) {
                prefs.edit().putString("notification_sound_preference", SoundPreference.Disabled.name()).commit();
            }
            // Otherwise, since the Enabled and DayTime states are both "On" in the legacy boolean pref, we cannot make the distinction

            // Whatever we did, best not to do it again.
            prefs.edit().remove(PolicyKeys.PolicyKey.isSoundNotifEnabled.name()).commit();
        }
    }


    public List<Alert> getAlertsBetween(Date start, Date end, int priority) {
        AlertStore da = AlertStore.getInstance(context);
        return da.getAlertsInTimeRange(priority, start.getTime(), end.getTime());
    }

    /**
     * Load the alerts
     */
    private void reloadAlerts() {
        List<Alert> tmpAlerts = loadAlerts();
        // Replaces the list reference, so callers holding the old list from getAlerts keep a stale
        // snapshot.
        alerts = Collections.synchronizedList(tmpAlerts);
    }

    /**
     * Load the active alerts from database.
     */
    private List<Alert> loadAlerts() {
        int insertIndex = 0;
        List<Alert> allAlerts = null;
        List<Alert> mgDialogs = new ArrayList<Alert>();
        AlertStore da = AlertStore.getInstance(context);

        allAlerts = da.getActiveAlerts();

        // Buang MobieGram dialogs & MobieGrams
        for (Iterator<Alert> iter = allAlerts.iterator(); iter.hasNext(); ) {
            Alert a = iter.next();

            if (a != null && (a.getCategory() == Alert.AlertCategory.MOBIE_GRAMS ||
                    a.getCategory() == Alert.AlertCategory.MOBIE_GRAMS_DIALOG)) {
                iter.remove();
                mgDialogs.add(a);
            }

            // Counts non-MobieGram priority-1 alerts; a null element would throw here.
            if ((a.getPriority() == 1) &&
                    (a.getCategory() != Alert.AlertCategory.MOBIE_GRAMS) &&
                    (a.getCategory() != Alert.AlertCategory.MOBIE_GRAMS_DIALOG)) {
                insertIndex++;
                continue;
            }
        }

        // Letakkan dialog/Mgrams setelah alert prioritas 1
        if (mgDialogs.size() > 0) {
            // The index placement is undone by the sort below, which orders only by log time.
            allAlerts.addAll(insertIndex, mgDialogs);
        }

        Collections.sort(allAlerts, alertComparator);
        return allAlerts;
    }

    public List<Alert> getAlertsByPriority(int priority) {
        List<Alert> filtered = new ArrayList<Alert>();
        for (Alert a : alerts) {
            if (priority == a.getPriority()) {
                filtered.add(a);
            }
        }
        return filtered;
    }

    /**
     * Get a particular alert by ID.
     *
     * @return the particular alert that looked by alert id.
     */
    public Alert getAlertById(long alert_id) {
        Alert rAlert = null;
        for (Alert a : alerts) {
            if (a.getId() == alert_id) {
                rAlert = a;
                break;
            }
        }

        return rAlert;
    }

    /**
     * Check whether given alert is new.
     *
     * @param alert The given alert.
     * @return <code>true</code> if it is new.
     */
    public boolean isNew(Alert alert) {
        return alert.getArchiveState() == Alert.ArchiveState.NEW;
    }

    /**
     * Check there is any new alert in the queue.
     *
     * @return <code>true</code> if there is a new alert in the queue.
     */
    public boolean hasNewAlerts() {
        if (alerts == null || alerts.size() <= 0) {
            return false;
        }

        for (Alert a : alerts) {
            if (a.getArchiveState() == Alert.ArchiveState.NEW) {
                return true;
            }
        }

        return false;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    /**
     * Gets an alert for a given category.
     *
     * @param category the {@link AlertCategory} of the alert that's desired.
     * @return the first {@link Alert} found to match the given category.
     * If no alert is found then returns <code>null</code>.
     */
    public Alert getAlertByCategory(Alert.AlertCategory category) {
        if (alerts == null || alerts.size() == 0) {
            return null;
        }

        for (Alert alert : alerts) {
            if (alert.getCategory().equals(category)) {
                return alert;
            }
        }

        return null;
    }

    /**
     * Gets a list of alert for a given category
     *
     * @param category the {@link AlertCategory} of alert that's desired
     * @return a list of {@link Alert} found to match the given category
     * If no alert is found then returns <code>null</code>
     */
    public List<Alert> getAlertsByCategory(Alert.AlertCategory category) {
        if (alerts == null || alerts.size() == 0) {
            return null;
        }

        List<Alert> list = new ArrayList<Alert>();
        for (Alert alert : alerts) {
            if (alert.getCategory().equals(category)) {
                list.add(alert);
            }
        }

        return list;
    }


    /**
     * @param caller The calling object.
     * @param newAlert The alert to add.
     * @return The ID of the stored alert, or 0 if it is not allowed.
     */
    public long addAlert(Object caller, Alert newAlert) {

        long alertId = 0;
        if (isAllowed(newAlert)) {
            alertId = storeAlert(newAlert);
            // Reloads from the database rather than inserting, so the list order stays the sorted
            // order.
            reloadAlerts();
            notifyListeners(caller, newAlert, AlertAction.Add);
        }

        return alertId;
    }

    /**
     * Check alert to see if it is allowed to be added to the alert manager.
     * Alert will be blocked if either category or subcategory of alert is in
     * black list.
     *
     * @param alert The alert to check.
     * @return <code>true</code> if alert is allowed.
     */
    private boolean isAllowed(Alert alert) {
        boolean allowed = false;
        AlertCategory category = alert.getCategory();
        if (category.isEnabled()) {
            AlertSubCategory subCategory = alert.getSubCategory();
            if (subCategory == null || subCategory.isEnabled()) {
                allowed = true;
            } else {
                Logger.v("AlertManager", "Alert subcategory is in blacklist");
            }
        } else {
            Logger.v("AlertManager", "Alert category is in blacklist");
        }
        return allowed;
    }

    /**
     * Remove alert from {@link AlertManager} and the backing store.
     */
    public boolean removeAlertByCategory(Object caller,
                                         Alert.AlertCategory category) {
        Alert alert = getAlertByCategory(category);
        if (alert == null) {
            Logger.w("AlertManager", "No " + category + " to be removed!");
            return false;
        }

        deleteAlert(alert);
        reloadAlerts();
        notifyListeners(caller, alert, AlertAction.Remove);
        return true;
    }

    /**
     * Remove alert from {@link AlertManager} and backing store.
     */
    public boolean removeAlert(Object caller, Alert alert) {
        deleteAlert(alert);
        reloadAlerts();
        notifyListeners(caller, alert, AlertAction.Remove);
        return true;
    }

    public boolean removeAlertsByPriority(Object caller, int priority, boolean expired) {
        List<Alert> tobeRemoved = getAlertsByPriority(priority);
        // Nothing to remove still counts as success.
        if (tobeRemoved == null || tobeRemoved.size() == 0) {
            Logger.w("AlertManager", "No " + priority + " priority to be removed!");
            return true;
        }

        for (Alert alert : tobeRemoved) {
            // With expired true every alert of the priority is removed; otherwise only those past
            // their expire time.
            if (expired || DateUtil.currentTimeMillis() > alert.getExpireTime().getTime()) {
                Logger.v("AlertManager", "remove alert candidate: " + alert.toString());
                // deleteAlert already reloads and notifies, so each removal notifies listeners
                // twice.
                deleteAlert(alert);
                reloadAlerts();
                notifyListeners(caller, alert, AlertAction.Remove);
            }
        }

        return true;
    }

    /**
     * Update an existing alert in {@link AlertManager} and backing store.
     */
    public boolean updateAlert(Object caller, Alert alert) {

        boolean done = false;

        if (isAllowed(alert)) {
            AlertStore da = AlertStore.getInstance(context);
            da.updateAlert(alert);
            reloadAlerts();
            notifyListeners(caller, alert, AlertAction.Update);
            done = true;
        } else {
            Logger.v("AlertManager", "Alert is in black list");
            done = false;
        }


        return done;
    }

    /**
     * Mark an alert as viewed in {@link AlertManager} and backing store.
     */
    public boolean viewAlert(Object caller, Alert alert) {

        boolean done = false;

        if (isAllowed(alert)) {

            // Viewing moves the alert out of NEW, so hasNewAlerts stops reporting it.
            alert.setArchiveState(ArchiveState.ACTIVE);

            AlertStore da = AlertStore.getInstance(context);
            da.updateAlertById(alert);
            reloadAlerts();
            notifyListeners(caller, alert, AlertAction.View);
            done = true;
        } else {
            Logger.v("AlertManager", "Alert is in black list");
            done = false;
        }


        return done;
    }

    /**
     * Adds an {@link AlertListener} that wants to know when changes where
     * made to a particular {@link Alert}.
     *
     * @param listener The {@link AlertListener} to be called with update.
     */
    synchronized public void addListener(AlertListener listener) {
        if (listeners == null) {
            // Linked set keeps registration order and ignores duplicate listeners.
            listeners = new LinkedHashSet<AlertListener>();
        }
        listeners.add(listener);
    }

    /**
     * Removes an {@link AlertListener} from the listener list.
     *
     * @param listener The {@link AlertListener} to remove.
     */
    synchronized public void removeListener(AlertListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Fires a call to the {@link AlertListener#onAlertChanged(Object, Alert, AlertAction)}
     * for all of the registered listeners.
     *
     * @param caller The caller that caused alert changed.
     * @param newAlert The new alert that changed.
     * @param action The {@link AlertAction} action which this alert was applied.
     */
    synchronized private void notifyListeners(Object caller, Alert newAlert, AlertAction action) {
        if (listeners != null) {
            for (Iterator<AlertListener> iter = listeners.iterator(); iter.hasNext(); ) {
                AlertListener listener = iter.next();
                // One failing listener is logged and the rest are still called.
                try {
                    listener.onAlertChanged(caller, newAlert, action);
                } catch (Exception e) {
                    Logger.e("AlertManager", "Error in call back "
                            + "listener " + listener.getClass(), e);
                }
            }
        }

        // Update alone does not refresh the sticky notification.
        if (AlertAction.Add.equals(action) || AlertAction.Remove.equals(action)
                || AlertAction.RemoveTray.equals(action)
                || AlertAction.View.equals(action)) {
            updateSticky();
        }
    }

    /**
     * Asks {@link MobieStickyService} to update the sticky notification.
     */
    private void updateSticky() {
        Intent i = new Intent();

        int cat = StickyNotificationManager.StickyCategory.NOTIFICATION.getCode();
        i.setAction("UPDATE_STICKY");
        i.putExtra("STICKY_CATEGORY", cat);
        i.setClass(context, MobieStickyService.class);
        context.startService(i);
    }

    /**
     * Store the Alert to database.
     *
     * @param newAlert The Alert to be store.
     * @return The ID of alert recorded in database.
     */
    synchronized private long storeAlert(Alert newAlert) {

        // MobieGram dialogs and zone-change alerts are not archived
        if (newAlert.getCategory() != Alert.AlertCategory.MOBIE_GRAMS_DIALOG && newAlert.getCategory() != AlertCategory.RECOMMENDED_ZONE_CHANGED) {
            AlertStore da = AlertStore.getInstance(context);
            da.archiveAlert(newAlert);
        }

        return AlertStore.getInstance(context).createAlert(newAlert);
    }

    /**
     * Remove alert from the backing store and notify listeners.
     *
     * @return <code>true</code> if a row was removed.
     */
    public boolean deleteAlert(Alert alert) {
        int rows = AlertStore.getInstance(context).archiveAlertById(alert);
        if (rows > 0) {

            // Applied only when a row was actually archived.
            applyMalwareFlags(alert);
            reloadAlerts();
            notifyListeners(null, alert, AlertAction.Remove);
            return true;
        } else {
            return false;
        }
    }

    private void applyMalwareFlags(Alert alert) {
        if (AlertCategory.MALWARE != alert.getCategory()) {
            return;
        }

        String state = alert.getState();
        if (StringUtils.isBlank(state)) {
            return;
        }

        // State is a comma separated package list for malware alerts.
        String[] packageNames = state.split(",");
        for (String packageName : packageNames) {
            AppService appService = AppService.getInstance(context);
            AppUsageRecord app = appService.getAppByPackage(packageName);
            // Stops at the first package already ignored, leaving the later packages unchanged.
            if (1 == app.getRiskIgnored()) {
                return;
            }
            appService.setRiskIgnore(packageName, 1);
        }
    }

    /**
     * Gets rid of sharing-related notifications when its social provider is disconnected
     */
    public void dismissSharedAlerts(OnBoardType type) {

        AlertCategory category = Alert.AlertCategory.MOBIE_GRAMS_DIALOG;
        // A null sub category matches only alerts with no sub category.
        AlertSubCategory subCategory = (type != null && type.equals(OnBoardType.S)) ? AlertSubCategory.SOCIAL_SHARE : null;

        for (Alert alert : alerts) {
            if (category == alert.getCategory() && subCategory == alert.getSubCategory()) {
                // alerts with an empty title are removed
                TextNotificationRender.RenderParams params = TextNotificationRender.RenderParams.parse(alert);
                if (StringUtils.isBlank(params.title)) {
                    // removeAlert reloads the list while this loop still iterates the old one,
                    // which stays unchanged.
                    removeAlert(Alert.AlertChannel.BACKEND, alert);
                }
            }
        }
    }

    /**
     * Which action has been done to a given {@link Alert}.
     */
    public static enum AlertAction {
        /**
         * New alert added to the alert manager.
         */
        Add,

        /**
         * An alert removed from the alert manager.
         */
        Remove,

        /**
         * Update of existing alert.
         */
        Update,

        /**
         * Remove alert from the status bar.
         */
        RemoveTray,

        /**
         * Alert has been viewed.
         */
        View
    }

    public enum SoundPreference {
        Enabled,
        DayTime,
        Disabled
    }
}
