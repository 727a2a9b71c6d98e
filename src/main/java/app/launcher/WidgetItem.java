/*
 * Holds the display and identity data for one widget entry: title, description, icon, package
 * name, class name and activity name. Values are stored and returned exactly as given, with no
 * checks or copying, so null or empty strings pass through unchanged.
 */
package app.launcher;

import android.graphics.drawable.Drawable;

public class WidgetItem {

    private String title;
    private String description;
    private Drawable icon;
    private String packageName;
    private String className;
    private String activityName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
