/*
 * Picks a Sharer for a target app and passes it the share content. A target is matched when the
 * app's name contains an entry's fragment in SHARERS, and the first match in table order wins.
 * SHARERS is static, so its sharer instances, and the Activity attached to them, are common to
 * every manager; attachActivity points all of them at one Activity. share fills in missing fields,
 * using a store URL resource when no link is given. The lifecycle methods forward calls to sharers
 * filtered by shareType, which is never changed from NotSet and so selects every sharer.
 */
package app.launcher;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.launcher.Sharer.ShareTarget;

import com.zenvolio.mobilemd.R;

final public class SocialShareManager {

  /**
   * Order matters because lookups stop at the first fragment the name contains. For example,
   * "com.google.android.gm" matches only the Gmail entry at position 5, and getSocialType relies
   * on these ten positions. The two email fragments each have their own EmailSharer instance.
   */
  final static private SharerEntry[] SHARERS = new SharerEntry[]{
      new SharerEntry("twitter.android", new TwitterSharer()),
      new SharerEntry("facebook.katana", new FacebookSharer()),
      new SharerEntry("google.android.apps.plus", new GooglePlusSharer()),
      new SharerEntry("android.email", new EmailSharer()),
      new SharerEntry("android.mail", new EmailSharer()),
      new SharerEntry("google.android.gm", new GmailSharer()),
      new SharerEntry("yahoo.mobile.client.android.mail", new YahooMailSharer()),
      new SharerEntry(".mms", new SmsSharer()),
      new SharerEntry("com.whatsapp", new WhatsappSharer()),
      new SharerEntry("google.android.talk", new HangoutsSharer()),
  };

  private static SocialShareManager instance = null;

  public static enum ShareType {
    Twitter,
    Facebook,
    GooglePlus,
    Email,
    Gmail,
    yahooMail,
    sms,
    whatsapp,
    hangouts,
    NotSet
  }

  /**
   * NotSet gives -1, which matches() treats as every entry; every other value gives a fixed
   * position.
   */
  private int shareTypeIndex(ShareType shareType) {
    int index = -1;
    if (shareType == ShareType.NotSet)
      ;
    else if (shareType == ShareType.Facebook)
      index = 1;
    else if (shareType == ShareType.Twitter)
      index = 0;
    else if (shareType == ShareType.GooglePlus)
      index = 2;
    else if (shareType == ShareType.Email)
      index = 3;
    else if (shareType == ShareType.Gmail)
      index = 4;
    else if (shareType == ShareType.yahooMail)
      index = 5;
    else if (shareType == ShareType.sms)
      index = 6;
    else if (shareType == ShareType.whatsapp)
      index = 7;
   else if (shareType == ShareType.hangouts)
      index = 8;
    return index;
  }

  private Activity activity;

  private boolean started = false;
  private Sharer currentSharer = null;

  private ShareType shareType = ShareType.NotSet;
  /**
   * Cached URLs, one per share target, loaded on first use by getPlayStoreUrl. The play-store
   * fields hold social_share_play_store_url and the tiny fields hold
   * social_share_tiny_play_store_url.
   */
  private String globalPlayStoreUrl;
  private String malwarePlayStoreUrl;
  private String dataForecasterPlayStoreUrl;
  private String triviaPlayStoreUrl;
  private String batteryForecasterPlayStoreUrl;
  private String appBoosterPlayStoreUrl;
  private String globalTinyUrl;
  private String malwareTinyUrl;
  private String dataForecasterTinyUrl;
  private String triviaTinyUrl;
  private String batteryForecasterTinyUrl;
  private String appBoosterTinyUrl;
  private String onBoardingTinyUrl;

