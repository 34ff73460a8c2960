package garrovo.spat;

import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.node.DeviceTestSupport;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * SPAT pass-through: the pass-through server relays a logged-in node to a
 * client (here the test, in the test tool's place) that logs in with the
 * node's name and generated password; a wrong password is refused.
 */
public class PassThroughTest {

	static String readUntil(InputStream in, String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		int c;
		while (sb.indexOf(text) == -1 && (c = in.read()) != -1) sb.append((char) c);
		return sb.toString();
	}

	@Test(timeout = 60000)
	public void clientReachesTheNodeWithItsPassword() throws Exception {
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", new String[] {"name=Core1"}), "admin", "secret");
		Controller controller = DeviceTestSupport.newController();
		Controller controller2 = DeviceTestSupport.newController();
		PassThroughServer server = new PassThroughServer();
		try {
			String address = "127.0.0.1:" + device.listen(0);
			controller.connect(new NodeInfo[] { DeviceTestSupport.entry("core1", NodeTypeInterface.IOS,
					address, "admin", "secret") }, true, true);
			Node node = controller.nodeManager.getFirstSelectedNode();
			server.add(node);
			controller2.connect(new NodeInfo[] { DeviceTestSupport.entry("core2", NodeTypeInterface.IOS,
					address, "admin", "secret") }, true, true);
			Node node2 = controller2.nodeManager.getFirstSelectedNode();
			server.add(node2);
			server.start();

			Socket bad = new Socket("127.0.0.1", server.getPort());
			readUntil(bad.getInputStream(), "login: ");
			bad.getOutputStream().write("core1\rguess\r".getBytes());
			assertTrue(readUntil(bad.getInputStream(), "Invalid login.").endsWith("Invalid login."));
			bad.close();

			Socket client = new Socket("127.0.0.1", server.getPort());
			client.setSoTimeout(10000);
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			readUntil(in, "login: ");
			out.write(("core1\r" + server.getPassword(node) + "\r").getBytes());
			out.write("show version\r".getBytes());
			out.flush();
			assertTrue(readUntil(in, "Core1 (cli stand-in)").endsWith("Core1 (cli stand-in)"));

			// a client on a second node; stopping the server ends both relays
			Socket second = new Socket("127.0.0.1", server.getPort());
			second.setSoTimeout(10000);
			readUntil(second.getInputStream(), "login: ");
			second.getOutputStream().write(("core2\r" + server.getPassword(node2) + "\r").getBytes());
			readUntil(second.getInputStream(), "*\r\n");
			Thread.sleep(500);
			server.stop();
			readUntil(in, "\u0000");
			readUntil(second.getInputStream(), "\u0000");
			client.close();
			second.close();
		} finally {
			server.stop();
			controller.nodeManager.hangupFromSelected();
			controller2.nodeManager.hangupFromSelected();
			device.close();
		}
	}
}
