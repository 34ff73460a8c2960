/*
 * CICM logs in to a remote host over a text session in ten staged steps and answers the telnet
 * option negotiation for that session. Stages 1 to 5 only run proxyConnect when a proxy is set.
 * Stage 6 opens the call, stages 7 and 8 answer the user and password prompts, stage 9 checks for
 * failure messages or a drive-letter prompt, and stage 10 marks the login done. The fields called,
 * loggedIn, loginFailure and lastResponse carry state from one stage to the next. Every
 * OptionHandler call is passed to a private handler that accepts NEW-ENVIRON and offers one
 * environment variable.
 */
package garrovo.node;

import garrovo.protocols.telnet.DefaultOptionHandler;
import garrovo.protocols.telnet.OptionHandler;
import garrovo.protocols.telnet.TelnetHandler;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CICM extends Node implements OptionHandler {

	public static final String SFUTLNTMODE_VALUE = "stream";
	public static final String SFUTLNTMODE_USERVAR = "SFUTLNTMODE";

	public CICM() {
		// Matches the highest stage number that stagedLogin handles.
		loginStages = 10;
	}
	public void stagedLogin(int stage) throws NodeException {
		// Without a proxy, stages 1 to 5 do nothing, because the switch has no case below 6.
		if ((stage <=5) && (proxy != null)) {
			proxyConnect(stage);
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
		case 10:
			stage10();
			break;
		}
	}

	protected void stage6() throws NodeException {
		if ((loggedIn == false) && (called == false)) {
			if ((address != null) && (username != null) && (password != null)) {
				// With a proxy set, call is skipped and the stage still counts as called; without
				// one, call(address, sshMode) must return true.
				if ((proxy != null) || (call(address, sshMode) == true)) {
					called = true;
					// From here on, sent lines end with CRLF instead of a bare newline.
					setSendWithCRLF(true);
					setSendWithNewline(false);
				} else {
					loginFailure = true;
					throwException("Unable to call " + address);
				}
			} else {
				throwException("Not enough information to login.");
			}
		}
	}

	protected void stage7() throws NodeException {
		if ((loginFailure == false) && (loggedIn == false) && (sshModeForNode == false)) {
			// A bare "> " means a shell prompt came up without asking for credentials.
			if (waitfor(new String[] {"login: ", "Login: ", "user: ", "> ","Unable to connect to remote host: Connection refused", "Press any key to continue..."}, 7)) {
				// "ogin:" covers both "login:" and "Login:".
				if ((lastResponse.indexOf("ogin:") != -1) || (lastResponse.indexOf("user:") != -1)) {
					send(username);
				} else {
					if (lastResponse.indexOf("Connection refused") != -1) {
						throwException("Unable to connect to remote host: Connection refused");
					} else if (lastResponse.indexOf("Press any key to continue...") != -1) {
						// The banner is dismissed with an empty line, and then the stage waits
						// again by recursing; each banner adds one level of recursion.
						send("");
						stage7();
					} else {
						// No credentials were asked for, so the session is treated as already at a
						// prompt.
						loggedIn();
					}
				}
			} else {
				throwException("Invalid login");
			}
		}
	}

	protected void stage8() throws NodeException {
		if ((loginFailure == false) && (loggedIn == false) && (sshModeForNode == false)) {
			if (waitfor(new String[] {"Password: ", "password: "}, 7)) {
				send(password);
			} else {
				throwException("Invalid login");
			}
		}
	}

	protected void stage9() throws NodeException {
		if (loggedIn) {
			return;
		}
		// Failure texts are tested before ">", so a failure message wins even when a prompt
		// character also arrived.
		if (waitfor(new String[] {"Logon failure: unknown user name or bad password.", "Login incorrect", "Login Failed", ">"}, 15000, false, false)) {
			if (lastResponse.indexOf("Logon failure: unknown user name or bad password.") != -1) {
				throwException("Logon failure: unknown user name or bad password.");
			}
			if (lastResponse.indexOf("Login incorrect") != -1) {
				throwException("Login incorrect");
			}
			if (lastResponse.indexOf("Login Failed") != -1) {
				throwException("Login Failed");
			}
			if (lastResponse.indexOf(">") != -1) {
				// Stores the prompt text if it matches the drive-letter pattern; the result is
				// ignored, so an unmatched ">" still lets the login go on to stage 10.
				findDOSPromptPattern(lastResponse);
			}
		} else {
			throwException("Timed out trying to login. Failed to detect prompt.");
		}
	}

	protected void stage10() throws NodeException {
		if ((loginFailure == false) && (loggedIn == false)) {
			loggedIn();
		}
	}

    /**
     * For example, "C:\Program Files>" and "C:\>" match, but "C:>" does not, because at least one
     * backslash is required.
     */
    static final Pattern DOSPromptPattern = Pattern.compile("[A-Z]:(\\\\(\\w+(\\s+\\w+)*)?)+\\s*>");

    public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException {

        boolean found = false;

        try {
            // The prompt is only looked for once no more input is waiting, so a ">" in the middle
            // of buffered output is not taken as the prompt; an IOException leaves found false.
            if (in.available() == 0) {
                found = findDOSPromptPattern(responseLine);
            }
        } catch (IOException ex) {
        }

        return found;
    }

    private boolean findDOSPromptPattern(MutableString responseLine) {
        boolean found = false;
        Matcher DOSPromptMatcher = DOSPromptPattern.matcher(responseLine.toString());
        if (DOSPromptMatcher.find()) {
            found = true;
            // The matched prompt, such as "C:\Users>", becomes the info string.
            setInfoString(DOSPromptMatcher.group());
        }
        return found;
    }

	public void logout() {
		// Sends exit so the remote shell ends before the connection is dropped.
		send("exit");
		hangup();
	}		

    private class CICMTelnetOptionHandler extends DefaultOptionHandler {

        public byte new_environOptionHandler(byte cmd) {
            // answer DO (-3) with WILL (-5)
            if (cmd == -3) {
                return -5;
            }
            return super.nawsOptionHandler(cmd);
        }

        /**
         * Offers a single variable, SFUTLNTMODE=stream.
         */
        public Vector getSupportedVars() {
            TelnetHandler.NEO_Variable my_var = new TelnetHandler.NEO_Variable();

            my_var.type = 3;
            my_var.name = SFUTLNTMODE_USERVAR;
            my_var.value = SFUTLNTMODE_VALUE;
            Vector my_vars = new Vector();
            my_vars.add(my_var);
            return my_vars;
        }
    }
    
    /**
     * Each OptionHandler method below forwards to this instance, so only its overridden methods
     * differ from DefaultOptionHandler.
     */
    private OptionHandler myOptionHandler = new CICMTelnetOptionHandler();
    
    public byte echoOptionHandler(byte cmd) {
        return myOptionHandler.echoOptionHandler(cmd);        
    }

    public byte encryptionOptionHandler(byte cmd) {
        return myOptionHandler.encryptionOptionHandler(cmd);        
    }

    public byte linemodeOptionHandler(byte cmd) {
        return myOptionHandler.linemodeOptionHandler(cmd);        
    }

    public byte nawsOptionHandler(byte cmd) {
        return myOptionHandler.nawsOptionHandler(cmd);        
    }

    public byte new_environOptionHandler(byte cmd) {
        return myOptionHandler.new_environOptionHandler(cmd);        
    }
    
    public byte sgaOptionHandler(byte cmd) {
        return myOptionHandler.sgaOptionHandler(cmd);        
    }

    public byte ttypeOptionHandler(byte cmd) {
        return myOptionHandler.ttypeOptionHandler(cmd);        
    }

    public Vector getSupportedVars() {
        return myOptionHandler.getSupportedVars();        
    }
    
    public byte binaryOptionHandler(byte cmd) {
        return myOptionHandler.binaryOptionHandler(cmd);        
    }

}
