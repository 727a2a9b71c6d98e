/*
 * Appends a user feedback message, stamped with the current time, to a file in the app's internal
 * storage, one serialized record per line.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.common.domain.feedback.Feedback;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import com.google.common.base.Charsets;
import com.google.common.io.Files;



public final class FeedbackWriter {
    private static final String FEEDBACK_LOGTAG = "FeedbackLog";
    private static final String FEEDBACK_FILENAME = "feedback.json";

   public static boolean writeFeedback(Context context, String feedbackBody) {


        try {
            // Points at the internal files directory, which normally exists already; the mkdirs
            // call below matters only when it doesn't.
            File feedbackFolder = new File(context.getFilesDir().getAbsolutePath());
            if (!feedbackFolder.exists()) {
                boolean isCreated = feedbackFolder.mkdirs();
            }
            File feedbackFile = new File(feedbackFolder, FEEDBACK_FILENAME);
            Feedback feedback = new Feedback.FeedbackBuilder()
                    .setMessage(feedbackBody)
                    .setDateCreated(new Timestamp(new Date().getTime()))
                    .build();
            // FeedbackJsonWriter turns the record into text, and a line separator is added after
            // it, so repeated calls build one record per line.
            String serializedFeedback = new FeedbackJsonWriter().serialize(feedback);
            Logger.d(FEEDBACK_LOGTAG, "writing feedback to feedback.log file");
            // Guava's Files.append writes to the end of the file in UTF-8 and creates the file
            // when it is absent.
            Files.append(serializedFeedback + System.getProperty("line.separator"),
                    feedbackFile, Charsets.UTF_8);
            return true;
        } catch (Exception e) {
            Logger.e(FEEDBACK_LOGTAG, "Failed to write to FeedbackFile", e);
        }
        return false;
    }
}
