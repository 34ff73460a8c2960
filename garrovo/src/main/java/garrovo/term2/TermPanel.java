/*
 * Lays out a terminal text area beside a vertical scrollbar and keeps the two in step. The
 * scrollbar value is the area's top row: the area sets it through scrolled and rowCountChanged,
 * and adjustmentValueChanged moves the area to follow it. Auto-scroll keeps the view on the newest
 * rows; it turns off when the user leaves the bottom and turns on again at a key press.
 * startTemporaryTermArea swaps in a separate area and terminal, and endTemporaryTermArea, which
 * must follow it, brings the hidden one back.
 */
package garrovo.term2;

import garrovo.AutotextPanel;
import garrovo.MainOptions;
import garrovo.hyperlink.Hyperlink;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.border.EtchedBorder;

public class TermPanel extends JPanel 
	implements TerminalListener, AdjustmentListener, MouseWheelListener, MouseListener {	
	private TermArea termArea; 
	private JScrollBar scrollBar;
	private GUITerminal term;
	private TermArea backgroundTermArea;
	private MainOptions mainOptions = MainOptions.getInstance();
	/**
	 * When true, autoScroll moves the view so the last row is at the bottom.
	 */
	private boolean autoScrollEnabled = true;
	/**
	 * Saved by startTemporaryTermArea and restored by endTemporaryTermArea.
	 */
	private boolean lastAutoScrollEnabled = true;
	
	public TermPanel() {
		setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		setLayout(new BorderLayout());
		addMouseWheelListener(this);
		termArea = new TermArea();
		termArea.addTerminalListener(this);
		termArea.setFont(new Font("Courier New", Font.PLAIN, 12));
		add(termArea, BorderLayout.CENTER);
		scrollBar = new JScrollBar(JScrollBar.VERTICAL);
		scrollBar.addAdjustmentListener(this);
		scrollBar.addMouseListener(this);
		add(scrollBar, BorderLayout.EAST);		
		term = new GUITerminal(this);
		termArea.setTerminal(term);			
		// The scroll range is empty until the area reports rows.
		scrollBar.setMaximum(0);		
		termArea.setPrompt("> ");		
	}
	
	public void setTermArea(TermArea termArea) {
		this.termArea = termArea;
	}	
	
	public void print(String s) {
		term.print(s);
	}
	
	public void println(String s) {
		term.println(s);
	}
	
	public void println() {
		term.println();
	}
	
	public Terminal getTerminal() {
		return term;
	}
	
	public TermArea getTermArea() {
		return termArea;
	}
	
	public void clearTerminal() {
		term.clearTerminal();		
		scrollBar.setMaximum(0);
		repaint();
		if (termArea.isPrompting()) 
			termArea.commandPrompt();
	}
	
	public void autoScroll() {
		if (autoScrollEnabled) {
			// Top row that puts the last row at the bottom of the view; for example, bottomRow 99
			// and height 24 give 76, and a shorter buffer gives 0.
			int toprow = term.bottomRow+1 - term.termHeight;
			if (toprow < 0)
				toprow = 0;
			scrollBar.setValue(toprow);
		}	
	}

	/**
	 * Auto-scroll stays on only while no temporary area is active and either the scroll-to-bottom
	 * option is set or the scrollbar is within one page of bottomRow; for example, bottomRow 99
	 * and height 24 need a value of 75 or more.
	 */
	public void checkAutoScroll() {			
		autoScrollEnabled = (backgroundTermArea == null && (
			mainOptions.scrollToBottom 
			|| scrollBar.getValue() >= term.bottomRow - term.termHeight));			
	}
	
	public TermArea getBackgroundTermArea() {
		return backgroundTermArea;
	}
	
	/**
	 * The new terminal is as tall as its whole scrollback and cannot scroll, so all of its output
	 * stays in place. Cell size and termWidth and termHeight are copied from the hidden area,
	 * which keeps its own terminal for later restore. Auto-scroll is off until the end call.
	 */
	public void startTemporaryTermArea() {
		backgroundTermArea = termArea;
		remove(backgroundTermArea);
		termArea = new TermArea();
		termArea.addTerminalListener(this);
		termArea.setFont(new Font("Courier New", Font.PLAIN, 12));
		termArea.setCaretVisible(false);
		add(termArea, BorderLayout.CENTER);
		term = new GUITerminal(this);
		termArea.termHeight = term.termHeight = term.doc.scrollbackLines;
		term.setScrollingAllowed(false);
		termArea.setTerminal(term);
		termArea.charWidth = backgroundTermArea.charWidth;
		termArea.charHeight = backgroundTermArea.charHeight;
		termArea.setSize(backgroundTermArea.termWidth, backgroundTermArea.termHeight);
		lastAutoScrollEnabled = autoScrollEnabled;
		autoScrollEnabled = false;
	}

	/**
	 * Cleans up and removes the temporary area, then restores the hidden area, its terminal and
	 * the saved auto-scroll flag.
	 */
	public void endTemporaryTermArea() {
		termArea.cleanup();
		remove(termArea);
		termArea = backgroundTermArea;
		backgroundTermArea = null;
		term = (GUITerminal) termArea.getTerminal();
		add(termArea, BorderLayout.CENTER);
		autoScrollEnabled = lastAutoScrollEnabled;
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		termArea.scrollTo(e.getValue());
	}

	public void mouseWheelMoved(MouseWheelEvent e) { 
		// Each wheel notch moves three rows, and the scrollbar keeps the value inside its range.
		scrollBar.setValue(scrollBar.getValue() + e.getWheelRotation()*3);
	}

	public void rowCountChanged(int rowCount) {
		scrollBar.setMaximum(rowCount-1);
		scrollBar.setVisibleAmount(term.termHeight);
		autoScroll();
	}

	public void sizeChanged(int rows, int cols) {
		// The terminal is resized before autoScroll, so the top row is computed from the new
		// height.
		scrollBar.setVisibleAmount(rows);
		scrollBar.setMaximum(term.bottomRow+1);
		term.setSize(rows, cols);
		autoScroll();
	}

	public void scrolled(int toprow) {
		scrollBar.setValue(toprow);
	}

	// === TerminalListeners methods ==========================================
	
	public void setColumnCount(int c) {
		// not implemented
	}
	
	public void executeCommand(String command) {
		// not implemented
	}
	
	public void passThroughKeyTyped(KeyEvent e, String command) {
		// not implemented
	}
	
	public void hyperlinkClicked(Hyperlink link) {
		// not implemented
	}
	
	public void tabStatusChanged() {
		// not implemented
	}
	
	public void stopCommandInProgress() {
		// not implemented
	}
	
	public void addTerminalListener(TerminalListener l) {		
		termArea.addTerminalListener(l);
	}
	
	public void sendTerminalSequence(String sequence) {
		termArea.fireSendTerminalSequence(sequence);
	}
	
	public void setScrollbackLines(int rows) {
		term.setScrollbackLines(rows);
	}
	
	public void scrollToTop() {
		// not implemented
	}
	
	public void scrollToBottom() {
		// not implemented
	}
	
	public void scrollToBottomLater() {
		// not implemented
	}
	
	public void getAutotextChoices(AutotextPanel tpanel, String command) {
		// not implemented
	}
	
	public void issueCommandCompletionRequest() {
		// not implemented
	}
	
	public boolean isRecordingHistory() {
		// not implemented
		return false;
	}
	
	public void lookupCommandHistory(String command) {
		// not implemented
	}
	
	public void pageDown() {
		// Moves down one page but never past bottomRow, then rechecks auto-scroll from the new
		// position.
		scrollBar.setValue(Math.min(scrollBar.getValue()+term.termHeight, term.bottomRow));
		checkAutoScroll();
	}
	
	public void pageUp() {
		// Moves up one page, stopping at row 0, then rechecks auto-scroll.
		scrollBar.setValue(Math.max(scrollBar.getValue()-term.termHeight, 0));
		checkAutoScroll();
	}

	public boolean processSpecialControlCharacters(char ch) {
		return false;
	}
	
	public void setLocalEcho(boolean echo) {
		//not implemented
	}
	
	public void updateLinkedTabs() {
		// does nothing by default
	}
	
	public void sendKeyTypedToLinkedTabs(KeyEvent e) {
		// does nothing by default
	}

	public void terminalKeyPressed() {
		// Only a key press re-enables auto-scroll after the user has scrolled away, jumping back
		// to the bottom.
		if (!autoScrollEnabled) {
			autoScrollEnabled = true;
			autoScroll();
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		// not implemented		
	}

	public void mouseEntered(MouseEvent e) {
		// not implemented
		
	}

	public void mouseExited(MouseEvent e) {
		// not implemented
		
	}

	public void mousePressed(MouseEvent e) {
		// not implemented
		
	}

	public void mouseReleased(MouseEvent e) {
		// Called when the mouse is released on the scrollbar, so its final position decides
		// whether auto-scroll stays on.
		checkAutoScroll();
	}

	public void scrollBackLinesExceeded() {
		// When the oldest line is dropped, a view that is not auto-scrolling moves up one row,
		// stopping at 0, to follow the rows as they shift.
		if (!autoScrollEnabled)	
			scrollBar.setValue(Math.max(scrollBar.getValue()-1, 0));
	}
}
