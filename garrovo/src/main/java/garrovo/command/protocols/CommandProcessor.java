/*
 * Intercepts Enter on a dumb terminal to run local commands. keyTyped passes unconsumed key events
 * to handleKey, which on Enter reads the typed line from the TermArea and hands it to
 * handleCommand. Only SCRIPT is recognised: its arguments and a DumbTerminalScriptContext are
 * placed in the resource bundle for parent_id, the SCRIPT command runs on its own thread, and the
 * event is consumed. Any other line returns false and leaves the event unconsumed.
 */
package garrovo.command.protocols;

import garrovo.ResourceBundles;
import garrovo.command.script.SCRIPT;
import garrovo.protocols.ConnectionHelper;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.term2.TermArea;
import garrovo.term2.TerminalKeyEvent;
import garrovo.term2.TerminalKeyListener;
import garrovo.term2.TerminalOutputStream;

import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.rmi.server.UID;
import java.util.HashMap;

public class CommandProcessor implements ConnectionPropertyChangeListener, TerminalKeyListener {

	private TermArea cli = null;
	private TerminalOutputStream term_out = null;
	private PrintStream conn_out = null;
	/**
	 * When false, the default, handleCommand first sends one backspace per character of the line
	 * over the connection and prints the line on the local terminal.
	 */
	private boolean echo_ON = false;
	private UID parent_id = null;
	
	public CommandProcessor(TermArea cli, OutputStream os, UID parent_id) {
		this.cli = cli;
		this.term_out = new TerminalOutputStream(cli.getTerminal());
		this.conn_out = new PrintStream(os);
		this.parent_id = parent_id;
	}

	@Override
	public void keyTyped(TerminalKeyEvent evtKey) {
		if (!evtKey.isConsumed() && handleKey(evtKey)) evtKey.consume();
	}

	protected boolean handleKey(TerminalKeyEvent evtKey) {
		int code = evtKey.getKeyCode();
		if (code == KeyEvent.VK_ENTER) {
			String command_line = this.cli.getUserCommand();
			return handleCommand(command_line);
		}
		return false;
	}

	private boolean handleCommand(String command_line) {
		// Splits at most once on whitespace: "SCRIPT a.js -v" gives command "SCRIPT" and parms
		// "a.js -v"; "SCRIPT" alone leaves parms null; a line with leading spaces gives an empty
		// first token and is not treated as a command.
		String tokens[] = command_line.split("\\s+", 2);
		String command = null;
		String parms = null;
		for(int i = 0; i < tokens.length; i++) {
			switch(i) {
			case 0:
				//the first word of the command line is considered
				//the 'command'
				command = tokens[0];
			break;
			case 1:
				//second word: args
				parms = tokens[1];
			}
		}
		if(command.equalsIgnoreCase("SCRIPT")) {
            try {
            	if(!this.echo_ON) {
            		for(int i = 0; i < command_line.length(); i++) {
            			//backspace, in order to remove the command line and re-print it
                		this.conn_out.write(8);
                	}
            		this.cli.print(command_line);
            	}
            	// Byte 10, a line feed, is sent over the connection whether or not echo is on.
            	this.conn_out.write(10);
            	
            	//wait a bit before clearing the line buffer
            	try { Thread.sleep(1000); }
            	catch (InterruptedException ie) {}
				//make sure the line buffer is empty
            	this.cli.resetUserCommand();
            	
            	//Execute SCRIPT command in its own thread
                final HashMap resources = ResourceBundles.get(this.parent_id);
                final ConnectionHelper helper = (ConnectionHelper)resources.get("CONNECTIONHELPER");
                // Both entries are in the bundle before the thread starts, so they are present
                // when SCRIPT.execute runs with the same parent_id.
                resources.put("ARGS", parms);

                resources.put("SCRIPTCONTEXT", new DumbTerminalScriptContext(this.parent_id));
                Thread commandProcess = new Thread( new Runnable() {
                    public void run() {
                    	SCRIPT script = new SCRIPT();
                    	script.execute(parent_id);
                    }
                }, "SCRIPT PROCESS");
                commandProcess.start();
            } catch(Exception e) {
        		// Failures are printed on the local terminal and the method still returns true, so
        		// Enter is consumed either way.
        		e.printStackTrace(new PrintStream(term_out));
        		this.term_out.flush();
            }
		}
		else return false;
		return true;
	}
	public boolean getEcho() {
		return this.echo_ON;
	}

	public void setEchoOn(boolean echo_on) {
		this.echo_ON = echo_on;
	}

	@Override
	public void connectionStatusChanged(boolean isConnected) {}

}
