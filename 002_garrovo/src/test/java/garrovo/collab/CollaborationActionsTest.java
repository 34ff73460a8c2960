package garrovo.collab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import garrovo.FrameManager;
import garrovo.GarroVo;
import garrovo.LAFSetup;
import garrovo.MainFrame;
import garrovo.hyperlink.Hyperlink;
import garrovo.node.DeviceTestSupport;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;
import garrovo.term2.TerminalOutputListener;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Under Xvfb: a second main window joins the host's collaboration through the Collaborate dialog
 * (as in CollaborationJobTest); the host is connected to the device stand-in. The hyperlink mark-up
 * in the host's output reaches the guest as a link whose click has the host issue its command, and
 * a watch the host runs starts watch mode on the guest with the watch output relayed, and its stop
 * ends it there.
 */
public class CollaborationActionsTest {

    static GarroVo garrovo;
    static MainFrame host, guest;
    static int port;

    static MainFrame openMainWindow() throws Exception {
        final AtomicReference<MainFrame> f = new AtomicReference<MainFrame>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                f.set(new MainFrame(garrovo));
                f.get().setVisible(true);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.get().frameReady && f.get().isShowing();
            }
        });
        return f.get();
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    private static void set(Object o, String name, final String text) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        final Object field = f.get(o);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (field instanceof JComboBox)
                    ((JComboBox) field).setSelectedItem(text);
                else
                    ((JTextComponent) field).setText(text);
            }
        });
    }

    private static void join() throws Exception {
        final AtomicReference<CollaborateDialog> d = new AtomicReference<CollaborateDialog>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d.set(guest.collaborateDialog = new CollaborateDialog(guest, false));
                d.get().setVisible(true);
            }
        });
        set(d.get(), "yourNameField", "guest");
        set(d.get(), "addressField", "127.0.0.1");
        set(d.get(), "portField", String.valueOf(port));
        set(d.get(), "password", "letmein");
        Field f = CollaborateDialog.class.getDeclaredField("connectButton");
        f.setAccessible(true);
        final JButton connect = (JButton) f.get(d.get());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                connect.setEnabled(true);
                connect.doClick();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.getClientCount() == 1;
            }
        });
        // the join is complete when the guest has the user list with the host and itself
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CollabUser[] users = guest.controller.collaboration.userList;
                String names = "";
                for (int i = 0; users != null && i < users.length; i++)
                    if (users[i] != null)
                        names += users[i].username + ",";
                return names.indexOf("host,") != -1 && names.indexOf("guest,") != -1;
            }
        });
        Thread.sleep(1000);
    }

    /** The first link in the guest's terminal, or null. */
    private static Hyperlink guestLink() {
        for (int row = 0; row < 300; row++) {
            Hyperlink h = guest.controller.term.hyperlinks.getHyperlink(row, 7);
            if (h != null)
                return h;
        }
        return null;
    }

    @Test(timeout = 180000)
    public void guestSeesHyperlinkAndWatchOfHost() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        garrovo = new GarroVo(new String[] {"-noab", "-log", "collab-actions.log", "-script", "none"});
        garrovo.options.runBatchJobAndQuit = false;
        FrameManager.guiMode = true;
        garrovo.options.setGuiMode(true);
        LAFSetup.lafSetup();
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        garrovo.options.collaborationServerPort = port;
        garrovo.options.collaborationPasswordMode = true;
        garrovo.options.collaborationPassword = "letmein";
        garrovo.options.collaborationIdentification = "host";
        garrovo.options.localServerEnabled = true;
        // the repeated lines below would stop at a More prompt
        garrovo.options.morePromptsEnabled = false;
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", null), "admin", "secret");
        try {
            host = openMainWindow();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return host.controller.collaboration.isServerRunning();
                }
            });
            garrovo.options.localServerEnabled = false;
            guest = openMainWindow();
            String address = "127.0.0.1:" + device.listen(0);
            host.controller.connect(new NodeInfo[] {DeviceTestSupport.entry("dev1", NodeTypeInterface.IOS, address, "admin", "secret")}, true, true);
            join();
            final StringBuffer hostShown = new StringBuffer();
            host.controller.term.addTerminalOutputListener(new TerminalOutputListener() {
                public void print(String str) {
                    hostShown.append(str);
                }
            });

            // the hyperlink mark-up in the host's output becomes a link in the guest's terminal
            // (repeated until the guest's thread has hooked into the host's terminal)
            for (int i = 0; i < 40 && guestLink() == null; i++) {
                host.controller.collaboration.startResponse();
                host.controller.term.print("link \u0004\u0003<href=\"echo clicked-by-guest\" autorun>run it\u0004\u0001\r\n");
                host.controller.collaboration.endResponse();
                Thread.sleep(250);
            }
            final Hyperlink link = guestLink();
            assertNotNull("no link on the guest", link);
            assertTrue(link.autorun);
            // clicking it on the guest has the host issue the command on its device
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    guest.controller.cli.fireHyperlinkClicked(link);
                }
            });
            // (the device's reply, besides the link's and the command's own text)
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return hostShown.toString().replace("echo clicked-by-guest", "").indexOf("clicked-by-guest") != -1;
                }
            });

            // a watch the host runs starts watch mode on the guest and relays its output
            final StringBuffer guestShown = new StringBuffer();
            host.options.getPreferences().putBoolean("watchchanging", false);
            host.controller.issueCommand("watch show version");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return guest.controller.watching && guest.controller.watchGraphPanel != null;
                }
            });
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // on the Swing thread, after the guest has switched to the watch terminal
                    guest.controller.term.addTerminalOutputListener(new TerminalOutputListener() {
                        public void print(String str) {
                            guestShown.append(str);
                        }
                    });
                }
            });
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return guestShown.indexOf("stand-in), up since") != -1;
                }
            });
            host.stopWatch();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !guest.controller.watching && !host.controller.watching;
                }
            });
            assertFalse(guest.controller.watching);
        } finally {
            if (host != null) {
                host.options.getPreferences().remove("watchchanging");
                if (guest != null)
                    guest.controller.collaboration.stopCollaboration();
                host.controller.nodeManager.hangupFromSelected();
                host.controller.collaboration.stopServer();
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        host.dispose();
                        if (guest != null)
                            guest.dispose();
                    }
                });
            }
            device.close();
        }
    }
}
