/*
 * Holds one TermRow per scrollback line in a fixed-length array, with trow as the current row
 * chosen by setRow.
 */
package garrovo.term2;

/**
 * Data structure for representing the terminal emulation screen.
 * This seems a little kluggy-- maybe a class like TermRows would
 * be better
 */
public class TermDocument {	
	public TermRow[] trows;
	public TermRow trow;
	public int scrollbackLines;
	
	public TermDocument() {		
		this(1000);
	}
	
	public TermDocument(int scrollbackLines) {
		this.scrollbackLines = scrollbackLines;
		trows = new TermRow[scrollbackLines];
		for (int i=0; i<scrollbackLines; i++)
			trows[i] = new TermRow();
		this.trow=trows[0];
	}
	
	/**
	 * Growing keeps every row at its index and appends blank rows. Shrinking keeps the last rows:
	 * 1000 to 600 copies rows 400 to 999 into 0 to 599. If the current row was dropped, the first
	 * row becomes current.
	 */
	public void setScrollbackLines(int scrollbackLines) {
		if (this.scrollbackLines == scrollbackLines)
			return;
		
		TermRow[] newtrows = new TermRow[scrollbackLines];
		if (scrollbackLines > trows.length) {
			System.arraycopy(trows, 0, newtrows, 0, trows.length);
			for (int i=trows.length; i<scrollbackLines; i++)
				newtrows[i] = new TermRow();
		}
		else
			System.arraycopy(trows, trows.length-scrollbackLines, newtrows, 0, scrollbackLines);
		trows = newtrows;
		
		this.scrollbackLines = scrollbackLines;
		for (int i=0; i<trows.length; i++)
			if (trows[i] == trow)
				return;
		this.trow=trows[0];
	}
	
	/**
	 * Indices past the end are clamped to the last row; the caller must not pass a negative index.
	 */
	public void setRow(int row) {
		if (row>=scrollbackLines)
			row = scrollbackLines-1;
		trow = trows[row];
	}
	
	/**
	 * Replaces every row with a blank one, keeping the length, and makes the first row current.
	 */
	public void clear() {
		trows = new TermRow[trows.length];
		for (int i=0; i<trows.length; i++) 
			trows[i] = new TermRow();
		trow = trows[0];
	}
}
