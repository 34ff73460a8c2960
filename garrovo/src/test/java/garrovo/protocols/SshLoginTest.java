package garrovo.protocols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.GarroVo;
import garrovo.MainOptions;
import garrovo.node.DeviceTestSupport;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;
import garrovo.node.Peribit;
import garrovo.node.UNIX;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * SSH: a UNIX node logs in over SSH to Debian's sshd (started here on a
 * loopback port with its own configuration) with a key the program made
 * (MainOptions.generateNewSSHKey), runs a command in the real shell and
 * logs out; and an SSH-only device class logs in to the device stand-in
 * that sshd runs for the key.  The test sshd keeps OpenSSH's default ciphers.
 */
public class SshLoginTest {

	File dir;
	Process sshd;
	int port;
	String keyName;

	@Before
	public void startSshd() throws Exception {
		Assume.assumeTrue("needs Debian's openssh-server", new File("/usr/sbin/sshd").canExecute());
		Controller c = DeviceTestSupport.newController();
		dir = Files.createTempDirectory(new File(".").toPath(), "sshd").toFile().getAbsoluteFile();
		keyName = MainOptions.prefsUser + "_ssh_test";
		assertTrue(MainOptions.getInstance().generateNewSSHKey(keyName, 2, 2048, "test") != null);
		Files.copy(new File(MainOptions.workingDirectory, keyName + ".pub").toPath(), new File(dir, "authorized_keys").toPath());
		run("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", new File(dir, "host_key").getPath());
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		FileWriter w = new FileWriter(new File(dir, "sshd_config"));
		w.write("Port " + port + "\nListenAddress 127.0.0.1\nHostKey " + dir + "/host_key\n"
				+ "PidFile " + dir + "/sshd.pid\nAuthorizedKeysFile " + dir + "/authorized_keys\n"
				+ "StrictModes no\nUsePAM no\nPasswordAuthentication no\nKbdInteractiveAuthentication no\n"
				+ "PermitRootLogin yes\n");
		w.close();
		sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", dir + "/sshd_config")
				.redirectErrorStream(true).redirectOutput(new File(dir, "sshd.log")).start();
		for (int i = 0; i < 50; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		p.waitFor();
	}

	@After
	public void stopSshd() throws Exception {
		if (sshd != null) sshd.destroy();
		if (sshd != null) sshd.waitFor();
		new File(MainOptions.workingDirectory, keyName + ".ppk").delete();
		new File(MainOptions.workingDirectory, keyName + ".pub").delete();
		if (dir != null) deleteTree(dir);
	}

	static void deleteTree(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) deleteTree(files[i]);
		f.delete();
	}

	@Test(timeout = 90000)
	public void unixNodeLogsInWithAKey() throws Exception {
		Controller controller = DeviceTestSupport.newController();
		NodeInfo ni = DeviceTestSupport.entry("sshhost", NodeTypeInterface.UNIX, "127.0.0.1:" + port,
				System.getProperty("user.name"), "");
		ni.bool1 = true; // SSH
		controller.connect(new NodeInfo[] { ni }, true, true);
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(new String(Files.readAllBytes(new File(dir, "sshd.log").toPath())), node instanceof UNIX && node.loggedIn);

		String response = DeviceTestSupport.command(controller, "echo ssh-$((6*7))", node)[0];
		assertTrue(response, response.indexOf("ssh-42") != -1);
		controller.nodeManager.logoutFromAll();
	}

	@Test(timeout = 90000)
	public void aChangedHostKeyIsRefusedWhenNobodyCanConfirm() throws Exception {
		run("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", new File(dir, "old_key").getPath());
		String old = new String(Files.readAllBytes(new File(dir, "old_key.pub").toPath()), "UTF-8");
		String line = "[127.0.0.1]:" + port + " " + old.substring(0, old.lastIndexOf(' ')) + "\n";
		File known = new File(dir, "known_hosts");
		Files.write(known.toPath(), line.getBytes("UTF-8"));
		String saved = GarroVo.sshKnownHostsFilename;
		GarroVo.sshKnownHostsFilename = known.getPath();
		try {
			Controller controller = DeviceTestSupport.newController();
			NodeInfo ni = DeviceTestSupport.entry("changed", NodeTypeInterface.UNIX, "127.0.0.1:" + port,
					System.getProperty("user.name"), "");
			ni.bool1 = true; // SSH
			controller.connect(new NodeInfo[] { ni }, true, true);
			Node node = controller.nodeManager.getFirstSelectedNode();
			assertTrue(node == null || !node.loggedIn);
			assertEquals(line, new String(Files.readAllBytes(known.toPath()), "UTF-8"));
			controller.nodeManager.logoutFromAll();
		} finally {
			GarroVo.sshKnownHostsFilename = saved;
		}
	}

	@Test(timeout = 90000)
	public void deviceStandInBehindSshd() throws Exception {
		// sshd runs the device stand-in for this key (ForceCommand-style command= option)
		String pub = new String(Files.readAllBytes(new File(dir, "authorized_keys").toPath()), "UTF-8");
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		FileWriter w = new FileWriter(new File(dir, "authorized_keys"));
		w.write("command=\"" + java + " -cp " + System.getProperty("java.class.path")
				+ " standin.device.DeviceStandIn stdio - cli admin secret name=Wan9\" " + pub);
		w.close();
		Controller controller = DeviceTestSupport.newController();
		NodeInfo ni = DeviceTestSupport.entry("wan9", NodeTypeInterface.PERIBIT, "127.0.0.1:" + port,
				System.getProperty("user.name"), "");
		controller.connect(new NodeInfo[] { ni }, true, true);
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(node instanceof Peribit && node.loggedIn);

		controller.nodeManager.sendToAllActive("show version");
		String response = node.readFullResponse(10);
		assertTrue(response, response.indexOf("Wan9 (cli stand-in)") != -1);
		controller.nodeManager.logoutFromAll();
	}
}
