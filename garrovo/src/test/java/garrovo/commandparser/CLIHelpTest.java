package garrovo.commandparser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.term2.TermPanel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The local command "clihelp": the command parser finds its commands on the
 * class path, runs the matching one on its own thread against the tab's
 * terminal, and tells the session when it is done.
 */
public class CLIHelpTest {

	static String run(String command) throws Exception {
		CLISession session = new CLISession();
		session.cli = new TermPanel().getTermArea().getTerminal();
		final CountDownLatch done = new CountDownLatch(1);
		session.addSessionListener(new SessionListener() {
			public void commandComplete() {
				done.countDown();
			}
		});
		assertTrue(CommandParser.getInstance().execute(command, session));
		assertTrue(done.await(10, TimeUnit.SECONDS));
		StringBuilder text = new StringBuilder();
		for (int row = 0; row <= session.cli.getBottomRow(); row++) text.append(session.cli.getRowText(row)).append('\n');
		return text.toString();
	}

	@Test(timeout = 30000)
	public void clihelpListsTheCommandsAndExplainsOne() throws Exception {
		assertTrue(run("clihelp").toLowerCase().indexOf("clihelp [<verb>]") != -1);
		assertTrue(run("clihelp clihelp").indexOf("Prints a list of all CLI*manager-specific commands") != -1);
		assertTrue(run("clihelp nosuchverb").indexOf("No CLI*manager help found for \"nosuchverb\".") != -1);
		assertFalse(CommandParser.getInstance().execute("nosuchcommand", new CLISession()));
	}
}
