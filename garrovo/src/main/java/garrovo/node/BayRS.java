package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;
import garrovo.map.IpPort;
import garrovo.map.MacAddress;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class BayRS extends Node {
	public boolean bccMode=false;
	public boolean configMode=false;
	private boolean passwordRequired=false;
	private boolean questionMarkPressed=false;

	boolean willLineMode=true;

	boolean processHyperlinks=true;
	boolean hyperlinkUsageMode=false;
	boolean hyperlinkMode=false;

	/**
	 * Constructor for BayRS
	 */
	public BayRS() {
		super();
		init();
	}

	/**
	 * Constructor for BayRS
	 */
	public BayRS(boolean requestedBccMode) {
		super();
		init();
		bccMode=requestedBccMode;
	}

	private void init() {
		loginStages=13;
		commandFinishedString=new String[]{"%","# "};
	}


	/**
	 * Send the current command to the Node
	 */
	public void send() {
		if (currentCommand!=null) {
			if (loggedIn && translator!=null) {
				currentCommand=translator.translate(nodeType, currentCommand);
			}

			try {
				lastResponse.clear();
			} catch (NullPointerException e){
				lastResponse=new MutableString();
			}
			numberOfResponseLines=0;

			if (currentCommand.indexOf('?')==-1) {
				//If there is no question mark we can just pass it as is.
				out.print(currentCommand);
				if (sendWithCRLF) {
					out.print('\r');
				}
				if (sendWithNewline) {
					out.print('\n');
				}
				out.flush();
				responsePending=true;
			} else {
				//returns help rather than syntax, so we send with no CR initially and
				//our waitfor call expects a newline
				out.print(currentCommand);
				out.flush();
				responsePending=true;
				try {
					if (!waitfor("\n", 1)) {
						out.println();
						out.flush();
					} else {
						questionMarkPressed=true;
					}
				} catch (NodeFailedException exc){
				}
			}
		}
	}

	/**
	 * Sends a string (included as a parameter) slowly, one character at a time.
	 */
	public void sendSlowly(String s) {
		if (s!=null) {
			if (loggedIn && translator!=null) {
				s=translator.translate(nodeType, s);
			}

			try {
				lastResponse.clear();
			} catch (NullPointerException e){
				lastResponse=new MutableString();
			}
			numberOfResponseLines=0;

			if (s.indexOf('?')==-1) {
				//If there is no question mark we can just pass it as is.
				char[] cmd=s.toCharArray();
				for (int i=0;i<cmd.length;i++) {
					out.print(cmd[i]);
					out.flush();
					try {
						Thread.sleep(200);
					} catch (Exception e){}
				}
				if (sendWithCRLF) {
					out.print('\r');
					out.flush();
					try {
						Thread.sleep(200);
					} catch (Exception e){}
				}
				if (sendWithNewline) {
					out.print('\n');
					out.flush();
					try {
						Thread.sleep(200);
					} catch (Exception e){}
				}
				responsePending=true;
			} else {
				//returns help rather than syntax, so we send with no CR initially and
				//our waitfor call expects a newline
				char[] cmd=s.toCharArray();
				for (int i=0;i<cmd.length;i++) {
					out.print(cmd[i]);
					out.flush();
					try {
						Thread.sleep(200);
					} catch (Exception e){}
				}
				out.flush();
				responsePending=true;
				try {
					if (!waitfor("\n", 1)) {
						out.println();
						out.flush();
					} else {
						questionMarkPressed=true;
					}
				} catch (NodeFailedException exc){
				}
			}
		}
	}

	public void parsePrompt(String fullString) throws NodeFailedException {
		if (fullString!=null && fullString.indexOf('#')!=-1) {
			promptChar='#';
			setInfoString(fullString.substring(0,fullString.indexOf('#')));
		} else {
			promptChar='>';
			if (fullString!=null && fullString.indexOf('>')!=-1) {
				setInfoString(fullString.substring(0,fullString.indexOf('>')));
			} else {
				setInfoString(null);
			}
		}
		if (infoString!=null && infoString.indexOf("")!=-1) {
			infoString="";
		}
		bccMode=infoString!=null;
		configMode=bccMode && infoString.indexOf("")==-1;
		if (questionMarkPressed) {
			questionMarkPressed=false;
			out.write(21);
			out.flush();
		}
		hyperlinkUsageMode=false;
		hyperlinkMode=false;
		autoFlushAllowed=true;
	}

	public boolean checkForNextPrompt(MutableString responseLine) {
		try {
			return (responseLine.compareTo(promptString)==0 ||
					(responseLine.indexOf("> ")!=-1 && responseLine.indexOf("-->")==-1 && responseLine.indexOf('<')==-1
							&& responseLine.indexOf("  ")==-1) || (responseLine.indexOf("# ")>0
									&& (responseLine.lastIndexOf(' ', responseLine.indexOf('#'))==-1 || (responseLine.indexOf('/')!=-1
											&& responseLine.indexOf("  ")==-1))) || responseLine.indexOf('#')>0 && in.available()==0 && responseLine.lastIndexOf(' ',responseLine.indexOf('#'))==-1);
		} catch (IOException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
	}


	public boolean commandInterceptionAllowed(String verb) {
		if (verb.compareToIgnoreCase("exit")==0) {
			return false;
		} else {
			return true;
		}
	}

	public void logout() {
		if (infoString!=null) {
			//We need to do an exit
			send("exit");
		}
		send("logout");
		try {
			waitfor("Goodbye",5);
		} catch (NodeFailedException exc) {
			//Doesn't matter we were probably called out
		}
		loggedIn=false;
		hangup();		
	}
	public void stagedLogin(int stage) throws NodeException {
		if (! (loggedIn || loginFailure)) {
			if (stage<=5 && proxy!=null) {
				proxyConnect(stage);
			}
			switch (stage) {
			case 6:
				if (address==null || username==null || password==null) {
					throwException("Unknown login details");
				} else if (proxy!=null || called) {
				} else if (call(address)) {
				} else {
					loginFailure=true;
					throwException("Unable to connect");
				}
				break;
			case 7://Get start prompt
				if (!loginFailure) {
					if (waitfor(new String[]{"Login:","login:"},7)) {
						if (lastResponse.indexOf("ogin:")!=-1) {
							waitforSilencePeriod(200);
							sendSlowly(username);	// Note this is not the standard send - the username is sent one character at a time.
						} else {
							//No login prompt, so we must be in
							loggedIn();
							promptString=lastResponse.toString();
							promptString=promptString.substring(promptString.lastIndexOf('\n')+1);
							break;
						}
					} else {
						loginFailure=true;
						throwException("Unable to connect");
					}
				}
				break;
			case 8: //Send password prompt
				if (!loggedIn && !loginFailure) {					
					if (!waitfor(new String[]{"Password:","password:","Welcome to the Backbone"},12)) {
						throwException("No response after login");
					} else {
						if (lastResponse.indexOf("assword:")!=-1) {
							passwordRequired=true;
							sendSlowly(password);
						}
					}
				}
				break;
			case 9: //Look for directory prompt
				if (!(loggedIn || loginFailure) && passwordRequired) {
					if (!waitfor(new String[]{"Welcome to the Backbone", "irectory","Login:","login:"}, 7)) {
						throwException("No recognized response after login");
						loginFailure=true;
					} else {
						if (lastResponse.indexOf("ogin:")!=-1) {
							throwException("Invalid login");
							loginFailure=true;
						}
					}
				}
				break;
			case 10: //Find out what we've got
				if (!(loggedIn || loginFailure)) {
					capturePromptString();
					if (bccMode && lastResponse.indexOf("")==-1) {
						responsePrinter.println("Starting BCC on " + name);
						send("");
					}
				}
				break;
			case 11:
				if (!loginFailure && bccMode) {
					if (!waitfor("",30)) {
						//Carry on regardless
					}
				}
				break;
			case 12:
				if (!loginFailure) {
					//Disable paging
					send("more off");
					waitfor(new String[]{"",promptString},2);
					//Clear info string after purging prompt
					if (bccMode) infoString="";
					loggedIn();
				}
				break;
			}
		}
	}

	public void postMorphSetup() throws NodeFailedException {
		send("");
		capturePromptString();
		if (lastResponse.indexOf("")!=-1) {
			bccMode=true;
		}
	}

	public boolean isCommandCompletionSupported() {
		return true;
	}

	public void getAutotextChoices(AutotextPanel autotext, String command) {
		autotext.removeAllChoices();
		send(command +"?");
		boolean usageMode=false;
		lastResponse.clear();
		try {
			processHyperlinks=false;
			String s=null;
			while ((s=readResponseLine(7))!=null) {
				if (s.indexOf("System Commands")!=-1) {
					autotext.setHeaderText("System Commands");
				} else if (s.indexOf("No further options available")==-1){
					if (s.indexOf("Usage:")==-1) {
						StringTokenizer tokens=new StringTokenizer(s.trim()," ");
						if (!usageMode) {
							if (s.indexOf("<")==-1 && s.startsWith(" ")) {
								while (tokens.hasMoreElements()) {
									String newChoice=tokens.nextElement().toString();
									if (newChoice.length()>0) {
										autotext.addChoice(new AutotextEntry(0, newChoice));
									}
								}
							}
						} else {
							if (s.trim().startsWith("-")) {
								String newChoice=tokens.nextElement().toString();
								if (newChoice.indexOf(',')==-1) {
									autotext.addChoice(new AutotextEntry(0, newChoice));
								}
							}
						}
					} else {
						usageMode=true;
					}					
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException exc) {}
			processHyperlinks=true;
		} catch (NodeFailedException e) {
			//Fails when we hit EOF - in this case we just can't use the choices!
		}		

		if (command.endsWith(" ") || command.length()==0) {
			autotext.setInitialFilter("");
		} else {
			int lastSpaceIndex=command.lastIndexOf(' ');
			if (lastSpaceIndex==-1) {
				autotext.setInitialFilter(command);
			} else {
				autotext.setInitialFilter(command.substring(lastSpaceIndex+1));
			};
		}
		autotext.sortChoices();
	}

	public boolean checkForIntermediatePrompt(MutableString line) throws NodeFailedException {
		intermediatePrompt=null;
		if (line.endsWith("")) {
			try {
				if (in.available()==0) {
					Thread.sleep(100);
					if (in.available()==0) {
						int lineStart=line.lastIndexOf('\n');
						if (lineStart==-1) {
							lineStart=0;
						}
						intermediatePrompt=line.substring(lineStart);
						if (intermediatePrompt.indexOf(':') == intermediatePrompt.lastIndexOf(':')) {
							return true;
						}
					}
				}
			} catch (IOException exc) {
				throw new NodeFailedException("IO Error");
			} catch (InterruptedException exc) {}
		}
		return false;
	}

	public boolean collectMapDetails(Vector mapDetails) {
		String line;
		if (!gettingDetails) {
			detailStep=0;
			return false;
		}
		switch(detailStep) {
		case 0:
			send("show ip interfaces");
			break;
		case 1: // Get router interface and MAC address info for the device
			try {
				readResponseLine(7); //skip header line
				while ((line=readResponseLine(7))!=null) {
					if (line.indexOf('.')!=-1 && line.length()>60) {
						String ipaddress=line.substring(24,39).trim();
						String mask=line.substring(39,56).trim();
						if (ipaddress.length()>0 && mask.length()>0) {
							IpPort ipp=new IpPort(name,ipaddress,mask);
							ipp.macAddress=line.substring(58,Math.min(75,line.length())).trim().toUpperCase();
							mapDetails.add(ipp);
							if (ipp.macAddress.length()>0) {
								try {
									MacAddress mac=new MacAddress(name,ipp.macAddress);
									mac.status=1;
									mac.knownLocalIP=ipaddress;
									mapDetails.add(mac);
								} catch (IllegalArgumentException e) {}
							}
						}
					}
				}
			} catch (NodeFailedException e) {
				gettingDetails=false;
			}
			break;
		case 2:
			send("show ethernet summary");
			break;
		case 3:
			getPortInfo(mapDetails, "",true);
			break;
		case 4:
			send("");
			break;
		case 5:
			//Read IP and MAC address pairs
			try {
				readResponseLine(7);
				while ((line=readResponseLine(7))!=null) {
					if (line.indexOf('.')!=-1) {
						String macAddress=line.substring(17,34).trim();
						MacAddress mac=new MacAddress(name,macAddress);
						mac.knownLocalIP=line.substring(0,15).trim();
						mapDetails.add(mac);
					}
				}
			} catch (NodeFailedException e) {
				gettingDetails=false;
			}
			break;
		default:
			gettingDetails=false;
		}
		detailStep++;
		return gettingDetails;
	}

	private void getPortInfo(Vector mapDetails, String labelPrefix, boolean broadcastMedium) {
		try {
			readResponseLine(7); //Skip first line
			String line;
			while ((line=readResponseLine(7))!=null) {
				if (line.length()>60 && line.indexOf('.')!=-1 && line.indexOf('/')!=-1 && line.indexOf("down")==-1) {
					String port=labelPrefix + line.substring(0,5).trim();
					String interfaceType="";
					if (line.indexOf("")!=-1) {
						interfaceType="";
					}
					if (line.indexOf("")!=-1) {
						interfaceType="";	
					}
					if (line.indexOf("")!=-1) {
						interfaceType="";	
					}	
					MacAddress mac=new MacAddress(name,line.substring(19,37).trim(),port, interfaceType);
					mac.status=1;
					mac.broadcastMedium=broadcastMedium;
					int index=mapDetails.indexOf(mac);
					if (index==-1) {
						mapDetails.add(mac);
					} else {
						MacAddress existing=(MacAddress)mapDetails.get(index);
						//Update the existing record
						existing.port=mac.port;
						existing.status=mac.status;
						existing.interfaceType=mac.interfaceType;
					}
				}
			}
		} catch (NodeFailedException e){
			gettingDetails=false;
		}
	}

	public boolean ping(String destination, String vr) throws NodeFailedException {
		//Virtual routing is not supported
		send("ping -v " + destination);
		return true;
	}

	public String parseForHyperlinks(String s) {
		if (s==null)
			return s;
		if (!hyperlinkMode) {
			try {
				if (currentCommand.endsWith("?") ||
						(numberOfResponseLines<=2 && bccMode && (
								s.trim().equals(currentCommand.trim()) || s.trim().equals(currentCommand.trim().substring(1))
						))) {
					hyperlinkMode=true;
				}
			} catch (IndexOutOfBoundsException e) {}
		} else if (bccMode && s.length()>0 && s.charAt(0)!=' ') {
			hyperlinkMode=false;
		}
		if (!processHyperlinks || !hyperlinkMode)
			return s;
		else {
			if (bccMode && s.indexOf("System Commands")==-1 &&
					s.indexOf("\"")==-1 &&
					s.indexOf("No further options available")==-1
					&& s.startsWith(" ")) {
				if (s.indexOf("Usage:")==-1) {
					if (!hyperlinkUsageMode && s.indexOf("<")==-1 && s.startsWith(" ")) {
						StringBuffer sb=new StringBuffer();
						int scanIndex=0;
						int endIndex=0;
						int length=s.length();
						while (scanIndex < length) {
							while (endIndex < length && s.charAt(endIndex)== ' ')
								endIndex++;
							sb.append(s.substring(scanIndex, endIndex));
							scanIndex = endIndex;
							while (endIndex < length && s.charAt(endIndex) != ' ')
								endIndex++;
							if (endIndex > scanIndex) {
								sb.append('\u0004');
								sb.append('\u0003');
								sb.append("<");
								if (! configMode) {
									sb.append("autorun ");
								}
								if (currentCommand.indexOf("?")!=-1) {
									sb.append("prefix=\"" + currentCommand.substring(0,currentCommand.indexOf("?")) + "\">");
								}else if (!currentCommand.toLowerCase().endsWith("info")) {
									sb.append("prefix=\"" + currentCommand + "\">");
								} else {
									sb.append(">");
								}
								sb.append(s.substring(scanIndex, endIndex).trim());
								sb.append('\u0004');
								sb.append('\u0001');
								scanIndex = endIndex;
								if (s.charAt(endIndex-1)=='\n') {
									sb.append('\n');
									if (endIndex-2>=0 && s.charAt(endIndex-2)=='\r') {
										sb.append('\r');
									}
								}
								if (currentCommand.toLowerCase().endsWith("info")) {
									sb.append(s.substring(endIndex));
									scanIndex=length;
								}
								autoFlushAllowed=false;
							}
						}
						return sb.toString();
					}
				} else {
					hyperlinkUsageMode=true;
				}
			}
			return s;
		}
	}
}
