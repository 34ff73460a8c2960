package garrovo;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds release version and build date information for the CLI*manager app. The values are
 * read from releaseinfo.properties when the class is loaded and can be replaced through the setters.
 * To access the information, call getRelease() and getBuildDate().
 */
public class ReleaseInfo {

    // major version number
    private static String VERSION_MAJOR = "UNKNOWN";
    // minor version number
    private static String VERSION_MINOR = "UNKNOWN";
    // patch number on the version
    private static String VERSION_PATCH = "UNKNOWN";
    // beta suffix after the patch number, eg. "b2"
    private static String VERSION_BETA = "UNKNOWN";
    // optional special release identifier
    private static String VERSION_SPECIAL = null;

  // version variables for releaseinfo.properties
    private static String buildNumber = "UNKNOWN";
    
    private static String buildVersionPropName = "softwareVersion";
    private static String buildDatePropName = "buildDate";
    private static String specialPropName = "specialVersion";
    
    /**
     * The beta suffix is required: "1.2.3" does not match and leaves the version fields unchanged.
     * find() lets the version sit inside a longer tag, e.g. "v0.86.0b2".
     */
    private static final Pattern buildVersionPattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(b\\d+)");   // regex to search build version for CVS Tag
    /**
     * Expects year/month/day, e.g. "2003/09/16".
     */
    private static final Pattern buildDatePattern = Pattern.compile("(\\d\\d\\d\\d)/(\\d\\d)/(\\d\\d)");    // regex to search build date for CVS version date

    private static String BUILD_DAY = "UNKNOWN";
    private static String BUILD_MONTH = "UNKNOWN";
    private static String BUILD_YEAR = "UNKNOWN";
    private static String BUILD_DATE = "UNKNOWN";

    
    // initialize the release version info
    static {
    
        // initialize the build version information for all releases
        Properties props = new Properties();
    
        // First, try to read the build version and date info from the properties file
        // packaged next to this class.
        try {
            // A missing file makes getResource return null. The resulting exception is caught
            // below, so values stay "UNKNOWN" and VERSION_SPECIAL stays null.
            InputStream is = ReleaseInfo.class.getResource("releaseinfo.properties").openStream();
            props.load(is);
            buildNumber = props.getProperty(buildVersionPropName,"UNKNOWN");
            BUILD_DATE = props.getProperty(buildDatePropName,"UNKNOWN");
            // Stays null when the property is absent.
            VERSION_SPECIAL = props.getProperty(specialPropName,null);
        } catch(Exception e) {
            // if the properties file cannot be read, the build version and build date
            // keep their "UNKNOWN" values.
        }

        // parse the build version CVS tag 
        initReleaseInfo(buildVersionPattern, buildNumber);
        
        // parse the build date info
        initBuildDate(buildDatePattern, BUILD_DATE);
        
    }

    
  /**
   * Set the major version number of the software (before the first decimal point)
   * @param majorVersion
   */
    public static void setMajorVersion(String majorVersion) {
        VERSION_MAJOR = majorVersion;
    } // setMajorVersion()

  /**
   * Get the major version number of the software (before the first decimal point)
   * @return the major version number
   */
    public static String getMajorVersion() {
        return VERSION_MAJOR;
    } // getMajorVersion()

  /**
   * Set the minor version number of the software (after the first decimal point)
   * @param minorVersion
   */
    public static void setMinorVersion(String minorVersion) {
        VERSION_MINOR = minorVersion;
    } // setMinorVersion()

  /**
   * Get the minor version number of the software (after the first decimal point)
   * @return the minor version number
   */
    public static String getMinorVersion() {
        return VERSION_MINOR;
    } // getMinorVersion()

  /**
   * Set the patch number of the software.
   * @param patchVersion
   */
    public static void setPatchVersion(String patchVersion) {
        VERSION_PATCH = patchVersion;
    } // setPatchVersion()


  /**
   * Get the patch number of the software.
   * @return the patch number
   */
    public static String getPatchVersion() {
        return VERSION_PATCH;
    } // getPatchVersion()


