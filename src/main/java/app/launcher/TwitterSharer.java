/*
 * Shares a link to Twitter by formatting it into the Twitter body string resource and starting a
 * plain-text intent aimed at the exact activity described by info. Of the share arguments, only
 * link and info are used. setActivity must be called first. If no activity can handle the intent,
 * the exception is logged and the share is dropped.
 */
package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;

import com.zenvolio.mobilemd.R;

public class TwitterSharer implements Sharer {

  private Activity activity;

  @Override
  public void share(ShareTarget shareKind, String title, String comment, String description,
      String image, String link, String hashtags, ActivityInfo info) {
    try {
      String twitterBody = activity.getResources().getString(R.string.social_share_global_twitter_body, link);
      Intent tweetIntent = ShareCompat.IntentBuilder.from(activity).setText(twitterBody).setType("text/plain")
          .getIntent().setComponent(ComponentName.unflattenFromString(
              SystemAppHelper.joinComponent(info.packageName, info.name)));
      activity.startActivity(tweetIntent);
    } catch (ActivityNotFoundException e) {
      Logger.i("Twitter intent", "no twitter native");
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
