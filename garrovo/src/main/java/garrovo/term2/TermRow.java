/*
 * Stores one terminal line as a space-padded char array plus StyleSpan runs for its attributes.
 * The char array is allocated lazily, and a null array means an empty line. The print methods
 * record the style through setStyle, then grow the array and write the text. The clear, delete and
 * insert methods edit the characters and leave the styles as they are. The styles array never gets
 * shorter: setStyle pads it with zero-length placeholder spans.
 */
package garrovo.term2;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.ImageIcon;

public class TermRow {
	/**
	 * Null means an empty line; any gaps are filled with spaces.
	 */
	public char[] row;
	/**
	 * Null means default style everywhere; spans with len 0 are placeholders that readers skip.
	 */
	public StyleSpan[] styles;
	/**
	 * Only setStyle uses this, to hold the start position of its padding spans.
	 */
	private int end;
	public ImageIcon icon;

	/**
	 * Example: with row null, pos 5 and "ab", the array gets length 7, positions 0 to 4 hold
	 * spaces and 5 to 6 hold "ab".
	 */
	public synchronized void print(String s, int pos, byte style, byte fg, byte bg) {
		setStyle(style, bg, fg, pos, s.length());
		if (row == null) {
			row = new char[pos+s.length()];
			Arrays.fill(row, ' ');
		} else if (row.length < pos+s.length()) {
			grow(pos+s.length());
		}
		s.getChars(0, s.length(), row, pos);
	}

	/**
	 * A pos past the current end grows the array to pos+1, padding with spaces.
	 */
	public void print(char c, int pos, byte style, byte fg, byte bg) {
		setStyle(style, bg, fg, pos, 1);
		if (row == null) {
			row = new char[pos+1];
			Arrays.fill(row, ' ');
		}
		if (row.length <= pos) {
			grow(pos+1);
		}
		row[pos] = c;
	}
	
	/**
	 * Replaces the characters only; styles and icon are kept.
	 */
	public void setText(String s) {
		row = s.toCharArray();
	}
	
