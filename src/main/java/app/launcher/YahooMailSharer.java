/*
 * Shares a link through Yahoo Mail. The body string resource is formatted with the device model
 * from DataUsageUtils and then the link, and the result is sent as a plain-text intent limited to
 * the chosen app's package. setActivity must be called first. A missing handler is logged and the
 * share is dropped.
 */
package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;

import com.zenvolio.mobilemd.R;

public class YahooMailSharer implements Sharer {

  private Activity activity;

  @Override
  public void share(ShareTarget shareKind, String title, String comment, String description,
      String image, String link, String hashtags, ActivityInfo info) {
    try {
      String yahooBody = activity.getResources().getString(R.string.social_share_global_yahoomail_body,
          DataUsageUtils.getDeviceModel(activity), link);
      Intent emailIntent = ShareCompat.IntentBuilder.from(activity).setText(yahooBody).setType("text/plain")
          .getIntent().setPackage(info.applicationInfo.packageName);
      activity.startActivity(emailIntent);
    } catch (ActivityNotFoundException e) {
      Logger.i("YahooMailSharer", "no YahooMail native");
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
