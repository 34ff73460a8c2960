/*
 * Drives a login to UNIX-like hosts over a terminal connection and then holds the shell prompt at
 * one fixed, recognisable string. stagedLogin passes stages up to 5 to the proxy, then runs the
 * call, the username, the password, a wait in stage9 during which the user sees the session and
 * can type, and a final wait for the prompt. After login, and in checkForNextPrompt whenever send
 * has seen a shell-starting or exit command, the shell is replaced by /bin/sh with PS1 set to the
 * text in commandFinishedString, so parsePrompt can split output from that prompt. The
 * promptChangeCommandSent flag links send, stage9 and checkForNextPrompt. parseFTPList turns
 * long-listing lines into FileEntry objects, using a name column learned from the "." entry.
 */
package garrovo.node;

import garrovo.ftp.FileEntry;

import java.io.IOException;

/**
 * Implements the Node interface for UNIX and variant type systems
 */
public class UNIX extends Node {

    private boolean sumode = false;

    /**
     * Line endings that count as a prompt while promptChangeCommandSent is set, because the new
     * shell's prompt is not yet known; checkForNextPrompt matches them with endsWith.
     */
    protected String[] commonPrompts = {"> ", "#", "# ", ": ", "$ ", "% ", ">\033[0m ", "] ", "]" };

    /**
     * First words after which the prompt may differ; send compares the command's first word, with
     * any directory path removed, against these exactly, so "su -" and "/bin/tcsh" match but "sudo
     * su" does not.
     */
    private String[] promptChangeCommands = {"su", "csh", "bash", "ksh", "sh", "tcsh", "exit" };

    /**
     * Set by send and stage9, cleared by checkForNextPrompt once a common prompt has been replaced
     * with the fixed one.
     */
    protected boolean promptChangeCommandSent = false;

    public UNIX() {
        // Stages up to 5 go to proxyConnect; stagedLogin handles the later ones.
        loginStages = 11;
        // The PS1 value that stage9, postMorphSetup and checkForNextPrompt install, so a finished
        // command is recognised by this exact text.
        commandFinishedString = new String[] {"CLI#%>" };
    }

    public void setNodeInfo(NodeInfo ni) {
        super.setNodeInfo(ni);
        // bool1 selects SSH both for the call and for skipping the username and password stages;
        // bool2 is stored as the rlogin choice.
        sshMode = sshModeForNode = ni.bool1;
        rloginModeForNode = ni.bool2;
    }

    public void stagedLogin(int stage) throws NodeException {

        // Connect through the proxy first
        if (stage <= 5 && proxy != null) proxyConnect(stage);

        switch (stage) {

        case 6:  // Call and connect
                if (!loggedIn && !called) {
                    if (address == null || username == null || password == null)
                        throwException("Not enough information to login.");
                    else {
                        // For an OME6100 parent, newline sending is off during the call and is
                        // turned back on only after the call succeeds.
                        if (morphParent != null && morphParent.nodeType == NodeTypeInterface.OME6100)
                            setSendWithNewline(false);
                        // With a proxy the connection already exists from the proxy stages, so no
                        // call is made and the node is simply marked as called.
                        if (proxy == null && !call(address, sshMode)) {
                            loginFailure = true;
                            throwException("Unable to call " + address);
                        }
                        else {
                            called = true;
                            if (morphParent != null && morphParent.nodeType == NodeTypeInterface.OME6100)
                                setSendWithNewline(true);
                        }
                    }
                }
                break;
        case 7:  // Send username
                if (!loginFailure && !loggedIn && !sshModeForNode) {
                    // Shell prompts are in the list as well, so a host that needs no login goes
                    // straight to loggedIn when the matched text lacks "ogin:"; the 100 of silence
                    // lets the rest of the banner arrive before the check.
                    if (waitfor(new String[] {"login:", "Login:", "# ", "> ", "% ", "$ "}, 7)){
                        waitforSilencePeriod(100);
                        if (lastResponse.indexOf("ogin:") != -1)
                            send(username);
                        else loggedIn();
                    }
                    else throwException("Unable to connect");
                }
                break;
        case 8:  // Send password
                if (!loginFailure && !loggedIn && !sshModeForNode) {
                    // The password is sent even if neither password prompt appeared within the
                    // wait.
                    waitfor(new String[] {"Password:", "password:"}, 7);
                    send(password);
                }
                break;
        case 9:  // Waits for '$ ' or error message
                stage9();
                break;
        case 10:
                if (!loginFailure && !loggedIn) {
                    // Waits for the fixed prompt started at the end of stage9, then turns off CRLF
                    // line endings before marking the node logged in.
                    waitfor(new String[] {"CLI#%> "}, 7);
                    sendWithCRLF = false;
                    loggedIn();
                }
        }

    }

