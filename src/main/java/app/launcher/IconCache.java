package app.launcher;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for one launcher activity's cached entry; label holds the activity class name,
 * while name holds the user-visible title.
 */
public class IconCache {
	public Drawable icon;
	public String name;
	public String label;
	public String packageName;
	public boolean systemApp;
	@Override
	public String toString() {
		return "IconCache{" +
				"icon=" + icon +
				", name='" + name + '\'' +
				", label='" + label + '\'' +
				", packageName='" + packageName + '\'' +
				", isSysApp=" + systemApp +
				'}';
	}
}
