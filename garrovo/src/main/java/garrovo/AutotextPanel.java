package garrovo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;

/**
 * The autotext (command completion) list shown under the cursor.  The device adds its choices
 * and the word typed so far (setInitialFilter); keys typed afterwards narrow the list
 * (filterChoices).  The chosen item is returned without the part already typed.
 */
public class AutotextPanel extends JPanel {
    private static final int VISIBLE_ROWS = 10;

    private Vector<AutotextEntry> choices = new Vector<AutotextEntry>();
    private DefaultListModel listModel = new DefaultListModel();
    private JList list = new JList(listModel);
    private JLabel headerLabel = new JLabel();
    private String initialFilter = "";
    private String filter = "";
    private boolean indentingAllowed = true;
    private Runnable enterAction = null;
    private Runnable escapeAction = null;
    private Runnable chooseAction = null;
    private JWindow parentWindow = null;

    public AutotextPanel() {
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createLineBorder(java.awt.Color.gray));
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
        headerLabel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        add(headerLabel, BorderLayout.NORTH);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(VISIBLE_ROWS);
        list.setFocusable(false);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected, boolean hasFocus) {
                AutotextEntry e = (AutotextEntry) value;
                super.getListCellRendererComponent(l, indentingAllowed ? e.valueIndented : e.value, index, isSelected, hasFocus);
                int style = e.style == 0 ? Font.PLAIN : e.style == 1 ? Font.BOLD : Font.ITALIC;
                setFont(getFont().deriveFont(style));
                return this;
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() >= 2 && chooseAction != null) chooseAction.run();
            }
        });
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setFocusable(false);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setHeaderText(String text) {
        headerLabel.setText(text);
    }

    public void setEnterAction(Runnable r) { enterAction = r; }
    public void setEscapeAction(Runnable r) { escapeAction = r; }
    public void setChooseAction(Runnable r) { chooseAction = r; }
    public void setParentWindow(JWindow w) { parentWindow = w; }
    public void setIndentingAllowed(boolean b) { indentingAllowed = b; }

    public void addChoice(AutotextEntry entry) {
        if (!choices.contains(entry)) choices.add(entry);
    }

    public void removeAllChoices() {
        choices.clear();
        listModel.clear();
        initialFilter = "";
        filter = "";
    }

    public void sortChoices() {
        Collections.sort(choices);
    }

    /** The part of the word typed before the list opened. */
    public void setInitialFilter(String s) {
        initialFilter = s == null ? "" : s;
    }

    /** Narrows the list to the choices that begin with the word typed so far. */
    public void filterChoices(String typed) {
        filter = typed == null ? "" : typed;
        finish();
        if (parentWindow != null) parentWindow.pack();
        if (listModel.isEmpty() && escapeAction != null) escapeAction.run();
    }

    /** Fills the list from the choices that match and selects the first. */
    public void finish() {
        listModel.clear();
        String prefix = (initialFilter + filter).toLowerCase();
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).value.toLowerCase().startsWith(prefix)) listModel.addElement(choices.get(i));
        }
        if (!listModel.isEmpty()) select(0);
    }

    public int getChoiceCount() {
        return listModel.size();
    }

    /** The selected choice without the part already typed, or null. */
    public String getSelectedItem() {
        AutotextEntry e = (AutotextEntry) list.getSelectedValue();
        if (e == null) return null;
        if (e.value.toLowerCase().startsWith(initialFilter.toLowerCase())) return e.value.substring(initialFilter.length());
        return e.value;
    }

    private void select(int index) {
        if (listModel.isEmpty()) return;
        index = Math.max(0, Math.min(index, listModel.size() - 1));
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    public void up() { select(list.getSelectedIndex() - 1); }
    public void down() { select(list.getSelectedIndex() + 1); }
    public void pgup() { select(list.getSelectedIndex() - VISIBLE_ROWS); }
    public void pgdn() { select(list.getSelectedIndex() + VISIBLE_ROWS); }
    public void home() { select(0); }
    public void end() { select(listModel.size() - 1); }
}
