/*
 * Presents two managers as one: location-based groups go to a LocationAppCollectionImpl and every
 * other type to a CustomizeableAppCollectionImpl, both built from the same context. Routing checks
 * the descriptor's GroupType, so reads of location groups reach the location manager, while edits
 * to them are dropped without any error. Lists of groups, the app map and the current group come
 * only from the customizable manager.
 */
package app.launcher;

import android.content.Context;

import app.launcher.AppGroupDescriptor.GroupType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CombinedAppGroupManager implements AppGroupManager {

	private AppGroupManager locationManager;
	private AppGroupManager appManager;

	public CombinedAppGroupManager(Context context) {
		super();
		locationManager = new LocationAppCollectionImpl(context);
		appManager = new CustomizeableAppCollectionImpl(context);
	}

	@Override
	public List<AppGroupDescriptor> getAllDescriptors() {
		// Location descriptors come first, then the customizable ones; duplicates across the two
		// lists are kept.
		final List<AppGroupDescriptor> allDes = new ArrayList<AppGroupDescriptor>();
		allDes.addAll(locationManager.getAllDescriptors());
		allDes.addAll(appManager.getAllDescriptors());
		return allDes;
	}

	@Override
	public List<AppGroupDescriptor> getCustomDescriptors() {
		return appManager.getAllDescriptors();
	}

	@Override
	public List<AppGroup> getAppGroups() {
		return appManager.getAppGroups();
	}

	@Override
	public AppGroup getGroupForDescriptor(AppGroupDescriptor desc) {
		// desc must be non-null, because its type is read before any delegation; the same holds
		// for the other methods that take a descriptor.
		return desc.getGroupType() == GroupType.LocationBased ? locationManager
				.getGroupForDescriptor(desc) : appManager
				.getGroupForDescriptor(desc);
	}

	@Override
	public AppGroup getCustomGroupForDescriptor(AppGroupDescriptor desc) {
		return desc.getGroupType() == GroupType.LocationBased ? null
				: appManager.getCustomGroupForDescriptor(desc);
	}

	@Override
	public Map<String, AppInfo> getAppMap() {
		return appManager.getAppMap();
	}

	@Override
	public AppGroup getCurrentGroup() {
		return appManager.getCurrentGroup();
	}

	@Override
	public void removeGroup(AppGroup ag) {
		AppGroupDescriptor desc = ag.getDescriptor();
		// A group with no descriptor is ignored here and in addGroup, as are location-based
		// groups.
		if (desc != null && desc.getGroupType() != GroupType.LocationBased) {
			appManager.removeGroup(ag);
		}
	}

	@Override
	public void addGroup(AppGroup ag) {
		AppGroupDescriptor desc = ag.getDescriptor();
		if (desc != null && desc.getGroupType() != GroupType.LocationBased) {
			appManager.addGroup(ag);
		}
	}

	@Override
	public void updateDescriptor(AppGroupDescriptor oldDesc,
			AppGroupDescriptor newDesc) {
		// Routing follows the old descriptor's type, so turning a custom descriptor into a
		// location-based one is still handled by the customizable manager.
		if (oldDesc.getGroupType() != GroupType.LocationBased) {
			appManager.updateDescriptor(oldDesc, newDesc);
		}
	}

	@Override
	public void removeDescriptor(AppGroupDescriptor desc) {
		if (desc.getGroupType() != GroupType.LocationBased) {
			appManager.removeDescriptor(desc);
		}
	}

	@Override
	public void notifyDescriptorChanged(Object source, AppGroupDescriptor desc) {
		// Unlike edits, notifications also reach the location manager.
		if (desc.getGroupType() != GroupType.LocationBased) {
			appManager.notifyDescriptorChanged(source, desc);
		} else {
			locationManager.notifyDescriptorChanged(source, desc);
		}
		
	}

	@Override
	public void addDescriptor(AppGroupDescriptor desc) {
		if (desc.getGroupType() != GroupType.LocationBased) {
			appManager.addDescriptor(desc);
		}
	}

	@Override
	public void addListener(AppGroupListener listener) {
		// Registered on both delegates so the listener hears from either side; removeListener
		// undoes both registrations.
		appManager.addListener(listener);
		locationManager.addListener(listener);
	}

	@Override
	public void removeListener(AppGroupListener listener) {
		appManager.removeListener(listener);
		locationManager.removeListener(listener);
	}

	@Override
	public void reload() {
		locationManager.reload();
		appManager.reload();
	}

}
