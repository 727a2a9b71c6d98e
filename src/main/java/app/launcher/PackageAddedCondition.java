package app.launcher;

import android.content.Intent;

import java.util.Map;

/**
 * Pre-screen for the malware check: holds for a newly added, non-system package and keeps its name
 * in the context params. Updates of an installed package are left out.
 */
public class PackageAddedCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        Intent intent = conditionContext.getIntent();
        // No data means there is no package name to read. EXTRA_REPLACING is set when an installed
        // package is being updated, and this pre-screen leaves updates out.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return false;
        }
        // For a package: URI the scheme-specific part is the package name.
        String pkg = intent.getData().getSchemeSpecificPart();
        if (StringUtils.isEmpty(pkg) || AppListParser.isSystemApp(conditionContext.getContext(), pkg)) {
            Logger.d("PackageAddedCondition", "skip pre-screen of " + pkg);
            return false;
        }
        // Written only when the condition holds, so a failed pre-screen leaves the context params
        // untouched.
        conditionContext.getParams().put(ConditionKeys.ParamKey.packageName.name(), pkg);
        return true;
    }
}
