package garrovo;

import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The node chooser panel shows a a list of nodes based on filters (name, book
 * and node type). The user can select one or more nodes and an action
 * associated with that selection (open terminal, reboot node, etc.). This
 * action is determined by the functional invoking the chooser accessed the
 * node.
 */
public class NodeChooserPanel extends JPanel {

  // The node table model for the available nodes
  private ConnectTableModel availTableModel = new ConnectTableModel();

  /**
   * Owning frame; supplies the options and is the parent for the address book and password
   * dialogs.
   */
  private MainFrame mainFrame;

  // Options reference
  private MainOptions options;

  // The currently selected address book
  private AddressBook currentBook = null;

  // True when canceled
  private boolean canceled = true;

  // The handle to the Cancel function
  private Runnable cancelHandler = null;

  // The handle to the OK function
  private Runnable okHandler = null;

  // True when currently getting any books
  private boolean gettingBooks = false;

  // The sorter for the available nodes table
  private TableSorter sortedNodeChooserTableModel = null;


  /** Creates new form NodeChooserPanel */
  public NodeChooserPanel(MainFrame mainFrame) {
    // The options must be assigned before initComponents runs, because initComponents calls
    // getBooks, which reads options.
    this.mainFrame = mainFrame;

    // Get the current options
    options = mainFrame.options;

    // Initialize
    initComponents();

    // Default is to hide OK and Cancel buttons
    cancelButton.setVisible(false);
    // The buttons stay hidden until a caller sets a handler. Without an OK handler, a double-click
    // only changes the canceled flag.
    cancelButton.setEnabled(false);
    okButton.setVisible(false);
    okButton.setEnabled(false);

    // Update the OK button whenever the selection changes
    availTable.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {

          public void valueChanged(ListSelectionEvent e) {
            // This keeps the OK button state and the count label in step with every selection
            // change, including selections made by the name filter.
            checkforOKEnabled();
          }
        });