  /**
   * Set the beta suffix of the version, eg. "b2"
   * @param betaVersion
   */
    public static void setBetaVersion(String betaVersion) {
        VERSION_BETA = betaVersion;
    } // setBetaVersion()


  /**
   * Get the beta suffix of the version, eg. "b2"
   */
    public static String getBetaVersion() {
        return VERSION_BETA;
    } // getBetaVersion()

  /**
   * Set any alphanumeric identifier for a special release.
   * @param identifier
   */
    public static void setSpecialVersion(String identifier) {
        VERSION_SPECIAL = identifier;
    } // setSpecialVersion()

  /**
   * Get any alphanumeric identifier for a special release.
   * @return the identifier, or null if none is set
   */
    public static String getSpecialVersion() {
        return VERSION_SPECIAL;
    } // getSpecialVersion()
  

    /**
     * Same expression as buildVersionPattern. It is initialized after the static block runs, so
     * that block must not call setRelease.
     */
    private static final Pattern releasePattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(b\\d+)");

  /**
   * Set the full release number string and fill all fields.
   * @param release
   */
    public static void setRelease(String release) {
        initReleaseInfo(releasePattern, release);
    } // setRelease()

    
  /**
   * Get the full software release information.
   * Returns a string in the format "x.x.xby", where the patch part is left out when it is 0
   * and the beta part when it is 0, eg. "0.86b2", or "UNKNOWN" if any part is unknown.
   *
   */
    public static String getRelease() {
        // One unknown part makes the whole release "UNKNOWN".
        if(VERSION_MAJOR.equals("UNKNOWN") || VERSION_MINOR.equals("UNKNOWN") || VERSION_PATCH.equals("UNKNOWN") || VERSION_BETA.equals("UNKNOWN")) {
            return "UNKNOWN";
        }
        
        String s = VERSION_MAJOR + "." + VERSION_MINOR;
        try {
            // Example: "0.86.0b2" gives "0.86b2", and "1.2.3b0" gives "1.2.3". A non-numeric patch
            // is appended as it is.
            if(Integer.parseInt(VERSION_PATCH) != 0) {
                s += "." + VERSION_PATCH;
            }
        } catch(Exception e) {
            s += "." + VERSION_PATCH;
        }
        
        try {
            // Strips the leading "b" and reparses, so "b02" becomes "b2". A beta that fails to
            // parse is appended unchanged.
            if(Integer.parseInt(VERSION_BETA.substring(1)) != 0) {
                s += "b" + Integer.parseInt(VERSION_BETA.substring(1));
            }
        } catch(Exception e) {
            s += VERSION_BETA;
        }
        

        return s;
    } // getRelease()



  /**
   * Set the CVS Tag used to generate the latest build of this release. Fills all related fields. 
   * @param cvsTag
   */
    public static void setCVSTag(String cvsTag) {
        buildNumber = cvsTag;
        // buildNumber is replaced even if the tag does not match. In that case the version fields
        // keep their old values.
        initReleaseInfo(buildVersionPattern, cvsTag);
    } // setCVSTag()

    
  /**
   * Returns the raw build version string of this release.
   */
    public static String getCVSTag() {
        return buildNumber;
    } // getCVSTag()
    
    
  /**
   * Set the build date from a string such as "Oct 14, 2003"
   * @param date
   */
    public static void setBuildDate(String date) {
        // The month must be an English abbreviation followed by one whitespace, e.g. "Oct 14,
        // 2003". Input that does not match changes nothing.
        Matcher m = datePattern.matcher(date);
        if(m.find()) {
            for(int i = 1; i <= m.groupCount(); i++) {
                switch(i) {
                  case 1: {
                      // the month is already a short month name
                      BUILD_MONTH = m.group(1);
                      break;
                  }
                  case 2: {
                      setBuildDay(m.group(2));
                      break;
                  }
                  case 3: {
                      setBuildYear(m.group(3));
                      break;
                  }
                }
            }
        }
    } // setBuildDate()
    
    
    /**
     * Static initializers run in textual order, so this is still null while the static block runs.
     */
    private static final Pattern datePattern = Pattern.compile("(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s(\\d+),\\s(\\d\\d\\d\\d)");

