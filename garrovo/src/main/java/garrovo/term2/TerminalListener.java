package garrovo.term2;

import garrovo.AutotextPanel;
import garrovo.hyperlink.Hyperlink;

import java.awt.event.KeyEvent;

/**
 * This interface defines the various terminal events that can occur and be responded to.
 */
public interface TerminalListener 
{
	/*
	 * The height of the terminal changed
	 */
	public void rowCountChanged(int rowCount);

	/**
	 * The size of the terminal changed
	 */
	public void sizeChanged(int rows, int columns);

	/**
	 * The terminal scrolled contents by a value
	 */
	public void scrolled(int vpos);

	/**
	 * The column width of the terminal changed (visible columns in term)
	 */
	public void setColumnCount(int columnCount);

	/**
	 * Sends a terminal sequence  
	 */
	public void sendTerminalSequence(String sequence);

	/**
	 * Request to execute a command
	 */
	public void executeCommand(String command);

	/**
	 * A hyperlink was clicked
	 */
	public void hyperlinkClicked(Hyperlink hyperlink);

	/**
	 * The tabs on the terminal changed
	 */
	public void tabStatusChanged();

	/**
	 * Request to stop the command in progress
	 */
	public void stopCommandInProgress();

	/**
	 * Gets whether or not the terminal is recording its history 
	 * for autocompletion.
	 */
	public boolean isRecordingHistory(); 

	/**
	 * Request a list of auto text completion choices for a panel
	 */
	public void getAutotextChoices(AutotextPanel panel, String text);

	/**
	 * Requests the tabbed panes to update themselves with this 
	 * terminal. 
	 */
	public void updateLinkedTabs();

	/**
	 * Forwards a typed key to the linked tabbed panes.
	 */
	public void sendKeyTypedToLinkedTabs(KeyEvent e);

	/**
	 * Set whether or not local echo in the terminal is on 
	 */
	public void setLocalEcho(boolean flg);

	/**
	 * Process a special control character in the terminal
	 */
	public boolean processSpecialControlCharacters(char aChar);

	/**
	 * The terminal has received a keypress
	 */
	public void terminalKeyPressed();

	/**
	 * The number of scrollback lines was exceeded
	 */
	public void scrollBackLinesExceeded();

	/**
	 * Request to page down
	 */
	public void pageDown();

	/**
	 * Request to page up
	 */
	public void pageUp();

	/**
	 * Request for command lookup based on history
	 */
	public void lookupCommandHistory(String prefix);

	/**
	 * Issue a command completion request
	 */
	public void issueCommandCompletionRequest();
}
