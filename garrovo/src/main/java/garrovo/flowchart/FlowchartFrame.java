/*
 * Builds a dialog for browsing, viewing and editing flowchart files stored as .flw XML under the
 * chart folder that MainOptions reports. A lazily filled file tree in a left sidebar feeds a
 * FlowchartDrawPanel on the right: selecting a file node calls open, which parses the file with a
 * SAX reader into the panel, and saving goes through the panel's save before the affected tree
 * branch is listed again. Editing is switched on through one checkbox menu item, which first
 * checks an optional chart password held on the panel as an MD5 hex string. Every action that
 * would drop the current chart first asks checkSaved. Toolbar buttons mirror menu items, either by
 * clicking them or by setting their selection, so each action's logic sits in one listener.
 */
package garrovo.flowchart;

import garrovo.FileServerProfile;
import garrovo.MainFrame;
import garrovo.LoginBanner;
import garrovo.MainOptions;
import garrovo.Utils;

import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Modeless child dialog of the main window, or ownerless when launched from main. Its components
 * are built lazily by getter methods that create each one on first call and return the same
 * instance afterwards. Listeners therefore reach the fields directly, on the assumption that
 * initialize has already created them.
 */
public class FlowchartFrame extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Chart file the panel is bound to. It is null for a new, unsaved chart and after a failed
     * open, so Save falls back to Save As whenever it is null.
     */
    public File file = null;
    /**
     * Owner passed to the constructor and used for centering. It is null when the dialog is
     * started from main.
     */
    public MainFrame mainFrame = null;
    private JPanel jContentPane = null;
    private JSplitPane splitPane = null;
    private JTree tree = null;
    private FlowchartDrawPanel chartPanel = null;
    private JToggleButton termButton = null;
    private JToggleButton startButton = null;
    private JToggleButton decisionButton = null;
    private JToggleButton gotoButton = null;
    private JPanel jPanel1 = null;
    private JToggleButton pointerButton = null;
    private JToolBar editToolBar = null;
    private DefaultTreeModel dtm = null;
    /**
     * Hidden root of the tree model. Its children are the entries of the chart folder, and
     * refreshFiles maps this node, and only this node, to that folder.
     */
    private DefaultMutableTreeNode treetop = null;
    /**
     * Placeholder text for folders that have not been listed yet. It is compared by reference (==)
     * in the expand listener, in openTreeBranch and in the renderer, so placeholder nodes must
     * hold this exact field and not an equal string.
     */
    private String loadingString = "Loading...";
    /**
     * Result flag for the modal password dialog. Callers set it to true before showing the dialog,
     * and only the OK button clears it, so Cancel and closing the window both read as a cancel.
     */
    private boolean passwordCanceled = false;

    private JScrollPane jScrollPane = null;
    private JToggleButton rectButton = null;

    private JPanel leftPanel = null;

    private JScrollPane treeScrollPane = null;

    private JPanel jPanel2 = null;

    private JComboBox fileServerComboBox = null;

    private JButton fileServerButton = null;

    private JToolBar fileServerToolBar = null;

    /**
     * This class is responsible for rendering items in the file server combo box
     */
    private class FlowchartServerRenderer implements ListCellRenderer {

        /**
         * One label is reused for every combo box cell. Each call resets its text, icon and
         * colors, so no state from a previous cell carries over.
         */
        JLabel label = new JLabel();
        ImageIcon diskicon, servericon;
        Color selcolor;

        public FlowchartServerRenderer() {
            label.setOpaque(true);
            diskicon = new ImageIcon(getClass().getResource("/garrovo/images/HardDrive.gif"));
            servericon = new ImageIcon(getClass().getResource("/garrovo/images/Server16.gif"));
            selcolor = UIManager.getColor("ComboBox.selectionBackground");
        }

        /**
         * Combo entries are either the "Local Directory" string added by refreshFileServerList or
         * FileServerProfile objects. The label text comes from toString for both kinds, and only
         * the icon differs.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            label.setText(value.toString());

            if (value instanceof FileServerProfile) {
                label.setIcon(servericon);
            } else {
                label.setIcon(diskicon);
            }

            if (isSelected) {
                label.setBackground(selcolor);
                label.setForeground(Color.WHITE);
            } else {
                label.setBackground(Color.WHITE);
                label.setForeground(Color.BLACK);
            }

            return label;
        }
    }

    /**
     * Small borderless icon button that sits beside the file server combo box in its own toolbar.
     */
    private JButton getFileServerButton() {
        if (fileServerButton == null) {
            fileServerButton = new JButton();
            fileServerButton.setRolloverEnabled(true);
            fileServerButton.setMargin(new Insets(0, 0, 0, 0));
            fileServerButton.setFocusPainted(false);
            fileServerButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Ftp16.gif")));
        }
        return fileServerButton;
    }

    private JToolBar getFileServerToolBar() {
        if (fileServerToolBar == null) {
            fileServerToolBar = new JToolBar();
            fileServerToolBar.setBorderPainted(false);
            fileServerToolBar.setRollover(true);
            fileServerToolBar.add(getFileServerButton());
        }
        return fileServerToolBar;
    }

    /**
     * Indeterminate "Loading..." bar at the foot of the sidebar. refreshFiles shows it when a
     * listing is requested and hides it again once the tree branch has been reloaded.
     */
    private JProgressBar fileServerProgressBar = null;

    /**
     * This method initializes fileServerProgressBar	
     * 	
     * @return javax.swing.JProgressBar	
     */
    private JProgressBar getFileServerProgressBar() {
        if (fileServerProgressBar == null) {
            fileServerProgressBar = new JProgressBar();
            fileServerProgressBar.setString("Loading...");
            fileServerProgressBar.setStringPainted(true);
            fileServerProgressBar.setVisible(false);
        }
        return fileServerProgressBar;
    }

    private JMenuBar menuBar = null;

    /**
     * This method initializes menuBar	
     * 	
     * @return javax.swing.JMenuBar	
     */
    private JMenuBar getMenuBar() {
        // The menus are added in the order File, View, Chart. The Chart menu stays hidden and
        // disabled until New or a successful open reveals it.
        if (menuBar == null) {
            menuBar = new JMenuBar();
            // JGoodies Looks client property that gives the menu bar its single-line header style.
            // The toolbars use the same setting.
            menuBar.putClientProperty(Options.HEADER_STYLE_KEY, HeaderStyle.SINGLE);
            menuBar.add(getFileMenu());
            menuBar.add(getViewMenu());
            menuBar.add(getChartMenu());
        }
        return menuBar;
    }

    private JMenu fileMenu = null;
    private JMenuItem newMenuItem = null;
    private JMenuItem openMenuItem = null;
    private JMenuItem saveMenuItem = null;
    private JMenuItem saveAsMenuItem = null;
    private JMenuItem exitMenuItem = null;

    private JMenu getFileMenu() {
        if (fileMenu == null) {
            fileMenu = new JMenu();
            fileMenu.setText("File");
            fileMenu.setMnemonic(KeyEvent.VK_F);
            fileMenu.add(getNewMenuItem());
            fileMenu.add(getOpenMenuItem());
            fileMenu.addSeparator();
            fileMenu.add(getSaveMenuItem());
            fileMenu.add(getSaveAsMenuItem());
            fileMenu.addSeparator();
            fileMenu.add(getExitMenuItem());
        }
        return fileMenu;
    }

    private JMenuItem getNewMenuItem() {
        if (newMenuItem == null) {
            newMenuItem = new JMenuItem();
            newMenuItem.setMnemonic(KeyEvent.VK_N);
            newMenuItem.setText("New");
            newMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
            newMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // checkSaved returns false when the user cancels or the save fails, and in
                    // that case the current chart is left untouched.
                    if (checkSaved()) {
                        chartMenu.setVisible(true);
                        chartMenu.setEnabled(true);
                        menuBar.repaint();
                        chartPanel.clear();
                        // Clearing the tree selection fires the selection listener with a null
                        // path, which clears the panel again. This keeps the sidebar from pointing
                        // at a file the new chart doesn't belong to.
                        tree.clearSelection();
                        // Dropping the file binding makes the next Save go through Save As.
                        file = null;
                        FlowchartItem item;
                        // Seeds the blank chart with one item at (100, 50), using the same type
                        // code that the Add Start menu item and the Start toolbar button pass. It
                        // gets the label "1".
                        chartPanel.addItem(item = new FlowchartItem(chartPanel, 2, 100, 50));
                        item.shortLabel = "1";
                        chartPanel.recalculateSize();
                        chartPanel.repaint();
                        // Setting the checkbox fires its ItemListener only if its state actually
                        // changes. The explicit editButtonActionPerformed call below makes sure
                        // edit mode, including the password check, is applied even when the box
                        // was already ticked.
                        editCheckBoxMenuItem.setSelected(true);
                        editToggleButton.setSelected(true);
                        editButtonActionPerformed();
                        chartMenu.setVisible(true);
                        chartMenu.setEnabled(true);
                    }
                }
            });
        }
        return newMenuItem;
    }

    private JMenuItem getOpenMenuItem() {
        if (openMenuItem == null) {
            openMenuItem = new JMenuItem();
            openMenuItem.setMnemonic(KeyEvent.VK_O);
            openMenuItem.setText("Open");
            openMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
            openMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (checkSaved()) {
                        // The file chooser starts in the chart folder and filters for .flw. A null
                        // result means the user cancelled, and nothing happens.
                        String filename = Utils.getPathFromChooser(getThisFrame(), 2, "Open Flow Chart", MainOptions.getChartFolder().getPath(), "CLI*manager Flow Charts", ".flw");
                        if (filename != null) {
                            // Adds the extension if the user typed a bare name, so "plan" becomes
                            // "plan.flw".
                            if (!filename.endsWith(".flw")) {
                                filename = filename + ".flw";
                            }
                            // checkSaved has already run above, so open is told not to ask again.
                            // file is assigned here first, and open resets it to null if parsing
                            // fails.
                            open(file = new File(filename), false);
                        }
                    }
                }
            });
        }
        return openMenuItem;
    }

    private JMenuItem getSaveMenuItem() {
        if (saveMenuItem == null) {
            saveMenuItem = new JMenuItem();
            saveMenuItem.setMnemonic(KeyEvent.VK_S);
            saveMenuItem.setText("Save");
            saveMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
            saveMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // An unbound chart has no path yet, so Save behaves like Save As. Otherwise it
                    // writes straight back to the bound file.
                    if (file == null) {
                        saveAs();
                    } else {
                        chartPanel.save(file);
                    }
                }
            });
        }
        return saveMenuItem;
    }

    private JMenuItem getSaveAsMenuItem() {
        if (saveAsMenuItem == null) {
            saveAsMenuItem = new JMenuItem();
            saveAsMenuItem.setMnemonic(KeyEvent.VK_A);
            saveAsMenuItem.setText("Save As...");
            saveAsMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/SaveAs16.gif")));
            saveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    saveAs();
                }
            });
        }
        return saveAsMenuItem;
    }

    private JMenuItem getExitMenuItem() {
        if (exitMenuItem == null) {
            exitMenuItem = new JMenuItem();
            exitMenuItem.setText("Exit");
            exitMenuItem.setMnemonic(KeyEvent.VK_X);
            exitMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Only hides the dialog. The unsaved-changes prompt and storing the window
                    // bounds happen in the windowClosing handler, not here.
                    setVisible(false);
                }
            });
        }
        return exitMenuItem;
    }

    private JMenu chartMenu = null;
    private JCheckBoxMenuItem editCheckBoxMenuItem = null;

    private JMenu getChartMenu() {
        if (chartMenu == null) {
            chartMenu = new JMenu();
            chartMenu.setText("Chart");
            chartMenu.setMnemonic(KeyEvent.VK_C);
            // Hidden and disabled until a chart exists. New sets both flags to true, and open sets
            // them from whether the file loaded.
            chartMenu.setEnabled(false);
            chartMenu.setVisible(false);
            chartMenu.add(getEditCheckBoxMenuItem());
            chartMenu.addSeparator();
            chartMenu.add(getStartElementMenuItem());
            chartMenu.add(getDecisionMenuItem());
            chartMenu.add(getActionMenuItem());
            chartMenu.add(getGotoMenuItem());
            chartMenu.add(getTerminatorMenuItem());
            chartMenu.addSeparator();
            chartMenu.add(getDeleteMenuItem());
            chartMenu.addSeparator();
            chartMenu.add(getPasswordMenuItem());
        }
        return chartMenu;
    }

    private JCheckBoxMenuItem getEditCheckBoxMenuItem() {
        if (editCheckBoxMenuItem == null) {
            editCheckBoxMenuItem = new JCheckBoxMenuItem();
            editCheckBoxMenuItem.setText("Edit Chart");
            editCheckBoxMenuItem.setMnemonic(KeyEvent.VK_E);
            // Every change of the checkbox, whether from a click or from setSelected calls
            // elsewhere (the edit toggle button, New, open, the password-failure path), goes
            // through editButtonActionPerformed. That method keeps all edit-related controls
            // consistent with this one item.
            editCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    editButtonActionPerformed();
                }
            });
        }
        return editCheckBoxMenuItem;
    }

    private JMenu viewMenu = null;
    private JCheckBoxMenuItem sidebarCheckBoxMenuItem = null;
    private JMenuItem clearHilightsMenuItem = null;
    private JCheckBoxMenuItem showHilightsCheckBoxMenuItem = null;

    private JMenu getViewMenu() {
        if (viewMenu == null) {
            viewMenu = new JMenu();
            viewMenu.setText("View");
            viewMenu.setMnemonic(KeyEvent.VK_V);
            viewMenu.add(getSidebarCheckBoxMenuItem());
            viewMenu.addSeparator();
            viewMenu.add(getShowHilightsCheckBoxMenuItem());
            viewMenu.add(getClearHilightsMenuItem());
        }
        return viewMenu;
    }

    /**
     * This method initializes sidebarCheckBoxMenuItem	
     * 	
     * @return javax.swing.JCheckBoxMenuItem	
     */
    private JCheckBoxMenuItem getSidebarCheckBoxMenuItem() {
        if (sidebarCheckBoxMenuItem == null) {
            sidebarCheckBoxMenuItem = new JCheckBoxMenuItem();
            sidebarCheckBoxMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/Tree16.gif")));
            sidebarCheckBoxMenuItem.setSelected(true);
            sidebarCheckBoxMenuItem.setMnemonic(KeyEvent.VK_F);
            sidebarCheckBoxMenuItem.setText("Show File Sidebar");
            sidebarCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    // The visibility is captured before it changes, so the divider is reset to 20%
                    // of the width only when the sidebar reappears. The divider width drops to 0
                    // while the sidebar is hidden, which leaves no handle to drag.
                    boolean wasvisible = leftPanel.isVisible();
                    leftPanel.setVisible(sidebarCheckBoxMenuItem.isSelected());
                    splitPane.setDividerSize(leftPanel.isVisible() ? 5 : 0);
                    if (!wasvisible && leftPanel.isVisible()) {
                        splitPane.setDividerLocation(0.2);
                    }
                }
            });
        }
        return sidebarCheckBoxMenuItem;
    }

    /**
     * This method initializes clearHilightsMenuItem	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getClearHilightsMenuItem() {
        if (clearHilightsMenuItem == null) {
            clearHilightsMenuItem = new JMenuItem();
            clearHilightsMenuItem.setText("Clear Path Hilights");
            clearHilightsMenuItem.setMnemonic(KeyEvent.VK_C);
            clearHilightsMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    chartPanel.clearHilights();
                }
            });
        }
        return clearHilightsMenuItem;
    }

    /**
     * This method initializes showHilightsCheckBoxMenuItem	
     * 	
     * @return javax.swing.JCheckBoxMenuItem	
     */
    private JCheckBoxMenuItem getShowHilightsCheckBoxMenuItem() {
        if (showHilightsCheckBoxMenuItem == null) {
            showHilightsCheckBoxMenuItem = new JCheckBoxMenuItem();
            showHilightsCheckBoxMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/Hilighter16.gif")));
            showHilightsCheckBoxMenuItem.setText("Show Path Hilights");
            showHilightsCheckBoxMenuItem.setMnemonic(KeyEvent.VK_S);
            showHilightsCheckBoxMenuItem.setSelected(true);
            showHilightsCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    // Keeps the toolbar toggle in step. setSelected on a JToggleButton does not
                    // fire its ActionListener, so this cannot loop back.
                    pathToggleButton.setSelected(showHilightsCheckBoxMenuItem.isSelected());
                    // The panel reads hilightPaths when it paints, so the repaint below is needed
                    // for the change to show.
                    chartPanel.hilightPaths = showHilightsCheckBoxMenuItem.isSelected();
                    chartPanel.repaint();
                }
            });
        }
        return showHilightsCheckBoxMenuItem;
    }

    private JPanel jPanel = null;

    /**
     * This method initializes jPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel() {
        // Wraps the chart scroll pane so it fills the right side of the split pane.
        if (jPanel == null) {
            jPanel = new JPanel();
            jPanel.setLayout(new BorderLayout());
            jPanel.add(getJScrollPane(), BorderLayout.CENTER);
        }
        return jPanel;
    }
    private JMenuItem startElementMenuItem = null;
    private JMenuItem decisionMenuItem = null;
    private JMenuItem actionMenuItem = null;
    private JMenuItem gotoMenuItem = null;
    private JMenuItem terminatorMenuItem = null;
    private JMenuItem deleteMenuItem = null;
    private JMenuItem passwordMenuItem = null;

    /**
     * This method initializes startElementMenuItem	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getStartElementMenuItem() {
        if (startElementMenuItem == null) {
            startElementMenuItem = new JMenuItem();
            startElementMenuItem.setText("Add Start");
            startElementMenuItem.setMnemonic(KeyEvent.VK_S);
            // Disabled until editButtonActionPerformed enables the item-adding entries while edit
            // mode is on.
            startElementMenuItem.setEnabled(false);
            startElementMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/offpage16.gif")));
            startElementMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Puts the panel into placement mode for this item type. When placement
                    // finishes, the panel runs itemAddFinished.
                    chartPanel.startAddingItem(2, itemAddFinished);
                }
            });
        }
        return startElementMenuItem;
    }

    /**
     * This method initializes decisionMenuItem	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getDecisionMenuItem() {
        if (decisionMenuItem == null) {
            decisionMenuItem = new JMenuItem();
            decisionMenuItem.setText("Add Decision");
            decisionMenuItem.setMnemonic(KeyEvent.VK_D);
            decisionMenuItem.setEnabled(false);
            decisionMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/decision16.gif")));
            decisionMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Same type code that the Decision toolbar button passes.
                    chartPanel.startAddingItem(1, itemAddFinished);
                }
            });
        }
        return decisionMenuItem;
    }

    /**
     * This method initializes actionMenuItem	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getActionMenuItem() {
        if (actionMenuItem == null) {
            actionMenuItem = new JMenuItem();
            actionMenuItem.setText("Add Action");
            actionMenuItem.setMnemonic(KeyEvent.VK_A);
            actionMenuItem.setEnabled(false);
            actionMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/rect16.gif")));
            actionMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Same type code that the Action (rect) toolbar button passes.
                    chartPanel.startAddingItem(4, itemAddFinished);
                }
            });
        }
        return actionMenuItem;
    }

    /**
     * This method initializes gotoMenuItem	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getGotoMenuItem() {
        if (gotoMenuItem == null) {
            gotoMenuItem = new JMenuItem();
            gotoMenuItem.setText("Add GoTo");
            gotoMenuItem.setMnemonic(KeyEvent.VK_G);
            gotoMenuItem.setEnabled(false);
            gotoMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/action16.gif")));
            gotoMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Same type code that the Go To toolbar button passes.
                    chartPanel.startAddingItem(0, itemAddFinished);
                }
            });
        }
        return gotoMenuItem;
    }

    /**
     * This method initializes terminatorMenuItem	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getTerminatorMenuItem() {
        if (terminatorMenuItem == null) {
            terminatorMenuItem = new JMenuItem();
            terminatorMenuItem.setText("Add Terminator");
            terminatorMenuItem.setMnemonic(KeyEvent.VK_T);
            terminatorMenuItem.setEnabled(false);
            terminatorMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/termbig16.gif")));
            terminatorMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Same type code that the Terminator toolbar button passes.
                    chartPanel.startAddingItem(3, itemAddFinished);
                }
            });
        }
        return terminatorMenuItem;
    }

    /**
     * This method initializes deleteMenuItem	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getDeleteMenuItem() {
        if (deleteMenuItem == null) {
            deleteMenuItem = new JMenuItem();
            deleteMenuItem.setText("Delete Selected");
            deleteMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
            deleteMenuItem.setEnabled(false);
            deleteMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Removal of the selected items is handled entirely by the panel. This item is
                    // enabled only in edit mode.
                    chartPanel.deleteSelectedItems();
                }
            });
        }
        return deleteMenuItem;
    }

    /**
     * This method initializes passwordMenuItem	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getPasswordMenuItem() {
        if (passwordMenuItem == null) {
            passwordMenuItem = new JMenuItem();
            passwordMenuItem.setText("Set Chart Password...");
            passwordMenuItem.setEnabled(false);
            passwordMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // setPassword asks for the current password first if one is set.
                    setPassword();
                }
            });
        }
        return passwordMenuItem;
    }

    private JDialog passwordDialog = null;
    private JPanel jContentPane1 = null;
    private JPanel jPanel3 = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JPasswordField passwordField = null;
    private JTextArea passwordMessageTextArea = null;

    private JDialog getPasswordDialog() {
        if (passwordDialog == null) {
            // One modal dialog is reused for two jobs: setting a new password and entering the
            // current one. Callers change its title and message before each use, and
            // setVisible(true) blocks until OK or Cancel hides it.
            passwordDialog = new JDialog(this);
            passwordDialog.setTitle("Set Chart Password");
            passwordDialog.setResizable(false);
            passwordDialog.setModal(true);
            passwordDialog.setContentPane(getJContentPane1());
            // This must come after setContentPane. Building the content pane is what creates
            // okButton through getJPanel3, so called earlier the default button would be null.
            passwordDialog.getRootPane().setDefaultButton(okButton);
        }
        return passwordDialog;
    }

    /**
     * This method initializes jContentPane1	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJContentPane1() {
        if (jContentPane1 == null) {
            BorderLayout borderLayout2 = new BorderLayout();
            borderLayout2.setVgap(5);
            jContentPane1 = new JPanel();
            jContentPane1.setLayout(borderLayout2);
            jContentPane1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            jContentPane1.add(getPasswordMessageTextArea(), BorderLayout.NORTH);
            jContentPane1.add(getPasswordField(), BorderLayout.CENTER);
            jContentPane1.add(getJPanel3(), BorderLayout.SOUTH);
        }
        return jContentPane1;
    }

    /**
     * This method initializes jPanel3	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel3() {
        if (jPanel3 == null) {
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setVgap(0);
            jPanel3 = new JPanel();
            jPanel3.setLayout(flowLayout);
            jPanel3.add(getOkButton(), null);
            jPanel3.add(getCancelButton(), null);
        }
        return jPanel3;
    }

    /**
     * This method initializes okButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText("OK");
            okButton.setRequestFocusEnabled(false);
            okButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Clearing the flag is the only way a caller learns that OK was pressed.
                    passwordCanceled = false;
                    passwordDialog.setVisible(false);
                }
            });
        }
        return okButton;
    }

    /**
     * This method initializes cancelButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            cancelButton.setRequestFocusEnabled(false);
            cancelButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Leaves passwordCanceled at the true value the caller set before showing the
                    // dialog.
                    passwordDialog.setVisible(false);
                }
            });
        }
        return cancelButton;
    }

    /**
     * This method initializes passwordField	
     * 	
     * @return javax.swing.JPasswordField	
     */
    private JPasswordField getPasswordField() {
        if (passwordField == null) {
            passwordField = new JPasswordField();
        }
        return passwordField;
    }

    /**
     * This method initializes passwordMessageTextArea	
     * 	
     * @return javax.swing.JTextArea	
     */
    private JTextArea getPasswordMessageTextArea() {
        if (passwordMessageTextArea == null) {
            passwordMessageTextArea = new JTextArea();
            // A text area is used as a multi-line label. It is disabled with a black disabled-text
            // color, so it can't be edited but still reads normally.
            passwordMessageTextArea.setText("Prevent other users from editing this chart\nby setting a password:");
            passwordMessageTextArea.setOpaque(false);
            passwordMessageTextArea.setEnabled(false);
            passwordMessageTextArea.setDisabledTextColor(Color.black);
            passwordMessageTextArea.setRows(2);
        }
        return passwordMessageTextArea;
    }
    private JToolBar fileToolBar = null;
    private JToolBar viewToolBar = null;
    private JButton newButton = null;
    private JButton openButton = null;
    private JButton saveButton = null;
    private JButton saveAsButton = null;

    /**
     * The edit toggle sits on the file toolbar, next to New, Open, Save and Save As.
     */
    private JToolBar getFileToolBar() {
        if (fileToolBar == null) {
            fileToolBar = new JToolBar();
            fileToolBar.setRollover(true);
            fileToolBar.putClientProperty(Options.HEADER_STYLE_KEY, HeaderStyle.SINGLE);
            fileToolBar.add(getNewButton());
            fileToolBar.add(getOpenButton());
            fileToolBar.add(getSaveButton());
            fileToolBar.add(getSaveAsButton());
            fileToolBar.add(getEditToggleButton());
        }
        return fileToolBar;
    }

    private JToolBar getViewToolBar() {
        if (viewToolBar == null) {
            viewToolBar = new JToolBar();
            viewToolBar.setRollover(true);
            viewToolBar.putClientProperty(Options.HEADER_STYLE_KEY, HeaderStyle.SINGLE);
            viewToolBar.add(getSidebarToggleButton());
            viewToolBar.add(getPathToggleButton());
            viewToolBar.add(getClearPathButton());
        }
        return viewToolBar;
    }

    /**
     * This method initializes newButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getNewButton() {
        if (newButton == null) {
            newButton = new JButton();
            newButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
            newButton.setToolTipText("New");
            newButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Delegating through doClick keeps the New logic, including the
                    // unsaved-changes prompt, in the menu item's listener alone. The same pattern
                    // is used for Open, Save and Save As below.
                    newMenuItem.doClick();
                }
            });
        }
        return newButton;
    }

    /**
     * This method initializes openButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getOpenButton() {
        if (openButton == null) {
            openButton = new JButton();
            openButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
            openButton.setToolTipText("Open");
            openButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    openMenuItem.doClick();
                }
            });
        }
        return openButton;
    }

    /**
     * This method initializes saveButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton();
            saveButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
            saveButton.setToolTipText("Save");
            saveButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    saveMenuItem.doClick();
                }
            });
        }
        return saveButton;
    }

    /**
     * This method initializes saveAsButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getSaveAsButton() {
        if (saveAsButton == null) {
            saveAsButton = new JButton();
            saveAsButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/SaveAs16.gif")));
            saveAsButton.setToolTipText("Save As");
            saveAsButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    saveAsMenuItem.doClick();
                }
            });
        }
        return saveAsButton;
    }
    private JButton clearPathButton = null;

    private JButton getClearPathButton() {
        if (clearPathButton == null) {
            clearPathButton = new JButton();
            clearPathButton.setToolTipText("Clear Path Hilights");
            clearPathButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/HilightClear16.gif")));
            clearPathButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    chartPanel.clearHilights();
                }
            });
        }
        return clearPathButton;
    }

    private JToggleButton sidebarToggleButton = null;

    /**
     * This method initializes sidebarToggleButton	
     * 	
     * @return javax.swing.JToggleButton	
     */
    private JToggleButton getSidebarToggleButton() {
        if (sidebarToggleButton == null) {
            sidebarToggleButton = new JToggleButton();
            sidebarToggleButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/Tree16.gif")));
            sidebarToggleButton.setSelected(true);
            sidebarToggleButton.setToolTipText("Show/Hide File Sidebar");
            sidebarToggleButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Only sets the menu item. Its ItemListener does the actual showing or hiding
                    // of the sidebar and the divider work.
                    sidebarCheckBoxMenuItem.setSelected(sidebarToggleButton.isSelected());
                }
            });
        }
        return sidebarToggleButton;
    }

    private JToggleButton pathToggleButton = null;

    /**
     * This method initializes pathToggleButton	
     * 	
     * @return javax.swing.JToggleButton	
     */
    private JToggleButton getPathToggleButton() {
        if (pathToggleButton == null) {
            pathToggleButton = new JToggleButton();
            pathToggleButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/Hilighter16.gif")));
            pathToggleButton.setSelected(true);
            pathToggleButton.setToolTipText("Show/Hide Path Hilights");
            pathToggleButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Setting the checkbox fires its ItemListener, which also updates the panel.
                    // The flag and repaint here apply the same state directly.
                    showHilightsCheckBoxMenuItem.setSelected(pathToggleButton.isSelected());
                    chartPanel.hilightPaths = showHilightsCheckBoxMenuItem.isSelected();
                    chartPanel.repaint();
                }
            });
        }
        return pathToggleButton;
    }

    private JToggleButton editToggleButton = null;

    /**
     * This method initializes editToggleButton	
     * 	
     * @return javax.swing.JToggleButton	
     */
    private JToggleButton getEditToggleButton() {
        if (editToggleButton == null) {
            editToggleButton = new JToggleButton();
            editToggleButton.setToolTipText("Edit");
            editToggleButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
            editToggleButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Routes through the checkbox listener, which may turn this button back off if
                    // the chart password is refused.
                    editCheckBoxMenuItem.setSelected(editToggleButton.isSelected());
                }
            });
        }
        return editToggleButton;
    }

    /**
     * Standalone entry point that shows the dialog without a main window.
     */
    public static void main(String[] args) {
        try {
            // Any failure while installing the JGoodies Plastic XP look and feel is ignored, and
            // the default look and feel stays in place.
            PlasticLookAndFeel.setTabStyle("metal");
            Options.setUseNarrowButtons(false);
            UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
        } catch (Exception e) {
        }

        // MainOptions is set up before the dialog is built, because the constructor reaches the
        // chart folder and prefsNode through it.
        new MainOptions(LoginBanner.getDefaultUsername());
        FlowchartFrame f = new FlowchartFrame(null);
        f.setBounds(100, 100, 800, 600);

        f.setVisible(true);
    }

    /**
     * Create a new decision tree dialog/frame
     */
    public FlowchartFrame(MainFrame mainFrame) {
        // The order matters here. initialize builds every component that the later calls touch.
        // editButtonActionPerformed then applies the starting, unticked state: the panel is locked
        // and the edit toolbar hidden. refreshFiles queues the first listing of the chart folder.
        // Saved window bounds are recalled last, so they override the centering on the owner.
        super(mainFrame);
        this.mainFrame = mainFrame;
        initialize();
        editButtonActionPerformed();
        refreshFiles(treetop, true);
        setLocationRelativeTo(mainFrame);
        Utils.recallWindowBounds(MainOptions.prefsNode, "flowchartwindow", this);
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize() {
        this.setSize(550, 475);
        this.setJMenuBar(getMenuBar());
        // The close box does nothing by itself. windowClosing decides, so the dialog stays open
        // when checkSaved returns false.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.setTitle("Decision Tree");
        this.setContentPane(getJContentPane());
        this.addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowOpened(java.awt.event.WindowEvent e) {
                // Gives the chart panel keyboard focus once the window first appears.
                chartPanel.requestFocus();
            }

            public void windowClosing(java.awt.event.WindowEvent e) {
                if (checkSaved()) {

                    // Bounds are stored under the key "flowchartwindow", the same key the
                    // constructor reads back with recallWindowBounds.
                    Utils.storeWindowBounds(MainOptions.prefsNode, "flowchartwindow", getThisFrame());
                    dispose();
                    setVisible(false);
                }
            }
        });
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJPanel1(), BorderLayout.NORTH);
            jContentPane.add(getSplitPane(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes splitPane	
     * 	
     * @return javax.swing.JSplitPane	
     */
    private JSplitPane getSplitPane() {
        if (splitPane == null) {
            splitPane = new JSplitPane();
            splitPane.setLeftComponent(getLeftPanel());
            splitPane.setRightComponent(getJPanel());
            splitPane.setDividerLocation(.2);
        }
        return splitPane;
    }

    /**
     * This method initializes tree	
     * 	
     * @return javax.swing.JTree	
     */
    private JTree getTree() {
        if (tree == null) {
            tree = new JTree();
            tree.setRootVisible(false);
            // Creates the model and its hidden root together and keeps both in fields. This getter
            // must therefore run, as it does through getLeftPanel in initialize, before anything
            // uses dtm or treetop.
            tree.setModel(dtm = new DefaultTreeModel(treetop = new DefaultMutableTreeNode()));
            tree.setShowsRootHandles(true);
            tree.setRequestFocusEnabled(false);
            tree.setCellRenderer(new FlowchartTreeCellRenderer());
            // Only single selection is allowed, so getSelectionPath identifies the one chart to
            // show.
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

            tree.addTreeSelectionListener(new TreeSelectionListener() {

                public void valueChanged(TreeSelectionEvent e) {
                    // A file node opens that chart, asking to save the current one first. A folder
                    // node or an empty selection clears the panel. Placeholder string nodes are
                    // not File objects and are ignored.
                    TreePath path = tree.getSelectionPath();
                    if (path != null) {
                        Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                        if (o instanceof File) {
                            if (((File) o).isDirectory() == false) {
                                open((File) o, true);
                            } else {
                                chartPanel.clear();
                            }
                        }
                    } else {
                        chartPanel.clear();
                    }
                }
            });

            tree.addTreeWillExpandListener(new TreeWillExpandListener() {

                public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                }

                public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                    // a lone placeholder child means the folder hasn't been listed yet
                    if (node.getChildCount() == 1) {
                        // Reference comparison with loadingString, as the field's contract
                        // requires.
                        if ((((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject() == loadingString)) {
                            // The expansion is vetoed and retried later. refreshFiles queues the
                            // listing with invokeLater, and the expand runnable is queued after
                            // it. Both run in order on the event thread, so by the time expandPath
                            // runs, the placeholder has been replaced with the folder's real
                            // children.
                            refreshFiles(node, true);
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    // Reads refreshParent when the runnable runs, not when it was
                                    // queued. That is the node just listed, unless another refresh
                                    // request came in between.
                                    tree.expandPath(new TreePath(refreshParent.getPath()));
                                }
                            });
                            throw new ExpandVetoException(event);
                        }
                    }
                }
            });
        }
        return tree;
    }

    /**
     * This class is responsible for rendering items in the flowchart tree
     */
    private class FlowchartTreeCellRenderer implements TreeCellRenderer {

        /**
         * Like the server renderer, one label is reused for every tree row. The f field only holds
         * the file of the row being drawn.
         */
        JLabel label = new JLabel();
        File f;
        ImageIcon foldericon, fileicon;
        Color selcolor;

        public FlowchartTreeCellRenderer() {
            label.setOpaque(true);
            foldericon = new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif"));
            fileicon = new ImageIcon(getClass().getResource("/garrovo/images/File.gif"));
            selcolor = UIManager.getColor("Tree.selectionBackground");
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Object ovalue = ((DefaultMutableTreeNode) value).getUserObject();
            if (ovalue instanceof File) {
                f = ((File) ovalue);
                // Strips the text from the last dot onward. For example, "plan.flw" shows as
                // "plan" and "a.b.flw" as "a.b", while a name with no dot, such as a plain folder,
                // is shown whole.
                if (f.getName().lastIndexOf(".") != -1) {
                    label.setText(f.getName().substring(0, f.getName().lastIndexOf(".")));
                } else {
                    label.setText(f.getName());
                }

                if (f.isDirectory()) {
                    label.setIcon(foldericon);
                } else {
                    label.setIcon(fileicon);
                }
            } else if (ovalue == loadingString) {
                label.setText(ovalue.toString());
                label.setIcon(null);
            } else if (ovalue instanceof String) {
                label.setText(ovalue.toString());
                label.setIcon(fileicon);
            }
            if (selected) {
                label.setBackground(selcolor);
                label.setForeground(Color.WHITE);
            } else {
                label.setBackground(Color.WHITE);
                label.setForeground(Color.BLACK);
            }
            return label;
        }
    }

    /**
     * Selects the tree node for a chart file, listing folders and adding nodes along the way as
     * needed. Because selecting fires the tree selection listener, this also opens the chart, with
     * the usual save prompt.
     */
    public void openTreeBranch(File f) {
        String root = MainOptions.getChartFolder().getAbsolutePath();
        Vector v = new Vector();
        File temp = f;
        // Walks up from f to the chart folder, inserting each step at the front so the list reads
        // root-first. With root /charts and f = /charts/a/b.flw, v becomes [/charts/a,
        // /charts/a/b.flw]. The comparison is on absolute path strings.
        while (temp != null && !temp.getAbsolutePath().equals(root)) {
            v.insertElementAt(temp.getAbsoluteFile(), 0);
            temp = temp.getParentFile();
        }
        File[] heirarchy = (File[]) v.toArray(new File[v.size()]);
        boolean pathsadded = false;
        DefaultMutableTreeNode parent = treetop;
        Vector treepath = new Vector();
        treepath.add(treetop);
        for (int i = 0; i < heirarchy.length; i++) {

            // A folder still holding only its placeholder is listed synchronously (newThread
            // false), so its real children exist before the search below.
            if (parent.getChildCount() == 1) {
                if ((((DefaultMutableTreeNode) parent.getChildAt(0)).getUserObject() == loadingString)) {
                    refreshFiles(parent, false);
                }
            }

            Enumeration e = parent.children();
            boolean found = false;
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
                File childfile = (File) child.getUserObject();
                // Compares File objects by path. Each found child becomes the parent for the next
                // level.
                if (childfile.equals(heirarchy[i])) {
                    treepath.add(child);
                    parent = child;
                    found = true;
                }
            }
            // An entry missing from the tree, such as a file just saved and not yet listed, gets a
            // new node. That node has no placeholder, and pathsadded forces a full model reload so
            // the new nodes appear.
            if (!found) {
                DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(heirarchy[i]);
                parent.add(newnode);
                parent = newnode;
                treepath.add(newnode);
                pathsadded = true;
            }
        }

        if (pathsadded) {
            dtm.reload();
        }

        TreePath tp = new TreePath((DefaultMutableTreeNode[]) treepath.toArray(new DefaultMutableTreeNode[treepath.size()]));

        // JTree expands the ancestors of a selected path by default, so the target node becomes
        // visible. The resulting selection event opens the file.
        tree.setSelectionPath(tp);
    }

    /**
     * This method initializes chartPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getChartPanel() {
        if (chartPanel == null) {
            // The panel gets this dialog as a reference. It is not opaque, so the white background
            // set on the scroll pane's viewport shows behind the chart.
            chartPanel = new FlowchartDrawPanel(this);
            chartPanel.setOpaque(false);
            chartPanel.requestDefaultFocus();
        }
        return chartPanel;
    }

    /**
     * This method initializes termButton	
     * 	
     * @return javax.swing.JToggleButton	
     */
    private JToggleButton getTermButton() {
        if (termButton == null) {
            termButton = new JToggleButton();
            termButton.setRolloverEnabled(true);
            termButton.setToolTipText("Terminator");
            termButton.setRequestFocusEnabled(false);
            termButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/termbig16.gif")));
            termButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Same type code that the Add Terminator menu item passes. Placement ends in
                    // itemAddFinished.
                    chartPanel.startAddingItem(3, itemAddFinished);
                }
            });
        }
        return termButton;
    }

    /**
     * This method initializes startButton	
     * 	
     * @return javax.swing.JToggleButton	
     */
    private JToggleButton getStartButton() {
        if (startButton == null) {
            startButton = new JToggleButton();
            startButton.setRolloverEnabled(true);
            startButton.setToolTipText("Start");
            startButton.setRequestFocusEnabled(false);
            startButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/offpage16.gif")));
            startButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Same type code that the New chart's seed item and the Add Start menu item
                    // use.
                    chartPanel.startAddingItem(2, itemAddFinished);
                }
            });
        }
        return startButton;
    }

    /**
     * This method initializes decisionButton	
     * 	
     * @return javax.swing.JToggleButton	
     */
    private JToggleButton getDecisionButton() {
        if (decisionButton == null) {
            decisionButton = new JToggleButton();
            decisionButton.setRolloverEnabled(true);
            decisionButton.setToolTipText("Decision");
            decisionButton.setRequestFocusEnabled(false);
            decisionButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/decision16.gif")));
            decisionButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    chartPanel.startAddingItem(1, itemAddFinished);
                }
            });
        }
        return decisionButton;
    }

    /**
     * This method initializes gotoButton	
     * 	
     * @return javax.swing.JToggleButton	
     */
    private JToggleButton getGotoButton() {
        if (gotoButton == null) {
            gotoButton = new JToggleButton();
            gotoButton.setRolloverEnabled(true);
            gotoButton.setToolTipText("Go To");
            gotoButton.setRequestFocusEnabled(false);
            gotoButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/action16.gif")));
            gotoButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    chartPanel.startAddingItem(0, itemAddFinished);
                }
            });
        }
        return gotoButton;
    }

    /**
     * This method does stuff when an item has been added to the chart panel
     */
    private Runnable itemAddFinished = new Runnable() {

        public void run() {
            // Selecting the pointer button deselects whichever shape tool was active, through the
            // shared ButtonGroup in getEditToolBar. setSelected does not fire the pointer's
            // ActionListener, so cancelAddingItem is not called here.
            pointerButton.setSelected(true);
            // The item the panel just placed receives the panel's next default label.
            chartPanel.getAddedItem().shortLabel = chartPanel.getDefaultLabel();
            chartPanel.repaint();
        }
    };

    /**
     * This method initializes jPanel1	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            jPanel1 = new JPanel();
            // The nested getJPanel1 call returns the panel just assigned, because the field is no
            // longer null. The BoxLayout therefore targets this same panel and lays the three
            // toolbars out left to right.
            jPanel1.setLayout(new BoxLayout(getJPanel1(), BoxLayout.X_AXIS));
            jPanel1.add(getFileToolBar(), null);
            jPanel1.add(getViewToolBar(), null);
            jPanel1.add(getEditToolBar(), null);
        }
        return jPanel1;
    }

    /**
     * Applies edit mode from the checkbox state. Ticking the box requires checkPassword to pass.
     * On failure the box is cleared, which fires its listener and re-enters this method with the
     * box unticked; that pass takes the else branch and locks the panel, hides the edit toolbar
     * and disables the editing items before the outer call returns.
     */
    private void editButtonActionPerformed() {
        if (editCheckBoxMenuItem.isSelected() && !checkPassword()) {
            editCheckBoxMenuItem.setSelected(false);
            editToggleButton.setSelected(false);
            return;
        } else {
            // In edit mode the path-highlight controls are disabled and the add, delete and
            // password items are enabled. Outside edit mode it is the other way round.
            editToggleButton.setSelected(editCheckBoxMenuItem.isSelected());
            editToolBar.setVisible(editCheckBoxMenuItem.isSelected());
            chartPanel.setLocked(!editCheckBoxMenuItem.isSelected());
            showHilightsCheckBoxMenuItem.setEnabled(!editCheckBoxMenuItem.isSelected());
            clearHilightsMenuItem.setEnabled(!editCheckBoxMenuItem.isSelected());
            startElementMenuItem.setEnabled(editCheckBoxMenuItem.isSelected());
            decisionMenuItem.setEnabled(editCheckBoxMenuItem.isSelected());
            actionMenuItem.setEnabled(editCheckBoxMenuItem.isSelected());
            gotoMenuItem.setEnabled(editCheckBoxMenuItem.isSelected());
            terminatorMenuItem.setEnabled(editCheckBoxMenuItem.isSelected());
            deleteMenuItem.setEnabled(editCheckBoxMenuItem.isSelected());
            passwordMenuItem.setEnabled(editCheckBoxMenuItem.isSelected());
        }
    }

    private void setPassword() {
        // A protected chart requires the current password before a new one can be set.
        if (!checkPassword()) {
            return;
        }
        // The flag starts as true, so only OK counts as confirmation.
        passwordCanceled = true;
        getPasswordDialog();
        passwordDialog.setTitle("Set Chart Password");
        passwordMessageTextArea.setRows(2);
        passwordMessageTextArea.setText("Prevent other users from editing this chart\nby setting a password:");
        // The field is cleared so the new password doesn't start from whatever checkPassword left
        // in it.
        passwordField.setText("");

        passwordDialog.pack();
        passwordDialog.setLocationRelativeTo(this);
        passwordDialog.setVisible(true);

        if (!passwordCanceled) {
            // A non-empty entry is stored as the hex MD5 of its bytes in the platform default
            // charset. setChanged makes checkSaved prompt, so the password is saved along with the
            // chart. Any exception here leaves the old password in place.
            if (passwordField.getPassword().length > 0) {
                try {
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    md5.update(new String(passwordField.getPassword()).getBytes());
                    chartPanel.chartPassword = Utils.bytesToHex(md5.digest());
                    chartPanel.setChanged();
                } catch (Exception exc) {
                }
            } else {
                // Pressing OK with an empty field removes the password, so later edits need none.
                chartPanel.chartPassword = null;
                chartPanel.setChanged();
            }
        }
    }

    /**
     * Returns true when the chart has no password or the right one is given. validatePassword is
     * tried first against whatever is still in the field, so after one correct entry, later checks
     * in the same session pass without prompting until setPassword clears the field.
     */
    private boolean checkPassword() {
        boolean passwordok = true;
        if (chartPanel.chartPassword != null) {
            // Called for its side effect of building the dialog and its passwordField before
            // validatePassword reads that field.
            getPasswordDialog();
            if (!validatePassword()) {
                if (!promptForPassword()) {
                    // A cancel fails silently. Only a wrong password that was confirmed with OK
                    // shows the error message.
                    if (!passwordCanceled) {
                        JOptionPane.showMessageDialog(this, "Chart password incorrect.", "Edit Access Denied", JOptionPane.ERROR_MESSAGE);
                    }
                    passwordok = false;
                }
            }
        }
        return passwordok;
    }

    private boolean promptForPassword() {
        // The flag starts as true so that closing or cancelling the dialog yields false. After OK,
        // the entry is hashed and compared.
        passwordCanceled = true;
        passwordMessageTextArea.setRows(1);
        passwordField.setText("");
        passwordDialog.setTitle("Chart Password");
        passwordMessageTextArea.setText("Enter the current edit password for this chart:");

        passwordDialog.pack();
        passwordDialog.setLocationRelativeTo(this);
        passwordDialog.setVisible(true);

        return !passwordCanceled && validatePassword();
    }

    /**
     * Hashes the field the same way setPassword does and compares hex strings ignoring case. A
     * null stored password makes equalsIgnoreCase return false, and any digest exception also
     * returns false.
     */
    private boolean validatePassword() {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(new String(passwordField.getPassword()).getBytes());
            return Utils.bytesToHex(md5.digest()).equalsIgnoreCase(chartPanel.chartPassword);
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Locked simply means the edit checkbox is unticked, which is the same state
     * editButtonActionPerformed pushes to the panel.
     */
    public boolean isLocked() {
        return !editCheckBoxMenuItem.isSelected();
    }

    /**
     * This method initializes pointerButton	
     * 	
     * @return javax.swing.JToggleButton	
     */
    private JToggleButton getPointerButton() {
        if (pointerButton == null) {
            pointerButton = new JToggleButton();
            pointerButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/pointer16.gif")));
            pointerButton.setRolloverEnabled(true);
            pointerButton.setRequestFocusEnabled(false);
            pointerButton.setSelected(true);
            pointerButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Choosing the pointer leaves placement mode without adding an item.
                    chartPanel.cancelAddingItem();
                }
            });
        }
        return pointerButton;
    }

    /**
     * This method initializes editToolBar	
     * 	
     * @return javax.swing.JToolBar	
     */
    private JToolBar getEditToolBar() {
        if (editToolBar == null) {
            editToolBar = new JToolBar();
            editToolBar.putClientProperty(Options.HEADER_STYLE_KEY, HeaderStyle.SINGLE);
            editToolBar.setRollover(true);
            editToolBar.add(getPointerButton());
            editToolBar.add(getStartButton());
            editToolBar.add(getDecisionButton());
            editToolBar.add(getRectButton());
            editToolBar.add(getGotoButton());
            editToolBar.add(getTermButton());
            editToolBar.add(getDeleteButton());
            // The ButtonGroup makes the pointer and the shape tools mutually exclusive. The delete
            // button is a plain button outside the group. The whole toolbar is hidden unless edit
            // mode is on.
            ButtonGroup g = new ButtonGroup();
            g.add(pointerButton);
            g.add(startButton);
            g.add(decisionButton);
            g.add(gotoButton);
            g.add(termButton);
            g.add(rectButton);
        }
        return editToolBar;
    }

    /**
     * Anonymous listeners call this to get the dialog, because this inside them means the listener
     * object.
     */
    private FlowchartFrame getThisFrame() {
        return this;
    }

    /**
     * Returns true only when a path was chosen and the panel saved to it. checkSaved relies on a
     * false result, from a cancelled chooser or a failed save, to keep the current chart open.
     */
    private boolean saveAs() {
        String filename = Utils.getPathFromChooser(this, 0, "Save Flow Chart", MainOptions.getChartFolder().getPath(), "CLI*manager Flow Charts", ".flw");
        if (filename != null) {
            if (!filename.endsWith(".flw")) {
                filename = filename + ".flw";
            }
            file = new File(filename);
            if (chartPanel.save(file)) {

                File dir = file.getParentFile();

                // For a file saved outside the chart folder itself, the search below looks for the
                // tree node of its folder and lists only that branch. If no node matches, or the
                // file went straight into the chart folder, the whole tree is listed again.
                if (!dir.equals(MainOptions.getChartFolder())) {
                    Enumeration e = treetop.depthFirstEnumeration();
                    boolean found = false;
                    while (e.hasMoreElements()) {
                        // The hidden root has no user object, and calling equals on it throws. The
                        // catch skips that node and moves on. depthFirstEnumeration visits the
                        // root last.
                        try {
                            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                            if (node.getUserObject().equals(dir)) {
                                refreshFiles(node, true);
                                found = true;
                                break;
                            }
                        } catch (Exception exc) {
                        }
                    }
                    if (!found) {
                        refreshFiles(treetop, true);
                    }
                } else {
                    refreshFiles(treetop, true);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * checksaved is false when the caller has already prompted. The whole load is skipped if the
     * file syncher refuses the read. Every entered read is matched by finishedReading in the
     * finally block, whether parsing succeeds or throws.
     */
    public void open(File f, boolean checksaved) {
        if (checksaved == false || checkSaved()) {
            if (!MainOptions.getFileSyncher().startReading(this, 3)) {
                return;
            }
            try {
                // The panel is cleared before parsing, so a failed load leaves it empty or partly
                // filled, never holding the previous chart.
                chartPanel.clear();
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                // External general and parameter entities are turned off, so the parser doesn't
                // fetch content from outside the chart file.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                XMLReader xmlReader = spf.newSAXParser().getXMLReader();
                // The content handler builds the chart directly into the panel as SAX events
                // arrive.
                xmlReader.setContentHandler(new FlowchartContentHandler(chartPanel));
                InputSource is = new InputSource(new FileInputStream(f));
                xmlReader.parse(is);
                chartPanel.recalculateSize();
                file = f;
                chartPanel.setLocked(!editCheckBoxMenuItem.isSelected());
                // When opened locked, the root symbol is selected.
                if (chartPanel.locked) {
                    chartPanel.selectRootSymbol();
                }
            } catch (Exception e) {
                // Any parse or I/O failure unbinds the file, which hides the Chart menu below.
                file = null;
            } finally {
                MainOptions.getFileSyncher().finishedReading(3);
            }

            // A freshly opened chart always starts out of edit mode. Clearing the box fires its
            // listener, which locks the panel and hides the edit toolbar.
            editCheckBoxMenuItem.setSelected(false);
            editToggleButton.setSelected(false);
            chartMenu.setVisible(file != null);
            chartMenu.setEnabled(file != null);
            menuBar.repaint();
        }
    }

    /**
     * Returns true when it is fine to replace the current chart. That is the case when the chart
     * is unchanged, when the user answers No, or when the chosen save succeeds. Cancel returns
     * false, and Yes returns the save's own result, using Save As for an unbound chart.
     */
    private boolean checkSaved() {
        if (chartPanel.isChanged()) {
            int result = JOptionPane.showConfirmDialog(this, "The current chart has been changed.\nDo you want to save?", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.CANCEL_OPTION) {
                return false;
            }
            if (result == JOptionPane.YES_OPTION) {
                if (file == null) {
                    return saveAs();
                } else {
                    return chartPanel.save(file);
                }
            }
        }
        return true;
    }

    /**
     * This method initializes rectButton	
     * 	
     * @return javax.swing.JToggleButton	
     */
    private JToggleButton getRectButton() {
        if (rectButton == null) {
            rectButton = new JToggleButton();
            rectButton.setToolTipText("Action");
            rectButton.setRolloverEnabled(true);
            rectButton.setRequestFocusEnabled(false);
            rectButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/flowchart/images/rect16.gif")));
            rectButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Same type code that the Add Action menu item passes.
                    chartPanel.startAddingItem(4, itemAddFinished);
                }
            });
        }
        return rectButton;
    }

    private JButton deleteButton = null;

    /**
     * This method initializes deleteButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getDeleteButton() {
        if (deleteButton == null) {
            deleteButton = new JButton();
            deleteButton.setRolloverEnabled(true);
            deleteButton.setToolTipText("Delete Selected Items");
            deleteButton.setRequestFocusEnabled(false);
            deleteButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
            deleteButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Same action as the Delete Selected menu item, for the toolbar.
                    chartPanel.deleteSelectedItems();
                }
            });
        }
        return deleteButton;
    }

    /**
     * This method initializes jScrollPane	
     * 	
     * @return javax.swing.JScrollPane	
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getChartPanel());
            // The white viewport provides the chart background, because the panel itself is not
            // opaque.
            jScrollPane.getViewport().setBackground(Color.WHITE);
        }
        return jScrollPane;
    }

    public void selectItem(FlowchartItem item) {
        // Public pass-through so callers holding the dialog can select a chart item on the panel.
        chartPanel.selectItem(item);
    }

    /**
     * This method initializes leftPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getLeftPanel() {
        if (leftPanel == null) {
            BorderLayout borderLayout1 = new BorderLayout();
            borderLayout1.setVgap(2);
            leftPanel = new JPanel();
            leftPanel.setLayout(borderLayout1);
            // The server selector row is at the top, the file tree fills the middle and the
            // loading bar sits at the bottom.
            leftPanel.add(getJPanel2(), java.awt.BorderLayout.NORTH);
            leftPanel.add(getTreeScrollPane(), java.awt.BorderLayout.CENTER);
            leftPanel.add(getFileServerProgressBar(), java.awt.BorderLayout.SOUTH);
        }
        return leftPanel;
    }

    /**
     * This method initializes treeScrollPane	
     * 	
     * @return javax.swing.JScrollPane	
     */
    private JScrollPane getTreeScrollPane() {
        if (treeScrollPane == null) {
            treeScrollPane = new JScrollPane();
            treeScrollPane.setViewportView(getTree());
        }
        return treeScrollPane;
    }

    /**
     * This method initializes jPanel2	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel2() {
        if (jPanel2 == null) {
            BorderLayout borderLayout = new BorderLayout();
            jPanel2 = new JPanel();
            // The server selector row starts hidden, so by default only the local chart folder
            // tree is shown.
            jPanel2.setVisible(false);
            jPanel2.setLayout(borderLayout);
            jPanel2.add(getFileServerComboBox(), java.awt.BorderLayout.CENTER);
            jPanel2.add(getFileServerToolBar(), java.awt.BorderLayout.EAST);
        }
        return jPanel2;
    }

    /**
     * This method initializes fileServerComboBox	
     * 	
     * @return javax.swing.JComboBox	
     */
    private JComboBox getFileServerComboBox() {
        if (fileServerComboBox == null) {
            fileServerComboBox = new JComboBox();
            fileServerComboBox.setRenderer(new FlowchartServerRenderer());
            fileServerComboBox.setRequestFocusEnabled(false);
            fileServerComboBox.setPreferredSize(new java.awt.Dimension(120, 21));
            fileServerComboBox.setMinimumSize(new java.awt.Dimension(120, 21));
            fileServerComboBox.setMaximumSize(new java.awt.Dimension(120, 21));
            // Fills the combo box as soon as it is created. Its first entry is the local directory
            // string, which becomes the default selection that refreshFiles reads.
            refreshFileServerList();
        }
        return fileServerComboBox;
    }

    private void refreshFileServerList() {
        // A String entry is what refreshFiles treats as the local chart folder.
        fileServerComboBox.addItem("Local Directory");

        try {
            // FTP profiles follow the local entry. If loading them throws, the local entry alone
            // remains.
            FileServerProfile[] profiles = MainOptions.getFTPProfiles();
            for (int i = 0; i < profiles.length; i++) {
                fileServerComboBox.addItem(profiles[i]);
            }
        } catch (Exception exc) {
        }
    }
    /**
     * Node whose children the next refreshFiles() call will rebuild. Both refreshFiles overloads
     * and the expand runnable in getTree read and write it, and it always holds the most recently
     * requested node.
     */
    private DefaultMutableTreeNode refreshParent = null;

    /**
     * Shows the loading bar, then lists the node either at once or, when newThread is true, later
     * on the event dispatch thread through invokeLater. The deferred runnable sets refreshParent
     * again, because another request may have replaced it while this one waited.
     */
    private void refreshFiles(final DefaultMutableTreeNode parent, boolean newThread) {
        fileServerProgressBar.setVisible(true);
        fileServerProgressBar.setIndeterminate(true);
        refreshParent = parent;
        if (newThread) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    refreshParent = parent;
                    refreshFiles();
                }
            });
        } else {
            refreshFiles();
        }
    }

    private void refreshFiles() {

        // Nothing to list until a node has been requested.
        if (refreshParent == null) {
            return;
        }

        Object source = fileServerComboBox.getSelectedItem();

        // The old children, including any placeholder, are discarded before relisting, so repeated
        // refreshes never duplicate nodes.
        refreshParent.removeAllChildren();

        if (source instanceof String) {
            try {
                File dir;

                if (refreshParent == treetop) {
                    dir = MainOptions.getChartFolder();
                } else {
                    dir = (File) refreshParent.getUserObject();
                }

                // listFiles returns null when the folder can't be listed. The resulting exception
                // is caught and printed, leaving the node with no children.
                File[] files = dir.listFiles(new Utils.SimpleFileFilter("CLI*manager Flowcharts", ".flw"));
                DefaultMutableTreeNode node;
                for (int i = 0; i < files.length; i++) {
                    refreshParent.add(node = new DefaultMutableTreeNode(files[i]));
                    if (files[i].isDirectory()) {
                        // placeholder child so the folder shows an expand handle
                        node.add(new DefaultMutableTreeNode(loadingString));
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } else if (source instanceof FileServerProfile) {
        }
        // Captured in a final local, because refreshParent may point elsewhere by the time the
        // posted runnable runs.
        final DefaultMutableTreeNode reloaded = refreshParent;
        Runnable done = new Runnable() {

            public void run() {
                dtm.reload(reloaded);
                fileServerProgressBar.setIndeterminate(false);
                fileServerProgressBar.setVisible(false);
            }
        };
        // On the event thread the model is reloaded and the bar hidden immediately. From any other
        // thread the work is posted there, since Swing models and components are only updated on
        // that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            done.run();
        } else {
            SwingUtilities.invokeLater(done);
        }
    }
}
