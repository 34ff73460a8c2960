/*
 * Drives a command-line node whose prompts end in "# " or "> ". It covers staged login, prompt
 * parsing, command completion for the autotext panel, and markup of help output. The three flags
 * are shared across methods. send sets questionMarkPressed when a "?" command gets a newline back.
 * parseForHyperlinks uses that flag (or a "help" command) to enter hyperlinkMode, and the next
 * parsePrompt clears both. getAutotextChoices turns processHyperlinks off while it reads
 * completion output and back on when it finishes.
 */
package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

public class WiMax extends Node {
    private boolean questionMarkPressed = false;
    boolean processHyperlinks = true;
    private boolean hyperlinkMode = false;

    public WiMax() {
        super();
        loginStages = 9;
        commandFinishedString = new String[]{"# ", "> "};
    }

    @Override
    public void send() {
        // Commands without "?" take the normal path. A "?" command is printed with no line end. If
        // a newline comes back within the wait, the node answered the "?" directly, so
        // questionMarkPressed is set and no Enter follows. Otherwise a line end is sent to submit
        // the command. A failed wait is swallowed and leaves the flag unset.
        if (currentCommand.indexOf('?') == -1) {
            super.send();
        } else {
            out.print(currentCommand);
            out.flush();
            responsePending = true;
            try {
                if (!waitfor("\n", 1)) {
                    out.println();
                    out.flush();
                } else {
                    questionMarkPressed = true;
                }
            } catch (NodeFailedException exc) {
            }
        }
    }

