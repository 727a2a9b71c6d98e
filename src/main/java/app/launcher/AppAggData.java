/*
 * Mutable holder for one per-app aggregate row, pairing a package and display name with a numeric
 * measure and a category key string; the aggregator fills it and the data-access class writes it
 * to and rebuilds it from agg_app_details.
 */
package app.launcher;

public class AppAggData {
	
	private String pkgName;
	private String appName;
	/**
	 * Its meaning depends on the category: usage quantity, data usage or battery power, as set by
	 * the aggregator.
	 */
	private double relatedValue;
	private String category;
	
	public String getPkgName() {
		return pkgName;
	}
	
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public double getRelatedValue() {
		return relatedValue;
	}
	
	public void setRelatedValue(double relatedValue) {
		this.relatedValue = relatedValue;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String toString() {
		return "SecondLevelAppAggData [pkgName=" + pkgName + ", appName="
				+ appName + ", relatedValue=" + relatedValue + ", category="
				+ category + "]";
	}
	
}