    /**
     * Hands the terminal to the user for the last login step: pass-through mode is on, this node
     * becomes the node manager's current node and script user input is allowed. The earlier
     * pass-through and user-input settings are saved and restored on both outcomes of the wait,
     * before any exception is thrown.
     */
    protected void stage9() throws NodeException {
        if (!loginFailure && !loggedIn) {
            boolean previousPassThroughMode = false;
            if (controller != null) {
                previousPassThroughMode = controller.passThroughMode;
                controller.passThroughMode = true;
                controller.nodeManager.currentNode = this;
            }
            // Marks the login as a prompt-changing step; checkForNextPrompt reads this flag.
            promptChangeCommandSent = true;
            boolean lastScriptUserInputAllowed = false;
            if (controller != null && controller.cli != null) {
                lastScriptUserInputAllowed = controller.cli.isScriptUserInputAllowed();
                controller.cli.setScriptUserInputAllowed(true);
            }
            // Waits with the long timeout for one of the failure messages; a true result with none
            // of them in lastResponse counts as a successful login, a false result as a failed
            // one.
            if (waitfor(new String[] {"onnection to host lost",
                "ogin incorrect", "Sorry, please try again"}, 40000L, true, true)) {
                if (controller != null && controller.cli != null)
                    controller.cli.setScriptUserInputAllowed(lastScriptUserInputAllowed);
                // Erases the last unfinished line from the printer: for lastResponse "abc\nxyz"
                // the last newline is at 3, so 7 - 3 = 4 characters, "\nxyz", are erased.
                if (responsePrinter != null && lastResponse.lastIndexOf("\n") != -1)
                    responsePrinter.erase(lastResponse.length() - lastResponse.lastIndexOf("\n"));
                if (controller != null) controller.passThroughMode = previousPassThroughMode;

                if (lastResponse.indexOf("onnection to host lost") == -1
                    && lastResponse.indexOf("ogin incorrect") == -1
                    && lastResponse.indexOf("Sorry, please try again") == -1)
                {
                    waitforSilencePeriod(500);
                    // Replaces the login shell with an interactive /bin/sh whose PS1 is the fixed
                    // prompt; waiting for a newline consumes the echoed command, and stage 10 then
                    // waits for the prompt itself.
                    send("exec /usr/bin/env 'PS1=CLI#%> ' /bin/sh -im");
                    waitfor(new String[] {"\n"}, 7);
                }
                else if (lastResponse.indexOf("onnection to host lost") != -1)
                    throwException("Connection to host lost");
                else
                    throwException("Invalid login");
            }
            else {
                if (controller != null) controller.passThroughMode = previousPassThroughMode;
                if (controller != null && controller.cli != null)
                    controller.cli.setScriptUserInputAllowed(lastScriptUserInputAllowed);
                throwException("Unable to log in");
            }
        }
    }

    public void postMorphSetup() throws NodeFailedException {
        // For an OME6110 parent the shell is reset only when already logged in.
        if (morphParent instanceof OpticalMultiserviceEdge6110 && !loggedIn) return;
        // Same shell reset as in stage9: the first wait consumes the echoed command and the second
        // waits for the fixed prompt; promptChar then becomes '#'.
        send("exec /usr/bin/env 'PS1=CLI#%> ' /bin/sh -im");
        waitfor(new String[] {"\n"}, 7);
        waitfor(new String[] {"CLI#%> "}, 7);
        sendWithCRLF = false;
        promptChar = '#';
    }

    public void logout() {
        if (loggedIn) {
            send("exit");
            loggedIn = false;
            // Half a second passes after exit before the line is hung up.
            try { Thread.sleep(500); } catch (InterruptedException e) {}
            hangup();
        }
    }


    protected boolean clearTextAfterPrompt() { return false; }

    public void send(String s) {

        String command;
        // Only the first word decides whether this is a prompt-changing command. "/bin/bash -l"
        // becomes "bash", so it matches the list entry "bash".
        if (s.indexOf(' ') != -1) command = s.substring(0, s.indexOf(' ')).trim();
        else command = s.trim();
        if (command.indexOf('/') != -1) command = command.substring(command.lastIndexOf('/') + 1);
        for (int i = 0; i < promptChangeCommands.length; i++) {
            if (command.equals(promptChangeCommands[i])) {
                promptChangeCommandSent = true;
                break;
            }
        }

        // The flag only records the command; the text always goes to the superclass unchanged.
        super.send(s);

    }

