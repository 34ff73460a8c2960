package garrovo.node;

import static org.junit.Assert.assertTrue;

import garrovo.AddressBook;
import garrovo.Controller;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Audit: with a syslog server set on the address book, logins, critical
 * commands and logouts reach a UDP receiver on loopback as RFC 3164 messages.
 */
public class NodeLoggerTest {

	static String receive(DatagramSocket socket) throws Exception {
		byte[] buf = new byte[1024];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		socket.receive(p);
		return new String(p.getData(), 0, p.getLength(), "UTF-8");
	}

	@Test(timeout = 60000)
	public void loginCriticalCommandAndLogoutReachSyslog() throws Exception {
		DatagramSocket syslog = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		syslog.setSoTimeout(10000);
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", null), "admin", "secret");
		Controller controller = DeviceTestSupport.newController();
		try {
			NodeInfo ni = DeviceTestSupport.entry("sw1", NodeTypeInterface.IOS,
					"127.0.0.1:" + device.listen(0), "admin", "secret");
			ni.book = new AddressBook();
			ni.book.nodeLogger = new NodeLogger("127.0.0.1", syslog.getLocalPort());
			ni.book.nodeLogger.addCriticalVerb("reload");
			controller.connect(new NodeInfo[] { ni }, true, true);

			String login = receive(syslog);
			assertTrue(login, login.matches("<14>[A-Z][a-z][a-z] [ 0-9]\\d \\d\\d:\\d\\d:\\d\\d GarroVo: \\[INFO\\]: User .* logged into sw1 \\(127\\.0\\.0\\.1:\\d+\\)"));

			DeviceTestSupport.command(controller, "show version", controller.nodeManager.getFirstSelectedNode());
			controller.nodeManager.sendToAllActive("reload");
			String critical = receive(syslog);
			assertTrue(critical, critical.endsWith("issued critical command on sw1 (" + ni.address + "): reload"));

			controller.nodeManager.logoutFromAll();
			String logout = receive(syslog);
			assertTrue(logout, logout.endsWith("logged out from sw1 (" + ni.address + ")"));
		} finally {
			controller.nodeManager.hangupFromSelected();
			device.close();
			syslog.close();
		}
	}
}
