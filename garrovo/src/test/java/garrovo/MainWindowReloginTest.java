package garrovo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.node.DeviceTestSupport;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;
import garrovo.term2.TerminalOutputListener;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * File > Relogin... in a main window (started behind the licence check as MainWindowTest does)
 * whose tab is logged in to the device stand-in: the node is logged out and in again with the
 * account given in the dialog; "relogin user password" typed with a wrong password loses it.
 */
public class MainWindowReloginTest {

    @Test(timeout = 120000)
    public void reloginLogsTheTabsNodesInAgain() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", java.awt.GraphicsEnvironment.isHeadless());
        final MainFrame frame = MainWindowTest.openMainWindow();
        final StringBuffer shown = new StringBuffer();
        frame.controller.term.addTerminalOutputListener(new TerminalOutputListener() {
            public void print(String str) {
                shown.append(str);
            }
        });
        final AtomicInteger completed = new AtomicInteger();
        frame.controller.addControllerListener(new AbstractControllerListener() {
            public void commandComplete(Controller c) {
                completed.incrementAndGet();
            }
        });
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", null), "admin", "secret");
        try {
            String address = "127.0.0.1:" + device.listen(0);
            frame.controller.connect(new NodeInfo[] { DeviceTestSupport.entry("dev1", NodeTypeInterface.IOS, address, "admin", "secret") }, true, true);
            final Node node = frame.controller.nodeManager.getFirstSelectedNode();
            assertTrue(node.loggedIn);
            MainWindowTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return MainWindowTest.findItem(frame.getJMenuBar(), "Relogin...").isEnabled();
                }
            });

            completed.set(0);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MainWindowTest.findItem(frame.getJMenuBar(), "Relogin...").doClick(0);
                }
            });
            final AtomicReference<UserPasswordDialog> dialog = new AtomicReference<UserPasswordDialog>();
            MainWindowTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof UserPasswordDialog && w.isShowing()) dialog.set((UserPasswordDialog) w);
                    }
                    return dialog.get() != null;
                }
            });
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    MainWindowTest.find(dialog.get().getContentPane(), JTextField.class).get(0).setText("admin");
                    MainWindowTest.find(dialog.get().getContentPane(), JPasswordField.class).get(0).setText("secret");
                    for (AbstractButton b : MainWindowTest.find(dialog.get().getContentPane(), AbstractButton.class)) {
                        if ("OK".equals(b.getText())) b.doClick(0);
                    }
                }
            });
            for (long end = System.currentTimeMillis() + 60000; completed.get() == 0; Thread.sleep(50)) {
                assertTrue("relogin timed out: " + shown + "|" + dialog.get().isShowing(), System.currentTimeMillis() < end);
            }
            assertTrue(shown.toString(), shown.indexOf("Logging in as admin...") != -1);
            assertTrue(frame.controller.nodeManager.errorString, node.loggedIn);
            frame.controller.nodeManager.sendToAllActive("show version");
            assertTrue(node.readFullResponse(10).indexOf("(cli stand-in)") != -1);
            assertFalse(shown.toString(), shown.indexOf("This account will not be used") != -1);

            // the account given is the one used: a wrong password loses the node
            frame.controller.issueCommandAndWait("relogin admin wrong");
            assertFalse(node.loggedIn);
            assertTrue(shown.toString(), shown.indexOf("This account will not be used for future connections.") != -1);
        } finally {
            frame.controller.nodeManager.hangupFromSelected();
            device.close();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        }
    }
}
