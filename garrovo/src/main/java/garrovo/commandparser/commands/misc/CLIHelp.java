/*
 * Implements the clihelp command. With no verb it prints the short help of each command that
 * CommandParser's iterator yields. With a verb it prints the long help of each command whose
 * syntax starts with that verb, and it reports when no command matched.
 */
package garrovo.commandparser.commands.misc;

import garrovo.commandparser.AbstractCommand;
import garrovo.commandparser.CLISession;
import garrovo.commandparser.CommandParser;

import java.util.Iterator;

public class CLIHelp extends AbstractCommand {

	public void execute(CLISession session) {
		String verb = getVar("verb");

		Iterator<AbstractCommand> it = CommandParser.getInstance().commandIterator();
		if (verb == null) {
			// print short help for all commands
			while (it.hasNext()) {
				AbstractCommand ac = it.next();
				ac.printShortHelp(session);
			}
		}
		else {
			// print long help for just those commands that match <verb>
			boolean found = false;
			while (it.hasNext()) {
				AbstractCommand ac = it.next();

				String syntax = ac.getCommandSyntax();
				// The verb is the first space-separated token of the syntax, compared ignoring
				// case, so "CLIHELP" matches "clihelp [<verb>]". Commands whose syntax is null are
				// skipped and can never match.
				if (syntax != null && syntax.split(" ")[0].equalsIgnoreCase(verb)) {
					found = true;
					ac.printLongHelp(session);
				}
			}
			if (!found) {
				session.cli.println("No CLI*manager help found for \"" + verb + "\".");
			}
		}
	}

	public String getCommandSyntax() {
		return "clihelp [<verb>]";
	}

	public String getHelpText() {
		return "Prints a list of all CLI*manager-specific commands that are relevant in the current context.  If a <verb> is specified then more detailed help is printed for just commands that match that verb.";
	}
}
