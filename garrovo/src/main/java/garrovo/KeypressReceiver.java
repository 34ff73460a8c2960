package garrovo;

/**
 * Receives typed input one character at a time, or a pasted string all at once.
 */
public interface KeypressReceiver {
	public void keyPressed(char c);
	public void paste(String pastestring); // insert whole string at once as if it were a paste
}
