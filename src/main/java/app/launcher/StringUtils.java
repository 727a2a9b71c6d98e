package app.launcher;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        // Whitespace counts as content here. isBlank treats it as empty.
        return text == null || text.length() == 0;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence text) {
        // trim removes characters up to U+0020, so control characters count as blank but a
        // non-breaking space does not.
        return text == null || text.toString().trim().length() == 0;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Pads the text on the left with the given character up to the given length.
     */
    public static String padLeft(String text, int length, char padding) {
        StringBuilder sb = new StringBuilder();
        // Text at or over the length comes back unchanged, never cut. padLeft("7", 3, '0') gives
        // "007".
        for (int i = text.length(); i < length; i++) {
            sb.append(padding);
        }
        return sb.append(text).toString();
    }

    /**
     * A comma separated list with trimmed items and no empty ones.
     */
    public static String normalizeList(String list) {
        StringBuilder sb = new StringBuilder();
        // " a, ,b ," gives "a,b". split drops trailing empties, and the length check skips the
        // rest.
        for (String item : list.split(",")) {
            item = item.trim();
            if (item.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
