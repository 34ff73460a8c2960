/*
 * Hosts a text editor panel in a dialog and keeps the dialog's size and position in a preferences
 * node between openings. Each constructor adds the panel, registers an exit listener, packs the
 * window, takes the panel's menu bar and only then places the window, so packing and menu setup
 * see the finished content. The three constructors that take a parent read the "texteditor" child
 * of the shared preferences node, while the no-argument one keeps no preferences and centres
 * itself on the screen. The exit listener writes the current geometry back to that node before
 * hiding and disposing the dialog.
 */
package garrovo.texteditor;

import garrovo.FrameManager;
import garrovo.MainOptions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * TextEditorDialog is a dialog window that hosts a TextEditorPanel
 * for editing script files.
 *
 */

public class TextEditorDialog extends javax.swing.JDialog {

    private TextEditorPanel editorPanel;
    private Preferences prefs = null; // GarroVo preferences
    private Preferences editorPrefs = null; // Preferences node for text editor window location & size

    /**
     * Owned by a fresh AWT frame and left without preferences, so the exit listener saves nothing
     * and the size comes only from pack().
     */
    public TextEditorDialog() {
        super (new java.awt.Frame(), false);
        getContentPane().add(editorPanel = new TextEditorPanel(null), BorderLayout.CENTER);
        addExitHandler(editorPanel);
        initComponents();
        setJMenuBar(editorPanel.getMenuBar());
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres on the screen: on a 1920 by 1080 screen a 700 by 500 dialog lands at (610, 290).
        setLocation(screensize.width/2 - getWidth()/2, screensize.height/2 - getHeight()/2);
        editorPanel.grabFocus();
    }
    
    public TextEditorDialog(JFrame parent, boolean modal, FrameManager frameManager) {
        super (parent, modal);
        prefs = MainOptions.prefsNode;
        editorPrefs = prefs.node("texteditor");
        getContentPane().add(editorPanel = new TextEditorPanel(editorPrefs), BorderLayout.CENTER);
        // The panel is given the parent window, not this dialog, as its frame.
        editorPanel.frame = parent;
        addExitHandler(editorPanel);
        initComponents();
        setJMenuBar(editorPanel.getMenuBar());
        // Placed after pack(), so the stored size, or the 700 by 500 default, replaces the packed
        // size.
        chooseLocationRelativeTo(parent);
        editorPanel.grabFocus();
    }
    
    public TextEditorDialog(JFrame parent, boolean modal, File f, FrameManager frameManager) {
        super (parent, modal);
        prefs = MainOptions.prefsNode;
        editorPrefs = prefs.node("texteditor");
        // Same set-up as the parent-only constructor, but the panel opens the given file.
        getContentPane().add(editorPanel = new TextEditorPanel(editorPrefs, f), BorderLayout.CENTER);
        editorPanel.frame = parent;
        addExitHandler(editorPanel);
        initComponents();
        setJMenuBar(editorPanel.getMenuBar());
        chooseLocationRelativeTo(parent);
        editorPanel.grabFocus();
    }
    
    public TextEditorDialog(JFrame parent, boolean modal, String noFileText, int scriptType, FrameManager frameManager) {
        super (parent, modal);
        prefs = MainOptions.prefsNode;
        editorPrefs = prefs.node("texteditor");
        // The panel starts with the given text and script type instead of a file.
        getContentPane().add(editorPanel = new TextEditorPanel(editorPrefs, noFileText, scriptType), BorderLayout.CENTER);
        editorPanel.frame = parent;
        addExitHandler(editorPanel);
        initComponents();
        setJMenuBar(editorPanel.getMenuBar());
        chooseLocationRelativeTo(parent);
        editorPanel.grabFocus();
    }

    /**
     * Registers a callback with the panel; geometry is saved only when preferences were loaded, so
     * the no-argument dialog skips that step and just hides and disposes.
     */
    private void addExitHandler(TextEditorPanel panel) {
        panel.addExitListener(new Runnable() {
           public void run() {
            if (editorPrefs != null) { // Save current window location & size to preferences
                editorPrefs.putInt("windowwidth",getWidth());
                editorPrefs.putInt("windowheight",getHeight());
                editorPrefs.putInt("windowx", getX());
                editorPrefs.putInt("windowy", getY());
            }
             setVisible(false);
             dispose();
           }
        });
    }

    //Return the filename of the last file saved by user.
    public String getLastSavedFilename() {
        return editorPanel.getLastSavedFilename();
    }

    public String getText() {
        return editorPanel.getText();
    }

    /**
     * Sets the stored size, defaulting to 700 by 500, and the stored position, defaulting to the
     * parent's centre; a parent at x=100 with width 800 and a 700-wide dialog gives x = 100 + 400
     * - 350 = 150. If the left edge lies beyond the screen width minus 100 pixels, or the top edge
     * beyond the screen height minus 100, the dialog is centred on the parent again so it stays
     * reachable.
     */
    private void chooseLocationRelativeTo(Component parent) {
        // Set window location and size. Use preferences if available; recenter on parent if off screen.
        if (editorPrefs != null) {
            setSize (editorPrefs.getInt("windowwidth", 700), editorPrefs.getInt("windowheight", 500));
            setLocation (editorPrefs.getInt("windowx", parent.getX() + parent.getWidth()/2 - getWidth()/2),
                editorPrefs.getInt("windowy", parent.getY() + parent.getHeight()/2 - getHeight()/2));
        }
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        if (getX() > (screensize.width - 100) || getY() > (screensize.height - 100)) {
            setLocation(parent.getX() + parent.getWidth()/2 - getWidth()/2,
                parent.getY() + parent.getHeight()/2 - getHeight()/2);
        }
    }

    /**
     * Closing from the title bar goes through closeDialog; pack() then sizes the dialog to the
     * panel's preferred size.
     */
    private void initComponents() {
        addWindowListener (new java.awt.event.WindowAdapter() {
            public void windowClosing (java.awt.event.WindowEvent evt) {
                closeDialog (evt);
            }
        });
        pack();
    }

    private void closeDialog (java.awt.event.WindowEvent evt) {
        // The panel handles the close first, then the dialog is disposed.
        editorPanel.exitForm (evt);
        dispose();
    }
}
