package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;
import garrovo.CollectionException;
import garrovo.NodeTreeLeaf;
import garrovo.UserPasswordDialog;
import garrovo.Utils;
import garrovo.ftp.FileEntry;
import garrovo.hyperlink.HyperlinkAction;
import garrovo.map.BandwidthMatcher;
import garrovo.map.IpPort;
import garrovo.map.PassportATM;
import garrovo.map.PassportTrunk;
import garrovo.map.PnniAddress;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

  public class Passport extends Node {

    int                sessionNumber;
    boolean            proxyRequired;

    boolean            provMode         = false;
    boolean            nmisTelnet       = true;
    boolean            nmisSsh          = false;

    private StringBuffer alarmInProgress;

    boolean            osMode           = false,
                       mateMode         = false,
                       mxpMode          = false,
                       spmMode          = false,
                       tptMode          = false,
                       traceMode        = false,
                       nonCASmode       = false,
                       ppifmode         = false,
                       ppifprovmode     = false;

    private int        parsedComponentEndIndex = -1;
    
    private boolean    usingDefaultLogin       = false;

    private             boolean alarmsDisabled  = false;

    private boolean    skippedprompt    = false;

    private String     lastOsCard       = null;

    public final static int ALARMOFF = 0, ALARMON = 1;

    private String     nodePrefix       = null;

    private boolean    usingFallbackSyntax = false;


  //////////////////////////////////////////////////////////////////////////////
  // Default constructor
  //////////////////////////////////////////////////////////////////////////////

    public Passport() {
      loginStages = 11;
    }


  //////////////////////////////////////////////////////////////////////////////
  // Constructor
  //////////////////////////////////////////////////////////////////////////////

    public Passport(NodeInfo newInfo) {
      nodeInfo = newInfo;
      name = newInfo.name;
      address = newInfo.address;
      username = newInfo.user;
      password = newInfo.password;
      nodeType = NodeTypeInterface.PASSPORT;
      nodeSubType = newInfo.nodeSubType;
      loginStages = 9;
      sshMode = sshModeForNode = newInfo.bool1;
    }
    
    public boolean isSSHCapable() {
      return true;
    }
    
    public boolean allowsExtendedSyntax(String command) {
      if (osMode || mateMode || mxpMode || spmMode || traceMode || tptMode) {
        return false;
      }
      if (command.indexOf("\"") != -1 &&
          command.indexOf("\"") < command.lastIndexOf("-") &&
          command.lastIndexOf("\"") > command.lastIndexOf("-") &&
          ((command.toLowerCase().indexOf("label") != -1) ||
           (command.toLowerCase().indexOf("password") != -1) ||
           (command.toLowerCase().indexOf("save") != -1))) {
        return false;
      }
      if (command.toLowerCase().indexOf("correlationtag") != -1) {
        return false;
      }
      return true;
    }

    public void logout() {
      try {
        if (loggedIn) {

          if (mxpMode) {
            send("dbxexit");
            spmMode = true;
          }
          
          if (spmMode) {
            send('\004');
            osMode = true;
          }

          if (tptMode) {
            send("exit");
            osMode = true;
          }

          if (mateMode) {
            send("exit");
            osMode = true;
          }

          if (traceMode) {
            send("exit");
            osMode = true;
          }
          
          if (osMode) {
            send("exit");
          }

          send("logout");

          loggedIn = false;
          partiallyLoggedIn = false;

          waitfor("logged out", 1);

          hangup();

        }
      } catch (Exception exc) {
        hangup();
      }
    }

    public boolean checkForNextPrompt(MutableString responseLine) {
      
      if (responseLine.indexOf("FFProv>") != -1) {
        infoString = "FFProv";
        return true;
      }
      
      if (responseLine.indexOf("ppIf>") != -1) {
        ppifmode = true;
        try {
          ppifprovmode = false;
          if (!waitfor("prov>", 200L)) {
            return true;
          }
          ppifprovmode = true;
          return true;
        } catch (NodeFailedException exc) {
          return true;
        }
      }

      if (currentCommand.startsWith("ppif") && 
          responseLine.startsWith("ERROR")) {
        try {
          waitfor("> ", 7);
          if (responsePrinter != null) {
            String message = lastResponse.toString();
            if (message.lastIndexOf('\n') != -1) {
              message = message.substring(0, message.lastIndexOf('\n'));
            }
            responsePrinter.println("ERROR " + message.trim());
          }
        } catch (NodeFailedException exc) {}
        return true;
      }
      
      int greaterthanindex;
      if (((currentCommand.toLowerCase().startsWith("os")) || (nonCASmode)) &&
          ((greaterthanindex = responseLine.indexOf("> ")) != -1) &&
          (!((greaterthanindex >= 6) && (responseLine.indexOf("PROV ") >= 2))) &&
          (responseLine.indexOf("<") == -1) &&
          (greaterthanindex > 0) &&
          (Character.isDigit(responseLine.charAt(greaterthanindex - 1)))) {
        return true;
      }

      try {
        if ((responseLine.indexOf("OS>") >= 0) ||
            (responseLine.indexOf("<Good Bye>") != -1) ||
            (responseLine.indexOf("FFProv>") != -1) ||
            (responseLine.indexOf("tpt->") != -1) ||
            ((responseLine.endsWith("-> ")) &&
             (responseLine.startsWith("Card "))) ||
            ((responseLine.endsWith("/>")) && 
             (responseLine.startsWith("mate")) && 
             (osMode || mateMode)) ||
            (responseLine.endsWith("MXP>")) ||
            (responseLine.endsWith("Mem> ")) ||
            ((responseLine.indexOf("Mem[") != -1) && 
             (responseLine.endsWith("]> "))) ||
            (responseLine.endsWith("DBGTrace>")) ||
            ((currentCommand.length() == 0) &&
             ((responseLine.endsWith("> ")) &&
              ((responseLine.indexOf("> ") < responseLine.indexOf(" ")) ||
               (responseLine.startsWith("PROV"))))) ||
            ((responseLine.endsWith(" -> ")) &&
             (responseLine.startsWith("Spm ")))) {
          return true;
        }

      } catch (NumberFormatException e) {}

      return false;

    }

    public boolean checkForCommandComplete(MutableString responseLine)
      throws NodeFailedException {

      int okIndex;

      int failedIndex;

      int doneIndex;

      boolean returnValue = false;

      okIndex = responseLine.indexOf("ok   ");
      failedIndex = responseLine.indexOf("command failed");
      doneIndex = responseLine.indexOf("Done.");

      if (responseLine != null) {
        
        if (((osMode) || (nonCASmode)) && (!mateMode) &&
            (responseLine.indexOf("> ") != -1) &&
            (responseLine.indexOf("> ") < 6) &&
            (responseLine.indexOf("<") == -1) &&
            (Character.isDigit(responseLine.charAt(0)))) {
          return true;
        }
        
        try {
          if ((currentCommand.toLowerCase().startsWith("os")) &&
              (responseLine.indexOf("> ") != -1) &&
              (responseLine.indexOf("> ") < 6) &&
              (Character.isDigit(responseLine.charAt(0))) &&
              (in.available() == 0)) {
            return true;
          }
          if ((currentCommand.toLowerCase().startsWith("os")) &&
              (responseLine.indexOf("> ") != -1) &&
              (responseLine.indexOf(" Done.") < 6) &&
              (Character.isDigit(responseLine.charAt(0)))) {
            return true;
          }
        } catch (IOException e) {
          throw(new NodeFailedException());
        }
        
        if ((mateMode) &&
            (responseLine.indexOf(" [ok]") != -1) &&
            (Character.isDigit(responseLine.charAt(0)))) {
          return true;
        }
        
        if ((spmMode) && (currentCommand.equals("exit"))) {
          spmMode = false;
          infoString = lastOsCard;
          osMode = true;
          nonCASmode = true;
          skippedprompt = true;
          return true;
        }
        
        if (responseLine.equals("MXP>")) {
          return true;
        }
        
        if (responseLine.equals("DBGTrace>")) {
          return true;
        }
        
        if ((responseLine.startsWith("Spm ")) &&
            (responseLine.endsWith(" -> "))) {
          return true;
        }
        
        if ((userRequestingInterruption) && 
            (responseLine.endsWith("> "))) {

          boolean provcheck;
  
          int start = (provcheck = responseLine.startsWith("PROV ")) ? 5 : 0;
          
          try {
            Integer.parseInt(responseLine.substring(start, responseLine.length() - 2));
            provMode = provcheck;
            if (provMode) {
              infoString = "PROV";
            } else {
              infoString = null;
            }
            lastDetectedPrompt = lastResponse.toString().trim();
            return true;
          } catch (NumberFormatException exc) {}
        }

        if ((!nonCASmode) &&
            ((((okIndex >= 0) && (okIndex < 3)) ||
             ((doneIndex >= 0) && (doneIndex < 3)) ||
             ((failedIndex >= 0) && (failedIndex < 3))))) {

          returnValue = true;

          lastCommandOk = ((okIndex >= 0) && (okIndex < 3));
          lastCommandFailed = ((failedIndex >= 0) && (failedIndex < 3));

        // Get the last prompt (may not be the same as the current mode the passport
        // thinks it is in)
        
          MutableString tempLastResponse = lastResponse;
          lastResponse = new MutableString(32);
          try {
            waitfor("> ", 5);
          } catch (NodeFailedException exc) {
            throw exc;
          }
          lastDetectedPrompt = lastResponse.toString().trim();
          if (lastResponse.indexOf("PROV") != -1) {
            infoString = "PROV";
            provMode = true;
          } else {
            infoString = null;
            provMode = false;
          }
          lastResponse = tempLastResponse;
        }

        if ((responseLine.indexOf("logged out") != -1) && (!morphed)) {
          throw(new NodeFailedException());
        }
      
      }

      if ((responseLine.indexOf("Connection closed by foreign host.") != -1) &&
          (!morphed)) {
        throw(new NodeFailedException(name + ": Connection dropped."));
      }
      
      return returnValue;
    }

    public boolean checkForInterruption() throws NodeFailedException {
      try {
        if (in.available() > 0) {
          waitforSilencePeriod(50);
          return true;
        } else {
          return false;
        }
      } catch (IOException exc) {
        return false;
      }
    }
    
    public boolean checkForAlarmStart(MutableString line) {
      if (checkForAlarmStartIn(line)) {
        alarmInProgress = new StringBuffer(line.toString());
        return true;
      }
      return false;
    }

    public static boolean checkForAlarmStartIn(MutableString line) {
      return ((!line.startsWith("ok ")) && 
              (!line.startsWith("command failed ")) && 
              (!line.startsWith("\rRTS")) &&
              (!line.startsWith("RTS")) &&
              ((line.indexOf("; ") > 0) || (line.indexOf(':') > 0)) &&
              (line.indexOf('.') > 0) &&
              (line.indexOf('=') == -1) &&
              (line.indexOf('|') == -1) &&
              (line.lastIndexOf(':') > line.lastIndexOf(' ')) &&
              (line.indexOf('-') > 0) && 
              (line.charAt(line.length() - 4) == '.'));
    }

    public void readAlarmToEnd() throws NodeFailedException {
      String line = "";
      boolean done = false;
      while ((line != null) && (!done)) {
        line = readLine(2000);
        int index;
        if (line != null) {
          while (((index = line.indexOf(0)) != -1) ||
                 ((index = line.indexOf('\r')) != -1)) {
            line = line.substring(0, index) + line.substring(index + 1);
          }
          alarmInProgress.append(line);
        }
        if ((line != null) &&
            ((line.indexOf("; ") > 0) || (line.indexOf(':') > 0)) &&
            (line.indexOf("Int:") > 0)) {
          interruptionType = intAlarm;

          interruptionBuffer = new MutableString(1024);

          interruptionBuffer.append("    " + name + ' ' + 
                                    alarmInProgress.substring(1).trim());

          String secondLine = 
            interruptionBuffer.substring(interruptionBuffer.indexOf('\n') + 1);
          secondLine = secondLine.substring(0, secondLine.indexOf('\n'));

          if (secondLine.indexOf("major") == 4) {
            alarmSeverity = 2;
          } else if (secondLine.indexOf("critical") == 4) {
            alarmSeverity = 3;
          } else if (secondLine.indexOf("minor") == 4) {
            alarmSeverity = 1;
          } else if (secondLine.indexOf("warning") == 4) {
            alarmSeverity = 1;
          } else if (secondLine.indexOf("cleared") == 4) {
            alarmSeverity = 4;
          } else {
            alarmSeverity = 0;
          }

          done = true;

          in.mark(1024);

          line = readLine(2000);
          if ((line != null) &&
              ((index = line.indexOf("         ")) != -1) &&
              (index <= 2)) {
            while (((index = line.indexOf(0)) != -1) ||
                   ((index = line.indexOf('\r')) != -1)) {
              line = line.substring(0, index) + line.substring(index + 1);
            }
            alarmInProgress.append(line + '\n');
            continue;
          } else {
            try {
              in.reset();
            } catch (IOException exc) {
              throw(new NodeFailedException());
            }
          }
        }
      }
    }

    public boolean checkForSkipLine(MutableString line) {
      if ((line.trim().length() == 0) && 
          (currentCommand != null) &&
          (currentCommand.toLowerCase().startsWith("d"))) {
        return true;
      }

      if (((line.indexOf("--- Response ") != -1) &&
           (line.indexOf(" continued ...") != -1))) {
        return true;
      }

      if ((line.indexOf("PROV") < 5) &&
          (line.indexOf("> ") > 0) &&
          (line.indexOf("<") == -1)) {
        return true;
      }

      if (lastLineWasAlarm) {
        if (line.trim().length() == 0) {
          return true;
        }
        if ((line.trim().length() == 1) && (line.trim().charAt(0) == '\r')) {
          return true;
        }
      }

      if (((osMode) || (mateMode)) && (line.startsWith("mate"))) {
        return true;
      }

      if (line.equals("Mem> ")) return true;

      if ((line.indexOf("Mem[") != -1) && (line.endsWith("]> "))) return true;

      if (line.equals("MXP>")) return true;

      if ((line.startsWith("Spm ")) && (line.endsWith(" -> "))) {
        infoString = "SPM";
        spmMode = true;
        return true;
      }

      return false;

    }

    public void checkForSessionClosed(MutableString line) throws NodeFailedException {
      if (line.indexOf("Session timeout for Userid") != -1) {
        hangup();
        throw(new NodeFailedException(name + ": Session timeout"));
      }
    }

    public void parsePrompt(String fullString) 
      throws NodeFailedException {
        
      if (skippedprompt) {
        return;
      }

      osMode = false;
      mateMode = false;
      mxpMode = false;
      spmMode = false;
      tptMode = false;
      traceMode = false;
      nonCASmode = false;

      if ((infoString != null) && (infoString.compareTo("PROV") != 0)) {
        infoString = null;
      }
      
      if (fullString != null) {

        if (fullString.indexOf("OS>") >= 0) {
          infoString = "OS";
          osMode = true;
          nonCASmode = true;
        }

        if (fullString.startsWith("Card ")) {
          infoString = fullString.substring(0, fullString.indexOf("->")).trim();
          lastOsCard = infoString;
          osMode = true;
          nonCASmode = true;
        }

        if (fullString.startsWith("FFProv")) {
          infoString = "FFProv";
          nonCASmode = true;
        }

        if (fullString.startsWith("ppIf")) {
          if (ppifprovmode) {
            infoString = "ppIf prov";
          } else {
            infoString = "ppIf";
          }
          ppifmode = true;
          nonCASmode = true;
        }

        if ((fullString.startsWith("mate")) && (fullString.endsWith("/>"))) {
          infoString = "MATE";
          mateMode = true;
          nonCASmode = true;
        }

        if (fullString.equals("MXP>")) {
          infoString = "MXP";
          mxpMode = true;
          nonCASmode = true;
        }

        if (fullString.equals("tpt->")) {
          infoString = "TPT";
          tptMode = true;
          nonCASmode = true;
        }

        if ((fullString.startsWith("Mem>"))) {
          infoString = "Mem";
          nonCASmode = true;
        }
        if ((fullString.indexOf("Mem[") != -1) && (fullString.endsWith("]> "))) {
          infoString = fullString.substring(fullString.lastIndexOf("Mem["), 
                                            fullString.lastIndexOf("> "));
          nonCASmode = true;
        }

        if ((fullString.startsWith("Spm ")) && (fullString.endsWith(" -> "))) {
          infoString = "SPM";
          spmMode = true;
          nonCASmode = true;
        }

        if (fullString.startsWith("DBGTrace>")) {
          infoString = "Trace";
          traceMode = true;
          nonCASmode = true;
        }

      }

      if ((infoString == null) && (ppifmode)) {
        ppifmode = false;
        send("");
        readFullResponse(5);
      }

      parsedComponentEndIndex = -1;

    }

    public void stagedLogin(int stage) throws NodeException {
      String sessionString = "";
      
      if ((stage <= 5) && (proxy != null)) {
        proxyConnect(stage);
      }
      
      switch (stage) {

        case 6:
          if (!((loggedIn) || (called))) {
            if ((address == null) || (username == null) || (password == null)) {
              loginFailure = true;
              break;
            } else if ((proxy != null) || call(address, sshMode)) {
              called = true;
            } else {
              loginFailure = true;
              throwException("Unable to connect");
              break;
            }
          }
          break;

      case 7:
        if ((!loginFailure) && (!loggedIn)) {

          if (waitfor(new String[] {
                "Enter login:    ",
                "Telnet Locked or Busy",
                "> ",
                "No address associated",
                "Unknown host",}, 7)) {

            if ((lastResponse.indexOf("No address associated") != -1) ||
                (lastResponse.indexOf("Unknown host") != -1)) {
              hangup();
              detectedDown = true;
              loginFailure = true;
              throwException("Unknown host.");
              break;
            } else if (lastResponse.indexOf("> ") > 0) {
              loggedIn();
              break;
            } else {

              if ((username.length() == 0) && (password.length() == 0) &&
                  (controller != null)) {
                if ((controller.defaultSessionType == nodeType) && 
                    (controller.defaultSessionUser.length() > 0)) {
                  username = controller.defaultSessionUser;
                  password = controller.defaultSessionPassword;
                } else if (controller.mainFrame != null) {
                  UserPasswordDialog dialog = 
                    new UserPasswordDialog(controller.mainFrame, true);
                  dialog.setMessage("Enter a login for " + name);
                  dialog.setTitle("Login Unknown");
                  dialog.show();
                  if (!dialog.getCancelled()) {
                    username = dialog.getUser();
                    password = dialog.getPassword();
                    if (dialog.getUseForFuture()) {
                      usingDefaultLogin = true;
                      controller.defaultSessionType = nodeType;
                      controller.defaultSessionUser = username;
                      controller.defaultSessionPassword = password;
                    }
                  } else {
                    throwException("Login not known.");
                  }
                }
              }
                  
              if (lastResponse.indexOf("Enter login:") != -1) {
                send(username);
                break;
              } else {
                hangup();
                detectedDown = true;
                loginFailure = true;
                throwException("Telnet Locked or Busy.");
                break;
              }

            }
          
          } else {
            hangup();
            detectedDown = true;
            loginFailure = true;
            throwException("No response.");
            break;
          }
        }
        break;
        
        case 8:
          if ((!loginFailure) && (!loggedIn)) {
            waitfor("Enter password:", 7);
            send(password);
          }
          break;

        case 9:
          if ((!loginFailure) && ((!loggedIn) || (partiallyLoggedIn))) {
            if (waitfor(new String[] { 
              "Nmis Telnet Session/", 
              "Nmis Local Session/", 
              "Nmis Ssh Session/",
              "Invalid login" }, 2) &&
              (lastResponse.indexOf("Invalid login") == -1)) {
              sessionString = receive(2);
              sessionNumber = Integer.parseInt(sessionString.trim(), 10);
              break;
            } else {
              loginFailure = true;
              hangup();
              detectedDown = true;
              if (usingDefaultLogin) {
                controller.defaultSessionType = -1;
                controller.defaultSessionUser = "";
                controller.defaultSessionPassword = "";
              }
              throwException("Login failure");
              break;
            }
          }
          break;

        case 10:
          if ((loginFailure) || ((loggedIn) && (!partiallyLoggedIn))) {
            break;
          }
          alternateNodeName = name;

          if ((lastResponse != null) &&
              (lastResponse.indexOf("logged in as EM/") >= 0)) {
            if (lastResponse.indexOf("Nmis Telnet Session/") > 0) {
              nmisTelnet = true;
              setName(lastResponse.substring(lastResponse.indexOf("logged in as EM/") +
                                             16, lastResponse.indexOf(" Nmis Telnet Session/")).toUpperCase());
            } else if (lastResponse.indexOf("Nmis Ssh Session/") > 0) {
              nmisSsh = true;
              nmisTelnet = false;
              setName(lastResponse.substring(lastResponse.indexOf("logged in as EM/") +
                                             16, lastResponse.indexOf(" Nmis Ssh Session/")).toUpperCase());
            } else if (lastResponse.indexOf(" Nmis Local Session/") > 0) {
              nmisTelnet = false;
              setName(lastResponse.substring(lastResponse.indexOf("logged in as EM/") +
                                             16, lastResponse.indexOf(" Nmis Local Session/")).toUpperCase());
            } else {
              loginFailure = true;
              hangup();
              detectedDown = true;
              throwException("Command prompt not received.");
            }
          }

          if (waitfor("> ", 7)) {
            waitforSilencePeriod(100);
            break;
          } else {
            loginFailure = true;
            hangup();
            detectedDown = true;
            throwException("Command prompt not received");
            break;
          }

        case 11:
          if (loginFailure) {
            break;
          }
          if ((!loggedIn) || (partiallyLoggedIn)) {
            loggedIn();
            partiallyLoggedIn = false;
          }
          break;
      }
    }

    public void postMorphSetup() throws NodeFailedException {
      boolean[] logwasenabled = setLogfileEnabled(false);
      send("me");
      waitfor("> ", 5);
      int emindex,
          spaceindex;
      if (((emindex = lastResponse.indexOf("EM/")) != -1) &&
          ((spaceindex = 
            lastResponse.indexOf(' ', lastResponse.indexOf("EM/"))) != -1)) {
        setName(lastResponse.substring(emindex + 3, spaceindex).trim());
      }
      setLogfileEnabled(logwasenabled);
    }

    public boolean isTranslationAllowed() {
      return !osMode;
    }

    public boolean isCommandInterruptable(String command) {
      if (isCLITableSupported(command, false)) {
        return false;
      }
      String verb;
      if (command.indexOf(' ') != -1) {
        verb = command.substring(0, command.indexOf(' '));
      } else {
        verb = command;
      }
      if (Utils.significantMatch(verb, "activate", 3) ||
          (verb.toLowerCase().equals("os"))) {
        return false;
      }
      if (nonCASmode) {
        return false;
      }
      return true;
    }

    public boolean isTableModeSupported() {
      return true;
    }

    public boolean isCLITableSupported(String command, boolean all) {

      if (!all) {
        return false;
      }
      
      if (command == null) {
        return false;
      }
      
      if (nonCASmode) {
        return false;
      }

      String verb;

      if (command.indexOf(' ') != -1) {
        verb = command.substring(0, command.indexOf(' '));
      } else {
        verb = command;
      }
      
      if (Utils.significantMatch(verb, "display", 1)) {
        return true;
      } 
      
      if (Utils.significantMatch(verb, "list", 1)) {
        return true;
      } 

      return false;

    }
    
    public boolean isTableSummaryAllowed(String command) {
      String verb;
      if (command.indexOf(' ') != -1) {
        verb = command.substring(0, command.indexOf(' '));
      } else {
        verb = command;
      }
      if (Utils.significantMatch(verb, "display", 1)) {
        return true;
      }
      return false;
    }

    public boolean isGUITableCommand(String command) {
      String verb;
      if (command.indexOf(' ') == -1) {
        verb = command;
      } else {
        verb = command.substring(0, command.indexOf(' '));
      }
      if (Utils.significantMatch(verb, "display", 1)) {
        return true;
      }
      if (Utils.significantMatch(verb, "list", 1)) {
        return true;
      }
      return false;
    }
    
    public boolean causesTableRefresh(String command) {
      if ((command.indexOf("set ") == 0) || 
          (command.indexOf(" set ") != -1)) {
        return true;
      }
      return false;
    }

    public boolean commandInterceptionAllowed(String verb) {
      if (((!verb.equalsIgnoreCase("quit")) &&
           (!verb.equalsIgnoreCase("exit")) && 
           (!morphed)) || 
          (infoString == null) ||
          ((!infoString.equals("OS")) && (!infoString.startsWith("Card")))) {
        return true;
      }
      return false;
    }
    
    public ParsedValue parseNextValue() {
      return parseNextValue("RESPONSE");
    }

    public ParsedValue parseNextValue(String defaultAttributeName) {

      ParsedValue returnValue = new ParsedValue();

      boolean        vectorDetected     = false;

      String         verb = getWord(currentCommand, 0);

      boolean        parsingTableAttribute   = false;

      int            parsingTableIndent      = 0;

      lastResponse.removeCarriageReturns();
      int length = lastResponse.length();

      parseIndex -= lastResponse.scrollCount - lastParseScrollCount;
      lastParseScrollCount = lastResponse.scrollCount;

      if (parseIndex == 0) {
        while ((parseIndex < length) && (lastResponse.charAt(parseIndex) > 'z')) {
          parseIndex++;
        }
      }

      if (parseIndex > length) {
        return null;
      }
      
      returnValue.nodeName = name;

      if (defaultAttributeName == null) {
        defaultAttributeName = "RESPONSE";
      }
      
      if (lastResponse.startsWith("page", parseIndex)) {
        parseIndex += 7;
      }
      
      if (lastResponse.indexOf("d -notab", parseIndex) != -1) {
        parseIndex = 
          lastResponse.indexOf('\n', 
           lastResponse.indexOf("-notab", parseIndex)) + 1;
        if ((parseIndex < length) &&
            (lastResponse.charAt(parseIndex) == '\r')) {
          parseIndex++;
        }
      }

      int okIndex = lastResponse.indexOf("ok ", parseIndex);
      int doneIndex = lastResponse.indexOf("Done.", parseIndex);
      int failedIndex = lastResponse.indexOf("command failed ", parseIndex);

      int okOrFailedIndex = okIndex;
      
      if (failedIndex != -1) {
        okOrFailedIndex = failedIndex;
      }
      
      if ((length > 0) &&
          (lastResponse.indexOf('\n', parseIndex) != -1) &&
          ((okIndex == -1) || (okIndex > parseIndex + 1)) &&
          ((doneIndex == -1) || (doneIndex > parseIndex + 1)) &&
          ((failedIndex == -1) || (failedIndex > parseIndex + 1))) {

        if (Utils.significantMatch(verb, "display", 1)) {

          if (provMode) {
            returnValue.defaultVerb = "set";
            returnValue.selectionFromAxis = true;
          }
          
          if ((lastResponse.charAt(parseIndex) != ' ') &&
              (!lastResponse.startsWith("page", parseIndex)) &&
              (lastResponse.charAt(parseIndex) != '\n') &&
              (lastResponse.charAt(parseIndex) != '\r')) {

            String thiscomponent = 
              lastResponse.substring(parseIndex, 
                                     lastResponse.indexOf('\n', parseIndex));
            
            if (parseIndex == parsedComponentEndIndex) {
              parsedComponent += thiscomponent;
            } else {
              parsedComponent = thiscomponent;
            }

            parseIndex = lastResponse.indexOf("\n", parseIndex) + 1;
            if ((parseIndex < length) &&
                (lastResponse.charAt(parseIndex) == '\r')) {
              parseIndex++;
            }

            if (parseIndex > length) {
              parseIndex = length - 1;
            }
            
            parsedComponentEndIndex = parseIndex;
            
          }

          if (parsedComponent != null) {
            returnValue.componentName = new String(parsedComponent);
          } else {
            returnValue.componentName = "";
          }
          
          if (lastResponse.indexOf('\n', parseIndex) == -1) {
            if (parsedComponentEndIndex != parseIndex) {
              parseIndex = length + 1;
            } else {
              parseIndex = length;
            }
            return null;
          }

          if (lastResponse.substring(parseIndex, 
                  lastResponse.indexOf('\n', parseIndex)).indexOf(" =") !=
                    -1) {
            
          // Detect and pull out the attribute name and value.
            parsingTableAttribute = false;

            int startOfValue = lastResponse.indexOf(" =", parseIndex) + 2;

            returnValue.attributeName = 
              lastResponse.substring(parseIndex, startOfValue - 2).trim();
            parsedAttribute = new String(returnValue.attributeName);

            vectorDetected = false;
            if (lastResponse.substring(startOfValue, 
                    lastResponse.indexOf("\n", 
                                         startOfValue)).indexOf(" : ") != -1) {
              vectorDetected = true;
            } else if (lastResponse.substring(startOfValue, 
                                              lastResponse.indexOf("\n", 
                                                                   startOfValue)).endsWith(" :")) {
              vectorDetected = true;
            }

            int attrTablePosition = lastResponse.indexOf("-+", startOfValue);
            int nextAttributePosition = lastResponse.indexOf(" = ", startOfValue);
            if (nextAttributePosition == -1) {
              nextAttributePosition = okIndex;
            }
            if ((attrTablePosition != -1) &&
                (attrTablePosition < nextAttributePosition)) {
              parsingTableAttribute = true;
              parsingTableIndent = 
                startOfValue - lastResponse.lastIndexOf("\n", startOfValue) - 1;
            }
                
            parseIndex = 
              lastResponse.indexOf("\n", startOfValue) + 1;
                
            if ((parseIndex < length) &&
                (lastResponse.charAt(parseIndex) == '\r')) {
              parseIndex++;
            }
            
            if ((!parsingTableAttribute) && (!vectorDetected)) {
              returnValue.value = returnValue.value +
              lastResponse.substring(startOfValue, 
                                     parseIndex - 1).trim();
            }

            int newlineIndex = 0;
              
            if (vectorDetected) {

            // Multi-line vectors
                
              int colonIndex = 0;
              nextAttributePosition = lastResponse.indexOf(" = ", startOfValue);
              if (nextAttributePosition == -1) {
                nextAttributePosition = okIndex;
              }

              newlineIndex = lastResponse.indexOf("\n", startOfValue);
              parseIndex = startOfValue;

              while ((newlineIndex < nextAttributePosition) &&
                     (newlineIndex < okIndex)) {
                colonIndex = lastResponse.indexOf(":", parseIndex);
                returnValue.value = returnValue.value + 
                  (lastResponse.substring(parseIndex, colonIndex - 1).trim()) + 
                  " " +
                  (lastResponse.substring(colonIndex + 1, newlineIndex).replaceAll("%", " ").trim()) +
                  "  ";
                parseIndex = newlineIndex + 1;
                newlineIndex = 
                  lastResponse.indexOf("\n", parseIndex);
              }
              
              returnValue.value = returnValue.value.trim();

              vectorDetected = false;

            }

            newlineIndex = 0;

          // Check for tables (which generate more than one line of output)
            
            if (parsingTableAttribute) {
              
              String rowName = "";
              String rowValuesString = "";
              String rowLabel = "";
              int pipeIndex = 0;

              newlineIndex = lastResponse.indexOf("\n", startOfValue);
              String columnName = lastResponse.substring(startOfValue, newlineIndex).trim();

              pipeIndex = lastResponse.indexOf("|", parseIndex);
              newlineIndex = lastResponse.indexOf("\n", parseIndex);
              rowLabel = lastResponse.substring(parseIndex, pipeIndex).trim();
              String columnLabelsString = lastResponse.substring(pipeIndex + 2, newlineIndex).trim();
              String [] columnLabels = columnLabelsString.split("\\s+");

              newlineIndex = lastResponse.indexOf("\n", newlineIndex + 2);
              parseIndex = newlineIndex + 2;
              newlineIndex = lastResponse.indexOf("\n", newlineIndex + 2);
    
              while ((newlineIndex < nextAttributePosition) &&
                     (newlineIndex < okIndex)) {
                pipeIndex = lastResponse.indexOf("|", parseIndex);
                rowName = lastResponse.substring(parseIndex + 2, pipeIndex).trim();
                rowValuesString = lastResponse.substring(pipeIndex + 2, newlineIndex).replaceAll(" %", " ");
                String [] rowValues = rowValuesString.split("\\s+");
                for (int i = 0; i < columnLabels.length; i++) {
                  returnValue.value = returnValue.value + 
                    rowLabel + " " + rowName + " " + columnName +
                    " " + columnLabels[i] + " " + rowValues[i] + " ";
                }
                parseIndex = newlineIndex + 2;
                newlineIndex = 
                  lastResponse.indexOf("\n", parseIndex);
              }

              returnValue.value = returnValue.value.trim();

              parsingTableAttribute = false;
              
            }

            if ((returnValue.value.indexOf('/') > 0) &&
                (returnValue.value.indexOf("/s") == -1) &&
                (returnValue.value.indexOf(',') == -1) &&
                (returnValue.attributeName.indexOf("comment") == -1) &&
                (returnValue.attributeName.indexOf("Label") == -1) &&
                (returnValue.attributeName.indexOf("dteComponentName") ==
                 -1) &&
                (returnValue.value.toUpperCase().indexOf("EM/") ==
                 -1) &&
                (!returnValue.value.equalsIgnoreCase("n/a"))) {

              returnValue.hyperlink = true;

              if (returnValue.value.startsWith("Pp/") && 
                  currentCommand.toLowerCase().indexOf(" vr/") != -1) {
                int vrindex = currentCommand.toLowerCase().indexOf(" vr/") + 1;
                int spaceindex = currentCommand.substring(vrindex).indexOf(' ');
                if (spaceindex != -1) {
                  returnValue.value = "Vr/" + 
                  currentCommand.substring(vrindex + 3, vrindex + spaceindex) + 
                  ' ' +
                  returnValue.value;
                }
              }
            }
                
            String nextline;
              
            if (parseIndex < length) {
              if (lastResponse.indexOf("\n", parseIndex) != -1) {
                nextline = lastResponse.substring(
                           parseIndex, lastResponse.indexOf("\n", parseIndex));
              } else {
                nextline = lastResponse.substring(parseIndex);
              }
            } else {
              nextline = "";
            }

            while ((!vectorDetected) && (parseIndex < length) &&
                   (nextline.indexOf(" =") == -1) &&
                   (nextline.indexOf("Component is disabled") == -1) &&
                   (nextline.indexOf("component(s) reported errors.") == -1) &&
                   (nextline.indexOf("nformation displayed is from the current view") == -1) &&
                   (lastResponse.charAt(parseIndex) == ' ')) {
                  
              // Add manually spanned attribute lines to the value

              if (!parsingTableAttribute) {
                returnValue.value = returnValue.value + " " +
                  lastResponse.substring(parseIndex, 
                     lastResponse.indexOf("\n", parseIndex)).trim();
              } else {
                returnValue.value = returnValue.value +
                  lastResponse.substring(parseIndex + parsingTableIndent,
                    lastResponse.indexOf("\n", parseIndex)) + "\n";
              }
              
              parseIndex = lastResponse.indexOf("\n", parseIndex) + 1;
              
              if ((parseIndex < length) &&
                  (lastResponse.charAt(parseIndex) == '\r')) {
                parseIndex++;
              }
              
              if (parseIndex < length) {
                if (lastResponse.indexOf("\n", parseIndex) != -1) {
                  nextline = lastResponse.substring(
                               parseIndex, lastResponse.indexOf("\n", parseIndex));
                } else {
                  nextline = lastResponse.substring(parseIndex);
                }
              } else {
                nextline = "";
              }
              
              for (int i = 0; i < 10; i++) {
                returnValue.value = returnValue.value.replaceAll("  ", " ");
                returnValue.value = returnValue.value.replaceAll(",", " ");
              }

            }

          } else {

          // The actual 'RESPONSE' attribute may be more than 1 line, in which case
          /// only part of it might have been extracted

            if ((lastResponse.substring(parseIndex, 
                                        lastResponse.indexOf('\n', 
                                                             parseIndex)).indexOf(" : ") == -1) &&
                (!lastResponse.substring(parseIndex, 
                                         lastResponse.indexOf('\n', 
                                                              parseIndex)).endsWith(" :"))) {

              returnValue.value = returnValue.value +
                lastResponse.substring(parseIndex, 
                                       lastResponse.indexOf('\n', parseIndex)).trim();
              
              parseIndex = lastResponse.indexOf("\n", parseIndex) + 1;

              if ((parseIndex < length) &&
                  (lastResponse.charAt(parseIndex) == '\r')) {
                parseIndex++;
              }

              while ((parseIndex < okOrFailedIndex) && (lastResponse.charAt(parseIndex) == ' ')) {
                returnValue.value = returnValue.value + ' ' +
                  lastResponse.substring(parseIndex, 
                                         lastResponse.indexOf('\n', parseIndex)).trim();
                parseIndex = lastResponse.indexOf('\n', parseIndex) + 1;
                if ((parseIndex < length) &&
                    (lastResponse.charAt(parseIndex) == '\r')) {
                  parseIndex++;
                }
              }

              
            } else {

            // This next bit is in case the multi-line vector code has already
            /// pulled out the attribute (name, type and value) and all that
            /// remains is part of the actual value... and the extracted
            /// attribute name hasn't been terminated by a " ="

              int startOfValue = lastResponse.indexOf(" :", parseIndex) + 2;
              
              returnValue.attributeName = 
                parsedAttribute + " " + 
                lastResponse.substring(parseIndex, startOfValue - 2).trim();
              parseIndex = lastResponse.indexOf("\n", startOfValue) + 1;
              if ((parseIndex < length) &&
                  (lastResponse.charAt(parseIndex) == '\r')) {
                parseIndex++;
              }
              returnValue.value = returnValue.value + 
                lastResponse.substring(startOfValue, parseIndex - 1).trim();

            }
          }
        } else if (Utils.significantMatch(verb, "list", 1)) {
          
          if (lastResponse.indexOf('\n', parseIndex) == -1) {
            parseIndex = length + 1;
            return null;
          }

          returnValue.defaultVerb = "d";
          if (currentCommand.indexOf(' ') != -1) {
            returnValue.componentName = 
              currentCommand.substring(currentCommand.indexOf(' ') + 1);
          } else {
            returnValue.componentName = "";
          }
          returnValue.attributeName = "";
          if ((lastResponse.indexOf("Component has no ") != -1) ||
              (lastResponse.indexOf("syntax") != -1) ||
              (lastResponse.indexOf("Component is disabled") != -1)) {
            returnValue.isExtraInfo = true;
            returnValue.value = lastResponse.toString();
            okIndex = returnValue.value.indexOf("ok  ", parseIndex);
            if (okIndex > 0) {
              returnValue.value = returnValue.value.substring(0, okIndex - 1).trim();
            }
            failedIndex = returnValue.value.indexOf("command failed ", parseIndex);
            if (failedIndex > 0) {
              returnValue.value = returnValue.value.substring(0, failedIndex - 1).trim();
            }
            returnValue.componentName = "";
            parseIndex = length + 1;
          } else {
            returnValue.value = lastResponse.substring(parseIndex, 
                                  lastResponse.indexOf("\n", parseIndex));
            parseIndex = lastResponse.indexOf("\n", parseIndex) + 1;
            returnValue.hyperlink = true;
          }
        } else {

          returnValue.defaultVerb = "";

          returnValue.attributeName = defaultAttributeName;

          if (lastResponse.indexOf("\n") != -1) {
            returnValue.componentName = 
              lastResponse.substring(0, lastResponse.indexOf("\n"));
            if (lastResponse.indexOf("\n", lastResponse.indexOf("\n") + 1) != -1) {
              returnValue.value = 
                lastResponse.substring(lastResponse.indexOf("\n") + 1).trim();
            } else {
              returnValue.value = "";
            }
          } else {
            returnValue.componentName = lastResponse.toString();
            returnValue.value = "";
          }

          if (returnValue.value.length() == 0) {
            if (lastCommandOk) {
              returnValue.value = "Ok";
            } else {
              returnValue.value = "Failed";
            }
          }

          parseIndex = length + 1;
          
        }
        
        if ((returnValue.componentName != null) && 
            (returnValue.componentName.startsWith("Trk/"))) {
          try {
            int trk;
            if (returnValue.componentName.indexOf(' ') == -1) {
              trk = Integer.parseInt(returnValue.componentName.substring(4));
            } else {
              trk = Integer.parseInt(returnValue.componentName.substring(4, 
                                     returnValue.componentName.indexOf(' ')));
            }
            mapListener.selectTrunk(name, trk);
          } catch (NumberFormatException e) {
          } catch (NullPointerException e) {
          }
        }

        if ((returnValue.value != null) && 
            (returnValue.value.indexOf("Trk/") != -1)) {
          int trkIndex = 0;
          while ((trkIndex = returnValue.value.indexOf("Trk/", trkIndex + 1)) != 
                 -1) {
            try {
              int trk;
              if (returnValue.value.indexOf(' ', trkIndex) != -1) {
               trk = Integer.parseInt(returnValue.value.substring(trkIndex + 4,
                                   returnValue.value.indexOf(' ', trkIndex)));
              } else {
               trk = Integer.parseInt(returnValue.value.substring(trkIndex + 4));
              }
              String trknode = returnValue.value.substring(
                    returnValue.value.lastIndexOf('/', trkIndex) + 1, 
                    trkIndex - 1);
              if (trknode.length() == 0) {
                trknode = name;
              }
              mapListener.highlightTrunk(trknode, trk);
            } catch (StringIndexOutOfBoundsException e) {
            } catch (NullPointerException e) {
            } catch (NumberFormatException e) {}
          }
        }

        if (returnValue.attributeName == null){
          returnValue.attributeName = defaultAttributeName;
        }
        if ((returnValue.value.indexOf("Subcomponent") != -1) &&
            (returnValue.value.indexOf("is not a provisioned one.") != -1)) {
          returnValue.attributeName = "is not provisioned";
        }
        if (returnValue.value.indexOf("Component is disabled") != -1) {
          returnValue.attributeName = defaultAttributeName;
        }
        if (returnValue.value.compareTo("type.") == 0) {
          returnValue.attributeName = " ";
        }
        if ((returnValue.value.indexOf("component(s) reported errors.") != -1) ||
            (returnValue.value.indexOf("nformation displayed is from the current view") != -1)) {
          returnValue = null;
        }
        
        if ((returnValue != null) && (returnValue.attributeName == defaultAttributeName)) {
          returnValue.isExtraInfo = true;
        }
        
        return returnValue;

      } else {

        if ((lastResponse != null) && 
            (lastResponse.indexOf("Invalid syntax") != -1) &&
            (responsePrinter != null)) {
          responsePrinter.print(lastResponse.toString(), true);
        }

        if (okOrFailedIndex != -1) {
          try {
          parsedTimestamp = lastResponse.substring(okOrFailedIndex + 15).trim();
          } catch (IndexOutOfBoundsException exc) {}
        }

      }
      
      return null;
      
    }

  //////////////////////////////////////////////////////////////////////////////
  // Adjust command for watch
  //////////////////////////////////////////////////////////////////////////////

    public static String adjustWatchCommand(String command) {
      if (command.indexOf(' ') != -1) {
        if (command.toLowerCase().startsWith("os ")) {
          return command;
        }
        String verb = command.substring(0, command.indexOf(' '));
        if (Utils.significantMatch(verb, "display", 1)) {
          return command;
        } else if (verb.equalsIgnoreCase("ping")) {
          return command;
        } else if (Utils.significantMatch(verb, "list", 1) ||
                   Utils.significantMatch(verb, "ls", 2)) {
          return command;
        } else {
          return "d " + command;
        }
      } else if (!Utils.significantMatch(command, "list", 1)) {
        return "d " + command;
      } else {
        return command;
      }
    }

    public boolean rightJustifyAllowed(String command) {
      return false;
    }

    public void requestCommandInterruption() {
      if (!nonCASmode) {
        userRequestingInterruption = true;
      }
    }

    public void cancelCommandInterruptionRequest() {
      userRequestingInterruption = false;
    }

    public boolean isSpecialWildcardCommand(String verb, String afterVerb) {
      if ((verb != null) && (afterVerb != null) &&
          (afterVerb.indexOf('*') != -1) && 
          ((afterVerb.indexOf('*') == afterVerb.length() - 1) || 
           (afterVerb.charAt(afterVerb.indexOf('*') + 1) == ' ')) && 
          (!Utils.significantMatch(verb, "LIST", 1)) && 
          (!Utils.significantMatch(verb, "HELP", 1))) {
        return true;
      }
      return false;
    }

    public boolean isCommandCompletionSupported() {
      return true;
    }

    public void getAutotextChoices(AutotextPanel autotext,
                                   String command) {

      autotext.removeAllChoices();
      
      
      int afterverbIndex;

      if ((afterverbIndex = command.indexOf(' ')) != -1) {
        try {
          if (command.endsWith("/")) {
            send("l " + command.substring(afterverbIndex) + '*');
            lastResponse.clear();
            while (readResponseLine(7) != null);
            if ((lastCommandOk) && 
                (lastResponse.indexOf("Component has no") == -1)) {
              autotext.setHeaderText(name + ' ' + command.substring(afterverbIndex) + '*');
              int okIndex = lastResponse.indexOf("ok   ");
              for (int scanIndex = 0; scanIndex < okIndex; 
                   scanIndex = lastResponse.indexOf('\n', scanIndex) + 1) {
                int newlineIndex = lastResponse.indexOf('\n', scanIndex);
                int slashIndex = lastResponse.lastIndexOf('/', newlineIndex);
                autotext.addChoice(new AutotextEntry(0, 
                  lastResponse.substring(slashIndex + 1, newlineIndex)));
              }
              autotext.setInitialFilter("");
            }
          } else {
            String verb = command.substring(0, command.indexOf(' '));
            int scanIndex;
            for (scanIndex = command.indexOf('/'); scanIndex != -1; 
                 scanIndex = command.indexOf('/', scanIndex + 1)) {
              if ((scanIndex < command.length() - 1) && (command.charAt(scanIndex + 1) != ' ')) {
                int endOfInstance = command.indexOf(' ', scanIndex);
                if (endOfInstance == -1) {
                  endOfInstance = command.length();
                }
                command = command.substring(0, scanIndex) + command.substring(endOfInstance);
              }
            }
            String filter = "";
            int endOfPrefix;
            if (command.endsWith(" ")) {
              endOfPrefix = command.length();
            } else {
              endOfPrefix = command.lastIndexOf(' ') + 1;
              filter = command.substring(endOfPrefix);
            }
            send("h " + command.substring(afterverbIndex, endOfPrefix - 1));
            while (readResponseLine(7) != null);
            if (lastCommandOk) {
              scanIndex = 0;
              int lineNumber = 0;
              int autotextStyle = 0;
              boolean subcomponentChoice = false;
              boolean provisioningChoice = false;
              boolean groupChoice = false;
              boolean valueChoice = false;
              boolean enumerationChoice = false;
              boolean toplevelChoice = false;
              boolean done = false;
              boolean skipLine = false;
              while (!done) {
                int newlineIndex = lastResponse.indexOf('\n', scanIndex);
                if (newlineIndex != -1) {
                  String responseLine =
                    lastResponse.substring(scanIndex, newlineIndex);
                  if ((responseLine.indexOf("Verbs") != -1) ||
                      (responseLine.indexOf("ok  ") != -1)) {
                    done = true;
                  } else if ((lineNumber > 1) &&
                             ((responseLine.indexOf("                    ") != -1) ||
                              (responseLine.indexOf(" Group ") != -1) ||
                              (responseLine.indexOf("Top-Level") != -1) ||
                              (responseLine.indexOf(" Attributes ") != -1) ||
                              (responseLine.indexOf("Type") != -1) ||
                              (responseLine.indexOf("Values") != -1))) {
                    if ((autotextStyle >= 2) && (autotextStyle <= 3)) {
                      autotextStyle += 3;
                    }
                    groupChoice = false;
                    skipLine = false;
                    if (responseLine.indexOf("Top-Level ") != -1) {
                      toplevelChoice = true;
                      subcomponentChoice = true;
                      autotextStyle = 1;
                      autotext.setHeaderText("Top-Level Components");
                    }
                    if (responseLine.indexOf("Subcomponent Types") != -1) {
                      if (responseLine.indexOf("<none>") == -1) {
                        subcomponentChoice = true;
                        groupChoice = false;
                        provisioningChoice = false;
                        valueChoice = false;
                        enumerationChoice = false;
                        autotextStyle = 1;
                      } else {
                        skipLine = true;
                      }
                    }
                    if (responseLine.indexOf("Provisionable Group ") != -1) {
                      subcomponentChoice = false;
                      groupChoice = true;
                      provisioningChoice = true;
                      valueChoice = false;
                      enumerationChoice = false;
                      autotextStyle = 2;
                    }
                    if (responseLine.indexOf("Operational Group ") != -1) {
                      subcomponentChoice = false;
                      groupChoice = true;
                      provisioningChoice = false;
                      valueChoice = false;
                      enumerationChoice = false;
                      autotextStyle = 3;
                    }
                    if (responseLine.indexOf("  Enumeration") != -1) {
                      enumerationChoice = true;
                      skipLine = true;
                    }
                    if (responseLine.indexOf(" Values ") != -1) {
                      subcomponentChoice = false;
                      groupChoice = false;
                      provisioningChoice = false;
                      valueChoice = true;
                      autotextStyle = 0;
                    }
                    if (((Utils.significantMatch(verb, "set", 1) && !groupChoice &&
                          (subcomponentChoice || provisioningChoice ||
                           valueChoice && enumerationChoice)) ||
                         (Utils.significantMatch(verb, "display", 1) && !valueChoice) ||
                         Utils.significantMatch(verb, "help", 1) ||
                         subcomponentChoice) &&
                        !skipLine) {
                      if (Utils.significantMatch(verb, "set", 1)) {
                        autotext.setIndentingAllowed(false);
                      }
                      StringTokenizer tokens;
                      if (!toplevelChoice) {
                        tokens =
                          new StringTokenizer(responseLine.substring(22).trim(), ", ");
                      } else {
                        tokens =
                          new StringTokenizer(responseLine.substring(25).trim(), ", ");
                      }
                      while (tokens.hasMoreElements()) {
                        String token = tokens.nextToken().trim();
                        if (token.indexOf('(') != -1) {
                          token = token.substring(0, token.indexOf('('));
                        }
                        if (autotextStyle <= 3) {
                          autotext.addChoice(new AutotextEntry(autotextStyle, token));
                        } else {
                          autotext.addChoice(new AutotextEntry(autotextStyle, token, true));
                        }
                      }
                    }
                  } else if ((responseLine.indexOf(" Component ") != -1) ||
                             (responseLine.indexOf(" Attribute ") != -1)) {
                    int endOfHeader = responseLine.indexOf('/');
                    if (endOfHeader == -1) {
                      endOfHeader = responseLine.length();
                    }
                    autotext.setHeaderText(responseLine.substring(22, endOfHeader));
                  }
                  scanIndex = newlineIndex + 1;
                  lineNumber++;
                } else {
                  done = true;
                }
              }
              if (toplevelChoice) {
                autotext.sortChoices();
              }
            }
            autotext.setInitialFilter(filter);
          }
        } catch (NodeFailedException exc) {}
      }
    }

  //////////////////////////////////////////////////////////////////////////////
  // Node tree
  //////////////////////////////////////////////////////////////////////////////

    public boolean isNodeTreeSupported() {
      return true;
    }

    public Object[] getTreeBranch(String component) {

      Vector leaves = new Vector();

      try {
        for (int pass = 0; pass < 2; pass++) {
          if (pass == 0) {
            send("l -o " + component);
          } else {
            send("l -p " + component);
          }
          lastResponse.clear();
          while (readResponseLine(7) != null);
          if ((lastCommandOk) &&
              (lastResponse.indexOf("Component has no") == -1)) {
            int okIndex = lastResponse.indexOf("ok   ");
            int scanIndex = 0, newlineIndex, lastNewlineIndex = -1;
            while (scanIndex < okIndex - 1) {
              newlineIndex = lastResponse.indexOf('\n', scanIndex);
              NodeTreeLeaf newLeaf = new NodeTreeLeaf(
                lastResponse.substring(lastNewlineIndex + 1, newlineIndex).trim());
              if (newLeaf.label.lastIndexOf(' ') != -1) {
                newLeaf.label = newLeaf.label.substring(newLeaf.label.lastIndexOf(' ') + 1);
              }
              if ((newLeaf.label.length() > 0) && (leaves.indexOf(newLeaf) == -1)) {
                leaves.add(newLeaf);
              }
              scanIndex = lastResponse.indexOf('\n', scanIndex) + 1;
              lastNewlineIndex = newlineIndex;
            }
            if (component.length() == 0) {
              Collections.sort(leaves);
            }
          }
        }
      } catch (NodeException exc) {
      }

      return leaves.toArray();

    }

    public String getTreeCommand(String branch) {
      return "d " + branch;
    }

    public String[] getTreeCommands() {
      String [] commands = {"Display", "List"};
      return commands;
    }

  //////////////////////////////////////////////////////////////////////////////
  // Route lookup
  //////////////////////////////////////////////////////////////////////////////

    public String parseIpRoute(String vr, InetAddress routeAddress) {

      String returnValue = "";
      String line,
             matchingAddress = "",
             matchingMask = "",
             matchingGateway = "";

      int matchLength = -1;
      
      try {
        while ((line = readResponseLine(7)) != null) {
          if (line.indexOf(" Fwd/") != -1) {
        	StringTokenizer tok = new StringTokenizer(line, "/");
            tok.nextToken("/");
            tok.nextToken("/");
            String listedAddress = tok.nextToken("/,");
            String listedMask = tok.nextToken(",");
            tok.nextToken(",");
            String listedGateway = tok.nextToken(",");
            try {
              int length;
              if (((length = addressMatch(routeAddress.getAddress(),
                                          InetAddress.getByName(listedAddress).getAddress(),
                                          InetAddress.getByName(listedMask).getAddress())) != -1) &&
                  (length > matchLength)) {
                matchLength = length;
                matchingAddress = listedAddress;
                matchingMask = listedMask;
                matchingGateway = listedGateway;
              }
            } catch (UnknownHostException exc) {}
          }
        }
      } catch (NodeFailedException exc) {}
      
      if (matchLength != -1) {

        int indent = vr.length();
        if (vr.indexOf(" ") != -1) {
          indent = vr.indexOf(" ");
        }
        
        for (int i=0;i<indent;i++) returnValue += ' ';
        returnValue += "        Address";
        for (int i=0;i<matchingAddress.length() - 7;i++) returnValue += ' ';
        returnValue += " Mask";
        for (int i=0;i<matchingMask.length() - 4;i++) returnValue += ' ';
        returnValue += "   Gateway\n";
        send("d " + vr + " fwd/" + 
             matchingAddress + ',' + 
             matchingMask + 
             ",0," +
             matchingGateway);
        try {
          readResponseLine(7);
          while ((line = readResponseLine(7)) != null) {
            returnValue += line;
          }
        } catch (NodeFailedException exc) {
        }

      } else {
        returnValue = "No matching routes found.\n";
      }
      
      StringBuffer buf = new StringBuffer(returnValue);
      int index = 0;
      while (index < buf.length()) {
        char c = buf.charAt(index);
        if ((c == '\r') || (c == 0) || (c == (char)255)) {
          buf.deleteCharAt(index);
        } else {
          index++;
        }
      }

      return buf.toString();

    }

    private int addressMatch(byte[] ipAddress, 
                             byte[] comparedAddress, 
                             byte[] mask) {
      
      for (int i=0;i<4;i++) {
        if ((ipAddress[i] & mask[i]) != (comparedAddress[i] & mask[i])) return -1;
        if ((ipAddress[i] & mask[i]) == 0) return i;
      }
      
      return 4;
      
    }

  //////////////////////////////////////////////////////////////////////////////
  // Map collection
  //////////////////////////////////////////////////////////////////////////////

    public boolean collectMapDetails(Vector mapDetails) {

      PassportTrunk pt;
      PassportATM pa;
      
      if (!gettingDetails) {
        gettingDetails = true;
        detailStep = 0;
      }

      int trk = -1, atmif = -1, delay = -1, util = -1;
      String line;

      switch (detailStep) {

        case 0:
          usingFallbackSyntax = false;
          send("d -notab trk/* utilization,measuredRoundTripDelay,remoteComponentName");
          break;

        case 1:

          trk = -1; delay = -1; util = -1;
          
          try {

            while ((line = readResponseLine(7)) != null) {

              try {

              if ((line.indexOf("command failed") != -1) && 
                  (lastResponse.indexOf("syntax") != -1) && 
                  (!usingFallbackSyntax)) {

                detailStep = 0;
                usingFallbackSyntax = true;
                send("d -notab trk/* remote");
                
              }

              if ((line.indexOf("Trk/") != -1) && (line.indexOf('=') == -1)) {
                trk = Integer.parseInt(line.substring(line.indexOf('/') + 1).trim());
                usingFallbackSyntax = false;
              }

              if ((line.indexOf("measuredRoundTripDelay ") != -1) &&
                  (line.indexOf("?") == -1)) {
                StringTokenizer tok = new StringTokenizer(line.substring(line.indexOf('=') + 1).trim());
                delay = Math.round(Float.parseFloat(tok.nextToken()));
              }
              
              if ((line.indexOf("utilization ") != -1) && 
                  (line.indexOf("?") == -1)) {
                StringTokenizer tok = 
                  new StringTokenizer(line.substring(line.indexOf('=') + 1).trim());
                util = Integer.parseInt(tok.nextToken());
              }

              if ((line.indexOf("remoteComponentName ") != -1) && 
                  (line.indexOf("?") == -1) &&
                  (line.indexOf("\"\"") == -1)) {
                String remote = line.substring(line.indexOf('=') + 1).trim();
                String remotePassport = remote.substring(remote.indexOf('/') + 1, 
                                                         remote.indexOf(' '));
                int remoteTrk = 
                  Integer.parseInt(remote.substring(remote.lastIndexOf("/") + 1));
                pt = new PassportTrunk(getOriginalNodeName(), trk, remotePassport, remoteTrk, delay, util);
                mapDetails.add(pt);
              }

              } catch (NumberFormatException e) {}
              
            }
            
          } catch (NodeFailedException exc) {
            exc.printStackTrace();
            gettingDetails = false;
            break;
          }
          break;
          
        case 2:
          send("d -notab -p vr/* pp/* ipp log/* netmask");
          break;

        case 3:
      
          try {

            String logicalIf = "";
            String netMask = "";
            String vr = "";
            
            while ((line = readResponseLine(7)) != null) {

              if (line.indexOf("LogicalIf/") != -1) {
                logicalIf = line.substring(line.lastIndexOf('/') + 1).trim();
              }

              if ((line.startsWith("Vr/")) &&
                  (line.indexOf(' ') != -1)) {
                vr = line.substring(0, line.indexOf(' '));
              }

              if (line.indexOf("netMask =") != -1) {
                netMask = line.substring(line.indexOf('=') + 1).trim();
                IpPort ipp = new IpPort(getOriginalNodeName(), logicalIf, netMask);
                ipp.vr = vr;
                mapDetails.add(ipp);
              }
              
            }

          } catch (NodeFailedException exc) {
            exc.printStackTrace();
            gettingDetails = false;
            break;
          }
          break;
     
        case 4:

         if (true) {
          send("d -notab atmif/* interfaceName,txLinkUtilization,rxLinkUtilization,remoteAtmInterfaceLabel");
          usingFallbackSyntax = false;
          break;
         }

        case 5:

          atmif = -1; util = -1;
          String interfaceType = "";

          try {

            while ((line = readResponseLine(7)) != null) {

              try {

              if ((line.indexOf("command failed") != -1) && 
                  (!usingFallbackSyntax)) {
                detailStep = 4;
                usingFallbackSyntax = true;
                send("d -notab atmif/* remoteAtmInterfaceLabel");
              }

              if ((line.indexOf("AtmIf/") != -1) && (line.indexOf('=') == -1)) {
                atmif = Integer.parseInt(line.substring(line.indexOf('/') + 1).trim());
                util = -1;
                interfaceType = "";
                usingFallbackSyntax = false;
              }
              
              if ((line.indexOf("interfaceName =") != -1) && 
                  (line.indexOf("Lp/") != -1) && 
                  (line.indexOf(' ') != -1)) {
                StringTokenizer tok = new StringTokenizer(line.substring(line.indexOf("Lp/")));
                interfaceType = tok.nextToken();
                interfaceType = tok.nextToken(" /");
              }
              
              if (line.indexOf("txLinkUtilization ") != -1) {
                StringTokenizer tok = 
                  new StringTokenizer(line.substring(line.indexOf("=") + 1).trim());
                util = Integer.parseInt(tok.nextToken());
              }
              
              if (line.indexOf("rxLinkUtilization ") != -1) {
                StringTokenizer tok = 
                  new StringTokenizer(line.substring(line.indexOf("=") + 1).trim());
                int rxutil = Integer.parseInt(tok.nextToken());
                if (rxutil > util) util = rxutil;
              }

              if ((line.indexOf("remoteAtmInterfaceLabel =") != -1) && 
                  (line.indexOf("?") == -1) &&
                  (line.indexOf("\"\"") == -1)) {
                String remote = line.substring(line.indexOf('=') + 1).trim();

              if ((remote.indexOf(",") != -1) ||
                  (remote.indexOf(" r ") != -1)) {
                StringTokenizer tok = new StringTokenizer(remote, ", ");
                String remotePassport = tok.nextToken().toUpperCase().trim();
                String type = tok.nextToken();
                if ((type.equalsIgnoreCase("P")) || (type.equalsIgnoreCase("R"))) {
                  if (remotePassport.compareToIgnoreCase(getOriginalNodeName()) != 0) {
                    String remoteAtmif = tok.nextToken();
                    if (type.equalsIgnoreCase("P")) {
                      remoteAtmif = "A" + remoteAtmif;
                    }
                    pa = new PassportATM(getOriginalNodeName(), atmif, remotePassport,
                                         remoteAtmif, interfaceType, util);
                    mapDetails.add(pa);
                  }
                }
              } else {

                String remotePassport = remote.substring(remote.indexOf('/') + 1, remote.indexOf(' ')).toUpperCase().trim();
                int remoteAtmif = Integer.parseInt(remote.substring(remote.lastIndexOf("/") + 1));
                pa = new PassportATM(getOriginalNodeName(), atmif, remotePassport,
                                     "A" + remoteAtmif, interfaceType, util);
                mapDetails.add(pa);
              }
            }

              } catch (NumberFormatException e) {
              } catch (IndexOutOfBoundsException e) {
              } catch (NoSuchElementException e) {}
            }
          } catch (NodeFailedException exc) {
            exc.printStackTrace();
            gettingDetails = false;
            break;
          }
          break;

        case 6:
          send("d -notab mod nodeprefix");
          break;

        case 7:

          try {
            nodePrefix = null;
            while ((line = readResponseLine(7)) != null) {
              line = line.trim();
              try {
                if (line.indexOf("nodePrefix") != -1) {
                  nodePrefix = line.substring(line.lastIndexOf(' ') + 1);
                }
              } catch (IndexOutOfBoundsException exc) {}
            }
          } catch (NodeFailedException exc) {
            exc.printStackTrace();
            gettingDetails = false;
            break;
          }
          break;
            
        case 8:
          if (nodePrefix == null) {
            break;
          }
          send("d -notab atmif/* pnni portid");
          break;
          
        case 9:

          try {
            if (nodePrefix == null) {
              break;
            }
            atmif = -1;
            while ((line = readResponseLine(7)) != null) {
              line = line.trim();
              try {
                if ((line.indexOf("AtmIf/") != -1) &&
                    (line.indexOf(' ') != -1)) {
                  atmif = Integer.parseInt(line.substring(line.indexOf('/') + 1, 
                                                          line.indexOf(' ')).trim());
                }
                if (line.indexOf("portId") != -1) {
                  mapDetails.add(new PnniAddress(getOriginalNodeName(),
                                                 0,
                                                 nodePrefix,
                                                 atmif,
                                                 Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1).trim())));
                  atmif = -1;
                }
              } catch (NumberFormatException e) {
              } catch (NoSuchElementException e) {}
            }
          } catch (NodeFailedException exc) {
            exc.printStackTrace();
            gettingDetails = false;
            break;
          }
          break;

        case 10:
          if (nodePrefix == null) {
            break;
          }
          send("d -notab atmif/* pnni rcc remoteportid, remotenodeid");
          break;
          
        case 11:

          if (nodePrefix == null) {
            break;
          }
          
          try {

            atmif = -1;
            int portid = -1;

            while ((line = readResponseLine(7)) != null) {
              line = line.trim();
              try {
                if (line.indexOf("AtmIf/") != -1) {
                  atmif = Integer.parseInt(line.substring(line.indexOf('/') + 1, 
                                                          line.indexOf(' ')).trim());
                }
                if ((line.indexOf("remotePortId") != -1) && (atmif != -1)) {
                  portid = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
                }
                if ((line.indexOf("remoteNodeId") != -1) && 
                    (line.indexOf('"') == -1) &&
                    (atmif != -1) &&
                    (portid > 0)) {
                  mapDetails.add(new PnniAddress(getOriginalNodeName(),
                                                 1,
                                                 line.trim().substring(line.trim().lastIndexOf(' ') + 1).substring(4, 30),
                                                 atmif,
                                                 portid));
                  atmif = -1;
                  portid = -1;
                }
              } catch (NumberFormatException e) {
              } catch (IndexOutOfBoundsException e) {
              } catch (NoSuchElementException e) {}
            }
          } catch (NodeFailedException exc) {
            exc.printStackTrace();
            gettingDetails = false;
            break;
          }
          break;

        default:
          gettingDetails = false;
      
      }
      
      detailStep++;
      
      return gettingDetails;
      
    }
    
    public void collectAtmLinks(BandwidthMatcher bm,
                                int step) {

      String line;
      
      if (step == 0) {
        send("d -notab atmif/* txcell,rxcell,droppedRxCell");
      } else {
        String atmif = "";
        long tx = 0, rx = 0;
        try {
          while ((line = readResponseLine(7)) != null) {
            try {
              if (line.indexOf("AtmIf/") != -1) {
                atmif = line.trim();
              }
              if (((line.indexOf("txCell") != -1) || (line.indexOf("transmittedCells") != -1)) && 
            	   (line.indexOf("= ") != -1)) {
                tx = Long.parseLong(line.substring(line.indexOf("= ") + 1).trim());
              }
              if (((line.indexOf("rxCell") != -1) || (line.indexOf("receivedCells") != -1)) &&
            	   (line.indexOf("= ") != -1)) {
                rx = Long.parseLong(line.substring(line.indexOf("= ") + 1).trim());
              }
              if ((line.indexOf("droppedRxCell") != -1) &&
            	   (line.indexOf("= ") != -1)) {
                rx += Long.parseLong(line.substring(line.indexOf("= ") + 1).trim());
                bm.addSample(getOriginalNodeName(), atmif, 0, tx, rx);
              }
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
          }
        } catch (NodeFailedException exc) {
          exc.printStackTrace();
        }
      }
      
    }

  //////////////////////////////////////////////////////////////////////////////
  // Save component
  //////////////////////////////////////////////////////////////////////////////

    public boolean abortCommand(int timeout) throws NodeFailedException {
      send('\003');
      if (!waitfor("cancelled", timeout)) {
        return false;
      }
      waitfor("> ", timeout);
      return true;
    }

    public boolean canSaveComponent() {
      return true;
    }

    public boolean saveComponent(String component, 
                                 String filename, 
                                 boolean subcomponents,
                                 boolean append,
                                 boolean defaults,
                                 String link) throws NodeFailedException {

      try {

        PrintWriter saveFile = new PrintWriter(new BufferedWriter(new FileWriter(filename, append)));
        Vector addprov = new Vector();
        addprov.add("start prov");

        PassportAttributeSet help = new PassportAttributeSet();

        collectProvisioning(addprov, help, component, subcomponents, 
                            defaults, link, component == null, 
                            component != null);

        addprov.add("end prov");
        for (int i = 0; i < addprov.size(); i++) {
          saveFile.println(addprov.get(i));
        }

        saveFile.close();

      } catch (CollectionException c) {
        errorString = c.getMessage();
        return false;
      } catch (IOException e) {
        errorString = "ERROR: Unable to save file " + (new File(filename)).getAbsolutePath();
        return false;
      }

      if (responsePrinter != null) {
        responsePrinter.println("Saved to " + (new File(filename)).getAbsolutePath() + " ");
      }
      
      return true;
	
    }

    private void collectProvisioning(Collection addprov, 
    		                         PassportAttributeSet help, 
                                     String component, 
                                     boolean defaults, 
                                     String link,
                                     boolean followLinks) 
      throws NodeFailedException, CollectionException {
      collectProvisioning(addprov, help, component, true, defaults, link, false, followLinks);
    }
        
    private void collectProvisioning(Collection addprov, 
    		                         PassportAttributeSet help, 
                                     String component, 
                                     boolean subcomponents,
                                     boolean defaults, 
                                     String link,
                                     boolean allComponents,
                                     boolean followLinks) 
      throws NodeFailedException, CollectionException {

      if ((!allComponents) && (component.trim().length() == 0)) return;
      if ((!allComponents) && ((component.indexOf("Invalid syntax") != -1) ||
                               (component.indexOf("value unrecognized") != -1))) {
        return;
      }
      if ((allComponents) || (component.indexOf("*") != -1)) {
        if (subcomponents) {
          collectSubcomponents(addprov, help, component, defaults, link, allComponents, followLinks);
        }
      } else {
        if (component.toUpperCase().startsWith("EM/")) {
          return;
        }
        resetParser();
        send("d -p " + component);
        readFullResponse(-1);
        if ((lastResponse.indexOf("Invalid syntax") != -1) ||
            (lastResponse.indexOf("value unrecognized") != -1)) {
          return;
        }
        ParsedValue val;
        Vector values = new Vector();
        boolean firstValue = true;
        while ((val = parseNextValue()) != null) {
          if (val.attributeName.indexOf("is not provisioned") != -1) {
            val.componentName = component;
            val.attributeName = "";
          }
          if (val.attributeName.compareTo("RESPONSE") != 0) {
            values.add(val);
          } else if (val.value.indexOf("does not exist") != -1) {
        	Thread.dumpStack();
            throw(new CollectionException(val.value));
          }
          if ((firstValue) && 
              (!val.componentName.toUpperCase().startsWith("EM/"))) {
            String addCommand = "add " + val.componentName;
            if (!addprov.contains(addCommand)) {
              addprov.add(addCommand);
              if (responsePrinter != null) {
                responsePrinter.println(val.componentName);
              }
            }
            firstValue = false;
          }
        }
        for (int i = 0; i < values.size(); i++) {
          val = (ParsedValue)values.get(i);
          PassportAttribute pa = 
            help.fetch(this, val.componentName, val.attributeName);
          String val2 = val.value;
          if ((pa.units != null) && (val2.indexOf(pa.units) != -1)) {
            val2 = val2.substring(0, val2.indexOf(pa.units)).trim();
          }
          if ((val2.indexOf(',') != -1) && 
              (val2.indexOf('"') == -1) && 
              (pa.type.compareTo("Ascii String") != 0) &&
              (pa.type.compareTo("List of Ascii String") == 0) &&
              (val2.indexOf("Vt1dot") == -1)) {
            val2 = val2.replaceAll(",", " ");
          }
          if (pa.writeable) {
            if ((pa.type.indexOf("SET OF") != -1) || 
                (pa.type.indexOf("List") != -1)) {
              val2 = "!" + val2;
            }
            if ((pa.type.indexOf("Ascii String") != -1) && 
                (val2.indexOf("\"\"") == -1) && 
                (pa.type.indexOf("List of Ascii") == -1)) {
              val2 = "\"" + val2 + "\"";
            }
            if (val2.indexOf("is not a provisioned one") == -1) {
              addprov.add("set " + val.componentName + " " + val.attributeName + " " + val2);
            }
          }
          if ((pa.type.indexOf("Link") != -1) && 
                			  (followLinks) && 
          		        (((!pa.writeable) || 
          		    	((link == null) ||
          		     	 ((link != null) && 
          		    	  (val.value.toLowerCase().indexOf(link) != -1))))) &&
          		        (((Vector)addprov).indexOf("add " + val.value) == -1)) {
            collectProvisioning(addprov, help, val.value, 
                                                 subcomponents, defaults, link, false, followLinks);
          }
        }
        if (subcomponents) {
          collectSubcomponents(addprov, help, component, defaults, link, false, followLinks);
        }
      }
    }
    
    private void collectSubcomponents(Collection addprov, 
    		                          PassportAttributeSet help, 
                                      String component, 
                                      boolean defaults, 
                                      String link,
                                      boolean allComponents,
                                      boolean followLinks) 
      throws NodeFailedException, CollectionException {

      if ((!allComponents) && ((component.trim().length() == 0) || 
                               (component.toUpperCase().startsWith("EM/")))) {
        return;
      }
      Vector subcomponents;
      if (allComponents) {
        component = "";
      }
      if ((component.indexOf("Invalid syntax") == -1) && 
          (component.indexOf("value unrecognized") == -1)) {
        ParsedValue val;
        subcomponents = new Vector();
        resetParser();
        send("l -p " + component);
        readFullResponse(-1);
        while ((val = parseNextValue()) != null) {
          if ((val.value.indexOf("Component has no") == -1) && 
              (val.value.indexOf("Invalid syntax") == -1) && 
              (val.value.indexOf("value unrecognized") == -1) &&
              (!val.value.toUpperCase().startsWith("EM/"))) {
            subcomponents.add(val.value);
          }
        }
        for (int i = 0; i < subcomponents.size(); i++) {
          collectProvisioning(addprov, help, (String)subcomponents.get(i), defaults, link, followLinks);
        }
      }
    }

  //////////////////////////////////////////////////////////////////////////////
  // Ping feature
  //////////////////////////////////////////////////////////////////////////////

    public boolean ping(String destination, String vr)
      throws NodeFailedException {
    
      if (vr != null) {
        send("ping -ip(" + destination + ") " + vr + " ip icmp");
      } else {
        send("ping -ip(" + destination + ") vr/1 ip icmp");
      }
      return true;
    }


  //////////////////////////////////////////////////////////////////////////////
  // Hyperlinks
  //////////////////////////////////////////////////////////////////////////////

    public HyperlinkAction[] getHyperlinkOptions(String prefix, String anchor) {
      
      Vector options = new Vector();

      if ((prefix != null) && (prefix.indexOf(' ') != -1)) {
        anchor = prefix.substring(prefix.indexOf(' ') + 1) + ' ' + anchor;
      }

      if (prefix == null) {
        prefix = "";
      }

      if (anchor.toLowerCase().startsWith("d ") ||
          anchor.toLowerCase().startsWith("l ") ||
          anchor.toLowerCase().equals("l")) {
        if (anchor.toLowerCase().startsWith("d ")) {
          options.add(new HyperlinkAction("Display", anchor));
        } else {
          options.add(new HyperlinkAction("List", anchor));
        }
      } else {

        if (anchor.indexOf('*') != -1) {
          options.add(new HyperlinkAction("List", "l " + anchor));
        }

        options.add(new HyperlinkAction("Display", "d " + anchor));

        if (((!provMode) || (prefix.indexOf("-o") != -1)) &&
            (prefix.indexOf("-p") == -1)) {
          String newanchor = anchor;
          if ((newanchor.indexOf("-o") != -1) &&
              (newanchor.indexOf(" ", newanchor.indexOf("-o")) != -1)) {
            newanchor = newanchor.substring(0, newanchor.indexOf("-o")) +
              newanchor.substring(newanchor.indexOf(" ", newanchor.indexOf("-o")) + 1);
          }
          options.add(new HyperlinkAction("Display -prov", "d -p " + newanchor));
        }

        if (((provMode) || (prefix.indexOf("-p") != -1)) &&
            (prefix.indexOf("-o") == -1)) {
          String newanchor = anchor;
          if ((newanchor.indexOf("-p") != -1) &&
              (newanchor.indexOf(" ", newanchor.indexOf("-p")) != -1)) {
            newanchor = newanchor.substring(0, newanchor.indexOf("-p")) +
              newanchor.substring(newanchor.indexOf(" ", newanchor.indexOf("-p")) + 1);
          }
          options.add(new HyperlinkAction("Display -oper", "d -o -c " + newanchor));
        }

        if (anchor.indexOf('*') == -1) {
          options.add(new HyperlinkAction("List", "l " + anchor));
        }

      }

      return (HyperlinkAction[])options.toArray(new HyperlinkAction[0]);

    }

    public String parseForHyperlinks(String s) {

      if (s == null) {
        return s;
      }
      
      String line;

      try {

        if ((!currentCommand.toLowerCase().startsWith("ch")) || 
            (currentCommand.indexOf(' ') == -1) ||
            (currentCommand.indexOf(' ') != currentCommand.lastIndexOf(' ')) ||
            (currentCommand.toLowerCase().indexOf(" p") == -1)) {
          return s;
        }

        if (s.indexOf("Related Component: ") != -1) {
          line = s.substring(0, s.indexOf(": ") + 2);
          line += "\u0004\u0003<autorun prefix=\"d\">";
          line += s.substring(s.indexOf(": ") + 2).trim();
          line += "\u0004\u0001\n";
          return line;
        }

        if ((s.startsWith(" ")) || 
            (s.indexOf(':') != -1) ||
            (s.startsWith("Prov"))) {
          return s;
        }

        line = "\u0004\u0003<autorun prefix=\"d\">";
        line += s.trim();
        line += "\u0004\u0001\n";
        return line;

      } catch (NullPointerException e) {
        return s;
      }

    }

    public boolean isStartOfNewComponent(String s) {
      return ((s.length() > 0) && 
              (s.charAt(0) != ' ') && 
              (s.charAt(0) != '\n') &&
              (s.charAt(0) != '\r') &&
              (!s.startsWith("page")));
    }

  //////////////////////////////////////////////////////////////////////////////
  // Send client specific commands
  //////////////////////////////////////////////////////////////////////////////

    public void sendBuiltinCommand(int type) throws NodeFailedException {
      switch (type) {
        case 0: {
          send("set nmis telnet session/" + sessionNumber + 
               " datastreams ~ala");
          readFullResponse(7);
          break;
        }
        case 1: {
          send("set nmis telnet session/" + sessionNumber + 
               " datastreams ala");
          readFullResponse(7);
          break;
        }
      }
    }

    protected boolean allowTypeAhead(String s) {
      return (s.indexOf('>') == -1);
    }
    
    public void setAlarmsEnabled(boolean b) throws NodeFailedException {
      boolean[] logwasenabled = setLogfileEnabled(false);
      String nmis = "nmis local session/";
      if (nmisTelnet) {
        nmis = "nmis telnet session/";
      } else if (nmisSsh) {
        nmis = "nmis ssh session/";
      }
      if (!b) {
        send("set " + nmis + sessionNumber + 
             " datastreams ~ala");
      } else {
        send("set " + nmis + sessionNumber + 
             " datastreams ala");
      }
      waitfor(new String[] {"ok   ", "failed"}, 7);
      waitfor("> ", 7);
      setLogfileEnabled(logwasenabled);
    }

    public void send() {
      if ((spmMode) && 
          (currentCommand != null) && 
          (currentCommand.equals("exit"))) {
        send('\004');
      } else {
        if ((!nextPromptDetected) && 
            (currentCommand != null) &&
            (currentCommand.length() == 0)) {
          userRequestingInterruption = true;
        }
        super.send();
      }
    }

    public FileEntry parseFTPList(String line) {
      if ((ftpFilenameOffset == -1) && (line.trim().startsWith("-"))) {
        ftpFilenameOffset = line.lastIndexOf(' ') + 1;
        return null;
      } else if (ftpFilenameOffset != -1) {
        StringTokenizer tok = new StringTokenizer(line);
        try {
          String size = tok.nextToken();
          String modified = tok.nextToken() + " " + tok.nextToken();
          if (size.equals("size")) {
            ftpFilenameOffset = -1;
            return null;
          }
          if (modified.equals("bytes received")) {
            return null;
          }
          String name = line.substring(ftpFilenameOffset).trim();
          boolean dir = false;
          if (name.indexOf("<DIR>") != -1) {
            dir = true;
            name = name.substring(0, name.indexOf("<DIR>")).trim();
          }
          return new FileEntry(name, size, modified, dir);
        } catch (Exception exc) {
          return null;
        }
      }
      return null;
    }

    public String getFTPListCommand(boolean throughProxy) {
      if (!throughProxy) {
        return "LIST";
      }
      return "dir";
    }
    
    protected void sendTelnetOrSSHCommand(String calledAddress) throws NodeFailedException {
      String telnetAddress;
      if (usingTerminalServer) return;
      telnetAddress = calledAddress;
      if (telnetAddress.indexOf(',') != -1) {
        telnetAddress = calledAddress.substring(0, calledAddress.indexOf(','));
      }
      if ((sshModeForNode) && (isSSHCapable())) {
        if (telnetAddress.indexOf(":") == -1) {
          send("ssh -l " + username + " " + telnetAddress);
        } else {
          send("ssh -l " + username + " " +
               telnetAddress.substring(0, telnetAddress.indexOf(":")) +
               " -p " +
               telnetAddress.substring(telnetAddress.indexOf(":") + 1));
        }
        if (waitfor("Enter login:", 7)) {
          send(username);
        }
        if (password == null) return;
        if (waitfor(new String[] {
          "ssword: ", 
          "continue connecting (yes/no)",
          "Last login: ",
          "Host key verification failed.",
          "Connection refused"}, 7)) {
          if (lastResponse.indexOf("ssword: ") != -1) {
            send(password);
          } else if (lastResponse.indexOf("continue connecting (yes/no)") 
                      != -1) {
            send("yes");
            if (waitfor("ssword: ", 7)) {
              send(password);
            } else {
              sendTelnetCommandHandler(telnetAddress);
            }
          } else if (lastResponse.indexOf("Host key verification failed.") 
                      != -1) {
            throw(new NodeFailedException("Host key verification failed."));
          } else if (lastResponse.indexOf("Connection refused") != -1) {
            throw(new NodeFailedException("Connection refused"));
          }
        } else {
          sendTelnetCommandHandler(telnetAddress);
        }
      } else {
        if (telnetAddress.indexOf(':') != -1) {
          telnetAddress = telnetAddress.replace(':', ' ');
        }
        if (rloginModeForNode) {
          send("rlogin -l " + username + " " + telnetAddress);
          waitfor(new String[] {"rlogin -l " + username + " " + telnetAddress},
                  7);
        } else {
          sendTelnetCommandHandler(telnetAddress);
        }
      }
    }
    
  }
