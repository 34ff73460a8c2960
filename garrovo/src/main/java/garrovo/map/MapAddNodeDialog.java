/*
 * Shows two filtered tables of nodes, those not on the map and those on it, and lets the user move
 * nodes between them with the add, remove, add-all and remove-all buttons or with a double click.
 * Every edit goes to a private copy of the caller's visible-node Vector. Only Apply Changes clears
 * the caller's Vector and refills it from that copy; Cancel and closing the window leave it as it
 * was, and Cancel also sets the public cancelled flag. The name field and the type combo box
 * filter both tables together. After each change the count labels and the enabled state of the
 * buttons are recomputed.
 */
package garrovo.map;

import garrovo.ConnectTableModel;
import garrovo.MainFrame;
import garrovo.node.NodeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** List dialog for the nodes on the map. Allows to quickly add nodes from the network
 * to the map
 */
public class MapAddNodeDialog extends javax.swing.JDialog
{
	/**
	 * Model for the left table; the constructor gives it onmapNodes as its exclude filter, so
	 * nodes on the map do not appear in it.
	 */
	public ConnectTableModel availTableModel = null;
	/**
	 * Model for the right table, built over the working copy onmapNodes.
	 */
	public ConnectTableModel onmapTableModel = null;
	/**
	 * The caller's own Vector, written only in applyButtonActionPerformed.
	 */
	private Vector appliedNodes = null;
	/**
	 * Working copy that the dialog edits, so every change can be dropped when the user cancels.
	 */
	private Vector onmapNodes = null;
	/**
	 * Set to true only by the Cancel button; Apply and closing the window leave it false.
	 */
	public boolean cancelled = false;
	private NodeManager nodeManager = null;

	/* Constructor. Sets up the table models for the nodes not shown and shown on the map,
	 * and initializes all the GUI components 
	 */
	public MapAddNodeDialog( MainFrame parent, Vector nodeInformation, Vector visibleNodes, boolean modal )
	{
		super( parent, modal );

		// Must be assigned before initComponents, which asks it for the type names listed in the
		// filter combo box.
		nodeManager = parent.controller.nodeManager;
		appliedNodes = visibleNodes;
		// A new Vector with the same elements, so adding or removing rows leaves the caller's list
		// alone until Apply.
		onmapNodes = new Vector( visibleNodes );

		availTableModel = new ConnectTableModel( nodeInformation );
		onmapTableModel = new ConnectTableModel( onmapNodes );
		availTableModel.clearSwitchFilters();
		onmapTableModel.clearSwitchFilters();
		/* Do not show shown on map items */
		availTableModel.setExcludeFilter( onmapNodes );

		// initComponents hands both table models to the tables, so the models must exist before it
		// runs.
		initComponents();

		// Passing null drops the fixed sizes set in initComponents, so each table sizes itself
		// from its rows inside its scroll pane.
		availTable.setMinimumSize( null );
		availTable.setPreferredSize( null );
		availTable.setMaximumSize( null );
		onmapTable.setMinimumSize( null );
		onmapTable.setPreferredSize( null );
		onmapTable.setMaximumSize( null );

		setLabels();

		// keep the Type column narrow
		availTable.getColumn( "Type" ).setPreferredWidth( 50 ); 
		onmapTable.getColumn( "Type" ).setPreferredWidth( 50 ); 

		// Called with null so that only the button states are set; no double-click action runs.
		onmapTableMouseClicked( null );
		availTableMouseClicked( null );

		// Pressing Enter in the dialog fires Apply Changes.
		this.getRootPane().setDefaultButton( applyButton );
	}

	/**
	 * Maps the selected combo box entry to a node type through NodeManager, or returns -1 while
	 * the combo box has not been created.
	 */
	public int getFilter()
	{
		if ( filterComboBox != null )
			return NodeManager.getNodeType( filterComboBox.getSelectedItem() );
		else
			return -1;
	}

	/** Set labels as the number of items shown right now */
	public void setLabels()
	{
		// Shown rows out of all rows, for example "3 of 10" when the filters hide 7 of 10 nodes.
		availLabel.setText( availTableModel.getRowCount() + " of " +
			availTableModel.getUnfilteredRowCount() );

		onmapLabel.setText( onmapTableModel.getRowCount() + " of " +
			onmapTableModel.getUnfilteredRowCount() );
	}

