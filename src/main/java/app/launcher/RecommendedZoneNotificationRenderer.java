/*
 * Builds the expanded view of a recommended-zone notification. It parses the alert state into a
 * zone name, a wallpaper flag and an optional permissions string. It then copies the zone's
 * registry entry into a new CollectionConfig that keeps only the apps matching those permissions,
 * and renders that config as one compact card. createExpandedView must run before the actions are
 * built, because createSwipeListener reads the fields it sets. The apply-wallpaper and edit-zone
 * actions each appear only when their flag is set and a card was rendered.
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
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllCollectionsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles create and update recommended zone notifications
 */
public class RecommendedZoneNotificationRenderer extends AbstractNotificationRenderer {

    /**
     * Filtered copy of the registry entry. It is used to render the card and to build the
     * wallpaper metadata, and its app list starts empty.
     */
    private CollectionConfig zoneData;
    private String zoneName;
    private CardCallback cardAdapter;
    /**
     * Stays null until createExpandedView finds the zone in the registry. While it is null,
     * createSwipeListener adds no actions.
     */
    private ExpressionCatalogCard zoneRenderer;
    /**
     * Both flags come from the state string: canApplyWallpaper from its second part, canEditZone
     * from whether a non-empty third part exists.
     */
    private boolean canApplyWallpaper, canEditZone;

    @Override
    public int getIconResId() {
        return R.drawable.ic_coll_drawer;
    }

    @Override
    protected String getAnalyticsKey() {
        return activity.getResources().getString(R.string.recommend_zone_updated);
    }

    @Override
    protected View createExpandedView() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FrameLayout planeInfoView = (FrameLayout) inflater.inflate(
                R.layout.expression_catalog_view, null);
        LinearLayout cardHolder = (LinearLayout) planeInfoView
                .findViewById(R.id.expression_catalog_card_holder);
        // The catalog layout is reused with its padding, background, title and subtitle removed,
        // so only the card shows inside the notification.
        planeInfoView.findViewById(R.id.catalog_view_body).setPadding(0, 0, 0, 0);
        planeInfoView.findViewById(R.id.catalog_background_view).setBackgroundColor(
                getActivity().getResources().getColor(android.R.color.transparent));
        planeInfoView.findViewById(R.id.catalog_view_title).setVisibility(View.GONE);
        planeInfoView.findViewById(R.id.mobie360_subtitle_id).setVisibility(View.GONE);

        cardAdapter = new CardCallback(getActivity(), cardHolder);

        // get zoneName param from notification metadata
        ComponentRegistry componentRegistry = ComponentFactory.getComponent(ComponentRegistry.class);
        // state expected to follow format: ${ZONE_NAME}:${ZONE_RECOMMENDED}[:permisssions]
        String state = item.getState();
        // "News:true:camera" gives zone "News", canApplyWallpaper true and perms "camera".
        // "News:false" gives no perms. The second part is always read, so the state needs at least
        // one colon. Boolean.parseBoolean returns true only for "true" in any letter case, so any
        // other value turns the wallpaper action off.
        String [] parts = state.split(":");
        zoneName = parts[0];
        canApplyWallpaper = Boolean.parseBoolean(parts[1]);
        String perms = "";

        if (parts.length >= 3){
            perms = parts[2].trim();
        }

        // After the trim, a third part that is empty or only whitespace counts as no edit
        // permission.
        canEditZone = (perms.length() > 0);

        // sourceData is null for a zone missing from the registry; the copy below is then skipped.
        CollectionConfig sourceData = componentRegistry.get(zoneName);
        // used to control collection rendering
        zoneData = new CollectionConfig();
        // Display fields are copied one by one. The app list is replaced by an empty one, so only
        // the matching apps added below appear on the card.
        if (sourceData != null) {
            zoneData.setBgUri(sourceData.getBgUri());
            zoneData.setImagePath(sourceData.getImagePath());
            zoneData.setCustomMessage(sourceData.getCustomMessage());
            zoneData.setExpiryDate(sourceData.getExpiryDate());
            zoneData.setExprApps(new ArrayList<AppCommunityData>());
            zoneData.setPublishDate(sourceData.getPublishDate());
            zoneData.setVersionCode(sourceData.getVersionCode());
            zoneData.setDisplayName(sourceData.getDisplayName());
            zoneData.setGroupName(sourceData.getGroupName());
            zoneData.setSubtitle(sourceData.getSubtitle());
            zoneData.setIconUri(sourceData.getIconUri());
            zoneData.setGroupType(sourceData.getGroupType());
            zoneData.setIcon(sourceData.getIcon());
            zoneData.setDescription(sourceData.getDescription());
            zoneData.setExpiryTime(sourceData.getExpiryTime());
        }

