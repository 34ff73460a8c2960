/*
 * Presents a range of a Swing document as a character stream so a scanner can pull text piece by
 * piece. Reading starts at pos and stops at end or at the document's current length, and each read
 * holds the document's lock so the text cannot change mid-copy. resetRange retargets the same
 * reader, which lets one reader serve many scans, and mark with reset rewinds to one saved
 * position.
 */
package garrovo.texteditor.colorer;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class DocumentReader extends Reader {
    
    private Document doc;
    private int pos;
    private int end;
    private int markpos = -1;
    
    public DocumentReader(Document doc) {
        this.doc = doc;
        pos = 0;
        end = doc.getLength();
    }
    
    public DocumentReader(Document doc, int start, int end) {
        this.doc = doc;
        pos = start;
        this.end = end;
    }
    
    /**
     * Clamps len to what is left before end; with pos 95 and end 100, a request for 10 copies 5
     * characters and moves pos to 100, after which the next call returns -1.
     */
    public int read(char[] cbuf, int off, int len) throws IOException {
        synchronized(doc) {
            if (pos + len > end) {
                len = end - pos;
            }
            else if (pos + len > doc.getLength()) {
                len = doc.getLength() - pos;
            }
            
            if (len <= 0) {
                return -1;
            }
            
            try {
                System.arraycopy(doc.getText(pos,len).toCharArray(),0,cbuf,off,len);
            }
            catch (BadLocationException e) {
                // A bad offset surfaces as an IOException, as Reader callers expect.
                throw new IOException();
            }
        }
        
        pos += len;
        return len;
    }
    
    public void close() throws IOException {}
    
    /**
     * Widens the range back to the whole document as it is now.
     */
    public void resetRange() {
        pos = 0;
        end = doc.getLength();
    }
    
    public void resetRange(int start, int end) {
        pos = start;
        this.end = end;
    }
    
    /**
     * readAheadLimit is ignored; any number of characters may be read before reset.
     */
    public void mark(int readAheadLimit) {
        markpos = pos;
    }
    
    public boolean markSupported() {
        return true;
    }
    
    /**
     * Returns -1 at the end of the range or of the document.
     */
    public int read() throws IOException {
        try {
            String s;
            
            synchronized(doc) {
                if (pos >= end || pos >= doc.getLength()) {
                    return -1;
                }
                s = doc.getText(pos,1);
            }
            
            pos++;
            return (int) s.charAt(0);
        }
        catch (BadLocationException e) {
            throw new IOException();
        }
    }
    
    /**
     * Puts only the characters read into the target; nothing is put when the result is -1.
     */
    public int read(CharBuffer target) throws IOException {
        // The buffer is sized to the space remaining in the target.
        char[] cbuf = new char[target.length()];
        int result = read(cbuf,0,cbuf.length);
        if (result > 0) {
            target.put(cbuf,0,result);
        }
        return result;
    }
    
    /**
     * Checks only the range end, not the document's length.
     */
    public boolean ready() throws IOException {
        return pos < end ? true : false;
    }
    
    /**
     * Without an earlier mark the position is left unchanged.
     */
    public void reset() throws IOException {
        if (markpos != -1) {
            pos = markpos;
        }
    }
}
