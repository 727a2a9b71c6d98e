/*
 * Contract for looking up, editing and reloading app groups and their descriptors, and for
 * registering listeners for descriptor changes. Interface fields are implicitly public static
 * final, so the shared KnownAppNames component and the factory are created when the interface is
 * first initialized.
 */
package app.launcher;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface AppGroupManager {
	static final KnownAppNames groupStore = ComponentFactory
			.getComponent(KnownAppNames.class);

	static SingletonFactory<AppGroupManager> FACTORY = new SingletonFactory<AppGroupManager>() {

		@Override
		protected AppGroupManager createInstance(Context context) {
			return build(context);
		}

		// Every instance this factory creates is a CombinedAppGroupManager built from the given
		// context.
		protected AppGroupManager build(Context context) {
			return new CombinedAppGroupManager(context);
		}

	};

	List<AppGroupDescriptor> getAllDescriptors();

	List<AppGroupDescriptor> getCustomDescriptors();

	List<AppGroup> getAppGroups();

	/**
	 * return app from group associated with the descriptor
	 * 
	 * @param desc
	 *            descriptor
	 */
	AppGroup getGroupForDescriptor(AppGroupDescriptor desc);

	AppGroup getCustomGroupForDescriptor(AppGroupDescriptor desc);

	Map<String, AppInfo> getAppMap();

	AppGroup getCurrentGroup();

	void removeGroup(AppGroup ag);

	void addGroup(AppGroup ag);

	void updateDescriptor(AppGroupDescriptor oldDesc,
			AppGroupDescriptor newDesc);

	void removeDescriptor(AppGroupDescriptor desc);

	void notifyDescriptorChanged(Object source, AppGroupDescriptor desc);

	void addDescriptor(AppGroupDescriptor desc);

	void addListener(AppGroupListener listener);

	void removeListener(AppGroupListener listener);

	void reload();

}
