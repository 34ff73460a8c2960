/*
 * Holds one alarm read from a log for display in LoggedAlarmTableModel. It keeps the raw fields
 * and rewrites the date into a shorter display form.
 */
package garrovo.log;

import java.text.SimpleDateFormat;

public class LoggedAlarm {
    int severity;
    String nodename;
    String component;
    String date;
    String time;
    String type;
    String description;
    String text;
    String alarmcode;
    long topPosition;
    
    /**
     * Severity values double as indexes into the severity labels in LoggedAlarmTableModel, from
     * INFO at 0 to CLEAR at 4.
     */
    public static final int CRITICAL = 3;
    public static final int MAJOR = 2;
    public static final int MINOR = 1;
    public static final int INFO = 0;
    public static final int CLEAR = 4;
    
    private SimpleDateFormat dateparser = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateformater = new SimpleDateFormat("MMM dd/yy");
    
    public LoggedAlarm(int severity, String nodename, String component, String date, String time, String type, String alarmcode, String description, String text, long topPosition) {
        this.severity = severity;
        this.nodename = nodename;
        this.component = component;
        // Convert date to nicer format
        try {
            // Parses a "yyyy-MM-dd" date and rewrites it as month abbreviation, day and two-digit
            // year. If parsing fails, the original string is kept unchanged.
            this.date = dateformater.format(dateparser.parse(date));
        } catch (Exception e) {
            this.date = date;
        }
        this.time = time;
        this.type = type;
        this.alarmcode = alarmcode;
        this.description = description;
        this.text = text;
        this.topPosition = topPosition;
    }
}
