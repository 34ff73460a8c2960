/*
 * Callback that receives the prompt text and cursor position when the cursor moves.
 */
package garrovo.term2;

public interface TerminalPromptListener 
{
	public void cursorMoved(String promptText, int cursorPosition);
}
