/*
 * Data holder describing a backup: account, app version, message, creation time and sections for
 * pages, zones, widgets, locations, sticky apps and settings. Instances are normally made through
 * Builder, whose chained setters collect values that build() copies into a new BackupMetaData. The
 * nested static classes model each section as lists of plain items. Several nested fields are
 * package-private with no accessors, so only code in this package reads or sets them directly.
 */
package app.launcher;

import com.zenvolio.mobilemd.location.domain.Location;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class BackupMetaData{


	/**
	 * String fields start as empty strings, so they hold null only if a Builder setter was given
	 * null.
	 */
	private String accountId = "";
	private String mdVersion = "";
	private String logFileLocation = "";
	private String message = "";
	/**
	 * Stamped with the time this object is constructed.
	 */
	private Timestamp dateCreated = new Timestamp(new Date().getTime());
	private PageInfo pageInfo;
	private ZoneInfo zoneInfo;
	private WidgetInfo widgetInfo;
	private LocationInfo locationInfo;
	private StickyAppInfo stickyAppInfo;
	private SettingInfo settingInfo;

	/**
	 * Leaves every section null and keeps the empty-string and construction-time defaults.
	 */
	public BackupMetaData() {

	}

	/**
	 * Copies each Builder field by reference; Builder has no setter for logFileLocation, so it is
	 * copied as the empty string.
	 */
	private BackupMetaData(Builder builder) {
		this.accountId = builder.accountId;
		this.mdVersion = builder.mdVersion;
		this.logFileLocation = builder.logFileLocation;
		this.message = builder.message;
		this.dateCreated = builder.dateCreated;
		this.pageInfo = builder.pageInfo;
		this.zoneInfo = builder.zoneInfo;
		this.widgetInfo = builder.widgetInfo;
		this.locationInfo = builder.locationInfo;
		this.settingInfo = builder.settingInfo;
		this.stickyAppInfo = builder.stickyAppInfo;
	}

	public String getAccountId() {
		return this.accountId;
	}

	public String getMdVersion() {
		return mdVersion;
	}

	public Timestamp getDateCreated() {
		return dateCreated;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public ZoneInfo getZoneInfo() {
		return zoneInfo;
	}

	public StickyAppInfo getStickyAppInfo() {
		return stickyAppInfo;
	}

	public WidgetInfo getWidgetInfo() {
		return widgetInfo;
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	@Override
	public String toString() {
		return "BackupMetaData{" + ", accountID='" + accountId + ", mdVersion='" + mdVersion
				+ ", logFileLocation='" + logFileLocation + ", message='" + message
				+ ", dateCreated=" + dateCreated + ", pageInfo=" + pageInfo + ", zoneInfo="
				+ zoneInfo + ", widgetInfo=" + widgetInfo + ", locationInfo=" + locationInfo
				+ ", stickyAppInfo=" + stickyAppInfo + '}';
	}

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}


	public static class SettingInfo {
		List<SettingItem> settings;
	}

	/**
	 * The constructor is package-private, so only code in this package creates setting items.
	 */
	public static class SettingItem {
		SettingItem(String category, int type, String key, String value) {
			this.category = category;
			this.type = type;
			this.key = key;
			this.value = value;
		}
		@Override
		public String toString() {
			return "SettingItem(" + "category:" + category
					+ " type:" + type
					+ " key:" + key
					+ " value:" + value + ")";
		}

		String category;
		int type;
		String key;
		String value;
	}

	public static class LocationInfo {
		List<Location> locations;
	}

	public static class WidgetItem {
		/**
		 * -1 in id, screen, cellX and cellY marks an unset value, and a widget spans one cell in
		 * each direction by default.
		 */
		public long id = -1;
		public int type;
		public int screen = -1;
		public int cellX = -1;
		public int cellY = -1;
		public int spanX = 1;
		public int spanY = 1;
		public String widgetProvider;

		public String label;
		public int flags;
		public int widgetType;
		public String bgUri;
		public long updateTime;

		@Override
		public String toString() {
			return "Item(" + "id=" + this.id
					+ " type=" + this.type
					+ " container=" + " screen=" + this.screen
					+ " cellX=" + this.cellX
					+ " cellY=" + this.cellY
					+ " spanX=" + this.spanX
					+ " widgetProvider=" + this.widgetProvider
					+ " widgetType=" + this.widgetType
					+ " spanY=" + this.spanY
					+ " bgUri=" + this.bgUri
					+ " updateTime=" + this.updateTime
					+ ")";
		}
	}

	public static class WidgetInfo {
		List<WidgetItem> widgets;
	}

	public static class StickyAppInfo {
		List<StickyApp> stickyApps;
	}

	public static class StickyApp {
		public String packageName;
		public String label;
		public String iconUri;
		public int position;
	}

	public static class ZoneInfo {
		List<Zone> zones;
	}

	/**
	 * A named zone with a type, colour, numeric order and a list of entries, each naming an app by
	 * package and class or by URI.
	 */
	public static class Zone {
		public String name;
		public String type;
		public String color;
		public int order;
		public List<ZoneEntry> entries;
	}

	public static class ZoneEntry {
		public String name;
		public String packageName;
		public String className;
		public String uri;
	}

	public static class PageInfo {
		int pageIndex;
		int pageCount;
		String title;
		String wallpaper;
		boolean locked;
		boolean hidden;
		boolean visible;
		String layout;
		String theme;
		String background;
	}

	/**
	 * Each setter returns the same Builder so calls can be chained; fields not set keep the same
	 * defaults as the outer class.
	 */
	public static class Builder {

		private String accountId = "";
		private String mdVersion = "";
		private String logFileLocation = "";
		private String message = "";
		/**
		 * Stamped when the Builder is created, not when build() runs, so a Builder created and
		 * built a minute later records the earlier time unless setDateCreated is called.
		 */
		private Timestamp dateCreated = new Timestamp(new Date().getTime());
		private PageInfo pageInfo;
		private ZoneInfo zoneInfo;
		private WidgetInfo widgetInfo;
		private LocationInfo locationInfo;
		private SettingInfo settingInfo;
		private StickyAppInfo stickyAppInfo;

		public Builder setAccountId(String accountId) {
			this.accountId = accountId;
			return this;
		}

		public Builder setMdVersion(String mdVersion) {
			this.mdVersion = mdVersion;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setDateCreated(Timestamp dateCreated) {
			this.dateCreated = dateCreated;
			return this;
		}

		public Builder setPageInfo(PageInfo pageInfo) {
			this.pageInfo = pageInfo;
			return this;
		}

		public Builder setZoneInfo(ZoneInfo zoneInfo) {
			this.zoneInfo = zoneInfo;
			return this;
		}

		public Builder setWidgetInfo(WidgetInfo widgetInfo) {
			this.widgetInfo = widgetInfo;
			return this;
		}

		public Builder setLocationInfo(LocationInfo locationInfo) {
			this.locationInfo = locationInfo;
			return this;
		}

		public Builder setSettingInfo(SettingInfo settingInfo) {
			this.settingInfo = settingInfo;
			return this;
		}

		public Builder setStickyAppInfo(StickyAppInfo stickyAppInfo) {
			this.stickyAppInfo = stickyAppInfo;
			return this;
		}

		/**
		 * Each call returns a new instance, but all instances built from one Builder share the
		 * same section objects.
		 */
		public BackupMetaData build() {
			return new BackupMetaData(this);
		}

	}

}
