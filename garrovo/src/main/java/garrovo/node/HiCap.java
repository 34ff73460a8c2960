package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simulates an HiCap object.
 *
 * Handles the HiCap login, challenge/response for "su", and the
 * debug (Programmer) prompts entered with "util".
 */
public class HiCap extends Node
{
    // For challenges
    static Pattern hicapDatePattern = Pattern.compile("(\\d{2})/(\\d{2})/(\\d{4})");
    /**
     * Filled by setEtasDate from the node's date; stay empty if no date was parsed, and feed the
     * password of the day.
     */
    private String yyyy = "";
    private String mm = "";
    private String dd = "";

    Pattern challengePrompt = Pattern.compile("Challenge String:\\s+(\\w{8})");
    Pattern responsePrompt = Pattern.compile("Password:");
    /**
     * Matches the debug prompt after "---->"; group 1 becomes the info string and sets debugFlag.
     */
    Pattern debugPattern = Pattern.compile("---->\\s+(\\w+:[A-Z0-9]+\\.[A-Z0-9]{4}(/\\w+)*)>");
    Pattern flarePromptPattern = Pattern.compile("(FLARe((\\s|_)\\w+)?)>");
    /**
     * A word sequence followed by "# " marks the dual GE prompt; any other line clears the info
     * string.
     */
    Pattern dualGEPromptPattern = Pattern.compile("(\\w+(\\s\\w+)*)#\\s");

    boolean challengeAttempt = false;
    boolean debugLoginAttempt = false;
    boolean debugFlag = false;
    /**
     * Empty means no challenge string was seen, so the password of the day is used instead.
     */
    String challenge = "";

    /**
     * Default constructor.
     */
    public HiCap()
    {
        super();
        loginStages = 10;

        // "# " keeps its trailing space so a "#" elsewhere in output does not end a command.
        commandFinishedString = new String[]{">", "# "};
    }



    /**
     * HiCap does not allow tilde interception.
     *
     * @return boolean value false for HiCap
     */
    public boolean tildeInterceptionAllowed()
    {
        return false;
    }

    public boolean isCommandCompletionSupported()
    {
        return true;
    }

    /**
     * Sends currentCommand to the remote end.
     */
    public void send()
    {
        // In debug mode "logout" leaves the debug session instead of the node.
        if(debugFlag && currentCommand.equals("logout"))
            send("~ *"); // leaves the debug session
        else if (currentCommand.equals("bye")){
            // "bye" is handled like "logout": on a morphed node it logs out and demorphs;
            // otherwise nothing is sent.
            commandInterceptionAllowed("logout");
        }
        // "util" starts a debug login attempt
        else if(currentCommand.startsWith("util"))
        {
            debugLoginAttempt = true;
            super.send();
        }
        else
            super.send();
    }



    /**
     * performs the login process in discrete steps
     * @param stage logon state
     */
    public void stagedLogin(int stage) throws NodeException
    {
        if(stage <= 5 && proxy != null)
        {
            proxyConnect(stage);
        }

        switch(stage)
        {
            case 6:

                if(!loggedIn && !called)
                {
                    if(address == null || username == null || password == null)
                    {
                        throwException("Not enough information to login");
                    }
                    else if(proxy == null)
                    {
                        if(!call(address))
                        {
                            loginFailure = true;
                            throwException("Unable to call " + address);
                        }
                        else
                        {
                            called = true;
                        }
                    }
                    else
                    {
                        called = true;
                    }
                }
                break;

            case 7:

                if(!loginFailure && !loggedIn)
                {
                    // HiCap expects CRLF line endings from this stage on.
                    sendWithCRLF = true;
                    if(waitfor(new String[] {"login:", ">"}, 7))
                    {
                        // A ">" instead of "login:" means the session is already logged in, so the
                        // username is skipped.
                        if(lastResponse.indexOf(">") == -1) //if not >, login:
                            send(username);
                        else
                            loggedIn();
                    }
                    else
                        throwException("Unable to connect");
                }
                break;

            case 8:
                if(!loginFailure && !loggedIn)
                {
                    // The wait result is ignored; the password is sent even if no prompt appeared.
                    waitfor(new String[] {"Password:", "password:"}, 7);
                    send(password);
                }
                break;

            case 9:
                if(!loginFailure && !loggedIn)
                {
                    // Allows 10 rather than 7 for the continue banner.
                    if(waitfor(new String[] {"to continue", ">"}, 10))
                    {
                        send("");
                    }
                    else
                    {
                        throwException("Unable to connect");
                    }
                }
                break;

            case 10:
                if(!loginFailure && !loggedIn)
                {
                    // unless the connection to the host was lost, a ">" prompt means logged in
                    if(waitfor(new String[]{">", "onnection to host lost"}, 7))
                    {
                        if(lastResponse.indexOf("onnection to host lost") == -1)
                            loggedIn();
                        else
                            throwException("Invalid login");
                    }
                    else
                        throwException("Invalid login");
                }
                break;

            // Stages 11 to 15 run only after login; the date must be read before any "su" password
            // of the day is computed.
            case 11:
                if(!loginFailure && loggedIn)
                    setEtasDate();
                break;

            case 12:
                if(!loginFailure && loggedIn)
                {
                    send("noban");
                    waitfor(">", 1);
                }
                break;

            case 13:
                if(!loginFailure && loggedIn)
                {
                    send("nomore");
                    waitfor(">", 1);
                }
                break;

            case 14:
                if(!loginFailure && loggedIn)
                {
                    send("idle off");
                    waitfor(">", 1);
                }
                break;

            case 15:
                if(!loginFailure && loggedIn){
                    // The node is renamed to the number in its prompt, or to an empty string when
                    // none is found.
                    this.setName(this.getNeNumber());
                }

            break;
        }
    }

