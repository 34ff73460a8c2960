package garrovo.protocols;

import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.node.DeviceTestSupport;
import garrovo.node.Node;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;
import garrovo.node.Rlogin;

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
			NodeInfo ni = DeviceTestSupport.entry("rl1", NodeTypeInterface.RLOGIN,
					"127.0.0.1:" + device.listenRlogin(0), "admin", "secret");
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
		} finally {
			device.close();
		}
	}
}
