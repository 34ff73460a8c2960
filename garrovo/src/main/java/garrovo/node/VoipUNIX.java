package garrovo.node;

import garrovo.ftp.FileEntry;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoipUNIX extends Node {
    private Pattern cardPromptPattern = Pattern.compile(
                                          "");

    // common prompt delimiters. At some points during the node's network life, the prompt could be one of these
    protected String[] commonPrompts = { "> ", "# ", "$ ", "% " };


    protected int ftpFilenameOffset = -1; // FTP filename offset line from LIST -al command

    
    // commands that change the prompt
    private String[] promptChangeCommands = {"", "", "", "", "", "", "", ""};
    protected boolean promptChangeCommandSent = false; // when this flag is set to true, the node output is inspected for a possible new prompt
    private boolean telnetPending = false; // when this flag is set to true, sending telnet command will be detected
    private boolean waitingForPassword;
    private boolean telnetComplete;

    // common prompt status flag
    private boolean foundCommonPrompt = false;
    
    static final String CLIMGR_PROMPT = "";


    public VoipUNIX() {
        super();
        
        loginStages = 10;
        commandFinishedString = new String[] {CLIMGR_PROMPT, "SQL>"};
        autoFlushTimeout = 100;
    }

    
    // Setter/Getter ------------------------------------------------------------------------------

    @Override
    public void setNodeInfo(NodeInfo ni) {
        super.setNodeInfo(ni);
        sshMode = sshModeForNode = ni.bool1;
    }
    

    // login and connection ----------------------------------------------------------------------------

    /**
     * Override from node
     * 
     * @param stage
     * @throws garrovo.node.NodeException
     */
    @Override
    public void stagedLogin(int stage) throws NodeException {

        if (stage <= 5 && proxy != null) {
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
        if (!loggedIn && !called) {
            if (address != null && username != null && password != null) {
                if (proxy != null || call(address, sshMode)) {
                    called = true;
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

    protected void stage7() throws NodeException { //username
        if (!loginFailure && !loggedIn && !sshModeForNode) {
            if (waitfor(new String[]{"login:", "Login:", "user:", "# ", "> ", "% ", "$ ", "Unable to connect to remote host: Connection refused", "Press any key to continue..."}, 7)) {
                if (lastResponse.indexOf("ogin:") != -1 || lastResponse.indexOf("user:") != -1) {
                    send(username);
                } else if (lastResponse.indexOf("Connection refused") != -1) {
                    throwException("Unable to connect to remote host: Connection refused");
                } else if (lastResponse.indexOf("Press any key to continue...") != -1) {
                    //Keep promting until we get to the login prompt
                    send("");
                    stage7();
                } else {  //already logged in
                    loggedIn();
                }
            } else {
                throwException("Unable to connect");
            }
        }
    }

    protected void stage8() throws NodeException { //password
        if (!loginFailure && !loggedIn && !sshModeForNode) {
            waitfor(new String[]{"Password:", "password:"}, 7);
            send(password);
        }
    }

    // Wait for a known prompt or a login error
    protected void stage9() throws NodeException { //prompt
        promptChangeCommandSent = true;
        if (waitfor(new String[]{"maint: ", "Logon failure: unknown user name or bad password.", "Login incorrect", "TERM =", "term =", "term", "TERM", "Password:", "password:"}, 15000L, false, true)) {
            if (lastResponse.indexOf("Logon failure: unknown user name or bad password.") != -1) {
                throwException("Logon failure: unknown user name or bad password.");
            }
            if (lastResponse.indexOf("Login incorrect") != -1) {
                throwException("Login incorrect");
            }
            if (lastResponse.indexOf("Password:") != -1 || lastResponse.indexOf("password:") != -1) {
                throwException("Invalid user name or password.");
            }
            if (lastResponse.indexOf("maint: ") != -1) {
                addPrompt("maint: ");
            }
            if (lastResponse.indexOf("TERM =") != -1 || lastResponse.indexOf("term =") != -1 || lastResponse.indexOf("term") != -1 || lastResponse.indexOf("TERM") != -1) {
                send("");
                stage9(); // accept the default terminal type and wait again
            }
        } else {
            throwException("Timed out trying to login. Failed to detect prompt.");
        }
    }

    protected void stage10() throws NodeException {
        if (!loginFailure && !loggedIn) {
            setSendWithCRLF(false);
            setSendWithNewline(true);
            loggedIn();
        }
    }

   

    
    /**
     * Override node.send() method
     * to detect any prompt change commands that we recognise
     * 
     * @param s
     */
    @Override
    public void send(String s) {
        String command;

        if (s.indexOf(' ') != -1) {
            command = s.substring(0, s.indexOf(' ')).trim();
        } else {
            command = s.trim();
        }

        // strip off the pathname
        if (command.indexOf('/') != -1) {
            command = command.substring(command.lastIndexOf('/') + 1);
        }

        for (int i = 0; i < promptChangeCommands.length; i++) {
            if (command.equals(promptChangeCommands[i])) {
                promptChangeCommandSent = true;
                break;
            }
        }

        // this does the same for telnet command. since we can detect the password prompt
        // so, "command" could be either telnet or ssh
        if (command.equals("telnet") || command.equals("ssh") || command.equals("")) {
            telnetPending = true;
        }

        // now call super to send the real command
        super.send(s);
    }

    /**
     * Override node.checkForNextPrompt() to detect any prompt change
     * 1. card-level prompt
     * 2. prompt change command executed
     * 3. telnet/ssh connect attempt is completed
     *
     * or parent can detect it
     *
     * @param responseLine
     * @return A result of doing super.checkForNextPrompt(responseLine);
     * @throws NodeFailedException
     */
    @Override
    public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException {

        try {
            // update telnet/ssh status
            updateTelnetStatus(responseLine);

            // check for Nmp shell
            checkForNpmShell(responseLine);

            // check for Oracle SQL Plus shell
            checkForSqlPlusShell(responseLine);

            // check for common prompt after prompt change command executed
            scanForPossibleNewPrompt(responseLine);


            // check for a card level prompt when no more input is pending
            if (in.available() == 0 && checkForCardLevelPrompt(responseLine.toString())) {
                return true;
            }

            if (in.available() != 0) {
                return false;
            }

            // now we check the base Node.checkForNextPrompt (in.available() == 0 is checked already)
            boolean found = super.checkForNextPrompt(responseLine);

            if (found) {
                addPrompt(responseLine.toString());
            }
            return found;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds the npm shell prompt when entering npm shell mode.
     * 
     * @param responseLine
     * @throws NodeFailedException
     */
    private void checkForNpmShell(MutableString responseLine) throws NodeFailedException {
        if (responseLine.startsWith("Entering shell mode: Enter 'npm' commands, help or quit to exit.")) {
            addPrompt(CLIMGR_PROMPT);
        }
    }
    
    /**
     * Adds the SQL*Plus prompt when SQL*Plus starts.
     * 
     * @param responseLine
     * @throws NodeFailedException
     */
    private void checkForSqlPlusShell(MutableString responseLine) throws NodeFailedException {
        if (responseLine.startsWith("SQL*Plus: Release")) {
            addPrompt("SQL>");
        }
    }

    /**
     * Tracks the progress of a telnet/ssh connection from this node.
     *
     * @param responseLine
     */
    private void updateTelnetStatus(MutableString responseLine) {
        if (telnetPending && responseLine.indexOf("assword") != -1) {
            telnetPending = false;
            waitingForPassword = true;
        }
        if (waitingForPassword) {
            for (int i = 0; i < commonPrompts.length; i++) {
                if (responseLine.endsWith(commonPrompts[i])) {
                    waitingForPassword = false;
                    telnetComplete = true;
                }
            }
            if (responseLine.indexOf("telnet: connect: A remote host did not respond within the timeout period.") != -1 || responseLine.indexOf("failed") != -1 || responseLine.indexOf("Sorry") != -1) {
                waitingForPassword = false;
            }
        }
    }

    /** Override node.postMorphSetup()
     * 
     * @throws NodeFailedException
     */
    @Override
    public void postMorphSetup() throws NodeFailedException {
        // this is to force the node to output something
        send("");
        waitforSilencePeriod(1000);
        try {
            promptChangeCommandSent = true;
            scanForPossibleNewPrompt(lastResponse);
        } catch (Exception e) {
            //ignore.
        }
    }

    /**
     * Takes the last line of the response as a new prompt once the node
     * has been silent long enough after a prompt change or telnet/ssh connect.
     * 
     * => it will be added to the prompt list
     * @param responseLine is just response line
     */
    private void scanForPossibleNewPrompt(String responseLine) throws NodeException {
        
        int silencePeriod = 500;
        if (!loggedIn) {
            silencePeriod = 2000;
        } else {
            silencePeriod = 500;
        }

        String[] lines = responseLine.split("\n|\r");
        if (lines.length > 0) {
            responseLine = lines[lines.length - 1]; // always grap the last line.
        }

        foundCommonPrompt = false;
        try {
            if ((promptChangeCommandSent || telnetComplete) && isSilentFor(silencePeriod)) {
                for (int i = 0; i < commonPrompts.length; i++) {
                    // check if the response line is one of the common prompts.
                    if (responseLine.equals(commonPrompts[i])) {
                        foundCommonPrompt = true;
                        send(""); // resend the prompt to refresh.
                        if (waitfor("", 7)) {
                            waitfor(commandFinishedString, 7);
                        }
                        break;
                    }
                }
                promptChangeCommandSent = false;
                telnetComplete = false;

                String possiblePrompt = responseLine;
                addPrompt(possiblePrompt);
                specialPromptString = possiblePrompt;
                ignoreSilence = true;
            }
        } catch (IOException e) {
            throwException(e.getMessage());
        }
    }

    private void scanForPossibleNewPrompt(MutableString responseLine) throws NodeException {
        scanForPossibleNewPrompt(responseLine.toString());
    }

    /** Override node.parsePrompt method
     * Prompts are detected elsewhere, so nothing is parsed here.
     *
     * @param fullString Response string to parse for prompt information.
     */
    @Override
    public void parsePrompt(String fullString) throws NodeFailedException {
    }

    /*
     * Checks the response line for a card level prompt and adds it.
     */
    protected boolean checkForCardLevelPrompt(String responseLine) {
        boolean found = false;
        Matcher cardPromptMatcher = cardPromptPattern.matcher(responseLine);
        if (cardPromptMatcher.find()) {
            addPrompt(cardPromptMatcher.group());
            promptString = cardPromptMatcher.group(1);
            setInfoString(cardPromptMatcher.group(1));

            found = true;
        }
        return found;
    }

    /**
     * Add the prompt that was detected into the command finished string.
     * Set's it as the infoString.
     * 
     * @param newPrompt The prompt to be used.
     */
    private void addPrompt(String newPrompt) {
        // we don't add.
        if (foundCommonPrompt) {
            setInfoString(null);
            return;
        }

        if (newPrompt.indexOf(CLIMGR_PROMPT) != -1) {
            return;
        }

        if (newPrompt.equals("")) {
            setInfoString(null);
        } else {
            newPrompt = newPrompt.replaceAll("", "");
            setInfoString(newPrompt);
        }

        for (int i = 0; i < commandFinishedString.length; i++) {
            if (commandFinishedString[i].equals(newPrompt)) {
                return;
            }
        }

        String[] tmpCommandFinishedString = new String[commandFinishedString.length + 1];

        System.arraycopy(commandFinishedString, 0, tmpCommandFinishedString, 1, commandFinishedString.length);

        tmpCommandFinishedString[0] = newPrompt;

        commandFinishedString = tmpCommandFinishedString;
    }

    /**
     *
     * @return true
     */
    @Override
    public boolean isSSHCapable() {

        return true;
    }

    /** Logout
     * Override the base logout method to say "exit" before hanging up.
     */
    @Override
    public void logout() {
        if (loggedIn) {
            send("exit");
            loggedIn = false;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // don't care.
            }
            hangup();
        }
    }

    /**
     * Override the node.shouldInsertCR() to return false, which will
     * NOT sent out an additional CR sequence
     * 
     * @return false
     */
    @Override
    public boolean shouldInsertCR() {
        return false;
    }

    /**
     * This is optional override. Should the node.stripChar strip out this node's special charactes.
     * For now, we don't any special character to strip out
     * 
     * @param c Character to decide if we should strip.
     */
    @Override
    protected boolean stripChar(int c) {
        return (false);
    }
    
    /**
     * Should this node exhibit the
     * normal response to receiving a command
     * @param s command to see if the response should exhibit the command beep
     */
    @Override
    public boolean exemptFromCommandBeep(String s) {
        return true;
    }
    
    /**
     * This is optional override. Should the node put all text followed by prompt?
     * 
     * @return false
     */
    @Override
    protected boolean clearTextAfterPrompt() {
        return false;
    }
    
    /**
     * Get the command to use to list a directory via FTP
     * @return Command
     */
    @Override
    public String getFTPListCommand(boolean throughProxy) {
        return (throughProxy ? "" : "LIST -al");
    }

    /**
     * Takes a line from an FTP LIST and turns it into a FileEntry.
     * @param line Line from a LIST.
     * @return FileEntry, or null if nothing could be parsed
     */
    @Override
    public FileEntry parseFTPList(String line) {
        if (ftpFilenameOffset == -1 && line.trim().endsWith(" .")) {
            ftpFilenameOffset = line.lastIndexOf(" .") + 1;
        }

        if (ftpFilenameOffset != -1 && line.length() >= ftpFilenameOffset && (line.charAt(0) == 'd' || line.charAt(0) == '-') && (line.charAt(1) == 'r' || line.charAt(0) == 'r') && !line.substring(ftpFilenameOffset).equals(".")) {
            String size = "";
            String modified = "";

            int fieldindex = 0;

            for (int i = ftpFilenameOffset - 2; i > 0 && fieldindex < 4; i--) {
                if (line.charAt(i) == ' ') {
                    switch (fieldindex) {
                        case 2:
                            modified = line.substring(i + 1, ftpFilenameOffset);
                        case 3:
                            size = line.substring(i, line.indexOf(' ', i + 1));
                            break;
                    }
                    fieldindex++;
                    while (i > 0 && line.charAt(i) == ' ') {
                        i--;
                    }
                }
            }
            return new FileEntry(line.substring(ftpFilenameOffset).trim(), size, modified, line.charAt(0) == 'd');
        }
        return null;
    }

    @Override
    public boolean usesHatErrorMarkers() {
        return false;
    }
}
