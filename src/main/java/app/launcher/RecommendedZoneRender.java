/*
 * Renders a recommended-zone alert as a compact catalog card for the zone named in the alert's
 * state. It offers one button: add the zone, or, once the group limit is reached, go to the
 * default zone. createExpandedView resolves the zone's configuration and builds the card, and only
 * then builds the button, which depends on the card existing. The zone name and card are kept in
 * fields so the click handlers can use them later.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.CustomTextView;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendedZoneRender extends AbstractNotificationRenderer {

    private CardCallback catalogCard;
    /**
     * Null unless the zone's configuration was found; while it is null no button is offered.
     */
    private ExpressionCatalogCard zoneRecommendation;
    /**
     * Set from the alert state in createExpandedView and used in the analytics text and when
     * opening the zone.
     */
    private String zoneName = "";


    @Override
    public int getIconResId(){
        return R.drawable.ic_coll_drawer;
    }

    @Override
    protected String getAnalyticsKey(){
        return activity.getResources().getString(R.string.auto_mode_enabled_notification_title);
    }

    @Override
    protected View createExpandedView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout notificationView = (FrameLayout) inflater.inflate(R.layout.expression_catalog_view, null);
        LinearLayout zoneCardView = (LinearLayout) notificationView.findViewById(R.id.expression_catalog_card_holder);

        // The body loses its padding, the background becomes transparent and the catalog title is
        // hidden, so only the card and subtitle show.
        View bodyView = notificationView.findViewById(R.id.catalog_view_body);
        bodyView.setPadding(0,0,0,0);
        View backgroundView = notificationView.findViewById(R.id.catalog_background_view);
        backgroundView.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));

        View view = notificationView.findViewById(R.id.catalog_view_title);
        view.setVisibility(View.GONE);

        CustomTextView subTitle = (CustomTextView) notificationView.findViewById(R.id.mobie360_subtitle_id);
        catalogCard = new CardCallback(getActivity(), zoneCardView);

        ComponentRegistry mgr = ComponentFactory.getComponent(ComponentRegistry.class);
        zoneName = item.getState();
        // The alert state is used as the registry key of the zone; an unknown key leaves an empty
        // subtitle and no card.
        CollectionConfig config = mgr.get(zoneName);
        if (config != null) {
            zoneRecommendation = new ExpressionCatalogCard(catalogCard, config);
            zoneRecommendation.setActivity(getActivity());
            zoneRecommendation.setCompact(true);
            catalogCard.addCard(zoneRecommendation);

            // The subtitle formats the configuration's display name into the recommendation
            // message.
            String msgtxt = getActivity().getResources().getString(R.string.recommend_new_zone, config.getDisplayName());
            subTitle.setText(msgtxt);
            catalogCard.refresh();
        } else {
            subTitle.setText("");
        }

        // Buttons are built only after zoneRecommendation is set, because createSwipeListener
        // returns an empty list while it is null.
        addActions(createSwipeListener());
        return notificationView;
    }

    /**
     * Returns at most one action: add the zone while the group limit is not reached, otherwise
     * open the default zone.
     */
    private List<CardAction> createSwipeListener() {
        List<CardAction> result = new ArrayList<CardAction>();
        if (zoneRecommendation != null) {
            if (!LauncherUtils.checkGroupLimitReached(activity)) {
                result.add(new CardAction(activity.getLayoutInflater(), -1, activity.getString(R.string.add_the_zone), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent(Analytics.ActivityType.NewRecommendedZoneNotificationRenderer, Analytics.ActionType.GENERIC_BUTTON_PRESSED,
                                activity.getString(R.string.add_the_zone) +","+ zoneName);
                        // Adds the zone through the card, opens the main screen on that zone
                        // without the expand flag, then dismisses the alert.
                        zoneRecommendation.chooseIconOrAdd();
                        openMainActivity(zoneName, false);
                        dismiss();
                    }
                }));
            } else {
                result.add(new CardAction(activity.getLayoutInflater(), -1, activity.getString(R.string.goto_zone), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent(Analytics.ActivityType.NewRecommendedZoneNotificationRenderer, Analytics.ActionType.GENERIC_BUTTON_PRESSED,
                                activity.getString(R.string.goto_zone) +","+ zoneName);
                        // Opens the default zone with zone_expand set and finishes the hosting
                        // activity instead of dismissing.
                        openMainActivity(LauncherUtils.getDefaultZone(), true);
                        getActivity().finish();
                    }
                }));
            }
        }
        return result;
    }

    /**
     * Starts the main launcher activity in a new task, resetting it if needed, on page position 1
     * with the zone name, the expand flag and a request to finish the alert activity.
     */
    private void openMainActivity(String zoneName, boolean isCreate) {
        Activity pCtx = getActivity();
        Intent intent = new Intent(pCtx, LauncherMainActivity.class);

        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("pagePos", 1);
        intent.putExtra("zone_expand", isCreate);
        intent.putExtra("curZoneName", zoneName);
        intent.putExtra("finishAlertActivity", true);
        pCtx.startActivity(intent);
    }
}
