package garrovo.term2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.MainFrame;
import garrovo.MainWindowTest;
import garrovo.MainOptions;
import garrovo.SearchPanel;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;
import garrovo.node.Proxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * The terminal tab of the main window under Xvfb, started behind the licence check as GarroVo
 * does in script mode and then given its main window: a login through multihop jump hosts (an
 * SSH hop to sshd on 127.0.0.1:22, account garftp / garftp-pw1 from .ci/services.sh, then a
 * telnet hop to a workstation stand-in), and the terminal's own features against an IOS device
 * stand-in: command history popup, autotext, find, and copy and paste (by drag and right-click,
 * or through the right-click menu).
 */
public class TerminalWindowTest {

	static MainFrame frame;
	static final StringBuffer shown = new StringBuffer();

	@BeforeClass
	public static void setUp() throws Exception {
		Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
		frame = MainWindowTest.openMainWindow("-noab", "-log", "terminal-window-test.log", "-script", "none");
		frame.controller.term.addTerminalOutputListener(new TerminalOutputListener() {
			public void print(String str) {
				shown.append(str);
			}
		});
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (frame != null) {
			frame.controller.nodeManager.hangupFromSelected();
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
	}

	static void waitFor(String what, Callable<Boolean> c) throws Exception {
		waitFor(what, 30, c);
	}

	static void waitFor(String what, int seconds, Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!c.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; terminal shows:\n" + shown);
			Thread.sleep(50);
		}
	}

