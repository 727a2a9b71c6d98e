/*
 * Mutable holder for the pieces of one share request: the share kind, fixed at construction, plus
 * optional text, subject, link, image path, extra and title, all null until set.
 * SocialShareManager.share reads them, replaces null strings with empty ones and replaces a null
 * link with a store URL.
 */
package app.launcher;

import android.content.pm.ActivityInfo;

public class ShareData {
  private String text = null;
  private String subject = null;
  private String link = null;
  private String imagePath = null;
  private String extra = null;
  private String title = null;
  private Sharer.ShareTarget shareKind;

  /**
   * Set by SocialShareManager.share to the chosen target app; this class has no getter for it.
   */
  private ActivityInfo activityInfo = null;

  public ShareData(Sharer.ShareTarget shareKind) {
    this.shareKind = shareKind;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public Sharer.ShareTarget getShareKind() {
    return shareKind;
  }

  public String getImagePath() {
    return imagePath;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setActivityInfo(ActivityInfo activityInfo) {
    this.activityInfo = activityInfo;
  }
}
