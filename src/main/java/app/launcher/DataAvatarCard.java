/*
 * Builds the data-usage avatar card for one package. It inflates the card layout, then either
 * shows a still-learning panel or starts a background task that reads wifi and mobile byte counts
 * for the last 24 hours and 7 days. The task's worker thread writes the usage fields, and its
 * UI-thread callback reads them together with the rank rule fetched from the avatar activity. From
 * these it shows warnings, picks the card icon, logs an analytics event and sizes the two pairs of
 * bars. The rule kept in cardData also supplies the option ids and the flags set when the user
 * accepts the card.
 */
package app.launcher;

import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.launcher.ExtremeRankRule.ExtremeUserRank;
import app.launcher.Analytics.ActionType;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.SimpleImageButton;

import java.util.Date;
import java.util.List;

public class DataAvatarCard extends BaseAvatarCard {

	private static final String TAG = "DataAvatarCard";
	private FrameLayout cardLayout;
	private LinearLayout exceedLimitWarning;
	// Usages
	private long totalMobileUsage = 0;
	/**
	 * These byte counts, like totalMobileUsage above, are written in DataUsageTask.doInBackground
	 * and read in showResult after the task ends. Each query returns 0 when no stats row exists.
	 */
	private long wifi24HrsUsage = 0;
	private long mobile24HrsUsage = 0;
	private long wifi7DaysUsage = 0;
	private long mobile7DaysUsage = 0;
	/**
	 * Null until showResult fetches the rule. getOptionIds and applyWarningSettings treat null as
	 * having no options.
	 */
	private ExtremeRankRule cardData;

	private String packageName;

	private TextView warningText;

	private LinearLayout consumptionLayout;
	private LinearLayout consumptionChart;
	private LinearLayout stillLearningLayout;

	private TextView totalYesterdayText;
	private TextView totalWeekText;
	private TextView wifi24HrsBar;
	private TextView mobile24HrsBar;
	private TextView wifi7DaysBar;
	private TextView mobile7DaysBar;
	private TextView totalConsumptionText;

	private ProgressBar loadingIndicator;

