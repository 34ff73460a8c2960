/*
 * Drives a TL1 session: a staged login, command sending that ends each command at its terminating
 * semicolon, and table parsing of RTRV- responses. Stages up to 5 go through the proxy, 6 places
 * the call, 7 finds the prompt and sends ACT-USER, 8 checks for COMPLD or DENY, and 9 marks the
 * node logged in and reads the software version. For tables, isCLITableSupported resets state, and
 * isStartOfNewComponent flags DENY replies. parseNextValue then walks lastResponse from parseIndex
 * and hands each quoted data line to parseTL1Data, which consumes one comma- or colon-delimited
 * field per call. rowIndex, columnIndex, endIndex and parseIndex carry over between these calls.
 */
package garrovo.node;

import garrovo.DisplayTableModel;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TL1Node extends OPTera
{
	/**
	 * rowIndex numbers the fields within the current data line, starting at 1, and resets to 1
	 * whenever a line is skipped or the response runs out; columnIndex counts quoted data lines
	 * and selects the column letter.
	 */
	protected int rowIndex = 1, columnIndex=0;
	/**
	 * Offset within the current line of the last character consumed; parseIndex advances by
	 * endIndex + 1 so the next call starts just past it.
	 */
	private int endIndex = 0;
	/**
	 * Set when a DENY line is seen and cleared by the next parseNextValue, which then returns the
	 * whole response as one extra-info value.
	 */
	private boolean commandFailed = false;
	public boolean userActivated = false;
	/**
	 * Stays -1 unless stage9 can parse getSwVer() as an integer.
	 */
	protected int softwareVersion = -1;

    /** Constructor */
    public TL1Node()
	{
		loginStages = 8;
		// A TL1 response is complete once ';' arrives.
		commandFinishedString = new String[]{";"};
	}

	public boolean semicolonInterceptionAllowed()
	{
		return false;
	}

	public boolean isCLITableSupported(String command , boolean all)
	{
		// Reset per command so column letters restart and a DENY from an earlier command cannot
		// leak into this one.
		columnIndex = 0;
		commandFailed = false;
		if(controller==null || !controller.options.tl1TablesEnabled)
			return false;
			
		if(!all) return false;
		if(command == null) return false;
		// Only retrieve commands without '?' help become tables, e.g. "rtrv-alm-all" qualifies but
		// "RTRV-ALM?" does not.
		if(command.toUpperCase().startsWith("RTRV-") && command.indexOf('?')==-1)
			return true;
		return false;
	}

	public boolean isTableModeSupported()
	{
		return true;
	}
	
	public boolean isStartOfNewComponent(String response)
	{
		Pattern dataPattern = Pattern.compile( "^\\s+\"" );
		Matcher dataMatcher = dataPattern.matcher( response );

		// Data lines start with whitespace then a quote; lines carrying a dd-dd-dd dd:dd:dd
		// timestamp are header lines and are excluded even if they match.
		Pattern datePattern = Pattern.compile( "\\s\\d\\d-\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d" );
		Matcher dateMatcher = datePattern.matcher( response );

		if (response.indexOf("DENY") != -1) {
			commandFailed = true;
		}

		// After a DENY, the line holding ';' closes the component so the error text lands in a
		// single cell.
		if(commandFailed && response.indexOf(";") != -1)
			return true;
		else
			return (dataMatcher.find() && !dateMatcher.find());
	}

	public ParsedValue parseNextValue(String defaultAttributeName)
	{
		ParsedValue parsedValue = new ParsedValue();
		if (commandFailed) {
			commandFailed = false;
			parsedValue.isExtraInfo = true;
			parsedValue.value = lastResponse.toString().trim();
			parsedValue.nodeName = "";
			parsedValue.componentName = "";
			return parsedValue;
		}
		

		lastResponse.removeCarriageReturns();
		int responseLength = lastResponse.length();
		// Subtracting the growth in scrollCount since the last parse keeps parseIndex pointing at
		// the same text after the buffer scrolls.
		parseIndex -= (lastResponse.scrollCount - lastParseScrollCount);
		lastParseScrollCount = lastResponse.scrollCount;
		parsedValue.attributeName = defaultAttributeName;
		parsedValue.componentName = "-";
		parsedValue.nodeName = name;
		parsedValue.value = "-";

		// Returning null signals that no values remain in this response.
		if (parseIndex >= responseLength) {
			rowIndex = 1;
			return null;
		}

		String[] lines = lastResponse.substring(parseIndex).split("\n");
		for(int i=0; i<lines.length; i++) {
			// A data line contains a quote, ends with one and is not a lone quote, e.g. `
			// "AID=1,ST=IS"`; the result may still be null when only a closing quote is left.
			if (lines[i].indexOf("\"") != -1 &&
				lines[i].lastIndexOf("\"")  == lines[i].length() -1 &&
					!lines[i].equals("\"")) {
				return parseTL1Data(lines[i], parsedValue);
			}
			// Adding 1 accounts for the newline removed by split.
			parseIndex += lines[i].length() + 1;
			rowIndex = 1;
		}
		rowIndex = 1;
		return null;
	}


	protected ParsedValue parseTL1Data(String line, ParsedValue parsedValue) {
		// RTRV-NETYPE lines get fixed attribute names; all other commands use the generic
		// key=value parsing.
		if (currentCommand.toUpperCase().startsWith("RTRV-NETYPE:")) {
			return parseNextValueRtrvNetype(line, parsedValue);
		} else {
			return parseTL1DataDefault(line, parsedValue);
		}
	}

	/**
	 * Takes one field from the front of line. For `"AID=1,ST=IS"` the cut is at the comma (index
	 * 6), giving `"AID=1`, which becomes attribute AID and value 1; parseIndex moves 7 ahead, so
	 * the next call sees `ST=IS"`.
	 */
	protected final ParsedValue parseTL1DataDefault(String line, ParsedValue parsedValue)
	{
		//strip out any other stuff
		String data = line;
		endIndex = line.length() - 1;

		//strip leading commas
		while(data.startsWith(","))
			data = data.substring(1);

		//strip trailing commas
		int commaIndex = data.indexOf(',');
		if(commaIndex != -1) {
			data = data.substring(0, commaIndex);
			endIndex = commaIndex;
		}

		//strip leading colons
		while(data.startsWith(":"))
			data = data.substring(1);

		//strip trailing colons
		int colonIndex = data.indexOf(':');
		if(colonIndex != -1){
			data = data.substring(0, colonIndex);
			endIndex = colonIndex;
		}
		
		//strip other stuff
		int quoteIndex = data.indexOf("\\\"");

		// A field holding an escaped quote is extended to the next escaped quote, and endIndex
		// moves past its two characters.
		if(quoteIndex!=-1){
			int startIndex = line.indexOf(data);
			int nextQuote = line.indexOf("\\\"", data.length() - 2);
			if(nextQuote!=-1){
				data = line.substring(startIndex, nextQuote);
				endIndex = nextQuote + 2;
			}
		}
		// A lone closing quote is consumed without producing a value.
		if (data.equals("\"")) {
			parseIndex += (endIndex + 1);
			return null;
		}

		data = data.replaceAll("[\"\\\\]", "");
		String[] attr_value = data.split("=");

		String attribute = "-";
		if (attr_value.length > 0 && attr_value[0] != null) {
			attribute = attr_value[0].trim();
		}

		String value = "-";
		if (attr_value.length > 1 && attr_value[1] != null) {
			value = attr_value[1].trim();
		} else {
			// "KEY=" yields an empty value, while a field with no '=' is positional: the text
			// becomes the value and the attribute is the field number, e.g. " 3" for the third
			// field.
			if (data.indexOf("=") != -1) {
				value = "";
			} else {
				value = attribute;
				attribute = " " + rowIndex;
			}
		}

		// Only the first field of a line still begins with a quote, so columnIndex rises once per
		// data line.
		if(line.trim().startsWith("\""))
			columnIndex++;

		parsedValue.attributeName = attribute;
		parsedValue.value = value;
		parsedValue.componentName = DisplayTableModel.getIdentifierLetters(columnIndex);
		parseIndex += (endIndex + 1);
		rowIndex++;

		return parsedValue;
	}

	private ParsedValue parseNextValueRtrvNetype(String line, ParsedValue parsedValue) {
		ParsedValue rtrvNetypeParsedValue = parseTL1DataDefault(line, parsedValue);

		// parseTL1DataDefault has already incremented rowIndex, so 2 means the first field of the
		// line; fields 1 to 4 get fixed names.
		if (rowIndex == 2) {
			rtrvNetypeParsedValue.attributeName = "Company";
		} else if (rowIndex == 3) {
			rtrvNetypeParsedValue.attributeName = "Product";
		} else if (rowIndex == 4) {
			rtrvNetypeParsedValue.attributeName = "Sub Product";
		} else if (rowIndex == 5) {
			rtrvNetypeParsedValue.attributeName = "Release";
		}

		return rtrvNetypeParsedValue;
	}
	
	/** Override of Node's send method. Call Node's send. */
	public void send()
	{
		if(currentCommand.equals("send break")) {
			sendBreak();
		} else if(currentCommand.equals("switch") || currentCommand.equals(Character.toString(SWITCH))) {
			sendBreak(SWITCH);
		} else if(currentCommand.equals("return") || currentCommand.equals(Character.toString(BREAK))) {
			sendBreak(BREAK);
		} else {
			// Adds ';' when logged in on a TL1 port, unless the command already has one or asks
			// for '?' help.
			if (loggedIn && isPortTypeTL1() && currentCommand.indexOf(';') == -1  && currentCommand.indexOf('?') == -1) {
				currentCommand += ";";
			}

			// Drops anything after the first ';', e.g. "A;B;C" becomes "A;".
			currentCommand = currentCommand.replaceAll(";.+$", ";");
			super.send();
		}
	}
	
	/** Override of Node's send(int) method. Call Node's send(int). */
	public void send(char c)
	{
	    if ((c == BREAK) || (c == SWITCH))
	    {
	    	// BREAK and SWITCH characters go through send() so that they reach the same break
	    	// handling as the typed commands.
	    	currentCommand = Character.toString(c);
	    	send();
	    } else {
	    	super.send(c);
	    }
	}

    /** Login */
    public void stagedLogin(int stage) throws NodeException
    {
	if (stage <= 5 && proxy != null) {
	    proxyConnect(stage);
	}

	// Runs on every stage call for debug or NNCLI ports that have an address.
	if (address != null && (isPortTypeDebug() || isPortTypeNNCLI())) {
	    createNewDebugNode();
	}

	switch (stage) {
	case 6:
		stage6();
		break;

	case 7:
		stage7();
		break;

	case 8:
		stage8();
		break;

	case 9:
		stage9();
		break;
	}
    }

	protected void stage6() throws NodeException {
		printPortTypeMessage();

	    // The call is placed at most once; a missing address, username or password aborts the
	    // login.
	    if (!loggedIn && !called)
	    {
			if (address != null && username != null && password != null)
			{
				if (proxy == null && !call(address, sshMode))
				{
					// couldn't call remote address
					loginFailure = true;
					throwException("Unable to call " + address);
				} else {
					called = true;
				}
			} else {
				throwException("Not enough information to login.");
			}
	    }
	}

	protected void stage7() throws NodeException {
		if (loginFailure || loggedIn) return;
		if(waitfor(new String[]{ "Hit any key to continue", "< "}, 7)) {
			// The banner is dismissed with a bare return before waiting again for the "< " prompt.
			if (lastResponse.indexOf("Hit any key to continue") != -1) {
				send(""); // send just a return
				waitfor("< ", 7);
			}

			if (lastResponse.indexOf("< ") != -1) {
				String tid = getTid();
				if (tid != null) {
					setName(tid);
				}

				// The node is renamed to its TID first so that ACT-USER addresses it by that name.
				send("ACT-USER:\"" + name + "\":" + username + ":CLI::"+password+";");
			}
		} else {
			throwException("Unable to connect");
		}
	}

	protected void stage8() throws NodeException {
		if (loginFailure || loggedIn) return;
		if (waitfor(new String[]{"CLI COMPLD", "CLI DENY"}, 10)) {
			if (lastResponse.indexOf("CLI COMPLD") != -1) {
				waitfor(";", 7);
				userActivated = true;
			} else if (lastResponse.indexOf("CLI DENY") != -1) {
				waitfor(";", 7);
				loggedIn();
				controller.term.printlnerror("WARNING: Unable to activate user.");
			} else {
				throwException("Unable to activate user");
			}
		} else {
			throwException("Failed to receive acknowledgement from ACT-USER command.");
		}
	}

	protected void stage9() throws NodeException {
		loggedIn();
		String swVer = getSwVer();
		try {
			softwareVersion = Integer.parseInt(swVer);
		} catch (NumberFormatException nfe) { // leave default
		}
	}
	
    /** Wait for it. */
    public boolean checkForNextPrompt(MutableString responseLine)
		throws NodeFailedException
    {
	    try {
			// A prompt is recognized only when no input is waiting, more than two lines have
			// arrived, and the line starts with ';' or is '<' followed by whitespace.
			if(in.available()==0 &&
				(numberOfResponseLines>2 && (responseLine.startsWith(";") ||
				  									responseLine.toString().matches(
														"<\\s+"))))
				return true;
		} catch(IOException exc){exc.printStackTrace();}

		return false;
    }

	public void postMorphSetup() throws NodeFailedException {
		super.postMorphSetup();

		// set tid so we don't have to scrape
		String tid = getTid();
		if (tid != null) {
			setName(tid);
		}

		// Activates the user if the login did not, allowing a wait of only 2; no reply at all
		// raises NodeFailedException.
		if (!userActivated) {
			// activate user so we don't have to do it later
			send("ACT-USER:\"" + name + "\":" + username + ":CLI::"+password+";");
			if (!waitfor(new String[]{"CLI COMPLD", "CLI DENY"}, 2)) {
				throw new NodeFailedException("TL1 is slow or not responding.");
			}
			if (lastResponse.indexOf("CLI COMPLD") != -1) {
				userActivated = true;
			} else if (lastResponse.indexOf("CLI DENY") != -1) {
				controller.term.printlnerror("WARNING: Unable to activate user.");
			}
		}
	}

	/**
	 * Probes for a TL1 debug port, then a debug port, then a different TID, morphing to the first
	 * one found; any NodeFailedException yields false.
	 */
	protected boolean performSwitch() {
		try {
			// see if there are any TL1 debug ports
			if(waitfor(new String[]{"\377\377", "> ", ": "}, 2, true)) {
				Node foundNode = findLasttl1MorphNode();
				return morphToNewDebugNode(foundNode);
			}

			// use separate send to make sure return is sent first
			super.send(' ');
			super.send('\n');

			// see if there are any debug ports
			if(waitfor(new String[]{ "Main Menu:", "Command not found.", "Not a valid command - try again", ": ", "$", "> "}, 2, true)) {
				// connect to most recently opened debug node
				Node foundNode = findLastdebugMorphNode();
				if (foundNode == null) {
					foundNode = findFirstdebugMorphNode();
				}
				return morph(foundNode);
			}

			super.send(";");
			if (!waitfor(new String[]{"< ", ";"}, 2)) return false;
			String tid = getTid();
			// A TID that differs from the current name means the session now reaches another node.
			if(tid != null && !tid.equals(name)) {
				Node foundNode = findtl1MorphNode(tid);
				return morph(foundNode);
			}
		} catch (NodeFailedException nfe) {
			// do nothing
		}
		return false;
	}

	public void logout()
	{
		if (loggedIn) {
			// CANC-USER is sent only when this node has no morphParent; hangup follows in both
			// cases.
			if (morphParent == null) {
				try {
					send("CANC-USER:\"" + name + "\":" + username + ":CLI;");
					waitfor(new String[]{"CLI COMPLD", "CLI DENY"}, 7);
				} catch (NodeFailedException nfe) {}
			}
			loggedIn = false;
			try {Thread.sleep(500);} catch (InterruptedException ex) {}
			hangup();
		}
	}
}