	/* This method is called from within the constructor to
	 * initialize the form */
	private void initComponents()
	{
		borderLayout1 = new BorderLayout();
		jPanel6 = new JPanel();
		jPanel2 = new JPanel();
		jPanel23 = new JPanel();
		jLabel3 = new JLabel();
		nameFilter = new JTextField();
		jPanel22 = new JPanel();
		jLabel1 = new JLabel();
		// Overrides the combo box's selection hook so that each type change filters both tables
		// again with the current name text, tells both tables their data changed and updates the
		// counts.
		filterComboBox = new JComboBox() {
			protected void selectedItemChanged() {
				availTableModel.filterSwitches( getFilter(), nameFilter.getText() );
				onmapTableModel.filterSwitches( getFilter(), nameFilter.getText() );
				availTableModel.fireTableDataChanged();
				onmapTableModel.fireTableDataChanged();
				setLabels();
			}
		};
		jPanel7 = new JPanel();
		applyButton = new JButton();
		cancelButton = new JButton();
		jPanel12 = new JPanel();
		jPanel11 = new JPanel();
		jPanel1 = new JPanel();
		jScrollPane2 = new JScrollPane();
		jScrollPane2.getViewport().setBackground( Color.white );
		availTable = new JTable();
		jLabel2 = new JLabel();
		jPanel9 = new JPanel();
		addAllButton = new JButton();
		availLabel = new JLabel();
		jPanel5 = new JPanel();
		jPanel3 = new JPanel();
		jPanel4 = new JPanel();
		addButton = new JButton();
		jPanel41 = new JPanel();
		removeButton = new JButton();
		jPanel8 = new JPanel();
		jScrollPane21 = new JScrollPane();
		jScrollPane21.getViewport().setBackground( Color.white );
		onmapTable = new JTable();
		jLabel4 = new JLabel();
		jPanel10 = new JPanel();
		removeAllButton = new JButton();
		onmapLabel = new JLabel();
		getContentPane().setLayout( new BorderLayout( 5, 0 ) );

		setTitle( "Add Map Nodes..." );
		setFont( new Font( "SansSerif", Font.PLAIN, 12 ) );
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent evt ) {
				closeDialog( evt );
			}
		});

		jPanel6.setLayout( new FlowLayout( FlowLayout.CENTER, 5, 0 ) );

		jPanel2.setLayout( new GridLayout( 2, 1 ) );

		jPanel23.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );

		jLabel3.setFont( new Font( "SansSerif", Font.BOLD, 11 ) );
		jLabel3.setForeground( new Color( 1, 0, 0 ) );
		jLabel3.setText( "Name:" );
		jPanel23.add( jLabel3 );

		nameFilter.setMinimumSize( new Dimension( 100, 20 ) );
		nameFilter.setPreferredSize( new Dimension( 100, 24 ) );
		// The caret moves on each typed or deleted character, so the name filter is applied again
		// as the user types.
		nameFilter.addCaretListener( new CaretListener() {
			public void caretUpdate( CaretEvent evt ) {
				nameFilterCaretUpdate( evt );
			}
		});
		jPanel23.add( nameFilter );

		jPanel2.add( jPanel23 );

		jPanel22.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );

		jLabel1.setFont( new Font( "SansSerif", Font.BOLD, 11 ) );
		jLabel1.setForeground( new Color( 1, 0, 0 ) );
		jLabel1.setText( "Type:" );
		jLabel1.setPreferredSize( new Dimension( 34, 15 ) );
		jPanel22.add( jLabel1 );

		filterComboBox.setFont( new Font( "SansSerif", 0, 11 ) );
		filterComboBox.setMaximumRowCount( 15 );
		filterComboBox.setRequestFocusEnabled( false );
		// Listed before the specific types; getNodeTypeStrings is passed false so that it returns
		// no all-nodes entry of its own.
		filterComboBox.addItem( "All Node Types" );
		Object[] nodeTypes = nodeManager.getNodeTypeStrings( false /*no all nodes*/);
		for ( int i = 0; i < nodeTypes.length; i++ ) {
			filterComboBox.addItem( nodeTypes[i] );
		}

		jPanel22.add( filterComboBox );

		jPanel2.add( jPanel22 );

		jPanel6.add( jPanel2 );

		getContentPane().add( jPanel6, BorderLayout.NORTH );

		applyButton.setText( "Apply Changes" );
		applyButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				applyButtonActionPerformed( evt );
			}
		});

		jPanel7.add( applyButton );

		cancelButton.setText( "Cancel" );
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				cancelButtonActionPerformed( evt );
			}
		});

		jPanel7.add( cancelButton );

		getContentPane().add( jPanel7, BorderLayout.SOUTH );

		jPanel12.setLayout( new BorderLayout() );

		jPanel12.setBorder( new EmptyBorder( new Insets( 5, 5, 5, 5 ) ) );
		jPanel11.setLayout( new GridLayout( 1, 2 ) );

		jPanel11.setBackground( Color.gray );
		jPanel11.setBorder( new CompoundBorder( new BevelBorder( BevelBorder.RAISED ), new EmptyBorder( new Insets( 5, 5, 5, 5 ) ) ) );
		jPanel1.setLayout( new BorderLayout( 0, 2 ) );

		jPanel1.setOpaque( false );
		jScrollPane2.setPreferredSize( new Dimension( 150, 200 ) );
		availTable.setFont( new Font( "SansSerif", 0, 11 ) );
		availTable.setModel( availTableModel );
		availTable.setMaximumSize( new Dimension( 200, 200 ) );
		availTable.setMinimumSize( new Dimension( 100, 100 ) );
		availTable.setPreferredScrollableViewportSize( new Dimension( 200, 300 ) );
		availTable.setPreferredSize( new Dimension( 80, 100 ) );
		availTable.setShowHorizontalLines( false );
		availTable.setShowVerticalLines( false );
		availTable.addMouseListener( new MouseAdapter() {
			public void mouseReleased( MouseEvent evt ) {
				availTableMouseReleased( evt );
			}

			public void mouseClicked( MouseEvent evt ) {
				availTableMouseClicked( evt );
			}
		});

		jScrollPane2.setViewportView( availTable );

		jPanel1.add( jScrollPane2, BorderLayout.CENTER );

		jLabel2.setForeground( Color.white );
		jLabel2.setHorizontalAlignment( SwingConstants.CENTER );
		jLabel2.setText( "Not Shown on Map" );
		jPanel1.add( jLabel2, BorderLayout.NORTH );

		jPanel9.setLayout( new BorderLayout() );

		jPanel9.setOpaque( false );
		addAllButton.setIcon( new ImageIcon( this.getClass().getResource( "/garrovo/images/expandright.gif" ) ) );
		addAllButton.setText( "Add All" );
		addAllButton.setHorizontalTextPosition( SwingConstants.LEFT );
		addAllButton.setMargin( new Insets( 0, 2, 0, 2 ) );
		addAllButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				addAllButtonActionPerformed( evt );
			}
		});

		jPanel9.add( addAllButton, BorderLayout.EAST );

		availLabel.setFont( new Font( "Dialog", 0, 12 ) );
		availLabel.setForeground( Color.white );
		availLabel.setText( "0 of 0" );
		jPanel9.add( availLabel, BorderLayout.CENTER );

		jPanel1.add( jPanel9, BorderLayout.SOUTH );

		jPanel11.add( jPanel1 );

		jPanel5.setLayout( new BorderLayout() );

		jPanel5.setOpaque( false );
		jPanel3.setLayout( new GridLayout( 2, 0, 0, 5 ) );

		jPanel3.setBorder( new EmptyBorder( new Insets( 1, 5, 1, 5 ) ) );
		jPanel3.setOpaque( false );
		jPanel4.setLayout( new BorderLayout() );

		jPanel4.setOpaque( false );
		addButton.setIcon( new ImageIcon( this.getClass().getResource( "/garrovo/images/expandright.gif" ) ) );
		addButton.setToolTipText( "Add Selected Nodes" );
		addButton.setHorizontalTextPosition( SwingConstants.LEFT );
		addButton.setMargin( new Insets( 0, 0, 0, 0 ) );
		// Add and Remove start disabled; the click handlers enable each one only while its table
		// has a selection.
		addButton.setEnabled( false );
		addButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				addButtonActionPerformed( evt );
			}
		});

		jPanel4.add( addButton, BorderLayout.SOUTH );

		jPanel3.add( jPanel4 );

		jPanel41.setLayout( new BorderLayout() );

		jPanel41.setOpaque( false );
		removeButton.setIcon( new ImageIcon( this.getClass().getResource( "/garrovo/images/expandleft.gif" ) ) );
		removeButton.setToolTipText( "Remove Selected Nodes" );
		removeButton.setMargin( new Insets( 0, 0, 0, 0 ) );
		removeButton.setEnabled( false );
		removeButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				removeButtonActionPerformed( evt );
			}
		});

		jPanel41.add( removeButton, BorderLayout.NORTH );

		jPanel3.add( jPanel41 );

		jPanel5.add( jPanel3, BorderLayout.WEST );

		jPanel8.setLayout( new BorderLayout( 0, 2 ) );

		jPanel8.setOpaque( false );
		jScrollPane21.setPreferredSize( new Dimension( 170, 200 ) );
		onmapTable.setFont( new Font( "SansSerif", 0, 11 ) );
		onmapTable.setModel( onmapTableModel );
		onmapTable.setMaximumSize( new Dimension( 200, 200 ) );
		onmapTable.setMinimumSize( new Dimension( 100, 100 ) );
		onmapTable.setPreferredScrollableViewportSize( new Dimension( 200, 300 ) );
		onmapTable.setPreferredSize( new Dimension( 80, 100 ) );
		onmapTable.setShowHorizontalLines( false );
		onmapTable.setShowVerticalLines( false );
		onmapTable.addMouseListener( new MouseAdapter() {
			public void mouseReleased( MouseEvent evt ) {
				onmapTableMouseReleased( evt );
			}

			public void mouseClicked( MouseEvent evt ) {
				onmapTableMouseClicked( evt );
			}
		});

		jScrollPane21.setViewportView( onmapTable );

		jPanel8.add( jScrollPane21, BorderLayout.CENTER );

		jLabel4.setForeground( Color.white );
		jLabel4.setHorizontalAlignment( SwingConstants.CENTER );
		jLabel4.setText( "Shown On Map" );
		jPanel8.add( jLabel4, BorderLayout.NORTH );

		jPanel10.setLayout( new BorderLayout() );

		jPanel10.setOpaque( false );
		removeAllButton.setIcon( new ImageIcon( this.getClass().getResource( "/garrovo/images/expandleft.gif" ) ) );
		removeAllButton.setText( "Remove All" );
		removeAllButton.setMargin( new Insets( 0, 2, 0, 2 ) );
		removeAllButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				removeAllButtonActionPerformed( evt );
			}
		});

		jPanel10.add( removeAllButton, BorderLayout.WEST );

		onmapLabel.setFont( new Font( "Dialog", 0, 12 ) );
		onmapLabel.setForeground( Color.white );
		onmapLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		onmapLabel.setText( "0 of 0" );
		jPanel10.add( onmapLabel, BorderLayout.CENTER );

		jPanel8.add( jPanel10, BorderLayout.SOUTH );

		jPanel5.add( jPanel8, BorderLayout.CENTER );

		jPanel11.add( jPanel5 );

		jPanel12.add( jPanel11, BorderLayout.CENTER );

		getContentPane().add( jPanel12, BorderLayout.CENTER );

		// Sizes the dialog to its components' preferred sizes; the constructor then clears the
		// tables' fixed sizes.
		pack();
	}

	private void applyButtonActionPerformed( ActionEvent evt )
	{
		// The caller's Vector is emptied and refilled in place, so every holder of that same
		// Vector sees the new set after the dialog closes.
		appliedNodes.clear(); 
		onmapTableModel.clearSwitchFilters();
		appliedNodes.addAll( onmapNodes );
		
		closeDialog( null );
	}

	private void onmapTableMouseReleased( MouseEvent evt )
	{
		// A mouse release after a drag or shift selection updates the buttons; the null event
		// keeps it from counting as a double click.
		onmapTableMouseClicked( null );
	}

	private void availTableMouseReleased( MouseEvent evt )
	{
		availTableMouseClicked( null );
	}


	private void removeAllButtonActionPerformed( ActionEvent evt )
	{
		// Selects every row the table currently shows, so with a name or type filter active only
		// the matching nodes are removed.
		onmapTable.selectAll();
		removeButtonActionPerformed( null );
	}

	private void addAllButtonActionPerformed( ActionEvent evt )
	{
		// As with Remove All, only the rows that pass the current filters are selected and added.
		availTable.selectAll();
		addButtonActionPerformed( null );
	}

	private void removeButtonActionPerformed( ActionEvent evt )
	{
		ListSelectionModel sm = onmapTable.getSelectionModel();
		int max = sm.getMaxSelectionIndex();
		// Walks from the lowest to the highest selected row, with the highest bound read once
		// before any removal.
		for ( int i = sm.getMinSelectionIndex(); i <= max; i++ ) {
			if ( sm.isSelectedIndex( i ) ) {
				onmapTableModel.removeSwitch( i );
				i--;
				// deleting a row causes the next one to become that rows number
			}
		}

		//this sets the rows back to including what has been removed
		availTableModel.filterSwitches(); 
		
		//clear selection before refiltering the shown on map table
		onmapTable.clearSelection();
		onmapTableModel.filterSwitches(); 
		setLabels();
		// Row counts and selections have changed, so the enabled state of all four buttons is
		// recomputed.
		onmapTableMouseClicked( null );
		availTableMouseClicked( null );
	}

	private void addButtonActionPerformed( ActionEvent evt )
	{
		ListSelectionModel sm = availTable.getSelectionModel();
		int max = sm.getMaxSelectionIndex();
		for ( int i = sm.getMinSelectionIndex(); i <= max; i++ ) {
			if ( sm.isSelectedIndex( i ) ) {
				// The node in each selected row of the available table is added to the on-map
				// model, one at a time.
				onmapTableModel.addSwitch( availTableModel.getSwitch( i ) );
			}
		}

		// nodes added to the map drop out of the available list
		availTableModel.filterSwitches(); 
		// Keeps the on-map list in the nodes' natural order after the appends; Collections.sort
		// requires the node objects to be Comparable.
		Collections.sort( onmapNodes );
		onmapTableModel.filterSwitches();
		// With no selection left, the availTableMouseClicked call below disables Add.
		availTable.clearSelection(); 
		
		setLabels();
		availTableMouseClicked( null );
		onmapTableMouseClicked( null );
	}

	private void onmapTableMouseClicked( MouseEvent evt )
	{
		// The minimum selection index is -1 when nothing is selected, so Remove is enabled for any
		// selection and Remove All whenever the table has rows.
		removeButton.setEnabled( onmapTable.getSelectionModel().getMinSelectionIndex() != -1 );
		removeAllButton.setEnabled( onmapTableModel.getRowCount() > 0 );
		// Only a real double click removes the selected rows; callers that pass null just refresh
		// the buttons.
		if ( evt != null && evt.getClickCount() == 2 ) {
			removeButtonActionPerformed( null );
		}
	}

	private void availTableMouseClicked( MouseEvent evt )
	{
		addButton.setEnabled( availTable.getSelectionModel().getMinSelectionIndex() != -1 );
		addAllButton.setEnabled( availTableModel.getRowCount() > 0 );
		if ( evt != null && evt.getClickCount() == 2 ) {
			// A double click adds the selected rows, as the Add button does.
			addButtonActionPerformed( null );
		}

	}

	private void nameFilterFocusGained( FocusEvent evt )
	{
		// Selects the existing text so that typing replaces the current filter.
		nameFilter.selectAll();
	}

	private void nameFilterKeyTyped( KeyEvent evt )
	{
		// A space is refused with a beep and consumed, so it never reaches the name field.
		if ( evt.getKeyChar() == ' ' ) {
			Toolkit.getDefaultToolkit().beep();
			evt.consume();
		}
	}

	private void nameFilterCaretUpdate( CaretEvent evt )
	{
		// Both filters are passed together, so a row must match the selected type and the name
		// text.
		availTableModel.filterSwitches( getFilter(), nameFilter.getText() );
		onmapTableModel.filterSwitches( getFilter(), nameFilter.getText() );
		setLabels();
	}

	private void cancelButtonActionPerformed( ActionEvent evt )
	{
		// The caller can check this flag after the dialog returns; the caller's Vector stays
		// untouched.
		cancelled = true;
		setVisible( false );
		dispose();
	}

	private void jButton3ActionPerformed( ActionEvent evt )
	{
		setVisible( false );
		dispose();
	}

	private void closeDialog( WindowEvent evt )
	{
		// Used by Apply and by the window close button; neither of them sets cancelled.
		setVisible( false );
		dispose();
	}

	private BorderLayout borderLayout1;
	private JPanel jPanel6;
	private JPanel jPanel2;
	private JPanel jPanel23;
	private JLabel jLabel3;
	private JTextField nameFilter;
	private JPanel jPanel22;
	private JLabel jLabel1;
	private JComboBox filterComboBox;
	private JPanel jPanel7;
	private JButton applyButton;
	private JButton cancelButton;
	private JPanel jPanel12;
	private JPanel jPanel11;
	private JPanel jPanel1;
	private JScrollPane jScrollPane2;
	private JTable availTable;
	private JLabel jLabel2;
	private JPanel jPanel9;
	private JButton addAllButton;
	private JLabel availLabel;
	private JPanel jPanel5;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JButton addButton;
	private JPanel jPanel41;
	private JButton removeButton;
	private JPanel jPanel8;
	private JScrollPane jScrollPane21;
	private JTable onmapTable;
	private JLabel jLabel4;
	private JPanel jPanel10;
	private JButton removeAllButton;
	private JLabel onmapLabel;
}
