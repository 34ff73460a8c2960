package garrovo.node;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a socket that gives up connecting after a timeout.
 */
public class TimedSocket {

	/** Connects to host:port, waiting at most timeout milliseconds. */
	public static Socket getSocket(InetAddress host, int port, int timeout) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	/** Connects to host:port from the given local port, waiting at most
	 *  timeout milliseconds.  The port may be reused while the previous
	 *  connection from it is still in TIME_WAIT (rlogin always uses 1023). */
	public static Socket getSocket(InetAddress host, int port, int localPort, int timeout) throws IOException {
		Socket socket = new Socket();
		try {
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress((InetAddress) null, localPort));
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}
}
