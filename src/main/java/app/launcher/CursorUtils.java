package app.launcher;

import android.database.Cursor;

public final class CursorUtils {

    private CursorUtils() {
    }

    public static void closeQuietly(Cursor cursor) {
        // Already-closed cursors are skipped, and errors are only logged, so this can sit in a
        // finally block without hiding an earlier exception.
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.w("CursorUtils", "cannot close cursor", e);
            }
        }
    }

    public static boolean hasRows(Cursor cursor) {
        // getCount may run the cursor's query.
        return cursor != null && cursor.getCount() > 0;
    }
}
