/*
 * Inherits the fixed recommended-icon markup unchanged, under its own registered ResultVariable
 * key.
 */
package app.launcher;

import android.content.Context;

public final class OnBoardRecAppIconVariable extends RecAppIconVariable {
    public OnBoardRecAppIconVariable(Context context) {
        super(context);
    }
}
