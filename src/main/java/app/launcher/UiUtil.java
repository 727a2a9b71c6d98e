/*
 * Static helpers that show simple alert dialogs, open this app's store page and strip line
 * separators from text. Each dialog is built and shown at once on the given context, so callers
 * pass a context able to show a dialog, typically an Activity.
 */
package app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.FeedbackActivity;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

public final class UiUtil {
	
	/**
	 * Title and message come from resource ids, and OK just dismisses the dialog.
	 */
	public static void showDialogWithTitle (Context context, int titleMessageId, int messageId) {
		new AlertDialog.Builder (context).setMessage (messageId)
		.setTitle(titleMessageId)
		.setPositiveButton (android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss ();
			}
		})
		.create ()
		.show ();
	}
	
	public static void showMessageDialog (Context context, int messageId) {
		new AlertDialog.Builder (context).setMessage (messageId)
		.setPositiveButton (android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss ();
			}
		})
		.create ()
		.show ();
	}
	
	/**
	 * Show feedback dialog used for reporting feedback.
	 * 
	 * @param context
	 * @param titileId
	 * @param messageId
	 * @param args
	 */
	public static void showFeedbackDialog(final ActivityType category,  final Context context,
			int titileId, int messageId, Object ... args) {
		// The message resource is formatted with args, so a "%d" placeholder with args 3 shows 3.
		// The OK label sits on the negative button and only logs OK_PRESSED; the positive feedback
		// button opens FeedbackActivity and logs SEND_FEEDBACK_PRESSED under the caller's
		// category.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titileId);
		builder.setMessage(context.getString(messageId, args));

		builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EventLogger.logEvent(category, ActionType.OK_PRESSED);
			}
		});
		builder.setPositiveButton(R.string.feedback_dialog_button_content, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent( context, FeedbackActivity.class);
				context.startActivity(intent);
				EventLogger.logEvent(category, ActionType.SEND_FEEDBACK_PRESSED);
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Same as showDialogWithTitle(), but the message is passed as a string.
	 */
	public static void showDialogWithText (Context context, int titleMessageId, String message) {
		new AlertDialog.Builder (context).setMessage (message)
		.setTitle(titleMessageId)
		.setPositiveButton (android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss ();
			}
		})
		.create ()
		.show ();
	}
	
	public static void openMarketPage(Context context) {
        // A null context falls back to the application context.
        if (context == null) {
            context = ApplicationMobileMD.getAppContext();
        }
        String packageName = "market://details?id=" + context.getPackageName();
        Uri uri = Uri.parse(packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Devices with no handler for market: links throw ActivityNotFoundException, which is
        // logged and otherwise ignored.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w("UiUtil", "get ActivityNotFoundException for " + uri);
        }
    }

	/**
	 * Trim the string and remove line separators.
	 */
	public static String removeLineSeparators (String str) {
		// Trimming runs first, and the separator is used as a regular expression; with "\n" the
		// text "  a\nb  " becomes "ab". A null str throws NullPointerException.
		return str.trim()
				.replaceAll (System.getProperty ("line.separator"), "");
	}
	
}