    public void postMorphSetup()
    throws NodeFailedException
    {
        // Repeats the after-login setup of stages 12 to 15, since a morphed node skips
        // stagedLogin.
        send("");
        waitfor(">", 1);
        send("noban");
        waitfor(">", 1);
        send("nomore");
        waitfor(">", 1);
        send("idle off");
        waitfor(">", 1);

        try{
            setEtasDate();
            this.setName(this.getNeNumber());
        }
        catch (NodeException ne){
            // Ignore this exception. 
        }

        super.postMorphSetup();

        // Set after the base setup so this node counts as morphed whatever the base class did.
        this.morphed = true;
    }

    private String getNeNumber() throws NodeException {

        String neNumber = "";
        // Expects two word chars, spaces, then digits before ">"; group 1 holds the digits.
        Pattern nePrompt =  Pattern.compile("\\w\\w\\s+(\\d+)>");

        send("");
        if(waitfor(">", 2))
        {
            Matcher neNumberMatcher = nePrompt.matcher(lastResponse.toString());
            if(neNumberMatcher.find() && neNumberMatcher.group(1) != null){
                neNumber = neNumberMatcher.group(1);
            }
        }

        return neNumber;
    }

    public void getAutotextChoices(AutotextPanel autotext, String command)
    {
        autotext.removeAllChoices();
        // Cleared again after sending, so only the reply to the help request is parsed.
        lastResponse.clear();

        // send an empty line in debug mode, HELP otherwise
        if(debugFlag)
            send("");
        else
            send("HELP");

        String responseLine;

        lastResponse.clear();
        try
        {
            while((responseLine = readResponseLine(7)) != null)
            {
                // only indented lines hold choices
                Pattern helpPattern = Pattern.compile("^\\s+\\S+");
                Matcher helpMatcher = helpPattern.matcher(responseLine);

                if(helpMatcher.find())
                {
                    // Commas, slashes and line breaks are dropped so each space-separated word is
                    // one choice.
                    String tempNewChoice = responseLine.replaceAll(",", "");
                    tempNewChoice = tempNewChoice.replaceAll("/", "");
                    tempNewChoice = tempNewChoice.replaceAll("\n", "");
                    tempNewChoice = tempNewChoice.replaceAll("\r", "");

                    String[] choiceSplit = tempNewChoice.split(" ");
                    for(int i = 0; i < choiceSplit.length; i++)
                    {
                        if(choiceSplit[i].length() > 0)
                        {
                            // special case for quit to allow * instead (to make less confusing)
                            if(choiceSplit[i].lastIndexOf("*=quit") > -1)
                                autotext.addChoice(new AutotextEntry(0, "*"));
                            else
                                autotext.addChoice(new AutotextEntry(0, choiceSplit[i]));
                        }
                    }
                }
            }

            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException exc)
            {}
        }
        catch (NodeFailedException e)
        {
        }

        // An empty command or trailing space means a new word starts, so nothing is filtered.
        if(command.endsWith(" ") || command.length() == 0)
            autotext.setInitialFilter("");
        else
        {
            int lastSpaceIndex = command.lastIndexOf(' ');
            if(lastSpaceIndex == -1)
                autotext.setInitialFilter(command);
            else
                autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
        }

