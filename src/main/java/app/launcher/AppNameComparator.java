/*
 * Orders AppInfo objects by app name with String.compareTo, which is case-sensitive, so uppercase
 * letters sort before lowercase.
 */
package app.launcher;

import java.util.Comparator;

public class AppNameComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2)
	{
		return this.compareByName((AppInfo)o1,(AppInfo)o2);
	}

    public int compareByName(AppInfo app1, AppInfo app2)
    {
        return app1.getAppName().compareTo(app2.getAppName());
    }

}
