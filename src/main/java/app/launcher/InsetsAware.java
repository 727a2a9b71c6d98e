package app.launcher;

import android.graphics.Rect;

/** Interface for an object which handles insets. */
public interface InsetsAware
{
    /** Sets the insets for this target. */
    void setInsets(Rect insets);
}