    // The sorter wraps the model and takes over the header for click-to-sort. The table shows the
    // sorter, while node lookups go through availTableModel.
    sortedNodeChooserTableModel = new TableSorter(availTableModel,
        availTable.getTableHeader());
    availTable.setModel(sortedNodeChooserTableModel);
  }

  /**
   * Adds a single handler to the cancel button and shows the button. If more
   * than one handler is added, the last one set will overwrite the last
   * @param cancelHandler a Runnable for finishing processing on cancel
   */
  public void setCancelHandler(Runnable cancelHandler) {
    // Only one handler is kept. A later call replaces the earlier one.
    cancelButton.setVisible(true);
    cancelButton.setEnabled(true);
    this.cancelHandler = cancelHandler;
  }

  /**
   * Adds a single handler to the OK button and shows the button. If more
   * than one handler is added, the last one set will overwrite the last
   * @param okHandler a Runnable for finishing processing on OK
   */
  public void setOkHandler(Runnable okHandler) {
    // Enabling here only lasts until the next selection change, when checkforOKEnabled sets the
    // state from the selection count.
    okButton.setVisible(true);
    okButton.setEnabled(true);
    this.okHandler = okHandler;
  }

  /**
   * Sets the OK button text
   * @param label the button label
   */
  public void setOkLabel(String label) {
    okButton.setText(label);
  }

  /**
   * Sets multiple selection allowed, or single selection only.
   * @param multiple true to allow multiple selection
   */
  public void setMultipleSelectionAllowed(boolean multiple) {
    // Set the selection mode based on the multiple flag.
    if (multiple) {
      availTable.setSelectionMode(
          ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // This refreshes the count label at once. In single mode the label is blanked, and
      // checkforOKEnabled leaves it untouched from then on.
      checkforOKEnabled();
    } else {
      availTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      countLabel.setText("");
    }
  }

  /**
   * Adds a selection listener
   * @param l the listener to add
   */
  public void addSelectionListener(ListSelectionListener l) {
    availTable.getSelectionModel().addListSelectionListener(l);
  }

  /**
   * Removes a selection listener
   * @param l the listener to remove
   */
  public void removeSelectionListener(ListSelectionListener l) {
    availTable.getSelectionModel().removeListSelectionListener(l);
  }

  /**
   * Returns whether the selection was canceled
   * @return true if canceled
   */
  public boolean isCanceled() {
    // Starts true and becomes false only when OK is pressed or a row is double-clicked, so closing
    // without OK reads as canceled.
    return canceled;
  }

  /**
   * Grabs focus to the filter field.
   */
  public void grabFilterFocus() {
    nameFilter.grabFocus();
  }

  /**
   * Returns the number of selected nodes
   * @return the count of selected nodes
   */
  public int getSelectedNodeCount() {
    return availTable.getSelectedRowCount();
  }

  /**
   * Clears the selection in the available nodes table
   */
  public void clearSelection() {
    availTable.clearSelection();
  }

  /**
   * Selects the rows of the available nodes table whose names are given
   * @param names the node names, compared ignoring case
   */
  public void selectNodes(String[] names) {
    availTable.clearSelection();
    for(int row = 0; row < availTable.getRowCount(); row++) {
      for(int i = 0; i < names.length; i++) {
        if(availTableModel.getNodeInfo(modelRow(row)).name.equalsIgnoreCase(names[i])) {
          availTable.getSelectionModel().addSelectionInterval(row, row);
        }
      }
    }
  }

  /**
   * Returns the model row shown at a view row of the available nodes table; the same row while
   * the sorter is not yet set up
   */
  private int modelRow(int viewRow) {
    return sortedNodeChooserTableModel == null ? viewRow : sortedNodeChooserTableModel.modelIndex(viewRow);
  }

  /**
   * Returns the selected nodes from the available nodes table
   *
   * @return an array of NodeInfo objects which were selected
   */
  public NodeInfo[] getSelectedNodes() {
    int[] rows = availTable.getSelectedRows();
    if (rows.length == 0) {
      // Never returns null; an empty selection gives a zero-length array.
      return new NodeInfo[0];
    }
    NodeInfo[] selectedNodes = new NodeInfo[rows.length];
    for (int i = 0; i < rows.length; i++) {
      selectedNodes[i] = availTableModel.getNodeInfo(modelRow(rows[i]));
    }
    return selectedNodes;
  }

  /**
   * Finds the existing books for this user and freshens the book lists.
   */
  @SuppressWarnings("unchecked")
  private void getBooks() {

    // While set, bookComboBoxActionPerformed returns at once, so filling the combo box does not
    // load every book it adds.
    gettingBooks = true;

    // Clear any books currently in the box
    bookComboBox.removeAllItems();

    // Get all the books
    Object[] books = options.getBooks();

    // Sort the books
    List bookList = Arrays.asList(books);
    // Arrays.asList is backed by books, so this sort reorders books in place, and the loop below
    // adds them in sorted order.
    Comparator c = new AddressBook();
    Collections.sort(bookList, c);

    // Add the books to the combobox
    for(int i = 0; i < books.length; i++) {
      bookComboBox.addItem(books[i]);

      // Check the default book
      if((options.defaultBookName != null)) {
        // The default book is matched by encryptedFilename. The guard is lifted around the direct
        // call so the book really loads; the null event marks it as not picked by the user, so a
        // password failure cancels quietly instead of prompting.
        if (((AddressBook)books[i]).encryptedFilename.compareTo(
            options.defaultBookName) == 0) {
          bookComboBox.setSelectedIndex(i);
          currentBook = (AddressBook)books[i];
          gettingBooks = false;
          bookComboBoxActionPerformed(null);
          gettingBooks = true;
        }
      }
    }

    // Set the selection to the first book, if we did not find a default
    if(currentBook == null && books.length > 0) {
      // The first book becomes current without being loaded; its nodes appear only after it is
      // selected.
      currentBook = (AddressBook)books[0];
    }

    gettingBooks = false;
  }

  /**
   * Returns the numeric value of the current node type filter
   * @return the node type if a real node type, otherwise -1
   */
  private int getFilter() {
    // Returns -1 while the type combo box is not yet created.
    if(nodeTypeComboBox != null) {
      return NodeManager.getNodeType(nodeTypeComboBox.getSelectedItem());
    }
    return -1;
  }

  /**
   * Finds the existing node types for this user and freshens the node
   * type selection box.
   */
  private void getExistingNodeTypes() {
    // With no current book the type list is left as it is.
    if(currentBook == null) {
      return;
    }
    // Preserve the current selection
    Object currentFilter = nodeTypeComboBox.getSelectedItem();

    // Each change here fires selectedItemChanged, which refilters the table.
    nodeTypeComboBox.removeAllItems();

    // Add the default
    nodeTypeComboBox.addItem("All Node Types");

    // Get all of the node types
    String[] types = currentBook.getExistingNodeTypes();
    for(int i = 0; i < types.length; i++) {
      nodeTypeComboBox.addItem(types[i]);

      // Check old filter
      try {
      if(types[i].equals(currentFilter)) {
        // The offset of 1 skips "All Node Types" at index 0. Example: the old filter matching
        // types[2] selects index 3. A null entry throws here and is skipped by the catch.
        nodeTypeComboBox.setSelectedIndex(i + 1);
      }
      } catch(NullPointerException npe) {
        // Ignored: a missing type cannot match the old filter
      }
    }
    nodeTypeComboBox.revalidate();
  }

  /**
   * Check to see if we should enable the OK button
   */
  private void checkforOKEnabled() {
    // Check for selection in the available table
    NodeInfo nodes[] = getSelectedNodes();
    if(nodes != null) {
      // OK is enabled only while at least one row is selected.
      okButton.setEnabled(nodes.length > 0);
      // Make the OK button the default button
      if (getRootPane() != null) {
        // The root pane is null until the panel sits in a window, so the default button is set on
        // the first selection after that.
        getRootPane().setDefaultButton(okButton);
      }
      if(availTable.getSelectionModel().getSelectionMode() !=
          ListSelectionModel.SINGLE_SELECTION) {
        // Plural form for zero and for many, e.g. "0 nodes selected", "3 nodes selected"; singular
        // only for exactly one.
        if(nodes.length != 1) {
          countLabel.setText(nodes.length + " nodes selected");
        } else {
          countLabel.setText("1 node selected");
        }
      }
    } else {
      okButton.setEnabled(false);
      if(availTable.getSelectionModel().getSelectionMode() !=
          ListSelectionModel.SINGLE_SELECTION) {
        countLabel.setText("0 nodes selected");
      }
    }
  }

  /** This method is called from within the constructor to
   * initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is
   * always regenerated by the Form Editor.
   */
  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
  private void initComponents() {
    jPanel2 = new JPanel();
    jPanel18 = new JPanel();
    jPanel7 = new JPanel();
    jPanel22 = new JPanel();
    nameFilter = new JTextField();
    jPanel9 = new JPanel();
    bookComboBox = new JComboBox();
    bookButton = new JButton();
    // A type change filters with an empty name first. nameFilterCaretUpdate then reapplies the
    // typed name and may select a row.
    nodeTypeComboBox = new JComboBox(){

    /**
     * Overrides the combo box selection to use the alternate
     * selection
     */
    protected void selectedItemChanged() {
      // Do the filtering call
      availTableModel.filterSwitches(getFilter(), "");

      // Update the display
      availTableModel.fireTableDataChanged();

      // Force an updating of the current selection
      nameFilterCaretUpdate(null);
    }
  };
  jPanel3 = new JPanel();
  jLabel3 = new JLabel();
  jLabel1 = new JLabel();
  jLabel2 = new JLabel();
jScrollPane21 = new JScrollPane();
jScrollPane21.getViewport().setBackground(Color.white);
availTable = new JTable();
jPanel4 = new JPanel();
okCancelPanel = new JPanel();
okButton = new JButton();cancelButton = new JButton();
countLabel = new JLabel();

setLayout(new BorderLayout(0, 10));

jPanel2.setLayout(new BorderLayout(0, 10));

jPanel18.setLayout(new BorderLayout(5, 0));

jPanel7.setLayout(new GridLayout(3, 0, 0, 2));

jPanel22.setLayout(new BorderLayout());

nameFilter.setMinimumSize(new Dimension(100, 20));
nameFilter.addCaretListener(new CaretListener() {
  public void caretUpdate(CaretEvent evt) {
    nameFilterCaretUpdate(evt);
  }
});
nameFilter.addKeyListener(new KeyAdapter() {
  public void keyTyped(KeyEvent evt) {
    nameFilterKeyTyped(evt);
  }
});

jPanel22.add(nameFilter, BorderLayout.CENTER);

jPanel7.add(jPanel22);

jPanel9.setLayout(new BorderLayout(5, 0));

bookComboBox.setMaximumRowCount(15);
bookComboBox.setMinimumSize(new Dimension(31, 20));
bookComboBox.setRequestFocusEnabled(false);
// Books are loaded before the action listener is attached, so filling the combo box cannot fire
// bookComboBoxActionPerformed. The default book is loaded by getBooks' direct call.
getBooks();
bookComboBox.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent evt) {
    bookComboBoxActionPerformed(evt);
  }
});

