/*
 * Runs a script as a command. execute looks up the resource map stored under the given UID, takes
 * the argument string, controller and script context from it, and hands them to a new
 * ScriptController whose run method it calls before returning. Both help methods return null.
 */
package garrovo.command.script;

import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.ResourceBundles;
import garrovo.ScriptController;
import garrovo.cliscript2.AbstractScriptContext;
import garrovo.collab.Collaboration;
import garrovo.command.Command;
import garrovo.node.Proxy;
import garrovo.term2.TermArea;

import java.io.OutputStream;
import java.rmi.server.UID;
import java.util.HashMap;

/**
 * run a script
 */
public class SCRIPT implements Command {

    public SCRIPT() {
    }

	public void execute(UID uid) {		
		// Every value below comes from this map under a fixed upper-case key. A key absent from
		// the map yields null, and a value of another type fails its cast with ClassCastException.
		HashMap resources = ResourceBundles.get(uid);
		TermArea cli=(TermArea)resources.get("TERMINAL");
		String args=(String)resources.get("ARGS");
		Controller controller=(Controller)resources.get("CONTROLLER");
		MainFrame mainFrame=(MainFrame)resources.get("MAINFRAME");
		Collaboration collaboration=(Collaboration)resources.get("COLLABORATION");
		MainOptions options=(MainOptions)resources.get("MAINOPTIONS");
		Proxy proxy=(Proxy)resources.get("PROXY");
		OutputStream terminal_out=(OutputStream)resources.get("OUTPUTSTREAM");
		OutputStream terminal_err=(OutputStream)resources.get("ERRORSTREAM");
		OutputStream console_out=(OutputStream)resources.get("CONSOLESTREAM");
		AbstractScriptContext script_context=(AbstractScriptContext)resources.get("SCRIPTCONTEXT");
		
		System.err.println("EXECUTING SCRIPT COMMAND!");

		ScriptController scriptcontroller = new ScriptController(controller, args, false, script_context);
		// run is called directly, so execute returns only after run returns.
		scriptcontroller.run();
	}

	public String getTerseHelp()	{
		return null;
	}

	public String getVerboseHelp()	{
		return null;
	}
	
}
