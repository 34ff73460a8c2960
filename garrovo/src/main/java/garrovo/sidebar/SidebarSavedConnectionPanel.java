package garrovo.sidebar;

import garrovo.AddressBook;
import garrovo.AddressBookInvalidException;
import garrovo.BadAddressbookPasswordException;
import garrovo.ClipboardMouseAdapter;
import garrovo.ConnectTableModel;
import garrovo.MainOptions;
import garrovo.PasswordPromptDialog;
import garrovo.TableSorter;
import garrovo.node.NodeManager;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.ListSelectionModel;

/**
 * Sidebar listing the connections of the selected address book, with a name search box, optional
 * filter combo boxes (node type, region, site, site ID, site ID2) and a sortable table. Subclasses
 * decide what a double-clicked selection does through connect().
 */
public abstract class SidebarSavedConnectionPanel extends javax.swing.JPanel {

    private ConnectTableModel connectTableModel;
    private TableSorter sortedConnectTableModel;
    /**
     * True while the filter combo boxes are being built or rebuilt. removeAllItems, addItem and
     * setSelectedItem all fire selectedItemChanged, so applyFilters and filterChanged return early
     * while this is set. Otherwise each step of a rebuild would refilter the table and overwrite
     * the remembered defaults with half-built selections.
     */
    private boolean initializing = true;
    private boolean refreshing = false;
    private boolean recallingColumnOrder = false;
    private int defaultTypeFilter = -1;
    /**
     * Remembered selections, used to restore a filter after its list is rebuilt. An empty string
     * means no filter; filterChanged stores "" whenever an "-- All ..." entry is selected.
     */
    private String defaultSiteFilter = "", defaultRegionFilter = "", defaultNameFilter = "", defaultSiteidFilter = "";
    private String defaultSiteid2Filter = "";
    private AddressBook currentBook = null;
    private boolean badInitialBookPassword = false;

    /**
     * Receives the command built by a double click: "*" followed by the space-separated names of
     * the selected rows.
     */
    public abstract void connect(String command);

    /** Creates new form SidebarSavedConnectionPanel */
    public SidebarSavedConnectionPanel() {

        connectTableModel = new ConnectTableModel();
        connectTableModel.clearSwitchFilters();

        // Saved defaults are read before initComponents so the first build of the filter lists can
        // restore them.
        java.util.prefs.Preferences prefs = MainOptions.prefsNode;
        defaultTypeFilter = prefs.getInt("defaulttypefilter", -1);
        defaultSiteFilter = prefs.get("defaultsitefilter", "");
        defaultSiteidFilter = prefs.get("defaultsiteidfilter", "");
        defaultSiteid2Filter = prefs.get("defaultsiteid2filter", "");
        defaultRegionFilter = prefs.get("defaultregionfilter", "");
        defaultNameFilter = prefs.get("defaultnamefilter", "");

        // initComponents calls getBooks, which selects the default book and loads it with a null
        // event while initializing is still true. A null event means no password prompt is shown,
        // and the filter lists are not rebuilt at that point; they are filled just below.
        initComponents();

        getSites(siteFilterComboBox);
        getSiteIds(siteidFilterComboBox);
        getSiteId2s(siteid2FilterComboBox);
        getRegions(regionFilterComboBox);

        // Filtering is enabled only once every list has been filled.
        initializing = false;

        //Enable the basic text editing ops on the clipboard for Mac and Linux users.
        ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
        nameFilter.addMouseListener(clipboardAdapter);

    }

