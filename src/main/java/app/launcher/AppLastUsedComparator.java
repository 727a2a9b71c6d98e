/*
 * Orders AppInfo objects by last-used time, oldest first, comparing millisecond values so that
 * equal times tie.
 */
package app.launcher;

import java.util.Comparator;

public class AppLastUsedComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2)
    {
        return this.compareByLastUsed((AppInfo)o1,(AppInfo)o2);
    }

    public int compareByLastUsed(AppInfo app1, AppInfo app2)
    {
        return Long.compare(app1.getLastUsed().getTime(), app2.getLastUsed().getTime());
    }

}
