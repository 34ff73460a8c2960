/*
 * Base for work run against a Controller; run does nothing here, and the type field may hold one
 * of the listed codes.
 */
package garrovo;

public class ControllerAction {
    public int type;

    public static final int BATCHFROMFILE = 1;
    public static final int BATCHFROMTARGETS = 2;
    public static final int COLLABORATE = 3;
    public static final int COMMANDCOMPLETION = 4;
    public static final int IMMEDIATERESPONSE = 5;
    public static final int COMMANDLOGREFRESH = 6;
    public static final int NODETREEUPDATE = 7;
    public static final int SHUTDOWNCONTROLLER = 8;

    public void run(Controller c) {}
}
