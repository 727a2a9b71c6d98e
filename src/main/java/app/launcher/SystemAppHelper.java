/*
 * Static helpers that turn package names, component names and uids into icons and labels through
 * PackageManager, with a fallback at each step. An icon comes from IconLoader's cache, else from
 * the package itself scaled by IconLoader, else from a fixed map of pseudo-entries such as "wifi"
 * or "screen", and finally from a shared default icon built once. A label comes from the activity,
 * then the localized app label, then the plain app label, then the name itself, and a second
 * lowercase-keyed map supplies labels for the pseudo-entries. The remaining helpers parse
 * "package/class" component strings and "uid:" items, and read a process's CPU time from /proc.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenvolio.mobilemd.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SystemAppHelper {
  private static final String TAG = "SystemAppIcon";
  // Fallback icons for system entries that have no installed package icon
  private static Map<String, Integer> iconResByPackage = new HashMap<String, Integer>();
  /**
   * Looked up by getLocalizedLabel with the lowercased name.
   */
  private static Map<String, Integer> labelResByPackage = null;
  private static BitmapDrawable defaultIcon = null;

  static {
    iconResByPackage.put("android os", R.drawable.sys_android);
    iconResByPackage.put("bluetooth", R.drawable.sys_bluetooth);
    iconResByPackage.put("cell", R.drawable.sys_cell);
    iconResByPackage.put("phone", R.drawable.sys_phone);
    iconResByPackage.put("phone idle", R.drawable.sys_phone_idle);
    iconResByPackage.put("screen", R.drawable.sys_screen);
    iconResByPackage.put("wifi", R.drawable.sys_wifi);

    labelResByPackage = new HashMap<String, Integer>();
    labelResByPackage.put("android os", R.string.hd_android_os);
    labelResByPackage.put("wifi subsystem", R.string.hd_wifi_subsystem);
    labelResByPackage.put("mediaserver", R.string.hd_mediaserver);
    labelResByPackage.put("phone idle", R.string.hd_phone_idle);
    labelResByPackage.put("phone", R.string.hd_phone);
    labelResByPackage.put("screen", R.string.hd_screen);
    labelResByPackage.put("cell", R.string.hd_cell);
    labelResByPackage.put("wifi", R.string.hd_wifi);
    labelResByPackage.put("bluetooth", R.string.hd_bluetooth);
    labelResByPackage.put("Preloaded Applications", R.string.hd_preloaded_apps);
  }

  public static String getLocalizedLabel(Context context,String packageName) {
    // E.g. "WiFi" is lowercased to "wifi" and returns the hd_wifi string; a name not in the map
    // comes back unchanged.
    if (!StringUtils.isEmpty(packageName)
        && labelResByPackage.containsKey(packageName.toLowerCase())) {
      return context.getResources().getString(
          labelResByPackage.get(packageName.toLowerCase()));
    } else {
      return packageName;
    }
  }

  public static Drawable getAppIcon(Context context, String packageName) {
    Drawable icon = null;
    try {
      // The IconLoader cache is tried first; only on a miss is the package's icon loaded and
      // scaled.
      icon = ComponentFactory.getComponent(IconLoader.class).getIcon(packageName);
      if (icon != null) {
        return icon;
      }
      icon = context.getPackageManager().getApplicationIcon(packageName);
      icon = IconLoader.scaleIcon(context, icon);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.w(TAG, "NameNotFoundException for " + packageName);
      // A name PackageManager does not know, such as "Bluetooth", can still get a bundled icon
      // from the map through its lowercase form.
      if (iconResByPackage.containsKey(packageName.toLowerCase())) {
        icon = context.getResources().getDrawable(iconResByPackage.get(packageName.toLowerCase()));
      }
    } catch (OutOfMemoryError e) {
      // Decoding a large icon can run out of memory, so the default icon is used instead.
      Logger.w(TAG, "OutOfMemoryError for " + packageName);
      icon = getDefaultIcon(context);
    }

    // Null here means the name is unknown and has no bundled icon, so the caller gets the default
    // icon instead.
    if (icon == null) {
      icon = getDefaultIcon(context);
    }
    return icon;
  }

  public static Drawable getActivityIcon(Context context,
                                          ComponentName componentName) {
    Drawable icon = null;
    IconCache cacheEntry;
    try {
      IconLoader iconLoader = ComponentFactory.getComponent(IconLoader.class);
      cacheEntry = iconLoader.getItem(componentName);
      // A cache entry counts only if it carries an icon; otherwise the activity's own icon is
      // loaded and scaled.
      if (cacheEntry != null && cacheEntry.icon != null) {
        return cacheEntry.icon;
      }
      icon = context.getPackageManager().getActivityIcon(componentName);
      icon = IconLoader.scaleIcon(context, icon);
    } catch (PackageManager.NameNotFoundException e) {
      // The bundled fallback is keyed by the component's package, not its class.
      String packageName = componentName.getPackageName();
      if (iconResByPackage.containsKey(packageName.toLowerCase())) {
        icon = context.getResources().getDrawable(iconResByPackage.get(packageName.toLowerCase()));
      }
    }
    if (icon == null) {
      icon = getDefaultIcon(context);
    }

    return icon;
  }

  public static BitmapDrawable getDefaultIcon(Context context) {
    // Built lazily once and then shared by every caller.
    if (defaultIcon == null) {
      Drawable rawIcon = context.getPackageManager().getDefaultActivityIcon();
      if (!(rawIcon instanceof BitmapDrawable)) {
        // hosts after API 25 give an adaptive default icon: it is drawn into a bitmap first
        rawIcon = new BitmapDrawable(context.getResources(), IconRenderer.createIconBitmap(rawIcon,
            rawIcon.getIntrinsicWidth(), 1f));
      }
      // Scaled through IconLoader, as loaded package icons are.
      defaultIcon = (BitmapDrawable) IconLoader.scaleIcon(context, rawIcon);
    }
    return defaultIcon;
  }

  public static String getAppLabel(Context context, String packageName) {
    String label = null;

    PackageManager pm = context.getPackageManager();
    ApplicationInfo appInfo = null;
    try {
      // An unknown package leaves appInfo null, and the name itself is returned.
      appInfo = pm.getApplicationInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {

    }
    if (appInfo != null) {
      try {
        CharSequence appLabel = pm.getApplicationLabel(appInfo);
        label = appLabel != null ? appLabel.toString() : null;
      } catch (Resources.NotFoundException e) {
        Logger.w(TAG, "can not get application name for " + packageName);
      }
    }
    return label != null ? label : packageName;
  }

  public static String getActivityLabel(Context context,
                                        ComponentName componentName, String packageName) {
    String result;
    try {
      PackageManager packageManager = context.getPackageManager();
      ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
      if (activityInfo != null) {
        // Any exception here, including an unknown component, leads to the localized app label
        // instead.
        CharSequence app = activityInfo.loadLabel(packageManager);
        if (app != null) {
          return app.toString();
        }
      }
    } catch (Exception e) {
      Logger.e(TAG, "Failed to obtain activity info, Exception:," + e.getMessage());
    }
    result = getLocalizedAppLabel(context, packageName);
    return result;
  }

  /*
     Reads the label from the app's own resources in the current locale,
     falling back to getAppLabel when that fails.
  */
  public static String getLocalizedAppLabel(Context context, String packageName) {
    String label = null;
    PackageManager pm = context.getPackageManager();
    try {
      ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
              PackageManager.GET_META_DATA);
      if (appInfo != null) {
        // get the resources for the applications
        Configuration config = new Configuration();
        config.locale = context.getResources().getConfiguration().locale;
        Resources res = pm.getResourcesForApplication(packageName);
        res.updateConfiguration(config, context.getResources().getDisplayMetrics());
        // get the localized string for the app
        if (appInfo.labelRes == 0) {
          label = getAppLabel(context, packageName);
        } else {
          label = res.getString(appInfo.labelRes);
        }

      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger.w(TAG, "Failed to obtain localized app label, PackageManager.NameNotFoundException:," + e.getMessage());
      // Each failure falls back to getAppLabel, which in turn falls back to the package name.
      label = getAppLabel(context, packageName);
    } catch (Resources.NotFoundException e) {
      Logger.w(TAG, "Failed to obtain localized app label, Resources.NotFoundException:," + e.getMessage());
      label = getAppLabel(context, packageName);
    } catch (Exception e) {
      Logger.w(TAG, "Failed to obtain localized app label, Exception:," + e.getMessage());
      label = getAppLabel(context, packageName);
    }

    return label;
  }

  /*
  * Returns true if the package manager knows the given package name.
  * */
  public static boolean isPackageInstalled(Context context, String packageName) {
    // A null name is reported as not installed, without a query.
    if (packageName != null) {
      PackageManager packageManager = context.getPackageManager();
      try {
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        return applicationInfo != null;
      } catch (PackageManager.NameNotFoundException ignored) {

      }
    }
    return false;
  }

  public static String getLocalizedLabelFromComponent(Context context, String componentName) {
    String label;
    String packageName = extractPackageName(componentName);
    label = packageName == null ? null : getLocalizedAppLabel(context, packageName);
    return label;
  }

  /**
   * component format is stored : packageName + "/" + className,
   * so that, extract "component.substring(0, component.indexOf("/"))"
   */
  public static String extractPackageName(String componentName) {
    String cmp;
    if (StringUtils.isEmpty(componentName)) {
      cmp = null;
    } else {
      // E.g. "com.example/.Main" gives "com.example"; a string with no slash is returned whole.
      int index = componentName.indexOf("/");
      cmp = index >= 0 ? componentName.substring(0, index) : componentName;
    }
    return cmp;
  }

  public static List<ResolveInfo> queryLauncherActivities(PackageManager pm,
                                                          String packageName, int flags) {
    Intent intent = new Intent(Intent.ACTION_MAIN, null);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setPackage(packageName);
    List<ResolveInfo> activities = pm.queryIntentActivities(intent, flags);
    // Handle null return value
    return activities == null ? new ArrayList<ResolveInfo>() : activities;
  }

  /**
   * Shortens a class name that starts with its package name followed by '.'
   * to the ".ClassName" form.
   */
  private static String stripPackagePrefix(String packageName, String className) {
    // E.g. ("com.a", "com.a.Main") gives ".Main"; ("com.a", "com.ab.Main") stays as is because the
    // character after the prefix is 'b', not '.', and a class equal to the package is also left
    // alone.
    if (!StringUtils.isEmpty(className)
        && className.startsWith(packageName)) {
      int pkgLength = packageName.length();
      int clsLength = className.length();
      if (clsLength > pkgLength
          && className.charAt(pkgLength) == '.') {
        className = className.substring(pkgLength, clsLength);
      }
    }
    return className;
  }

  public static String joinComponent(String packageName, String className) {
    // Produces the form that resolveComponent reverses: "com.a" and "com.a.Main" give
    // "com.a/.Main".
    return packageName + "/" + stripPackagePrefix(packageName, className);
  }

  public static String resolveComponent(String packageName, String componentName) {
    String className = null;
    int index;
    if (packageName != null && componentName != null) {
      index = componentName.indexOf("/");
      // With no slash, indexOf gives -1 and the whole string is taken as the class; a leading '.'
      // is expanded with the package, so "com.a/.Main" gives "com.a.Main".
      className = componentName.substring(index + 1, componentName.length());
      if (className != null) {
        className = className.startsWith(".") ? packageName + className : className;
      }
    }
    return className;
  }


  public static String getUidName(Context context, int uid) {
    String packageName = "";
    PackageManager pm = context.getPackageManager();
    String uidString = pm.getNameForUid(uid);
    // The result is the uid's name, then a slash and the comma-joined packages when there are any,
    // e.g. name/pkgA,pkgB.
    packageName = joinPackagesForUid(context, uid);
    if (packageName != null) {
      uidString = uidString + "/" + packageName;
    }

    return uidString;
  }

  private static String joinPackagesForUid(Context context, int uid) {
    String packageName = null;
    PackageManager pm = context.getPackageManager();
    StringBuilder sb = new StringBuilder();
    int count;
    String[] packageArray = pm.getPackagesForUid(uid);
    // Returns null when the uid has no packages, so getUidName leaves off the slash part.
    if (packageArray != null && packageArray.length > 0) {
      count = 0;
      while (count < packageArray.length) {
        sb.append(packageArray[count]);
        if (count != packageArray.length - 1) {
          sb.append(",");
        }
        count++;
      }
      packageName = sb.toString();
    }
    return packageName;
  }

  public static String getUidDescription(Context context, String uidItem){
    String uidName = "";
    // Expects "uid:" at the start, as in "uid:1000"; its four characters are skipped and the rest
    // must parse as an integer, while items without "uid:" give an empty string.
    if(uidItem.contains("uid:")){
      int uid = Integer.valueOf(uidItem.substring(4, uidItem.length()));
      uidName = getUidName(context, uid);
    }
    return uidName;
  }

  /**
   * CPU time of a process in ms: user plus system clock ticks from /proc/[pid]/stat, at 100 ticks
   * a second. 0 when the file cannot be read.
   */
  public static long getProcessCpuTime(int pid) {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"));
      String stat = reader.readLine();
      // Fields after the parenthesised name start at field 3, so utime (14) and stime (15) are
      // at 11 and 12.
      String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
      // E.g. a utime of 250 and an stime of 50 ticks give 300 ticks, or 3000 ms.
      return (Long.parseLong(fields[11]) + Long.parseLong(fields[12])) * 10;
    } catch (Exception e) {
      Logger.v(TAG, "cannot read cpu time of " + pid + ": " + e.getMessage());
      return 0;
    } finally {
      // Closed in finally, so the file handle is released on both the return path and the failure
      // path.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }
}
