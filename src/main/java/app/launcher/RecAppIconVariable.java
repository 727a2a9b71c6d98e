/*
 * Returns the same fixed HTML img tag, with an empty src attribute, on every call.
 */
package app.launcher;

import android.content.Context;

public class RecAppIconVariable implements ValueProvider {
    private final Context context;

    public RecAppIconVariable(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        return "<img src=\"\"></img>";
    }
}
