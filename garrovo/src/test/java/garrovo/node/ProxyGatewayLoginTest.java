package garrovo.node;

import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Proxies through a gateway (a device stand-in of the gateway profile): the
 * user@host proxy, whose gateway takes "user@device" at its login prompt and
 * connects on, and the gateway workstation, whose gateway asks for the
 * workstation's host name before its own login; the node then logs in to the
 * workstation and telnets from there to the device.
 */
public class ProxyGatewayLoginTest {

	@Test(timeout = 60000)
	public void userAtHost() throws Exception {
		DeviceStandIn gateway = new DeviceStandIn(DeviceStandIn.profile("gateway", new String[] {"hostPrompt="}), "gw", "gwpw");
		try {
			Proxy proxy = new Proxy();
			proxy.method = Proxy.PROXY_USERATHOST;
			proxy.addField("gateway", "127.0.0.1:" + gateway.listen(0));
			proxy.addField("user", "gw");
			proxy.addField("password", "gwpw");
			DeviceTestSupport.loginThrough(proxy, "Edge31");
		} finally {
			gateway.close();
		}
	}

	@Test(timeout = 60000)
	public void gatewayWorkstation() throws Exception {
		DeviceStandIn gateway = new DeviceStandIn(DeviceStandIn.profile("gateway", null), "gw", "gwpw");
		DeviceStandIn workstation = new DeviceStandIn(DeviceStandIn.profile("unix", null), "jump", "jumppw");
		try {
			Proxy proxy = new Proxy();
			proxy.method = Proxy.PROXY_GATEWAY_WS;
			proxy.addField("gateway", "127.0.0.1:" + gateway.listen(0));
			proxy.addField("gwuser", "gw");
			proxy.addField("gwpassword", "gwpw");
			proxy.addField("workstation", "127.0.0.1:" + workstation.listen(0));
			proxy.addField("wsuser", "jump");
			proxy.addField("wspassword", "jumppw");
			DeviceTestSupport.loginThrough(proxy, "Edge32");
		} finally {
			workstation.close();
			gateway.close();
		}
	}
}
