/*
 * Runs a telnet or SSH session to a switch, with SSH chosen by the node info's bool1 flag. Login
 * takes ten stages: proxy stages up to 5, a dial at 6, username and password at 7 and 8 over
 * telnet only, then at 9 and 10 a prompt check, set cli screen-length 0, and keeping the prompt
 * text. A command containing ? is sent without a line ending. When help comes back, send sets
 * questionMarkPressed, and parsePrompt later saves the remaining text as the partial command and
 * clears the node's line with ctrl-U. Autotext choices come from ? help output, and map details
 * from the interface and ARP listings.
 */
package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;
import garrovo.map.IpPort;
import garrovo.map.MacAddress;
import garrovo.node.utils.NodeTimer;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used to automate the communication with all Juniper switches
 * Telnet and SSH are both supported
 */

public class Juniper extends Node{
    /**
     * Set by send when a ? command is answered with help; the next parsePrompt consumes it and
     * clears it.
     */
    private boolean questionMarkPressed = false;
    /**
     * Cleared while getAutotextChoices reads help output, and set again afterwards.
     */
    private boolean processHyperlinks = true;
    private boolean hyperlinkMode = false;
    /**
     * The text left on the node's command line after ? help, without leading spaces; null when
     * there is none.
     */
    private String partialcommand = null;

    public Juniper(){
        isNonJalnovel = true;
        loginStages = 10;
        commandFinishedString = new String[]{"# ", "> "};
    }

    public void setNodeInfo(NodeInfo ni){
        super.setNodeInfo(ni);
		// Runs after the superclass call, so both SSH flags follow bool1 for this class.
		sshMode = sshModeForNode = ni.bool1;
    }

    public boolean isSSHCapable(){
        return true;
    }

    /**
     * This method sends the current command to the node.
     * <br>
     * A command containing a question mark is sent without a line ending;
     * if the node echoes a new line within a second, the question mark
     * was answered with help output, otherwise the line ending is sent.
     */
    public void send(){
        // 63 is ?. E.g. "show ?" is printed without a newline; if a newline comes back within one
        // second, help was shown and no line ending is sent, otherwise println completes the
        // command. If the wait throws NodeFailedException, neither happens.
        if(currentCommand.indexOf(63)==-1){
            super.send();
        }else{
            out.print(currentCommand);
            out.flush();
            responsePending=true;
            try{
                if(!waitfor("\n", 1)){
                    out.println();
                    out.flush();
                }else{
                    questionMarkPressed = true;
                }
            }catch(NodeFailedException exc){}
        }
    }

    /**
     * This method handles the staged login process used
     * by Juniper and associated nodes.
     *
     * @param stage The login stage that should be completed.
     */
    public void stagedLogin(int stage) throws NodeException{
        // Stages 1 to 5 only do work when a proxy is configured.
        if(stage<=5){
			if(proxy!=null)
				proxyConnect(stage);
        }

        switch(stage){
            case 6://dial using the user specified address
                // A failed dial sets loginFailure so that the later stages are skipped; with a
                // proxy, called is set without dialling.
                if(!loggedIn && !called){
                    if(address!=null && username!=null && password!=null){
						if(proxy==null){
                        	if(call(address, sshMode)){//dial
                            	called=true;
                        	}else{
                            	loginFailure=true;
								throwException("Unable to call " + address);
							}
						}else
							called=true;
                    }else
                        throwException("Not enough information to login.");
                }
                break;

            case 7://username (3 sec timeout before Password: prompt)
                // Skipped in SSH mode; over SSH, only stages 9 and 10 do work after the dial.
                if(!sshMode && !loginFailure && !loggedIn){
                    if(waitfor(new String[]{"login:", "Login:"}, 3)){//look for the Login: prompt
                        send(username);
                    }else{
                        throwException("Unable to connect");
                    }
                }
                break;

            case 8://password
                if(!sshMode && !loginFailure && !loggedIn){
                    // The password is sent whether or not a prompt arrived within 7 seconds; a
                    // refused login is then caught in stage 9.
                    waitfor(new String[]{"Password:", "password:"}, 7);
                    send(password);
                }
                break;

            case 9://wait for a prompt
                if(!loginFailure && !loggedIn){
                    // Matching without the first letter accepts either capitalisation of the
                    // failure messages.
                    if(waitfor(new String[]{"# ", "> ",
											"ogin incorrect", "onnection to host lost"}, 7)){
                        if(lastResponse.indexOf("onnection to host lost")==-1 && lastResponse.indexOf("ogin incorrect")==-1){
                            // Sets the screen length to 0 so that output is not split into pages;
                            // the prompt that follows is read in stage 10.
                            send("set cli screen-length 0");
                        }else{
                            throwException("Invalid login");
                        }
                    }else{
                        throwException("Invalid login");
                    }
                }
                break;

            case 10://wait for the prompt after the screen-length command and keep it as the prompt string
                if(!loginFailure && !loggedIn){
                    // loggedIn() is called even if no prompt arrived within 7 seconds.
                    waitfor(new String[]{"# ", "> "}, 7);
                    loggedIn();
                    // Keeps only the text after the last newline, e.g. "...\nuser@sw> " gives
                    // "user@sw> ".
                    promptString = lastResponse.toString();
                    promptString = promptString.substring(promptString.lastIndexOf('\n')+1);
                }
                break;
        }
    }


