/*
 * Dialog listing command log entries in a sortable, filterable table, one column per entry field.
 * Entries live in the entries vector, which the inner model reads directly or, when filtered is
 * set, through filterReference, an index array of the rows that passed the last filter. Clicking a
 * header updates the sort renderer, sorts entries with LogComparator, then reapplies the last text
 * and date filter, because sorting moves the positions filterReference points at. Column widths
 * only grow as wider entries arrive, and callers hook the Refresh button and window close through
 * Runnable actions.
 */
package garrovo;

import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class CommandLogTable extends javax.swing.JDialog
{
  String   [] headings     = new String[] {"Timestamp", "Node", "User", "Command", "Status"};
  /**
   * All entries in insertion or sorted order; the model, the comparator's sort and the filter all
   * work on this one vector.
   */
  Vector       entries     = new Vector();
  /**
   * Widest width seen so far per column, in pixels; starts at the heading width plus 20 and only
   * grows as entries are added.
   */
  int      [] columnWidth = new int [] {0, 0, 0, 0, 0};
  FontMetrics  fm;
  SortRenderer headerRenderer;
  JTableHeader tableHeader;
  Runnable     closeAction = null;
  Runnable     refreshAction = null;
  /**
   * Indices into entries of the rows that passed the last filter; the table shows rows in this
   * order whenever filtered is true.
   */
  int []       filterReference = {};
  boolean      filtered = false;
  /**
   * Last filter texts applied, kept so filterByLast can reapply them after a sort.
   */
  String       currentFilter = "";
  String       currentDateFilter = "";
  /**
   * True keeps entries at or after the date filter, false keeps those at or before it.
   */
  boolean      afterMode = true;
  
//-------------------------------------------------------

  public CommandLogTable(java.awt.Frame parent, boolean modal)
  //==========================================================
  {
    super(parent, modal);
    initComponents();

    TableColumnModel columnModel = jTable1.getColumnModel();
    tableHeader             = jTable1.getTableHeader();
    fm                      = jTable1.getFontMetrics(jTable1.getFont());
    headerRenderer          = new SortRenderer();

    // Each column's minimum width is its heading width plus 20, so a heading measuring 40 pixels
    // gives a 60 pixel column until an entry needs more.
    for (int i=0; i < 5; i++) {
      columnModel.getColumn(i).setHeaderRenderer(headerRenderer);
      columnWidth[i] = fm.stringWidth(headings[i]) + 20;
      jTable1.getColumnModel().getColumn(i).setPreferredWidth(columnWidth[i]); // Start with min width
      jTable1.getColumnModel().getColumn(i).setMinWidth(columnWidth[i]);
    }

    jTable1.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter()
      {
        public void mousePressed(MouseEvent e)
        {
          // columnAtPoint returns -1 for a press beyond the last column, which is ignored.
          int col = tableHeader.columnAtPoint(e.getPoint());
          if (col < 0)
            return;
          headerRenderer.setColumnPressed(col);
          sortByColumn(col);
          tableHeader.repaint();
        }

        public void mouseReleased(MouseEvent e)
        {
          headerRenderer.setColumnPressed(-1);
          tableHeader.repaint();
        }
      });


    // Sort state starts on the timestamp column with direction 2, which LogComparator treats as
    // descending.
    headerRenderer.setSortColumn(0,2); // descending
  }

  /**
   * Field initializers run before the constructor body, so this model already exists when
   * initComponents installs it on the table.
   */
  CommandEntryModel dataModel = new CommandEntryModel();
//----------------------------------------------------

  public void addEntry(CommandLogEntry entry)
  //=========================================
  {
    dataModel.addEntry(entry);
  }

