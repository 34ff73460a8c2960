package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;
import garrovo.TableException;
import garrovo.Utils;
import garrovo.map.IpPort;
import garrovo.map.MacAddress;

import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Accelar extends Node 
{
	// Used for table view mode..
	int numcolumns;
	int columnStart[] = new int [20];	// Start position of each column
	String columnHeading[] = new String[20];
	int parsingColumn = 1;

	// Used for map details
	private Vector vlans;
	private int vlanIndex = -1;
	
	private boolean hyperlinkSubcontext = false;
	private boolean hyperlinkCurrentcontext = false;
	private boolean processHyperlinks = true;
	private boolean hyperlinkMode = false;
	
	private boolean extraLoginSequenceDone = false;
	
	private boolean ncli = true;
	
	private boolean questionMarkPressed = false;
	

	
	public Accelar()
	{
		super();
		loginStages = 10;
		commandFinishedString = new String[2];	
		commandFinishedString[0] = "#";
		commandFinishedString[1] = ">";
		telnetEndString = "losed connection.";
	}
	
	
	public Accelar(NodeInfo newInfo)
	{
		super();

		name = newInfo.name;
		address = newInfo.address;
		username = newInfo.user;
		password = newInfo.password;
		nodeType = NodeTypeInterface.ACCELAR;
		nodeSubType = newInfo.nodeSubType;
		commandFinishedString = new String[2];	
		commandFinishedString[0] = "#";
		commandFinishedString[1] = ">";
		telnetEndString = "losed connection.";
		sshMode = sshModeForNode = newInfo.bool1;
	}
	
	public boolean isSSHCapable()
	{
		return true;
	}

	public boolean login() throws NodeException
	{
		boolean returnValue = false;

		if (loggedIn == false)
		{
			if ((address != null) && (username != null) && (password != null))
			{				
				if (call(address, sshMode))
				{
					if (sshMode || (waitfor(new String[] {"Login: ", "maximum number", "#", ">"}, 3)))
					{
						if ((sshMode == false) && (lastResponse.indexOf("maximum number") != -1))
							throwException("The maximum number of telnet sessions has been reached.");
						else
						{
							if ((sshMode == false) && (lastResponse.indexOf("Login: ") != -1))
							{
								send(username);
								if (waitfor("Password: ", 7))
									send(password);
								waitfor(new String[] {"# ", ">"}, 7);
							}
							if ((lastResponse.indexOf("#") != -1) || (lastResponse.indexOf(">") != -1))
							{
								send("terminal more disable");
								waitfor(new String[] {"# ", ">"}, 7);
								if (lastResponse.indexOf("not found") != -1)
								{
									send("config cli more false");
									waitfor(new String[] {"# ", ">"}, 7);
									ncli = false;
								}
								loggedIn();
								returnValue = true;
							}
							else
								throwException("Invalid login");
						}
					}
					else
						throwException("Unable to connect");
				}
			}
		}
		else
			returnValue = true;
		
		return returnValue;
	}


	public void stagedLogin(int stage) throws NodeException
	{
		if ((proxy != null) && (stage <= 5))
			proxyConnect(stage);

		switch(stage)
		{
			case 6:
				if ((loggedIn == false) && (called == false))
				{
					if ((address != null) && (username != null) && (password != null))
					{				
						if ((proxy != null) || (call(address, sshMode)))
							called = true;
						else
						{
							loginFailure = true;
							throwException("Unable to call " + address);
						}
					}
					else
						loginFailure = true;
				}
				break;

			case 7:
				if ((sshModeForNode == false) && (loginFailure == false) && (loggedIn == false))
				{
					if (waitfor(new String[] {"Login: ", "maximum number", "#", ">"}, 7))
					{
						if (lastResponse.indexOf("maximum number") != -1)
							throwException("The maximum number of telnet sessions has been reached.");
						else
						{
							if ((lastResponse.indexOf("#") != -1) || (lastResponse.indexOf(">") != -1))
							{
								configureTerminal();
								loggedIn();
								extraLoginSequenceDone = true;
							}
							else
								send(username);
						}
					}
					else
						throwException("Unable to connect");
				}
				break;

			case 8:
				if ((sshModeForNode == false) && (loginFailure == false) && (loggedIn == false))
				{
					waitfor("Password: ", 7);
					send(password);
				}
				break;

			case 9:
				if ((extraLoginSequenceDone == false) && (sshModeForNode || ((loginFailure == false) && (loggedIn == false))))
				{				
					if (waitfor(new String[] {"#", ">", "closed by foreign host"}, 7))
					{
						if (lastResponse.indexOf("closed by foreign host") != -1)
						{
							throwException("Invalid login");
						}
						else
						{
							configureTerminal();
						}
					}
					else
						throwException("Invalid login");
				}
				break;
				
			case 10:
				if ((extraLoginSequenceDone == false) && (sshModeForNode || ((loginFailure == false) && (loggedIn == false))))
				{				
					loggedIn();
					extraLoginSequenceDone = true;
				}
				break;
		}
	}

	
	protected void configureTerminal() throws NodeFailedException
	{
		// Turn off paging; if the new CLI command is unknown, fall back
		// to the old CLI command and note that this is not the new CLI.
		send("terminal more disable");
		waitfor(new String[] {"#", ">"}, 7);
		if (lastResponse.indexOf("not found") != -1)
		{
			send("config cli more false");
			waitfor(new String[] {"# ", ">"}, 7);
			ncli = false;
		}
	}
	
	public void parsePrompt(String fullString) throws NodeFailedException
	{
		if (questionMarkPressed)
		{
			questionMarkPressed = false;
			out.write(21);
			out.flush();
			waitforSilencePeriod(100);
		}
		
		if ((fullString != null) && (fullString.indexOf('/') != -1))
		{
			if (fullString.lastIndexOf("#") > fullString.indexOf('/'))
			{
				promptChar = '#';
				infoString = fullString.substring(fullString.indexOf('/') + 1, fullString.lastIndexOf('#'));
			}
			else
			{
				promptChar = '>';
				if (fullString.lastIndexOf(">") > fullString.indexOf('/'))
					infoString = fullString.substring(fullString.indexOf('/') + 1, fullString.lastIndexOf('>'));
				else
					infoString = null;
			}
		}
		else
		{
			if (fullString.indexOf('#') != -1)
				promptChar = '#';
			else
				promptChar = '>';
			infoString = null;
		}

		hyperlinkSubcontext = false;
		hyperlinkCurrentcontext = false;
		hyperlinkMode = false;
	}
	
	public void send()
	{
		if (ncli && (currentCommand.indexOf('?') != -1))
		{
			out.print(currentCommand);
			out.flush();
			responsePending = true;
			try {
				if (waitfor("\n", 1) == false)
				{	
					out.println();
					out.flush();
				}
				else
					questionMarkPressed = true;
			}
			catch (NodeFailedException exc) {}
		}
		else
			super.send();
	}
	
	public void logout()
	{
		if (loggedIn)
		{
			send("logout");
			loggedIn = false;
			try {
				Thread.sleep(500);
			}
			catch (InterruptedException exc) {}
				
			hangup();
		}
	}

	
	public boolean isTableModeSupported()
	{
		return false;
	}

	
	public boolean isGUITableCommand(String command)
	{
		String fullCommand;
		if (infoString == null)
			fullCommand = command.toLowerCase().replace(' ', '/');
		else
			fullCommand = (infoString + '/' + command).trim().toLowerCase().replace(' ', '/');
		
		if ((fullCommand.indexOf('/') != fullCommand.lastIndexOf('/')) && (fullCommand.indexOf('?') == -1))
		{
			StringTokenizer tok = new StringTokenizer(fullCommand, "/");
			String first = tok.nextToken();
			String second = tok.nextToken();
			String third = tok.nextToken();
			if (Utils.significantMatch(first, "show", 2) && Utils.significantMatch(second, "ports", 2))
			{
				if (Utils.significantMatch(third, "error", 1) || Utils.significantMatch(third, "stats", 1))
					return true;
			}
		}
		
		return false;
	}

	
	public void resetParser()
	{
		parseIndex = 0;
		tableTitle = null;
	}

	
	public ParsedValue parseNextValue() throws TableException
	{
		return parseNextValue("RESPONSE");
	}

	
	public ParsedValue parseNextValue(String defaultAttributeName) throws TableException
	{
		ParsedValue returnValue = new ParsedValue();
		int length = lastResponse.length();
		int headerRows = 0;
		int afterHeadings = 0;
		String currentLine;
		String headings = "";

		if (parseIndex == 0)
		{
			// Initialisation code.
			parseIndex = lastResponse.indexOf('\n') + 1;
			if ((parseIndex == 0) || (lastResponse.indexOf('\n', parseIndex) == -1))
				return null;

			// Look for title starting with line of ------------
			if (lastResponse.indexOf("---------") == -1)
				throw new TableException(lastResponse.toString());
			else
			{
				currentLine = lastResponse.substring(parseIndex, lastResponse.indexOf('\n', parseIndex));
				if (currentLine.indexOf("---------") != -1)
				{
					tableTitle = currentLine.replace('-', ' ').trim();
					parseIndex = lastResponse.indexOf('\n', parseIndex) + 1;
				}
			}

			currentLine = lastResponse.substring(parseIndex, lastResponse.indexOf('\n', parseIndex));

			// Now parse headings (and record start indexes of word breaks)
			while (Character.isDigit(currentLine.charAt(0)) == false)
			{
				headerRows++;
				if (currentLine.length() > 3)
					headings += currentLine + "\n";
				parseIndex = lastResponse.indexOf('\n', parseIndex) + 1;
				currentLine = lastResponse.substring(parseIndex, lastResponse.indexOf('\n', parseIndex));
			}
			afterHeadings = parseIndex;

			// First establish number of columns and start positions.
			boolean[] emptycolumn = new boolean[80];
			for (int a = 0; a < 80; a++)
				emptycolumn[a] = true;
			while (parseIndex < length)
			{
				if (lastResponse.indexOf('\n', parseIndex) != -1)
					currentLine = lastResponse.substring(parseIndex, lastResponse.indexOf('\n', parseIndex));
				else
					currentLine = lastResponse.substring(parseIndex);

				int linelength = currentLine.length();
				parseIndex += linelength + 1;
				for (int a = 0; a < linelength; a++)
					if ((currentLine.charAt(a) != ' ') && (a < linelength - 1) && (a < emptycolumn.length))
						emptycolumn[a] = false;
			}

			numcolumns = 0;
			if (emptycolumn[0] == false)
				columnStart[numcolumns++] = 0;
			for (int a = 1; a < 80; a++)
				if ((emptycolumn[a] == false) && (emptycolumn[a - 1] == true))
					columnStart[numcolumns++] = a;
			columnStart[numcolumns] = 79;

			// Process headings
			parseIndex = 0;
			currentLine = headings.substring(parseIndex, headings.indexOf('\n', parseIndex));
			for (int row = 0; row < headerRows - 1; row++)
			{
				// Sometimes there will be headings and a band of ------, sometimes they get faded in
				// together. If there is a band of --'s then ignore this stage of the headings.
				if (currentLine.indexOf("------") == -1)
				{
					for (int column = 0; column < numcolumns - 1; column++)
					{
						if (row == 0)
							columnHeading[column] = "";
						else if (columnHeading[column].length() > 0)
							columnHeading[column] += '_';
						columnHeading[column] += currentLine.substring(columnStart[column], columnStart[column + 1]).trim();
					}
					if (row == 0)
						columnHeading[numcolumns - 1] = "";
					else if (columnHeading[numcolumns - 1].length() > 0)
						columnHeading[numcolumns - 1] += '_';
					columnHeading[numcolumns - 1] += currentLine.substring(columnStart[numcolumns - 1]).trim();
				}
				else
				{
					for (int column = 0; column < numcolumns; column++)
						if (row == 0)
							columnHeading[column] = "";
				}
				parseIndex = headings.indexOf('\n', parseIndex) + 1;
				if (headings.indexOf('\n', parseIndex) != -1)
					currentLine = headings.substring(parseIndex, headings.indexOf('\n', parseIndex));
				else
					currentLine = "";
			}

			parseIndex = afterHeadings;
			parsingColumn = 1;
		}

		if (parsingColumn == numcolumns)
		{
			parseIndex = lastResponse.indexOf('\n', parseIndex) + 1;
			parsingColumn = 1;
		}

		if (lastResponse.indexOf('\n', parseIndex) == -1)
		{
			// Might be missing the last line...
			return null;
		}

		currentLine = lastResponse.substring(parseIndex, lastResponse.indexOf('\n', parseIndex));
		if (columnStart[1] < currentLine.length())
		{
			returnValue.attributeName = columnHeading[parsingColumn];
			returnValue.componentName = currentLine.substring(columnStart[0], columnStart[1]).trim();
			if (parsingColumn < numcolumns - 1)
				returnValue.value = currentLine.substring(columnStart[parsingColumn], columnStart[parsingColumn + 1]).trim();
			else
				returnValue.value = currentLine.substring(columnStart[parsingColumn]).trim();
			parsingColumn++;
			returnValue.nodeName = name;
		}
		else
			return null;

		return returnValue;
	}

	
	public boolean collectMapDetails(Vector mapDetails)
	{
		if (gettingDetails == false)
		{
			detailStep = 0;
			return false;
		}

		int nextDetailStep = -1;
		String line;
		
		switch(detailStep)
		{
			case 0:
				send("show ip interface");
				break;

			case 1:
				try {
					readResponseLine(7);		// Consume header line		
					while ((line = readResponseLine(7)) != null)
					{
						// Only take the longer lines, which carry an interface address and mask
						if ((line.indexOf('.') != -1) && (line.length() > 60))
						{
							Pattern pattern = Pattern.compile("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})");
							Matcher matcher = pattern.matcher(line);

							String vlanAddress = "";
							String vlanMask = "";
							
							if (matcher.find())
								vlanAddress = matcher.group();

							if (matcher.find())
								vlanMask = matcher.group();

							if ((vlanAddress.length() > 0) && (vlanMask.length() > 0))
							{
								IpPort ipp = new IpPort(name, vlanAddress, vlanMask);
								mapDetails.add(ipp);
							}
						}
					}
				}
				catch (NodeFailedException e)
				{
					gettingDetails = false;
				}
				break;

			case 2:
				send("show vlan info basic");
				break;

			case 3:
				try {
					vlanIndex = 0;
					vlans = new Vector();
					readResponseLine(7);		// Consume header line
					while ((line = readResponseLine(7)) != null)
					{
						if (line.indexOf(' ') != -1)
						{
							String id = line.substring(0, line.indexOf(' '));
							try {
								Integer vlan = Integer.valueOf(id);
								vlans.add(vlan);
							}
							catch (NumberFormatException exc) {}
						}
					}
				}
				catch (NodeFailedException e)
				{
					gettingDetails = false;
				}
				break;

			case 4:
				if (vlanIndex < vlans.size())
				{
					Integer id = (Integer) vlans.get(vlanIndex);
					vlanIndex++;
					send("show vlan info fdb-entry " + id);
				}
				else
					nextDetailStep = 6;
				break;

			case 5:
				try {
					readResponseLine(7);		// Consume header line
					while ((line = readResponseLine(7)) != null)
					{
						int firstColon = line.indexOf(':');
						int lastColon = line.lastIndexOf(':');
						if ((lastColon > 0) && (firstColon != lastColon))
						{
							String newMac = line.substring(firstColon - 2, lastColon + 3).trim();
							if (newMac.length() == 17)
							{
								int vlan = Integer.parseInt(line.substring(0, line.indexOf(' ')));
								MacAddress mac = new MacAddress(name, newMac, vlan);
								mac.port = line.substring(lastColon + 3).trim();
								if (mac.port.indexOf(' ') != -1)
									mac.port = mac.port.substring(0, mac.port.indexOf(' '));
								if (mac.port.startsWith("Port-") || mac.port.startsWith("-"))
									mac.port = mac.port.substring(mac.port.indexOf('-') + 1);
								
								if (line.indexOf("self") != -1)
									mac.status = 1;

								int index = mapDetails.indexOf(mac);
								if (index == -1)
									mapDetails.add(mac);
								else
								{
									MacAddress existing = (MacAddress) mapDetails.get(index);
									existing.vlan = mac.vlan;
									existing.status = mac.status;
									existing.port = mac.port;
								}
							}
						}
					}
				}
				catch (NodeFailedException e)
				{
					gettingDetails = false;
				}
				nextDetailStep = 4;
				break;

			case 6:
				vlans.clear();
				vlans = null;
				send("show ip arp info");
				break;

			case 7:
				try {
					readResponseLine(7);		// Consume header line
	
					while ((line = readResponseLine(7)) != null)
					{
						int firstColon = line.indexOf(':');
						int lastColon = line.lastIndexOf(':');
						int firstSpace = line.indexOf(' ');
						if ((lastColon > 0) && (firstColon != lastColon) && (firstSpace > 0))
						{
							String entryAddress = line.substring(0, firstSpace);
							String newMac = line.substring(firstColon - 2, lastColon + 3);
							
							if ((newMac.length() == 17) && (newMac.compareToIgnoreCase("ff:ff:ff:ff:ff:ff") != 0))
							{
								String vlanString = line.substring(line.lastIndexOf(':') + 3).trim();
								vlanString = vlanString.substring(0, vlanString.indexOf(' '));
								int vlan;
								try {
									vlan = Integer.parseInt(vlanString);
								}
								catch (NumberFormatException exc)
								{
									vlan = -1;
								}

								String port = line.substring(lastColon + 11, lastColon + 19).trim();	// Port + Status
								
								if (port.indexOf('-') != -1)
									port = port.substring(port.indexOf('-') + 1);

								MacAddress mac = new MacAddress(name, newMac, port, vlan);
								mac.knownLocalIP = entryAddress;
								if (line.indexOf("LOCAL") != -1)
									mac.status = 1;

								int index = mapDetails.indexOf(mac);
		
								if (index == -1)
									mapDetails.add(mac);
								else
								{
									MacAddress existing = (MacAddress) mapDetails.get(index);

									// 'knownLocalIP' is left unchanged here.
									existing.vlan = mac.vlan;
									existing.status = mac.status;
									if (mac.port.length() > 0)
										existing.port = mac.port;
								}
							}
						}
					}
				}
				catch (NodeFailedException e)
				{
					gettingDetails = false;
				}
				break;

			default:
				gettingDetails = false;
		}		
		
		if (nextDetailStep == -1)
			detailStep++;
		else
			detailStep = nextDetailStep;

		return gettingDetails;
	}


	public boolean isCommandCompletionSupported()
	{
		return true;
	}


	public void getAutotextChoices(AutotextPanel autotext, String command)
	{
		autotext.removeAllChoices();

		String lastword = command;

		if (command.indexOf(' ') != -1)
			lastword = command.substring(command.lastIndexOf(' ') + 1);

		// Get most of the words
		send(command + "?");

		lastResponse.clear();
		try {
			// Accelar may show (Current Context) on its own
			// underneath the user entered command, so allow for this.
			boolean subcontext = false;
			boolean currentcontext = ncli;

			processHyperlinks = false; // Otherwise will get same words as autotext choices

			String responseLine;
			while ((responseLine = readResponseLine(7)) != null)
			{
				if (responseLine.toLowerCase().indexOf("current context") != -1)
				{
					subcontext = false;
					currentcontext = true;
				}
				if (responseLine.toLowerCase().indexOf("sub-context") != -1)
				{
					subcontext = true;
					currentcontext = false;
				}

				if ((subcontext == false) && (currentcontext == false) && (responseLine.startsWith(lastword)) && (command.endsWith(" ") == false))
				{
					StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
					while (tokens.hasMoreElements())
					{
						String newChoice = tokens.nextElement().toString();
						autotext.addChoice(new AutotextEntry(6, newChoice));
					}
				}

				if (subcontext)
				{
					StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
					while (tokens.hasMoreElements())
					{
						String newChoice = tokens.nextElement().toString();
						if ((newChoice.toLowerCase().indexOf("sub-context") == -1) && (newChoice.length() > 0))
							autotext.addChoice(new AutotextEntry(1, newChoice));
					}
				}
				
				if (currentcontext && (responseLine.toLowerCase().indexOf("current context") == -1))
				{
					if (responseLine.startsWith(" ") && (responseLine.toLowerCase().indexOf("<cr>") == -1))
					{
						StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
						if (tokens.hasMoreElements())
						{
							String newChoice = tokens.nextElement().toString();
							if (newChoice.length() > 0)
								autotext.addChoice(new AutotextEntry(6, newChoice));
						}
					}
				}
			}
			
			// Brief pause before hyperlink processing is turned on again.
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException exc) {}

			processHyperlinks = true;
		}
		catch (NodeFailedException e) {}

		// If they havent already entered a command with a space on the end of it we have got
		// to attempt to pre-fill the last word they were entering
		if ((command.endsWith(" ") == false) && (command.length() != 0))
		{
			int lastSpaceIndex = command.lastIndexOf(' ');
			if (lastSpaceIndex == -1)
				autotext.setInitialFilter(command);
			else
				autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
		}
		else
			autotext.setInitialFilter("");
	}


	public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException
	{
		if (super.checkForNextPrompt(responseLine))
			return true;

		// Nonmorphed node, but we think we might be in WSM
		if ((currentCommand.startsWith("wsm")) || ((infoString != null) && (infoString.startsWith("wsm"))))
		{
			if ((responseLine.indexOf(">>") != -1) && (responseLine.indexOf("# ") != -1))
			{
				morphChild = new Alteon();
				morphChild.morphParent = this;
				morphChild.name = name;
				morphChild.socket = socket;
				morphChild.in = in;
				morphChild.out = out;
				morphChild.address = address;
				morphChild.lastResponse = lastResponse;
				morphChild.selected = selected;
				morphChild.loggedIn = loggedIn;
				morphChild.called = called;
				morphChild.loggingIn = loggingIn;
				morphChild.loginFailure = loginFailure;
				morphChild.parsePrompt(responseLine.toString());		// This will set the active command mode
				morphChild.nodeType = NodeTypeInterface.ALTEON;
				morphChild.console_out = console_out;
				morphChild.previousNode = previousNode;
				morphChild.nextNode = nextNode;
				
				return true;
			}
		}
		
		return false;
	}


	public void nodepw(String newPassword) throws NodeFailedException
	{
		System.out.println("Changing password on " + name);

		send("config cli password info");
		readResponseLine(7);		// Consume table header line		
		String access = null;
		String line;
		while ((line = readResponseLine(7)) != null)
		{
			StringTokenizer tok = new StringTokenizer(line);
			try {
				String tmpAccess = tok.nextToken();
				String tmpLogin = tok.nextToken();
				if (tmpLogin.equals(username))
					access = tmpAccess;
			}
			catch (NoSuchElementException exc) {};
		}

		if (access == null)
		{
			if (responsePrinter != null)
				responsePrinter.println("Unable to determine access level for user " + username + ".");
			return;
		}

		boolean error = false;

		send("config cli password " + access + " " + newPassword);
		if (waitfor("Enter the old password", 7))
		{
			send(password);

			if (waitfor("New password", 4))
			{
				send(newPassword);
				if (waitfor("New password", 4))
				{
					send(newPassword);

					while ((line = readResponseLine(7)) != null)
						if ((line.trim().length() > 0) && (responsePrinter != null))
							responsePrinter.println(line);
				}
				else
					error = true;
			}
			else
				error = true;
		}
		else
			error = true;

		if (error)
			if (responsePrinter != null)
				responsePrinter.println("Password change failed.");
	}


	public boolean ping(String destination, String vr) throws NodeFailedException
	{
		send("ping " + destination + " count 2");
		return true;
	}


	public String parseForHyperlinks(String text)
	{
		// Hyperlinking is turned on for the output of a '?' command, or once a
		// Sub-Context listing is seen. parsePrompt() turns it off again.
		if ((numberOfResponseLines == 1) && (currentCommand.endsWith("?")))
			hyperlinkMode = true;
		
		if ((hyperlinkMode == false) && (text != null) && (text.indexOf("Sub-Context:") != -1))
			hyperlinkMode = true;
		
		if ((text != null) && (processHyperlinks) && (hyperlinkMode))
		{
			StringBuffer sb = new StringBuffer();

			if (text.toLowerCase().indexOf("current context") != -1)
			{
				hyperlinkSubcontext = false;
				hyperlinkCurrentcontext = true;
			}
			if (text.toLowerCase().indexOf("sub-context") != -1)
			{
				hyperlinkSubcontext = true;
				hyperlinkCurrentcontext = false;

				// Offer 'top' and 'back' navigation links when inside a context
				if ((infoString != null) && (infoString.length() > 0))
				{
					StringBuffer navigation = new StringBuffer("Navigation: ");
					navigation.append('\u0004');
					navigation.append('\u0003');
					navigation.append("<autorun ontreechange=\"?\">top");
					navigation.append('\u0004');
					navigation.append('\u0001');
					navigation.append(' ');
					navigation.append('\u0004');
					navigation.append('\u0003');
					navigation.append("<autorun ontreechange=\"?\">back");
					navigation.append('\u0004');
					navigation.append('\u0001');
					navigation.append("\r\n");
					sb.insert(0, navigation.toString());
				}
			}

			if (hyperlinkSubcontext)
			{
				// We have found the lines which show sub contexts beneath the current context.
				// These words will get highlighted as hyperlinkable.
				
				StringTokenizer tokens = new StringTokenizer(text, " ");
				while (tokens.hasMoreElements())
				{
					String newChoice = tokens.nextElement().toString();
					if ((newChoice.toLowerCase().indexOf("sub-context") == -1) && (newChoice.length() > 0))
					{
						sb.append('\u0004');
						sb.append('\u0003');
						sb.append("<autorun ontreechange=\"?\"");
						if (currentCommand.indexOf("?") != -1)
							sb.append(" prefix=\"" + currentCommand.substring(0, currentCommand.indexOf("?")) + "\">");
						else
							sb.append(">");
						sb.append(newChoice);
						sb.append('\u0004');
						sb.append('\u0001');
						if (tokens.hasMoreElements())
							sb.append(" ");
					}
					else
					{
						sb.append(newChoice);
						if (tokens.hasMoreElements())
							sb.append(" ");
					}
				}

				return sb.toString();
			}
			else if (hyperlinkCurrentcontext)
			{
				// We have found the lines which show context commands under the current context.
				// These words will get highlighted as hyperlinkable.
				
				if (text.toLowerCase().indexOf("current context") == -1)
				{
					StringTokenizer tokens = new StringTokenizer(text, " ");
					if (tokens.hasMoreElements())
					{
						String newChoice = tokens.nextElement().toString();
						if (newChoice.length() > 0)
						{
							sb.append(text.substring(0, text.indexOf(newChoice)));
							sb.append('\u0004');
							sb.append('\u0003');
							sb.append("<");
							if ((text.indexOf("<") == -1) && (currentCommand.indexOf('?') != -1))
								sb.append("autorun ");
							try {
								sb.append("prefix=\"" + currentCommand.substring(0, currentCommand.indexOf("?")) + "\">");
							}
							catch (StringIndexOutOfBoundsException exc)
							{
								sb.append(">");
							}
							sb.append(newChoice);
							sb.append('\u0004');
							sb.append('\u0001');
							while (tokens.hasMoreElements())
							{
								sb.append(" ");
								sb.append(tokens.nextToken());
							}
						}
					}
					return sb.toString();
				}
				else
					return text;
			}
			else
				return text;
		}
		else
			return text;
	}


	public boolean isLogoutCommand(String command)
	{
		return (command.equals("exit") || command.equals("quit"));
	}
	
	
	public boolean allowsExtendedSyntax(String text)
	{
		// Extended syntax is a range or list marked by '-' or '+' in the arguments.
		int dashindex = text.indexOf('-');
		int plusindex = text.indexOf('+');
		
		if ((dashindex == -1) && (plusindex == -1))
			return false;

		// need to check if there are already spaces between us and the last slash.
		int slashindex = text.lastIndexOf('/', dashindex);
		
		if (slashindex == -1)
			return true;
		else
		{
			// There must be a space between the slash and the dash..
			// If there is none, then it is not the start of our args.
			int spaceindex = text.lastIndexOf(' ', dashindex);
			return (spaceindex > slashindex);
		}
	}
	
	
	public void doKeepAlive()
	{
		send("");

		lastSendTime = new Date().getTime();
	}
	

	public String getFTPListCommand(boolean throughProxy)
	{
		if (throughProxy == false)
			return "LIST";
		else
			return "dir";
	}

}
