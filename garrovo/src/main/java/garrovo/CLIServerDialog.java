/*
 * Edits the list of CLI*server entries in a Swing dialog and saves that list when OK is pressed.
 * The constructor copies mainFrame.options.cliServers into a sorted list model. Selecting an entry
 * fills the form, and getCLIServer builds a CLIServer back from the form. New, Apply and Delete
 * change only the list model, so nothing outside the dialog changes until OK rewrites the
 * cliservers preferences node and merges the list into the shared options vector; Cancel and
 * closing the window just dispose the dialog.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * GUI dialog for managing CLI*server connections.
 */
public class CLIServerDialog extends JDialog {
  /**
   * Working copy of the server list, kept sorted by addServer; only okButtonActionPerformed copies
   * it back into mainFrame.options.
   */
  private DefaultListModel listModel = new DefaultListModel();
  /**
   * Owner frame whose options hold the shared cliServers vector that OK updates in place.
   */
  private MainFrame mainFrame;
  
  /** Creates new form CLIServerDialog */
  public CLIServerDialog(MainFrame parent, boolean modal) {
    super(parent, modal);
    this.mainFrame = parent;
    
    // Must run before anything else here, because every field, button and the list are created
    // inside initComponents and are null until then.
    initComponents();
    
    // A single ClipboardMouseAdapter instance is shared by all five text fields.
    ClipboardMouseAdapter ca = new ClipboardMouseAdapter();
    nameField.addMouseListener(ca);
    addressField.addMouseListener(ca);
    portField.addMouseListener(ca);
    usernameField.addMouseListener(ca);
    passwordField.addMouseListener(ca);
    
    setLocationRelativeTo(parent);
    // Pressing Enter anywhere in the dialog triggers OK, which applies the form and saves.
    getRootPane().setDefaultButton(okButton);
    
    // The model and listener are installed before the servers are loaded, so the
    // setSelectedIndex(0) below already fills the form through the listener.
    serverList.setModel(listModel);
    serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    serverList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // clearFields calls clearSelection, which fires this listener with nothing selected;
        // returning here keeps listModel.get(-1) from being reached.
        if (serverList.getSelectionModel().isSelectionEmpty()) return;
        // The form still shows the previously selected server, so this reads that server back
        // without error dialogs; a blank name or address or a bad port gives null and skips the
        // prompt.
        CLIServer currentserver = getCLIServer(false);
        // The new index is captured before any apply, because addServer below removes and
        // reinserts entries and can move what sits at each index.
        int selectedIndex = serverList.getSelectedIndex();
        if (currentserver != null && listModel.indexOf(currentserver) != -1 &&
            !currentserver.identicalTo((CLIServer)listModel.get(listModel.indexOf(currentserver))))
        {
          // Asked only when the form's server matches an existing entry that is not identicalTo
          // it, i.e. its details were edited but not applied.
          int rv = JOptionPane.showConfirmDialog(mainFrame, "Apply changes to the \"" + currentserver + "\" server?",
              "CLI*server", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (rv == JOptionPane.YES_OPTION) {
            addServer(currentserver);
            // Restores the user's new selection after addServer has reordered the model.
            serverList.setSelectedIndex(selectedIndex);
          }
        }
        CLIServer server = (CLIServer)listModel.get(selectedIndex);
        nameField.setText(server.name);
        addressField.setText(server.address);
        // A port of -1 is shown as an empty field rather than as "-1".
        if (server.port != -1)
          portField.setText(server.port + "");
        else
          portField.setText("");
        usernameField.setText(server.username);
        passwordField.setText(server.password);
        stateCheckBox.setSelected(server.enabled);
        alarmsCheckbox.setSelected(server.alarmsOn);
        collaborationCheckbox.setSelected(server.collaboration);
        testLabel.setText("");
      }
    });
    
    // Servers are added one by one through addServer, so the list ends up sorted whatever order
    // the options vector holds.
    for (int i = 0; i < mainFrame.options.cliServers.size(); i++)
      addServer((CLIServer)mainFrame.options.cliServers.get(i));
    // On an empty list no entry is selected and the form keeps its defaults from initComponents.
    if (listModel.getSize() > 0)
      serverList.setSelectedIndex(0);

    pack();
  }
  
  /**
   * Clears fields in the form.
   */
  public void clearFields() {
    nameField.setText("");
    addressField.setText("");
    portField.setText("");
    usernameField.setText("");
    passwordField.setText("");
    // The check boxes go back to selected, the same defaults initComponents sets, so a new server
    // starts enabled with alarms and collaboration on.
    stateCheckBox.setSelected(true);
    alarmsCheckbox.setSelected(true);
    collaborationCheckbox.setSelected(true);
    testLabel.setText("");
    // Clearing the selection means a later Apply inserts the form as a new entry instead of
    // leaving one highlighted.
    serverList.clearSelection();
  }

  /**
   * Adds a CLI*server to the list, replacing an equal entry and keeping the list sorted.
   */
  public void addServer(CLIServer server) {
    // Drops any entry equal to the new one first, so Apply on an existing server replaces it
    // instead of listing it twice.
    listModel.removeElement(server);
    int len = listModel.size(), index;
    // Stops at the first entry that sorts after the new server; with [A, C] and B, index stops at
    // 1, giving [A, B, C]; an empty list or no greater entry appends at the end.
    for (index = 0; index < len; index++)
      if (((CLIServer)listModel.get(index)).compareTo(server) > 0) break;
    listModel.add(index, server);
  }

  /**
   * Returns a new server based on the info specified in the form fields.
   * @return  the new server, or null if invalid
   */
  private CLIServer getCLIServer(boolean showmessages) {
    // Every path returns null on invalid input, and error dialogs appear only when showmessages is
    // true; the selection listener passes false so switching entries stays silent.
    try {
      CLIServer server = new CLIServer();
      if (nameField.getText().trim().length() == 0) {
        if (showmessages)
          JOptionPane.showMessageDialog(this, "You must specify a name for the server.", "Invalid Server",
                                        JOptionPane.ERROR_MESSAGE);
        return null;
      }
      if (addressField.getText().trim().length() == 0) {
        if (showmessages)
          JOptionPane.showMessageDialog(this, "You must specify an address for the server.", "Invalid Server",
                                        JOptionPane.ERROR_MESSAGE);
        return null;
      }
      server.name = nameField.getText().trim();
      server.address = addressField.getText().trim();
      // An empty port field also fails to parse and lands in the catch; "8080 " parses to 8080,
      // "abc" returns null.
      server.port = Integer.parseInt(portField.getText().trim());
      server.username = usernameField.getText().trim();
      // getPassword returns a char array, which is turned into a String and trimmed like the other
      // fields.
      server.password = new String(passwordField.getPassword()).trim();
      server.enabled = stateCheckBox.isSelected();
      server.alarmsOn = alarmsCheckbox.isSelected();
      server.collaboration = collaborationCheckbox.isSelected();
      return server;
    } catch (NumberFormatException nfe) {
      if (showmessages)
        JOptionPane.showMessageDialog(this, "The specified port number is invalid.", "Invalid Server",
                                      JOptionPane.ERROR_MESSAGE);
      return null;
    }
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    jPanel1 = new JPanel();
    jTextArea1 = new JTextArea();
    jPanel2 = new JPanel();
    jPanel3 = new JPanel();
    jPanel6 = new JPanel();
    jPanel8 = new JPanel();
    newButton = new JButton();
    deleteButton = new JButton();
    applyButton = new JButton();
    jPanel4 = new JPanel();
    jLabel3 = new JLabel();
    jLabel1 = new JLabel();
    jLabel21 = new JLabel();
    jLabel21111 = new JLabel();
    jLabel2 = new JLabel();
    jLabel211 = new JLabel();
    jLabel2111 = new JLabel();
    jPanel5 = new JPanel();
    nameField = new JTextField();
    addressField = new JTextField();
    portField = new JTextField();
    usernameField = new JTextField();
    passwordField = new JPasswordField();
    stateCheckBox = new JCheckBox();
    alarmsCheckbox = new JCheckBox();
    collaborationCheckbox = new JCheckBox();
    jScrollPane1 = new JScrollPane();
    serverList = new JList();
    jPanel9 = new JPanel();
    jPanel7 = new JPanel();
    okButton = new JButton();
    jSeparator1 = new JSeparator();
    cancelButton = new JButton();
    jPanel10 = new JPanel();
    testButton = new JButton();
    testLabel = new JLabel();

    setTitle("CLI*manager Servers");
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeDialog(evt);
      }
    });

    // Layout: the description text at the top, the "Configure Servers" panel in the centre with
    // the form on the left and the server list on the right, and Test, OK and Cancel at the
    // bottom.
    jPanel1.setLayout(new BorderLayout(10, 10));

    jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    jTextArea1.setEditable(false);
    jTextArea1.setLineWrap(true);
    jTextArea1.setText("CLI*servers are optional components that serve centralized information to groups of CLI*manager clients.");
    jTextArea1.setWrapStyleWord(true);
    jTextArea1.setOpaque(false);
    jPanel1.add(jTextArea1, BorderLayout.NORTH);

    jPanel2.setLayout(new BorderLayout());

    jPanel2.setBorder(new CompoundBorder(new TitledBorder("Configure Servers"), new EmptyBorder(new Insets(2, 2, 2, 2))));
    jPanel3.setLayout(new BorderLayout());

    jPanel6.setLayout(new BorderLayout(5, 5));

    // New, Delete and Apply share one row of equal-width cells.
    jPanel8.setLayout(new GridLayout(1, 4, 2, 0));

    newButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Server16.gif")));
    newButton.setText("New");
    newButton.setMargin(new Insets(2, 2, 2, 2));
    newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        newButtonActionPerformed(evt);
      }
    });

    jPanel8.add(newButton);

    deleteButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
    deleteButton.setText("Delete");
    deleteButton.setMargin(new Insets(2, 2, 2, 2));
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        deleteButtonActionPerformed(evt);
      }
    });

    jPanel8.add(deleteButton);

    applyButton.setText("Apply >>");
    applyButton.setMargin(new Insets(2, 2, 2, 2));
    applyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        applyButtonActionPerformed(evt);
      }
    });

    jPanel8.add(applyButton);

    jPanel6.add(jPanel8, BorderLayout.NORTH);

    // The labels here and the inputs in jPanel5 both use eight-row grids, so each label lines up
    // with the input at the same position; with seven labels, the eighth row holds only the
    // Collaboration check box.
    jPanel4.setLayout(new GridLayout(8, 0, 0, 2));

    jPanel4.setBackground(Color.gray);
    jPanel4.setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true), new EmptyBorder(new Insets(2, 2, 2, 2))));
    jLabel3.setForeground(Color.white);
    jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel3.setText("Server Name:");
    jPanel4.add(jLabel3);

    jLabel1.setForeground(Color.white);
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setText("Address:");
    jPanel4.add(jLabel1);

    jLabel21.setForeground(Color.white);
    jLabel21.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel21.setText("Port:");
    jPanel4.add(jLabel21);

    jLabel21111.setForeground(Color.white);
    jLabel21111.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel21111.setText("Username:");
    jPanel4.add(jLabel21111);

    jLabel2.setForeground(Color.white);
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText("Password:");
    jPanel4.add(jLabel2);

    jLabel211.setForeground(Color.white);
    jLabel211.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel211.setText("State:");
    jPanel4.add(jLabel211);

    jLabel2111.setForeground(Color.white);
    jLabel2111.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2111.setText("Functions:");
    jPanel4.add(jLabel2111);

    jPanel6.add(jPanel4, BorderLayout.WEST);

    jPanel5.setLayout(new GridLayout(8, 0, 0, 2));

    jPanel5.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
    nameField.setPreferredSize(new Dimension(150, 20));
    jPanel5.add(nameField);

    jPanel5.add(addressField);

    jPanel5.add(portField);

    jPanel5.add(usernameField);

    jPanel5.add(passwordField);

    stateCheckBox.setSelected(true);
    stateCheckBox.setText("Enabled");
    jPanel5.add(stateCheckBox);

    alarmsCheckbox.setSelected(true);
    alarmsCheckbox.setText("Alarms");
    jPanel5.add(alarmsCheckbox);

    collaborationCheckbox.setSelected(true);
    collaborationCheckbox.setText("Collaboration");
    jPanel5.add(collaborationCheckbox);

    jPanel6.add(jPanel5, BorderLayout.CENTER);

    jPanel3.add(jPanel6, BorderLayout.NORTH);

    jPanel2.add(jPanel3, BorderLayout.CENTER);

    jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    // Only the width of 150 counts here; the EAST slot of the BorderLayout stretches the list to
    // the panel's height.
    jScrollPane1.setPreferredSize(new Dimension(150, 0));
    jScrollPane1.setViewportView(serverList);

    jPanel2.add(jScrollPane1, BorderLayout.EAST);

    jPanel1.add(jPanel2, BorderLayout.CENTER);

    jPanel9.setLayout(new BorderLayout());

    // Alignment 2 is FlowLayout.RIGHT, which pushes OK and Cancel to the right edge.
    jPanel7.setLayout(new FlowLayout(2, 0, 0));

    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    jPanel7.add(okButton);

    // A 5-pixel-wide separator acts as a gap between OK and Cancel.
    jSeparator1.setPreferredSize(new Dimension(5, 0));
    jPanel7.add(jSeparator1);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    jPanel7.add(cancelButton);

    jPanel9.add(jPanel7, BorderLayout.CENTER);

    jPanel10.setLayout(new BorderLayout(5, 0));

    testButton.setText("Test");
    testButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        testButtonActionPerformed(evt);
      }
    });

    jPanel10.add(testButton, BorderLayout.WEST);

    jPanel10.add(testLabel, BorderLayout.CENTER);

    jPanel9.add(jPanel10, BorderLayout.WEST);

    jPanel1.add(jPanel9, BorderLayout.SOUTH);

    getContentPane().add(jPanel1, BorderLayout.CENTER);

    pack();
  }

  private void testButtonActionPerformed(ActionEvent evt) {
    // Tests the server as typed in the form, whether or not it has been applied; invalid input
    // shows an error and leaves the label unchanged.
    CLIServer server = getCLIServer(true);
    if (server != null) {
      if (server.test())
        testLabel.setText("Test passed");
      else
        testLabel.setText("Test failed");
    }
  }

	private void applyButtonActionPerformed(ActionEvent evt) {
    // Changes only the dialog's list; nothing is stored until OK.
    CLIServer server = getCLIServer(true);
    if (server != null)
      addServer(server);
	}

	private void deleteButtonActionPerformed(ActionEvent evt) {
    // Removing the entry and then clearing the form keeps the deleted server's details from being
    // applied back by a later Apply or OK.
    if (!serverList.getSelectionModel().isSelectionEmpty())
      listModel.remove(serverList.getSelectedIndex());
    clearFields();
	}

	private void newButtonActionPerformed(ActionEvent evt) {
    clearFields();
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
	  // Closing without saving discards every New, Apply and Delete, since those touched only
	  // listModel.
	  closeDialog(null);
	}

	private void okButtonActionPerformed(ActionEvent evt) {
    // Apply current selection
    if (nameField.getText().trim().length() > 0 && addressField.getText().trim().length() > 0) {
      // If the port is invalid, the dialog stays open with an error shown and nothing is saved.
      CLIServer current = getCLIServer(true);
      if (current == null) return;
      addServer(current);
    }

      
    // Rewrite server prefs
    Preferences prefs = MainOptions.prefsNode;
    // The node is removed and created again so entries deleted in the dialog leave no old child
    // nodes behind; children are then written as server0, server1 and so on in sorted list order.
    Preferences serversNode = prefs.node("cliservers");
    try {
      serversNode.removeNode();
      serversNode = prefs.node("cliservers");
      Vector cliServers = mainFrame.options.cliServers;
      for (int i = 0, size = listModel.size(); i < size; i++) {
        CLIServer server = (CLIServer)listModel.get(i);
        Preferences serverNode = serversNode.node("server" + i);
        serverNode.put("name", server.name);
        serverNode.put("address", server.address);
        serverNode.putInt("port", server.port);
        serverNode.put("username", server.username);
        // Only a non-blank password is encrypted with the preferences password and stored as a
        // byte array; otherwise the node has no password key.
        if (server.password.trim().length() > 0) {
          try {
            byte[] encrpw = mainFrame.options.encrypt(mainFrame.options.getPrefsPassword(), server.password.getBytes());
            serverNode.putByteArray("password", encrpw);
          } catch (IllegalBlockSizeException ibse) {
            // Ignore
          } catch (BadPaddingException bpe) {
            // Ignore
          }
        }
        serverNode.putBoolean("enabled", server.enabled);
        serverNode.putBoolean("alarmson", server.alarmsOn);
        serverNode.putBoolean("collaboration", server.collaboration);
        
        // Servers that are already present are updated in place instead of replaced, so other code
        // holding that CLIServer object sees the new settings.
        if (cliServers.indexOf(server) == -1)
          cliServers.add(server);
        else {
          CLIServer otherServer = (CLIServer)cliServers.get(cliServers.indexOf(server));
          otherServer.update(server);
        }
        if (server.enabled)
          mainFrame.registerAllCollaborationServers();
      }
      // Removes servers deleted in the dialog from the shared vector; i is stepped back after each
      // removal so the element that shifts into slot i is still checked.
      for (int i = 0; i < cliServers.size(); i++) {
        if (listModel.indexOf(cliServers.get(i)) == -1) {
          cliServers.remove(i);
          i--;
        }
      }
      // The alarm log file is set up only when checkForAlarmCLIServers returns true.
      if (mainFrame.options.checkForAlarmCLIServers())
        MainOptions.logManager.setupAlarmLogFile();
    } catch (BackingStoreException e) {
      // A preferences failure is only printed, and the dialog still closes below.
      e.printStackTrace();
    }
    
    closeDialog(null);
	}

  /** Closes the dialog */
  private void closeDialog(java.awt.event.WindowEvent evt) {
    // Used by window closing, Cancel and OK alike.
    setVisible(false);
    dispose();
  }
  
  /**
   * Swing components built in initComponents; each is null until the constructor has called it.
   */
  private JPanel jPanel9;
  private JPanel jPanel8;
  private JPanel jPanel7;
  private JButton deleteButton;
  private JPanel jPanel6;
  private JPanel jPanel5;
  private JPanel jPanel4;
  private JTextField portField;
  private JPanel jPanel3;
  private JPanel jPanel2;
  private JPanel jPanel1;
  private JSeparator jSeparator1;
  private JScrollPane jScrollPane1;
  private JButton newButton;
  private JTextField nameField;
  private JButton okButton;
  private JLabel jLabel21;
  private JCheckBox collaborationCheckbox;
  private JLabel jLabel211;
  private JTextField addressField;
  private JCheckBox alarmsCheckbox;
  private JButton testButton;
  private JPasswordField passwordField;
  private JPanel jPanel10;
  private JCheckBox stateCheckBox;
  private JTextArea jTextArea1;
  private JButton cancelButton;
  private JLabel jLabel2111;
  private JLabel jLabel3;
  private JLabel jLabel21111;
  private JLabel jLabel2;
  private JLabel jLabel1;
  private JTextField usernameField;
  private JLabel testLabel;
  private JList serverList;
  private JButton applyButton;
  
}
