/*
 * Shows a dialog that asks for an optional global ID, customers and a comment. It fills the first
 * two fields from the shared preferences node, and OK writes them back and clears canceled. Cancel
 * and the window close button hide the dialog and leave canceled true. The caller reads canceled
 * and then getUserInfoString, which builds a query-style string from the field text.
 */
package garrovo;

import garrovo.node.NodeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class UserInfoForm extends JDialog {
    /**
     * Starts true and only the OK handler sets it false, so any other way of closing counts as
     * canceled.
     */
    public boolean canceled = true;

    MainFrame mainFrame;

    private JButton cancelButton;
    private JTextField commentField;
    private JTextField customerField;
    private JTextField globalidField;
    private JLabel headingLabel;
    private JLabel jLabel2;
    private JLabel jLabel21;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JSeparator jSeparator1;
    private JTextArea jTextArea1;
    private JTextArea jTextArea2;
    private JButton okButton;
    private JPanel upgradePanel;

    /**
     * Creates new form UserInfoForm
     */
    public UserInfoForm(MainFrame parent, boolean modal, NodeType[] products) {
        super(parent, modal);
        mainFrame = parent;

        initComponents();

        // Uses the same "globalid" and "customers" keys that the OK handler writes; a missing key
        // shows an empty field.
        Preferences prefs = MainOptions.prefsNode;
        globalidField.setText(prefs.get("globalid", ""));
        customerField.setText(prefs.get("customers", ""));

        StringTokenizer storedProductTokens = new StringTokenizer(prefs
                .get("products", ""), ",");
        Vector storedProducts = new Vector();
        while (storedProductTokens.hasMoreTokens()) {
            storedProducts.add(storedProductTokens.nextToken());
        }

        jTextArea1.setEditable(false);

        pack();
    } // end constructor

    /**
     * Joins the field text as key=value pairs separated by "&", without escaping. Example: g1, c1
     * and hi give globalid=g1&customers=c1&comments=hi&products=, where products always has an
     * empty value.
     */
    public String getUserInfoString() {
        String infoString = "globalid=" + globalidField.getText()
        + "&customers=" + customerField.getText()
                + "&comments=" + commentField.getText()
                + "&products=";
        return infoString;
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel2 = new JPanel();
        headingLabel = new JLabel();
        upgradePanel = new JPanel();
        jTextArea2 = new JTextArea();
        jPanel7 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        jPanel8 = new JPanel();
        jPanel9 = new JPanel();
        jPanel4 = new JPanel();
        jPanel1 = new JPanel();
        jPanel5 = new JPanel();
        globalidField = new JTextField();
        jSeparator1 = new JSeparator();
        customerField = new JTextField();
        commentField = new JTextField();
        jPanel6 = new JPanel();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        jLabel21 = new JLabel();
        jLabel3 = new JLabel();
        jTextArea1 = new JTextArea();

        setTitle("About to Upgrade...");
        setResizable(false);
        // Sends the window close button through closeDialog, so canceled stays true.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        jPanel2.setLayout(new BorderLayout(0, 5));

        jPanel2
                .setBorder(BorderFactory
                        .createEmptyBorder(1, 10, 1, 10));
        // The image must be on the classpath at this path; otherwise getResource returns null and
        // ImageIcon fails.
        headingLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/upgrade/upgrade.gif")));
        headingLabel.setText("User Information   (optional)");
        headingLabel.setPreferredSize(new Dimension(0, 54));
        jPanel2.add(headingLabel, BorderLayout.NORTH);

        upgradePanel.setLayout(new BorderLayout(0, 10));

        jTextArea2.setEditable(false);
        jTextArea2.setRows(2);
        jTextArea2
                .setText("Please help support development of this program by supplying\nsome basic information.");
        jTextArea2.setWrapStyleWord(true);
        jTextArea2.setOpaque(false);
        upgradePanel.add(jTextArea2, BorderLayout.NORTH);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel7.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel7.add(cancelButton);

        upgradePanel.add(jPanel7, BorderLayout.SOUTH);

        jPanel8.setLayout(new BorderLayout(5, 10));

        jPanel9.setLayout(new BorderLayout());

        jPanel4.setLayout(new BorderLayout(0, 2));

        // Three rows with a 2-pixel gap, matching the label grid in jPanel3, so each label lines
        // up with its field.
        jPanel1.setLayout(new GridLayout(3, 0, 0, 2));

        // A left-aligned FlowLayout keeps the global ID field at its 100-pixel preferred width
        // instead of stretching it, and the separator adds 10 pixels after it.
        jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        globalidField.setPreferredSize(new Dimension(100, 20));
        jPanel5.add(globalidField);

        jSeparator1.setPreferredSize(new Dimension(10, 0));
        jPanel5.add(jSeparator1);

        jPanel1.add(jPanel5);

        jPanel1.add(customerField);

        // GridLayout gives every cell the largest preferred size, so this 300-pixel width also
        // sets the width of the customer field and the form.
        commentField.setPreferredSize(new Dimension(300, 20));
        jPanel1.add(commentField);

        jPanel4.add(jPanel1, BorderLayout.NORTH);

        jPanel9.add(jPanel4, BorderLayout.CENTER);

        jPanel6.setLayout(new BorderLayout());

        jPanel3.setLayout(new GridLayout(3, 0, 0, 2));

        jLabel2.setText("Global ID:");
        jLabel2.setPreferredSize(new Dimension(54, 20));
        jPanel3.add(jLabel2);

        jLabel21.setText("Customer(s):");
        jLabel21.setPreferredSize(new Dimension(75, 20));
        jPanel3.add(jLabel21);

        jLabel3.setText("Comments:");
        jPanel3.add(jLabel3);

        jPanel6.add(jPanel3, BorderLayout.NORTH);

        jPanel9.add(jPanel6, BorderLayout.WEST);

        jPanel8.add(jPanel9, BorderLayout.NORTH);

        jTextArea1.setRows(3);
        jTextArea1
                .setText("Note: You can be notified when new \"released\" versions become\navailable by joining the CLI*manager mailing list.  To join, send\nan email to join-list@mailinglist.example");
        jTextArea1.setOpaque(false);
        jPanel8.add(jTextArea1, BorderLayout.SOUTH);

        upgradePanel.add(jPanel8, BorderLayout.CENTER);

        jPanel2.add(upgradePanel, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

        pack();
    }// GEN-END:initComponents

    private void cancelButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_cancelButtonActionPerformed
        closeDialog(null);
    }// GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_okButtonActionPerformed
        // Saves only the global ID and customers; the comment is never stored and reaches the
        // caller only through getUserInfoString.
        Preferences prefs = MainOptions.prefsNode;
        prefs.put("globalid", globalidField.getText());
        prefs.put("customers", customerField.getText());

        canceled = false;
        closeDialog(null);
    }// GEN-LAST:event_okButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {// GEN-FIRST:event_closeDialog
        // Hiding the dialog first ends the blocking setVisible call of a modal dialog; the fields
        // keep their text after dispose, so the caller can still read it.
        setVisible(false);
        dispose();
    }// GEN-LAST:event_closeDialog

} // end class UserInfoForm
