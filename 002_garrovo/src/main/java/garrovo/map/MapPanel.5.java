package garrovo.map;

import garrovo.AddressBook;
import garrovo.MainFrame;
import garrovo.ftp.FTPException;
import garrovo.node.NodeManager;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Swing panel that holds the maps of the current address book; mapInfo is the active map, and
 * mapNodes, mapLinks and mapAnnotations point at that map's own vectors, so every switch of
 * mapInfo must reassign all three.
 */
public class MapPanel extends JPanel
{
	Vector				mapInfoGroup;
	public MapInfo		mapInfo				= null;
	Vector				mapNodes			= null;
	Vector				mapLinks			= null;
	Vector				mapAnnotations		= null;

	public int			mapType				= 1;

	private Vector		editsInProgress		= new Vector();
	private Vector		deletedMaps			= new Vector();
	MainFrame			mainFrame;
	public AddressBook	currentBook			= null;
	Rectangle			mapBounds			= new Rectangle(0, 0, 0, 0);

	private JComboBox mapComboBox;

	private JPanel		drawPanel;

	public void startAddingNodes()
	{
		// Resets every map's nodesAdded counter so new nodes are placed again from the start
		// position.
		int len = mapInfoGroup.size();
		for (int i = 0; i < len; i++)
		{
			((MapInfo) mapInfoGroup.get(i)).nodesAdded = 0;
		}
	}

	public void addLink(MapLink newlink)
	{
		addLink(mapInfo, newlink);
	}

	public void addLink(MapInfo mi, MapLink newlink)
	{
		// The edit is built on mapLinks of the active map while the link goes to mi.mapLinks;
		// callers pass mi to choose the target map.
		MapAddRemoveEdit ed = new MapAddRemoveEdit(mapLinks, newlink, 1);
		editsInProgress.add(ed);
		mi.mapLinks.add(newlink);
		currentBook.changed = true;
		checkForSaveAllowed();
	}

	// adds a link between nodes on different maps, creating the map node on this map if necessary
	public boolean addMapToMapLink(MapInfo mapInfo, int type, MapNode fromNode, String fromLabel, MapNode toNode, String toLabel, boolean addRemote)
	{
		boolean added = false;
		MapInfo otherMap = mainFrame.mapPanel.findMapForNode(toNode.name);
		
		if (fromNode != null && otherMap != null && otherMap != mapInfo)							 	// both nodes selected and different maps
		{
			MapNode toMapNode = mainFrame.mapPanel.getGroupNode(mapInfo, otherMap.name);		 	// is there an existing map node?
			if (toMapNode == null)
			{
				// Placement steps 40 px right per added node from x=200 and cycles y through six
				// rows from 100; for example, nodesAdded=7 gives (480, 140).
				toMapNode = new MapNode(otherMap.name, 5, 0,								// need a map node: create one (user can move later)
							200 + mapInfo.nodesAdded * 40,
							100 + (mapInfo.nodesAdded % 6) * 40,
							mainFrame.mapPanel.getNodeIcon(5, 0).getWidth(mainFrame),
							mainFrame.mapPanel.getNodeIcon(5, 0).getHeight(mainFrame));
				toMapNode.selected = true;
				// Only a node not already in the list raises nodesAdded, so the next created
				// node's position is based on actual insertions.
				if (mapInfo.mapNodes.indexOf(toMapNode) == -1)
				{
					mapInfo.mapNodes.add(toMapNode);
					mapInfo.nodesAdded++;
				}
			}
			
			// A map node with the same name as the source would make a link from a node to itself,
			// so nothing is added.
			if (fromNode.name.equals(toMapNode.name))
				return false; // src and dst are the same.
				
			MapLink newLink = MapLink.createLink(type, fromNode, toMapNode);
			newLink.toLabel = ""; // none
			newLink.from = newLink.fromEndpoint = fromNode.name;
			newLink.to = newLink.toEndpoint = toNode.name;

			newLink.fromEndpointLabel = fromLabel;
			newLink.fromLabel = fromLabel;
			newLink.toEndpointLabel = toLabel;

			if (mapInfo.mapLinks.indexOf(newLink) == -1)	  // link not yet on this map
			{				
				boolean groupMember = false;				

				// check if link is already part of a discovered link group.
				for (int j = 0; (groupMember == false) && (j < mapInfo.mapLinks.size()); j++) 
				{
					try
					{
						// Entries that are plain links throw ClassCastException here and are
						// skipped by the catch below; only MapLinkGroup entries are searched.
						MapLinkGroup group = (MapLinkGroup) mapInfo.mapLinks.get(j);

						if (group.indexOf(newLink) != -1)
						{
							groupMember = true;
							// the link already exists; update its endpoints
							MapLink existingLink = group.getLink(group.indexOf(newLink));

							existingLink.from = fromNode.name;
							existingLink.to = toNode.name;

							newLink.fromEndpointLabel = fromLabel;
							newLink.fromLabel = fromLabel;
							newLink.toEndpointLabel = toLabel;
						}
					}
					catch (ClassCastException cce)
					{
						// not a link group we can use.
					}
				}

				if (!groupMember)
				{
					mapInfo.mapLinks.add(newLink);
					added = true;
				}
			}

			if (addRemote == true)
			{
				// Mirrors the link onto the other map with from and to swapped; passing false
				// stops the recursion after one level, so each call adds at most one link per map.
				added |= addMapToMapLink(otherMap, type, toNode, toLabel, fromNode, fromLabel, false);
			}
		}

		return added;
	}

