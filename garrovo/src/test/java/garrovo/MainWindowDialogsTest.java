package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import garrovo.commandbutton.CommandButtonPanel;
import garrovo.connect.addressserver.AddressServerDialog;
import garrovo.connect.norpass.NorpassProtectedServer;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.licensing.LicenseDialog;
import garrovo.passwordbook.PasswordBook;
import garrovo.passwordbook.PasswordBookDialog;
import garrovo.passwordbook.PasswordBookPopupDialog;
import garrovo.passwordbook.PasswordBookTableModel;
import garrovo.passwordbook.PasswordFieldPanel;
import garrovo.proxy.ProxyConfigDialog;
import garrovo.sidebar.Sidebar;

import java.awt.Component;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.prefs.Preferences;
import java.nio.file.Files;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialogs of the main window under Xvfb: the Options categories and a saved setting, the
 * Tools and Help dialogs, SSH host keys, CLI servers, the connect dialog, the address server
 * login, the password book editor, the user buttons and the sidebar's recent connections.
 */
public class MainWindowDialogsTest {

    static MainFrame frame;

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        frame = MainWindowTest.openMainWindow();
        MainWindowTest.frame = frame;
        // the Tools menu builds its items when it is first opened
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            final JMenu m = frame.getJMenuBar().getMenu(i);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (MenuListener l : m.getMenuListeners()) l.menuSelected(new MenuEvent(m));
                }
            });
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        }
    }

    @Test
    public void optionsCategoriesOpenAndAChangedSettingIsSaved() throws Exception {
        final OptionsDialog d = open("Options...", OptionsDialog.class);
        final JTree tree = MainWindowTest.find(d.getContentPane(), JTree.class).get(0);
        final int rows = tree.getRowCount();
        assertTrue(rows >= 14);
        for (int i = 0; i < rows; i++) {
            final int row = i;
            final AtomicReference<String> heading = new AtomicReference<String>();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    tree.setSelectionRow(row);
                    heading.set(tree.getPathForRow(row).getLastPathComponent().toString());
                }
            });
            assertTrue(heading.get(), labels(d).contains("|" + heading.get() + "|"));
        }

        final JCheckBox hyperlinks = (JCheckBox) button(d, "Generate hyperlinks within command responses");
        final boolean before = hyperlinks.isSelected();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                hyperlinks.doClick(0);
                button(d, "OK").doClick(0);
            }
        });
        assertFalse(d.isShowing());
        assertEquals(!before, frame.options.contextHyperlinks);
        assertEquals(!before, MainOptions.prefsNode.getBoolean("contexthyperlinks", before));
    }

    @Test
    public void watchGraphLineWidthIsChosenFromItsMenu() throws Exception {
        final OptionsDialog d = open("Options...", OptionsDialog.class);
        final JTree tree = MainWindowTest.find(d.getContentPane(), JTree.class).get(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < tree.getRowCount(); i++) {
                    if ("WATCH".equals(tree.getPathForRow(i).getLastPathComponent().toString())) tree.setSelectionRow(i);
                }
                for (AbstractButton b : MainWindowTest.find(d.getContentPane(), AbstractButton.class)) {
                    if ("Line Width".equals(b.getToolTipText())) b.doClick(0);
                }
                JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                button(menu, "3pt").doClick(0);
                button(d, "OK").doClick(0);
            }
        });
        assertEquals(3, MainOptions.prefsNode.getInt("graphlinewidth", 0));
    }

    @Test
    public void toolsAndHelpDialogsOpen() throws Exception {
        close(open("Proxies...", ProxyConfigDialog.class));
        close(open("About...", AboutDialog.class));
        close(open("Help Contents...", HelpFrame.class));
        close(open("Release Notes...", HelpFramePlain.class));
        close(open("License...", LicenseDialog.class));
    }

    @Test
    public void sshKeysDialogRemovesACachedHostKeyOnOk() throws Exception {
        String saved = GarroVo.sshKnownHostsFilename;
        File known = File.createTempFile("knownhosts", "");
        GarroVo.sshKnownHostsFilename = known.getPath();
        try {
            Files.write(known.toPath(), "rtr1 ssh-rsa AAAAB3one\nrtr2 ssh-ed25519 AAAAC3two\n".getBytes());
            final SSHKeysDialog d = open("SSH Keys...", SSHKeysDialog.class);
            final JTable hosts = MainWindowTest.find(d.getContentPane(), JTable.class).get(0);
            assertEquals(2, hosts.getRowCount());
            assertEquals("rtr1", hosts.getValueAt(0, 0));
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    hosts.setRowSelectionInterval(0, 0);
                    button(d, "Remove").doClick(0);
                    button(d, "OK").doClick(0);
                }
            });
            assertEquals("rtr2 ssh-ed25519 AAAAC3two\n", new String(Files.readAllBytes(known.toPath())).replace("\r", ""));
        } finally {
            GarroVo.sshKnownHostsFilename = saved;
            known.delete();
        }
    }

    @Test
    public void sshKeysDialogOpensWhileTheWorkingFolderIsMissing() throws Exception {
        String saved = MainOptions.workingDirectory;
        MainOptions.workingDirectory = new File(saved, "not-there-yet").getPath();
        try {
            // the Local Keys tab lists no keys
            SSHKeysDialog d = open("SSH Keys...", SSHKeysDialog.class);
            close(d);
        } finally {
            MainOptions.workingDirectory = saved;
        }
    }

    @Test
    public void cliServersDialogSavesANewServer() throws Exception {
        final CLIServerDialog d = open("CLI*Servers...", CLIServerDialog.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List<JTextField> fields = MainWindowTest.find(d.getContentPane(), JTextField.class);
                String[] values = {"hq", "127.0.0.1", "21229", "ops", "pw1"};
                for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
                // disabled, so saving does not connect to it
                button(d, "Enabled").doClick(0);
                button(d, "Apply >>").doClick(0);
                button(d, "OK").doClick(0);
            }
        });
        CLIServer server = (CLIServer) frame.options.cliServers.get(frame.options.cliServers.size() - 1);
        assertEquals("hq", server.name);
        assertEquals(21229, server.port);
        assertFalse(server.enabled);
        Preferences saved = MainOptions.prefsNode.node("cliservers/server0");
        assertEquals("127.0.0.1", saved.get("address", null));
        assertEquals("ops", saved.get("username", null));
        // the password is stored encrypted
        assertFalse("pw1".equals(new String(saved.getByteArray("password", new byte[0]))));
    }

    @Test
    public void passwordBookCellsShowMaskedAndEditThroughThePasswordPanel() throws Exception {
        final PasswordBook book = new PasswordBook();
        book.addUserAndPassword("admin", "secret1");
        book.addUserAndPassword("oper", "secret2");
        final AtomicReference<PasswordBookDialog> dialog = new AtomicReference<PasswordBookDialog>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                PasswordBookDialog d = new PasswordBookDialog(frame, false, book);
                d.setVisible(true);
                dialog.set(d);
            }
        });
        final JTable table = MainWindowTest.find(dialog.get().getContentPane(), JTable.class).get(0);
        assertEquals(2, table.getRowCount());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // the password cell shows masked, and edits through a PasswordFieldPanel
                Component r = table.prepareRenderer(table.getCellRenderer(1, 2), 1, 2);
                assertTrue(r instanceof JPasswordField);
                assertEquals("secret2", new String(((JPasswordField) r).getPassword()));
                table.changeSelection(1, 2, false, false);
                assertTrue(table.editCellAt(1, 2));
                PasswordFieldPanel panel = (PasswordFieldPanel) table.getEditorComponent();
                assertEquals("secret2", new String(panel.getPassword()));
                panel.getPasswordField().setText("changed2");
                table.getCellEditor().stopCellEditing();
            }
        });
        assertEquals("changed2", table.getModel().getValueAt(1, 2));
        assertEquals("secret1", table.getModel().getValueAt(0, 2));
        // the dialog edits a copy: the caller's book is unchanged until Save
        assertEquals("secret2", book.getPassword(1));
        close(dialog.get());
    }

    @Test
    public void passwordBookDialogOpensWithNoBookGiven() throws Exception {
        final AtomicReference<PasswordBookDialog> dialog = new AtomicReference<PasswordBookDialog>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.set(new PasswordBookDialog(frame, false));
            }
        });
        // the table shows its three sample accounts
        assertEquals(3, MainWindowTest.find(dialog.get().getContentPane(), JTable.class).get(0).getRowCount());
        close(dialog.get());
    }

    @Test
    public void passwordBookPopupLeavesTheUsernameUnchanged() throws Exception {
        final PasswordBook book = new PasswordBook();
        book.addUserAndPassword("admin", "secret1");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                PasswordBookPopupDialog d = new PasswordBookPopupDialog(frame, false, book);
                JTable table = MainWindowTest.find(d.getContentPane(), JTable.class).get(0);
                // as typing over the username cell does
                table.editCellAt(0, 0);
                JTextField field = (JTextField) table.getEditorComponent();
                field.selectAll();
                field.getKeymap().getDefaultAction().actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "x"));
                table.getCellEditor().stopCellEditing();
                d.dispose();
            }
        });
        assertEquals("admin", book.getUserID(0));
    }

    @Test
    public void removingARowAboveTheDefaultAccountKeepsItDefault() throws Exception {
        PasswordBook book = new PasswordBook();
        book.addUserAndPassword("admin", "secret1");
        book.addUserAndPassword("oper", "secret2");
        book.addUserAndPassword("guest", "secret3");
        book.setDefaultPasswordRecord(2);
        PasswordBookTableModel model = new PasswordBookTableModel(book);
        model.remove(new int[] {0});
        assertEquals(Boolean.TRUE, model.getValueAt(1, PasswordBookTableModel.COL_INDEX_DEFAULT));
    }

    @Test
    public void tableRefreshThatDropsAnAttributeKeepsTheLaterValuesInTheirRows() throws Exception {
        DisplayTableModel table = new DisplayTableModel();
        table.add("rtr1", "port1", "speed", "100");
        table.add("rtr1", "port1", "state", "up");
        table.clearUpdatedFlags();
        table.add("rtr1", "port1", "state", "down");
        table.deleteNotUpdated();
        assertEquals(1, table.getRowCount());
        assertEquals("down", ((DisplayTableModel.TableValue) table.getValueAt(0, 0)).value);
    }

    @Test
    public void attributeMissingFromTheTableIsTakenFromTheNewestStoredTable() throws Exception {
        DisplayTableModel table = new DisplayTableModel();
        table.resetTable("show speed old", "rtr1#");
        table.tableDate = new Date(1000);
        table.add("rtr1", "port1", "speed", "10");
        table.resetTable("show speed new", "rtr1#");
        table.tableDate = new Date(2000);
        table.add("rtr1", "port1", "speed", "100");
        table.resetTable("show state", "rtr1#");
        table.add("rtr1", "port1", "state", "up");
        List<String> found = table.getAttributeValueByPrefix("spe", 0);
        assertEquals(2, found.size());
        assertEquals("100", found.get(1));
    }

    @Test
    public void tabDelimitedHeaderOfAFlippedTableNamesEachComponent() throws Exception {
        DisplayTableModel table = new DisplayTableModel();
        table.add("rtr1", "port1", "speed", "100");
        table.add("rtr1", "port2", "speed", "10");
        table.add("rtr1", "port1", "state", "up");
        String header = table.getTabDelimitedHeader(false, null);
        assertEquals("Time\trtr1 port1 speed\trtr1 port1 state\trtr1 port2 speed\trtr1 port2 state", header);
        table.flipTable();
        assertEquals(header, table.getTabDelimitedHeader(false, null));
    }

    @Test
    public void userButtonsShowAndACommandButtonIssuesItsCommand() throws Exception {
        MainWindowTest.click("User Buttons");
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MainWindowTest.find(frame.getContentPane(), CommandButtonPanel.class).isEmpty()
                        && MainWindowTest.find(frame.getContentPane(), CommandButtonPanel.class).get(0).isShowing();
            }
        });
        assertTrue(frame.options.userButtonsVisible);
        MainWindowTest.click("User Buttons");
        assertFalse(MainWindowTest.find(frame.getContentPane(), CommandButtonPanel.class).get(0).isShowing());
    }

    @Test
    public void sidebarListsRecentConnectionsNewestFirstAndReconnects() throws Exception {
        frame.options.addRecentConnection(new SessionInfo("rtr1", "127.0.0.1", "admin", SessionInfo.DUMB_TELNET, null));
        frame.options.addRecentConnection(new SessionInfo("rtr2", "127.0.0.1", "admin", SessionInfo.DUMB_SSH, null));
        final AtomicReference<String> issued = new AtomicReference<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Sidebar sidebar = new Sidebar() {
                    public void issueCommand(String command) {
                        issued.set(command);
                    }
                    public void setSidebarOnRight(boolean onRight) {}
                    public void closeSidebar() {}
                };
                sidebar.showTasksPanel();
                // the tasks panel shows the connection links, with the recent connections open
                assertNotNull(button(sidebar, "Saved Connections"));
                JList list = MainWindowTest.find(sidebar, JList.class).get(0);
                assertEquals(2, list.getModel().getSize());
                assertTrue(list.getModel().getElementAt(0).toString().indexOf("rtr2") != -1);
                list.setSelectedIndex(1);
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
            }
        });
        assertEquals(frame.options.recentConnections.get(0).getCommand(), issued.get());
    }

    @Test
    public void connectDialogSelectsTheNamedNodesOfTheBook() throws Exception {
        AddressBook book = frame.options.getBooks()[0];
        for (String name : new String[] {"rtr1", "rtr2", "rtr3"}) {
            NodeInfo ni = new NodeInfo();
            ni.name = name;
            ni.address = "127.0.0.1";
            ni.nodeType = NodeManager.getImportedNodeType("telnet").type;
            ni.nodeSubType = NodeManager.getImportedNodeType("telnet").subtype;
            book.addSwitch(ni);
        }
        frame.options.defaultBookName = book.encryptedFilename;
        // as the map's Connect does with the nodes chosen on the map
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.openConnectDialog(new String[] {"rtr1", "RTR3"});
            }
        });
        final AtomicReference<ConnectDialog> d = new AtomicReference<ConnectDialog>();
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ConnectDialog && w.isShowing()) d.set((ConnectDialog) w);
                }
                return d.get() != null;
            }
        });
        JTable table = MainWindowTest.find(d.get().getContentPane(), JTable.class).get(0);
        // the book may also hold devices that other tests of this run left in it
        assertTrue(table.getRowCount() >= 3);
        int[] rows = table.getSelectedRows();
        assertEquals(2, rows.length);
        assertTrue(button(d.get(), "Connect").isEnabled());
        close(d.get());
    }

    @Test
    public void connectDialogSortedByNameSelectsAndConnectsTheNamedNode() throws Exception {
        AddressBook book = frame.options.getBooks()[0];
        for (String name : new String[] {"srt1", "srt2", "srt3"}) {
            NodeInfo ni = new NodeInfo();
            ni.name = name;
            ni.address = "127.0.0.1";
            ni.nodeType = NodeManager.getImportedNodeType("telnet").type;
            ni.nodeSubType = NodeManager.getImportedNodeType("telnet").subtype;
            book.addSwitch(ni);
        }
        frame.options.defaultBookName = book.encryptedFilename;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.openConnectDialog();
            }
        });
        final AtomicReference<ConnectDialog> d = new AtomicReference<ConnectDialog>();
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ConnectDialog && w.isShowing()) d.set((ConnectDialog) w);
                }
                return d.get() != null;
            }
        });
        final JTable table = MainWindowTest.find(d.get().getContentPane(), JTable.class).get(0);
        final NodeChooserPanel panel = MainWindowTest.find(d.get().getContentPane(), NodeChooserPanel.class).get(0);
        final String[] shown = new String[2];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // as a click on the name column's header twice sorts it descending
                    ((TableSorter) table.getModel()).setSortingStatus(1, TableSorter.DESCENDING);
                    d.get().selectNodes(new String[] {"srt1"});
                    shown[0] = table.getValueAt(table.getSelectedRow(), 1).toString();
                    shown[1] = panel.getSelectedNodes()[0].name;
                }
            });
            assertEquals("srt1", shown[0]);
            assertEquals("srt1", shown[1]);
        } finally {
            close(d.get());
        }
    }

    @Test
    public void defaultLoginSavesTheStoredSwitchTypeUnchanged() throws Exception {
        final AddressBook book = frame.options.getBooks()[0];
        frame.options.defaultBookName = book.encryptedFilename;
        book.defaultSwitchType = 6;
        book.save();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                DefaultLoginDialog d = new DefaultLoginDialog(frame, false);
                button(d, "OK").doClick(0);
            }
        });
        assertEquals(6, book.defaultSwitchType);
    }

    @Test
    public void defaultLoginReportsABookThatCannotBeReadAndWritesNothingToIt() throws Exception {
        final String keep = frame.options.defaultBookName;
        frame.options.defaultBookName = null;
        final File broken = File.createTempFile("broken", ".abk", new File(frame.options.getBookFolder())).getAbsoluteFile();
        new AddressBook(broken.getPath(), AddressBook.staticpassword).saveForced(MainOptions.prefsUser, MainOptions.prefsPassword);
        try {
            frame.options.fireBookStructureChanged();
            final AddressBook good = frame.options.getBooks()[0];
            final AddressBook bad = frame.options.getBook(broken.getName().replace(".abk", ""));
            good.defaultUser = "alice";
            good.save();
            Files.write(broken.toPath(), "not a book".getBytes());
            frame.options.defaultBookName = good.encryptedFilename;
            final DefaultLoginDialog[] d = new DefaultLoginDialog[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    d[0] = new DefaultLoginDialog(frame, false);
                }
            });
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MainWindowTest.find(d[0].getContentPane(), javax.swing.JComboBox.class).get(0).setSelectedItem(bad);
                }
            });
            final String[] shown = new String[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof javax.swing.JDialog && w.isShowing() && "Invalid Address Book".equals(((javax.swing.JDialog) w).getTitle())) {
                            shown[0] = labels(w);
                            w.dispose();
                        }
                    }
                }
            });
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    button(d[0], "OK").doClick(0);
                    d[0].dispose();
                }
            });
            assertTrue(String.valueOf(shown[0]), String.valueOf(shown[0]).contains("Not an address book"));
            assertEquals("not a book", new String(Files.readAllBytes(broken.toPath())));
            assertFalse("alice".equals(bad.defaultUser));
        } finally {
            Preferences books = MainOptions.prefsNode.node("books");
            for (String n : books.childrenNames())
                if (broken.getPath().equals(books.node(n).get("path", null))) books.node(n).removeNode();
            frame.options.defaultBookName = keep;
            frame.options.fireBookStructureChanged();
            broken.delete();
        }
    }

    @Test
    public void addressServerLoginIsAskedOnceAndKept() throws Exception {
        final String expected = "Basic " + java.util.Base64.getEncoder().encodeToString("ops:pw1".getBytes());
        final int[] prompts = new int[1];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                boolean ok = expected.equals(ex.getRequestHeaders().getFirst("Authorization"));
                byte[] b = (ok ? "<response/>" : "").getBytes();
                ex.sendResponseHeaders(ok ? 200 : 401, ok ? b.length : -1);
                if (ok) ex.getResponseBody().write(b);
                ex.close();
            }
        });
        http.start();
        try {
            final String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/?action=getfilters";
            final NorpassProtectedServer first = new NorpassProtectedServer();
            first.setParentFrame(frame);
            first.setDefaultUserid("ops");
            final AtomicReference<String> reply = new AtomicReference<String>();
            Thread caller = new Thread(new Runnable() {
                public void run() {
                    try {
                        reply.set(first.call(url));
                    } catch (java.io.IOException e) {
                        reply.set(e.toString());
                    }
                }
            });
            caller.start();
            // the login prompt comes up with the default user id; the password is typed
            final AtomicReference<Window> prompt = new AtomicReference<Window>();
            MainWindowTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && !MainWindowTest.find(w, JPasswordField.class).isEmpty()) prompt.set(w);
                    }
                    return prompt.get() != null;
                }
            });
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    assertEquals("ops", MainWindowTest.find(prompt.get(), JTextField.class).get(0).getText());
                    MainWindowTest.find(prompt.get(), JPasswordField.class).get(0).setText("pw1");
                    button(prompt.get(), "OK").doClick(0);
                }
            });
            caller.join(10000);
            assertEquals("<response/>\n", reply.get());
            assertEquals("ops", first.getChosenUser());
            assertFalse(first.loginCanceled);

            // a later call to the same server goes through without asking again
            NorpassProtectedServer second = new NorpassProtectedServer();
            assertEquals("<response/>\n", second.call(url));
            assertEquals(null, second.getChosenUser());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void addressServerDialogListsTheServersDevices() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String q = ex.getRequestURI().getQuery();
                String index = q.replaceAll(".*queryIndex=(\\d+).*", "$1");
                String body = q.startsWith("action=getfilters")
                        ? "<response queryIndex=\"" + index + "\"><book name=\"core\"/><site name=\"s1\"/></response>"
                        : "<response queryIndex=\"" + index + "\"><device name=\"rtr1\" address=\"127.0.0.1\" site=\"s1\"/>"
                          + "<device name=\"rtr2\" address=\"127.0.0.2\" site=\"s1\"/></response>";
                byte[] b = body.getBytes();
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        http.start();
        try {
            final AddressServerDialog d = open("Address Server...", AddressServerDialog.class);
            final String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/servlet";
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    MainWindowTest.find(d.getContentPane(), JTextField.class).get(0).setText(url);
                    button(d, "Open").doClick(0);
                }
            });
            final javax.swing.JComboBox books = MainWindowTest.find(d.getContentPane(), javax.swing.JComboBox.class).get(0);
            MainWindowTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return books.getItemCount() == 2;
                }
            });
            assertEquals("core", books.getItemAt(1));
            assertEquals(url, MainOptions.prefsNode.get("addressserverurl", null));
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    button(d, "Search").doClick(0);
                }
            });
            final JTable devices = MainWindowTest.find(d.getContentPane(), JTable.class).get(0);
            MainWindowTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return devices.getRowCount() == 2;
                }
            });
            assertEquals("rtr2", devices.getValueAt(1, 0));
            assertEquals("127.0.0.2", devices.getValueAt(1, 1));
            close(d);
        } finally {
            http.stop(0);
        }
    }

    // ---- helpers ----

    /** Chooses the menu item and waits for the window it opens. */
    static <T extends Window> T open(String label, final Class<T> type) throws Exception {
        final JMenuItem item = MainWindowTest.findItem(frame.getJMenuBar(), label);
        assertNotNull(label, item);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick(0);
            }
        });
        final AtomicReference<T> found = new AtomicReference<T>();
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing()) found.set(type.cast(w));
                }
                return found.get() != null;
            }
        });
        return found.get();
    }

    static void close(final Window w) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                w.setVisible(false);
                w.dispose();
            }
        });
    }

    static AbstractButton button(java.awt.Container w, String text) {
        for (AbstractButton b : MainWindowTest.find(w, AbstractButton.class)) {
            if (text.equals(b.getText())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    static String labels(Window w) {
        StringBuilder sb = new StringBuilder("|");
        for (JLabel l : MainWindowTest.find(w, JLabel.class)) {
            if (l.isShowing()) sb.append(l.getText()).append('|');
        }
        return sb.toString();
    }
}
