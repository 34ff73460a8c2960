/*
 * Holds one named polling schedule (start, interval, optional automatic stop and repeat) and
 * writes it as XML attribute text. Equality goes by exact name; isCustom accepts "Custom" in any
 * case.
 */
package garrovo.poller;

import java.io.PrintStream;
import java.util.Date;

public class ScheduleProfile {
    public String profileName;
    public boolean startNow = true;
    public Date startTime = new Date();
    public int pollInterval = 1;
    public int pollIntervalUnits = 1;
    public boolean logoutBetween = false;
    public boolean autoStop = false;
    public int stopAfter = 15;
    public int stopAfterUnits = 1;
    public boolean repeat = false;
    //repeat every x units
    public int repeatUnits = 3;
    public int repeatInterval = 1;
    /**
     * One flag per day, indexed 0 to 6, written out by index when the repeat units are weeks.
     */
    public boolean repeatDays[] = {true,true,true,true,true,true,true};

    public static final String CUSTOM_NAME = "Custom";

    public ScheduleProfile (String profileName) {
        this.profileName = profileName;
    }

    public boolean isCustom(){
        return profileName.equalsIgnoreCase(CUSTOM_NAME);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ScheduleProfile) {
            return ((ScheduleProfile) o).profileName.equals(profileName);
        }
        return false;
    }

    @Override
    public String toString(){
        return profileName;
    }

    /**
     * Attributes nest by flag: stop settings appear only when autoStop is true, repeat settings
     * only when repeat is also true, and repeat days only when the repeat units index is 3; each
     * units field is written as its name from BackgroundPoller.intervalNames, so it must be a
     * valid index.
     */
    public void saveProfileAttributes(PrintStream out) {
        out.print(" startnow=\"" + startNow + "\"");
        if (startTime != null) {
            out.print(" starttime=\"" + BackgroundPoller.dateFormat.format(startTime) + "\"");
        }
        out.print(" interval=\"" + pollInterval + "\"");
        out.print(" intervalunits=\"" + BackgroundPoller.intervalNames[pollIntervalUnits] + "\"");
        out.print(" logoutbetween=\"" + logoutBetween + "\"");
        if (autoStop) {
            out.print(" autostop=\"" + autoStop + "\"");
            out.print(" stopafter=\"" + stopAfter + "\"");
            out.print(" stopafterunits=\"" + BackgroundPoller.intervalNames[stopAfterUnits] + "\"");
            if (repeat) {
                out.print(" repeat=\"" + repeat + "\"");
                out.print(" repeatinterval=\"" + repeatInterval + "\"");
                out.print(" repeatunits=\"" + BackgroundPoller.intervalNames[repeatUnits] + "\"");

                if (repeatUnits == 3) { //weeks
                    // Lists the indices of the set days separated by commas, e.g. flags
                    // false,true,false,true,false,false,false give repeatdays="1,3"; dayprinted
                    // puts a comma before every index but the first, and no set days gives an
                    // empty value.
                    out.print(" repeatdays=\"");
                    boolean dayprinted = false;
                    for (int i = 0; i < repeatDays.length; i++) {
                        if (repeatDays[i]) {
                            if (dayprinted) {
                                out.print(",");
                            } else {
                                dayprinted = true;
                            }
                            out.print(i);
                        }
                    }
                    out.print("\"");
                }
            }
        }
    }
}
