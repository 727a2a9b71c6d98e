/*
 * Abstract base for one stored avatar record: it holds the package name, info text, update time
 * and an optional subtype list, and each subclass supplies getType, which is compared against the
 * stored avatar_type number.
 */
package app.launcher;

import java.util.List;

/***
 * Defines the basic Attributes of any Avatar Type.
 */
public abstract class AvatarData {

	private String packageName;
	private String info;
	/**
	 * Zero after construction; AvatarDataAccess sets it from the row's update_time column.
	 */
	private long updateTime;
    /**
     * Null until setSubTypes is called, since the constructor leaves it unset.
     */
    private List<Integer> subTypes;

    public AvatarData(String packageName, String info) {
		this.packageName  = packageName;
		this.info = info;
	}

    public String getPackageName() {
        return packageName;
    }

    public List<Integer> getSubTypes() {
        return subTypes;
    }

    public int getPriority() {
        return 5;
    }

    public void setSubTypes(List<Integer> subTypes) {
        this.subTypes = subTypes;
    }

    public abstract int getType();

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
