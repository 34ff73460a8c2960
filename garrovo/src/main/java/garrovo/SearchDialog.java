package garrovo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A find (and optionally replace) dialog.  The owner does the work in the search, replace and
 * replace-all actions, reading the fields through the getters.
 */
public class SearchDialog extends JDialog {
    private boolean okPressed = false;
    private Runnable searchAction = null;
    private Runnable replaceAction = null;
    private Runnable replaceAllAction = null;

    public SearchDialog(JFrame parent, boolean modal, boolean replaceVisible) {
        super(parent, modal);
        initComponents();
        setReplaceVisible(replaceVisible);
    }

    public SearchDialog(JDialog parent, boolean modal, boolean replaceVisible) {
        super(parent, modal);
        initComponents();
        setReplaceVisible(replaceVisible);
    }

    private void setReplaceVisible(boolean b) {
        replaceLabel.setVisible(b);
        replaceField.setVisible(b);
        replaceButton.setVisible(b);
        replaceAllButton.setVisible(b);
        replaceButton.setEnabled(false);
        pack();
    }

    public void setSearchAction(Runnable r) { searchAction = r; }
    public void setReplaceAction(Runnable r) { replaceAction = r; }
    public void setReplaceAllAction(Runnable r) { replaceAllAction = r; }

    /** True once a search or replace button has been pressed. */
    public boolean getOkPressed() { return okPressed; }

    public void setReplaceEnabled(boolean b) { replaceButton.setEnabled(b); }
    public void setSearchButtonText(String text) { searchButton.setText(text); }

    public void setSearchStringField(String s) {
        if (s != null) searchField.setText(s);
        searchField.selectAll();
    }

    public String getSearchString() { return searchField.getText(); }
    public String getReplaceString() { return replaceField.getText(); }
    public boolean getBackwards() { return backwardsCheckBox.isSelected(); }
    public boolean getCaseSensitive() { return caseCheckBox.isSelected(); }

    private void run(Runnable r) {
        okPressed = true;
        if (r != null) r.run();
    }

    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        searchLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        replaceLabel = new javax.swing.JLabel();
        replaceField = new javax.swing.JTextField();
        caseCheckBox = new javax.swing.JCheckBox();
        backwardsCheckBox = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        replaceButton = new javax.swing.JButton();
        replaceAllButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        getContentPane().setLayout(new GridBagLayout());
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        searchLabel.setText("Find:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(8, 8, 2, 4);
        getContentPane().add(searchLabel, gridBagConstraints);

        searchField.setColumns(24);
        searchField.addMouseListener(new ClipboardMouseAdapter());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(8, 0, 2, 8);
        getContentPane().add(searchField, gridBagConstraints);

        replaceLabel.setText("Replace with:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 8, 2, 4);
        getContentPane().add(replaceLabel, gridBagConstraints);

        replaceField.setColumns(24);
        replaceField.addMouseListener(new ClipboardMouseAdapter());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 2, 8);
        getContentPane().add(replaceField, gridBagConstraints);

        caseCheckBox.setText("Match case");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(caseCheckBox, gridBagConstraints);

        backwardsCheckBox.setText("Search backwards");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(backwardsCheckBox, gridBagConstraints);

        searchButton.setText("Find");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) { run(searchAction); }
        });
        buttonPanel.add(searchButton);

        replaceButton.setText("Replace");
        replaceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) { run(replaceAction); }
        });
        buttonPanel.add(replaceButton);

        replaceAllButton.setText("Replace All");
        replaceAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) { run(replaceAllAction); }
        });
        buttonPanel.add(replaceAllButton);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) { dispose(); }
        });
        buttonPanel.add(closeButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(buttonPanel, gridBagConstraints);

        getRootPane().setDefaultButton(searchButton);
        pack();
    }

    private javax.swing.JLabel searchLabel;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel replaceLabel;
    private javax.swing.JTextField replaceField;
    private javax.swing.JCheckBox caseCheckBox;
    private javax.swing.JCheckBox backwardsCheckBox;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton replaceButton;
    private javax.swing.JButton replaceAllButton;
    private javax.swing.JButton closeButton;
}
