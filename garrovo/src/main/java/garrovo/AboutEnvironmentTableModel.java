/*
 * Supplies a two-column table of property names and current values, computed fresh on each
 * getValueAt call from the JVM, system properties, static option fields and, once setMainFrame has
 * been called, the main frame. Row order in rownames and the case numbers in getValueAt must match
 * one to one.
 */
package garrovo;

/**
 * Table model for the environment table that's shown when the "Environment" tab
 * is selected in the "About" dialog.
 */
public class AboutEnvironmentTableModel extends javax.swing.table.AbstractTableModel {

	public String getColumnName(int col) {
		if (col == 0) {
			return "Property Name";
		} else {
			return "Value";
		}
	}

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		return rownames.length;
	}

	public Object getValueAt(int row, int col) {
		// Column 0 is the fixed label; any other column index goes on to the value lookup.
		if (col == 0) return rownames[row];

		Runtime runtime = Runtime.getRuntime();

		switch (row) {
			case 0:
				return garrovo.GarroVo.versionString;
			case 1:
				return garrovo.GarroVo.versionDate;
			case 2:
				try {
					// A null mainFrame or null frameManager, as before setMainFrame is called,
					// raises NullPointerException, which becomes an empty cell; the other
					// frame-based rows use the same pattern.
					return sdf.format(mainFrame.frameManager.expiryDate);
				} catch (NullPointerException e) {
					return "";
				}
			case 3:
				try {
					return "" + mainFrame.controllerManager.size();
				} catch (NullPointerException e) {
					return "";
				}
			case 4:
				try {
					return "" + mainFrame.getActiveConnectionCount();
				} catch (NullPointerException e) {
					return "";
				}
			case 5:
				// Runtime.maxMemory reports Long.MAX_VALUE when the heap has no limit.
				if (runtime.maxMemory() == Long.MAX_VALUE) {
					return "No Limit";
				} else {
					// DecimalFormat uses the default locale's grouping, so 268435456 becomes
					// "268,435,456 bytes" under a US locale.
					return df.format(runtime.maxMemory()) + " bytes";
				}
			case 6:
				return df.format(runtime.totalMemory()) + " bytes";
			case 7:
				return df.format(runtime.freeMemory()) + " bytes";
			case 8:
				try {
					if (mainFrame.frameManager.memoryModel != 0) {
						return "Tight";
					} else {
						return "Normal";
					}
				} catch (NullPointerException e) {
					return "";
				}
			case 9:
				try {
					String[] names = mainFrame.options.getLoadedBooknames();
					// Count first, then the names: {"a", "b"} gives "2: a, b" and an empty array
					// gives "0".
					String namelist = "" + names.length;
					if (names.length > 0) namelist += ": ";
					for (int i = 0; i < names.length; i++) {
						if (i > 0) namelist += ", ";
						namelist += names[i];
					}
					return namelist;
				} catch (NullPointerException e) {
					return "";
				}
			case 10:
				return System.getProperty("java.version");
			case 11:
				return System.getProperty("java.vendor");
			case 12:
				return System.getProperty("java.home");
			case 13:
				return System.getProperty("user.dir");
			case 14:
				return garrovo.MainOptions.workingDirectory;
			case 15:
				return System.getProperty("os.name");
			case 16:
				return System.getProperty("os.arch");
			case 17:
				return System.getProperty("os.version");
			case 18:
				return new Integer(runtime.availableProcessors());
			case 19:
				return System.getProperty("user.name");
			case 20:
				try {
					return garrovo.MainOptions.prefsUser;
				} catch (NullPointerException e) {
					return "";
				}
			case 21:
				try {
					// Compares array identity, not contents, so only the exact staticpassword
					// array reports Single-User.
					if (garrovo.MainOptions.prefsPassword != garrovo.AddressBook.staticpassword) {
						return "Multiple-User";
					} else {
						return "Single-User";
					}
				} catch (NullPointerException e) {
					return "";
				}
			case 22:
				return garrovo.MainOptions.getDataFolder();
			case 23:
				return System.getProperty("java.class.path");
		}

		return null;
	}

	/**
	 * The index of each label is the row number handled by the matching case in getValueAt, 0
	 * through 23.
	 */
	private String[] rownames = new String[]{"CLI*manager Version",
	"CLI*manager Release Date",
	"CLI*manager Expiry Date",
	"Open CLI*manager Tabs",
	"Active Node Connections",
	"Maximum JRE Heap Space",
	"Total JRE Heap Space",
	"Free JRE Heap Space",
	"CLI*manager Memory Model",
	"Loaded Address Books",
	"JRE Version",
	"JRE Vendor",
	"Java Home",
	"Startup Directory",
	"Working Directory",
	"OS Name",
	"OS Architecture",
	"OS Version",
	"Processors",
	"OS User Name",
	"CLI*manager User Name",
	"CLI*manager Startup Mode",
	"Data Directory",
	"Java Class Path"};

	java.text.DecimalFormat df = new java.text.DecimalFormat();
	java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MMMMM d, yyyy");

	private MainFrame mainFrame;

	public void setMainFrame(MainFrame mf) {
		mainFrame = mf;
	}
}
