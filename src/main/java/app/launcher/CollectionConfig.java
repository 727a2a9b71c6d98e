package app.launcher;

import java.util.List;

/**
 * Group descriptor that adds publish and expiry dates, app filter rules, an image path, a display
 * name and a version code.
 */
public class CollectionConfig extends AppGroupDescriptor {

    private String customMessage;
    private long expiryDate;
    private long publishDate;
    private List<AppCommunityData> exprApps;
    private String displayName;
    /** Path of the zone picture file. */
    private String imagePath;
    private int versionCode;

    public String getCustomMessage() {
        return customMessage;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public List<AppCommunityData> getExprApps() {
        return exprApps;
    }

    public void setExprApps(List<AppCommunityData> exprApps) {
        this.exprApps = exprApps;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The string leaves out the display name, the image path and the version code.
     */
    @Override
    public String toString() {
        return "supper: "+super.toString()+"]ExprGroupDescriptor{" +
                "customMessage='" + customMessage + '\'' +
                ", expiryDate=" + expiryDate +
                ", publishDate=" + publishDate +
                ", exprApps=" + exprApps +
                '}';
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

}
