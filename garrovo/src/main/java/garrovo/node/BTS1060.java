package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

// **************************************************************************************
public class BTS1060 extends Node {

  private boolean questionMarkPressed = false;

  boolean processHyperlinks = true;

  private boolean hyperlinkMode = false;

  public BTS1060() {
    loginStages = 9;
    commandFinishedString = new String[] { "# ", "> " };
  }

  /**
   * override if necessary
   */
  public void send() {
    if (currentCommand.indexOf('?') == -1) {
      super.send();
    } else {
      out.print(currentCommand);
      out.flush();
      responsePending = true;
      /**
       * Hack to not require pressing enter
       */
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

  /**
   * Redefine the staged login function
   */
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
          if (waitfor(new String[] { "login:", "Login:" }, 7)) {
            setSendWithCRLF(true);
            send(username);
          } else {
            throwException("Unable to connect");
          }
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
          if (waitfor(new String[] { "# ", "> ", "onnection to host lost", "Login:" }, 7)) {
            if (lastResponse.indexOf("onnection to host lost") != -1 || lastResponse.indexOf("Login:") != -1) {
              throwException("Invalid login");
            } else {
              loggedIn();
              promptString = lastResponse.toString();
              promptString = promptString.substring(promptString.lastIndexOf('\n') + 1);
              if (lastResponse.indexOf("#") != -1) {
                promptChar = '#';
              }
            }
          } else {
            throwException("Invalid login");
          }
        }
        break;
    }
  }

  /**
   *  override if necessary
   */
  public void parsePrompt(String fullString) throws NodeFailedException {
    if (questionMarkPressed) {
      questionMarkPressed = false; // We hit \n now so reset this
    }
    clearNodeCommandLine();
    if (fullString != null && fullString.indexOf('#') != -1) {
      promptChar = '#';
    } else {
      promptChar = '>';
    }
    if (fullString != null && fullString.indexOf('(') != -1) {
      int endofinfo = fullString.lastIndexOf(')');
      if (endofinfo == -1) {
        endofinfo = fullString.lastIndexOf('#');
      }
      try {
        infoString = fullString.substring(fullString.indexOf('(') + 1, endofinfo);
      } catch (StringIndexOutOfBoundsException e) {
        infoString = null;
      }
    } else {
      infoString = null;
    }
    hyperlinkMode = false;
  }

  public void clearNodeCommandLine() {
    send((char) 0x15);
  }

  /**
   *  If command completion is supported, return true here and the following two functions need to be overridden.
   *  If false, then cli manager handles being a combox wisely
   */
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
    // Hit tab and read choices
    // If no command line exists
    // or the end of the command line is a space
    // then the user is asking for candidate next words
    // to add to the command line
    if (command.length() <= 0 || command.endsWith(" ")) {
      // BTS 1060 has a "?" command which will present the
      // candidate next words
      send(command + " ?");
    } else {
      // do not send CR, that is doing the commmand, we do not want it!
      for (int i = 0; i < command.length(); i++) {
        send(command.charAt(i));
      }
      send('\t');
    }
    String responseLine;
    boolean error = false;
    lastResponse.clear();
    try {
      // Formatting for lines is different.  That is what this hack is about
      // if we get a return, then tab was being overwritten
      // so that we get the command instead.
      processHyperlinks = false;
      if (!waitfor("\n", 500L)) {
        // some extra command completion
        if (lastResponse.length() > command.length() + 1 && lastResponse.indexOf('\033') == -1) {
          autotext.setInitialFilter("");
          int startOfCommand = Math.max(lastResponse.lastIndexOf("> "), lastResponse.lastIndexOf("# "));
          if (startOfCommand != -1) {
            autotext.addChoice(new AutotextEntry(0, lastResponse.substring(startOfCommand + 2 + command.length()).trim()));
          } else {
            autotext.addChoice(new AutotextEntry(0, lastResponse.substring(command.length()).trim()));
          }
        }
      } else {
        responsePending = true;
        responseLine = lastResponse.toString();
        while (responseLine != null) {
          if (!error && responseLine.indexOf("Error:") == -1) {
            if (responseLine.indexOf("^") == -1 && responseLine.indexOf('\033') == -1) {
              StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
              if (responseLine.indexOf(" - ") != -1) {
                String newChoice = tokens.nextElement().toString();
                if (newChoice.length() > 0) {
                  autotext.addChoice(new AutotextEntry(0, newChoice));
                }
              } else {
                while (tokens.hasMoreTokens()) {
                  String newChoice = tokens.nextToken();
                  // Only add choices, not the futzy numbers and such
                  if (newChoice.length() > 0) {
                    autotext.addChoice(new AutotextEntry(0, newChoice));
                  }
                }
              }
            } else {
              error = true;

            }
          }
          responseLine = readResponseLine(7);
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException exc) {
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
    } catch (NodeFailedException e) {
    }
    clearNodeCommandLine();
    autotext.sortChoices();
    processHyperlinks = true;
  }

  /**
   *  This gets the line and can parse it for hyperlinks or other
   *  verification if the string supports
   *
   * @param s the  string as returned
   *
   * @return altered string
   *
   */
  public String parseForHyperlinks(String s) {
    if (s != null && (hyperlinkMode || processHyperlinks && (questionMarkPressed || currentCommand.equalsIgnoreCase("help")))) {
      try {
        hyperlinkMode = true;
        StringBuffer s2 = new StringBuffer();
        BufferedReader lines = new BufferedReader(new StringReader(s));
        try {
          String line = "";
          while (lines.ready() && line != null) {
            line = lines.readLine();
            if (line != null) {
              // lines without a " - " description are copied unchanged
              if (line.indexOf("   - ") == -1) {
                s2.append(line + '\n');
              } else {
                String[] splits = line.split(" ");
                boolean firstWord = true;
                for (int i = 0; i < splits.length; i++) {
                  if (splits[i].length() > 0) {
                    if (firstWord) {
                      firstWord = false;
                      s2.append("");
                      s2.append(splits[i]);
                      s2.append("");
                    } else {
                      s2.append(splits[i]);
                    }
                  }
                  s2.append(' ');
                }
                s2.append("\n");
              }
            }

          }
        } catch (IOException e) {
        }

        return s2.toString();
      } catch (Exception e) {
        e.printStackTrace();
        return s;
      }
    }

    return s;
  }

  public void logout() {
    if (loggedIn) {
      send("logout");
      loggedIn = false;
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
      }
      hangup();
    }
  }
}