//----------------------------------------------------

  public void removeAllEntries()
  //============================
  {
    // Clearing filterReference before the entries keeps the filtered view from indexing past the
    // emptied vector; widths then shrink back to heading size.
    filterReference = new int[0];
    dataModel.removeAllEntries();
    for (int i=0; i < 5; i++) {
      columnWidth[i] = fm.stringWidth(headings[i]) + 20;
      jTable1.getColumnModel().getColumn(i).setPreferredWidth(columnWidth[i]); // Start with min width
      jTable1.getColumnModel().getColumn(i).setMinWidth(columnWidth[i]);
    }
  }

//----------------------------------------------------
//** Inner class CommandEntryModel */

  public class CommandEntryModel extends javax.swing.table.AbstractTableModel
  //-----------------------------------------------
  {
    /**
     * One comparator is reused for every sort; it reads the current sort column and direction from
     * headerRenderer at compare time.
     */
    LogComparator         logComparator;
    /**
     * Date formats from most to least precise; filter tries them in this order, and df also
     * formats the timestamp column, so displayed dates parse back with the first format.
     */
    SimpleDateFormat      df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    SimpleDateFormat      df2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    SimpleDateFormat      df3 = new SimpleDateFormat("dd-MM-yyyy HH");
    SimpleDateFormat      df4 = new SimpleDateFormat("dd-MM-yyyy");

    public CommandEntryModel()
    {
      logComparator = new LogComparator();
    }

//------------------------------------------------------------
    public void removeAllEntries()
    //============================
    {
      entries.removeAllElements();
      fireTableDataChanged();
    }

    public int getColumnCount()
    {
      return headings.length;
    }


    public int getRowCount()
    //----------------------
    {
      // In filtered mode the row count is the number of entries that passed the last filter, not
      // the size of entries.
      if (filtered)
        return filterReference.length;
      return entries.size();
    }


    public String getColumnName(int col)
    {
      return headings[col];
    }


    public Object getValueAt(int row, int col)
    //----------------------------------------
    {
       CommandLogEntry  entry;

       // A view row is mapped to its entry through filterReference; with filterReference {1, 3},
       // view row 1 shows entries[3].
       if (filtered)
         entry = (CommandLogEntry)entries.get(filterReference[row]);
       else
           entry = (CommandLogEntry)entries.get(row);
       switch (col) {
         case 0: // Timestamp
           return df.format(entry.timestamp);
         case 1: // Node
           return entry.nodename;
         case 2: // User
           return entry.user;
         case 3: // Command
           return entry.command;
         case 4: // Status
           return entry.status;
       }
       // Reached only for a column index outside 0 to 4.
       return null;
    }


    public void addEntry(CommandLogEntry entry)
    //-----------------------------------------
    {
      int thisWidth;

      // Entries with any null field are dropped without notice, which keeps getValueAt, the
      // comparator and checkFilter free of null fields.
      if (entry.timestamp != null
        && entry.nodename != null
        && entry.user != null
        && entry.command != null
        && entry.status != null)
      {
        entries.add(entry);
        for (int col=0; col < 5; col++)
        {
          switch(col)
          {
            case 0: // Timestamp
              thisWidth = fm.stringWidth(df.format(entry.timestamp)) + 8;
              break;
            case 1: // Node
              thisWidth = fm.stringWidth(entry.nodename) + 8;
              break;
            case 2: // User
              thisWidth = fm.stringWidth(entry.user) + 8;
              break;
            case 3: // Command
              thisWidth = fm.stringWidth(entry.command) + 8;
              break;
            case 4: // Status
              thisWidth = fm.stringWidth(entry.status) + 8;
              break;
            default:
              thisWidth = 0;
              break;
          }

          // A column widens only when this entry's text plus 8 exceeds the stored width; with a
          // stored 60 and a node name measuring 70, the column becomes 78 wide, both preferred and
          // minimum.
          if (thisWidth > columnWidth[col])
          {
            columnWidth[col] = thisWidth;
            jTable1.getColumnModel().getColumn(col).setPreferredWidth(columnWidth[col]);
            jTable1.getColumnModel().getColumn(col).setMinWidth(columnWidth[col]);
          }
        }

        // Entry was added, insert at end

        fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
        updateEntryCount();
      }
    }

    public void sort()
    //----------------
    {
      // Sorting reorders entries in place, so any existing filterReference indices become stale
      // until filter runs again.
      Collections.sort(entries,logComparator);
      fireTableDataChanged();
    }


    public String getEarliestDate()
    //-----------------------------
    {
      // Linear scan for the smallest timestamp; returns null for an empty log, otherwise the date
      // in the first format so it can be fed straight back into the date filter.
      Date returnDate = null;
      int  entryCount = entries.size();
      
      if (entryCount > 0)
      {
        returnDate = ((CommandLogEntry)entries.get(0)).timestamp;
        for (int i=0; i < entryCount; i++)
          if (((CommandLogEntry)entries.get(i)).timestamp.compareTo(returnDate) < 0)
            returnDate = ((CommandLogEntry)entries.get(i)).timestamp;
      }

      if (returnDate != null)
        return df.format(returnDate);
      return null;
    }


    public void filter(String text, String datetext,boolean after)
    //------------------------------
    {
      int  entryCount = entries.size();
      int visibleEntryCount = 0;
      Date datefilter=null;
      
      // Determine filtered size

      if (datetext.length() > 0)
      {
        try
        {
          // parse reads from the start of the text, so "01-02-2020 10:30" fails the seconds format
          // and is taken by the minutes format, and a bare "01-02-2020" falls through to the day
          // format.
          datefilter = df.parse(datetext);
        }
        catch (ParseException e)
        {
          try
          {
            datefilter = df2.parse(datetext);
          }
          catch (ParseException e2)
          {
            try
            {
              datefilter = df3.parse(datetext);
            }
            catch (ParseException e3)
            {
              try
              {
                datefilter = df4.parse(datetext);
              }
              catch (ParseException e4)
              {
                // Text matching none of the formats disables the date limit instead of hiding
                // every row.
                datefilter = null;
              }
            }
          }
        }
      }
      
      // First pass counts kept entries and, through checkFilter, sets each entry's isFilteredOut
      // flag that the second pass relies on.
      for (int i=0; i < entryCount; i++)
        if (!(((CommandLogEntry)entries.get(i)).checkFilter(text,datefilter,after)))
          visibleEntryCount ++;


      // Create index array for filtered set

      filterReference = new int[visibleEntryCount];

      // Second pass fills the index array in entries order; with five entries where only 1 and 3
      // pass, filterReference becomes {1, 3}.
      visibleEntryCount = 0;
      
      for (int i=0; i < entryCount; i++)
        if (!(((CommandLogEntry)entries.get(i)).isFilteredOut))
        {
          filterReference[visibleEntryCount] = i;
          visibleEntryCount ++;
        }

      filtered = true;
      fireTableDataChanged();
    }
  }

