/*
 * Builds a rule from a comma list that marks which user ranks it targets, storing an
 * ExtremeUserRank level and matching sub-types on AvatarData. After construction, setTopUserFlag
 * and setExtremeUserFlag change what getPriority reports; getType always returns 2.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.List;

public class ExtremeRankRule extends AvatarData {
    private ExtremeUserRank level;
    private boolean topUserFlag = false;
    private boolean extremeUserFlag = false;

    public ExtremeRankRule(String key, String value) {
        super(key, value);
        if (value != null) {
            // Whitespace around commas is trimmed, so "0 , 1" gives two tokens.
            String[] ranks = value.split("\\s*,\\s*");
            List<Integer> subTypes = new ArrayList<>();
            if (ranks != null) {
                // A single token is compared with ordinals: "0" gives TOP_USER and sub-type 1, "1"
                // gives EXTREME_USER and sub-type 2; any other number leaves level null with no
                // sub-types, and a non-numeric or empty token throws NumberFormatException.
                if (ranks.length == 1 ){
                    if(Integer.parseInt(ranks[0]) == ExtremeUserRank.EXTREME_USER.ordinal()){
                        this.setLevel(ExtremeUserRank.EXTREME_USER);
                        subTypes.add(2);
                    }else if(Integer.parseInt(ranks[0]) == ExtremeUserRank.TOP_USER.ordinal()){
                        this.setLevel(ExtremeUserRank.TOP_USER);
                        subTypes.add(1);
                    }
                }if (ranks.length > 1) {
                    this.setLevel(ExtremeUserRank.TOP_AND_EXTREME_USER);
                    subTypes.add(2);
                    subTypes.add(1);
                }
                // setSubTypes is skipped when nothing matched.
                if (subTypes.size() > 0) {
                    setSubTypes(subTypes);
                }
            }
        }
    }

    public enum ExtremeUserRank {
        TOP_USER,
        EXTREME_USER,
        TOP_AND_EXTREME_USER,
    }

    public ExtremeUserRank getLevel() {
        return this.level;
    }

    void setLevel(ExtremeUserRank extremeUserRank) {
        this.level = extremeUserRank;
    }

    @Override
    public int getPriority() {
        int priority = 5;
        // Either flag set gives 4. Otherwise the level decides, and a null level gives 5.
        if (!topUserFlag && !extremeUserFlag) {
            if (this.level == null) {
                return priority;
            }
            // Both flags are false on this path, so TOP_AND_EXTREME_USER and TOP_USER give 2 and
            // EXTREME_USER gives 1.
            switch (this.level) {
                case TOP_AND_EXTREME_USER:
                    if (!topUserFlag) {
                        priority = 2;
                    } else {
                        if (!extremeUserFlag) {
                            priority = 1;
                        } else {
                            priority = 5;
                        }
                    }
                    break;
                case TOP_USER:
                    if (!topUserFlag) {
                        priority = 2;
                    }
                    break;
                case EXTREME_USER:
                    priority = 1;
                    break;
                default:
                    priority = 5;
            }
        } else {
            priority = 4;
        }
        return priority;
    }

    @Override
    public int getType() {
        return 2;
    }

    public void setTopUserFlag(boolean top5Flag) {
        this.topUserFlag = top5Flag;
    }

    public void setExtremeUserFlag(boolean extremeUserFlag) {
        this.extremeUserFlag = extremeUserFlag;
    }
}
