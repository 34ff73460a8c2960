package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Device node reached over SSH whose prompts end in "> " or "# ". Login is split into seven stages
 * driven by stagedLogin.
 */
public class Peribit extends Node
{
	/**
	 * Whether a question mark has been pressed since the last read
	 */
	private boolean questionMarkPressed = false;

	public Peribit()
	{
		sshMode = true;
		commandFinishedString = new String[] { "> ", "# " };
		// Stages 1 to 5 belong to the proxy, stage 6 connects and stage 7 waits for the first
		// prompt.
		loginStages = 7;
	}

	public boolean isSSHCapable()
	{
		return true;
	}

	/**
	 * Stages up to 5 go to proxyConnect only when a proxy is set. Once loginFailure is set, every
	 * later stage returns at once.
	 */
	public void stagedLogin(int stage) throws NodeException
	{
		if (loginFailure)
			return;
		if (stage <= 5 && proxy != null)
			proxyConnect(stage);
		switch (stage)
		{
		case 6: // Username + Password
			if (address == null || password == null)
			{
				throwException("Unknown login details");
				break;
			}
					
			// With a proxy the session already runs through proxyConnect, so a direct call is made
			// only without one.
			if (proxy == null)
			{
				if (!call(address, true))
				{
					loginFailure = true;
					throwException("Unable to connect");
					break;
				}
			}
			// loggedIn is called here right after connecting, and again at stage 7 once the prompt
			// has been seen.
			called = true;
			loggedIn();
			break;
		case 7: // wait for the login to complete
			if (loginFailure)
				break;
			waitfor(commandFinishedString, 7);
			loggedIn();
			break;
		}
	}
	