    /**Recall and apply the user's desired table column ordering
     */
    private void recallColumnOrdering() {

        recallingColumnOrder = true;
        // The saved order is a comma-separated list of model column indexes in display order. With
        // the default "1,0,2,3,4,5", model column 1 moves to view position 0 and model column 0 to
        // position 1.
        StringTokenizer order = new StringTokenizer(MainOptions.getInstance().prefsNode.get("connectcolumnorder", "1,0,2,3,4,5"), ",");
        int columnindex = 0;
        while (order.hasMoreTokens()) {
            
            try {
                // A token that does not parse is skipped without advancing the view position. An
                // index that is too large for the table still uses up a position.
                int col = Integer.parseInt(order.nextToken());
                if(col < jTable2.getColumnCount())
                    jTable2.moveColumn(jTable2.getColumnModel().getColumnIndex(connectTableModel.getColumnName(col)), columnindex);
                columnindex++;
            }
            catch(Exception ex) {}

        }
        recallingColumnOrder = false;
        
    } 

    /*
     * Apply all of the active filters to the table model
     */
    private void applyFilters() {

        // Ignored during list rebuilds; see the initializing field.
        if (initializing) {
            return;
        }
        try {
            connectTableModel.filterSwitches(getFilter(), nameFilter.getText(), siteFilterComboBox.getSelectedItem().toString(), siteidFilterComboBox.getSelectedItem().toString(), siteid2FilterComboBox.getSelectedItem().toString(), regionFilterComboBox.getSelectedItem().toString());
        }
        catch (NullPointerException ex) {
            connectTableModel.filterSwitches(getFilter(), nameFilter.getText());
        }
        connectTableModel.fireTableDataChanged();
        filterChanged();
    }

    /**Remember the current filter settings as the defaults used when the
     * filter lists are rebuilt
     *
     */
    public void filterChanged() {

        if (initializing) {
            return;
        }

        //remember the current filter selections as the defaults
        defaultTypeFilter = getFilter();
        Object temp = siteFilterComboBox.getSelectedItem();

        if (temp != null) {
            defaultSiteFilter = temp.toString();
            if (defaultSiteFilter.startsWith("-- All")) {
                defaultSiteFilter = "";
            }
        }

        temp = siteidFilterComboBox.getSelectedItem();
        if (temp != null) {
            defaultSiteidFilter = temp.toString();
            if (defaultSiteidFilter.startsWith("-- All")) {
                defaultSiteidFilter = "";
            }
        }

        temp = siteid2FilterComboBox.getSelectedItem();
        if (temp != null) {
            defaultSiteid2Filter = temp.toString();
            if (defaultSiteid2Filter.startsWith("-- All")) {
                defaultSiteid2Filter = "";
            }
        }

        temp = regionFilterComboBox.getSelectedItem();
        if (temp != null) {
            defaultRegionFilter = temp.toString();
            if (defaultRegionFilter.startsWith("-- All")) {
                defaultRegionFilter = "";
            }
        }
    }

    /**Get the integer mapping of the currently selected node type filter @see NodeManager.getNodeType
     * This allows the node filtering to be more universal rather than relying on text strings to filter nodes
     *
     * @return the currently selected node type of -1 if no valid filtering node was found (ie. "All Node Types" is selected)
     */
    public int getFilter() {

        if (filterComboBox != null) {
            return NodeManager.getNodeType(filterComboBox.getSelectedItem());
        }
        return -1;
    }

    /**
     * Get the list of address books and populate the combo box with names from the list
     */
    public void getBooks() {

        bookComboBox.removeAllItems();

        // Arrays.asList is backed by the array, so sorting bookList also sorts books. The index
        // used below is therefore the index in the sorted order. AddressBook itself acts as the
        // comparator.
        Object books[] = MainOptions.getInstance().getBooks();

        List bookList = Arrays.asList(books);
        Comparator c = new AddressBook();
        Collections.sort(bookList, c);


        // The book box has no "-- All" header, so index i here is also the combo box index.
        for (int i = 0; i < books.length; i++) {
            bookComboBox.addItem(books[i]);

            //select the book matching the MainOptions default book name
            if (MainOptions.getInstance().defaultBookName != null && ((AddressBook) books[i]).encryptedFilename.compareTo(MainOptions.getInstance().defaultBookName) == 0) {
                bookComboBox.setSelectedIndex(i);
                currentBook = (AddressBook) books[i];

                //update filter lists
                bookComboBoxActionPerformed(null);
            }
        }

        //if no book matched the default then use the first address book
        if (currentBook == null && books.length > 0) {
            currentBook = (AddressBook) books[0];
        }
    }