        if (perms.length() != 0 && sourceData != null){
            // get all apps from registration correlating to card read permissions
            String userChanges = perms;
            // Each app's extra-info keyword is matched as a substring of the whole perms string.
            // With perms "camera,contacts", an app whose keyword is "contacts" is kept and one
            // with "sms" is dropped.
            for (AppCommunityData app : sourceData.getExprApps()){
                String keyword = app.getAppExtraInfo();
                if (userChanges.contains(keyword)){
                    zoneData.getExprApps().add(app);
                }
            }
        }

        // No card is rendered when the zone is missing from the registry.
        if (sourceData != null) {
            // The card is compact and shows the new label. Calling refresh after addCard makes the
            // holder draw it.
            zoneRenderer = new ExpressionCatalogCard(cardAdapter, zoneData);
            zoneRenderer.setActivity(getActivity());
            zoneRenderer.setCompact(true);
            zoneRenderer.setShowNewLabel(true);
            if (!canApplyWallpaper){
                zoneRenderer.setShowGrid(false);
            }
            cardAdapter.addCard(zoneRenderer);

            cardAdapter.refresh();
        }

        // Actions are built after the card because createSwipeListener checks zoneRenderer and the
        // flags set above.
        List<CardAction> swipeItems = createSwipeListener();
        addActions(swipeItems);

        return planeInfoView;
    }

    /**
     * Create the action items for the notification display
     */
    private List<CardAction> createSwipeListener() {
        // Returns an empty list when no card was rendered, so a zone missing from the registry
        // shows no actions.
        List<CardAction> swipeListener = new ArrayList<CardAction>();
        if (zoneRenderer != null) {
            if (canApplyWallpaper) {
                CardAction applyAction = new CardAction(activity.getLayoutInflater(),
                            -1,
                            activity.getString(R.string.apply_wallpaper),
                            new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent(Analytics.ActivityType.UpdateRecommendedZoneNotificationRenderer, Analytics.ActionType.GENERIC_BUTTON_PRESSED, activity.getString(R.string.apply_wallpaper) + "," + zoneName);

                        // Saves the zone's icon, group type, background URI and icon URI as new
                        // metadata under the zone name. It then reopens the launcher main activity
                        // on page 1 with this zone's group name and asks it to finish the alert
                        // activity.
                        AppGroupDescriptor newMeta = new AppGroupDescriptor(zoneName, zoneData.getIcon(), zoneData.getGroupType(), zoneData.getBgUri(), zoneData.getIconUri());
                        ComponentFactory.getComponent(CollectionRepository.class).updateMeta(newMeta);
                        Activity currentActivity = getActivity();
                        Intent launcherIntent = new Intent(currentActivity, LauncherMainActivity.class);
                        launcherIntent.setAction(Intent.ACTION_MAIN);
                        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        launcherIntent.putExtra("pagePos", 1);
                        launcherIntent.putExtra("curZoneName", zoneData.getGroupName());
                        // indicate alert activity must finish
                        launcherIntent.putExtra("finishAlertActivity", true);
                        currentActivity.startActivity(launcherIntent);
                        currentActivity.finish();

                        // The notification is dismissed only when the edit action is not also
                        // offered, so edit stays reachable after applying.
                        if (!canEditZone){
                            dismiss();
                        }
                    }
                });

                swipeListener.add(applyAction);
            }

            if (canEditZone) {
                CardAction editAction = new CardAction(activity.getLayoutInflater(),
                            -1,
                            activity.getString(R.string.edit_the_zone),
                            new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent(Analytics.ActivityType.UpdateRecommendedZoneNotificationRenderer, Analytics.ActionType.GENERIC_BUTTON_PRESSED, activity.getString(R.string.edit_the_zone) + "," + zoneName);
                        // navigate to the collection management activity.
                        Activity currentActivity = getActivity();
                        // Opens the collection management screen for this zone, flagged as
                        // launched from zone home.
                        Intent magIntent = new Intent(currentActivity, AllCollectionsActivity.class);
                        magIntent.putExtra("groupName", zoneName);
                        magIntent.putExtra("launchedFromZoneHome", true);
                        currentActivity.startActivity(magIntent);
                        // Same rule as the apply action: dismiss only when the other action is
                        // absent.
                        if (!canApplyWallpaper){
                            dismiss();
                        }
                    }
                });

                swipeListener.add(editAction);
            }
        }

        return swipeListener;
    }
}