	/**
	 * Runs the usage queries off the UI thread. onPreExecute shows the spinner, and onPostExecute
	 * hands over to showResult back on the UI thread.
	 */
	class DataUsageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			long currentTime = DateUtil.now().getTime();
			// 24 * 3600000L is 86,400,000 ms, one day, and seven of them are 604,800,000 ms. Both
			// windows end at the same instant, so the week window contains the day window; the
			// long literal keeps the product in long arithmetic.
			long last7DaysTime = currentTime - 24 * 3600000L * 7;
			long last1DayTime = currentTime - 24 * 3600000L;
			wifi24HrsUsage = queryWifiUsage(new Date(last1DayTime), new Date(currentTime));
			totalMobileUsage = queryTotalMobileUsage(new Date(last1DayTime), new Date(currentTime));
			// The per-app 24-hour mobile figure is queried only when the overall figure is
			// non-zero. Otherwise mobile24HrsUsage keeps its previous value, which is 0 on a fresh
			// card, and the warning block in showResult stays hidden.
			if (totalMobileUsage != 0) {
				mobile24HrsUsage = queryMobileUsage(new Date(last1DayTime), new Date(currentTime));
			}
			wifi7DaysUsage = queryWifiUsage(new Date(last7DaysTime), new Date(currentTime));
			mobile7DaysUsage = queryMobileUsage(new Date(last7DaysTime), new Date(currentTime));
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The spinner is kept in a field because showResult hides it again once loading ends.
			loadingIndicator = (ProgressBar) rootLayout.findViewById(R.id.card_loading_indicator);
			loadingIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void res) {
			showResult(res);
		}

		protected void showResult(Void res) {
			ActionType actionLogDataAvatar = ActionType.PASSIVE_DATA_AVATAR_PRESSED;

			// Entry id 2 equals the value getCardType returns. A null entry skips the warning and
			// icon changes below, but the bars are still drawn.
			cardData = (ExtremeRankRule) avatarActivity.getEntryById(2);
			updateStatus(cardData);

			// The warning panel appears only when a rule exists and the app used mobile data in
			// the last 24 hours. A rank other than the three checked leaves warningText unchanged.
			if (cardData != null && mobile24HrsUsage != 0) {
				exceedLimitWarning.setVisibility(View.VISIBLE);

				ExtremeUserRank userRank = cardData.getLevel();
				if (ExtremeUserRank.TOP_USER == userRank) {
					warningText.setText(getString(R.string.top_data_consumer));
					ImageView warningImage = (ImageView) exceedLimitWarning.findViewById(R.id.warning_image);
					warningImage.setImageResource(R.drawable.icon_status_flagged);
				} else if (ExtremeRankRule.ExtremeUserRank.EXTREME_USER == userRank) {
					warningText.setText(getString(R.string.avatar_data_usage_warning));
				} else if (ExtremeRankRule.ExtremeUserRank.TOP_AND_EXTREME_USER == userRank) {
					// The two messages are joined by two platform line separators, which leaves a
					// blank line between them.
					String topAndExtreUser = getString(R.string.avatar_data_usage_warning) + System.getProperty("line.separator")
							+ System.getProperty("line.separator") + getString(R.string.top_data_consumer);
					warningText.setText(topAndExtreUser);
				}

				// set the icon by the rule's priority
				if (cardData.getPriority() == 1) {
					iconView.setImageResource(R.drawable.ic_app_data_orange);
					actionLogDataAvatar = ActionType.ACTIVE_DATA_AVATAR_PRESSED;
				} else if (cardData.getPriority() == 2) {
					// Priorities 1 and 2 differ only in the icon drawn. Both switch the logged
					// action to the active type; any other priority keeps the current icon and the
					// passive action.
					iconView.setImageResource(R.drawable.ic_app_data_orange_1);
					actionLogDataAvatar = ActionType.ACTIVE_DATA_AVATAR_PRESSED;
				}
			}

			// The event is logged once per completed load, using whichever action type the
			// priority check above left.
			EventLogger.logEvent(Analytics.ActivityType.DataAvatarCard, actionLogDataAvatar, packageName);

			// The percentage compares this app's 24-hour mobile bytes with the overall 24-hour
			// mobile total taken from queryTotalMobileUsage.
			totalConsumptionText.setText(DataUsageUtils.percentText(mobile24HrsUsage, totalMobileUsage, null) + " " + getString(R.string.avatar_total_data_consumption));

			Logger.d(TAG, "Total mobile data used last 24 hours: " + totalMobileUsage);

			updateDailyUsageBars();

			updateWeeklyUsageBars();

			loadingIndicator.setVisibility(View.GONE);

		}
	}

	private DataUsageTask loadTask;

	@Override
	protected void inflateBody(LayoutInflater in, View root, FrameLayout cardArea) {
		cardLayout = (FrameLayout) in.inflate(R.layout.data_avatar_card, cardArea);

		stopAppButton = (SimpleImageButton) root.findViewById(R.id.avatar_stop_app_button);
		stopAppButton.setVisibility(View.VISIBLE);
		stopAppButton.setClicker(2);

		packageName = this.avatarActivity.redirectToStartScreen();

		bindViews();

		// When DateUtils.isExpiredEither returns true for the shown package or this app, the
		// charts give way to the still-learning panel and actions are hidden. The passive event is
		// logged here because no load runs, so showResult never logs it.
		if (DateUtils.isExpiredEither(packageName, activity.getPackageName())) {
			Logger.d(TAG, "Package name: " + packageName + " is installed less than 24 hours.");
			consumptionLayout.setVisibility(View.GONE);
			consumptionChart.setVisibility(View.GONE);
			stillLearningLayout.setVisibility(View.VISIBLE);
			hideActions();

			EventLogger.logEvent(Analytics.ActivityType.DataAvatarCard, ActionType.PASSIVE_DATA_AVATAR_PRESSED,
					packageName);
		} else {
			startLoading();
		}
	}

	private void bindViews() {
		exceedLimitWarning = (LinearLayout) cardLayout.findViewById(R.id.data_exceed_limit_warning);
		consumptionLayout = (LinearLayout) cardLayout.findViewById(R.id.data_consumption);
		consumptionChart = (LinearLayout) cardLayout.findViewById(R.id.data_consumption_chart);
		stillLearningLayout = (LinearLayout) cardLayout.findViewById(R.id.still_learning);
		totalConsumptionText = (TextView) cardLayout.findViewById(R.id.total_data_consumption_text);
		warningText = (TextView) cardLayout.findViewById(R.id.warning_text);

		wifi24HrsBar = (TextView) cardLayout.findViewById(R.id.wifi_24hrs_data_bar);
		mobile24HrsBar = (TextView) cardLayout.findViewById(R.id.mobile_24hrs_data_bar);

		wifi7DaysBar = (TextView) cardLayout.findViewById(R.id.wifi_7days_data_bar);
		mobile7DaysBar = (TextView) cardLayout.findViewById(R.id.mobile_7days_data_bar);

		totalYesterdayText = (TextView) cardLayout.findViewById(R.id.total_usage_yesterday);
		totalWeekText = (TextView) cardLayout.findViewById(R.id.total_usage_week);

		// The legend images must be GradientDrawable shapes, or the casts below throw. They are
		// recoloured to dark_green and light_blue.
		ImageView wifiLegend = (ImageView) cardLayout.findViewById(R.id.wifi_legend);
		ImageView cellularLegend = (ImageView) cardLayout.findViewById(R.id.cellular_legend);

		((GradientDrawable) wifiLegend.getDrawable()).setColor(getActivity().getResources().getColor(R.color.dark_green));
		((GradientDrawable) cellularLegend.getDrawable()).setColor(getActivity().getResources().getColor(R.color.light_blue));
	}

	private void startLoading() {
		// The task is created and executed at most once per card, since an AsyncTask instance
		// cannot be executed twice. Later calls do nothing.
		if (loadTask == null) {
			loadTask = new DataUsageTask();
			loadTask.execute();
		}
	}

	/**
	 * Returns the app's wifi bytes between start and end from the daily aggregates, or 0 when no
	 * stats row comes back. queryMobileUsage below works the same way for mobile bytes.
	 */
	private long queryWifiUsage(Date start, Date end) {
		DailyAppAggDataAccess appAggAccess = DailyAppAggDataAccess.getInstance(activity);
		DailyAppStats appUsage = appAggAccess.getWifiDataUsageForApp(start, end, packageName);
		if (appUsage != null) {
			return appUsage.getWifiDataUsage();
		} else {
			return 0;
		}
	}

	private long queryMobileUsage(Date start, Date end) {
		DailyAppAggDataAccess appAggAccess = DailyAppAggDataAccess.getInstance(activity);
		DailyAppStats mobileUsage = appAggAccess.getMobileDataUsageForApp(start, end, packageName);
		if (mobileUsage != null) {
			return mobileUsage.getMobileDataUsage();
		} else {
			return 0;
		}
	}

	private long queryTotalMobileUsage(Date start, Date end) {
		DailyOverallAggDataAccess aggAccess = DailyOverallAggDataAccess.getInstance(activity);
		Long[] usageTotal = aggAccess.getDataUsageTotals(start, end);
		// Only the second element of the totals array is used, and it is unboxed to long.
		return usageTotal[1];
	}

	/**
	 * Update bars showing wifi/mobile usage in last 24 hours
	 */
	private void updateDailyUsageBars() {
		// With no bytes on either network, the wifi bar carries the no-usage text on a transparent
		// background. The mobile bar is left as laid out.
		if (wifi24HrsUsage == 0 && mobile24HrsUsage == 0) {
			Logger.d(TAG, "No mobile or wifi usage available.");
			wifi24HrsBar.setText(getString(R.string.no_usage_available));
			wifi24HrsBar.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
		} else {
			long dayUsageTotal = wifi24HrsUsage + mobile24HrsUsage;
			float wifi24HrsPercent = DataUsageUtils.percentOf(wifi24HrsUsage, dayUsageTotal);
			float mobile24HrsPercent = DataUsageUtils.percentOf(mobile24HrsUsage, dayUsageTotal);
			int height = avatarActivity.getResources()
					.getDimensionPixelSize(R.dimen.data_consumption_avatar_bar_height);

			// A width of 0 with a weight lets the LinearLayout split the row by the two shares.
			// For example, 300 wifi and 100 mobile bytes give a total of 400, and the weights then
			// stand in the ratio 3 to 1.
			wifi24HrsBar.setLayoutParams(new LinearLayout.LayoutParams(0, height, wifi24HrsPercent));
			mobile24HrsBar.setLayoutParams(new LinearLayout.LayoutParams(0, height, mobile24HrsPercent));

			totalYesterdayText.setText(DataUsageUtils.formatBytesPrecise(dayUsageTotal));

			// Text goes only on bars whose share is above 15, so a thin bar stays unlabelled; a
			// share of exactly 15 also gets no text.
			if (wifi24HrsPercent > 15) {
				wifi24HrsBar.setText(DataUsageUtils.percentText(wifi24HrsUsage, dayUsageTotal, null));
			}

			if (mobile24HrsPercent > 15) {
				mobile24HrsBar.setText(DataUsageUtils.percentText(mobile24HrsUsage, dayUsageTotal, null));
			}

			Logger.d(TAG, "Package name: " + packageName + ", mobile usage in last 24 hrs: "
					+ DataUsageUtils.formatBytesPrecise(mobile24HrsUsage));
			Logger.d(TAG, "Package name: " + packageName + ", wifi usage in last 24 hrs: "
					+ DataUsageUtils.formatBytesPrecise(wifi24HrsUsage));
		}
	}

	/**
	 * Update bars showing wifi/mobile usage for last 7 days
	 */
	private void updateWeeklyUsageBars() {
		if (wifi7DaysUsage == 0 && mobile7DaysUsage == 0) {
			// if there's no app usage at all, show empty bar.
			wifi7DaysBar.setText(getString(R.string.no_usage_available));
			wifi7DaysBar.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
		} else {
			// The same layout and labelling rules as updateDailyUsageBars apply here, over the
			// 7-day figures. The week total text is set only when some usage exists.
			long weekUsageTotal = wifi7DaysUsage + mobile7DaysUsage;
			float wifi7DaysPercent = DataUsageUtils.percentOf(wifi7DaysUsage, weekUsageTotal);
			float mobile7DaysPercent = DataUsageUtils.percentOf(mobile7DaysUsage, weekUsageTotal);
			int height = avatarActivity.getResources()
					.getDimensionPixelSize(R.dimen.data_consumption_avatar_bar_height);

			wifi7DaysBar.setLayoutParams(new LinearLayout.LayoutParams(0, height, wifi7DaysPercent));
			mobile7DaysBar.setLayoutParams(new LinearLayout.LayoutParams(0, height, mobile7DaysPercent));

			totalWeekText.setText(DataUsageUtils.formatBytesPrecise(weekUsageTotal));

			if (wifi7DaysPercent > 15) {
				wifi7DaysBar.setText(DataUsageUtils.percentText(wifi7DaysUsage, weekUsageTotal, null));
			}

			if (mobile7DaysPercent > 15) {
				mobile7DaysBar.setText(DataUsageUtils.percentText(mobile7DaysUsage, weekUsageTotal, null));
			}

			Logger.d(TAG, "Package name: " + packageName + ", mobile usage in last 7 days: "
					+ DataUsageUtils.formatBytesPrecise(mobile7DaysUsage));
			Logger.d(TAG, "Package name: " + packageName + ", wifi usage in last 7 days: "
					+ DataUsageUtils.formatBytesPrecise(wifi7DaysUsage));
		}
	}

	@Override
	protected int getCardType() {
		return 2;
	}

	@Override
	public String getTitle() {
		return activity.getString(R.string.avatar_data_usage_title);
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_app_data_green;
	}

	@Override
	protected List<Integer> getOptionIds() {
		// Null until a load has fetched a rule. It also stays null after the still-learning
		// branch, because no load starts there.
		return cardData != null ? cardData.getSubTypes() : null;
	}

	@Override
	protected void onItsOkPressed() {
		// Warning flags are applied before the superclass handler runs, and the icon state is set
		// to 1 after it.
		applyWarningSettings();
		super.onItsOkPressed();

		super.setIconState(1);

	}

	/**
	 * Apply warning settings
	 */
	private void applyWarningSettings() {
		if (cardData != null) {
			List<Integer> options = cardData.getSubTypes();
			if (options != null) {
				// Each sub-type 1 sets the top-user flag and each 2 sets the extreme-user flag. A
				// repeat only sets the same flag again, and other values are ignored.
				for (int i = 0; i < options.size(); i++) {
					int right_option = options.get(i);
					switch (right_option) {
					case 1:
						cardData.setTopUserFlag(true);
						break;
					case 2:
						cardData.setExtremeUserFlag(true);
						break;

					default:
						// do nothing
					}
				}
			}
		}
	}
}
