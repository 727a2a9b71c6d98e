package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;

/**
 * Facebook takes only a link as shared text, so the link alone goes to the chosen component.
 */
public class FacebookSharer implements Sharer {

  private Activity activity;

  @Override
  public void share(ShareTarget shareKind, String title, String comment, String description,
      String image, String link, String hashtags, ActivityInfo info) {
    try {
      Intent shareIntent = ShareCompat.IntentBuilder.from(activity).setText(link).setType("text/plain")
          .getIntent().setComponent(ComponentName.unflattenFromString(
              SystemAppHelper.joinComponent(info.packageName, info.name)));
      activity.startActivity(shareIntent);
    } catch (ActivityNotFoundException e) {
      Logger.i("FacebookSharer", "no Facebook native");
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
