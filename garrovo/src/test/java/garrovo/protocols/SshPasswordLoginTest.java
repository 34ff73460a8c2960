package garrovo.protocols;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.node.DeviceTestSupport;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

/**
 * SSH logins of a UNIX node with a password: against the sshd that CI runs on
 * 127.0.0.1:22122 for the account garftp (.ci/services.sh), where a wrong
 * password is reported; and by keyboard-interactive against an sshd started
 * here that offers no other method.
 */
public class SshPasswordLoginTest {

	static NodeInfo sshEntry(String name, String address, String password) {
		NodeInfo ni = DeviceTestSupport.entry(name, NodeTypeInterface.UNIX, address, "garftp", password);
		ni.bool1 = true; // SSH
		return ni;
	}

	/** Logs in, runs a command in the shell and logs out. */
	static void loginAndCommand(String address) throws Exception {
		Controller controller = DeviceTestSupport.newController();
		String error = controller.connect(new NodeInfo[] { sshEntry("pw", address, "garftp-pw1") }, true, true);
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(error, node != null && node.loggedIn);
		controller.nodeManager.sendToAllActive("id -un");
		String response = node.readFullResponse(10);
		assertTrue(response, response.indexOf("garftp") != -1);
		controller.nodeManager.logoutFromAll();
	}

	@Test(timeout = 90000)
	public void passwordLoginAndWrongPassword() throws Exception {
		loginAndCommand("127.0.0.1:22122");

		Controller controller = DeviceTestSupport.newController();
		String error = controller.connect(new NodeInfo[] { sshEntry("badpw", "127.0.0.1:22122", "wrong") }, true, true);
		assertFalse(controller.nodeManager.isConnected("badpw"));
		// jsch offers the same password until sshd gives up: "Too many authentication failures"
		assertTrue(error, error != null && error.toLowerCase().matches("(?s).*auth.*fail.*"));
	}

	@Test(timeout = 90000)
	public void keyboardInteractiveLogin() throws Exception {
		File dir = Files.createTempDirectory(new File(".").toPath(), "sshd").toFile().getAbsoluteFile();
		Process sshd = null;
		try {
			new ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", dir + "/host_key").start().waitFor();
			ServerSocket s = new ServerSocket(0);
			int port = s.getLocalPort();
			s.close();
			FileWriter w = new FileWriter(new File(dir, "sshd_config"));
			w.write("Port " + port + "\nListenAddress 127.0.0.1\nHostKey " + dir + "/host_key\nPidFile " + dir + "/sshd.pid\n"
					+ "UsePAM yes\nPasswordAuthentication no\nPubkeyAuthentication no\nKbdInteractiveAuthentication yes\n"
					+ "AllowUsers garftp\n");
			w.close();
			sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", dir + "/sshd_config")
					.redirectErrorStream(true).redirectOutput(new File(dir, "sshd.log")).start();
			for (int i = 0; i < 50; i++) {
				try {
					new Socket("127.0.0.1", port).close();
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			loginAndCommand("127.0.0.1:" + port);
		} finally {
			if (sshd != null) sshd.destroy();
			if (sshd != null) sshd.waitFor();
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) files[i].delete();
			dir.delete();
		}
	}

	/** Optional parameters left out of a plain map: their setters get null or keep their defaults. */
	@Test
	public void optionalParametersLeftOut() throws Exception {
		HashMap<String, Object[]> parms = new HashMap<String, Object[]>();
		parms.put("host", new Object[] { "127.0.0.1" });
		parms.put("user_name", new Object[] { "garftp" });
		ConnectionHelper helper = new ConnectionHelper(ConnectionHelper.SSH2);
		helper.setConnectionParameters(parms);
		assertTrue(helper.getConnection() != null);
	}
}
