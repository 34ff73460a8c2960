/*
 * Logs in to a shell whose prompt is "-> " and then recognizes that prompt when output goes idle.
 * stagedLogin sends stages 1–5 to proxyConnect when a proxy is set, and runs stages 6–9 itself:
 * dial, answer the login prompt, answer the password prompt, confirm the prompt. The loggedIn and
 * loginFailure flags are shared by the stages. A "-> " seen in stage 7 or 8 logs in early, and the
 * later stages then skip their work. SSH mode is taken from the node info.
 */
package garrovo.node;

import java.io.IOException;

public class VxWorks extends Node {
    public VxWorks() {
        super();

        // stagedLogin acts only on stages 1–9, so stage 10 falls through the switch without doing
        // anything.
        loginStages = 10;
    }

    @Override
    public void setNodeInfo(NodeInfo ni) {
        super.setNodeInfo(ni);

        // Both fields take the node info's bool1, so the active SSH mode and the node's SSH
        // setting start out equal.
        sshMode = sshModeForNode = ni.bool1;
    }

    /**
     * 
     * @return true
     */
    @Override
    public boolean isSSHCapable() {
        return true;
    }

    /**
     * 
     * @param stage This is the stage to call. No special checks are done so if
     * you pass in an invalid stage, there might be problems.
     * @throws NodeException If something went wrong with the login.
     */
    @Override
    public void stagedLogin(int stage) throws NodeException {

        // With a proxy, stages 1–5 build the connection through it, and stage 6 then skips
        // dialling because proxy is non-null.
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
        }
    }

    protected void stage6() throws NodeException {
        if (!loggedIn && !called) {
            if (address != null && username != null && password != null) {
                // The called flag keeps a repeated stage 6 from dialling twice. A failed call sets
                // loginFailure, so stages 7 and 8 do nothing afterwards.
                if (proxy != null || call(address)) {
                    called = true;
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
        if (!loginFailure && !loggedIn) {
            send("");
            // Any listed text ends the wait, and the first branch that matches decides what
            // happens: "login:" sends the username, "-> " means no login is asked for, and each
            // refusal message is thrown as the error.
            if (waitfor(new String[]{"-> ", "login:", "system is engaged", ";", "Sorry, session limit reached.", "Sorry, unable to access input device."}, 7)) {
                setSendWithCRLF(false);
                if (lastResponse.indexOf("login:") != -1) {
                    send(username);
                } else if (lastResponse.indexOf("-> ") != -1) { // no password needed
                    loggedIn();
                } else if (lastResponse.indexOf("system is engaged") != -1) {
                    throwException("Sorry, this system is engaged");
                } else if (lastResponse.indexOf("Sorry, session limit reached.") != -1) {
                    throwException("Sorry, session limit reached.");
                } else if (lastResponse.indexOf("Sorry, unable to access input device.") != -1) {
                    throwException("Sorry, unable to access input device.");
                }
            } else {
                throwException("Unable to connect");
            }
        }
    }

    protected void stage8() throws NodeException {

        if (!loginFailure && !loggedIn) {
            // A "-> " here means the username was accepted without a password prompt. The wait is
            // 10, longer than stage 7's 7.
            if (waitfor(new String[]{"Password:", "password:", "-> "}, 10)) {
                if (lastResponse.indexOf("Password:") != -1 || lastResponse.indexOf("password:") != -1) {
                    send(password);
                } else if (lastResponse.indexOf("-> ") != -1) {
                    loggedIn();
                } else {
                    throwException("Access denied");
                }
            } else {
                throwException("Unable to connect");
            }
        }
    }

    protected void stage9() throws NodeException {

        if (!loggedIn) {
            // Matches "->" without the trailing space, so a prompt line is accepted even when the
            // space has not arrived yet.
            if (waitfor(new String[]{"->", "incorrect"}, 10)) {
                if (lastResponse.indexOf("->") != -1) {
                    loggedIn();
                } else {
                    throwException("Incorrect username or password");
                }
            } else {
                throwException("Unable to login");
            }
        }
    }

    /**
     * Logout
     * Override the base logout method so we can type exit before we hangup
     */
    @Override
    public void logout() {
        if (loggedIn) {
            send("exit");
            hangup();
        }
    }

    @Override
    public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException {
        try {
            // A line counts as a prompt only when no more input is buffered and the line starts
            // with "-> ". For example, "-> ver" read while bytes are still pending returns false.
            // An I/O error also counts as no prompt.
            if (in.available() != 0) {
                return false;
            }

            if (responseLine.startsWith("-> ")) {
                return true;
            } else {
                return false;
            }
        } catch (IOException exc) {
            exc.printStackTrace();
            return false;
        }
    }
}
