package garrovo;

/**
 * a class to listen for messages sent to the status line
 */

public interface StatusListener {
  /**
   * Called with the text to show on the status line.
   */
  public void setStatusMessage(String message);
} // end StatusListener
