/*
 * Holds one named set of options for saving poll results and writes them as XML attribute text.
 * Profiles compare equal by exact name, while isCustom matches "Custom" in any letter case.
 */
package garrovo.poller;

import java.io.PrintStream;
import java.net.URLEncoder;

public class ResultsProfile {
    public String profileName;
    public boolean saveAsWAT = true;
    public boolean saveAsCSV = false;
    public boolean ratemode = true;
    public boolean autoCsvFilename = true;
    public String csvFilename = "";
    public boolean cacheCSV = true;

    public boolean csvDump = false;
    public int csvDumpInterval = 1; // -1 means midnight
    public int csvDumpIntervalUnits = 1;
    public boolean csvDumpRunProgram = false;
    public String csvDumpProgram = "";

    public static final String CUSTOM_NAME = "Custom";

    public ResultsProfile (String profileName){
        this.profileName = profileName;
    }

    public boolean isCustom(){
        return profileName.equalsIgnoreCase(CUSTOM_NAME);
    }

    @Override
    public boolean equals (Object o){
        if (o instanceof ResultsProfile){
            return (((ResultsProfile) o).profileName.equals(profileName));
        }
        return false;
    }

    @Override
    public String toString(){
        return profileName;
    }

    /**
     * Each attribute gets a leading space so the output can sit inside an element's start tag;
     * options under an unset flag are left out, so the CSV settings appear only when saveAsCSV is
     * true, and the dump settings only when csvDump is true as well.
     */
    public void saveProfileAttributes(PrintStream out){
        out.print(" saveaswat=\"" + saveAsWAT + "\"");
        if (saveAsCSV){
            out.print(" saveascsv=\"" + saveAsCSV + "\"");
            out.print(" csvratemode=\""+ratemode+"\"");
            out.print(" autocsvfilename=\""+autoCsvFilename+"\"");
            try {
                // Encoding keeps quotes and spaces from breaking the attribute, e.g. my file.csv
                // is written as my+file.csv; if encoding throws, the attribute is left out.
                out.print(" csvfilename=\""+URLEncoder.encode(csvFilename, "UTF-8")+"\"");
            } catch (Exception e) {}
            out.print(" cachecsv=\"" + cacheCSV + "\"");
            if (csvDump){
                out.print(" csvdump=\""+csvDump+"\"");
                if (csvDumpInterval != -1){
                    out.print(" csvdumpinterval=\""+csvDumpInterval+"\"");
                } else {
                    out.print(" csvdumpinterval=\"midnight\"");
                }
                // The units value is an index into BackgroundPoller.intervalNames and must lie
                // within that array.
                out.print(" csvdumpintervalunits=\""+BackgroundPoller.intervalNames[csvDumpIntervalUnits]+"\"");
                if (csvDumpRunProgram){
                    out.print(" csvdumprunprogram=\""+csvDumpRunProgram+"\"");
                    try {
                        out.print(" csvdumpprogram=\""+URLEncoder.encode(csvDumpProgram, "UTF-8")+"\"");
                    } catch (Exception e) {}
                }
            }
        }
    }
}
