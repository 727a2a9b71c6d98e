package app.launcher;

import android.content.Context;

public final class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * The id of the app's resource of the given name and type, 0 if there is none, or null when
     * there is no name to look up.
     */
    public static Integer getResourceId(Context context, String name, String type) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        // getIdentifier gives 0 when nothing matches. The result is boxed, so callers must check
        // for null before unboxing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
