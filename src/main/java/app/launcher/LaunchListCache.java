package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class LaunchListCache {
   private static LaunchListCache instance;
   private Set<String> launchPackages = new HashSet();

   private LaunchListCache(Context context) {
      this.refresh(context);
   }

   public void refresh(Context context) {
      PackageManager packageManager = context.getPackageManager();
      Intent mainIntent = new Intent("android.intent.action.MAIN", null);
      mainIntent.addCategory("android.intent.category.LAUNCHER");
      int i = 0;

      while(true) {
         try {
            List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
            if(pkgAppsList != null) {
               Set<String> extractedPkgSet = new HashSet();
               Iterator<ResolveInfo> iterator = pkgAppsList.iterator();

               while(iterator.hasNext()) {
                  ResolveInfo info = iterator.next();
                  Logger.d("LaunchListCacheManager", "launch package: " + info.activityInfo.packageName);
                  extractedPkgSet.add(info.activityInfo.packageName);
               }

               this.setPackages(extractedPkgSet);
            }
         } catch (Exception e) {
            Logger.e("LaunchListCacheManager", "Have to wait and retry " + (i + 1) + " because get exception when getting all apps: ", e);

            try {
               Thread.sleep(500L);
            } catch (InterruptedException ignored) {
               ;
            }

            ++i;
            if(i <= 3) {
               continue;
            }
         }

         return;
      }
   }

   public void addPackages(String[] pkgSet) {
      String[] packages = pkgSet;
      int count = pkgSet.length;

      for(int index = 0; index < count; ++index) {
         String pkg = packages[index];
         Logger.d("LaunchListCacheManager", "adding from SD: " + pkg);
         this.launchPackages.add(pkg);
      }

   }

   public static synchronized LaunchListCache getInstance(Context context) {
      if(instance == null) {
         instance = new LaunchListCache(context);
      }

      return instance;
   }

   private void setPackages(Set<String> pkgSet) {
      if(pkgSet != null) {
         this.launchPackages = pkgSet;
      }

   }

   public Set<String> getPackages() {
      return this.launchPackages;
   }
}
