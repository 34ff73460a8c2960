package garrovo.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.Controller;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Telnet logins through the program's own path (Controller.connect, which
 * adds the node to the NodeManager and runs its staged login) against the
 * device stand-in playing each device type's prompts.
 */
public class DeviceLoginTest {

	DeviceStandIn device;
	Controller controller;

	String start(String profile, String... texts) throws Exception {
		device = new DeviceStandIn(DeviceStandIn.profile(profile, texts), "admin", "secret");
		return "127.0.0.1:" + device.listen(0);
	}

	DeviceStandIn second;

	@After
	public void stop() {
		if (controller != null) controller.nodeManager.hangupFromSelected();
		if (device != null) device.close();
		if (second != null) second.close();
	}

	/** Connects one node, returning the error text ("" when all went well). */
	String connect(NodeInfo ni) {
		controller = DeviceTestSupport.newController();
		String error = controller.connect(new NodeInfo[] { ni }, true, true);
		return error == null ? "" : error;
	}

	@Test(timeout = 60000)
	public void unixLoginCommandAndLogout() throws Exception {
		String address = start("unix");
		connect(DeviceTestSupport.entry("host1", NodeTypeInterface.UNIX, address, "admin", "secret"));
		assertTrue(controller.nodeManager.isConnected("host1"));
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(node instanceof UNIX);
		assertTrue(node.loggedIn);

		// each response holds its own command's output: nothing of the login's
		// exec ... PS1= step is left over to shift them
		String response = DeviceTestSupport.command(controller, "show version", node)[0];
		assertTrue(response, response.indexOf("(unix stand-in)") != -1);
		response = DeviceTestSupport.command(controller, "etasdate", node)[0];
		assertTrue(response, response.matches("(?s).*\\d\\d/\\d\\d/\\d{4}.*") && response.indexOf("stand-in") == -1);

		controller.nodeManager.logoutFromAll();
		assertFalse(node.loggedIn);
		assertFalse(controller.nodeManager.isConnected("host1"));
	}

	@Test(timeout = 60000)
	public void plainTelnetLogoutClosesTheSession() throws Exception {
		controller = DeviceTestSupport.newController();
		controller.parsingScript = true; // keeps the node's prompt, as the rlogin test does
		controller.connect(new NodeInfo[] { DeviceTestSupport.entry("pt1", NodeTypeInterface.TELNET, start("unix"), "admin", "secret") }, true, true);
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(node instanceof PlainTelnet && node.loggedIn);
		controller.nodeManager.logoutFromAll();
		assertTrue(node.getConnection() == null);
	}

