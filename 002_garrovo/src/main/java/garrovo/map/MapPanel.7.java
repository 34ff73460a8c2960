package garrovo.map;

import garrovo.AddressBook;
import garrovo.AddressBookMultinodeException;
import garrovo.MainFrame;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.NodeType;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MapPanel extends JPanel {
	Vector mapInfoGroup; // All the maps of the current address book.
	public MapInfo mapInfo = null; // The map of mapInfoGroup that is currently selected.
	Vector mapLinks = null;
	Vector mapAnnotations = null;

	double scale = 1.0; // Scale factor for the map when displayed on the screen.

	int selectedLinks = 0; // Count of number of selected links in this map.
	int selectedAnnotations = 0; // Count of number of selected annotations in this map.

	boolean autofit = false; // Keeps map bounded by its scrollpane when true.
	public int detailMode = 0; // Index into MapLinkColor.mapKeys.

	private Vector editsInProgress = new Vector(); // Stores MapAddRemoveEdits in progress.

	private AddressBook lastBookBeforeTemporary = null; // For multiple address books, stores the last book before a temporary book is added.
	private boolean linkChooserShowing = false; // Keeps copies of linkChooser dialog from showing

	MainFrame mainFrame; // Access to important program controls.

	public AddressBook currentBook = null; // Current address book.

	private JComboBox bookComboBox;
	private JScrollPane scrollPane;
	private JComboBox mapTypeComboBox;
	private JPanel drawPanel;
	private JButton saveButton;

	
	
    public MapImportResult importFromReader(BufferedReader importFile, boolean clearMaps, boolean clearNodes, boolean clearLinks, 
    		AddressBook targetBook) throws IOException {

        MapImportResult mapImportResult = new MapImportResult();

    	Vector mapsFound = new Vector();
    	Vector nodenamesFound = new Vector(); // Used when pruning nodes within maps.
    	Vector mapsForNodenames = new Vector(); // Used when pruning nodes within maps.

    	boolean treeStructureChanged = false;
    	boolean linksChanged = false;
    	
    	// The target book is swapped in as currentBook for the whole import and swapped out before
    	// returning, so findMap and addMap act on it meanwhile.
    	if (targetBook != null)
    		addTemporaryBook(targetBook);

    	// Reads lines until the reader reports no buffered input, which can stop before the true
    	// end of a slow stream. Any line with too few tab-separated fields throws
    	// NoSuchElementException and is skipped as a whole by the catch at the loop end.
    	while (importFile.ready()) {
    		StringTokenizer configLine = new StringTokenizer(importFile.readLine().trim(), "\t");
    		try {
    			String field1 = configLine.nextToken();
    			if (field1.equalsIgnoreCase("map")) {
    				String siteName = configLine.nextToken();
    				String parentName = null;
    				if (configLine.hasMoreTokens())
    					parentName = configLine.nextToken();
    				if (findMap(siteName) == null) { // Site was not found in address book anywhere
    					//...check for default top-level site
    					currentBook.buildSubmaps = true;
    					// A new map needs a root to hang under; if none exists a "Maps" top map is
    					// created or given a tree node first.
    					if (decideRootMap() == null) {	// Top-level map does not exist:  need to add Maps on top
    						MapInfo topmap = findMap("Maps");
    						if (topmap == null) {
    							topmap = addMap("Maps");
    							treeStructureChanged = true;
    						}
    						if (topmap.mapTreeNode == null) {
    							topmap.mapTreeNode = new MapTreeNode(topmap);
    							treeStructureChanged = true;
    						}
    					}
    					//...add new map
    					MapInfo mi = addMap(siteName);
    					mapImportResult.addMap(mi);

						//...put new site under the parent site
    					if (parentName != null && mi != null) {
    						MapInfo parentMap = findMap(parentName);
    						if (parentMap != null && parentMap.mapTreeNode != null) {
    							parentMap.mapTreeNode.add(mi.mapTreeNode);
    							treeStructureChanged = true;
    						}
    					}
    				}
    			} else if (field1.equalsIgnoreCase("node")) {
    				String nodename = configLine.nextToken();
    				String siteName = configLine.nextToken();
    				String nodex = null;
    				String nodey = null;
    				NodeInfo newNode = null;
    				if (configLine.hasMoreTokens()) {
    					String nodetype = configLine.nextToken();
    					newNode = new NodeInfo();
    					newNode.name = nodename;
    					NodeType newtype = NodeManager.getImportedNodeType(nodetype);
    					newNode.nodeType = newtype.type;
    					newNode.nodeSubType = newtype.subtype;
    					if (configLine.hasMoreTokens()) {
    						nodex = configLine.nextToken();
    						nodey = configLine.nextToken();
    					}
    				} else {	// Given a node name but no type -- must be able to find it in the target book
    					try {
    						newNode = targetBook.findNode(nodename);
    					} catch (AddressBookMultinodeException e) {
    						;
    					}
    					if (newNode == null) {
    						mapImportResult.addError("Node \"" + nodename + "\" not found, for map \"" + siteName + "\".");
    					}
    				}
    				if (newNode != null) {
    					MapInfo mi = findMap(targetBook, siteName);
    					if (mi != null) {
    						MapNode newMapNode = addNodeToMap(mi, newNode);
    						if (newMapNode != null) {
    							mapImportResult.addNode(newNode);
    						} else {
    							// Adjust node type, if necessary.
    							newMapNode = mi.getNode(nodename);
    							if (newMapNode != null &&
    									(newMapNode.nodeType != newNode.nodeType || newMapNode.nodeSubType != newNode.nodeSubType)) {
    								newMapNode.setType(newNode.nodeType, newNode.nodeSubType, 
    										getNodeIcon(newNode.nodeType, newNode.nodeSubType).getWidth(mainFrame),
    										getNodeIcon(newNode.nodeType, newNode.nodeSubType).getHeight(mainFrame));
    								mi.setChanged();
    								newMapNode.nodeType = newNode.nodeType;
    								newMapNode.nodeSubType = newNode.nodeSubType;
    							}
    						}
    						// Coordinates are applied only when both parse; a bad number leaves
    						// the earlier position in place.
    						if (nodex != null && nodey != null && newMapNode != null) {
    							try {
    								newMapNode.centerx = Integer.parseInt(nodex);
    								newMapNode.centery = Integer.parseInt(nodey);
    							} catch (NumberFormatException e) {
    								;
    							}
    						}
    					}
    				}
    				// else (nodes not found in address book are simply skipped)
    			} else if (field1.equalsIgnoreCase("link")) {
    				String linkType = configLine.nextToken();
    				String fromNode = configLine.nextToken();
    				String fromLabel = configLine.nextToken();
    				String toNode = configLine.nextToken();
    				String toLabel = configLine.nextToken();
    				String linkLabel = null;
    				if (configLine.hasMoreTokens()) {
    					linkLabel = configLine.nextToken();
    				}
    				if (fromNode != null && toNode != null) {
    					MapInfo fromMap = findMapForNode(fromNode);
    					MapInfo toMap = findMapForNode(toNode);
    					if (fromMap != null && toMap != null) {
    						MapNode fromMapNode = getNode(fromMap, fromNode);
    						MapNode toMapNode = getNode(toMap, toNode);
    						if (fromMapNode != null && toMapNode != null) {
    							// Determine link type:  different classes of links are instantiated based on this
    							MapLink newLink;
    							if (linkType.equalsIgnoreCase("atm")) {
    								newLink = new MapLinkATM(fromMapNode, toMapNode);
    							} else if (linkType.equalsIgnoreCase("trunk")) {
    								newLink = new MapLinkTrunk(fromMapNode, toMapNode);
    							} else if (linkType.equalsIgnoreCase("ip")) {
    								newLink = new MapLinkSubnet(fromMapNode, toMapNode);
    							} else if (linkType.equalsIgnoreCase("ethernet")) {
    								newLink = new MapLinkEthernet(fromMapNode, toMapNode);
    							} else {
    								newLink = new MapLink(fromMapNode, toMapNode);
    							}
    							// Assign labels before adding the link to the map.
    							newLink.fromLabel = fromLabel;
    							newLink.toLabel = toLabel;
    							newLink.linkLabel = linkLabel;
    							// Links within one map are added directly, once only; links across
    							// maps go through addMapToMapLink instead.
    							if (fromMap == toMap) {
    								if (!linkExists(fromMap, newLink)) {
    									addLink(fromMap, newLink);
    									linksChanged = true;
    									mapImportResult.addLink(newLink);
    								}
    							} else {
    								if (addMapToMapLink(fromMap, newLink.type, fromMapNode, fromLabel,
    										toMapNode, toLabel, true)) {
    									linksChanged = true;
    									mapImportResult.addLink(newLink);
    								}
    							}
    						}
    					}
    				}
    				// else (nodes not found in any map are simply skipped)
    			} else {	// No keyword in line:  assume the line is "nodename	mapname"
					String siteName;
    				// A line with no tab may hold "nodename mapname" split at the first space;
    				// quotes around the map name are stripped below.
    				if (field1.indexOf(' ') != -1) {
    					siteName = field1.substring(field1.indexOf(' ')+1).trim();
    					field1 = field1.substring(0, field1.indexOf(' '));
    				} else {
    					siteName = configLine.nextToken().trim();
    				}
    				// Get rid of quotes:
    				if (siteName.startsWith("\""))
    					siteName = siteName.substring(1);
    				if (siteName.endsWith("\""))
    					siteName = siteName.substring(0, siteName.length() - 1);
    				// Keeps one entry per map name so clearMaps can tell which maps the file
    				// mentions; a map absent from this list is deleted when clearMaps is set.
    				if (mapsFound.indexOf(siteName) == -1)
    					mapsFound.add(siteName); // Record all the maps that do exist in file.
    				else {	// To keep the names used in the various collections (mapsFound, etc.) the same instance,
    					// replace current siteName with the String instance already in the collection.
						siteName = (String) mapsFound.get(mapsFound.indexOf(siteName));
    				}
    				// The lookup uses field1 as read but the stored entry is lower-cased, so a
    				// name with capitals is never found and is added again each time; indexOf on
    				// the first entry decides the map used for pruning.
    				if (nodenamesFound.indexOf(field1) == -1) {
    					nodenamesFound.add(field1.toLowerCase()); // Record all the nodes that do exist in file.
    					mapsForNodenames.add(siteName);
    				}
    				MapInfo mi;
    				if (targetBook == null)
    					mi = findMap(siteName);
    				else
    					mi = findMap(targetBook.mapInfoGroup, siteName);
    				NodeInfo newNode = null;
    				if (targetBook == null)
    					newNode = mainFrame.options.findNode(field1);
    				else {
    					try {
    						newNode = targetBook.findNode(field1);
    					} catch (AddressBookMultinodeException e) {
    						;
    					}
    				}
    				// Lines naming a node unknown to the book, or with an empty map name, add
    				// nothing.
    				if (siteName.length() > 0 && newNode != null) {
    					if (mi == null) // Site was not found, so add it.
    						mi = addMap(siteName);
    					if (mi != null) {
    						addNodeToMap(mi, newNode);
    						mapImportResult.addNode(newNode);
    						currentBook.changed = true; // Signals that map changes should be saved.
    					}
    				}
    			}
    		} catch (NoSuchElementException e) { }
    	}
   		// The reader is closed here in every normal path, so callers must not reuse it after
   		// import.
   		importFile.close();

   		// Reality check on map:
   		Vector mig = mapInfoGroup;
   		if (targetBook != null)
   			mig = targetBook.mapInfoGroup;
   		if (clearMaps) {
   			// When a deletion succeeds the index steps back so the element shifted into slot i is
   			// also checked.
   			for (int i = 0; i < mig.size(); i++)
   				if (mapsFound.indexOf(((MapInfo) mig.get(i)).name) == -1) {
   					boolean deleted;
   					if (targetBook == null)
   						deleted = deleteMap(((MapInfo) mig.get(i)).name);
   					else
   						deleted = deleteMap(targetBook, ((MapInfo) mig.get(i)).name);
   					if (deleted)
   						i--; // Repeat same position since list was just decreased.
   				}
   		}
   		if (clearNodes) {
   			int nodeIndex;
   			for (int i = 0; i < mig.size(); i++) {
   				MapInfo mi = (MapInfo) mig.get(i);
   				for (int j = 0; j < mi.getNodeCount(); j++) {
					// Node names are compared in lower case because nodenamesFound holds only
					// lower-cased names; a node must match both the name and the map it was listed
					// under, or it is removed.
					nodeIndex = nodenamesFound.indexOf(mi.getNode(j).name.toLowerCase());
   					// Nodes of type 5 are never pruned here, matching the same exception in
   					// updateNodesFromBook and collectLinkColors.
   					if ((nodeIndex == -1 || ((String) mapsForNodenames.get(nodeIndex)).compareTo(mi.name) != 0) && 
   							mi.getNode(j).nodeType != 5) {
   						// Node not found in this map:
   						removeNode(mi, mi.getNode(j));
   						j--; // Repeat same position since list was just decreased.
   					}
   				}
   			}
   		}

   		// Remove temporary book:
		if (targetBook != null)
			removeTemporaryBook(targetBook);

    	// Rebuild intermap links once all nodes have been added to maps.
    	if (treeStructureChanged || linksChanged)
    		updateIntermapLinks();

   		checkForSaveAllowed();
   		
   		return mapImportResult;
    }	// end of importFromReader()
	
	
    /**
     * Sets the possible books in the combobox from the global options set.
     * Updates currentBook and its addressBookHandler.
     */
    public void getBooks() {
		String initialDefault = mainFrame.options.defaultBookName;
		AddressBook initialBook = currentBook;
		String initialMap = null;
		if (mapInfo != null)
			initialMap = mapInfo.name;
		bookComboBox.removeAllItems();
        Object[] books = mainFrame.options.getBooks();
	    for (int i = 0; i < books.length; i++) {
			bookComboBox.addItem(books[i]);
			// Matches the default book by its encryptedFilename and selects it; the map open
			// before is reselected only if that same book is still the default.
			if (initialDefault != null &&
					((AddressBook) books[i]).encryptedFilename.compareTo(initialDefault) == 0) {
				bookComboBox.setSelectedIndex(i);
				if (initialMap != null && books[i].equals(initialBook))
					selectMap(initialMap);
				currentBook = (AddressBook) books[i];
				bookComboBoxActionPerformed(null);
				currentBook.addressBookHandler = mainFrame.options.addressBookHandler;
			}
	    }
		// With no default match, the first book becomes current but no combobox action is fired
		// for it.
		if (currentBook == null) 
			if (books.length > 0)
				currentBook = (AddressBook) books[0];
		bookComboBox.revalidate();
	}	// end of getBooks()

    
	/**
	 * Saves the current address book if it has changed.
	 */
	public void saveMerged() {
		if (currentBook == null)
			return;
		if (currentBook.changed) {
			currentBook.save();
			currentBook.changed = false;
		}
		checkForSaveAllowed();
	}	// end of saveMerged()


	/**
	 * Disables/enables the save button based upon whether the current address
	 * book has changed or not.
	 */
	public void checkForSaveAllowed() {
		// Requires currentBook to be set; a null book throws here.
		saveButton.setEnabled(currentBook.changed);
	}	// end of checkForSaveAllowed()


	/**
	 * Updates all types of icons for nodes that are in
	 * both the current book and also in some maps.
	 * Also removes nodes that are no longer in the book
	 * from their maps.
	 */
	public void updateNodesFromBook() {
		for (int i = 0; i < mapInfoGroup.size(); i++) {
			MapInfo mi = (MapInfo) mapInfoGroup.get(i);
			// The index is not stepped back after removeNode, so the node that slides into slot j
			// is skipped this pass.
			for (int j = 0; j < mi.getNodeCount(); j++) {
				try {
					MapNode mn = mi.getNode(j);
					NodeInfo ni = currentBook.findNode(mn.name);
					if (ni == null) {
						if (mn.nodeType != 5) {
							// Node not in book:
							removeNode(mi, mn);
							mi.setChanged();
						}
					} else if (mn.nodeType != ni.nodeType || mn.nodeSubType != ni.nodeSubType) {
						mn.setType(ni.nodeType, ni.nodeSubType,
								getNodeIcon(ni.nodeType, ni.nodeSubType).getWidth(mainFrame),
								getNodeIcon(ni.nodeType, ni.nodeSubType).getHeight(mainFrame));
						mi.setChanged();
					}
				} catch (AddressBookMultinodeException e) {
					; // Ignore this case.
				}
			}
		}
	}	// updateNodesFromBook()


	public void mapAutofit() {
		mapAutofit(false);
	}


    public void mapAutofit(boolean init) {
    	if (autofit) {
        	double lastscale = scale;
        	if (init)
        		lastscale = -1;	// Forces screen update.
        	Rectangle mb = getMapBounds(drawPanel.getGraphics()) ;
        	Rectangle scrollsize = scrollPane.getViewport().getViewRect();
        	// Pads the map bounds by 20 on every side and to at least 50 wide and high, then clips
        	// at the origin. For example bounds 10,10,30x30 become 0,0,70x70 after x and y go to
        	// -10 and are clipped.
        	mb.width = Math.max(mb.width, 50) + 40;
        	mb.height = Math.max(mb.height, 50) + 40;
            mb.x -= 20;
            mb.y -= 20;
            if (mb.x <= 0) {
            	mb.width += mb.x;
            	mb.x = 0;
            }
            if (mb.y <= 0) {
            mb.height += mb.y;
            mb.y = 0;
            }
            float scalex = (float) scrollsize.width / (float) mb.width;
        	float scaley = (float) scrollsize.height / (float) mb.height;
        	// The smaller axis ratio wins so the whole map fits, held between 0.05 and 1.0 so the
        	// map is never enlarged.
        	if (scalex > scaley)
        		scale = scaley;
        	else
        		scale = scalex;
        	if (scale > 1.0)
        		scale = 1.0;
        	if (scale < .05)
        		scale = .05;
        	// Scroll to the map bounds:
			if (!scrollsize.contains(mb)) {
				scrollPane.getHorizontalScrollBar().setValue((int) (mb.x * scale));
				scrollPane.getVerticalScrollBar().setValue((int) (mb.y * scale));
			}
        	if (scale != lastscale) {
				// The draw area is a fixed 5000 by 5000 logical space scaled to screen; it is
				// resized only when the scale changes or init forces it.
				drawPanel.setSize(new Dimension((int) (5000 * scale), (int) (5000 * scale)));
			    drawPanel.setPreferredSize(drawPanel.getSize());
				drawPanel.repaint();
			}
        }
    }	// end of mapAutofit()

    
	/**
	 * Adds the temporary book to the address book combobox.  This is for use
	 * when actions require use of an address book, such as when importing a 
	 * map with its own address book.
	 * 
	 * @param tempBook		The temporary address book.
	 */
	public void addTemporaryBook(AddressBook tempBook) {
		// Add temporary book to front of list, select it temporarily,
		// but stash current book, so it can be selected again later:
		
		lastBookBeforeTemporary = currentBook;

		bookComboBox.insertItemAt(tempBook, 0);
		bookComboBox.setSelectedIndex(0);

		bookComboBox.revalidate();

		//	Set current book for temporary use:
		currentBook = tempBook;
	}
	
	
	/**
	 * Removes the temporary book from the address book combobox.  This is for use
	 * when actions require use of an address book, such as when importing a 
	 * map with its own address book.
	 * 
	 * @param tempBook		The temporary address book.
	 */
	public void removeTemporaryBook(AddressBook tempBook) {
		bookComboBox.removeItemAt(0);
		bookComboBox.revalidate();

		if (lastBookBeforeTemporary != null) {
			bookComboBox.setSelectedItem(lastBookBeforeTemporary);
		}
		//	Reinstate current book after temporary use:
		currentBook = lastBookBeforeTemporary;
	}
	
	
	public void updateLinkColors() {
		// Runs in a separate thread since logging in to the nodes
		// may take a while and would otherwise delay the screen.
		new Thread (new Runnable() {
			public void run() {
				collectLinkColors();
			}
		}, "updateLinkColors").start();
	}
	
	
	private void collectLinkColors() {
		// Make sure all nodes added to nodeManager:
		NodeManager nm = mainFrame.controller.nodeManager;
		for (int i = 0; i < mapInfo.mapNodes.size(); i++) {
			MapNode tempNode = (MapNode) mapInfo.mapNodes.get(i);
			NodeInfo ni;
			try {
				ni = mainFrame.mapPanel.currentBook.findNode(tempNode.name);
			} catch (AddressBookMultinodeException e) {
				ni = null;
			}
			// Nodes are added non-interactive so logging in to many of them raises no prompts.
			if (ni != null && ni.nodeType != 5) {
				ni.interactive = false;
				Node n = nm.addNode(ni, false);
				if (n != null)
					n.interactive = false;
			}
		}
		nm.loginToAll();
	}
	

	public void setDetailMode(String s) {
		// Unknown keys fall back to mode 0, the normal label.
		detailMode = 0;
		for (int i = 0; i < MapLinkColor.mapKeys.length; i++)
			if (MapLinkColor.mapKeys[i].equals(s))
				detailMode = i;
		for (int i = 0; i < mapInfo.mapLinks.size(); i++) {
			MapLink tempLink = (MapLink) mapInfo.mapLinks.get(i);
			// Link groups always show their normal label whatever the mode.
			if (tempLink.getClass() != MapLinkGroup.class) {
				switch (detailMode) {
				case 1:	// Display interface type.
					tempLink.color = MapLinkColor.normal;
					tempLink.linkLabel = tempLink.interfaceType;
					break;
				case 2:	// Display utilization info.
					tempLink.color = MapLinkColor.normal;
					// A value of -1 means no reading, shown as an empty label.
					if (tempLink.util != -1)
						tempLink.linkLabel = tempLink.util + "%";
					else
						tempLink.linkLabel = "";
					break;
				case 3:	// Display delay info.
					tempLink.color = MapLinkColor.normal;
					if (tempLink.delay != -1)
						tempLink.linkLabel = tempLink.delay + "ms";
					else
						tempLink.linkLabel = "";
					break;
				default:	// Normal label.
					tempLink.color = MapLinkColor.normal;
					tempLink.linkLabel = tempLink.normalLabel;
					break;
				}
			} else {
				tempLink.linkLabel = tempLink.normalLabel;
			}
		}
		drawPanel.repaint();
	}


	private void deletePressed() {
		if (countSelectedLinks() > 0) {
			startAddRemove();	
			int answer;
			if (selectedLinks > 1)
				answer = JOptionPane.showConfirmDialog(this,
						"Do you want to delete the " + selectedLinks + " selected links?",
						"Delete " + selectedLinks + " Links", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			else
				answer = JOptionPane.showConfirmDialog(this, 
						"Do you want to delete the selected link?",
						"Delete Link", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (answer == JOptionPane.YES_OPTION) {
				for (int i = 0; i < mapLinks.size(); i++)
					if (((MapLink) mapLinks.get(i)).isSelected()) {
						// Each removal is recorded so the add/remove edit can undo it, and the
						// index steps back after removing.
						editsInProgress.add(new MapAddRemoveEdit(mapLinks, (MapLink) mapLinks.get(i), 0));
						mapLinks.remove(i);
						i--; // Repeat same position since list was just decreased.
					}	
				mapInfo.discoverLinkGroups();
				drawPanel.repaint();
				mapInfo.setChanged();
				checkForSaveAllowed();
			}
			endAddRemove();
		}
		if (countSelectedNodes() > 0)
			deleteSelectedNodes();
		if (countSelectedAnnotations() > 0) {
			startAddRemove();	
			int answer = JOptionPane.showConfirmDialog(this,
					"Do you want to delete the " + selectedAnnotations + " selected annotations?",
					"Delete Nodes", JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				MapAnnotation annotation;
				for (int i = 0; i < mapAnnotations.size(); i++)
					if ((annotation = (MapAnnotation) mapAnnotations.get(i)).isSelected()) {
						editsInProgress.add(new MapAddRemoveEdit(mapInfo.mapAnnotations, annotation, 0));
						// Removes by object from mapInfo.mapAnnotations while iterating
						// mapAnnotations; the step back assumes these are the same list.
						mapInfo.mapAnnotations.remove(annotation);
						i--; // Repeat same position since list was just decreased.
					}
				lookupVisibleNodes();
				drawPanel.repaint();
				mapInfo.setChanged();
			}	
			endAddRemove();
			currentBook.changed = true; // Signals that map changes should be saved.
			checkForSaveAllowed();
		}
	}	// end of deletePressed()


	/**
	 * Shows the dialog box for assigning link types,
	 * if it is not already showing. 
	 */
	public void showLinkChooser() {
		// The flag keeps a second non-modal chooser from opening; the close action clears it.
		if (!linkChooserShowing) {
			LinkLegendDialog lld = new LinkLegendDialog(mainFrame, 
					false, mapInfo.selectedLinkTypes, mainFrame.options.linkColors);
			//...Set up the refresh action used by the link chooser for
			// the map panel's refresh.
			lld.setRefreshAction(new Runnable() { public void run() {
				updateSelectedLinkType();
				mapInfo.discoverLinkGroups();
				drawPanel.repaint();
			}});
			//...Set up the close action used by link chooser to reset
			// the showing flag.
			lld.setCloseAction(new Runnable() { public void run() { 
				linkChooserShowing = false;
			}});
			lld.setLocationRelativeTo(this);
			lld.show();
			//...Set linkChooserShowing flag:
			linkChooserShowing = true;
		}
	}
	
	
	/**
	 * Sets the selected link types for the dropdown menu, based on
	 * what link types are selected.
	 */
	public void updateSelectedLinkType() {
		int type = -1;
		for (int i = 0; i < mapInfo.selectedLinkTypes.length; i++)
			if (mapInfo.selectedLinkTypes[i]) {
				// One selected type picks that type; none or several select "Multiple", with 5
				// used as that marker.
				if (type == -1)
					type = i;
				else
					type = 5;
			}
		if (type == -1 || type == 5)
			type = 5;
		if (type != 5)
			mapTypeComboBox.setSelectedItem(MapLink.typeNames[type]);
		else {
			// The "ignore" action command lets the combobox listener skip this programmatic
			// change.
			mapTypeComboBox.setActionCommand("ignore");
			mapTypeComboBox.setSelectedItem("Multiple");
			mapTypeComboBox.setActionCommand("");
		};		
	}	// end of updateSelectedLinkType()
	
}
