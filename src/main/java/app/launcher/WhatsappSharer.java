/*
 * Shares a link to WhatsApp. The link is formatted into the WhatsApp body string resource, and a
 * plain-text intent limited to the chosen app's package is started at once. The other share
 * arguments are ignored, and setActivity must be called before share. A missing handler raises
 * ActivityNotFoundException inside the try, where it is logged.
 */
package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;

import com.zenvolio.mobilemd.R;

public class WhatsappSharer implements Sharer {

  private Activity activity;

  @Override
  public void share(ShareTarget shareKind, String title, String comment, String description,
      String image, String link, String hashtags, ActivityInfo info) {
    try {
      String whatsappBody = activity.getResources().getString(R.string.social_share_global_whatsapp_body, link);
      Intent emailIntent = ShareCompat.IntentBuilder.from(activity).setText(whatsappBody).setType("text/plain")
          .getIntent().setPackage(info.applicationInfo.packageName);
      activity.startActivity(emailIntent);
    } catch (ActivityNotFoundException e) {
      Logger.i("WhatsappSharer", "no Whatsapp native");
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
