package garrovo.alarm;

import java.util.Arrays;

/**
 * Profile for the a fault display and handler.
 */
public class AlarmFilterProfile implements Comparable {
    public String name = null;
    /**
     * When null, nodes are not restricted and only severity and type are checked.
     */
    public String[] selectedNodes;
    // must be eithe LOG or ACTIVE
    public int type = LOG;
    // array of flags, 1 per severity - if false, that severity is not displayed
    public boolean[] severity = null;
    // is this a built-in profile
    public boolean builtin=false;

    // if direction is INCLUDE then entries from the "selectedNodes" are included (e.g. only display these); if EXCLUDE then all nodes in the
    // "selectedNodes" list are excluded
    public int direction = INCLUDE;

    /** When "type" is set to this, all alarm messages are associated with this filter */
    public static final int LOG = 0;
    /** When "type" is set to this, only active alarm messages are associated with this filter */
    public static final int ACTIVE = 1;
    
    /**
     * Values for direction.
     */
    public static final int INCLUDE = 0;
    public static final int EXCLUDE = 1;


    public AlarmFilterProfile() {
    }

    /**
     * direction stays INCLUDE and builtin stays false.
     */
    public AlarmFilterProfile(String name, String[] selectedNodes, int type, boolean[] severity) {
        this.name = name;
        this.selectedNodes = selectedNodes;
        this.type = type;
        this.severity = severity;
    }

    public AlarmFilterProfile(String name, String[] selectedNodes, int type, boolean[] severity,boolean builtin) {
        this.name = name;
        this.selectedNodes = selectedNodes;
        this.type = type;
        this.severity = severity;
        this.builtin=builtin;
    }
    
    
    /**
     * Any failure, such as a different class, null o or null name, yields false. builtin is not
     * compared.
     */
    public boolean equals(Object o) {
        try {
            AlarmFilterProfile other = (AlarmFilterProfile) o;
            return name.equals(other.name) && type == other.type && direction == other.direction && Arrays.equals(selectedNodes, other.selectedNodes) && Arrays.equals(severity, other.severity);
        } catch (Exception e) {
            return false;
        }
    }


    public String toString() {
        return name;
    }
    

    /**
     * Objects of a different class compare as 0. Otherwise ordering is by name, ignoring case.
     */
    public int compareTo(Object o) {
        if (o.getClass() != this.getClass())
            return 0;
        return name.compareToIgnoreCase(((AlarmFilterProfile) o).name);
    }

    
    /**
     * direction and builtin are not copied. The arrays are shared with f, not duplicated.
     */
    public void update(AlarmFilterProfile f) {
        this.name = f.name;
        this.selectedNodes = f.selectedNodes;
        this.type = f.type;
        this.severity = f.severity;
    }
    
    
    /** Check if a particular alarm matches this filter */
    public boolean match(AlarmObject alarm) {
        return match(alarm.nodename, alarm.severity, alarm.active);
    }

    /** Check if a particular alarm matches this filter */
    public boolean match(String nodename, int severity, boolean active) {
        // severity is used as an index into this.severity, so it must be within that array's
        // length.
        if (selectedNodes != null) {
            // INCLUDE with an empty selectedNodes matches nothing. EXCLUDE with an empty list
            // matches on severity and type alone.
            if (direction == INCLUDE) {
                for(int i=0; i<selectedNodes.length; i++) {
                    // With type ACTIVE, an inactive alarm never matches, whatever its node or
                    // severity.
                    if (((this.severity == null) || this.severity[severity]) && ((type == LOG) || (type==ACTIVE && active))) {
                        if (nodename.equals(selectedNodes[i]))
                            return true;
                    }
                }
                return false;
            } else {
                for (int i=0; i<selectedNodes.length; i++)
                    if (nodename.equals(selectedNodes[i]))
                        return false;
                return ((this.severity == null) || this.severity[severity]) && ((type == LOG) || (type==ACTIVE && active));
            }
        }
        return ((this.severity == null) || this.severity[severity]) && ((type == LOG) || (type==ACTIVE && active));
    }
}
