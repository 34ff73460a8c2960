package garrovo.map;

import garrovo.AddressBook;
import garrovo.FileServerProfile;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.ftp.FTPClient;
import garrovo.ftp.FTPException;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.undo.UndoManager;

/** The full map editing and viewing panel. */

//The map stores all of its information in a mapInfo
public class MapPanel extends JPanel
{
	public UndoManager undoManager = new UndoManager();
	
	//maps available for selection
	Vector mapInfoGroup;
	
	//presently selected map info
	public MapInfo mapInfo = null;

	//presently selected nodes and links
	Vector mapNodes = null;
	Vector mapLinks = null;
	Vector mapAnnotations = null;
	int selectedNodes = 0;

	//map type and if it's being initialized (to allow menu)
	public int mapType = 1;
	private boolean initializing = true;

	//main frame and a pointer to the addressbook
	MainFrame mainFrame;
	public AddressBook currentBook = null;

	/** When this is set to true, the scaling code considers
	 *  mapNodes with no links on the presently selected map
	 *  to be invisible.
	 */
	boolean hideSitesWithNoLinks = false;

	//gui components
	private JMenuItem deleteMenuItem2;
	private JComboBox mapKeyComboBox;
	private JComboBox mapComboBox;
	private JButton nodeButton;
	private JPopupMenu nodePopupMenu;
	private JComboBox mapTypeComboBox;
	private JMenuItem redoMenuItem;
	private JPopupMenu mapPopupMenu;
	private JPanel drawPanel;
	private JMenuItem undoMenuItem;

	public void saveMapToFile(File f)
	{
		// The format is the text after the last dot. A path with no dot yields the whole path,
		// because lastIndexOf returns -1 and -1 + 1 = 0.
		String ext = f.getPath().substring(
			f.getPath().lastIndexOf('.')+1);

		try
		{
			BufferedImage image = getMapImage();
			ImageIO.getWriterFormatNames();
			if(f.getParentFile().exists())
			{
				ImageIO.write(image, ext, f);
				image.flush();
			}
			else
				System.out.println("Parent directory does not exist:\n  " + f.getParentFile().getAbsolutePath());
		}
		catch (FileNotFoundException e)
		{
			System.out.println("File not found");
		}
		catch (IOException e)
		{
			System.out.println("IO Exception");
		}
	}

	/** This is essentially a wrapper to FTPClient. */
	public void saveMapToFTP(String address,
		String user, String ftpPassword, String filename)
		throws FTPException
	{
		//figure out image type from extension
		String ext = filename.substring(filename.indexOf('.')+1);

		//create new FTP connection
		FTPClient ftp = new FTPClient();
		ftp.setConsoleHandler(
			mainFrame.controller.nodeManager.consoleHandler);
		ftp.connectTo(address, user, ftpPassword);

		//we've connected, now upload file
		DataOutputStream output = ftp.sendFile(filename);

		//write out the image
		if(output != null)
		{
			//get and write out image
			BufferedImage image = getMapImage();
			try
			{
				ImageIO.write(image, ext, output);

				//close file
				output.close();
			}
			catch (IOException e)
			{
				// IOException from writing the image is rethrown as FTPException, so callers
				// handle a single exception type.
				throw new FTPException(e.getMessage());
			}
			ftp.closeFile();

			//disconnect
			ftp.disconnect();
		}
		else
		{
			// When no upload stream could be opened, the connection is closed before throwing.
			ftp.disconnect();
			throw new FTPException("Unable to open upload stream.");
		}
	}

