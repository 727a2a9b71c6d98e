/*
 * Holds one snapshot of device, SIM and client identifiers, built from the live device by
 * fromDevice. sameAs compares two snapshots field by field, so LogAgent can skip storing a
 * snapshot equal to the newest stored one. toString masks the phone number, IMSI and IMEI before
 * the values reach logs. Nothing is validated: apart from timestamp, every field may be null, and
 * all fields are plain strings except timestamp and timeZoneOffset.
 */
package app.launcher;

import android.content.Context;
import android.provider.Settings;

import java.util.Date;
import java.util.TimeZone;

public final class StaticData {
	
	
	private String androidId;
	/**
	 * Milliseconds since the epoch, set by fromDevice to the capture time; toString omits it.
	 */
	private long timestamp;

	private String deviceExternalId;

	private String deviceImsi;
	private String deviceImei;
  private String dialingNumber;
  private String deviceMake;
  private String deviceModel;
  private String wifiMacAddress;
  private String deviceBuild;
  private String screenWidth;
  private String screenHeight;
  private String cdmaSid;
  private String cdmaNid;
  /**
   * Has no setter; only fromDevice assigns it, and toString omits it.
   */
  private String osVersion;
  /**
   * Kept as text; LogAgent treats a value that parses to zero, or does not parse at all, as
   * missing.
   */
  private String simMcc;
  private String simMnc;
  private String simCarrier;
  private String locale;
  /**
   * Whole hours from UTC. It is boxed, so a snapshot without it compares equal only to another
   * snapshot without it.
   */
  private Integer timeZoneOffset;
  private String clientVersion;



  public String getAndroidId() {
    return androidId;
  }

  public void setAndroidId(String androidId) {
    this.androidId = androidId;
  }


	public long getTimestamp() {
		return timestamp;
	}

	public String getDeviceExternalId() {
		return deviceExternalId;
	}

	public String getDeviceImsi() {
		return deviceImsi;
	}

	public String getDeviceImei() {
		return deviceImei;
	}

