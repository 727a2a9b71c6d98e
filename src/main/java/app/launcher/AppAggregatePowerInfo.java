package app.launcher;

/**
 * One app's power over a period, split into foreground and background use
 */
public class AppAggregatePowerInfo {
	// pkg name
	public String pkgName;
	// application name
	public String appName;
	// total power used
	public long totalPower;
	// power used while in foreground
	public long foregroundPower;
	// power used while in background
	public long backgroundPower;

	/**
	 * Used in log lines. The fields are public and unchecked, so totalPower need not equal the sum
	 * of the other two.
	 */
	@Override
	public String toString() {
		return "AppAggregatePowerInfo{" +
				"pkgName='" + pkgName + '\'' +
				", appName='" + appName + '\'' +
				", totalPower=" + totalPower +
				", foregroundPower=" + foregroundPower +
				", backgroundPower=" + backgroundPower +
				'}';
	}
}
