package app.launcher;

import java.util.Map;

/**
 * Checks whether the recommended app (packageName param, else the stored cool app) is installed:
 * expected Y holds when installed, N when not, ALL always. Without a package it fails.
 */
public class PackageInstalledCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String pkg = params.get(ConditionKeys.ParamKey.packageName.name());
        if (StringUtils.isEmpty(pkg)) {
            // A packageName param, even one naming another app, takes precedence over the stored
            // cool app.
            AppInfo coolApp = ComponentFactory.getComponent(OnBoardManager.class).getCoolApp();
            pkg = coolApp != null ? coolApp.getPackageName() : null;
        }
        if (StringUtils.isEmpty(pkg)) {
            Logger.w("PackageInstalledCondition", "no recommended package!");
            return false;
        }
        String expected = params.get(ConditionKeys.ParamKey.expected.name());
        // Lower case is accepted, so "y" maps to Y. A value that names no AnswerOption makes
        // valueOf throw IllegalArgumentException.
        ConditionKeys.AnswerOption option = StringUtils.isEmpty(expected)
                ? ConditionKeys.AnswerOption.Y : ConditionKeys.AnswerOption.valueOf(expected.toUpperCase());
        boolean installed = AppListParser.isAppInstalled(conditionContext.getContext(), pkg);
        Logger.d("PackageInstalledCondition", pkg + " installed|expected:" + installed + "|" + option);
        switch (option) {
            case Y:
                return installed;
            case N:
                return !installed;
            // ALL, and any other option, holds whatever the install state.
            default:
                return true;
        }
    }
}
