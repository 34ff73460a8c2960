package garrovo.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.Controller;

import org.junit.After;
import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Telnet logins through the program's own path (Controller.connect, which
 * adds the node to the NodeManager and runs its staged login) against the
 * device stand-in playing each device type's prompts.
 */
public class DeviceLoginTest {

	DeviceStandIn device;
	Controller controller;

	String start(String profile, String... texts) throws Exception {
		device = new DeviceStandIn(DeviceStandIn.profile(profile, texts), "admin", "secret");
		return "127.0.0.1:" + device.listen(0);
	}

	@After
	public void stop() {
		if (controller != null) controller.nodeManager.hangupFromSelected();
		if (device != null) device.close();
	}

	/** Connects one node, returning the error text ("" when all went well). */
	String connect(NodeInfo ni) {
		controller = DeviceTestSupport.newController();
		String error = controller.connect(new NodeInfo[] { ni }, true, true);
		return error == null ? "" : error;
	}

	@Test(timeout = 60000)
	public void unixLoginCommandAndLogout() throws Exception {
		String address = start("unix");
		connect(DeviceTestSupport.entry("host1", NodeTypeInterface.UNIX, address, "admin", "secret"));
		assertTrue(controller.nodeManager.isConnected("host1"));
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(node instanceof UNIX);
		assertTrue(node.loggedIn);

		controller.nodeManager.sendToAllActive("echo hello from the device");
		String response = node.readFullResponse(10);
		assertTrue(response, response.indexOf("hello from the device") != -1);

		controller.nodeManager.logoutFromAll();
		assertFalse(node.loggedIn);
		assertFalse(controller.nodeManager.isConnected("host1"));
	}

	@Test(timeout = 60000)
	public void wrongPasswordIsReported() throws Exception {
		String address = start("unix");
		String error = connect(DeviceTestSupport.entry("host2", NodeTypeInterface.UNIX, address, "admin", "wrong"));
		assertFalse(controller.nodeManager.isConnected("host2"));
		assertTrue(error, error.indexOf("Invalid login") != -1);
	}

	@Test(timeout = 60000)
	public void cliDeviceReachesItsPrompt() throws Exception {
		String address = start("cli", "name=Router1", "prompt=Router1#");
		connect(DeviceTestSupport.entry("router1", NodeTypeInterface.IOS, address, "admin", "secret"));
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(node instanceof IOS);
		assertTrue(node.loggedIn);
		controller.nodeManager.sendToAllActive("show version");
		assertTrue(node.readFullResponse(10).indexOf("Router1 (cli stand-in)") != -1);
	}

	@Test(timeout = 60000)
	public void tl1DeviceActivatesTheUser() throws Exception {
		String address = start("tl1", "name=OM3K-1");
		connect(DeviceTestSupport.entry("om1", NodeTypeInterface.OM3000, address, "admin", "secret"));
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(node instanceof OPTeraMetro3000);
		assertTrue(node.loggedIn);
		assertTrue(((TL1Node) node).userActivated);
		assertEquals(12, ((TL1Node) node).softwareVersion);
	}

	@Test(timeout = 60000)
	public void meridianLoginAndRefusal() throws Exception {
		String address = start("meridian1");
		connect(DeviceTestSupport.entry("m1", NodeTypeInterface.MERIDIAN1, address, "admin", "secret"));
		assertTrue(controller.nodeManager.getFirstSelectedNode() instanceof Meridian1);
		assertTrue(controller.nodeManager.getFirstSelectedNode().loggedIn);
		controller.nodeManager.hangupFromSelected();

		String error = connect(DeviceTestSupport.entry("m2", NodeTypeInterface.MERIDIAN1, address, "admin", "bad"));
		assertFalse(controller.nodeManager.isConnected("m2"));
		assertTrue(error, error.indexOf("Invalid login") != -1);
	}
}
