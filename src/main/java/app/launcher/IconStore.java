/*
 * Builds the list of icons offered for a collection, leaving out those already used by a custom
 * group. Instances come only from FACTORY, because the constructor is private. The constructor
 * collects the icon names of all custom descriptors from the AppGroupManager component and adds
 * each built-in ic_coll entry whose name is not in that set. It then appends the carrier group's
 * icon from RecommZoneManager when that icon passes its checks. Both components must therefore be
 * available before the first instance is made. After construction, the list is read and edited
 * only through methods that take the lock object.
 */
package app.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class IconStore {

    /**
     * Because the constructor is private, this factory is the only way to create an instance.
     */
    static final SingletonFactory<IconStore> FACTORY = new SingletonFactory<IconStore>() {
        @Override
        protected IconStore createInstance(Context context) {
            return newIconStore(context);
        }

        protected IconStore newIconStore(final Context context) {
            return new IconStore(context);
        }

    };

    /**
     * Guards entries in getEntries, removeEntry and addEntry. The constructor fills the list
     * before the instance is shared, without taking the lock.
     */
    private Object lock = new Object();
    /**
     * Icons still offered for picking, kept in the order they are added below.
     */
    private List<IconPicker.AppIconItem> entries = new ArrayList<IconPicker.AppIconItem>();
    private final Context context;

    private IconStore(Context context) {
        this.context = context;
        // Runs during construction, so creating the store queries both manager components and
        // builds the carrier group.
        populateDefaults(context);
    }

    private void populateDefaults(final Context context) {
        // Names already taken by existing groups; a built-in icon whose name is in this set is not
        // offered again.
        Set<String> aSet = new HashSet<String>();
        List<AppGroupDescriptor> descriptors = ComponentFactory.getComponent(AppGroupManager.class).getCustomDescriptors();
        for (AppGroupDescriptor descriptor : descriptors) {
            String iconUri = descriptor.getIconUri();
            // image paths are reduced to their file name without extension
            if (iconUri != null && (iconUri.endsWith(".png") || iconUri.endsWith(".jpg"))) {
                // For "icons/ic_coll_game.png" this keeps "ic_coll_game", the text between the
                // last slash and the last dot. A plain resource name passes through unchanged, and
                // a null uri is added to the set as null.
                iconUri = iconUri.substring(iconUri.lastIndexOf("/") + 1, iconUri.lastIndexOf("."));
            }
            aSet.add(iconUri);
        }

        // Each block below adds one built-in icon with its label, drawable and resource name, and
        // is skipped when a group already uses that name. The order of the blocks sets the order
        // of the entries.
        if (!aSet.contains("ic_coll_chilling")) {
            entries.add(new IconPicker.AppIconItem("Chilling", context.getResources().getDrawable(R.drawable.ic_coll_chilling), "ic_coll_chilling"));
        }

        if (!aSet.contains("ic_coll_active")) {
            entries.add(new IconPicker.AppIconItem("Active", context.getResources().getDrawable(R.drawable.ic_coll_active), "ic_coll_active"));
        }

        if (!aSet.contains("ic_coll_education")) {
            entries.add(new IconPicker.AppIconItem("Education", context.getResources().getDrawable(R.drawable.ic_coll_education), "ic_coll_education"));
        }

        if (!aSet.contains("ic_coll_finance")) {
            entries.add(new IconPicker.AppIconItem("Finance", context.getResources().getDrawable(R.drawable.ic_coll_finance), "ic_coll_finance"));
        }

        if (!aSet.contains("ic_coll_fitness")) {
            entries.add(new IconPicker.AppIconItem("Fitness", context.getResources().getDrawable(R.drawable.ic_coll_fitness), "ic_coll_fitness"));
        }

        if (!aSet.contains("ic_coll_game")) {
            entries.add(new IconPicker.AppIconItem("Game", context.getResources().getDrawable(R.drawable.ic_coll_game), "ic_coll_game"));
        }

        if (!aSet.contains("ic_coll_meal")) {
            entries.add(new IconPicker.AppIconItem("Meal", context.getResources().getDrawable(R.drawable.ic_coll_meal), "ic_coll_meal"));
        }
        if (!aSet.contains("ic_coll_lifestyle")) {
            entries.add(new IconPicker.AppIconItem("Lifestyle", context.getResources().getDrawable(R.drawable.ic_coll_lifestyle), "ic_coll_lifestyle"));
        }
        if (!aSet.contains("ic_coll_media")) {
            entries.add(new IconPicker.AppIconItem("Media", context.getResources().getDrawable(R.drawable.ic_coll_media), "ic_coll_media"));
        }
        if (!aSet.contains("ic_coll_music")) {
            entries.add(new IconPicker.AppIconItem("Music", context.getResources().getDrawable(R.drawable.ic_coll_music), "ic_coll_music"));
        }
        if (!aSet.contains("ic_coll_medical")) {
            entries.add(new IconPicker.AppIconItem("Medical", context.getResources().getDrawable(R.drawable.ic_coll_medical), "ic_coll_medical"));
        }
        if (!aSet.contains("ic_coll_news")) {
            entries.add(new IconPicker.AppIconItem("News", context.getResources().getDrawable(R.drawable.ic_coll_news), "ic_coll_news"));
        }
        if (!aSet.contains("ic_coll_personalization")) {
            entries.add(new IconPicker.AppIconItem("Personalization", context.getResources().getDrawable(R.drawable.ic_coll_personalization), "ic_coll_personalization"));
        }
        if (!aSet.contains("ic_coll_photography")) {
            entries.add(new IconPicker.AppIconItem("Photography", context.getResources().getDrawable(R.drawable.ic_coll_photography), "ic_coll_photography"));
        }
        if (!aSet.contains("ic_coll_shopping")) {
            entries.add(new IconPicker.AppIconItem("Shopping", context.getResources().getDrawable(R.drawable.ic_coll_shopping), "ic_coll_shopping"));
        }
        if (!aSet.contains("ic_coll_setting")) {
            entries.add(new IconPicker.AppIconItem("Setting", context.getResources().getDrawable(R.drawable.ic_coll_setting), "ic_coll_setting"));
        }
        if (!aSet.contains("ic_coll_social")) {
            entries.add(new IconPicker.AppIconItem("Social", context.getResources().getDrawable(R.drawable.ic_coll_social), "ic_coll_social"));
        }
        if (!aSet.contains("ic_coll_sports")) {
            entries.add(new IconPicker.AppIconItem("Sports", context.getResources().getDrawable(R.drawable.ic_coll_sports), "ic_coll_sports"));
        }
        if (!aSet.contains("ic_coll_transportation")) {
            entries.add(new IconPicker.AppIconItem("Transportation", context.getResources().getDrawable(R.drawable.ic_coll_transportation), "ic_coll_transportation"));
        }
        if (!aSet.contains("ic_coll_stuff")) {
            entries.add(new IconPicker.AppIconItem("Stuff", context.getResources().getDrawable(R.drawable.ic_coll_stuff), "ic_coll_stuff"));
        }

        if (!aSet.contains("ic_coll_travel")) {
            entries.add(new IconPicker.AppIconItem("Travel", context.getResources().getDrawable(R.drawable.ic_coll_travel), "ic_coll_travel"));
        }
        if (!aSet.contains("ic_coll_weather")) {
            entries.add(new IconPicker.AppIconItem("Weather", context.getResources().getDrawable(R.drawable.ic_coll_weather), "ic_coll_weather"));
        }
        if (!aSet.contains("ic_coll_drink")) {
            entries.add(new IconPicker.AppIconItem("Drink", context.getResources().getDrawable(R.drawable.ic_coll_drink), "ic_coll_drink"));
        }

        if (!aSet.contains("ic_coll_activity")) {
            entries.add(new IconPicker.AppIconItem("Activity", context.getResources().getDrawable(R.drawable.ic_coll_activity), "ic_coll_activity"));
        }
        if (!aSet.contains("ic_coll_comms")) {
            entries.add(new IconPicker.AppIconItem("Comms", context.getResources().getDrawable(R.drawable.ic_coll_comms), "ic_coll_comms"));
        }
        if (!aSet.contains("ic_coll_goingout")) {
            entries.add(new IconPicker.AppIconItem("Goingout", context.getResources().getDrawable(R.drawable.ic_coll_goingout), "ic_coll_goingout"));
        }
        if (!aSet.contains("ic_coll_meeting")) {
            entries.add(new IconPicker.AppIconItem("Meeting", context.getResources().getDrawable(R.drawable.ic_coll_meeting), "ic_coll_meeting"));
        }
        if (!aSet.contains("ic_coll_person")) {
            entries.add(new IconPicker.AppIconItem("Person", context.getResources().getDrawable(R.drawable.ic_coll_person), "ic_coll_person"));
        }
        if (!aSet.contains("ic_coll_top_apps")) {
            entries.add(new IconPicker.AppIconItem("TopApps", context.getResources().getDrawable(R.drawable.ic_coll_top_apps), "ic_coll_top_apps"));
        }
        // The carrier group is built from device and policy data on each construction and may be
        // null.
        AppGroup group = ComponentFactory.getComponent(RecommZoneManager.class).getCarrierGroup();
        if (group != null && group.getDescriptor() != null) {
            String uri = group.getDescriptor().getIconUri();
            final Drawable icon = group.getDescriptor().getIcon();
            final String name = group.getDescriptor().getGroupName();
            // The carrier uri is compared as it stands, not reduced to a file name. The drawable
            // check compares object references against a freshly loaded stuff icon.
            if (uri != null && !aSet.contains(uri) && icon != context.getResources().getDrawable(R.drawable.ic_coll_stuff))
                entries.add(new IconPicker.AppIconItem(name, icon, uri));
        }
    }

    /**
     * Returns the live list itself, not a copy, so callers see later additions and removals and
     * should not edit it outside the lock.
     */
    public List<IconPicker.AppIconItem> getEntries() {
        synchronized (lock) {
            return entries;
        }
    }

    /**
     * The method is synchronized and also takes lock, so it holds both the instance monitor and
     * lock. Removal uses equals on AppIconItem and removes only the first match.
     */
    public synchronized void removeEntry(IconPicker.AppIconItem iconChoice) {
        synchronized (lock) {
            if (entries == null || entries.size() == 0) {
                return;
            }
            entries.remove(iconChoice);
        }
    }

    public synchronized void addEntry(IconPicker.AppIconItem iconChoice) {
        synchronized (lock) {
            // Adding does nothing when the list is empty or already holds an equal item, so a list
            // that has been emptied cannot be refilled through this method.
            if (entries == null || entries.size() == 0 || entries.contains(iconChoice)) {
                return;
            }
            entries.add(iconChoice);
        }
    }

}