  /**
   * Returns the date of the latest build of this release, formatted in the default
   * locale's medium date style, or "UNKNOWN".
   */
    public static String getBuildDate() {
        if(BUILD_MONTH.equals("UNKNOWN") || BUILD_DAY.equals("UNKNOWN") || BUILD_YEAR.equals("UNKNOWN")) {
            return "UNKNOWN";
        }
        
        String s = BUILD_MONTH + " " + BUILD_DAY + ", " + BUILD_YEAR;
    
        try {
            // Parses with the default locale. If the month text is not a month name in that
            // locale, parsing fails and the raw string is returned.
            java.util.Date d = new SimpleDateFormat("MMM d, yyyy").parse(s);  // eg. 'Oct 14, 2003' 
            Calendar c = Calendar.getInstance(new java.util.Locale("en", "ca")); 

            // Year, month and day are copied from d; the time of day is irrelevant because only
            // the date is formatted.
            c.set(d.getYear() + 1900, d.getMonth(), d.getDate());
            
            // The output follows the default locale's medium style, not the English input form.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(c.getTime());
        
        } catch(Exception e) {
            return s;
        }
        
        
    } // getBuildDate()



  /**
   * Set the date string of the latest build, eg. "2003/09/16"
   *
   */
    public static void setCVSDate(String cvsDate) {
        BUILD_DATE = cvsDate;
        initBuildDate(buildDatePattern, BUILD_DATE);
    } // setCVSDate()

  /**
   * Use this to get the raw date string of the latest build.
   *
   */
    public static String getCVSDate() {
        return BUILD_DATE;
    } // getCVSDate()
    

  /**
   * Set the build month of the latest version from its number (1-12).
   *
   */
    public static void setBuildMonth(String month) {
        DateFormatSymbols s = new DateFormatSymbols();
        try {
            // Example: "09" gives index 8, the default locale's short name for September.
            // Non-numeric input leaves the month unchanged. An index outside the month array
            // throws ArrayIndexOutOfBoundsException, which is not caught.
            BUILD_MONTH = s.getShortMonths()[ Integer.parseInt(month) - 1 ];
        } catch(NumberFormatException nfe) {
        }

    } // setBuildMonth()
    
    public static void setBuildDay(String day) {
        BUILD_DAY = day;
    } // setBuildDay()
    
    public static void setBuildYear(String year) {
        BUILD_YEAR = year;
    } // setBuildYear()
    
    


  /**
   * On no match, every version field keeps its value. On a match, all four groups are present and
   * all four fields are set.
   */
  private static void initReleaseInfo(Pattern p, String s) {
    Matcher m = p.matcher(s);
    if(m.find()) {
        for(int i = 1; i <= m.groupCount(); i++) {
            switch(i) {
                case 1: {
                    setMajorVersion(m.group(1));
                    break;
                }
                case 2: {
                    setMinorVersion(m.group(2));
                    break;
                }
                case 3: {
                    setPatchVersion(m.group(3));
                    break;
                }
                case 4: {
                    setBetaVersion(m.group(4));
                    break;
                }
            }
        }
    }
  }  // initReleaseInfo()
  
  
  
  /**
   * The day is kept as text, e.g. "09", which getBuildDate still parses with "d".
   */
  private static void initBuildDate(Pattern p, String s) {
    Matcher m = p.matcher(s);
    if(m.find()) {
        for(int i = 1; i <= m.groupCount(); i++) {
            switch(i) {
                case 1: {
                    setBuildYear(m.group(1));
                    break;
                }
                case 2: {
                    setBuildMonth(m.group(2));
                    break;
                }
                case 3: {
                    setBuildDay(m.group(3));
                    break;
                }
            }
        }
    }
  }  // initBuildDate()
  


}
