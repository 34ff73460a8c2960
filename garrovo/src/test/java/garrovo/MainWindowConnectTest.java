package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.node.DeviceTestSupport;
import garrovo.node.Node;
import garrovo.node.UNIX;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * GarroVo's -connect and -connectssh: the start (behind the licence check as MainWindowTest
 * does) opens a tab per node given, logged in over telnet to the device stand-in and over SSH to
 * the sshd that CI runs on 127.0.0.1:22122 (account garftp), whose new host key is accepted.
 */
public class MainWindowConnectTest {

    @Test(timeout = 120000)
    public void connectAndConnectSshOpenATabPerNode() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", new String[] {"name=Edge9"}), "admin", "secret");
        try {
            String address = "127.0.0.1:" + device.listen(0);
            java.util.prefs.Preferences.userRoot().node("garrovo").removeNode();
            final MainFrame frame = MainWindowTest.openMainWindow("-connect", address, "admin", "secret", "IOS",
                    "-connectssh", "127.0.0.1:22122", "garftp", "garftp-pw1", "UNIX", "-log", "connect-test.log", "-script", "none");
            MainWindowTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // sshd's host key is new to these settings: it is accepted as a user does
                    for (Window w : Window.getWindows()) {
                        if (!(w instanceof ConfirmDialog) || !w.isShowing()) continue;
                        for (final JButton b : MainWindowTest.find(((ConfirmDialog) w).getContentPane(), JButton.class)) {
                            if (b.isShowing() && "Yes".equals(b.getText())) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        b.doClick(0);
                                    }
                                });
                            }
                        }
                    }
                    if (frame.controllerManager.size() != 2) return false;
                    for (int i = 0; i < 2; i++) {
                        Node node = ((Controller) frame.controllerManager.get(i)).nodeManager.getFirstSelectedNode();
                        if (node == null || !node.loggedIn) return false;
                    }
                    return true;
                }
            });
            Controller tab = (Controller) frame.controllerManager.get(0);
            Node telnet = tab.nodeManager.getFirstSelectedNode();
            Node ssh = ((Controller) frame.controllerManager.get(1)).nodeManager.getFirstSelectedNode();
            if (telnet instanceof UNIX) {
                Node t = telnet;
                telnet = ssh;
                ssh = t;
                tab = (Controller) frame.controllerManager.get(1);
            }
            assertEquals(address, telnet.address);
            assertTrue(ssh instanceof UNIX);
            assertEquals("127.0.0.1:22122", ssh.address);
            String response = DeviceTestSupport.command(tab, "show version", telnet)[0];
            assertTrue(response, response.indexOf("Edge9 (cli stand-in)") != -1);
        } finally {
            device.close();
        }
    }
}
