/*
 * Shows the background polling entries in a sortable table, lets the user add, edit, delete and
 * enable them, writes them back to the settings XML file, and starts or stops a separate poller
 * process while showing whether it is running. The constructor calls initialize, which builds the
 * widgets, loads the saved entries into the model and starts a status-check thread. That thread
 * connects through a RemoteServer, runs the PollerMessage objects it reads, and its listener
 * pushes per-entry status into the model by name. Model changes set the shared changed flag, and
 * saveSettings then rewrites the file and tells the poller to reload. closeDialog stops the clock
 * timer, stores window and column sizes, and signals the status thread to end.
 */
package garrovo.poller;

import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.TableSorter;
import garrovo.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Acts as an Observer: update re-checks the buttons when the argument is null, and otherwise casts
 * it to an Integer row index in view order.
 */
public class BackgroundPollerDialog extends JDialog implements Observer {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JScrollPane scrollPane = null;
	private JPanel bottomPanel = null;  //  @jve:decl-index=0:visual-constraint="10,24"
	private JButton okButton = null;
	private JTable jTable = null;  //  @jve:decl-index=0:visual-constraint="380,17"
	/**
	 * Holds entries in model order; the table shows sortedModel, so every selected view row must
	 * go through sortedModel.modelIndex before it indexes model.
	 */
	private BackgroundPollerTableModel model = null;
	private TableSorter sortedModel = null;
	private JPanel bottomRightPanel = null;
	private JPanel bottomLeftPanel = null;
	private JButton addButton = null;
	private JButton deleteButton = null;
	private JPanel topPanel = null;
	private JPanel topRightPanel = null;
	private MainFrame mainFrame = null;
	private JLabel statusLabel = null;
	/**
	 * Set by any model change and by add, edit and delete; saveSettings only writes the file while
	 * it is true and never clears it, so after the first change every later save rewrites the
	 * file.
	 */
	private boolean changed = false;
	private SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss");
	private JButton startStopButton = null;
	private Thread statusCheckThread = null;
	/**
	 * Set by stopStatusCheck; the status thread checks it between message reads and after each
	 * two-second wait.
	 */
	private boolean statusCheckStopping = false;
	private RemoteServer remoteServer = null;
	private ServerListener serverListener = null;
	/**
	 * Gives the anonymous listeners a handle to the dialog as the parent of their option panes,
	 * where this would mean the listener.
	 */
	private BackgroundPollerDialog thisDialog = this;
	private JButton editButton = null;
	/**
	 * Set by Start so that the next "not running" update from the status thread keeps the
	 * "Starting the poller..." text; that update clears it again.
	 */
	private boolean pollerStarting = false;
	private JLabel timeLabel = null;
	/**
	 * Runs the one-second clock; closeDialog cancels it.
	 */
	private java.util.Timer timer = null;

