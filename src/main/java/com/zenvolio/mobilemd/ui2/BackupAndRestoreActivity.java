/*
 * Screen that backs up the user's data to a server account and restores it from there. On creation
 * the restore row starts disabled, and when the network and an account are present a background
 * task downloads backup metadata; the row is enabled only if that data names an account. Backup
 * runs when its row is tapped, after the same checks, and reports in a dialog whose OK closes the
 * screen. Restore runs as a background task behind a progress dialog and restarts the app on
 * success, while the destroyed flag and onDestroy keep a late result from touching a closed
 * screen.
 */
package com.zenvolio.mobilemd.ui2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.backuprestore.MobieRestoreDownloadTask;

import app.launcher.BackupAndRestoreManager;
import app.launcher.BackupMetaData;
import app.launcher.EventLogger;
import app.launcher.LauncherUtils;
import app.launcher.Logger;
import app.launcher.NetworkUtils2;
import app.launcher.StringUtils;
import app.launcher.ComponentFactory;
import app.launcher.UiUtil;
import app.launcher.Analytics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupAndRestoreActivity extends SuperActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_restore);
        
        setupTitleBar();
        // Fetched before setupViews because the restore section checks the account through it
        // straight away.
        backupManager = ComponentFactory.getComponent(BackupAndRestoreManager.class);
        setupViews();
    }

	private void setupTitleBar(){
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
		titleBar.setTitleResource(R.string.title_backup_restore);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }
   
    private void setupViews() {
        setupBackupClick();
        setupRestoreSection();
    }

    private void setupBackupClick() {
        findViewById(R.id.backup_container_id).setOnClickListener(this);
    }

    private void setupRestoreSection() {
        restoreContainer = (LinearLayout) findViewById(R.id.restore_container_id);
        restoreContainer.setOnClickListener(this);
        // Disabled until showRestoreHints finds a backup with an account id; the dimmed title
        // colour marks that state.
        restoreContainer.setClickable(false);

        TextView text = (TextView) findViewById(R.id.restore_hints_id);
        text.setText(R.string.restoring_checking_message);

        TextView title = (TextView) findViewById(R.id.restore_title_id);
        title.setTextColor(getResources().getColor(R.color.location_line_separator_color));

        // Network is checked before the account, so with neither only the connectivity warning
        // shows; the download starts only when both are present.
        if (!NetworkUtils2.isNetworkAvailable(getBaseContext())) {
            Logger.w(TAG, "no Internet connection when checks backup!");
            text.setText(R.string.no_connectivity_warning);
        } else if (StringUtils.isEmpty(backupManager.getAccountUsername())) {
            Logger.w(TAG, "no Google Account in the phone when checks backup!");
            text.setText(R.string.no_google_account_warning);
        } else {
            startDownloadTask(this);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.backup_container_id:
            	EventLogger.logEvent(Analytics.ActivityType.BackupAndRestoreActivity, Analytics.ActionType.BACKUP_CLICKED);
                performBackup();
                break;

            case R.id.restore_container_id:
            	EventLogger.logEvent(Analytics.ActivityType.BackupAndRestoreActivity, Analytics.ActionType.RESTORED_CLICKED);
                onRestoreClicked();
                break;

            default:
                break;
		}
	}

    /**
     * Downloads backup metadata off the UI thread, then updates the hint text with the outcome on
     * the UI thread.
     */
    public class DownloadBackupTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;

        public DownloadBackupTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        protected Boolean downloadBackup(Void... params) {
            return new MobieRestoreDownloadTask().run(context);
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            return downloadBackup(params);
        }

        protected void onDownloadFinished(Boolean result) {
            // Success leaves the decision to showRestoreHints; failure shows the no-backup hint
            // and keeps restore disabled.
            if (result) {
                showRestoreHints();
            } else {
                Logger.w(TAG, "failed to download backup!");
                TextView text = (TextView) findViewById(R.id.restore_hints_id);
                text.setText(R.string.restore_no_backup_hints);
            }
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }
    }
    
	private void startDownloadTask(Context context){
        DownloadBackupTask downloadBackupTask = new DownloadBackupTask(context);
        // Before Honeycomb execute already ran tasks in parallel; later versions run execute
        // serially, so the thread pool is named to avoid waiting behind other tasks.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	downloadBackupTask.execute();
        }else {
        	downloadBackupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
	
    private void showRestoreHints() {
        String msg = null;
        TextView text = (TextView) restoreContainer.findViewById(R.id.restore_hints_id);
        BackupMetaData data = backupManager.getBackupData();
        // A backup counts only when its metadata has a non-empty account id; then restore is
        // enabled and the title turns white.
        if (data != null && !StringUtils.isEmpty(data.getAccountId())) {
            restoreContainer.setClickable(true);
            TextView title = (TextView) findViewById(R.id.restore_title_id);
            title.setTextColor(getResources().getColor(R.color.white));

            // Creation time formatted as yyyy-MM-dd HH:mm in the default time zone and locale,
            // then placed into the restore_hints string.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(data.getDateCreated().getTime()));
            msg = getResources().getString(R.string.restore_hints, date);
        } else {
            msg = getResources().getString(R.string.restore_no_backup_hints);
        }

        // Both branches set msg, so this check only matters if a string resource is empty.
        if (!StringUtils.isEmpty(msg)) {
            text.setText(msg);
        }
    }

    /**
     * Restores everything in the background behind a progress dialog; cancelling that dialog only
     * shows a toast and does not stop the task.
     */
    public class RestoreTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private ProgressDialog progressDialog;

        public RestoreTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            String message = context.getResources().getString(R.string.restoring_message);

            DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(context, R.string.restoring_cancel, Toast.LENGTH_LONG).show();
                }
            };

            // Empty title, indeterminate, and cancelable by the user.
            progressDialog = ProgressDialog.show(context, "", message, true, true, listener);
        }

        protected Boolean restoreInBackground(Void... params) {
            return ComponentFactory.getComponent(BackupAndRestoreManager.class).restoreAll();
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            return restoreInBackground(params);
        }

        protected void onRestoreFinished(Boolean result) {
            // Does nothing when onDestroy has already closed the dialog.
            progressDialog.dismiss();
            // Success restarts the app whether or not the screen is still open; failure shows a
            // dialog only while the activity is alive, since a dialog cannot be shown on a
            // destroyed activity.
            if (result) {
                LauncherUtils.restartApp(getBaseContext());
            } else if (!destroyed) {
                showMessageDialog(getResources().getString(R.string.restoring_fail));
            }
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            onRestoreFinished(result);
        }
    }

    private void startRestoreTask(Context context) {
        // Kept in a field so onDestroy can close its progress dialog.
        restoreTask = new RestoreTask(context);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	restoreTask.execute();
        }else {
        	restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void onRestoreClicked() {
        BackupMetaData data = backupManager.getBackupData();
        // Restore requires metadata with a version, a different field from the account id that
        // enabled the row.
        if (data == null || StringUtils.isEmpty(data.getMdVersion())) {
            Logger.w(TAG, "no backed-up Mobie from server!");
            UiUtil.showDialogWithTitle(this, R.string.tips_title, R.string.restore_no_backup_hints);
            return;
        }

        startRestoreTask(this);
    }

    private void performBackup() {
        Logger.d(TAG, "start backup task ...");
        if (!NetworkUtils2.isNetworkAvailable(getBaseContext())) {
            Logger.w(TAG, "no Internet connection!");
            UiUtil.showDialogWithTitle(this, R.string.tips_title, R.string.no_connectivity_warning);

        } else if (StringUtils.isEmpty(backupManager.getAccountUsername())) {
            Logger.w(TAG, "no Google Account in the phone!");
            UiUtil.showDialogWithTitle(this, R.string.tips_title, R.string.no_google_account_warning);

        }else {
        	
        	 // Called from the click handler on the UI thread, so runOnUiThread runs this at once
        	 // and backupAndUpload completes before the click returns.
        	 runOnUiThread(new Runnable(){
 				@Override
 				public void run(){
 					
 					 if(backupManager.backupAndUpload()) {
 						 String name = backupManager.getGoogleAccountName();
 						 showMessageDialog(getResources().getString(R.string.backup_success, name));
 					 }else {
 						 showMessageDialog(getResources().getString(R.string.backup_fail));
 					 }
 				}
            
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the dialog is closed so a restore finishing later skips its failure dialog.
        destroyed = true;
        // A restore still running outlives this screen, so its dialog is closed with the window.
        if (restoreTask != null) {
            restoreTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, and OK closes the whole screen after any backup or restore result.
        builder.setMessage(msg).setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        AlertDialog layout = builder.create();
        layout.show();
    }

    private static final String TAG = "BackupAndRestoreActivity";
    private BackupAndRestoreManager backupManager;
    private LinearLayout restoreContainer;
    private RestoreTask restoreTask;
    private boolean destroyed;
}