jPanel9.add(bookComboBox, BorderLayout.CENTER);

bookButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/AddressBook16.gif")));
bookButton.setFocusPainted(false);
bookButton.setMargin(new Insets(0, 0, 0, 0));
bookButton.setRequestFocusEnabled(false);
bookButton.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent evt) {
    bookButtonActionPerformed(evt);
  }
});

jPanel9.add(bookButton, BorderLayout.EAST);

jPanel7.add(jPanel9);

nodeTypeComboBox.setMinimumSize(new Dimension(101, 20));
nodeTypeComboBox.setRequestFocusEnabled(false);
jPanel7.add(nodeTypeComboBox);

jPanel18.add(jPanel7, BorderLayout.CENTER);

jPanel3.setLayout(new GridLayout(3, 0));

jLabel3.setText("Name");
jPanel3.add(jLabel3);

jLabel1.setText("Book");
jPanel3.add(jLabel1);

jLabel2.setText("Type");
jPanel3.add(jLabel2);

jPanel18.add(jPanel3, BorderLayout.WEST);

jPanel2.add(jPanel18, BorderLayout.NORTH);

jScrollPane21.setPreferredSize(new Dimension(250, 200));
availTable.setIntercellSpacing(new Dimension(0, 1));
availTable.setMaximumSize(new Dimension(200, 200));
availTable.setMinimumSize(new Dimension(100, 100));
availTable.setShowHorizontalLines(false);
availTable.setShowVerticalLines(false);
availTable.addMouseListener(new MouseAdapter() {
  public void mouseClicked(MouseEvent evt) {
    availTableMouseClicked(evt);
  }
});

