/*
 * Starts the application once its database is ready. start() either runs doInit() at once, when
 * WidgetService reports ready, or waits for a local "DatabaseReady" broadcast and runs it then.
 * doInit() does the setup that happens on the calling thread: it registers the external-apps
 * receiver, initializes ClientManager, may start a permission scan, and may run the message tasks.
 * The rest of the setup runs in order on an "extra-init" thread: icons, onboarding events, the
 * policy observer, the alert listener, the service start, HTTP task scheduling and geofences. The
 * ApplicationReady broadcast goes out right after that thread starts, not after it finishes.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvolio.mobilemd.receiver.ExternalApplicationsReceiver;
import com.zenvolio.mobilemd.system.MobileMDService;
import com.zenvolio.mobilemd.video.VideoIntroDownloadTask;
import com.zenvolio.mobilemd.vpl.MobieGramsProcessorTask;
import com.zenvolio.mobilemd.vpl.RecommandAppsDownloadTask;
import com.zenvolio.mobilemd.vpl.RecommendExprDownloadTask;
import com.zenvolio.mobilemd.vpl.SocialShareMessageProcessorTask;
import com.zenvolio.schedule.task.UsageLogUploadTask;

import java.util.List;
import java.util.Set;

public class ApplicationInitializer{

    private Application application;
    private AppConfig config;
    /**
     * Set only when the database was not ready in start(). The receiver unregisters itself when
     * the ready broadcast arrives.
     */
    private BroadcastReceiver dbReadyReceiver;

    public ApplicationInitializer(Application app, AppConfig config) {
        this.application = app;
        this.config = config;
    }

    public void start() {
        // Logger is initialized before anything else because both branches below, and doInit(),
        // log through it.
        Logger.init(application, config.isDebug());
        WidgetService widgetService = ComponentFactory.getComponent(WidgetService.class);
        if (widgetService.isReady()) {
            Logger.i("ApplicationInitializer", "DB direct open, no upgrade required.");
            doInit();
        } else {
            dbReadyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering before doInit() makes the receiver one-shot, so a repeated
                    // database-ready broadcast cannot start a second initialization.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    Logger.d("ApplicationInitializer", "Received database ready intent.  init application!");
                    doInit();
                    Logger.d("ApplicationInitializer", "Finished application init");
                }
            };
            // The receiver is registered with LocalBroadcastManager, so only a sender inside this
            // process can trigger it.
            LocalBroadcastManager.getInstance(application).registerReceiver(
                    dbReadyReceiver, new IntentFilter("com.zenvolio.mobilemd.DatabaseReady"));
            Logger.i("ApplicationInitializer", "Registered the receiver");
        }
    }

    /**
     * NewApi is suppressed because the StrictMode calls below are guarded by the SDK_INT > 10
     * check.
     */
    @SuppressLint("NewApi") private void doInit() {
        Logger.i("ApplicationInitializer", "doInit()");
        // StrictMode is enabled only in debug builds. Both policies use penaltyLog, so violations
        // are logged rather than crashing the app, and the thread policy watches only custom slow
        // calls.
        if (config.isDebug() && Build.VERSION.SDK_INT > 10) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectCustomSlowCalls().penaltyLog().build());
        }

        registerExternalAppsReceiver();
        ClientManager.init(config);

        // The permission scan does its package walk on its own thread, so this call returns
        // quickly and does not wait for the scan.
        scanPermissionsIfNeeded();

        OnBoardProgress progress = ComponentFactory.getComponent(OnBoardProgress.class);
        // Once the R31 tutorial has been viewed, both message processors run immediately. When the
        // subscriber is opted in, scheduleMessageTasks() also schedules them to repeat.
        if (progress.isR31TutorialViewed()) {

            TaskScheduler.getInstance().runTaskNow(application, new MobieGramsProcessorTask());
            TaskScheduler.getInstance().runTaskNow(application, new SocialShareMessageProcessorTask());

        }

        // The steps in run() execute in order on one background thread, so each step sees the
        // effects of the earlier ones. None of them blocks the ready broadcast sent below.
        Thread thread = new Thread("extra-init") {

            @Override
            public void run() {
                // This is the opposite of the earlier check: zones are preloaded only while the
                // R31 tutorial is still unseen.
                if (!ComponentFactory.getComponent(OnBoardProgress.class).isR31TutorialViewed()) {
                    RecommendExprDataManager recommendExprManager = ComponentFactory.getComponent(RecommendExprDataManager.class);
                    recommendExprManager.loadZones();
                }

                IconLoader iconLoader = ComponentFactory.getComponent(IconLoader.class);
                iconLoader.loadAllApps();
                EcaSetup setup = new EcaSetup();
                setup.initialize(application);

                OnBoardManager onBoardManager = ComponentFactory.getComponent(OnBoardManager.class);
                onBoardManager.scheduleEvents();
                LaunchListCache.getInstance(application);
                ActiveCapture.start(application);
                LauncherUtils.initCollections();
                addPolicyObserver();
                AlertManager alertService = ComponentFactory.getComponent(AlertManager.class);
                alertService.addListener(new NotificationAlertListener());
                registerEcaEvents();

                // Starts MobileMDService with the "event.zenvolio.allevents" action; the service
                // decides what that action triggers.
                Intent allProviders = new Intent(application, MobileMDService.class);
                allProviders.setAction("event.zenvolio.allevents");
                application.startService(allProviders);

                // scheduleHttpTasks() checks consent itself. startBackgroundTask() starts
                // geofences regardless of consent.
                scheduleHttpTasks();
                startBackgroundTask();

            }
        };
        thread.start();

        // Listeners to ApplicationReady may run while the extra-init thread is still working, so
        // they cannot assume its steps are done.
        Logger.i("ApplicationInitializer", "Emitting app ready event");
        Intent applicationReadyEvent = new Intent("com.zenvolio.mobilemd.ApplicationReady");
		Context context = application;
		LocalBroadcastManager.getInstance(context).sendBroadcast(applicationReadyEvent);
    }

    private void startBackgroundTask() {
        GeofenceManager geofenceManager = ComponentFactory.getComponent(GeofenceManager.class);
        geofenceManager.startGeofences();
    }

    private void registerExternalAppsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        String eaa = "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE";
        intentFilter.addAction(eaa);
        ExternalApplicationsReceiver receiver = new ExternalApplicationsReceiver();
        application.registerReceiver(receiver, intentFilter);
    }

    private void scheduleHttpTasks() {
        // An opted-out subscriber gets no periodic HTTP tasks, and also no immediate video-intro
        // download.
        if (!ConsentChecker.isOptedIn(application)) {
            Logger.d("ApplicationInitializer", "Subscriber has opted out, so not schedule any Http Call related tasks!");
        } else {

            PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD",
                    Settings2.SettingKey.communityInfoDownloadInterval, 3600);

            // This setting is in minutes. With the default of 360, the multiplication below gives
            // 21600, which matches the second-based constants such as 6 * 3600 passed to
            // scheduleTask elsewhere.
            int usageLogUploadInterval = PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD",
                    Settings2.SettingKey.usageLogUploadInterval, 360 /*minutes*/);

            usageLogUploadInterval *= 60 /*seconds*/;

            // The first upload is delayed by 86400 plus a random 0 to 3600. For example,
            // Math.random() returning 0.25 gives 86400 + 900 = 87300. The cast truncates the
            // fractional part.
            long time = 24 * 3600 + (long) (3600 * Math.random());
            TaskScheduler.getInstance().scheduleTask(application, UsageLogUploadTask.class, time,
                    usageLogUploadInterval);

            scheduleMessageTasks();

            int recommExprDownloadInterval = PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD",
                    Settings2.SettingKey.recommExprDownloadInterval, 6 * 3600);
            // The first run comes after 21600, and the repeat interval defaults to 21600 unless
            // the policy store overrides it.
            TaskScheduler.getInstance().scheduleTask(application, RecommendExprDownloadTask.class, 6 * 3600, recommExprDownloadInterval);

            int recommAppsDownloadInterval = PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD",
                    Settings2.SettingKey.recommAppsDownloadInterval, 6 * 3600);
            TaskScheduler.getInstance().scheduleTask(application, RecommandAppsDownloadTask.class, 6 * 3600, recommAppsDownloadInterval);

            int videoIntroDownloadInterval = PolicyManager2.getInstance().getPolicyStore().getInt(
                    "mobileMD", Settings2.SettingKey.videoIntroDownloadInterval, 24 * 3600);
            // The video intro is first scheduled 10 after now, and repeats every 86400 by default.
            TaskScheduler.getInstance().scheduleTask(application, VideoIntroDownloadTask.class, 10, videoIntroDownloadInterval);

            OnBoardProgress progress = ComponentFactory.getComponent(OnBoardProgress.class);
            // On any launch other than the first, the video intro download also runs immediately,
            // on top of the schedule above.
            if (!progress.isFirstLaunch()) {
                TaskScheduler.getInstance().runTaskNow(application, new VideoIntroDownloadTask());
            }
        }
    }

    private void scheduleMessageTasks() {
        TaskScheduler taskScheduler = TaskScheduler.getInstance();

        // Service Notice Task
        int serviceNoticeInterval = PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD",
                Settings2.SettingKey.serviceNoticeDownloadInterval, 3600);
        // A delay of 0 makes the first run immediate. It then repeats hourly unless the policy
        // overrides the interval.
        taskScheduler.scheduleTask(application, MobieGramsProcessorTask.class, 0, serviceNoticeInterval);

        // Social Tips Message Task
        int socialInterval = PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD",
                Settings2.SettingKey.socialShareMessageDownloadInterval, 24 * 3600);
        // Also starts immediately, with a default interval of 86400.
        taskScheduler.scheduleTask(application, SocialShareMessageProcessorTask.class, 0, socialInterval);
    }

    private void registerEcaEvents() {
        // Both ECA actions are sent on every initialization, so the upgrade action fires on plain
        // restarts too.
        EventUtil.sendAction(application, "eca.APPLICATION_UPGRADE");
        EventUtil.sendAction(application, "eca.APP_START");
    }

    private void addPolicyObserver() {
        PolicyObserver observer = new GeneralPolicyObserver();
        PolicyManager2.PolicyChangeNotifier.getInstance().addObserver(observer);
    }

    private void scanPermissionsIfNeeded() {

        OnBoardProgress progress = ComponentFactory.getComponent(OnBoardProgress.class);
        boolean tutorialViewed = progress.isTutorialViewed();
        boolean tutorialR31Viewed = progress.isR31TutorialViewed();

        // pop the permission activity for R3 users

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        // prevent this being done more than once for the same device
        boolean isCompleted = prefs.getBoolean("prefs_permission_scan_for_r3_key", false);

        // This reduces to tutorialViewed && (!tutorialR31Viewed || !isCompleted). For example,
        // tutorialViewed=true with tutorialR31Viewed=false triggers a scan on every run, even
        // after the flag is set. With both tutorials viewed, the scan happens only while the flag
        // is false.
        if ((tutorialViewed && !tutorialR31Viewed) || (tutorialViewed && (tutorialR31Viewed && !isCompleted))) {
            Logger.i("ApplicationInitializer", "do permission scan since this is for R3 upgrade");
            // The flag is saved with apply() before the scan thread even starts. If the process
            // dies mid-scan, the scan is not retried unless the R31 tutorial is still unseen.
            prefs.edit().putBoolean("prefs_permission_scan_for_r3_key", true).apply();

            Thread thread = new Thread("permission scan") {

                @Override
                public void run() {
                    PackageManager pm = application.getPackageManager();
                    // Flags 0 request no extra package details. The scan runs off the caller's
                    // thread because walking every installed package can be slow.
                    List<PackageInfo> pkgs = pm.getInstalledPackages(0);
                    for (PackageInfo pkg : pkgs) {
                        // Packages are scanned if they have a version name, or if their name
                        // contains "zenvolio".
                        if (pkg.versionName != null || pkg.packageName.contains("zenvolio")) {
                            Set<AndroidPermission> permissions = PermissionHelper.getDangerousPermissions(application, pkg.packageName);
                            PermissionHelper.savePermissions(application, permissions, pkg.packageName);
                        }
                    }
                }
            };
            thread.start();
        }

    }

}
