package garrovo.connect.addressserver;

import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;

import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Looks up devices on an address server, filtered by name, book, type, region and site, and
 * connects to the chosen ones.
 */
public class AddressServerDialog extends javax.swing.JDialog implements AddressServerListener
{
	private static final String ALL = "(all)";

	private MainFrame mainFrame;

	private AddressServer server = null;

	/** the devices shown in the table, in table order */
	private Vector devices = new Vector();

	private DefaultTableModel deviceTableModel = new DefaultTableModel(new Object[] {"Name", "Address", "Type", "Site", "Region"}, 0)
	{
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};

	/** Creates new form AddressServerDialog */
	public AddressServerDialog(MainFrame parent, boolean modal)
	{
		super(parent, modal);
		mainFrame = parent;
		initComponents();
		serverField.setText(MainOptions.prefsNode.get("addressserverurl", ""));
		getRootPane().setDefaultButton(searchButton);
		pack();
	}

	private void initComponents()
	{
		jPanel1 = new javax.swing.JPanel();
		jPanel2 = new javax.swing.JPanel();
		serverLabel = new javax.swing.JLabel();
		serverField = new javax.swing.JTextField();
		openButton = new javax.swing.JButton();
		jPanel3 = new javax.swing.JPanel();
		jPanel9 = new javax.swing.JPanel();
		jPanel4 = new javax.swing.JPanel();
		nameLabel = new javax.swing.JLabel();
		bookLabel = new javax.swing.JLabel();
		typeLabel = new javax.swing.JLabel();
		regionLabel = new javax.swing.JLabel();
		siteLabel = new javax.swing.JLabel();
		jPanel5 = new javax.swing.JPanel();
		nameField = new javax.swing.JTextField();
		bookComboBox = new javax.swing.JComboBox();
		typeComboBox = new javax.swing.JComboBox();
		regionComboBox = new javax.swing.JComboBox();
		siteComboBox = new javax.swing.JComboBox();
		jPanel6 = new javax.swing.JPanel();
		searchButton = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		deviceTable = new javax.swing.JTable();
		jPanel7 = new javax.swing.JPanel();
		statusLabel = new javax.swing.JLabel();
		jPanel8 = new javax.swing.JPanel();
		connectButton = new javax.swing.JButton();
		closeButton = new javax.swing.JButton();

		setTitle("Address Server");
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

		jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
		jPanel2.setLayout(new java.awt.BorderLayout(5, 0));

		serverLabel.setText("Server URL");
		jPanel2.add(serverLabel, java.awt.BorderLayout.WEST);

		serverField.setColumns(30);
		jPanel2.add(serverField, java.awt.BorderLayout.CENTER);

		openButton.setText("Open");
		openButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				openButtonActionPerformed(evt);
			}
		});
		jPanel2.add(openButton, java.awt.BorderLayout.EAST);

		jPanel1.add(jPanel2, java.awt.BorderLayout.NORTH);

		jPanel3.setLayout(new java.awt.BorderLayout(0, 5));

		jPanel9.setLayout(new java.awt.BorderLayout(5, 2));

		jPanel4.setLayout(new java.awt.GridLayout(5, 1, 0, 2));

		nameLabel.setText("Name");
		jPanel4.add(nameLabel);

		bookLabel.setText("Book");
		jPanel4.add(bookLabel);

		typeLabel.setText("Type");
		jPanel4.add(typeLabel);

		regionLabel.setText("Region");
		jPanel4.add(regionLabel);

		siteLabel.setText("Site");
		jPanel4.add(siteLabel);

		jPanel9.add(jPanel4, java.awt.BorderLayout.WEST);

		jPanel5.setLayout(new java.awt.GridLayout(5, 1, 0, 2));

		jPanel5.add(nameField);

		bookComboBox.addItem(ALL);
		jPanel5.add(bookComboBox);

		typeComboBox.addItem(ALL);
		jPanel5.add(typeComboBox);

		regionComboBox.addItem(ALL);
		jPanel5.add(regionComboBox);

		siteComboBox.addItem(ALL);
		jPanel5.add(siteComboBox);

		jPanel9.add(jPanel5, java.awt.BorderLayout.CENTER);

		jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 0));

		searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Find16.gif")));
		searchButton.setText("Search");
		searchButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				searchButtonActionPerformed(evt);
			}
		});
		jPanel6.add(searchButton);

		jPanel9.add(jPanel6, java.awt.BorderLayout.SOUTH);

		jPanel3.add(jPanel9, java.awt.BorderLayout.NORTH);

		jScrollPane1.setPreferredSize(new java.awt.Dimension(450, 200));
		deviceTable.setModel(deviceTableModel);
		deviceTable.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				deviceTableMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(deviceTable);

		jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);

		jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

		jPanel7.setLayout(new java.awt.BorderLayout());

		jPanel7.add(statusLabel, java.awt.BorderLayout.CENTER);

		jPanel8.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

		connectButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Connect16.gif")));
		connectButton.setText("Connect");
		connectButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				connectButtonActionPerformed(evt);
			}
		});
		jPanel8.add(connectButton);

		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				closeDialog(null);
			}
		});
		jPanel8.add(closeButton);

		jPanel7.add(jPanel8, java.awt.BorderLayout.EAST);

		jPanel1.add(jPanel7, java.awt.BorderLayout.SOUTH);

		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
	}

	/** Opens the server in the URL field and asks it for its filters. */
	private void openButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		String address = serverField.getText().trim();
		if (address.length() == 0)
		{
			return;
		}
		MainOptions.prefsNode.put("addressserverurl", address);
		if (server != null)
		{
			server.removeAddressServerListener(this);
		}
		server = new AddressServer(address, mainFrame);
		server.name = address;
		server.addAddressServerListener(this);
		server.getFilters();
	}

	private void searchButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		if (server == null)
		{
			openButtonActionPerformed(null);
		}
		if (server != null)
		{
			server.listDevices(nameField.getText().trim(), filterValue(typeComboBox), filterValue(bookComboBox),
					filterValue(regionComboBox), filterValue(siteComboBox));
		}
	}

	private String filterValue(javax.swing.JComboBox comboBox)
	{
		Object o = comboBox.getSelectedItem();
		return (o == null || ALL.equals(o)) ? null : o.toString();
	}

	private void deviceTableMouseClicked(java.awt.event.MouseEvent evt)
	{
		if (evt.getClickCount() == 2)
		{
			connectButtonActionPerformed(null);
		}
	}

	/** Connects to the selected devices: one in the current tab, several in tabs of their own. */
	private void connectButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		int[] rows = deviceTable.getSelectedRows();
		if (rows.length == 0)
		{
			return;
		}
		NodeInfo[] nodes = new NodeInfo[rows.length];
		for (int i = 0; i < rows.length; i++)
		{
			nodes[i] = (NodeInfo) devices.get(rows[i]);
			nodes[i].addressServerName = server.name;
		}
		if (nodes.length == 1)
		{
			mainFrame.controller.issueConnect(nodes);
		}
		else
		{
			mainFrame.addCLITabConnections(nodes, true);
		}
	}

	public void queryInProgress(boolean inProgress, String status)
	{
		final String text = inProgress ? status + "..." : status;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				statusLabel.setText(text);
			}
		});
	}

	public void updateDevices(final Vector newDevices)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				devices = newDevices;
				deviceTableModel.setRowCount(0);
				for (int i = 0; i < devices.size(); i++)
				{
					NodeInfo ni = (NodeInfo) devices.get(i);
					deviceTableModel.addRow(new Object[] {ni.name, ni.address,
							NodeManager.getLongNodeTypeString(ni.nodeType, ni.nodeSubType), ni.site, ni.region});
				}
			}
		});
	}

	public void setTruncated(final boolean truncated)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				statusLabel.setText(truncated ? "More devices match than are shown; narrow the search." : devices.size() + " devices found");
			}
		});
	}

	public void updateBooks(Vector books)
	{
		fill(bookComboBox, books);
	}

	public void updateTypes(Vector types)
	{
		fill(typeComboBox, types);
	}

	public void updateRegions(Vector regions)
	{
		fill(regionComboBox, regions);
	}

	public void updateSites(Vector sites)
	{
		fill(siteComboBox, sites);
	}

	private void fill(final javax.swing.JComboBox comboBox, final Vector items)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				comboBox.removeAllItems();
				comboBox.addItem(ALL);
				for (int i = 0; i < items.size(); i++)
				{
					comboBox.addItem(items.get(i));
				}
			}
		});
	}

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt)
	{
		if (server != null)
		{
			server.removeAddressServerListener(this);
		}
		setVisible(false);
		dispose();
	}

	private javax.swing.JComboBox bookComboBox;
	private javax.swing.JLabel bookLabel;
	private javax.swing.JButton closeButton;
	private javax.swing.JButton connectButton;
	private javax.swing.JTable deviceTable;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JPanel jPanel8;
	private javax.swing.JPanel jPanel9;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextField nameField;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JButton openButton;
	private javax.swing.JComboBox regionComboBox;
	private javax.swing.JLabel regionLabel;
	private javax.swing.JButton searchButton;
	private javax.swing.JLabel serverLabel;
	private javax.swing.JTextField serverField;
	private javax.swing.JComboBox siteComboBox;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JLabel siteLabel;
	private javax.swing.JComboBox typeComboBox;
	private javax.swing.JLabel typeLabel;
}
