package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;

import com.zenvolio.mobilemd.R;

/**
 * Sends the same text as an SMS share to the Hangouts package.
 */
public class HangoutsSharer implements Sharer {

  /**
   * setActivity must be called before share; the intent is built and started from this activity.
   */
  private Activity activity;

  @Override
  public void share(ShareTarget shareKind, String title, String comment, String description,
      String image, String link, String hashtags, ActivityInfo info) {
    try {
      // Same body as the SMS share, with link filled into the string resource. The other arguments
      // are unused.
      String body = activity.getResources().getString(R.string.social_share_global_sms_body, link);
      Intent shareIntent = ShareCompat.IntentBuilder.from(activity).setText(body).setType("text/plain")
          .getIntent().setPackage(info.applicationInfo.packageName);
      activity.startActivity(shareIntent);
    } catch (ActivityNotFoundException e) {
      // A missing component is only logged, so the user sees no error.
      Logger.i("HangoutsSharer", "no Hangouts native");
    }
  }

  @Override
  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onCreate(Bundle bundle) {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onDestroy() {
  }
}