	static void waitForText(final String text, final int from) throws Exception {
		waitFor("\"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return shown.indexOf(text, from) != -1;
			}
		});
	}

	/** Connects the entry the way the connect dialog does and waits until the node is logged in. */
	static void connect(NodeInfo ni) throws Exception {
		frame.controller.nodeManager.hangupFromSelected();
		frame.controller.issueConnect(new NodeInfo[] { ni });
		// each hop of a multihop proxy waits for 10 s of quiet
		waitFor("the login", 90, new Callable<Boolean>() {
			public Boolean call() {
				Node n = frame.controller.nodeManager.getFirstSelectedNode();
				return n != null && n.loggedIn && frame.controller.cli.isPrompting();
			}
		});
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void typeKeys(final String keys) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				for (char c : keys.toCharArray())
					frame.controller.cli.keyTyped(new KeyEvent(frame.controller.cli, KeyEvent.KEY_TYPED,
							System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	/** Types a command line and waits for the text its answer holds. */
	static void command(String line, String answer) throws Exception {
		int from = shown.length();
		typeKeys(line + "\n");
		waitForText(answer, from);
		waitFor("the prompt", new Callable<Boolean>() {
			public Boolean call() {
				return frame.controller.cli.isPrompting();
			}
		});
	}

	static void press(final int keyCode) throws Exception {
		press(keyCode, 0);
	}

	static void press(final int keyCode, final int modifiers) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				frame.controller.cli.keyPressed(new KeyEvent(frame.controller.cli, KeyEvent.KEY_PRESSED,
						System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	static Callable<Boolean> commandIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return frame.controller.cli.getCommand().equals(text);
			}
		};
	}

	static <T> List<T> find(Container root, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) list.add(type.cast(c));
			if (c instanceof Container) list.addAll(find((Container) c, type));
		}
		return list;
	}

	/** The showing components of the type in all windows of the program. */
	static <T extends Component> List<T> showing(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) list.add(type.cast(w));
			for (T c : find(w, type)) if (c.isShowing()) list.add(c);
		}
		return list;
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) if (text.equals(b.getText())) return b;
		throw new AssertionError("no button " + text);
	}

	static JMenuItem menuItem(MenuElement menu, String text) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) return (JMenuItem) e;
			JMenuItem found = menuItem(e, text);
			if (found != null) return found;
		}
		return null;
	}

	static void click(final AbstractButton b) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				b.doClick(0);
			}
		});
	}

	/**
	 * Mouse events on the terminal at character cells of one row, each {id, column}, given on the
	 * event thread at once so a relayout cannot scroll the terminal between them.
	 */
	static void mouse(final int row, final boolean popup, final int[]... events) throws Exception {
		final Field topRowField = TermArea.class.getDeclaredField("topRow");
		topRowField.setAccessible(true);
		final TermArea cli = frame.controller.cli;
		onEdt(new Runnable() {
			public void run() {
				for (int[] ev : events) {
					int x = ev[1] * cli.getCharWidth() + 1;
					int y;
					try {
						y = (row - topRowField.getInt(cli)) * cli.getCharHeight() + cli.getCharHeight() / 2;
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
					MouseEvent e = new MouseEvent(cli, ev[0], System.currentTimeMillis(),
							popup ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, popup,
							popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
					if (ev[0] == MouseEvent.MOUSE_PRESSED) cli.mousePressed(e);
					else if (ev[0] == MouseEvent.MOUSE_DRAGGED) cli.mouseDragged(e);
					else cli.mouseReleased(e);
				}
			}
		});
	}

	/** Right-clicks the terminal and chooses the item of its menu. */
	static void popupChoose(int row, String item) throws Exception {
		mouse(row, true, new int[] {MouseEvent.MOUSE_PRESSED, 2});
		waitFor("the right-click menu", new Callable<Boolean>() {
			public Boolean call() {
				return showing(TermPopupMenu.class).size() == 1;
			}
		});
		TermPopupMenu menu = showing(TermPopupMenu.class).get(0);
		JMenuItem choice = menuItem(menu, item);
		assertTrue(item, choice.isEnabled());
		click(choice);
		onEdt(new Runnable() {
			public void run() {
				for (TermPopupMenu m : showing(TermPopupMenu.class)) m.setVisible(false);
			}
		});
	}

	/** Drags the mouse over the answer line with the text; returns its row. */
	static int drag(String text) throws Exception {
		int row = -1;
		Terminal term = frame.controller.cli.getTerminal();
		for (int i = 0; i < term.bottomRow && row == -1; i++) if (term.getRowText(i).trim().equals(text)) row = i;
		assertTrue(text, row != -1);
		mouse(row, false, new int[] {MouseEvent.MOUSE_PRESSED, 0}, new int[] {MouseEvent.MOUSE_DRAGGED, text.length()},
				new int[] {MouseEvent.MOUSE_RELEASED, text.length()});
		return row;
	}

	static void clearCommand() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				frame.controller.cli.setCommand("");
			}
		});
	}

	@Test(timeout = 150000)
	public void multihopThroughAnSshAndATelnetHop() throws Exception {
		DeviceStandIn workstation = new DeviceStandIn(DeviceStandIn.profile("unix", null), "jump", "jumppw");
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", new String[] {"name=Edge11"}), "admin", "secret");
		try {
			Proxy proxy = new Proxy();
			proxy.method = Proxy.PROXY_MULTIHOP;
			proxy.addField("address1", System.getProperty("ssh22.host", "127.0.0.1") + ":22");
			proxy.addField("user1", System.getProperty("ftp.user", "garftp"));
			proxy.addField("password1", System.getProperty("ftp.password", "garftp-pw1"));
			proxy.addField("address2", "127.0.0.1 " + workstation.listen(0));
			proxy.addField("user2", "jump");
			proxy.addField("password2", "jumppw");
			for (int hop = 3; hop <= 10; hop++) { // the proxy dialog stores all ten hops
				proxy.addField("address" + hop, "");
				proxy.addField("user" + hop, "");
				proxy.addField("password" + hop, "");
			}
			NodeInfo ni = new NodeInfo();
			ni.name = "edge11";
			ni.nodeType = NodeTypeInterface.IOS;
			ni.address = "127.0.0.1:" + device.listen(0);
			ni.user = "admin";
			ni.password = "secret";
			ni.proxy = proxy;
			// new host keys accepted without asking, as the confirm dialog's "don't ask" sets it
			MainOptions.getInstance().getPreferences().putBoolean("sshconfirminitialkeys", false);
			connect(ni);
			command("show version", "Edge11 (cli stand-in)");
		} finally {
			frame.controller.nodeManager.hangupFromSelected();
			device.close();
			workstation.close();
		}
	}

	@Test(timeout = 120000)
	public void historyAutotextFindCopyAndPaste() throws Exception {
		File replies = File.createTempFile("ios-help", ".txt");
		FileWriter w = new FileWriter(replies);
		w.write("== sh?\n  show       Show running system information\n  shutdown   Shut down the system\n");
		w.close();
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli",
				new String[] {"name=Edge12", "replies=" + replies.getPath()}), "admin", "secret");
		try {
			NodeInfo ni = new NodeInfo();
			ni.name = "edge12";
			ni.nodeType = NodeTypeInterface.IOS;
			ni.address = "127.0.0.1:" + device.listen(0);
			ni.user = "admin";
			ni.password = "secret";
			connect(ni);
			command("echo alpha-one", "alpha-one");
			command("echo beta-two", "beta-two");

			// command history: up arrow opens the popup on the last command, then the one before
			final AtomicBoolean popupShown = new AtomicBoolean();
			frame.controller.cli.getHistoryPopup().addComponentListener(new ComponentAdapter() {
				public void componentShown(ComponentEvent e) {
					popupShown.set(true);
				}
			});
			press(KeyEvent.VK_UP);
			waitFor("the history popup", commandIs("echo beta-two"));
			assertTrue("history popup shown", popupShown.get());
			press(KeyEvent.VK_UP);
			waitFor("the earlier command", commandIs("echo alpha-one"));
			press(KeyEvent.VK_ESCAPE);
			clearCommand();

			// autotext: tab asks the device for the words that follow and offers them
			typeKeys("sh\t");
			waitFor("the autotext list", new Callable<Boolean>() {
				public Boolean call() {
					for (JWindow win : showing(JWindow.class))
						if ("Command completion window".equals(win.getName())) return true;
					return false;
				}
			});
			typeKeys("u\n");
			waitFor("the chosen word", commandIs("shutdown"));
			clearCommand();

			// find: Edit > Find... opens the find bar below the terminal
			click(menuItem(frame.getJMenuBar(), "Find..."));
			SearchPanel search = find(frame.getContentPane(), SearchPanel.class).get(0);
			JTextField field = find(search, JTextField.class).get(0);
			JLabel status = find(search, JLabel.class).get(1);
			field.setText("BETA-two");
			click(button(search, "Next"));
			assertEquals("", status.getText());
			click(button(search, "Match case"));
			click(button(search, "Next"));
			assertEquals("Not found", status.getText());
			click(button(search, "Close"));
			assertTrue("find bar closed", find(frame.getContentPane(), SearchPanel.class).isEmpty());

			// copy and paste: a drag copies at once and a right-click pastes (the default)
			int row = drag("alpha-one");
			assertEquals("alpha-one", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
			mouse(row, true, new int[] {MouseEvent.MOUSE_PRESSED, 2});
			waitFor("the pasted text", commandIs("alpha-one"));
			clearCommand();
			// without automatic copy the right-click menu offers Copy and Paste
			MainOptions.getInstance().autoCopyText = false;
			try {
				row = drag("beta-two");
				popupChoose(row, "Copy");
				assertEquals("beta-two", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
				popupChoose(row, "Paste");
				waitFor("the pasted text", commandIs("beta-two"));
				clearCommand();
			} finally {
				MainOptions.getInstance().autoCopyText = true;
			}
			// shift+left selects the end of a command wrapped over several rows; delete removes just that
			String wrapped = "echo " + new String(new char[300]).replace('\0', 'w') + "yz";
			typeKeys(wrapped);
			press(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
			press(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
			typeKeys("\u007f");
			waitFor("the selection deleted", commandIs(wrapped.substring(0, wrapped.length() - 2)));
			clearCommand();
		} finally {
			frame.controller.nodeManager.hangupFromSelected();
			device.close();
			replies.delete();
		}
	}
}
