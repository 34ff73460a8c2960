package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.util.StringTokenizer;

public class Dolphin extends Nncli
{
	boolean skipnextline = false;
	boolean editmode = false;
	private final String up1 = "\u001b[1";
	private final String up2 = "\u001b[2";
	private final String editstring = "[edit";
	private final String editinfostring = "edit";
	private final String possibilitiesstring = "Possibilities are:";
	private final String clearcommandstring = "\u0001\u000b";
	private final String esck = "\u001b[K";
	private final String poundspace = "# ";

	public Dolphin()
	{
		loginStages = 12;
	}
	
	public String getMoreOffCommand()
	{
		return "set cli more off";
	}

	public void stagedLogin(int stage) throws NodeException
	{
		boolean wasloggedin = loggedIn;
		super.stagedLogin(stage);
		loggedIn = wasloggedin;
		
		switch (stage)
		{
			case 11:
				if (loginFailure != true && loggedIn != true)
				{
					waitfor(new String[] {">", "#"}, 1);  

					send("set cli screen-width 256");

					waitfor(new String[] {">", "#", "Error"}, 7);
				}				
				break;
			case 12:
				if (loginFailure != true && loggedIn != true)
				{
					send("set cli complete-on-space-tab off");

					waitfor(new String[] {">", "#", "Error"}, 7);

					loggedIn();
				}
				break;

			default:
				break;
		}
	}

	public boolean checkForSkipLine(MutableString line)
	{	
		if(skipnextline == true)	{
			skipnextline = false;
			return true;
		}
		if(line.startsWith(up2)){
			skipnextline = true;
			return true;
		}
		if(line.startsWith(up1)){
			return true;
		}
		if(line.startsWith(editstring)){
			skipnextline = true;
			editmode = true;
			return true;
		}
		if(line.indexOf(esck) != -1)  {
			return true;
		}
		return false;
	}

	public void parsePrompt(String fullString) throws NodeFailedException
	{			
		if(lastDetectedPrompt != null)	{
			int len = lastDetectedPrompt.length();

			for (int i = 0; i < len ; i++)
			{
				if (lastDetectedPrompt.charAt(i) == '>' || lastDetectedPrompt.charAt(i) == '#')
				{
					if (i + 1 <= len)
						lastDetectedPrompt =  lastDetectedPrompt.substring(0,i+1).trim();

					break;
				}
			}
		}
		
		
		if (fullString.endsWith(poundspace) == true)	{
			setInfoString(editinfostring);
			promptChar = '#';
		}
		else {
			setInfoString(null);
			promptChar = '>';
		}
		editmode = false;
	}

	public boolean isCommandCompletionSupported()
	{
		return true;
	}

	public void send(String s)
	{
		if (loggedIn)
		{
			send((char)1);
			send((char)11);
		}

		super.send(s);
	}

	public void getAutotextChoices(AutotextPanel autotext, String command)
	{
		send(clearcommandstring + command + "?");
		autotext.removeAllChoices();

		lastResponse.clear();

		try
		{
			String responseLine;

			while ((responseLine = readResponseLine(7)) != null)
			{
				StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");

				if (!responseLine.startsWith(possibilitiesstring) && tokens.hasMoreTokens())
				{
					String newChoice = tokens.nextElement().toString();
					if(newChoice.length() > 0 && newChoice.indexOf(62) == -1 && newChoice.endsWith("#") == false 
							&& newChoice.equals("|") == false && newChoice.indexOf('[') == -1 && newChoice.startsWith(editstring) == false)

						autotext.addChoice(new AutotextEntry(0, newChoice));
				}
			}
		}
		catch (NodeFailedException e)
		{
			//Don't care, not that interested
		}

		if (command.endsWith(" ") || command.length() == 0)
		{
			autotext.setInitialFilter("");
		}
		else
		{
			int lastSpaceIndex = command.lastIndexOf(' ');

			if (lastSpaceIndex == -1)
				autotext.setInitialFilter(command);
			else
				autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
		}

		autotext.sortChoices();
	}
}