	/**
	 * This is the default constructor
	 * @param mainFrame 
	 */
	public BackgroundPollerDialog(MainFrame mainFrame) {
		super(mainFrame);
		this.mainFrame = mainFrame;
		// Builds the widgets, loads the saved entries and starts the status thread before any
		// saved size is applied.
		initialize();

		// Resize the window to the saved size
		Preferences datacollectionNode = MainOptions.prefsNode.node("datacollection");
		int w = datacollectionNode.getInt("pollwindowwidth", -1);
		int h = datacollectionNode.getInt("pollwindowheight", -1);
		// Both values default to -1, and anything of 50 or less is ignored, so the first opening
		// keeps the size chosen by pack().
		if (w > 50 && h > 50)
			setSize(w, h);
		setLocationRelativeTo(mainFrame);
		
		// Setup the timer
		TimerTask timeUpdateTask = new TimerTask() {
			// Runs on the timer's own thread, so the label change is handed to the Swing event
			// thread with invokeLater.
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						timeLabel.setText(sdf.format(new Date()));
					}
				});
			}
		};
		timer = new java.util.Timer();
		// A delay of 0 fills the clock at once, then it refreshes every 1000 ms.
		timer.schedule(timeUpdateTask, 0, 1000);
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("Background Polling");
        this.setContentPane(getJContentPane());
        // Closing from the title bar also goes through closeDialog, so the timer and status thread
        // stop, but unlike the Close button this path does not call saveSettings.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
            	closeDialog();
            }
        });
        // okButton is already built here, because setContentPane(getJContentPane()) created it
        // through getBottomPanel and getBottomRightPanel.
        getRootPane().setDefaultButton(okButton);
        pack();
        Vector entries = PollerContentHandler.loadSettings(PollerContentHandler.getSettingsFile(), MainOptions.prefsNode);
        model.updateAllEntries(entries);
        updateButtons();
        // Started last, after the model has its entries, so status updates that arrive by name can
        // find their rows.
        startStatusCheck();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Each get method builds its widget on the first call and returns the same instance
		// afterwards.
		if (jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(10);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getTopPanel(), BorderLayout.NORTH);
			jContentPane.add(getScrollPane(), BorderLayout.CENTER);
			jContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes scrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			// This fixed preferred size sets the table area that pack() uses.
			scrollPane.setPreferredSize(new Dimension(453, 150));
			scrollPane.setViewportView(getJTable());
		}
		return scrollPane;
	}

	/**
	 * This method initializes bottomPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setHgap(5);
			statusLabel = new JLabel();
			statusLabel.setText("Checking poller status...");
			bottomPanel = new JPanel();
			bottomPanel.setLayout(borderLayout1);
			bottomPanel.add(getBottomRightPanel(), BorderLayout.EAST);
			bottomPanel.add(statusLabel, BorderLayout.CENTER);
			// The start/stop button sits at the left of the bottom row, the status text in the
			// middle and Close at the right.
			bottomPanel.add(getTopRightPanel(), BorderLayout.WEST);
		}
		return bottomPanel;
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("Close");
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Saving comes before closing so the poller is told about the final entry
					// list.
					saveSettings();
					closeDialog();
				}
			});
		}
		return okButton;
	}

	private void saveSettings() {
		try {
			// The whole file is rebuilt from the model: the XML header, the pollentries root,
			// every entry whose xmlmode is false, then the schedule profiles and the results
			// profiles.
			if (changed) {
				// Write the settings file
				File f = PollerContentHandler.getSettingsFile();
				PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)));
				out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				out.println("<pollentries>");
				int len = model.getRowCount();
				for (int i = 0; i < len; i++) {
					BackgroundPollerEntry entry = model.getDataCollectionEntry(i);
					if (!entry.xmlmode)
						entry.saveEntry(out, 1);
				}
				
				// Save the schedule profiles
				Vector profiles = PollerContentHandler.getScheduleProfiles(model.entries);
				for (int i = 0; i < profiles.size(); i++) {
					// The name is escaped with BackgroundPollerEntry.quote and the profile adds
					// its other attributes before the element is closed with " />".
					out.print("    <scheduleprofile name=\"" + BackgroundPollerEntry.quote(((ScheduleProfile)profiles.get(i)).profileName) + "\"");
					((ScheduleProfile)profiles.get(i)).saveProfileAttributes(out);
					out.println(" />");
				}
				
				// Save the results management profiles
				profiles = PollerContentHandler.getResultsProfiles(model.entries);
				for (int i = 0; i < profiles.size(); i++) {
					out.print("    <resultsprofile name=\"" + BackgroundPollerEntry.quote(((ResultsProfile)profiles.get(i)).profileName) + "\"");
					((ResultsProfile)profiles.get(i)).saveProfileAttributes(out);
					out.println(" />");
				}
				
				out.println("</pollentries>");
				out.close();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		// Make the poller reload settings
		try {
			// Runs even when nothing was written; failures, such as no poller connection, are
			// ignored.
			remoteServer.settingsChanged();
		} catch (Exception exc) {
		}
	}
	
	private void closeDialog() {
		// Stop the time update timer
		timer.cancel();
		
		// Save the dialog size and column widths
		try {
			Preferences datacollectionNode = MainOptions.prefsNode.node("datacollection");
			// Columns are looked up by header text; if one is missing, getColumn throws, the
			// remaining puts are skipped and the error is swallowed.
			datacollectionNode.putInt("namecolwidth", jTable.getColumn("Name").getPreferredWidth());
			datacollectionNode.putInt("timecolwidth", jTable.getColumn("Last Poll").getPreferredWidth());
			datacollectionNode.putInt("nexttimecolwidth", jTable.getColumn("Next Poll").getPreferredWidth());
			datacollectionNode.putInt("statuscolwidth", jTable.getColumn("Last Status").getPreferredWidth());
			datacollectionNode.putInt("pollwindowwidth", getWidth());
			datacollectionNode.putInt("pollwindowheight", getHeight());
		} catch (Exception e) {
		}

		// Stop the status thread
		stopStatusCheck();
		this.setVisible(false);
		this.dispose();
	}
	
	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new javax.swing.JTable();
			// Auto-resize is off so the saved column widths stay exactly as stored and the scroll
			// pane scrolls sideways instead.
			jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
			jTable.setAutoscrolls(false);
			jTable.getTableHeader().setReorderingAllowed(false);
			model = new BackgroundPollerTableModel();
			// The sorter listens to header clicks and reorders rows, so view row numbers and model
			// row numbers differ whenever a sort is active.
			sortedModel = new TableSorter(model, jTable.getTableHeader());
			jTable.setModel(sortedModel);
			jTable.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			jTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2)
						editSelectedItem();
				}
			});
			jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateButtons();
				}
			});
			// Listens on the underlying model, so any change marks the settings dirty; a change in
			// column 0 (the enable column) is saved at once.
			model.addTableModelListener(new TableModelListener () {
				public void tableChanged(TableModelEvent e) {
					changed = true;
					
					// If an item is enabled or disabled then save the settings
					if (e.getColumn() == 0)
						saveSettings();
				}
			});
			jTable.getColumn(" ").setResizable(false);
			// Gives the unnamed first column a square width equal to the row height.
			jTable.getColumn(" ").setPreferredWidth(jTable.getRowHeight());
			
			Preferences prefs = MainOptions.prefsNode.node("datacollection");
			// With no stored widths the defaults are 150, 100, 100 and 300 pixels.
			jTable.getColumn("Name").setPreferredWidth(prefs.getInt("namecolwidth", 150));
			jTable.getColumn("Last Poll").setPreferredWidth(prefs.getInt("timecolwidth", 100));
			jTable.getColumn("Next Poll").setPreferredWidth(prefs.getInt("nexttimecolwidth", 100));
			jTable.getColumn("Last Status").setPreferredWidth(prefs.getInt("statuscolwidth", 300));
		}
		return jTable;
	}

	/**
	 * This method initializes bottomRightPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBottomRightPanel() {
		if (bottomRightPanel == null) {
			bottomRightPanel = new JPanel();
			bottomRightPanel.setLayout(new GridBagLayout());
			bottomRightPanel.add(getOkButton(), new GridBagConstraints());
		}
		return bottomRightPanel;
	}

	/**
	 * This method initializes bottomLeftPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBottomLeftPanel() {
		if (bottomLeftPanel == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			// Add keeps the default relative gridx and lands in column 0, Edit is put in column 1
			// and Delete in column 2, so the buttons read Add, Edit, Delete even though they are
			// added in another order.
			gridBagConstraints2.gridx = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.insets = new java.awt.Insets(0,0,0,5);
			gridBagConstraints.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new java.awt.Insets(0,0,0,5);
			bottomLeftPanel = new JPanel();
			bottomLeftPanel.setLayout(new GridBagLayout());
			bottomLeftPanel.add(getAddButton(), gridBagConstraints1);
			bottomLeftPanel.add(getDeleteButton(), gridBagConstraints2);
			bottomLeftPanel.add(getEditButton(), gridBagConstraints);
		}
		return bottomLeftPanel;
	}

	/**
	 * This method initializes addButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText("New Poll Item");
			addButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
			addButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The entry is read from the dialog after show() returns; a cancelled dialog
					// leaves the model unchanged.
					BackgroundPollerEntryDialog d = new BackgroundPollerEntryDialog(getThis(), mainFrame);
					d.show();
					if (!d.wasCanceled()) {
						BackgroundPollerEntry entry = d.getDataCollectionEntry();
						model.addEntry(entry);
						updateButtons();
						changed = true;
						saveSettings();
					}
				}
			});
		}
		return addButton;
	}

	/**
	 * This method initializes deleteButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton();
			deleteButton.setText("Delete");
			deleteButton.setEnabled(false);
			deleteButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
			deleteButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int[] rows = jTable.getSelectedRows();
					if (rows.length > 0) {
						// The text depends on the count: one row asks about "the selected polling
						// item", three rows about "the 3 selected polling items".
						int retval = JOptionPane.showConfirmDialog(thisDialog, "Do you want to delete the " + ((rows.length > 1)?(rows.length + " "):"") + "selected polling item" + ((rows.length > 1)?"s":"") + "?", "Delete Polling Item", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						if (retval == JOptionPane.YES_OPTION) {
							// Rows are deleted in ascending view order, and each deletion moves
							// the later rows up by one, so row i is shifted by i. For example,
							// with view rows 2 and 5 selected, row 2 is deleted first and the old
							// row 5 is then found at 5 - 1 = 4.
							Arrays.sort(rows);
							for (int i = 0; i < rows.length; i++) {
								model.deleteEntry(sortedModel.modelIndex(rows[i] - i));
							}
							updateButtons();
							changed = true;
							saveSettings();
						}
					}
				}
			});
		}
		return deleteButton;
	}

	/**
	 * This method initializes topPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			timeLabel = new JLabel();
			BorderLayout borderLayout2 = new BorderLayout();
			borderLayout2.setHgap(10);
			topPanel = new JPanel();
			topPanel.setLayout(borderLayout2);
			topPanel.add(getBottomLeftPanel(), BorderLayout.WEST);
			// The right side holds the clock label that the timer fills.
			topPanel.add(timeLabel, BorderLayout.EAST);
		}
		return topPanel;
	}

	/**
	 * This method initializes topRightPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTopRightPanel() {
		if (topRightPanel == null) {
			topRightPanel = new JPanel();
			topRightPanel.setLayout(new GridBagLayout());
			topRightPanel.add(getStartButton(), new GridBagConstraints());
		}
		return topRightPanel;
	}
	
	private void updateButtons() {
		// getSelectedRow is -1 when nothing is selected; Edit and Delete are enabled whenever at
		// least one row is selected.
		boolean rowsSelected = (jTable.getSelectedRow() != -1);
		editButton.setEnabled(rowsSelected);
		deleteButton.setEnabled(rowsSelected);
	}

	public void update(Observable o, Object arg) {
		if (arg != null) {
			int changedrow = ((Integer)arg).intValue();
			if (changedrow != -1)
				changedrow = sortedModel.modelIndex(changedrow);
		} else
			updateButtons();
	}
	
	private BackgroundPollerDialog getThis() {
		return this;
	}
	
	private JButton getStartButton() {
		if (startStopButton == null) {
			startStopButton = new JButton();
			startStopButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Play16.gif")));
			startStopButton.setEnabled(false);
			startStopButton.setText("Start");
			startStopButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// The button text doubles as the state: "Start" launches a poller, "Stop"
						// asks the running one to quit.
						if (startStopButton.getText().equals("Start")) {
							pollerStarting = true;
							statusLabel.setText("Starting the poller...");
							// Starts a separate process with the same Java executable and class
							// path as this application; the status thread finds it once it accepts
							// a connection.
							String[] cmdarray = { System.getProperty("java.home") + System.getProperty("file.separator") + "bin" + System.getProperty("file.separator") + "java", "-classpath", System.getProperty("java.class.path"), "garrovo/poller/CLIPoller" };
							try {
								Runtime.getRuntime().exec(cmdarray);
							} catch (Exception exc) {
								exc.printStackTrace();
							}
						} else if (startStopButton.getText().equals("Stop")) {
							// With no enabled entries the poller is stopped without asking;
							// otherwise the user must confirm.
							if (model.getEnabledEntryCount() == 0 || JOptionPane.showConfirmDialog(thisDialog, "Do you want to stop the background poller?\nWARNING: There are enabled polling items.", "Stop Background Poller", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
								statusLabel.setText("Stopping the poller...");
								try {
									// The button is not reset here; the status thread sees the
									// connection drop and switches it back to Start.
									remoteServer.stop();
								} catch (Exception exc) {
								}
							}
						}
					} catch (Exception exc) {
					}
				}
			});
		}
		return startStopButton;
	}
	
	private void startStatusCheck() {
		statusCheckStopping = false;
		// A new RemoteServer and listener are created on each start, and the listener routes each
		// entry update to the model row matching the name.
		remoteServer = new RemoteServer();
		serverListener = new ServerListener() {
			public void entryUpdated(String name, String lastUpdate, String nextUpdate, String status) {
				model.updateEntry(name, lastUpdate, nextUpdate, status);
			}
		};
		remoteServer.addServerListener(serverListener);
		statusCheckThread = new Thread(new Runnable() {
			public void run() {
				while(!statusCheckStopping) {
					// call() returning true means a connection was made; the button then switches
					// to Stop and the thread reads messages until the link fails or a stop is
					// requested.
					if (remoteServer.call()) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								startStopButton.setText("Stop");
								startStopButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/stopbatch16.gif")));
								startStopButton.setEnabled(true);
								statusLabel.setText("The poller is running.");
							}
						});
						boolean serveractive = true;
						while(!statusCheckStopping && serveractive) {
							try {
								// Each incoming object is run against the server connection;
								// objects of unknown classes are skipped, and any other exception
								// is treated as the poller going away.
								PollerMessage message = (PollerMessage)remoteServer.in.readObject();
								message.run(remoteServer);
							} catch (ClassNotFoundException e) {
							} catch (Exception e) {
								serveractive = false;
							}
						}
					}
					// Runs after every failed connection attempt or lost connection. For example,
					// just after Start is pressed, the first failed attempt keeps "Starting the
					// poller..." and clears pollerStarting, and a second failure then shows "not
					// running".
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							startStopButton.setText("Start");
							startStopButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Play16.gif")));
							startStopButton.setEnabled(true);
							if (!pollerStarting)
								statusLabel.setText("The poller is not running.");
							else
								pollerStarting = false;
						}
					});
					try {
						// Waits two seconds between connection attempts; an interrupt from
						// stopStatusCheck ends the wait early and the loop then exits because the
						// flag is set.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				}
				try {
					// Cleanup happens on this thread after the loop, and errors while closing are
					// ignored.
					remoteServer.close();
				} catch (Exception e) {
				}
				remoteServer.removeServerListener(serverListener);
			}
		}, "Poller Status Check");
		
		statusCheckThread.start();
	}
	
	private void stopStatusCheck() {
		statusCheckStopping = true;
		statusCheckThread.interrupt();
	}

	/**
	 * This method initializes editButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton();
			editButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Preferences16.gif")));
			editButton.setText("Edit");
			editButton.setEnabled(false);
			editButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					editSelectedItem();
				}
			});
		}
		return editButton;
	}
	
	private void editSelectedItem() {
		// Converts the first selected view row to a model index; the single-entry path below edits
		// only this row.
		int row = sortedModel.modelIndex(jTable.getSelectedRow());
		if (row != -1) {
			BackgroundPollerEntryDialog d;
			// One selected row opens the editor on that entry; several rows are converted to model
			// indices and edited together in one dialog.
			if (jTable.getSelectedRowCount() == 1) {
				BackgroundPollerEntry entry = model.getDataCollectionEntry(row);
				d = new BackgroundPollerEntryDialog(getThis(), mainFrame, entry);
			} else {
				int[] selRows = jTable.getSelectedRows();
				for (int i = 0; i < selRows.length; i++)
					selRows[i] = sortedModel.modelIndex(selRows[i]);
				BackgroundPollerEntry[] entries = model.getDataCollectionEntries(selRows);
				d = new BackgroundPollerEntryDialog(getThis(), mainFrame, entries);
			}
			d.show();
			if (!d.wasCanceled()) {
				if (jTable.getSelectedRowCount() == 1) {
					// The edited copy replaces the entry at its model index.
					model.modifyEntry(row, d.getDataCollectionEntry());
				} else {
					// With several entries, the dialog changes them in place, so the model is only
					// told to repaint each affected row.
					d.updateEntries();
					int[] rows = jTable.getSelectedRows();
					for (int i = 0; i < rows.length; i++)
						rows[i] = sortedModel.modelIndex(rows[i]);
					for (int i = 0; i < rows.length; i++)
						model.fireTableRowsUpdated(rows[i], rows[i]);
				}
				changed = true;
				saveSettings();
			}
		}
	}
	
	public BackgroundPollerEntry findEntry(String name) {
		// Both names are normalised with Utils.cleanupFilename, the stored name is trimmed first,
		// and the match ignores case; the first match in model order is returned, or null if there
		// is none.
		name = Utils.cleanupFilename(name);
		BackgroundPollerEntry entry = null;
		int len = model.getRowCount();
		for (int i = 0; i < len; i++) {
			entry = model.getDataCollectionEntry(i);
			if (Utils.cleanupFilename(entry.name.trim()).equalsIgnoreCase(name))
				return entry;
		}
		return null;
	}
	
	/**
	 * Rebuilt from the current entries on every call, like the lists written by saveSettings.
	 */
	public Vector getScheduleProfiles() {
		return PollerContentHandler.getScheduleProfiles(model.entries);
	}
	
	public Vector getResultsProfiles() {
		return PollerContentHandler.getResultsProfiles(model.entries);
	}
}
