/*
 * Hosts the same text editor panel in a stand-alone top-level window with its own icon, and lets a
 * run handler be attached so scripts can be run from it. Each constructor builds the panel,
 * registers an exit listener, packs, applies the stored size, sets the icon and menu bar and then
 * focuses the panel. The three constructors taking the main window read the "texteditor"
 * preferences child and refresh the panel's script help form. Window size and position are read
 * from that node at start-up and written back by the exit listener, so the node is the only state
 * carried between openings.
 */
package garrovo.texteditor;

import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.RunHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;

/**
 * TextEditorFrame is a separate window that allows user to edit and run script files
 * outside the text editor pane of GarroVo's main window.
 *
 */

public class TextEditorFrame extends javax.swing.JFrame {

    private TextEditorPanel editorPanel;
    private Preferences prefs = null; // GarroVo preferences
    private Preferences editorPrefs = null; // Preferences node for text editor window location & size

    /**
     * Without preferences the window keeps its packed size, is centred on the screen, and the exit
     * listener saves nothing.
     */
    public TextEditorFrame() {
        getContentPane().add(editorPanel = new TextEditorPanel(null), BorderLayout.CENTER);
        addExitHandler(editorPanel);
        initComponents();
        extraInit();
        setIconImage((new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif"))).getImage());
        setJMenuBar(editorPanel.getMenuBar());
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(screensize.width/2 - getWidth()/2, screensize.height/2 - getHeight()/2);
        editorPanel.grabFocus();
    }
    
    public TextEditorFrame(MainFrame parent) {
        prefs = MainOptions.prefsNode;
        editorPrefs = prefs.node("texteditor");
        getContentPane().add(editorPanel = new TextEditorPanel(editorPrefs), BorderLayout.CENTER);
        // Unlike the dialog, the panel is given this window itself as its frame.
        editorPanel.frame = this;
        addExitHandler(editorPanel);
        initComponents();
        extraInit();
        // Called after packing and sizing, once the panel sits in a laid-out window.
        editorPanel.validateScriptHelpForm();
        setIconImage((new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif"))).getImage());
        setJMenuBar(editorPanel.getMenuBar());
        chooseLocationRelativeTo(parent);
        editorPanel.grabFocus();
    }
    
    public TextEditorFrame(MainFrame parent, File f) {
        prefs = MainOptions.prefsNode;
        editorPrefs = prefs.node("texteditor");
        getContentPane().add(editorPanel = new TextEditorPanel(editorPrefs, f), BorderLayout.CENTER);
        editorPanel.frame = this;
        addExitHandler(editorPanel);
        initComponents();
        extraInit();
        editorPanel.validateScriptHelpForm();
        setIconImage((new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif"))).getImage());
        setJMenuBar(editorPanel.getMenuBar());
        chooseLocationRelativeTo(parent);
        editorPanel.grabFocus();
    }
    
    public TextEditorFrame(MainFrame parent, String noFileText, int scriptType) {
        prefs = MainOptions.prefsNode;
        editorPrefs = prefs.node("texteditor");
        getContentPane().add(editorPanel = new TextEditorPanel(editorPrefs, noFileText, scriptType), BorderLayout.CENTER);
        editorPanel.frame = this;
        addExitHandler(editorPanel);
        initComponents();
        extraInit();
        editorPanel.validateScriptHelpForm();
        setIconImage((new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif"))).getImage());
        setJMenuBar(editorPanel.getMenuBar());
        // No position is set in this constructor, unlike the other two taking the main window;
        // only the stored size from extraInit applies.
        editorPanel.grabFocus();
    }
    
    /**
     * Overrides the packed size with the stored one, defaulting to 700 by 500, and validate() lays
     * the content out again for that size; without preferences the packed size stays.
     */
    private void extraInit() {
        if (editorPrefs != null) {
            setSize (editorPrefs.getInt("windowwidth", 700), editorPrefs.getInt("windowheight", 500));
            validate();
        }
    }
    
    /**
     * Runs when the panel signals exit: saves width, height and position under the same keys read
     * at start-up, then hides and disposes the window.
     */
    private void addExitHandler(TextEditorPanel panel) {
        panel.addExitListener(new Runnable() {
            public void run() {
                if (TextEditorFrame.this.editorPrefs != null) { // Set preferences from current window location & size
                    TextEditorFrame.this.editorPrefs.putInt("windowwidth",TextEditorFrame.this.getWidth());
                    TextEditorFrame.this.editorPrefs.putInt("windowheight",TextEditorFrame.this.getHeight());
                    TextEditorFrame.this.editorPrefs.putInt("windowx", TextEditorFrame.this.getX());
                    TextEditorFrame.this.editorPrefs.putInt("windowy", TextEditorFrame.this.getY());
                }
                TextEditorFrame.this.setVisible(false);
                TextEditorFrame.this.dispose();
            }

        });
    }

    /**
     * Passed straight through to the panel, which owns the run handlers.
     */
    public void addRunHandler(RunHandler r) {
        editorPanel.addRunHandler(r);
    }

    /**
     * Sets the size again and a position: the stored one, or by default the parent's centre, so a
     * parent at y=50 with height 600 and a 500-high window gives y = 50 + 300 - 250 = 100. A
     * position whose left edge is beyond the screen width minus 100 pixels, or whose top edge is
     * beyond the screen height minus 100, is replaced by the parent-centred one.
     */
    private void chooseLocationRelativeTo(Component parent) {
        // Set window location and size. Use preferences if available; recenter on parent if off screen.
        if (editorPrefs != null) {
            setSize (editorPrefs.getInt("windowwidth", 700), editorPrefs.getInt("windowheight", 500));
            setLocation (editorPrefs.getInt("windowx",parent.getX() + parent.getWidth()/2 - getWidth()/2),
                editorPrefs.getInt("windowy", parent.getY() + parent.getHeight()/2 - getHeight()/2));
        }
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        if (getX() > (screensize.width - 100) || getY() > (screensize.height - 100))
            setLocation (parent.getX() + parent.getWidth()/2 - getWidth()/2,
                parent.getY() + parent.getHeight()/2 - getHeight()/2);
    }

    /**
     * Closing from the title bar goes through exitForm; pack() sizes the window to its content
     * before any stored size is applied.
     */
    private void initComponents() {
        addWindowListener (new java.awt.event.WindowAdapter() {
            public void windowClosing (java.awt.event.WindowEvent evt) {
                exitForm (evt);
            }
        });
        pack();
    }

    private void exitForm (java.awt.event.WindowEvent evt) {
        // The panel handles the close before the window is disposed.
        editorPanel.exitForm (evt);
        dispose();
    }
}
