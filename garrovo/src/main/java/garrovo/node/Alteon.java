/*
 * Drives an Alteon menu-driven command line through Node: staged login, prompt parsing into the
 * current menu name, paging prompts, logout, node-tree browsing and collection of map details.
 * Login runs to stage 9. Stages 1–5 use proxyConnect, 6 dials (with SSH it calls loggedIn() at
 * once, and stage 7 is then skipped), 7 answers the login and password prompts, 8 works through
 * notices until "Main#", and 9 sets infoString to "Main". parseForHyperlinks and parsePrompt share
 * hyperlinkMode: a "Menu]" header turns it on and each parsed prompt turns it off.
 * collectMapDetails is a step machine on detailStep: steps 0 and 2 send an info command, and steps
 * 1 and 3 parse the output into IpPort and MacAddress entries.
 */
package garrovo.node;

import garrovo.NodeTreeLeaf;
import garrovo.map.IpPort;
import garrovo.map.MacAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides capability to access an alteon.
 */
public class Alteon extends Node { //inherit class Node

	/**
	 * When false, parseForHyperlinks returns its input unchanged.
	 */
	boolean processHyperlinks = true;
	/**
	 * Turned on when text contains "Menu]" and turned off by parsePrompt. Menu lines that arrive
	 * in later chunks, up to the next prompt, are therefore still rebuilt.
	 */
	boolean hyperlinkMode = false;

	public Alteon(){
		commandFinishedString = new String[]{"%", "# " };
		loginStages = 9;
	}

	public boolean isSSHCapable(){ return true; }

	public void setNodeInfo(NodeInfo ni){
		super.setNodeInfo(ni);
		sshModeForNode = ni.bool1;
		sshMode = sshModeForNode;
	}

	public void stagedLogin(int stage) throws NodeException{
		// After loginFailure is set, every later stage does nothing.
		if (!loginFailure){
			if (stage<=5 && proxy!=null) proxyConnect(stage);
			switch (stage){
				case 6:
					if (address==null || password == null)
						throwException("Unknown login details");
					else{
						if (proxy==null && !call(address,sshMode)){
							loginFailure = true;
							throwException("Unable to connect");
						}
						else{
							called = true;
							if (sshMode) loggedIn(); // no real login for ssh
						}
					}
					break;
				case 7:
					if(!loginFailure && !loggedIn){
						// Matching "ogin:" and "assword:" covers either capitalisation. If the
						// device asks for the password first, only the password is sent.
						if (waitfor(new String[]{"ogin:", "assword:"}, 7)){
							waitforSilencePeriod(50);
							interruptionBuffer = null;
							if(lastResponse.indexOf("ogin:")!= -1){
								send(username);
								if(waitfor("assword:",7)){
									waitforSilencePeriod(50);
									interruptionBuffer = null;
									send(password);
								}
								else throwException("Unable to connect");
							}
							else
								send(password);
						}
						else throwException("Unable to connect");
					}
					break;
				case 8:
					if (!loginFailure){
						boolean done = false;
						while (!done) {
							// Each pass handles one notice. "Confirm" and "ill other sessions" are
							// printed and answered with an empty line, "incorrect" aborts the
							// login, and a timeout aborts with "Unrecognized response". The loop
							// ends only when "Main#" is seen.
							if (waitfor(new String[]{"Main#", "Confirm", "incorrect", "ill other sessions"}, 7)){
								if (lastResponse.indexOf("Main#") != -1){
									printMenuIfFirstConnecting();
									send("lines 0");
									done = true;
								}
								if (lastResponse.indexOf("Confirm") != -1){ // proceed if there are pending config changes
									if (lastResponse.indexOf("changes pending") != -1) {
										if (responsePrinter != null) {
											responsePrinter.println("Note: There are pending changes on " + name + ".");
										}
									}
										else{
                                                                                        if (responsePrinter != null) {
											responsePrinter.println("Note from " + name + ":");
                                                                                        // The note printed runs from a dashed divider, or
                                                                                        // from the start of the text if there is none, up to
                                                                                        // "Confirm".
                                                                                        if (lastResponse.indexOf("----------") != -1)
                                                                                                responsePrinter.print(lastResponse.substring(lastResponse.indexOf("----------"),
                                                                                                                lastResponse.indexOf("Confirm")), true);
                                                                                        else
											responsePrinter.print(lastResponse.substring(0, lastResponse.indexOf("Confirm")), true);
                                                                                        }

                                                                        }
									send("");
								}
								if (lastResponse.indexOf("incorrect") != -1){
									throwException("Invalid login");
								}
								if (lastResponse.indexOf("ill other sessions") != -1){ // proceed if non-fatal error
									int start = 0;
									if (lastResponse.indexOf("WARNING") != -1)
										start = lastResponse.indexOf("WARNING");
									// The minus one drops the "K" or "k" of "Kill". For example,
									// "WARNING: busy\nKill other sessions" prints "WARNING:
									// busy\n", and nothing is printed if end is not past start.
									int end = lastResponse.indexOf("ill other sessions")-1;
									if (end > start)
										if (responsePrinter != null)
											responsePrinter.print("Note from " + name + ": " + lastResponse.substring(start, end), true);
									// Waits briefly for the question's ':' before answering it
									// with an empty line.
									waitfor(":",1);
									send("");
								}
							}
							else
								throwException("Unrecognized response after login");
						}
					}
					break;
				case 9:
					if (!loginFailure){
						waitfor("Main#",7);
						infoString="Main"; // => global
						loggedIn();
					}
					break;
			}
		}
	}

