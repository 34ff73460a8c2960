package garrovo.protocols;

import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.MainOptions;
import garrovo.node.DeviceTestSupport;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Serial with a modem: a socat pseudo-terminal pair stands for the cable;
 * the program opens one end through gnu.io (nrjavaserial, told the port by
 * gnu.io.rxtx.SerialPorts), dials with AT / ATDT, and talks to the device
 * stand-in on the other end.
 */
public class SerialLoginTest {

	Process socat;
	File dir;
	DeviceStandIn device;
	Controller controller;

	@Before
	public void startCable() throws Exception {
		Assume.assumeTrue("needs socat", new File("/usr/bin/socat").canExecute());
		controller = DeviceTestSupport.newController();
		dir = Files.createTempDirectory(new File(".").toPath(), "serial").toFile().getAbsoluteFile();
		socat = new ProcessBuilder("/usr/bin/socat", "pty,raw,echo=0,link=" + dir + "/local",
				"pty,raw,echo=0,link=" + dir + "/remote").start();
		for (int i = 0; i < 50 && !new File(dir, "remote").exists(); i++) Thread.sleep(100);
		String local = new File(dir, "local").toPath().toRealPath().toString();
		System.setProperty("gnu.io.rxtx.SerialPorts", local);
		device = new DeviceStandIn(DeviceStandIn.profile("unix", new String[] {"userPrompt=", "passwordPrompt="}),
				"admin", "secret");
		device.serveSerial(new File(dir, "remote").toPath().toRealPath().toString());
		MainOptions.prefsNode.put("modemport", local);
	}

	@After
	public void stopCable() throws Exception {
		if (socat != null) socat.destroy();
		if (socat != null) socat.waitFor();
		if (dir != null) SshLoginTest.deleteTree(dir);
	}

	@Test(timeout = 60000)
	public void modemDialsAndTheDeviceAnswers() throws Exception {
		NodeInfo ni = DeviceTestSupport.entry("modem1", NodeTypeInterface.UNIX, "", "admin", "secret");
		ni.connectType = NodeInfo.CONNECT_MODEM;
		ni.phonenumber = "5551234";
		ni.serialSpeed = "9600";
		ni.serialSettings = "8-N-1";
		String error = controller.connect(new NodeInfo[] { ni }, true, true);
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(error, node != null && node.loggedIn);

		controller.nodeManager.sendToAllActive("echo over the line");
		assertTrue(node.waitfor("over the line\r\n", 10));
		controller.nodeManager.hangupFromSelected();
	}

	@Test(timeout = 60000)
	public void callserialTypedInATabOpensADevicePath() throws Exception {
		Controller tab = DeviceTestSupport.tab();
		tab.issueCommand("callserial -port " + System.getProperty("gnu.io.rxtx.SerialPorts"));
		DeviceTestSupport.type(tab, "ATDT5551234", "$ ");
		DeviceTestSupport.type(tab, "echo typed in a tab", "\ntyped in a tab");
	}

	@Test(timeout = 60000)
	public void aModemThatDoesNotAnswerLeavesThePortClosed() throws Exception {
		// a second cable with nothing on its far end
		Process quiet = new ProcessBuilder("/usr/bin/socat", "pty,raw,echo=0,link=" + dir + "/quiet",
				"pty,raw,echo=0,link=" + dir + "/far").start();
		try {
			for (int i = 0; i < 50 && !new File(dir, "far").exists(); i++) Thread.sleep(100);
			String port = new File(dir, "quiet").toPath().toRealPath().toString();
			System.setProperty("gnu.io.rxtx.SerialPorts", port);
			Controller tab = DeviceTestSupport.tab();
			int from = DeviceTestSupport.shown.length();
			tab.issueCommand("callserial -port " + port + " -phone 5551234");
			for (long end = System.currentTimeMillis() + 20000; DeviceTestSupport.shown.indexOf("No response from local modem.", from) == -1; Thread.sleep(50))
				assertTrue(DeviceTestSupport.shown.substring(from), System.currentTimeMillis() < end);
			for (long end = System.currentTimeMillis() + 10000; tab.isConnected(); Thread.sleep(50))
				assertTrue("the port is still open", System.currentTimeMillis() < end);
		} finally {
			quiet.destroy();
			quiet.waitFor();
		}
	}
}
