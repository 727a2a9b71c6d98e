/*
 * Source for a recommended zone's icon expressions file. getUrl rebuilds <info
 * url>/recommzone/<zone>/app.icon.recomm.expressions.dat?t=<millis> with a new timestamp on every
 * call, and the cached copy is named recommzone/<zone>_app.icon.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

public class RecommendZoneIconAttribute extends BaseCommunitySource {
    private String zoneName;

    public RecommendZoneIconAttribute(Context context, String zoneName) {
        super(context);
        this.zoneName = zoneName;
    }

    @Override
    public String getUrl() {
        return super.getCommunityInfoUrl() + File.separator + "recommzone" + File.separator + this.zoneName + File.separator + "app.icon.recomm.expressions" + ".dat?t=" + System.currentTimeMillis();
    }

    @Override
    public String getFileName() {
        return "recommzone" + File.separator + this.zoneName + "_app.icon";
    }
}
