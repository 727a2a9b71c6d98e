package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvolio.mobilemd.ApplicationMobileMD;

/**
 *Manages pending setup badges (or tasks) to be displayed/completed
 * by the user
 */
public final class PendingSetupManager {
    /**
     * This lazy singleton is not synchronized.
     */
    private static PendingSetupManager instance = null;
    private Context mContext = ApplicationMobileMD.getAppContext();


    private PendingSetupManager() {
    }

    public static PendingSetupManager getInstance(){
        if(instance == null){
            instance = new PendingSetupManager();
        }
        return instance;
    }

    /**
     * Determine if badges mode should be activated. Takes into consideration
     * those individual flags (changeable by the user) to only show badges mode
     * if at least one setup task is still pending
     */
    public boolean shouldShowBadges(){
        getTotalBadges();
        
        return getSetupFlag("SHOW_BADGES");
    }

    private boolean getSetupFlag(String task){
        return mContext.getSharedPreferences("pendingSetupPrefsFile", Context.MODE_PRIVATE).getBoolean(task,true);
    }
    
    private void setSetupFlag(String task, boolean done){
        mContext.getSharedPreferences("pendingSetupPrefsFile", Context.MODE_PRIVATE).edit().putBoolean(task, done).apply();
    }

    /**
     * Number of setup tasks (badges) that remain to be completed by the user
     */
    public int getTotalBadges(){
        int totalBadges = 0;
        if(isDefaultLauncher()==false ){
            totalBadges++;
        }
        if(!isDataPlanSet()){
            totalBadges++;
        }
        if(!isLocationSet()){
            totalBadges++;
        }
        if(totalBadges < 0) totalBadges = 0;
        
        if(totalBadges == 0)
            setSetupFlag("SHOW_BADGES", false);
        else
            setSetupFlag("SHOW_BADGES", true);
        Logger.d("PendingSetupMgr", "------------------->PendingSetupMgr::getTotalBadges() badgeCount" + totalBadges);
        return totalBadges;
    }

    /**
     * Setting the home-screen menu flag makes the launcher task count as done even when this app
     * is not the default launcher.
     */
    public boolean isDefaultLauncher(){
      if(PendingSetupManager.getInstance().isShowHomeScreenMenu()){
        return true;
      }
      else{
        return LauncherUtils.isDefaultLauncher(mContext);
      }


    }

    /**
     * Returns the stored flag, false by default. The write in the true branch only stores the same
     * value back.
     */
    public boolean isDataPlanSet(){
        boolean result = true;
        SharedPreferences settings = mContext.getSharedPreferences("pendingSetupPrefsFile", Context.MODE_PRIVATE);
        if(settings.getBoolean("DATA_PLAN_SET", false)){
            settings.edit().putBoolean("DATA_PLAN_SET", true).apply();
        }else{
            result = false;
        }
        return result;
    }

    public boolean isLocationSet(){
        boolean result = true;
        SharedPreferences settings = mContext.getSharedPreferences("pendingSetupPrefsFile", Context.MODE_PRIVATE);
        if(settings.getBoolean("LOC_SET", false)){
            settings.edit().putBoolean("LOC_SET", true).apply();
        }else{
            result = false;
        }
        return result;
    }

    /**
     * Set whether the user has set her data plan
     */
    public void setDataPlanSet(boolean result){
        mContext.getSharedPreferences("pendingSetupPrefsFile", Context.MODE_PRIVATE).edit().putBoolean(
                "DATA_PLAN_SET", result).apply();
    }

    /**
     * Set whether the user has set her location
     */
        public void setLocationSet(boolean result){
            mContext.getSharedPreferences("pendingSetupPrefsFile", Context.MODE_PRIVATE).edit().putBoolean(
                    "LOC_SET", result).apply();
    }
    
    public void setShowHomeScreenMenu(boolean show){
      mContext.getSharedPreferences("pendingSetupPrefsFile", Context.MODE_PRIVATE).edit().putBoolean(
      "SHOW_SET_HOME_SCREEN_MENU", show).apply();
    }

    public boolean isShowHomeScreenMenu(){
      return mContext.getSharedPreferences("pendingSetupPrefsFile", Context.MODE_PRIVATE).getBoolean(
      "SHOW_SET_HOME_SCREEN_MENU", false);
    }

}
