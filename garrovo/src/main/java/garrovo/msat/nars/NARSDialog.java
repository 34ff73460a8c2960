/*
 * Runs a modal dialog that searches a site database by CLLI text, shows the chosen record's
 * details, data lines and contacts, and in add/modify mode lets the user edit them and send
 * updates. A search (from the field, the Search button or setCLLI) goes through getMatchingCLLIs,
 * which queries on a background thread and posts the results to the result table on the event
 * thread. Selecting a result row sets detailCLLI and detailSiteName and schedules getFields on the
 * Timer. getFields queries again and fills the fields through setFields. The caller shows the
 * dialog, which blocks because it is modal, and then reads wasCanceled, getCLLI, getPhoneNumber
 * and getSiteID. The Timer exists only between windowOpened and closeDialog.
 */
package garrovo.msat.nars;

import garrovo.ClipboardMouseAdapter;
import garrovo.TableSorter;
import garrovo.msat.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * This dialog is used to manage NARS data. By using the NarsDataBaseModel
 * class, it can retrieve and update information in the NARS database.
 */
public class NARSDialog extends JDialog {
   private static final long serialVersionUID = 1L;
   
   private JPanel jContentPane = null;
   
   private JSplitPane jSplitPane = null;
   private JPanel topSplitPanePanel = null;
   private JScrollPane searchResultScrollPane = null;
   private JTable searchResultTable = null;
   
   private JScrollPane contactScrollPane = null;
   private JTable contactTable = null;
   private JPanel clliDetailsPanel = null;
   private JLabel marketLabel = null;
   private JTextField marketTextField = null;
   private JLabel siteKeyLabel = null;
   private JLabel loadStatLabel = null;
   private JTextField loadStatTextField = null;
   private JLabel fccReptLabel = null;
   private JTextField siteKeyTextField = null;
   private JLabel bcsLevelLabel = null;
   private JTextField bcsLevelTextField = null;
   private JLabel targetLabel = null;
   
   private JLabel dataLinesLabel = null;
   private JScrollPane dataLineScrollPane = null;
   private JPanel buttonPanel = null;
   private JButton cancelButton = null;
   private JButton okButton = null;
   private JTextField fccReptTextField = null;
   private JTextField targetTextField = null;
   private JPanel clliDetailsAndDataLinePanel = null;
   private JPanel dataLinePanel = null;
   private JPanel spacerPanel = null;
   private JPanel spacerPanel2 = null;
   
   /**
    * Created inside getContactTable; like the other models below, it stays null until its
    * component getter runs, which happens while initialize builds the content pane.
    */
   private NarsContactTableModel narsContactTableModel = null;
   /**
    * Holds the unsorted result rows; the table itself shows them through sortedNarsTableModel, so
    * view rows must be mapped back with modelIndex before indexing this model's data.
    */
   private NarsTableModel narsTableModel = null;
   private TableSorter sortedNarsTableModel = null;
   /**
    * Backs the data line list; filled by setFields and by the add-data-line button, and read by
    * getPhoneNumber, saveButtonPressed and removeDataLineButtonPressed.
    */
   private DefaultListModel dataLineListModel = null;
   private JPanel bottomSplitPanePanel = null;
   private JPanel searchPanel = null;
   private JLabel searchLabel = null;
   private JTextField searchField = null;
   private JButton searchButton = null;
   private JList dataLineList = null;
   /**
    * Created in windowOpened and cancelled in closeDialog; the result-table selection listener
    * schedules detail lookups on it.
    */
   private Timer timer = null;

   /**
    * CLLI of the record whose details are shown. The selection listener sets it, a single-hit
    * search sets it, and a deselect sets it back to null. getFields reads it from worker threads
    * and getCLLI returns it to the caller.
    */
   private String detailCLLI = null;
   /**
    * Site name paired with detailCLLI and set at the same moments; getSiteID returns it.
    */
   private String detailSiteName = null;
   private JProgressBar progressBar = null;
   /**
    * Starts true, and only the OK button and a double-click on a data line set it to false.
    * Closing through Cancel or the window's close box therefore reports a canceled dialog.
    */
   private boolean canceled = true;
   /**
    * Fetched lazily on the first search; the delete calls in the two remove handlers go through
    * this same field.
    */
   private NarsDataBaseModel narsModel = null;
   /**
    * Attached to the search field's mouse events only.
    */
   private ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
   private JButton saveButton = null;
   private JTextField addDataLineTextField = null;
   private JButton addDataLineButton = null;
   private JButton removeDataLineButton = null;
   private JPanel addContactPanel = null;
   private JTextField addContactNameTextField = null;
   private JTextField addContactNumberTextField = null;
   private JTextField addContactTypeTextField = null;
   private JButton addContactButton = null;
   private JButton removeContactButton = null;
   private JPanel addClliPanel = null;
   private JTextField addClliTextField = null;
   private JTextField addSiteNameTextField = null;
   private JToggleButton addModifyToggleButton = null;
   private JLabel addClliLabel = null;
   private JLabel addSiteLabel = null;
   private JLabel addContactNameLabel = null;
   private JLabel addContactNumberLabel = null;
   private JLabel addContactTypeLabel = null;
   private JLabel addDataLineLabel = null;
   private JPanel addDataLinePanel = null;
   /**
    * This is the default constructor
    * 
    * @param owner the owner of the dialog
    */
   public NARSDialog(Frame owner) {
      super(owner);
      
      // initialize must run first, because getPreferences writes into narsTableModel, which only
      // exists once the content pane has been built.
      initialize();
      getPreferences();
      // pack sizes the dialog from its preferred sizes, replacing the setSize made in initialize.
      // Centering on the owner afterwards uses the packed size.
      pack();
      setLocationRelativeTo(owner);
   }
   
   /**
    * Retrieves previously stored NARS information from preferences.
    */
   private void getPreferences() {
      // Loads the previously stored records into the result table so the dialog opens with them
      // listed before any search.
      Preferences prefs = Preferences.getInstance();
      Properties props = prefs.getUserProperties();
      // Each saved record is a group of user properties keyed "msat.<id>.<field>". Keys ending in
      // "clli" give the ids; for example "msat.7.clli" gives the id "7", whose site name and ID
      // are then read from "msat.7.siteName" and "msat.7.jalnovelId".
      Set keys = props.keySet();
      Vector uniqueIDs = new Vector();
      Iterator i = keys.iterator();
      while (i.hasNext()) {
         String aKey = (String) i.next();
         if (aKey.endsWith("clli")) {
            // tokens[1] is the second dot-separated segment of the key; for "msat.7.clli" the
            // segments are "msat", "7", "clli", so "7" is kept as the id.
            String[] tokens = aKey.split("\\.");
            uniqueIDs.add(tokens[1]);
         }
      }
      
      Vector records = new Vector();
      Iterator idIterator = uniqueIDs.iterator();
      while (idIterator.hasNext()) {
         String ID = (String) idIterator.next();
         // Missing properties default to the empty string, so a record can have an empty site name
         // or ID but still be listed.
         String clli = props.getProperty("msat." + ID + "." + 
                                         "clli", "");
         String siteName = props.getProperty("msat." + ID + "." + 
                                             "siteName", "");
         String jalnovelID = props.getProperty("msat." + ID + "." + 
                                             "jalnovelId", "");
         // Ids whose clli value is empty produce no row.
         if (!clli.equals("")) {
            NarsRecord record = new NarsRecord();
            record.clli = clli;
            record.siteName = siteName;
            record.jalnovelID = jalnovelID;
            records.add(record);
         }
      }
      // The rows come in the key set's iteration order, which Properties does not define; clicking
      // a column header sorts them through the TableSorter.
      narsTableModel.setData(records);
   }
   
   public void setCLLI(Object o) {
      // A null argument leaves the search field and the table unchanged.
      if (o == null) {
         return;
      }
      searchField.setText(o.toString());
      // If the text trims to empty, it stays in the field but no search starts and the progress
      // bar is left alone.
      if (searchField.getText().trim().length() > 0) {
         progressBar.setIndeterminate(true);
         getMatchingCLLIs();
      }
   }
   
   /**
    * Meaningful once the modal dialog has closed; true unless OK or a data-line double-click
    * closed it.
    */
   public boolean wasCanceled() {
      return canceled;
   }
   
