package garrovo.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.CLIServer;
import garrovo.FrameManager;
import garrovo.GarroVo;
import garrovo.LAFSetup;
import garrovo.MainFrame;
import garrovo.term2.TerminalOutputListener;

import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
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

/**
 * Tools > Collaboration under Xvfb (xvfb-run): the host's tab runs the collaboration server with
 * a password; a second main window joins through the Collaborate dialog and sees the host's
 * output and user list; a plain telnet client joins with ANSI styles; wrong passwords are refused;
 * End Collaboration drops the client. The program is set up behind the licence check, as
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
        s.close();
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

        // the host's output appears in the guest's terminal
        final StringBuffer shown = new StringBuffer();
        guest.controller.term.addTerminalOutputListener(new TerminalOutputListener() {
            public void print(String str) {
                shown.append(str);
            }
        });
        for (int i = 0; i < 40 && shown.indexOf("shared-output-line") == -1; i++) {
            host.controller.collaboration.startResponse();
            host.controller.term.print("shared-output-line\r\n");
            host.controller.collaboration.endResponse();
            Thread.sleep(250);
        }
        assertTrue(shown.indexOf("shared-output-line") != -1);

        guest.controller.collaboration.stopCollaboration();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.controller.collaboration.getClientCount() == 0;
            }
        });
        assertFalse(guest.controller.collaboration.isCollaborationClient());
    }
}