	private void printMenuIfFirstConnecting(){
		// if this is the first node in a serial string to see the alteon firmware version...
		boolean firstConnectingAlteon = true;
		// Walks back along the chain of previous nodes. If an earlier Alteon is connected but not
		// yet logged in, this node does not print the menu.
		for (Node searchNode = previousNode; searchNode!=null; searchNode=searchNode.previousNode)
			if (searchNode.nodeType == NodeTypeInterface.ALTEON
					&& !searchNode.loggedIn
					&& (searchNode.socket != null && searchNode.socket.isConnected()))
				firstConnectingAlteon = false;
		if (firstConnectingAlteon
				&& lastResponse.indexOf("[Main") != -1 // print the menu
				&& lastResponse.lastIndexOf("\n>>") > lastResponse.indexOf("[Main")){

			// The menu text runs from "[Main" to the last "\n>>", and is printed only when that
			// marker comes after "[Main".
			String menu = parseForHyperlinks(lastResponse.substring(lastResponse.indexOf("[Main"),
					lastResponse.lastIndexOf("\n>>")).trim());
			if (responsePrinter != null)
				responsePrinter.print(menu, true);
		}
	}

	public void parsePrompt(String s){
          // For ">> Main# ", the text between ">> " and '#' gives "Main". For a name such as
          // "Layer 4 - Real Server 1", only the part after " - ", "Real Server 1", is kept.
          // Without ">> ", the name is taken from index 3 up to '#'. A prompt without '#' sets
          // infoString to null.
          if (s.indexOf('#') !=-1){
            if (s.indexOf(">> ")!=-1)
		infoString = s.substring(s.indexOf(">> ")+3, s.indexOf('#')).trim();
	    else
		infoString = s.substring(3,s.indexOf('#'));
            if (infoString.indexOf(" - ")!=-1)
                infoString = infoString.substring(infoString.indexOf(" - ") + 3).trim();
          }
          else
		infoString = null;
		hyperlinkMode = false;
	}

	public boolean checkForNextPrompt(MutableString s){
		// A prompt needs both ">>" and "# ".
		if (s.indexOf(">>")!=-1 && s.indexOf("# ")!=-1)
			return true;
		else if (morphParent!=null && s.indexOf("Closed connection.")!=-1){
			morphParent.nextNode=nextNode;
			morphParent.previousNode=previousNode;
			morphParent.morphChild=null;
			try{waitforSilencePeriod(50);}catch(NodeFailedException e){}
			demorphing = true;
			return true;
		}
		return false;
	}

