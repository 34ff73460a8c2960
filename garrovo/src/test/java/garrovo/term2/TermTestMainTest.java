package garrovo.term2;


import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * TermTest's main under Xvfb: its terminal window draws a test pattern, then connects over SSH
 * from its Connect dialog to sshd on 127.0.0.1:22 (the account garftp / garftp-pw1 that
 * .ci/services.sh sets up) and runs a command typed into the terminal.
 */
public class TermTestMainTest {

	static Terminal term;

	static String screen() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= term.bottomRow; i++) sb.append(term.getRowText(i)).append('\n');
		return sb.toString();
	}

	static void waitFor(String what, Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!c.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; screen:\n" + screen());
			Thread.sleep(50);
		}
	}

	static Callable<Boolean> onScreen(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return screen().indexOf(text) != -1;
			}
		};
	}

	static <T extends Window> T showing(Class<T> type, String title) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()
					&& (title == null || title.equals(w instanceof Frame ? ((Frame) w).getTitle() : ((JDialog) w).getTitle())))
				return type.cast(w);
		}
		return null;
	}

	static void choose(JFrame frame, String menu, String item) throws Exception {
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			if (!menu.equals(frame.getJMenuBar().getMenu(i).getText())) continue;
			for (final JMenuItem mi : TerminalWindowTest.find(frame.getJMenuBar().getMenu(i).getPopupMenu(), JMenuItem.class)) {
				if (item.equals(mi.getText())) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							mi.doClick(0);
						}
					});
					return;
				}
			}
		}
		throw new AssertionError(menu + " > " + item);
	}

	static void type(final TermArea area, final String keys) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (char c : keys.toCharArray())
					area.keyTyped(new KeyEvent(area, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	@Test(timeout = 120000)
	public void patternThenSshSession() throws Exception {
		Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
		TermTest.main(new String[0]);
		waitFor("the window", new Callable<Boolean>() {
			public Boolean call() {
				return showing(TermTest.class, null) != null;
			}
		});
		final TermTest frame = showing(TermTest.class, null);
		try {
			final TermArea area = TerminalWindowTest.find(frame.getContentPane(), TermArea.class).get(0);
			term = area.getTerminal();

			choose(frame, "Tests", "Graphic Rendition");
			waitFor("the pattern", onScreen("Graphic rendition test pattern:"));
			// the pattern is drawn a part at a time
			waitFor("the pattern's end", onScreen("\nDark background."));

			choose(frame, "Terminal", "Connect...");
			waitFor("the connect dialog", new Callable<Boolean>() {
				public Boolean call() {
					return showing(JDialog.class, "Connect...") != null;
				}
			});
			final JDialog dialog = showing(JDialog.class, "Connect...");
			final List<JTextField> fields = TerminalWindowTest.find(dialog.getContentPane(), JTextField.class);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// address, user name, password
					fields.get(0).setText(System.getProperty("ssh22.host", "127.0.0.1"));
					fields.get(1).setText(System.getProperty("ftp.user", "garftp"));
					fields.get(2).setText(System.getProperty("ftp.password", "garftp-pw1"));
					TerminalWindowTest.button(dialog.getContentPane(), "Connect").doClick(0);
				}
			});
			// a host key seen for the first time is confirmed
			waitFor("the shell", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					final JDialog question = showing(JDialog.class, "SSH");
					if (question != null) {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								TerminalWindowTest.button(question.getContentPane(), "Yes").doClick(0);
							}
						});
					}
					return screen().indexOf("$ ") != -1;
				}
			});
			type(area, "echo termtest-$((6*7))\n");
			waitFor("the answer", onScreen("\ntermtest-42"));
			type(area, "exit\n");
		} finally {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
	}
}
