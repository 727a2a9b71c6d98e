package app.launcher;

/**
 * Plain class to store aggregated power data on second level.
 */
public class SecondLevelPowerAggData
{
    // Device time stamp
    private long time;

    /**
     * Aggregated power value for this second; no unit is fixed by this class.
     */
    private double value;

    /**
     * Free-form category label, printed as is by toString and may be null.
     */
    private String category;

    /**
     * Written only through setPowerOff and read only by toString; it has no getter.
     */
    private int powerOff;

    private int chargeStatus;

    /**
     * @return the time
     */
    public long getTime()
    {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(long time)
    {
        this.time = time;
    }

    /**
     * @return the value
     */
    public double getValue()
    {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(double value)
    {
        this.value = value;
    }

    /**
     * @return the category
     */
    public String getCategory()
    {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(String category)
    {
        this.category = category;
    }

    /**
     * @param powerOff the powerOff to set
     */
    public void setPowerOff(int powerOff)
    {
        this.powerOff = powerOff;
    }

    /**
     * @return the chargeStatus
     */
    public int getChargeStatus()
    {
        return chargeStatus;
    }

    /**
     * @param chargeStatus the chargeStatus to set
     */
    public void setChargeStatus(int chargeStatus)
    {
        this.chargeStatus = chargeStatus;
    }

    /**
     * Lists every field, including powerOff, which has no other way to be read out.
     */
    @Override
    public String toString()
    {
        return "SecondLevelPowerAggData [time=" + time + ", value=" + value + ", category=" + category + ", powerOff=" + powerOff
            + ", chargeStatus=" + chargeStatus + "]";
    }

}
