package app.launcher;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for one launcher activity's cached entry; name holds the user-visible title.
 */
public class IconCache {
	public Drawable icon;
	public String name;
	public String className;
	public String packageName;
	public boolean systemApp;
	@Override
	public String toString() {
		return "IconCache{" +
				"icon=" + icon +
				", name='" + name + '\'' +
				", label='" + className + '\'' +
				", packageName='" + packageName + '\'' +
				", isSysApp=" + systemApp +
				'}';
	}
}