   /**
    * Null when no record is selected or after a deselect. After a single-hit search it is that
    * hit's CLLI even though no row is selected.
    */
   public String getCLLI() {
      return detailCLLI;
   }
   
   public String getPhoneNumber() {
      // With no data line selected, getSelectedValue yields null, the toString call throws, and
      // the catch returns null.
      try {
         return dataLineList.getSelectedValue().toString();
      }
      catch(Exception e) {
         return null;
      }
   }
   
   /**
    * Returns the site name stored with the chosen record, not a separate identifier.
    */
   public String getSiteID() {
      return detailSiteName;
   }
   
   /**
    * This method initializes this dialog
    * 
    * @return void
    */
   private void initialize() {
      this.setTitle("Search for CLLI");
      this.setSize(new Dimension(378, 570));
      this.setResizable(false);
      // Modal, so the caller's setVisible(true) blocks until closeDialog hides the dialog, and the
      // result getters can then be read.
      this.setModal(true);
      this.setContentPane(getJContentPane());
      // The Timer is created when the window first opens, so timer is null until then; closeDialog
      // checks for that.
      this.addWindowListener(new java.awt.event.WindowAdapter() {
         public void windowOpened(java.awt.event.WindowEvent e) {
            timer = new Timer();
         }
         public void windowClosing(java.awt.event.WindowEvent e) {
            // Routing the close box through closeDialog ensures the Timer is cancelled on every
            // exit path, not just on the buttons.
            NARSDialog.this.closeDialog();
         }
      });
      // The getters are lazy, so these calls return the panels already placed by getJContentPane.
      // Hiding them starts the dialog in search mode; the add/modify toggle shows them again.
      this.getAddClliPanel().setVisible(false);
      this.getAddDataLinePanel().setVisible(false);
      this.getAddContactPanel().setVisible(false);
      this.getSaveButton().setEnabled(false);
   }
   
