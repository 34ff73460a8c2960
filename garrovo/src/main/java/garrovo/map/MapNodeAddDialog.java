/*
 * A dialog that lists the nodes from nodeInformation in a table and lets the user filter them by
 * type and name and then drag them or press Add to put them on the map. Two vectors drive it:
 * onmapNodes, a copy of the caller's visible nodes that is handed to the available table model as
 * its exclude filter, and visibleNodes itself, which Add extends directly. Each change to the type
 * or name filter re-runs filterSwitches on both table models and refreshes the count label. Done
 * overwrites the caller's vector with onmapNodes and closes the dialog, and an optional Runnable
 * set through setAddAction runs after every Add.
 */
package garrovo.map;

import garrovo.ConnectTableModel;
import garrovo.MainFrame;
import garrovo.node.NodeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class MapNodeAddDialog extends javax.swing.JDialog {
    /**
     * Model of the table the user picks from, built over nodeInformation and filtered against
     * onmapNodes.
     */
    public ConnectTableModel availTableModel;
	/**
	 * Model over onmapNodes, filtered the same way as availTableModel, but no table in this dialog
	 * displays it.
	 */
	public ConnectTableModel onmapTableModel;
	private Vector appliedNodes;	// Connected after Apply button pressed
	private Vector onmapNodes;		// Possibly includes unapplied nodes
	/**
	 * The caller's vector, kept by reference rather than copied, so nodes added here show up in it
	 * at once.
	 */
	private Vector visibleNodes;
    public boolean cancelled = false;

	private NodeManager nodeManager;
	/**
	 * Run after each Add once the nodes have been appended; when it is null, Add only changes the
	 * vectors.
	 */
	private Runnable addAction = null;

    public MapNodeAddDialog(MainFrame parent, Vector nodeInformation, Vector visibleNodes, boolean modal) {
        super(parent, modal);
		this.nodeManager = parent.controller.nodeManager;
		
		this.visibleNodes = visibleNodes;
		// appliedNodes and visibleNodes are the same Vector object, so clearing and refilling
		// appliedNodes on Done replaces the contents of the caller's vector.
		this.appliedNodes = visibleNodes;
		onmapNodes = new Vector(visibleNodes);
		
		availTableModel = new ConnectTableModel(nodeInformation);
		onmapTableModel = new ConnectTableModel(onmapNodes);	
		availTableModel.clearSwitchFilters();
		onmapTableModel.clearSwitchFilters();	
			
		// Passes the live onmapNodes vector rather than a snapshot, so nodes that Add appends
		// later are still part of the exclude filter.
		availTableModel.setExcludeFilter(onmapNodes);
		availTableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				setLabels();
			}
		});

        initComponents ();
		
		// initComponents gives the table fixed sizes, and clearing them afterwards lets Swing work
		// out the table's size from its rows so the scroll pane can scroll through them all.
		availTable.setMinimumSize(null);
		availTable.setPreferredSize(null);
		availTable.setMaximumSize(null);
		// The cast only succeeds because initComponents creates availTable as a DndNodeTable; that
		// table is registered as its own mouse listener, so this line must run after
		// initComponents.
		availTable.addMouseListener((DndNodeTable)availTable);
		// Add starts disabled and is enabled only while at least one row is selected, so
		// addButtonActionPerformed normally runs with a selection.
		availTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				addButton.setEnabled(availTable.getSelectedRowCount() > 0);
			}
		});
		// Fills in the count label right away, since the label is otherwise only refreshed when
		// the model or a filter changes.
		setLabels();
		availTable.getColumn("Type").setPreferredWidth(50);
		availTableMouseClicked(null);
		// Pressing Enter anywhere in the dialog triggers Done.
		getRootPane().setDefaultButton(applyButton);
		setLocationRelativeTo(parent);
    }
	
	/**
	 * Returns the node-type code that NodeManager maps the selected combo item to, or -1 while the
	 * filterComboBox field is still unset.
	 */
	public int getFilter() {
	    if (filterComboBox != null) {
		    return NodeManager.getNodeType(filterComboBox.getSelectedItem());
		} else {
			return -1;
		}
	}

	/**
	 * Shows shown rows against all rows; for example, 3 rows passing the filters out of 10 gives
	 * "3 of 10".
	 */
	public void setLabels() {
		availLabel.setText(availTableModel.getRowCount() + " of " + availTableModel.getUnfilteredRowCount());
	}
	
	public void setAddAction(Runnable r) {
		addAction = r;
	}
	
	/**
	 * Closes the dialog without applying, so onmapNodes is not copied back, although nodes already
	 * added through Add stay in the caller's vector.
	 */
	public void close() {
		closeDialog(null);
	}

    private void initComponents() {
        borderLayout1 = new java.awt.BorderLayout();
        jPanel6 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        applyButton = new javax.swing.JButton();
        availLabel = new javax.swing.JLabel();
        jPanel12 = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jScrollPane2.getViewport().setBackground(Color.white);
        // availTable must be a DndNodeTable because the constructor casts it to register its mouse
        // listener.
        availTable = new DndNodeTable();
        jPanel9 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel23 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        nameFilter = new javax.swing.JTextField();
        // The subclass refilters both models whenever the selection changes, which also happens
        // when the first item is added at addItem below, so availLabel and nameFilter have to be
        // created before this.
        filterComboBox = new JComboBox() {
            protected void selectedItemChanged() {
                availTableModel.filterSwitches(getFilter(), nameFilter.getText());
                onmapTableModel.filterSwitches(getFilter(), nameFilter.getText());
                availTableModel.fireTableDataChanged();
                onmapTableModel.fireTableDataChanged();
				setLabels();
            }
        };

        getContentPane().setLayout(new java.awt.BorderLayout(5, 5));

        setTitle("Add Map Nodes...");
        setFont(new java.awt.Font("SansSerif", 0, 12));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel6.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 5, 0));

        jPanel6.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 0, 0, 0)));
        jLabel2.setFont(new java.awt.Font("Dialog", 0, 12));
        jLabel2.setText("Drag nodes from this list onto the map.");
        jPanel6.add(jLabel2);

        getContentPane().add(jPanel6, BorderLayout.NORTH);

        jPanel7.setLayout(new java.awt.BorderLayout());

        jPanel7.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 10, 10, 5)));
        jPanel2.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 5, 0));

        addButton.setText("Add");
        addButton.setEnabled(false);
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        jPanel2.add(addButton);

        applyButton.setText("Done");
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        jPanel2.add(applyButton);

        jPanel7.add(jPanel2, BorderLayout.EAST);

        availLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        availLabel.setText("0 of 0");
        jPanel7.add(availLabel, BorderLayout.CENTER);

        getContentPane().add(jPanel7, BorderLayout.SOUTH);

        jPanel12.setLayout(new java.awt.BorderLayout());

        jPanel12.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 10, 5, 10)));
        jPanel11.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel1.setLayout(new java.awt.BorderLayout(0, 2));

        jPanel1.setOpaque(false);
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        jScrollPane2.setPreferredSize(new java.awt.Dimension(250, 200));
        availTable.setFont(new java.awt.Font("SansSerif", 0, 11));
        // The table shows availTableModel directly with no sorter, so view row numbers match the
        // model rows that addButtonActionPerformed passes to getSwitch.
        availTable.setModel(availTableModel);
        availTable.setMaximumSize(new java.awt.Dimension(200, 200));
        availTable.setMinimumSize(new java.awt.Dimension(100, 100));
        availTable.setPreferredScrollableViewportSize(new java.awt.Dimension(200, 300));
        availTable.setPreferredSize(new java.awt.Dimension(80, 100));
        availTable.setShowHorizontalLines(false);
        availTable.setShowVerticalLines(false);
        availTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                availTableMouseReleased(evt);
            }

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                availTableMouseClicked(evt);
            }
        });

        jScrollPane2.setViewportView(availTable);

        jPanel1.add(jScrollPane2, BorderLayout.CENTER);

        jPanel9.setLayout(new java.awt.BorderLayout());

        jPanel9.setOpaque(false);
        jPanel1.add(jPanel9, BorderLayout.SOUTH);

        jPanel11.add(jPanel1, BorderLayout.CENTER);

        jPanel3.setLayout(new java.awt.BorderLayout(5, 0));

        jPanel3.setOpaque(false);
        jPanel23.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));

        jPanel23.setOpaque(false);
        jLabel3.setText("Filter: ");
        jPanel23.add(jLabel3);

        nameFilter.setMinimumSize(new java.awt.Dimension(60, 20));
        nameFilter.setPreferredSize(new java.awt.Dimension(60, 24));
        // Uses caret updates, so the table is refiltered on every edit of the name text and also
        // on caret moves.
        nameFilter.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                nameFilterCaretUpdate(evt);
            }
        });

        jPanel23.add(nameFilter);

        jPanel3.add(jPanel23, BorderLayout.WEST);

        filterComboBox.setRequestFocusEnabled(false);
        // Whatever getNodeType returns for this first entry is the code used when all node types
        // are allowed.
        filterComboBox.addItem("All Node Types");
		// The remaining entries come from nodeManager, which is why the constructor sets
		// nodeManager before calling initComponents.
		Object[] nodeTypes = nodeManager.getNodeTypeStrings(false);
		for(int i = 0; i < nodeTypes.length; i++) {
			filterComboBox.addItem(nodeTypes[i]);
		} 
        jPanel3.add(filterComboBox, BorderLayout.CENTER);
        jPanel11.add(jPanel3, BorderLayout.NORTH);
        jPanel12.add(jPanel11, BorderLayout.CENTER);

        getContentPane().add(jPanel12, BorderLayout.CENTER);

        pack();
    }

    /**
     * Adds every selected row of the available table to both onmapNodes and visibleNodes, then
     * refilters so that the exclude filter can drop them from the list.
     */
    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
		ListSelectionModel sm = availTable.getSelectionModel();
		int max = sm.getMaxSelectionIndex();
		// Walks from the lowest to the highest selected index and tests each one, because the
		// selection can have gaps; with rows 1 and 3 selected, rows 1 and 3 are added and row 2 is
		// skipped. With nothing selected both bounds are -1, so the single index -1 is tested and
		// fails.
		for(int i = sm.getMinSelectionIndex(); i <= max; i++) {
			if (sm.isSelectedIndex(i)) {
				onmapNodes.add(availTableModel.getSwitch(i));
				visibleNodes.add(availTableModel.getSwitch(i));
			}
		}
		// Re-runs the model's filtering after onmapNodes has grown, so the exclude filter sees the
		// new nodes.
		availTableModel.filterSwitches();
		
		if (addAction != null) {
			addAction.run();
		}
}

    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Clearing has to come before addAll, and appliedNodes is the caller's vector, so once
        // this runs the caller holds exactly the nodes in onmapNodes.
        appliedNodes.clear();
		onmapTableModel.clearSwitchFilters();
		appliedNodes.addAll(onmapNodes);
	
        this.closeDialog(null);
    }

    private void availTableMouseReleased(java.awt.event.MouseEvent evt) {
        availTableMouseClicked(null);
    }

    private void availTableMouseClicked(java.awt.event.MouseEvent evt) {
        
    }

    private void nameFilterFocusGained(java.awt.event.FocusEvent evt) {
        nameFilter.selectAll();
    }

    /**
     * Beeps and swallows a typed space, so the name filter never receives spaces from the
     * keyboard.
     */
    private void nameFilterKeyTyped(java.awt.event.KeyEvent evt) {
        if (evt.getKeyChar() == ' ') {
            Toolkit.getDefaultToolkit().beep();
            evt.consume();
        }
    }

    /**
     * Applies the current type code together with the name text to both models, then refreshes the
     * count label.
     */
    private void nameFilterCaretUpdate(javax.swing.event.CaretEvent evt) {
        availTableModel.filterSwitches(getFilter(), nameFilter.getText());
        onmapTableModel.filterSwitches(getFilter(), nameFilter.getText());
        setLabels();
    }

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        // Hiding before dispose removes the window first, and dispose then releases its native
        // resources; the event argument is ignored, so close() and Done can pass null.
        setVisible(false);
        dispose();
    }


    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel23;
    private java.awt.BorderLayout borderLayout1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JComboBox filterComboBox;
    private javax.swing.JButton addButton;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextField nameFilter;
    private javax.swing.JTable availTable;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel availLabel;
    private javax.swing.JButton applyButton;

}
