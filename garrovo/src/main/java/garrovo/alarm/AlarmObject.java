package garrovo.alarm;

public class AlarmObject
{
	public String nodename;
    public int severity = sev_info;
    public boolean active = true;
    public boolean pending = false;
    public boolean set = false;
    public String alarmId = null;
    public String alarmCode = null;
    public String text;
    /**
     * Package-private; fixed in the constructor from defaultShortFormat.
     */
    boolean shortFormat = true;
    // fields for short format
    // start index for text to display in the component column
    public int shortformStart1=0;
    // end index for the text to display in the component column
    public int shortformEnd1=0;
    // start index for the text to display in the message column
    public int shortformStart2=0;
    // end index for the text to display in the message column
    public int shortformEnd2=0;
    public int componentEnd = 0;
    
    // number of lines in the text
    public int fullHeight = 0;

    /* Alarm severities */
    public final static int sev_critical = 3;
    public final static int sev_major = 2;
    public final static int sev_minor = 1;
    public final static int sev_info = 0;
    /**
     * sev_clear is 4, so a filter severity array needs 5 entries for match() to index every
     * severity.
     */
    public final static int sev_clear = 4;


    /** Create an alarm object with a severity, alarm text, and a flag if the short HTML format should be used */
    public AlarmObject(int sev, String alarmText, boolean defaultShortFormat)
    {
    	// remove any newline at the beginning of the alarm text.
    	if (alarmText.startsWith("\n"))
    		alarmText = alarmText.substring(1);
    	
        // start index for text to display in the component column
        shortformStart1 = 4;
        // find the end of the component name, marked by the first ';'
        componentEnd = alarmText.indexOf(';');
        // end of the first line for everything (used initially for the component field in the short text format)
        shortformEnd1 = alarmText.indexOf('\n');
        // if the short start is past the end of the line (index will be -1, beginning of the line), make the short start the same index as the short line end
        if (shortformStart1 > shortformEnd1) shortformStart1 = shortformEnd1;
        // the end of the component name may not lie before the start of the short text
        if (componentEnd < shortformStart1) componentEnd = shortformStart1;
        // try to find the component field in the alarm text, which will occur for the long text format.  If not there,
        // start 5 characters after the first newline
        if (alarmText.indexOf("   Com: ") != -1) shortformStart2 = alarmText.indexOf("   Com: ")+8;
        else shortformStart2 = alarmText.indexOf('\n')+5;
        // find the end of the second portion that starts above
        shortformEnd2 = alarmText.indexOf('\n', shortformStart2);
        // if the second portion has no proper end, let it start where it ends
        if (shortformStart2 > shortformEnd2)
        {
            // Both become -1 when no newline follows the start. For text without any newline,
            // shortformEnd1 and shortformStart1 are also -1.
            shortformStart2 = shortformEnd2;
        }
        // fullHeight is the count of '\n' plus one for an unterminated last line. For example,
        // "a\nb" gives 2 and "a\nb\n" also gives 2.
        int length = alarmText.length();
        for (int i=0; i<length; i++)
        {
            if (alarmText.charAt(i) == '\n') fullHeight++;
        }
        if (!(alarmText.endsWith("\n") || alarmText.endsWith("\r"))) fullHeight++;
        
        // A parse failure prints the trace and stops. Fields parsed before it keep their values,
        // and later ones stay null or false.
        try
        {
            // get the nodename, which starts at index 4 and ends at the next space.
            nodename = alarmText.substring(4, alarmText.indexOf(' ',4));
            int index;
            // get the alarmId, which follow '   Id: ' in alarm text.
            if ((index = alarmText.indexOf("   Id: ")) != -1) alarmId = alarmText.substring(index+7, alarmText.indexOf(' ',index+7)).trim();
            // get the alarm code for the alarm text.  It is the 8 characters before the second \n in the alarm text.
            if (((index = alarmText.indexOf('\n')) != -1) && ((index = alarmText.indexOf('\n', index+1)) != -1)) alarmCode = alarmText.substring(index-8,index);
            // the alarm is a "set" alarm if the line after the first \n starts with the String SET.
            if (((index = alarmText.indexOf('\n')) != -1) && (alarmText.startsWith("SET", index+1))) set = true;
        }
        catch(IndexOutOfBoundsException e) {e.printStackTrace();}
        catch(NumberFormatException e) {e.printStackTrace();}
        
        // An empty nodename keeps equals() and filter matching away from null.
        if (nodename == null) nodename = "";
        severity = sev;
        // Only alarms whose second line starts with "SET" start out active.
        active = set;
        text = alarmText;
        shortFormat = defaultShortFormat;
    }


    /**
     * Two alarms are equal when alarmId and nodename match. A missing alarmId on either side gives
     * false. Vector.indexOf and remove in the table model depend on this.
     */
    public boolean equals(Object o)
    {
        if (o.getClass() != this.getClass()) return false;

        try
        {
            return (((AlarmObject) o).alarmId.equals(alarmId) && ((AlarmObject) o).nodename.equals(nodename));
        }
        catch (NullPointerException e) {}

        return false;
    }

    
    /** 
     * Get the fault code for this alarm 
     */
    public String getFaultCode()
    {
        return alarmCode;
    }
}
