/*
 * Names the zone's icon zip for the community downloader. The remote URL is the community info URL
 * plus /recommzone/<zone>/icon.recomm.expressions.dat with the current millisecond time as t, so
 * each request URL differs, and the local name is recommzone/<zone>_icon.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

public class ExprIconFile extends BaseCommunitySource {

    private String zoneId;

    public ExprIconFile(Context context, String zoneId) {
        super(context);
        this.zoneId = zoneId;
    }

    @Override
    public String getUrl() {
        StringBuffer sb = new StringBuffer(super.getCommunityInfoUrl());
        sb.append(File.separator).append("recommzone").append(File.separator).append(zoneId);
        sb.append(File.separator).append("icon.recomm.expressions").append(".dat?t=").append(System.currentTimeMillis());
        return sb.toString();
    }

    @Override
    public String getFileName() {
        StringBuffer sb = new StringBuffer("recommzone");
        sb.append(File.separator).append(zoneId).append("_icon");
        return sb.toString();
    }
}
