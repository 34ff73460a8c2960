/*
 * Drives a command-line session on a device as a Node subclass. It logs in through numbered
 * stages, sends commands with special handling for '?' help queries and reads the prompt for its
 * prompt character and bracketed info. It also turns tab-completion or '?' output into autotext
 * choices and rebuilds help lines. The flags questionMarkPressed, processHyperlinks and
 * hyperlinkMode are shared state: send and getAutotextChoices set them, parseForHyperlinks reads
 * them and parsePrompt resets them.
 */
package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

public class BTS5000 extends Node {
	/**
	 * Set when a '?' command gets a newline back inside send; it makes parseForHyperlinks rewrite
	 * the output, and parsePrompt clears it.
	 */
	private boolean questionMarkPressed=false;

	/**
	 * getAutotextChoices turns this off while it reads completion output, so that output is not
	 * rewritten, and turns it back on at the end.
	 */
	boolean processHyperlinks=true;
	/**
	 * Once set, every later line is rewritten until parsePrompt resets it at the next prompt.
	 */
	private boolean hyperlinkMode=false;

	public BTS5000() {
		super();
		loginStages=9;
		commandFinishedString=new String[]{"# ", "> ","$ "};
	}

	public void send() {
		// Commands without '?' go through the base send; help queries are typed without a line end
		// first.
		if (currentCommand.indexOf('?')==-1) {
			super.send();
		} else {
			//returns help rather than syntax, so we send with no CR initially and
			//our waitfor call expects a newline
			out.print(currentCommand);
			out.flush();
			responsePending=true;
			try {
				// If no newline comes back, the line is ended here; if one does, the device
				// answered with help.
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

	public void stagedLogin(int stage) throws NodeException {
		// Stages up to 5 belong to the proxy connection and run only when a proxy is set.
		if (stage<=5 && proxy!=null) {
			proxyConnect(stage);
		}
		switch (stage) {
		case 6: if ((!loggedIn && !called)) {
				if (address==null || username==null || password==null) {
					throwException("Not enough information to login.");
					
				} else if (proxy!=null || call(address)) {
					called=true;
				} else {
					loginFailure=true;
					throwException("Unable to call " + address);
				}
			}
			break;

			// *******************************************
		case 7: // Wait for login prompt
			if (!loginFailure && !loggedIn) {
				if (!waitfor(new String[]{" login:", "Login:"}, 7)) {
					throwException("Unable to connect");
				} else {
					send(username);
				}
			}
			break;

			// *******************************************
		case 8: // Wait for Password prompt
			if (!loginFailure && !loggedIn) {
				// The result of waitfor is ignored, so the password is sent even if no prompt
				// matched.
				waitfor(new String[]{"Password:", "password:"}, 7);
				send(password);
			}
			break;

			// *******************************************
		case 9: // Wait for command prompt
			if (!loginFailure && !loggedIn) {
				if (!waitfor(new String[]{"# ", "> ","$ ", "onnection to host lost"," login:"}, 7)) {
					throwException("Invalid login");
				} else {
					// waitfor can match on a lost connection or a fresh login prompt, and both
					// mean the login was rejected.
					if (lastResponse.indexOf("onnection to host lost")!=-1 || lastResponse.indexOf(" login:")!=-1) {
						throwException("Invalid login");
						break;
					} else {
						loggedIn();
						promptString=lastResponse.toString();
						// Only the last line is kept as the prompt, e.g. "Welcome\nsw1# " gives
						// "sw1# ".
						promptString=promptString.substring(promptString.lastIndexOf('\n')+1);
						if (lastResponse.indexOf("#")!=-1) {
							promptChar='#';
						}
					}
				}
			}
			break;

		}
	}


	public void parsePrompt(String fullString) throws NodeFailedException {
		if (questionMarkPressed) {
			questionMarkPressed=false;
		}

		// Character 21 (Ctrl-U) wipes any partly typed line on the device.
		clearNodeCommandLine();
		if (fullString!=null && fullString.indexOf('#')!=-1) {
			promptChar='#';
		} else {
			promptChar='>';
		}
		// Info is taken from after the first '(' up to the last ')', e.g. "sw1(config)# " gives
		// "config". Without ')' it ends at the last '#', and if neither exists the substring
		// throws and info becomes null.
		if (fullString!=null && fullString.indexOf('(')!=-1) {
			int endofinfo=fullString.lastIndexOf(')');
			if (endofinfo==-1) {
				endofinfo=fullString.lastIndexOf('#');
			}
			try {
				infoString=fullString.substring(fullString.indexOf('(')+1,endofinfo);
			} catch (StringIndexOutOfBoundsException e) {
				infoString=null;
			}
		} else {
			infoString=null;
		}
		hyperlinkMode=false;
	}

	public void clearNodeCommandLine() {
		send((char)21);
	}

	public boolean isCommandCompletionSupported() {
		return true;
	}
	
	public void getAutotextChoices(AutotextPanel autotext, String command) {
		autotext.removeAllChoices();
		// A partial word is typed one character at a time and followed by a tab to complete it;
		// otherwise " ?" asks for the list of options.
		if (command.length()>0 && !command.endsWith(" ")) {
			for (int i=0;i<command.length();i++) {
				send(command.charAt(i));
			}
			send('\t');
		} else {
			send(command + " ?");
		}
		boolean error=false;
		lastResponse.clear();
		try {
			processHyperlinks=false;
			// If no newline arrives, the tab completed the word in place. For "sw1# show" with
			// command "sh", text after "# " plus the command is "ow", which becomes the only
			// choice.
			if (!waitfor("\n", 500L))  {
				if (lastResponse.length()>command.length()+1 && lastResponse.indexOf('\u001b')==-1) {
					autotext.setInitialFilter("");
					int startOfCommand=Math.max(lastResponse.lastIndexOf("> "), lastResponse.lastIndexOf("# "));
					if (startOfCommand!=-1) {
						autotext.addChoice(new AutotextEntry(0,lastResponse.substring(startOfCommand+2+command.length()).trim()));
					} else {
						autotext.addChoice(new AutotextEntry(0,lastResponse.substring(command.length()).trim()));
					}
				}
			} else {
				responsePending=true;
				String s=lastResponse.toString();
				while (s!=null) {
					// After an error, caret or escape line, all remaining lines are skipped.
					if (error || s.indexOf("Error:")!=-1) {
						//we have context sensitive help, ignore it
					} else if (s.indexOf("^")==-1 && s.indexOf('\u001b')==-1) {
						StringTokenizer tokens=new StringTokenizer(s.trim()," ");
						//Does the line have a hyphen on it?
						if (s.indexOf(" - ")!=-1) {
							String newChoice=tokens.nextElement().toString();
							if (newChoice.length()>0) {
								autotext.addChoice(new AutotextEntry(0,newChoice));
							}						
						} else {
							while (tokens.hasMoreTokens()) {
								String newChoice=tokens.nextToken();
								if (newChoice.length()>0) {
									autotext.addChoice(new AutotextEntry(0, newChoice));
								}
							}
						}
					} else {
						error=true;
					}
					s=readResponseLine(7);
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException exc) {}

				// The filter is the last partial word of the command, or empty after a trailing
				// space.
				if (command.endsWith(" ") || command.length()==0) {
					autotext.setInitialFilter("");
				} else {
					int lastSpaceIndex=command.lastIndexOf(' ');
					if (lastSpaceIndex==-1) {
						autotext.setInitialFilter(command);
					} else {
						autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
					}
				}
			}
		} catch (NodeFailedException e) {
			//Fails when EOF hit - in this case we just can't use the choices.
		}
		// The typed text is still on the device line, so it is cleared again.
		clearNodeCommandLine();		
		autotext.sortChoices();
		processHyperlinks=true;
	}
	
	public String parseForHyperlinks(String s) {
		// Text passes through unchanged unless a rewrite is already running, or this is help
		// output ('?' or "help") while processHyperlinks is on.
		if (s==null || !(hyperlinkMode || (processHyperlinks && (questionMarkPressed || currentCommand.equalsIgnoreCase("help"))))) {
			return s;
		} else {
			try {
				hyperlinkMode=true;
				StringBuffer result=new StringBuffer();
				BufferedReader lines=new BufferedReader(new StringReader(s));
				try {
					String line="";
					while (lines.ready() && line!=null) {
						line=lines.readLine();
						if (line!=null) {
							// Lines with "   - " are split on single spaces and each piece is
							// followed by a space, so "a  b" becomes "a  b " and the spacing is
							// kept.
							if (line.indexOf("   - ")==-1) {
								result.append(line + "\n");
							} else {
								String[] splits=line.split(" ");
								boolean firstWord=true;
								for (int i=0;i<splits.length;i++) {
									if (splits[i].length()>0) {
										if (firstWord) {
											firstWord=false;
											result.append("");
											result.append(splits[i]);
											result.append("");									
										} else {
											result.append(splits[i]);
										}
									}
									result.append(' ');
								}
								result.append("\n");
							}

						}
					}
				} catch (IOException e){
				}
				return result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return s;
			}
		}
	}

	public void logout() {
		if (loggedIn) {
			// The node waits 500 ms after sending logout before hanging up.
			send("logout");
			loggedIn=false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				//sleeping fine
			}
			hangup();
		}		
	}

}
