package garrovo.term2;

/**
 * Implements a basic Terminal that has no GUI dependencies.
 * (i.e. no window and no ability to update a GUI such as backscroll).
 * Output goes to standard output.
 */
public class PlainTerminal extends Terminal
{
     /**
      * Strips special \u0004 sequences and prints the rest to standard output
      * and the logfile (only while echo is on).
      *
      * @param s         the string to be printed
      */
     public void print(String s)
     {
         if(!echoOn)
             return;

         boolean finishedPrinting = false;
         int scanIndex = 0;
         String segment = "";
         boolean hyperlinkFound = false;

         while(!finishedPrinting)
         {
             int specialChars = 0;

             if (s.indexOf('\u0004', scanIndex) == -1)  // no special chars past a certain point
             {
                 if(scanIndex == 0)                // no special chars anywhere in the string
                     segment = s;
                 else
                     segment = s.substring(scanIndex);  // less than all of string has special chars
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
                             hyperlinkFound = false;
                             break;

                         case '\u0003':
                             hyperlinkFound = true;
                             break;

                         case '\u0005':
                            scanIndex += 4;   // sequence carries four extra chars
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
                     segment = s.substring(scanIndex);
                     finishedPrinting = true;
                 }
                 else  // chunk only goes until next special char
                 {
                     segment = s.substring(scanIndex, s.indexOf('\u0004', scanIndex));
                     scanIndex = s.indexOf('\u0004', scanIndex);
                 }

                 if(hyperlinkFound)  // HYPERLINK FOUND
                 {
                     if (segment.indexOf('<') == -1 || segment.indexOf('>') <= segment.indexOf('<'))
                         hyperlinkFound = false;
                     else
                         segment = segment.substring(segment.indexOf('>') + 1);
                 }
             }

             // After unraveling everything, now we can finally print what we want...

             System.out.print(segment);
             printToLogfile(segment);
             if(updateLastResponse)
                 addToLastResponse(segment);
         }
     }

     /** Prints a character to screen */
     public void print(char c)
     {
        if(echoOn)
        {
            System.out.print(c);
            printToLogfile(c + "");
            if(updateLastResponse)
                addToLastResponse(c + "");
        }
     }

    /** Prints a backspace character */
     public void doBackspace() { System.out.print("\b"); }

     /** Bell is ignored   */
     public void doBell() {}

     /** Prints carriage return -- user can choose to do a newline as well or not */
     public void doCR()  { System.out.print("\r"); super.doCR(); }

      /** Prints a newline and returns the result of Terminal's newline handling */
     public boolean doNewline()  { System.out.print("\n"); return super.doNewline(); }

     /**
      * Prints the specified string as is (no special chars are interpreted)
      * and passes it on to Terminal.doPrint().
      */
     public void doPrint(String output) { System.out.print(output); super.doPrint(output); }

     public void doTab() { System.out.print("\t"); super.doTab(); }

     public void doVTab() { super.doVTab(); }

     /** Has no effect   */
     public void printTemporaryString(String s)
     {
     }

     /** Has no effect   */
     public void printTemporaryString(String s, byte format)
     {
     }

     /** Has no effect   */
     public void clearTemporaryString()
     {
     }
}
