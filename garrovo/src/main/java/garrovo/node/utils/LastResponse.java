package garrovo.node.utils;

import garrovo.node.MutableString;

import java.io.OutputStream;

/*
 * This class manages a buffer that stored ASCII string data received from 
 * the remote node or data sent by a printer. 
 * This class works by separating either the application (UI)
 * data stream from the remote node's data stream or separating the printer (UI)
 * stream from the remote node's data stream. 
 * There is no good way to have a different data stream for everything coming
 * into the client application. 
 * The connection timeout should be set long enough to account for the delay 
 * inherent in application data being sent to the remote node, 
 * read by the nodeData interface, and then displayed by the Swing GUI. 
 */
public class LastResponse extends OutputStream 
{
    /**
     * The accumulator is capped at this many characters; numberOfCharsRead keeps counting past the
     * cap, so the two can differ.
     */
    private static final  int        DEFAULT_MAX_SIZE_THRESHOLD = 65536;
    // 65536 (64KB) is the default maximum size of this accumulator....
    private               int        MAX_SIZE_THRESHOLD  = DEFAULT_MAX_SIZE_THRESHOLD;
	protected             MutableString m_baos               = new MutableString();
	private               int        numberOfCharsRead   = 0;

	public LastResponse()
	{
		m_baos.setMaximumSize(MAX_SIZE_THRESHOLD);
	}
	
	/**
	 * This gets the last outputStream from the remote host instance.
	 */
	public String getLastResponse()
	{
		// Reads lock on m_baos while writes lock on this object, so the two are not held under one
		// lock.
		synchronized(m_baos) 
		{
			return m_baos.toString();
		}
	}

	/**
	 * This resets the last response object.
	 */
	public void resetLastResponse() 
	{
		synchronized(m_baos) 
		{
			m_baos.clear();
			
			numberOfCharsRead = 0;
		}
	}

	/**
	 * This returns the total number of characters that have been sent to this merger InputStream buffer, 
	 * counting also whatever may have been deleted if the buffer reaches the maximum threshold.
	 */
	public synchronized int getNumberOfCharsRead()
	{
		return numberOfCharsRead;
	}
	
	/**
	 * Unlike resetLastResponse, the running character count is kept here.
	 */
	public void clear()
	{
		synchronized(m_baos) 
		{
			m_baos.clear();
		}
	}
	
	/*
	 * The following methods override OutputStream's methods.
	 */
	
	/**
	 * This appends a character to the character data accumulator.
	 * @param b The int (cast to a char at insertion time) to store in the internal accumulator.
	 */

	public synchronized void write(int b) 
	{
		m_baos.append((char)b);
		numberOfCharsRead++;
	}
	
	/**
	 * This appends a block of data in a byte array to the character data accumulator.
	 * @param b The byte array to store in the internal accumulator.
	 */
	public synchronized void write(byte[] b) 
	{
		// Bytes are decoded with the platform default charset, so for multibyte text the count
		// added below is bytes, not characters.
		m_baos.append(new String(b));

		numberOfCharsRead += b.length;
	}

	public synchronized void write(byte[] b, int off, int len) 
	{
		m_baos.append(new String(b,off,len));

		numberOfCharsRead += len;
	}
 
	/**
	 * This returns a string from the character data accumulator.
	 */
	public String toString()
	{
		return m_baos.toString();
	}

	public int indexOf(String str)
	{
		return m_baos.indexOf(str);
	}
	
	public int indexOf(char c)
	{
		return m_baos.indexOf(c);
	}
	
	public int indexOf(int c)
	{
		return m_baos.indexOf(c);
	}
	
	public int indexOf(char c, int fromIndex)
	{
		return m_baos.indexOf(c, fromIndex);	
	}
	
	public int indexOf(String str, int fromIndex)
	{
		return m_baos.indexOf(str, fromIndex);
	}
	
	public char charAt(int index)
	{
		return m_baos.charAt(index);
	}
	
	public String substring(int beginIndex)
	{
		return m_baos.substring(beginIndex);
	}
	
	public String substring(int beginIndex, int endIndex)
	{
		return m_baos.substring(beginIndex, endIndex);
	}
	
	public int length() 
	{   
		return m_baos.length();
	}
	
	/**
	 * This lookup is locked on the stream object, the same lock the write methods hold, so it
	 * cannot run during an append.
	 */
	public synchronized int lastIndexOf(String str) 
	{
		return m_baos.lastIndexOf(str);
	}

	public int lastIndexOf(char c, int fromIndex)
	{
		return m_baos.lastIndexOf(c, fromIndex);
	}
	
	public int lastIndexOf(String str, int fromIndex)
	{
		return m_baos.lastIndexOf(str, fromIndex);
	}
	
	public boolean startsWith(String str)
	{
		return m_baos.startsWith(str);
	}
	
	public boolean startsWith(String str, int fromIndex)
	{
		return m_baos.startsWith(str, fromIndex);
	}
	
	public boolean endsWith(String str)
	{
		return m_baos.endsWith(str);
	}
	
	public int compareTo(String anotherString)
	{
		return m_baos.compareTo(anotherString);
	}

}
