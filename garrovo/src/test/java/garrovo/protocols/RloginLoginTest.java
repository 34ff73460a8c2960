package garrovo.protocols;

import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.node.DeviceTestSupport;
import garrovo.node.Node;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;
import garrovo.node.Rlogin;
import garrovo.protocols.rlogin.RloginHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * rlogin: an Rlogin node connects from the privileged local port (so the
 * test runs as root), passes the RFC 1282 handshake and answers the
 * password prompt of the device stand-in, reaching the shell prompt.
 */
public class RloginLoginTest {

	@Test(timeout = 60000)
	public void rloginNodeLogsIn() throws Exception {
		Assume.assumeTrue("rlogin binds local port 1023", "root".equals(System.getProperty("user.name")));
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("unix", null), "admin", "secret");
		Controller controller = DeviceTestSupport.newController();
		// as from a script: the node keeps its command prompt instead of becoming the tab's dumb terminal
		controller.parsingScript = true;
		try {
			String address = "127.0.0.1:" + device.listenRlogin(0);
			NodeInfo ni = DeviceTestSupport.entry("rl1", NodeTypeInterface.RLOGIN, address, "admin", "secret");
			String error = controller.connect(new NodeInfo[] { ni }, true, true);
			Node node = controller.nodeManager.getFirstSelectedNode();
			assertTrue(error, node instanceof Rlogin && node.loggedIn);
			// the device ends the session (Rlogin.hangup needs the main window)
			controller.nodeManager.removeNode(node);
			node.send("exit");
			try {
				node.waitfor("bye", 5);
			} catch (NodeFailedException closed) {
			}
			node.getConnection().close(); // frees the local port 1023 for the next session
			// another user is asked for a login, not only for a password that admin's lets in
			ni = DeviceTestSupport.entry("rl2", NodeTypeInterface.RLOGIN, address, "bob", "secret");
			error = controller.connect(new NodeInfo[] { ni }, true, true);
			assertTrue(error, error != null && error.indexOf("No Password prompt") != -1);
		} finally {
			device.close();
		}
	}

	@Test(timeout = 60000)
	public void rloginTypedInATab() throws Exception {
		Assume.assumeTrue("rlogin binds local port 1023", "root".equals(System.getProperty("user.name")));
		Assume.assumeTrue("needs socat", new File("/usr/bin/socat").canExecute());
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("unix", null), "admin", "secret");
		// rlogin calls port 513, which socat takes on a loopback address of its own
		Process socat = new ProcessBuilder("/usr/bin/socat", "TCP-LISTEN:513,bind=127.0.0.2,reuseaddr,fork",
				"TCP:127.0.0.1:" + device.listenRlogin(0)).redirectErrorStream(true).start();
		try {
			for (boolean listening = false; !listening; Thread.sleep(100)) {
				Assume.assumeTrue("socat could not take port 513 of 127.0.0.2", socat.isAlive());
				try {
					new Socket("127.0.0.2", 513).close();
					listening = true;
				} catch (IOException notYet) {
				}
			}
			Controller tab = DeviceTestSupport.tab();
			// the program sends its window size at once: the device must not take it for the password
			tab.issueCommand("rlogin -l admin 127.0.0.2");
			DeviceTestSupport.type(tab, "secret", "Last login");
		} finally {
			socat.destroy();
			socat.waitFor(10, TimeUnit.SECONDS);
			device.close();
		}
	}

	/** A server that refuses the handshake (first byte not zero) fails the open. */
	@Test(timeout = 30000)
	public void refusedHandshakeFailsTheOpen() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					for (int nuls = 0; nuls < 4; ) if (in.read() == 0) nuls++;
					s.getOutputStream().write("\001Permission denied.\n".getBytes());
					s.close();
				} catch (IOException e) {
				}
			}
		}.start();
		RloginHandler rlogin = new RloginHandler("127.0.0.1", "" + server.getLocalPort(), "0", "admin", "admin");
		boolean refused = false;
		try {
			rlogin.open();
		} catch (Exception e) {
			refused = true;
		}
		server.close();
		assertTrue("open returned on a refused handshake", refused);
	}
}
