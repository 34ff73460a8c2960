/*
 * Logs into a switch that shows a ">" prompt and tracks each command's state to decide when a ">"
 * ends its output. send() resets the scanner and sets the pmdebug and remlogin flags from the
 * command text. checkForCommandComplete uses pmdebug to expect a second prompt, and
 * checkForNextPrompt reads those flags and the scanner's character count. A remlogin command that
 * reaches its exit banner morphs this node to type 145.
 */
package garrovo.node;

import garrovo.node.utils.InputStreamScanner;

public class DMS extends Node {
  boolean mapciMode = false;
  /**
   * Set by send() when the command contains "pmdebug" in any case.
   */
  private boolean pmdebug = false;
  /**
   * Stays true across commands until a "PMDEBUG TERMINATES" line is seen.
   */
  private boolean doublePrompts = false;
  private boolean doublePromptsFinished = false;
  /**
   * Set by send() for commands containing "remlogin" and cleared by updateRemloginState.
   */
  private boolean remloginAttempt = false;
  private InputStreamScanner scanner = null;

  public DMS() {
    super();
    loginStages = 8;
    // completely change the final prompt for DMS
    commandFinishedString = new String[] {"\n>"};
    localEcho = true;
  }

  public void stagedLogin(int stage) throws NodeException {
    if (stage <= 5 && proxy != null)
      proxyConnect(stage);

    switch (stage) {
    case 6:
      if (!loggedIn && !called) {
        if (address == null || username == null || password == null)
          throwException("Not enough information to login.");
        else {
          if (proxy != null || call(address, sshMode))
            called = true;
          else {
            loginFailure = true;
            throwException("Unable to call " + address);
          }
        }
      }
      break;

    case 7:
      // The scanner is created before the condition below, so it also exists in direct SSH mode,
      // where the banner exchange is skipped.
      scanner = new InputStreamScanner(controller.getUID());
      if (!loginFailure && !loggedIn && (!sshMode || proxy != null)) {
        if (waitfor(new String[] {"Enter username and password", "Enter User Name",
          "User already logged in on this device"}, 7)) {
          if (lastResponse.indexOf("User already logged in on this device") != -1)
            throwException("User already logged in on this device");

          // Line mode is used only when the banner announces it and there is no proxy.
          lineMode = lastResponse.indexOf("Telnet LINEMODE.") != -1
            && proxy == null;

          String loginprompt = lastResponse.toString();
          if (!waitfor(">", 7))
            throwException("Unable to login");
          if (loginprompt.indexOf("Enter username and password") != -1) {
            // one time login
            waitfor(new String[] {""}, 2000, false, false);
            // One-line login: username and password are sent together, separated by a space.
            send(username + " " + password);
          } else {
            send(username);
            if (waitfor(new String[] {"Enter Password"}, 7) && waitfor(">", 7)) {
              waitfor(new String[] {""}, 2000, false, false);
              send(password);
            } else
              throwException("Unable to login");
          }
        } else {
          boolean foundprompt = false;
          // With no login banner, the session counts as logged in if the last ">" follows the last
          // newline by under 10 characters: "...\nCI>" differs by 3 and passes.
          int greaterThanIndex = lastResponse.lastIndexOf(">");
          if (greaterThanIndex != -1) {
            int newlineIndex = lastResponse.lastIndexOf("\n");
            if (newlineIndex != -1 && greaterThanIndex > newlineIndex &&
              (greaterThanIndex - newlineIndex) < 10)
              foundprompt = true;
          }
          if (!foundprompt)
            throwException("Unable to login");
          else {
            loggedIn();
            localEcho = (proxy == null);
            break;
          }
        }
      }
      break;

    case 8:
      if (!loginFailure && !loggedIn) {
        // If none of these arrive in time, the stage ends without marking login or throwing.
        if (waitfor(new String[] {"\n>", "Invalid", "on another device"}, 7)) {
          if (lastResponse.indexOf("\n>") != -1) {
            loggedIn();
            localEcho = (proxy == null);
          } else if (lastResponse.indexOf("on another device") != -1)
            throwException("User logged in on another device");
          else
            throwException("Invalid login");
        }
      }
      break;
    }
  }

  public void logout() {
    if (loggedIn) {
      try {
        send("logout");
        waitfor("Logged out", 5);
        // A complete proxy connection prints its own closing messages, which are awaited before
        // hangup.
        if (proxy != null && proxy.method == Proxy.PROXY_COMPLETE) {
          waitfor("Connection to ", 5);
          waitfor("closed by foreign host.", 5);
        }
      } catch (NodeFailedException nfe) {}
      loggedIn = false;
      try {
        Thread.sleep(100);
      } catch (InterruptedException ife) {}
      hangup();
    }
  }

  /**
   * A bare ">" ends the response only when the scanner's count shows every character of it has
   * been read, or, with double prompts, only after the second prompt; all other lines return
   * false.
   */
  public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException {
    updateRemloginState (responseLine);
    if (!doublePrompts && responseLine.equals(">")) {
      // verify that we have read all available chars from tcp from this
      // response
      int currentResponseLength = scanner.getLastResponse()
        .getNumberOfCharsRead();
      if (realNumberOfCharsRead >= currentResponseLength)
        return true;
      else
        return false;
    } else if (responseLine.equals(">")) {
      if (doublePrompts && !doublePromptsFinished)
        return false;
      else
        return true;
    }
    return false;
  }

  private void updateRemloginState (MutableString responseLine) {
    if (remloginAttempt) {
      try {
        if (responseLine.indexOf("Type 'exit' to disconnect.") != -1) {
          // The exit banner means the remote login succeeded, so this node morphs to type 145; the
          // query-usage text or a failure message ends the attempt without morphing.
          morph(145, -1);
          remloginAttempt = false;
        } else if (responseLine
          .indexOf("Enter: <Query or <node name> >  [<Input Filename>]  [<Output Device>]  [<Output Filename>]") != -1 ||
          responseLine.indexOf("Unable to communicate with node") != -1) {
          remloginAttempt = false;
        }
      } catch (NodeFailedException nfe) {
        remloginAttempt = false;
      }
    }
  }

  public void postMorphSetup() throws NodeFailedException {
    super.postMorphSetup();
    // Morphing resets the inherited settings, so the DMS prompt and echo or line modes are
    // restored, all tied to whether a proxy is present.
    commandFinishedString = new String[] {"\n>"};
    localEcho = (proxy == null);
    lineMode = (proxy == null);
  }

  public void send(String s) {
    if (scanner != null)
      scanner.reset();
    // Both checks ignore case, e.g. "REMLOGIN node1" sets remloginAttempt.
    pmdebug = (s.toLowerCase().indexOf("pmdebug") != -1);
    doublePromptsFinished = false;
    remloginAttempt = (s.toLowerCase().indexOf("remlogin") != -1);
    super.send(s);
  }

  public boolean checkForCommandComplete(MutableString responseLine)
      throws NodeFailedException {
    // for 'pmdebug all on' there are two responses to the command
    // and therefore two prompts to capture in the response
    if (pmdebug && responseLine.length() > 1 &&
      responseLine.trim().endsWith(">")) {
      doublePrompts = true;
      doublePromptsFinished = true;
    }
    if (doublePrompts) {
      if (!doublePromptsFinished && responseLine.length() > 1 &&
        responseLine.trim().endsWith(">"))
        doublePromptsFinished = true;
      if (responseLine.indexOf("PMDEBUG TERMINATES") != -1)
        doublePrompts = false;
    }

    return super.checkForCommandComplete(responseLine);
  }
  
  public boolean isBreakNeededToLogin() { return true; }
}
