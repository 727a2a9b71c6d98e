/*
 * Mutable holder for the sticky notification's state: icon and text, charge status, pending intent
 * and visibility. isCharging is true only for CHARGING, so a status that was never set counts as
 * not charging. Visibility starts false. textResourceId and pendingIntent have no setters here, so
 * toString prints them as 0 and null.
 */
package app.launcher;

import android.app.PendingIntent;

public class StickyContent {
  private int iconResourceId;
  private ChargeStatus status;
  private int textResourceId;
  private String text;
  private PendingIntent pendingIntent;
  private boolean visible = false;

  public String getText() {
    return this.text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setIconResourceId(int iconResourceId) {
    this.iconResourceId = iconResourceId;
  }

  public boolean isCharging() {
    return this.status == ChargeStatus.CHARGING;
  }

  @Override
  public String toString() {
    return "StickyContent{" +
        "status:" + this.status +
        "pendingIntent=" + pendingIntent +
        ", iconResourceId=" + iconResourceId +
        ", textResourceId=" + textResourceId +
        ", text='" + text + '\'' +
        '}';
  }

  public void setStatus(ChargeStatus status) {
    this.status = status;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  enum ChargeStatus {
    CHARGING,
    DISCHARGING
  }

}
