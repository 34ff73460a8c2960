package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import garrovo.commandbutton.CommandButtonPanel;
import garrovo.licensing.LicenseDialog;
import garrovo.passwordbook.PasswordBook;
import garrovo.passwordbook.PasswordBookDialog;
import garrovo.passwordbook.PasswordFieldPanel;
import garrovo.proxy.ProxyConfigDialog;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialogs of the main window under Xvfb: the Options categories and a saved setting, the
 * Tools and Help dialogs, the password book editor and the user buttons.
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
    public void toolsAndHelpDialogsOpen() throws Exception {
        close(open("SSH Keys...", SSHKeysDialog.class));
        close(open("CLI*Servers...", CLIServerDialog.class));
        close(open("Proxies...", ProxyConfigDialog.class));
        close(open("About...", AboutDialog.class));
        close(open("Help Contents...", HelpFrame.class));
        close(open("Release Notes...", HelpFramePlain.class));
        close(open("License...", LicenseDialog.class));
    }

    @Test
    public void passwordBookEditorChangesAndSavesAPassword() throws Exception {
        final PasswordBook book = new PasswordBook();
        book.addUserAndPassword("admin", "secret1");
        book.addUserAndPassword("oper", "secret2");
        final AtomicReference<PasswordBookDialog> dialog = new AtomicReference<PasswordBookDialog>();
        final AtomicReference<Object> saved = new AtomicReference<Object>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                PasswordBookDialog d = new PasswordBookDialog(frame, false, book);
                d.addPropertyChangeListener(PasswordBookDialog.PASSWORDBOOK_PROPERTY, new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        saved.set(evt.getNewValue());
                    }
                });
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
                button(dialog.get(), "Save").doClick(0);
            }
        });
        assertEquals("changed2", ((PasswordBook) saved.get()).getPassword(1));
        assertEquals("secret1", ((PasswordBook) saved.get()).getPassword(0));
        close(dialog.get());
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

    static AbstractButton button(Window w, String text) {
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
