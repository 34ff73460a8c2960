package garrovo.node;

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
		try {
			Proxy proxy = new Proxy();
			proxy.method = Proxy.WORKSTATION_TELNET;
			proxy.addField("address", "127.0.0.1:" + workstation.listen(0));
			proxy.addField("user", "jump");
			proxy.addField("password", "jumppw");
			DeviceTestSupport.loginThrough(proxy, "Edge7");
		} finally {
			workstation.close();
		}
	}
}
