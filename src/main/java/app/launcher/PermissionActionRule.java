/*
 * Rule whose value starts with a PermissionAction code, optionally followed by integer ids. The
 * constructor logs the raw value, sets the action, uses the action's code as the single sub-type
 * and parses the remaining tokens into extraIds. getPriority reports 1 until the setter matching
 * the action is called with true, then 5; getType returns 3.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.List;

public class PermissionActionRule extends AvatarData {

    private PermissionAction action;
    /**
     * Integers after the first token, in order: "2,15,16" gives [15, 16], and "3" gives an empty
     * array.
     */
    private int[] extraIds;

    /**
     * One flag per action; only the flag matching the current action affects getPriority.
     */
    private boolean installed = false;
    private boolean upgradedTo = false;
    private boolean upgradedNew = false;
    private boolean lessUsed = false;
    private boolean upgradedToLessUsed = false;
    private boolean upgradedNewLessUsed = false;

    public PermissionActionRule(String key, String value) {
        super(key, value);
        if (value != null) {
            Logger.d("PermissionAvatar", value);
            // Plain comma split without trimming, so "1, 2" makes Integer.parseInt throw
            // NumberFormatException on " 2".
            String[] types = value.split(",");
            // Split returns at least one element, so this holds for any non-null value; an empty
            // string then fails in parseInt.
            if (types.length >= 1) {
                List<Integer> subTypes = new ArrayList<>();
                // Codes outside 0 to 5 fall back to INSTALL, so action is non-null from here on.
                this.setAction(PermissionAction.fromCode(Integer.parseInt(types[0])));
                // Each case adds the action's own code, e.g. LESSUSED adds 3.
                switch (action) {
                    case INSTALL:
                        subTypes.add(0);
                        break;
                    case UPGRDETO:
                        subTypes.add(1);
                        break;
                    case UPGRDENEW:
                        subTypes.add(2);
                        break;
                    case LESSUSED:
                        subTypes.add(3);
                        break;
                    case UPGRDETO_AND_LESSUSED:
                        subTypes.add(4);
                        break;
                    case UPGRDENEW_AND_LESSUSED:
                        subTypes.add(5);
                        break;
                }
                setSubTypes(subTypes);
                extraIds = new int[types.length - 1];
                for (int index = 1; index < types.length; ++index) {
                    extraIds[index - 1] = Integer.parseInt(types[index]);
                }
            }
        }
    }

    @Override
    public int getPriority() {
        int priority = 5;
        // Null only when the constructor received a null value.
        if (action == null) {
            return priority;
        }
        // E.g. UPGRDETO gives 1 until setUpgradedTo(true), then 5; the other five flags are
        // ignored.
        switch (action) {
            case INSTALL:
                if (!installed) {
                    priority = 1;
                }
                break;
            case UPGRDETO:
                if (!upgradedTo) {
                    priority = 1;
                }
                break;
            case UPGRDENEW:
                if (!upgradedNew) {
                    priority = 1;
                }
                break;
            case LESSUSED:
                if (!lessUsed) {
                    priority = 1;
                }
                break;
            case UPGRDETO_AND_LESSUSED:
                if (!upgradedToLessUsed) {
                    priority = 1;
                }
                break;
            case UPGRDENEW_AND_LESSUSED:
                if (!upgradedNewLessUsed) {
                    priority = 1;
                }
                break;
        }
        return priority;
    }

    void setAction(PermissionAction mAction) {
        this.action = mAction;
    }

    @Override
    public int getType() {
        return 3;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setUpgradedTo(boolean upgradedTo) {
        this.upgradedTo = upgradedTo;
    }

    public void setUpgradedNew(boolean upgradedNew) {
        this.upgradedNew = upgradedNew;
    }

    public void setLessUsed(boolean lessUsed) {
        this.lessUsed = lessUsed;
    }

    public void setUpgradedToLessUsed(boolean upgradedToLessUsed) {
        this.upgradedToLessUsed = upgradedToLessUsed;
    }

    public void setUpgradedNewLessUsed(boolean upgradedNewLessUsed) {
        this.upgradedNewLessUsed = upgradedNewLessUsed;
    }

    public enum PermissionAction {
        INSTALL(0),
        UPGRDETO(1),
        UPGRDENEW(2),
        LESSUSED(3),
        UPGRDETO_AND_LESSUSED(4),
        UPGRDENEW_AND_LESSUSED(5);
        /**
         * Equals the constant's ordinal, 0 to 5.
         */
        private int code;

        PermissionAction(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Unknown codes such as 9 or -1 return INSTALL rather than null.
         */
        public static PermissionAction fromCode(int code) {
            switch (code) {
                case 0:
                    return INSTALL;
                case 1:
                    return UPGRDETO;
                case 2:
                    return UPGRDENEW;
                case 3:
                    return LESSUSED;
                case 4:
                    return UPGRDETO_AND_LESSUSED;
                case 5:
                    return UPGRDENEW_AND_LESSUSED;
            }
            return INSTALL;
        }
    }
}
