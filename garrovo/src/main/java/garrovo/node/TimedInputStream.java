package garrovo.node;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * This is an InputStream filter that does not block the read() method for an
 * infinite amount of time (like normal InputStreams.)
 * The read() method blocks for only a specified amount of time.
 */
public class TimedInputStream extends BufferedInputStream
{
    /**
     * Reads go to the wrapped stream directly, so the inherited buffer is not used by these
     * overrides.
     */
    private InputStream in;
    private long end;
    private long i;
    private int ms = 50;
    private long now;

    /**
     * Constructor takes in an InputStream that this class will filter.
     */
    public TimedInputStream(InputStream in)
    {
		super(in);
		this.in = in;
    }

    /**
     * This function sets how long a read() will block before throwing an
     * InterruptedIOException.
     */
    public void setTimeout(int ms)
    {
		this.ms = ms;
    }

    public int getTimeout()
    {
	return ms;
    }

    public int available()
	throws IOException
    {
	return in.available();
    }

    public void mark(int readlimit)
    {
	in.mark(readlimit);
    }

    public boolean markSupported()
    {
	return in.markSupported();
    }

    public void reset()
	throws IOException
    {
	in.reset();
    }

    public long skip(long n)
	throws IOException
    {
	return in.skip(n);
    }

    /**
     * This read() blocks for at most the timeout when no data is available.
     */
    public int read()
	throws IOException
    {
	// Buffered data is returned at once without waiting.
	if(in.available() > 0)
	    return in.read();

	end = System.currentTimeMillis()+ms;
	i=1;
	// Poll delays double from 1 ms up to 64 ms and are cut so the last wait ends at the deadline;
	// with the 50 ms default the waits are 1, 2, 4, 8, 16 and then 19.
	do
	{
	    try{Thread.sleep(i);}catch(InterruptedException exc){}
	    if(in.available() > 0)
		return in.read();
	    now =System.currentTimeMillis();
	    if(i>=64)
		i=64;
	    else
		i*=2;
	    if((now+i)>end)
		i=end-now;
	} while((now)<end);
	// No byte arrived within the timeout; callers rely on this exception instead of a blocking
	// read.
	throw new InterruptedIOException();
    }

    /**
     * This read function returns AT MOST the number of bytes requested by the
     * len argument unless there are no characters avaliable to be read.
     * For instance, if there are only 4 bytes avaliable on an available() check,
     * then this function will only read 4 bytes even if the number of bytes
     * request is 1024.
     * This is in contrast to read(byte[] b, int off, in len) in InputStream
     * which does NOT return when in.available() == 0 and it has not read all of the
     * number of bytes defined by len.
     */
    public synchronized int read(byte[] b, int off, int len)
	throws IOException
    {
	int av = in.available();
	// Reads never ask for more than available() reports, so they return without blocking.
	if(len <= av)
	    return in.read(b, off, len);
	if(av > 0)
	    return in.read(b, off, av);
	// With nothing available, one byte is read with a timeout and the call returns 1.
	b[off] = (byte) read(); // will block for up to the timeout then throw InterruptedIOException if no data
	if(av > 0)
	    return (1+in.read(b, off+1, Math.min(av, len-1)));
	return 1;
    }

    /**
     * This read function returns AT MOST the number of bytes requested by the
     * len argument unless there are no characters avaliable to be read.
     * For instance, if there are only 4 bytes avaliable on an available() check,
     * then this function will only read 4 bytes even if the number of bytes
     * request is 1024.
     */
    public int read(byte[] b)
	throws IOException
    {
	return read(b, 0, b.length);
    }
}