	public void addAnnotation(MapAnnotation a)
	{
		addAnnotation(mapInfo, a);
	}

	public void addAnnotation(MapInfo mi, MapAnnotation a)
	{
		MapAddRemoveEdit ed = new MapAddRemoveEdit(mapAnnotations, a, 1);
		editsInProgress.add(ed);
		mapAnnotations.add(a);
		currentBook.changed = true;
		checkForSaveAllowed();
	}

	public void discoverMap()
	{
		MapCollectDialog cd = new MapCollectDialog(mainFrame, true);
		// Editing is turned off during collection and put back to its earlier state afterwards,
		// whether or not the user cancels.
		boolean wasEditable = mainFrame.controller.cli.isEditable();
		mainFrame.controller.setEditable(false);

		cd.setLocationRelativeTo(mainFrame);
		startAddRemove();
		cd.show();
		if (cd.cancelCollection == false)
		{
			currentBook.changed = true;
			endAddRemove();
			mapInfo.discoverLinkGroups();

			// When the current view type has no links but the map has some, the view switches to
			// the first link's type so the panel is not blank.
			if ((getLinkCount(mapType) == 0) && (mapLinks.size() > 0)) // change view to something that exists.
			{
				mapType = mapInfo.defaultType = ((MapLink) mapLinks.elementAt(0)).type;
			}
			drawPanel.repaint();
			mapInfo.setChanged();
		}
		mainFrame.controller.setEditable(wasEditable);
		checkForSaveAllowed();
	}

	public void renameMap()
	{
		String answer = (String) JOptionPane.showInputDialog(this, "Enter a new name for this map:", "Rename Map",
		    JOptionPane.QUESTION_MESSAGE, null, null, mapInfo.name);
		if (answer != null && checkNewMapName(answer))
		{
			mapInfo.name = answer;
			mapInfo.setChanged();
			updateIntermapLinks();
			currentBook.changed = true;
			checkForSaveAllowed();
		}
	}