jScrollPane21.setViewportView(availTable);

jPanel2.add(jScrollPane21, BorderLayout.CENTER);

add(jPanel2, BorderLayout.CENTER);

jPanel4.setLayout(new BorderLayout());

okCancelPanel.setLayout(new BorderLayout(2, 0));

okButton.setText("OK");
okButton.setEnabled(false);
okButton.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent evt) {
    okButtonActionPerformed(evt);
  }
});

okCancelPanel.add(okButton, BorderLayout.WEST);

cancelButton.setText("Cancel");
cancelButton.addActionListener(new ActionListener() {
  public void actionPerformed(ActionEvent evt) {
    cancelButtonActionPerformed(evt);
  }
});

okCancelPanel.add(cancelButton, BorderLayout.EAST);

jPanel4.add(okCancelPanel, BorderLayout.EAST);

countLabel.setText("0 nodes selected");
jPanel4.add(countLabel, BorderLayout.WEST);

add(jPanel4, BorderLayout.SOUTH);

}// </editor-fold>//GEN-END:initComponents

  private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
    // The flag is set before the handler runs, so the handler can read isCanceled.
    canceled = true;
    if(cancelHandler != null) {
      cancelHandler.run();
    }
  }//GEN-LAST:event_cancelButtonActionPerformed

  private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
    // The flag is cleared before the handler runs, so the handler sees isCanceled() as false.
    canceled = false;
    if(okHandler != null) {
      okHandler.run();
    }
  }//GEN-LAST:event_okButtonActionPerformed

  private void availTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_availTableMouseClicked
    // A double-click only acts when OK is enabled, which needs a non-empty selection.
    if (evt.getClickCount() == 2 && okButton.isEnabled()) {
      // This is like pressing the OK button
      okButtonActionPerformed(null);
    }
  }//GEN-LAST:event_availTableMouseClicked

private void bookButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bookButtonActionPerformed
  new AddressBookDialog(mainFrame, true, options, mainFrame.frameManager).show();
  // The book list is rebuilt from options after the dialog's show call returns.
  getBooks();
}//GEN-LAST:event_bookButtonActionPerformed

/**
 * A null evt marks a call made by code rather than by the user. The local canceled flag below is
 * separate from the panel's canceled field.
 */
