package garrovo.term2;

import garrovo.Utils;
import garrovo.hyperlink.HyperlinkManager;

import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public abstract class Terminal {
    protected final boolean DEBUG = false;
    protected TermDocument doc;

    // Screen attributes
    // Cursor row relative to homeRow
    protected int row;
    // Column in line
    protected int col;
    // Number of columns of screen (width)
    protected int termWidth = 80;
    // Number of rows on screen (height)
    protected int termHeight = 25;
    // Starting row number within scrollBack buffer of visible terminal
    protected int homeRow = 0;
    // Row number of last line in scrollBack buffer (home row + terminal height - 1 when the terminal screen is full)
    protected int bottomRow;
    // Should we wrap when the text goes off the end of the screen?
    protected boolean lineWrap = true;

    // Used to store row and column during save/reset cursor.
    protected int savedrow;
    protected int savedcol;
    protected int savedCharacterSet;

    // Style for text printing
    protected byte style = NORMAL;
    // Default foreground text colour for default text style
    protected byte defaultFg = DEFAULTFG;
    // Default background text colour for default text style
    protected byte defaultBg = DEFAULTBG;
    // Current text foreground colour
    protected byte fg = defaultFg;
    // Current text background colour
    protected byte bg = defaultBg;

    // Should we go back to start of line on Line feed or just go down to next row?
    // If lfVerticalOnly is false, this is like a '\n' in java.
    // If lfVerticalOnly is true, this is LF in vt100 escape sequences
    protected boolean lfVerticalOnly = true;
    // Stored copy of the lfVerticalOnly flag
    private boolean storedLfVerticalOnly = lfVerticalOnly;
    // Top line to use in scrolling margin
    protected int scrollingMarginTop;
    // Bottom row to use in scrolling margin
    protected int scrollingMarginBottom = termHeight;

    // Is shift out mode on?
    protected boolean shiftOut = false;
    // Character set G0 to use when shiftOut is false
    protected int characterSetG0 = US_CHARSET;
    // Character set G1 to use when shiftOut is true
    protected int characterSetG1 = LINE_CHARSET;
    // Current character set in use (G0 or G1)
    protected int characterSet = characterSetG0;

    // Should we print visibly to the screen?
    protected boolean echoOn = true;
    // Terminal wraps to next line if characters go past right hand end of screen
    protected int autoWrapMode = WRAP_VT100_AUTO;
    // Are we accepting origin mode escape sequences?  (Affects home position of cursor)
    protected int originMode = 0;
    // Are we accepting vt52 mode escape sequences?
    protected boolean vt52mode = false;
    // Are we accepting deckm mode escape sequences?
    protected boolean deckm = false;
    // Is scrolling allowed?
    protected boolean scrollingAllowed = true;

    /** Number of lines that have been scrolled off the screen */
    protected int scrollCount = 0;

    // Two different types of listeners.
    // 1) Terminal listeners receive terminal sequences to send and scrollback notifications
    private Vector<TerminalListener> terminalListeners = new Vector<TerminalListener>();
    // 2) Terminal output listeners are interested in the actual output data itself
    private Vector<TerminalOutputListener> terminalOutputListeners = new Vector<TerminalOutputListener>();

    protected static final int G0_CHARSET = 0;
    protected static final int G1_CHARSET = 1;

    protected static final int US_CHARSET = 0;
    protected static final int UK_CHARSET = 1;
    protected static final int LINE_CHARSET = 2;
    protected static final int WRAP_VT100_NONE = 0;
    protected static final int WRAP_VT100_AUTO = 1;

    protected static final int RESET = 0;
    protected static final int SET = 1;

    // Text buffering
    private final int BUFSIZE = 16384;
    private char[] buf = new char[BUFSIZE];
    private int buflen;
    // The control characters handled in print(String): the text between them is printed as it is.
    private char[] markers = new char[] {'\u0004', '\u0007', '\b', '\t', '\n', '\u000B', '\r', '\u000E', '\u000F',
                                         '\u0011', '\u0012', '\u0013', '\u0014', '\u001B'};
    private int mi;
    private int start, len, spos, pos;
    // Position to which we can discard from the buffer if the escape sequence is split over multiple calls to print(s)
    private int escapePos = -1;
    private char c;
    private boolean mfound;
    private boolean partial;

    // Text styles that can be combined with bitmask
    /** Normal text style */
    public static final byte NORMAL = 0;
    /** Bold text style */
    public static final byte BOLD = 0x01;
    /** Underline text style */
    public static final byte UNDERLINE = 0x02;
    /** Blink text style */
    public static final byte BLINK = 0x04;
    /** Dim text style */
    public static final byte DIM = 0x08;
    /** Inverted (reverse) text style */
    public static final byte REVERSE = 0x10;
    /** Invisible text style */
    public static final byte INVISIBLE = 0x20;
    /** Hyperlink text style */
    public static final byte HYPERLINK = 0x40;

    public static final String SEQ_NORMAL = "";
    public static final String SEQ_BOLD = "";
    public static final String SEQ_REVERSE = "";
    public static final String SEQ_RED = "";

    // Colour indices
    public static final byte BLACK = 0;
    public static final byte WHITE = 1;
    public static final byte RED = 2;
    public static final byte GREEN = 3;
    public static final byte YELLOW = 4;
    public static final byte BLUE = 5;
    public static final byte MAGENTA = 6;
    public static final byte CYAN = 7;
    public static final byte BRIGHTRED = 8;
    public static final byte BRIGHTYELLOW = 9;
    public static final byte DEFAULTBG = 10;     // Default background
    public static final byte DEFAULTFG = 11;     // Default text foreground
    public static final byte LIGHTGRAY = 12;

    // 32+ are watch colours
    public static final byte WATCH1 = 32;
    public static final byte WATCH2 = 33;
    public static final byte WATCH3 = 34;
    public static final byte WATCH4 = 35;
    public static final byte WATCH5 = 36;
    public static final byte WATCH6 = 37;
    public static final byte WATCH7 = 38;
    public static final byte WATCH8 = 39;
    public static final byte WATCH9 = 40;
    public static final byte WATCH10 = 41;
    public static final byte WATCH11 = 42;
    public static final byte WATCH12 = 43;
    public static final byte WATCH13 = 44;
    public static final byte WATCH14 = 45;
    public static final byte WATCH15 = 46;
    public static final byte WATCH16 = 47;
    public static final byte WATCH17 = 48;
    public static final byte WATCH18 = 49;

    // More prompts enabled flag.
    public boolean morePromptsEnabled = true;
    // Skipping remainder of page after interrupt flag.
    public boolean skippingMoreRemainder = true;
    // Skipping all output after next paging prompt flag.
    public boolean skippingAllAfterMore = false;
    // Are we waiting for a response to a more prompt?
    public boolean promptingForMore = false;
    // Output exempt from more prompts
    public boolean exemptFromMore = false;
    // More prompt return character
    public char morePromptReturnChar = ' ';
    // More condition flag.
    private boolean moreCondition = false;
    // Counter for number of lines printed between prompts
    public int linesPrinted = 0;

    // Should printed text be added to the last response?
    public boolean updateLastResponse = true;

    /** HyperlinkManager for links created by control sequences */
    public HyperlinkManager hyperlinks = new HyperlinkManager();
    /** Start position for current hyperlink */
    protected TermPosition hyperlinkStart = null;
    /** Hyperlink data store */
    protected String hyperlinkDescriptor = null;
    /** Hyperlink label text */
    private String hyperlinkLabel = null;
    /** Flag to determine if control sequences should be accepted */
    private boolean cliSequencesAllowed = true;

    private int toli;
    private boolean allow80to132Mode = true;
    private long lastBellTime = -1L;
    private int recentBellCount = 0;

    // Integer parameters of escape sequence
    private int[] p = new int[10];
    // Number of escape sequence parameters
    private int pc = 0;
    // Was the current command finished?
    private boolean done;
    // Loop control variables
    private int j;
    private int pindex;

    public boolean[] loggingEnabled = new boolean[] { false, false };
    private BufferedOutputStream[] logFile = new BufferedOutputStream[] { null, null };
    public boolean logToFileEnabled;

    private boolean showingTemporaryString = false;

    /** Characters whose codes are remapped when character set is Line Drawing                              */
    protected char[] lineDrawingKeys = {'_',       '`',       'a',      'b',      'c',      'd',      'e',      'f',      'g',      'h',      'i',      'j',      'k',      'l',      'm',      'n',      'o',      'p',      'q',      'r',      's',      't',      'u',      'v',      'w',      'x',      'y',      'z',      '{',      '|',      '}',      '~'};
    /** Corresponding line drawing characters for each of the keys */
    protected char[] lineDrawingValues = {'\u0020', '\u25C6', '\u2592', '\u2409', '\u240C', '\u240D', '\u240A', '\u00B0', '\u00B1', '\u2424', '\u240B', '\u2518', '\u2510', '\u250C', '\u2514', '\u253C', '\u23BA', '\u23BB', '\u2500', '\u23BC', '\u23BD', '\u251C', '\u2524', '\u2534', '\u252C', '\u2502', '\u2264', '\u2265', '\u03C0', '\u2260', '\u00A3', '\u00B7'};


    /** Constructor for generic terminal.
     */
    public Terminal() {
        doc = new TermDocument();
    }

    public TermDocument getDocument() {
        return doc;
    }

    public void setScrollbackLines(int scrollbackLines) {
        doc.setScrollbackLines(scrollbackLines);
        if (bottomRow >= scrollbackLines) {
            bottomRow = scrollbackLines-2;
            homeRow = Math.max(bottomRow-termHeight+1, 0);
            row = termHeight-1;
        }
    }
    
    public void setScrollingAllowed(boolean b) {
        scrollingAllowed = b;
    }

    public void setLfVerticalOnly(boolean verticalOnly) {
        lfVerticalOnly = verticalOnly;
    }

    public void storeLfVerticalOnly() {
        storedLfVerticalOnly = lfVerticalOnly;
    }

    public void recallLfVerticalOnly() {
        lfVerticalOnly = storedLfVerticalOnly;
    }

    public void setSize(int rows, int cols) {
        scrollingMarginBottom = rows;
        termHeight = rows;
        termWidth = cols;
    }

    public int getWidth() {
        return termWidth;
    }

    public int getBottomRow() {
        return bottomRow;
    }

    /**
     * Add char to document
     * @param c char character
     */
    public void print(char c) {
        print(Character.toString(c));
    }

    /**
     * Parse text between markers and process control sequences
     * @param s The text to process
     */
    public synchronized void print(String s) {
        for (spos=0, pos=0, toli=0; toli<terminalOutputListeners.size(); toli++) {
            TerminalOutputListener tol = terminalOutputListeners.get(toli);
            tol.print(s);
        }

        while (spos<s.length()) {
            len=Math.min(s.length()-spos, BUFSIZE-buflen);
            s.getChars(spos, spos+len, buf, buflen);
            buflen+=len;
            spos+=len;

            // pos is advanced past each processed marker inside the loop
            for (pos=0, partial=false; pos<buflen && !partial; ) {
                start=pos;
                c = 0;
                mfound = false;

                // Find escape marker, we keep everything between the last marker and the current position for later processing
                while (!mfound && pos<buflen) {
                    c=buf[pos];
                    for (mi=0; mi<markers.length; mi++) {
                        if (c==markers[mi]) {
                            mfound=true;
                            break;
                        }
                    }
                    if (!mfound) 
                        pos++;
                }
                // Keep what we have so far so it can be written out.
                if (pos>start) {
                    String text = new String(buf, start, pos-start);
                    if (hyperlinkStart != null  ) {
                        if ((text.indexOf('<') != -1) && text.indexOf('>') > text.indexOf('<')) {
                            hyperlinkDescriptor = text.substring(0, text.indexOf('>'));
                            text = text.substring(text.indexOf('>') + 1);
                            hyperlinkLabel = text;
                        }
                        else {
                            hyperlinkDescriptor = null;
                        }
                    }
                    doPrint(text);
                }

                if (pos<buflen) {
                    // Handle control characters.
                    switch (c) {
                        case '\u0007':
                            doBell();
                            break;
                        case '\b':
                            doBackspace();
                            break;
                        case '\t':
                            doTab();
                            break;
                        case '\n':
                            doNewline();
                            break;
                        case '\u000B':
                            doVTab();
                            break;
                        case '\r':
                            doCR();
                            break;
                        case '\u000E':
                            shiftOut = true;
                            characterSet = characterSetG1;
                            break;
                        case '\u000F':
                            shiftOut = false;
                            characterSet = characterSetG0;
                            break;
                        case '\u0011':
                            doDC1();
                            break;
                        case '\u0012':
                            doDC2();
                            break;
                        case '\u0013':
                            doDC3();
                            break;
                        case '\u0014':
                            doDC4();
                            break;
                        case '\u0004':
                            // Remember where the sequence starts in case it is split over multiple calls.
                            escapePos = pos;
                            if (cliSequencesAllowed) {
                                if (nextChar()) {
                                    switch (c) {
                                        case '\u0001':
                                            style = NORMAL;
                                            fg = defaultFg;
                                            if (hyperlinkStart != null) {
                                                hyperlinks.addHyperlink(hyperlinkStart, new TermPosition(homeRow+row+scrollCount, col), hyperlinkDescriptor, hyperlinkLabel);
                                            }
                                            hyperlinkStart = null;
                                            break;
                                        case '\u0002':
                                            style |= Terminal.REVERSE;
                                            break;
                                        case '\u0003':
                                            style |= Terminal.HYPERLINK;
                                            hyperlinkStart = new TermPosition(homeRow+row+scrollCount, col);
                                            break;
                                        case '\u0004':
                                            style |= Terminal.BOLD;
                                            break;
                                        case '\u0005':
                                            nextChar();
                                            fg = (byte)(32 + c % 18);
                                            nextChar();
                                            nextChar();
                                            nextChar();
                                            break;
                                    }
                                }
                            }
                            break;
                        case '\u001B':
                            // Remember where the sequence starts in case it is split over multiple calls.
                            escapePos = pos;
                            extendCursesTimer();

                            if (nextChar()) {
                                switch (c) {
                                    case '7':
                                        startCursesTimer();
                                        doSaveCursor();
                                        break;
                                    case '8':
                                        startCursesTimer();
                                        doRestoreCursor();
                                        break;
                                    case '(':
                                        // Changing character set
                                        if (nextChar()) {
                                            switch (c) {
                                                case 'B':
                                                    characterSetG0 = US_CHARSET;
                                                    if (!shiftOut) characterSet = characterSetG0;
                                                    break;
                                                case 'A':
                                                    characterSetG0 = UK_CHARSET;
                                                    if (!shiftOut) characterSet = characterSetG0;
                                                    break;
                                                case '0':
                                                    characterSetG0 = LINE_CHARSET;
                                                    if (!shiftOut) characterSet = characterSetG0;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    case ')':
                                        // Changing character set
                                        if (nextChar()) {
                                            switch (c) {
                                                case 'B':
                                                    characterSetG1 = US_CHARSET;
                                                    if (shiftOut) characterSet = characterSetG1;
                                                    break;
                                                case 'A':
                                                    characterSetG1 = UK_CHARSET;
                                                    if (shiftOut) characterSet = characterSetG1;
                                                    break;
                                                case '0':
                                                    characterSetG1 = LINE_CHARSET;
                                                    if (shiftOut) characterSet = characterSetG1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    case '>':
                                        doNumericKeypad();
                                        break;
                                    case '=':
                                        doAlternateKeypad();
                                        break;
                                    case '#':
                                        if (nextChar()) {
                                            switch (c) {
                                                case '8':
                                                    doDECALN();
                                                    break;
                                            }
                                        }
                                        break;
                                    case 'E':
                                        row++;
                                        col = 0;
                                        doc.setRow(homeRow+row);
                                        if (homeRow+row>bottomRow) 
                                            bottomRow=homeRow+row;
                                        break;
                                    case 'H':
                                        startCursesTimer();
                                        col = 0;
                                        row = 0;
                                        doc.setRow(homeRow+row);
                                        break;
                                    case 'D':
                                        startCursesTimer();
                                        doIndex();
                                        break;
                                    case 'I':
                                        startCursesTimer();
                                        doReverseIndex();
                                        break;
                                    case 'M':
                                        startCursesTimer();
                                        doReverseIndex();
                                        break;
                                    // Reset terminal
                                    case 'c':
                                        doReset();
                                        break;
                                    // Reset the scrolling margins
                                    case 'r':
                                        startCursesTimer();
                                        scrollingMarginTop = 0;
                                        scrollingMarginBottom = termHeight;
                                        break;
                                    // Transmit status/identification report
                                    case 'Z':
                                        doDECID();
                                        break;
                                    case '&':
                                        clearParms();
                                        for (done=false; (!done && nextChar()); ) {
                                            readParm();
                                            switch (c) {
                                                case 'C':
                                                    done=true;
                                                    doCPos();
                                                    break;
                                            }
                                        }
                                        break;
                                    case '[':
                                        // Read parameters
                                        clearParms();
                                        for (done=false; (!done && nextChar()); ) {
                                            done = true;    // only control characters and separators continue the sequence
                                            readParm();
                                            if (partial) break;
                                            switch (c) {
                                                case '\b':
                                                    doBackspace();
                                                    done = false;
                                                    break;
                                                case '\t':
                                                    doTab();
                                                    done = false;
                                                    break;
                                                case '\n':
                                                    doNewline();
                                                    done = false;
                                                    break;
                                                case '\u000B':
                                                    doVTab();
                                                    done = false;
                                                    break;
                                                case '\r':
                                                    doCR();
                                                    done = false;
                                                    break;
                                                case 'r':
                                                    doScrollMargin();
                                                    break;
                                                case '@':
                                                    doInsertChar();
                                                    break;
                                                case 'P':
                                                    doDeleteChar();
                                                    break;
                                                case 'l':
                                                    doMode(false);
                                                    break;
                                                case 'L':
                                                    doInsertLine();
                                                    break;
                                                case 'M':
                                                    doDeleteLine();
                                                    break;
                                                case 'm':
                                                    if (pc == 0) {
                                                        style = NORMAL;
                                                        fg = defaultFg;
                                                        bg = defaultBg;
                                                        characterSetG0 = US_CHARSET;
                                                        characterSet = US_CHARSET;
                                                    } else {
                                                        for (j=0; j<pc; j++) {
                                                            switch (p[j]) {
                                                                case 0:
                                                                    style = NORMAL;
                                                                    fg = defaultFg;
                                                                    bg = defaultBg;
                                                                    characterSetG0 = US_CHARSET;
                                                                    characterSet = US_CHARSET;
                                                                    break;
                                                                case 1:
                                                                    style |= BOLD;
                                                                    break;
                                                                case 2:
                                                                    style |= DIM;
                                                                    break;
                                                                case 3:
                                                                    style |= UNDERLINE;
                                                                    break;
                                                                case 4:
                                                                    style |= UNDERLINE;
                                                                    break;
                                                                case 5:
                                                                    style |= BLINK;
                                                                    bg = LIGHTGRAY;
                                                                    fg = BLACK;
                                                                    break;
                                                                case 7:
                                                                    style |= REVERSE;
                                                                    break;
                                                                case 8:
                                                                    style |= INVISIBLE;
                                                                    break;
                                                                case 30:
                                                                    fg = BLACK;
                                                                    break;
                                                                case 31:
                                                                    fg = RED;
                                                                    break;
                                                                case 32:
                                                                    fg = GREEN;
                                                                    break;
                                                                case 33:
                                                                    fg = YELLOW;
                                                                    break;
                                                                case 34:
                                                                    fg = BLUE;
                                                                    break;
                                                                case 35:
                                                                    fg = MAGENTA;
                                                                    break;
                                                                case 36:
                                                                    fg = CYAN;
                                                                    break;
                                                                case 37:
                                                                    fg = WHITE;
                                                                    break;
                                                                case 40:
                                                                    bg = BLACK;
                                                                    break;
                                                                case 41:
                                                                    bg = RED;
                                                                    break;
                                                                case 42:
                                                                    bg = GREEN;
                                                                    break;
                                                                case 43:
                                                                    bg = YELLOW;
                                                                    break;
                                                                case 44:
                                                                    bg = BLUE;
                                                                    break;
                                                                case 45:
                                                                    bg = MAGENTA;
                                                                    break;
                                                                case 46:
                                                                    bg = CYAN;
                                                                    break;
                                                                case 47:
                                                                    bg = WHITE;
                                                                    break;
                                                                case 101:
                                                                    bg = BRIGHTRED;
                                                                    break;
                                                                case 103:
                                                                    bg = BRIGHTYELLOW;
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case 'H':
                                                case 'f':
                                                    doCPos();
                                                    break;
                                                case 'A':
                                                    doCUp();
                                                    break;
                                                case 'B':
                                                    doCDown();
                                                    break;
                                                case 'C':
                                                    doCRight();
                                                    break;
                                                case 'D':
                                                    doCLeft();
                                                    break;
                                                case 'n':
                                                    doQueryCursor();
                                                    break;
                                                case 'J':
                                                    switch (p[0]) {
                                                        case 0:
                                                            doEraseEOS();
                                                            break;
                                                        case 1:
                                                            doEraseBOS();
                                                            break;
                                                        case 2:
                                                            doEraseScreen();
                                                            break;
                                                    }
                                                    break;
                                                case 'K':
                                                    switch (p[0]) {
                                                        case 0:
                                                            doEraseEOL();
                                                            break;
                                                        case 1:
                                                            doEraseBOL();
                                                            break;
                                                        case 2:
                                                            doEraseLine();
                                                            break;
                                                    }
                                                    break;
                                                case 's':
                                                    doSaveCursor();
                                                    break;
                                                case 'u':
                                                    doRestoreCursor();
                                                    break;
                                                case ';':
                                                    // separator
                                                    done = false;
                                                    break;
                                                case '?':
                                                    clearParms();
                                                    // Read set mode parameters
                                                    done = false;
                                                    while (!done && nextChar()) {
                                                        readParm();
                                                        switch (c) {
                                                            case 'l':
                                                                doMode(false);
                                                                done = true;
                                                                break;
                                                            case 'h':
                                                                doMode(true);
                                                                done = true;
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                case 'g':
                                                    switch (p[0]) {
                                                        case 0:
                                                            doClearTabCol();
                                                            break;
                                                        case 3:
                                                            doClearAllTabs();
                                                            break;
                                                    }
                                                    break;
                                                // Report Device Attributes
                                                case 'c':
                                                    doDeviceAttr();
                                                    break;
                                                // Confidence test for firmware
                                                case 'y':
                                                    doConfidenceTest();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    pos++;
                }
            }

            if (pos<buflen) {
                // Discard printed sequence and move to start the buffer
                System.arraycopy(buf, pos, buf, 0, buflen-pos);
            }
            if (!partial) {
                buflen-=pos;
            }
            else {
                System.arraycopy(buf, escapePos, buf, 0, buflen-escapePos);
                buflen-=escapePos;
            }
            pos=0;
        }

        if (echoOn && ! skippingAllAfterMore) {
            caretMoved();
        }
    }

    /** Send text to the standard output with a newline.  Newline characters  will be changed to what the terminal requires.
     * @param s String
     */
    public void println(String s) {
        print(s+"\r\n");
    }

    /** Changes style while printing text to the screen.  It restores the saved style when the printing is finished.
     * @param s The text to print.
     * @param style the style of the text
     */
    public void print(String s, byte style) {
        byte laststyle = this.style;
        this.style = style;
        print(s);
        this.style = laststyle;
    }

    /** Print the given string as error text.  The saved text style is restored after printing.
     * @param s The error text to print.
     */
    public void printError(String s) {
        byte laststyle = style;
        byte lastfg = fg;
        print(""+Utils.lf2crlf(s)+"");
        style = laststyle;
        fg = lastfg;
    }

    /** Print the given string + newline as error text.  The saved text style is restored after printing.
     * @param s The error text to print.
     */
    public void printlnerror(String s) {
        byte laststyle = style;
        byte lastfg = fg;
        print(""+Utils.lf2crlf(s)+""+"\r\n");
        style = laststyle;
        fg = lastfg;
    }

    /** Just prints a newline */
    public void println() {
        print("\r\n");
    }

    /** Prints the given string to the screen. */
    protected void doPrint(String s) {
        String substr;
        // Add this text to the last response
        if (updateLastResponse) addToLastResponse(s);

        // If echo off, then don't print the text
        if (echoOn && ! skippingAllAfterMore) {
            // If the text is Line Drawing characters then remap the characters to produce the correct glyphs
            if (characterSet == LINE_CHARSET) {
                StringBuffer shiftedSegment = new StringBuffer();
                char[] chars = s.toCharArray();
                for (int i=0; i<chars.length; i++) {
                    // characters without a line drawing glyph are printed as they are
                    shiftedSegment.append(chars[i]);
                    for (int j=0; j<lineDrawingKeys.length; j++) {
                        if (chars[i] == lineDrawingKeys[j]) {
                            shiftedSegment.setCharAt(i, lineDrawingValues[j]);
                            break;
                        }
                    }
                }
                s = shiftedSegment.toString();
            }

            // Don't wrap the line after printing
            if (autoWrapMode == WRAP_VT100_NONE) {
                if (col + s.length() - pindex > termWidth) {
                    doc.trow.print(s.substring(0, termWidth - col - 1), col, style, fg, bg);
                    doc.trow.print(s.charAt(s.length() - 1), termWidth - 1, style, fg, bg);
                    col = termWidth - 1;
                } else {
                    doc.trow.print(s, col, style, fg, bg);
                    col += s.length();
                }
            }
            // Print the line and go to the next lines because of wrapping
            else {
                pindex = 0;
                // Already past the right-hand edge: start a new line first
                if (col >= termWidth) {
                    col = 0;
                    doNewline();
                }
                while (col + s.length() - pindex > termWidth) {
                    // Print text up to terminal width
                    substr = s.substring(pindex, pindex + termWidth - col);
                    doc.trow.print(substr, col, style, fg, bg);
                    pindex += termWidth - col;

                    // Line wraps to next line
                    doNewline();
                    col = 0;
                }

                // Print text up to end of text
                doc.trow.print(s.substring(pindex), col, style, fg, bg);
                col += s.length() - pindex;
            }
        }
    }

    protected void doClearAllTabs() {
        // Unimplemented
    }

    protected void doClearTabCol() {
        // Unimplemented
    }

    protected void doEraseScreen() {
        homeRow+=termHeight-1;
        row=0;
        if (homeRow+termHeight-1 > bottomRow) {
            bottomRow=homeRow+termHeight-1;
            if (bottomRow >= doc.scrollbackLines-1) {
                // Scrollback full: discard the oldest page
                System.arraycopy(doc.trows, termHeight, doc.trows, 0, doc.scrollbackLines-termHeight);
                bottomRow-=termHeight;
                homeRow-=termHeight;
                scrollCount+=termHeight;
                hyperlinks.scroll(termHeight);
            }
        }
        for (int i=0; i<termHeight; i++)
            doc.trows[homeRow+i]=new TermRow();
        doc.setRow(homeRow);
        linesPrinted=-1;
    }

    protected void doEraseBOS() {
        doEraseBOL();
        for (int i=homeRow; i<homeRow+row && i<doc.scrollbackLines; i++)
            doc.trows[i].clear();
    }

    protected void doEraseEOS() {
        doEraseEOL();
        for (int i=homeRow+row+1; i<homeRow+termHeight && i<doc.scrollbackLines; i++)
            doc.trows[i].clear();
        scrollingMarginBottom = termHeight;
    }

    protected void doEraseLine() {
        doc.trow.clear();
    }

    protected void doEraseBOL() {
        if (doc.trow.row != null) {
            Arrays.fill(doc.trow.row, 0, Math.min(col+1, doc.trow.row.length), ' ');
            doc.trow.setStyle(style, bg, defaultFg, 0, col);
            doc.trow.clearStylesBefore(col);
        }
        doc.trow.icon = null;
    }

    protected void doEraseEOL() {
        if (doc.trow.row != null) {
            if (col < doc.trow.row.length) {
                Arrays.fill(doc.trow.row, col, doc.trow.row.length, ' ');
                doc.trow.setStyle(style, bg, defaultFg, col, doc.trow.row.length-col);
            }
            doc.trow.clearStylesAfter(col);
        }
        doc.trow.icon = null;
    }

    protected void doMode(boolean b) {
        switch(p[0]) {
            case 1: // Cursor key mode
                if (pc==1) {
                    doDECCKM(b);
                }
                break;
            case 2: // VT100/ANSI mode
                if (pc==1) {
                    doDECANM(b);
                }
                break;
            case 3: // Column mode
                if (pc==1) {
                    doDECCOLM(b);
                }
                break;
            case 4:
                if (pc==1) {
                    doDECSCLM(b);
                } else {
                    switch (p[1]) {
                        case 0: // allow/disallow 80 to 132 column mode
                            allow80to132Mode = b;
                            break;
                    }
                }
                break;
            case 5: // Screen mode
                doDECSCNM(b);
                break;
            case 6: // Origin mode
                if (pc==1) {
                    doDECOM(b);
                }
                break;
            case 7: // Auto-wrap mode
                doDECAWM(b);
                break;
            case 8: // Auto-repeat mode
                doDECARM(b);
                break;
            case 9:
                doDECINLM(b);
                break;
            case 20: // Newline mode
                doLNM(b);
                break;
        }
    }

    // Cursor key mode
    protected void doDECCKM(boolean b) {
        if (allow80to132Mode)
            deckm = b;
    }

    // VT100/ANSI Mode
    protected void doDECANM(boolean b) {
        vt52mode = !b;
    }

    // Column mode
    protected void doDECCOLM(boolean b) {
        termWidth = b ? 132 : 80;
        doEraseScreen();
        row = 0;
        col = 0;
        doc.setRow(homeRow);
        scrollingMarginTop = 0;
        scrollingMarginBottom = termHeight;
    }

    // Scrolling mode
    protected void doDECSCLM(boolean b) {
    }

    // Screen mode
    protected void doDECSCNM(boolean b) {
        fg = b ? BLACK : WHITE;
        bg = b ? WHITE : BLACK;
    }

    // Origin mode
    protected void doDECOM(boolean b) {
        row = b ? scrollingMarginTop : 0;
        col = 0;
        doc.setRow(homeRow+row);
        originMode = b ? 1 : 0;
    }

    // Auto-wrap mode
    protected void doDECAWM(boolean b) {
        autoWrapMode = b ? WRAP_VT100_AUTO : WRAP_VT100_NONE;
    }

    // Auto-repeat mode
    protected void doDECARM(boolean b) {
    }

    // Interlace mode
    protected void doDECINLM(boolean b) {
    }

    // Newline mode (LF, VT, FF)
    protected void doLNM(boolean b) {
        lfVerticalOnly = !b;
    }

    protected void doQueryCursor() {
        // Report cursor position
        sendTerminalSequence(""+(row+1)+";"+(col+1)+"");
    }

    protected void doDeviceAttr() {
        // Device attributes
        sendTerminalSequence("");
    }

    protected void doScrollMargin() {
        startCursesTimer();
        if (p[0]==0 && p[1]==0) {
            scrollingMarginTop=0;
            scrollingMarginBottom=termHeight;
        }
        else {
            scrollingMarginTop=Math.min(Math.max(p[0]-1, 0), termHeight-1);
            scrollingMarginBottom=Math.min(Math.max(p[1], 0), termHeight);
        }
        row = 0;
        col = 0;
    }

    protected void doConfidenceTest() {
    }

    protected void doInsertLine() {
        // Insert line only shifts lines below the current cursor and never lines above.
        if (row>=scrollingMarginTop && row<scrollingMarginBottom ) {
            if (p[0]==0)
                p[0]=1;
            if (row+p[0]>scrollingMarginBottom)
                p[0]=scrollingMarginBottom-row;
            // Move the lines below the cursor down by p[0]
            System.arraycopy(doc.trows, homeRow+row, doc.trows, homeRow+row+p[0], scrollingMarginBottom-row-p[0]);
            // Clear moved position
            for (int i=0; i<p[0]; i++)
                doc.trows[homeRow+row+i]= new TermRow();
            doc.setRow(homeRow+row);
        }
    }

    protected void doDeleteLine() {
        // Delete line only shifts lines below the current cursor and never lines above.
        if (row>=scrollingMarginTop && row<scrollingMarginBottom) {
            if (p[0]==0) {
                p[0]=1;
            }
            if (row+p[0]>scrollingMarginBottom) {
                p[0]=scrollingMarginBottom-row;
            }
            // Move t+p up to t in the scroll region, preserving the top.
            System.arraycopy(doc.trows, homeRow+row+p[0], doc.trows, homeRow+row, scrollingMarginBottom-row-p[0]);
            // Clear the freed rows at the bottom of the region
            for (int i=0; i<p[0]; i++)
                doc.trows[homeRow+scrollingMarginBottom-1-i]= new TermRow();
            doc.setRow(homeRow+row);
        }
    }

    protected void doDeleteChar() {
        // Delete p[0] chars (at least one) at current position.
        if (echoOn&&! skippingAllAfterMore) {
            doc.trow.deleteChars(col, p[0]>0?p[0]:1);
        }
    }

    protected void doInsertChar() {
        // Insert p[0] chars (at least one) at current position.
        if (doc.trow.row != null) {
            if (col < doc.trow.row.length)
                doc.trow.insertChars(col, p[0]>0?p[0]:1, termWidth);
        }
        else {
            doc.trow.row = new char[1];
        }
    }

    /** Move to the next character in the input */
    private boolean nextChar() {
        if (pos<buflen-1) {
            pos++;
            c=buf[pos];
        }
        else {
            partial = true;
        }
        return !partial;
    }

    private void readParm() {
        if (c>='0' && c<='9' && pc<10) {
            p[pc] = c - '0';
            while ( nextChar() && c >= '\'' && c <= '9' ) {
                p[pc] = p[pc] * 10 + c - '0';
            }
            pc++;
        }
    }

    private void clearParms() {
        pc = 0;
        Arrays.fill(p, 0);
    }

    /** Scrolls the whole scrollback buffer up by one line. */
    protected void scrollAll() {
        System.arraycopy(doc.trows, 1, doc.trows, 0, doc.scrollbackLines-1);
        doc.trows[doc.scrollbackLines-1] = new TermRow();
        bottomRow--;
        homeRow--;
        scrollCount++;
        hyperlinks.scroll();
        fireScrollBackLinesExceeded();
    }

    /** Does a UNIX new line operation */
    protected boolean doNewline() {
        if (updateLastResponse) addToLastResponse("\n");
        if (echoOn&&! skippingAllAfterMore) {
            if (!isCursesTimerRunning()&&!isLoggingSkipped()) {
                printToLogfile(doc.trow.getText(0) + "\n");
            }
            row++;
            if (!lfVerticalOnly) 
                col = 0;
            if (scrollingAllowed && row > scrollingMarginBottom-1) {
                if (scrollingMarginTop<=0 && scrollingMarginBottom>=termHeight) {
                    homeRow++;
                    row--;
                }
                else {
                    scroll(1);
                    row--;
                }
            }
            if (linesPrinted != -1)
                linesPrinted++;
            if (homeRow + row > bottomRow) {
                bottomRow++;
                if (bottomRow == doc.scrollbackLines-1) {
                    scrollAll();
                    doc.setRow(homeRow + row);
                    return true;
                }
            }
            doc.setRow(homeRow + row);
        }
        return false;
    }

    /** Does a UNIX backspace operation */
    protected void doBackspace() {
        if (echoOn&&! skippingAllAfterMore) {
            if (col>0)
                col--;
        }
    }

    /** Does a UNIX Save cursor operation */
    protected void doSaveCursor() {
        savedrow = row;
        savedcol = col;
        savedCharacterSet = characterSet;
    }

    /** Does a UNIX Restore cursor operation */
    protected void doRestoreCursor() {
        row = savedrow;
        col = savedcol;
        characterSet = savedCharacterSet;
        doc.setRow(homeRow + row);
    }

    /** Does a UNIX Carriage Return operation */
    protected void doCR() {
        // Back to start of line
        if (echoOn&&! skippingAllAfterMore) {
            col = 0;
        }
    }

    /** Does a bell operation */
    protected void doBell() {
        if (echoOn&&! skippingAllAfterMore) {
            // Prevent a lot of repeating notifications.
            long now = new Date().getTime();
            recentBellCount++;
            if (now<lastBellTime+2000) {
                if (recentBellCount>5) {
                    // Say we don't try another bell for 2 seconds.
                    lastBellTime=now;
                    return;
                }
            }
            else {
                recentBellCount=0;
            }
            Toolkit.getDefaultToolkit().beep();
            lastBellTime=now;
        }
    }

    /** Does a UNIX tab operation */
    protected void doTab() {
        int newcol;
        // Move to the next multiple of 8.
        newcol = col + 8-(col % 8);
        if (newcol < termWidth-1) {
            col = newcol;
        }
        if (updateLastResponse) addToLastResponse("\t");
    }

    /**
     * Moves to new line but doesn't go to start of line unless lfVerticalOnly is false
     */
    protected void doVTab() {
        if (echoOn&&! skippingAllAfterMore) {
            if (linesPrinted != -1)
                linesPrinted++;
            // Move to the start of line if we don't have vertical only newline setting
            if (!lfVerticalOnly)
                col = 0;
            if (!isCursesTimerRunning()&&!isLoggingSkipped()) {
                printToLogfile(doc.trow.getText(start));
            }
        }
        if (updateLastResponse) addToLastResponse("\n");
    }

    // Position cursor
    protected void doCPos() {
        if (echoOn&&! skippingAllAfterMore) {
            startCursesTimer();
            if (pc==0) {
                row=col=(originMode == 0) ? 0 : scrollingMarginTop;
            }
            else {
                if (p[0] > termHeight) 
                    p[0]=termHeight;
                if (p[1] > termWidth)
                    p[1]=termWidth;
                row= p[0]-1;
                col= p[1]-1;
                if (col<0)
                    col=0;
                if (originMode == 0) {
                    if (row < 0)
                        row = 0;
                }
                else {
                    if (row < scrollingMarginTop)
                        row = scrollingMarginTop;
                    if (row > scrollingMarginBottom)
                        row = scrollingMarginBottom;
                }
            }
            doc.setRow(homeRow+row);
            if (homeRow+row-1 > bottomRow) {
                bottomRow=homeRow+row-1;
            }
            linesPrinted = -1;
        }
    }

    protected void doIndex() {
        row++;
        if (row > scrollingMarginBottom) {
            scroll(1);
            row = scrollingMarginBottom;
        }
        doc.setRow(homeRow+row);
        if (homeRow+row > bottomRow)
            bottomRow=homeRow+row;
        linesPrinted = -1;
    }

    protected void doReverseIndex() {
        row--;
        if (row<scrollingMarginTop) {
            scroll(-1);
            row=scrollingMarginTop;
        }
        doc.setRow(homeRow+row);
        linesPrinted = -1;
    }

    protected void doCDown() {
        startCursesTimer();
        if (p[0]==0)
            p[0]=1;
        row+=p[0];

        if (row>scrollingMarginBottom) 
            row=scrollingMarginBottom;
        doc.setRow(homeRow+row);
        if (homeRow+row>bottomRow)
            bottomRow=homeRow+row;
        linesPrinted = -1;
    }

    protected void doCUp() {
        startCursesTimer();
        if (p[0]==0)
            p[0]=1;
        row-=p[0];
        if (row<scrollingMarginTop)
            row=scrollingMarginTop;
        doc.setRow(homeRow+row);
        linesPrinted = -1;
    }

    protected void doCRight() {
        if (p[0]==0)
            p[0]=1;
        col+=p[0];
        if (col>=termWidth)
            col=termWidth-1;
    }

    protected void doCLeft() {
        if (p[0]==0) 
            p[0]=1;
        col-=p[0];
        if (col<=0)
            col=0;
    }

    protected void doNextLine() {
        row++;
        col=0;
        if (homeRow+row>bottomRow)
            bottomRow=homeRow+row;
    }

    protected void doDC1() {
    }

    protected void doDC2() {
    }

    protected void doDC3() {
    }

    protected void doDC4() {
    }

    protected void doDECID() {
        sendTerminalSequence("");
    }

    public void doReset() {
        resetTerminal();
        clearTerminal();
    }

    public void resetTerminal() {
        lineWrap = true;
        savedrow = 0;
        savedcol = 0;
        savedCharacterSet = US_CHARSET;
        style = NORMAL;
        defaultFg = DEFAULTFG;
        fg = defaultFg;
        defaultBg = DEFAULTBG;
        bg = defaultBg;
        lfVerticalOnly = true;
        scrollingMarginTop = 0;
        scrollingMarginBottom = termHeight;
        shiftOut = false;
        characterSetG0 = US_CHARSET;
        characterSetG1 = LINE_CHARSET;
        characterSet = characterSetG0;
        echoOn = true;
        autoWrapMode = WRAP_VT100_AUTO;
        vt52mode = false;
        deckm = false;
        linesPrinted = 0;
        hyperlinkStart = null;
        hyperlinkDescriptor = null;
        hyperlinkLabel = null;
        cliSequencesAllowed = true;
        showingTemporaryString = false;
    }

    protected void doAlternateKeypad() {
    }

    protected void doNumericKeypad() {
    }

    protected void doDECALN() {
        String Es="";
        for (int i=0; i<termWidth; i++)
            Es=Es+'E';
        for (int i=homeRow; i<homeRow+termHeight; i++) {
            doc.trows[i].setText(Es);
        }
    }

    protected void scroll(int distance) {
        try {
            // Move up
            if (distance>0) {
                System.arraycopy(doc.trows, homeRow+scrollingMarginTop+distance, doc.trows, homeRow+scrollingMarginTop, scrollingMarginBottom-scrollingMarginTop-distance);
                for (int i=0; i<distance; i++)
                    doc.trows[homeRow+scrollingMarginBottom-1-i]= new TermRow();
                doc.setRow(homeRow+row);
            }
            // Move down
            else if (distance<0) {
                int excess=homeRow+scrollingMarginTop+distance;
                if (excess>0)
                    excess=0;
                System.arraycopy(doc.trows, homeRow+scrollingMarginTop, doc.trows, homeRow+scrollingMarginTop-distance-excess, scrollingMarginBottom-scrollingMarginTop+distance+excess);
                for (int i=0; i<-distance-excess; i++)
                    doc.trows[homeRow+scrollingMarginTop+i]= new TermRow();
                doc.setRow(scrollingMarginTop);
            }
        }
        catch (Exception exc) {
        }
    }

    public void clearTerminal() {
        doc.clear();
        style = NORMAL;
        bottomRow = 0;
        homeRow = 0;
        col = 0;
        row = 0;
        doc.setRow(row);
        defaultFg = DEFAULTFG;
        fg = defaultFg;
        defaultBg = DEFAULTBG;
        bg = defaultBg;
        lineWrap = true;
        hyperlinks.clearHyperlinks();
    }

    public void clearStylesFromRow() {
        doc.trow.clearStyles();
    }

    public void gotoTop() {
        homeRow = 0;
        col = 0;
        row = 0;
        doc.setRow(row);
    }

    public void printLeft(int count) {
        if (count>0) {
            print(""+count+"");
        }
    }

    public void printRight(int count) {
        if (count>0) {
            print(""+count+"");
        }
    }

    // Move caret to the given document row and column.
    public void moveTo(int globalRow, int col) {
        doc.setRow(globalRow);
        this.col = col;
        row = globalRow-homeRow;
        // Extend the used area if the caret moved past its end
        if (homeRow+row>bottomRow) {
            bottomRow=homeRow+row;
        }
        caretMoved();
    }

    public void printDelete(int count) {
        print(""+count+"");
    }

    public void printEraseEOL() {
        print("");
    }

    public void printEraseBOL() {
        print("");
    }

    public void printEraseLine() {
        print("");
    }

    public void printEraseEOS() {
        print("");
    }

    public void printdebug(String s) {
        System.out.println(s);
    }

    /** Hook for communicating with listeners to say that the caret has been moved through print */
    public void caretMoved() {
    }

    //--- Event handling ---//

    /**
     * Add a terminal listener.
     * @param l TerminalListener to add
     */
    public void addTerminalListener(TerminalListener l) {
        if (l != null) terminalListeners.add(l);
    }

    /**
     * Remove a terminal listener
     * @param l TerminalListener to remove
     */
    public void removeTerminalListener(TerminalListener l) {
        if (l != null) terminalListeners.remove(l);
    }

    /**
     * Pass a terminal sequence on to the terminal listeners.
     * @param s Sequence to send
     */
    public void sendTerminalSequence(String s) {
        for (int i=0; i<terminalListeners.size(); i++) {
            terminalListeners.get(i).sendTerminalSequence(s);
        }
    }

    /**
     * Add a listener for text printed to terminal.
     * @param l TerminalListener to receive text printed event
     */
    public void addTerminalOutputListener(TerminalOutputListener l) {
        if (l != null) terminalOutputListeners.add(l);
    }

    /**
     * Remove a text printed listener
     * @param l TerminalListener receiving text printed event
     */
    public void removeTerminalOutputListener(TerminalOutputListener l) {
        if (l != null) terminalOutputListeners.remove(l);
    }

    public boolean isLoggingSkipped() {
        for (int i=0; i<terminalOutputListeners.size(); i++) {
            if(terminalOutputListeners.get(i).isLoggingSkipped()) return true;
        }
        return false;
    }

    /** Pass printed text on to the listeners' last response */
    public void addToLastResponse(String text) {
        for (int i=0; i<terminalOutputListeners.size(); i++) {
            terminalOutputListeners.get(i).addToLastResponse(text);
        }
    }

    /** Hook for passing logged text to listeners
     * @param tag int log type
     * @param s String of text being logged
     */
    public void logNodesToFile(int tag, String s) {
        for (int i=0; i<terminalOutputListeners.size(); i++) {
            terminalOutputListeners.get(i).logNodesToFile(tag, s);
        }
    }

    /** Hook for communicating with listeners to say that logging is enabled or disabled
     * @param enabled boolean, true if logging enabled, false if disabled
     */
    public void fireLoggingEnabled(boolean enabled) {
        for (int i=0; i<terminalOutputListeners.size(); i++) {
            terminalOutputListeners.get(i).setLoggingEnabled(enabled);
        }
    }

    public void fireScrollBackLinesExceeded() {
        for (TerminalListener tl: terminalListeners) {
            tl.scrollBackLinesExceeded();
        }
    }

    public void setForeground(byte fg) {
        this.fg = fg;
    }

    public void setBackground(byte bg) {
        this.bg = bg;
    }

    /** Replace the current line with the given string without adding it to the last response.
     */
    public void printTemporaryString(String s) {
        printTemporaryString(s, (byte) 0);
    }

    /** Replace the current line with the given string in the given style without adding it to the last response.
     */
    public void printTemporaryString(String s, byte style) {
        // Clear any existing text
        doEraseLine();
        col = 0;
        byte beforeStyle = this.style;
        byte beforeFg = fg;
        byte beforeBg = bg;
        boolean beforeUpdateLastResponse = updateLastResponse;
        updateLastResponse = false;
        this.style = style;
        doPrint(s);
        updateLastResponse = beforeUpdateLastResponse;
        this.style = beforeStyle;
        fg = beforeFg;
        bg = beforeBg;
        showingTemporaryString = true;
    }

    public void clearTemporaryString() {
        if (showingTemporaryString) {
            doEraseLine();
            col = 0;
            showingTemporaryString = false;
        }
    }

    /** Change CliSequences Allowed flag
     * @param allowed boolean whether to allow CLI sequences.
     */
    public void setCliSequencesAllowed(boolean allowed) {
        cliSequencesAllowed = allowed;
    }

    /** Change echoOn flag
     * @param echo boolean value to determine if we will write to the screen
     */
    public void setEcho(boolean echo) {
        echoOn = echo;   
    }

    /** Write local output to terminal
     * @param c char character to write to screen.
     */
    public void localEcho(char c){
        print(c);
    }

    /** Return flag for echo on
     * @return boolean for echo value
     */
    public boolean getEcho() {
        return echoOn; 
    }

    /** Print to the given document instead of the terminal's own document
     * @param doc TermDocument document to print to
     */
    public void print(TermDocument doc, String s, byte style) {
        TermDocument beforeDoc = this.doc;
        this.doc = doc;
        print(s, style);
        this.doc = beforeDoc;
    }

    public void println(TermDocument doc, String s, byte style) {
        TermDocument beforeDoc = this.doc;
        this.doc = doc;
        print(s+"\r\n", style);
        this.doc = beforeDoc;
    }

    public void printToLogfile(String s) {
        for (int logtype=0; logtype<=1; logtype++) {
            if (loggingEnabled[logtype]) {
                if (logFile[logtype] != null) {
                    if (s.length() > 0) {
                        // Remove carriage returns and rely on line feeds only.
                        String localString = new String(Utils.stripCr(s));
                        try {
                            logFile[logtype].write(localString.getBytes());
                        }
                        catch (IOException exc) {
                            System.out.println("Problem writing to file");
                        }
                    }
                }
            }
            logNodesToFile(logtype, s);
        }
    }

    /** Force any buffered logging to be dumped to the log */
    public void flushLogFiles() {
        for (int logtype=0; logtype<=1; logtype++) {
            if (loggingEnabled[logtype]) {
                if (logFile[logtype] != null) {
                    try {
                        logFile[logtype].flush();
                    }
                    catch (IOException exc) {
                    }
                }
            }
        }
    }

    /** Sets log stream and turns logging on if the stream is not null.
    */
    public void setLogStream(int logtype, BufferedOutputStream bos) {
        logFile[logtype] = bos;
        if (null != logFile[logtype]) {
            loggingEnabled[logtype] = true;
        }
    }

    public void closeLogStream(int logtype) throws IOException {
        logFile[logtype].close();
        logFile[logtype] = null;
        loggingEnabled[logtype] = false;
    }

    /** Clears to the end of the document from the current cursor position.
     */
    public void eraseToEndOfDocument() {
        doEraseEOL();
        for (int i=homeRow+row+1; i<=bottomRow && i<doc.scrollbackLines; i++)
            doc.trows[i].clear();
        scrollingMarginBottom = termHeight;
    }

    /** Moves caret to end of document in case where text has been printed at arbitrary position and the doc row has not been updated
     */
    public void moveCaretToEnd() {
    }

    public void setLoggingEnabled(boolean enabled) {
        this.logToFileEnabled = enabled;
        fireLoggingEnabled(enabled);
        this.loggingEnabled[0] = this.logToFileEnabled;
        if (logToFileEnabled) {
            loggingEnabled[0] = logToFileEnabled;
            printToLogfile("Logging enabled "+new Date()+"\n\n");
        }
        else {
            printToLogfile("\nLogging disabled "+new Date()+"\n\n");
            loggingEnabled[0] = logToFileEnabled;
        }
    }

    /** Change line wrapping behaviour. */
    public void setLineWrap(boolean wrap) {        
    }

    /** Return the text from the document for the given row.
     * @param row The row number to retrieve from the document.
     * @return Text in the format for that style of document.
     */
    public String getRowText(int row) {
        try {
            return doc.trows[row].getText(0);
        }
        catch (ArrayIndexOutOfBoundsException exc) {
            return "";
        }
    }

    /** Return the text from the document for the given row starting at start.
     * @param row int row number to read text from
     * @param start int start offset to read text from
     * @return String text from the row
     */
    public String getRowText(int row, int start) {
        try {
            return doc.trows[row].getText(start);
        }
        catch (ArrayIndexOutOfBoundsException exc) {
            return "";
        }
    }

    /** Return the text from the document for the given row starting at start and ending at end.
     * @param row int row number to read text from
     * @param start int start offset to read text from
     * @param end int end offset to read text to
     * @return String text from the row
     */
    public String getRowText(int row, int start, int end) {
        try {
            return doc.trows[row].getText(start, end);
        }
        catch (ArrayIndexOutOfBoundsException exc) {
            return "";
        }
    }

    /** Return whether interface is waiting for -more prompt response
     * @return boolean flag indicating whether we are waiting for -more prompt response.
     */
    public boolean isPromptingForMore() {
        return promptingForMore;
    }

    public void setExemptFromMore(boolean exempt) {
        exemptFromMore = exempt;
    }

    public boolean getExemptFromMore() {
        return exemptFromMore;
    }

    protected void morePrompt() {
    }

    protected void startCursesTimer() {
    }

    protected void extendCursesTimer() {
    }

    protected boolean isCursesTimerRunning() {
        return false;
    }
}
