/*
 * Shows a Swing dialog for opening a serial connection in one of three modes: direct, modem, or
 * modem proxy. The constructor lays out the form, lists the serial ports reported by the comm
 * library and restores earlier choices from MainOptions and the shared Preferences node.
 * connectionTypeChanged enables or disables the modem and proxy fields to match the selected radio
 * button. Pressing Connect saves the choices, builds a NodeInfo, adds it through the controller's
 * NodeManager and calls it on a background thread, which closes the dialog once a login leaves a
 * node selected.
 */
package garrovo;

import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ConnectSerialDialog extends JDialog 
{
  /**
   * Reached through the parent frame in the constructor; the connect thread and centerDialog use
   * it.
   */
  MainFrame mainFrame;
  Controller controller;
  MainOptions options;
  /**
   * Replaced by a new thread on every Connect press and started at once.
   */
  Thread connectThread = null;
  private NodeManager nodeManager;
  
  /** Creates new form ConnectSerialDialog */
  public ConnectSerialDialog(Frame parent, boolean modal) 
  {
    super(parent, modal);
    
    // The parent must be a MainFrame, or this cast throws ClassCastException. The controller,
    // options and node manager are all taken from it.
    mainFrame = (MainFrame)parent;
    controller = mainFrame.controller;
    options = controller.options;
    nodeManager = controller.nodeManager;
    
    // The node type button is made after initComponents and placed at index 0 of jPanel1. That
    // gives the input column its twelfth row, matching the "Node Type:" label. It is added before
    // pack() so its size counts in the layout.
    initComponents();
    
    nodeTypeButton = new NodeTypeButton();
    nodeTypeButton.setPreferredSize(new Dimension(31, 20));
    jPanel1.add(nodeTypeButton, 0);
    
    pack();
    
    // Modem and login fields are filled from the options object. The connect thread writes these
    // same options fields back.
    initializationStringField.setText(options.modemInitializationString);
    phoneNumberField.setText(options.modemPhoneNumber);
    
    usernameTextField.setText(options.serialUsername);
    passwordField.setText(options.serialPassword);
    
    // Pressing Enter anywhere in the dialog triggers Connect.
    getRootPane().setDefaultButton(connectButton);      
    
    // Get the ports    
    boolean commDriversFound = true;
    try
    {
      // A missing comm library shows up here as NoClassDefFoundError. It is caught below.
      Enumeration portList = CommPortIdentifier.getPortIdentifiers();
      
      Vector ports = new Vector();
      while (portList.hasMoreElements())
      {
        CommPortIdentifier portId = (CommPortIdentifier)
            portList.nextElement();
            
        // Ports with the same name are listed only once, checked by exact string match. For
        // example, two identifiers named "COM1" give one entry.
        boolean portAlreadyInList = false;
        for (int i = 0; i < ports.size(); i++)
        {
          if (((String)ports.get(i)).compareTo(portId.getName()) == 0)
            portAlreadyInList = true;
        }
            
        if (portAlreadyInList == false)
        {
          // Only serial ports are offered; parallel and other port types are skipped.
          if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL )
          {
            ports.add(portId.getName());            
          }
         }
      }
      
      // Names are sorted as plain strings, so "COM10" comes before "COM2".
      Collections.sort(ports);
      
      for (int i = 0; i < ports.size(); i++)
      {
        portComboBox.addItem(ports.get(i));
      }        
    }
    catch (NoClassDefFoundError exc)
    {
      commDriversFound = false;
    }
    
    if (commDriversFound == false)
    {
      connectionStatusLabel.setText("Comm libraries not installed.");
      connectButton.setEnabled(false);
    }
    else
    {
      connectionStatusLabel.setText("Ready to connect...");
    }
    
    // Get defaults from the Preferences
    Preferences prefs = MainOptions.prefsNode;
    
    // Saved choices override the defaults set in initComponents. On the non-editable port and
    // settings boxes, a saved value that is not in the list leaves the current selection in place.
    // The speed box is editable, so any saved speed string is shown as is.
    nodeTypeButton.setNodeType(prefs.get("serialnodetype", 
        NodeManager.getLongNodeTypeString(0, 0)));
    portComboBox.setSelectedItem(prefs.get("serialport", ""));
    speedComboBox.setSelectedItem(prefs.get("serialspeed", "9600"));
    settingsComboBox.setSelectedItem(prefs.get("serialsettings", ""));
    
    // A mode other than the three known ones leaves Direct selected, with the modem and proxy
    // fields still disabled from initComponents. connectionTypeChanged ignores its event argument,
    // so null is passed.
    String serialMode = prefs.get("serialmode", "");
    
    if (serialMode.equals("direct"))
    {
      directRadioButton.setSelected(true);
      connectionTypeChanged(null);
    }
    if (serialMode.equals("modem"))
    {
      modemRadioButton.setSelected(true);
      connectionTypeChanged(null);
    }
    if (serialMode.equals("proxy"))
    {
      proxyRadioButton.setSelected(true);
      connectionTypeChanged(null);
    }
  }  
  
  /**
   * Centers on the main frame using the dialog's current size, so call it after pack(). Example:
   * frame at x=100 and width 800, dialog width 300, gives 100 + 400 - 150 = 350.
   */
  public void centerDialog()
  {
    setLocation(
        mainFrame.getX() + mainFrame.getWidth() / 2 - getWidth() / 2,
        mainFrame.getY() + mainFrame.getHeight() / 2 - getHeight() / 2);
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    // Builds two 12-row grids side by side. Labels go in jPanel2 on the west and inputs in jPanel1
    // in the center. Row n of one grid lines up with row n of the other, so adding, removing or
    // reordering a row must be done in both.
    buttonGroup1 = new ButtonGroup();
    jPanel18 = new JPanel();
    jPanel6 = new JPanel();
    jPanel2 = new JPanel();
    jLabel1 = new JLabel();
    jLabel5 = new JLabel();
    jLabel6 = new JLabel();
    jLabel7 = new JLabel();
    jLabel4 = new JLabel();
    jLabel3 = new JLabel();
    jLabel2 = new JLabel();
    jLabel8 = new JLabel();
    jLabel9 = new JLabel();
    jLabel10 = new JLabel();
    jLabel11 = new JLabel();
    jLabel12 = new JLabel();
    jPanel1 = new JPanel();
    jPanel7 = new JPanel();
    directRadioButton = new JRadioButton();
    modemRadioButton = new JRadioButton();
    proxyRadioButton = new JRadioButton();
    jPanel13 = new JPanel();
    usernameTextField = new JTextField();
    jPanel10 = new JPanel();
    passwordField = new JPasswordField();
    jPanel5 = new JPanel();
    portComboBox = new JComboBox();
    jPanel3 = new JPanel();
    speedComboBox = new JComboBox();
    jPanel4 = new JPanel();
    settingsComboBox = new JComboBox();
    jPanel16 = new JPanel();
    initializationStringField = new JTextField();
    jPanel12 = new JPanel();
    phoneNumberField = new JTextField();
    jPanel9 = new JPanel();
    proxyUserField = new JTextField();
    jLabel14 = new JLabel();
    jPanel14 = new JPanel();
    proxyPasswordField = new JPasswordField();
    jPanel15 = new JPanel();
    switchAddressField = new JTextField();
    jLabel13 = new JLabel();
    jPanel17 = new JPanel();
    jPanel11 = new JPanel();
    connectButton = new JButton();
    connectionStatusLabel = new JLabel();
    jPanel19 = new JPanel();
    cancelButton = new JButton();
    
    setTitle("Connect Serial");
    // Style 0 is Font.PLAIN.
    setFont(new Font("SansSerif", 0, 12));
    setResizable(false);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        // Closing the window from its title bar goes through closeDialog, which hides and disposes
        // the dialog.
        closeDialog(evt);
      }
    });
    
    jPanel18.setLayout(new BorderLayout(0, 5));
    
    jPanel18.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    jPanel6.setLayout(new BorderLayout(10, 0));
    
    jPanel6.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // The 12 rows must equal the number of labels added below and the number of rows in jPanel1.
    jPanel2.setLayout(new GridLayout(12, 1, 2, 2));
    
    jPanel2.setBackground(new Color(128, 128, 128));
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jLabel1.setForeground(Color.white);
    // 4 is SwingConstants.RIGHT, so each label sits flush against its input on the right.
    jLabel1.setHorizontalAlignment(4);
    jLabel1.setText("Node Type: ");
    jLabel1.setMaximumSize(new Dimension(67, 20));
    jLabel1.setPreferredSize(new Dimension(67, 20));
    jLabel1.setRequestFocusEnabled(false);
    jLabel1.setHorizontalTextPosition(4);
    jPanel2.add(jLabel1);
    
    jLabel5.setForeground(Color.white);
    jLabel5.setHorizontalAlignment(4);
    jLabel5.setText("Connection: ");
    jLabel5.setMaximumSize(new Dimension(60, 20));
    jLabel5.setPreferredSize(new Dimension(60, 20));
    jLabel5.setRequestFocusEnabled(false);
    jLabel5.setHorizontalTextPosition(4);
    jPanel2.add(jLabel5);
    
    jLabel6.setForeground(Color.white);
    jLabel6.setHorizontalAlignment(4);
    jLabel6.setText(" Switch User Name: ");
    jLabel6.setMaximumSize(new Dimension(99, 20));
    jLabel6.setPreferredSize(new Dimension(99, 20));
    jLabel6.setRequestFocusEnabled(false);
    jLabel6.setHorizontalTextPosition(4);
    jPanel2.add(jLabel6);
    
    jLabel7.setForeground(Color.white);
    jLabel7.setHorizontalAlignment(4);
    jLabel7.setText(" Switch Password: ");
    jLabel7.setMaximumSize(new Dimension(96, 20));
    jLabel7.setPreferredSize(new Dimension(96, 20));
    jLabel7.setRequestFocusEnabled(false);
    jLabel7.setHorizontalTextPosition(4);
    jPanel2.add(jLabel7);
    
    jLabel4.setForeground(Color.white);
    jLabel4.setHorizontalAlignment(4);
    jLabel4.setText("Port: ");
    jLabel4.setMaximumSize(new Dimension(25, 20));
    jLabel4.setMinimumSize(new Dimension(25, 20));
    jLabel4.setPreferredSize(new Dimension(25, 20));
    jLabel4.setRequestFocusEnabled(false);
    jLabel4.setHorizontalTextPosition(4);
    jPanel2.add(jLabel4);
    
    jLabel3.setForeground(Color.white);
    jLabel3.setHorizontalAlignment(4);
    jLabel3.setText("Speed: ");
    jLabel3.setPreferredSize(new Dimension(37, 20));
    jLabel3.setRequestFocusEnabled(false);
    jLabel3.setHorizontalTextPosition(4);
    jPanel2.add(jLabel3);
    
    jLabel2.setForeground(Color.white);
    jLabel2.setHorizontalAlignment(4);
    jLabel2.setText(" Serial Settings: ");
    jLabel2.setRequestFocusEnabled(false);
    jLabel2.setHorizontalTextPosition(4);
    jPanel2.add(jLabel2);
    
    jLabel8.setForeground(Color.white);
    jLabel8.setHorizontalAlignment(4);
    jLabel8.setText(" Modem Initialization: ");
    jLabel8.setRequestFocusEnabled(false);
    jLabel8.setHorizontalTextPosition(4);
    jPanel2.add(jLabel8);
    
    jLabel9.setForeground(Color.white);
    jLabel9.setHorizontalAlignment(4);
    jLabel9.setText(" Phone Number: ");
    jLabel9.setRequestFocusEnabled(false);
    jLabel9.setHorizontalTextPosition(4);
    jPanel2.add(jLabel9);
    
    jLabel10.setForeground(Color.white);
    jLabel10.setHorizontalAlignment(4);
    jLabel10.setText(" Proxy User Name: ");
    jLabel10.setPreferredSize(new Dimension(93, 20));
    jLabel10.setRequestFocusEnabled(false);
    jLabel10.setHorizontalTextPosition(4);
    jPanel2.add(jLabel10);
    
    jLabel11.setForeground(Color.white);
    jLabel11.setHorizontalAlignment(4);
    jLabel11.setText(" Proxy Password: ");
    jLabel11.setPreferredSize(new Dimension(90, 20));
    jLabel11.setRequestFocusEnabled(false);
    jLabel11.setHorizontalTextPosition(4);
    jPanel2.add(jLabel11);
    
    jLabel12.setForeground(Color.white);
    jLabel12.setHorizontalAlignment(4);
    jLabel12.setText(" Switch Address: ");
    jLabel12.setRequestFocusEnabled(false);
    jLabel12.setHorizontalTextPosition(4);
    jPanel2.add(jLabel12);
    
    jPanel6.add(jPanel2, BorderLayout.WEST);
    
    // Only 11 rows are added here. The constructor inserts the node type button at index 0 to fill
    // the twelfth.
    jPanel1.setLayout(new GridLayout(12, 1, 2, 2));
    
    jPanel1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    jPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    
    jPanel7.setMinimumSize(new Dimension(118, 20));
    jPanel7.setPreferredSize(new Dimension(257, 20));
    buttonGroup1.add(directRadioButton);
    // Direct is the starting mode. That is why the modem and proxy fields below start disabled and
    // gray.
    directRadioButton.setSelected(true);
    directRadioButton.setText("Direct");
    directRadioButton.setMinimumSize(new Dimension(59, 20));
    directRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        connectionTypeChanged(evt);
      }
    });
    
    jPanel7.add(directRadioButton);
    
    buttonGroup1.add(modemRadioButton);
    modemRadioButton.setText("Modem");
    modemRadioButton.setMinimumSize(new Dimension(59, 20));
    modemRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        connectionTypeChanged(evt);
      }
    });
    
    jPanel7.add(modemRadioButton);
    
    buttonGroup1.add(proxyRadioButton);
    proxyRadioButton.setText("Modem Proxy");
    proxyRadioButton.setMinimumSize(new Dimension(102, 20));
    proxyRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        connectionTypeChanged(evt);
      }
    });
    
    jPanel7.add(proxyRadioButton);
    
    jPanel1.add(jPanel7);
    
    jPanel13.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    jPanel13.setMinimumSize(new Dimension(4, 20));
    usernameTextField.setPreferredSize(new Dimension(100, 20));
    jPanel13.add(usernameTextField);
    
    jPanel1.add(jPanel13);
    
    jPanel10.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    jPanel10.setMinimumSize(new Dimension(4, 20));
    passwordField.setPreferredSize(new Dimension(100, 20));
    jPanel10.add(passwordField);
    
    jPanel1.add(jPanel10);
    
    jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    portComboBox.setFont(new Font("SansSerif", 0, 11));
    portComboBox.setMinimumSize(new Dimension(126, 20));
    portComboBox.setPreferredSize(new Dimension(80, 20));
    jPanel5.add(portComboBox);
    
    jPanel1.add(jPanel5);
    
    jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    // The speed box is editable, so typed text reaches callSerial as a string. The connect thread
    // catches NumberFormatException for it.
    speedComboBox.setEditable(true);
    speedComboBox.setFont(new Font("SansSerif", 0, 11));
    speedComboBox.setMinimumSize(new Dimension(126, 20));
    speedComboBox.setPreferredSize(new Dimension(80, 20));
    speedComboBox.addItem("115200");
    speedComboBox.addItem("38400");
    speedComboBox.addItem("19200");
    speedComboBox.addItem("9600");
    speedComboBox.addItem("2400");
    speedComboBox.addItem("1200");
    jPanel3.add(speedComboBox);
    
    jPanel1.add(jPanel3);
    
    jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    settingsComboBox.setFont(new Font("SansSerif", 0, 11));
    settingsComboBox.setMinimumSize(new Dimension(126, 20));
    settingsComboBox.setPreferredSize(new Dimension(80, 20));
    // Each item follows "databits-Parity-stopbits". The connect thread splits on "-" and expects
    // exactly this three-part form.
    settingsComboBox.addItem("8-None-1");
    settingsComboBox.addItem("7-Even-1");
    jPanel4.add(settingsComboBox);
    
    jPanel1.add(jPanel4);
    
    jPanel16.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    // This and the later modem and proxy fields start disabled to match the default Direct mode.
    // connectionTypeChanged enables them later.
    initializationStringField.setBackground(Color.lightGray);
    initializationStringField.setPreferredSize(new Dimension(250, 20));
    initializationStringField.setEnabled(false);
    jPanel16.add(initializationStringField);
    
    jPanel1.add(jPanel16);
    
    jPanel12.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    phoneNumberField.setBackground(Color.lightGray);
    phoneNumberField.setPreferredSize(new Dimension(100, 20));
    phoneNumberField.setEnabled(false);
    jPanel12.add(phoneNumberField);
    
    jPanel1.add(jPanel12);
    
    jPanel9.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    proxyUserField.setBackground(Color.lightGray);
    proxyUserField.setPreferredSize(new Dimension(100, 20));
    proxyUserField.setEnabled(false);
    jPanel9.add(proxyUserField);
    
    jLabel14.setText(" (Workstation user)");
    jPanel9.add(jLabel14);
    
    jPanel1.add(jPanel9);
    
    jPanel14.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    proxyPasswordField.setBackground(Color.lightGray);
    proxyPasswordField.setPreferredSize(new Dimension(100, 20));
    proxyPasswordField.setEnabled(false);
    jPanel14.add(proxyPasswordField);
    
    jPanel1.add(jPanel14);
    
    jPanel15.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    switchAddressField.setBackground(Color.lightGray);
    switchAddressField.setPreferredSize(new Dimension(100, 20));
    switchAddressField.setEnabled(false);
    jPanel15.add(switchAddressField);
    
    jLabel13.setText(" (IP address or DNS)");
    jPanel15.add(jLabel13);
    
    jPanel1.add(jPanel15);
    
    jPanel6.add(jPanel1, BorderLayout.CENTER);
    
    jPanel18.add(jPanel6, BorderLayout.NORTH);
    
    jPanel17.setLayout(new BorderLayout());
    
    jPanel11.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
    
    connectButton.setText("Connect");
    connectButton.setRequestFocusEnabled(false);
    connectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        connectButtonActionPerformed(evt);
      }
    });
    
    jPanel11.add(connectButton);
    
    // 0 is SwingConstants.CENTER.
    connectionStatusLabel.setHorizontalAlignment(0);
    connectionStatusLabel.setText("Ready to connect...");
    jPanel11.add(connectionStatusLabel);
    
    jPanel17.add(jPanel11, BorderLayout.WEST);
    
    jPanel19.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    
    cancelButton.setText("Cancel");
    cancelButton.setRequestFocusEnabled(false);
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Cancel only hides and disposes the dialog. While a connect attempt runs, the connect
        // thread disables this button.
        jButton2ActionPerformed(evt);
      }
    });
    
    jPanel19.add(cancelButton);
    
    jPanel17.add(jPanel19, BorderLayout.EAST);
    
    jPanel18.add(jPanel17, BorderLayout.SOUTH);
    
    getContentPane().add(jPanel18, BorderLayout.CENTER);
    
  }

  /**
   * Called by all three radio buttons and by the constructor after restoring the mode. Modem
   * fields are enabled for any mode except Direct, so Modem Proxy also uses the init string and
   * phone number. Proxy fields are enabled only for Modem Proxy. Backgrounds are set to match, so
   * disabled fields show gray and enabled ones white.
   */
  private void connectionTypeChanged(ActionEvent evt) {
    if (directRadioButton.isSelected())
    {
      initializationStringField.setBackground(Color.lightGray);
      phoneNumberField.setBackground(Color.lightGray);
    }
    else
    {
      initializationStringField.setBackground(Color.white);
      phoneNumberField.setBackground(Color.white);
    }
    if (proxyRadioButton.isSelected())
    {
      proxyUserField.setBackground(Color.white);
      proxyPasswordField.setBackground(Color.white);
      switchAddressField.setBackground(Color.white);
    }
    else
    {
       proxyUserField.setBackground(Color.lightGray);
      proxyPasswordField.setBackground(Color.lightGray);
      switchAddressField.setBackground(Color.lightGray);
    }
    
    initializationStringField.setEnabled(!directRadioButton.isSelected());
    phoneNumberField.setEnabled(!directRadioButton.isSelected());
    proxyUserField.setEnabled(proxyRadioButton.isSelected());
    proxyPasswordField.setEnabled(proxyRadioButton.isSelected());
    switchAddressField.setEnabled(proxyRadioButton.isSelected());
  }
  
  /**
   * Choices are saved to Preferences before connecting, so they are remembered even when the
   * attempt fails.
   */
  private void connectButtonActionPerformed(ActionEvent evt) {
    Preferences prefs = MainOptions.prefsNode;
    
    prefs.put("serialnodetype", nodeTypeButton.getNodeType().toString());
    prefs.put("serialport", portComboBox.getSelectedItem().toString());
    prefs.put("serialspeed", speedComboBox.getSelectedItem().toString());
    prefs.put("serialsettings", settingsComboBox.getSelectedItem().toString());
    
    // The button group keeps exactly one radio selected, so exactly one of these puts runs.
    if (directRadioButton.isSelected())
      prefs.put("serialmode", "direct");
    if (modemRadioButton.isSelected())
      prefs.put("serialmode", "modem");
    if (proxyRadioButton.isSelected())
      prefs.put("serialmode", "proxy");
    
    // The connection runs off the event thread so the dialog does not freeze during callSerial.
    // The buttons are disabled for the attempt and re-enabled at the end whatever the outcome.
    connectThread = new Thread("connectSerialThread")
    {
      public void run()
      {
        connectButton.setEnabled(false);
        cancelButton.setEnabled(false);
        connectionStatusLabel.setText("Connecting...");
        
        // Create a new node
        NodeManager nodeManager = mainFrame.controller.nodeManager;
        
        // These modem options are stored before the attempt, so they persist even if it fails.
        options.modemInitializationString = initializationStringField.getText();
        options.modemPhoneNumber = phoneNumberField.getText();
        
        NodeInfo serialNode = new NodeInfo();
        serialNode.nodeType = nodeTypeButton.getNodeType().type;
        serialNode.nodeSubType = nodeTypeButton.getNodeType().subtype;
        // The node is named after the chosen port.
        serialNode.name = "" + portComboBox.getSelectedItem().toString();
        
        // In direct and modem mode the address is also the port name. In proxy mode it is the text
        // typed into the switch address field.
        if (proxyRadioButton.isSelected() == false)
          serialNode.address = serialNode.name;
        else
          serialNode.address = switchAddressField.getText();
        
        serialNode.user = usernameTextField.getText();
        serialNode.password = String.valueOf(passwordField.getPassword());
        
        // Proxy credentials are attached only for node type PASSPORT; for any other type the proxy user
        // and password fields are ignored even when the proxy mode is chosen.
        if (serialNode.nodeType == NodeManager.PASSPORT &&
            proxyRadioButton.isSelected() == true)
        {
          // bool1, string2 and string3 carry the proxy flag, proxy user and proxy password.
          serialNode.bool1 = true;
          serialNode.string2 = proxyUserField.getText();
          serialNode.string3 = String.valueOf(proxyPasswordField.getPassword());                
        }
        
        // Success is later judged by numberSelected being nonzero after loginToAll. Clearing the
        // selection first keeps earlier selections from counting.
        nodeManager.deselectAll();
        Node newNode = nodeManager.addNode(serialNode, false);
        
        // If addNode returns null, no call is made. The buttons are re-enabled and the status
        // label keeps "Connecting...".
        if (newNode != null)
        {
          
          // Data bits, parity and stop bits are taken from the serial settings combo box, whose
          // items have the form "databits-Parity-stopbits".
          String[] serialSettings = settingsComboBox.getSelectedItem().toString().split("-");
          // For "7-Even-1" this gives databits "7", parity "even" and stopbits "1". For "8-None-1"
          // parity becomes "none".
          String databits = serialSettings[0];
          String parity = serialSettings[1].toLowerCase();
          String stopbits = serialSettings[2];
          
          try
          {
            // The login is stored in options only once the node exists, just before the call.
            options.serialUsername = serialNode.user;
            options.serialPassword = serialNode.password;
            
            // The modem flag is !direct, so it is true for both Modem and Modem Proxy. Port, speed
            // and settings are passed as the strings shown in the combo boxes.
            newNode.callSerial(portComboBox.getSelectedItem().toString(),
                speedComboBox.getSelectedItem().toString(),
                databits,
                parity,
                stopbits,
                !directRadioButton.isSelected(),
                initializationStringField.getText(),
                phoneNumberField.getText(),
                null, false, false);
            
            nodeManager.loginToAll();
            
            if (nodeManager.numberSelected != 0)
            {
              // On success an empty command is issued through the controller, then the dialog
              // closes. The buttons are re-enabled on the disposed dialog afterward.
              controller.issueCommand("");
              
              setVisible(false);
              dispose();
            }
            else
            {
              // When no node is selected after login, the node's own error text is shown and the
              // node is logged out, leaving the dialog open for another try.
              connectionStatusLabel.setText(newNode.errorString);
              nodeManager.logoutFrom(newNode);
            }                
          }
          catch (NumberFormatException exc)
          {
            System.out.println("Number format exception on port speed");                
          }
          catch (Exception exc)
          {
            // Any other failure shows the node's error text and logs the node out, as a failed
            // login does.
            connectionStatusLabel.setText(newNode.errorString);
            nodeManager.logoutFrom(newNode);
          }
        }
        
        connectButton.setEnabled(true);
        cancelButton.setEnabled(true);
      }
    };
    connectThread.start();
  }
  
  /**
   * Bound to the Cancel button; it hides and disposes the dialog exactly as closeDialog does.
   */
  private void jButton2ActionPerformed(ActionEvent evt) {
    setVisible(false);
    dispose();
  }
  
  /** Closes the dialog */
  private void closeDialog(WindowEvent evt) {
    setVisible(false);
    dispose();
  }
  
  
  private ButtonGroup buttonGroup1;
  private JButton cancelButton;
  private JButton connectButton;
  private JLabel connectionStatusLabel;
  private JRadioButton directRadioButton;
  private JTextField initializationStringField;
  private JLabel jLabel1;
  private JLabel jLabel10;
  private JLabel jLabel11;
  private JLabel jLabel12;
  private JLabel jLabel13;
  private JLabel jLabel14;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel6;
  private JLabel jLabel7;
  private JLabel jLabel8;
  private JLabel jLabel9;
  private JPanel jPanel1;
  private JPanel jPanel10;
  private JPanel jPanel11;
  private JPanel jPanel12;
  private JPanel jPanel13;
  private JPanel jPanel14;
  private JPanel jPanel15;
  private JPanel jPanel16;
  private JPanel jPanel17;
  private JPanel jPanel18;
  private JPanel jPanel19;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel4;
  private JPanel jPanel5;
  private JPanel jPanel6;
  private JPanel jPanel7;
  private JPanel jPanel9;
  private JRadioButton modemRadioButton;
  private JPasswordField passwordField;
  private JTextField phoneNumberField;
  private JComboBox portComboBox;
  private JPasswordField proxyPasswordField;
  private JRadioButton proxyRadioButton;
  private JTextField proxyUserField;
  private JComboBox settingsComboBox;
  private JComboBox speedComboBox;
  private JTextField switchAddressField;
  private JTextField usernameTextField;
  
  /**
   * Created in the constructor rather than initComponents. It supplies the node type and subtype
   * for the new node and the "serialnodetype" preference.
   */
  private NodeTypeButton nodeTypeButton;
  
}
