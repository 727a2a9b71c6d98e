package app.launcher;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;

import app.launcher.AppGroupDescriptor.GroupType;

/**
 * Card of one zone that can be added to the home collections: a recommended expression, a removed
 * protected group or the location zone. It shows the zone's picture, message and apps; adding
 * creates the collection with those apps.
 */
public class ExpressionCatalogCard extends BaseCard {

    private static final String TAG = "ExpressionCatalogCard";

    private final CardCallback holder;
    private final CollectionConfig config;
    private Activity callback;
    private boolean compact;
    private boolean showNewLabel;
    private boolean showGrid = true;

    public ExpressionCatalogCard(CardCallback holder, CollectionConfig config) {
        this.holder = holder;
        this.config = config;
    }

    /**
     * The activity is finished once the zone has been added from the card's button.
     */
    public void setCallback(Activity activity) {
        this.callback = activity;
        setActivity(activity);
    }

    /** A compact card has no add button; its host offers the action. */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setShowNewLabel(boolean showNewLabel) {
        this.showNewLabel = showNewLabel;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    @Override
    public String getTitle() {
        if (config == null) {
            return "";
        }
        return config.getDisplayName() != null ? config.getDisplayName() : config.getGroupName();
    }

    @Override
    protected void populateBody(LayoutInflater inflater, LinearLayout content) {
        View body = inflater.inflate(R.layout.expression_catalog_card, content);
        if (config == null) {
            return;
        }
        ImageView picture = (ImageView) body.findViewById(R.id.expr_card_image_id);
        Drawable image = config.getSubtitle() != null ? Drawable.createFromPath(config.getSubtitle()) : null;
        picture.setImageDrawable(image != null ? image : config.getIcon());

        TextView message = (TextView) body.findViewById(R.id.expr_card_message_id);
        message.setText(config.getCustomMessage() != null ? config.getCustomMessage() : "");
        body.findViewById(R.id.expr_card_new_id).setVisibility(showNewLabel ? View.VISIBLE : View.GONE);

        LinearLayout grid = (LinearLayout) body.findViewById(R.id.expr_card_app_grid_id);
        grid.setVisibility(showGrid ? View.VISIBLE : View.GONE);
        if (showGrid && config.getExprApps() != null) {
            int size = getActivity().getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
            for (AppCommunityData app : config.getExprApps()) {
                ImageView icon = new ImageView(getActivity());
                icon.setImageDrawable(app.getIcon());
                icon.setContentDescription(app.getLabel());
                grid.addView(icon, new LinearLayout.LayoutParams(size, size));
            }
        }

        View addButton = body.findViewById(R.id.expr_card_add_id);
        addButton.setVisibility(compact ? View.GONE : View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseIconOrAdd() && callback != null) {
                    callback.finish();
                }
            }
        });
    }

    /**
     * Adds the zone; a zone without an icon gets the default icon of its name. The location zone
     * is switched on instead, and a removed protected group is no longer marked removed. Returns
     * false when nothing was added because the collection limit is reached.
     */
    public boolean chooseIconOrAdd() {
        Activity activity = getActivity();
        if (config == null || activity == null) {
            return false;
        }
        GroupType type = config.getGroupType();
        if (GroupType.LocationBased == type) {
            LauncherUtils.enableLocationZone(activity);
            return true;
        }
        if (LauncherUtils.checkGroupLimitReached(activity)) {
            Toast.makeText(activity, R.string.max_collection_warning_content, Toast.LENGTH_LONG).show();
            return false;
        }
        String name = config.getGroupName();
        Drawable icon = config.getIcon();
        String iconUri = config.getIconUri();
        if (icon == null) {
            iconUri = AppGroupMapper.getIconName(name);
            icon = AppGroupMapper.loadIconDrawable(activity, iconUri);
        }
        if (AppGroupUtil.protectedGroups.contains(type)) {
            AppGroupUtil.clearGroupRemoved(activity, type);
        } else {
            type = GroupType.UserDefined;
        }
        AppGroupDescriptor descriptor = new AppGroupDescriptor(name, icon, type, config.getBgUri(), iconUri);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        if (config.getExprApps() != null) {
            for (AppCommunityData app : config.getExprApps()) {
                AppInfo entry = new AppInfo(app.getLabel(), app.getPackageName(), app.getIcon());
                entry.setSummary(app.getSummary());
                apps.add(entry);
            }
        }
        ComponentFactory.getComponent(CollectionRepository.class).createCollection(descriptor, apps);
        EventLogger.logEvent(Analytics.ActivityType.ExprCatalogActivity, Analytics.ActionType.EXPRESSION_CATALOG_ADD, name);
        Logger.d(TAG, "added zone " + descriptor + " with " + apps.size() + " apps");
        return true;
    }
}
