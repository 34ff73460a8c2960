package garrovo.term2;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Terminal that mirrors each screen change into a TermArea by repainting only the affected rows.
 * Repaint rectangles convert screen rows to pixels as (homeRow + row - area.topRow) * charHeight,
 * so the y offset is relative to the area's first shown row.
 */
public class GUITerminal extends Terminal
{
    private TermPanel termPanel;           // container of term area, scrollbars, and link panels
    private TermArea area;                 // where everything actually gets put

    private StringBuffer localEchoBuffer = new StringBuffer();  // queue local typed text until screen is done being modified

    private long lastPrintTime = 0;
    private Timer localEchoTimer = null;
    private ActionListener localEchoAction = null;
        
    // Curses-emulation settings

    public int cursesQuietPeriod = 800;  // milliseconds to wait after last update before curses win is considered finished

    // Logs the visible screen once curses output has gone quiet, then flushes queued local echo.
    // Declared before cursesTimer, which is built from it.
    protected ActionListener logCursesTask = new ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            try
            {
                // Logs only rows that are both on the visible screen and already filled; a failure
                // while reading row text skips the rest of the screen dump but still writes the
                // blank separator line.
                for(int i = homeRow; i < (homeRow + termHeight) && i < bottomRow; i++)
                    printToLogfile(getRowText(i) + "\n");
            }
            catch(Exception ex) {}
            printToLogfile("\n");

