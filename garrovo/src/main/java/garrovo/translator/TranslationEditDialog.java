/*
 * Edits a single translation rule: a node type chosen through a button, plus "from" and "to" text.
 * A caller fills it with setTranslation, shows it, and once it closes reads userCancelled and
 * getTranslation. While the user edits, every caret change in either text field builds a
 * Translation from the current inputs, and OK is enabled only while that Translation's
 * checkValidity returns true. For a builtin rule the three editors and the OK button are hidden,
 * and read-only labels in the same grid cells show the values instead.
 */
package garrovo.translator;

import garrovo.ClipboardMouseAdapter;
import garrovo.MainFrame;
import garrovo.NodeTypeButton;
import garrovo.node.NodeManager;
import garrovo.node.NodeType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class TranslationEditDialog extends javax.swing.JDialog {
    
    /**
     * Starts true, so closing through Cancel or the window's close box reports a cancel; only the
     * OK handler sets it to false.
     */
    private boolean cancelled = true;
    /**
     * Copied from the Translation given to setTranslation into the one built by getTranslation, so
     * the flag survives the edit; it stays false if setTranslation was never called.
     */
    private boolean builtin = false;
    
    public TranslationEditDialog(MainFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        // Enter triggers OK, and does so only while the validity check has OK enabled.
        getRootPane().setDefaultButton(okButton);
        
        // A single adapter instance is shared by both text fields.
        ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
        fromField.addMouseListener(clipboardAdapter);
        toField.addMouseListener(clipboardAdapter);
    }
    
    public void setTranslation(Translation t) {
        ((NodeTypeButton)nodeTypeButton).setNodeType(NodeManager.getNodeType(t.nodeType,0));
        fromField.setText(t.from);
        toField.setText(t.to);
        builtin = t.builtin;
        
        // For non-builtin rules the three labels keep empty text, so they take no width beside the
        // editors.
        if (t.builtin) {
            nodeTypeButton.setEnabled(false);
            fromField.setEnabled(false);
            toField.setEnabled(false);
            
            nodeTypeButton.setVisible(false);
            fromField.setVisible(false);
            toField.setVisible(false);
            
            nodeTypeLabel.setText(NodeManager.getLongNodeTypeString(t.nodeType,0));
            fromLabel.setText(t.from);
            toLabel.setText(t.to);
            
            okButton.setVisible(false);
            // Re-packs so the dialog shrinks to fit the labels once the 400-pixel-wide fields are
            // hidden.
            pack();
        }
        
        // No caret event has fired for the loaded values yet, so the OK state is set here; null
        // fills the unused event argument.
        checkForOkEnabled(null);
    }
    
    /**
     * Returns -1 when the button holds no node type.
     */
    public int getNodeType() {
        NodeType nodeType = ((NodeTypeButton)nodeTypeButton).getNodeType();
        if (nodeType != null)
            return nodeType.type;
        else return -1;
    }
    /**
     * Builds a new Translation from the live inputs on every call; checkForOkEnabled uses the same
     * path to judge validity.
     */
    public Translation getTranslation() {
        Translation t = new Translation(getNodeType(),getFrom(),getTo());
        t.builtin = builtin;
        return t;
    }
    public String getFrom() {
        return fromField.getText();
    }
    public String getTo() {
        return toField.getText();
    }
    
    public boolean userCancelled() {
        return cancelled;
    }
    
    /**
     * Lays out a gray left column of three right-aligned captions beside a three-row grid; each
     * row holds a label to the west (shown only for builtins) and an editor in the centre, with OK
     * and Cancel in a bottom row.
     */
    private void initComponents() {
        jPanel9 = new JPanel();
        jPanel1 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jLabel111 = new JLabel();
        jLabel1 = new JLabel();
        jLabel11 = new JLabel();
        jPanel4 = new JPanel();
        jPanel8 = new JPanel();
        nodeTypeLabel = new JLabel();
        nodeTypeButton = new NodeTypeButton();
        jPanel6 = new JPanel();
        fromField = new JTextField();
        fromLabel = new JLabel();
        jPanel7 = new JPanel();
        toField = new JTextField();
        toLabel = new JLabel();

        setTitle("Translation Editor");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel9.setLayout(new BorderLayout());

        jPanel9.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        okButton.setText("OK");
        // OK stays disabled until setTranslation or a caret update runs the validity check.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel1.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);

        jPanel9.add(jPanel1, BorderLayout.SOUTH);

        jPanel2.setLayout(new BorderLayout(5, 0));

        jPanel2.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(new Insets(5, 5, 5, 5))));
        jPanel3.setLayout(new GridLayout(3, 0, 0, 2));

        jPanel3.setBackground(Color.gray);
        jPanel3.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
        jLabel111.setForeground(Color.white);
        jLabel111.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel111.setText("On Node Type:");
        jPanel3.add(jLabel111);

        jLabel1.setForeground(Color.white);
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Translate From:");
        jPanel3.add(jLabel1);

        jLabel11.setForeground(Color.white);
        jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel11.setText("Translate To:");
        jPanel3.add(jLabel11);

        jPanel2.add(jPanel3, BorderLayout.WEST);

        jPanel4.setLayout(new GridLayout(3, 0, 0, 2));

        jPanel8.setLayout(new BorderLayout());

        jPanel8.add(nodeTypeLabel, BorderLayout.WEST);

        jPanel8.add(nodeTypeButton, BorderLayout.CENTER);

        jPanel4.add(jPanel8);

        jPanel6.setLayout(new BorderLayout());

        fromField.setPreferredSize(new Dimension(400, 25));
        // Typing, deleting and pasting all move the caret, so this listener keeps the OK state in
        // step with the text.
        fromField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                checkForOkEnabled(evt);
            }
        });

        jPanel6.add(fromField, BorderLayout.CENTER);

        jPanel6.add(fromLabel, BorderLayout.WEST);

        jPanel4.add(jPanel6);

        jPanel7.setLayout(new BorderLayout());

        toField.setPreferredSize(new Dimension(400, 25));
        toField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                checkForOkEnabled(evt);
            }
        });

        jPanel7.add(toField, BorderLayout.CENTER);

        jPanel7.add(toLabel, BorderLayout.WEST);

        jPanel4.add(jPanel7);

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        jPanel9.add(jPanel2, BorderLayout.NORTH);

        getContentPane().add(jPanel9, BorderLayout.CENTER);

        pack();
    }

    /**
     * The event is ignored; the decision rests entirely on Translation.checkValidity for the
     * current inputs.
     */
    private void checkForOkEnabled(CaretEvent evt) {
        Translation t = getTranslation();
        okButton.setEnabled(t.checkValidity());
    }
    
    private void cancelButtonActionPerformed(ActionEvent evt) {
        closeDialog(null);
    }
    
    private void okButtonActionPerformed(ActionEvent evt) {
        // Set before closing, so userCancelled returns false afterwards.
        cancelled = false;
        closeDialog(null);
    }
    
    /**
     * Shared by OK, Cancel and the close box; it hides and disposes the window, while the fields
     * keep their values for the getters.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    
    private javax.swing.JTextField fromField;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JLabel toLabel;
    private javax.swing.JTextField toField;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel111;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JLabel fromLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton nodeTypeButton;
    private javax.swing.JLabel nodeTypeLabel;
    private javax.swing.JPanel jPanel8;
    
}
