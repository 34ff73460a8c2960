package garrovo;

import java.awt.event.WindowEvent;

/**
 * Lets the user choose how the program starts: single user without a startup password, or
 * several users each with a password. getMode() returns OptionsDialog.MODE_SINGLE or
 * OptionsDialog.MODE_MULTIPLE; after Cancel it returns the mode in force.
 */
public class SecurityModelDialog extends javax.swing.JDialog {

    private int mode;

    /** Creates new form SecurityModelDialog */
    public SecurityModelDialog(MainFrame parent, boolean modal) {
        super(parent, modal);
        // the static password object is what marks single-user mode
        mode = (MainOptions.prefsPassword == AddressBook.staticpassword) ? OptionsDialog.MODE_SINGLE : OptionsDialog.MODE_MULTIPLE;
        initComponents();
        singleRadioButton.setSelected(mode == OptionsDialog.MODE_SINGLE);
        multipleRadioButton.setSelected(mode == OptionsDialog.MODE_MULTIPLE);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(parent);
    }

    public int getMode() {
        return mode;
    }

    private void initComponents() {
        modeButtonGroup = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        singleRadioButton = new javax.swing.JRadioButton();
        singleLabel = new javax.swing.JLabel();
        multipleRadioButton = new javax.swing.JRadioButton();
        multipleLabel = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Startup Mode");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        jPanel2.setLayout(new java.awt.GridLayout(4, 1));

        modeButtonGroup.add(singleRadioButton);
        singleRadioButton.setText("Single User, No Startup Password");
        jPanel2.add(singleRadioButton);

        singleLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        singleLabel.setText("      Settings and stored passwords are available to anyone using this computer.");
        jPanel2.add(singleLabel);

        modeButtonGroup.add(multipleRadioButton);
        multipleRadioButton.setText("Multiple Users, Password Protected");
        jPanel2.add(multipleRadioButton);

        multipleLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        multipleLabel.setText("      Each user signs in with a password that protects his settings and stored passwords.");
        jPanel2.add(multipleLabel);

        jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel5.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(null);
            }
        });
        jPanel5.add(cancelButton);

        jPanel1.add(jPanel5, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        mode = multipleRadioButton.isSelected() ? OptionsDialog.MODE_MULTIPLE : OptionsDialog.MODE_SINGLE;
        closeDialog(null);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel5;
    private javax.swing.ButtonGroup modeButtonGroup;
    private javax.swing.JLabel multipleLabel;
    private javax.swing.JRadioButton multipleRadioButton;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel singleLabel;
    private javax.swing.JRadioButton singleRadioButton;
}
