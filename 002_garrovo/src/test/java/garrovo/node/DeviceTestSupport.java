package garrovo.node;

import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.FrameManager;
import garrovo.GarroVo;

import standin.device.DeviceStandIn;

/**
 * Sets the program up headless, behind the licence check, the way GarroVo
 * does in script mode, and gives each test a Controller (a terminal tab
 * without a window) to connect nodes from.
 */
public class DeviceTestSupport {

	static GarroVo garrovo;

	/** Text the program printed to the user (login messages, errors). */
	public static final StringBuffer printed = new StringBuffer();

	public static synchronized Controller newController() {
		if (garrovo == null) {
			// script mode clears the shared GUI flag; other tests in this JVM keep theirs
			boolean guiMode = FrameManager.guiMode;
			garrovo = new GarroVo(new String[] {"-noab", "-log", "node-test.log", "-script", "none"});
			garrovo.options.runBatchJobAndQuit = false;
			FrameManager.guiMode = guiMode;
		}
		return new Controller(garrovo, new ResponsePrinter() {
			public void print(String s) {
				printed.append(s);
			}

			public void println(String s) {
				printed.append(s).append('\n');
			}
		});
	}

	/** An address-book entry of the given node type. */
	public static NodeInfo entry(String name, int type, String address, String user, String password) {
		NodeInfo ni = new NodeInfo();
		ni.name = name;
		ni.nodeType = type;
		ni.address = address;
		ni.user = user;
		ni.password = password;
		return ni;
	}

	/**
	 * Connects an IOS entry (a device stand-in named name) behind the proxy and runs a command on
	 * it.
	 */
	public static void loginThrough(Proxy proxy, String name) throws Exception {
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", new String[] {"name=" + name}), "admin", "secret");
		Controller controller = newController();
		try {
			NodeInfo ni = entry(name.toLowerCase(), NodeTypeInterface.IOS, "127.0.0.1:" + device.listen(0), "admin", "secret");
			ni.proxy = proxy;
			String error = controller.connect(new NodeInfo[] { ni }, true, true);
			Node node = controller.nodeManager.getFirstSelectedNode();
			assertTrue(error + printed, node != null && node.loggedIn);

			controller.nodeManager.sendToAllActive("show version");
			String response = node.readFullResponse(10);
			assertTrue(response, response.indexOf(name + " (cli stand-in)") != -1);
		} finally {
			controller.nodeManager.hangupFromSelected();
			device.close();
		}
	}
}
