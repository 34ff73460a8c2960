package garrovo.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.sun.mail.util.UUEncoderStream;

/**
 * Writes a stream in uuencoded form ("begin 644 name" ... "end") under the given file name.
 * The output stream is left open, so it can be a live connection.
 */
public class UUEncoder
{
	private String name;

	public UUEncoder(String name)
	{
		this.name = name;
	}

	public void encode(InputStream in, OutputStream out) throws IOException
	{
		UUEncoderStream uue = new UUEncoderStream(out, name);
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1)
			uue.write(buf, 0, len);
		// flush writes the last line and the "end" line without closing the connection
		uue.flush();
		in.close();
	}
}
