package garrovo;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A find bar shown below a view: the view's subclass does the searching (next, previous) and
 * removes the bar (close).
 */
public abstract class SearchPanel extends JPanel {

    public SearchPanel() {
        initComponents();
    }

    /** Removes the bar. */
    public abstract void close();

    /** Finds the next occurrence. */
    public abstract void next(String findString, boolean matchCase);

    /** Finds the previous occurrence. */
    public abstract void previous(String findString, boolean matchCase);

    public void setStatus(String text) {
        statusLabel.setText(text);
    }

    public void grabFocus() {
        findField.requestFocus();
        findField.selectAll();
    }

    private void find(boolean backwards) {
        String s = findField.getText();
        if (s.length() == 0) return;
        if (backwards) previous(s, matchCaseCheckBox.isSelected());
        else next(s, matchCaseCheckBox.isSelected());
    }

    private void initComponents() {
        findLabel = new JLabel();
        findField = new JTextField();
        nextButton = new JButton();
        previousButton = new JButton();
        matchCaseCheckBox = new JCheckBox();
        statusLabel = new JLabel();
        closeButton = new JButton();

        setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));

        findLabel.setText("Find:");
        add(findLabel);

        findField.setColumns(20);
        findField.addMouseListener(new ClipboardMouseAdapter());
        findField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) find(evt.isShiftDown());
                else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) close();
            }
        });
        add(findField);

        nextButton.setText("Next");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { find(false); }
        });
        add(nextButton);

        previousButton.setText("Previous");
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { find(true); }
        });
        add(previousButton);

        matchCaseCheckBox.setText("Match case");
        add(matchCaseCheckBox);

        add(statusLabel);

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { close(); }
        });
        add(closeButton);
    }

    private JLabel findLabel;
    private JTextField findField;
    private JButton nextButton;
    private JButton previousButton;
    private JCheckBox matchCaseCheckBox;
    private JLabel statusLabel;
    private JButton closeButton;
}
