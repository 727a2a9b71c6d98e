/*
 * Collects free-text feedback. On send, text equal to a fixed passcode opens the QA settings
 * screen. Any other text is saved, and UploadService is asked to upload error reports with logs,
 * tagged as general feedback. The text watcher keeps the send button enabled only while the field
 * is non-empty. A success dialog finishes the activity when its OK button is tapped.
 */
package com.zenvolio.mobilemd.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.uploader.UploadService;

import app.launcher.EventLogger;
import app.launcher.FeedbackWriter;
import app.launcher.Logger;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

public class FeedbackActivity extends IconPredefinedSherlockActivity {
    private EditText feedbackText;
    private Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);

        feedbackText = (EditText) findViewById(R.id.feedbackTxt);
        sendButton = (Button) findViewById(R.id.sendBtn);

        setupTextWatcher();
        setupSendButton();
    }

	@Override
	public void onResume() {
		super.onResume();
	}
    
    private void setupTextWatcher() {
        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button follows the text length after each edit; before the first edit its
                // state comes from the layout.
                sendButton.setEnabled((s != null && s.length() > 0));
            }
        });
    }

    /**
     * Exact, case-sensitive match on the whole text; any extra character, including a space, makes
     * it ordinary feedback.
     */
    boolean isDebugPasscode(String feedback) {
        return feedback.equals("****1195");
    }

    void openQaSettings(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the caller passes the application context,
        // which is not an activity.
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, QaSettingsActivity.class);
        context.startActivity(i);
    }

    private void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is used for the QA screen and the service, not the
                // activity.
                String feedback = feedbackText.getText().toString();
                Logger.d("FeedbackActivity", feedback);
                Context context = ApplicationMobileMD.getAppContext();
                if (isDebugPasscode(feedback)) {
                    openQaSettings(context);
                } else {
                    FeedbackWriter.writeFeedback(context, feedback);
                    // The intent's action and two extras tell UploadService to send error reports,
                    // to include logs, and to use the general-feedback type code.
                    Intent i = new Intent(context, UploadService.class);
                    i.setAction("com.zenvolio.action.UPLOAD_ErrRpts");
                    i.putExtra("sendLogsWithErrRpts", true);
                    i.putExtra("feedbackType", UploadService.FeedbackType.GENERAL_FEEDBACK.getCode());
                    startService(i);
                    EventLogger.logEvent(ActivityType.FeedbackActivity, ActionType.SEND_FEEDBACK_PRESSED);
                    // The dialog is cancelable, so pressing back only dismisses it and leaves the
                    // activity open; only OK finishes the activity.
                    showSuccessDialog(FeedbackActivity.this.getResources().getString(R.string.feedback_send_success));
                }
            }
        });
    }

    /**
     * Home finishes the activity; every other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Built with the activity rather than the application context, because a dialog needs an
     * activity window.
     */
    private void showSuccessDialog(String alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
        builder.setMessage(alert).setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FeedbackActivity.this.finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Supplies the action bar title that the base class sets in onCreate.
     */
    @Override
    protected int getTitleResId() {
        return R.string.feedback_activity_title;
    }

}
