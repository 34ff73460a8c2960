package garrovo.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.CLIServer;
import garrovo.FrameManager;
import garrovo.GarroVo;
import garrovo.LAFSetup;
import garrovo.MainFrame;
import garrovo.hyperlink.Hyperlink;
import garrovo.node.DeviceTestSupport;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;
import garrovo.term2.Terminal;
import garrovo.term2.TerminalOutputListener;

import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import cliserver.CLIServerStandIn;
import standin.device.DeviceStandIn;

/**
 * Tools > Collaboration under Xvfb (xvfb-run): the host's tab runs the collaboration server with
 * a password; a second main window joins through the Collaborate dialog and sees the host's
 * output and user list, clicks a hyperlink the host printed (the host runs it on its device) and
 * follows the host's watch; a plain telnet client joins with ANSI styles; wrong passwords are
 * refused; End Collaboration drops the client. The program is set up behind the licence check, as
 * GarroVo(args) does in script mode, and then given its main windows.
 */
public class CollaborationJobTest {

    static GarroVo garrovo;
    static MainFrame host, guest;
    static int port;
    static CLIServerStandIn cliServer;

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
        long end = System.currentTimeMillis() + 20000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        garrovo = new GarroVo(new String[] {"-noab", "-log", "collab-test.log", "-script", "none"});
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
        // the host announces its server to the configured CLI servers
        cliServer = new CLIServerStandIn(0, "", "cs-pw");
        cliServer.start();
        garrovo.options.cliServers.add(new CLIServer("directory", "127.0.0.1", cliServer.getPort(), "cs-pw"));
        host = openMainWindow();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.isServerRunning();
            }
        });
        // the second window is the joining instance; it runs no server of its own
        garrovo.options.localServerEnabled = false;
        guest = openMainWindow();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (cliServer != null)
            cliServer.stop();
        if (host != null) {
            host.controller.collaboration.stopServer();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    host.dispose();
                    guest.dispose();
                }
            });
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

    /** Joins through the Collaborate dialog as the guest's user would. */
    private static CollaborateDialog join(String password) throws Exception {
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
        set(d.get(), "password", password);
        Field f = CollaborateDialog.class.getDeclaredField("connectButton");
        f.setAccessible(true);
        final JButton connect = (JButton) f.get(d.get());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                connect.setEnabled(true);
                connect.doClick();
            }
        });
        // the dialog closes on success and offers Connect again on failure
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !d.get().isShowing() || connect.isEnabled();
            }
        });
        return d.get();
    }

    /**
     * Joins with the right password: the host counts the guest and the guest gets the user list.
     * Returns once the guest's thread relays the host's terminal and the host's join notice (a
     * response of its own) is over, so the host's next response does not interleave with it.
     */
    private static void joinAndWaitForRelay() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.cli.isPrompting();
            }
        });
        final StringBuffer hostShown = new StringBuffer();
        TerminalOutputListener notice = new TerminalOutputListener() {
            public void print(String str) {
                hostShown.append(str);
            }
        };
        host.controller.term.addTerminalOutputListener(notice);
        Field f = Terminal.class.getDeclaredField("terminalOutputListeners");
        f.setAccessible(true);
        final Vector<?> listeners = (Vector<?>) f.get(host.controller.term);
        final int before = listeners.size();
        join("letmein");
        assertTrue(guest.controller.collaboration.isCollaborationClient());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.getClientCount() == 1;
            }
        });
        // the guest receives the user list with the host and itself
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CollabUser[] users = guest.controller.collaboration.userList;
                if (users == null)
                    return false;
                String names = "";
                for (CollabUser u : users)
                    if (u != null)
                        names += u.username + ",";
                return names.indexOf("host,") != -1 && names.indexOf("guest,") != -1;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listeners.size() > before && hostShown.indexOf("has joined the session") != -1
                    && !host.controller.collaboration.responseInProgress;
            }
        });
        host.controller.term.removeTerminalOutputListener(notice);
    }

    /** The host prints text as a response of its own. */
    private static void hostPrints(String text) {
        host.controller.collaboration.startResponse();
        host.controller.term.print(text);
        host.controller.collaboration.endResponse();
    }

    private static String readUntil(InputStream in, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        int c;
        try {
            while (sb.indexOf(text) == -1 && (c = in.read()) != -1)
                sb.append((char) c);
        } catch (java.net.SocketTimeoutException e) {
            throw new AssertionError("no \"" + text + "\" in: " + sb);
        }
        return sb.toString();
    }

    private static Socket telnet(String user, String password) throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        s.setSoTimeout(15000);
        readUntil(s.getInputStream(), "Username: ");
        OutputStream out = s.getOutputStream();
        out.write((user + "\r").getBytes());
        out.flush();
        readUntil(s.getInputStream(), "Password: ");
        out.write((password + "\r").getBytes());
        out.flush();
        return s;
    }

    @Test(timeout = 60000)
    public void serverIsAnnouncedToCLIServers() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cliServer.getCollaborationServers().size() == 1;
            }
        });
        String[] entry = (String[]) cliServer.getCollaborationServers().get(0);
        assertEquals("host", entry[0]);
        assertEquals(String.valueOf(port), entry[2]);
        // the Collaborate dialog offers the announced server
        ServerDetail[] offered = ((CLIServer) garrovo.options.cliServers.get(0)).getCollaborationServerList();
        assertEquals(1, offered.length);
        assertEquals(port, offered[0].port.intValue());
    }

    @Test(timeout = 120000)
    public void telnetClientWithPassword() throws Exception {
        Socket bad = telnet("eve", "guess");
        assertTrue(readUntil(bad.getInputStream(), "incorrect.").endsWith("Password incorrect."));
        bad.close();

        Socket s = telnet("tess", "letmein");
        InputStream in = s.getInputStream();
        assertTrue(readUntil(in, "Collaboration started.").endsWith("Collaboration started."));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.getClientCount() == 1;
            }
        });
        assertEquals("tess", host.controller.collaboration.getClientName(0));

        // the host's styled output reaches the telnet client as ANSI sequences (the client's
        // thread hooks into the host's terminal shortly after joining, so the line is repeated
        // until it arrives)
        s.setSoTimeout(500);
        String seen = "";
        for (int i = 0; i < 30 && seen.indexOf("plain") == -1; i++) {
            host.controller.collaboration.startResponse();
            host.controller.term.print("\u0004\u0004marker-bold\u0004\u0001 plain\r\n");
            host.controller.collaboration.endResponse();
            try {
                seen = readUntil(in, "plain");
            } catch (AssertionError notYet) {
            }
        }
        assertTrue(seen, seen.indexOf("\033[1mmarker-bold\033[m plain") != -1);

        // a second client keeps getting the host's output after the first one leaves
        Socket s2 = telnet("tom", "letmein");
        InputStream in2 = s2.getInputStream();
        readUntil(in2, "Collaboration started.");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.getClientCount() == 2;
            }
        });
        s.close();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.getClientCount() == 1;
            }
        });
        s2.setSoTimeout(500);
        seen = "";
        for (int i = 0; i < 30 && seen.indexOf("after-first-left") == -1; i++) {
            hostPrints("after-first-left\r\n");
            try {
                seen = readUntil(in2, "after-first-left");
            } catch (AssertionError notYet) {
            }
        }
        assertTrue(seen, seen.indexOf("after-first-left") != -1);
        s2.close();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.getClientCount() == 0;
            }
        });
    }

    @Test(timeout = 120000)
    public void secondInstanceJoinsAndEnds() throws Exception {
        join("wrong");
        assertFalse(guest.controller.collaboration.isCollaborationClient());

        joinAndWaitForRelay();

        // the host's output appears in the guest's terminal
        final StringBuffer shown = new StringBuffer();
        guest.controller.term.addTerminalOutputListener(new TerminalOutputListener() {
            public void print(String str) {
                shown.append(str);
            }
        });
        hostPrints("shared-output-line\r\n");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown.indexOf("shared-output-line") != -1;
            }
        });

        guest.controller.collaboration.stopCollaboration();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.getClientCount() == 0;
            }
        });
        assertFalse(guest.controller.collaboration.isCollaborationClient());
    }

    @Test(timeout = 60000)
    public void joinEndsWhenTheServerHangsUp() throws Exception {
        // a server that closes the connection before it starts object mode
        final ServerSocket hangup = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    hangup.accept().close();
                } catch (Exception e) {
                }
            }
        }.start();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                guest.collaborateDialog = new CollaborateDialog(guest, false);
            }
        });
        try {
            assertFalse(guest.controller.collaboration.connectToServer("127.0.0.1", String.valueOf(hangup.getLocalPort()), "letmein"));
            assertFalse(guest.controller.collaboration.isCollaborationClient());
        } finally {
            hangup.close();
        }
    }

    /** A value that records being read back from a stream. */
    static class Probe implements Serializable {
        static volatile boolean read;

        private void readObject(ObjectInputStream in) throws Exception {
            in.defaultReadObject();
            read = true;
        }
    }

    /** A list holding a Probe: a value that no collaboration message holds. */
    private static void sendList(OutputStream stream) throws Exception {
        ArrayList<Probe> list = new ArrayList<Probe>();
        list.add(new Probe());
        ObjectOutputStream out = new ObjectOutputStream(stream);
        out.writeObject(list);
        out.flush();
    }

    @Test(timeout = 60000)
    public void hostReadsOnlyCollaborationObjects() throws Exception {
        Probe.read = false;
        Socket s = new Socket("127.0.0.1", port);
        s.setSoTimeout(15000);
        readUntil(s.getInputStream(), "Username: ");
        s.getOutputStream().write("~ObjectMode\r".getBytes());
        readUntil(s.getInputStream(), "ObjectMode STARTING");
        sendList(s.getOutputStream());
        // the host hangs up once it is done with the list
        try {
            while (s.getInputStream().read() != -1);
        } catch (SocketTimeoutException e) {
        }
        s.close();
        assertFalse(Probe.read);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.getClientCount() == 0;
            }
        });
    }

    @Test(timeout = 60000)
    public void guestReadsOnlyCollaborationObjects() throws Exception {
        Probe.read = false;
        // a server that answers the join with the list
        final ServerSocket server = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    s.getOutputStream().write("Username: ".getBytes());
                    readUntil(s.getInputStream(), "~ObjectMode\r");
                    s.getOutputStream().write("ObjectMode STARTING".getBytes());
                    sendList(s.getOutputStream());
                } catch (Exception e) {
                }
            }
        }.start();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                guest.collaborateDialog = new CollaborateDialog(guest, false);
            }
        });
        try {
            assertFalse(guest.controller.collaboration.connectToServer("127.0.0.1", String.valueOf(server.getLocalPort()), "letmein"));
            assertFalse(Probe.read);
        } finally {
            server.close();
        }
    }

    /** The guest's link to the host's echo command (the start banner has links of its own), or null. */
    private static Hyperlink guestLink() {
        for (int row = 0; row < 300; row++)
            for (int col = 0; col < 80; col++) {
                Hyperlink h = guest.controller.term.hyperlinks.getHyperlink(row, col);
                if (h != null && String.valueOf(h.reference).trim().equals("echo clicked-by-guest"))
                    return h;
            }
        return null;
    }

    @Test(timeout = 120000)
    public void guestFollowsHostsHyperlinkAndWatch() throws Exception {
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", null), "admin", "secret");
        final StringBuffer hostShown = new StringBuffer();
        TerminalOutputListener hostOutput = new TerminalOutputListener() {
            public void print(String str) {
                hostShown.append(str);
            }
        };
        host.controller.term.addTerminalOutputListener(hostOutput);
        try {
            host.controller.connect(new NodeInfo[] {DeviceTestSupport.entry("dev1", NodeTypeInterface.IOS, "127.0.0.1:" + device.listen(0), "admin", "secret")}, true, true);
            joinAndWaitForRelay();
            // the mark-up becomes a link on the guest, whose response is over before the click
            hostPrints("link \u0004\u0003<href=\"echo clicked-by-guest\" autorun>run it\u0004\u0001\r\n");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return guestLink() != null && !guest.controller.collaboration.responseInProgress && guest.controller.cli.isPrompting();
                }
            });
            final Hyperlink link = guestLink();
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
        } finally {
            host.controller.term.removeTerminalOutputListener(hostOutput);
            host.options.getPreferences().remove("watchchanging");
            guest.controller.collaboration.stopCollaboration();
            host.controller.nodeManager.hangupFromSelected();
            device.close();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.getClientCount() == 0;
            }
        });
    }
}
