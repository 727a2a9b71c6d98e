/*
 * Rule whose value names a group as "name,id,label"; getType returns 4, and getPriority gives 3
 * until setUsed(true), then 5.
 */
package app.launcher;

public class GroupRule extends AvatarData {
    private String groupName;
    private String groupLabel;
    private String groupId;
    private boolean used = false;

    public GroupRule(String key, String value) {
        super(key, value);
        // No trimming, so spaces after commas stay in the parts.
        String[] values = value.split(",");
        // Any other count, e.g. "a,b", leaves all three fields null.
        if (values.length == 3) {
            setGroupName(values[0]);
            setGroupId(values[1]);
            setGroupLabel(values[2]);
        }
    }

    void setGroupName(String groupName2) {
        this.groupName = groupName2;
    }

    void setGroupLabel(String groupLabel2) {
        this.groupLabel = groupLabel2;
    }

    void setGroupId(String groupId2) {
        this.groupId = groupId2;
    }

    @Override
    public int getType() {
        return 4;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    @Override
    public int getPriority() {
        return !this.used ? 3 : 5;
    }
}
