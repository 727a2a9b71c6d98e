/*
 * Joins non-empty tags into one lowercase key, turning any character other than a letter, digit or
 * dot into an underscore, e.g. " Wi Fi", "a.b" → "wi_fi_a.b".
 */
package app.launcher;

public final class KeyNameUtil {

    public static String joinAsKey(String... tags) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String tag : tags) {
            if (!StringUtils.isEmpty(tag)) {
                if (i++ != 0) {
                    sb.append("_");
                }
                String tmp = tag.trim().replaceAll("[^A-Za-z0-9\\.]", "_").toLowerCase();
                sb.append(tmp);
            }
        }
        return sb.toString();
    }

}
