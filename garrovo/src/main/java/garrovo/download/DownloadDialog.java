/*
 * Builds the download dialog's Swing layout: a split pane with a device table on the left, and FTP
 * server, login and password fields above a software tree on the right. A bottom bar holds Start
 * and Stop buttons, a progress bar and a Close button. The constructor calls initialize, which
 * sets the size and title and installs the content pane. Each getX method creates its component on
 * its first call and returns the cached one afterwards, so the whole hierarchy comes from the
 * nested getter calls that start in getJContentPane.
 */
package garrovo.download;

import garrovo.ConnectTableModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class DownloadDialog extends JDialog {

  private JPanel jContentPane = null;
  private JPanel jPanel = null;
  private JSplitPane splitPane = null;
  private JPanel leftPanel = null;
  private JPanel rightPanel = null;
  private JButton chooserButton = null;
  private JScrollPane nodeScrollPane = null;
  private JTable nodeTable = null;
  private ConnectTableModel nodeTableModel = null;

  private JPanel jPanel1 = null;
  private JPanel jPanel2 = null;
  private JPanel jPanel3 = null;
  private JLabel jLabel = null;
  private JLabel jLabel1 = null;
  private JLabel jLabel2 = null;
  private JPasswordField passwordField = null;
  private JComboBox locationComboBox = null;
  private JTextField loginTextField = null;
  private JScrollPane treeScrollPane = null;
  private JTree softwareTree = null;
  private JButton startButton = null;
  private JButton closeButton = null;
  private JPanel jPanel4 = null;
  private JButton stopButton = null;
  private JProgressBar progressBar = null;
  /**
   * Root node shared with the SoftwareTreeModel created in getSoftwareTree, so nodes added under
   * it appear in the software tree.
   */
  private DefaultMutableTreeNode top = new DefaultMutableTreeNode("Software");
  private DefaultTreeModel softwareTreeModel = new DefaultTreeModel(top);

  public DownloadDialog() {
    initialize();
  }

  private void initialize() {
    // Fixed initial size of 519 by 399 pixels.
    this.setSize(519, 399);
    this.setTitle("Download Manager");
    this.setContentPane(getJContentPane());
  }

  private JPanel getJContentPane() {
    if (jContentPane == null) {
      // A 10-pixel gap separates the split pane from the bottom bar, inside a 10-pixel empty
      // border.
      BorderLayout borderLayout = new BorderLayout();
      borderLayout.setVgap(10);
      jContentPane = new JPanel();
      jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      jContentPane.setLayout(borderLayout);
      jContentPane.add(getSplitPane(), BorderLayout.CENTER);
      jContentPane.add(getJPanel(), BorderLayout.SOUTH);
    }
    return jContentPane;
  }

  /**
   * This method initializes jPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      // Start and Stop sit on the west, Close on the east, and the progress bar in the center
      // takes the remaining width.
      BorderLayout borderLayout4 = new BorderLayout();
      borderLayout4.setHgap(10);
      jPanel = new JPanel();
      jPanel.setLayout(borderLayout4);
      jPanel.add(getJPanel4(), BorderLayout.WEST);
      jPanel.add(getCloseButton(), BorderLayout.EAST);
      jPanel.add(getProgressBar(), BorderLayout.CENTER);
    }
    return jPanel;
  }

  private JSplitPane getSplitPane() {
    if (splitPane == null) {
      splitPane = new JSplitPane();
      // The divider is 5 pixels wide and starts 170 pixels from the left edge, giving the device
      // list the narrower side.
      splitPane.setDividerSize(5);
      splitPane.setLeftComponent(getLeftPanel());
      splitPane.setRightComponent(getRightPanel());
      splitPane.setDividerLocation(170);
    }
    return splitPane;
  }

  private JPanel getLeftPanel() {
    if (leftPanel == null) {
      // 5 pixels of padding and a 5-pixel gap between the chooser button and the table below it.
      BorderLayout borderLayout1 = new BorderLayout();
      borderLayout1.setVgap(5);
      leftPanel = new JPanel();
      leftPanel.setLayout(borderLayout1);
      leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      leftPanel.add(getChooserButton(), BorderLayout.NORTH);
      leftPanel.add(getNodeScrollPane(), BorderLayout.CENTER);
    }
    return leftPanel;
  }

  private JPanel getRightPanel() {
    if (rightPanel == null) {
      // Same spacing as the left panel: the connection fields sit above the software tree.
      BorderLayout borderLayout2 = new BorderLayout();
      borderLayout2.setVgap(5);
      rightPanel = new JPanel();
      rightPanel.setLayout(borderLayout2);
      rightPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      rightPanel.add(getJPanel1(), BorderLayout.NORTH);
      rightPanel.add(getTreeScrollPane(), BorderLayout.CENTER);
    }
    return rightPanel;
  }

  private JButton getChooserButton() {
    if (chooserButton == null) {
      chooserButton = new JButton();
      // The icon is loaded from the classpath at this absolute resource path, so the image must be
      // packaged there.
      chooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/product.gif")));
      chooserButton.setText("Choose Devices");
    }
    return chooserButton;
  }

  private JScrollPane getNodeScrollPane() {
    if (nodeScrollPane == null) {
      nodeScrollPane = new JScrollPane();
      nodeScrollPane.setViewportView(getNodeTable());
    }
    return nodeScrollPane;
  }

  private JTable getNodeTable() {
    if (nodeTable == null) {
      nodeTable = new JTable();
      nodeTable.setModel(getNodeTableModel());
    }
    return nodeTable;
  }

  /**
   * Created once; the device table shows whatever rows and columns this model supplies.
   */
  private ConnectTableModel getNodeTableModel() {
    if (nodeTableModel == null) {
      nodeTableModel = new ConnectTableModel();
    }
    return nodeTableModel;
  }

  /**
   * This method initializes jPanel1
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel1() {
    if (jPanel1 == null) {
      // Labels on the west keep their preferred width, while the field column in the center
      // stretches with the dialog.
      BorderLayout borderLayout3 = new BorderLayout();
      borderLayout3.setHgap(5);
      jPanel1 = new JPanel();
      jPanel1.setLayout(borderLayout3);
      jPanel1.add(getJPanel2(), BorderLayout.WEST);
      jPanel1.add(getJPanel3(), BorderLayout.CENTER);
    }
    return jPanel1;
  }

  /**
   * This method initializes jPanel2
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel2() {
    if (jPanel2 == null) {
      // setLabelFor calls the field getters, so the fields may be created here, before getJPanel3
      // adds them; because the getters cache, labels and fields refer to the same instances. Each
      // mnemonic (F, L, P) moves focus to its labelled field.
      jLabel2 = new JLabel();
      jLabel2.setText("Password");
      jLabel2.setDisplayedMnemonic(KeyEvent.VK_P);
      jLabel2.setLabelFor(getPasswordField());
      jLabel1 = new JLabel();
      jLabel1.setText("Login");
      jLabel1.setDisplayedMnemonic(KeyEvent.VK_L);
      jLabel1.setLabelFor(getLoginTextField());
      // A default GridLayout has one row; setting 3 rows with zero columns stacks the three
      // labels. jPanel3 uses the same rows and 2-pixel gap, so each label lines up with its field
      // in the order FTP Server, Login, Password.
      GridLayout gridLayout = new GridLayout();
      gridLayout.setRows(3);
      gridLayout.setVgap(2);
      jLabel = new JLabel();
      jLabel.setText("FTP Server");
      jLabel.setDisplayedMnemonic(KeyEvent.VK_F);
      jLabel.setLabelFor(getLocationComboBox());
      jPanel2 = new JPanel();
      jPanel2.setLayout(gridLayout);
      jPanel2.add(jLabel, null);
      jPanel2.add(jLabel1, null);
      jPanel2.add(jLabel2, null);
    }
    return jPanel2;
  }

  /**
   * This method initializes jPanel3
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel3() {
    if (jPanel3 == null) {
      // Must match jPanel2's grid and adding order so fields sit beside their labels.
      GridLayout gridLayout1 = new GridLayout();
      gridLayout1.setRows(3);
      gridLayout1.setVgap(2);
      jPanel3 = new JPanel();
      jPanel3.setLayout(gridLayout1);
      jPanel3.add(getLocationComboBox(), null);
      jPanel3.add(getLoginTextField(), null);
      jPanel3.add(getPasswordField(), null);
    }
    return jPanel3;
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
   * This method initializes locationComboBox
   *
   * @return javax.swing.JComboBox
   */
  private JComboBox getLocationComboBox() {
    if (locationComboBox == null) {
      locationComboBox = new JComboBox();
      // Editable, so a server can be typed in as well as chosen from the list.
      locationComboBox.setEditable(true);
    }
    return locationComboBox;
  }

  /**
   * This method initializes loginTextField
   *
   * @return javax.swing.JTextField
   */
  private JTextField getLoginTextField() {
    if (loginTextField == null) {
      loginTextField = new JTextField();
      loginTextField.setText("");
    }
    return loginTextField;
  }

  /**
   * This method initializes treeScrollPane
   *
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getTreeScrollPane() {
    if (treeScrollPane == null) {
      treeScrollPane = new JScrollPane();
      treeScrollPane.setViewportView(getSoftwareTree());
    }
    return treeScrollPane;
  }

  /**
   * This method initializes softwareTree
   *
   * @return javax.swing.JTree
   */
  private JTree getSoftwareTree() {
    if (softwareTree == null) {
      softwareTree = new JTree();
      // The tree uses a SoftwareTreeModel rooted at the shared top node.
      softwareTree.setModel(new SoftwareTreeModel(top));
    }
    return softwareTree;
  }

  /**
   * This method initializes startButton
   *
   * @return javax.swing.JButton
   */
  private JButton getStartButton() {
    if (startButton == null) {
      startButton = new JButton();
      startButton.setText("Start");
      // Mnemonic S for Start; Stop uses T and Close uses C, so the three do not clash.
      startButton.setMnemonic(KeyEvent.VK_S);
    }
    return startButton;
  }

  /**
   * This method initializes closeButton
   *
   * @return javax.swing.JButton
   */
  private JButton getCloseButton() {
    if (closeButton == null) {
      closeButton = new JButton();
      closeButton.setText("Close");
      closeButton.setMnemonic(KeyEvent.VK_C);
    }
    return closeButton;
  }

  /**
   * This method initializes jPanel4
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel4() {
    if (jPanel4 == null) {
      BorderLayout borderLayout5 = new BorderLayout();
      borderLayout5.setHgap(5);
      jPanel4 = new JPanel();
      jPanel4.setLayout(borderLayout5);
      jPanel4.add(getStartButton(), BorderLayout.WEST);
      jPanel4.add(getStopButton(), BorderLayout.EAST);
    }
    return jPanel4;
  }

  /**
   * This method initializes stopButton
   *
   * @return javax.swing.JButton
   */
  private JButton getStopButton() {
    if (stopButton == null) {
      stopButton = new JButton();
      stopButton.setText("Stop");
      stopButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Stop16.gif")));
      // The icon uses the same classpath lookup as the chooser button's image.
      stopButton.setMnemonic(KeyEvent.VK_T);
    }
    return stopButton;
  }

  /**
   * This method initializes progressBar
   *
   * @return javax.swing.JProgressBar
   */
  private JProgressBar getProgressBar() {
    if (progressBar == null) {
      progressBar = new JProgressBar();
      // With the default range of 0 to 100 and the string painted, the initial value shows as 30%.
      progressBar.setStringPainted(true);
      progressBar.setValue(30);
    }
    return progressBar;
  }

}