    /**Re-discover the node types that are present in the currently selected
     * node information list and refresh the filter combo box to show only
     * the current types. We also ensure that if the previous selection is still
     * valid then it is still selected when updating the list.
     */
    public void getExistingNodeTypes() {

        if (currentBook == null) {
            return;
        }

        Object currentFilter = filterComboBox.getSelectedItem();

        //check to make sure that if there was a previous default filter
        //but the currentFilter is null or an "All Node Types" type then lets use
        //the default filter instead of breaking for no reason
        if (defaultTypeFilter != -1 && (currentFilter == null || currentFilter.equals("-- All Node Types --"))) {
            currentFilter = NodeManager.getLongNodeTypeString(defaultTypeFilter, 0);
        }

        //grab the current list of all existing node types
        filterComboBox.removeAllItems();
        filterComboBox.addItem("-- All Node Types --");
        String types[] = currentBook.getExistingNodeTypes();

        for (int i = 0; i < types.length; i++) {
            filterComboBox.addItem(types[i]);

            //if the current selection is still valid then select it
            try {
                if (types[i].equals(currentFilter)) {
                    // The offset of 1 skips the "-- All Node Types --" entry at index 0.
                    filterComboBox.setSelectedIndex(i + 1);
                }
            }
            catch (NullPointerException npe) {
                //a node type entry may be null
            }
        }

        //ensure the combo box knows it has changed size
        filterComboBox.revalidate();

        //ensure the filters are properly added or removed based on the empty state of the filter lists
        addRemoveFilterComponent(filterComboBox, (types.length > 0));
    }

    /**
     * Shows a filter box only if the toggle is pressed and show is true. The toggle itself stays
     * visible while any filter box has more than its header entry.
     */
    private void addRemoveFilterComponent(java.awt.Component c, boolean show) {

        c.setVisible(filterToggleButton.isSelected() && show);

        filterToggleButton.setVisible(filterComboBox.getItemCount() > 1 || siteFilterComboBox.getItemCount() > 1 || siteidFilterComboBox.getItemCount() > 1 || siteid2FilterComboBox.getItemCount() > 1 || regionFilterComboBox.getItemCount() > 1);

    }

    /**
     * The flag blocks table refiltering during the five rebuilds; the caller refilters once
     * afterwards.
     */
    private void updateFiltersFromBook() {

        initializing = true;

        //initialize the filter combo boxes from the currentBook values
        getExistingNodeTypes();
        getSites(siteFilterComboBox);
        getSiteIds(siteidFilterComboBox);
        getSiteId2s(siteid2FilterComboBox);
        getRegions(regionFilterComboBox);


        initializing = false;
        
    }

    /**
     * Collect the site information as well as preserving the current selection
     * if the current selection is still valid with the current site list.  If
     * not valid, revert to the first item in the list which is "-- All Sites --"
     */
    public void getSites(JComboBox box) {

        if (currentBook == null) {
            return;
        }

        Object currentSite = box.getSelectedItem();
        //check to make sure that if there was a previous default filter
        //but the currentSite is null or an "-- All Sites --" type then lets use
        //the default filter instead of breaking for no reason
        if (box == siteFilterComboBox && defaultSiteFilter.length() > 0 && (currentSite == null || currentSite.equals("-- All Sites --"))) {
            currentSite = defaultSiteFilter;
        }

        box.removeAllItems();

        if (box == siteFilterComboBox) {
            box.addItem("-- All Sites --");
        }
        String[] sites = currentBook.getSites();
        boolean found = false;

        for (int i = 0; i < sites.length; i++) {
            box.addItem(sites[i]);

            try {

                if (sites[i].equals(currentSite)) {
                    box.setSelectedItem(currentSite);
                    found = true;
                }
            }
            catch (NullPointerException npe) {
                //a site entry may be null
            }
        }

        // Index 0 is the header entry, so an unmatched selection resets to "all sites".
        if (!found) {
            if (box == siteFilterComboBox) {
                box.setSelectedIndex(0);
            }
            else
                box.setSelectedItem(null);
        }

        box.revalidate();

        if (box == siteFilterComboBox) {
            addRemoveFilterComponent(siteFilterComboBox, (sites.length > 0));
            // Column order is reapplied after each rebuild of a filter list.
            recallColumnOrdering();
        }
    }

