package garrovo.term2;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * This is the main Streamer for the Terminal Error output.
 */
public class TerminalErrorStream extends OutputStream 
{
	/** Stream out.
	 */
	protected ByteArrayOutputStream m_baos 
		= new ByteArrayOutputStream();
    
	/**
	 * Receives each buffered chunk through printError when this stream is flushed.
	 */
	private Terminal term = null;

	public TerminalErrorStream(Terminal term)
	{
		this.term = term;
	}
	     
	/** Prints the buffered bytes as an error and clears the buffer.
	 */
	public synchronized void flush() {
	    // Nothing reaches the terminal until flush is called. Bytes are decoded with the platform
	    // default charset, and a flush with an empty buffer still prints an empty string.
	    term.printError(m_baos.toString());
		m_baos.reset();			
	}

	/** Append one byte to end of queue.
	 */
	public synchronized void write(int b) {
		m_baos.write(b);
	}

	/** Append bytes to end of queue.
	 */
	public synchronized void write(byte[] b) {
		// Goes through the three-argument write so that the whole array is buffered under the same
		// lock.
		m_baos.write(b,0,b.length);	
	}

	/** Append bytes to end of queue.
	 */
	public synchronized void write(byte[] b, int off, int len) {
		m_baos.write(b,off,len);
	}
}
