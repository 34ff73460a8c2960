package garrovo.map;

import garrovo.AddressBook;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.node.NodeInfo;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

public class MapPanel extends javax.swing.JPanel {

	public UndoManager undoManager = new UndoManager();

	/// This is a vector of all the maps we know about
	Vector mapInfoGroup;

	/// The MapInfo that is currently displayed
	public MapInfo mapInfo = null;
	/// Shortcuts to the groups inside mapInfo
	Vector mapNodes = null;
	Vector mapLinks = null;
	Vector mapAnnotations = null;
	/// The scaling factor used to zoom the display
	double scale = 1.0;
	/// A counter for how many nodes are selected on this display
	int selectedNodes = 0;
	/// A counter for how many links are selected on this display
	int selectedLinks = 0;
	/// A counter for how many annotations are selected in this display
	int selectedAnnotations = 0;
	/// Is auto-fit enabled?
	boolean autofit = false;

	private Vector visibleNodes = new Vector();

	private Vector editsInProgress = new Vector();

	private garrovo.map.MapNodeAddDialog mapNodeAddDialog = null;

	boolean draggingNodes = false;

	Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);

	MainFrame mainFrame;

	public AddressBook currentBook = null;

	private JMenuItem forwardMenuItem;
	private JComboBox bookComboBox;
	private JMenuItem alignLeftMenuItem;
	private JComboBox mapComboBox;
	private JScrollPane scrollPane;
	private JMenuItem alignRightMenuItem;
	private JMenuItem alignTopMenuItem;
	private JMenuItem alignBottomMenuItem;
	private JPanel drawPanel;
	private ButtonGroup zoomButtonGroup;
	private JMenuItem backwardMenuItem;

	/** 
	 * Find the MapInfo (from the specified vector) that has a particular
	 * node on it
	 * @param infos A vector of MapInfo's
	 * @param name The name of the node to search for
	 * @return The first MapInfo that has the specified node on it
	 */
	public static MapInfo findMapForNode(Vector infos, String name) {
		int len = infos.size();
		for (int i = 0; i < len; i++) {
			if ((( MapInfo)infos.get(i)).findMapNode(name) != null) {
				return ( MapInfo)infos.get(i);
			}
		}
		return null;
	}

	/** 
	 * Look on all known maps (except 'excludeMap') for an element that
	 * matches the given PNNI address
	 * @param pnni The PNNI address to match
	 * @param excludeMap Ignore this map when searching
	 * @return A MapElementMatch record that describes the match, or null
	 * if there was no match.
	 */
	public MapElementMatch findPnniMatch(PnniAddress pnni, MapInfo excludeMap) {
		int len = mapInfoGroup.size();
		for (int i = 0; i < len; i++) {
			MapInfo mi = ( MapInfo)mapInfoGroup.get(i);
			if (mi != excludeMap) {
				MapElementMatch match = mi.findPnniMatch(pnni);
				if (match != null) {
					return match;
				}
			}
		}
		return null;
	}

	/** 
	 * Look on all known maps (except 'excludeMap') for an IP subnet that
	 * matches the given IP address and port combination
	 * @param ip The combination of IP address and port number to match
	 * @param excludeMap Ignore this map when searching for a subnet
	 * @return A MapElementMatch record that describes the match, or null
	 * if there was no match.
	 */
	public MapElementMatch findSubnet(IpPort ip, MapInfo excludeMap) {
		int len = mapInfoGroup.size();
		for (int i = 0; i < len; i++) {
			MapInfo mi = ( MapInfo)mapInfoGroup.get(i);
			if (mi != excludeMap) {
				MapElementMatch match = mi.findSubnet(ip);
				if (match != null) {
					return match;
				}
			}
		}
		return null;
	}

	/** 
	 * Look on all known maps (except 'excludeMap') for an element that
	 * matches the given MAC address
	 * @param mac The MAC address to match
	 * @param excludeMap Ignore this map when searching for a MAC address
	 * @return A MapElementMatch record that describes the match, or null
	 * if there was no match.
	 */
	public MapElementMatch findMac(MacAddress mac, MapInfo excludeMap) {
		int len = mapInfoGroup.size();
		for (int i = 0; i < len; i++) {
			MapInfo mi = ( MapInfo)mapInfoGroup.get(i);
			if (mi != excludeMap) {
				MapElementMatch match = mi.findMac(mac);
				if (match != null) {
					return match;
				}
			}
		}
		return null;
	}

	/** 
	 * Find out the current address book that is selected
	 * @return The current address book, according to the combo box
	 */
	public AddressBook getSelectedBook() {
		return ( AddressBook)bookComboBox.getSelectedItem();
	}

	/** 
	 * Change the selected address book.
	 * @param book The address book to display.
	 */
	public void selectBook(AddressBook book) {
		// A null book leaves the current selection unchanged, which is how showMapForNodes falls
		// back to the current book.
		if (book != null) {
			bookComboBox.setSelectedItem(book);
		}
	}

	/** 
	 * Look up an address book by name and make it selected if present.
	 * @param bookName The name of the address book to display.
	 * @return true the book was found and selected.
	 */
	public boolean selectBook(String bookName) {
		ComboBoxModel model = bookComboBox.getModel();
		int len = model.getSize();
		for (int i = 0; i < len; i++) {
			if ((( AddressBook)model.getElementAt(i)).toString().equals(bookName)) {
				bookComboBox.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}

	/** 
	 * Select the address book that holds the first node of the list, then
	 * move to the map that contains the most matches for the listed node names.
	 * @param nodelist An array of Strings that contain node names to match on.
	 */
	public void showMapForNodes(String[] nodelist) {
		if (nodelist.length == 0) {
			return;
		}
		// The book is chosen from the first node name only; the other names just rank the maps.
		showMapForNodes(nodelist, mainFrame.options.findBookForNode(nodelist[0]));
	}

	/** 
	 * Select the specified address book, then move to the map that contains
	 * the most matches for the listed node names.
	 * If 'book' is not specified (null) then the current book shall be assumed. 
	 * @param nodelist An array of Strings that contain node names to match on.
	 */
	public void showMapForNodes(String[] nodelist, AddressBook book) {
		if (nodelist.length == 0) {
			return;
		}
		selectBook(book);
		int len = mapInfoGroup.size();
		int mostNodesFound = 0;
		MapInfo bestMatch = null;
		MapInfo checkingMap;
		int nodesFound, j;
		for (int i = 0; i < len; i++) {
			nodesFound = 0;
			checkingMap = ( MapInfo)mapInfoGroup.get(i);
			for (j = 0; j < nodelist.length; j++) {
				nodesFound += checkingMap.countMapNodeMatches(nodelist[j]);
			}
			// The strict greater-than means ties keep the earlier map, and a map with zero matches
			// is never chosen. With no matches, the current map stays shown.
			if (nodesFound > mostNodesFound) {
				mostNodesFound = nodesFound;
				bestMatch = checkingMap;
			}
		}
		if (bestMatch != null) {
			moveToMap(bestMatch.name);
		}
	}

	/** 
	 * Get the link which is displayed at a particular drawing position
	 * @param x the horizontal position on the drawing panel
	 * @param y the vertical position on the drawing panel
	 * @return the link with bounds that include the specified drawing position,
	 * or null if no link lies at the location.
	 */
	public MapLink getLinkAt(int x, int y) {
		int size = mapLinks.size();
		for (int i = size - 1; i >= 0; i--) {
			MapLink link = (MapLink)mapLinks.get(i);
			// Links are stored in unscaled map coordinates, so the panel position is divided by
			// the zoom scale before the hit test. At 200% a click at (400, 300) tests map point
			// (200, 150). Scanning from the end returns the last-drawn link when several overlap.
			if (link != null && link.polygon != null && mapInfo.selectedLinkTypes[link.type] && link.polygon.contains((x / scale), (y / scale))) {
				return link;
			}
		}
		return null;
	}

	/** 
	 * Find the map link that best matches some specified parameters.
	 * @param type A link type code to match
	 * @param nodename The name of a node at either end of the link.
	 * @param label A link label to match.<br>
	 * The algorithm simply tests to see if the nodename is the 'from' or 'toNode' of
	 * a link on the map, and if so if the type and label match. The first link that
	 * matches is the one returned.
	 * @return The MapLink that was the closest possible match, or null if
	 * no link was matched.
	 */
	public MapLink findLink(int type, String nodename, String label) {
		MapInfo mi = findMapForNode(nodename);

		if (mi != null) {
			for (int i = 0; i < mi.mapLinks.size(); i++) {
				MapLink link = (MapLink)mi.mapLinks.get(i);
				// A match needs the same type plus either the end-specific label at the named
				// node's end, or the shared normalLabel when the node is at either end. Only the
				// first map holding the node is searched.
				if (link.type == type && (
				(link.fromNode.name.compareTo(nodename) == 0 && link.fromLabel.compareTo(label) == 0)
				|| (link.toNode.name.compareTo(nodename) == 0 && link.toLabel.compareTo(label) == 0)
				|| ((link.fromNode.name.compareTo(nodename) == 0 || link.toNode.name.compareTo(nodename) == 0)
				&& link.normalLabel.compareTo(label) == 0))) {
					return link;
				}
			}
		}
		return null;
	}

	/** 
	 * Tests to see if the link 'link' is already in map 'mi' or in a group that is in the map
	 * @param mi The map to check
	 * @param link The link to look for
	 * @return True if the link already exists.
	 */
	public boolean linkExists(MapInfo mi, MapLink link) {
		if (mi == null || link == null) {
			return false;
		}

		int i;
		for (i = 0; i < mi.mapLinks.size(); i++) {
			// A plain link matches by equals. A MapLinkGroup entry matches if it contains the
			// link. The cast failing is how non-group entries are skipped.
			if ((( MapLink)mi.mapLinks.get(i)).equals(link)) {
				return true;
			}
			try {
				// Any entry that is not a MapLinkGroup throws ClassCastException here and is
				// passed over.
				MapLinkGroup group = ( MapLinkGroup)mi.mapLinks.get(i);
				if (group.indexOf(link) == -1) {
					continue;
				}
				return true;
			} catch (ClassCastException e) {
				/// skip
			}
		}

		return false;
	}

	/** 
	 * Count the number of links of the displayed link types connected to a particular node.
	 * @param n The MapNode to look for.
	 * @return The number of links connected to the node.
	 */
	public int countNodeLinks(MapNode n) {
		int i, count = 0;
		MapLink link;

		for (i = 0; i < mapInfo.mapLinks.size(); i++) {
			link = ( MapLink)mapInfo.mapLinks.get(i);
			if (mapInfo.selectedLinkTypes[link.type] && (link.toNode == n || link.fromNode == n)) {
				count++;
			}
		}
		return count;
	}

	/** 
	 * Flag all objects in this map as either selected or deselected.
	 * <br>
	 * If 'b' is false then all links are deselected. If 'b' is true then
	 * nodes are selected, but links are not.
	 * <br>
	 * This method also repaints the MapPanel.
	 * @param b true to select all nodes, false to deselect all nodes and links.
	 */
	public void setAllSelected(boolean b) {
		int i;

		// Annotations follow b in both directions. Links are only ever cleared here, so selecting
		// all never selects links.
		for (i = 0; i < mapNodes.size(); i++) {
			((MapNode)mapNodes.get(i)).setSelected(b);
		}
		/* link selections only affected if not selecting all */
		if (!b) {
			for (i = 0; i < mapLinks.size(); i++) {
				((MapLink)mapLinks.get(i)).setSelected(b);
			}
		}
		for (i = 0; i < mapAnnotations.size(); i++) {
			(( MapAnnotation)mapAnnotations.get(i)).setSelected(b);
		}
		drawPanel.repaint();
		// Resets the counter so checkForAlignAllowed disables alignment until countSelectedNodes
		// recounts the nodes.
		selectedNodes = 0;
		checkForAlignAllowed();
		countSelectedNodes();
		countSelectedAnnotations();
	}

	/** 
	 * Select all nodes.
	 */
	public void selectAll() {
		setAllSelected(true);
	}

	/** 
	 * Deselect all nodes and links.
	 */
	public void deselectAll() {
		setAllSelected(false);
	}

	private void updateMapPopupStates() {
		// Reordering forward or backward applies only to annotations, so these items need at least
		// one selected annotation.
		forwardMenuItem.setEnabled(selectedAnnotations > 0);
		backwardMenuItem.setEnabled(selectedAnnotations > 0);
	}

	/** 
	 * Locate and highlight the trunk link with the given name and
	 * trunk number, if it exists.
	 * @param nodename A node at either end of the trunk.
	 * @param trk The trunk number
	 */
	public void highlightTrunk(String nodename, int trk) {
		// Trunks are matched as link type 3 whose label is "Trk/" followed by the number, for
		// example "Trk/7".
		MapLink link = findLink(3, nodename, "Trk/" + trk);
		if (link != null) {
			link.highlighted = true;
		}
		drawPanel.repaint();
	}

	/** 
	 * Locate and select the trunk link with the given name and trunk
	 * number, if it exists.
	 * @param nodename A node at either end of the trunk.
	 * @param trk The trunk number
	 */
	public void selectTrunk(String nodename, int trk) {
		MapLink link = findLink(3, nodename, "Trk/" + trk);
		if (link != null) {
			link.selected = true;
		}
		drawPanel.repaint();
	}

	/** 
	 * Turn off all highlighting on all links in all maps.
	 */
	public void clearHighlights() {
		int i, j;
		MapInfo mi;
		for (i = 0; i < mapInfoGroup.size(); i++) {
			mi = ( MapInfo)mapInfoGroup.get(i);
			for (j = 0; j < mi.mapLinks.size(); j++) {
				((MapLink)mi.mapLinks.get(j)).highlighted = false;
			}
		}
		drawPanel.repaint();
	}

	/** 
	 * Set the enabled/disabled states of the node alignment menu items -
	 * alignments are only allowed if at least two nodes are selected.
	 */
	public void checkForAlignAllowed() {
		alignTopMenuItem.setEnabled(selectedNodes > 1);
		alignLeftMenuItem.setEnabled(selectedNodes > 1);
		alignRightMenuItem.setEnabled(selectedNodes > 1);
		alignBottomMenuItem.setEnabled(selectedNodes > 1);
	}

	/** 
	 * Count the nodes that are currently selected on this display.
	 * @return The number of nodes that we can find.
	 * <br>
	 * This method updates the internal 'selectedNodes' counter
	 * and also calls checkForAlignAllowed()
	 */
	public int countSelectedNodes() {
		selectedNodes = 0;

		for (int i = 0; i < mapNodes.size(); i++) {
			if (((MapNode)mapNodes.get(i)).isSelected()) {
				selectedNodes++;
			}
		}
		checkForAlignAllowed();
		return selectedNodes;
	}

	/** 
	 * Count the annotations that are currently selected on this display.
	 * @return The number of annotations that we can find.
	 * <br>
	 * This method updates the internal 'selectedAnnotations' counter
	 * and also calls checkForAlignAllowed()
	 */
	public int countSelectedAnnotations() {
		selectedAnnotations = 0;

		for (int i = 0; i < mapAnnotations.size(); i++) {
			if ((( MapAnnotation)mapAnnotations.get(i)).isSelected()) {
				selectedAnnotations++;
			}
		}
		checkForAlignAllowed();
		updateMapPopupStates();
		return selectedAnnotations;
	}

	/** 
	 * Count the links that are currently selected on this display.
	 * @return The number of links that we can find.
	 * <br>
	 * This method updates the internal 'selectedLinks' counter
	 */
	public int countSelectedLinks() {
		selectedLinks = 0;

		for (int i = 0; i < mapLinks.size(); i++) {
			if (((MapLink)mapLinks.get(i)).isSelected()) {
				selectedLinks++;
			}
		}
		return selectedLinks;
	}

	/** 
	 * Return a reference to a currently selected link, or null if the
	 * link is not present (index too big)
	 * @param index The index of the selected link to find (0, 1, 2, 3, ..).
	 * @return A reference to the nth selected link, or null if there are not that many selected link.
	 */

	public MapLink getSelectedLink(int index) {
		MapLink link;
		int i, foundIndex = 0;

		for (i = 0; i < mapLinks.size(); i++) {
			link = ( MapLink)mapLinks.get(i);
			if (link.isSelected()) {
				if (foundIndex == index) {
					return link;
				}
				foundIndex++;
			}
		}
		return null;
	}

	/** 
	 * Count the number of links of a particular type on the currently
	 * displayed map
	 * @param linkType The type of link to count (see MapLink type codes)
	 * @return The number of links of the specified type
	 */
	public int getLinkCount(int linkType) {
		return getLinkCount(mapInfo, linkType);
	}

	/** 
	 * Count the number of links of a particular type on the specified MapInfo
	 * @param mi The map on which to count.
	 * @param linkType The type of link to count (see MapLink type codes)
	 * @return The number of links of the specified type
	 */
	public int getLinkCount(MapInfo mi, int linkType) {
		int i;
		int len = mi.mapLinks.size();
		int count;

		for (i = 0, count = 0; i < len; i++) {
			if ((( MapLink)mi.mapLinks.get(i)).type == linkType) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Line up the centres of the selected nodes.
	 * @param align 0 = top, 1 = bottom, 2 = left, 3 = right.
	 */
	public void alignNodes(int align) {
		MapNode node;
		int i;
		/// The new position for the entire group
		int newpos = 0;
		/// Have we found the first node?
		boolean first = true;
		/// A Point we shall use to reposition the node
		java.awt.Point p;

		// startMove records every selected node's location before anything moves, so the alignment
		// can be undone as one step through endMove.
		startMove();
		/// Scan the nodes to find the largest or smallest centre x or y value
		for (i = 0; i < mapNodes.size(); i++) {
			node = ( MapNode)mapNodes.get(i);
			if (node.isSelected()) {
				// Compares the centre, not the corner, so nodes whose icons differ in size still
				// line up. The first selected node seeds newpos; after that, top keeps the
				// smallest y and bottom keeps the largest.
				if ((align == 0 && (first || (((Rectangle) node.rect).y + node.centery) < newpos)) || (align == 1 && (first || (((Rectangle) node.rect).y + node.centery) > newpos))) {
					newpos = ((Rectangle) node.rect).y + node.centery;
					first = false;
				}
				if ((align == 2 && (first || (((Rectangle) node.rect).x + node.centerx) < newpos)) || (align == 3 && (first || (((Rectangle) node.rect).x + node.centerx) > newpos))) {
					newpos = ((Rectangle) node.rect).x + node.centerx;
					first = false;
				}
			}
		}
		/// Scan the nodes again, and reposition as necessary
		for (i = 0; i < mapNodes.size(); i++) {
			node = ( MapNode)mapNodes.get(i);
			if (node.isSelected()) {
				p = node.rect.getLocation();
				if (align == 0 || align == 1) {
					// Converts the shared centre back to a top-left corner for this node. With
					// newpos 120 and centery 16, the node's y becomes 104.
					p.y = newpos - node.centery;
				}
				if (align == 2 || align == 3) {
					p.x = newpos - node.centerx;
				}
				node.rect.setLocation(p);
				currentBook.changed = true;
			}
		}
		endMove();
		drawPanel.repaint();
		checkForSaveAllowed();
	}

	/**
	 * Begin moving the selected nodes and annotations, recording their
	 * start locations for undo.
	 */
	public void startMove() {
		drawPanel.setCursor(moveCursor);
		draggingNodes = true;
		editsInProgress.clear();

		for (int i = 0; i < mapNodes.size(); i++) {
			MapNode node = ( MapNode)mapNodes.get(i);
			if (node.isSelected()) {
				editsInProgress.add(new MapNodeMoveEdit(node, node.rect.getLocation()));
			}
		}
		for (int i = 0; i < mapAnnotations.size(); i++) {
			MapAnnotation annotation = (MapAnnotation)mapAnnotations.get(i);
			if (annotation.isSelected()) {
				editsInProgress.add(new MapAnnotationMoveEdit(annotation, annotation.getRect().getLocation()));
			}
		}
	}

	/**
	 * Finish a move, recording the end locations and adding the moves
	 * to the undo manager as one compound edit.
	 */
	public void endMove() {
		drawPanel.setCursor(defaultCursor);
		draggingNodes = false;

		// All start/end pairs from one move go into a single CompoundEdit, so one undo restores
		// every node and annotation that moved together.
		CompoundEdit ced = new CompoundEdit();
		// Start compound edit which is a group of undoable events
		for (int i = 0; i < editsInProgress.size(); i++) {
			// Each entry is either a node edit or an annotation edit. The failed cast picks the
			// matching branch, so exactly one of the two try blocks acts on each entry.
			try {
				MapNodeMoveEdit ed = ( MapNodeMoveEdit)editsInProgress.get(i);
				// The end location is read here, after the move, so this must run only after the
				// objects have been repositioned.
				ed.setEnd(ed.mapNode.rect.getLocation());
				ced.addEdit(ed);
			} catch (ClassCastException e){}
			try {
				MapAnnotationMoveEdit ed = (MapAnnotationMoveEdit) editsInProgress.get(i);
				ed.setEnd(ed.mapAnnotation.getRect().getLocation());
				ced.addEdit(ed);
			} catch (ClassCastException e) {}
		}
		// The compound edit must be closed before it goes to the undo manager, or it would keep
		// taking later edits.
		ced.end();
		undoManager.addEdit(ced);
		mapInfo.setChanged();
		currentBook.changed = true;
		editsInProgress.clear();
		checkForSaveAllowed();
		// Runs after the edit is stored so the auto-fit view covers the final positions.
		mapAutofit();
	}

	/**
	 * Shift all the selected nodes and annotations by a given amount.
	 * <br>
	 * This method should be used to move objects with the keyboard and not by dragging with
	 * the mouse.
	 * @param dx Horizontal adjustment.
	 * @param dy Vertical adjustment.
	 */
	 public void nodeShift(int dx, int dy){
	   // Keyboard shifts use the same start/end bracket as a drag, so each arrow-key press becomes
	   // one undo step.
	   startMove();
	   for(int i=0; i<mapNodes.size(); i++) {
	     MapNode node = (MapNode)mapNodes.get(i);
	     if (node.isSelected()) {
	    	 java.awt.Point p = node.rect.getLocation();
	    	 p.x=p.x+dx;
	    	 p.y=p.y+dy;
	    	 node.rect.setLocation(p);
	     }
	   }
	   for(int i=0; i<mapAnnotations.size(); i++) {
		   MapAnnotation annotation = (MapAnnotation)mapAnnotations.get(i);
		   if (annotation.isSelected()) {
			   java.awt.Point p = annotation.getRect().getLocation();
			   p.x=p.x+dx;
			   p.y=p.y+dy;
			   // Annotations are moved through setLocation rather than by changing getRect's
			   // result, unlike nodes, whose rect is changed in place.
			   annotation.setLocation(p.x,p.y);
		   }
	   }
	   endMove();
	   drawPanel.repaint();
	 }

	public void startAddRemove() {
		// Clears leftover edits so the next endAddRemove groups only the adds and removes made
		// after this call.
		editsInProgress.clear();
	}

	public void endAddRemove() {
		CompoundEdit ced = new CompoundEdit(); 
		// Start compound edit which is a group of undoable events
		for (int i = 0; i < editsInProgress.size(); i++) {
			// Every pending entry is assumed to be a MapAddRemoveEdit. A stray move edit left in
			// the list would throw ClassCastException here.
			MapAddRemoveEdit ed = (MapAddRemoveEdit) editsInProgress.get(i);
			ced.addEdit(ed);
		}
		ced.end();
		undoManager.addEdit(ced);
		mapInfo.setChanged();
		currentBook.changed = true;
		editsInProgress.clear();
		checkForSaveAllowed();
		mapAutofit();
	}

	/**
	 * Returns the position of the selected zoom item in group order, or -1 when none is selected.
	 */
	public int getZoomIndex() {
		Enumeration buttons = zoomButtonGroup.getElements();
		int index;

		index = 0;
		while (buttons.hasMoreElements()) {
			if ((( JRadioButtonMenuItem)buttons.nextElement()).isSelected()) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public void setZoom(String zoom) {
		setZoom(zoom, false);
	}

	public void setZoom(String zoom, boolean init) {
		if (zoom == null) {
			return;
		}
		if (zoom.compareToIgnoreCase("Auto-Fit") == 0) {
			Preferences prefs = MainOptions.prefsNode;
			// The auto-fit preference is written only when the mode actually changes. The zoom
			// text is stored every time.
			if (!autofit) {
				prefs.putBoolean("mapautofit", true);
			}
			autofit = true;
			mapAutofit(init);
			prefs.put("mapzoom", "Auto-Fit"); 
		}
		else {
			if (autofit) {
				Preferences prefs = MainOptions.prefsNode;
				prefs.putBoolean("mapautofit",false);
			}
			autofit = false;

			// Accepts both "150%" and "150". Text that is not a number is silently ignored, but
			// auto-fit has already been switched off at that point.
			if (zoom.endsWith("%")) {
				zoom = zoom.substring(0, zoom.length() - 1).trim();
			}

			try {
				int zoomPercent = Integer.parseInt(zoom);
				Preferences prefs = MainOptions.prefsNode;
				prefs.put("mapzoom",zoomPercent + "%");

				scale = zoomPercent / 100.0;
				// The drawing surface is a fixed 5000-unit square scaled by the zoom, so 50% gives
				// a 2500x2500 pixel panel.
				drawPanel.setSize(new Dimension((int)(5000.0 * scale),(int)(5000.0 * scale)));
				drawPanel.setPreferredSize(drawPanel.getSize());
				drawPanel.repaint();
			} catch (java.lang.NumberFormatException e){}
		}
	}

	public Point getMapPosition() {
		return scrollPane.getViewport().getViewPosition();
	}

	public void setMapPosition(Point p) {
		scrollPane.getViewport().setViewPosition(p);
	}

	public boolean drawPanelHasFocus() {
		return drawPanel.hasFocus();
	}

	public void addNewMap() {
		addNewMap(true);
	}

	public MapInfo addNewMap(boolean interactive) {
		MapInfo newMap;
		int len = mapInfoGroup.size();
		boolean foundNumber = false;
		int newMapNumber = 0;
		String newMapName = "";
		while (!foundNumber) {
			newMapNumber++;
			// The first free name is "New Map", then "New Map 2", "New Map 3", and so on. Names
			// are compared ignoring case against every existing map.
			if (newMapNumber == 1) {
				newMapName = "New Map";
			} else {
				newMapName = "New Map " + newMapNumber;
			}
			foundNumber = true;
			for (int i = 0; i < len; i++) {
				if (mapInfoGroup.get(i).toString().equalsIgnoreCase(newMapName)) {
					foundNumber = false;
				}
			}
		}

		if (interactive) {
			// A cancelled dialog returns null, and addMap then returns null without creating a
			// map. The book is still marked changed afterwards.
			newMapName = ( String)JOptionPane.showInputDialog(this, "Enter a name for the new map:", "New Map", JOptionPane.QUESTION_MESSAGE, null, null, newMapName);
		}
		newMap = addMap(newMapName);
		currentBook.changed = true;
		checkForSaveAllowed();

		return newMap;
	}

	/// Create a new map with the specified name, and return the MapInfo of the new map (null if the name is missing or not accepted)
	public MapInfo addMap(String newMapName) {
		MapInfo mi, root;

		if (newMapName != null) {
			if (checkNewMapName(newMapName)) {
				mi = new MapInfo();
				mi.setChanged();
				mi.name = newMapName;
				root = decideRootMap();
				if (root != null) {
					mi.mapTreeNode = new MapTreeNode(mi);
					root.mapTreeNode.add(mi.mapTreeNode);
				}

				// The map goes into the combo box before mapInfoGroup. Selecting it afterwards
				// switches the display to the new map.
				mapComboBox.addItem(mi);
				mapInfoGroup.add(mi);
				mapComboBox.setSelectedItem(mi);
				currentBook.changed = true;
				updateIntermapLinks();
				checkForSaveAllowed();

				return mi;
			} // name validation
			
		}

		return null;
	}

	private void hideMapNodeAddDialog() {
		try {
			// A close before any dialog was created throws NullPointerException on the unset
			// field, and that exception is swallowed.
			mapNodeAddDialog.close();
		} catch ( NullPointerException e){}
	}

	public void addNodesToMap() {
		drawPanel.setCursor(defaultCursor);
		mapNodeAddDialog = new garrovo.map.MapNodeAddDialog(mainFrame, currentBook.nodeInformation, visibleNodes, false);
		mapNodeAddDialog.setAddAction(new Runnable(){
			@Override
			public void run() {
				applyNodeChanges();
				mapInfo.setChanged();
				currentBook.changed = true;
				moveButtonActionPerformed(null);
				checkForSaveAllowed();
				mapAutofit();
			}
		});
		mapNodeAddDialog.show();
	}

	public MapNode addNodeToMap(MapInfo mi, NodeInfo ni) {
		int i, j;
		boolean found;

		i = mi.mapNodes.size();
		found = false;
		// Duplicate names, ignoring case, are rejected, and the method returns null instead of
		// adding a second node.
		for (j = 0; j < i && !found; j++) {
			if (((MapNode)mi.mapNodes.get(j)).name.compareToIgnoreCase(ni.name) == 0) {
				found = true;
			}
		}
		if (found == false) { // node not found on map
			// Each new node is placed 40 units further right than the last one. The vertical
			// offset cycles through six rows using nodesAdded % 6, so the fourth node (nodesAdded
			// 3) lands at (220, 220).
			MapNode newNode = new MapNode(ni.name, ni.nodeType, ni.nodeSubType, (100 + mi.nodesAdded * 40), (100 + (mi.nodesAdded % 6) * 40), getNodeIcon(ni.nodeType, ni.nodeSubType).getWidth(mainFrame), getNodeIcon(ni.nodeType, ni.nodeSubType).getHeight(mainFrame));
			// Names of nodeType 0 are stored in upper case. Lookups on the map compare names
			// ignoring case, so they still match.
			if (newNode.nodeType == 0) {
				newNode.name = newNode.name.toUpperCase();
			}
			newNode.setSelected(true);
			mi.mapNodes.add(newNode);
			mi.nodesAdded++;
			currentBook.changed = true;
			checkForSaveAllowed();
			mapAutofit();
			return newNode;
		}

		return null;
	}

	/**
	 * Return true if the given NodeInfo is displayed on the given map
	 */
	public boolean nodeExists(MapInfo mi, NodeInfo ni) {
		int i, j;
		boolean found;

		i = mi.mapNodes.size();
		found = false;
		for (j = 0; j < i && !found; j++) {
			if (((MapNode)mi.mapNodes.get(j)).name.compareToIgnoreCase(ni.name) == 0) {
				found = true;
			}
		}
		return found;
	}

	public void addNode(String name, int nodeType, int nodeSubType, int x, int y) {
		MapNode newNode = new MapNode(name, nodeType, nodeSubType, x, y, getNodeIcon(nodeType, nodeSubType).getWidth(mainFrame), getNodeIcon(nodeType, nodeSubType).getHeight(mainFrame));
		if (newNode.nodeType == 0) {
			newNode.name = newNode.name.toUpperCase();
		}
		newNode.setSelected(true);
		// The edit is queued before the node is added. It becomes undoable only once endAddRemove
		// wraps the queued edits.
		editsInProgress.add(new MapAddRemoveEdit(mapNodes, newNode, 1));
		mapNodes.add(newNode); 

		currentBook.changed = true;
		mapInfo.setChanged();
	}
}
