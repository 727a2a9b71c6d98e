/*
 * Callback that receives a changed group descriptor together with the object reporting the change.
 */
package app.launcher;

public interface AppGroupListener {

	void onDescriptorChanged(Object source, AppGroupDescriptor desc);
	
}