private void bookComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bookComboBoxActionPerformed

  // Check for updating the combobox, return if so
  if(gettingBooks) return;

  currentBook = (AddressBook) bookComboBox.getSelectedItem();

  // True if the user canceled loading the book
  boolean canceled = false;

  // Loop until book is loaded or user cancels
  while(!currentBook.loaded && !canceled) {

    // Each pass tries to load. A wrong password with a user selection prompts, stores the new
    // password, and tries again. Any cancel, or an invalid book, ends the loop.
    try {

      // Attempt to catch an exception loading the book
      currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);

    } catch(BadAddressbookPasswordException bape) {

      // If this is not a manual selection
      // The user is not concerned with this book since they if didn't select
      // it, so cancel load
      if(evt == null) {
        canceled = true;
        continue;
      }

      // Construct a prompt dialog
      PasswordPromptDialog pd = new PasswordPromptDialog(mainFrame, true,
          "The password for the \"" + currentBook +
          "\" address book is not known.");

      // If there is a stored password and it is not the static password,
      // set the default to that password
      if(currentBook.encryptionPassword != null && !new String(
          currentBook.encryptionPassword).equals(new String(
          AddressBook.staticpassword))) {
        // The prompt is prefilled only with a stored password that differs from
        // AddressBook.staticpassword.
        pd.setPassword(currentBook.encryptionPassword);
      }

      // Show the prompt.
      pd.show();

      // Check the cancel status of the prompt dialog
      if(pd.wasCanceled()) {
        // Cancel prevents opening the book and exits
        canceled = true;
        // continue rechecks the loop condition, which now ends the loop.
        continue;
      }

      if(pd.getPassword() == null) {
        canceled = true;
        continue;
      }

      // Try to set the password to the address book
      currentBook.setStoredPassword(pd.getPassword(), MainOptions.prefsUser,
          MainOptions.prefsPassword);

    } catch(AddressBookInvalidException abie) {
      // Canceled
      canceled = true;
    }
  }

  // The default book only moves to a book that loaded without a cancel.
  if(!canceled) {
    // Update the default book
    options.setDefaultBook(currentBook);
  }

  // Update the list and type selection
  availTableModel.setNodeList(currentBook.nodeInformation);
  getExistingNodeTypes();

  // Update the view filters
  nameFilterCaretUpdate(null);
}//GEN-LAST:event_bookComboBoxActionPerformed

/**
 * Called when a key is typed in the name filter field.
 *
 * @param evt the key event
 */
private void nameFilterKeyTyped(KeyEvent evt) {
  // Space cannot be typed, consume and beep
  if(evt.getKeyChar() == ' ') {
    // Consuming the event keeps the space out of the field, so names are filtered without spaces.
    Toolkit.getDefaultToolkit().beep();
    evt.consume();
  }
}

/**
 * Called when the name filter field changes. Filters the nodes in the
 * available nodes table.
 *
 * @param evt the event thrown as a result of a change caret
 */
private void nameFilterCaretUpdate(CaretEvent evt) {

  // Do the filtering call
  availTableModel.filterSwitches(getFilter(), nameFilter.getText());

  // If there are any visible rows and the first one has the same name as the
  // filter, select the first.
  if(availTableModel.getRowCount() > 0) {
    // Column 1 of the first visible row is compared ignoring case, e.g. typing "rtr1" selects a
    // first row "RTR1". A single remaining row is always selected. The selection listener then
    // enables OK.
    if(availTableModel.getValueAt(modelRow(0), 1).toString().
        equalsIgnoreCase(nameFilter.getText()) ||
        availTableModel.getRowCount() == 1) {
      // Clear existing selections and select first row
      availTable.getSelectionModel().setSelectionInterval(0,0);
    }
  }
}

// Variables declaration - do not modify//GEN-BEGIN:variables
private JTable availTable;
private JButton bookButton;
private JComboBox bookComboBox;
private JButton cancelButton;
private JLabel countLabel;
private JLabel jLabel1;
private JLabel jLabel2;
private JLabel jLabel3;
private JPanel jPanel18;
private JPanel jPanel2;
private JPanel jPanel22;
private JPanel jPanel3;
private JPanel jPanel4;
private JPanel jPanel7;
private JPanel jPanel9;
private JScrollPane jScrollPane21;
private JTextField nameFilter;
private JComboBox nodeTypeComboBox;
private JButton okButton;
private JPanel okCancelPanel;
// End of variables declaration//GEN-END:variables

}