	/**
	 * A start outside the array makes the String constructor throw, and that is returned as "".
	 */
	public String getText(int start) {
		if (row != null) {
			try {
				return new String(row, start, row.length - start);
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}
	
	/**
	 * Clamps to the row end: with length 10, start 8 and end 20, min(12, 2) gives 2 characters.
	 */
	public String getText(int start, int end) {
		if ((row != null) && (start < row.length))
			return new String(row, start, Math.min(end - start, row.length - start));
		return "";
	}

	/**
	 * Example: with styles [A 0-5], calling with B at pos 2 and len 2 keeps A 0-2 and adds B 2-4.
	 * The adjust loop then re-adds the original A, moved to 4-5 (v = 5-2-2 = 1), giving [A 0-2, B
	 * 2-4, A 4-5].
	 */
	public void setStyle(byte style, byte bg, byte fg, int pos, int len) {
		if (styles == null) {
			// default style and colors need no span
			if ((style == Terminal.NORMAL) && (bg == Terminal.DEFAULTBG) && (fg == Terminal.DEFAULTFG))
				return;
			styles = new StyleSpan[] { new StyleSpan(style, bg, fg, pos, len) };
		} else {
			StyleSpan lastspan = null;
			Vector<StyleSpan> newstyles = new Vector<StyleSpan>();
			for (int i=0; i < styles.length; i++) {
				StyleSpan span = styles[i];
				// Zero-length placeholders are ignored, so they never catch pos.
				if (span.len > 0) {
					// The first span containing pos is either extended, when its style matches, or
					// replaced from pos on by a new span.
					if ((pos >= span.pos) && (pos < span.pos+span.len)) {
						if ((span != null) && (span.matches(style, bg, fg))) {
							// caso in cui pos cade all'interno dello stesso stile
							if (pos + len > (span.pos+span.len)) {
								// caso in cui pos+len incrementa la lunghezza del span attuale
								span.len = pos+len-span.pos;
							}
							newstyles.add(span);
							// Skips the extended span so the adjust loop below does not add it a
							// second time.
							i++;
						} else {
							// caso in cui pos corrisponde a uno style diverso
							if (pos > span.pos)
								newstyles.add(new StyleSpan(span.style, span.bg, span.fg, span.pos, pos - span.pos));
							newstyles.add(new StyleSpan(style, bg, fg, pos, len));
						}
						
						// skip other spans beginning or ending in this area
						while ((i < styles.length) && 
							   (styles[i].pos + styles[i].len <= pos + len)) {
							i++;
						}
						
						// adjust beginning and end of other spans to current position and length
						int v;
						// Later spans are kept, and any that start inside the new range are moved
						// to begin at pos+len, shrinking to len 0 if fully covered.
						while (i < styles.length) {
							if (styles[i].len > 0) {
								newstyles.add(styles[i]);
								if (styles[i].pos < pos+len) {
									v = styles[i].pos+styles[i].len-pos-len;
									styles[i].len = Math.max(v, 0);
									styles[i].pos = pos+len;
								}
							} 
							i++;
						}
						
						end  = -1;
						// fill new spans up to original size
						while (newstyles.size() < styles.length) {
							int spanPos;
							if (end == -1) {
								// Placeholders sit at the end of the last original span.
								spanPos = (styles[styles.length-1].pos + styles[styles.length-1].len);
								end = spanPos;
							} else {
								spanPos = end;
							}
							newstyles.add(new StyleSpan((byte)0, (byte)0, (byte)0, spanPos, 0));
						}
						styles  = newstyles.toArray(styles);
						return;
					} else {
						newstyles.add(span);
						lastspan = span;
					}
				}
			}
			
			// if it wasn't handled above, we're appending to the previous span
			// (or new span at beginning)
			if ((lastspan != null) &&
				(pos == lastspan.pos+lastspan.len) && 
				(lastspan.matches(style, bg, fg)))
			{
				lastspan.len += len;
			} else {
				newstyles.add(new StyleSpan(style, bg, fg, pos, len));
			}
			while (newstyles.size() < styles.length) {
				newstyles.add(new StyleSpan((byte)0, (byte)0, (byte)0, pos+len, 0));
			}
			styles = newstyles.toArray(styles);
		}
	}

	private void printStyleSpans() {
		for (int i=0; i < styles.length; i++) {
			System.out.print(i+":"+styles[i].style+"="+styles[i].pos+"-"+(styles[i].pos+styles[i].len)+", ");
		}
		System.out.println();
	}

	public void clearStyles() {
		styles = null;
	}

	/**
	 * Spans starting after pos are emptied, and a span straddling pos is cut to end there; for
	 * example, 2-8 with pos 5 becomes 2-5.
	 */
	public void clearStylesAfter(int pos) {
		if (styles != null) {
			for (int i=styles.length-1; i >= 0; i--) {
				StyleSpan ss = styles[i];
				if (ss != null) {
					if (ss.pos > pos)
						ss.len = 0;
					else if ((pos > ss.pos) && (pos < (ss.pos + ss.len)))
						ss.len = pos - ss.pos;
				}
			}
		}
	}

	/**
	 * Spans starting before pos are cut to end at pos, or emptied when they end before pos.
	 */
	public void clearStylesBefore(int pos) {
		if (styles != null) {
			for (int i=0; i < styles.length; i++) {
				StyleSpan ss = styles[i];
				if ((ss != null) && (ss.pos < pos)) {
					if (ss.pos+ss.len >= pos)
						ss.len = pos - ss.pos;
					else
						ss.len = 0;
				}
			}
		}
	}

	/**
	 * Requires row to be non-null; the new tail is filled with spaces.
	 */
	private void grow(int length) {
		char[] newrow = new char[length];
		Arrays.fill(newrow, row.length, length, ' ');
		System.arraycopy(row, 0, newrow, 0, row.length);
		row = newrow;
	}

	/**
	 * Keeps only the first length characters.
	 */
	private void shrink(int length) {
		char[] newrow = new char[length];
		System.arraycopy(row, 0, newrow, 0, length);
		row = newrow;
	}

	public void clear() {
		row = null;
		styles = null;
		icon = null;
	}	
	
	/**
	 * Requires row to be non-null. Clearing the whole row sets row to null and returns before icon
	 * is reset. An end past the array grows it first.
	 */
	public void clear(int start, int end) {
		if ((start == 0) && (end >= row.length)) {
			// special case: clearing the entire row
			row = null;
			return;
		}

        if (end > row.length)
		    grow(end);
		Arrays.fill(row, start, end, ' ');
		icon = null;
		// Styles are left unchanged
	}
	
	/**
	 * Example: "abcdef" with col 1 and len 2 becomes "adef  ". A len past the end is clamped, and
	 * the icon is dropped even when nothing changes.
	 */
	public void deleteChars(int col, int len) {
		if ((row != null) && (col < row.length)) {
			if (len > (row.length-col)) len = row.length-col;
			System.arraycopy(row, col+len, row, col, row.length-col-len);
			Arrays.fill(row, row.length - len, row.length, ' ');
		}
		icon = null;
	}
	
	/**
	 * Styles are not shifted. Example: "abcd" with col 1, len 2 and maxlen 5 grows to 6, shifts to
	 * "abcbcd", blanks to "a  bcd", then trims to "a  bc".
	 */
	public void insertChars(int col, int len, int maxlen) {
		grow(row.length + len);
		System.arraycopy(row, col, row, col+len, row.length-col-len);
		Arrays.fill(row, col, col + len, ' ');
		if (row.length > maxlen)
			shrink(maxlen);
	}
}
