package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds intents that play a video in the YouTube app, given the video id.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /**
     * fullscreen starts the player in full screen; finishOnEnd closes it when the video ends.
     */
    public static Intent createVideoIntent(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
        // videoId goes into the URI unencoded. Without an app that handles vnd.youtube,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        // These extras are read by the YouTube player.
        intent.putExtra("force_fullscreen", fullscreen);
        intent.putExtra("finish_on_end", finishOnEnd);
        return intent;
    }
}
