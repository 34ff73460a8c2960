/*
 * Carries a watch-mode command between collaborating sessions as a serializable action. run
 * applies the command to the local controller and main frame, then sets the collaboration status
 * to the name of the remote user identified by clientId. runTelnet writes ANSI escape sequences to
 * a telnet client, and toString gives a readable form.
 */
package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

public class WatchAction implements CollabAction, Serializable {
	static final long serialVersionUID = -8410209888964553533L;
	
	final boolean isUserAction=true;
	/**
	 * Codes 1 to 9 select the branch in run, runTelnet and toString; in run, arg is read only by
	 * SETMODE (watch mode) and SETDELAY (delay index).
	 */
	static public final int STOP=1;
	static public final int PAUSE=2;
	static public final int UNPAUSE=3;
	static public final int REFRESH=4;
	static public final int SETMODE=5;
	static public final int SETFRAME=6;
	static public final int CLEARFRAME=7;
	static public final int SETDELAY=8;
	static public final int CLEAR=9;
	
	public int action;
	public int arg;
	public int clientId=-1;
	
	public WatchAction(int action, int arg, int clientId) {
		this.action=action;
		this.arg=arg;
		this.clientId=clientId;
	}
	
	public void run(Collaboration c)
	{
		// Most branches also raise watchInterrupt on the controller; PAUSE and CLEARFRAME do not,
		// and a code with no case here goes straight to the status update.
		switch (action) {
		case STOP:
			c.controller.endWatchMode();
			c.controller.setWatching(false);
			c.controller.watchInterrupt = true;
			break;
		case PAUSE:
			c.controller.mainFrame.pauseWatch();
			break;
		case UNPAUSE:
			c.controller.mainFrame.unpauseWatch();
			c.controller.watchInterrupt = true;
			break;
		case REFRESH:
			c.controller.mainFrame.refreshWatch();
			c.controller.watchInterrupt = true;
			break;
		case SETMODE:
			c.controller.setWatchMode(arg);
			c.controller.watchInterrupt = true;
			break;
		case CLEARFRAME:
			c.controller.cli.term.gotoTop();
			break;
		case SETDELAY:
			c.controller.mainFrame.setWatchDelayIndex(arg);
			c.controller.watchInterrupt = true;
			break;
		case CLEAR:
			c.controller.clearWatchStatistics();
			c.controller.clearWatchValues();
			c.controller.watchInterrupt = true;
			break;
		}
		c.setCollaborationStatus(c.getRemoteUserName(clientId));
	}
	public void runTelnet(RemoteClient rc) throws IOException
	{
		// ESC[0;0H moves the cursor home; STOP clears the screen with ESC[2J first, and other
		// codes write nothing.
		switch (action) {
		case CLEARFRAME:
		case SETFRAME:
			rc.outStream.write("\u001b[0;0H".getBytes());
			rc.outStream.flush();
			break;
		case STOP:
			rc.outStream.write("\u001b[2J\u001b[0;0H".getBytes());
			break;
		}
	}
	
	/**
	 * Codes without a named case print their number, e.g. action 9 with arg 0 gives "WatchAction:
	 * {action=9; arg=0}".
	 */
	public String toString() {
		switch (action) {
		default:
			return "WatchAction: {action=" +action+ "; arg=" +arg+ "}";
		case STOP:
			return "WatchAction: {action=STOP, arg=" +arg+ "}";
		case PAUSE:
			return "WatchAction: {action=PAUSE, arg=" +arg+ "}";
		case UNPAUSE:
			return "WatchAction: {action=UNPAUSE, arg=" +arg+ "}";
		case REFRESH:
			return "WatchAction: {action=REFRESH, arg=" +arg+ "}";
		case SETMODE:
			return "WatchAction: {action=SETMODE, arg=" +arg+ "}";
		case SETFRAME:
			return "WatchAction: {action=SETFRAME, arg=" +arg+ "}";
		case CLEARFRAME:
			return "WatchAction: {action=CLEARFRAME, arg=" +arg+ "}";
		case SETDELAY:
			return "WatchAction: {action=SETDELAY, arg=" +arg+ "}";
		}
	}
	
}
