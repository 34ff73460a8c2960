package garrovo.node;

import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.FrameManager;
import garrovo.GarroVo;
import garrovo.MainWindowTest;
import garrovo.term2.TerminalOutputListener;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Assume;

import standin.device.DeviceStandIn;

/**
 * Sets the program up headless, behind the licence check, the way GarroVo
 * does in script mode, and gives each test a Controller (a terminal tab
 * without a window) to connect nodes from.
 */
public class DeviceTestSupport {

	static GarroVo garrovo;

	/** Text the program printed to the user (login messages, errors). */
	public static final StringBuffer printed = new StringBuffer();

	public static synchronized Controller newController() {
		if (garrovo == null) {
			// script mode clears the shared GUI flag; other tests in this JVM keep theirs
			boolean guiMode = FrameManager.guiMode;
			garrovo = new GarroVo(new String[] {"-noab", "-log", "node-test.log", "-script", "none"});
			garrovo.options.runBatchJobAndQuit = false;
			FrameManager.guiMode = guiMode;
		}
		return new Controller(garrovo, new ResponsePrinter() {
			public void print(String s) {
				printed.append(s);
			}

			public void println(String s) {
				printed.append(s).append('\n');
			}
		});
	}

	/** An address-book entry of the given node type. */
	public static NodeInfo entry(String name, int type, String address, String user, String password) {
		NodeInfo ni = new NodeInfo();
		ni.name = name;
		ni.nodeType = type;
		ni.address = address;
		ni.user = user;
		ni.password = password;
		return ni;
	}

	/**
	 * Connects an IOS entry (a device stand-in named name) behind the proxy and runs a command on
	 * it.
	 */
	public static void loginThrough(Proxy proxy, String name) throws Exception {
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", new String[] {"name=" + name}), "admin", "secret");
		Controller controller = newController();
		try {
			NodeInfo ni = entry(name.toLowerCase(), NodeTypeInterface.IOS, "127.0.0.1:" + device.listen(0), "admin", "secret");
			ni.proxy = proxy;
			String error = controller.connect(new NodeInfo[] { ni }, true, true);
			Node node = controller.nodeManager.getFirstSelectedNode();
			assertTrue(error + printed, node != null && node.loggedIn);

			String response = command(controller, "show version", node)[0];
			assertTrue(response, response.indexOf(name + " (cli stand-in)") != -1);
		} finally {
			controller.nodeManager.hangupFromSelected();
			device.close();
		}
	}

	/**
	 * Sends a command to the tab's selected nodes and reads the given nodes' answers, on the tab's
	 * own thread as a typed command is: that thread also reads what an idle node prints, and a
	 * second reader would take part of an answer.
	 */
	public static String[] command(final Controller tab, final String command, final Node... nodes) throws Exception {
		FutureTask<String[]> answers = new FutureTask<String[]>(new Callable<String[]>() {
			public String[] call() throws Exception {
				tab.nodeManager.sendToAllActive(command);
				String[] responses = new String[nodes.length];
				for (int i = 0; i < nodes.length; i++)
					responses[i] = nodes[i].readFullResponse(10);
				return responses;
			}
		});
		tab.invokeLater(answers);
		return answers.get(60, TimeUnit.SECONDS);
	}

	/** What the tab that tab() opened has shown. */
	public static final StringBuffer shown = new StringBuffer();

	/** Opens the main window (under xvfb) and returns its tab. */
	public static Controller tab() throws Exception {
		Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
		Controller c = MainWindowTest.openMainWindow("-noab", "-log", "tab-test.log", "-script", "none").controller;
		c.term.addTerminalOutputListener(new TerminalOutputListener() {
			public void print(String s) {
				shown.append(s);
			}
		});
		return c;
	}

	/** Once the tab's session is open, types a line into it as the user would and waits for text to be shown. */
	public static void type(final Controller tab, final String line, String text) throws Exception {
		int from = shown.length();
		for (long end = System.currentTimeMillis() + 20000; !tab.isConnected(); Thread.sleep(50))
			assertTrue("no session; the tab shows:\n" + shown, System.currentTimeMillis() < end);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (char c : (line + "\n").toCharArray())
					tab.cli.keyTyped(new KeyEvent(tab.cli, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
		for (long end = System.currentTimeMillis() + 20000; shown.indexOf(text, from) == -1; Thread.sleep(50))
			assertTrue("no \"" + text + "\"; the tab shows:\n" + shown, System.currentTimeMillis() < end);
	}
}
