/*
 * Records and reads onboarding milestones in the default shared preferences: install and first
 * launch, the R33 first launch that OnBoardManager schedules from, tutorial flags and the saved
 * app version. recordInstall also writes the install time to the "Install" preferences from
 * PreferencesManager, which isFirstLaunch and getInstallTime read, and schedules an upload action
 * an hour later. The day counts compare now against stored timestamps and fall back to the current
 * time when a value is unset.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Date;

public final class OnBoardProgress {
  static final SingletonFactory<OnBoardProgress> FACTORY = new SingletonFactory<OnBoardProgress>() {
    @Override
    protected OnBoardProgress createInstance(Context context) {
      return create(context);
    }
    protected OnBoardProgress create(Context context) {
      return new OnBoardProgress(context);
    }
  };
  
  private SharedPreferences prefs;
  private Context context = null;

  private OnBoardProgress(Context context) {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    this.context = context;
  }

  public boolean isFirstLaunch() {
    boolean lstart = prefs.getBoolean("pref_isPreviouslyStarted", false);
    long time = getInstallTime();
    // This is a first launch only when both the started flag and the install time are unset;
    // either one alone makes it false.
    return lstart == false && time == 0;
  }

  public void recordInstall() {
    long currentTime = System.currentTimeMillis();

    // commit writes synchronously, so the started flag and the first-launch time are stored before
    // the install time is applied and the delayed action is scheduled.
    prefs.edit()
         .putBoolean("pref_isPreviouslyStarted", true)
         .putBoolean("pref_isPreviouslyUploaded", false)
         .putLong("pref_isFirstLaunchTime", currentTime)
         .commit();

    PreferencesManager store = ComponentFactory.getComponent(PreferencesManager.class);
    SharedPreferences sp = store.getPreferences("Install");
    sp.edit().putLong("installTime", currentTime).apply();

    // 1000 × 60 × 60 = 3,600,000 ms, which is one hour.
    EventUtil.scheduleAction(context, "eca.ONE_HOUR_LATE_UPLOAD", 1000 * 60 * 60);
  }

  public long getInstallTime() {
      PreferencesManager store = ComponentFactory.getComponent(PreferencesManager.class);
      SharedPreferences sp = store.getPreferences("Install");
      return sp.getLong("installTime", 0);
  }

  public boolean isTutorialViewed() {
    return prefs.getBoolean("pref_tutorial_viewed", false);
  }

  public void markTutorialViewed() {
    prefs.edit().putBoolean("pref_tutorial_viewed", true).commit();
  }

  public boolean isR31TutorialViewed() {
    return prefs.getBoolean("pref_r31_tutorial_viewed", false);
  }
  
  public boolean hasR33FirstLaunch() {
      long launchTime = prefs.getLong("pref_FirstLaunchTimeForR33", 0);
      // Zero is the value that means no launch time has been recorded.
      return launchTime != 0 ? true : false;
  }
  
  public long getFirstLaunchTimeR33() {
      return prefs.getLong("pref_FirstLaunchTimeForR33", 0);
  }
  
  public void recordR33FirstLaunch() {
      // Each call overwrites the time, so it stays a first-launch value only if it is called while
      // hasR33FirstLaunch is false.
      prefs.edit().putLong("pref_FirstLaunchTimeForR33", System.currentTimeMillis()).apply();
  }
  
  public void markR31Tutorial() {
    saveAppVersion();

    // The R3 launch time is applied asynchronously, while the viewed flag is committed
    // synchronously in a separate edit.
    prefs.edit().putLong("pref_isFirstR3LaunchTime", System.currentTimeMillis()).apply();
    prefs.edit().putBoolean("pref_r31_tutorial_viewed", true).commit();
  }

  public Date getFirstLaunchDate() {
    long time = prefs.getLong("pref_isFirstLaunchTime", 0);
    if (time == 0) {
      // Without a recorded first-launch time, the install date from AppInstallInfo is returned
      // instead.
      return AppInstallInfo.getInstallDate("com.zenvolio.mobilemd");
    } else {
      Date date = new Date(time);
      return date;
    }
  }

  public int getDaysSinceFirstLaunch() {
    long current = System.currentTimeMillis();
    // An unset value falls back to now, so the count is taken between now and now.
    long install = prefs.getLong("pref_isFirstLaunchTime", current);
    return DateUtil.daysBetween(current, install);
  }

  public int getDaysSinceR3Launch() {
    long current = System.currentTimeMillis();
    long install = prefs.getLong("pref_isFirstR3LaunchTime", current);
    return DateUtil.daysBetween(current, install);
  }
  public void shiftFirstLaunchTime(int days) {
    long current = System.currentTimeMillis();
    // The new time comes from DateUtil.addDays applied to the current time, not to the stored
    // value, so earlier shifts do not add up.
    Date date = DateUtil.addDays(new Date(current), days);
    long newTime =  date.getTime();
    prefs.edit().putLong("pref_isFirstLaunchTime", newTime).commit();
  }

  public void saveAppVersion() {
    prefs.edit().putInt("pref_current_app_version_code", ApplicationMobileMD.getVersionCode()).apply();
    prefs.edit().putString("pref_current_app_version_name", ApplicationMobileMD.getVersionName()).apply();
  }

  public boolean isAppUpdated() {
    int current = ApplicationMobileMD.getVersionCode();
    // With no saved code, 452 counts as the last version, so any current code above 452 reports an
    // update; for example, current 460 returns true.
    int last = prefs.getInt("pref_current_app_version_code", 452);
    Logger.i("OnBoardProgress", "last|current app version code : " + last + "|" + current);
    if (last < current) {
      return true;
    }

    return false;
  }

  public int getSavedVersionCode() {
    // The default here is 0, unlike the 452 that isAppUpdated uses.
    int last = prefs.getInt("pref_current_app_version_code", 0);
    return last;
  }

}
