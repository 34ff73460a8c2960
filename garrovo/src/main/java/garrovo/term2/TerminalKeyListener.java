package garrovo.term2;

/**
 * Terminal listener for keyboard events.
 */
public interface TerminalKeyListener 
{
	/**
	 * Called when a key is typed in the terminal.
	 */
    void keyTyped(TerminalKeyEvent evtKey);
}
