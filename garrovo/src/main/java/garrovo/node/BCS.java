package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;
import garrovo.CLIButton;
import garrovo.CLIGraphButton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

public class BCS extends Node {

  private boolean questionMarkPressed = false;
  private boolean selectiveWatchDone = false;

  public BCS() {
    loginStages = 10;
    commandFinishedString = new String[] { "#", ">" };
    setSendWithCRLF(true);
  }

  public void setNodeInfo(NodeInfo ni) {
    super.setNodeInfo(ni);
    sshMode = sshModeForNode = ni.bool1;
  }

  public boolean isSSHCapable() {
    return true;
  }

  // override if necessary. The cursor is at the command line
  // when this is called.
  public void send() {
    buttonComplete = false;
    collectingBin = false;
    button = null;
    if (currentCommand.indexOf('?') == -1) {
      super.send();
    } else {
      out.print(currentCommand);
      out.flush();
      responsePending = true;
      // Hack to not require pressing enter
      try {
        if (!waitfor("\n", 1)) {
          out.println();
          out.flush();
        } else {
          questionMarkPressed = true; // remember...
        }
      } catch (NodeFailedException exc) {
      }
    }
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
            if (proxy != null || call(address, sshMode) == true) {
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
        if (!loginFailure && !loggedIn && !sshMode) {
          if (waitfor(new String[] { "login:", "Login:", ">" }, 7)) {
            if (lastResponse.indexOf(">") == -1) {
              send(username);
            } else {
              loggedIn();
            }
          } else {
            throwException("Unable to connect");
          }
        }
        break;
      case 8:
        if (!loginFailure && !loggedIn && !sshMode) {
          waitfor(new String[] { "Password:", "password:" }, 7);
          send(password);
        }
        break;
      case 9:
        if (!loginFailure && !loggedIn) {
          if (waitfor(new String[] { ">", "#", "onnection to host lost" }, 7)) {
            if (lastResponse.indexOf("onnection to host lost") != -1) {
              throwException("Invalid login");
            } else {
              if (lastResponse.indexOf("#") != -1) {
                promptChar = '#';
              }
            }
          } else {
            throwException("Invalid login");
          }
        }
        break;
      case 10:
        if (!loginFailure && !loggedIn) {
          loggedIn();
        }
        break;
    }
  }

