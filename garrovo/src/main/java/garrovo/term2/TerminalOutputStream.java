package garrovo.term2;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * The <code>TerminalOutputStream</code> is the main Terminal Stream.
 */
public class TerminalOutputStream extends OutputStream 
{
	/** Stream out.
	 */
	protected ByteArrayOutputStream m_baos 
		= new ByteArrayOutputStream();
    
	/**
	 * Receives each buffered chunk through print when this stream is flushed.
	 */
	private Terminal term = null;

	public TerminalOutputStream(Terminal term)
	{
		this.term = term;
	}
	     
	/** Prints the buffered bytes to the terminal and clears the buffer.
	 */
	public synchronized void flush() {
	    // Output appears only when the stream is flushed. The bytes are decoded with the platform
	    // default charset, so multi-byte text split across flushes can come out garbled.
	    term.print(m_baos.toString());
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
		m_baos.write(b,0,b.length);	
	}

	/** Append bytes to end of queue.
	 */
	public synchronized void write(byte[] b, int off, int len) {
		m_baos.write(b,off,len);
	}
}