    /**
     * Collect the site id information as well as preserving the current selection
     * if the current selection is still valid with the current site id list.  If
     * not valid, revert to the first item in the list which is "-- All SiteIDs --"
     */
    public void getSiteIds(JComboBox box) {

        if (currentBook == null) {
            return;
        }

        Object currentSiteId = box.getSelectedItem();
        //check to make sure that if there was a previous default filter
        //but the currentSiteId is null or an "-- All SiteIDs --" type then lets use
        //the default filter instead of breaking for no reason
        if (box == siteidFilterComboBox && defaultSiteidFilter.length() > 0 && (currentSiteId == null || currentSiteId.equals("-- All SiteIDs --"))) {
            currentSiteId = defaultSiteidFilter;
        }

        box.removeAllItems();

        if (box == siteidFilterComboBox) {
            box.addItem("-- All SiteIDs --");
        }
        String[] siteids = currentBook.getSiteIDs();
        boolean found = false;

        for (int i = 0; i < siteids.length; i++) {
            box.addItem(siteids[i]);

            try {

                if (siteids[i].equals(currentSiteId)) {
                    box.setSelectedItem(currentSiteId);
                    found = true;
                }
            }
            catch (NullPointerException npe) {
                //a site id entry may be null
            }

        }

        if (!found) {
            if (box == siteidFilterComboBox) {
                box.setSelectedIndex(0);
            }
            else
                box.setSelectedItem(null);
        }

        box.revalidate();

        if (box == siteidFilterComboBox) {
            addRemoveFilterComponent(siteidFilterComboBox, (siteids.length > 0));
            recallColumnOrdering();
        }

    }

    /**
     * Collect the site id2 information as well as preserving the current selection
     * if the current selection is still valid with the current site id2 list.  If
     * not valid, revert to the first item in the list which is the "-- All ... --" entry
     * built from the site id2 label
     */
    public void getSiteId2s(JComboBox box) {

        if (currentBook == null) {
            return;
        }

        Object currentSiteId2 = box.getSelectedItem();
        //check to make sure that if there was a previous default filter
        //but the currentSiteId2 is null or the "-- All ... --" entry then lets use
        //the default filter instead of breaking for no reason

        if (box == siteid2FilterComboBox && defaultSiteid2Filter.length() > 0 && (currentSiteId2 == null || currentSiteId2.equals("-- All " + connectTableModel.siteid2label + "s --"))) {
            currentSiteId2 = defaultSiteid2Filter;
        }

        box.removeAllItems();

        if (box == siteid2FilterComboBox) {
            box.addItem("-- All " + connectTableModel.siteid2label + "s --");
        }

        String[] siteid2s = currentBook.getSiteID2s();
        boolean found = false;

        for (int i = 0; i < siteid2s.length; i++) {
            box.addItem(siteid2s[i]);

            try {

                if (siteid2s[i].equals(currentSiteId2)) {
                    box.setSelectedItem(currentSiteId2);
                    found = true;
                }
            }
            catch (NullPointerException npe) {
                //a site id2 entry may be null
            }

        }

        if (!found) {
            if (box == siteid2FilterComboBox) {
                box.setSelectedIndex(0);
            }
            else
                box.setSelectedItem(null);
        }

        box.revalidate();

        if (box == siteid2FilterComboBox) {
            addRemoveFilterComponent(siteid2FilterComboBox, (siteid2s.length > 0));
            recallColumnOrdering();
        }

    }

