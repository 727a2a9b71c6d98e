/*
 * Shares a link by SMS. The link is formatted into the SMS body string resource, and a plain-text
 * intent limited to the chosen app's package is started 100 ms later through a Handler.
 * setActivity must be called first, since share reads resources and builds the intent from that
 * activity. The lifecycle callbacks do nothing.
 */
package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ShareCompat;

import com.zenvolio.mobilemd.R;

public class SmsSharer implements Sharer {

  private Activity activity;

  /**
   * Takes no activity; SocialShareManager supplies it through setActivity.
   */
  public SmsSharer() {
  }

  @Override
  public void share(ShareTarget shareType, String title, String comment, String description,
      String image, String link, String hashtags, final ActivityInfo info) {
    try {
      final String body = activity.getResources().getString(R.string.social_share_global_sms_body,
          link);
      // new Handler() binds to the calling thread's Looper, so share has to run on a thread that
      // has one, such as the main thread.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          Intent emailIntent = ShareCompat.IntentBuilder.from(activity).setText(body).setType("text/plain")
              .getIntent().setPackage(info.applicationInfo.packageName);
          activity.startActivity(emailIntent);
        }
      }, 100);
    } catch (ActivityNotFoundException e) {
      Logger.i("SMSSharer", "no SMS native");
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
