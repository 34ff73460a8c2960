package garrovo.node;

import org.junit.Test;

/**
 * Proxies over SSH, through sshd on 127.0.0.1:22122 with the account garftp / garftp-pw1
 * (.ci/services.sh): an SSH jump host, whose shell runs Debian's telnet client to the device,
 * and an SSH tunnel to the device's port.
 */
public class ProxySshLoginTest {

	static final String SSHD = System.getProperty("sshd.address", "127.0.0.1:22122");
	static final String USER = System.getProperty("ftp.user", "garftp");
	static final String PASSWORD = System.getProperty("ftp.password", "garftp-pw1");

	@Test(timeout = 90000)
	public void sshJumpHost() throws Exception {
		Proxy proxy = new Proxy();
		proxy.method = Proxy.PROXY_SSH;
		proxy.addField("address", SSHD);
		proxy.addField("user", USER);
		proxy.addField("password", PASSWORD);
		DeviceTestSupport.loginThrough(proxy, "Edge21");
	}

	@Test(timeout = 90000)
	public void sshTunnel() throws Exception {
		Proxy proxy = new Proxy();
		proxy.method = Proxy.PROXY_SSHTUNNEL;
		proxy.addField("host", SSHD);
		proxy.addField("hostuser", USER);
		proxy.addField("hostpassword", PASSWORD);
		DeviceTestSupport.loginThrough(proxy, "Edge22");
	}
}
