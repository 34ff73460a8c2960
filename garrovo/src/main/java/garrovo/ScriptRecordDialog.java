/*
 * Records commands issued through the main frame's controller into an editable script. Pressing
 * Record registers a controller listener that turns each issued command into a line of editor
 * text, in the form chosen by the script-type combo box. Stop or closing the window removes that
 * listener again. The start and stop buttons act as the recording state: each transition flips
 * both, so exactly one is enabled, and the close handler reads the stop button to know whether a
 * listener is still registered. The editor's run handler sends saved files or editor text back to
 * the controller as script, debug or CLI commands.
 */
package garrovo;

import garrovo.texteditor.TextEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Built through JDialog(Frame), so the dialog is modeless and the user can keep issuing commands
 * in the main frame while recording.
 */
public class ScriptRecordDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
    private JPanel jPanel = null;
    private JButton startButton = null;
    private MainFrame mainFrame;
    private boolean canceled = true;
    /**
     * Indexes of the combo box entries, compared with getSelectedIndex; they are not
     * ScriptController type codes.
     */
    public final static int RECORD_CLISCRIPT = 0;
    public final static int RECORD_BATCHJOB = 1;
    private JButton stopButton = null;
    private TextEditorPanel textEditorPanel = null;
    private JComboBox scriptTypeComboBox = null;
    private JLabel jLabel = null;
    /**
     * Holds the listener registered by Record and is later passed to removeControllerListener. It
     * is replaced by a new instance on each Record press, which is only possible while Stop is
     * disabled.
     */
    private ControllerListener controllerListener = null;
    // Editor script type code: 1 = batch job, 2 and 4 = CLI*script
    private int scriptType = ScriptController.CLISCRIPT2;
    private boolean changed = false;


    /**
     *  This is the default constructor
     */
    public ScriptRecordDialog(MainFrame owner) {
        super(owner);
        mainFrame = owner;
        initialize();
        // Runs after initialize so the size set there is known when the dialog is placed relative
        // to the owner.
        setLocationRelativeTo(owner);
    }
    
    public boolean wasCanceled() {
        return canceled;
    }

    /**
     *  This method initializes this
     */
    private void initialize() {
        this.setTitle("Record Script");
        this.setSize(new java.awt.Dimension(400, 245));
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setContentPane(getJContentPane());
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                // Runs before DISPOSE_ON_CLOSE disposes the dialog, so the user can still save.
                // Answering No discards the edits. Recording is stopped here, so an active
                // listener is removed.
                if (textEditorPanel.fileChanged()) {
                    if ( JOptionPane.showConfirmDialog(getThisDialog(),
                            "The script has been changed.  Do you want to save the changes?",
                            "Save Changes",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        textEditorPanel.save();
                    }
                }
                if (stopButton.isEnabled()) {
                    mainFrame.controller.removeControllerListener(controllerListener);
                    startButton.setEnabled(true);
                    stopButton.setEnabled(false);
                }
            }

            public void windowOpened(java.awt.event.WindowEvent e) {
                // Puts the caret in the editor when the dialog first shows; a later Record press
                // moves focus to the main frame's CLI instead.
                textEditorPanel.grabFocus();
            }
        });
    }

    /**
     *  This method initializes jContentPane
     *
     *@return    javax.swing.JPanel
     */
    private javax.swing.JPanel getJContentPane() {
        if (jContentPane == null) {
            java.awt.BorderLayout borderLayout = new java.awt.BorderLayout();
            jContentPane = new javax.swing.JPanel();
            jContentPane.setLayout(borderLayout);
            // The buttons and type selector sit in a strip below the editor, and the editor fills
            // the remaining space.
            jContentPane.add(getJPanel(), java.awt.BorderLayout.SOUTH);
            jContentPane.add(getTextEditorPanel(), java.awt.BorderLayout.CENTER);

        }
        return jContentPane;
    }

    /**
     *  This method initializes jPanel
     *
     *@return    javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanel() {
        if (jPanel == null) {
            // Builds one grid row: label in column 0, combo box in column 1, Record in column 2,
            // Stop in column 3. The combo box cell gets weightx 1.0 and anchor WEST, so spare
            // width goes to that cell while the box stays at its left edge.
            java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.insets = new java.awt.Insets(0, 0, 0, 2);
            gridBagConstraints2.gridy = 0;
            jLabel = new JLabel();
            jLabel.setText("Script Type:");
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.gridx = 1;
            java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
            gridBagConstraints12.gridx = 4;
            gridBagConstraints12.weightx = 1.0;
            gridBagConstraints12.anchor = java.awt.GridBagConstraints.EAST;
            gridBagConstraints12.gridy = 0;
            java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
            gridBagConstraints11.gridx = 3;
            gridBagConstraints11.gridy = 0;
            java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
            gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
            gridBagConstraints1.gridx = 2;
            jPanel = new javax.swing.JPanel();
            jPanel.setLayout(new java.awt.GridBagLayout());
            jPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
            jPanel.add(getStartButton(), gridBagConstraints1);
            jPanel.add(getStopButton(), gridBagConstraints11);
            jPanel.add(getScriptTypeComboBox(), gridBagConstraints);
            jPanel.add(jLabel, gridBagConstraints2);
        }
        return jPanel;
    }
    /**
     *  This method initializes startButton
     *
     *@return    javax.swing.JButton
     */
    private javax.swing.JButton getStartButton() {
        if (startButton == null) {
            startButton = new JButton();
            startButton.setText("Record");
            startButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Record16.gif")));
            startButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A new anonymous listener is built on each Record press. It reads scriptType
                    // each time a command arrives, so changing the combo box while recording
                    // changes the format of later lines.
                    controllerListener = new AbstractControllerListener() {
                        public void commandIssued(Controller c, String command) {
                            // There is no default case, so a type other than these three records
                            // nothing.
                            switch (scriptType) {
                                case ScriptController.BATCHJOB:
                                    textEditorPanel.insertText(command + "\n");
                                    break;
                                case ScriptController.CLISCRIPT:
                                case ScriptController.CLISCRIPT2:
                                    // With no plain telnet controller on the issuing controller,
                                    // commands become CLI*script calls; otherwise each one is
                                    // recorded as a raw send() line.
                                    if (c.plainTelnetController == null) {
                                        // Connect commands are a single leading "* " prefix or "em
                                        // " in any case. For example, "* host1" becomes
                                        // connect("host1"), and "EM router" gives " router" after
                                        // substring(2), trimmed to "router". "* a * b" holds a
                                        // second "* ", so it falls through to cmd().
                                        if ((command.startsWith("* ") && command.indexOf("* ", 1) == -1) 
                                                || command.toLowerCase().startsWith("em ")) {
                                            textEditorPanel.insertText("connect(\"" + command.substring(2).trim() + "\");\n");
                                        }
                                        else if (command.equalsIgnoreCase("logout")) {
                                            textEditorPanel.insertText("logout();\n");
                                        }
                                        else {
                                            // The replacement string is backslash-quote, so each
                                            // double quote is escaped. For example, show "x" is
                                            // written as cmd("show \"x\"");.
                                            textEditorPanel.insertText("cmd(\"" + command.replaceAll("\"", "\\\\\"") + "\");\n");
                                        }
                                    }
                                    else {
                                        textEditorPanel.insertText("send(\"" + command.replaceAll("\"", "\\\\\"") + "\");\n");
                                    }
                                    break;
                            }
                        }
                    };
                    // Registration happens before the buttons flip. grabCLIFocus then sends focus
                    // to the main frame so the user can start typing commands to be recorded.
                    mainFrame.controller.addControllerListener(controllerListener);
                    startButton.setEnabled(false);
                    stopButton.setEnabled(true);
                    mainFrame.grabCLIFocus();
                }
            });
        }
        return startButton;
    }
    
    /**
     * Gives the anonymous listeners a reference to the dialog, since inside them "this" is the
     * inner instance.
     */
    private javax.swing.JDialog getThisDialog() {
        return this;
    }

    /**
     *  This method initializes stopButton
     *
     *@return    javax.swing.JButton
     */
    private javax.swing.JButton getStopButton() {
        if (stopButton == null) {
            stopButton = new JButton();
            stopButton.setText("Stop");
            stopButton.setEnabled(false);
            stopButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/stopbatch16.gif")));
            stopButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Removes the same instance Record registered; Stop is only enabled after a
                    // Record press, so the field has been set by then.
                    mainFrame.controller.removeControllerListener(controllerListener);
                    startButton.setEnabled(true);
                    stopButton.setEnabled(false);
                }
            });
        }
        return stopButton;
    }
    
    private TextEditorPanel getTextEditorPanel() {
        if (textEditorPanel == null) {
            // The trailing CLISCRIPT2 is the initial editor script type and must match the scriptType
            // field.
            textEditorPanel = new TextEditorPanel(MainOptions.prefsNode, "", ScriptController.CLISCRIPT2);
            textEditorPanel.setTabsVisible(false);
            textEditorPanel.setClipboardButtonsVisible(false);
            textEditorPanel.setSidebarAllowed(false);
            textEditorPanel.setSaveVisible(true);
            textEditorPanel.setNoFileMode(false);
            textEditorPanel.addRunHandler(new RunHandler() {
                public void run(File f) {
                    // The absolute path is wrapped in double quotes, so a path with spaces stays
                    // one argument of the script command.
                    mainFrame.controller.issueCommand("script \"" + f.getAbsolutePath() + "\"");
                }
                
                public void runCommands(int scripttype, String s) {
                    // Batch-job text is sent as CLI commands only when non-empty. Script text of
                    // type CLISCRIPT or CLISCRIPT2 is forwarded as-is, even if null or empty.
                    if (scripttype == ScriptController.BATCHJOB) {
                        if (s != null && s.length() > 0) {
                            mainFrame.controller.cli.grabFocus();
                            mainFrame.controller.issueCLICommand(s);
                        }
                    }
                    else if (scripttype == ScriptController.CLISCRIPT2 
                          || scripttype == ScriptController.CLISCRIPT) {
                        mainFrame.controller.cli.grabFocus();
                        mainFrame.controller.issueCliscriptSnippet(s);
                    }
                }
                
                public void debug(File f) {
                    // Same as run, but adds the -debug flag so the controller runs the file under
                    // its debugger.
                    mainFrame.controller.issueCommand("script -debug \"" + f.getAbsolutePath() + "\"");
                }
                
            });
        }
        return textEditorPanel;
    }

    /**
     *  This method initializes scriptTypeComboBox
     *
     *@return    javax.swing.JComboBox
     */
    private javax.swing.JComboBox getScriptTypeComboBox() {
        if (scriptTypeComboBox == null) {
            // Entry order must match RECORD_CLISCRIPT (0) and RECORD_BATCHJOB (1), since the
            // listener switches on the selected index.
            scriptTypeComboBox = new JComboBox( new String[] {"CLI*script", "Batch Job" });
            scriptTypeComboBox.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Maps the index to a ScriptController type and, in one assignment expression,
                    // stores it in scriptType for the recorder and passes it to the editor. Any
                    // other index leaves both unchanged.
                    switch (scriptTypeComboBox.getSelectedIndex()) {
                        case RECORD_CLISCRIPT:
                            textEditorPanel.setScriptType(scriptType = ScriptController.CLISCRIPT2);
                            break;
                        case RECORD_BATCHJOB:
                            textEditorPanel.setScriptType(scriptType = ScriptController.BATCHJOB);
                            break;
                    }
                }
            });
        }
        return scriptTypeComboBox;
    } 
    
}
