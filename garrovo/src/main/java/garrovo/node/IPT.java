/*
 * Automates a telnet login to an IPT card and reads its output. The login can dial the card
 * directly, or take the punch-through path through a menu host, a remote shelf session and a slot
 * selection. Both login paths set called and then share one Login/Password exchange that ends in
 * loggedIn(). Once logged in, the exact paging prompt is answered with a space, and the characters
 * that erase it are skipped. collectMapDetails is a two-step state machine, driven by detailStep
 * across calls, that turns the wan route table into MacAddress entries.
 */
package garrovo.node;

import garrovo.map.MacAddress;

import java.io.IOException;
import java.util.Vector;

/**
 * This class is used to automate the telnet session communication with the Jalnovel IPT cards.
 */

public class IPT extends Accelar
{
    /**
     * When true, login reaches the card through the menu at punchThroughAddress, using shelfName
     * and slot, instead of dialling address.
     */
    boolean punchThrough;
    /**
     * Sent as the card's slot number in the punch-through menu; a value of -1 makes login's error
     * messages leave out the slot.
     */
    int slot;
    String shelfName;

    /**
     * The address and credentials of the intermediate menu host, used only on the punch-through
     * path.
     */
    String punchThroughAddress;
    String punchThroughUsername;
    String punchThroughPassword;

    String tdsToCollect;

    public IPT()
    {
        // Either marker ends a command's response; login waits for the same two prompts to confirm
        // success.
        commandFinishedString = new String[]{"# ", "> "};
    }

    /**
     * Returns true at once when already logged in. Otherwise it gets a connection and sets called,
     * then the shared block answers the card's Login and Password prompts and calls loggedIn()
     * once a # or > prompt arrives. All three of address, username and password must be non-null,
     * even on the punch-through path, which dials punchThroughAddress instead of address.
     */
    public boolean login() throws NodeException{
        boolean returnValue=false;
        if(!loggedIn){
            if(address!=null && username!=null && password!=null){
                if(punchThrough){
                    // The punch-through host is dialled with "10010" as the second argument, and
                    // each menu step below waits up to 7 seconds for its prompt.
                    if(call(punchThroughAddress, "10010")){

                        if(waitfor("> ", 7)){

                            // An empty send answers the first prompt, then menu choice 1 is picked
                            // twice to reach the host's login prompt.
                            send("");
                            waitfor("enter your selection: ", 7);
                            send("1");
                            waitfor("enter your selection: ", 7);
                            send("1");

                            waitfor("login:", 7);
                            send(punchThroughUsername);
                            waitfor("Password:", 7);
                            send(punchThroughPassword);

                            // A menu prompt within 3 seconds means the host accepted the
                            // credentials; otherwise the last response is checked for a login
                            // failure message.
                            if(waitfor("enter your selection: ", 3)){

                                send("1");
                                waitfor("Remote OPC or NE name: ", 7);
                                send(shelfName);
                                // Only two replies are told apart: text containing unreachable
                                // means the shelf name could not be reached, and anything else
                                // continues into the remote session.
                                if(waitfor(new String[]{"Hit any key to continue","unreachable"}, 7)){
                                    if(lastResponse.indexOf("unreachable")==-1){
                                        send("");
                                        waitfor("< ", 7);
                                        // The byte 4 is written straight to the stream and flushed
                                        // instead of going through send, then the thread pauses
                                        // one second before the menu is prompted again.
                                        out.write(4);
                                        out.flush();
                                        try{
                                            Thread.sleep(1000);
                                        }catch(InterruptedException e){}



                                        send("");
                                        waitfor("enter your selection: ", 7);

                                        // Menu choice 3 asks for a card slot; if the session is
                                        // busy, that message comes back instead of the slot
                                        // prompt.
                                        send("3");
                                        if(waitfor(new String[]{"slot of the iPT card", "Session in use"}, 7)){
                                            if(lastResponse.indexOf("Session in use")!=-1)
                                                throwException("Session in use already");
                                            else{
                                                send(slot+"");
                                                // A short 3 second wait for the card's banner; only
                                                // when it arrives is called set, so that the shared
                                                // login block below runs.
                                                if(waitfor(new String[]{"Jalnovel Networks", "The maximum number"}, 3)){
                                                    if(lastResponse.indexOf("The maximum number")==-1)
                                                        called=true;
                                                    else
                                                        throwException("The maximum number of CLI sessions has been reached");
                                                }else
                                                    throwException("No login prompt");
                                            }
                                        }else
                                            throwException("Problem reaching OPE card");
                                    }else
                                        throwException("The remote node is unreacheble");
                                }else
                                    throwException("Unable to log into the " + shelfName + " shelf");
                            }else if(lastResponse.indexOf("Login incorrect")!=-1){
                                throwException("Login incorrect");
                            }else{
                                throwException("Problem logging into " + punchThroughAddress);
                            }
                        }else
                            throwException("No response from " + punchThroughAddress);
                    }else
                        throwException("No response from " + punchThroughAddress);
                }else{
                    // On the direct path a successful dial sets called; a failed dial leaves
                    // called unchanged and raises no exception here.
                    if(call(address)){//dial out
                        called=true;
                    }
                }
            }

            // Both paths meet here: the card either prompts for Login within 3 seconds or reports
            // that the session limit was reached.
            if(called){
                // wait for the prompt
                if(waitfor(new String[]{"Login: ","maximum number"}, 3)){
                    if(lastResponse.indexOf("maximum number")==-1){
                        send(username);
                        waitfor("Password: ", 7);
                        send(password);
                        // Either prompt marker counts as a successful login.
                        if(waitfor(new String[]{"# ", "> "}, 7)){
                            loggedIn();
                            returnValue=true;
                        }else
                            throwException("Invalid login for the OPE card");
                    }else
                        throwException("The maximum number of telnet sessions has been reached.");
                }else{
                    // On a timeout the last response chooses the message, and a slot of -1 gives
                    // the message without a slot number.
                    if(lastResponse.indexOf("No OPE card is equipped in slot")!=-1)
                        throwException("No OPE card is equipped in slot " + slot);
                    else if(slot!=-1)
                        throwException("Problem calling OPE card in slot " + slot);
                    else
                        throwException("Problem calling OPE card");
                    if(lastResponse.indexOf("The maximum number")!=-1)
                        throwException("The maximum number of CLI sessions has been reached");
                }

            }
        }else returnValue=true;

        // Stays false when no login happened, e.g. when a credential is null and called was not
        // set.
        return returnValue;
    }