            // Keystrokes echoed during curses output were queued; they are printed only after the
            // screen has been logged, so typed text does not land inside the logged screen.
            if(localEchoBuffer.length() > 0)
            {
                print(localEchoBuffer.toString());
                localEchoBuffer.setLength(0);
            }
            // Stopping the timer makes this a one-shot, so the screen is logged once per quiet
            // period of cursesQuietPeriod ms.
            cursesTimer.stop();
        }
    };

    /**
     * Built with the value cursesQuietPeriod has at construction; changing that field later does
     * not change this timer's delay.
     */
    protected Timer cursesTimer = new Timer(cursesQuietPeriod, logCursesTask);
    
    /**
     * Constructs an instance and sets up the screen
     * @param inPanel    the panel holding the term area
     */
    public GUITerminal(TermPanel inPanel)
    {
       termPanel = inPanel;
       area = inPanel.getTermArea();
    }

    /**
     * Invokes Terminal.doPrint() and updates GUI
     * @param output
     */
    public void doPrint(String output)
    {
       super.doPrint(output);

       // Repaints one character row at the cursor. For example homeRow 100, row 5, topRow 90,
       // charHeight 16 gives y = 15 * 16 = 240.
       area.repaint(0, (homeRow + row - area.topRow) * area.charHeight,
                       termWidth * area.charWidth, area.charHeight);
    }

    /**
     * Throws a More prompt if more than a page of text has been displayed
     */
    public boolean doNewline()
    {
        // Both branches prompt for More once linesPrinted reaches termHeight - 1; only the false
        // branch reports a new row count, as bottomRow + 1 rows.
        if(!super.doNewline())
        {
            area.fireRowCountChanged(bottomRow + 1);
            if(linesPrinted >= termHeight - 1)
               morePrompt();

            return false;
        }
        else
        {
            if(linesPrinted >= termHeight - 1)
               morePrompt();

            return true;
        }
    }

    public void caretMoved()
    {
        area.caret.moved();
    }

    /**
     * Invokes Terminal.doInsertLine() and updates GUI
     * (repaints from the current line thru end of window)
     */
    protected void doInsertLine()
    {
        super.doInsertLine();

        // Inserting shifts every line below the cursor, so the repaint covers termHeight - row
        // rows.
        area.repaint(0, (homeRow + row - area.topRow) * area.charHeight,
                        termWidth * area.charWidth, area.charHeight * (termHeight - row));
    }

    /**
     * Invokes Terminal.doDeleteLine() and updates GUI
     */
    protected void doDeleteLine()
    {
        super.doDeleteLine();

        area.repaint(0, (homeRow + row - area.topRow) * area.charHeight,
                        termWidth * area.charWidth, area.charHeight * (termHeight - row));
    }

    /**
     * Invokes Terminal.doDeleteChar() and updates GUI
     */
    protected void doDeleteChar()
    {
        super.doDeleteChar();

        area.repaint(0, (homeRow + row - area.topRow) * area.charHeight,
                        termWidth * area.charWidth, area.charHeight);
    }

    /**
     * Invokes Terminal.doInsertChar() and updates GUI
     */
    protected void doInsertChar()
    {
        super.doInsertChar();
        area.repaint(0, (homeRow + row - area.topRow) * area.charHeight,
                        termWidth * area.charWidth, area.charHeight);
    }

    /**
     * Invokes Terminal.doTab() and updates GUI
     */
    protected void doTab()
    {
        super.doTab();

        area.repaint(0, (homeRow + row - area.topRow) * area.charHeight,
                        termWidth * area.charWidth, area.charHeight);
    }


   /**
    * Scrolls off 'termRows' worth of lines so they are stored in history
    */
   public void scrollAll()
   {
       super.scrollAll();
       area.repaint();
       area.fireRowCountChanged(bottomRow + 1);
   }

    /**
     * Clears the terminal and reports the new row count
     */
    public void clearTerminal()
    {
        super.clearTerminal();
        area.fireRowCountChanged(bottomRow + 1);
    }


    /**
     * Erases the entire screen.
     * Cursor is NOT moved.
     * GUI is updated.
     * TODO: Make the set of ATTRS optional?
     * TODO: Should row and col be at BOL or kept at their current locations?
     */
     protected void doEraseScreen()
     {
          super.doEraseScreen();
          area.repaint();
          area.fireRowCountChanged(bottomRow + 1);
     }

    /**
     * Erases the part of the screen up to the cursor position.
     * Cursor is NOT moved.
     * GUI is updated.
     * TODO: Make the set of ATTRS optional?
     */
     protected void doEraseBOS()
     {
         super.doEraseBOS();

         area.repaint(0, (homeRow - area.topRow) * area.charHeight,
                         termWidth * area.charWidth, area.charHeight * row);
     }

    /**
     * Erases the part of the screen from cursor to the end of line
     * Cursor is NOT moved.
     * GUI is updated.
     * TODO: Make the set of ATTRS optional?
     */
     protected void doEraseEOL()
     {
         super.doEraseEOL();

         area.repaint(col * area.charWidth, (homeRow + row - area.topRow) * area.charHeight,
                         termWidth * area.charWidth, area.charHeight);
     }

     protected void doEraseBOL()
     {
         super.doEraseBOL();

         // Width is (col + 1) characters starting at x = 0.
         area.repaint(0, (homeRow + row - area.topRow) * area.charHeight,
                         (col + 1) * area.charWidth, area.charHeight);  // at what column does the cursor start?
     }

    /**
     * Erases the screen from cursor to end
     * Cursor is NOT moved.
     * GUI is updated.
     * TODO: Make the set of ATTRS optional?
     */
     protected void doEraseEOS()
     {
        super.doEraseEOS();
        // The cursor line is erased and repainted separately before the rows from the cursor to
        // the bottom of the window are repainted.
        doEraseEOL();

        area.repaint(0, (homeRow + row - area.topRow) * area.charHeight,
                        termWidth * area.charWidth, area.charHeight * (termHeight - row));
     }

    /**
     * Erases the document
     * Cursor is NOT moved.
     */
    public void eraseToEndOfDocument()
    {
        super.eraseToEndOfDocument();
        area.repaint(0, (homeRow + row - area.topRow) * area.charHeight,
                        termWidth * area.charWidth, area.charHeight * (bottomRow - row));
    }

    /**
     * Change screen width to 80 or 132 chars wide.
     * The new column count is requested from the area and the area is repainted.
     */
    protected void doDECCOLM(boolean use132Columns)
    {
          super.doDECCOLM(use132Columns);
          area.fireColumnCountRequested(termWidth);
          area.repaint();
    }

    protected void scroll(int scrollAmount)
    {
        super.scroll(scrollAmount);
        area.repaint();
    }

    /**
     * Displays the More prompt, then pauses until user presses SPACE, ENTER, A or Q.
     * If Q pressed, prompt is cleared, the command in progress is stopped and remainder skipped.
     * If A pressed, the rest of the output is shown without further prompts.
     * If SPACE pressed, linesPrinted gets reset to zero.
     * If ENTER pressed, linesPrinted is set so that only one more line is shown.
     */
    protected void morePrompt()
    {
        // Returns without prompting when options are absent, prompts are disabled, or the user
        // already chose A or Q.
        if(area.mainOptions == null || !area.mainOptions.morePromptsEnabled || exemptFromMore || skippingMoreRemainder || skippingAllAfterMore)
           return;
        
        // This method busy-waits for a key; doing that on the event dispatch thread would freeze
        // the GUI that delivers the key, so the prompt is skipped there.
        if(SwingUtilities.isEventDispatchThread())  // no pausing allowed if in Swing thread
            return;

        printTemporaryString("--- More (Space/Enter/A/Q) ---", (byte) 16);   // do not log this prompt
        promptingForMore = true;
        area.fireTabStatusChanged();

        while(promptingForMore)
        {
            // Polls every 10 ms until another thread clears promptingForMore and sets
            // morePromptReturnChar.
            while(promptingForMore)
            {
                try
                {
                    Thread.sleep(10);
                }
                catch(InterruptedException ie) {}
            }

            // Take cap letters so they can use shift or not
            if(morePromptReturnChar != ' '    && morePromptReturnChar != '\n' &&
               morePromptReturnChar != 'Q'    && morePromptReturnChar != 'A'  )
            {
                // Any other key beeps and rearms the wait, so the outer loop leaves only on Space,
                // Enter, A or Q.
                Toolkit.getDefaultToolkit().beep();
                promptingForMore = true;
            }
        }
        
        clearTemporaryString();
        
        if(morePromptReturnChar == ' ')
        {
            linesPrinted = 0;
        }
        if(morePromptReturnChar == '\n')
        {
            // Setting linesPrinted to termHeight - 2 makes the very next newline reach the
            // termHeight - 1 limit, so exactly one more line shows before the next prompt.
            linesPrinted = termHeight - 2;
        }
        if(morePromptReturnChar == 'A')
        {
            skippingMoreRemainder = true;
            promptingForMore = false;
            area.fireTabStatusChanged();
        }
        if(morePromptReturnChar == 'Q')
        {
            area.fireStopCommandInProgress();     // terminate plugin running or script running
            skippingAllAfterMore = true;
            promptingForMore = false;
            area.fireTabStatusChanged();
            printTemporaryString("Skipping...");
        }
    }

    /**
     * Turn on curses-mode, or restart it if it is already on.
     * Has no effect while the area is prompting.
     */
    protected void startCursesTimer()
    {
        // Curses mode is not started while the area is prompting.
        if(area.isPrompting())
           return;
           
        if(cursesTimer.isRunning())
           cursesTimer.restart();
        else
           cursesTimer.start();
    }

    /**
     * Extends the length of time curses-mode remains on.
     * Has no effect if curses-mode is not on.
     */
    protected void extendCursesTimer()
    {
        if(cursesTimer.isRunning())
            cursesTimer.restart();
    }

    /**
     * Tells whether currently in curses-mode
     */
    protected boolean isCursesTimerRunning()
    {
        return cursesTimer.isRunning();
    }
    
    public void localEcho(char c)
    {
        // While curses output is still arriving, typed characters are held back and printed by
        // logCursesTask once output goes quiet.
        if(cursesTimer.isRunning())
        {
            localEchoBuffer.append(c);
        }
        else
        {
            print(c);
        }
    }

    public void doReset()
    {
        super.doReset();
        area.promptRow = 0;
    }
}