  /**
   * Twitter gets the tiny store URL and every other app gets the full one. Each target caches its
   * own copy, though all copies come from the same resource. For Facebook with MALWARE_SHARE,
   * social_share_play_store_url is read once into malwarePlayStoreUrl and returned. An unlisted
   * target yields "" for Twitter and null otherwise. The activity must already be set.
   */
  private String getPlayStoreUrl(Sharer.ShareTarget shareType, ShareType kind) {
    String url = null;
    if (kind == ShareType.Twitter) {
      url = "";
      if (shareType == ShareTarget.GLOBAL_SHARE) {
        if (globalTinyUrl == null) {
          globalTinyUrl = activity.getResources().getString(R.string.social_share_tiny_play_store_url);
        }
        url = globalTinyUrl;
      } else if (shareType == ShareTarget.MALWARE_SHARE) {
        if (malwareTinyUrl == null) {
          malwareTinyUrl = activity.getResources().getString(R.string.social_share_tiny_play_store_url);
        }
        url = malwareTinyUrl;
      } else if (shareType == ShareTarget.TRIVIA_SHARE) {
        if (triviaTinyUrl == null) {
          triviaTinyUrl = activity.getResources().getString(R.string.social_share_tiny_play_store_url);
        }
        url = triviaTinyUrl;
      } else if (shareType == ShareTarget.DATA_FORECASTER_SHARE) {
        if (dataForecasterTinyUrl == null) {
          dataForecasterTinyUrl = activity.getResources().getString(R.string.social_share_tiny_play_store_url);
        }
        url = dataForecasterTinyUrl;
      } else if (shareType == ShareTarget.BATTERY_FORECASTER_SHARE) {
        if (batteryForecasterTinyUrl == null) {
          batteryForecasterTinyUrl = activity.getResources().getString(R.string.social_share_tiny_play_store_url);
        }
        url = batteryForecasterTinyUrl;
      } else if (shareType == ShareTarget.APP_BOOSTER_SHARE) {
        if (appBoosterTinyUrl == null) {
          appBoosterTinyUrl = activity.getResources().getString(R.string.social_share_tiny_play_store_url);
        }
        url = appBoosterTinyUrl;
      } else if (shareType == ShareTarget.ON_BOARDING_SHARE) {
        if (onBoardingTinyUrl == null) {
          onBoardingTinyUrl = activity.getResources().getString(R.string.social_share_tiny_play_store_url);
        }
        url = onBoardingTinyUrl;
      }
    } else {

      if (shareType == ShareTarget.GLOBAL_SHARE) {
        if (globalPlayStoreUrl == null) {
          globalPlayStoreUrl = activity.getResources().getString(R.string.social_share_play_store_url);
        }
        url = globalPlayStoreUrl;
      } else if (shareType == ShareTarget.MALWARE_SHARE) {
        if (malwarePlayStoreUrl == null) {
          malwarePlayStoreUrl = activity.getResources().getString(R.string.social_share_play_store_url);
        }
        url = malwarePlayStoreUrl;
      } else if (shareType == ShareTarget.TRIVIA_SHARE) {
        if (triviaPlayStoreUrl == null) {
          triviaPlayStoreUrl = activity.getResources().getString(R.string.social_share_play_store_url);
        }
        url = triviaPlayStoreUrl;
      } else if (shareType == ShareTarget.DATA_FORECASTER_SHARE) {
        if (dataForecasterPlayStoreUrl == null) {
          dataForecasterPlayStoreUrl = activity.getResources().getString(R.string.social_share_play_store_url);
        }
        url = dataForecasterPlayStoreUrl;
      } else if (shareType == ShareTarget.BATTERY_FORECASTER_SHARE) {
        if (batteryForecasterPlayStoreUrl == null) {
          batteryForecasterPlayStoreUrl = activity.getResources().getString(R.string.social_share_play_store_url);
        }
        url = batteryForecasterPlayStoreUrl;
      } else if (shareType == ShareTarget.APP_BOOSTER_SHARE) {
        if (appBoosterPlayStoreUrl == null) {
          appBoosterPlayStoreUrl = activity.getResources().getString(R.string.social_share_play_store_url);
        }
        url = appBoosterPlayStoreUrl;
      } else if (shareType == ShareTarget.ON_BOARDING_SHARE) {
        if (onBoardingTinyUrl == null) {
          onBoardingTinyUrl = activity.getResources().getString(R.string.social_share_tiny_play_store_url);
        }
        url = onBoardingTinyUrl;
      }
    }
    return url;
  }


  /**
   * Stores the activity for resource lookups and attaches it to every sharer.
   */
  public SocialShareManager(Activity activity) {
    this.activity = activity;
    this.attachActivity(activity);
  }

  /**
   * Because SHARERS is static, this redirects the sharers of every manager; call it again when a
   * new Activity replaces the old one.
   */
  public void attachActivity(Activity activity) {
    for (int i = 0; i < SHARERS.length; ++i) {
      SharerEntry entry = SHARERS[i];
      if (entry.sharer != null) {
        entry.sharer.setActivity(activity);
      }
    }
  }

  /**
   * name picks the sharer, while the fallback link is chosen from info.packageName through
   * getSocialType. If no sharer matches, nothing is shared.
   */
  public void share(ShareData shareData, String name, ActivityInfo info) {
    started = true;

    currentSharer = findSharer(name);
    if (currentSharer != null) {
      ShareTarget shareType = shareData.getShareKind();
      String title = shareData.getTitle();
      String text = shareData.getText();
      String subject = shareData.getSubject();
      String imagePath = shareData.getImagePath();
      String link = shareData.getLink();
      String extra = shareData.getExtra();
      shareData.setActivityInfo(info);

      // Empty strings stand in for nulls, so sharers can format these values without checks. extra
      // is passed on unchanged and may still be null.
      String finalTitle = (title == null) ? "" : title;
      String finalText = (text == null) ? "" : text;
      String finalSubject = (subject == null) ? "" : subject;
      String finalImagePath = (imagePath == null) ? "" : imagePath;
      String finalLink;
      // With no link, the store URL depends on the app: for example, Twitter gets the tiny URL and
      // WhatsApp gets the full one.
      if (link == null) {
        Sharer.ShareTarget shareTypeInside = shareData.getShareKind();
        finalLink = getPlayStoreUrl(shareTypeInside, getSocialType(info));
      } else {
        finalLink = link;
      }

      currentSharer.share(shareType, finalTitle, finalText, finalSubject, finalImagePath, finalLink,
          extra, info);
    }
  }

