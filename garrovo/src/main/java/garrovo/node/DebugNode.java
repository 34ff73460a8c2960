/*
 * Decides when a debug shell is ready for input by matching each output line against built-in and
 * user-configured prompt patterns, and stores the matched prompt text as the info string. From the
 * same lines it also tracks telnet hops, challenge prompts and logout messages. The constructor
 * first copies a default prompts XML file from the class resources if none exists on disk, then
 * parses it with SAX to fill the two static user-defined lists. Login runs through stagedLogin
 * stages 6 to 8 (call, wait for a banner, answer a challenge). checkForNextPrompt is the per-line
 * hook that feeds the state updaters; a detected telnet connection morphs into a TL1 or debug node
 * depending on the captured port.
 */
package garrovo.node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

abstract public class DebugNode extends OPTera
{
	static final Pattern telnetPrompt = Pattern.compile("Remote IP Address/NE name and Port in Format \\[xxx\\.xxx\\.xxx\\.xxx:xxxxx\\]:\\s");
	static final Pattern telnetTryingMessage = Pattern.compile("Trying\\s(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\.\\.\\.");
	static final Pattern telnetMessage = Pattern.compile("Telnet connection in progress\\.\\s+Please wait\\.\\.\\.");
	static final Pattern telnetConnect = Pattern.compile("Connecting to\\s(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})(:\\d)?");
	static final Pattern telnetConnectedPattern = Pattern.compile("Connected\\sto\\s(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\.");
	static final Pattern addressAndPort = Pattern.compile("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}):(23|8888|10001|10010|1010)");

	/**
	 * These four flags advance attempt, pending, connecting, connected as telnet output is seen,
	 * and are cleared together either on "terminated" or after a morph.
	 */
	boolean telnetAttempt = false;
	boolean telnetPending = false;
	boolean telnetConnecting = false;
	boolean telnetConnected = false;
	
	String telnetInformation = ""; 
	String portString = "";
	String addressString = "";
	
	/**
	 * Group 1 captures exactly eight word characters following "Challenge is:".
	 */
	Pattern challengePrompt = Pattern.compile("Challenge is:\\s+(\\w{8})");
	Pattern responsePrompt = Pattern.compile("Response:\\s+");
	boolean challengeAttempt = false;
	String challenge = "";
	
	/**
	 * The first alternative captures group 1 after "----> "; the second captures a path in group
	 * 3, so "----/a/b>" gives "/a/b" and a bare "---->" matches with an empty group 3.
	 */
	Pattern monPromptPattern = Pattern.compile("---->\\s+(\\w+:[A-Z0-9]+\\.[A-Z0-9+]{2,4}(/\\w+)*)>|----((/\\w+)*)>");
	/**
	 * "FLARe>" yields group 1 "FLARe", and "FLARe_x>" yields "FLARe_x".
	 */
	Pattern flarePromptPattern = Pattern.compile("(FLARe((\\s|_)\\w+)?)>");
	static Pattern yesNoPromptPattern = Pattern.compile("This will (remove |delete )[a-zA-Z_0-9.]+\\s*\\w*. Continue \\(Y/N\\)?");
	// An iPT doesn't show it's context in the prompt statement.
	static Pattern iptPromptPattern = Pattern.compile("Enter the slot of the iPT card \\[3-10\\]:\\s+");
	
	/**
	 * Each pattern wraps the prompt text in group 1, which becomes the info string; they are tried
	 * in array order and the first match wins.
	 */
	static Pattern[] knownDebugPromptPatterns = new Pattern[] {
		Pattern.compile("(Please enter your selection:)\\s+"),
		Pattern.compile("(This will cause a processor reset. Continue \\(Y/N\\)>)\\s+"),
		Pattern.compile("(is/oos/query>)\\s+"),
		Pattern.compile("(\\[faults\\]/\\[traps\\]/\\[all\\]>)\\s+"),
		Pattern.compile("(All flight records will be removed. Continue  \\[yes/no\\]>)\\s+"),
		Pattern.compile("(amid>)\\s+"),
		Pattern.compile("(DependentLabel \\(hex\\)>)\\s+"),
		Pattern.compile("(Label \\(hex\\)>)\\s+"),
		Pattern.compile("(mask>)\\s+"),
		Pattern.compile("(Enter the expression \\(or=\\|, and=&, not=#, xor=\\^, eox=\\* \\)>)\\s+"),
		Pattern.compile("([a-zA-Z_0-9./]+#\\s)"),
		Pattern.compile("(Ending at buffer number \\(0-\\d+\\)>)\\s+"),
		Pattern.compile("(0 - LSAs by Advertising router_id,  1- ALL LSAs:>)\\s+")
	};
	
