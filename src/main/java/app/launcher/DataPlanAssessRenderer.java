/*
 * Data usage card that compares the mobile data used in the current period with the operator plans
 * and offers to turn mobile data off. createExpandedView() inflates the warning layout and, when
 * no billing plan is stored, fills a disabled seek bar and a row of plan labels. getSubItems()
 * adds a turn-off action that stays hidden unless mobile data is on. Pressing it opens a
 * confirmation dialog whose OK turns data off and hides the action.
 */
package app.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataPlanAssessRenderer extends AbstractNotificationRenderer {
    /**
     * Created in getSubItems() and hidden by the confirmation dialog once data is turned off.
     */
    private CardAction planItem;

    @Override
    public int getIconResId() {
        return R.drawable.ic_data_usage;
    }

    /**
     * Builds a text from the stored plan flag, the period bounds and the megabytes used, not from
     * a resource string.
     */
    @Override
    protected String getExpandedText() {
        boolean isBillingPlanSet = PrefsUtil.getBoolean(activity, "is_billing_plan_set", false);
        Date currDate = new Date();
        Date start;
        // With a plan set, the billing period end date becomes the start of the measured range;
        // otherwise the period start is used.
        if (isBillingPlanSet) {
            start = BillingPlanAssessService.getBillingPeriodEnd();
        } else {
            start = BillingPlanAssessService.getBillingPeriodStart();
        }
        float totalMobileData = BillingPlanAssessService.getDataUsageMb(start, currDate);

        return "AlreadySetDataPlan[" + isBillingPlanSet + "], start[" + start + "], end[" + currDate + "], totalMobileData[" + totalMobileData + "]";
    }

    /**
     * OK turns off mobile data, then disables the apply button if one was given, then hides the
     * plan action; an exception at any step is logged and skips the steps after it. Cancel only
     * closes the dialog.
     */
    private void showConfirmDialog(final Button applyButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView message = new TextView(activity);
        message.setText(R.string.confirm_notice);
        builder.setView(message);
        builder.setTitle(R.string.confirm_notice_title);
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    NetworkUtils2.setMobileDataEnabled(activity, false);
                    if (applyButton != null) {
                        applyButton.setEnabled(false);
                    }
                    planItem.hide();
                } catch (Exception e) {
                    Logger.d("DataPlanAssessActivitiesRenderer", "Got exception while tring to turn off data", e);
                }
            }
        });
        builder.setNegativeButton(activity.getString(android.R.string.cancel), null);
        builder.show();
    }

    private void onApplyPressed() {
        // No button is passed, so confirming only hides the plan action.
        showConfirmDialog(null);
    }

    @Override
    protected View createExpandedView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout lView = (LinearLayout) inflater.inflate(R.layout.expanded_view_data_warning, null);

        LinearLayout relativeLayout = (LinearLayout) lView.findViewById(R.id.meter_view);
        TextView monthType = (TextView) lView.findViewById(R.id.monthType);
        TextView monthDetail = (TextView) lView.findViewById(R.id.monthDetail);
        SeekBar seekBar = (SeekBar) lView.findViewById(R.id.seekBar);
        LinearLayout billPlanListLayout = (LinearLayout) lView.findViewById(R.id.bill_plan_list_id);

        boolean isBillingPlanSet = PrefsUtil.getBoolean(activity, "is_billing_plan_set", false);
        Date currDate = new Date();
        // With a billing plan set, only the month label is filled; the seek bar and plan list keep
        // their layout defaults.
        if (isBillingPlanSet) {
            Date start = BillingPlanAssessService.getBillingPeriodEnd();
            monthType.setText(R.string.curent_billing_month);
        } else {

            Date start = BillingPlanAssessService.getBillingPeriodStart();
            float totalMobileData = BillingPlanAssessService.getDataUsageMb(start, currDate);

            // The cast truncates, so 1536.9 MB becomes 1536 before the next plan is looked up.
            long totalDataInUseMb = (long) totalMobileData;

            String[] plans = BillingPlanAssessService.getSimOperatorPlans();
            int minPlanIndex = BillingPlanAssessService.getNextPlanIndex(totalDataInUseMb);

            // A -1 index makes this method return null; setExpanded() then logs it and leaves the
            // card without expanded content.
            if (minPlanIndex == -1) {
                Logger.e("DataPlanAssessActivitiesRenderer", "no such thing. ");
                return null;
            }
            // The disabled seek bar serves as a meter: max is the number of plans and progress is
            // the next plan's index, so four plans with index 1 show one quarter.
            seekBar.setEnabled(false);
            seekBar.setMax(plans.length);
            seekBar.setProgress(minPlanIndex);

            for (int i = 0; i < plans.length; i++) {
                TextView textView = new TextView(activity);
                // Every label except the last gets weight 2 on zero width, so they share the row
                // evenly while the last keeps its wrapped width.
                if (i != (plans.length - 1)) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
                    textView.setLayoutParams(layoutParams);
                }
                textView.setGravity(Gravity.LEFT);
                textView.setText("" + plans[i]);
                billPlanListLayout.addView(textView);
            }
        }

        // The meter view is hidden in both branches.
        relativeLayout.setVisibility(View.GONE);
        String periodText = getPeriodText();
        monthDetail.setText(periodText);

        return lView;
    }

    /**
     * Formats the billing period end as abbreviated month and day, followed by the to-date string.
     */
    private String getPeriodText() {
        Date endDate = BillingPlanAssessService.getBillingPeriodEnd();

        final String startDateText = DateUtil.format("MMM d", endDate);
        return startDateText + " - " + activity.getResources().getString(R.string.to_date);
    }


    /**
     * A new action is created on each call. Its click handler is attached only when mobile data is
     * reported on, and an unknown (null) state counts as off.
     */
    @Override
    protected List<CardAction> getSubItems() {
        List<CardAction> subItems = new ArrayList();

        planItem = new CardAction(activity.getLayoutInflater(), R.drawable.icon_turn_off, activity.getString(R.string.turn_off_data_connection), null);

        Boolean isEnabled = NetworkUtils3.getMobileDataEnabled(activity);
        if (isEnabled == null || !isEnabled) {
            planItem.hide();
        } else {
            planItem.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent(ActivityType.DataPlanAssessActivitiesRenderer, ActionType.APPLY_PRESSED);
                    onApplyPressed();
                }
            });
        }

        subItems.add(planItem);
        return subItems;
    }
}