    public boolean checkForNextPrompt(MutableString responseLine)
                                            throws NodeFailedException {
        // Without a pending prompt-changing command, the superclass check alone decides.
        if (promptChangeCommandSent) {
            String[] lastLine;
            boolean commandFinishFound = false;

            if (!commandFinishFound)
            for (int i = 0; i < commonPrompts.length; i++) {
                if (responseLine.endsWith(commonPrompts[i])) {
                    commandFinishFound = true;
                    break;
                }
            }

            try {
                lastLine = responseLine.toString().split("\r|\n");
                // The common ending is accepted only after 50 of silence, with at least one
                // response line read, when the last line is not a "> " ending that contains '<'
                // (character 60), and when it has no run of three spaces unless it holds a
                // backspace (character 8) after its first position.
                if (commandFinishFound && isSilentFor(50) && numberOfResponseLines > 0
                    && (!lastLine[lastLine.length - 1].endsWith("> ")
                    || lastLine[lastLine.length - 1].indexOf(60) == -1)
                    && (lastLine[lastLine.length - 1].indexOf("   ") == -1
                    || lastLine[lastLine.length - 1].indexOf(8) > 0)
                ) {
                    // After a further 500 of silence the new shell is replaced with the
                    // fixed-prompt /bin/sh; the line starts with "exec", which send does not count
                    // as prompt-changing, and the flag is then cleared.
                    waitforSilencePeriod(500);
                    if (promptChangeCommandSent) {
                        send("exec /usr/bin/env 'PS1=CLI#%> ' /bin/sh -im");
                        waitfor(new String[] {"\n"}, 7);
                        waitfor(new String[] {"CLI#%> "}, 7);
                    }
                    promptChangeCommandSent = false;
                    return true;
                }
            } catch (IOException e) {
                // A failed silence check means the connection is gone.
                throw new NodeFailedException("Connection dropped");
            }
        }
        return super.checkForNextPrompt(responseLine);
    }

    protected boolean stripChar(int c) { return false; }

    public void parsePrompt(String fullString) throws NodeFailedException {

        // With a printer present, a fixed prompt found after the first character means everything
        // before its last occurrence is printed and infoString is left unchanged, e.g. "ls
        // out\nCLI#%> " prints "ls out\n"; only otherwise is infoString taken from promptString.
        for (int i = 0; i < commandFinishedString.length; i++) {
            if (fullString.indexOf(commandFinishedString[i]) > 0
                && responsePrinter != null) {
                responsePrinter.print(fullString.substring(0, fullString.lastIndexOf(commandFinishedString[i])));
                return;
            }
        }

        if (promptString != null) infoString = promptString.trim();
        else infoString = null;

    }

    public boolean exemptFromCommandBeep(String s) { return true; }
    public boolean usesHatErrorMarkers() { return false; }
    public boolean isSSHCapable() { return true; }
    public boolean shouldInsertCR() { return false; }
    public String getFTPListCommand(boolean throughProxy) {
        // Through a proxy the listing is a shell command; otherwise it is the FTP LIST command
        // with the same flags.
        return throughProxy ? "ls -al" : "LIST -al";
    }
    public FileEntry parseFTPList(String line) {
        // The "." entry fixes the column where names begin: in "drwxr-xr-x 2 u g 4096 Jan 1 12:00
        // ." the offset is the index of the '.'; it stays in ftpFilenameOffset for the following
        // lines.
        if (ftpFilenameOffset == -1
            && line.trim().endsWith(" .")) {
            ftpFilenameOffset = line.lastIndexOf(" .") + 1;
        }
        // Only directory ('d') and plain file ('-') lines that reach the name column are parsed;
        // the "." line itself, "total" lines and links give null.
        if (ftpFilenameOffset != -1
            && line.length() >= ftpFilenameOffset
            && (line.charAt(0) == 'd' || line.charAt(0) == '-')
            && (line.charAt(1) == 'r' || line.charAt(0) == 'r')
            && !line.substring(ftpFilenameOffset).equals(".")
        ) {
            String size = "";
            String modified = "";

            int fieldindex = 0;
            // Walks left from just before the name column, each run of spaces being one field
            // boundary; for "-rw-r--r-- 1 u g 4096 Jan  1 12:00 file" the third boundary, before
            // "Jan", gives modified "Jan  1 12:00 " and the fourth, before "4096", gives size "
            // 4096".
            for (int i = ftpFilenameOffset - 2; i > 0 && fieldindex < 4; i--) {
                if (line.charAt(i) == ' ') {
                    switch (fieldindex) {
                    case 2: modified = line.substring(i + 1, ftpFilenameOffset);
                    case 3: size = line.substring(i, line.indexOf(' ', i + 1));
                    }
                    fieldindex++;
                    while (i > 0 && line.charAt(i) == ' ') i--;
                }
            }
            // The name is the trimmed text from the name column; the entry is a directory when the
            // line starts with 'd'.
            return new FileEntry(line.substring(ftpFilenameOffset).trim(), size,
                modified,
                line.charAt(0) == 'd');

        }
        else return null;
    }

}