    /**
     * Terminates the nodeCLI session and hangs up the connection
     */
    public void logout(){
        // Sends exit, clears the flag and pauses half a second before hangup; does nothing when
        // not logged in.
        if(loggedIn){
            send("exit");
            loggedIn = false;

            try{
                Thread.sleep(500);
            }catch(InterruptedException e){}

            hangup();
        }
    }


    public void parsePrompt(String fullString) throws NodeFailedException{
        // After a ? that was answered with help, the text following the prompt is collected until
        // the line goes quiet, and saved before the line is cleared.
        if(questionMarkPressed){
            questionMarkPressed = false;
            try{
                fullString = fullString + waitforSilencePeriod(10);
                // Each trailing backspace is removed together with the character before it.
                while(fullString.endsWith("\b")){
                    fullString = fullString.substring(0, fullString.length()-2);
                }
                // trim also drops leading whitespace, and a single trailing space is put back when
                // there was one.
                if(fullString.endsWith(" ")){
                    fullString = fullString.trim() + " ";
                }

                // The partial command is what follows the last >, or the last # when there is no
                // >. E.g. "user@sw> show int" gives "show int" once leading spaces are stripped,
                // and an empty result becomes null.
                if(fullString.indexOf(">")!=-1){
                    partialcommand = fullString.substring(fullString.lastIndexOf(">")+1);
                }else{
                    partialcommand = fullString.substring(fullString.lastIndexOf("#")+1);
                }
                while(partialcommand.startsWith(" ")){
                    partialcommand = partialcommand.substring(1);
                }
                if(partialcommand.length()==0){
                    partialcommand = null;
                }
            }catch(ArrayIndexOutOfBoundsException e){
                partialcommand = null;
            }catch(NullPointerException e){
                partialcommand=null;
            }
            // Clears the leftover text on the node so that it is not prefixed to the next command.
            clearNodeCommandLine();
        }else{
            partialcommand=null;
        }

        // A # anywhere selects #; otherwise, including null, > is used.
        if(fullString!=null && fullString.indexOf('#')!=-1){
            promptChar = '#';
        }else{
            promptChar = '>';
        }
        hyperlinkMode = false;
    }


    /**
     * Command completion is always supported by Juniper nodes.
     */
    public boolean isCommandCompletionSupported(){
        return true;
    }