  // Logout... default is to send logoff...
  public void logout() {
    if (loggedIn) {
      try {
        send("logout");
        waitfor(new String[] { ">", "#" }, 5);
      } catch (NodeFailedException e) {
      }
      loggedIn = false;
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
      }
      hangup();
    }
  }

  public void parsePrompt(String fullString) throws NodeFailedException {
    questionMarkPressed = false; // We hit \n now so reset this
    out.write(21); // ctrl U to clear command line
    out.write(11); // ctrl K to clear command line
    out.flush();
    waitforSilencePeriod(100);
    //  minimum stuff for string analysis.  That way if it
    //  fails we don't mess things up completely
    if (fullString != null && fullString.indexOf('(') != -1) {
      try {
        infoString = fullString.substring(fullString.indexOf('(') + 1, fullString.lastIndexOf(')'));
      } catch (StringIndexOutOfBoundsException e) {
        infoString = null;
      }
    } else {
      infoString = null;
    }
    if (fullString != null && fullString.indexOf('#') != -1) {
      promptChar = '#';
    } else {
      promptChar = '>';
    }
    selectiveWatchDone = false;
  }

  public boolean isCommandCompletionSupported() {
    return true;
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
    // If no command line exists
    // or the end of the command line is a space
    // then the user is asking for candidate next words
    // to add to the command line
    if (command.length() <= 0 || command.endsWith(" ")) {
      send(command + '?');
    } else {
      // BCS has a "?" command which will present the
      // candidate next words
      // But it only works on the front of commands.
      // So, if there are spaces backspace to before
      // the last space and hit question and it from there
      if (command.indexOf(' ') != -1) {
        String previous = command.substring(0, command.lastIndexOf(' '));
        send(previous + " ?");
      } else {
        // None, this is the start of a command and we
        // ONLY have the minimum string. So just hit "?"
        // and see what we get
        send("?");
      }
    }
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

  /**
   *  Check for "More" in response to command
   */
  public boolean checkForMore(MutableString line) throws NodeFailedException {
    if (line.indexOf("Press any key to continue") != -1) {
      waitforSilencePeriod(10);
      if (stoppingCommandInProgress) {
        send('q');
      } else {
        send(' ');
      }
      clearMorePrompt();
      return true;
    } else {
      return false;
    }

  }

  /**
   *  For "show stats dnm", a hyphen in the last word means the column should be right justified
   */
  public boolean getWatchRightJustify(String command) {
    if (command.indexOf("show stats dnm") > -1) {
      String lastword = command.substring(command.lastIndexOf(' ') + 1);

      // A hyphen in the last word selects right justification
      if (lastword.indexOf('-') != -1) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  private boolean buttonComplete = false; // Ready to be created
  private CLIGraphButton button = null;

  private String dnmname = null;
  private boolean collectingBin = false;

  private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd");

  /**
   * Is this a line we should resume from?
   */
  public boolean checkForSkipLine(MutableString line) {
    if (line.startsWith("")) {
      dnmname = line.trim();
    } else if (line.indexOf("15 Minute Bin:") != -1) {
      collectingBin = true;
      String seriesname = null;
      if (currentCommand.indexOf(' ') != -1) {
        seriesname = currentCommand.substring(currentCommand.lastIndexOf(' ') + 1);
      }
      button = new CLIGraphButton("Graph 15 Minute Bin (Rate/s)", seriesname, controller);
      buttonComplete = false;
    } else if (line.indexOf("24 Hour Bin:") != -1) {
      collectingBin = true;
      buttonComplete = false;
      button = new CLIGraphButton("Graph 24 Hour Bin (Rate/s)", dnmname, controller);
    } else if (collectingBin && line.startsWith("History ")) {
      try {
        StringTokenizer tok = new StringTokenizer(line.toString(), " ");
        // skip the first two tokens
        tok.nextToken();
        tok.nextToken();

        long val = Long.parseLong(tok.nextToken());
        // a "?" marker is followed by one more token to skip
        if (tok.nextToken().equals("?")) {
          tok.nextToken();
        }

        long time = sdf.parse(tok.nextToken() + ' ' + tok.nextToken()).getTime();
        button.addValue(val, time);
      } catch (Exception e) {
      }
    } else if (collectingBin && line.equals("\n")) {
      if (button.getValueCount() > 1) {
        buttonComplete = true;
        collectingBin = false;
      }
    }
    return false;
  }

  protected void clearMorePrompt() throws NodeFailedException {
    try {
      // Mark the reader in case no more
      in.mark(2);
      char c = read(7000);
      if (c != '\r') {
        in.reset(); // Nope reset
      } else {
        c = '\0';
        while (c != '\r') {
          in.mark(2);
          c = read(7000);
          if (c != ' ' && c != '\r') {
            in.reset();
            break;
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Is this selective watch? Only "show stats dnm" commands are.
   *
   * @param command current command in text form - NOT TRIMMED
   * @return true if the command supports selective watch
   */
  public boolean isSelectiveWatchCommand(String command) {
    selectiveWatchCommand = command.toLowerCase().trim();
    if (selectiveWatchCommand.indexOf("show stats dnm") > -1) {
      return true;
    } else {
      selectiveWatchCommand = null;
      return false;
    }
  }

  /**
   * Is this line a focus line? If in selective watch mode the receive
   * buffer is NOT updated. If this function returns true, then it becomes
   * the focused line.
   *
   * @param line the line in question
   * @return true if it is the one
   */
  public boolean isSelectiveWatchLine(String line) {
    // if no selectiveWatchCommand, just return
    if (selectiveWatchCommand == null) {
      return false;
    } else if (line.indexOf("|untimed|") > -1) {
      selectiveWatchLineMax = 132; // Only the front part of the string
      return true;
    } else if (!selectiveWatchDone) {
      if (line.indexOf("Current   :") > -1) {
        selectiveWatchLineMax = 35; // Only the front part of the string
        selectiveWatchDone = true;
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * @return a button if there is one, otherwise null
   *
   */
  public CLIButton getEmbeddedButton() {
    if (buttonComplete) {
      collectingBin = false;
      CLIButton b2 = button;
      button = null;
      return b2;
    }
    return null;
  }
}
