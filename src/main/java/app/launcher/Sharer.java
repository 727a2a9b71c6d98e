package app.launcher;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Shares a message through one app; SocialShareManager picks the implementation by package name
 * and forwards the activity lifecycle to it.
 */
public interface Sharer {

  /**
   * What is being shared; each kind may get its own store link.
   */
  enum ShareTarget {
    GLOBAL_SHARE,
    MALWARE_SHARE,
    TRIVIA_SHARE,
    DATA_FORECASTER_SHARE,
    BATTERY_FORECASTER_SHARE,
    APP_BOOSTER_SHARE,
    ON_BOARDING_SHARE
  }

  /**
   * shareKind tells an implementation what is shared, so it can pick that kind's store link.
   */
  void share(ShareTarget shareKind, String title, String comment, String description,
      String image, String link, String hashtags, ActivityInfo info);

  void setActivity(Activity activity);

  void onCreate(Bundle bundle);

  void onResume();

  void onSaveInstanceState(Bundle bundle);

  void onPause();

  void onDestroy();
}
