/*
 * Applies syntax colouring to a styled document, either directly or from a background worker
 * thread. Callers queue ranges with color(start, len) or colorAll(); the worker started by start()
 * takes them from the shared segment queue in order, scans each with a scanner chosen by the
 * script type, and sets a style on each token's span, while color() scans the whole document on
 * the caller's thread. A list of marked positions is shifted by inserted() and removed() as the
 * document changes, and color(start, len) uses it to back a range's start up to the preceding
 * mark. stop() ends the worker by clearing the running flag and waking it.
 */
package garrovo.texteditor.colorer;

import garrovo.ScriptController;
import garrovo.texteditor.TextEditorPanel;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.Position;
import javax.swing.text.StyledDocument;

public class Colorer implements Runnable {
    
    private StyledDocument doc;
    /**
     * Marks kept in ascending offset order, as getPreviousIndex assumes; inserted and removed
     * shift them to follow edits.
     */
    private Vector tokens;
    /**
     * Queue of ranges waiting for the worker; Vector synchronizes each add and remove, so the
     * editing thread can add while the worker removes.
     */
    private Vector segments;
    /**
     * Cleared by stop(); the worker checks it each time it finishes waiting.
     */
    public boolean running = false;
    private Thread colorThread = null;
    private int scriptType;
    private Object documentLock;
    /**
     * Created on the first scan for a known script type and reused afterwards, with docreader
     * moved to each new range.
     */
    private Scanner scanner = null;
    private DocumentReader docreader = null;
    public TextEditorPanel.EditorTab editor;
    
    public Colorer(StyledDocument doc, int scriptType, Object documentLock) {
        this.doc = doc;
        this.scriptType = scriptType;
        this.documentLock = documentLock;
        tokens = new Vector();
        segments = new Vector();
    }
    
    public void start() {
        running = true;
        colorThread = new Thread(this, "Syntax Colorer");
        colorThread.start();
    }
    
    /**
     * Only notifies while running, so repeated calls do nothing; the worker leaves its loop when
     * it next checks the flag.
     */
    public void stop() {
        if (running) {
            running = false;
            synchronized(this) {
                notify();
            }
        }
    }
    
    /**
     * Drains every queued segment, then waits up to 60 seconds or until notified; the timeout
     * bounds how long a queued segment sits if no notify arrives.
     */
    public void run() {
        while (running) {
            while (!segments.isEmpty()) {
                ColorSegment segment = (ColorSegment) segments.remove(0);
                scan(segment.start, segment.len);
            }
            
            synchronized(this) {
                try {
                    wait(60000);
                }
                catch (InterruptedException e) {}
            }
        }
    }
    
    /**
     * Scans the whole document at once on the calling thread, bypassing the queue.
     */
    public void color() {
        scan(0,doc.getLength());
    }
    
    /**
     * The segment begins at the nearest mark at or before start, or 0 if none; with marks at 5, 10
     * and 20, color(12, 4) queues a segment from 10 with length 4, the length not widened by the
     * back-up. The worker is woken only if start() created one.
     */
    public void color(int start, int len) {
        int prev = getPreviousPos(start);
        segments.add(new ColorSegment(prev, len));
        if (colorThread != null) {
            synchronized(this) {
                this.notify();
            }
        }
    }
    
    /**
     * Queues the whole document for the worker.
     */
    public void colorAll() {
        segments.add(new ColorSegment(0,doc.getLength()));
        if (colorThread != null) {
            synchronized(this) {
                this.notify();
            }
        }
    }
    
    /**
     * Shifts each mark at or after the insertion point forward by len; with marks 5, 10, 20,
     * inserting 3 characters at 10 gives 5, 13, 23. The loop starts at the last mark at or before
     * start because earlier ones cannot move, and holds the document lock, which scan also takes,
     * so marks do not move mid-scan.
     */
    public void inserted(int start, int len) {
        synchronized(doc) {
            int count = tokens.size();
            
            int first = getPreviousIndex(start);
            
            if (first < 0) {
                first = 0;
            }
            
            for (int i = first; i < count; i++) {
                if (((DocPosition) tokens.get(i)).pos >= start) {
                    ((DocPosition) tokens.get(i)).pos += len;
                }
            }
        }
    }
    
    /**
     * Shifts marks strictly after start back by len; with 5, 10, 20 and 3 characters removed at 10
     * the result is 5, 10, 17, a mark exactly at start staying put.
     */
    public void removed(int start, int len) {
        synchronized(doc) {
            int count = tokens.size();
            
            int startindex = getPreviousIndex(start);
            if (startindex == -1) {
                startindex = 0;
            }
            
            for (int i = startindex; i < count; i++) {
                if (((DocPosition) tokens.get(i)).pos > start) {
                    ((DocPosition) tokens.get(i)).pos -= len;
                }
            }
        }
    }
    
    /**
     * Returns a snapshot of the current mark offsets in list order.
     */
    public Integer[] getTokenPositions() {
        Vector pos = new Vector();
        
        int count = tokens.size();
        for (int i = 0; i < count; i++) {
            pos.add(new Integer(((DocPosition) tokens.get(i)).pos));
        }
        return (Integer[]) pos.toArray(new Integer[0]);
    }
    
