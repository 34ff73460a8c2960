package garrovo.node;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Input stream fed by a connection listener: received bytes are appended at count and read from
 * pos, with mark/reset support for reading ahead.
 */
public class BufferedInputStreamListener extends ByteArrayInputStream implements ConnectionListener {
	private static final int defaultBufferSize = 2048;
	protected int marklimit;

	public BufferedInputStreamListener() {
		this(defaultBufferSize);
	}

	public BufferedInputStreamListener(int size) {
		super(new byte[size]);
		mark = 0;
		count = 0;
		pos = 0;
		// Marks may span at most twice the initial size before the buffer is compacted rather than
		// grown.
		marklimit = size * 2;
	}

	public synchronized void charReceived(int c) {
		byte[] nbuf = new byte[1];
		nbuf[0] = (byte) c;
		try {
			fill(nbuf);
		} catch (IOException e) {
		}
	}

	public synchronized void bufferReceived(byte[] buf, int offset, int len) {
		// len is treated as an end index, not a length, so len - offset bytes are copied.
		byte[] nbuf = new byte[len - offset];
		System.arraycopy(buf, offset, nbuf, 0, len - offset);
		try {
			fill(nbuf);
		} catch (IOException e) {
		}
	}

	private void fill(byte[] data) throws IOException {
		// Room is made before every append that would reach the end of the array, even one filling
		// it exactly.
		if (count >= buf.length || count + data.length >= buf.length) { // if the buffer is full
			if (mark > 0 && count - mark + data.length <= buf.length) {    // there are mark(); reset(); -endpoints in buf and we are going to lose the beginning of the buffer
				int sz = count - mark;
				// Data before the mark can no longer be reset to, so it is dropped and marked data
				// moved to the front; everything up to count is copied, and pos and count are shifted.
				System.arraycopy(buf, mark, buf, 0, sz);
				pos = pos - mark;
				count = sz;
				mark = 0;
				System.out.println("fill 2: mark = " + mark + ", pos = " + pos);
			} else if (buf.length >= marklimit && count - pos + data.length <= buf.length) {
				int sz = count - pos;
				// Bytes already read are dropped and the unread ones moved to the front.
				System.arraycopy(buf, pos, buf, 0, sz);
				mark = 0;
				pos = 0;
				count = sz;
				System.out.println("fill 3: mark = " + mark + ", pos = " + pos);
			}
			else {
				/* Grow buffer */
				int nsz = pos * 2;
				if (nsz > marklimit) {
					nsz = marklimit;
				}
				if (count + data.length > marklimit || nsz < count + data.length) {
					nsz = count + data.length;
				}
				byte[] nbuf = new byte[nsz];
				System.arraycopy(buf, 0, nbuf, 0, count);
				buf = nbuf;
				System.out.println("fill 4: mark = " + mark + ", pos = " + pos);
			}
		}

		System.arraycopy(data, 0, buf, count, data.length);
		int n = data.length;
		if (n > 0) {
			count += n;
		}
		System.out.println("fill 5: mark = " + mark + ", pos = " + pos + ", count = " + count);
	}


	public synchronized void mark(int readlimit) {
		// The read limit replaces marklimit, so it also changes when the buffer stops growing.
		marklimit = readlimit;
		mark = pos;
	}

	public synchronized void reset() {
		if (mark < 0) {
			mark = 0;
		}
		super.reset();
	}
}
