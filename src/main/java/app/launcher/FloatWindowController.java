package app.launcher;

import android.content.ContentValues;
import android.content.Context;

/**
 * Floating hints shown over the system APN screens while the user fixes an APN: the edit card
 * with the APN values, the description panel with the connection test, and its result panel.
 */
public interface FloatWindowController {

    /**
     * Each instance this factory creates is an ApnFloatWindow built with the context passed in;
     * callers reach the controller through here.
     */
    public static final SingletonFactory<FloatWindowController> FACTORY = new SingletonFactory<FloatWindowController>() {
        @Override
        protected FloatWindowController createInstance(Context context) {
            return new ApnFloatWindow(context);
        }
    };

    public void init();

    /**
     * apnSettings holds the APN values that the edit card shows.
     */
    public void show(ContentValues apnSettings);

    public void onShown();

    public void hideEditCard();

    public void showDescription();

    public void removeDescriptionView();

    public void removeSuccessView();

    public void refresh();

    public void reset();

    public boolean isReturnRequested();
}
