package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.util.StringTokenizer;

// **************************************************************************************
public class BTS extends Node {

  public BTS() {
    loginStages = 10;
    commandFinishedString = new String[] { "# ", ">" };
  }

  // Redefine the staged login function to do a proxy
  // connection if necessary
  public void stagedLogin(int stage) throws NodeException {
    if (stage <= 5 && proxy != null) {
      proxyConnect(stage);
    }
    switch (stage) {
      case 6:
        if (!loggedIn && !called) {
          if (address != null && username != null && password != null) {
            if (proxy != null || call(address) == true) {
              called = true;
            } else {
              loginFailure = true;
              throwException("Unable to call " + address);
            }
          } else {
            throwException("Not enough information to login.");
          }
        }
        break;
      case 7:
        if (!loginFailure && !loggedIn) {
          if (waitfor("Welcome", 7)) {
            if (waitfor(new String[] { "password", ">" }, 2)) {
              if (lastResponse.indexOf("password") != -1) {
                send(password);
                if (waitfor("User logged in", 3)) {
                  send("");
                } else {
                  throwException("Login failed");
                }
              } else {
                if (lastResponse.indexOf('\n') != -1) {
                  String lastline = lastResponse.substring(lastResponse.lastIndexOf("\n") + 1);
                  parsePrompt(lastline);
                }
                loggedIn();
              }
            } else {
              send("");
            }
          } else {
            throwException("Unable to connect");
          }
        }
        break;
      case 8:
        if (!loginFailure && !loggedIn) {
          waitfor(">", 7);
          if (lastResponse.indexOf('\n') != -1) {
            String lastline = lastResponse.substring(lastResponse.lastIndexOf("\n") + 1);
            parsePrompt(lastline);
          }
          loggedIn();
        }
        break;
    }
  }

  // Logout
  public void logout() {
    if (loggedIn) {
      loggedIn = false;
      hangup();
    }
  }

  public void parsePrompt(String fullString) throws NodeFailedException {
    //  minimum stuff for string analysis.  That way if it
    //  fails we don't mess things up completely
    if (fullString.indexOf('>') != -1) {
      if (fullString.startsWith("\n")) {
        fullString = fullString.substring(1);
      }
      infoString = fullString.substring(0, fullString.indexOf('>'));
      if (infoString.startsWith("Enter $$$")) {
        infoString = null;
      }
    } else {
      infoString = null;
    }
  }

  public boolean isCommandCompletionSupported() {
    return false;
  }

  /*
   * This function has to get the valid commands from the node
   * and put them into the AutotextPanel object. It is called
   * every time the user indicates they want candidate command
   * choices
   *
   * @param autotext the AutotextPanel instance
   * @param command the command line so far...
   */
  public void getAutotextChoices(AutotextPanel autotext, String command) {
    // Nuke whatever may be in it
    autotext.removeAllChoices();
    // Hit tab and read choices
    send(command + '\t');
    String responseLine;
    lastResponse.clear();
    try {
      while ((responseLine = readResponseLine(7)) != null) {
        StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
        if (responseLine.startsWith(" ") && !responseLine.startsWith("        ") && tokens.hasMoreTokens()) {
          String newChoice = tokens.nextElement().toString();
          // Only add choices, not the futzy numbers and such
          if (newChoice.length() > 0) {
            if (newChoice.indexOf('<') == -1) { //iclude only words/options - not stuff like <nn>
              autotext.addChoice(new AutotextEntry(0, newChoice));
            }
          }
        }
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException exc) {
      }
    } catch (NodeFailedException e) {
    }
    // if user pressed a return, finish the command
    // according to text from command line back to the beginning
    // of the current word
    if (command.endsWith(" ") || command.length() == 0) {
      autotext.setInitialFilter("");
    } else {
      int lastSpaceIndex = command.lastIndexOf(' ');
      if (lastSpaceIndex == -1) {
        autotext.setInitialFilter(command);
      } else {
        autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
      }
    }
  }

}
