package garrovo.texteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.MainOptions;
import garrovo.SearchDialog;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The script editor (a window: run under xvfb-run): a script is opened, coloured by its type's
 * scanner, and saved back unchanged.
 */
public class TextEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String workingDirectory;

    @Before
    public void setUp() {
        workingDirectory = MainOptions.workingDirectory;
        MainOptions.workingDirectory = tmp.getRoot().getPath();
    }

    @After
    public void tearDown() {
        MainOptions.workingDirectory = workingDirectory;
    }

    @Test(timeout = 60000)
    public void scriptIsOpenedColouredAndSaved() throws Exception {
        final MainOptions options = new MainOptions("editortest");
        final String text = "// cliscript2\nvar r = cmd(\"show version\");\n";
        final File f = new File(tmp.getRoot(), "script.js");
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        final TextEditorPanel[] panel = new TextEditorPanel[1];
        final TextEditorPanel.EditorTab[] tab = new TextEditorPanel.EditorTab[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                panel[0] = new TextEditorPanel(options.getPreferences().node("texteditor"));
                frame.getContentPane().add(panel[0]);
                tab[0] = panel[0].addTab(f);
                frame.pack();
                frame.setVisible(true);
            }
        });
        StyledDocument doc = tab[0].editorPane.getStyledDocument();
        int var = text.indexOf("var"), cmd = text.indexOf("cmd");
        for (int i = 0; i < 100 && !StyleConstants.isBold(doc.getCharacterElement(var).getAttributes()); i++)
            Thread.sleep(100);
        AttributeSet reserved = doc.getCharacterElement(var).getAttributes();
        assertTrue(StyleConstants.isBold(reserved));
        assertEquals(StyleConstants.getForeground(TextEditorPanel.reservedStyle), StyleConstants.getForeground(reserved));
        assertEquals(StyleConstants.getForeground(TextEditorPanel.builtinStyle),
                StyleConstants.getForeground(doc.getCharacterElement(cmd).getAttributes()));
        assertEquals(StyleConstants.getForeground(TextEditorPanel.commentStyle),
                StyleConstants.getForeground(doc.getCharacterElement(0).getAttributes()));

        final File copy = new File(tmp.getRoot(), "copy.js");
        final boolean[] saved = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                saved[0] = panel[0].save(copy, null);
            }
        });
        assertTrue(saved[0]);
        // Reading a script without metadata adds a line end (BatchFileInputStream), so the copy
        // holds the text and that line end.
        assertEquals(text + System.getProperty("line.separator"), new String(Files.readAllBytes(copy.toPath())));
    }

    /** Closes the message dialog with this title once it shows. */
    private static void dismiss(String title) throws Exception {
        while (true) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
                    w.dispose();
                    return;
                }
            Thread.sleep(50);
        }
    }

    /** A file that fails to open leaves a shown tab, where Replace All replaces each match once. */
    @Test(timeout = 60000)
    public void failedOpenThenReplaceAll() throws Exception {
        final TextEditorPanel[] panel = new TextEditorPanel[1];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                panel[0] = new TextEditorPanel(new MainOptions("editortest").getPreferences().node("texteditor"));
                frame.getContentPane().add(panel[0]);
                frame.pack();
                frame.setVisible(true);
                panel[0].addTab(new File(tmp.getRoot(), "gone.js"));
            }
        });
        dismiss("Unable to Open");
        for (final boolean backwards : new boolean[] { false, true }) {
            final SearchDialog[] dialog = new SearchDialog[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    assertTrue(panel[0].tab.isShowing());
                    panel[0].tab.editorPane.setText("-a-a-");
                    panel[0].tab.editorPane.setCaretPosition(backwards ? 5 : 0);
                    JMenu edit = panel[0].getMenuBar().getMenu(1);
                    for (int i = 0; i < edit.getItemCount(); i++)
                        if (edit.getItem(i) != null && "Find/Replace".equals(edit.getItem(i).getText()))
                            edit.getItem(i).doClick();
                    for (Window w : Window.getWindows())
                        if (w instanceof SearchDialog && w.isShowing())
                            dialog[0] = (SearchDialog) w;
                    Container c = dialog[0].getContentPane();
                    ((JTextField) c.getComponent(1)).setText("a");
                    ((JTextField) c.getComponent(3)).setText("aa");
                    ((JCheckBox) c.getComponent(5)).setSelected(backwards);
                }
            });
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((JButton) ((Container) dialog[0].getContentPane().getComponent(6)).getComponent(2)).doClick();
                }
            });
            dismiss("Search...");
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    assertEquals("-aa-aa-", panel[0].tab.editorPane.getText());
                    dialog[0].dispose();
                }
            });
        }
    }
}