	static String PATTERN_XML_ATTRIBUTE = "pattern";
	static String STRING_XML_ATTRIBUTE = "string";
	
	/**
	 * These lists are filled by XMLParser and shared by all instances; they are consulted only
	 * after every built-in pattern has failed.
	 */
	static Vector userDefinedDebugPromptPatterns = new Vector();
	static Vector userDefinedDebugPromptStrings = new Vector();
	
	/**
	 * Relative path, resolved against the process working directory.
	 */
	static String DEBUG_PROMPTS_XML_DOCUMENT = "./Data/debugprompts.xml";
	

	public DebugNode ()
	{
		// Creation must run before loading, so that a first run parses the freshly copied default
		// file.
		createDebugPromptsXMLDocument();
		loadDebugPrompts();
		
		// Stages 6 to 8 are handled here, and lower stages go to proxyConnect when a proxy is set.
		loginStages = 9;
		commandFinishedString = new String[] {"> ", "$ ", "---->"};
		infoString = "debug";
	}

	// if not there, copy the default document from the jar.
	private static void createDebugPromptsXMLDocument()
	{
		// Any failure during the copy is swallowed, and loadDebugPrompts then silently leaves the
		// user-defined lists as they are.
		File debugPromptsXMLDocument = new File(DEBUG_PROMPTS_XML_DOCUMENT);

		if(!debugPromptsXMLDocument.exists())
		{
			InputStream resourceStream = DebugNode.class.getResourceAsStream("/garrovo/node/debugprompts.xml");
			try
			{
				FileOutputStream output = new FileOutputStream(debugPromptsXMLDocument);
				// The resource is copied in chunks until the end of the stream is reached.
				byte[] buffer = new byte[4096];
				int count;
				// The copy loop ends when read returns -1 at the end of the resource.
				while ((count = resourceStream.read(buffer)) != -1)
					output.write(buffer, 0, count);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	private static void loadDebugPrompts()
	{
		try
		{
			// Namespace awareness is turned on so that attributes.getLocalName in XMLParser
			// returns the bare attribute name.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// External general entities, external parameter entities and external DTD loading are
			// switched off, so only the file's own content is parsed.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();

			xmlReader.setContentHandler(new XMLParser());
			
			// Parse errors are ignored; attributes from elements read before an error stay in the
			// lists.
			xmlReader.parse(new InputSource(new FileInputStream(DEBUG_PROMPTS_XML_DOCUMENT)));
		}
		catch (Exception e)
		{
			//Don't care
		}
	}
	
	/**
	 * Routes special commands: a "send break" prefix calls sendBreak(); "switch" or the SWITCH
	 * character sends SWITCH; "return" or the BREAK character sends BREAK; anything else goes to
	 * the superclass.
	 */
	public void send() 
	{
		if (currentCommand.startsWith("send break"))
			sendBreak();
		else if (currentCommand.equals("switch") || currentCommand.equals(Character.toString(SWITCH)))
			sendBreak(SWITCH);
		else if (currentCommand.equals("return") || currentCommand.equals(Character.toString(BREAK)))
			sendBreak(BREAK);
		else 
			super.send();

		// Newline mode is restored after every send, so a no-newline state set by a yes/no prompt
		// applies to one command only.
		if (sendWithNewline == false)
			setSendWithNewline(true);
	}

	public void send(char c)
	{
		// BREAK and SWITCH characters are stored as currentCommand so that send() treats them the
		// same as the spelled-out words.
		if (c == BREAK || c == SWITCH)
		{
			currentCommand = Character.toString(c);
			send();
		}
		else
			super.send(c);
	}

	protected boolean performSwitch()
	{
		boolean morphed = false;
		
		try 
		{
			// Calls the superclass send directly, so the ";" skips this class's break and switch
			// routing.
			super.send(";");
				
			// Waits up to 2 for "< " or ";", then morphs into the TL1 node found by the current
			// tid; returns false if no match is seen or the node fails.
			if (waitfor(new String[] {"< ", ";"}, 2))
			{
				String tid = getTid();
				Node foundNode = findtl1MorphNode(tid);
				morphed = morph(foundNode);				
			}
		} 
		catch (NodeFailedException nfe)
		{
		}

		return morphed;
	}

	public void stagedLogin(int stage) throws NodeException
	{			
		// Stages 5 and below go to proxyConnect only when a proxy exists, and stages 6 to 8 then
		// run in every case.
		if (stage <= 5 && proxy != null)
			proxyConnect(stage);
		
		switch(stage)
		{
			case 6:
				stage6();
				break;
			case 7:
				stage7();
				break;
			case 8:
				stage8();
				break;
			default:
				break;
		}
	}

	protected void stage6() throws NodeException
	{
		printPortTypeMessage();
		
		// The called flag keeps a retried stage 6 from dialling twice; with a proxy the connection
		// already exists, so the flag is simply set.
		if (!loggedIn && !called)
		{
			if (address != null && username != null && password != null)
			{				
				// Newline is switched off only around the call and restored right after it.
				setSendWithNewline(false);
				
				if (proxy == null)
				{
					if (!call(address, sshMode))
					{
						loginFailure = true;
						throwException("Unable to call " + address);
					}
					else
						called = true;
				}
				else
					called = true;

				setSendWithNewline(true);
			}
			else
				throwException("Not enough information to login.");
		}
	}

	protected void stage7() throws NodeException
	{
		if (!loginFailure && !loggedIn)
		{
			// Any one of these markers within the wait counts as connected and lets stage 8
			// proceed.
			if (waitfor(new String[] {"\u00ff\u00ff", "Restricted tools -", "----> ", "-------------------------------------------"}, 7))
				loggingIn = true;
			else
				throwException("Unable to connect");
		}
	}

	protected void stage8() throws NodeException
	{
		// loggingIn is set only by stage 7, so stage 8 fails unless stage 7 succeeded.
		if (loggingIn)
		{
			challengeResponseHandler();
			loggedIn();
		}
		else
			throwException("Unable to connect");
	}	
	
	protected void challengeResponseHandler() throws NodeException 
	{
		boolean beingChallenged = false;
		// Output from "Challenge is: " through "Response: " is gathered into one buffer so the
		// eight-character challenge can be found even when it arrives across two waits.
		StringBuffer challengeResponse = new StringBuffer();

		if (waitfor(new String[] {"Challenge is: "}, 2))
		{
			challengeResponse.append(lastResponse);
			beingChallenged = true;
		}

		if (beingChallenged)
		{
			if (waitfor(new String[] {"Response: "}, 2))
			{
				challengeResponse.append(lastResponse);
				Matcher challengePromptMatcher = challengePrompt.matcher(challengeResponse);

				if (challengePromptMatcher.find())
				{
					// The pattern has one group, so challenge is set whenever find succeeds.
					if (challengePromptMatcher.groupCount() == 1)
					{
						challenge = challengePromptMatcher.group(1);
					}

					try
					{
						CRStr cr = CRStr.getInstance(this);
						String response = cr.getChallengeResponse(challenge);
						send(response);
					}
					catch (NoSuchAlgorithmException e)
					{
						// Without the hash algorithm, the gathered challenge text is echoed to the
						// CLI so the user can answer it by hand.
						controller.term.printlnerror("WARNING: " + e.getMessage());
						controller.term.println();
						controller.cli.print(challengeResponse.toString());
					}
				}
			}

			// If "Invalid password" appears within 2, the computed response was rejected and login
			// aborts.
			if (waitfor(new String[] {"Invalid password"}, 2))
			{
				throwException("Failed to calculate response to challenge.");
			}
		}
	}
	
	public void logout()
	{
		if (loggedIn == true)
		{
			// The flag is cleared before the pause, so a second logout call during the 500 ms
			// sleep does not hang up again.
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

	public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException
	{
		try
		{
			String s = responseLine.toString();
			
			// Prompts count only when no more bytes are waiting, so prompt-like text in the middle
			// of output is not taken as the end; a found prompt skips the state updates for that
			// line.
			if((in.available() == 0) && checkForNextDebugPrompt(s))
				return true;
			
			updateTelnetState(s);
			updateChallengeState(s);
			updateLogoutState(s);
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
		}
		
		return false;
	}

	protected boolean checkForNextDebugPrompt(String responseLine)
	{
		// Checks run in a fixed order and the first match sets the info string: monitor, FLARe,
		// bare "> " or "$", yes/no, iPT, built-in list, user patterns, user strings.
		boolean found = false;
		
		Matcher monMatcher = monPromptPattern.matcher(responseLine);
		Matcher flareMatcher = flarePromptPattern.matcher(responseLine);
		Matcher yesNoPromptMatcher = yesNoPromptPattern.matcher(responseLine);
		Matcher iptPromptMatcher = iptPromptPattern.matcher(responseLine);
		
		if (monMatcher.find())
		{	
			found = true;
			if (monMatcher.groupCount() > 0)
			{
				if (monMatcher.group(1) != null && !"".equals(monMatcher.group(1)))
	 				setInfoString(monMatcher.group(1));
				else if (monMatcher.group(3) != null && !"".equals(monMatcher.group(3)))
					setInfoString(monMatcher.group(3));
				else
					setInfoString("debug");
			}
		}
		else if (flareMatcher.find())
		{
			found = true;
			
			if (flareMatcher.groupCount() > 0)
				setInfoString(flareMatcher.group(1));
		}
		else if (responseLine.matches("> ") || responseLine.startsWith("$"))
		{
			found = true;
			setInfoString("debug");
		}
		else if (yesNoPromptMatcher.find())
		{
			found = true;
			setInfoString(yesNoPromptMatcher.group());
			// Yes/no prompts take a single-character answer, so the next send goes without a
			// newline.
			setSendWithNewline(false);
		}
		else if (iptPromptMatcher.find())
		{
			found = true;
			// Group 0 is the whole match, because this pattern has no capture group.
			if(iptPromptMatcher.groupCount() >= 0)
				setInfoString(iptPromptMatcher.group(0));
		}
		else
			found = checkForKnownDebugPrompts(responseLine)
			|| checkForUserDefinedDebugPromptPatterns(responseLine)
			|| checkForUserdefinedDebugPromptStrings(responseLine);
		
		return found;
	}
	
	private boolean checkForKnownDebugPrompts(String responseLine)
	{
		boolean found = false;
		
		for(int i=0; i<knownDebugPromptPatterns.length; i++)
		{	
			Matcher debugPatternMatcher = knownDebugPromptPatterns[i].matcher(responseLine);
			
			if(debugPatternMatcher.find())
			{
				found = true;
				
				if(debugPatternMatcher.groupCount() >= 1)
					setInfoString(debugPatternMatcher.group(1));
				
				break;
			}
		}
		
		return found;
	}
	
	private boolean checkForUserDefinedDebugPromptPatterns(String responseLine)
	{
		boolean found = false;
		
		// Elements that are not Patterns throw ClassCastException, which is caught, and the next
		// element is tried.
		Iterator i = userDefinedDebugPromptPatterns.iterator();
		
		while(i.hasNext())
		{
			try
			{
				Matcher debugPatternMatcher = ((Pattern)i.next()).matcher(responseLine);
				
				if(debugPatternMatcher.find())
				{
					found = true;
					
					if(debugPatternMatcher.groupCount() >= 1)
						setInfoString(debugPatternMatcher.group(1));
					
					break;
				}
			}
			catch(ClassCastException cce)
			{
				//Don't worry about it -- the element was not a pattern
			}
		}
		
		return found;
	}
	
	private boolean checkForUserdefinedDebugPromptStrings(String responseLine)
	{
		boolean found = false;
		
		Iterator i = userDefinedDebugPromptStrings.iterator();
		
		while(i.hasNext())
		{
			try
			{
				String somePrompt = (String)i.next();
				
				// A plain substring test; the configured string itself, not the line, becomes the
				// info string.
				if(responseLine.indexOf(somePrompt) != -1)
				{
					found = true;
					setInfoString(somePrompt);
					break;
				}
			}
			catch(ClassCastException cce)
			{
				//Don't worry about it -- the element was not a string
			}
		}
		
		return found;
	}
	
	protected void updateTelnetState(String responseLine)
	{
		Matcher telnetPromptMatcher = telnetPrompt.matcher(responseLine);
		Matcher telnetTryingMatcher = telnetTryingMessage.matcher(responseLine);

		if (telnetPromptMatcher.find())
			telnetAttempt = true;

		if (telnetTryingMatcher.find())
			telnetPending = true;
		
		if (telnetAttempt)
		{
			Matcher telnetMessageMatcher = telnetMessage.matcher(responseLine);
			if (telnetMessageMatcher.find())
				telnetPending = true;
		}

		if (telnetPending)
		{
			Matcher telnetConnectMatcher = telnetConnect.matcher(responseLine);
			if (telnetConnectMatcher.find())
				telnetConnecting = true;

			Matcher telnetConnectedMatcher = telnetConnectedPattern.matcher(responseLine);
			if (telnetConnectedMatcher.find())
				telnetConnected = true;
		}

		if (telnetConnecting)
		{
			Matcher addressAndPortMatcher = addressAndPort.matcher(responseLine);

			if (addressAndPortMatcher.find())
			{
				addressString = addressAndPortMatcher.group(1);
				portString = addressAndPortMatcher.group(2);
			}
		}
		
		// Once connecting, any line containing "<" or ">" is taken as the remote prompt.
		if ((telnetConnecting) && ((responseLine.indexOf("<") != -1) || ((responseLine.indexOf(">") != -1))))
		{
			telnetConnected = true;
		}
		
		// This runs after the connected check, so a line that both contains ">" and "terminated"
		// ends in a full reset and no morph.
		if ((telnetConnecting) && (responseLine.indexOf("terminated") != -1))
		{
			telnetAttempt = false;
			telnetPending = false;
			telnetConnecting = false;
			telnetConnected = false;
		}
		doMorphWhenRequired();
	}
	
	private void updateLogoutState(String responseLine)
	{
		try
		{
			// Only exact whole-line matches count: a user-ended telnet session returns to the
			// first debug node in the chain, and a closed remote host returns to the immediate
			// morphParent.
			if (responseLine.equals("==> Telnet session terminated by user."))
			{
				Node topDebugNode = findFirstdebugMorphNode();
				demorph(topDebugNode);
			}
			else if (responseLine.equals("Connection closed by foreign host."))
				demorph(morphParent);
		}
		catch (NodeFailedException nfe)
		{
			//Don't Care
		}
	}
	
	protected boolean createNewTL1Node()
	{
		try
		{
			// A failed morph is reported as false instead of an exception.
			return morph(106, -1);
		}
		catch (NodeFailedException nfe)
		{
			// Don't care
		}
		
		return false;
	}
	
	protected boolean createNewDebugNode()
	{
		try
		{
			return morph(116, -1);
		}
		catch (NodeFailedException nfe)
		{
			// Don't care
		}
		
		return false;
	}
	
	private void doMorphWhenRequired()
	{
		if (telnetConnected)
		{
			// An empty portString means no address:port line was captured, and it is treated like
			// ports 23 and 10001 (TL1); 8888, 10010 and 1010 give a debug node.
			if(portString == null) 
				portString = "";
			if ((portString.matches("")) || (portString.matches("10001")) || (portString.matches("23")))
				createNewTL1Node();
			else
				createNewDebugNode();

			// State is cleared whether or not the morph succeeded, but addressString is kept
			// because the new node's postMorphSetup reads it from its parent.
			telnetAttempt = false;
			telnetPending = false;
			telnetConnecting = false; 
			telnetConnected = false;
			portString = "";
			telnetInformation = "";
		}
	}
	
	public void postMorphSetup()
	{						
		morphPending = false;
		
		// A TL1 parent provides its name, else its address, else "UNKNOWN"; any other parent is
		// cast to DebugNode and gives the address captured from the telnet output.
		if(morphParent instanceof TL1Node)
		{
			if (morphParent.name.equals("") == false)
				setName(morphParent.name);
			else if (morphParent.address.equals("") == false)
				setName(morphParent.address);
			else
				setName("UNKNOWN");
		}
		else
		{
			setName(((DebugNode)morphParent).addressString);
		}
				
		// A morph whose login did not finish is not recorded as morphed.
		if (loggedIn == false)
			morphed = false;
	}
	
	protected void updateChallengeState(String responseLine) 
	{
		Matcher challengePromptMatcher = challengePrompt.matcher(responseLine);

		// challengeAttempt keeps a repeated challenge line from overwriting the challenge while an
		// answer is still pending.
		if (challengePromptMatcher.find() && !challengeAttempt) 
		{
			challengeAttempt = true;

			if (challengePromptMatcher.groupCount() == 1) 
				challenge = challengePromptMatcher.group(1);
		}

		if (challengeAttempt) 
		{
			Matcher responsePromptMatcher = responsePrompt.matcher(responseLine);

			if (responsePromptMatcher.find()) 
			{	
				try
				{
					CRStr cr = CRStr.getInstance(this);
					String response = cr.getChallengeResponse(challenge);
					
					send(response);
					
					try 
					{
						// After the answer, an ID prompt is answered with "clim"; every outcome,
						// including timeout or a missing algorithm, clears challengeAttempt so
						// each challenge is answered once.
						waitfor(new String[] {"Please enter your ID (max 4 characters): ", "Invalid password", "---->", ":"}, 2, true);
			
						if (lastResponse.indexOf("Please enter your ID (max 4 characters):") != -1) 
						{
							send("clim");
							
							challengeAttempt = false;
						}
						else if (lastResponse.indexOf("---->") != -1)
							challengeAttempt = false;
						else
							challengeAttempt = false;		
					} 
					catch (NodeFailedException nfe) 
					{
						challengeAttempt = false;
					}
				}
				catch(NoSuchAlgorithmException nsae)
				{
					challengeAttempt = false;
				}
			}
		}
	}

	public boolean commandInterceptionAllowed(String verb)
	{
		if(verb.equals("*"))
		{
			// For "* a * b" the split gives "", " a ", " b", so nameList becomes ["a", "b"].
			String[] verbObjects = controller.userCommand.split("\\*");
			Vector nameList = new Vector();

			for (int i = 0; i < verbObjects.length; i++)
			{
				if(!verbObjects[i].trim().equals(""))
					nameList.add(verbObjects[i].trim());
			}

			controller.options.findNodes(nameList, controller);

			// Any error reported while resolving the names blocks the command.
			if (controller.options.errorString.length() > 0)
				return false;
		}

		return true;
	}

	/**
	 * Element names are ignored: on any element, a "pattern" attribute is compiled into a Pattern
	 * and a "string" attribute is stored as is, and one element may carry both; a regex that does
	 * not compile is dropped.
	 */
	private static class XMLParser extends XMLFilterImpl
	{
		public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
		{
			for(int i=0; i < attributes.getLength(); i++)
			{
				if(attributes.getLocalName(i).equals(PATTERN_XML_ATTRIBUTE))
				{
					try
					{
						Pattern aPattern = Pattern.compile(attributes.getValue(i));
						userDefinedDebugPromptPatterns.add(aPattern);
					}
					catch(PatternSyntaxException pse)
					{
						//Don't worry about an individual error, the pattern was just bad
					}
				}
				
				if(attributes.getLocalName(i).equals(STRING_XML_ATTRIBUTE))
				{
					userDefinedDebugPromptStrings.add(attributes.getValue(i));
				}
			}
		}

		public void endElement(String namespaceURI, String localName, String qName) {}
	}
}
