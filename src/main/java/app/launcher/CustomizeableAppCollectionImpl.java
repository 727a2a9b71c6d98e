/*
 * Serves app groups from the CollectionDataAccess store and reports each successful change to
 * registered listeners. Reads go straight to the store. Each write calls one store method and
 * raises a CollectionChangeType event through notifyDescriptorChanged, but only when the store
 * returns a non-negative id. The add, remove and notify methods for listeners all take the
 * instance monitor, so the list is not edited while it is being walked. Carrier and favorites
 * groups are built on demand from device codes, policy JSON and the popular app list, and the sync
 * methods pass them to the CollectionRepository component.
 */
package app.launcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomizeableAppCollectionImpl implements RecommZoneManager {

    /**
     * Obtained once from the context; every read and write in this class goes through it.
     */
    private CollectionDataAccess store;


    /**
     * Listeners are called in registration order. ArrayList keeps duplicates, so a listener added
     * twice is called twice until it is removed twice.
     */
    private List<AppGroupListener> listeners = new ArrayList<AppGroupListener>();
    private Context context;

    public CustomizeableAppCollectionImpl(Context context) {
        store = CollectionDataAccess.getInstance(context);
        this.context = context;

    }


    @Override
    public List<AppGroupDescriptor> getAllDescriptors() {
        return store.getGroups();
    }

    @Override
    public List<AppGroupDescriptor> getCustomDescriptors() {
        // Returns the same store list as getAllDescriptors, so both methods cover the same groups.
        return store.getGroups();
    }

    @Override
    public List<AppGroup> getAppGroups() {
        return store.getGroupsWithApps();
    }

    @Override
    public AppGroup getGroupForDescriptor(AppGroupDescriptor descriptor) {
        return store.loadGroup(descriptor);
    }

    @Override
    public AppGroup getCustomGroupForDescriptor(AppGroupDescriptor descriptor) {
        return store.getRecommendedGroup(descriptor);
    }

    @Override
    public Map<String, AppInfo> getAppMap() {
        return store.getStickyApps();
    }

    @Override
    public AppGroup getCurrentGroup() {
        return store.getDefaultGroup();
    }

    @Override
    public void addGroup(AppGroup group) {
        // Sticky groups keep their apps in the sticky-app store and raise UPDATE_STICKY; every
        // other type is saved as a group and raises ADD_GROUP.
        AppGroupDescriptor.GroupType type = group.getDescriptor().getGroupType();
        switch (type) {
            case Sticky:
                long id = store.saveStickyApps(group);
                // With a negative id no event is raised, so listeners hear only about saves the
                // store reported as done.
                if (id >= 0) {
                    notifyDescriptorChanged(CollectionChangeType.UPDATE_STICKY, group.getDescriptor());
                }
                break;

            default:
               long groupId =  store.saveGroup(group);
                if (groupId >= 0) {
                    notifyDescriptorChanged(CollectionChangeType.ADD_GROUP, group.getDescriptor());
                }
                break;
        }

    }

    @Override
    public void removeGroup(AppGroup group) {
        // Removal persists the group as passed in, using the same save calls as addGroup. Only the
        // event differs: non-sticky types raise UPDATE_GROUP instead of ADD_GROUP.
        AppGroupDescriptor.GroupType type = group.getDescriptor().getGroupType();
        switch (type) {
            case Sticky:
                long id = store.saveStickyApps(group);
                if (id >= 0) {
                    notifyDescriptorChanged(CollectionChangeType.UPDATE_STICKY, group.getDescriptor());
                }
                break;

            default:
                long updatedId =  store.saveGroup(group);
                if (updatedId >= 0) {
                    notifyDescriptorChanged(CollectionChangeType.UPDATE_GROUP, group.getDescriptor());
                }
                break;
        }
    }

    /**
     * The event carries the new descriptor, so listeners select the group under its new name.
     */
    @Override
    public void updateDescriptor(AppGroupDescriptor oldDescriptor, AppGroupDescriptor newDescriptor) {
        // The store receives the new descriptor first and the old one second, the reverse of this
        // method's parameter order.
        long rowId = store.renameGroup(newDescriptor, oldDescriptor);
        if (rowId >= 0) {
            notifyDescriptorChanged(CollectionChangeType.RENAME, newDescriptor);
        }
    }

    /**
     * Stores the descriptor's name and images for an existing group and raises UPDATE.
     */
    @Override
    public void addDescriptor(AppGroupDescriptor descriptor) {
        long updatedId = store.updateGroupInfo(descriptor);
        if (updatedId >= 0) {
            notifyDescriptorChanged(CollectionChangeType.UPDATE, descriptor);
        }
    }

    /**
     * Deletes the group and raises DELETE.
     */
    @Override
    public void removeDescriptor(AppGroupDescriptor descriptor) {
        long updatedId = store.deleteGroup(descriptor);
        if (updatedId >= 0) {
            notifyDescriptorChanged(CollectionChangeType.DELETE, descriptor);
        }
    }

    @Override
    public synchronized void addListener(AppGroupListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(AppGroupListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void reload() {
    }

    @Override
    public synchronized void notifyDescriptorChanged(final Object source, final AppGroupDescriptor descriptor) {
        // Reserved groups never reach listeners; the warning is the only trace of the change.
        if (AppGroupDescriptor.GroupType.Reserved == descriptor.getGroupType()) {
            Logger.w("CustomizeableAppCollectionImpl", "descriptor:" + descriptor.getGroupName() + " is reserved, do not notify listeners");
            return;
        }
        for (final AppGroupListener listener : listeners) {
            // Each listener runs inside its own try block, so a listener that throws is logged and
            // the rest are still called.
            try {
                listener.onDescriptorChanged(source, descriptor);
            } catch (Exception e) {
                Logger.e("CustomizeableAppCollectionImpl","fail to notify for "+descriptor,e);
            }
        }
    }

    @Override
    public AppGroup getCarrierGroup() {
        String deviceId = DeviceInfoUtil.getSubscriberId(context);
        String mcc = DeviceInfoUtil.getMcc(context);
        String mnc = DeviceInfoUtil.getMnc(context);
        // A short network code is left-padded to three digits, so mcc "310" with mnc "1" gives
        // "310001".
        if (mnc != null && mnc.length() < 3) {
            mnc = StringUtils.padLeft(mnc, 3, '0');
        }
        String imsi = "";
        if (mcc != null && mnc != null) {
            imsi = mcc + mnc;
        }
        // Empty or all-zero codes count as unknown. The fallback takes the first six characters of
        // the subscriber id, or the first five when it starts with "460". It returns null when
        // that id is empty or shorter than six characters.
        if (imsi.equals("") || imsi.equals("0000") || imsi.equals("000000")) {
            if (StringUtils.isEmpty(deviceId)) {
                Logger.w("CustomizeableAppCollectionImpl", "can not get imsi directly, so try to get mcc and mnc ....");
                    return null;
            } else if (deviceId.length() < 6) {
                Logger.w("CustomizeableAppCollectionImpl", "can not determine IMSI!");
                return null;
            } else {
                imsi = deviceId.substring(0, 6);
                if (imsi.startsWith("460")) {
                    imsi = deviceId.substring(0, 5);
                }
            }
        }
        // This policy entry maps each code to the name of a second policy entry that holds the
        // group config. A code missing from the map makes getString throw, and the catch below
        // turns that into a null result.
        String json = PolicyManager2.getInstance().getPolicyStore().getString("mobileMD", "carrier_app_group", null);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                String configName = obj.getString(imsi);
                if (configName != null) {
                    String configJson = PolicyManager2.getInstance().getPolicyStore().getString("mobileMD", configName, null);
                    JSONObject configObj = new JSONObject(configJson);
                    String groupName = configObj.getString("group_name");
                    int configVersionCode = configObj.getInt("version_code");
                    String bgUri = configObj.getString("bg_uri");
                    String iconUri = configObj.getString("icon_uri");

                        AppGroup group = new AppGroup();
                        AppGroupDescriptor descriptor = new AppGroupDescriptor(groupName, AppGroupMapper.loadIconDrawable(context, iconUri), AppGroupDescriptor.GroupType.PreDefined, bgUri,iconUri);
                        // The config's version code is stored in the descriptor's expiry time
                        // field.
                        descriptor.setExpiryTime(configVersionCode);
                        group.setDescriptor(descriptor);
                        List<AppInfo> appList = AppListParser.parseCarrierZoneApps(context, configObj.getJSONArray("apps"));
                        group.setApps(appList);
                        return group;

                }
            } catch (Exception ex) {
                // Any lookup or parse failure is only logged, and the method returns null, the
                // same as when no policy entry is stored.
                Logger.e("CustomizeableAppCollectionImpl", ex.getMessage());
            }
        }

        return null;
    }

    @Override
    public void syncCarrierGroup() {
        AppGroup group = getCarrierGroup();
        if (group != null) {
            // Nothing is synced when no carrier group could be built.
            ComponentFactory.getComponent(CollectionRepository.class).addCollection(group.getDescriptor(), group.getApps());
        }
    }

    @Override
    public void syncFavoritesGroup() {
        AppGroup group = getFavoritesGroup();
        // getFavoritesGroup never returns null, so no check is needed here.
        ComponentFactory.getComponent(CollectionRepository.class).addCollection(group.getDescriptor(), group.getApps());
    }

    @Override
    public AppGroup getFavoritesGroup() {
        AppGroup favoritesGroup = new AppGroup();
        // The favorites descriptor is a TopApps group whose icon and background both come from the
        // "My Favorites" mapping, with an expiry time of 0.
        AppGroupDescriptor descriptor = new AppGroupDescriptor("My Favorites", AppGroupMapper.loadIconDrawable(context, AppGroupMapper.getIconName("My Favorites")), AppGroupDescriptor.GroupType.TopApps, AppGroupMapper.getBackgroundUri("My Favorites"),AppGroupMapper.getIconName("My Favorites"));
        descriptor.setExpiryTime(0L);
        favoritesGroup.setDescriptor(descriptor);
        PopularAppList packageList = new PopularAppList(context);
        // A new PopularAppList is queried on each call, so every call rebuilds the app list.
        List<AppInfo> appList = packageList.getAvailableApps();
        favoritesGroup.setApps(appList);
        return favoritesGroup;
    }
}