    /**
     * Collect the region information as well as preserving the current selection
     * if the current selection is still valid with the current region list.  If
     * not valid, revert to the first item in the list which is "-- All Regions --"
     */
    public void getRegions(JComboBox box) {

        if (currentBook == null) {
            return;
        }

        Object currentRegion = box.getSelectedItem();
        //check to make sure that if there was a previous default filter
        //but the currentRegion is null or an "-- All Regions --" type then lets use
        //the default filter instead of breaking for no reason
        if (box == regionFilterComboBox && defaultRegionFilter.length() > 0 && (currentRegion == null || currentRegion.equals("-- All Regions --"))) {
            currentRegion = defaultRegionFilter;
        }

        box.removeAllItems();

        if (box == regionFilterComboBox) {
            box.addItem("-- All Regions --");
        }

        String[] regions = currentBook.getRegions();
        boolean found = false;

        for (int i = 0; i < regions.length; i++) {
            box.addItem(regions[i]);

            try {
                if (regions[i].equals(currentRegion)) {
                    box.setSelectedItem(currentRegion);
                    found = true;
                }
            }
            catch (NullPointerException npe) {
                //a region entry may be null
            }
        }

        if (!found) {
            if (box == regionFilterComboBox) {
                box.setSelectedIndex(0);
            }
            else
                box.setSelectedItem(null);
        }

        box.revalidate();

        if (box == regionFilterComboBox) {
            addRemoveFilterComponent(regionFilterComboBox, (regions.length > 0));
            recallColumnOrdering();
        }
    }

  // Variables declaration - do not modify
  private javax.swing.JComboBox bookComboBox;
  private javax.swing.JComboBox filterComboBox;
  private javax.swing.JToggleButton filterToggleButton;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel221;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JTable jTable2;
  private javax.swing.JTextField nameFilter;
  private javax.swing.JComboBox regionFilterComboBox;
  private javax.swing.JComboBox siteFilterComboBox;
  private javax.swing.JComboBox siteid2FilterComboBox;
  private javax.swing.JComboBox siteidFilterComboBox;
  // End of variables declaration

    private void initComponents()
    {
        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        nameFilter = new javax.swing.JTextField();
        filterToggleButton = new javax.swing.JToggleButton();
        jPanel221 = new javax.swing.JPanel();
        bookComboBox = new javax.swing.JComboBox();
        // Selecting a node type filters by type and name only; region and site selections are not
        // reapplied here.
        filterComboBox = new javax.swing.JComboBox()
        {

            @Override
            protected void selectedItemChanged()
            {
                connectTableModel.filterSwitches(getFilter(), nameFilter.getText());
                connectTableModel.fireTableDataChanged();

                filterChanged();
            }

        };
        regionFilterComboBox = new javax.swing.JComboBox()
        {

            @Override
            protected void selectedItemChanged()
            {
                applyFilters();
            }

        };
        siteFilterComboBox = new javax.swing.JComboBox()
        {

            @Override
            protected void selectedItemChanged()
            {
                applyFilters();
            }

        };
        siteidFilterComboBox = new javax.swing.JComboBox()
        {

            @Override
            protected void selectedItemChanged()
            {
                applyFilters();
            }

        };
        siteid2FilterComboBox = new javax.swing.JComboBox()
        {

            @Override
            protected void selectedItemChanged()
            {
                applyFilters();
            }

        };
        jScrollPane2 = new javax.swing.JScrollPane();

        {
            jScrollPane2.getViewport().setBackground(Color.white);
        }
        jTable2 = new javax.swing.JTable();

        setBackground(new java.awt.Color(255, 255, 255));

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jPanel2.setOpaque(false);
        jPanel1.setOpaque(false);
        jPanel1.setLayout(new java.awt.BorderLayout(2, 0));

        jLabel1.setText("Find:");
        jPanel1.add(jLabel1, java.awt.BorderLayout.WEST);

        nameFilter.setMinimumSize(new java.awt.Dimension(20, 20));
        nameFilter.setPreferredSize(new java.awt.Dimension(100, 20));
        nameFilter.addCaretListener(new javax.swing.event.CaretListener()
        {

            public void caretUpdate(javax.swing.event.CaretEvent evt)
            {
                nameFilterCaretUpdate(evt);
            }

        })
        ;
        nameFilter.addKeyListener(new java.awt.event.KeyAdapter()
        {

            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                nameFilterKeyPressed(evt);
            }

        })
        ;
        jPanel1.add(nameFilter, java.awt.BorderLayout.CENTER);

        filterToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/ExpandDown16.gif")));
        filterToggleButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        filterToggleButton.setRequestFocusEnabled(false);
        filterToggleButton.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                filterToggleButtonActionPerformed(evt);
            }

        })
        ;
        jPanel1.add(filterToggleButton, java.awt.BorderLayout.EAST);

        jPanel221.setOpaque(false);
        jPanel221.setLayout(new java.awt.BorderLayout());

        bookComboBox.setMaximumRowCount(10);
        bookComboBox.setPreferredSize(new java.awt.Dimension(31, 20));
        bookComboBox.setRequestFocusEnabled(false);
        // Runs before the action listener is attached, so selecting the default book inside
        // getBooks calls the handler directly rather than through an event.
        getBooks();

        bookComboBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                bookComboBoxActionPerformed(evt);
            }

        })
        ;
        jPanel221.add(bookComboBox, java.awt.BorderLayout.CENTER);

        filterComboBox.setPreferredSize(new java.awt.Dimension(31, 20));
        filterComboBox.setRequestFocusEnabled(false);
        // Needs currentBook, which getBooks has just set.
        getExistingNodeTypes();

        regionFilterComboBox.setPreferredSize(new java.awt.Dimension(31, 20));
        regionFilterComboBox.setRequestFocusEnabled(false);
        siteFilterComboBox.setPreferredSize(new java.awt.Dimension(31, 20));
        siteFilterComboBox.setRequestFocusEnabled(false);
        siteidFilterComboBox.setPreferredSize(new java.awt.Dimension(31, 20));
        siteidFilterComboBox.setRequestFocusEnabled(false);
        siteid2FilterComboBox.setPreferredSize(new java.awt.Dimension(31, 20));
        siteid2FilterComboBox.setRequestFocusEnabled(false);

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 195, Short.MAX_VALUE)
            .addComponent(jPanel221, javax.swing.GroupLayout.DEFAULT_SIZE, 195, Short.MAX_VALUE)
            .addComponent(filterComboBox, 0, 195, Short.MAX_VALUE)
            .addComponent(regionFilterComboBox, 0, 195, Short.MAX_VALUE)
            .addComponent(siteFilterComboBox, 0, 195, Short.MAX_VALUE)
            .addComponent(siteidFilterComboBox, 0, 195, Short.MAX_VALUE)
            .addComponent(siteid2FilterComboBox, 0, 195, Short.MAX_VALUE)
        );

        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jPanel221, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(filterComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(regionFilterComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(siteFilterComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(siteidFilterComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(siteid2FilterComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        jScrollPane2.setPreferredSize(new java.awt.Dimension(50, 200));
        // The sorter sits between the table and the model, so view rows must be mapped with
        // modelIndex before indexing connectTableModel.
        jTable2.setModel(sortedConnectTableModel = new TableSorter(connectTableModel, jTable2.getTableHeader()));
        jTable2.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_LAST_COLUMN);
        jTable2.setIntercellSpacing(new java.awt.Dimension(0, 1));
        jTable2.setRequestFocusEnabled(false);
        jTable2.setShowHorizontalLines(false);
        jTable2.addMouseListener(new java.awt.event.MouseAdapter()
        {

            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                jTable2MouseClicked(evt);
            }

        })
        ;
        jScrollPane2.setViewportView(jTable2);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE))
        );

    }//GEN-END:initComponents

    private void nameFilterCaretUpdate(javax.swing.event.CaretEvent evt) //GEN-FIRST:event_nameFilterCaretUpdate
    {//GEN-HEADEREND:event_nameFilterCaretUpdate
        // Filters by type and name only; combo box selections are not reapplied while typing.
        connectTableModel.filterSwitches(getFilter(), nameFilter.getText());
    }//GEN-LAST:event_nameFilterCaretUpdate

    /**
     * Lets the arrow and Page Up keys move the table selection while focus stays in the search
     * box. The row is clamped to 0..rowCount-1; Page Up keeps the current row, or selects row 0 if
     * none is selected.
     */
    private void nameFilterKeyPressed(java.awt.event.KeyEvent evt) //GEN-FIRST:event_nameFilterKeyPressed
    {//GEN-HEADEREND:event_nameFilterKeyPressed
        int rowCount = jTable2.getRowCount();
        if (rowCount > 0) {
            int selectedRow;

            switch (evt.getKeyCode()) {
                case java.awt.event.KeyEvent.VK_PAGE_UP:

                    selectedRow = jTable2.getSelectedRow();
                    if (selectedRow < 0)
                        selectedRow = 0;
                    jTable2.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                    jTable2.scrollRectToVisible(jTable2.getCellRect(selectedRow, 0, true));

                    break;
                case java.awt.event.KeyEvent.VK_UP:

                    selectedRow = jTable2.getSelectedRow() - 1;
                    if (selectedRow < 0)
                        selectedRow = 0;
                    jTable2.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                    jTable2.scrollRectToVisible(jTable2.getCellRect(selectedRow, 0, true));

                    break;
                case java.awt.event.KeyEvent.VK_DOWN:

                    selectedRow = jTable2.getSelectedRow() + 1;
                    if (selectedRow >= rowCount)
                        selectedRow = rowCount - 1;
                    jTable2.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                    jTable2.scrollRectToVisible(jTable2.getCellRect(selectedRow, 0, true));

                    break;
                default:
                    break;
            }
        }
    }//GEN-LAST:event_nameFilterKeyPressed

    private void bookComboBoxActionPerformed(java.awt.event.ActionEvent evt) //GEN-FIRST:event_bookComboBoxActionPerformed
    {//GEN-HEADEREND:event_bookComboBoxActionPerformed
        // Skipped while refreshing is set, so changes to the box's contents are not treated as a
        // book switch.
        if (refreshing)
        return;

        AddressBook book = (AddressBook)bookComboBox.getSelectedItem();
        if(book == null) return;
        // Unsaved changes in the outgoing book are saved before switching, but only if that book
        // was loaded.
        if (currentBook != book && currentBook.changed && currentBook.loaded) {
            currentBook.save();
            currentBook.changed = false;
        }
        currentBook = book;
        MainOptions.getInstance().setDefaultBook(currentBook);

        // Books with both remote configuration and auto upload enabled are refreshed from the
        // remote copy and saved when selected. Any failure is ignored and the local copy is kept.
        if (currentBook.autoUploadEnabled && currentBook.loaded && currentBook.remoteConfigEnabled) {

            try {
                currentBook.download(MainOptions.prefsUser, MainOptions.prefsPassword);
                currentBook.save();
            }
            catch (Exception ex) {
            }
        }

        boolean canceled = false;
        // Retries the load until it succeeds or is given up. A bad password either prompts for a
        // new one or gives up; an invalid book gives up immediately.
        while(!currentBook.loaded && !canceled) {
            try {
                currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);

                // A remotely configured book is marked changed right after loading, so it is saved
                // when the user switches away.
                if(currentBook.loaded && currentBook.remoteConfigEnabled)
                    currentBook.changed = true;

            }
            catch (BadAddressbookPasswordException ex) {

                // Prompting happens only for a real user selection. During startup (null event)
                // the failure is recorded in badInitialBookPassword instead.
                if (evt != null) {
                    PasswordPromptDialog ppd = new PasswordPromptDialog((java.awt.Frame)(javax.swing.SwingUtilities.getWindowAncestor(this)), true, "The password for the \"" + currentBook + "\" address book is not known");
                    // The dialog is pre-filled with the stored password unless it equals
                    // AddressBook.staticpassword.
                    if(currentBook.encryptionPassword != null && !new String(currentBook.encryptionPassword).equals(new String(AddressBook.staticpassword)))
                        ppd.setPassword(currentBook.encryptionPassword);
                    ppd.show();
                    if (ppd.wasCanceled())
                        canceled = true;
                    else if(ppd.getPassword() == null)
                        canceled = true;
                    else
                        currentBook.setStoredPassword(ppd.getPassword(), MainOptions.prefsUser, MainOptions.prefsPassword);
                }
                else {
                    canceled = true;
                    badInitialBookPassword = true;
                }

            }

            catch (AddressBookInvalidException ex) {
                canceled = true;

            }
        }

        // During startup the constructor fills the lists itself once initComponents returns.
        if(!initializing) {
            updateFiltersFromBook();
        }

        //refresh the table data with the nodes of the selected book
        connectTableModel.setNodeList(currentBook.nodeInformation);
        applyFilters();
        
    }//GEN-LAST:event_bookComboBoxActionPerformed

    private void jTable2MouseClicked(java.awt.event.MouseEvent e) //GEN-FIRST:event_jTable2MouseClicked
    {//GEN-HEADEREND:event_jTable2MouseClicked
        // A double click connects to every selected row in one command. For example, selecting
        // rows named a and b gives "* a b".
        if (e.getClickCount() == 2) {
            ListSelectionModel listSelection = jTable2.getSelectionModel();

            if (listSelection.isSelectionEmpty())
                return;

            String tempCommand = "*";

            int minIndex = listSelection.getMinSelectionIndex();
            int maxIndex = listSelection.getMaxSelectionIndex();

            for (int scanIndex = minIndex; scanIndex <= maxIndex; scanIndex++) {
                if (listSelection.isSelectedIndex(scanIndex)) {

                    //if the label is not unique in the address book we need to use the full name reference
                    // which includes the site information
                    if (!currentBook.isNameDuplicated(connectTableModel.getSwitch(sortedConnectTableModel.modelIndex(scanIndex)).name)) {
                        tempCommand += " " + connectTableModel.getSwitch(sortedConnectTableModel.modelIndex(scanIndex)).name;
                    }
                    else {
                        tempCommand += " " + connectTableModel.getSwitch(sortedConnectTableModel.modelIndex(scanIndex)).getFullName();
                    }
                }
            }

            connect(tempCommand);
        }
    }//GEN-LAST:event_jTable2MouseClicked

    /**
     * When expanded, shows only the filter boxes that have entries beyond their header.
     */
    private void filterToggleButtonActionPerformed(java.awt.event.ActionEvent evt) //GEN-FIRST:event_filterToggleButtonActionPerformed
    {//GEN-HEADEREND:event_filterToggleButtonActionPerformed
        filterComboBox.setVisible(filterToggleButton.isSelected() && (filterComboBox.getItemCount() > 1));
        siteFilterComboBox.setVisible(filterToggleButton.isSelected() && (siteFilterComboBox.getItemCount() > 1));
        siteidFilterComboBox.setVisible(filterToggleButton.isSelected() && (siteidFilterComboBox.getItemCount() > 1));
        siteid2FilterComboBox.setVisible(filterToggleButton.isSelected() && (siteid2FilterComboBox.getItemCount() > 1));
        regionFilterComboBox.setVisible(filterToggleButton.isSelected() && (regionFilterComboBox.getItemCount() > 1));
    }//GEN-LAST:event_filterToggleButtonActionPerformed
}
