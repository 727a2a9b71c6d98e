/*
 * Lets the user set a data plan size, a billing cycle start day and a usage estimate, and stores
 * them in preferences on save. The plan bar maps positions 0 to 1000 piecewise onto byte amounts,
 * with 1000 meaning unlimited, and bytesToProgress maps stored amounts back. The start day comes
 * from a BillDayPickerDialog. Until an estimate has been saved, each plan or start-day change
 * recomputes an estimate for the current cycle and pushes it into the estimate bar, text box and
 * unit buttons. Save writes only when something changed and broadcasts SettingChanged; Save and
 * Skip both end in finishSetup.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.CustomTextView;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

import java.util.Date;

public class BillingPlanSettingFragment extends SherlockFragment {
	
	private static String TAG = "BillingPlanSettingFragment";
	
	private View rootView;
	private Context context;

	private SeekBar planSeekBar;
	/**
	 * Loaded as the megabyte preference times bytesPerMb, then replaced by progressToBytes on each
	 * plan bar move, which uses -1 for unlimited.
	 */
	private long planBytes;
	private TextView planText;//plan size, or unlimited at the end of the seek bar
	
	private TextView startDayText;
	private String source;

	public BillingPlanSettingFragment() {
		
	}
	
	/**
	 * Source in ["tutorial", null]
	 * @param source
	 */
	public BillingPlanSettingFragment(String source) {
		this();
		this.source = source;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle bundle) {
		// Reset on each view creation so that only edits made on this view lead onSaveClicked to
		// call savePlan.
		changed = false;
		context = getActivity();
		rootView = inflater.inflate(R.layout.data_billing_plan, root, false);
		setupViews();
		return rootView;
	}

	private long bytesPerMb = 1024*1024;
	
	// rounds t down to a multiple of u, 0 when u is 0
	private long alignDown(long t, long u) {
		// For example, alignDown(130, 50) returns 100.
		if (u != 0)
			return t/u*u;
		return 0;
	}
	
	/**
	 * Maps a plan bar position to bytes in three linear ranges, each rounded down to its own step
	 * size; positions of 1000 or more return -1 for unlimited. Example: x = 100 gives y = 100 *
	 * 2684354 = 268435400, which alignDown to 50 MB steps turns into 262144000 bytes (250 MB).
	 */
	private long progressToBytes(int x) {
		long y, u;
		if (x < 400) {// up to 1 GB in 50 MB steps
			u = (int)(50*bytesPerMb);
			y = (1024 * bytesPerMb/400)*x;
		} else if (400 <= x && x < 800) {// from 1 to 9 GB
			// The step is 102.4 MB, which the int cast truncates to 107374182 bytes.
			u = (int)(100*1024/1000.0*bytesPerMb);
			y = (8 * 1024 * bytesPerMb/400)*(x-400) + 1024 * bytesPerMb;
		} else if (800 <= x && x < 1000) {// from 9 GB upwards in 1 GB steps
			u = (int)(1024*bytesPerMb);
			y = (12 * 1024 * bytesPerMb/200)*(x-800) + 9 * 1024 * bytesPerMb;
		} else {
			return -1;
		}
		return alignDown(y, u);
	}
	
	/**
	 * Same mapping as progressToBytes, used for the estimate bar, except that position 1000 stays
	 * in the top range instead of meaning unlimited, and positions above 1000 give 0 rather than
	 * -1.
	 */
	private long progressToAlignedBytes(int x) {
		long y = 0;
		long u = 0;
		
		if (x < 400) {// up to 1 GB in 50 MB steps
			u = (int)(50*bytesPerMb);
			y = (1024 * bytesPerMb/400)*x;
		} else if (400 <= x && x < 800) {// from 1 to 9 GB
			u = (int)(100*1024/1000.0*bytesPerMb);
			y = (8 * 1024 * bytesPerMb/400)*(x-400) + 1024 * bytesPerMb;
		} else if (800 <= x && x <= 1000) {// from 9 GB upwards in 1 GB steps
			u = (int)(1024*bytesPerMb);
			y = (12 * 1024 * bytesPerMb/200)*(x-800) + 9 * 1024 * bytesPerMb;
		} else {
			return 0;
		}
		return alignDown(y, u);
	}
	
	/**
	 * Inverse of the plan mapping: within each range it divides by the same per-step size and
	 * truncates. Example: 3 GB minus 1 GB is 2147483648, divided by 21474836 gives 100, plus 400
	 * gives position 500. Amounts above 20 GB match no branch and return 0.
	 */
	private int bytesToProgress(long x) {
		int r = 0;
		// The unlimited preference value of -1 MB, scaled to bytes in initPlanSeekBar, maps to the
		// last position.
		if (x == -1*bytesPerMb) {
			r = 1000;
		} else if (x == -2*bytesPerMb) {
			r = 0;
		} else if (x <= 1024*bytesPerMb) {// up to 1 GB
			r = (int)(x/(double)(1024 * bytesPerMb/400));
		} else if (1024 * bytesPerMb < x && x <= 9 * 1024 * bytesPerMb) {// from 1 to 9 GB
			r = (int)((x - 1024 * bytesPerMb)/(double)(8 * 1024 * bytesPerMb/400)) + 400;
		} else if (9 * 1024 * bytesPerMb < x && x <= 20 * 1024 * bytesPerMb) {// from 9 to 20 GB
			r = (int)((x - 9 * 1024 * bytesPerMb)/(double)(12 * 1024 * bytesPerMb/200)) + 800;
		}
		return r;
	}
	
	/**
	 * Needs initEstimate to have loaded savedEstimate. The estimates are compared by value, so
	 * retyping the saved amount alone is not a change. estimate must be set here before savePlan
	 * writes it, and finishSetup runs whether or not anything was saved.
	 */
	public void onSaveClicked() {
		this.estimate = readEstimate();
		if (!savedEstimate.equals(estimate)) {
			changed = true;
		}
		if (changed) {
			savePlan();
			PendingSetupManager.getInstance().setDataPlanSet(true);
			getActivity().sendBroadcast(new Intent("SettingChanged").putExtra("key", "DataPlan"));
		}
		finishSetup();
	}
	
	public void setupViews() {
		
		Logger.v("BillingPlanSettingFragment", "Creating data billing plan for user!");
		
		CustomTextView savePlan = (CustomTextView) rootView.findViewById(R.id.set_data_plan_button);
		savePlan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSaveClicked();
			};
		});
		
		// Skip closes the screen without writing any preference.
		CustomTextView skipButton = (CustomTextView) rootView.findViewById(R.id.skip_button);
		skipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishSetup();
			};
		});
		this.initControls();
	}

	private SeekBar estimateSeekBar;
	private void initControls() {
		// initEstimate runs last; the plan and start-day callbacks use estimateSeekBar and
		// estimateEdit, which it assigns.
		initPlanSeekBar(rootView);
		initStartDay(rootView);
		initEstimate(rootView);
	}

	private CustomTextView mbButton, gbButton;
	/**
	 * The chosen unit's button turns light blue and the other one gray; true selects MB.
	 */
	private void highlightUnit(boolean isMb) {
		if (isMb) {
			gbButton.setBackgroundColor(getResources().getColor(R.color.gray));
			mbButton.setBackgroundColor(getResources().getColor(R.color.light_blue));
		} else {
			gbButton.setBackgroundColor(getResources().getColor(R.color.light_blue));
			mbButton.setBackgroundColor(getResources().getColor(R.color.gray));
		}
	}
	
	private int startDay = 1;
	private void initStartDay(View view) {
		startDayText = (TextView)view.findViewById(R.id.tv_data_startday_value);
		// Falls back to day 1 when no start day is stored.
		startDay = PrefsUtil.getInt(context, "data_billing_plan_day", 1);
		
		startDayText.setText(String.valueOf(startDay));

		final TextView calendarButton = (TextView) view.findViewById(R.id.tv_open_calendar);
		calendarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(ActivityType.BillingPlanSettingFragment, ActionType.OPEN_CALENDAR_PRESSED);
				CharSequence t = calendarButton.getText();
				String text = t != null ? t.toString() : "";
				// The calendar button's text serves both as the dialog title and as the fragment
				// tag.
				new BillDayPickerDialog(context, text, startDay, new KeyPredicate() {
					@Override
					public boolean accept(int day) {
						EventLogger.logEvent(ActivityType.BillingPlanSettingFragment, ActionType.START_DAY_SET,
								String.valueOf(day));
						startDay = day;
						startDayText.setText(String.valueOf(startDay));
						// The estimate is recomputed for the new cycle start from the current plan
						// size only while no estimate has been saved.
						if (!hasSavedEstimate) {
							long b = alignToBillingCycle(planBytes);
							syncPlanViews(estimateSeekBar, estimateEdit, b);
						}
						changed = true;
						// BillDayPickerDialog ignores this result.
						return false;
					}
				}).show(getFragmentManager(), calendarButton.getText().toString());
			}
		});
	} 
	
	private void initPlanSeekBar(View view) {
		planSeekBar = (SeekBar) view.findViewById(R.id.sb_data_plan);
		planText = (TextView) view.findViewById(R.id.tv_data_plan);
		planSeekBar.setMax(1000);
		
		// Stored in megabytes: -1 marks unlimited, and the default 0 puts the bar at position 0.
		Long x = PrefsUtil.getLong(context, "data_billing_plan_in_m", 0L);
		this.planBytes = x * this.bytesPerMb;
		
		int p = bytesToProgress(planBytes);
		// Progress is set before the listener is attached, so loading neither sets changed nor
		// reaches the estimate views, which initEstimate creates later.
		planSeekBar.setProgress(p);
		if (x == -1)//UNLIMITED_DATA
			planText.setText(getString(R.string.unlimited_data_plan));
		else
			planText.setText(DataUsageUtils.formatBytes(x * bytesPerMb));
		
		planSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// Set regardless of fromUser.
				BillingPlanSettingFragment.this.changed = true;
				planBytes = progressToBytes(progress);
				if (-1 == planBytes)
					planText.setText(context.getString(R.string.unlimited_data_plan));
				else
					planText.setText(DataUsageUtils.formatBytes(planBytes));
				// The automatic estimate follows the plan only until an estimate has been saved.
				if (!hasSavedEstimate) {
					long b = alignToBillingCycle(planBytes);
					syncPlanViews(estimateSeekBar, estimateEdit, b);
				}
			}
		});
	}

	/**
	 * @param text
	 * @param sizeunit "MB" or "GB"
	 */
	private void setEstimate(String text, String sizeunit) {
		// Also records sizeunit as the selected unit, so readEstimate parses the text in that
		// unit.
		selectedUnit = sizeunit;
		estimateEdit.setText(text);
		this.highlightUnitByName(sizeunit);
	}
	
	private String estimateNumber; 
	private String estimateUnit;
	private String selectedUnit;
	private EditText estimateEdit;
	private Long savedEstimate;
	private Long estimate;
	private boolean hasSavedEstimate = false;
	private void initEstimate(View view) {
		// 0 means no estimate is stored; any other value turns off automatic estimate updates for
		// this view.
		savedEstimate = PrefsUtil.getLong(context, "data_usage_estimation", 0L);
		if (savedEstimate != 0) {
			hasSavedEstimate = true;
		}
		// Index 0 holds the number text and index 1 the unit, which also decides which unit button
		// starts highlighted.
		String array[] = DataUsageUtils.splitSizeUnit(savedEstimate);
		estimateNumber = array[0];
		estimateUnit = array[1];
		selectedUnit = estimateUnit;
		
		mbButton = (CustomTextView) view.findViewById(R.id.mb_btn);
		gbButton = (CustomTextView) view.findViewById(R.id.gb_btn);
		this.highlightUnit(estimateUnit.equalsIgnoreCase("MB"));
		
		mbButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing the unit does not convert the typed number; readEstimate later appends
				// the selected unit to the text as it stands.
				highlightUnit(true);
				selectedUnit = "MB";
			}
		});
		
		gbButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				highlightUnit(false);
				selectedUnit = "GB";
			}
		});
		
		estimateSeekBar = (SeekBar) view.findViewById(R.id.sb_data_estimation);
		estimateEdit = (EditText) view.findViewById(R.id.data_plan_value_id);
		estimateEdit.setSelectAllOnFocus(true);
		estimateEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				estimateEdit.selectAll();
			}
		});
		
		estimateEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
				// Done hides the soft keyboard and consumes the action; other actions fall through
				// to default handling.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					
		            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                handled = true;
	            }
	            return handled;
			}
		});
		
		estimateSeekBar.setMax(1000);
		setEstimate(this.estimateNumber, this.estimateUnit);

		estimateSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				BillingPlanSettingFragment.this.changed = true;

				estimateBytes = progressToAlignedBytes(progress);
				
				// Rewrites the text box on every move, including moves caused by syncPlanViews.
				estimateEdit.setText(DataUsageUtils.formatBytes(estimateBytes));
			}
		});
	}
	
	private long alignToBillingCycle(long x) {
		return cycleAlignedBytes(getStartDay(), x);
	}
	
	private long estimateBytes;
	private void syncPlanViews(SeekBar s, TextView e, Long x) {
		int p = bytesToProgress(x);
		// setProgress may call the estimate bar's listener, which writes a value rounded by
		// progressToAlignedBytes into the text box; the two calls after it overwrite that with x
		// itself, so they must come after setProgress.
		s.setProgress(p);
		e.setText(DataUsageUtils.formatBytes(x));
		syncEstimateDisplay(x);
	}
	

	/**
	 * The cycle length c is the time already elapsed plus the time remaining in the cycle that
	 * starts on day, measured from now; estimateUsage receives the cycle start, that length and
	 * the amount x.
	 */
	private long cycleAlignedBytes(int day, long x) {
		Date now = new Date();
		long c = DateUtil.elapsedInCycle(day, now) + DateUtil.remainingInCycle(day, now);
		return DataUsageUtils.estimateUsage(DataUsageUtils.dayStart(now, day), c, x);
	}

	private void syncEstimateDisplay(Long x) {
		String s = DataUsageUtils.formatBytes(x);
		// Expects a two-letter unit suffix: an input such as "1.5GB" splits into the number "1.5"
		// and the unit "GB", which setEstimate then shows and selects. A string without "B" leaves
		// the views unchanged.
		if (s != null && s.contains("B")) {
			int p = s.length()-2;
			String n = s.substring(0, p);
			String sizeunit = s.substring(p);
			setEstimate(n, sizeunit);
		}
	}

	private void highlightUnitByName(String sizeunit) {
		if (sizeunit != null) {
			this.highlightUnit(sizeunit.equalsIgnoreCase("MB"));
		}
	}

	private long readEstimate() {
		// Returns -1 when the text is missing or equals the unlimited label; otherwise it parses
		// the typed number plus selectedUnit to bytes.
		long e = -1;

		Editable text = estimateEdit.getText();
		if (text == null) {
			Logger.w("BillingPlanSettingFragment", "data estimation value is empty");
		} else {
			String s = text.toString();
			if (getString(R.string.unlimited_data_plan).equalsIgnoreCase(s)) {
				e = -1;
			} else {
				String v = selectedUnit;
				e = DataUsageUtils.parseSizeToBytes(estimateEdit.getText().toString() + v);
			}
		}
		return e;
	}
	
	private boolean changed = false;
	public void savePlan() {
		// The plan is stored in megabytes, or -1 for unlimited: a label parsed to 262144000 bytes
		// is stored as 250. Nothing is written when the plan label is null.
		long bytes = -1;

		CharSequence t = planText.getText();
		if (t == null) {
			Logger.w("BillingPlanSettingFragment", "data plan is empty!");
		} else {
			String str = t.toString();
			if (getString(R.string.unlimited_data_plan).equalsIgnoreCase(str)) {
				bytes = -1;
			} else {
				bytes = (DataUsageUtils.parseSizeToBytes(str))/this.bytesPerMb;
			}
			int day = getStartDay();
			EventLogger.logEvent(ActivityType.BillingPlanSettingFragment, ActionType.DATA_PLAN_SET, String.valueOf(bytes),
					String.valueOf(day), String.valueOf(estimate));
			Logger.d("BillingPlanSettingFragment", "Set pressed threshold = " + bytes + " start day = " + day + " estimated = " + estimate);
			// Writes the estimate that onSaveClicked read, so that method must run first.
			PrefsUtil.setLong(context, "data_usage_estimation", estimate);
			PrefsUtil.setLong(context, "data_billing_plan_in_m", bytes);
			PrefsUtil.setInt(context, "data_billing_plan_day", day);
			PrefsUtil.setBoolean(context, "is_billing_plan_set", true);
			PrefsUtil.setBoolean(context, "data_warning_already_sent_within_billing_plan", false);
		}
	}
	
	private int getStartDay() {
		return startDay;
	}

	/**
	 * if the source is tutorial, the launcher activity is started again before this screen closes
	 */
	private void finishSetup() {
		// Only the tutorial source restarts the launcher activity with FLAG_ACTIVITY_CLEAR_TOP;
		// the host activity is finished in every case.
		if (source != null && source.equals("tutorial")) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, ApplicationMobileMD.launcherActivityClass);
			context.startActivity(intent);
		}
		getActivity().finish();
	}
}