  /**
   * name must not be null. Entries with no sharer are logged and skipped, which lets a later
   * fragment match.
   */
  private Sharer findSharer(String name) {
    for (int i = 0; i < SHARERS.length; ++i) {
      SharerEntry entry = SHARERS[i];
      if (name.contains(entry.name)) {
        if (entry.sharer != null) {
          return entry.sharer;
        } else {
          Logger.e("SocialShareMgr", "init issues");
        }
      }
    }
    return null;
  }

  /**
   * Maps the matching table position to a ShareType. Positions 3 and 4 both map to Email because
   * the two email fragments sit there, and position 5 maps to Gmail. For "com.whatsapp" the match
   * is position 8, giving whatsapp. With no match the result is Twitter, so an unknown app with no
   * link gets the tiny URL.
   */
  public ShareType getSocialType(ActivityInfo info) {

    String name = info.packageName; //packageName
    for (int i = 0; i < SHARERS.length; ++i) {
      SharerEntry entry = SHARERS[i];
      if (name.contains(entry.name)) {
        if (entry.sharer != null) {
          switch (i) {
            case 0:
              return ShareType.Twitter;
            case 1:
              return ShareType.Facebook;
            case 2:
              return ShareType.GooglePlus;
            case 3:
              return ShareType.Email;
            case 4:
              return ShareType.Email;
            case 5:
              return ShareType.Gmail;
            case 6:
              return ShareType.yahooMail;
            case 7:
              return ShareType.sms;
            case 8:
              return ShareType.whatsapp;
            case 9:
              return ShareType.hangouts;
          }
        } else {
          Logger.e("SocialShareMgr", "getSocialAPpType issues");
        }
      }
    }
    return ShareType.Twitter; //default as twitter
  }

  /**
   * Forwards to each sharer whose position matches the index; while shareType is NotSet, that is
   * all of them.
   */
  public void onCreate(Bundle bundle) {
    int index = shareTypeIndex(this.shareType);
    for (int i = 0; i < SHARERS.length; ++i) {
      SharerEntry entry = SHARERS[i];
      if (entry.sharer != null && matches(index, i)) {
        entry.sharer.onCreate(bundle);
      }
    }
  }

  // an index of -1 matches every sharer
  private boolean matches(int index, int i) {
    return index == -1 || index == i;
  }

  /**
   * Uses the same position filter as onCreate.
   */
  public void onStart() {
    int index = shareTypeIndex(this.shareType);
    for (int i = 0; i < SHARERS.length; ++i) {
      SharerEntry entry = SHARERS[i];
      if (entry.sharer != null && matches(index, i)) {
        entry.sharer.onResume();
      }
    }
  }

  public void onSaveState(Bundle bundle) {
    int index = shareTypeIndex(this.shareType);
    for (int i = 0; i < SHARERS.length; ++i) {
      SharerEntry entry = SHARERS[i];
      if (entry.sharer != null && matches(index, i)) {
        entry.sharer.onSaveInstanceState(bundle);
      }
    }
  }

  public void onResume() {
    int index = shareTypeIndex(this.shareType);
    for (int i = 0; i < SHARERS.length; ++i) {
      SharerEntry entry = SHARERS[i];
      if (entry.sharer != null && matches(index, i)) {
        entry.sharer.onPause();
      }
    }
  }

  public void onPause() {
    int index = shareTypeIndex(this.shareType);
    for (int i = 0; i < SHARERS.length; ++i) {
      SharerEntry entry = SHARERS[i];
      if (entry.sharer != null && matches(index, i)) {
        entry.sharer.onDestroy();
      }
    }
  }

  /**
   * Uses the same first-match rule as findSharer, so it returns true exactly when share would find
   * a sharer for this name.
   */
  public boolean isShareable(String name) {
    for (int i = 0; i < SHARERS.length; ++i) {
      SharerEntry entry = SHARERS[i];
      if (name.contains(entry.name)) {
        if (entry.sharer != null) {
          return true;
        } else {
          Logger.e("SocialShareMgr", "init issues");
        }
      }
    }
    return false;
  }
}
