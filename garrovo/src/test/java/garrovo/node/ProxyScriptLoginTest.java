package garrovo.node;

import static org.junit.Assert.assertTrue;

import garrovo.Controller;

import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Proxies driven by scripts: a proxy script (the node's own script language) and a CLI*script
 * proxy each log in to a workstation (a device stand-in playing a UNIX host), open telnet there
 * to the device, and the node then logs in to the device through it.
 */
public class ProxyScriptLoginTest {

	/** Connects an IOS entry behind the given proxy, whose workstation is given, and runs a command on it. */
	static void loginThrough(Proxy proxy, DeviceStandIn workstation) throws Exception {
		try {
			proxy.addField("host", "127.0.0.1:" + workstation.listen(0));
			proxy.addField("user", "jump");
			proxy.addField("password", "jumppw");
			DeviceTestSupport.loginThrough(proxy, "Edge9");
		} finally {
			workstation.close();
		}
	}

	static DeviceStandIn workstation() {
		return new DeviceStandIn(DeviceStandIn.profile("unix", null), "jump", "jumppw");
	}

	@Test(timeout = 60000)
	public void proxyScript() throws Exception {
		Proxy proxy = new Proxy();
		proxy.method = Proxy.PROXY_SCRIPT;
		proxy.storedProxyScript = "// log in to the workstation, then telnet on\n"
				+ "call \"$host\"\n"
				+ "waitfor \"login:\" 10\n"
				+ "iffound send \"$user\"\n"
				+ "waitfor \"assword:\" 10\n"
				+ "send \"$password\"\n"
				+ "waitfor \"$ \" \"ncorrect\" 10\n"
				+ "iffound \"ncorrect\"\n"
				+ "  fail \"workstation refused $user\"\n"
				+ "endif\n"
				+ "send \"telnet $address\"\n"
				+ "waitfor \"Connected to\" 10\n"
				+ "ifnotfound fail \"no telnet\"\n";
		loginThrough(proxy, workstation());
	}

	@Test(timeout = 60000)
	public void cliScriptProxy() throws Exception {
		Proxy proxy = new Proxy();
		proxy.method = Proxy.PROXY_CLISCRIPT;
		proxy.storedProxyScript = "call(host);\n"
				+ "if (!waitfor('login:', 10)) fail('no login prompt');\n"
				+ "send(user);\n"
				+ "waitfor('assword:', 10);\n"
				+ "send(password);\n"
				+ "if (!waitfor('$ ', 10)) fail('workstation refused ' + user);\n"
				+ "send('telnet ' + address.replace(':', ' '));\n"
				+ "if (!waitfor('Connected to', 10)) fail('no telnet');\n";
		loginThrough(proxy, workstation());
	}

	@Test(timeout = 60000)
	public void proxyScriptFailureIsReported() throws Exception {
		DeviceStandIn ws = workstation();
		Controller controller = DeviceTestSupport.newController();
		try {
			Proxy proxy = new Proxy();
			proxy.method = Proxy.PROXY_SCRIPT;
			proxy.addField("host", "127.0.0.1:" + ws.listen(0));
			proxy.storedProxyScript = "call \"$host\"\nwaitfor \"login:\" 10\nsend \"nobody\"\n"
					+ "waitfor \"assword:\" 10\nsend \"wrong\"\nwaitfor \"$ \" \"ncorrect\" 10\n"
					+ "iffound \"ncorrect\" fail \"workstation refused the login\"\n";
			NodeInfo ni = DeviceTestSupport.entry("edge9", NodeTypeInterface.IOS, "127.0.0.1:1", "admin", "secret");
			ni.proxy = proxy;
			String error = controller.connect(new NodeInfo[] { ni }, true, true);
			assertTrue(error + DeviceTestSupport.printed, (error + DeviceTestSupport.printed).indexOf("workstation refused the login") != -1);
		} finally {
			controller.nodeManager.hangupFromSelected();
			ws.close();
		}
	}
}
