package garrovo.node;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The ConsoleOutputStream class extends the OutputStream class. This class
 * accepts bytes, not characters. It uses the bytes and creates a string that is
 * then printed to the ConsoleHandler for display to the user.
 * 
 */

public class ConsoleOutputStream extends OutputStream {

  private ByteArrayOutputStream m_baos;

  private ConsoleHandler console;

  private Vector hiddenStrings;

  public ConsoleOutputStream() {
    m_baos = new ByteArrayOutputStream();
    console = null;
    hiddenStrings = null;
  }

  public ConsoleOutputStream(ConsoleHandler newConsole) {
    m_baos = new ByteArrayOutputStream();
    console = null;
    hiddenStrings = null;
    setConsole(newConsole);
  }

  /**
   * setConsole -- Set the instance of the ConsoleHandler class.
   * 
   * @param console
   *          the ConsoleHandler to use for displaying text.
   */
  public void setConsole(ConsoleHandler console) {
    this.console = console;
  }

  /**
   * flush -- Call the addText method of the ConsoleHandler class for the byte
   * ArrayOutputStream and then call its reset() method.
   */
  public synchronized void flush() {
    if (console != null) {
      // Stripping is done only at flush, so a hidden string split across two flushes is not
      // masked.
      console.addText(stripHiddenStrings());
    }
    // The buffer is cleared even when no console is set, so that text is thrown away.
    this.m_baos.reset();
  }

  public synchronized void write(int b) {
    m_baos.write(b);
  }

  public synchronized void write(byte[] b) {
    m_baos.write(b, 0, b.length);
  }

  public synchronized void write(byte[] b, int off, int len) {
    m_baos.write(b, off, len);
  }

  public void setHiddenStrings(Vector v) {
    hiddenStrings = v;
  }

  private String stripHiddenStrings() {
    // Converted with the platform's default charset.
    String consoleBuffer = m_baos.toString();

    if (hiddenStrings != null) {
      for (int i = 0; i < hiddenStrings.size(); ++i) {
        String s = hiddenStrings.get(i).toString();
        String temp = new String();
        for (int j = 0; j < s.length(); ++j)
          temp += '*';
        // Each hidden string becomes one '*' per character, so "abc" turns into "***".
        consoleBuffer = consoleBuffer.replace(s, temp);
      }
    }

    return consoleBuffer;
  }
}