	public boolean checkNewMapName(String name)
	{
		boolean found = false;
		for (int i = 0; i < mapInfoGroup.size(); i++)
		{
			// Stored names are trimmed before comparing, but the new name is not; the match is
			// case-sensitive.
			if (((MapInfo) mapInfoGroup.get(i)).name.trim().compareTo(name) == 0)
				found = true;
		}

		if (found)
		{
			if (mainFrame.frameManager.guiMode == true)
			{
				JOptionPane.showMessageDialog(this, "A map named \"" + name + "\" already exists.", "Invalid Map Name", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		else if (name.trim().toString().length() == 0)
		{
			if (mainFrame.frameManager.guiMode == true)
			{
				JOptionPane.showMessageDialog(this, "You must specify a name.", "Invalid Map Name", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		return true;
	}

	public boolean deleteMap()
	{
		// A map with submaps is refused so that no child tree node is left without its parent.
		if (mapInfo.mapTreeNode != null && mapInfo.mapTreeNode.getChildCount() != 0)
		{
			JOptionPane.showMessageDialog(this, "This map cannot be deleted because it has submaps.", "Delete Denied",
			    JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			int answer = JOptionPane.showConfirmDialog(this, "Do you want to delete the map: " + mapInfo + "?",
			    "Delete Map", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (answer == JOptionPane.YES_OPTION)
			{
				// Deleted maps are kept in deletedMaps instead of being dropped outright.
				deletedMaps.add(mapInfo);
				if (mapInfo.mapTreeNode != null)
				{
					mapInfo.mapTreeNode.removeFromParent();
					mapInfo.mapTreeNode = null;
				}
				currentBook.mapInfoGroup.remove(mapInfo);
				// removeItem may throw ArrayIndexOutOfBoundsException; the map is already gone
				// from the book, so the error is ignored.
				try
				{
					mapComboBox.removeItem(mapInfo);
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
				}
				currentBook.changed = true;

				// Deleting the last map creates a new empty one, so the panel always has an active
				// map to draw.
				if (mapInfoGroup.size() == 0)
				{
					mapInfo = addNewMap(false); // create a new map if there are no maps left
					mapNodes = mapInfo.mapNodes;
					mapLinks = mapInfo.mapLinks;
					mapAnnotations = mapInfo.mapAnnotations;

					lookupVisibleNodes();
					drawPanel.repaint();
				}

				updateIntermapLinks();
				currentBook.changed = true;
				checkForSaveAllowed();
				return true;
			}
		}
		return false;
	}

	public boolean deleteMap(String name)
	{
		return deleteMap(currentBook, name);
	}

	public boolean deleteMap(AddressBook targetBook, String name)
	{
		MapInfo entry = findMap(targetBook.mapInfoGroup, name);
		if (entry != null && (entry.mapTreeNode == null || entry.mapTreeNode.getChildCount() == 0))
		{
			deletedMaps.add(entry);
			if (entry.mapTreeNode != null)
			{
				entry.mapTreeNode.removeFromParent();
				entry.mapTreeNode = null;
			}
			targetBook.mapInfoGroup.remove(entry);
			try
			{
				mapComboBox.removeItem(entry);
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
			}
			targetBook.changed = true;

			if (targetBook.mapInfoGroup.size() == 0)
			{
				// create a new map if there are no maps left
				mapInfo = addNewMap(false); 
				mapNodes = mapInfo.mapNodes;
				mapLinks = mapInfo.mapLinks;
				mapAnnotations = mapInfo.mapAnnotations;

				lookupVisibleNodes();
				drawPanel.repaint();
			}

			// When the deleted map was active, the view moves to the first remaining map; this
			// runs after the empty check above, so get(0) always finds at least the map just
			// created.
			if (mapInfo == entry) // need to switch active map to something else
			{
				mapInfo = (MapInfo) targetBook.mapInfoGroup.get(0);
				mapNodes = mapInfo.mapNodes;
				mapLinks = mapInfo.mapLinks;
				mapAnnotations = mapInfo.mapAnnotations;

				lookupVisibleNodes();
				drawPanel.repaint();
			}

			updateIntermapLinks();
			targetBook.changed = true;
			checkForSaveAllowed();
			return true;
		}
		return false;
	}

	public void deleteAllMaps()
	{
		deleteAllMaps(true);
	}

	public void deleteAllMaps(boolean confirmBeforeDeleting)
	{
		int mapCount = mapInfoGroup.size();
		if (mapCount > 0)
		{
			int answer = JOptionPane.YES_OPTION;
			if (confirmBeforeDeleting == true)
			{
				answer = JOptionPane.showConfirmDialog(this, "Do you want to delete all " + mapCount
				    + " maps from the current address book?", "Delete All Maps", JOptionPane.YES_NO_OPTION,
				    JOptionPane.WARNING_MESSAGE);
			}
			if (answer == JOptionPane.YES_OPTION)
			{
				// Maps are copied to deletedMaps before the book's list is cleared, otherwise the
				// copy would be empty.
				deletedMaps.addAll(mapInfoGroup); // move maps to deleted list

				currentBook.mapInfoGroup.removeAllElements(); // remove maps from the current address book

				mapComboBox.removeAllItems();

				currentBook.changed = true;

				if (mapInfoGroup.size() == 0)
				{
					mapInfo = addNewMap(false); // create a new map if there are no maps left
					mapNodes = mapInfo.mapNodes;
					mapLinks = mapInfo.mapLinks;
					mapAnnotations = mapInfo.mapAnnotations;

					lookupVisibleNodes();
					drawPanel.repaint();
				}

				currentBook.changed = true;
				checkForSaveAllowed();
				updateMapList(null); // refresh the map list
			}
		}
	}

	public void repaintDrawPanel()
	{
		drawPanel.repaint();
	}

	public String saveMap(String filename, String path, String maptype, String ext, boolean web, String weblink)
	{
		// maptype is "" if no link type is given

		File f;

		if (filename == null || filename.length() == 0)
		{
			if (mapInfo != null)
				filename = mapInfo.name;
			else
				filename = "Unknown";
		}

		// Any extension that does not end in "xml" is written as an image; only image exports can
		// also produce a web page.
		if (!ext.endsWith("xml")) // image export
		{
			if (maptype.length() > 0)
				f = new File(path, filename + "_" + maptype + "." + ext);
			else
				f = new File(path, filename + "." + ext);
			saveMapToFile(f);

			if (web == true)
			{
				saveWebpage(f, maptype, weblink);
			}
		}
		else
		{
			f = new File(path, filename + ".xml");
			saveMapToXML(f);
		}

		return f.getPath();
	}

	public void saveWebpage(File f, String maptype, String weblink)
	{
		// Assumes the file name has a dot; with none, lastIndexOf returns -1 and substring throws.
		String filenameWithoutExt = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf('.'));
		String mapname = f.getName().substring(0, f.getName().lastIndexOf('.'));
		String maptypeExt = maptype;
		if (maptype.length() > 0)
		{
			maptypeExt = "_" + maptype;
			// The "_maptype" suffix is removed from the title so the heading shows only the map
			// name; the type is printed in brackets after it.
			if (mapname.indexOf(maptype) > 0)
				mapname = mapname.substring(0, mapname.indexOf(maptypeExt));
		}

		// create a web page that includes the link for the map image.
		File webfile = new File(filenameWithoutExt + ".htm");
		try
		{
			PrintStream webout = new PrintStream(new BufferedOutputStream(new FileOutputStream(webfile, false)));

			webout.println("<html>");
			webout.println("<body>");
			webout.print("<h2>" + escapeMarkup(mapname));
			if (maptype.length() > 0)
				webout.println(" (" + escapeMarkup(maptype) + " links)");
			webout.println("</h2>");
			webout.println("<p><b>Navigation:</b> ");
			webout.println("<a href=\"mapindex.htm\">Map Index</a> &nbsp;");
			if (mapInfo.mapTreeNode != null && mapInfo.mapTreeNode.getParent() != null)
			{
				webout.println("<a href=\"" + escapeMarkup(((MapInfo) ((MapTreeNode) mapInfo.mapTreeNode.getParent()).getUserObject()).name + maptypeExt)
				    + ".htm\">Parent Map</a> &nbsp;");
			}
			webout.println("</p>");
			webout.println("<table border=1><tr><td><img src=\"" + escapeMarkup(f.getName())
			    + "\" border=0 usemap=\"#maplinks\"></td></table>");
			webout.println("<MAP NAME=\"maplinks\">");
			int size = mapNodes.size();
			for (int i = 0; i < size; i++)
			{
				MapNode node = (MapNode) mapNodes.get(i);
				// Map nodes (type 5) link to their submap page as a 24 px circle centred 24 px
				// into the node; other nodes link to weblink plus the node name only when weblink
				// is given.
				if (node.nodeType == 5)
				{
					// Coordinates are shifted by mapBounds so they match the cropped image, where
					// the top-left of mapBounds becomes (0,0).
					webout.println("  <area shape=\"circle\" coords=\"" + (node.rect.x + 24 - mapBounds.x) + ","
					    + (node.rect.y + 24 - mapBounds.y) + ",24\" href=\"" + escapeMarkup(node.name + maptypeExt) + ".htm\">");
				}
				else if (weblink != null)
				{
					webout.println("  <area shape=\"rect\" coords=\"" + (node.rect.x - mapBounds.x) + ","
					    + (node.rect.y - mapBounds.y) + "," + (node.rect.x + node.rect.width - mapBounds.x) + ","
					    + (node.rect.y + node.rect.height - mapBounds.y) + "\" href=\"" + escapeMarkup(weblink + node.name) + "\">");
				}
			}
			webout.println("</MAP>");
			webout.println("</body>");
			webout.println("</html>");
			webout.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public String uploadMap(String address, String user, String ftpPassword, String filename, String path, String maptype, String ext) throws FTPException
	{
		if (filename == null || filename.length() == 0)
			filename = mapInfo.name;
		// separate directory and file name with a slash
		if (path.length() > 0)
			path += "/";
		String f;
		if (maptype.length() > 0)
			f = path + filename + "_" + maptype + "." + ext;
		else
			f = path + filename + "." + ext;

		saveMapToFTP(address, user, ftpPassword, f);
		return f;
	}

	public void saveAllMaps(String path, String maptype, String ext, boolean web, int type, String weblink)
	{
		int len = mapInfoGroup.size();

		MapInfo mi;
		// Link type selections are copied from the map active at the start, because selectMap
		// below changes mapInfo on every pass and each map must be exported with the same
		// selection.
		boolean[] requestedLinkTypes = new boolean[mapInfo.selectedLinkTypes.length];
		for (int i = 0; i < mapInfo.selectedLinkTypes.length; i++)
		{
			requestedLinkTypes[i] = mapInfo.selectedLinkTypes[i];
		}

		for (int i = 0; i < len; i++)
		{
			selectMap((MapInfo) mapInfoGroup.get(i));

			clearMapTypes();

			for (int j = 0; j < requestedLinkTypes.length; j++)
			{
				setMapTypeSelected(j, requestedLinkTypes[j]);
			}
			// Selection is cleared so selected highlights do not appear in the exported images.
			deselectAll();

			saveMap(null, path, maptype, ext, web, weblink);
		}

		// create an index page linking all map pages.
		if (web == true)
		{
			File webfile = new File(path, "mapindex.htm");
			try
			{
				PrintStream webout = new PrintStream(new BufferedOutputStream(new FileOutputStream(webfile, false)));

				webout.println("<html>");
				webout.println("<body>");
				webout.println("<h2>Map Index</h2>");
				webout.println("<ul>");

				String maptypeExt = "";
				if (maptype.length() > 0)
					maptypeExt = "_" + maptype;
				for (int i = 0; i < len; i++)
				{
					mi = (MapInfo) mapInfoGroup.get(i);
					webout.print("<li><a href=\"" + escapeMarkup(mi.name + maptypeExt) + ".htm\">" + escapeMarkup(mi.name) + "</a>");
				}
				webout.println("</ul>");
				webout.println("</body>");
				webout.println("</html>");
				webout.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void uploadAllMaps(String address, String user, String ftpPassword, String path, String maptype, String ext)
	    throws FTPException
	{
		int len = mapInfoGroup.size();
		int i = 0;

		try
		{
			for (i = 0; i < len; i++)
			{
				selectMap((MapInfo) mapInfoGroup.get(i));
				uploadMap(address, user, ftpPassword, null, path, maptype, ext);
			}
		}
		catch (FTPException fe)
		{
			// i still holds the index of the map whose upload failed, so the message names that
			// map.
			throw new FTPException("Failed to upload " + ((MapInfo) mapInfoGroup.get(i)).name + ".  Aborted.");
		}

	}

	public void saveImage()
	{
		JFileChooser chooser = new JFileChooser();
		// add image file filters
		FileFilter pngFilter = new FileFilter()
		{
			public boolean accept(File f)
			{
				String fileName = f.getName().toUpperCase();
				return (f.isDirectory() || fileName.endsWith(".PNG"));
			}

			public String getDescription()
			{
				return "PNG Files (*.png)";
			}
		};
		FileFilter jpegFilter = new FileFilter()
		{
			public boolean accept(File f)
			{
				String fileName = f.getName().toUpperCase();
				return (f.isDirectory() || fileName.endsWith(".JPG") || fileName.endsWith(".JPEG"));
			}

			public String getDescription()
			{
				return "JPEG Files (*.jpg;*.jpeg)";
			}
		};
		// With the all-files filter off, the chosen filter is always PNG or JPEG, so one of the
		// two branches below adds the extension.
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(jpegFilter);
		chooser.addChoosableFileFilter(pngFilter);

		chooser.setDialogTitle("Save Map Image As...");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(null);

		// Show dialog; this method does not return until dialog is closed
		int returnVal = chooser.showDialog(this, "Save");
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			// file should be set
			File f = chooser.getSelectedFile();
			String ext = "";
			String path = f.getPath();
			// An extension of png, jpg or jpeg typed by the user is kept; otherwise one matching
			// the chosen filter is appended, and "file.txt" with the PNG filter becomes
			// "file.txt.png".
			if (path.lastIndexOf('.') != -1)
				ext = path.substring(path.lastIndexOf('.') + 1);
			if ((ext.compareToIgnoreCase("PNG") != 0) && (ext.compareToIgnoreCase("JPG") != 0)
			    && (ext.compareToIgnoreCase("JPEG") != 0))
			{
				// if pick type of image - make sure the extension matches
				if (chooser.getFileFilter() == pngFilter)
					ext = ".png";
				if (chooser.getFileFilter() == jpegFilter)
					ext = ".jpg";
			}
			else
				ext = "";

			f = new File(path + ext);
			if (f.exists() == true)
			{
				if (JOptionPane.showConfirmDialog(this, "The file " + f.getPath()
				    + " already exists.\nDo you want to replace it?", "File Exists", JOptionPane.YES_NO_OPTION,
				    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
					return;
			}

			saveMapToFile(f);
		}
	}

	public void saveMapToXML(File f)
	{
		try
		{
			// Only the parent directory's existence is checked; a file with no parent directory
			// gives null here.
			if (f.getParentFile().exists())
			{
				PrintStream out = new PrintStream(new FileOutputStream(f));
				out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>"); // XML decl
				out.println("<map>");

				// write out all nodes
				for (int i = 0; i < mapNodes.size(); i++)
				{
					MapNode node = (MapNode) mapNodes.get(i);
					String typestring;
					// Non-map nodes are written with the first import string of their node type,
					// so the file can be read back under the same type.
					if (node.nodeType != 5)
						typestring = NodeManager.getNodeTypeObject(node.nodeType, node.nodeSubType).importStrings[0];
					else
						// map nodes are written with the type "map"
						typestring = "map";

					out.println("<mapnode name=\"" + escapeMarkup(node.name) + "\" type=\"" + escapeMarkup(typestring) + "\" x=\""
					    + (node.rect.x + node.centerx) + "\" y=\"" + (node.rect.y + node.centery) + "\"/>");
				}

				// write out all links
				for (int i = 0; i < mapLinks.size(); i++)
				{
					MapLink link = (MapLink) mapLinks.get(i);
					// Link groups are flattened so every member link gets its own maplink element.
					if (link.getClass() != MapLinkGroup.class)
					{
						out.println("<maplink from=\"" + escapeMarkup(link.fromNode.name) + "\" to=\"" + escapeMarkup(link.toNode.name)
						    + "\" label=\"" + escapeMarkup(link.linkLabel) + "\" fromlabel=\"" + escapeMarkup(link.fromLabel) + "\" tolabel=\""
						    + escapeMarkup(link.toLabel) + "\"/>");
					}
					else
					{
						MapLinkGroup group = (MapLinkGroup) link;
						for (int j = 0; j < group.linkGroup.size(); j++)
						{
							link = (MapLink) group.linkGroup.get(j);
							out.println("<maplink from=\"" + escapeMarkup(link.fromNode.name) + "\" to=\"" + escapeMarkup(link.toNode.name)
							    + "\" label=\"" + escapeMarkup(link.linkLabel) + "\" fromlabel=\"" + escapeMarkup(link.fromLabel) + "\" tolabel=\""
							    + escapeMarkup(link.toLabel) + "\"/>");
						}
					}
				}

				out.println("</map>");
				out.close();
			}
			else
			{
				System.out.println("Parent directory does not exist:\n  " + f.getParentFile().getAbsolutePath());
			}
		}
		catch (FileNotFoundException e)
		{
			System.out.println("File not found");
		}
	}

	/**
	 * Escapes the five markup-special characters so names are safe both as attribute values and as
	 * text; null becomes the literal text "null".
	 */
	private static String escapeMarkup(String text)
	{
		if (text == null)
			return "null";
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