   /**
    * This method returns the content pane.
    * 
    * @return javax.swing.JPanel
    */
   private JPanel getJContentPane() {
      // Like every getX builder in this class, it creates its component on the first call and
      // returns the same instance afterwards, so any builder can be called again without
      // duplicating widgets.
      if (jContentPane == null) {
         BorderLayout borderLayout = new BorderLayout();
         borderLayout.setVgap(10);
         jContentPane = new JPanel();
         jContentPane.setPreferredSize(new Dimension(372, 560));
         jContentPane.setLayout(borderLayout);
         jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 
                                                                10, 10));
         // Search controls go at the top, the result/detail split in the middle, and the OK,
         // Cancel and Save buttons at the bottom.
         jContentPane.add(getSearchPanel(), java.awt.BorderLayout.NORTH);
         jContentPane.add(getJSplitPane(), java.awt.BorderLayout.CENTER);
         jContentPane.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
      }
      return jContentPane;
   }
   
   /**
    * This method initializes jSplitPane
    * 
    * @return javax.swing.JSplitPane
    */
   private JSplitPane getJSplitPane() {
      if (jSplitPane == null) {
         jSplitPane = new JSplitPane();
         // The vertical split puts the result table above and the selected record's details below;
         // one-touch arrows let either half be collapsed.
         jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
         jSplitPane.setOneTouchExpandable(true);
         // Building the bottom half creates the detail fields, progress bar, data line list and
         // contact table that the top table's selection listener later writes to.
         jSplitPane.setBottomComponent(getBottomSplitPanePanel());
         jSplitPane.setTopComponent(getTopSplitPanePanel());
      }
      return jSplitPane;
   }
   
   /**
    * This method initializes topSplitPanePanel
    * 
    * @return javax.swing.JPanel
    */
   private JPanel getTopSplitPanePanel() {
      if (topSplitPanePanel == null) {
         topSplitPanePanel = new JPanel();
         topSplitPanePanel.setLayout(new BorderLayout());
         // The result table fills the top half; the New CLLI/New Site Name row sits under it and
         // is shown only in add mode.
         topSplitPanePanel.add(getSearchResultScrollPane(), 
               java.awt.BorderLayout.CENTER);
         topSplitPanePanel.add(getAddClliPanel(), 
               java.awt.BorderLayout.SOUTH);
      }
      return topSplitPanePanel;
   }
   
   /**
    * This method initializes searchResultScrollPane
    * 
    * @return javax.swing.JScrollPane
    */
   private JScrollPane getSearchResultScrollPane() {
      if (searchResultScrollPane == null) {
         searchResultScrollPane = new JScrollPane();
         searchResultScrollPane.setPreferredSize(new Dimension(350, 100));
         searchResultScrollPane.setViewportView(getSearchResultTable());
         // Paints the viewport white so the empty area below the last row matches the table
         // background.
         searchResultScrollPane.getViewport().setBackground(Color.WHITE);
      }
      return searchResultScrollPane;
   }
   
   /**
    * This method initializes searchResultTable
    * 
    * @return javax.swing.JTable
    */
   private JTable getSearchResultTable() {
      if (searchResultTable == null) {
         searchResultTable = new JTable();
         narsTableModel = new NarsTableModel();
         // The sorter wraps the plain model and listens to the table header, so clicking a column
         // reorders rows without changing narsTableModel.data.
         sortedNarsTableModel = new TableSorter(narsTableModel, 
               searchResultTable.getTableHeader());
         searchResultTable.setModel(sortedNarsTableModel);
         // With single selection, getSelectedRow gives the only selected row, or -1 when none is
         // selected.
         searchResultTable.getSelectionModel()
               .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         searchResultTable.getSelectionModel().addListSelectionListener(
               new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               int row = searchResultTable.getSelectedRow();
               // The OK button follows the table selection here, and the data line list's listener
               // also sets it, so whichever listener fired last decides the button's state.
               okButton.setEnabled(row != -1);
               if (row != -1) {
                  // Converts the view row to a model row first; if sorting puts model row 2 at the
                  // top, selecting view row 0 reads data.get(2).
                  NarsRecord rec = (NarsRecord) narsTableModel.data
                        .get(sortedNarsTableModel.modelIndex(row));
                  // Skips reloading when rec.clli is the very same String object already held in
                  // detailCLLI, as when the same row is selected again.
                  if (detailCLLI == rec.clli) {
                     return;
                  }
                  detailCLLI = rec.clli;
                  detailSiteName = rec.siteName;
                  // Empties the old record's details right away so they are not shown beside the
                  // new selection while the lookup runs.
                  clearFields();
                  progressBar.setIndeterminate(true);
                  progressBar.setString("Loading...");
                  // The lookup starts 250 ms later on the Timer thread. Because getFields reads
                  // detailCLLI only when it runs, quick successive selections each schedule a
                  // task, and every task looks up the latest selection.
                  timer.schedule(new TimerTask() {
                     public void run() {
                        getFields();
                     }
                  }, 250);
               }
               else {
                  // With no row selected, a getFields task that is still pending finds detailCLLI
                  // null and does nothing.
                  detailCLLI = null;
               }
            }
         });
      }
      return searchResultTable;
   }
   
   /**
    * This is the table model for the top, search result table.
    */
   public static class NarsTableModel extends AbstractTableModel{
      /**
       * Rows are NarsRecord objects in model order; setData replaces this Vector with the caller's
       * own, and clear empties whichever Vector was passed last rather than a copy.
       */
      private Vector data = new Vector();
      private String[] headers = {"CLLI", "Site Name", "Jalnovel ID"};
      
      public int getColumnCount() {
         // Must agree with the three entries in headers; getColumnName indexes that array
         // directly.
         return 3;
      }
      
      public int getRowCount() {
         return data.size();
      }
      
      public String getColumnName(int col) {
         return headers[col];
      }
      
      public Object getValueAt(int row, int col) {
         // Column 0 is the CLLI, 1 the site name, and 2 the ID; any other column yields null.
         NarsRecord record = (NarsRecord) data.get(row);
         switch (col) {
            case 0:
               return record.clli;
            case 1:
               return record.siteName;
            case 2:
               return record.jalnovelID;
         }
         return null;
      }
      
      /**
       * Keeps the given Vector itself, not a copy, and fires a full data change so the sorter and
       * table refresh.
       */
      public void setData(Vector v) {
         this.data = v;
         fireTableDataChanged();
      }
      public void clear() {
         // Empties the shared Vector in place, so a Vector earlier passed to setData by a caller
         // is emptied too.
         data.clear();
         fireTableDataChanged();
      }
   }

   /**
    * This method initializes contactScrollPane
    * 
    * @return javax.swing.JScrollPane
    */
   private JScrollPane getContactScrollPane() {
      if (contactScrollPane == null) {
         contactScrollPane = new JScrollPane();
         // Preferred height of 80 keeps the contact table short; the bottom panel gives it the
         // remaining space in its center.
         contactScrollPane.setPreferredSize(new Dimension(300, 80));
         contactScrollPane.setViewportView(getContactTable());
         contactScrollPane.getViewport().setBackground(Color.WHITE);
      }
      return contactScrollPane;
   }
   
   /**
    * This method initializes contactTable
    * 
    * @return javax.swing.JTable
    */
   private JTable getContactTable() {
      if (contactTable == null) {
         contactTable = new JTable();
         // No sorter wraps this model, so the contact table's selected row indexes equal model
         // indexes, which removeContactButtonPressed relies on.
         narsContactTableModel = new NarsContactTableModel();
         contactTable.setModel(narsContactTableModel);
      }
      return contactTable;
   }
   
   /**
    * This is the contact TableModel for the Contact table.
    */
   public class NarsContactTableModel extends AbstractTableModel{
      /**
       * Column indexes used by getValueAt; headers lists the columns in the same order, so a
       * reordering must change both.
       */
      static final int NUMBER = 0;
      static final int NAME = 1;
      static final int TYPE = 2;

      /**
       * Rows are Contact objects; after setFields this is the shown record's own contacts Vector.
       */
      private Vector data = new Vector();
      private String[] headers = {"Contact Number", "Contact Name", 
                                  "Contact Type"};
      
      public int getColumnCount() {
         return 3;
      }
      
      public int getRowCount() {
         return data.size();
      }
      
      public String getColumnName(int col) {
         return headers[col];
      }
      
      public Object getValueAt(int row, int col) {
         // Column NUMBER gives the contact number, NAME the name and TYPE the type; other columns
         // give null.
         Contact contact = (Contact) data.get(row);
         switch (col) {
            case NUMBER:
               return contact.number;
            case NAME:
               return contact.name;
            case TYPE:
               return contact.type;
         }
         return null;
      }
      
      public void setData(Vector v) {
         // Keeps the record's Vector itself, so addRecord, removeRecord and clear change that
         // record's contacts list directly.
         this.data = v;
         fireTableDataChanged();
      }
      
      public void clear() {
         data.clear();
         fireTableDataChanged();
      }
      
      public void addData(Vector v) {
         // Appends every element of v after the current rows.
         data.addAll(v);
         fireTableDataChanged();
      }
      
      public void addRecord(Contact c) {
         // Appends one contact as the last row; it reaches the database only when Save sends it.
         data.add(c);
         fireTableDataChanged();
      }
      
      public void removeRecord(int i) {
         // Removing a row shifts each later row up by one index, which is why callers removing
         // several rows go from the highest index down.
         data.remove(i);
         fireTableDataChanged();
      }
   }
   
   /**
    * Creates the CLLI details panel.
    * 
    * @return the CLLI details panel
    */
   private JPanel getClliDetailsPanel() {
      if (clliDetailsPanel == null) {
         // Lays out a two-column grid with right-aligned labels in column 0 and stretching fields
         // in column 1. Rows are Market 0, Load Stat 2, BCS Level 3, Site Key 4, a spacer 5, FCC
         // Rept 6, and Target 7. Row 1 holds nothing, so GridBagLayout gives it no height.
         GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
         gridBagConstraints30.fill = java.awt.GridBagConstraints.BOTH;
         gridBagConstraints30.gridx = 1;
         gridBagConstraints30.gridy = 7;
         gridBagConstraints30.weightx = 1.0D;
         gridBagConstraints30.insets = new java.awt.Insets(2, 5, 0, 0);
         GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
         gridBagConstraints29.anchor = java.awt.GridBagConstraints.EAST;
         gridBagConstraints29.gridx = 0;
         gridBagConstraints29.gridy = 7;
         gridBagConstraints29.insets = new java.awt.Insets(2, 0, 0, 0);
         GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
         gridBagConstraints28.fill = java.awt.GridBagConstraints.BOTH;
         gridBagConstraints28.gridx = 1;
         gridBagConstraints28.gridy = 6;
         gridBagConstraints28.weightx = 1.0D;
         gridBagConstraints28.insets = new java.awt.Insets(2, 5, 0, 0);
         GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
         gridBagConstraints27.fill = java.awt.GridBagConstraints.BOTH;
         gridBagConstraints27.gridx = 1;
         gridBagConstraints27.gridy = 4;
         gridBagConstraints27.weightx = 1.0D;
         gridBagConstraints27.insets = new java.awt.Insets(2, 5, 0, 0);
         GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
         gridBagConstraints26.anchor = java.awt.GridBagConstraints.EAST;
         gridBagConstraints26.gridx = 0;
         gridBagConstraints26.gridy = 6;
         gridBagConstraints26.insets = new java.awt.Insets(2, 0, 0, 0);
         GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
         gridBagConstraints25.anchor = java.awt.GridBagConstraints.EAST;
         gridBagConstraints25.gridx = 0;
         gridBagConstraints25.gridy = 4;
         gridBagConstraints25.insets = new java.awt.Insets(2, 0, 0, 0);
         GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
         gridBagConstraints24.gridx = 1;
         gridBagConstraints24.insets = new java.awt.Insets(0, 5, 0, 0);
         gridBagConstraints24.gridy = 5;
         // dataLinesLabel is created here but added in getDataLinePanel, so this panel must be
         // built before the data line panel or the label would still be null when added.
         dataLinesLabel = new JLabel();
         dataLinesLabel.setText("Data Lines:");
         targetLabel = new JLabel();
         targetLabel.setText("Target:");
         GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
         gridBagConstraints22.fill = java.awt.GridBagConstraints.BOTH;
         gridBagConstraints22.gridy = 3;
         gridBagConstraints22.weightx = 1.0D;
         gridBagConstraints22.insets = new java.awt.Insets(2, 5, 0, 0);
         gridBagConstraints22.gridx = 1;
         GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
         gridBagConstraints21.gridx = 0;
         gridBagConstraints21.anchor = java.awt.GridBagConstraints.EAST;
         gridBagConstraints21.insets = new java.awt.Insets(2, 0, 0, 0);
         gridBagConstraints21.gridy = 3;
         bcsLevelLabel = new JLabel();
         bcsLevelLabel.setText("BCS Level:");
         fccReptLabel = new JLabel();
         fccReptLabel.setText("FCC Rept:");
         GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
         gridBagConstraints19.fill = java.awt.GridBagConstraints.BOTH;
         gridBagConstraints19.gridy = 2;
         gridBagConstraints19.weightx = 1.0D;
         gridBagConstraints19.insets = new java.awt.Insets(2, 5, 0, 0);
         gridBagConstraints19.gridx = 1;
         GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
         gridBagConstraints18.gridx = 0;
         gridBagConstraints18.anchor = java.awt.GridBagConstraints.EAST;
         gridBagConstraints18.insets = new java.awt.Insets(2, 0, 0, 0);
         gridBagConstraints18.gridy = 2;
         loadStatLabel = new JLabel();
         loadStatLabel.setText("Load Stat:");
         siteKeyLabel = new JLabel();
         siteKeyLabel.setText("Site Key:");
         GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
         gridBagConstraints17.fill = java.awt.GridBagConstraints.BOTH;
         gridBagConstraints17.gridy = 0;
         gridBagConstraints17.weightx = 1.0D;
         gridBagConstraints17.insets = new java.awt.Insets(0, 5, 0, 0);
         gridBagConstraints17.gridx = 1;
         GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
         gridBagConstraints16.gridx = 0;
         gridBagConstraints16.anchor = java.awt.GridBagConstraints.EAST;
         gridBagConstraints16.gridy = 0;
         marketLabel = new JLabel();
         marketLabel.setText("Market:");
         clliDetailsPanel = new JPanel();
         clliDetailsPanel.setLayout(new GridBagLayout());
         clliDetailsPanel.add(marketLabel, gridBagConstraints16);
         clliDetailsPanel.add(getMarketTextField(), gridBagConstraints17);
         clliDetailsPanel.add(loadStatLabel, gridBagConstraints18);
         clliDetailsPanel.add(getLoadStatTextField(), gridBagConstraints19);
         clliDetailsPanel.add(bcsLevelLabel, gridBagConstraints21);
         clliDetailsPanel.add(getBcsLevelTextField(), gridBagConstraints22);
         // An empty panel in column 1 of row 5 with no fill, sitting between the Site Key and FCC
         // Rept rows.
         clliDetailsPanel.add(getSpacerPanel(), gridBagConstraints24);
         clliDetailsPanel.add(siteKeyLabel, gridBagConstraints25);
         clliDetailsPanel.add(fccReptLabel, gridBagConstraints26);
         clliDetailsPanel.add(getSiteKeyTextField(), gridBagConstraints27);
         clliDetailsPanel.add(getFccReptTextField(), gridBagConstraints28);
         clliDetailsPanel.add(targetLabel, gridBagConstraints29);
         clliDetailsPanel.add(getTargetTextField(), gridBagConstraints30);
      }
      return clliDetailsPanel;
   }
   
   /**
    * This method initializes marketTextField
    * 
    * @return javax.swing.JTextField
    */
   private JTextField getMarketTextField() {
      if (marketTextField == null) {
         marketTextField = new JTextField();
         // Every detail field starts read-only; addModifyButtonStateChanged switches editability
         // when the add/modify toggle changes.
         marketTextField.setEditable(false);
      }
      return marketTextField;
   }
   
   /**
    * This method initializes loadStatTextField
    * 
    * @return javax.swing.JTextField
    */
   private JTextField getLoadStatTextField() {
      if (loadStatTextField == null) {
         loadStatTextField = new JTextField();
         loadStatTextField.setEditable(false);
      }
      return loadStatTextField;
   }
   
   /**
    * This method initializes siteKeyTextField
    * 
    * @return javax.swing.JTextField
    */
   private JTextField getSiteKeyTextField() {
      if (siteKeyTextField == null) {
         siteKeyTextField = new JTextField();
         siteKeyTextField.setEditable(false);
      }
      return siteKeyTextField;
   }
   
   /**
    * This method initializes bcsLevelTextField
    * 
    * @return javax.swing.JTextField
    */
   private JTextField getBcsLevelTextField() {
      if (bcsLevelTextField == null) {
         bcsLevelTextField = new JTextField();
         bcsLevelTextField.setEditable(false);
      }
      return bcsLevelTextField;
   }
   
   /**
    * This method creates and returns the data line display scroll pane.
    * 
    * @return a scroll pane with a list in it
    */
   private JScrollPane getDataLineScrollPane() {
      if (dataLineScrollPane == null) {
         dataLineScrollPane = new JScrollPane();
         // Sized so a few data lines fit beside the details column; longer lists scroll.
         dataLineScrollPane.setPreferredSize(new java.awt.Dimension(100, 82));
         dataLineScrollPane.setViewportView(getDataLineList());
         dataLineScrollPane.getViewport().setBackground(Color.WHITE);
      }
      return dataLineScrollPane;
   }
   
   /**
    * This method creates and returns the "OK", "Cancel" and "Save" button panel.
    * 
    * @return a panel with "OK", "Cancel" and "Save" buttons in it
    */
   private JPanel getButtonPanel() {
      if (buttonPanel == null) {
         FlowLayout flowLayout = new FlowLayout();
         // No vertical gap, so the buttons sit close to the split pane above them.
         flowLayout.setVgap(0);
         buttonPanel = new JPanel();
         buttonPanel.setLayout(flowLayout);
         // Buttons appear left to right in the order they are added: OK, Cancel, then Save.
         buttonPanel.add(getOkButton(), null);
         buttonPanel.add(getCancelButton(), null);
         buttonPanel.add(getSaveButton(), null);
      }
      return buttonPanel;
   }
   
   /**
    * This method creates and returns the "Cancel" button.
    * 
    * @return the "Cancel" button
    */
   private JButton getCancelButton() {
      if (cancelButton == null) {
         cancelButton = new JButton();
         cancelButton.setText("Cancel");
         cancelButton.setToolTipText("Close window");
         // Clicking the button does not move keyboard focus away from the field the user was
         // typing in.
         cancelButton.setRequestFocusEnabled(false);
         cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               NARSDialog.this.closeDialog();
            }
         });
      }
      return cancelButton;
   }
   
   /**
    * This method creates and returns the "OK" button.
    * 
    * @return the "OK" button
    */
   private JButton getOkButton() {
      if (okButton == null) {
         okButton = new JButton();
         okButton.setText("Use/Done");
         okButton.setRequestFocusEnabled(false);
         okButton.setToolTipText("Use data in address book");
         // Starts disabled and is enabled by selecting a result row or a data line.
         okButton.setEnabled(false);
         okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Set before closing, so once the modal show returns the caller sees an accepted
               // dialog.
               canceled = false;
               NARSDialog.this.closeDialog();
            }
         });
      }
      return okButton;
   }
   
   /**
    * This method cancels the timer and sets the visibility of the 
    * dialog to false.
    */
   private void closeDialog() {
      // The timer is null when the dialog closes before windowOpened ran. Cancelling stops tasks
      // that have not started yet, but lookup threads that are already running still finish.
      if (timer != null) {
         timer.cancel();
      }
      this.setVisible(false);
      // After dispose the fields keep their values, so getCLLI, getSiteID and getPhoneNumber can
      // still be read.
      this.dispose();
   }
   
   /**
    * This method initializes fccReptTextField
    * 
    * @return javax.swing.JTextField
    */
   private JTextField getFccReptTextField() {
      if (fccReptTextField == null) {
         fccReptTextField = new JTextField();
         fccReptTextField.setEditable(false);
      }
      return fccReptTextField;
   }
   
   /**
    * This method initializes targetTextField
    * 
    * @return javax.swing.JTextField
    */
   private JTextField getTargetTextField() {
      if (targetTextField == null) {
         targetTextField = new JTextField();
         targetTextField.setEditable(false);
      }
      return targetTextField;
   }
   
   /**
    * This method creates and returns a panel containing both the 
    * CLLI details panel and the data line panel.
    * 
    * @return a panel containing the CLLI details and data line panels.
    */
   private JPanel getClliDetailsAndDataLinePanel() {
      if (clliDetailsAndDataLinePanel == null) {
         GridLayout gridLayout = new GridLayout();
         // A one-row, two-column grid gives the details panel and the data line panel equal
         // widths, with a 10-pixel gap between them.
         gridLayout.setRows(1);
         gridLayout.setHgap(10);
         gridLayout.setColumns(2);
         clliDetailsAndDataLinePanel = new JPanel();
         clliDetailsAndDataLinePanel.setLayout(gridLayout);
         // Must come before getDataLinePanel, because getClliDetailsPanel is where dataLinesLabel
         // is created.
         clliDetailsAndDataLinePanel.add(getClliDetailsPanel(), null);
         clliDetailsAndDataLinePanel.add(getDataLinePanel(), null);
      }
      return clliDetailsAndDataLinePanel;
   }
   
   /**
    * Creates the data line panel.
    * 
    * @return the data line panel with a progress bar and data lines list
    */
   private JPanel getDataLinePanel() {
      if (dataLinePanel == null) {
         // The progress bar is on row 0, the "Data Lines:" label on row 1, the list spanning four
         // columns on row 2, and the add/remove row on row 4. Row 3 is empty and collapses.
         GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
         gridBagConstraints23.fill = GridBagConstraints.BOTH;
         gridBagConstraints23.gridy = 2;
         gridBagConstraints23.weightx = 1.0;
         gridBagConstraints23.gridwidth = 4;
         gridBagConstraints23.gridx = 0;
         GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
         gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints14.gridx = 0;
         gridBagConstraints14.gridy = 0;
         GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
         gridBagConstraints12.anchor = GridBagConstraints.WEST;
         gridBagConstraints12.gridx = 0;
         gridBagConstraints12.gridy = 1;
         gridBagConstraints12.insets = new Insets(5, 0, 2, 0);
         GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
         gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints20.gridx = 0;
         gridBagConstraints20.gridwidth = 4;
         gridBagConstraints20.gridy = 4;
         dataLinePanel = new JPanel();
         dataLinePanel.setLayout(new GridBagLayout());
         dataLinePanel.add(dataLinesLabel, gridBagConstraints12);
         dataLinePanel.add(getDataLineScrollPane(), gridBagConstraints23);
         dataLinePanel.add(getProgressBar(), gridBagConstraints14);
         dataLinePanel.add(getAddDataLinePanel(), gridBagConstraints20);
      }
      return dataLinePanel;
   }
   
   /**
    * This method initializes spacerPanel
    * 
    * @return javax.swing.JPanel
    */
   private JPanel getSpacerPanel() {
      if (spacerPanel == null) {
         spacerPanel = new JPanel();
         // An empty GridBagLayout panel used only to fill a grid cell in the details panel.
         spacerPanel.setLayout(new GridBagLayout());
      }
      return spacerPanel;
   }
   
   /**
    * This method initializes spacerPanel2
    * 
    * @return javax.swing.JPanel
    */
   private JPanel getSpacerPanel2() {
      if (spacerPanel2 == null) {
         spacerPanel2 = new JPanel();
         spacerPanel2.setLayout(new GridBagLayout());
      }
      return spacerPanel2;
   }
   
   /**
    * This method initializes bottomSplitPanePanel
    * 
    * @return javax.swing.JPanel
    */
   private JPanel getBottomSplitPanePanel() {
      if (bottomSplitPanePanel == null) {
         // Details and data lines go at the top, the contact table fills the center, and the
         // add-contact row sits at the bottom.
         BorderLayout bottomLayout = new BorderLayout();
         bottomLayout.setVgap(10);
         bottomSplitPanePanel = new JPanel();
         bottomSplitPanePanel.setBorder(BorderFactory.createEmptyBorder
                                        (5, 5, 5, 5));
         bottomSplitPanePanel.setLayout(bottomLayout);
         bottomSplitPanePanel.add(getClliDetailsAndDataLinePanel(), BorderLayout.
                                  NORTH);
         bottomSplitPanePanel.add(getContactScrollPane(), BorderLayout.
                                  CENTER);
         bottomSplitPanePanel.add(getAddContactPanel(), BorderLayout.SOUTH);
      }
      return bottomSplitPanePanel;
   }
   
   /**
    * This method returns the search panel.
    * 
    * @return the panel containing the search field and buttons.
    */
   private JPanel getSearchPanel() {
      if (searchPanel == null) {
         // The label is in column 0, the search field stretches in column 1, the Search button is
         // in column 2, and the Add/Modify toggle is in column 3.
         GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
         gridBagConstraints35.gridx = 3;
         gridBagConstraints35.insets = new Insets(0, 2, 0, 0);
         gridBagConstraints35.gridy = 0;
         GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
         gridBagConstraints34.gridx = 2;
         gridBagConstraints34.insets = new Insets(0, 5, 0, 2);
         gridBagConstraints34.gridy = 0;
         GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
         gridBagConstraints10.fill = GridBagConstraints.BOTH;
         gridBagConstraints10.gridy = 0;
         gridBagConstraints10.weightx = 1.0;
         gridBagConstraints10.insets = new Insets(0, 5, 0, 0);
         gridBagConstraints10.gridx = 1;
         searchLabel = new JLabel();
         searchLabel.setText("Search for CLLI:");
         searchPanel = new JPanel();
         searchPanel.setLayout(new GridBagLayout());
         searchPanel.add(searchLabel, new GridBagConstraints());
         searchPanel.add(getSearchField(), gridBagConstraints10);
         searchPanel.add(getSearchButton(), gridBagConstraints34);
         searchPanel.add(getAddModifyToggleButton(), gridBagConstraints35);
      }
      return searchPanel;
   }
   
   /**
    * This method returns the search field which is automatically 
    * expanded to fill the available space.
    * 
    * @return the search field in which user's enter CLLI's to search for
    */
   private JTextField getSearchField() {
      if (searchField == null) {
         searchField = new JTextField();
         // Pressing Enter in the field runs the same search as the Search button.
         searchField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               searchActionPerformed();
            }
         });
         searchField.addMouseListener(clipboardAdapter);
      }
      return searchField;
   }
   
   /**
    * This method creates or returns the search button.
    * 
    * @return the search button
    */
   private JButton getSearchButton() {
      if (searchButton == null) {
         searchButton = new JButton();
         searchButton.setText("Search");
         searchButton.setRequestFocusEnabled(false);
         searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               searchActionPerformed();
            }
         });
      }
      return searchButton;
   }
   
   /**
    * Clears all fields except the CLLI field, then calls to get a 
    * new set of search results.
    */
   private void searchActionPerformed() {
      // Clears the previous record's details and data lines before searching. detailCLLI itself is
      // cleared by the deselect in getMatchingCLLIs.
      dataLineListModel.clear();
      narsContactTableModel.clear();
      getMarketTextField().setText(null);
      getLoadStatTextField().setText(null);
      getBcsLevelTextField().setText(null);
      getSiteKeyTextField().setText(null);
      getFccReptTextField().setText(null);
      getTargetTextField().setText(null);
      getMatchingCLLIs();
   }
   
   /**
    * Creates or returns the data line list.
    * 
    * @return the list in which the dialed digits are placed
    */
   private JList getDataLineList() {
      if (dataLineList == null) {
         dataLineList = new JList();
         dataLineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         // The model is kept in dataLineListModel so other methods can change the list without
         // going through the JList.
         dataLineListModel = new DefaultListModel();
         dataLineList.setModel(dataLineListModel);
         dataLineList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
               // The first click of a double-click already selects the line, so closing here as
               // accepted makes getPhoneNumber return the double-clicked line.
               if (e.getClickCount() == 2) {
                  canceled = false;
                  NARSDialog.this.closeDialog();
               }
            }
         });
         dataLineList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               int row = dataLineList.getSelectedIndex();
               // Deselecting a data line disables OK even when a result row is still selected.
               getOkButton().setEnabled(row != -1);
            }
         });
      }
      return dataLineList;
   }
   
   /**
    * Calls to get a new set of search results, updates the progress 
    * bar, and displays an alert if no results are found.
    */
   private void getMatchingCLLIs() {
      // The lookup runs off the event thread so the dialog stays responsive. The table models and
      // the fields are updated back on the event thread.
      narsTableModel.clear();
      // Clearing happens before the empty check, so a blank search leaves the result table empty.
      if (searchField.getText().trim().length() == 0) {
         return;
      }
      // Clearing the selection runs the table listener's deselect branch, which sets detailCLLI to
      // null and disables OK.
      searchResultTable.clearSelection();
      // The text is read on the event thread and captured as a final local, so the worker thread
      // never touches the Swing field.
      final String text = searchField.getText().trim();
      new Thread(new Runnable() {
         public void run() {
            // search returns null after a failed query and has already queued the error dialog; an
            // empty Vector means the query worked but found nothing.
            final Vector records = search(text);
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
            // When the search failed (records null), the table stays empty and this block,
            // including the progress-bar reset, is skipped.
            if (records != null) {
               narsTableModel.setData(records);
               // A single hit shows its details at once and becomes the chosen record without
               // selecting its row. Choosing a data line, or selecting the row, then enables OK.
               if (records.size() == 1) {
                  NarsRecord aRecord = (NarsRecord) records.elementAt(0);
                  setFields(aRecord);
                  detailCLLI = aRecord.clli;
                  detailSiteName = aRecord.siteName;
               }
               else if (records.size() == 0) {
                  // Zero hits show an information message. Two or more hits only fill the table
                  // and wait for the user to pick a row.
                  JOptionPane.showMessageDialog(getContentPane(), "No " +
                     "matching CLLIs or sites found.", "No CLLIs found", 
                     JOptionPane.INFORMATION_MESSAGE);
                  
               }
               progressBar.setIndeterminate(false);
            }
               }
            });
         }
      }, "NARS CLLI Lookup").start();
   }
   
   /**
    * Calls to get all of the CLLI information then populates the 
    * text fields.
    */
   private void getFields() {
      // Called from the Timer thread; it starts a further thread so the Timer can take the next
      // scheduled task without waiting on the query.
      new Thread(new Runnable() {
         public void run() {
            // Reads the current selection when the thread starts, not when the task was scheduled,
            // and stops if the row has since been deselected.
            String clli = detailCLLI;
            if (clli == null) {
               return;
            }
            // The query can return several records, so the loop below picks the one whose CLLI
            // matches exactly.
            final Vector data = search(clli);
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
            // The busy indicator stops and "Loading..." is cleared even when the query failed or
            // no record matched.
            progressBar.setIndeterminate(false);
            progressBar.setString("");
            if (data != null) {
               for (int i = 0; i < data.size(); i++) {
                  NarsRecord rec = (NarsRecord) data.elementAt(i);
                  // Compares against detailCLLI as it stands when this runs on the event thread.
                  // If the user picked a different row meanwhile, this lookup's results are
                  // ignored and only the newer lookup fills the fields.
                  if (rec.clli.equals(detailCLLI)) {
                     setFields(rec);
                     return;
                  }
               }
            }
               }
            });
         }
      }, "NARS Field Lookup").start();
   }
   
   /**
    * Populates the text fields with information in the specified 
    * record.
    * 
    * @param rec the information to display in the fields
    */
   public void setFields(NarsRecord rec) {
      // Must run on the event thread, as both callers ensure through invokeLater. rec.dialNumbers
      // must not be null, since its iterator is taken directly.
      marketTextField.setText(rec.market);
      loadStatTextField.setText(rec.loadStat);
      bcsLevelTextField.setText(rec.bcsLevel);
      siteKeyTextField.setText(rec.siteKey);
      fccReptTextField.setText(rec.fccReportable);
      targetTextField.setText(rec.target);
      // The contact table now works on rec.contacts itself, so adding or removing contacts in the
      // dialog changes this record's list.
      narsContactTableModel.setData(rec.contacts);
      // The list is emptied first so numbers from the previous record never remain. Null and empty
      // numbers are skipped, so three numbers with one empty give two lines.
      dataLineListModel.clear();
      Iterator it = rec.dialNumbers.iterator();
      while (it.hasNext()) {
         String num = (String) it.next();
         if (num != null && !num.equals("")) {
            dataLineListModel.addElement(num);
         }
      }
   }
   
   /**
    * Clears all of the text fields.
    */
   private void clearFields() {
      // Runs on the event thread from the selection listener, just before the delayed lookup is
      // scheduled.
      bcsLevelTextField.setText(null);
      marketTextField.setText(null);
      marketTextField.setText(null);
      loadStatTextField.setText(null);
      bcsLevelTextField.setText(null);
      siteKeyTextField.setText(null);
      fccReptTextField.setText(null);
      targetTextField.setText(null);
      // Empties the contacts Vector the table holds, which after setFields is the previously shown
      // record's own list.
      narsContactTableModel.clear();
      dataLineListModel.removeAllElements();
   }
   
   /**
    * Gets the singleton instance of the NarsDataBaseModel class to get the search results.
    * 
    * @param s the value to query the Database
    * @return a vector of NarsRecords that match the search criteria
    */
   private Vector search(String s) {
      // Runs on worker threads started by getMatchingCLLIs and getFields, never on the event
      // thread.
      try {
         if (narsModel == null) {
            narsModel = NarsDataBaseModel.getInstance ();
         }
         return narsModel.query(s);
      }
      catch (final IOException e) {
         // The error dialog is posted back to the event thread because this method runs on a
         // worker thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               JOptionPane.showMessageDialog(NARSDialog.this, "Error while searching the " +
                                             "database:\n" + e.getMessage(),
                                             "Search Error", JOptionPane.ERROR_MESSAGE);
            }
         });
      }
      // Reached only after an IOException; callers treat null as failure and keep the table or
      // fields unchanged.
      return null;
   }
   
   /**
    * Creates the progress bar.
    * 
    * @return the progress bar
    */
   private JProgressBar getProgressBar() {
      if (progressBar == null) {
         progressBar = new JProgressBar();
         // With string painting on, the bar can show "Loading..." during lookups; the empty string
         // keeps it from showing a percentage otherwise.
         progressBar.setStringPainted(true);
         progressBar.setString("");
      }
      return progressBar;
   }
   
   private JButton getSaveButton() {
      if (saveButton == null) {
         saveButton = new JButton();
         saveButton.setText("Save");
         // Starts disabled (see initialize) and is enabled only while the add/modify toggle is on.
         saveButton.setToolTipText("Save data in NARS");
         saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
               saveButtonPressed();
            }
         });
         
      }
      return saveButton;
   }
   
   private void saveButtonPressed() { 
      // Sends every contact, then every data line, then the detail fields for one CLLI. That CLLI
      // is taken from the New CLLI field when it has text, and otherwise from the selected record.
      String siteName = "";
      String bcsLevel = "";
      String siteKey = "";
      String target = "";
      String clli = "";
      NarsDataBaseModel model = NarsDataBaseModel.getInstance();
      clli = getClliToUpdateNARS();
      siteName = getSiteToUpdateNARS();
      try {
         // The contact table has no sorter, so its row count and row order match
         // narsContactTableModel.data.
         int totalContactCount = contactTable.getRowCount();
         Vector data = narsContactTableModel.data;
         for (int i = 0;i< totalContactCount; i++) {
            // Only each contact's type value is passed to updateContact; the number and name
            // columns are not sent from here.
            String contactValue = ((Contact)data.get(i)).type;
            // Updates go out one by one, so an exception stops the rest while earlier contacts and
            // data lines have already been sent.
            model.updateContact(clli, contactValue);
         }
         int totalDataLineCount = dataLineListModel.getSize();
         for (int i =0 ; i<totalDataLineCount; i++) {
            String dataLineValue = (String)dataLineListModel.get(i);
            // Every listed data line is sent, including lines that came from the database and were
            // not changed.
            model.updateDataLine(clli, dataLineValue);
         }
         bcsLevel = getBcsLevelTextField().getText();
         siteKey = getSiteKeyTextField().getText();
         target = getTargetTextField().getText();
         // Only site key, target, BCS level and site name go to updateClliDetails; the market,
         // load stat and FCC fields are not read here.
         model.updateClliDetails(clli,siteKey,target,bcsLevel,siteName);
      }
      catch (MalformedURLException mue) {
         JOptionPane.showMessageDialog(getContentPane(),
                                       "Unable to query Datasource\n" +
                                       "Invalid URL", "Error!",
                                       JOptionPane.ERROR_MESSAGE);
      }
      catch (IOException ioe) {
         JOptionPane.showMessageDialog(getContentPane(),
                                       "Unable to query Datasource\n" +
                                       "Unable to connect to server",
                                       "Error!",
                                       JOptionPane.ERROR_MESSAGE);
      }
      catch (NullPointerException npe) {
         JOptionPane.showMessageDialog(getContentPane(),
                                       "CLLI does not exist in Database",
                                       "Alert!",
                                       JOptionPane.WARNING_MESSAGE);
      }
   }
   
   private String getClliToUpdateNARS() {
      String clli = "";
      // Text in the New CLLI field wins over the selection. The text is not trimmed, so a lone
      // space counts as a CLLI; when the field is empty, the selected record's CLLI is used, which
      // can be null.
      if ((getAddClliTextField().getText() != null) &&
          (!getAddClliTextField().getText().equals("")))  {
         clli = getAddClliTextField().getText();
      }
      else {
         clli = getCLLI();
      }
      return clli;                                                                 
   }

   private String getSiteToUpdateNARS() {
      String siteName = "";
      // Same rule as for the CLLI: text in the New Site Name field wins, and otherwise the
      // selected record's site name is used, which can be null.
      if ((getAddSiteNameTextField().getText() != null) &&
          (!getAddSiteNameTextField().getText().equals(""))) {                                                                
         siteName = getAddSiteNameTextField().getText();
      }
      else {
         siteName = getSiteID();
      }                                                                                 
      return siteName;
   }
   
   private JTextField getAddDataLineTextField() {
      if (addDataLineTextField == null) {
         addDataLineTextField = new JTextField();
      }
      return addDataLineTextField;
   }
   
   private JButton getAddDataLineButton() {
      if (addDataLineButton == null) {
         addDataLineButton = new JButton();
         // The arrow icon is loaded from the classpath; the up arrow adds an entry to the list
         // above.
         addDataLineButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Up16.gif")));
         addDataLineButton.setPreferredSize(new Dimension(20, 20));
         addDataLineButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {    
             addDataLineButtonPressed();
          }
         });
      }
      return addDataLineButton;
   }
   
   private void addDataLineButtonPressed() {
     // Adds the text as typed, even when empty. The line exists only in the list until Save sends
     // it.
     dataLineListModel.addElement(getAddDataLineTextField().getText());
     // Clears the field so the next line can be typed right away.
     getAddDataLineTextField().setText(null);
   }
   
   private JButton getRemoveDataLineButton() {
      if (removeDataLineButton == null) {
         removeDataLineButton = new JButton();
         removeDataLineButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Down16.gif")));
         removeDataLineButton.setPreferredSize(new Dimension(20, 20));
         removeDataLineButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {    
               removeDataLineButtonPressed();
            }
         });
      }
      return removeDataLineButton;
   }
   
   private void removeDataLineButtonPressed() {
      // Unlike adding, removal deletes from the database at once rather than waiting for Save.
      int loc = getDataLineList().getSelectedIndex();
      String dataLineCurrentValue = 
                          (String)getDataLineList().getSelectedValue();
      try {
         if (loc > -1) {
            // The list entry is removed before the database delete, so if the delete fails the
            // line is gone from the list but still stored.
            dataLineListModel.remove(loc);
         } 
         narsModel.deleteDataLine(getClliToUpdateNARS(),dataLineCurrentValue);
      }
      catch (MalformedURLException mue) {
         JOptionPane.showMessageDialog(getContentPane(),
                                       "Unable to query Datasource\n" +
                                       "Invalid URL", "Error!",
                                       JOptionPane.ERROR_MESSAGE);
      }
      catch (IOException ioe) {
         JOptionPane.showMessageDialog(getContentPane(),
                                       "Unable to query Datasource\n" +
                                       "Unable to connect to server",
                                       "Error!",
                                       JOptionPane.ERROR_MESSAGE);
      }
      catch (NullPointerException npe) {
         JOptionPane.showMessageDialog(getContentPane(),
                                       "CLLI does not exist in Database",
                                       "Alert!",
                                       JOptionPane.WARNING_MESSAGE);
      }
        
   }
   
   private JPanel getAddContactPanel() {
      if (addContactPanel == null) {
         // Row 0 holds the labels (Number in column 0, Name in 1, Type in 3) and row 1 the
         // matching fields, followed by the add button in column 4 and the remove button in column
         // 5. Column 2 has a name field but no label.
         GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
         gridBagConstraints34.gridx = 3;
         gridBagConstraints34.anchor = GridBagConstraints.WEST;
         gridBagConstraints34.insets = new Insets(0, 3, 0, 0);
         gridBagConstraints34.gridy = 0;
         addContactTypeLabel = new JLabel();
         addContactTypeLabel.setText("Add Type:");
         GridBagConstraints gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.anchor = GridBagConstraints.WEST;
         gridBagConstraints.insets = new Insets(0, 3, 0, 0);
         gridBagConstraints.gridy = 0;
         addContactNumberLabel = new JLabel();
         addContactNumberLabel.setText("Add Number:");
         GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 1;
         gridBagConstraints1.anchor = GridBagConstraints.WEST;
         gridBagConstraints1.gridy = 0;
         addContactNameLabel = new JLabel();
         addContactNameLabel.setText("Add Name:");
         GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
         gridBagConstraints33.insets = new Insets(5, 3, 5, 0);
         gridBagConstraints33.gridy = 1;
         gridBagConstraints33.gridx = 5;
         GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
         gridBagConstraints31.insets = new Insets(5, 3, 5, 2);
         gridBagConstraints31.gridy = 1;
         gridBagConstraints31.gridx = 4;
         GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
         gridBagConstraints4.fill = GridBagConstraints.BOTH;
         gridBagConstraints4.gridx = 3;
         gridBagConstraints4.gridy = 1;
         gridBagConstraints4.weightx = 1.0D;
         gridBagConstraints4.gridwidth = 1;
         gridBagConstraints4.ipadx = 0;
         gridBagConstraints4.insets = new Insets(5, 3, 5, 2);
         GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
         gridBagConstraints3.fill = GridBagConstraints.BOTH;
         gridBagConstraints3.gridx = 0;
         gridBagConstraints3.gridy = 1;
         gridBagConstraints3.weightx = 1.0D;
         gridBagConstraints3.insets = new Insets(5, 3, 5, 2);
         GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
         gridBagConstraints2.fill = GridBagConstraints.BOTH;
         gridBagConstraints2.gridx = 1;
         gridBagConstraints2.gridy = 1;
         gridBagConstraints2.weightx = 1.0D;
         gridBagConstraints2.insets = new Insets(5, 3, 5, 2);
         addContactPanel = new JPanel();
         addContactPanel.setLayout(new GridBagLayout());
         addContactPanel.add(getAddContactNameTextField(), gridBagConstraints2);
         addContactPanel.add(getAddContactNumberTextField(), gridBagConstraints3);
         addContactPanel.add(getAddContactTypeTextField(), gridBagConstraints4);
         addContactPanel.add(getAddContactButton(), gridBagConstraints31);
         addContactPanel.add(getRemoveContactButton(), gridBagConstraints33);
         addContactPanel.add(addContactNameLabel, gridBagConstraints1);
         addContactPanel.add(addContactNumberLabel, gridBagConstraints);
         addContactPanel.add(addContactTypeLabel, gridBagConstraints34);
      }
      return addContactPanel;
   }

   private JTextField getAddContactNameTextField() {
      if (addContactNameTextField == null) {
         addContactNameTextField = new JTextField();
         // Fixed preferred sizes keep the three fields the same width; their weightx lets them
         // grow when the panel widens.
         addContactNameTextField.setPreferredSize(new Dimension(80, 20));
      }
      return addContactNameTextField;
   }

   private JTextField getAddContactNumberTextField() {
      if (addContactNumberTextField == null) {
         addContactNumberTextField = new JTextField();
         addContactNumberTextField.setPreferredSize(new Dimension(80, 20));
      }
      return addContactNumberTextField;
   }

   private JTextField getAddContactTypeTextField() {
      if (addContactTypeTextField == null) {
         addContactTypeTextField = new JTextField();
         addContactTypeTextField.setPreferredSize(new Dimension(80, 20));
      }
      return addContactTypeTextField;
   }

   private JButton getAddContactButton() {
      if (addContactButton == null) {
         addContactButton = new JButton();
         addContactButton.setPreferredSize(new Dimension(20, 20));
         addContactButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Up16.gif")));
         addContactButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {    
               addContactButtonPressed();
            }
         });
      }
      return addContactButton;
   }

   private void addContactButtonPressed() {
      // The new contact exists only in the table, and in the record's contacts Vector, until Save
      // sends it. Empty fields give empty strings, not nulls.
      Contact contact = new Contact();
      contact.name = getAddContactNameTextField().getText();
      contact.number = getAddContactNumberTextField().getText();
      contact.type = getAddContactTypeTextField().getText();
      narsContactTableModel.addRecord(contact);
      // Clears the three fields after the row is added, ready for the next contact.
      getAddContactNameTextField().setText(null);
      getAddContactNumberTextField().setText(null);
      getAddContactTypeTextField().setText(null);
   }
   
   private JButton getRemoveContactButton() {
      if (removeContactButton == null) {
         removeContactButton = new JButton();
         removeContactButton.setPreferredSize(new Dimension(20, 20));
         removeContactButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Down16.gif")));
         removeContactButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {    
               removeContactButtonPressed();
            }
         });
      }
      return removeContactButton;
   }
   
   private void removeContactButtonPressed() {
      // getSelectedRows can be used as model indexes directly because the contact table has no
      // sorter.
      int[] selectedIndices = contactTable.getSelectedRows();
      // Goes from the highest index down so each removal leaves the remaining lower indexes valid.
      // With rows 1 and 3 selected, row 3 goes first; going upward would delete row 1 and then hit
      // what was row 4.
      for (int i = selectedIndices.length-1; i >=0; i--) {
         // Column 2 is TYPE, the same value saveButtonPressed sends for each contact.
         String line = (String)narsContactTableModel.getValueAt(selectedIndices[i],2);
                       
         try {
            // The database delete comes first and the row is removed only if it did not throw, so
            // rows whose delete failed stay listed.
            narsModel.deleteContact(getClliToUpdateNARS(),line);
            narsContactTableModel.removeRecord(selectedIndices[i]);
         }
         catch (MalformedURLException mue) {
            // Each failed row shows its own dialog and the loop goes on with the next row.
            JOptionPane.showMessageDialog(getContentPane(),
                                          "Unable to query Datasource\n" +
                                          "Invalid URL", "Error!",
                                     JOptionPane.ERROR_MESSAGE);
         }
         catch (IOException ioe) {
            JOptionPane.showMessageDialog(getContentPane(),
                                          "Unable to query Datasource\n" +
                                          "Unable to connect to server",
                                          "Error!",
                                          JOptionPane.ERROR_MESSAGE);
         }
         catch (NullPointerException npe) {
            JOptionPane.showMessageDialog(getContentPane(),
                                          "CLLI does not exist in Database",
                                          "Alert!",
                                          JOptionPane.WARNING_MESSAGE);
         }
      }
   }
   
   private JPanel getAddClliPanel() {
      if (addClliPanel == null) {
         // Places "New CLLI:" with its field, then "New Site Name:" with its field, side by side
         // in one row; both fields stretch to share the extra width.
         GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
         gridBagConstraints24.gridx = 2;
         gridBagConstraints24.gridy = 0;
         addSiteLabel = new JLabel();
         addSiteLabel.setText("New Site Name: ");
         GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
         gridBagConstraints23.gridx = 0;
         gridBagConstraints23.gridy = 0;
         addClliLabel = new JLabel();
         addClliLabel.setText("New CLLI: ");
         GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
         gridBagConstraints22.fill = GridBagConstraints.BOTH;
         gridBagConstraints22.insets = new Insets(5, 3, 5, 0);
         gridBagConstraints22.gridx = 3;
         gridBagConstraints22.weightx = 1.0;
         GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
         gridBagConstraints21.fill = GridBagConstraints.BOTH;
         gridBagConstraints21.insets = new Insets(5, 0, 5, 2);
         gridBagConstraints21.gridx = 1;
         gridBagConstraints21.weightx = 1.0;
         addClliPanel = new JPanel();
         addClliPanel.setLayout(new GridBagLayout());
         addClliPanel.add(getAddClliTextField(), gridBagConstraints21);
         addClliPanel.add(getAddSiteNameTextField(), gridBagConstraints22);
         addClliPanel.add(addClliLabel, gridBagConstraints23);
         addClliPanel.add(addSiteLabel, gridBagConstraints24);
      }
      return addClliPanel;
   }
   
   private JTextField getAddClliTextField() {
      if (addClliTextField == null) {
         // Text here overrides the selected record's CLLI for Save and for both deletes; see
         // getClliToUpdateNARS.
         addClliTextField = new JTextField();
      }
      return addClliTextField;
   }

   private JTextField getAddSiteNameTextField() {
      if (addSiteNameTextField == null) {
         addSiteNameTextField = new JTextField();
      }
      return addSiteNameTextField;
   }
   
   private JToggleButton getAddModifyToggleButton() {
      if (addModifyToggleButton == null) {
         addModifyToggleButton = new JToggleButton();
         addModifyToggleButton.setText("Add/Modify");
         addModifyToggleButton.setToolTipText("Add or modify a record in NARS");
         // VK_UNDEFINED gives the toggle no keyboard mnemonic.
         addModifyToggleButton.setMnemonic(KeyEvent.VK_UNDEFINED);
         addModifyToggleButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
               // Fires on every change of the toggle's selected state, switching the dialog
               // between search mode and edit mode.
               addModifyButtonStateChanged();
            }
         });
         // The new button is already unselected, so this fires no ItemEvent and
         // addModifyButtonStateChanged does not run during construction.
         addModifyToggleButton.setSelected(false);
      }
      return addModifyToggleButton;
   }
      
   private void addModifyButtonStateChanged() {
      boolean show = getAddModifyToggleButton().isSelected();
      // In edit mode the search controls and result table are disabled, so the record being edited
      // cannot change underneath the user.
      getSearchField().setEditable(!show);
      getSearchField().setEnabled(!show);
      getSearchButton().setEnabled(!show);
      getSearchResultTable().setEnabled(!show);
      getProgressBar().setVisible(!show);
      // The New CLLI row appears only in edit mode with no row selected and a result count other
      // than exactly one. With 3 results and none selected it appears; with a single result it
      // stays hidden, because that result's details are already shown. The single & evaluates all
      // three operands but gives the same result as &&.
      getAddClliPanel().setVisible(
            (getSearchResultTable().getSelectedRowCount() == 0 
                & getSearchResultTable().getRowCount() != 1 
                & show));

      // Market, load stat, site key and FCC become editable only when a new CLLI is being entered.
      // BCS level and target are editable whenever edit mode is on.
      getMarketTextField().setEditable(getAddClliPanel().isVisible() & show);
      getMarketTextField().setEnabled(getAddClliPanel().isVisible() & show);
      getLoadStatTextField().setEditable(getAddClliPanel().isVisible() & show);
      getLoadStatTextField().setEnabled(getAddClliPanel().isVisible() & show);
      getBcsLevelTextField().setEditable(show);
      getBcsLevelTextField().setEnabled(show);
      getSiteKeyTextField().setEditable(getAddClliPanel().isVisible() & show);
      getSiteKeyTextField().setEnabled(getAddClliPanel().isVisible() & show);
      getFccReptTextField().setEditable(getAddClliPanel().isVisible() & show);
      getFccReptTextField().setEnabled(getAddClliPanel().isVisible() & show);
      getTargetTextField().setEditable(show);
      getTargetTextField().setEnabled(show);
      // The add/remove rows and the Save button are available only in edit mode and are hidden or
      // disabled again when the toggle is released.
      getAddDataLinePanel().setVisible(show);
      getAddContactPanel().setVisible(show);
      getSaveButton().setEnabled(show);
   }
   
  private JPanel getAddDataLinePanel() {
     if (addDataLinePanel == null) {
        // The label uses RELATIVE placement (gridx and gridy of -1), which puts it first. Row 1
        // holds the stretching text field in column 0, followed by the add button in column 1 and
        // the remove button in column 2.
        GridBagConstraints gridBagConstraints333 = new GridBagConstraints();
        gridBagConstraints333.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints333.gridx = 2;
        gridBagConstraints333.gridy = 1;
        gridBagConstraints333.insets = new Insets(5, 3, 5, 0);
        GridBagConstraints gridBagConstraints311 = new GridBagConstraints();
        gridBagConstraints311.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints311.gridwidth = 1;
        gridBagConstraints311.gridx = 1;
        gridBagConstraints311.gridy = 1;
        gridBagConstraints311.ipadx = 0;
        gridBagConstraints311.insets = new Insets(5, 3, 5, 2);
        GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
        gridBagConstraints31.fill = GridBagConstraints.BOTH;
        gridBagConstraints31.gridx = 0;
        gridBagConstraints31.gridy = 1;
        gridBagConstraints31.weightx = 1.0;
        gridBagConstraints31.weighty = 1.0;
        gridBagConstraints31.insets = new Insets(5, 0, 5, 2);
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        gridBagConstraints13.gridx = -1;
        gridBagConstraints13.gridy = -1;
        gridBagConstraints13.insets = new Insets(3, 0, 0, 0);
        addDataLineLabel = new JLabel();
        addDataLineLabel.setText("Add Data Line:");
        addDataLinePanel = new JPanel();
        addDataLinePanel.setLayout(new GridBagLayout());
        addDataLinePanel.add(addDataLineLabel, gridBagConstraints13);
        addDataLinePanel.add(getAddDataLineTextField(), gridBagConstraints31);
        addDataLinePanel.add(getAddDataLineButton(), gridBagConstraints311);
        addDataLinePanel.add(getRemoveDataLineButton(), gridBagConstraints333);
     }
     return addDataLinePanel;
  }
  
}