	public String getDeviceMake() {
		return deviceMake;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getWifiMacAddress() {
		return wifiMacAddress;
	}

	public String getDeviceBuild() {
		return deviceBuild;
	}

	public String getScreenWidth() {
		return screenWidth;
	}

	public String getScreenHeight() {
		return screenHeight;
	}

	public String getCdmaSid() {
		return cdmaSid;
	}

	public String getCdmaNid() {
		return cdmaNid;
	}

	public void setTimestamp(long milliTimestamp) {
		timestamp = milliTimestamp;
	}

	public void setDeviceExternalId(String deviceExternalId) {
		this.deviceExternalId = deviceExternalId;
	}

	public void setDeviceImsi(String deviceImsi) {
		this.deviceImsi = deviceImsi;
	}

	public void setDeviceImei(String deviceImei) {
		this.deviceImei = deviceImei;
	}

	public void setDeviceMake(String deviceMake) {
		this.deviceMake = deviceMake;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setWifiMacAddress(String wifiMacAddress) {
		this.wifiMacAddress = wifiMacAddress;
	}

	public void setDeviceBuild(String deviceBuild) {
		this.deviceBuild = deviceBuild;
	}

	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(String screenHeight) {
		this.screenHeight = screenHeight;
	}

  public void setCdmaSid(String cdmaSid) {
    this.cdmaSid = cdmaSid;
  }

  public void setCdmaNid(String cdmaNid) {
    this.cdmaNid = cdmaNid;
  }

  public String getDialingNumber() {
    return dialingNumber;
  }

  public void setDialingNumber(String dialingNumber) {
    this.dialingNumber = dialingNumber;
  }

  public String getSimMcc() {
    return simMcc;
  }

  public void setSimMcc(String simMcc) {
    this.simMcc = simMcc;
  }

  public String getSimMnc() {
    return simMnc;
  }

  public void setSimMnc(String simMnc) {
    this.simMnc = simMnc;
  }

  public String getSimCarrier() {
    return simCarrier;
  }

  public void setSimCarrier(String simCarrier) {
    this.simCarrier = simCarrier;
  }

  /**
   * Two values that StringUtils.isEmpty both accepts count as equal whatever their content, so
   * null matches an empty string. Otherwise both must be non-empty and equal by String.equals.
   */
  private boolean equalsNullable(String lhs, String rhs) {
		return StringUtils.isEmpty(lhs) && StringUtils.isEmpty(rhs)
                || !StringUtils.isEmpty(lhs) && !StringUtils.isEmpty(rhs)
                && lhs.equals(rhs);
  }

  /**
   * Nulls match only each other; two non-null values compare by Integer.equals, so 5 and 5 match
   * even as distinct objects.
   */
  private boolean equalsNullableInt(Integer lhs, Integer rhs) {
    return lhs == null && rhs == null || lhs != null && rhs != null
            && lhs.equals(rhs);
  }

  /**
   * timestamp, screen size, CDMA ids and osVersion are not compared, so a change in only those
   * fields never triggers a new stored row.
   */
  public boolean sameAs(StaticData other) {
    // Checks stop at the first differing field. other must be non-null, because its getters are
    // called directly.
    return 
        equalsNullable(getDeviceBuild(), other.getDeviceBuild())
        && 
        equalsNullable(getDeviceImei(), other.getDeviceImei())
        &&
        equalsNullable(getDeviceImsi(), other.getDeviceImsi())
        &&
        equalsNullable(getDeviceMake(), other.getDeviceMake())
        &&
        equalsNullable(getDeviceModel(), other.getDeviceModel())
        &&
        equalsNullable(getDialingNumber(), other.getDialingNumber())
        &&
        equalsNullable(getWifiMacAddress(), other.getWifiMacAddress())
        &&
        equalsNullable(getSimMcc(), other.getSimMcc())
        &&
        equalsNullable(getSimMnc(), other.getSimMnc())
        &&
        equalsNullable(getSimCarrier(), other.getSimCarrier())
        &&
        equalsNullable(getDeviceExternalId(), other.getDeviceExternalId())
        &&
        equalsNullable(getLocale(), other.getLocale())
        &&
        equalsNullableInt(timeZoneOffset, other.getTimeZoneOffset())
        &&
        equalsNullable(getClientVersion(), other.getClientVersion())
        &&
        equalsNullable(getAndroidId(), other.getAndroidId())
        ;
  }
  
  @Override
  public String toString() {
    // Phone number, IMSI and IMEI pass through PrivacyMaskedValue before printing, and the other
    // listed fields print raw. Locale, time zone offset, OS version and timestamp are not printed.
    return "StaticData [deviceExternalId=" + deviceExternalId
            + ", dialingNumber=" + new PrivacyMaskedValue(dialingNumber).getDisplayValue()
            + ", deviceIMSI=" + new PrivacyMaskedValue(deviceImsi).getDisplayValue()
            + ", deviceIMEI=" + new PrivacyMaskedValue(deviceImei).getDisplayValue()
            + ", deviceMake=" + deviceMake 
            + ", deviceModel=" + deviceModel
            + ", wifiMacAddress=" + wifiMacAddress
            + ", deviceBuild=" + deviceBuild 
            + ", screenWidth=" + screenWidth
            + ", screenHeight=" + screenHeight 
            + ", cdmaSid=" + cdmaSid
            + ", cdmaNid=" + cdmaNid
            + ", simMCC=" + simMcc 
            + ", simMNC=" + simMnc 
            + ", simCarrier=" + simCarrier
            + ", clientVersion=" + clientVersion   
            + ",AndroidID=" + androidId
            +"]";
}

	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * Builds a snapshot from the live device, with each field coming from one DeviceInfoUtil or
	 * platform call. No stored record is consulted, so LogAgent.saveStaticData fills any gaps
	 * afterwards.
	 */
	public static StaticData fromDevice(Context context) {
    final StaticData deviceData = new StaticData();
    // The capture time is taken before the other lookups, so it marks when collection began.
    deviceData.setTimestamp(System.currentTimeMillis());
		deviceData.setDeviceExternalId(DeviceInfoUtil
				.getUniqueId(context));

		deviceData.setDialingNumber(DeviceInfoUtil.getPhoneNumber(context));
		deviceData.setDeviceImei(DeviceInfoUtil.getDeviceId(context));
		deviceData.setDeviceImsi(DeviceInfoUtil.getSubscriberId(context));
		deviceData.setDeviceMake(DeviceInfoUtil.getManufacturer(context));
		deviceData.setDeviceModel(DeviceInfoUtil.getModel(context));
		deviceData.setDeviceBuild(DeviceInfoUtil.getBuildId(context));
		deviceData.setWifiMacAddress(DeviceInfoUtil.getWifiMacAddress(context));
		deviceData.setScreenWidth(DeviceInfoUtil.getScreenWidth(context));
		deviceData.setScreenHeight(DeviceInfoUtil.getScreenHeight(context));
		deviceData.setCdmaNid(DeviceInfoUtil.getCdmaNetworkId(context));
		deviceData.setCdmaSid(DeviceInfoUtil.getCdmaSystemId(context));
		deviceData.setSimMcc(DeviceInfoUtil.getMcc(context));
		deviceData.setSimMnc(DeviceInfoUtil.getMnc(context));
		deviceData.setSimCarrier(DeviceInfoUtil.getNetworkOperator(context));
		// Assigned directly because the class offers no setter for osVersion.
		deviceData.osVersion = DeviceInfoUtil.getOsVersion();
		deviceData.setLocale(getLocaleString(context));
		deviceData.setTimeZoneOffset(computeTimeZoneOffset(context));
		deviceData.setClientVersion(DeviceInfoUtil.getAppVersionName(context));
		// ANDROID_ID is read from secure settings through the content resolver, not through
		// DeviceInfoUtil.
		deviceData.setAndroidId(Settings.Secure.getString(context.
          getContentResolver(), Settings.Secure.ANDROID_ID));
    
		return deviceData;
	}
  
  // offset from UTC in whole hours
  private static Integer computeTimeZoneOffset(Context context) {
		Date currentDate = new Date();
		// The offset includes any daylight saving in force at this instant and is cut toward zero
		// by integer division. UTC+5:30 gives 19800000 / 3600000 = 5, and UTC-3:30 gives -3.
		return TimeZone.getDefault().getOffset(currentDate.getTime())
				/ 3600000;
	}

	public static String getLocaleString(Context context) {
		// Uses the configuration's primary locale; Locale.toString joins language and country,
		// giving for example en_US.
		return context.getResources().getConfiguration().locale.toString();
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public Integer getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public void setTimeZoneOffset(Integer timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
}