	@Test(timeout = 60000)
	public void gwcLoginEndingInABarePrompt() throws Exception {
		// a GWC that answers the user, the password and the last return with no line breaks
		final java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try {
					java.net.Socket s = server.accept();
					String[] lines = { "admin", "secret", "" }, replies = { "Password:", "Telnet session ready!", "GWC>" };
					StringBuilder line = new StringBuilder();
					for (int i = 0, c; i < lines.length && (c = s.getInputStream().read()) != -1;) {
						if (c != '\r' && c != '\n') {
							line.append((char) c);
						} else {
							if (line.toString().equals(lines[i])) s.getOutputStream().write(replies[i++].getBytes("US-ASCII"));
							line.setLength(0);
						}
					}
					while (s.getInputStream().read() != -1) ;
					s.close();
				} catch (IOException e) {
				}
			}
		}.start();
		try {
			connect(DeviceTestSupport.entry("gwc1", NodeTypeInterface.SUCCGWC, "127.0.0.1:" + server.getLocalPort(), "admin", "secret"));
			Node node = controller.nodeManager.getFirstSelectedNode();
			assertTrue(DeviceTestSupport.printed.toString(), node instanceof SuccessionGWC && node.loggedIn);
		} finally {
			server.close();
		}
	}

	@Test(timeout = 60000)
	public void wrongPasswordIsReported() throws Exception {
		String address = start("unix");
		String error = connect(DeviceTestSupport.entry("host2", NodeTypeInterface.UNIX, address, "admin", "wrong"));
		assertFalse(controller.nodeManager.isConnected("host2"));
		assertTrue(error, error.indexOf("Invalid login") != -1);
	}

	@Test(timeout = 60000)
	public void cliDeviceReachesItsPrompt() throws Exception {
		String address = start("cli", "name=Router1", "prompt=Router1#");
		connect(DeviceTestSupport.entry("router1", NodeTypeInterface.IOS, address, "admin", "secret"));
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(node instanceof IOS);
		assertTrue(node.loggedIn);
		assertTrue(DeviceTestSupport.command(controller, "show version", node)[0].indexOf("Router1 (cli stand-in)") != -1);
	}

	@Test(timeout = 60000)
	public void tl1DeviceActivatesTheUser() throws Exception {
		String address = start("tl1", "name=OM3K-1");
		connect(DeviceTestSupport.entry("om1", NodeTypeInterface.OM3000, address, "admin", "secret"));
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(node instanceof OPTeraMetro3000);
		assertTrue(node.loggedIn);
		assertTrue(((TL1Node) node).userActivated);
		assertEquals(12, ((TL1Node) node).softwareVersion);
	}

	@Test(timeout = 60000)
	public void meridianLoginAndRefusal() throws Exception {
		String address = start("meridian1");
		connect(DeviceTestSupport.entry("m1", NodeTypeInterface.MERIDIAN1, address, "admin", "secret"));
		assertTrue(controller.nodeManager.getFirstSelectedNode() instanceof Meridian1);
		assertTrue(controller.nodeManager.getFirstSelectedNode().loggedIn);
		controller.nodeManager.hangupFromSelected();

		String error = connect(DeviceTestSupport.entry("m2", NodeTypeInterface.MERIDIAN1, address, "admin", "bad"));
		assertFalse(controller.nodeManager.isConnected("m2"));
		assertTrue(error, error.indexOf("Invalid login") != -1);
	}

	@Test(timeout = 60000)
	public void sendToSeveralNodesWithHiddenStrings() throws Exception {
		String address1 = start("cli", "name=Left");
		second = new DeviceStandIn(DeviceStandIn.profile("cli", new String[] {"name=Right"}), "admin", "secret");
		String address2 = "127.0.0.1:" + second.listen(0);
		controller = DeviceTestSupport.newController();
		controller.connect(new NodeInfo[] {
				DeviceTestSupport.entry("left", NodeTypeInterface.IOS, address1, "admin", "secret"),
				DeviceTestSupport.entry("right", NodeTypeInterface.IOS, address2, "admin", "secret") }, true, true);
		assertEquals(2, controller.nodeManager.getSelectedNodeCount());

		controller.nodeManager.hideString("s3cr3t");
		Node first = controller.nodeManager.firstNode;
		for (String response : DeviceTestSupport.command(controller, "echo key s3cr3t", first, first.nextNode)) {
			assertTrue(response, response.indexOf("key ******") != -1);
			assertFalse(response, response.indexOf("s3cr3t") != -1);
		}
	}

	@Test(timeout = 60000)
	public void connectFromTheTabCommandLine() throws Exception {
		String address = start("unix");
		controller = DeviceTestSupport.newController();
		controller.parseCommand("connect -u admin -p secret -t UNIX " + address);
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(DeviceTestSupport.printed.toString(), node instanceof UNIX && node.loggedIn);
	}

	@Test(timeout = 60000)
	public void rawSessionLogPerNode() throws Exception {
		String address = start("cli", "name=Logged1");
		controller = DeviceTestSupport.newController();
		File dir = java.nio.file.Files.createTempDirectory(new File(".").toPath(), "nodelogs").toFile();
		try {
			controller.nodeManager.logNodesToFile(0, dir.getPath(), "raw.log");
			controller.connect(new NodeInfo[] { DeviceTestSupport.entry("logged1", NodeTypeInterface.IOS, address, "admin", "secret") }, true, true);
			DeviceTestSupport.command(controller, "show version", controller.nodeManager.getFirstSelectedNode());
			controller.nodeManager.hangupFromSelected();
			File[] logs = dir.listFiles();
			assertEquals(1, logs.length);
			assertTrue(logs[0].getName(), logs[0].getName().matches("raw\\.\\d{6}\\.logged1(\\.\\d+)?\\.log"));
			String text = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "ISO-8859-1");
			assertTrue(text, text.indexOf("Logged1 (cli stand-in)") != -1);
		} finally {
			File[] logs = dir.listFiles();
			for (int i = 0; logs != null && i < logs.length; i++) logs[i].delete();
			dir.delete();
		}
	}

	@Test(timeout = 60000)
	public void hicapAnswersTheSuChallenge() throws Exception {
		String address = start("cli", "name=HC1", "userPrompt=login: ", "banner=Press return to continue");
		connect(DeviceTestSupport.entry("hc1", NodeTypeInterface.HICAP, address, "admin", "secret"));
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(node instanceof HiCap && node.loggedIn);
		// the node answers the challenge while it reads the response up to "Password:";
		// once granted, the device's prompt ends in "#"
		DeviceTestSupport.command(controller, "su", node);
		DeviceTestSupport.command(controller, "echo done", node);
		assertEquals("HC1#", node.lastDetectedPrompt);
	}

	@Test(timeout = 60000)
	public void userLevelLoginsOfHdxAndItg() throws Exception {
		// HDX without the internal licence stays at ">"; ITG answers a lowercase "login:"
		String address = start("cli", "userPrompt=login: ");
		connect(DeviceTestSupport.entry("hdx1", NodeTypeInterface.HDXNNCLI, address, "admin", "secret"));
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(DeviceTestSupport.printed.toString(), node instanceof HDXNNCLI && node.loggedIn);
		controller.nodeManager.hangupFromSelected();
		connect(DeviceTestSupport.entry("itg1", NodeTypeInterface.ITG, address, "admin", "secret"));
		node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(DeviceTestSupport.printed.toString(), node instanceof ITG && node.loggedIn);
	}

	@Test
	public void bufferedListenerKeepsUnreadBytes() throws Exception {
		// filled past its limit before anything is read
		BufferedInputStreamListener in = new BufferedInputStreamListener(4);
		for (char c : "abcdefghij".toCharArray()) in.charReceived(c);
		byte[] b = new byte[16];
		assertEquals("abcdefghij", new String(b, 0, in.read(b, 0, b.length), "US-ASCII"));
		// filled while half of it has been read
		in = new BufferedInputStreamListener(4);
		in.bufferReceived("abc".getBytes("US-ASCII"), 0, 3);
		in.read(b, 0, 2);
		in.bufferReceived("de".getBytes("US-ASCII"), 0, 2);
		assertEquals("cde", new String(b, 0, in.read(b, 0, b.length), "US-ASCII"));
		// a chunk larger than the room left behind a mark
		in = new BufferedInputStreamListener(4);
		in.bufferReceived("abc".getBytes("US-ASCII"), 0, 3);
		in.read(b, 0, 2);
		in.mark(8);
		in.bufferReceived("defg".getBytes("US-ASCII"), 0, 4);
		in.reset();
		assertEquals("cdefg", new String(b, 0, in.read(b, 0, b.length), "US-ASCII"));
	}

	@Test(timeout = 60000)
	public void nncliHelpWithABlankLineStillGivesChoices() throws Exception {
		File replies = File.createTempFile("nncli", ".txt");
		replies.deleteOnExit();
		java.nio.file.Files.write(replies.toPath(), "== show ?\n  version  Version\n   \n  clock  Time\n".getBytes());
		String address = start("cli", "userPrompt=login: ", "replies=" + replies.getPath());
		connect(DeviceTestSupport.entry("nn1", NodeTypeInterface.NNCLI, address, "admin", "secret"));
		final garrovo.AutotextPanel panel = new garrovo.AutotextPanel();
		java.util.concurrent.FutureTask<Object> choices = new java.util.concurrent.FutureTask<Object>(new Runnable() {
			public void run() {
				controller.getAutotextChoices(panel, "show ");
			}
		}, null);
		controller.invokeLater(choices);
		choices.get(30, java.util.concurrent.TimeUnit.SECONDS);
		panel.finish();
		assertEquals(2, panel.getChoiceCount());
	}
}
