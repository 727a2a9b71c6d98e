/*
 * Describes one app group: its name, type, icon, text, icon and background locations, and an
 * expiry time that defaults to Long.MAX_VALUE. The nested GroupType enum maps each type to a fixed
 * integer code and back. Equality and hashing use only the name and type, so two descriptors that
 * differ in icon, text, URIs or expiry count as the same group in hash-based collections.
 */
package app.launcher;

import android.graphics.drawable.Drawable;
import com.google.common.base.Objects;

public class AppGroupDescriptor {

	public enum GroupType {
		LocationBased(-1), TopApps(0), PreDefined(1), UserDefined(2), Sticky(3), All(
				4), Exceptional(5), INVALID(6), New(8), Reserved(9), Auto(10);

		private int code;

		private GroupType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * The inverse of getCode. Codes with no constant, such as 7 or anything above 10, give
		 * null rather than an exception, so callers must check the result.
		 */
		public static GroupType fromCode(int code) {
			switch (code) {
			case -1:
				return LocationBased;
			case 0:
				return TopApps;
			case 1:
				return PreDefined;
			case 2:
				return UserDefined;
			case 3:
				return Sticky;
			case 4:
				return All;
			case 5:
				return Exceptional;
			case 6:
				return INVALID;
			case 8:
				return New;
			case 9:
				return Reserved;
			case 10:
				return Auto;
			default:
				return null;
			}
		}
	};

	private String groupName;
	private String footer;
	private Drawable icon;
	private GroupType groupType;
	private String iconUri;
	private String bgUri;
	private String description;
	private String subtitle;
	/**
	 * A descriptor built without an expiry time keeps the largest possible long.
	 */
	private long expiryTime = Long.MAX_VALUE;

	public AppGroupDescriptor() {
	}

	public AppGroupDescriptor(final String groupName, final Drawable icon,
			final GroupType groupType) {
		super();
		this.groupName = groupName;
		this.icon = icon;
		this.groupType = groupType;
	}

	public AppGroupDescriptor(String groupName, Drawable icon,
			GroupType groupType, String description) {
		this(groupName, icon, groupType);
		this.description = description;
	}

	/**
	 * expiryTime is a boxed Long that is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public AppGroupDescriptor(String groupName, Drawable icon,
			GroupType groupType, String description, String bgUri,
			String iconUri, Long expiryTime) {
		this(groupName, icon, groupType, description);
		this.iconUri = iconUri;
		this.bgUri = bgUri;
		this.expiryTime = expiryTime;
	}

	/**
	 * Unlike the seven-argument constructor, this one leaves the description null and the expiry
	 * at its default.
	 */
	public AppGroupDescriptor(final String groupName, final Drawable icon,
			final GroupType groupType, final String backgroundUri,
			String iconUri) {
		this(groupName, icon, groupType);
		this.iconUri = iconUri;
		this.bgUri = backgroundUri;
	}

	public String getBgUri() {
		return bgUri;
	}

	public void setBgUri(String imageUri) {
		this.bgUri = imageUri;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String name) {
		this.groupName = name;
	}

	public GroupType getGroupType() {
		return groupType;
	}

	public void setGroupType(final GroupType groupType) {
		this.groupType = groupType;
	}

	@Override
	public String toString() {
		// Only a non-null name, type, icon URI and background URI are appended; the icon,
		// description, subtitle, footer and expiry never appear.
		final StringBuilder sb = new StringBuilder();

		sb.append("AppGroupDescriptor [");
		if (null != groupName) {
			sb.append("groupName=" + groupName);
		}
		if (null != groupType) {
			sb.append(", groupType=" + groupType.name());
		}
		if (null != iconUri) {
			sb.append(", iconUri=" + iconUri);
		}
		if (null != bgUri) {
			sb.append(", bgUri=" + bgUri);
		}
		sb.append("]");

		return sb.toString();
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, which keeps the hashCode/equals
		// contract; Guava's Objects.hashCode accepts null elements.
		return Objects.hashCode(new Object[] { this.groupName, this.groupType });
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		// The classes must match exactly, so a subclass instance never equals a plain descriptor,
		// even with the same name and type.
		if (getClass() != other.getClass()) {
			return false;
		}

		final AppGroupDescriptor himAppColl = (AppGroupDescriptor) other;
		boolean result = true;

		// A null name or type on either side matches only a null on the other.
		if (!Objects.equal(groupName, himAppColl.getGroupName())) {
			result = false;
		} else if (!Objects.equal(groupType, himAppColl.getGroupType())) {
			result = false;
		}

		return result;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

}