    /**
     * Types the command one character at a time, followed by ? with no line ending, so that the
     * node lists completions. Lines are read until readResponseLine gives null, completion headers
     * are skipped, and a syntax error line stops any later lines from being added.
     */
    public void getAutotextChoices(AutotextPanel autotext, String command){
        autotext.removeAllChoices();
        for(int i=0; i<command.length(); i++)
            send(command.charAt(i));
        send('?');

        String responseLine, newChoice;
        boolean error=false;

        lastResponse.clear();
        try{
            processHyperlinks=false;
            responsePending=true;
            while((responseLine=readResponseLine(7))!=null){
                if(!error && responseLine.indexOf("ossible compl")==-1){
                    if(responseLine.indexOf("yntax err")==-1){
                        StringTokenizer tokens=new StringTokenizer(responseLine.trim()," ");
                        // An indented line without < gives its first word, and a line starting
                        // with > gives its second word, after the > itself; words containing ^ or
                        // | are dropped.
                        if(responseLine.indexOf("<")==-1 && responseLine.startsWith(" ") && tokens.hasMoreTokens()){//completed as per format: '  filled  unfilled'
                            newChoice=tokens.nextElement().toString();
                            if(newChoice.length()>0 && newChoice.indexOf('^')==-1 && newChoice.indexOf('|')==-1)
                                autotext.addChoice(new AutotextEntry(0,newChoice));
                        }else if(responseLine.indexOf("<")==-1 && responseLine.startsWith("> ")){//uncompleted with format: '> filled  unfilled'
                            tokens.nextElement();
                            newChoice=tokens.nextElement().toString();
                            if(newChoice.length()>0 && newChoice.indexOf('^')==-1 && newChoice.indexOf('|')==-1)
                                autotext.addChoice(new AutotextEntry(0,newChoice));
                        }
                    }else{
                        error=true;
                    }
                }
            }
            try{
                Thread.sleep(50);
            }catch(InterruptedException exc){}

            // The filter is the word being typed: "show int" gives "int", a single word is used
            // whole, and a trailing space or an empty command gives an empty filter.
            if(!command.endsWith(" ") && command.length()!=0){
                int lastSpaceIndex=command.lastIndexOf(' ');
                if(lastSpaceIndex==-1)
                    autotext.setInitialFilter(command);
                else
                    autotext.setInitialFilter(command.substring(lastSpaceIndex+1));
            }else{
                autotext.setInitialFilter("");
            }
        }catch(NodeFailedException e){
        }
        // Also runs after a NodeFailedException, so the typed text is cleared and
        // processHyperlinks is restored.
        clearNodeCommandLine();
        autotext.sortChoices();
        processHyperlinks=true;
    }