	public String parseForHyperlinks(String s){ // convert table choices (format: "<Word1> <Word2> something\n") to hyperlinks
		if (s != null && processHyperlinks) try {
			if (s.indexOf("Menu]")!=-1)
				hyperlinkMode = true;
			// Text is rebuilt only while hyperlinkMode is on. Otherwise it is returned as it came.
			if (hyperlinkMode==false)
				return s;

			String space = " ";
			StringBuffer result = new StringBuffer();
			BufferedReader lines = new BufferedReader(new StringReader(s));
			try {
				String line="";
				// ready() stays true on a StringReader, so the loop actually ends when readLine
				// returns null.
				while (lines.ready() && line != null) {
					line = lines.readLine();
					if (line != null)
						if (!line.startsWith("      ")) // only convert "parameter" lines
							result.append(line+"\n"); // append this line
						else {
							// Lines indented by six or more spaces are reassembled word by word
							// from a split on single spaces, and every piece is followed by a
							// space. Other lines are copied as they are.
							String [] splits = line.split(" ");
							boolean firstWord = true;
							for (int i = 0; i < splits.length; i++) {
								if (splits[i].length() > 0)
									if (firstWord){
										firstWord = false;
										result.append("");
										result.append(splits[i]);
										result.append("");
									}
									else
										result.append(splits[i]);
								result.append(space);
							}
							result.append("\n");

						}
				}
			} catch (IOException e) {}
			return result.toString();
		} catch (Exception e){
			e.printStackTrace();
			return s;
		}
		return s;
	}

	public void logout(){
            if (loggedIn){
		send("exit");
		int passes = 0;
		boolean done = false;
		try {
			// Each "Confirm exit" is answered with an empty line. The loop stops on "terminated",
			// on a timeout, or after four waits.
			while (!done && passes <4) {
				if (waitfor(new String[]{"terminated", "Confirm exit"}, 7))
					if (lastResponse.indexOf("Confirm exit")!=-1)
						send("");
					else
						done = true;
				else
					done = true;
				passes++;
                        }
		} catch (NodeFailedException exc) {}
		loggedIn=false;
		// A morphed node also logs out its morphParent before hanging up.
		if (morphParent!=null)
			morphParent.logout();
		hangup();
            }
	}

	/**
	 * A line starting with "Enter" that contains ") " is a selection question.
	 */
	public boolean checkForResponseFlush(MutableString s){return (s.startsWith("Enter") && s.indexOf(") ") != -1);}

	//methods for node tree
	public boolean isNodeTreeSupported(){ return true; }
	public boolean allowsExtendedSyntax(String treeBranch){return true; }
	public Object [] getTreeBranch(String request){
		Vector leaves = new Vector();
		try{
			String originalInfoString = infoString;
			// The listing is bracketed by pushd and popd, and the output of pushd is discarded.
			send("pushd");
			while(readResponseLine(7) != null){} // ignore the response
			// "cfg l3" becomes "/cfg/l3", and a leading '/' is added if missing.
			request = request.replace(' ','/');
			if (!request.trim().startsWith("/"))
				request = "/"+request;

			send(request);
			String s;
			NodeTreeLeaf newLeaf;
			StringTokenizer tokens;
			lastResponse.clear();
			while ((s = readResponseLine(7)) != null){
				tokens = new StringTokenizer(s.trim(), " ");
				// A selection question that appears in the listing is answered with "1".
				if (s.startsWith("Enter") && s.indexOf(") ") != -1){
					send("1");
				}
				// Each entry line, indented by one to seven spaces, gives a leaf. The first token
				// is the label, the second is skipped and the rest of the line is the tooltip.
				// Lines that do not mention "menu" are leaves without children.
				if (s.startsWith(" ") && !s.startsWith("        ")){
					newLeaf = new NodeTreeLeaf();
					newLeaf.label = tokens.nextToken();
					tokens.nextElement(); // skip
					newLeaf.toolTip = tokens.nextToken("\n").trim();
					if (s.toLowerCase().indexOf("menu")==-1)
						newLeaf.noChildren=true;
					if (newLeaf.label.length() > 0 && newLeaf.label.indexOf('<') == -1) // can't handle variables, too many to count on
						leaves.add(newLeaf);
				}
			}
			send("popd");
			lastResponse.clear();
			while ((s = readResponseLine(7)) != null){
				// After popd, a selection question is answered with the last word of the
				// infoString saved before the listing began.
				if (s.startsWith("Enter") && s.indexOf(") ") != -1 && originalInfoString.indexOf(' ') != -1)
					send(originalInfoString.substring(originalInfoString.lastIndexOf(' ')+1));
			}
			Collections.sort(leaves);
		} catch (NodeException e){}
		return leaves.toArray();
	}
	public String getTreeCommand(String s) {
		if (!s.startsWith("/"))
			s = "/"+s;
		// "cfg l3" becomes "/cfg/l3".
		return s.replace(' ','/');
	}
	public String[] getTreeCommands(){	return null; }


