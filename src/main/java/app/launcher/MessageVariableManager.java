/*
 * Maps each ResultVariable to a ValueProvider and fills {name} placeholders in message text.
 * replaceVariables scans for brace tokens and resolves each name from the optional style map
 * first, then from the providers. It then replaces every occurrence of that token. Names that
 * match neither are logged and left in the text. The constructor is private, so instances come
 * only from FACTORY, which fills the provider map once at construction.
 */
package app.launcher;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers the message variables and replaces their {placeholders} in messages.
 */
public final class MessageVariableManager {
    /**
     * Raw SingletonFactory subclass: createInstance returns Object and delegates to create, which
     * calls the private constructor.
     */
    final static SingletonFactory<MessageVariableManager> FACTORY = new SingletonFactory() {
        @Override
        protected Object createInstance(Context context) {
            return create(context);
        }

        protected MessageVariableManager create(Context context) {
            return new MessageVariableManager(context);
        }
    };

    private final Context context;
    /**
     * Keys are ResultVariable constants. Some keys map to providers with differently named
     * classes, for example previousLauncher to DefaultLauncherVariable.
     */
    private Map<ResultVariable, ValueProvider> variables = new HashMap<>();

    /**
     * Matches braces around one or more letters, digits, underscores, dots or commas, such as
     * {appCount} or {a.b,c}. Spaces and hyphens break a match.
     */
    private final Pattern variablePattern = Pattern.compile("\\{([\\.,]|[\\d\\w])+\\}");

    private MessageVariableManager(Context context) {
        this.context = context;
        registerVariables();
    }

    private void registerVariables() {
        variables.put(ResultVariable.deviceModel, new DeviceInfoProvider(context));
        variables.put(ResultVariable.mobieVisits, new MobieVisitsVariable(context));
        variables.put(ResultVariable.previousLauncher, new DefaultLauncherVariable(context));
        variables.put(ResultVariable.defaultLauncher, new LauncherNameProvider(context));
        variables.put(ResultVariable.appCount, new AppCountProvider(context));
        variables.put(ResultVariable.preInstalledAppCount, new PreInstalledAppCountVariable(context));
        variables.put(ResultVariable.preInstalledAppPercentage, new PreInstalledAppPercentageVariable(context));
        variables.put(ResultVariable.badAppCount, new ResourceCountProvider(context));
        variables.put(ResultVariable.badAppPercentage, new ResourceRatioFormatProvider(context));
        variables.put(ResultVariable.dlAppCount, new PreInstalledCountProvider(context));
        variables.put(ResultVariable.dlAppPercentage, new PreInstalledPercentageProvider(context));
        variables.put(ResultVariable.wifiSsidCount, new WifiSsidCountVariable(context));
        variables.put(ResultVariable.level3PermissionCount, new ItemCountProvider(context));
        variables.put(ResultVariable.lowBatteryDays, new RecentVisitCountProvider(context));
        variables.put(ResultVariable.batteryForecast, new HoursDisplayProvider(context));
        variables.put(ResultVariable.cacheSize, new FreeStorageProvider(context));
        variables.put(ResultVariable.recAppName, new RecAppNameVariable(context));
        variables.put(ResultVariable.recAppIcon, new RecAppIconVariable(context));
        variables.put(ResultVariable.onBoardRecAppName, new OnBoardRecAppNameVariable(context));
        variables.put(ResultVariable.onBoardRecAppIcon, new OnBoardRecAppIconVariable(context));
        variables.put(ResultVariable.level3AppCount, new ResourceUsageProvider(context));
        variables.put(ResultVariable.level3AppPercentage, new ResourceRatioProvider(context));
        variables.put(ResultVariable.mobieGramNotificationCount, new MobieGramNotificationCountVariable(context));
    }

    /**
     * Gives an empty string for a variable with no registered provider. Otherwise the provider
     * computes a fresh value on every call.
     */
    public String getVariableValue(ResultVariable variable) {
        ValueProvider expressionProvider = variables.get(variable);
        return (expressionProvider == null) ? "" : expressionProvider.getValue();
    }

    public String replaceVariables(String message) {
        return replaceVariables(message, null);
    }

    /**
     * Returns the message unchanged when it holds no tokens. A null styleMap or an empty one means
     * only provider values are used.
     */
    public String replaceVariables(String message, Map<String, String> styleMap) {
        Matcher matcher = variablePattern.matcher(message);
        // The matcher scans the original text, so reassigning message below doesn't shift its
        // positions. A token that appears twice is fully replaced on its first find, and the
        // second find replaces nothing.
        while (matcher.find()) {
            String matchedString = matcher.group();
            String variableName = stripBraces(matchedString);
            try {
                variableName = variableName.trim();

                String messageReplacement = null;
                // Style map entries win over providers, so a caller can override a variable or
                // supply names that are not ResultVariable constants.
                if (styleMap != null && styleMap.size() > 0) {
                    messageReplacement = styleMap.get(variableName);
                }

                // valueOf throws IllegalArgumentException for a name that is no enum constant; the
                // catch below then leaves the token unreplaced.
                if (messageReplacement == null)
                    messageReplacement = getVariableValue(ResultVariable.valueOf(variableName));
                if (messageReplacement != null)
                    message = message.replace(matchedString, messageReplacement);

            } catch (Exception e) {
                // Any failure, including one thrown by a provider, skips only this token and
                // scanning continues.
                Logger.w("MessageVariableManager", "the input variable" + variableName + " is not a valid variable!");
            }
        }
        return message;
    }

    private String stripBraces(String input) {
        // Drops the first and last characters, the braces, so {cacheSize} becomes cacheSize. A
        // matched token is at least three characters long, so the result is never empty.
        return input.substring(1, input.length() - 1);
    }


}