    /**
     * Does nothing unless loggedIn; the flag is cleared before hangup, so a second call is a
     * no-op.
     */
    public void logout(){
        if(loggedIn){

            send("logout");
            loggedIn=false;

            try{
                Thread.sleep(500);
            }catch(InterruptedException e){}

            hangup();
        }
    }

    // check for the "--More--" paging prompt
    public boolean checkForMore(MutableString line) throws NodeFailedException{
        // The match is exact, so any extra text on the line means no paging; a space asks for the
        // next page, and the erase characters are consumed before true is returned.
        if(line.equals("--More-- (q = quit)")){

            send(' ');
            skipBackspaces();
            return true;
        }
        return false;
    }

    public void skipBackspaces() throws NodeFailedException{
        // skip the backspaces and spaces that erase the paging prompt, leaving the next character unread
        try{
            // Seeded with a backspace so that the loop body runs at least once.
            char c = '\b';
            while(c=='\b' || c==' '){
                // Marking before every read means reset returns to just before the last character
                // read, which is the first one that is neither a backspace nor a space.
                in.mark(2);
                c=read(7000);
            }
            in.reset();
        }catch(IOException e){e.printStackTrace();}
    }

    /**
     * Called repeatedly: step 0 sends the route command, step 1 parses its output into mapDetails,
     * and any later step clears gettingDetails so that false is returned. When gettingDetails is
     * already false, the step resets to 0 and nothing is sent.
     */
    public boolean collectMapDetails(Vector mapDetails){
        if(!gettingDetails){
            detailStep=0;
            return false;
        }
        // Stays -1 in every case here, so each call advances detailStep by one.
        int nextDetailStep=-1;

        switch(detailStep){
            case 0:
                send("show wan route");
                break;
            case 1:
                try{
                    // read the wan route protocol table
                    readResponseLine(7);//eat the header line
                    String line;
                    // Lines are read until readResponseLine returns null; a NodeFailedException
                    // ends collection by clearing gettingDetails.
                    while((line=readResponseLine(7))!=null){
                        // Only lines with at least two colons and more than 60 characters are
                        // parsed. That guarantees a MAC-like first column and the hop columns; the
                        // port column at 65-67 may be cut short by the line end.
                        if(line.indexOf(':')!=-1 && line.indexOf(':')!=line.lastIndexOf(':') && line.length()>60){

                            // fixed column positions: address at 0-16, hop counts at 39 and 52, port at 65-67
                            MacAddress mac=null;

                            String newMac=line.substring(0, 17);
                            String hops1=line.substring(39, 40);
                            String hops2=line.substring(52, 53);

                            // A hop count of 0 marks a local address with status 1 and no port,
                            // while a 1 in either hop column adds the port text. E.g. a 66
                            // character line gives a one-character port from column 65, and a 61
                            // character line gives an empty port.
                            if(hops1.equals("0")){
                                mac=new MacAddress(name, newMac);
                                mac.status=1;
                            }else if(hops1.equals("1") || hops2.equals("1")){
                                String port = line.substring(Math.min(65, line.length()), Math.min(68, line.length()));
                                mac=new MacAddress(name, newMac, port);
                            }
                            if(mac!=null){
                                // Vector.indexOf relies on MacAddress's equals, so an entry
                                // already collected is updated in place instead of being added
                                // twice, and an empty port keeps the existing one.
                                int index=mapDetails.indexOf(mac);
                                if(index==-1){
                                    mapDetails.add(mac);
                                }else{
                                    MacAddress existing=(MacAddress)mapDetails.get(index);
                                    existing.status=mac.status;
                                    if(mac.port.length()>0)
                                        existing.port=mac.port;
                                }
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
     * The same value, 5, is returned for every command.
     */
    public int getMinimumWatchDelay(String command){
        return 5;
    }

}
