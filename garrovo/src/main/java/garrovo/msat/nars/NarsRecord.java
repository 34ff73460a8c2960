/*
 * Holds one site's fields plus its contacts and dial numbers. The constants give each field's
 * column in site rows (CLLI to NORTELID) or misc info rows (MARKET to TARGET), so the two sets
 * reuse indices 0 to 2.
 */
package garrovo.msat.nars;

import java.util.Vector;

public class NarsRecord 
{
    public String clli ="";
    public String siteName = "";
    public String jalnovelID = "";
    public String siteKey = "";
    public String loadStat = "";
    public String bcsLevel = "";
    public String target = "";
    public String fccReportable ="";
    public String market = "";
    public Vector contacts =  new Vector();
    public Vector dialNumbers = new  Vector();
    
    public static final int CLLI = 0;
    public static final int SITENAME = 1;
    public static final int NORTELID = 2;
    
    // Misc Info
    public static final int MARKET = 0;
    public static final int LOADSTAT = 1;
    public static final int BCSLEVEL = 2;
    public static final int SITEKEY = 3;
    public static final int FCCREP = 4;
    public static final int TARGET = 5;
}
