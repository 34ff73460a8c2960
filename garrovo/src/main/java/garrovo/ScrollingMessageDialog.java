package garrovo;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Shows a long text, such as the results of an address book import, in a scrolling area with an
 * OK button.
 */
public class ScrollingMessageDialog extends javax.swing.JDialog {

    /** Creates new form ScrollingMessageDialog */
    public ScrollingMessageDialog(JFrame parent, boolean modal, String title, String message) {
        super(parent, modal);
        initComponents();
        setTitle(title);
        messageTextArea.setText(message);
        messageTextArea.setCaretPosition(0);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        messageTextArea = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(450, 300));
        messageTextArea.setEditable(false);
        messageTextArea.addMouseListener(new ClipboardMouseAdapter());
        jScrollPane1.setViewportView(messageTextArea);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 0));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(null);
            }
        });
        jPanel2.add(okButton);

        jPanel1.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea messageTextArea;
    private javax.swing.JButton okButton;
}
