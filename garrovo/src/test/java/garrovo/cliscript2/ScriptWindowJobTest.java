package garrovo.cliscript2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.AddressBook;
import garrovo.FrameManager;
import garrovo.GarroVo;
import garrovo.LAFSetup;
import garrovo.MainFrame;
import garrovo.NodeChooserPanel;
import garrovo.cliscript2.scriptwindow.ScriptWindowTable;
import garrovo.cliscript2.scriptwindow.Wizard;
import garrovo.term2.TerminalOutputListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A wizard built from XML by a script run in a tab of the main window (Xvfb; the program is set up
 * behind the licence check as in script mode and then given its main window). show() is refused,
 * as the in-force licence never allows it; the window is still built with its steps, fields, table
 * and device chooser, and what a user enters in them reaches the script.
 */
public class ScriptWindowJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The first component of the type, with the name if one is given. */
    private static <T> T find(Container root, Class<T> type, String... name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (name.length == 0 || name[0].equals(c.getName()))) return type.cast(c);
            T found = c instanceof Container ? find((Container) c, type, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static Wizard findWizard() throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof Wizard && find(w, ScriptWindowTable.class) != null
                        && find(w, ScriptWindowTable.class).getRowCount() == 2) return (Wizard) w;
            Thread.sleep(100);
        }
        throw new AssertionError("no wizard built");
    }

    @Test(timeout = 120000)
    public void wizardFromXmlHandsUserInputToTheScript() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        // a book of its own, so the devices the script adds stay out of the default book
        AddressBook book = new AddressBook(new File(tmp.getRoot(), "sw.abk").getPath(), "bookpass".toCharArray());
        book.loaded = true;
        book.save();
        final GarroVo garrovo = new GarroVo(new String[] {"-log", new File(tmp.getRoot(), "sw.log").getPath(),
            "-ab", book.encryptedFilename, "-abpw", "bookpass", "-script", "none"});
        garrovo.options.runBatchJobAndQuit = false;
        FrameManager.guiMode = true;
        garrovo.options.setGuiMode(true);
        LAFSetup.lafSetup();
        final AtomicReference<MainFrame> frame = new AtomicReference<MainFrame>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.set(new MainFrame(garrovo));
                frame.get().setVisible(true);
            }
        });
        try {
            for (int i = 0; i < 300 && !frame.get().frameReady; i++) Thread.sleep(100);
            final StringBuffer shown = new StringBuffer();
            frame.get().controller.term.addTerminalOutputListener(new TerminalOutputListener() {
                public void print(String str) {
                    shown.append(str);
                }
            });
            File result = new File(tmp.getRoot(), "result.txt");
            File script = new File(tmp.getRoot(), "wizard.js");
            FileWriter w = new FileWriter(script);
            w.write("// cliscript2\n"
                    + "addnode({}, getdefaultaddressbookname(), 'SW1', '127.0.0.1:1', 'u', 'p', 'UNIX', false, '');\n"
                    + "addnode({}, getdefaultaddressbookname(), 'SW2', '127.0.0.1:2', 'u', 'p', 'UNIX', false, '');\n"
                    + "var w = new ScriptWindow('<wizard title=\"Setup\">'\n"
                    + " + '<form label=\"Site\"><textfield id=\"site\" label=\"Site name\" required=\"true\"/>'\n"
                    + " + '<selectbox id=\"mode\" label=\"Mode\"><item text=\"Fast\" value=\"f\"/><item text=\"Slow\" value=\"s\"/></selectbox></form>'\n"
                    + " + '<box label=\"Targets\"><devicechooser id=\"devs\" multiple=\"true\" direction=\"center\"/>'\n"
                    + " + '<table id=\"tbl\" direction=\"south\"><column heading=\"Port\" field=\"port\"/><column heading=\"Speed\" field=\"speed\"/></table></box>'\n"
                    + " + '</wizard>');\n"
                    + "w.tbl.addItem({port: 'p1', speed: 10});\n"
                    + "w.tbl.addItem({port: 'p2', speed: 100});\n"
                    + "var shown;\n"
                    + "try { w.show(); shown = 'shown'; } catch (e) { shown = String(e); }\n"
                    + "for (var i = 0; i < 30 && w.site.getText() == ''; i++) pause(1);\n"
                    + "var devs = w.devs.getSelectedDevices();\n"
                    + "var f = new File('" + result.getPath() + "');\n"
                    + "f.open(); f.writeln(shown); f.writeln([w.site.getText(), w.mode.getSelectedValue(), devs.length, devs[0].name,\n"
                    + "  w.tbl.getSelectedItem().port, w.tbl.getValueAt(1, 1)].join(' ')); f.close();\n");
            w.close();
            frame.get().controller.issueCommand("script \"" + script.getPath() + "\"");

            final Wizard wizard = findWizard();
            assertFalse(wizard.isShowing());
            assertEquals(2, wizard.getStepCount());
            assertEquals("Site", wizard.getRightPanel().getComponent(0).getName());
            // components are named by their label, else their id
            final NodeChooserPanel devs = find(wizard, NodeChooserPanel.class, "devs");
            final ScriptWindowTable table = find(wizard, ScriptWindowTable.class);
            final JComboBox mode = find(wizard, JComboBox.class, "Mode");
            final JTextField site = find(wizard, JTextField.class, "Site name");
            // the device chooser lists the book's devices; the user picks one, a table row and a
            // mode, then types the site name
            for (int i = 0; i < 300 && find(devs, JTable.class).getRowCount() < 2; i++) Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    devs.selectNodes(new String[] {"SW2"});
                    table.setRowSelectionInterval(1, 1);
                    mode.setSelectedIndex(1);
                    site.setText("north");
                }
            });
            for (int i = 0; i < 300 && !shown.toString().contains("CLI*SCRIPT"); i++) Thread.sleep(100);
            assertTrue(shown.toString(), shown.toString().contains("CLI*SCRIPT COMPLETE"));
            String[] lines = new String(Files.readAllBytes(result.toPath()), "UTF-8").split("\n");
            assertTrue(shown.toString(), lines[0].contains("requires a valid CLI*manager license"));
            assertEquals("north s 1 SW2 p2 100", lines[1]);
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.get().dispose();
                }
            });
        }
    }

    /** A dialog with only a Cancel button is built, and typing in a field with a change action runs it. */
    @Test(timeout = 120000)
    public void cancelOnlyDialogRunsTheChangeAction() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        AddressBook book = new AddressBook(new File(tmp.getRoot(), "dlg.abk").getPath(), "bookpass".toCharArray());
        book.loaded = true;
        book.save();
        final GarroVo garrovo = new GarroVo(new String[] {"-log", new File(tmp.getRoot(), "dlg.log").getPath(),
            "-ab", book.encryptedFilename, "-abpw", "bookpass", "-script", "none"});
        garrovo.options.runBatchJobAndQuit = false;
        FrameManager.guiMode = true;
        garrovo.options.setGuiMode(true);
        LAFSetup.lafSetup();
        final AtomicReference<MainFrame> frame = new AtomicReference<MainFrame>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.set(new MainFrame(garrovo));
                frame.get().setVisible(true);
            }
        });
        try {
            for (int i = 0; i < 300 && !frame.get().frameReady; i++) Thread.sleep(100);
            File result = new File(tmp.getRoot(), "changes.txt");
            File script = new File(tmp.getRoot(), "dialog.js");
            FileWriter w = new FileWriter(script);
            w.write("// cliscript2\n"
                    + "var seen = [];\n"
                    + "var w = new ScriptWindow('<dialog buttons=\"cancel\"><textfield id=\"remark\" change=\"seen.push(w.remark.getText())\"/></dialog>');\n"
                    + "try { w.show(); } catch (e) {}\n"
                    + "for (var i = 0; i < 30 && seen.join(',').indexOf('north') == -1; i++) pause(1);\n"
                    + "var f = new File('" + result.getPath() + "');\n"
                    + "f.open(); f.writeln(seen.join(',')); f.close();\n");
            w.close();
            frame.get().controller.issueCommand("script \"" + script.getPath() + "\"");
            JTextField field = null;
            for (int i = 0; i < 300 && field == null; i++) {
                for (Window win : Window.getWindows())
                    if (!(win instanceof Wizard) && find(win, JTextField.class, "remark") != null) field = find(win, JTextField.class, "remark");
                if (field == null) Thread.sleep(100);
            }
            assertTrue("no dialog built", field != null);
            final JTextField remark = field;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    remark.setText("north");
                }
            });
            for (int i = 0; i < 400 && !result.exists(); i++) Thread.sleep(100);
            Thread.sleep(500);
            assertTrue(new String(Files.readAllBytes(result.toPath()), "UTF-8").contains("north"));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.get().dispose();
                }
            });
        }
    }
}
