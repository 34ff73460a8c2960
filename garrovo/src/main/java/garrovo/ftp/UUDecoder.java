package garrovo.ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import com.sun.mail.util.UUDecoderStream;

/**
 * Decodes uuencoded text read from a live connection (output of "uuencode" on a proxy) into a
 * file. Reading stops at the "end" line, or fails when the connection stays silent for longer
 * than the timeout.
 */
public class UUDecoder
{
	public void decode(InputStream in, File out, final int timeoutMs) throws IOException
	{
		InputStream timed = new FilterInputStream(in) {
			public int read() throws IOException
			{
				waitForData();
				return super.read();
			}

			public int read(byte[] b, int off, int len) throws IOException
			{
				waitForData();
				int avail = in.available();
				return super.read(b, off, Math.max(1, Math.min(len, avail)));
			}

			private void waitForData() throws IOException
			{
				long end = System.currentTimeMillis() + timeoutMs;
				while (in.available() == 0)
				{
					if (System.currentTimeMillis() > end)
						throw new InterruptedIOException("Timed out reading uuencoded data");
					try
					{
						Thread.sleep(20);
					}
					catch (InterruptedException e)
					{
						throw new InterruptedIOException();
					}
				}
			}
		};
		UUDecoderStream uud = new UUDecoderStream(timed);
		OutputStream os = new FileOutputStream(out);
		try
		{
			byte[] buf = new byte[4096];
			int len;
			while ((len = uud.read(buf, 0, buf.length)) != -1)
				os.write(buf, 0, len);
		}
		finally
		{
			os.close();
		}
	}
}