//---------------------------------------------------------

  public class LogComparator implements Comparator
  {
    CommandLogEntry dummy = new CommandLogEntry();

    public int compare(Object o1,Object o2)
    //=================================
    {
      // dummy exists only to supply the CommandLogEntry class for this check; mismatched types
      // compare as -1.
      if (o1.getClass() == dummy.getClass() && o2.getClass() == dummy.getClass())
      {
        int orderFactor=1;
        if (headerRenderer.sortDirection == 2) // descending
          orderFactor = -1;
        CommandLogEntry entry1 = (CommandLogEntry) o1;
        CommandLogEntry entry2 = (CommandLogEntry) o2;
        // A sortingColumn outside 0 to 4 falls through to -1.
        switch (headerRenderer.sortingColumn)
        {
          case 0: // Timestamp
            return orderFactor * entry1.timestamp.compareTo(entry2.timestamp);
          case 1: // Node
            return orderFactor * entry1.nodename.compareTo(entry2.nodename);
          case 2: // User
            return orderFactor * entry1.user.compareTo(entry2.user);
          case 3: // Command
            return orderFactor * entry1.command.compareTo(entry2.command);
          case 4: // Status
            return orderFactor * entry1.status.compareTo(entry2.status);
        }
      }
      return -1;
    }
  }

  /**
   * The filter is reapplied after every sort because sorting moves entries that filterReference
   * indexes.
   */
  public void sortByColumn(int col)
  {
    headerRenderer.setSortColumn(col);
    tableHeader.repaint();
    dataModel.sort();
    filterByLast();
  }

  public void sortByColumn(int col,int direction)
  {
    headerRenderer.setSortColumn(col,direction);
    tableHeader.repaint();
    dataModel.sort();
    filterByLast();
  }

  public void filterBy(String text, String datefilter)
  //========================================================
  {
    currentFilter = text;
    currentDateFilter = datefilter;
    // The fields are overwritten so a programmatic filter shows in the dialog the same as one
    // typed by the user.
    filterTextField.setText(text);
    filterTextField.selectAll();
    dateFilterField.setText(datefilter);
    dateFilterField.selectAll();

    dataModel.filter(text, datefilter,afterMode);
    updateEntryCount();
  }
  
  public void filterByLast()
  //========================
  {
    filterBy(currentFilter,currentDateFilter);
  }
  
  /**
   * Fills the date field with the earliest entry's timestamp only when the field is empty and the
   * log has entries; it does not apply the filter.
   */
  public void getDefaultDateFilter()
  //===============================
  {
    String defaultDate;

    if (dateFilterField.getText().length() == 0)
    {
      defaultDate = dataModel.getEarliestDate();
      if (defaultDate != null)
      {
        dateFilterField.setText(defaultDate);
        currentDateFilter = defaultDate;
      }
    }
  }
  