        autotext.sortChoices();
    }

    public void logout()
    {
        if(loggedIn)
        {
            if(debugFlag)
                send("~ *"); // leaves the debug session
            else
            {
                send("logout");
                loggedIn = false;
                try
                {
                    // Gives "logout" time to reach the node before the line is hung up.
                    Thread.sleep(500);
                }
                    catch (InterruptedException e)
                    { // ignore
                    }
                hangup();
            }
        }
    }

    private void setEtasDate() throws NodeException
    {
        send("etasdate");

        // The echo of "etasdate" is awaited first so the date matched is from the reply, not
        // earlier output.
        if(waitfor("etasdate", 2))
        {
            if(waitfor(">", 2))
            {
                Matcher datePatternMatcher = hicapDatePattern.matcher(lastResponse.toString());
                if(datePatternMatcher.find() && datePatternMatcher.groupCount() > 2)
                {
                    // The date is read as dd/mm/yyyy, e.g. "05/11/2020" gives dd "05", mm "11",
                    // yyyy "2020".
                    yyyy = datePatternMatcher.group(3);
                    mm = datePatternMatcher.group(2);
                    dd = datePatternMatcher.group(1);
                }
            }
        }
        else
            throwException("Unable to get etasdate");
    }

    public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException
    {
        String s = responseLine.toString();
        // State updates run for every line before prompt detection; the challenge reply may be
        // sent from here.
        updateChallengeState(s);
        updateDebugState(s);
        updateDualGEState(s);
        // In debug mode only the debug or FLARe prompts count; the normal prompts do not.
        if(debugFlag)
            return checkForNextDebugPrompt(s);
        else
            return super.checkForNextPrompt(responseLine);
    }

    private boolean checkForNextDebugPrompt(String responseLine)
    {
        boolean found = false;
        Matcher debugMatcher = debugPattern.matcher(responseLine);
        Matcher flareMatcher = flarePromptPattern.matcher(responseLine);
        if(debugMatcher.find())
        {
            found = true;
            if(debugMatcher.groupCount() > 0)
                setInfoString(debugMatcher.group(1));
        }
        else if(flareMatcher.find())
        {
            found = true;
            if(flareMatcher.groupCount() > 0)
                setInfoString(flareMatcher.group(1));
        }
        return found;
    }

    /**
     * uses regex to match and save the challenge and responses
     * @param responseLine String to match against
     */
    private void updateChallengeState(String responseLine)
    {
        Matcher challengePromptMatcher = challengePrompt.matcher(responseLine);
        Matcher podPromptMatcher = responsePrompt.matcher(responseLine);

        // A challenge is watched for only right after "su", and only once until answered.
        if(currentCommand.equalsIgnoreCase("su") && !challengeAttempt)
        {
            if(challengePromptMatcher.find())
            {
                challengeAttempt = true;
                if(challengePromptMatcher.groupCount() == 1)
                    challenge = challengePromptMatcher.group(1);
            }
            else if(podPromptMatcher.find())
                challengeAttempt = true;
        }

        if(challengeAttempt)
        {
            Matcher responsePromptMatcher = responsePrompt.matcher(responseLine);
            if(responsePromptMatcher.find())
            {
                try
                {
                    CRStr cr = CRStr.getInstance(this);
                    String response = "";
                    // A captured 8-character challenge gets a challenge response; otherwise the
                    // password of the day from the stored date.
                    if(challenge.length() != 0)
                        response = cr.getChallengeResponse(challenge);
                    else
                        response = cr.getPasswordOfTheDay(yyyy, mm, dd);
                    send(response);
                    challengeAttempt = false;
                }
                catch (NoSuchAlgorithmException nsae)
                {
                    // On a missing algorithm nothing is sent and the attempt ends, so the prompt
                    // is left unanswered.
                    challengeAttempt = false;
                }
            }
        }
    }

    private void updateDebugState(String responseLine)
    {
        if(debugLoginAttempt && !debugFlag)
        {
            Matcher debugMatcher = debugPattern.matcher(responseLine);
            if(debugMatcher.find())
            {
                debugFlag = true;
                debugLoginAttempt = false;
            }
            else if(responseLine.indexOf("failed") != -1)
                debugLoginAttempt = false;
        }

        if(debugFlag)
        {
            // "Bye ... bye" means the debug session closed, so normal prompt handling resumes.
            if(responseLine.indexOf("Bye ... bye") != -1)
            {
                // logged out of Programmer, reset
                debugFlag = false;
                setInfoString(null);
            }
        }
    }

    private void updateDualGEState(String responseLine)
    {
        Matcher dualGEMatcher = dualGEPromptPattern.matcher(responseLine);
        if(dualGEMatcher.find())
        {
            if(dualGEMatcher.groupCount() > 0)
                setInfoString(dualGEMatcher.group(1));
        }
        else
            setInfoString(null);
    }

    /**
     * Handles "logout" on a morphed node by logging out and demorphing.
     * @param verb represents the verb part of currentCommand
     * @return false if handled here or in debug mode, true otherwise
     */
    public boolean commandInterceptionAllowed(String verb)
    {
        if(verb.equals("logout"))
        {
            // Only a morphed, non-debug node with a parent logs out and demorphs here, taking the
            // parent's name.
            if(morphed && !debugFlag && morphParent != null)
            {
                send("logout");
                morphed = false;
                try
                {
                    setName(morphParent.name);
                    demorph();
                }
                catch (NodeFailedException nfe)
                {
                }

                return false;
            }
        }

        // In debug mode commands are never intercepted, so they go to the debug session unchanged.
        if(debugFlag)
        {
            return false;
        }
        else
            return true;
    }

}