	private BufferedImage getMapImage()
	{
		// While this flag is true, the bounds code treats nodes with no links on this map as
		// invisible. It stays set through both bounds passes and the paint, and is reset before
		// cropping.
		hideSitesWithNoLinks = true;
		Rectangle r = getMapBounds(drawPanel.getGraphics());
		// The image is sized from the origin to the far edge of the bounds, plus 200 extra rows of
		// height, so that painting at scale 1.0 fits before the crop.
		BufferedImage image = new BufferedImage(r.width + r.x, r.height + r.y + 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		paintMap(g2, 1.0);

		//recompute bounds after painting
		r = getMapBounds(drawPanel.getGraphics());

		//resume local mode
		hideSitesWithNoLinks = false;

		//shave off some excess
		r.x = Math.max(r.x - 5, 0);
		// Adds a 5 pixel margin on each side and clamps it to the image. For example, r.x = 3
		// becomes 0, and the width grows by 10 but never exceeds image width minus the new x.
		r.y = Math.max(r.y - 5, 0);
		r.width = Math.min(r.width + 10, image.getWidth() - r.x);
		r.height = Math.min(r.height + 10, image.getHeight() - r.y);

		// The returned image is a subimage that shares its pixel data with the full painted image.
		image = image.getSubimage(r.x, r.y, r.width, r.height);
		g2.dispose();
		image.flush();
		return image;
	}

	//shows the node popup over a node, otherwise the map popup
	public void maybeShowNodePopup(MouseEvent evt)
	{
		MapNode node = getNodeAt(evt.getX(), evt.getY());
		// Nodes of type 5 stand for other maps. Clicking one shows the map popup, not the node
		// popup.
		if(node != null && node.nodeType != 5)
		{
			nodePopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
		else
		{
			// Undo, redo and delete are enabled to match the current state each time the map popup
			// opens.
			undoMenuItem.setEnabled(undoManager.canUndo());
			redoMenuItem.setEnabled(undoManager.canRedo());
			deleteMenuItem2.setEnabled(countSelectedNodes() > 0 || countSelectedLinks() > 0);
			mapPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY()); 
		}
	}

	public void clearMapTypes()
	{
		for(int i = 0; i < mapInfo.selectedLinkTypes.length; i++)
			mapInfo.selectedLinkTypes[i] = false;
	}

	//set it to a state that is implied by the total list of maps
	//this is for the "multiple" link type selection
	public void setMapTypeSelected(int type, boolean b)
	{
		mapInfo.selectedLinkTypes[type] = b;

		//figure out of multiple items are selected
		boolean multiple = false;
		int singletype = -1;
		for(int i = 0; i < mapInfo.selectedLinkTypes.length; i++)
		{
			if(mapInfo.selectedLinkTypes[i])
			{
				// The second true entry found sets multiple; singletype keeps the last true index.
				// For example, selections {false, true, false, true} give multiple = true, while
				// {false, false, true} give singletype = 2.
				if(singletype != -1)
					multiple = true;
				singletype = i;
			}
		}

		if(multiple)
		{
			// The action command is "ignore" only while "Multiple" is being selected, so a
			// listener that checks the command can tell this selection apart from a user choice.
			// It is reset to empty straight after.
			mapTypeComboBox.setActionCommand("ignore");
			mapTypeComboBox.setSelectedItem("Multiple");
			mapTypeComboBox.setActionCommand("");
			mapType = 5;
		}
		else
		{
			mapTypeComboBox.setSelectedItem(MapLink.typeNames[singletype]);
			mapType = singletype;
		}
		mapInfo.discoverLinkGroups();
		drawPanel.repaint();
	}

	public void setMapType(int newType)
	{
		//figure out what type to set it to
		mapType = newType;

		//set default type to selection
		mapInfo.defaultType = newType;
		if(mapType != 5)
		{
			mapTypeComboBox.setSelectedItem(MapLink.typeNames[mapType]);
		}
		else
		{
			mapTypeComboBox.setActionCommand("ignore");
			mapTypeComboBox.setSelectedItem("Multiple");
			mapTypeComboBox.setActionCommand("");
		}

		//rebuild map type array (turn on selected type)
		//in multiple mode, the selection is left as it is
		if(newType != 5)
		{
			for(int i = 0; i < mapInfo.selectedLinkTypes.length; i++)
			{
				// In single-type mode, exactly one entry of selectedLinkTypes, the one at newType,
				// is left true. Type 5 ("Multiple") keeps the existing selection.
				if(i == newType)
					mapInfo.selectedLinkTypes[i] = true;
				else
					mapInfo.selectedLinkTypes[i] = false;
			}
		}

		//rebuild group definitions
		mapInfo.discoverLinkGroups();

		//set keys for this map type
		int[] availableKeys = 
			MapLinkColor.MAPKEYSFORTYPE[mapType];
		mapKeyComboBox.removeAllItems();
		for(int i = 0; i < availableKeys.length; i++)
			mapKeyComboBox.addItem(MapLinkColor.mapKeys[availableKeys[i]]);

		//set detail view from key
		try
		{
			// If the key combo ends up empty, getSelectedItem returns null, and the detail mode is
			// left unchanged.
			setDetailMode(mapKeyComboBox.getSelectedItem().toString());
		}
		catch(NullPointerException e) {}

		//repaint
		drawPanel.repaint();
	}

	public void deleteSelectedNodes()
	{
		if(countSelectedNodes() > 0)
		{
			//prompt
			startAddRemove();
			int answer = JOptionPane.showConfirmDialog(this, "Do you want to delete the " +
				selectedNodes + " selected nodes?", "Delete Nodes", JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
			if(answer == JOptionPane.YES_OPTION)
			{
				//delete nodes
				for(int i = 0; i < mapNodes.size(); i++)
				{
					MapNode n;
					if((n = ((MapNode) mapNodes.get(i))).isSelected())
					{
						removeNode(n);
						// Steps back one index after removing a node so that, if removal shrinks
						// mapNodes, the node shifted into slot i is still checked and not skipped.
						i--;
					}
				}

				//relookup nodes
				lookupVisibleNodes();
				drawPanel.repaint();
				mapInfo.setChanged();
			}
			// Runs whether the user answered yes or no, so every startAddRemove is paired with an
			// end.
			endAddRemove();
			currentBook.changed = true;
			checkForSaveAllowed();
		}
	}

	public void connectToSelectedNodes()
	{
		//don't allow command send if controller in watch mode
		if(mainFrame.controller.watching)
			return;

		// The command starts as "*" and gains " name" for each selected ordinary node. For
		// example, nodes a and b give "* a b". If nothing is selected, "*" is sent alone.
		String tempCommand = "*";
		boolean nodesSelected = false;
		boolean otherMapSelected = false;
		String otherMap = null;

		//issue command to all selected nodes
		for(int i = 0; i < mapNodes.size(); i++)
		{
			MapNode tempNode = (MapNode) mapNodes.get(i);
			if(tempNode.isSelected())
			{
				if(tempNode.nodeType == 5)
				{
					otherMapSelected = true;
					otherMap = tempNode.name;
				}
				else
				{
					nodesSelected = true;
					tempCommand = tempCommand + " " + tempNode.name;
				}
			}
		}

		//if no nodes are selected, but another map is...
		if(!nodesSelected && otherMap != null)
		{
			if(otherMapSelected)
				moveToMap(otherMap);
		}
		else
			mainFrame.controller.issueCommand(tempCommand);
		mainFrame.grabCLIFocus();
	}

	public void moveToInitialMap(String name)
	{
		// The flag is true only for the duration of this moveToMap call.
		initializing = true;
		moveToMap(name);
		initializing = false;
	}

	public void moveToMap(String name)
	{
		MapInfo mapInfoBefore = mapInfo;
		selectMap(name);
		// The controller is told about the map only when the selection actually changed.
		if(mapInfo != mapInfoBefore)
			mainFrame.controller.setMap(mapInfo);
		if(mapInfo.mapTreeNode != null)
		{
			// Lists the children of a map that has children, and otherwise the siblings under its
			// parent.
			if(mapInfo.mapTreeNode.getChildCount() > 0)
				updateMapList(mapInfo.mapTreeNode);
			else if(mapInfo.mapTreeNode.getParent() != null)
				updateMapList((MapTreeNode) mapInfo.mapTreeNode.getParent());
		}
	}

	public void checkForAddNodesEnabled(MapInfo mi)
	{
		// Adding nodes is disabled only for a map whose tree node has no parent, i.e. a root tree
		// node.
		nodeButton.setEnabled((mi.mapTreeNode == null || mi.mapTreeNode.getParent() != null));
		mainFrame.setAddMapNodesEnabled((mi.mapTreeNode == null || mi.mapTreeNode.getParent() != null));
	}

	public void selectMap(MapInfo mi)
	{
		//set map pointers
		currentBook.setPreferredMap(mi.name, MainOptions.prefsUser);
		// The preferred map is recorded both here and again after the pointers are updated.
		if(mi != mapInfo)
			mainFrame.controller.setMap(mi);
		mapInfo = mi;
		mapNodes = mi.mapNodes;
		mapLinks = mi.mapLinks;
		mapAnnotations = mapInfo.mapAnnotations;

		//set preferred map
		currentBook.setPreferredMap(mapInfo.name, MainOptions.prefsUser);

		checkForAddNodesEnabled(mi);

		//update image and repaint
		lookupConnectedNodes();
		lookupVisibleNodes();
		drawPanel.repaint();
		mapComboBox.setSelectedItem(mi);
		// Applying the map's default type also rebuilds link groups and the key list.
		setMapType(mapInfo.defaultType);
		mapAutofit();
	}

	public boolean selectMap(String name)
	{
		//lookup existing item
		MapInfo foundMi = null;
		// If several maps share the name, the last match wins.
		for(int i = 0; i < mapInfoGroup.size(); i++)
		{
			if(((MapInfo) mapInfoGroup.get(i)).toString().equals(name))
			{
				foundMi = (MapInfo) mapInfoGroup.get(i);
				mapComboBox.setSelectedItem(foundMi);
			}
		}

		//if we can't find an item, select first item in list
		if(foundMi == null && mapComboBox.getItemCount() > 0)
		{
			foundMi = (MapInfo) mapComboBox.getItemAt(0);
			mapComboBox.setSelectedIndex(0);
		}

		//if we have a mapinfo to select for real
		if(foundMi != null)
		{
			//set map pointers
			mapInfo = foundMi;
			currentBook.setPreferredMap(mapInfo.name, MainOptions.prefsUser);
			mainFrame.controller.setMap(mapInfo);
			mapNodes = mapInfo.mapNodes;
			mapLinks = mapInfo.mapLinks;
			mapAnnotations = mapInfo.mapAnnotations;

			//lookup connected items and update
			lookupConnectedNodes();
			updateSelectedLinkType();
			lookupVisibleNodes();
			checkForAddNodesEnabled(foundMi);
			drawPanel.repaint();
			mapAutofit();
			return true;
		}
		else
			return false;
	}

	public void lookupConnectedNodes()
	{
		String[] names = mainFrame.controller.nodeManager.getSelectedNodeList();

		//blank out existing connected nodes
		for(int i = 0; i < mapNodes.size(); i++)
		{
			((MapNode) mapNodes.get(i)).connected = false;
		}

		//lookup and flag connected nodes
		for(int i = 0; i < names.length; i++)
		{
			try
			{
				// Names not found on this map are skipped through the caught NullPointerException.
				mapInfo.findMapNode(names[i]).connected = true;
			}
			catch(NullPointerException e) {}
		}
	}

	/** Builds nothing; always returns 0. */
	public int buildMapsFromSites(AddressBook book, boolean clearMaps, boolean clearNodes, int[] mapTypes)
	{
		return 0;
	}

	/** Imports sites into the map from a text file. */
	public void importSites()
	{
		//start tracking changes for undo
		startAddingNodes();

		//configure file dialog
		final JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.setDialogTitle("Import Map Sites...");
		chooser.setCurrentDirectory(new File(mainFrame.options.importChooserPath));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		//read the chosen file
		final JPanel newThis = this;
		int returnVal = chooser.showDialog(this, "Import Sites");
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				// Plain site import: no maps, nodes or links are cleared first.
				importFromTextFile(chooser.getSelectedFile(), false, false, false);
			}
			catch (FileNotFoundException exc)
			{
				JOptionPane.showMessageDialog(newThis, "Problem reading file.", "Import Map Sites Error",
					JOptionPane.ERROR_MESSAGE);
			}
			catch (IOException exc)
			{
				JOptionPane.showMessageDialog(newThis, "Problem reading file.", "Import Map Sites Error",
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public MapImportResult importFromFTP(FileServerProfile profile,
		String filename, boolean clearMaps, boolean clearNodes, boolean clearLinks) throws IOException, FTPException
	{
		return importFromFTP(profile, filename, clearMaps, clearNodes, clearLinks, null);
	}

	public MapImportResult importFromFTP(FileServerProfile profile,
		String filename, boolean clearMaps, boolean clearNodes,
		boolean clearLinks, AddressBook targetBook) throws IOException, FTPException
	{
		FTPClient ftp = new FTPClient();
		ftp.connectTo(profile);

		if(ftp.isConnected())
		{
			// The reader is built over the FTP file stream. Returns null when no connection was
			// made.
			BufferedReader input = new BufferedReader(
				new InputStreamReader(ftp.openFile(filename)));
			return importFromReader(input, clearMaps, clearNodes, clearLinks, targetBook);
		}
		return null;
	}

	/** Imports sites or a full map from a text file. */
	public MapImportResult importFromTextFile(File f,
		boolean clearMaps, boolean clearNodes, boolean clearLinks) throws FileNotFoundException, IOException
	{
		return importFromTextFile(f, clearMaps, clearNodes, clearLinks, null);
	}

	/** Imports sites or a full map from a text file.
	 *   @throws IOException cannot read the file
	 */
	public MapImportResult importFromTextFile(File f,
		boolean clearMaps, boolean clearNodes, boolean clearLinks,
		AddressBook targetBook) throws FileNotFoundException, IOException
	{
		BufferedReader importFile = new BufferedReader(
			new InputStreamReader(new FileInputStream(f)));
		return importFromReader(importFile, clearMaps, clearNodes, clearLinks, targetBook);
	}
}
