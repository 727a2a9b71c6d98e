package com.zenvolio.mobilemd.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.launcher.Analytics;
import app.launcher.EventLogger;
import app.launcher.ApnManager;
import app.launcher.ApnProvider;
import app.launcher.DeviceInfoUtil;
import app.launcher.InternetCheckTask;
import app.launcher.Logger;
import app.launcher.ComponentFactory;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user test connectivity and apply a stored APN. On SDK 14 and later it opens the system
 * APN settings and hands the values to FloatWindowService.
 */
public class Connectivity extends SuperActivity {

	private RadioGroup apnRadioGroup;
	private Button testConnectionButton;
	private Button fixApnButton;
	private TextView carrierText;
	private Context appContext;
	private Map<RadioButton, ContentValues> apnValuesByButton = new HashMap<RadioButton, ContentValues>();
	private LinearLayout apnFixPart;
	private boolean hasGoldenApn = false;
	/**
	 * Set in onDestroy so that late AsyncTask results do not show dialogs on a finished activity.
	 * showTestResult and showFixResult check it.
	 */
	private boolean destroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyed = false;
		setContentView(R.layout.apn_fix);
		initViews();
		redirectToStartScreen();
		new ApnListLoadTask().execute();
	}
	
	private void redirectToStartScreen() {
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
		titleBar.setTitleResource(R.string.internet_apn_fix_title);
		
		titleBar.title.setVisibility(View.VISIBLE);
		titleBar.title.setEnabled(true);
		titleBar.setLeftClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            onBackPressed();
	        }
	    });
	}


	private void addApnOptions(List<ContentValues> apnValuesList) {
		if (apnValuesList != null && apnValuesList.size() > 0) {
			int i = 0;
			for (ContentValues apnValues : apnValuesList) {
				// The first entry is preselected. Radio ids are list indexes, 0, 1, 2, and so on.
				addApnRadio(i, apnValues, (i == 0));
				i++;
			}
		}
	}

	private void addApnRadio(int id, ContentValues apnValues, boolean defaultSelect) {
		RadioButton rd = new RadioButton(this);
		rd.setChecked(defaultSelect);
		rd.setText(apnValues.getAsString(ApnManager.getNameKey()));
		rd.setId(id);
		apnValuesByButton.put(rd, apnValues);
		apnRadioGroup.addView(rd);
	}

	private void initViews() {
		appContext = getApplicationContext();
		apnRadioGroup = (RadioGroup) findViewById(R.id.location_profile_container);
		apnRadioGroup.removeAllViews();

		carrierText = (TextView) findViewById(R.id.carrier);
		LinearLayout carrierPart = (LinearLayout) findViewById(R.id.apn_carrier_part_id);
		String carrierName = DeviceInfoUtil.getOperatorName(this);
		if (carrierName != null) {
			carrierPart.setVisibility(View.VISIBLE);
			carrierText.setText(carrierName);
		} else {
			carrierPart.setVisibility(View.GONE);
		}

		apnFixPart = (LinearLayout) findViewById(R.id.apn_fix_part_id);
		apnFixPart.setVisibility(View.GONE);

		testConnectionButton = (Button) findViewById(R.id.test_connection_apn_button);
		testConnectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(Connectivity.this);
				EventLogger.logEvent(Analytics.ActivityType.Connectivity,
						Analytics.ActionType.TEST_CONNNECTION_PRESSED);
				AlertDialog ald = builder1.create();
				LayoutInflater layoutInflater = (LayoutInflater) appContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogLayout = layoutInflater.inflate(R.layout.dialog_progress_bar, null);
				TextView text = (TextView) dialogLayout.findViewById(R.id.fixing_apn_message);
				text.setText(getString(R.string.apn_fix_testing));
				ald.setView(dialogLayout);
				ald.setCanceledOnTouchOutside(false);
				ald.show();

				final ConnectivityCheckTask checkTask = new ConnectivityCheckTask(ald, true);
				checkTask.execute();
				ald.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						if (checkTask != null) {
							checkTask.cancel(true);
						}
					}
				});
			}
		});

		fixApnButton = (Button) findViewById(R.id.fix_apn_button);
		fixApnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCheckedRadioButtonId returns -1 when nothing is checked, so the lookup gives
				// null.
				RadioButton rd = (RadioButton) findViewById(apnRadioGroup.getCheckedRadioButtonId());
				if (rd == null) {
					Logger.d("Connectivity", "No apn selected.");
				} else {
					final ContentValues apnValues = apnValuesByButton.get(rd);
					final String apnName = apnValues.getAsString(ApnManager.getNameKey());
					EventLogger.logEvent(Analytics.ActivityType.Connectivity,
							Analytics.ActionType.TRY_FIXING_PRESSED, apnName);
					// Below SDK 14 the APN is written directly and then checked. From 14 on, the
					// user must pick it in system settings.
					if (Build.VERSION.SDK_INT < 14) {
						AlertDialog.Builder builder1 = new AlertDialog.Builder(Connectivity.this);
						builder1.setCancelable(true);
						AlertDialog alertDialog = builder1.create();

						LayoutInflater layoutInflater = (LayoutInflater) appContext
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialogLayout = layoutInflater
								.inflate(R.layout.dialog_progress_bar, null);
						alertDialog.setView(dialogLayout);
						alertDialog.show();

						ApnFixTask fixTask = new ApnFixTask(apnValues, alertDialog);
						fixTask.execute();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(Connectivity.this);
						builder.setTitle(getString(R.string.internet_apn_fixing_apn));
						builder.setCancelable(true);
						builder.setMessage(getString(R.string.internet_apn_fixing_apn_40_desc));
						builder.setPositiveButton(R.string.key_proceed,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										EventLogger.logEvent(Analytics.ActivityType.Connectivity,
												Analytics.ActionType.PROCEED_PRESSED);
										Intent it = new Intent(Settings.ACTION_APN_SETTINGS);
										it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										appContext.startActivity(it);

										Intent i = new Intent(appContext,
												FloatWindowService.class);
										// The ContentValues are passed as a Parcelable extra for
										// FloatWindowService to use.
										i.putExtra("apn_key_values", apnValues);
										appContext.startService(i);
										finish();
									}
								});
						builder.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										EventLogger.logEvent(Analytics.ActivityType.Connectivity,
												Analytics.ActionType.CANCEL_PRESSED);
									}
								});
						builder.create().show();
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * Loads stored APNs off the UI thread. An empty or null result hides the fix section and marks
	 * that no golden APN is available.
	 */
	public class ApnListLoadTask extends AsyncTask<Void, Void, List<ContentValues>> {

		protected ApnListLoadTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<ContentValues> doInBackground(Void... arg) {
			List<ContentValues> apnValuesList = ComponentFactory.getComponent(ApnProvider.class).getAll();
			return apnValuesList;
		}

		@Override
		protected void onPostExecute(List<ContentValues> apnValuesList) {
			if (apnValuesList == null || apnValuesList.size() <= 0) {
				apnFixPart.setVisibility(View.GONE);
				hasGoldenApn = false;
			} else {
				addApnOptions(apnValuesList);
				apnFixPart.setVisibility(View.VISIBLE);
				hasGoldenApn = true;
			}
		}
	}

	public class ApnFixTask extends AsyncTask<Void, Void, Void> {

		private ContentValues apnValues;
		private AlertDialog dialog;

		public ApnFixTask(ContentValues values, AlertDialog alertDialog) {
			apnValues = values;
			dialog = alertDialog;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The values are inserted with no result checked. The check then waits 10 s in
			// RetryDelayTask and polls up to five times.
			ComponentFactory.getComponent(ApnProvider.class).insertApn(apnValues);
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			startRetryDelay(results);
		}

		protected void startRetryDelay(Void results) {
			RetryDelayTask retryTask = new RetryDelayTask(dialog);
			retryTask.execute();
		}
	}

	public class RetryDelayTask extends AsyncTask<Void, Void, Void> {

		private AlertDialog dialog;

		public RetryDelayTask(AlertDialog alertDialog) {
			dialog = alertDialog;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Fixed 10 s wait after inserting the APN so that the connection can come up
				// before the first check.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			startConnectivityCheck(results);
		}

		protected void startConnectivityCheck(Void results) {
			// The retry count starts at 1, so checks run with counts 1 to 5; at most five checks
			// run before the failure result is shown.
			ConnectivityCheckTask connectivityTask = new ConnectivityCheckTask(dialog, 1);
			connectivityTask.execute();
		}
	}

	public class ConnectivityCheckTask extends AsyncTask<Void, Void, Boolean> {

		private AlertDialog dialog;
		private int retryCount;
		private boolean showDialog = false;

		public ConnectivityCheckTask(AlertDialog alertDialog, int tryCount) {
			dialog = alertDialog;
			retryCount = tryCount;
			showDialog = false;
		}

		/**
		 * Test-button mode: the result is shown once with no retries, and retryCount stays 0.
		 */
		public ConnectivityCheckTask(AlertDialog alertDialog, boolean showResultDialog) {
			dialog = alertDialog;
			showDialog = showResultDialog;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return checkConnectivity(params);
		}

		protected Boolean checkConnectivity(Void... params) {
			boolean isConnected = false;
			InternetCheckTask ct = new InternetCheckTask();
			Thread t = new Thread(ct);
			t.start();
			try {
				long startTime = System.currentTimeMillis();
				// Waits at most 10 s for the ping thread. If it is still running, its current
				// isConnected value is taken as the result.
				t.join(10 * 1000);
				isConnected = ct.isConnected();
				// keep the check running for at least five seconds
				if ((System.currentTimeMillis() - startTime) < 5 * 1000) {
					// Pads short checks up to 5 s, so that a 1.2 s ping sleeps about 3.8 s and the
					// progress dialog stays visible.
					Thread.sleep(5 * 1000 - (System.currentTimeMillis() - startTime));
				}
			} catch (InterruptedException e) {
				// Interruption, for example cancel(true) from the dialog's cancel listener, counts
				// as not connected.
				isConnected = false;
			}
			Logger.i("Connectivity", "...http ping connectivity result is: " + isConnected);
			return isConnected;
		}

		@Override
		protected void onPostExecute(Boolean results) {
			handleResult(results);
		}

		protected void handleResult(Boolean results) {
			if (!showDialog) {
				if (results) {
					showFixResult(true);
				} else {
					if (retryCount < 5) {
						// Each retry is a new task, because an AsyncTask can execute only once.
						// The incremented count goes with it, so the fifth failure ends the loop.
						ConnectivityCheckTask retryTask = new ConnectivityCheckTask(dialog, ++retryCount);
						retryTask.execute();
					} else {
						showFixResult(results);
					}
				}
			} else {
				showTestResult(results);
			}
		}

		private void showFixResult(final boolean res) {
			Logger.d("Connectivity", "Connection result " + res + " with " + retryCount
					+ " times try!");
			if (destroyed) {
				Logger.w("Connectivity", "Activity destoyed");
				return;
			}
			dialog.dismiss();
			AlertDialog.Builder b = new AlertDialog.Builder(Connectivity.this);
			b.setTitle(getString(R.string.internet_apn_fixing_apn));
			b.setCancelable(true);
			b.setMessage(res ? getString(R.string.internet_apn_fixing_apn_success)
					: getString(R.string.internet_apn_fixing_apn_failed));
			b.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			b.create().show();
		}

		private void showTestResult(final boolean results) {
			Logger.d("Connectivity", "Connection result " + results);
			if(destroyed) {
				Logger.w("Connectivity", "Activity destoyed");
				return;
			}
			dialog.dismiss();
			AlertDialog.Builder b = new AlertDialog.Builder(Connectivity.this);
			b.setTitle(getString(R.string.internet_apn_test_network_connection));
			b.setCancelable(true);
			if (hasGoldenApn) {
				b.setMessage(results ? getString(R.string.internet_apn_testing_connection_success)
						: getString(R.string.internet_apn_testing_connection_failed_has_golden_apn));
			} else {
				b.setMessage(results ? getString(R.string.internet_apn_testing_connection_success)
						: getString(R.string.internet_apn_testing_connection_failed_no_golden_apn));
			}

			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only a successful test closes the screen; after a failure the user stays
					// here to try an APN fix.
					if (results) {
						finish();
					}
				}
			});
			b.create().show();
		}
	}
}