//--------------------------------------------------------

  public void setNodeLabel(String label)
  //====================================
  {
    nodesLabel.setText(label);
  }

//--------------------------------------------------------

  public void updateEntryCount()
  //============================
  {
    // The first number is the size of the last filter result and the second the total, so a label
    // might read "3 of 12 commands".
    entryCountLabel.setText(filterReference.length
      + " of "
      + entries.size()
      + " commands");
  }
  
//--------------------------------------------------------

  public void setCloseAction(Runnable closeAction)
  //==========================
  {
    this.closeAction = closeAction;
  }


  public void setRefreshAction(Runnable refreshAction)
  //==========================
  {
    this.refreshAction = refreshAction;
  }

//--------------------------------------------------------

  public void setTableEnabled(boolean enabled)
  //==========================================
  {
    jTable1.setEnabled(enabled);
  }

//--------------------------------------------------------
//* Private GUI section */
//------------------------------------------------------------


  private void initComponents()
  {
    jScrollPane1 = new javax.swing.JScrollPane();
    jTable1 = new javax.swing.JTable();
    jPanel7 = new javax.swing.JPanel();
    jPanel8 = new javax.swing.JPanel();
    refreshButton = new javax.swing.JButton();
    jPanel9 = new javax.swing.JPanel();
    filterButton = new javax.swing.JButton();
    filterTextField = new javax.swing.JTextField();
    afterButton = new javax.swing.JButton();
    dateFilterField = new javax.swing.JTextField();
    jPanel1 = new javax.swing.JPanel();
    nodesLabel = new javax.swing.JLabel();
    entryCountLabel = new javax.swing.JLabel();

    setTitle("Shasta Command Log");
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    jScrollPane1.setPreferredSize(new java.awt.Dimension(500, 403));
    jTable1.setModel(dataModel);
    // With auto resize off, the preferred widths set from entry text are kept and the table
    // scrolls sideways instead of squeezing columns.
    jTable1.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
    jTable1.setAutoscrolls(false);
    jScrollPane1.setViewportView(jTable1);

    getContentPane().add(jScrollPane1, "Center");

    jPanel7.setLayout(new java.awt.BorderLayout());

    jPanel7.setBackground(java.awt.Color.gray);
    jPanel8.setOpaque(false);
    refreshButton.setFont(new java.awt.Font("SansSerif", 0, 12));
    refreshButton.setText("Refresh");
    refreshButton.setMargin(new java.awt.Insets(0, 14, 0, 14));
    refreshButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        refreshButtonActionPerformed(evt);
      }
    });

    jPanel8.add(refreshButton);

    jPanel7.add(jPanel8, java.awt.BorderLayout.EAST);

    jPanel9.setOpaque(false);
    filterButton.setFont(new java.awt.Font("SansSerif", 0, 12));
    filterButton.setText("Filter:");
    filterButton.setFocusPainted(false);
    filterButton.setMargin(new java.awt.Insets(0, 5, 0, 5));
    filterButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        filterButtonActionPerformed(evt);
      }
    });

    jPanel9.add(filterButton);

    filterTextField.setPreferredSize(new java.awt.Dimension(100, 21));
    filterTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        filterTextFieldActionPerformed(evt);
      }
    });

    jPanel9.add(filterTextField);

    afterButton.setFont(new java.awt.Font("SansSerif", 0, 12));
    afterButton.setText("After:");
    afterButton.setFocusPainted(false);
    afterButton.setMargin(new java.awt.Insets(0, 5, 0, 5));
    afterButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        afterButtonActionPerformed(evt);
      }
    });

    jPanel9.add(afterButton);

    dateFilterField.setPreferredSize(new java.awt.Dimension(150, 21));
    dateFilterField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        dateFilterFieldActionPerformed(evt);
      }
    });

    jPanel9.add(dateFilterField);

    jPanel7.add(jPanel9, java.awt.BorderLayout.WEST);

    getContentPane().add(jPanel7, "North");

    jPanel1.setLayout(new java.awt.BorderLayout());

    nodesLabel.setFont(new java.awt.Font("SansSerif", 0, 12));

    nodesLabel.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
    jPanel1.add(nodesLabel, java.awt.BorderLayout.CENTER);

    entryCountLabel.setFont(new java.awt.Font("SansSerif", 0, 12));

    entryCountLabel.setText("0 commands");
    entryCountLabel.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
    jPanel1.add(entryCountLabel, java.awt.BorderLayout.EAST);

    getContentPane().add(jPanel1, "South");

    pack();
  }


  private void dateFilterFieldActionPerformed(java.awt.event.ActionEvent evt) {
    filterBy(filterTextField.getText(),dateFilterField.getText());
    dateFilterField.selectAll();
  }

  /**
   * Toggling the mode relabels the button and reapplies both filters at once through the date
   * field handler, which ignores its event argument.
   */
  private void afterButtonActionPerformed(java.awt.event.ActionEvent evt) {
    afterMode = !afterMode;
    if (afterMode)
      afterButton.setText("After:");
    else
      afterButton.setText("Before:");
    dateFilterFieldActionPerformed(null);
  }

  private void filterButtonActionPerformed(java.awt.event.ActionEvent evt) {
    filterTextFieldActionPerformed(evt);
  }

  private void filterTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
    filterBy(filterTextField.getText(),dateFilterField.getText());
    filterTextField.selectAll();


  }

  /**
   * Does nothing until a refresh action has been registered.
   */
  private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {
    if (refreshAction != null)
      refreshAction.run();
  }

  /** Closes the dialog */
  private void closeDialog(java.awt.event.WindowEvent evt) {
    // The dialog is hidden before the close action runs and disposed afterwards.
    setVisible(false);
    if (closeAction != null)
      closeAction.run();
    dispose();
  }

  private javax.swing.JButton afterButton;
  private javax.swing.JTextField dateFilterField;
  private javax.swing.JLabel entryCountLabel;
  private javax.swing.JButton filterButton;
  private javax.swing.JTextField filterTextField;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel7;
  private javax.swing.JPanel jPanel8;
  private javax.swing.JPanel jPanel9;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JTable jTable1;
  private javax.swing.JLabel nodesLabel;
  private javax.swing.JButton refreshButton;

}