    /**
     * One step runs per call: 0 sends show interfaces, 1 parses it, 2 sends show arp and 3 parses
     * it. Step 4 or later clears gettingDetails, so false is returned.
     */
    public boolean collectMapDetails(Vector mapDetails){
        if(!gettingDetails){
            detailStep=0;
            return false;
        }
        int nextDetailStep=-1;

        String line, localAddress, macAddress, physicalInterface;
        int mask;

        switch(detailStep){
            case 0:
                send("show interfaces");
                break;
            case 1:
                // ==========================================================================================
                //     Physical interface: ge-0/0/0
                //        Enabled, Physical link is Up
                //     Logical interface ge-0/0/0.0 
                //         Protocol inet
                //                          Destination: 203.0.113.112/30, Local: 203.0.113.113, Broadcast: 203.0.113.115
		        // ==========================================================================================
				mask=-1;
				// State for the current interface block; a line that does not start with a space
				// begins a new block and clears it.
				macAddress=localAddress=physicalInterface=null;
                try{
                    readResponseLine(7);
                    while((line=readResponseLine(7))!=null){
                    	if(!line.startsWith(" ")){
                    		macAddress=localAddress=physicalInterface=null;
                    		mask=-1;
                    	}
                        if(line.indexOf("Physical interface: ")!=-1){
                        	StringTokenizer tokens=new StringTokenizer(line.trim());
                        	tokens.nextToken(" ");
                        	tokens.nextToken(" ");
							// Switching the delimiters to space and comma takes the name before
							// the comma, e.g. ge-0/0/0.
							physicalInterface=tokens.nextToken(" ,");
                        }
                        if(line.indexOf("Logical interface")!=-1){
                        	StringTokenizer tokens=new StringTokenizer(line.trim());
                        	tokens.nextToken(" ");
                        	tokens.nextToken(" ");
							// The delimiters also stop at (, so the sample gives ge-0/0/0.0, which
							// later Destination lines use.
							physicalInterface=tokens.nextToken(" ,(");
                        }
                        if(line.indexOf("Current address: ")!=-1){
                        	String trimLine=line.trim();
                        	if(trimLine.indexOf((int)' ')!=-1){
								// The last word of the trimmed line is taken as the MAC address
								// and recorded with status 1 when an interface name is known.
								macAddress = trimLine.substring(trimLine.lastIndexOf((int)' ')+1);
                        		if(physicalInterface!=null){
									MacAddress mac = new MacAddress(name, macAddress, physicalInterface);
									mac.status=1;
									mapDetails.add(mac);
								}
                        	}
                        	StringTokenizer tokens=new StringTokenizer(line.trim());
                        	tokens.nextToken(" ");
                        	tokens.nextToken(" ");
							physicalInterface=tokens.nextToken(" ");
                        }
                        if(line.indexOf("Destination: ")!=-1){
                        	StringTokenizer tokens=new StringTokenizer(line.trim(), " ");
                        	tokens.nextToken();
                        	String destination = tokens.nextToken(" ,");
                        	if(destination.indexOf('/')!=-1){
                        		try{
									mask = Integer.parseInt(destination.substring(destination.indexOf('/')+1));
								}catch(NumberFormatException e){mask=-1;}
                        	}
                        	tokens.nextToken();
                        	localAddress=tokens.nextToken();
							// An IpPort is added only when a mask was parsed; interfaces whose
							// name starts with at- also carry the interface name and an l2type.
							if(mask!=-1){
								IpPort ipp = new IpPort(name, localAddress, mask);
								if(physicalInterface.startsWith("at-")){
									ipp.interfacename=physicalInterface;
									ipp.l2type=4;
								}
								mapDetails.add(ipp);
							}
                        }
                    }
                }catch(NodeFailedException e){
                    gettingDetails=false;
                }
                break;

            case 2:
                send("show arp");
                break;
            case 3:
                // ==========================================================================================
                // MAC Address       Address         Name                      Interface      Flags
                // 00:00:5e:00:53:01 203.0.113.10    203.0.113.10             vlan.115       none
                // 00:00:5e:00:53:02 203.0.113.20    203.0.113.20             ge-0/0/3.0     none             
                try{
                    readResponseLine(7);
                    while((line=readResponseLine(7))!=null){
                        // Only lines with at least two colons are parsed, such as rows that start
                        // with a MAC address; the sample header has none.
                        if(line.indexOf((int)':')!=line.lastIndexOf((int)':')){
							StringTokenizer tokens=new StringTokenizer(line.trim());
                        	macAddress=tokens.nextToken(" ");
                        	String entryAddress=tokens.nextToken();
                        	tokens.nextToken();
                        	String port=tokens.nextToken();
                        	if(port.length()!=0){
								MacAddress mac=new MacAddress(name, macAddress, port);
								mac.knownLocalIP=entryAddress;
								mac.status=0;
								mapDetails.add(mac);
							}
                        }
                    }
                }catch(NodeFailedException e){
                    gettingDetails=false;
                }
                break;
            default:
                gettingDetails=false;
                break;
        }
        if(nextDetailStep==-1)
            detailStep++;
        else
            detailStep=nextDetailStep;

        return gettingDetails;
    }


    /**
     * Clears the command-line buffer of this node by forcing an input error
     * using the line kill character
     */
    public void clearNodeCommandLine(){
        // Ctrl-U is sent and one character is read under a NodeTimer built with 50 and the current
        // thread, then output is drained until quiet. Read and wait failures are ignored, and the
        // finally block stops the timer on every path.
        Thread current=Thread.currentThread();
        NodeTimer readTimer=new NodeTimer(50, current);
        try{
            send((char)21); // ctrl-u is the line kill character
            out.flush();
            readTimer.start();
            in.read();     
            readTimer.stop();
            waitforSilencePeriod(10);
        }catch(IOException e){
        }catch(NodeFailedException e){
        }finally{
            readTimer.stop();
        }
    }

    /**
     * Set by parsePrompt; null unless the last prompt followed ? help with text left on the line.
     */
    public String getPartialCommand(){
        return partialcommand;
    }

    /**
     * Sends a single-count ping and returns true without reading the reply.
     */
    public boolean ping(String destination, String vr) throws NodeFailedException{
        send("ping count 1 " + destination);
        return true;
    }
}