    private void scan(int start, int len) {
        // Any exception or error during scanning is caught and discarded, so a failure leaves the
        // worker loop running.
        try {
            int end = doc.getLength();
            // The first call picks the scanner; the reader covers start to the document's end, not
            // start plus len.
            if (scanner == null) {
                switch (scriptType) {
                    // Unknown scripts get the whole document reset to the normal style on every
                    // call, since no scanner is kept for them.
                    case ScriptController.UNKNOWN:
                        synchronized(doc) {
                            doc.setCharacterAttributes(0,doc.getLength(),TextEditorPanel.normalStyle,true);
                        }
                        return;
                    case ScriptController.CLISCRIPT2:
                    case ScriptController.CLISCRIPT: scanner = new CLIScriptScanner(docreader = new DocumentReader(doc,start,end)); break;
                    case ScriptController.PROXYSCRIPT: scanner = new ProxyScanner(docreader = new DocumentReader(doc,start,end)); break;
                    case ScriptController.BATCHJOB: scanner = new BatchJobScanner(docreader = new DocumentReader(doc,start,end)); break;
                    // Other script types are left uncoloured.
                    default: return;
                }
            }
            else {
                synchronized(doc) {
                    // Later calls reuse scanner and reader, moving the reader to the new range
                    // under the document lock so the text cannot change between reset and scan.
                    docreader.resetRange(start,end);
                    scanner.reset(docreader);
                }
            }
            
            Token tok;
            boolean done = false;
            
            // Holding the document lock for the whole loop keeps edits from shifting offsets while
            // tokens are styled.
            synchronized(doc) {
                while (! done && (tok = scanner.nextToken()) != null) {
                    switch (tok.id) {
                        case Token.NORMAL:
                            // Token offsets are treated as relative to the scanned range, so start
                            // is added; replace=true drops any earlier style on that span.
                            doc.setCharacterAttributes(tok.start + start,tok.len,TextEditorPanel.normalStyle,true);  
                            break;
                        case Token.QUOTED_STRING:
                            doc.setCharacterAttributes(tok.start + start,tok.len,TextEditorPanel.quotedStyle,true);
                            break;
                        case Token.RESERVED_WORD:
                            doc.setCharacterAttributes(tok.start + start,tok.len,TextEditorPanel.reservedStyle,true); 
                            break;
                        case Token.BUILTIN_FUNCTION:
                            doc.setCharacterAttributes(tok.start + start,tok.len,TextEditorPanel.builtinStyle,true);
                            break;
                        case Token.COMMENT:
                            doc.setCharacterAttributes(tok.start + start,tok.len,TextEditorPanel.commentStyle,true);
                            break;
                        case Token.RETURN:
                            doc.setCharacterAttributes(tok.start + start,tok.len,TextEditorPanel.returnStyle,true);
                            break;
                        case Token.UNTERMINATED_STRING:
                            doc.setCharacterAttributes(tok.start + start,tok.len,TextEditorPanel.unterminatedStyle,true);
                            break;
                        case Token.VARIABLE:
                            doc.setCharacterAttributes(tok.start + start,tok.len,TextEditorPanel.variableStyle,true);
                            break;
                    }
                }
            }

        }
        catch (Throwable e) {}
    }
    
    /**
     * Returns the index of the last mark whose offset is at or below pos, or -1 when the list is
     * empty or its first mark is above pos; with marks 5, 10, 20, pos 12 gives 1 and pos 3 gives
     * -1. The walk is linear.
     */
    private int getPreviousIndex(int pos) {
        int index = -1;
        Enumeration e = tokens.elements();
        while (e.hasMoreElements()) {
            DocPosition position = (DocPosition) e.nextElement();
            if (position.pos > pos) {
                return index;
            }
            index++;
        }
        return index;
    }
    
    /**
     * Turns that index into an offset, falling back to 0 when no mark precedes pos.
     */
    private int getPreviousPos(int pos) {
        int previousIndex = getPreviousIndex(pos);
        
        if (previousIndex != -1 && previousIndex < tokens.size()) {
            return ((DocPosition) tokens.get(previousIndex)).pos;
        }
        else {
            return 0;
        }
    }
    
    /**
     * Inserts a mark just after the last mark not above pos, returning early when that mark
     * already has the same offset; adding 12 to 5, 10, 20 gives 5, 10, 12, 20.
     */
    private void addToken(int pos) {
        int previousindex = getPreviousIndex(pos);
        
        if (previousindex != -1 && previousindex + 1 < tokens.size() && ((DocPosition) tokens.get(previousindex + 1)).pos == pos) {
            return;
        }
        
        if (previousindex == -1) {
            previousindex = 0;
        }
        else {
            previousindex++;
        }
        
        if (previousindex - 1 >= 0 && ((DocPosition) tokens.get(previousindex - 1)).pos == pos) {
            return;
        }
        
        tokens.insertElementAt(new DocPosition(pos),previousindex);
    }
    
    /**
     * A position whose offset is moved by hand in inserted and removed; equals compares offsets
     * only.
     */
    private class DocPosition implements Position, Comparable {
        
        int pos;
        
        public DocPosition(int pos) {
            this.pos = pos;
        }
        
        public int getOffset() {
            return pos;
        }
        
        public int compareTo(Object o) {
            int offset = ((Position) o).getOffset();
            
            if (pos > offset) {
                return -1;
            }
            if (offset > pos) {
                return 1;
            }
            return 0;
        }
        
        public boolean equals(Object o) {
            return (pos == ((DocPosition) o).pos);
        }
        
        public String toString() {
            return "DocPosition " + pos;
        }
    }
    
    /**
     * A queued range whose start color(start, len) has already backed up to a mark.
     */
    private class ColorSegment {
        int start;
        int len;
        public ColorSegment(int start, int len) {
            this.start = start;
            this.len = len;
        }
    }
}
