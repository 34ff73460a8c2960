package garrovo.node;

/**
 * The ConsoleHandler class receives console text; subclasses display it.
 */

public class ConsoleHandler {
	
	/**
	 * Add text to the current console
	 * @param newText Text to add to the console
	 */
	
	public void  addText (String newText) {
	 }
}
