/*
 * Sets up process-wide state when Android creates the application object. The constructor keeps
 * the first instance in a static field, which then serves as the app context and the source of
 * version data. onCreate initializes the component factory and reads the package version into an
 * AppConfig. Unless that config skips identity setup, it also stores the device unique id. It then
 * runs ApplicationInitializer and records the launch type. The memory callbacks only log.
 */
package com.zenvolio.mobilemd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;

import app.launcher.Analytics;
import app.launcher.AppConfig;
import app.launcher.ApplicationInitializer;
import app.launcher.ComponentFactory;
import app.launcher.DeviceInfoUtil;
import app.launcher.IdentityStore;
import app.launcher.LauncherUtils;
import app.launcher.Logger;

public class ApplicationMobileMD  extends Application {
    /**
     * Holds the first constructed instance only; later instances never replace it, and the static
     * getters read through it.
     */
    private static ApplicationMobileMD instance;
    private static boolean initialized = false;
    public static final Class<? extends Activity> launcherActivityClass = LauncherMainActivity.class;

    private AppConfig appInfo;

    public ApplicationMobileMD() {
        Logger.i("ApplicationMobileMD", "ApplicationMobileMD::ctor, this=" + this + " instance=" + instance + " pid=" + android.os.Process.myPid());
        // Only the first object claims the singleton; onCreate compares against it so any other
        // instance skips initialization.
        if (instance == null) {
            instance = this;
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Reads appInfo, which is filled only by loadAppInfo inside the singleton's onCreate, so
     * callers must run after that.
     */
    public static String getVersionName() {
        return instance.appInfo.getVersionName();
    }

    public static int getVersionCode() {
        return instance.appInfo.getVersionCode();
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            if (this != instance) {
                Logger.w("ApplicationMobileMD", "re-creating app? not doing anything");
                return;
            }
            long startAt = System.currentTimeMillis();
            // Runs before loadAppInfo and the initializers, so components are registered before
            // those steps.
            ComponentFactory.init(this);
            Logger.i("App Init", "=========== application initialization start ==========");

            // Must precede the logging and the identity check, because both read appInfo.
            loadAppInfo();
            Logger.i("App Init", appInfo.toString());

            // Identity setup runs before ApplicationInitializer so the unique id is stored before
            // start runs.
            if (!appInfo.isIdentityInitSkipped()) {
                IdentityStore.init(this);
                IdentityStore.setUniqueId(DeviceInfoUtil.getUniqueId(this));
            }
            ApplicationInitializer appInitializer = new ApplicationInitializer(this, appInfo);
            appInitializer.start();

            LauncherUtils.launchType = Analytics.ActionType.LAUNCH_APP;

            Logger.i("App Init", "========= application initialization finished, used " + (System.currentTimeMillis() - startAt));
            Logger.d(ApplicationMobileMD.class.getSimpleName(), "Trace Time: " + (System.currentTimeMillis() - startAt));
        } catch (Exception ex) {
            Logger.e("ApplicationMD", "Exception in onCreate()", ex);
        }
    }

    private void loadAppInfo() {
        try {
            final String packageName = getPackageName();
            // Flags value 0 asks only for basic package data, which is enough for versionName and
            // versionCode.
            final PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
            final String pname = pi.versionName;
            final int pcode = pi.versionCode;
            appInfo = new AppConfig(this, packageName, pname, pcode) {
            };
        } catch (PackageManager.NameNotFoundException ex) {
            // appInfo keeps its previous value, null on the first load, and onCreate's next use of
            // it then throws into its catch block.
            Logger.e("ApplicationMobileMD", "Something impossible", ex);
        }
    }

    @Override
    public void onTerminate() {
        Logger.e("ApplicationMobileMD", "Application terminated");
    }

    @Override
    public void onLowMemory() {
        // freeMemory reports only the free bytes in the current heap, not total device memory.
        Logger.d("ApplicationMobileMD", "==================onLowMemory: " + Runtime.getRuntime().freeMemory());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.w("ApplicationMobileMD", "=================onTrimMemory: level:" + level + "/memory:" + Runtime.getRuntime().freeMemory());
    }

}
