/*
 * Automates a telnet session to ITG nodes through a nine-stage login. Stages up to 5 go through
 * the proxy when one is set. Stage 6 dials, or only marks the call as made when a proxy is in use,
 * and stages 7 to 9 answer the username and password prompts and wait for the command prompt. Each
 * later stage does nothing once loginFailure or loggedIn is set. After login, continue prompts are
 * answered in checkForMore, help lines are marked up with an autorun entry for their first word,
 * and a # or > in the prompt sets promptChar.
 */
package garrovo.node;

/*
 * This class is used to automate the telnet session communication with ITG nodes
 *
 */

public class ITG extends Node {

    public ITG(){
        // Matches the highest case in stagedLogin, which is 9.
        loginStages=9;
        commandFinishedString = new String[]{">", "# "};

        autoFlushAllowed=false;
    }

    /**
     * Stages must run in ascending order: stage 7 reads from the connection made in 6, and stage 9
     * expects the password sent in 8.
     */
    public void stagedLogin(int stage) throws NodeException{
        if(stage<=5){
            if(proxy!=null){
                proxyConnect(stage);
            }
        }
        switch(stage){
            case 6://dial
                // Guarded so that repeating stage 6 does not dial twice; a failed dial sets
                // loginFailure, so stages 7 to 9 are skipped.
                if(!loggedIn && !called){
                    if(address!=null && username!=null && password!=null){
                        if(proxy==null){
                            if(call(address)){//dial out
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
            case 7://username
                if(!loginFailure && !loggedIn){
                    // Matching "ogin:" covers both capitalisations. If an existing session is
                    // offered for termination, "Y" is sent and a fresh login prompt is expected.
                    if(waitfor(new String[]{"ogin:","Terminate the session and log in?"}, 7)){
                        // The check uses "ogin:", so either capitalisation of the login prompt
                        // is answered with the username.
                        if(lastResponse.indexOf("ogin:")!=-1)
                            send(username);
                        else{
                            send("Y");
                            if(waitfor("ogin:", 7))
                                send(username);
                            else
                                throwException("Unable to connect");
                        }
                    }else
                        throwException("Unable to connect");
                }
                break;
            case 8://password
                if(!loginFailure && !loggedIn){
                    // accept either capitalisation of the password prompt
                    waitfor(new String[]{"Password:", "password:"}, 7);
                    // The password is sent even if neither prompt arrived within 7 seconds; stage
                    // 9 then reports a failed login.
                    send(password);
                }
                break;
            case 9://wait for prompt
                if(!loginFailure && !loggedIn){
                    // A lost-connection message in place of the prompt is treated as an invalid
                    // login.
                    if(waitfor(new String[]{">", "onnection to host lost"}, 7)){
                        if(lastResponse.indexOf("onnection to host lost")==-1)
                            loggedIn();
                        else throwException("Invalid login");
                    }else throwException("Invalid login");
                }
                break;
        }
    }


    /**
     * Up to three logout commands are sent, each waiting 5 seconds for a > or # prompt. A
     * NodeFailedException ends the loop early and is ignored, and the node is still marked logged
     * out and hung up.
     */
    public void logout(){
        if(loggedIn){
            try{
                for(int i = 0; i < 3; i++){
                    send("logout");
                    waitfor(new String[]{">", "#"}, 5);
                }
            }catch(NodeFailedException e){}
            loggedIn = false;

            try{
                Thread.sleep(500);
            }catch(InterruptedException e){}

            hangup();
        }
    }

    // for the ITG switches, check for press <CR> to continue prompt
    public boolean checkForMore(MutableString line) throws NodeFailedException{
        // The text can appear anywhere in the line. Output is allowed to go quiet before the
        // newline is sent, and the echoed newline is consumed before true is returned.
        if(line.indexOf("Type <CR> to continue")!=-1){
            waitforSilencePeriod(10);
            send('\n');
            if(responsePrinter!=null){
                responsePrinter.print("\b");
                responsePrinter.print("\b");
            }
            waitfor("\n", 5);
            return true;
        }
        return false;
    }

    public String parseForHyperlinks(String s){
        // Only applies to lines produced by the ? or itgHelp commands.
        if(s!=null && (currentCommand.equals("?") || currentCommand.equals("itgHelp"))){
            // A line qualifies when it has no =, no itgHelp: text and a space after its first
            // character. E.g. "show  lists items" becomes the control markers, <autorun>, "show",
            // more markers, then "  lists items" with its spacing kept.
            if(s.indexOf('=')==-1 && s.indexOf("itgHelp:")==-1 && s.indexOf(' ')>0 && s.length()!=0){
                // exclude anything with an equal or emplty lines
                StringBuffer sb=new StringBuffer();
                sb.append((char)4);
                sb.append((char)3);
                sb.append("<autorun>");
                sb.append(s.substring(0,s.indexOf(' ')).trim());
                sb.append((char)4);
                sb.append((char)1);
                sb.append(s.substring(s.indexOf(' ')));
                return sb.toString();
            }
        }
        return s;
    }

    public void parsePrompt(String fullString) throws NodeFailedException{
        // A # anywhere in the text selects #, and null or any other text selects >.
        if(fullString!=null && fullString.indexOf('#')!=-1){
            promptChar = '#';
        }else{
            promptChar = '>';
        }
    }
}
