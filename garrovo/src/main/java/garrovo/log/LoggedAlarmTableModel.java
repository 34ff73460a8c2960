/*
 * Lists logged alarms as a seven-column Swing table in the order they were added. Each row is a
 * LoggedAlarm; severity is shown through a label array indexed by the alarm's severity number.
 * addAlarm() appends and notifies the table of one new last row, and clear() empties the list and
 * tells the table that all data changed.
 */
package garrovo.log;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class LoggedAlarmTableModel extends AbstractTableModel {
    Vector alarms;
    /**
     * Order must follow the LoggedAlarm constants: severity 0 shows "Info", 3 shows "Critical" and
     * 4 shows "Clear". Any other value makes getValueAt throw ArrayIndexOutOfBoundsException.
     */
    private String[] sevText = {"Info", "Minor", "Major", "Critical", "Clear"};
    
    public LoggedAlarmTableModel(){
        alarms = new Vector();
    }

    public int getColumnCount() {
        return 7;
    }

    public int getRowCount() {
        return alarms.size();
    }
    
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return "Sev";
        case 1:
            return "Date";
        case 2:
            return "Time";
        case 3:
            return "Node";
        case 4:
            return "Component";
        case 5:
            return "Code";
        case 6:
            return "Description";
        default:
            return null;
        }
    }

    public Object getValueAt(int row, int col) {
        // Rows map directly to vector indexes, so row 0 is the first alarm added.
        LoggedAlarm alarm = (LoggedAlarm)alarms.get(row);
        switch (col) {
        case 0:
            return sevText[alarm.severity];
        case 1:
            return alarm.date;
        case 2:
            return alarm.time;
        case 3:
            return alarm.nodename;
        case 4:
            return alarm.component;
        case 5:
            return alarm.alarmcode;
        case 6:
            return alarm.description;
        default:
            return null;
        }        
    }
    
    public void addAlarm(int severity, String nodename, String component, String date, String time, String type, String alarmcode, String description, String text, long topPosition) {
        alarms.add(new LoggedAlarm(severity, nodename, component, date, time, type, alarmcode, description, text, topPosition));
        // The new alarm is always the last row, so only that single index is reported as inserted.
        fireTableRowsInserted(alarms.size()-1, alarms.size()-1);
    }
    
    public long getAlarmPosition(int row) {
        // Unlike getFullAlarmText() and getSeverity(), this and getAlarm() throw on an invalid row
        // rather than returning a default.
        return ((LoggedAlarm)alarms.get(row)).topPosition;
    }
    
    public LoggedAlarm getAlarm(int row) {
        return (LoggedAlarm)alarms.get(row);
    }
    
    public String getFullAlarmText(int index) {
        try {
            // An invalid index returns null instead of throwing.
            return ((LoggedAlarm)alarms.get(index)).text;
        } catch (Exception e) {
            return null;
        }
    }
    
    public int getSeverity(int index) {
        try {
            return ((LoggedAlarm)alarms.get(index)).severity;
        } catch (Exception e) {
            // An invalid index returns 0, the same value as INFO, so a bad row cannot be told
            // apart from an info alarm.
            return 0;
        }
    }
    
    public void clear() {
        alarms.clear();
        fireTableDataChanged();
    }
}
