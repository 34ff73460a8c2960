package garrovo.node;

import static org.junit.Assert.assertTrue;

import garrovo.Controller;

import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Proxies: a device behind a workstation.  The node logs in to the
 * workstation (a device stand-in playing a UNIX host), opens telnet there
 * ("telnet", "set escape", "open host port") and then logs in to the device
 * through it.
 */
public class ProxyLoginTest {

	@Test(timeout = 60000)
	public void deviceBehindAWorkstation() throws Exception {
		DeviceStandIn workstation = new DeviceStandIn(DeviceStandIn.profile("unix", null), "jump", "jumppw");
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", new String[] {"name=Edge7"}), "admin", "secret");
		Controller controller = DeviceTestSupport.newController();
		try {
			Proxy proxy = new Proxy();
			proxy.method = Proxy.WORKSTATION_TELNET;
			proxy.addField("address", "127.0.0.1:" + workstation.listen(0));
			proxy.addField("user", "jump");
			proxy.addField("password", "jumppw");
			NodeInfo ni = DeviceTestSupport.entry("edge7", NodeTypeInterface.IOS,
					"127.0.0.1:" + device.listen(0), "admin", "secret");
			ni.proxy = proxy;
			String error = controller.connect(new NodeInfo[] { ni }, true, true);
			Node node = controller.nodeManager.getFirstSelectedNode();
			assertTrue(error, node != null && node.loggedIn);

			controller.nodeManager.sendToAllActive("show version");
			String response = node.readFullResponse(10);
			assertTrue(response, response.indexOf("Edge7 (cli stand-in)") != -1);
		} finally {
			controller.nodeManager.hangupFromSelected();
			device.close();
			workstation.close();
		}
	}
}