    /**
     * 
     * @param stage This is the stage to call. No special checks are done so if
     *	you pass in an invalid stage, there might be problems.
     * @throws garrovo.node.NodeException If something went wrong with the login.
     */
    @Override
    public void stagedLogin(int stage) throws NodeException {
        // With a proxy, stages 1–5 connect through it, and case 6 then skips dialling because
        // proxy is non-null.
        if (stage <= 5 && proxy != null) {
            proxyConnect(stage);
        }

        switch (stage) {
            case 6:
                if (!loggedIn && !called) {
                    if (address != null && username != null && password != null) {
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
                break;

            case 7:
                if (!loginFailure && !loggedIn) {
                    if (waitfor(new String[]{"login:", "Login:"}, 7)) {
                        // CRLF sending is switched on only after a login prompt is seen, so it
                        // applies from the username onward.
                        setSendWithCRLF(true);
                        send(username);
                    } else {
                        throwException("Unable to connect");
                    }
                }
                break;

            case 8:
                if (!loginFailure && !loggedIn) {
                    // The password is sent whether or not a password prompt arrived within the
                    // wait. Case 9 is what detects a refused login.
                    waitfor(new String[]{"Password:", "password:"}, 7);
                    send(password);
                }
                break;

            case 9:
                if (!loginFailure && !loggedIn) {
                    if (waitfor(new String[]{"# ", "> ", "onnection to host lost", "Login:"}, 7)) {
                        // Matching "onnection" catches the text whether or not its first letter is
                        // capitalized. A fresh "Login:" means the credentials were refused.
                        if (lastResponse.indexOf("onnection to host lost") != -1 || lastResponse.indexOf("Login:") != -1) {
                            throwException("Invalid login");
                        } else {
                            loggedIn();

                            // the prompt is the last line of the response
                            promptString = lastResponse.toString();

                            // Keeps only the text after the last line feed (char 10). For example,
                            // "Welcome\nsw# " gives "sw# ".
                            promptString = promptString.substring(promptString.lastIndexOf((char) 10) + 1);

                            // promptChar is set to '#' only here; otherwise it keeps its earlier
                            // value.
                            if (lastResponse.indexOf("#") != -1) {
                                promptChar = '#';
                            }
                        }
                    } else {
                        throwException("Invalid login");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void parsePrompt(String fullString) throws NodeFailedException {
        // Reaching a prompt ends any "?" help exchange started in send.
        if (questionMarkPressed) {
            questionMarkPressed = false;
        }

        clearNodeCommandLine();

        if (fullString != null && fullString.indexOf('#') != -1) {
            promptChar = '#';
        } else {
            promptChar = '>';
        }

        // infoString is the text between the first "(" and the last ")", or the last "#" when
        // there is no ")". For example, "sw(config-if)# " gives "config-if" and "sw(config# "
        // gives "config". If neither end exists, or it comes before "(", substring throws and
        // infoString becomes null.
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

        // Leaving hyperlinkMode here stops parseForHyperlinks from marking up output after the
        // prompt.
        hyperlinkMode = false;
    }

    @Override
    public void clearNodeCommandLine() {
        send((char) 21); // Control U clears the current line.
    }

    @Override
    public boolean isCommandCompletionSupported() {
        return true;
    }

    @Override
    public void getAutotextChoices(AutotextPanel autotext, String command) {
        autotext.removeAllChoices();

        // A partial word is typed one character at a time and followed by Tab so the node
        // completes it. An empty command, or one ending in a space, is sent with " ?" so the node
        // lists what can follow.
        if (command.length() > 0 && !command.endsWith(" ")) {
            for (int i = 0; i < command.length(); i++) {
                send(command.charAt(i));
            }
            send('\t');
        } else {
            send(command + " ?");
        }

        boolean error = false;

        // Clearing lastResponse first means only the node's answer to the completion request is
        // examined below.
        lastResponse.clear();

        try {
            processHyperlinks = false;
            // No newline means Tab completed inline. If the echo grew past the command and holds
            // no ESC (char 27), the text after the prompt and the command becomes the single
            // choice. For example, command "sh" with response "sw# show" gives startOfCommand 2,
            // substring from 6, and the choice "ow".
            if (!waitfor("\n", 500L)) {
                if (lastResponse.length() > command.length() + 1 && lastResponse.indexOf((char) 27) == -1) {
                    autotext.setInitialFilter("");

                    int startOfCommand = Math.max(lastResponse.lastIndexOf("> "), lastResponse.lastIndexOf("# "));
                    if (startOfCommand != -1) {
                        autotext.addChoice(new AutotextEntry(0, lastResponse.substring(startOfCommand + 2 + command.length()).trim()));
                    } else {
                        autotext.addChoice(new AutotextEntry(0, lastResponse.substring(command.length()).trim()));
                    }
                }
            } else {
                // Otherwise the node printed a list, which is read line by line until
                // readResponseLine returns null. A "^" or ESC marks an error and stops collecting,
                // and lines containing "Error:" are skipped. A line with " - " adds only its first
                // word, and any other line adds every space-separated word.
                responsePending = true;
                String responseLine = lastResponse.toString();
                while (responseLine != null) {
                    if (!error && responseLine.indexOf("Error:") == -1) {
                        if (responseLine.indexOf("^") != -1 || responseLine.indexOf((char) 27) != -1) {
                            error = true;
                        } else {
                            StringTokenizer tokens = new java.util.StringTokenizer(responseLine.trim(), " ");

                            if (responseLine.indexOf(" - ") != -1) {
                                String newChoice = tokens.nextElement().toString();

                                if (newChoice.length() > 0) {
                                    autotext.addChoice(new AutotextEntry(0, newChoice));
                                }
                            } else {
                                while (tokens.hasMoreTokens()) {

                                    String newChoice = tokens.nextToken();

                                    if (newChoice.length() > 0) {
                                        autotext.addChoice(new AutotextEntry(0, newChoice));
                                    }
                                }
                            }
                        }
                    }
                    responseLine = readResponseLine(7);
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException exc) {
                }

                // The filter is the last word of a partial command, for example "show ver" gives
                // "ver". An empty command or one ending in a space gets no filter.
                if (!command.endsWith(" ") && command.length() != 0) {
                    int lastSpaceIndex = command.lastIndexOf(' ');
                    if (lastSpaceIndex == -1) {
                        autotext.setInitialFilter(command);
                    } else {
                        autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
                    }
                } else {
                    autotext.setInitialFilter("");
                }
            }
        } catch (garrovo.node.NodeFailedException exc) {
        }

        // Clears the characters typed for completion so the node's line is empty again.
        clearNodeCommandLine();

        autotext.sortChoices();

        processHyperlinks = true;
    }

    @Override
    public String parseForHyperlinks(String s) {
        // Markup applies when hyperlinkMode is already on, or when processHyperlinks is on and the
        // command used "?" or was "help". Once entered, hyperlinkMode stays on across later chunks
        // until parsePrompt resets it.
        if (s != null && (hyperlinkMode || (processHyperlinks && (questionMarkPressed || currentCommand.equalsIgnoreCase("help"))))) {
            try {
                hyperlinkMode = true;
                StringBuffer s2 = new StringBuffer();
                BufferedReader lines = new BufferedReader(new StringReader(s));

                try {
                    String line = "";
                    while (lines.ready() && line != null) {
                        line = lines.readLine();
                        if (line != null) {
                            // Lines containing "   - " are rebuilt from their single-space splits,
                            // and every piece is followed by a space, so runs of spaces survive.
                            // The first non-empty word gets the appends placed around it. All
                            // other lines pass through unchanged, and any exception returns the
                            // input as it was.
                            if (line.indexOf("   - ") == -1) {
                                s2.append(line + "\n");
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
                } catch (java.io.IOException exc) {
                }
                return s2.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return s;
            }
        } else {
            return s;
        }
    }

    /**
     * Logout
     * Override the base logout method to say "logout" before hanging up.
     */
    @Override
    public void logout() {
        if (loggedIn) {
            send("logout");
            // loggedIn is cleared before the 500 ms pause and the hangup. An interrupt only ends
            // the pause early.
            loggedIn = false;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                //Don't care.
            }
            hangup();
        }
    }
}