	public void logout()
	{
		if (loggedIn)
		{
			try
			{
				// Escape out of any sub-modes
				for (int i = 0; i < 10; i++)
				{
					// Sends "exit" up to ten times, waiting up to 5 seconds for ">" or "#" each
					// time. A NodeFailedException ends the loop early and is ignored, so logout
					// always reaches hangup.
					send("exit");
					waitfor(new String[] { ">", "#" }, 5);
				}
			}
			catch (NodeFailedException e)
			{
				
			}
			
			loggedIn = false;
			
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				
			}
			
			hangup();
		}
	}
	
	/**
	 * Tries to extract the information string (the text in parentheses) from the current prompt,
	 * and determines the prompt character.
	 */
	public void parsePrompt(String fullString) throws NodeFailedException
	{
		// After a "?" help request the typed text stays on the device's input line. Character 21
		// (Ctrl-U) erases it, and 100 ms of silence lets the echo settle before the prompt is
		// read.
		if (questionMarkPressed)
		{
			// clear the line holding the question mark
			questionMarkPressed = false;
			out.write(21);
			out.flush();
			waitforSilencePeriod(100);
		}
		
		if (fullString != null && fullString.indexOf('(') != -1)
		{
			try
			{
				// Takes the text between the first '(' and the last ')'. For example
				// "router(config)#" gives "config". If there is no ')' after the '(', substring
				// throws and infoString becomes null.
				infoString = fullString.substring(fullString.indexOf('(') + 1, fullString.lastIndexOf(')'));
			}
			catch (StringIndexOutOfBoundsException e)
			{
				infoString = null;
			}
		}
		else
			infoString = null;

		// A '#' anywhere in the string, not only at the end, selects '#' as the prompt character.
		if (fullString != null && fullString.indexOf('#') != -1)
			promptChar = '#';
		else
			promptChar = '>';
	}
	
	public void send()
	{
		// Commands without '?' go through the normal send path.
		if (currentCommand.indexOf('?') == -1)
		{
			super.send();
			return;
		}
		
		// question mark support
		out.print(currentCommand);
		out.flush();
		// No newline is sent, so the device answers the help request on the current line.
		responsePending = true;

		// this will echo the question mark to the terminal too,
		// but that can't be helped.
		try
		{
			// Waits 1 second. A newline coming back means the help list was printed, and the line
			// is cleared at the next parsePrompt.
			if (waitfor("\n", 1))
				questionMarkPressed = true;
			else
			{
				// no newline came back, so terminate the line ourselves
				out.println();
				out.flush();
			}
		}
		catch (NodeFailedException exc)
		{
			// doesn't matter if that failed, normal reading will
			// take care of it.
		}

	}

	public boolean isCommandCompletionSupported()
	{
		return true;
	}
	
	/**
	 * Fills autotext with the device's "?" choices for the words before the last partial word.
	 * That partial word becomes the initial filter.
	 */
	public void getAutotextChoices(AutotextPanel autotext, String command)
	{
		autotext.removeAllChoices();
		
		// remove the filter word from the last part of the command string
		if (command.length() > 0 && !command.endsWith(" "))
		{
			// For example "show ver" sends "show ?" with filter "ver", "show " sends "show ?" with
			// filter "", and "sh" sends "?" with filter "sh".
			if (command.indexOf(' ') != -1)
				send(command.substring(0, command.lastIndexOf(' ')) + " ?");
			else
				send("?");
		}
		else
			send(command + '?');

		// choices are the first word of lines indented by a single level
		String responseLine;
		lastResponse.clear();
		try
		{
			// Reads lines until readResponseLine returns null, waiting up to 7 seconds per line.
			while ((responseLine = readResponseLine(7)) != null)
			{
				StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
				// Only lines indented by fewer than eight spaces count as choices; more deeply
				// indented lines are skipped.
				if (responseLine.startsWith(" ") && !responseLine.startsWith("        ") && tokens.hasMoreTokens())
				{
					String newChoice = tokens.nextElement().toString();
					// Words containing '<' are not offered as choices.
					if (newChoice.length() > 0 && newChoice.indexOf('<') == -1)
						autotext.addChoice(new AutotextEntry(0, newChoice));
				}
			}
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException exc)
			{
				// ignored
			}
		}
		catch (NodeFailedException exc)
		{
			// pretend nothing happened
		}
		
		// set filter so long as there is input
		if (command.endsWith(" ") || command.length() == 0)
			autotext.setInitialFilter("");
		else
		{
			int lastSpaceIndex = command.lastIndexOf(' ');
			if (lastSpaceIndex == -1)
				autotext.setInitialFilter(command);
			else
				autotext.setInitialFilter(command.substring(lastSpaceIndex+1));
		}
	}
	
	/**
	 * Answers the paging prompt by sending a space.
	 */
	public boolean checkForMore(MutableString line) throws NodeFailedException
	{
		// Answers the device's paging prompt. Returns true only when that prompt was on the line.
		if (line.indexOf("Press any key to continue (Q to quit)") != -1)
		{
			//	 send the next line
			waitforSilencePeriod(10);
			// The space asks for the next page. The device then erases the paging prompt with
			// backspaces, which skipBackspaces consumes.
			send(' ');
			skipBackspaces();
			return true;
		}
		return false;
	}

	/**
	 * Consumes the run of backspaces and spaces that erases the paging prompt. The stream is left
	 * at the first other character, which stays unread thanks to mark/reset.
	 */
	protected void skipBackspaces() throws NodeFailedException
	{
		try
		{
			char c = 8;
			char lastc = 0;

			in.mark(2);

			// wait for the backspaces and spaces
			while (c == 8 || c == ' ' && lastc == 8)
			{
				in.mark(2);
				lastc = c;
				c = read(7000);
			}

			// Steps back so the character that ended the run is not lost.
			in.reset();
			// check this isnt the next command prompt
			in.mark(80);
			
			// Spaces followed by a backspace start another erase run, which is handled by
			// recursing. Any other character resets to the mark, up to 80 characters back, so text
			// such as the next prompt stays unread.
			do
			{
				if (c != ' ')
				{
					in.reset();
					return;
				}

				c = read(7000);
			}
			while (c != 8);

			skipBackspaces();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
