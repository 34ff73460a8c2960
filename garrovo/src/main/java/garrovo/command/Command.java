package garrovo.command;

import java.rmi.server.UID;

/**
 * Contract for every command-line command.
 */
public interface Command {
	
	//Terse help describes the usage of the command on one line
	public String getTerseHelp();
	
	//Verbose help describes the usage of the command,
	//along with a detailed explanation of the command
	//along with options, examples, etc.
	public String getVerboseHelp();
	
	//All cli commands should have a method execute with
	//a UID parameter, from which to use ResourceBundles
	//for getting Java object references.
	public void execute(UID pid);

}
