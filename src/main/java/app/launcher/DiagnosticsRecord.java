/*
 * Holds one timestamp, which is settable but readable only through toString, labelled TimeData.
 */
package app.launcher;

import java.util.Date;

public class DiagnosticsRecord
{
    private Date time;
    
    public void setTime(Date val) { this.time = val; }
    
    @Override
    public String toString() {
        return "TimeData [time=" + time + "]";
    }
}
