package app.launcher;

import java.util.Date;

/**
 * A charge window is an hour in which the smart phone was charged,
 * together with the number of recorded charges in it.
 */
public class ChargeWindow {
	/**
	 * The window's hour is built from today's date, and its minute and second are those of the
	 * moment it was built.
	 */
	private Date nextChargeTime;
	private int chargeTimes;
	/**
	 * Only set and printed; nothing else here reads it.
	 */
	private int chargeHappenPercentage;
	
	public ChargeWindow(Date nextChargeTime, int chargeTimes) {
		this.nextChargeTime = nextChargeTime;
		this.chargeTimes = chargeTimes;
		this.chargeHappenPercentage = 0;
	}
	
	/**
	 * An empty window for the current moment with no recorded charges.
	 */
	public ChargeWindow() {
		this.nextChargeTime = new Date();
		this.chargeTimes = 0;
		this.setChargeHappenPercentage(0);
	}

	public Date getNextChargeTime() {
		return nextChargeTime;
	}

	public int getChargeTimes() {
		return chargeTimes;
	}

	public void setChargeHappenPercentage(int chargeHappenPercentage) {
		this.chargeHappenPercentage = chargeHappenPercentage;
	}

	@Override
	public String toString() {
		return "ChargeWindow [nextChargeTime=" + nextChargeTime
				+ ", chargeTimes=" + chargeTimes + ", chargeHappenPercentage="
				+ chargeHappenPercentage + "]";
	}
	
	
}
