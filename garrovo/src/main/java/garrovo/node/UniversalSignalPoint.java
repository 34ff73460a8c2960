/*
 * Logs in to a node whose prompts are ~LOGIN>, ~PASSWORD> and ~CMD>, over a plain call or an
 * existing proxy connection, and keeps the session alive afterwards. stagedLogin passes stages up
 * to 5 to the proxy and then runs stage6 to stage9 in order: call, username, password and command
 * prompt. stage9 takes the node name from the login banner for the info string and starts the
 * keep-alive that logout stops.
 */
package garrovo.node;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UniversalSignalPoint extends Node {

	public UniversalSignalPoint() {

        // Finished commands are recognised by this command prompt.
        commandFinishedString = new String[] {"~CMD>"};
        loginStages = 9;

    }

    public void stagedLogin(int stage) throws NodeException {

        // Connect through the proxy first
        if (stage <= 5 && proxy != null) proxyConnect(stage);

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
        }
    }

    private void stage6() throws NodeException {
    	// call and connect
        if (!loggedIn && !called) {
            if (address == null || username == null || password == null)
                throwException("Not enough information to login.");
            else if (proxy != null || call(address))
                called = true;
            else {
                loginFailure = true;
                throwException("Unable to call " + address);
            }
        }
    }

    private void stage7() throws NodeException {
    	 // Send username
        if (!loginFailure && !loggedIn)
            if (waitfor(new String[] {"~LOGIN>"}, 7)){
                if (lastResponse.indexOf("~LOGIN>") != -1)
                    send(username);
            }
            else
                throwException("Unable to connect");
    }

    private void stage8() throws NodeException {
    	// Send password
        if (!loginFailure && !loggedIn) {
            if (waitfor(new String[] {"~PASSWORD>"}, 7)){
            	if (lastResponse.indexOf("~PASSWORD>") != -1)
                    send(password);
            }
            else throwException("Unable to connect");
        }
    }

    private void stage9() throws NodeException {
    	// wait for prompt
        if (!loginFailure && !loggedIn) {
            // The command prompt gets a timeout of 60, against 7 for the username and password
            // prompts.
            if (waitfor(new String[] {"~CMD>"}, 60)) {
            	if (lastResponse.indexOf("~CMD>") != -1) {
                    // Reads the node name from a banner such as "!Userid admin logged in to NODE1
                    // @" followed by a four-part dotted address; without such a line the info
                    // string falls back to the prompt text.
                    Pattern nodeNamePattern = Pattern.compile("!Userid \\w+ logged in to (\\w+) @ \\d{1,3}\\.\\d{1,3}\\.\\d{1,3}.\\d{1,3}");
                    Matcher nodeNameMatcher = nodeNamePattern.matcher(lastResponse.toString());
                    if (nodeNameMatcher.find())
                    	setInfoString(nodeNameMatcher.group(1));
                    else
                    	setInfoString("~CMD>");
                    startKeepAlive(30);
                    loggedIn();
            	}
            }
            else
                throwException("Unable to connect");
        }
    }


    public void logout() {
        if (loggedIn) {
        	// Keep-alive stops before exit is sent; the line is hung up half a second after exit.
        	stopKeepAlive();
            send("exit");
            loggedIn = false;
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {}
            hangup();
        }
    }

}
