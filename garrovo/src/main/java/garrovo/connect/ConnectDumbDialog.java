/*
 * Builds a modal-style Swing form that collects connection settings for a plain terminal session
 * and turns them into one text command that is issued to the main window's controller. The
 * protocol chooser drives a CardLayout with three cards: host fields for Telnet, SSH and Rlogin, a
 * modem pool card, and a serial card shared by the local serial port and local modem options. The
 * constructor builds every component first, then fills the proxy and recent-connection lists, then
 * sets the Connect button's state. The updatingAddress flag stops selection listeners from
 * re-entering while the code itself changes selections. After each edit, checkForConnectEnabled
 * decides whether Connect can be pressed, and connect builds and sends the command.
 */
package garrovo.connect;

import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.SessionInfo;
import garrovo.Utils;
import garrovo.licensing.License;
import garrovo.msat.nars.NARSDialog;
import garrovo.node.Proxy;
import garrovo.proxy.ProxyConfigDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;

/**
 * This dialog opens a connection in Dumb Terminal mode via Telnet, SSH,
 * Rlogin, a Modem Pool, a local serial port or a local modem.
 */
public class ConnectDumbDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Owner window; connect uses it to open a new tab and to reach the active controller and its CLI
   * caret.
   */
  private MainFrame mainFrame;

  /**
   * The steps run in a fixed order. initialize creates every field, the list fillers need the
   * proxy, modem pool, address and phone combos to exist, and checkForConnectEnabled needs
   * connectButton and the root pane. pack comes after the lists are filled so the preferred sizes
   * include their items.
   */
  public ConnectDumbDialog(MainFrame owner) {
    super(owner);
    this.mainFrame = owner;
    initialize();
    getAvailableProxies();
    getRecentTerminalConnetions();
    checkForConnectEnabled();
    pack();
    this.setLocationRelativeTo(owner);
    // Focus starts in the address editor, because Telnet is the preselected protocol and the
    // address is the only field it requires.
    addressComboBox.requestFocus();
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    this.setTitle("Connect in Dumb Terminal Mode");
    this.setResizable(false);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Builds the whole component tree. The lazy getters below create each component on first call,
    // so later code can read the fields directly.
    this.setContentPane(getJContentPane());
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jContentPane = null;

  /**
   * The explanatory text goes at the top, the protocol selector and the active card go in the
   * middle, and the Connect and Cancel buttons go at the bottom. The 5-pixel vertical gap
   * separates the three areas.
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      BorderLayout borderLayout = new BorderLayout();
      borderLayout.setVgap(5);
      jContentPane = new JPanel();
      jContentPane.setLayout(borderLayout);
      jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      jContentPane.add(getSimplePanel(), BorderLayout.CENTER);
      jContentPane.add(getJPanel5(), BorderLayout.SOUTH);
      jContentPane.add(getJTextArea(), BorderLayout.NORTH);
    }
    return jContentPane;
  }

  /**
   * This method initializes simplePanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel simplePanel = null;

  /**
   * Wraps the form in a scroll pane. The form itself is fixed, and the dialog is not resizable.
   */
  private JPanel getSimplePanel() {
    if (simplePanel == null) {
      simplePanel = new JPanel();
      simplePanel.setLayout(new BorderLayout());
      simplePanel.setName("simplePanel");
      simplePanel.add(getDumbScrollPane(), BorderLayout.CENTER);
    }
    return simplePanel;
  }

  /**
   * This method initializes dumbScrollPane
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane dumbScrollPane = null;

  private JScrollPane getDumbScrollPane() {
    if (dumbScrollPane == null) {
      dumbScrollPane = new JScrollPane();
      dumbScrollPane.setName("dumbScrollPane");
      dumbScrollPane.setViewportView(getDumbPanel());
    }
    return dumbScrollPane;
  }

  /**
   * This method initializes dumbPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel dumbPanel = null;
  private JLabel jLabel1 = null;
  private JLabel jLabel2 = null;
  private JLabel jLabel5 = null;

  /**
   * jLabel1 is created here rather than in getJPanel. getCardPanel reaches getJPanel through
   * getJPanel1 and getJPanel10, and getJPanel adds jLabel1, so the label must exist before
   * getCardPanel runs.
   */
  private JPanel getDumbPanel() {
    if (dumbPanel == null) {
      BorderLayout dumbLayout = new BorderLayout(0, 5);
      dumbLayout.setVgap(5);
      jLabel1 = new JLabel();
      jLabel1.setText("Address:");
      jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
      dumbPanel = new JPanel();
      dumbPanel.setLayout(dumbLayout);
      dumbPanel.setName("DumbPanel");
      dumbPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      // The protocol row is added before the card panel, so protocolComboBox already exists when
      // getSerialPortComboBox reads its selection during construction.
      dumbPanel.add(getJPanel6(), BorderLayout.NORTH);
      dumbPanel.add(getCardPanel(), BorderLayout.CENTER);
    }
    return dumbPanel;
  }

  /**
   * This method initializes jPanel1
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel1 = null;

  /**
   * This is the "defaultPanel" card for Telnet, SSH and Rlogin. typeChanged shows it by that name,
   * so the name must stay the same as the string used there.
   */
  private JPanel getJPanel1() {
    if (jPanel1 == null) {
      BorderLayout defaultLayout = new BorderLayout();
      defaultLayout.setVgap(5);
      defaultLayout.setHgap(2);
      jPanel1 = new JPanel();
      jPanel1.setName("defaultPanel");
      jPanel1.setLayout(defaultLayout);
      jPanel1.add(getJPanel10(), BorderLayout.NORTH);
    }
    return jPanel1;
  }

  /**
   * This method initializes jPanel10
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel10 = null;

  /**
   * Labels sit WEST and entry rows sit CENTER, so the entries take up the extra width.
   */
  private JPanel getJPanel10() {
    if (jPanel10 == null) {
      BorderLayout panel10Layout = new BorderLayout();
      panel10Layout.setHgap(5);
      jPanel10 = new JPanel();
      jPanel10.setLayout(panel10Layout);
      jPanel10.add(getJPanel(), BorderLayout.WEST);
      jPanel10.add(getJPanel2(), BorderLayout.CENTER);
    }
    return jPanel10;
  }

  /**
   * This method initializes jPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel = null;

  /**
   * Four labels in a four-row grid. Their order (Address, User, Password, Proxy) must match the
   * entry rows in getJPanel2, because each label lines up only by its row position.
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      jLabel10 = new JLabel();
      jLabel10.setText("Proxy:");
      jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel5 = new JLabel();
      jLabel5.setText("Password:");
      jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel2 = new JLabel();
      jLabel2.setText("User:");
      jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
      GridLayout labelLayout = new GridLayout();
      labelLayout.setRows(4);
      labelLayout.setVgap(2);
      jPanel = new JPanel();
      jPanel.setLayout(labelLayout);
      jPanel.add(jLabel1, null);
      jPanel.add(jLabel2, null);
      jPanel.add(jLabel5, null);
      jPanel.add(jLabel10, null);
    }
    return jPanel;
  }

  /**
   * This method initializes jPanel2
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel2 = null;

  /**
   * These entry rows match the labels in getJPanel row by row: the address and port, the user, the
   * password with its reveal toggle, and the proxy selector.
   */
  private JPanel getJPanel2() {
    if (jPanel2 == null) {
      GridLayout entryLayout = new GridLayout();
      entryLayout.setRows(4);
      entryLayout.setVgap(2);
      jPanel2 = new JPanel();
      jPanel2.setLayout(entryLayout);
      jPanel2.add(getJPanel9(), null);
      jPanel2.add(getJPanel7(), null);
      jPanel2.add(getJPanel3(), null);
      jPanel2.add(getJPanel171(), null);
    }
    return jPanel2;
  }

  /**
   * This method initializes jPanel4
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel4 = null;

  /**
   * The protocol combo is placed WEST in a BorderLayout, so it keeps its preferred width instead
   * of stretching across the row.
   */
  private JPanel getJPanel4() {
    if (jPanel4 == null) {
      jPanel4 = new JPanel();
      jPanel4.setLayout(new BorderLayout());
      jPanel4.add(getProtocolComboBox(), BorderLayout.WEST);
    }
    return jPanel4;
  }

  /**
   * This method initializes jPanel9
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel9 = null;

  /**
   * The address combo fills the centre and the optional port box sits at the east edge of the same
   * row.
   */
  private JPanel getJPanel9() {
    if (jPanel9 == null) {
      BorderLayout addressLayout = new BorderLayout();
      addressLayout.setHgap(5);
      GridBagConstraints addressConstraints = new java.awt.GridBagConstraints();
      addressConstraints.fill = GridBagConstraints.VERTICAL;
      addressConstraints.gridy = 0;
      addressConstraints.weightx = 1.0;
      addressConstraints.gridx = 0;
      GridBagConstraints addressConstraints2 = new java.awt.GridBagConstraints();
      addressConstraints2.fill = GridBagConstraints.BOTH;
      addressConstraints2.gridx = -1;
      addressConstraints2.gridy = -1;
      addressConstraints2.weightx = 1.0;
      jPanel9 = new JPanel();
      jPanel9.setLayout(addressLayout);
      jPanel9.add(getAddressComboBox(), BorderLayout.CENTER);
      jPanel9.add(getJPanel8(), BorderLayout.EAST);
    }
    return jPanel9;
  }

  /**
   * This method initializes jPanel7
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel7 = null;

  private JPanel getJPanel7() {
    if (jPanel7 == null) {
      BorderLayout userLayout = new BorderLayout();
      userLayout.setHgap(5);
      jPanel7 = new JPanel();
      jPanel7.setLayout(userLayout);
      jPanel7.add(getUserTextField(), BorderLayout.CENTER);
    }
    return jPanel7;
  }

  /**
   * This method initializes jPanel3
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel3 = null;

  /**
   * The password field and its show-password toggle share one row, with the toggle at the east
   * edge.
   */
  private JPanel getJPanel3() {
    if (jPanel3 == null) {
      BorderLayout passwordLayout = new BorderLayout();
      passwordLayout.setHgap(5);
      jPanel3 = new JPanel();
      jPanel3.setLayout(passwordLayout);
      jPanel3.add(getSimplePasswordField(), BorderLayout.CENTER);
      jPanel3.add(getSimpleShowPasswordToggleButton(), BorderLayout.EAST);
    }
    return jPanel3;
  }

  /**
   * Runs on every protocol change and once more when a recent connection is restored. It shows the
   * matching card, then enables only the fields that protocol uses, then rechecks Connect.
   */
  private void typeChanged() {
    int protocol = protocolComboBox.getSelectedIndex();
    // Serial and modem share "serialPanel"; Local Modem differs only in showing the phone row.
    if (protocol == PROTOCOL_MODEMPOOL) {
      ((CardLayout) cardPanel.getLayout())
          .show(cardPanel, "modemPoolPanel");
    } else if (protocol == PROTOCOL_SERIAL || protocol == PROTOCOL_MODEM) {
      ((CardLayout) cardPanel.getLayout()).show(cardPanel, "serialPanel");
    } else {
      ((CardLayout) cardPanel.getLayout()).show(cardPanel, "defaultPanel");
    }
    // 0=Telnet, 1=SSH, 2=Rlogin
    userTextField.setEnabled(protocol != PROTOCOL_TELNET);
    // The user field is left enabled for all non-Telnet choices, but only the default card shows
    // it, so in practice it matters for SSH and Rlogin.
    userTextField.setOpaque(protocol != PROTOCOL_TELNET);
    // Only SSH enables the password field and its reveal toggle. connect still reads the field for
    // Rlogin, where it keeps any text entered earlier under SSH.
    simplePasswordField.setEnabled(protocol == PROTOCOL_SSH);
    simplePasswordField.setOpaque(protocol == PROTOCOL_SSH);
    simpleShowPasswordToggleButton.setEnabled(protocol == PROTOCOL_SSH);
    // The phone number row on the serial card is visible only for Local Modem. The plain serial
    // port option dials nothing.
    phoneNumberLabel.setVisible(protocol == PROTOCOL_MODEM);
    phoneNumberComboBox2.setVisible(protocol == PROTOCOL_MODEM);
    // The required fields differ per protocol, so Connect must be re-evaluated after every switch.
    checkForConnectEnabled();
  }

  /**
   * This method initializes portTextField
   * 
   * @return javax.swing.JTextField
   */
  private JTextField portTextField = null;

  /**
   * Free text with no validation. connect trims it and appends it after a space when it is not
   * empty.
   */
  private JTextField getPortTextField() {
    if (portTextField == null) {
      portTextField = new JTextField();
      portTextField.setPreferredSize(new java.awt.Dimension(50, 16));
    }
    return portTextField;
  }

  /**
   * This method initializes userTextField
   * 
   * @return javax.swing.JTextField
   */
  private JTextField userTextField = null;

  /**
   * The field starts disabled and see-through to match the Telnet default. typeChanged changes
   * this later, since the protocol listener does not fire during construction.
   */
  private JTextField getUserTextField() {
    if (userTextField == null) {
      userTextField = new JTextField();
      userTextField.setEnabled(false);
      userTextField.setOpaque(false);
      // A caret event fires on each edit, so Connect follows the field as it is typed. The user
      // field itself is not required by any branch of checkForConnectEnabled.
      userTextField.addCaretListener(new javax.swing.event.CaretListener() {
        @Override
        public void caretUpdate(javax.swing.event.CaretEvent e) {
          checkForConnectEnabled();
        }
      });
    }
    return userTextField;
  }

  /**
   * This method initializes simplePasswordField
   * 
   * @return javax.swing.JPasswordField
   */
  private JPasswordField simplePasswordField = null;

  /**
   * The field starts disabled because Telnet is preselected. connect turns its text into
   * controller.hiddenPassword, or null when it is empty.
   */
  private JPasswordField getSimplePasswordField() {
    if (simplePasswordField == null) {
      simplePasswordField = new JPasswordField();
      simplePasswordField.setEnabled(false);
      simplePasswordField.setOpaque(false);
    }
    return simplePasswordField;
  }

  /**
   * This method initializes simpleShowPasswordToggleButton
   * 
   * @return javax.swing.JToggleButton
   */
  private JToggleButton simpleShowPasswordToggleButton = null;

  private JToggleButton getSimpleShowPasswordToggleButton() {
    if (simpleShowPasswordToggleButton == null) {
      simpleShowPasswordToggleButton = new JToggleButton();
      simpleShowPasswordToggleButton.setEnabled(false);
      // The icon is loaded from the classpath. getResource returns null if the image is absent,
      // and the ImageIcon constructor would then fail while the dialog is being built.
      simpleShowPasswordToggleButton.setIcon(new ImageIcon(getClass()
          .getResource("/garrovo/images/Zoom16.gif")));
      simpleShowPasswordToggleButton.setRequestFocusEnabled(false);
      simpleShowPasswordToggleButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
      simpleShowPasswordToggleButton
          .addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
              // An echo character of 0 shows the password in plain text, and '*' masks it again.
              if (simpleShowPasswordToggleButton.isSelected())
                simplePasswordField.setEchoChar((char) 0);
              else
                simplePasswordField.setEchoChar('*');
            }
          });
    }
    return simpleShowPasswordToggleButton;
  }

  /**
   * Disable the Connect button if the protocol and address fields are not
   * filled in
   */
  private void checkForConnectEnabled() {
    // Each protocol has its own requirement. Modem pool needs a pool and a phone number, serial
    // needs a port, local modem needs a port and a phone number, and Telnet, SSH and Rlogin need
    // an address.
    int protocol = protocolComboBox.getSelectedIndex();
    if (protocol == PROTOCOL_MODEMPOOL) {
      // This is the fallback used when the editor is not a JTextField. The editor text is
      // preferred because the selected item does not change until the edit is committed.
      boolean validPhone = (phoneNumberComboBox.getSelectedItem() != null);
      try {
        // Example: with "12345" typed but not yet committed, the text length is 5, so the phone
        // counts as valid.
        validPhone = ((JTextField) phoneNumberComboBox.getEditor()
            .getEditorComponent()).getText().length() > 0;
      } catch (Exception exc) {
      }
      // Index -1 means the modem pool list is empty or nothing is selected. That happens when
      // getAvailableProxies found no proxies marked as modem pools.
      connectButton.setEnabled(modemPoolComboBox.getSelectedIndex() != -1
          && validPhone);
    } else if (protocol == PROTOCOL_SERIAL) {
      // The port list can be empty when no serial ports are reported or the serial classes are
      // missing. In that case Connect stays disabled.
      connectButton.setEnabled(serialPortComboBox.getSelectedIndex() != -1);
    } else if (protocol == PROTOCOL_MODEM) {
      boolean validPhone = (phoneNumberComboBox2.getSelectedItem() != null);
      try {
        validPhone = ((JTextField) phoneNumberComboBox2.getEditor()
            .getEditorComponent()).getText().length() > 0;
      } catch (Exception exc) {
      }
      // Local modem uses the second phone combo on the serial card, not the one on the modem pool
      // card.
      connectButton.setEnabled(
          validPhone && serialPortComboBox.getSelectedIndex() != -1);
    } else {
      // Telnet, SSH and Rlogin share this branch. The optional port is not checked, only the
      // address text.
      boolean validAddress = (addressComboBox.getSelectedItem() != null);
      try {
        validAddress = ((JTextField) addressComboBox.getEditor()
            .getEditorComponent()).getText().length() > 0;
      } catch (Exception exc) {
      }
      connectButton.setEnabled(validAddress);
    }
    // The default button is re-registered on every check, so pressing Enter in any field triggers
    // the connect button's main part.
    this.getRootPane().setDefaultButton(connectButton.getMainButton());
  }

  /**
   * This method initializes jPanel5
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel5 = null;

  /**
   * Connect goes in grid column 0 and Cancel in column 1, with a 5-pixel left inset between them.
   */
  private JPanel getJPanel5() {
    if (jPanel5 == null) {
      java.awt.GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.anchor = GridBagConstraints.EAST;
      gridBagConstraints5.gridx = 1;
      gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
      java.awt.GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      jPanel5 = new JPanel();
      jPanel5.setLayout(new java.awt.GridBagLayout());
      jPanel5.add(getConnectButton(), gridBagConstraints4);
      jPanel5.add(getCancelButton(), gridBagConstraints5);
    }
    return jPanel5;
  }

  /**
   * This method initializes connectButton
   * 
   * @return ConnectButton
   */
  private ConnectButton connectButton = null;

  /**
   * Its action runs connect. connect later asks getConnectInNewTab whether to open a new CLI tab
   * first.
   */
  private ConnectButton getConnectButton() {
    if (connectButton == null) {
      connectButton = new ConnectButton();
      connectButton.setAddToCurrentAllowed(false);
      connectButton.setThisTabAllowed(true);
      connectButton.setSeparateTabsAllowed(false);
      connectButton.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          connect();
        }
      });
    }
    return connectButton;
  }

  private JButton cancelButton = null;

  /**
   * Cancel only closes the dialog. No command is issued and no setting is saved.
   */
  private JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton();
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          closeDialog();
        }
      });
    }
    return cancelButton;
  }

  /**
   * Hides the dialog and then releases its resources. Both Connect and Cancel end here.
   */
  private void closeDialog() {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Open the dumb terminal connection with the options selected by the user.
   */
  private void connect() {
    // When a new tab is requested, it is created and selected before mainFrame.controller is read
    // below, so the command goes to whatever controller that field holds after the switch.
    if (connectButton.getConnectInNewTab()) {
      Controller newController = mainFrame.addCLITab(false);
      mainFrame.controllerManager.selectTabFor(newController);
    }
    // The index matches the PROTOCOL_ constants only while the combo's string order stays the
    // same.
    int protocol = protocolComboBox.getSelectedIndex();
    Controller controller = mainFrame.controller;
    String address = "";
    // Only the three host protocols read the address combo. For them Connect is enabled only with
    // a non-empty address. Modem pool, serial and modem start from an empty string.
    if (protocol == PROTOCOL_TELNET || protocol == PROTOCOL_RLOGIN
        || protocol == PROTOCOL_SSH)
      address = addressComboBox.getSelectedItem().toString();
    // The port is appended after a space. Example: host "router1" with port "2023" gives
    // "router1 2023". Modem Pool does not use the port field.
    if (protocol != PROTOCOL_MODEMPOOL && portTextField.getText().trim().length() > 0)
      address += " " + portTextField.getText().trim();
    // The user name is trimmed. SSH and Rlogin add "-l user" only when the trimmed value is not
    // empty.
    String user = userTextField.getText().trim();
    String proxyarg = "";
    String serialargs = "";
    // The proxy combo also holds the "(No Proxy)" string. The instanceof check turns that entry,
    // and any other non-Proxy item, into an empty proxy argument.
    Object proxy = proxyComboBox.getSelectedItem();
    // For modem pool the proxy name comes from the modem pool combo. The cast is safe because only
    // Proxy objects marked modempool are added there, and Connect requires a selection.
    if (protocol != PROTOCOL_MODEMPOOL)
      proxyarg = proxy != null && proxy instanceof Proxy ? "-proxy \""
          + ((Proxy) proxy).name + "\" " : "";
    else
      proxyarg = "-proxy \""
          + ((Proxy) modemPoolComboBox.getSelectedItem()).name + "\" ";
    if (protocol == PROTOCOL_MODEMPOOL) {
      // Uses the first speed and settings combos on the modem pool card. Example: the defaults
      // give "-speed 9600 -bits 8-None-1 ".
      serialargs = "-speed " + serialSpeedComboBox.getSelectedItem().toString()
          + " ";
      serialargs += "-bits "
          + serialSettingsComboBox.getSelectedItem().toString() + " ";
      // The phone item is appended to the empty address. If nothing is selected the string "null"
      // is appended.
      address += phoneNumberComboBox.getSelectedItem();
    }

    // Modem pool calls also use the telnet command. Example: pool "pool1", defaults and phone
    // "12345" give telnet -proxy "pool1" -speed 9600 -bits 8-None-1 12345.
    if (protocol == PROTOCOL_TELNET || protocol == PROTOCOL_MODEMPOOL) {
      controller.issueCommand("telnet " + proxyarg + serialargs + address);
    } else if (protocol == PROTOCOL_SSH) {
      // Example: user "admin", proxy "jump" and host "router1" port "2023" give ssh -l admin
      // -proxy "jump" router1 2023.
      controller.issueCommand("ssh " + (user.length() > 0 ? "-l " + user + " "
          : "") + proxyarg + address);
      // The password is handed to the controller in a field rather than on the command line, so it
      // never appears in the issued command text. An empty field gives null.
      controller.hiddenPassword = simplePasswordField.getText().length() > 0 ? simplePasswordField
          .getText() : null;
    } else if (protocol == PROTOCOL_RLOGIN) {
      controller.issueCommand("rlogin " + (user.length() > 0 ? "-l " + user
          + " " : "") + proxyarg + address);
      controller.hiddenPassword = simplePasswordField.getText().length() > 0 ? simplePasswordField
          .getText() : null;
    } else if (protocol == PROTOCOL_SERIAL) {
      // Serial calls use the second speed and settings combos on the serial card. The flow control
      // checkboxes become ON or OFF. Example: port "COM1" with the defaults gives callserial -port
      // COM1 -speed 9600 -bits 8-None-1 -xonxoff OFF -rtscts ON.
      controller.issueCommand("callserial -port "
          + serialPortComboBox.getSelectedItem() + " -speed "
          + serialSpeedComboBox2.getSelectedItem() + " -bits "
          + serialSettingsComboBox2.getSelectedItem() + " -xonxoff "
          + (xonxoffCheckBox.isSelected() ? "ON" : "OFF") + " -rtscts "
          + (rtsctsCheckBox.isSelected() ? "ON" : "OFF"));
    } else if (protocol == PROTOCOL_MODEM) {
      // Same as the serial command with "-phone" plus the local modem phone item added at the end.
      controller.issueCommand("callserial -port "
          + serialPortComboBox.getSelectedItem() + " -speed "
          + serialSpeedComboBox2.getSelectedItem() + " -bits "
          + serialSettingsComboBox2.getSelectedItem() + " -xonxoff "
          + (xonxoffCheckBox.isSelected() ? "ON" : "OFF") + " -rtscts "
          + (rtsctsCheckBox.isSelected() ? "ON" : "OFF") + " -phone "
          + phoneNumberComboBox2.getSelectedItem());
    }
    // The dialog closes before the caret is shown, so the terminal view is what remains in front.
    closeDialog();
    // Reads mainFrame.controller again, which is the same controller that received the command.
    mainFrame.controller.cli.getCaret().setVisible(true);
  }

  /**
   * This method initializes jTextArea
   * 
   * @return javax.swing.JTextArea
   */
  private JTextArea jTextArea = null;

  /**
   * A read-only, word-wrapped notice of three rows placed above the form.
   */
  private JTextArea getJTextArea() {
    if (jTextArea == null) {
      jTextArea = new JTextArea();
      jTextArea
          .setText("In Dumb Terminal mode, many CLI*manager features are disabled. Once connected you can re-enable these features by choosing a device type in the main toolbar.");
      jTextArea.setWrapStyleWord(true);
      jTextArea.setEditable(false);
      jTextArea.setRows(3);
      jTextArea.setLineWrap(true);
    }
    return jTextArea;
  }

  /**
   * This method initializes jPanel6
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel6 = null;
  private JLabel jLabel3 = null;

  /**
   * The label keeps its preferred size and the protocol row takes the remaining width through
   * weightx 1 and horizontal fill.
   */
  private JPanel getJPanel6() {
    if (jPanel6 == null) {
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.insets = new Insets(0, 5, 0, 0);
      gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints7.weightx = 1.0D;
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      jPanel6 = new JPanel();
      jPanel6.setLayout(new GridBagLayout());
      jPanel6.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
      jLabel3 = new JLabel();
      jLabel3.setText("  Protocol:");
      jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
      jPanel6.add(jLabel3, gridBagConstraints6);
      jPanel6.add(getJPanel4(), gridBagConstraints7);
    }
    return jPanel6;
  }

  private JPanel cardPanel = null;

  /**
   * Each card is registered under its component name. typeChanged switches cards with the literal
   * names, so these names and those literals must match. The repeated getter calls return the same
   * lazily created instance.
   */
  private JPanel getCardPanel() {
    if (cardPanel == null) {
      cardPanel = new JPanel();
      cardPanel.setLayout(new CardLayout());
      cardPanel.add(getJPanel1(), getJPanel1().getName());
      cardPanel.add(getJPanel13(), getJPanel13().getName());
      cardPanel.add(getSerialPanel(), getSerialPanel().getName());
    }
    return cardPanel;
  }

  private JPanel jPanel13 = null;

  /**
   * This is the "modemPoolPanel" card. Its content is anchored NORTH so the rows keep their
   * preferred height.
   */
  private JPanel getJPanel13() {
    if (jPanel13 == null) {
      jPanel13 = new JPanel();
      jPanel13.setLayout(new BorderLayout());
      jPanel13.setName("modemPoolPanel");
      jPanel13.add(getJPanel14(), BorderLayout.NORTH);
    }
    return jPanel13;
  }

  private JPanel jPanel14 = null;
  private JPanel jPanel15 = null;
  private JPanel jPanel16 = null;
  private JLabel jLabel4 = null;
  private JLabel jLabel8 = null;
  private JLabel jLabel9 = null;
  private JPanel jPanel17 = null;
  private JComboBox modemPoolComboBox = null;

  private JPanel getJPanel14() {
    if (jPanel14 == null) {
      BorderLayout modemPoolLayout = new BorderLayout();
      modemPoolLayout.setHgap(5);
      jPanel14 = new JPanel();
      jPanel14.setLayout(modemPoolLayout);
      jPanel14.setName("jPanel14");
      jPanel14.add(getJPanel15(), BorderLayout.WEST);
      jPanel14.add(getJPanel16(), BorderLayout.CENTER);
    }
    return jPanel14;
  }

  /**
   * Three labels that line up row by row with getJPanel16: modem pool, settings, phone number.
   */
  private JPanel getJPanel15() {
    if (jPanel15 == null) {
      jLabel9 = new JLabel();
      jLabel9.setText("Phone Number:");
      jLabel8 = new JLabel();
      jLabel8.setText("Settings:");
      jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel4 = new JLabel();
      jLabel4.setText("Modem Pool:");
      jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
      GridLayout labelsLayout = new GridLayout();
      labelsLayout.setRows(3);
      labelsLayout.setVgap(2);
      jPanel15 = new JPanel();
      jPanel15.setLayout(labelsLayout);
      jPanel15.add(jLabel4, null);
      jPanel15.add(jLabel8, null);
      jPanel15.add(jLabel9, null);
    }
    return jPanel15;
  }

  /**
   * The rows are the pool combo with its proxy editor button, the speed and settings combos, and
   * the phone combo with its lookup button.
   */
  private JPanel getJPanel16() {
    if (jPanel16 == null) {
      GridLayout fieldsLayout = new GridLayout();
      fieldsLayout.setRows(3);
      fieldsLayout.setVgap(2);
      jPanel16 = new JPanel();
      jPanel16.setLayout(fieldsLayout);
      jPanel16.add(getJPanel17(), null);
      jPanel16.add(getJPanel18(), null);
      jPanel16.add(getJPanel11(), null);
    }
    return jPanel16;
  }

  private JPanel getJPanel17() {
    if (jPanel17 == null) {
      BorderLayout modemPoolRowLayout = new BorderLayout();
      modemPoolRowLayout.setHgap(2);
      jPanel17 = new JPanel();
      jPanel17.setLayout(modemPoolRowLayout);
      jPanel17.add(getModemPoolComboBox(), BorderLayout.CENTER);
      jPanel17.add(getProxyButton(), BorderLayout.EAST);
    }
    return jPanel17;
  }

  /**
   * Filled by getAvailableProxies with only those Proxy entries whose modempool flag is set.
   */
  private JComboBox getModemPoolComboBox() {
    if (modemPoolComboBox == null) {
      modemPoolComboBox = new JComboBox();
    }
    return modemPoolComboBox;
  }

  private JButton proxyButton = null;

  /**
   * Opens the proxy editor for the modem pool list, starting from the pool that is currently
   * selected.
   */
  private JButton getProxyButton() {
    if (proxyButton == null) {
      proxyButton = new JButton();
      proxyButton.setIcon(new ImageIcon(getClass().getResource(
          "/garrovo/images/Proxy16.gif")));
      proxyButton.setRequestFocusEnabled(false);
      proxyButton.setMargin(new Insets(0, 0, 0, 0));
      proxyButton.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          openProxyWindow(modemPoolComboBox);
        }
      });
    }
    return proxyButton;
  }

  /**
   * Shows the proxy configuration dialog preselected with the combo's current item. The refresh
   * and reselection below run when setVisible returns. Rebuilding the lists clears both combos, so
   * the item the dialog returns is selected again in the combo that opened it.
   */
  private void openProxyWindow(JComboBox comboField) {
    ProxyConfigDialog proxyDialog = new ProxyConfigDialog(mainFrame, true,
        MainOptions.getInstance());
    proxyDialog.setArchiveMode();
    proxyDialog.setSelectedItem(comboField.getSelectedItem());
    proxyDialog.setLocationRelativeTo(getThisDialog());
    proxyDialog.setVisible(true);
    getAvailableProxies();
    comboField.setSelectedItem(proxyDialog.getSelectedItem());
  }

  /**
   * Splits one proxy list into the two combos. Modem pool proxies go only to the modem pool combo,
   * and everything else, including non-Proxy items, goes to the proxy combo after the "(No Proxy)"
   * entry. Each item therefore lands in exactly one list.
   */
  private void getAvailableProxies() {
    proxyComboBox.removeAllItems();
    // "(No Proxy)" is kept at index 0. The address listener selects index 0 before looking for a
    // stored proxy name, so an unmatched name falls back to no proxy.
    proxyComboBox.addItem("(No Proxy)");
    modemPoolComboBox.removeAllItems();
    // A null list leaves the proxy combo with only "(No Proxy)" and the modem pool combo empty.
    Vector proxylist = MainOptions.getArchiveAndFileProxies();
    if (proxylist != null)
      for (int i = 0; i < proxylist.size(); i++) {
        Object proxy = proxylist.get(i);
        if (!(proxy instanceof Proxy) || !((Proxy) proxy).modempool)
          proxyComboBox.addItem(proxylist.get(i));
        if (proxy instanceof Proxy && ((Proxy) proxy).modempool)
          modemPoolComboBox.addItem(proxylist.get(i));
      }
  }

  /**
   * Rebuilds the address list from the saved recent connections, last element first. Only sessions
   * that hold a single plain-terminal connection are kept, and modem pool ones are also offered in
   * the phone combo.
   */
  private void getRecentTerminalConnetions() {
    // Adding the first item to an empty JComboBox selects it and fires an action event. The flag
    // makes the address listener ignore those events during the rebuild.
    updatingAddress = true;
    addressComboBox.removeAllItems();
    Vector rcs = MainOptions.getInstance().recentConnections;
    for (int i = rcs.size() - 1; i >= 0; i--) {
      Object rc = ((SessionInfo) rcs.get(i)).getSingleConnection();
      // Sessions whose single connection is null or is another kind are skipped.
      if (rc != null && rc instanceof SessionInfo.SessionInfoDumbTerminal) {
        SessionInfo.SessionInfoDumbTerminal sidt = (SessionInfo.SessionInfoDumbTerminal) rc;
        addressComboBox.addItem(sidt);
        // type 3 is a modem pool connection
        if (sidt.type == SessionInfo.DUMB_MODEMPOOL)
          phoneNumberComboBox.addItem(sidt);
      }
    }
    // Clears the selection the first addItem made, so both editors start empty instead of showing
    // the newest entry.
    addressComboBox.setSelectedItem(null);
    phoneNumberComboBox.setSelectedItem(null);
    updatingAddress = false;
  }

  /**
   * Lets anonymous listeners reach the dialog itself, for example as the anchor for the proxy
   * dialog.
   */
  private JDialog getThisDialog() {
    return this;
  }

  private JPanel jPanel18 = null;

  /**
   * Speed in column 0 and settings in column 1. The settings cell takes the extra width but fills
   * only vertically, so both combos keep their preferred widths and stay left-aligned.
   */
  private JPanel getJPanel18() {
    if (jPanel18 == null) {
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints11.gridx = 1;
      gridBagConstraints11.gridy = 0;
      gridBagConstraints11.anchor = GridBagConstraints.WEST;
      gridBagConstraints11.insets = new Insets(0, 2, 0, 0);
      gridBagConstraints11.weightx = 1.0D;
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints12.gridx = 0;
      gridBagConstraints12.gridy = 0;
      gridBagConstraints12.anchor = GridBagConstraints.WEST;
      jPanel18 = new JPanel();
      jPanel18.setLayout(new GridBagLayout());
      jPanel18.add(getSerialSpeedComboBox(), gridBagConstraints12);
      jPanel18.add(getSerialSettingsComboBox(), gridBagConstraints11);
    }
    return jPanel18;
  }

  private JComboBox serialSpeedComboBox = null;
  private JComboBox serialSettingsComboBox = null;
  private JLabel jLabel10 = null;

  private JComboBox getSerialSpeedComboBox() {
    if (serialSpeedComboBox == null) {
      serialSpeedComboBox = new JComboBox(new String[] {"921600", "460800",
          "230400", "115200", "57600", "38400", "19200", "9600", "4800", "2400",
          "1200", "600", "300", "150"});
      // Index 7 in this list is "9600", so the modem pool card defaults to 9600 baud.
      serialSpeedComboBox.setSelectedIndex(7);
    }
    return serialSpeedComboBox;
  }

  /**
   * Each entry is written as data bits, parity and stop bits. Index 0, "8-None-1", is the default,
   * and connect passes the text unchanged after "-bits".
   */
  private JComboBox getSerialSettingsComboBox() {
    if (serialSettingsComboBox == null) {
      serialSettingsComboBox = new JComboBox(new String[] {"8-None-1",
          "8-None-2", "8-Even-1", "8-Even-2", "8-Odd-1", "8-Odd-2", "7-None-1",
          "7-None-2", "7-Even-1", "7-Even-2", "7-Odd-1", "7-Odd-2", "6-None-1",
          "6-None-2", "6-Even-1", "6-Even-2", "6-Odd-1", "6-Odd-2"});
    }
    return serialSettingsComboBox;
  }

  private JPanel jPanel171 = null;
  private JLabel jLabel11 = null;

  /**
   * The proxy combo with its editor button, followed by an "(optional)" hint at the east edge.
   */
  private JPanel getJPanel171() {
    if (jPanel171 == null) {
      jLabel11 = new JLabel();
      jLabel11.setText("(optional)");
      BorderLayout optionalLayout = new BorderLayout();
      optionalLayout.setHgap(5);
      jPanel171 = new JPanel();
      jPanel171.setLayout(optionalLayout);
      jPanel171.add(getJPanel12(), BorderLayout.CENTER);
      jPanel171.add(jLabel11, BorderLayout.EAST);
    }
    return jPanel171;
  }

  private JComboBox proxyComboBox = null;

  /**
   * Filled by getAvailableProxies, starting with "(No Proxy)" followed by every entry not marked
   * as a modem pool.
   */
  private JComboBox getProxyComboBox() {
    if (proxyComboBox == null) {
      proxyComboBox = new JComboBox();
    }
    return proxyComboBox;
  }

  private JButton proxyButton2 = null;

  /**
   * Opens the proxy editor for the Telnet, SSH and Rlogin proxy list.
   */
  private JButton getProxyButton2() {
    if (proxyButton2 == null) {
      proxyButton2 = new JButton();
      proxyButton2.setRequestFocusEnabled(false);
      proxyButton2.setMargin(new Insets(0, 0, 0, 0));
      proxyButton2.setIcon(new ImageIcon(getClass().getResource(
          "/garrovo/images/Proxy16.gif")));
      proxyButton2.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          openProxyWindow(proxyComboBox);
        }
      });
    }
    return proxyButton2;
  }

  private JPanel jPanel12 = null;

  private JPanel getJPanel12() {
    if (jPanel12 == null) {
      BorderLayout proxyRowLayout = new BorderLayout();
      proxyRowLayout.setHgap(2);
      jPanel12 = new JPanel();
      jPanel12.setLayout(proxyRowLayout);
      jPanel12.add(getProxyComboBox(), BorderLayout.CENTER);
      jPanel12.add(getProxyButton2(), BorderLayout.EAST);
    }
    return jPanel12;
  }

  private JComboBox addressComboBox = null;

  /**
   * An editable combo that mixes typed host names with recent plain-terminal sessions. Choosing a
   * session replaces it with its address text and restores its other settings.
   */
  private JComboBox getAddressComboBox() {
    if (addressComboBox == null) {
      addressComboBox = new JComboBox();
      addressComboBox.setEditable(true);
      // Editors that are not JTextField are skipped after printing the stack trace. Connect then
      // updates only through the action listener.
      try {
        ((JTextField) addressComboBox.getEditor().getEditorComponent())
            .addCaretListener(new javax.swing.event.CaretListener() {
              @Override
              public void caretUpdate(javax.swing.event.CaretEvent e) {
                checkForConnectEnabled();
              }
            });
      } catch (ClassCastException e) {
        e.printStackTrace();
      }
      addressComboBox.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // This is what stops re-entry. The listener's own setSelectedItem calls, and the list
          // rebuild, fire action events again.
          if (updatingAddress)
            return;
          Object o = addressComboBox.getSelectedItem();
          // Typed text arrives as a String and skips the restore, going straight to the Connect
          // check.
          if (o instanceof SessionInfo.SessionInfoDumbTerminal) {
            SessionInfo.SessionInfoDumbTerminal sidt = (SessionInfo.SessionInfoDumbTerminal) o;
            if (sidt != null) {
              updatingAddress = true;
              // For host protocols the combo shows the stored address. For modem pool the address
              // is a phone number, so it moves to the phone combo and the address is cleared.
              if (sidt.type != SessionInfo.DUMB_MODEMPOOL) {
                addressComboBox.setSelectedItem(sidt.address);
              } else {
                addressComboBox.setSelectedItem(null);
                phoneNumberComboBox.setSelectedItem(sidt.address);
                SessionInfo.SessionInfoDumbModemPool sidmp;
                // The cast fails when a modem pool-typed entry is not a SessionInfoDumbModemPool.
                // The exception is swallowed and the speed and settings stay as they were.
                try {
                  sidmp = (SessionInfo.SessionInfoDumbModemPool) sidt;
                  serialSpeedComboBox.setSelectedItem(sidmp.serialSpeed);
                  serialSettingsComboBox.setSelectedItem(sidmp.serialSettings);
                } catch (Exception exc) {
                }
              }
              // The stored user is restored for every session type, including modem pool, whose
              // card does not show this field.
              userTextField.setText(sidt.user);
              // Modem pool sessions keep their proxy name in the modem pool combo, and the others
              // in the proxy combo.
              if (sidt.proxyName != null) {
                JComboBox combo = sidt.type != SessionInfo.DUMB_MODEMPOOL ? proxyComboBox
                    : modemPoolComboBox;
                // The first entry is selected before searching, so a name with no match leaves
                // "(No Proxy)" or the first pool selected. An entry matches only when its equals
                // accepts the stored name.
                if (combo.getItemCount() > 0)
                  combo.setSelectedIndex(0);
                for (int i = 0; i < combo.getItemCount(); i++) {
                  if (combo.getItemAt(i).equals(sidt.proxyName)) {
                    combo.setSelectedIndex(i);
                    break;
                  }
                }
              }
              // Only the four session types listed here change the protocol. Any other type leaves
              // the current selection.
              switch (sidt.type) {
                case SessionInfo.DUMB_TELNET:
                  protocolComboBox.setSelectedIndex(PROTOCOL_TELNET);
                  break;
                case SessionInfo.DUMB_SSH:
                  protocolComboBox.setSelectedIndex(PROTOCOL_SSH);
                  break;
                case SessionInfo.DUMB_RLOGIN:
                  protocolComboBox.setSelectedIndex(PROTOCOL_RLOGIN);
                  break;
                case SessionInfo.DUMB_MODEMPOOL:
                  protocolComboBox.setSelectedIndex(PROTOCOL_MODEMPOOL);
                  break;
              }
              // Called directly so the card and field states follow the restored session, even
              // when the protocol index did not change.
              typeChanged();
              updatingAddress = false;
            }
          }
          // Runs for typed text and for restored sessions alike, after updatingAddress has been
          // cleared.
          checkForConnectEnabled();
        }
      });
    }
    return addressComboBox;
  }

  private JComboBox phoneNumberComboBox = null;

  private boolean nameCustomized = false;
  private boolean addressCustomized = false;
  private boolean autonaming = false;
  /**
   * Re-entry guard shared by the address and phone listeners and by getRecentTerminalConnetions.
   * It is set around each programmatic selection change.
   */
  private boolean updatingAddress = false;

  /**
   * An editable phone combo on the modem pool card. Choosing a saved session restores its number,
   * pool, speed and settings.
   */
  private JComboBox getPhoneNumberComboBox() {
    if (phoneNumberComboBox == null) {
      phoneNumberComboBox = new JComboBox();
      phoneNumberComboBox.setEditable(true);
      phoneNumberComboBox.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          if (updatingAddress)
            return;
          Object o = phoneNumberComboBox.getSelectedItem();
          // Modem pool entries restore the pool by matching the stored name against the modem pool
          // combo. If nothing matches, the current pool stays selected.
          if (o instanceof SessionInfo.SessionInfoDumbModemPool) {
            SessionInfo.SessionInfoDumbModemPool sidmp = (SessionInfo.SessionInfoDumbModemPool) o;
            if (sidmp != null) {
              updatingAddress = true;
              // The saved session object is replaced by its address string, so the editor and
              // connect see the plain number.
              phoneNumberComboBox.setSelectedItem(sidmp.address);
              if (sidmp.proxyName != null) {
                for (int i = 0; i < modemPoolComboBox.getItemCount(); i++) {
                  if (modemPoolComboBox.getItemAt(i).equals(sidmp.proxyName)) {
                    modemPoolComboBox.setSelectedIndex(i);
                    break;
                  }
                }
              }
              serialSpeedComboBox.setSelectedItem(sidmp.serialSpeed);
              serialSettingsComboBox.setSelectedItem(sidmp.serialSettings);
              updatingAddress = false;
            }
          } else if (o instanceof SessionInfo.SessionInfoSerial) {
            // Serial entries also restore the port on the serial card, but speed and settings go
            // to the modem pool card's combos, not the serial card's second set.
            SessionInfo.SessionInfoSerial sis = (SessionInfo.SessionInfoSerial) o;
            if (sis != null) {
              updatingAddress = true;
              phoneNumberComboBox.setSelectedItem(sis.address);
              serialPortComboBox.setSelectedItem(sis.comport);
              serialSpeedComboBox.setSelectedItem(sis.serialSpeed);
              serialSettingsComboBox.setSelectedItem(sis.serialSettings);
              updatingAddress = false;
            }
          }
          // Typed or restored phone text can change whether Connect is allowed.
          checkForConnectEnabled();
        }
      });
      // When the editor is not a JTextField, no caret listener is attached and the exception is
      // ignored.
      try {
        ((JTextField) phoneNumberComboBox.getEditor().getEditorComponent())
            .addCaretListener(new javax.swing.event.CaretListener() {
              @Override
              public void caretUpdate(javax.swing.event.CaretEvent e) {
                checkForConnectEnabled();
              }
            });
      } catch (ClassCastException e) {
      }
    }
    return phoneNumberComboBox;
  }

  /**
   * This method initializes jPanel8
   * 
   * @return javax.swing.JPanel
   */
  private JPanel jPanel8 = null;
  private JLabel jLabel = null;

  /**
   * "Port (optional):" label plus the port text box, placed at the east end of the address row.
   */
  private JPanel getJPanel8() {
    if (jPanel8 == null) {
      jLabel = new JLabel();
      jLabel.setText("Port (optional):");
      jPanel8 = new JPanel();
      jPanel8.setLayout(new BorderLayout());
      jPanel8.add(jLabel, BorderLayout.WEST);
      jPanel8.add(getPortTextField(), BorderLayout.CENTER);
    }
    return jPanel8;
  }

  private JButton clliLookupButton = null;

  /**
   * Shown and enabled only when License.isInternal() is true. Otherwise the button is hidden but
   * still occupies the east slot of the phone row.
   */
  private JButton getClliLookupButton() {
    if (clliLookupButton == null) {
      clliLookupButton = new JButton();
      clliLookupButton.setVisible(License.isInternal());
      clliLookupButton.setEnabled(clliLookupButton.isVisible());
      clliLookupButton.setIcon(new ImageIcon(getClass().getResource(
          "/garrovo/images/Find16.gif")));
      clliLookupButton.setRequestFocusEnabled(false);
      clliLookupButton.setMargin(new Insets(0, 0, 0, 0));
      clliLookupButton.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Opens the lookup dialog. A number is copied into the modem pool phone combo only when
          // the lookup was not canceled and returned a non-null value.
          NARSDialog nd = new NARSDialog(mainFrame);
          nd.show();
          if (!nd.wasCanceled()) {
            String phoneNumber = nd.getPhoneNumber();
            if (phoneNumber != null)
              phoneNumberComboBox.setSelectedItem(phoneNumber);
          }
        }
      });
    }
    return clliLookupButton;
  }

  private JPanel jPanel11 = null;

  /**
   * The phone row on the modem pool card: the editable phone combo plus the lookup button.
   */
  private JPanel getJPanel11() {
    if (jPanel11 == null) {
      BorderLayout phoneRowLayout = new BorderLayout();
      phoneRowLayout.setHgap(2);
      jPanel11 = new JPanel();
      jPanel11.setLayout(phoneRowLayout);
      jPanel11.add(getPhoneNumberComboBox(), BorderLayout.CENTER);
      jPanel11.add(getClliLookupButton(), BorderLayout.EAST);
    }
    return jPanel11;
  }

  /**
   * This method initializes protocolComboBox
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox protocolComboBox = null;

  /**
   * These indices must match the order of the protocolComboBox strings: 0 Telnet, 1 SSH, 2 Rlogin,
   * 3 Modem Pool, 4 Local Serial Port, 5 Local Modem. Reordering either one breaks typeChanged,
   * checkForConnectEnabled and connect.
   */
  private final int PROTOCOL_TELNET = 0;
  private final int PROTOCOL_SSH = 1;
  private final int PROTOCOL_RLOGIN = 2;
  private final int PROTOCOL_MODEMPOOL = 3;
  private final int PROTOCOL_SERIAL = 4;
  private final int PROTOCOL_MODEM = 5;

  /**
   * Telnet at index 0 is selected by default. Its action listener runs typeChanged on each user
   * selection and on the address listener's programmatic changes.
   */
  private JComboBox getProtocolComboBox() {
    if (protocolComboBox == null) {
      protocolComboBox = new JComboBox(new String[] {
          "Telnet",
          "SSH",
          "Rlogin",
          "Modem Pool",
          "Local Serial Port",
          "Local Modem"});
      protocolComboBox.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          typeChanged();
        }
      });
    }
    return protocolComboBox;
  }

  private JPanel serialPanel = null;

  /**
   * This is the "serialPanel" card, used for both the local serial port and the local modem.
   */
  private JPanel getSerialPanel() {
    if (serialPanel == null) {
      serialPanel = new JPanel();
      serialPanel.setLayout(new BorderLayout());
      serialPanel.setName("serialPanel");
      serialPanel.add(getSerialSettingsPanel(), BorderLayout.NORTH);
    }
    return serialPanel;
  }

  private JPanel serialSettingsPanel = null;

  private JPanel getSerialSettingsPanel() {
    if (serialSettingsPanel == null) {
      BorderLayout serialSettingsLayout = new BorderLayout();
      serialSettingsLayout.setHgap(5);
      serialSettingsPanel = new JPanel();
      serialSettingsPanel.setLayout(serialSettingsLayout);
      serialSettingsPanel.setName("jPanel14");
      serialSettingsPanel.add(getSerialSettingsLabelPanel(), BorderLayout.WEST);
      serialSettingsPanel.add(getSerialSettingsDataEntryPanel(),
          BorderLayout.CENTER);
    }
    return serialSettingsPanel;
  }

  private JPanel serialSettingsLabelPanel = null;
  private JLabel portLabel = null;
  private JLabel settingslabel = null;
  private JLabel phoneNumberLabel = null;

  /**
   * Five labels that line up row by row with getSerialSettingsDataEntryPanel: port, settings,
   * phone, XON/XOFF, RTS/CTS. The phone label is shown or hidden by typeChanged.
   */
  private JPanel getSerialSettingsLabelPanel() {
    if (serialSettingsLabelPanel == null) {
      rtsctsLabel = new JLabel();
      rtsctsLabel.setText("RTS/CTS:");
      xonxoffLabel = new JLabel();
      xonxoffLabel.setText("XON/XOFF:");
      phoneNumberLabel = new JLabel();
      phoneNumberLabel.setText("Phone Number:");
      settingslabel = new JLabel();
      settingslabel.setHorizontalAlignment(SwingConstants.RIGHT);
      settingslabel.setText("Settings:");
      portLabel = new JLabel();
      portLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      portLabel.setText("Serial Port:");
      GridLayout serialLabelsLayout = new GridLayout();
      serialLabelsLayout.setRows(5);
      serialLabelsLayout.setVgap(2);
      serialSettingsLabelPanel = new JPanel();
      serialSettingsLabelPanel.setLayout(serialLabelsLayout);
      serialSettingsLabelPanel.add(portLabel, null);
      serialSettingsLabelPanel.add(settingslabel, null);
      serialSettingsLabelPanel.add(phoneNumberLabel, null);
      serialSettingsLabelPanel.add(xonxoffLabel, null);
      serialSettingsLabelPanel.add(rtsctsLabel, null);
    }
    return serialSettingsLabelPanel;
  }

  private JPanel serialSettingsDataEntryPanel = null;

  /**
   * The five entry rows, in the same order as the labels.
   */
  private JPanel getSerialSettingsDataEntryPanel() {
    if (serialSettingsDataEntryPanel == null) {
      GridLayout serialEntryLayout = new GridLayout();
      serialEntryLayout.setRows(5);
      serialEntryLayout.setVgap(2);
      serialSettingsDataEntryPanel = new JPanel();
      serialSettingsDataEntryPanel.setLayout(serialEntryLayout);
      serialSettingsDataEntryPanel.add(getSerialPortComboBoxPanel(), null);
      serialSettingsDataEntryPanel.add(getSerialSettingsComboBoxPanel(), null);
      serialSettingsDataEntryPanel.add(getSerialPortPhoneNumberComboBoxPanel(),
          null);
      serialSettingsDataEntryPanel.add(getXonxoffCheckBoxPanel(), null);
      serialSettingsDataEntryPanel.add(getRtsctsCheckBoxPanel(), null);
    }
    return serialSettingsDataEntryPanel;
  }

  private JPanel serialPortComboBoxPanel = null;

  private JPanel getSerialPortComboBoxPanel() {
    if (serialPortComboBoxPanel == null) {
      BorderLayout portRowLayout = new BorderLayout();
      portRowLayout.setHgap(2);
      serialPortComboBoxPanel = new JPanel();
      serialPortComboBoxPanel.setLayout(portRowLayout);
      serialPortComboBoxPanel.add(getSerialPortComboBox(), BorderLayout.WEST);
    }
    return serialPortComboBoxPanel;
  }

  /**
   * This method initializes serialPortComboBox
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox serialPortComboBox = null;

  /**
   * Lists the serial port names reported by the system. When a saved port name is stored in
   * preferences, that port is preselected.
   */
  private JComboBox getSerialPortComboBox() {
    if (serialPortComboBox == null) {
      serialPortComboBox = new JComboBox();
      try {
        String[] ports = Utils.getLocalSerialPortNames();
        for (int i = 0; i < ports.length; i++)
          serialPortComboBox.addItem(ports[i]);
        // During construction the protocol is still Telnet, so the "localport" key is read here,
        // not "modemport".
        int protocol = protocolComboBox.getSelectedIndex();
        String port = MainOptions.getInstance().getPreferences()
            .get(protocol == PROTOCOL_MODEM ? "modemport" : "localport", null);
        // setSelectedItem with a name not in the list leaves the selection unchanged for a
        // non-editable combo.
        if (port != null)
          serialPortComboBox.setSelectedItem(port);
      } catch (NoClassDefFoundError exc) {
        // serial port support classes are missing; leave the list empty
      }
    }
    return serialPortComboBox;
  }

  private JPanel serialSettingsComboBoxPanel = null;

  /**
   * Uses the same speed and settings layout as getJPanel18, but with the second pair of combos
   * that connect reads for serial and modem calls.
   */
  private JPanel getSerialSettingsComboBoxPanel() {
    if (serialSettingsComboBoxPanel == null) {
      GridBagConstraints speedSettingsConstraints = new GridBagConstraints();
      speedSettingsConstraints.anchor = GridBagConstraints.WEST;
      speedSettingsConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
      speedSettingsConstraints.gridx = 1;
      speedSettingsConstraints.gridy = 0;
      speedSettingsConstraints.weightx = 1.0D;
      speedSettingsConstraints.fill = GridBagConstraints.VERTICAL;
      GridBagConstraints speedConstraints = new GridBagConstraints();
      speedConstraints.anchor = GridBagConstraints.WEST;
      speedConstraints.gridx = 0;
      speedConstraints.gridy = 0;
      speedConstraints.fill = GridBagConstraints.VERTICAL;
      serialSettingsComboBoxPanel = new JPanel();
      serialSettingsComboBoxPanel.setLayout(new java.awt.GridBagLayout());
      serialSettingsComboBoxPanel.add(getSerialSpeedComboBox2(),
          speedConstraints);
      serialSettingsComboBoxPanel.add(getSerialSettingsComboBox2(),
          speedSettingsConstraints);
    }
    return serialSettingsComboBoxPanel;
  }

  private JComboBox serialSpeedComboBox2 = null;

  private JComboBox getSerialSpeedComboBox2() {
    if (serialSpeedComboBox2 == null) {
      serialSpeedComboBox2 = new JComboBox(new String[] {"921600", "460800",
          "230400", "115200", "57600", "38400", "19200", "9600", "4800", "2400",
          "1200", "600", "300", "150"});
      // Index 7 is "9600", the same default as on the modem pool card.
      serialSpeedComboBox2.setSelectedIndex(7);
    }
    return serialSpeedComboBox2;
  }

  private JComboBox serialSettingsComboBox2 = null;

  /**
   * A separate copy of the settings list, so the serial card's choice is independent of the modem
   * pool card's choice.
   */
  private JComboBox getSerialSettingsComboBox2() {
    if (serialSettingsComboBox2 == null) {
      serialSettingsComboBox2 = new JComboBox(new String[] {"8-None-1",
          "8-None-2", "8-Even-1", "8-Even-2", "8-Odd-1", "8-Odd-2", "7-None-1",
          "7-None-2", "7-Even-1", "7-Even-2", "7-Odd-1", "7-Odd-2", "6-None-1",
          "6-None-2", "6-Even-1", "6-Even-2", "6-Odd-1", "6-Odd-2"});
    }
    return serialSettingsComboBox2;
  }

  private JPanel serialPortPhoneNumberComboBoxPanel = null;

  /**
   * This row holds the local modem's phone combo. typeChanged hides the combo for any other
   * protocol.
   */
  private JPanel getSerialPortPhoneNumberComboBoxPanel() {
    if (serialPortPhoneNumberComboBoxPanel == null) {
      BorderLayout phoneRowLayout2 = new BorderLayout();
      phoneRowLayout2.setHgap(2);
      serialPortPhoneNumberComboBoxPanel = new JPanel();
      serialPortPhoneNumberComboBoxPanel.setLayout(phoneRowLayout2);
      serialPortPhoneNumberComboBoxPanel.add(getPhoneNumberComboBox2(),
          BorderLayout.CENTER);
    }
    return serialPortPhoneNumberComboBoxPanel;
  }

  /**
   * This method initializes phoneNumberComboBox2
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox phoneNumberComboBox2 = null;

  /**
   * An editable combo that starts empty. connect appends its selected item after "-phone", and
   * checkForConnectEnabled reads its editor text.
   */
  private JComboBox getPhoneNumberComboBox2() {
    if (phoneNumberComboBox2 == null) {
      phoneNumberComboBox2 = new JComboBox();
      phoneNumberComboBox2.setEditable(true);
      try {
        ((JTextField) phoneNumberComboBox2.getEditor().getEditorComponent())
            .addCaretListener(new javax.swing.event.CaretListener() {
              @Override
              public void caretUpdate(javax.swing.event.CaretEvent e) {
                checkForConnectEnabled();
              }
            });
      } catch (ClassCastException e) {
      }
    }
    return phoneNumberComboBox2;
  }

  private JLabel xonxoffLabel = null;
  private JLabel rtsctsLabel = null;

  private JPanel xonxoffCheckBoxPanel = null;

  /**
   * The checkbox sits NORTH in its row so it keeps its preferred height.
   */
  private JPanel getXonxoffCheckBoxPanel() {
    if (xonxoffCheckBoxPanel == null) {
      BorderLayout xonxoffLayout = new BorderLayout();
      xonxoffLayout.setHgap(2);
      xonxoffCheckBoxPanel = new JPanel();
      xonxoffCheckBoxPanel.setLayout(xonxoffLayout);
      xonxoffCheckBoxPanel.add(getXonxoffCheckBox(), BorderLayout.NORTH);
    }
    return xonxoffCheckBoxPanel;
  }

  private JPanel rtsctsCheckBoxPanel = null;

  private JPanel getRtsctsCheckBoxPanel() {
    if (rtsctsCheckBoxPanel == null) {
      BorderLayout rtsctsLayout = new BorderLayout();
      rtsctsLayout.setHgap(2);
      rtsctsCheckBoxPanel = new JPanel();
      rtsctsCheckBoxPanel.setLayout(rtsctsLayout);
      rtsctsCheckBoxPanel.add(getRtsctsCheckBox(), BorderLayout.NORTH);
    }
    return rtsctsCheckBoxPanel;
  }

  private JCheckBox xonxoffCheckBox = null;

  private JCheckBox getXonxoffCheckBox() {
    if (xonxoffCheckBox == null) {
      xonxoffCheckBox = new JCheckBox();
    }
    return xonxoffCheckBox;
  }

  private JCheckBox rtsctsCheckBox = null;

  /**
   * RTS/CTS starts checked and XON/XOFF unchecked, so a default serial call sends "-xonxoff OFF
   * -rtscts ON".
   */
  private JCheckBox getRtsctsCheckBox() {
    if (rtsctsCheckBox == null) {
      rtsctsCheckBox = new JCheckBox();
      rtsctsCheckBox.setSelected(true);
    }
    return rtsctsCheckBox;
  }

}
