package garrovo.node;

import garrovo.Controller;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.util.Arrays;

/**
 * This class simply manages password handling for SSH authentication.
 */
public abstract class SSHUserInfo implements UIKeyboardInteractive, UserInfo
{
    /**
     * used if we're asked for an SSH password
     */
    public String pw;

    /**
     * And the controller that we use for authentication so we can pop-up some dialogs when required
     */
    public Controller c = null;

    /**
     *******************************************************************************************
     * Constructor
     */
    public SSHUserInfo(Controller c, String pw)
    {
        this.c = c;
        this.pw = pw;
    }

    /**
     *******************************************************************************************
     * Constructor
     */
    public SSHUserInfo(String pw)
    {
        this.pw = pw;
    }

    /**
     *******************************************************************************************
     * Handle the simple case for KeyboardInteractive, conventional password prompts
     */
    public String [] promptKeyboardInteractive(String destination,
        String name, String instruction,
        String [] prompt,
        boolean [] echo)
    {
        // Answers default to null, which leaves unanswered prompts blank; zero prompts returns an
        // empty array.
        String returnvalue [] = new String[prompt.length];
        Arrays.fill(returnvalue, null);

        /*
         * handle the cases where we have nothing to return, or they
         * simply ask us for a password
         */
        if(prompt.length == 0)
        {
            return(returnvalue);
        }
        else if(prompt.length == 1 &&
            prompt[0].toLowerCase().indexOf("password") != -1)
        {
            if(pw != null && pw.length() > 0)
                returnvalue[0] = pw;
            else
                returnvalue[0] = getPassword();
        }

        /*
         * Otherwise assume something more complicated is going on,
         * and bring up the keyboard password authentication dialog
         */
        else if(c != null && c.mainFrame != null)
        {
            KeyboardAuthenticationDialog kad = new KeyboardAuthenticationDialog(
                c.mainFrame, destination, name, instruction,
                prompt, echo);
            kad.show();
            returnvalue = kad.getAnswer();
        }

        return(returnvalue);
    }
}
