/*
 * Names a per-zone community file whose name part is the prefix. For prefix recomm.expressions and
 * zone z1, the URL ends in /recommzone/z1/recomm.expressions.dat?t=<current millis> and the local
 * name is recommzone/z1_recomm.expressions. The timestamp makes each request URL differ.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

public class ExprListFile extends BaseCommunitySource {

    private String prefix;
    private String zoneId;

    public ExprListFile(Context context, String prefix, String zoneId) {
        super(context);
        this.prefix = prefix;
        this.zoneId = zoneId;
    }

    @Override
    public String getUrl() {
        StringBuffer sb = new StringBuffer(super.getCommunityInfoUrl());
        sb.append(File.separator).append("recommzone").append(File.separator).append(zoneId);
        sb.append(File.separator).append(prefix).append(".dat?t=").append(System.currentTimeMillis());
        return sb.toString();
    }

    @Override
    public String getFileName() {
        StringBuffer sb = new StringBuffer("recommzone");
        sb.append(File.separator).append(zoneId).append("_").append(prefix);
        return sb.toString();
    }
}
