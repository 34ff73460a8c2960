package garrovo.node;

import static org.junit.Assert.assertTrue;

import garrovo.Controller;

import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Proxies over SSH, through sshd on 127.0.0.1:22122 with the account garftp / garftp-pw1
 * (.ci/services.sh): an SSH jump host, whose shell runs Debian's telnet client to the device,
 * and an SSH tunnel to the device's port.
 */
public class ProxySshLoginTest {

	static final String SSHD = System.getProperty("sshd.address", "127.0.0.1:22122");
	static final String USER = System.getProperty("ftp.user", "garftp");
	static final String PASSWORD = System.getProperty("ftp.password", "garftp-pw1");

	/** Connects an IOS entry behind the proxy and runs a command on it. */
	static void loginThrough(Proxy proxy, String name) throws Exception {
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", new String[] {"name=" + name}), "admin", "secret");
		Controller controller = DeviceTestSupport.newController();
		try {
			NodeInfo ni = DeviceTestSupport.entry(name.toLowerCase(), NodeTypeInterface.IOS,
					"127.0.0.1:" + device.listen(0), "admin", "secret");
			ni.proxy = proxy;
			String error = controller.connect(new NodeInfo[] { ni }, true, true);
			Node node = controller.nodeManager.getFirstSelectedNode();
			assertTrue(error + DeviceTestSupport.printed, node != null && node.loggedIn);

			controller.nodeManager.sendToAllActive("show version");
			String response = node.readFullResponse(10);
			assertTrue(response, response.indexOf(name + " (cli stand-in)") != -1);
		} finally {
			controller.nodeManager.hangupFromSelected();
			device.close();
		}
	}

	@Test(timeout = 90000)
	public void sshJumpHost() throws Exception {
		Proxy proxy = new Proxy();
		proxy.method = Proxy.PROXY_SSH;
		proxy.addField("address", SSHD);
		proxy.addField("user", USER);
		proxy.addField("password", PASSWORD);
		loginThrough(proxy, "Edge21");
	}

	@Test(timeout = 90000)
	public void sshTunnel() throws Exception {
		Proxy proxy = new Proxy();
		proxy.method = Proxy.PROXY_SSHTUNNEL;
		proxy.addField("host", SSHD);
		proxy.addField("hostuser", USER);
		proxy.addField("hostpassword", PASSWORD);
		loginThrough(proxy, "Edge22");
	}
}
