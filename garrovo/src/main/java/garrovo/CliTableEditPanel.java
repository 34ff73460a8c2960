/*
 * Builds an edit panel with an entry area on top and a detail area below. The entry area is a
 * CardLayout with three cards: a single-line text field, a combo box and a scrolling text area.
 * The detail area shows two rows of captions with their values, Type and Default. Both
 * constructors build the same layout and then put the given type and default strings into the
 * value labels.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class CliTableEditPanel extends JPanel {
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JLabel defaultLabel;
    private JPanel detailPanel;
    private JPanel entryPanel;
    private JScrollPane textAreaPane;
    private JComboBox comboBox;
    private JTextArea textArea;
    private JPanel editPanel;
    private JLabel typeLabel;
    private JTextField textField;
    private JLabel jLabel2;
    private JLabel jLabel1;

    public CliTableEditPanel(boolean multiline, String type, String defaultValue) {
        super();
        initComponents();

        // Replaces the initial Integer and 0 label texts set in initComponents.
        typeLabel.setText(type);
        defaultLabel.setText(defaultValue);
    }

    public CliTableEditPanel(String[] options, String type, String defaultValue) {
        super();
        initComponents();

        // Same label setup as the other constructor, applied after the shared layout is built.
        typeLabel.setText(type);
        defaultLabel.setText(defaultValue);
    }

    private void initComponents() {
        entryPanel = new JPanel();
        editPanel = new JPanel();
        textField = new JTextField();
        comboBox = new JComboBox();
        textAreaPane = new JScrollPane();
        textArea = new JTextArea();
        detailPanel = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jPanel5 = new JPanel();
        typeLabel = new JLabel();
        defaultLabel = new JLabel();

        setLayout(new BorderLayout(0, 3));

        entryPanel.setLayout(new BorderLayout());

        // CardLayout shows the first card added, the text field named card2, until another card is
        // picked by name.
        editPanel.setLayout(new CardLayout());

        editPanel.setBorder(new LineBorder(Color.blue, 3));
        textField.setFont(new Font("Monospaced", 0, 12));
        textField.setBorder(null);
        editPanel.add(textField, "card2");

        comboBox.setBackground(Color.white);
        comboBox.setFont(new Font("Monospaced", 0, 12));
        comboBox.setModel(new DefaultComboBoxModel(new String[] { "Value1", "Value2", "Value3" }));
        editPanel.add(comboBox, "card3");

        // The text area card scrolls only vertically.
        textAreaPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        textArea.setFont(new Font("Monospaced", 0, 12));
        textArea.setBorder(null);
        textAreaPane.setViewportView(textArea);

        editPanel.add(textAreaPane, "card4");

        entryPanel.add(editPanel, BorderLayout.WEST);

        add(entryPanel, BorderLayout.NORTH);

        detailPanel.setLayout(new BorderLayout(5, 0));

        // Both label columns use two rows, so each caption on the left lines up with its value in
        // the centre: Type with typeLabel and Default with defaultLabel.
        jPanel4.setLayout(new GridLayout(2, 0, 0, 3));

        jLabel1.setText("Type:");
        jPanel4.add(jLabel1);

        jLabel2.setText("Default:");
        jPanel4.add(jLabel2);

        detailPanel.add(jPanel4, BorderLayout.WEST);

        jPanel5.setLayout(new GridLayout(2, 0, 0, 3));

        typeLabel.setFont(new Font("Dialog", 0, 12));
        typeLabel.setText("Integer");
        jPanel5.add(typeLabel);

        defaultLabel.setFont(new Font("Dialog", 0, 12));
        defaultLabel.setText("0");
        jPanel5.add(defaultLabel);

        detailPanel.add(jPanel5, BorderLayout.CENTER);

        add(detailPanel, BorderLayout.CENTER);

    }

}
