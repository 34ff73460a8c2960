package garrovo.term2;

import garrovo.Controller;

/**
 * This is an EXTREMELY basic implementation of a Terminal Area not based on JTextPane.
 * It is intended to be subclassed for custom TermAreas that don't use Swing's JTextPane.
 * The methods provided here are the BARE MINIMUM the rest of the manager may require to
 * function.  EXPECT LIMITED BEHAVIOR!!
 */
public class BasicTermArea extends TermArea
{
    private String command = "";

    private Controller controller;

    /** 
     * Constructs an instance without a controller.  
     * The controller may be assigned later using setController().  
     */
    public BasicTermArea()
    {
       // Term is special -- It uses a dumbed-down version of the Terminal class,
       // hence, the applications are limited when using BasicTermArea instead of
       // TermArea.
       this.term = new PlainTerminal();
    }

   /** Creates a basic instance and assigns the controller to it */
   public BasicTermArea(Controller c)
   {
       this();
       controller = c;
   }

   public void setController(Controller c)
   {
       controller = c;
   }

   /**
     * Prints the text and strips out special terminal codes (\u0004 sequences).
     * If a plugin or script is running, text is appended to the controller's lastResponse.
     * If in echo mode, the text is sent to the frame manager's non-GUI output and logged.
     */
    public void print(String s)
     {
        boolean finishedPrinting = false;
        int scanIndex = 0;
        String chunk = "";
        boolean hyperlink = false;

        while(!finishedPrinting)
        {
            int specialChars = 0;   // count of special chars found leading up to substring

            if (s.indexOf('\u0004', scanIndex) == -1)  // no special chars past a certain point
            {
                if(scanIndex == 0)  // no special chars anywhere in the string
                    chunk = s;
                else // less than all of string has special chars
                    chunk = s.substring(scanIndex);
                scanIndex = s.length();
                finishedPrinting = true;
            }
            else  // current char is special, or special chars found past current one
            {
                if(s.charAt(scanIndex) == '\u0004')
                {
                    // The character after the marker selects the kind of sequence
                    switch(scanIndex + 1 < s.length() ? s.charAt(scanIndex + 1) : '\u0000')
                    {
                        case '\u0001':
                            hyperlink = false;
                            break;

                        case '\u0003':
                            hyperlink = true;
                            break;

                        case '\u0005':
                           scanIndex += 4;         // sequence carries four extra chars
                           specialChars += 4;
                           break;

                        default:
                           break;
                    }
                    scanIndex = Math.min(scanIndex + 2, s.length());
                    specialChars += 2;
                }

                // Peek ahead to see if we prepared for next round or done
                if (s.indexOf('\u0004', scanIndex) == -1)
                {
                    // chunk spans all the way to end of string, get last bit of s
                    chunk = s.substring(scanIndex);
                    finishedPrinting = true;
                }
                else  // chunk only goes until next special char
                {
                    chunk = s.substring(scanIndex, s.indexOf('\u0004', scanIndex));
                    scanIndex = s.indexOf('\u0004', scanIndex);
                }

                if(hyperlink)  // HYPERLINK FOUND
                {
                    if (chunk.indexOf('<') == -1 || chunk.indexOf('>') <= chunk.indexOf('<'))
                        hyperlink = false;
                    else
                        chunk = chunk.substring(chunk.indexOf('>') + 1);
                }
            }

            // After unraveling everything, now we can finally print what we want...

            if(controller.runningPlugin || controller.parsingScript)
                controller.lastResponse.append(chunk);

            if(term.echoOn)
            {
                controller.frameManager.nonGuiPrint(chunk);
                term.printToLogfile(chunk);
                if(term.updateLastResponse)
                    term.addToLastResponse(chunk);
            }
        }
    }



    /** BasicTermArea never allows script user input, always returns false. */
    public boolean isScriptUserInputAllowed()    {return false;}

    /** Returns the command last set with setCommand(). */
    public String getCommand()                   {return command;}

    public void setCommand(String s)             {
        command = s;
        System.out.print(s);
    }
    public Terminal getTerminal()                {return term;}

}
