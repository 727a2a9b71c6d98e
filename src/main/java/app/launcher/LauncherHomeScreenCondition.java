/*
 * Decides whether the foreground task is a home screen. If the top task is this app, the outcome
 * depends on the top activity and the triggering intent action. If it is another app, it must be
 * one of the listed home apps. On a match, the top package name is written into the context params
 * under packageName for later steps.
 */
package app.launcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;

import java.util.List;
import java.util.Map;

public class LauncherHomeScreenCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        boolean activityFlow = false;

        // handle activity flow
        String showMessageNow = params.get(ConditionKeys.ParamKey.showMessageNow.name());
        // An absent or non-true showMessageNow leaves activityFlow false, which sends a this-app
        // match to shouldShowForActivity; "true" sends it to shouldShowForLaunchedEvent.
        if (!StringUtils.isEmpty(showMessageNow)) {
            activityFlow = Boolean.valueOf(showMessageNow);
        }

        Context mContext = conditionContext.getContext();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // getRunningTasks(1) asks only for the top task; an empty list or null value throws
            // inside the try, and the condition returns false.
            List<ActivityManager.RunningTaskInfo> rs = am.getRunningTasks(1);
            ComponentName topActivity = rs.get(0).topActivity;
            String topPackageName = topActivity.getPackageName();
            // 判断当前app是否在前台
            String action = conditionContext.getIntent().getAction();
            String myPackageName = mContext.getApplicationInfo().packageName;
            if (myPackageName.equalsIgnoreCase(topPackageName)) {
                conditionContext.getParams().put(ConditionKeys.ParamKey.packageName.name(), topPackageName);
                String className = topActivity.getClassName();
                Logger.d("LauncherHomeScreenCondition", "handle nonOnBoarding event, ecaEvent:" + action + " and className:" + className);

                if (!activityFlow) {
                    //这里处理activity流程
                    return shouldShowForActivity(action, className);
                }

                return shouldShowForLaunchedEvent(action,className);

            } else {

                // Another package on top passes only if it matches one of AppListParser's home
                // apps, compared ignoring case.
                List<AppInfo> appEntryList = AppListParser.getHomeApps(mContext);
                for (AppInfo appEntry : appEntryList) {
                    String hpName = appEntry.getPackageName();
                    if (hpName.equalsIgnoreCase(topPackageName)) {
                        conditionContext.getParams().put(ConditionKeys.ParamKey.packageName.name(), topPackageName);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("LauncherHomeScreenCondition", "Exception", e);
            return false;
        }

        Logger.d("LauncherHomeScreenCondition", "not in any launcher home screen, so return false!");
        return false;
    }

    /**
     * Returns true at most once per setting of LauncherUtils.initialized, because a match clears
     * the flag; it also requires the top activity to be LauncherMainActivity.
     */
    private boolean shouldShowForActivity(String action, String className){
        boolean show = false;
        if(LauncherUtils.initialized && className.equalsIgnoreCase(LauncherMainActivity.class.getName())){
            LauncherUtils.initialized = false;
            show = true;
        } else {
            Logger.d("LauncherHomeScreenCondition", "we have been in Mobie Home, so will not show this message for " + action);
        }
        return show;
    }

    /**
     * For the launched action, the top activity must be LauncherMainActivity; every other action
     * passes.
     */
    private boolean shouldShowForLaunchedEvent(String action, String className){
        if ("eca.MOBIE_LAUNCHED".equalsIgnoreCase(action)){
            return className.equalsIgnoreCase(LauncherMainActivity.class.getName());
        }
        return true;
    }
}
