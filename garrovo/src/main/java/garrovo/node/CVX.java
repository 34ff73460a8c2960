package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.IOException;
import java.util.StringTokenizer;

public class CVX extends Node {
	
	public CVX() {
		// Ten matches the highest stage handled in stagedLogin.
		loginStages = 10;
		commandFinishedString = new String []{ "CVX>" , "#"};
	}
	
	public void stagedLogin(int stage)
			throws NodeException {
		if (stage <= 5 && proxy != null)
			proxyConnect(stage);

		switch (stage) {
			case 6:
				if (!loggedIn && !called) {
					if (address == null || username == null || password == null)
						throwException("Not enough information to login.");
					else {
						// With a proxy, the connection comes from the proxy stages, so call is
						// skipped and called is set directly.
						if (proxy != null || call(address)) {
							called = true;
						} else {
							loginFailure = true;
							throwException("Unable to call " + address);
						}
					}
				}
				break;

			case 7:
				if (!loginFailure && !loggedIn) {
					// username and password required
					sendWithCRLF = true; // send with "\r\n" during login
					// A "CVX>" at this point means no credentials were asked for, so the session
					// is marked logged in and stages 8–10 are skipped.
					if (waitfor(new String[] { "login:", "Login:", "CVX>" }, 7)) {
						if (lastResponse.indexOf("CVX>") == -1)
							send(username);
						else
							loggedIn();
					} else
						throwException("Unable to connect");
				}
				break;
			case 8:
				if (!loginFailure && !loggedIn) {
					waitfor(new String[] { "Password:", "password:" }, 7);
					send(password);
				}
				break;

			case 9:
				if (!loginFailure && !loggedIn) {
					if (waitfor(new String[] { "CVX>", "#","onnection to host lost" }, 7)) {
						if (lastResponse.indexOf("onnection to host lost") == -1)
							send("set lines 0"); 
						else
							throwException("Invalid login");
					} else
						throwException("Invalid login");
				}
				break;

			case 10:
				if (!loginFailure && !loggedIn) {
					waitfor(new String[] { "CVX>", "#" }, 7);
					sendWithCRLF = false;
					loggedIn();
					
				}
				break;
		}
	}

	public void logout() {
		if (loggedIn) {
			send("exit");
			// loggedIn is cleared before the pause, so a second call sends nothing; the 500 pause
			// lets "exit" go out before hangup.
			loggedIn = false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException ife) {
			}
			hangup();
		}
	}
	
	public void parsePrompt(String fullString) throws NodeFailedException {
        //special prompt parsing, perform the '^U'
        out.write(21);
        out.flush();
        waitforSilencePeriod(100);

        // After Ctrl-U clears the line, any '#' in the string selects '#'; anything else,
        // including null, gives '>'.
        if (fullString != null && fullString.indexOf('#') != -1) {
            promptChar = '#';
            return;
        }
        promptChar = '>';
    }
	
	public boolean isCommandCompletionSupported() {
		return true;
	}
	
	public void getAutotextChoices(AutotextPanel autotext, String command) {
		
	      autotext.removeAllChoices();
	      // Clears lastResponse after the request so only reply lines are parsed; reading stops
	      // when readResponseLine returns null or throws NodeFailedException.
	      send (command + " ?");
	      lastResponse.clear(); 
	      try {
	         String responseLine;
	         while ((responseLine = readResponseLine(7)) != null) {
	         	StringTokenizer tokens = new StringTokenizer(
		                  responseLine.trim(), " ");
	         	// A choice line starts with a space but not with eight, and its first word holds
	         	// no '<': "  show   Display" adds "show", while "  <cr>" is skipped.
	         	if (responseLine.startsWith(" ") && !responseLine.startsWith("        ") && tokens.hasMoreTokens()) {  
		            String newChoice = tokens.nextElement().toString();
					if (newChoice.length()> 0 && newChoice.indexOf('<') == -1)
			            autotext.addChoice (new AutotextEntry(0,newChoice));
		          }
	         }
	         try {
	         	Thread.sleep(50);
	         } catch (InterruptedException exc) { }         
	
	      } catch (NodeFailedException e) {}
	
	      //get the last word to initially filter
	      if (command.endsWith(" ") || command.length() == 0) {
	         autotext.setInitialFilter ("");
	      } else {
	        // The filter is the last word typed: "show int" gives "int", while "show " or "" gives
	        // an empty filter.
	        int lastSpaceIndex = command.lastIndexOf(' ');
	        if (lastSpaceIndex == -1)
	           autotext.setInitialFilter(command);
	        else
	           autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
	     }
        autotext.sortChoices ();
       
	}
	
	/**
	 * Drain out backspaces, and spaces following them, in the buffer.
	 */
	protected void skipBackspaces()
			throws NodeFailedException {
		// The first loop reads through backspaces and the spaces right after them, marking before
		// each read so reset lands on the first other character. The second loop looks ahead
		// through plain spaces: if a backspace follows, they are drained recursively; otherwise
		// reset puts them back.
		try {
			char c = '\b';
			char t = '\0';
			char lastc = t;
			in.mark(2);
			while (c == '\b' || (c == ' ' && lastc == '\b')) {
				in.mark(2);
				lastc = c;
				c = read(7000);
			}
			in.reset();
			in.mark(80);
			while (true) {
				if (c != ' ') {
					in.reset();
					return;
				}
				c = read(7000);
				if (c == '\b') {
					skipBackspaces();
					// this will auto reset
					return;
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	}
