package garrovo.term2;

import static org.junit.Assert.assertEquals;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The terminal emulation of the terminal tab (TermPanel): VT100 cursor addressing,
 * erasing and scrolling, applied to the terminal's document.
 */
public class TerminalTest {

	/** The terminal of a terminal tab's panel, 24 x 80. */
	static Terminal terminal() {
		Terminal t = new TermPanel().getTermArea().getTerminal();
		t.setSize(24, 80);
		return t;
	}

	@Test
	public void vt100CursorAddressingAndErase() {
		Terminal t = terminal();
		t.print("line one\r\nline two\r\nline three\r\n");
		t.print("\033[2;6HTWO");               // row 2, column 6
		assertEquals("line TWO", t.getRowText(1));
		t.print("\033[1;5H\033[K");            // erase to the end of row 1 from column 5
		assertEquals("line", t.getRowText(0).trim());
		t.print("\033[3;1H\033[2K*");          // erase the whole of row 3, write at its start
		assertEquals("*", t.getRowText(2).trim());
		t.print("\033[3;10H\033[1K+");         // erase to column 10 of row 3, past its text
		assertEquals("+", t.getRowText(2).trim());
		t.print("\033[2;3H\033[3@");           // insert three blanks at column 3 of row 2
		assertEquals("li   ne TWO", t.getRowText(1));
		t.print("\033[1;1H\033[31mred\033[0m"); // colours do not reach the text
		assertEquals("rede", t.getRowText(0).trim());
	}

	/** The style of the character at the column of the row. */
	static byte styleAt(Terminal t, int row, int col) {
		for (StyleSpan s : t.getDocument().trows[row].styles)
			if (col >= s.pos && col < s.pos + s.len) return s.style;
		return Terminal.NORMAL;
	}

	@Test
	public void restyledTextInsideAStyledRunKeepsTheRestOfTheRun() {
		Terminal t = terminal();
		t.print("\033[1mbold text\033[0m");
		t.print("\033[1;3H\033[4mX\033[0m");   // underlined X at column 3
		assertEquals("boXd text", t.getRowText(0));
		assertEquals(Terminal.BOLD, styleAt(t, 0, 0));
		assertEquals(Terminal.BOLD, styleAt(t, 0, 1));
		assertEquals(Terminal.UNDERLINE, styleAt(t, 0, 2));
		assertEquals(Terminal.BOLD, styleAt(t, 0, 3));
	}

	@Test
	public void lineDrawingSetKeepsOtherCharacters() {
		Terminal t = terminal();
		t.print("\033(0lqqk 1A\033(B");
		assertEquals("\u250c\u2500\u2500\u2510 1A", t.getRowText(0));
	}

	@Test
	public void outputBeyondTheScreenIsKeptAsScrollback() {
		Terminal t = terminal();
		for (int i = 1; i <= 30; i++) t.print("row " + i + "\r\n");
		assertEquals("row 1", t.getRowText(0));
		assertEquals("row 30", t.getRowText(29));
		// cursor addressing is relative to the visible screen, not the scrollback
		t.print("\033[1;1HTOP");
		assertEquals("TOP 8", t.getRowText(7));
	}

	@Test
	public void eraseToEndOfDocumentKeepsTextBeforeTheCursor() {
		Terminal t = terminal();
		t.print("one\r\ntwo\r\nthree\r\nfour");
		t.print("\033[2;3H");                  // row 2, column 3
		t.eraseToEndOfDocument();
		assertEquals("tw", t.getRowText(1).trim());
		assertEquals("", t.getRowText(2).trim());
		assertEquals("", t.getRowText(3).trim());
	}

	@Test
	public void originModeResetHomesTheCursorOnTheVisibleScreen() {
		Terminal t = terminal();
		for (int i = 1; i <= 30; i++) t.print("row " + i + "\r\n");
		t.print("\033[?6h\033[?6lHOME");
		assertEquals(0, t.row);
		assertEquals("HOME8", t.getRowText(t.homeRow));
	}

	@Test
	public void clearingTheScreenAtTheEndOfTheScrollbackDiscardsTheOldestPage() {
		// the cleared screen ends at the last row, then just past it, of a 50 row scrollback
		for (int lines = 26; lines <= 27; lines++) {
			Terminal t = terminal();
			t.setScrollbackLines(50);
			for (int i = 1; i <= lines; i++) t.print("row " + i + "\r\n");
			t.print("\033[2J");
			for (int i = 1; i <= 30; i++) t.print("new " + i + "\r\n");
			assertEquals("new 29", t.getRowText(t.homeRow + t.row - 2));
			assertEquals("new 30", t.getRowText(t.homeRow + t.row - 1));
		}
	}

	@Test
	public void loggedTextKeepsItsNonAsciiCharacters() {
		Terminal t = terminal();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		t.setLogStream(0, new BufferedOutputStream(log));
		t.printToLogfile("gr\u00fc\u00dfe caf\u00e9\n");
		t.flushLogFiles();
		assertEquals("gr\u00fc\u00dfe caf\u00e9\n", new String(log.toByteArray()));
	}

	@Test
	public void styleSequenceSplitOverTwoOutputChunks() {
		Terminal t = terminal();
		t.print("ab\u0004");
		t.print("\u0004cd");                   // 0x04 0x04: bold
		assertEquals("abcd", t.getRowText(0));
		assertEquals(Terminal.NORMAL, styleAt(t, 0, 1));
		assertEquals(Terminal.BOLD, styleAt(t, 0, 2));
		t.print("\033[2;1Hx");                 // an earlier escape sequence in the buffer
		t.print("yz\u0004");
		t.print("\u0001w");                    // 0x04 0x01: normal
		assertEquals("xyzw", t.getRowText(1));
	}

	@Test
	public void scrollingInsideAScrollingRegionLeavesTheRowsBelowIt() {
		Terminal t = terminal();
		for (int i = 1; i <= 24; i++) t.print("\033[" + i + ";1Hline " + i);
		t.print("\033[5;20r\033[20;1H\n");     // new line at the bottom of rows 5 to 20
		assertEquals("line 20", t.getRowText(18));
		assertEquals("", t.getRowText(19));
		assertEquals("line 21", t.getRowText(20));
		t.print("\033[5;1H\033M");             // reverse index at the top of the region
		assertEquals("", t.getRowText(4));
		assertEquals("line 20", t.getRowText(19));
		assertEquals("line 21", t.getRowText(20));
		assertEquals("line 22", t.getRowText(21));
		t.print("\033[10;1H\033[M");           // delete line 10
		assertEquals("line 11", t.getRowText(9));
		assertEquals("line 20", t.getRowText(18));
		assertEquals("", t.getRowText(19));
		assertEquals("line 21", t.getRowText(20));
	}
}
