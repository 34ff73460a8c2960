/*
 * Holds a node name, a component and a start position; end begins at -1 and the constructor leaves
 * it there.
 */
package garrovo.alarm;

public class AlarmMarker 
{
    public String nodename;
    public String component;
    public int start= -1;
    public int end= -1;
    
    public AlarmMarker(String nodename, String component, int start)
    {
        this.nodename = nodename;
        this.component = component;
        this.start = start;
    }

}
