package garrovo.map;

import garrovo.CustomColorChooser;
import garrovo.FontChooserDialog;
import garrovo.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Dialog for entering the text of a map text annotation with its font and color.
 */
public class MapTextDialog extends JDialog {

    private MainFrame mainFrame;
    private boolean canceled = true;
    private Font textFont = new Font("Dialog", Font.BOLD, 24);
    private Color textColor = Color.black;

    // Variables declaration
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane scrollPane;
    private JTextArea textArea;
    private JButton fontButton;
    private JButton colorButton;
    private JButton okButton;
    private JButton cancelButton;
    // End of variables declaration

    /**
     * Creates new form MapTextDialog for a new text annotation
     */
    public MapTextDialog(MainFrame parent, boolean modal) {
        super(parent, modal);
        this.mainFrame = parent;
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * Creates new form MapTextDialog filled from an existing text annotation
     */
    public MapTextDialog(MainFrame parent, boolean modal, MapText text) {
        this(parent, modal);
        text.prepareFont();
        textFont = text.font;
        textColor = text.color;
        textArea.setText(text.getText());
        updateSample();
    }

    public boolean getCanceled() {
        return canceled;
    }

    public String getText() {
        return textArea.getText();
    }

    public Color getColor() {
        return textColor;
    }

    /** Returns the chosen font of the text */
    public Font getFont() {
        return textFont;
    }

    private void updateSample() {
        textArea.setFont(textFont.deriveFont(Math.min(textFont.getSize2D(), 24f)));
        textArea.setForeground(textColor);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        scrollPane = new JScrollPane();
        textArea = new JTextArea();
        jPanel2 = new JPanel();
        fontButton = new JButton();
        colorButton = new JButton();
        jPanel3 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setTitle("Map Text");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout(10, 5));
        jPanel1.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));

        scrollPane.setPreferredSize(new Dimension(300, 120));
        textArea.setMargin(new Insets(2, 2, 2, 2));
        scrollPane.setViewportView(textArea);
        jPanel1.add(scrollPane, "Center");

        jPanel2.setLayout(new GridLayout(0, 1, 0, 5));

        fontButton.setText("Font...");
        fontButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fontButtonActionPerformed(evt);
            }
        });
        jPanel2.add(fontButton);

        colorButton.setText("Color...");
        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                colorButtonActionPerformed(evt);
            }
        });
        jPanel2.add(colorButton);

        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(jPanel2, "North");
        jPanel1.add(eastPanel, "East");

        // A FlowLayout alignment of 2 is RIGHT.
        jPanel3.setLayout(new FlowLayout(2, 5, 0));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel3.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeDialog(null);
            }
        });
        jPanel3.add(cancelButton);

        jPanel1.add(jPanel3, "South");

        getContentPane().add(jPanel1, "Center");

        updateSample();
        pack();
    }

    private void fontButtonActionPerformed(ActionEvent evt) {
        FontChooserDialog fcd = new FontChooserDialog(this, textFont);
        fcd.setLocationRelativeTo(this);
        fcd.show();
        if (!fcd.isCancelled() && fcd.getSelectedFont() != null) {
            textFont = fcd.getSelectedFont();
            updateSample();
        }
    }

    private void colorButtonActionPerformed(ActionEvent evt) {
        Color c = CustomColorChooser.showDialog(mainFrame, "Text Color", textColor);
        if (c != null) {
            textColor = c;
            updateSample();
        }
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // Empty text makes no annotation.
        canceled = getText().trim().length() == 0;
        closeDialog(null);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
}
