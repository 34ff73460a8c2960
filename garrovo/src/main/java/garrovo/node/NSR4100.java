/*
 * Adapts the Nncli session to a device whose output contains escape sequences, a paging prompt and
 * an "[edit" banner. Line filtering drops escape and banner lines, and "Press any key" pages are
 * answered with a space. Once logged in, every send is prefixed with the chars \001 and \013.
 * Completion choices come from sending the command followed by "?" and parsing the listed words.
 * Logout sends exit up to three times, answers the end-of-session question, then hangs up.
 */
package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.IOException;
import java.util.StringTokenizer;

public class NSR4100 extends Nncli
{
	/**
	 * Set when a line starting with ESC[2 or "[edit" is seen, so the line after it is discarded as
	 * well.
	 */
	boolean skipnextline=false;
	boolean editmode=false;
	private final String up1="\033[1";
	private final String up2="\033[2";
	private final String editstring="[edit";
	private final String editinfostring="edit";
	private final String possibilitiesstring="Possibilities are:";
	private final String clearcommandstring="\001\013";
	private final String esck="\033[K";
	private final String poundspace="# ";

	public NSR4100()
	{
		loginStages=12;
	}

	public void setNodeInfo(NodeInfo ni)
	{
		super.setNodeInfo(ni);
	}

	public String getMoreOffCommand()
	{
		return null;
	}

	/**
	 * After waiting for silence, sends a space and then waits for up to two line ends. Returns
	 * true so the caller knows a page prompt was consumed.
	 */
	public boolean checkForMore(MutableString line) throws NodeFailedException
	{
		if(line.indexOf("Press any key to continue")!=-1)
		{
			waitforSilencePeriod(10);
			send(' ');
			if(waitfor("\r",1))
				waitfor("\r",1);
			return true;
		}
		return false;
	}

	/**
	 * Restores loggedIn after the superclass stage runs, so only stage 12 here marks the session
	 * logged in. Stage 12 switches promptChar to '#' when the last response ends with one.
	 */
	public void stagedLogin(int stage) throws NodeException
	{
		boolean wasloggedin=loggedIn;
		super.stagedLogin(stage);
		loggedIn=wasloggedin;

		switch(stage)
		{
			case 11:
				if(loginFailure || loggedIn) break;
				break;
			case 12:
				if(loginFailure || loggedIn) break;
				if(lastResponse.endsWith("#"))
					promptChar='#';
				loggedIn();
				break;
		}
	}

	/**
	 * A pending skip is consumed first, whatever the current line holds.
	 */
	public boolean checkForSkipLine(MutableString line)
	{
		if(skipnextline)
		{
			skipnextline=false;
			return true;
		}
		if(line.startsWith(up2))
		{
			skipnextline=true;
			return true;
		}
		if(line.startsWith(up1))
		{
			return true;
		}
		if(line.startsWith(editstring))
		{
			skipnextline=true;
			editmode=true;
			return true;
		}
		if(line.indexOf(esck)!=-1)
		{
			return true;
		}
		return false;
	}

	/**
	 * A finished-command string counts as the prompt only after at least one response line, with
	 * silence of 50 unless ignoreSilence is set, and only if the line holds no '<'.
	 */
	public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException
	{
		try
		{
			boolean commandFinishFound=false;
			for(int i=0;i<commandFinishedString.length;i++)
			{
				if(responseLine.indexOf(commandFinishedString[i])!=-1)
				{
					commandFinishFound=true;
					break;
				}
			}
			// disallow < for detection of malformed prompts in response
			if(commandFinishFound && (ignoreSilence || isSilentFor(50)) && numberOfResponseLines>0 && responseLine.indexOf('<')==-1)
			{
				promptString=null;
				return true;
			}
			if(promptString!=null && responseLine.startsWith(promptString))
				return true;
			if(specialPromptString!=null && responseLine.indexOf(specialPromptString)!=-1)
			{
				waitforSilencePeriod(50);
				return true;
			}
			return false;
		}
		catch(IOException exc)
		{
			return false;
		}
	}

	/**
	 * Takes the first word after the first '/' and strips a trailing '#' or '>': "x/cfg# y" gives
	 * "cfg". Without a '/', infoString becomes null.
	 */
	public void parsePrompt(String fullString) throws NodeFailedException
	{
		if(fullString.indexOf('/')!=-1)
		{
			infoString=fullString.substring(fullString.indexOf('/')+1).trim();
			if(infoString.indexOf(' ')!=-1)
				infoString=infoString.substring(0,infoString.indexOf(' '));
			if(infoString.endsWith("#") || infoString.endsWith(">"))
				infoString=infoString.substring(0,infoString.length()-1);
		}
		else
			infoString=null;
	}

	public boolean isCommandCompletionSupported()
	{
		return true;
	}

	public void send(String s)
	{
		if(loggedIn)
		{
			send('\001');
			send('\013');
		}
		super.send(s);
	}

	/**
	 * Reads lines until readResponseLine(7) gives null or fails. Indented lines and the
	 * "Possibilities are:" header are skipped, and the first word of each other line is kept
	 * unless it looks like a prompt, a '|' or a bracketed item.
	 */
	public void getAutotextChoices(AutotextPanel autotext,String command)
	{
		send(clearcommandstring+command+"?");
		String line;
		autotext.removeAllChoices();
		lastResponse.clear();

		try
		{
			while((line=readResponseLine(7))!=null)
			{
				if(line.startsWith("               ")) continue;
				StringTokenizer tokens=new StringTokenizer(line.trim()," ");
				if (!line.startsWith(possibilitiesstring) && tokens.hasMoreTokens())
				{
					String newChoice = tokens.nextElement().toString();
					if(newChoice.length()>0 && newChoice.indexOf('>')==-1 && !newChoice.endsWith("#") && !newChoice.equals("|") && newChoice.indexOf('[')==-1 && !newChoice.startsWith("[edit"))
					{
						autotext.addChoice(new AutotextEntry(0,newChoice));
					}
				}
			}
		}
		catch(NodeFailedException exc)
		{
		}
		// The filter is the partial last word of the command; it is empty after a trailing space.
		if(command.endsWith(" ") || command.length()==0)
		{
			autotext.setInitialFilter("");
		}
		else
		{
			int lastSpaceIndex=command.lastIndexOf(' ');
			if(lastSpaceIndex==-1)
			{
				autotext.setInitialFilter(command);
			}
			else
			{
				autotext.setInitialFilter(command.substring(lastSpaceIndex+1));
			}
		}
		autotext.sortChoices();
	}

	/**
	 * Failures during the exit loop are ignored, and loggedIn is cleared before a 500 ms pause and
	 * the hangup.
	 */
	public void logout()
	{
		if(loggedIn)
		{
			try
			{
				for(int i=0;i<3;i++)
				{
					send("exit");
					waitfor(new String[] {">","#","Do you want to end your session"},5);
					if(lastResponse.indexOf("Do you want to end your session")!=-1)
						send('y');
				}
			}
			catch(NodeFailedException exc)
			{
			}
			loggedIn=false;
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException exc)
			{
			}
			hangup();
		}
	}
}
