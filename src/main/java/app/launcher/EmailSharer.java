package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;

/**
 * Fills subject and body of a mail in the chosen mail app; the body text comes in as image (see ShareData) and the link follows it.
 */
public class EmailSharer implements Sharer {

  private Activity activity;

  @Override
  public void share(ShareTarget shareKind, String title, String comment, String description,
      String image, String link, String hashtags, ActivityInfo info) {
    try {
      Intent shareIntent = ShareCompat.IntentBuilder.from(activity).setSubject(description)
          .setText(image + "\n" + link).setType("text/plain")
          .getIntent().setPackage(info.applicationInfo.packageName);
      activity.startActivity(shareIntent);
    } catch (ActivityNotFoundException e) {
      Logger.i("EmailSharer", "no Email native");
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