	//detail collection
	public boolean collectMapDetails(Vector mapDetails){
		// Stays -1, so detailStep simply advances by one on each call.
		int nextDetailStep = -1;
		// When gettingDetails is off, detailStep is reset to 0 for the next run.
		if (!gettingDetails){
			detailStep = 0;
			return false;
		}

		switch(detailStep) {
			case 0: // ip info
				send("/info/ip");
				break;
			case 1:
				String s;
				String macAddress = null;
				String foundAddress = null;
				String foundMask = null;
				boolean parsingInterfaceInfo = false;
				try{
					while((s = readResponseLine(7)) != null){
						// looking for the ip interface info, looks like
						//	IP Interface information:
						//intf0:  IP address: 10.140.1.240      IP mask: 255.255.255.0
						//	broadcast: 10.140.1.255       vlan: 244
						//(Default gateway)
						if (s.indexOf("Default gateway")!=-1 || s.trim().length() == 0)
							parsingInterfaceInfo=false;
						// Interface lines are read only between the "Interface information" header
						// and a blank line or "Default gateway". The flag is set after this check,
						// so the header line itself is not parsed.
						if (parsingInterfaceInfo) {
							try {
								StringTokenizer tok = new StringTokenizer(s);
								tok.nextToken(); // skip intfXX:
								while (!tok.nextToken().equals("address:")); // skip "IP address:"
								foundAddress = tok.nextToken(); // get IP address
								while (!tok.nextToken().equals("mask:")); // skip "IP mask:"
								foundMask = tok.nextToken(); // get mask

								if (foundAddress.length() > 0 && foundMask.length() > 0) {
									IpPort ipp = new IpPort(name, foundAddress, foundMask);
									mapDetails.add(ipp);
								}
							} catch (NoSuchElementException e){}
						}
						if (s.indexOf("Interface information")!=-1)
							parsingInterfaceInfo=true;
					}
				} catch (NodeFailedException e){
					// could be a timeout - stop collecting details
					gettingDetails=false;
				}
				break;
			case 2: // dump the ARP tables
				send("/info/arp/dump");
				break;
			case 3:
				try {
					// The column header of the ARP dump is discarded.
					readResponseLine(7); // read the "MAC Address        IP Address       VLAN Port"
					while((s = readResponseLine(7)) != null){
						// looking for ARP info, which looks like
						//00:0f:f7:0f:ed:00             0.0.0.1    1   EMPTY
						//00:1d:45:55:50:00        10.140.3.132   255   DISABLED
						//00:b0:d0:56:c5:ff        10.140.3.134   133   EMPTY
						//00:c0:9f:fd:b1:81        10.140.3.133   133   3
						//0.0.0.1 vlan 1 0.0.0.1 vlan 2
						if (s.indexOf(':')!=s.lastIndexOf(':')) {
							try{
								String entryAddress = null;
								StringTokenizer tokens = new StringTokenizer(s.trim());
								// look for colons, indicates MAC address, usually first field
								for(macAddress=tokens.nextToken(); macAddress.indexOf(':')==-1; macAddress=tokens.nextToken());
								entryAddress=tokens.nextToken(); // IP address follows the MAC
								int vlan= -1;
								try{
									vlan = Integer.parseInt(tokens.nextToken());
								}catch (NumberFormatException e){}
								String port = s.trim().substring(s.trim().lastIndexOf(' ')+1); // port info is at end
								if(port.equalsIgnoreCase("empty")) port = "";
								if(port.length() != 0) { // verbose ARP dump, could carry non-local entries we're not interested in
									MacAddress entry = new MacAddress(name,macAddress,port);
									entry.knownLocalIP=entryAddress;
									entry.status = 0;
									entry.vlan = vlan;
									mapDetails.add(entry);
								}
							} catch (NoSuchElementException e){}
						}
					}
				} catch (NodeFailedException e){
					// could be a timeout - stop collecting details
					gettingDetails=false;
				}
				break;
			// Step 4 and above end the collection.
			default:
				gettingDetails=false;
				break;
		}
		if (nextDetailStep == -1)
			detailStep++;
		else
			detailStep = nextDetailStep;
		// The return value reports whether collection is still going on.
		return gettingDetails;
	}

	public boolean isLogoutCommand(String command){
		// Only the exact words "exit" and "quit" count as logout commands.
		return (command.equals("exit") || command.equals("quit"));
	}
}
