/*
 * Lets the user declare which tab-delimited columns an import file contains. Each checkbox carries
 * a one-letter action command. OK joins the letters of the selected boxes, in panel order, into
 * importFormat, stores that string under the preference key "importfields" and closes the dialog.
 * The constructor reads the same key back to restore the ticks and then forces Device Name,
 * Address and Type on. Components are built lazily by getters: initialize calls getJContentPane,
 * which reaches getJPanel1 and creates every checkbox before the constructor reads them.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AddressBookImportDialog extends JDialog {
    /**
     * Stays null unless OK is pressed. With every box ticked, OK sets it to "nupatrsi2".
     */
    public String importFormat = null;
    private MainOptions options;			// options object passed to constructor
    private javax.swing.JPanel jContentPane = null;
    private javax.swing.JPanel jPanel = null;
    private javax.swing.JTextArea textArea = null;
    private javax.swing.JPanel jPanel1 = null;
    private javax.swing.JPanel jPanel2 = null;
    private javax.swing.JButton okButton = null;
    private javax.swing.JButton cancelButton = null;
    private javax.swing.JCheckBox nCheckBox = null;
    private javax.swing.JCheckBox uCheckBox = null;
    private javax.swing.JCheckBox pCheckBox = null;
    private javax.swing.JCheckBox aCheckBox = null;
    private javax.swing.JCheckBox tCheckBox = null;
    private javax.swing.JCheckBox sCheckBox = null;
    private javax.swing.JCheckBox rCheckBox = null;
    private javax.swing.JScrollPane jScrollPane = null;
    private javax.swing.JPanel jPanel3 = null;
    private javax.swing.JCheckBox siteidCheckBox = null;
    private javax.swing.JCheckBox siteid2CheckBox = null;
    /** This method initializes jPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel() {
        // Each getter builds its component on the first call and returns the cached instance
        // afterwards, so calling getJPanel also creates the text area, scroll pane and buttons
        // beneath it.
        if (jPanel == null) {
            BorderLayout borderLayout = new BorderLayout();
            borderLayout.setVgap(10);
            jPanel = new JPanel();
            jPanel.setLayout(borderLayout);
            jPanel.add(getTextArea(), BorderLayout.NORTH);
            jPanel.add(getJScrollPane(), BorderLayout.CENTER);
            jPanel.add(getJPanel2(), BorderLayout.SOUTH);
        }
        return jPanel;
    }
    /** This method initializes textArea	
     * 	
     * @return javax.swing.JTextArea	
     */
    private JTextArea getTextArea() {
        if (textArea == null) {
            textArea = new JTextArea();
            textArea.setEditable(false);
            textArea.setText("The import file must be tab-delimited,\nwith fields in the following order:");
            textArea.setOpaque(false);
        }
        return textArea;
    }
    /** This method initializes jPanel1	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            GridLayout gridLayout = new GridLayout();
            // A default GridLayout has zero columns, so nine rows for the nine boxes gives a
            // single column.
            gridLayout.setRows(9);
            jPanel1 = new JPanel();
            jPanel1.setOpaque(false);
            jPanel1.setLayout(gridLayout); 
            // The add order fixes the letter order in importFormat: n, u, p, a, t, r, s, i, 2.
            jPanel1.add(getJCheckBox(), null);
            jPanel1.add(getJCheckBox1(), null);
            jPanel1.add(getJCheckBox2(), null);
            jPanel1.add(getJCheckBox3(), null);
            jPanel1.add(getJCheckBox4(), null);
            // Region (getJCheckBox6) is added before Site (getJCheckBox5), so "r" precedes "s"
            // despite the getter numbering.
            jPanel1.add(getJCheckBox6(), null);
            jPanel1.add(getJCheckBox5(), null);
            jPanel1.add(getSiteidCheckBox(), null);
            jPanel1.add(getSiteid2CheckBox(), null);
            
        }
        return jPanel1;
    }
    /** This method initializes jPanel2	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel2() {
        if (jPanel2 == null) {
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setVgap(0);
            jPanel2 = new JPanel();
            jPanel2.setLayout(flowLayout);
            jPanel2.add(getJButton(), null);
            jPanel2.add(getCancelButton(), null);
        }
        return jPanel2;
    }
    /** This method initializes okButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getJButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText("OK");
            okButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Reset to an empty string so that, after OK, even an unchanged format is
                    // non-null, unlike a cancel.
                    importFormat = "";
                    // Every child of jPanel1 must be a JCheckBox or the cast fails. Disabled boxes
                    // count too, because they stay selected.
                    int count = jPanel1.getComponentCount();
                    for (int i=0; i<count; i++) {
                        JCheckBox checkbox = (JCheckBox)jPanel1.getComponent(i);
                        // For example, with User Name and Password unticked and the rest ticked,
                        // the result is "natrsi2".
                        if (checkbox.isSelected()) importFormat += checkbox.getActionCommand();
                    }
                    
                    Preferences prefs = MainOptions.prefsNode;
                    
                                        
                    // Saved so the next dialog instance starts with the same ticks; the
                    // constructor reads this key.
                    prefs.put("importfields",importFormat);
                    closeDialog();
                }
            });
        }
        return okButton;
    }
    /** This method initializes cancelButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Leaves importFormat unchanged (null on first use) and the stored preference
                    // untouched.
                    closeDialog();
                }
            });
        }
        return cancelButton;
    }
    /** This method initializes nCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getJCheckBox() {
        if (nCheckBox == null) {
            nCheckBox = new JCheckBox();
            nCheckBox.setText("Device Name");
            nCheckBox.setOpaque(false);
            // Disabled while selected, so the user cannot drop this column; the constructor
            // re-selects it after restoring the preferences.
            nCheckBox.setEnabled(false);
            nCheckBox.setSelected(true);
            nCheckBox.setActionCommand("n");
        }
        return nCheckBox;
    }
    /** This method initializes uCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getJCheckBox1() {
        if (uCheckBox == null) {
            uCheckBox = new JCheckBox();
            uCheckBox.setText("User Name");
            uCheckBox.setOpaque(false);
            uCheckBox.setSelected(true);
            uCheckBox.setActionCommand("u");
        }
        return uCheckBox;
    }
    /** This method initializes pCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getJCheckBox2() {
        if (pCheckBox == null) {
            pCheckBox = new JCheckBox();
            pCheckBox.setText("Password");
            pCheckBox.setOpaque(false);
            pCheckBox.setSelected(true);
            pCheckBox.setActionCommand("p");
        }
        return pCheckBox;
    }
    /** This method initializes aCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getJCheckBox3() {
        if (aCheckBox == null) {
            aCheckBox = new JCheckBox();
            aCheckBox.setText("Address");
            aCheckBox.setOpaque(false);
            aCheckBox.setSelected(true);
            // Fixed on in the same way as Device Name.
            aCheckBox.setEnabled(false);
            aCheckBox.setActionCommand("a");
        }
        return aCheckBox;
    }
    /** This method initializes tCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getJCheckBox4() {
        if (tCheckBox == null) {
            tCheckBox = new JCheckBox();
            tCheckBox.setText("Type");
            tCheckBox.setOpaque(false);
            // Also fixed on; the constructor forces it selected as well.
            tCheckBox.setEnabled(false);
            tCheckBox.setSelected(true);
            tCheckBox.setActionCommand("t");
        }
        return tCheckBox;
    }
    /** This method initializes sCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getJCheckBox5() {
        if (sCheckBox == null) {
            sCheckBox = new JCheckBox();
            sCheckBox.setText("Site");
            sCheckBox.setOpaque(false);
            sCheckBox.setSelected(true);
            sCheckBox.setActionCommand("s");
        }
        return sCheckBox;
    }
    /** This method initializes rCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getJCheckBox6() {
        if (rCheckBox == null) {
            rCheckBox = new JCheckBox();
            rCheckBox.setText("Region");
            rCheckBox.setOpaque(false);
            rCheckBox.setSelected(true);
            rCheckBox.setActionCommand("r");
        }
        return rCheckBox;
    }
    /** This method initializes jScrollPane	
     * 	
     * @return javax.swing.JScrollPane	
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getJPanel3());
        }
        return jScrollPane;
    }
    /** This method initializes jPanel3	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel3() {
        if (jPanel3 == null) {
            jPanel3 = new JPanel();
            jPanel3.setLayout(new BorderLayout());
            jPanel3.setBackground(Color.white);
            // Placing it NORTH keeps the boxes at their preferred height at the top of the white
            // area instead of stretching them.
            jPanel3.add(getJPanel1(), BorderLayout.NORTH);
        }
        return jPanel3;
    }
    /**
     * Creates the dialog and selects the fields stored in the preferences
     */
    public AddressBookImportDialog(JFrame parent, boolean modal, MainOptions options) {
        // initialize must precede pack so the content exists to be measured, and pack must precede
        // setLocationRelativeTo so the final size is used for centring.
        super (parent, modal);
        this.options = options;
        initialize();
        pack();
        setLocationRelativeTo(parent);	// center it over the parent window
        
        Preferences prefs = MainOptions.prefsNode;
        
        // When the key is absent the default "nupatsr" applies, so Site ID and Site ID 2 start
        // unticked even though their getters create them ticked.
        String importfields = prefs.get("importfields", "nupatsr");
        int count = jPanel1.getComponentCount();
                for (int i=0; i<count; i++) {
                    JCheckBox checkbox = (JCheckBox)jPanel1.getComponent(i);
                    // Matching uses indexOf on single letters, so only which letters are stored
                    // matters, not their order; "nupatsr" restores the same ticks as "nuparts".
                    checkbox.setSelected(importfields.indexOf(checkbox.getActionCommand()) != -1);
                }
        
        //Note: n, a, and t are always required
        nCheckBox.setSelected(true);
        aCheckBox.setSelected(true);
        tCheckBox.setSelected(true);
        
        
    }
    /**
     * This method initializes this
     */
    private void initialize() {
        this.setTitle("Import File Format");
        this.setContentPane(getJContentPane());
        // okButton is non-null here because getJContentPane has just built the panels that create
        // it.
        this.getRootPane().setDefaultButton(okButton);
    }
    /** This method initializes jContentPane	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            jContentPane.add(getJPanel(), BorderLayout.CENTER);
        }
        
        return jContentPane;
    }
    /**
     * null after Cancel or a window close without OK; otherwise the letter string, possibly
     * containing only the three forced letters.
     */
    public String getImportFormat() {
        return importFormat;
    }
    private void closeDialog() {
        // hide() has the same effect as setVisible(false).
        this.hide();
        this.dispose();
    }
    /** This method initializes siteidCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getSiteidCheckBox() {
        if (siteidCheckBox == null) {
            siteidCheckBox = new JCheckBox();
            siteidCheckBox.setOpaque(false);
            siteidCheckBox.setSelected(true);
            siteidCheckBox.setText("Site ID");
            // Letter "i" marks the Site ID column in importFormat.
            siteidCheckBox.setActionCommand("i");
        }
        return siteidCheckBox;
    }
    /** This method initializes siteid2CheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getSiteid2CheckBox() {
        if (siteid2CheckBox == null) {
            siteid2CheckBox = new JCheckBox();
            siteid2CheckBox.setOpaque(false);
            siteid2CheckBox.setSelected(true);
            siteid2CheckBox.setText("Site ID 2");
            // The column letter here is the digit "2", not a letter.
            siteid2CheckBox.setActionCommand("2");
        }
        return siteid2CheckBox;
    }
}
