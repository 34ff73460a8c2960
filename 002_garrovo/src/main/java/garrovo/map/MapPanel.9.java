package garrovo.map;

import garrovo.AddressBook;
import garrovo.AddressBookInvalidException;
import garrovo.AddressBookMultinodeException;
import garrovo.BadAddressbookPasswordException;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.NodePropertiesDialog;
import garrovo.PasswordPromptDialog;
import garrovo.node.NodeInfo;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class MapPanel extends JPanel {

	// this holds all our undo objects
	public UndoManager undoManager = new UndoManager();

    public MapInfo mapInfo = null;
    
    Vector mapNodes = null;
    Vector mapAnnotations = null;
    
	MapNode newlink_from = null;
	int mode = 0;
	int selectedNodes = 0;
	int selectedAnnotations = 0;
	int selectBoxStartX;
	int selectBoxStartY;
	int selectBoxEndX;
	int selectBoxEndY;
	
	public int mapType = 1;
	private MapCellRenderer indentedMapRenderer = new MapCellRenderer(true);
	private MapCellRenderer unindentedMapRenderer = new MapCellRenderer(false);
	private boolean initializing = true;
	
	boolean draggingNodes = false;
	boolean draggingAnchor = false;
	
	MapAnnotation anchorAnnotation = null;
	
	Cursor handCursor;
    Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
    Cursor textCursor = new Cursor(Cursor.TEXT_CURSOR);
    Cursor nwCursor = new Cursor(Cursor.NW_RESIZE_CURSOR);
    Cursor nCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
    Cursor neCursor = new Cursor(Cursor.NE_RESIZE_CURSOR);
    Cursor eCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
    Cursor seCursor = new Cursor(Cursor.SE_RESIZE_CURSOR);
    Cursor sCursor = new Cursor(Cursor.S_RESIZE_CURSOR);
    Cursor swCursor = new Cursor(Cursor.SW_RESIZE_CURSOR);
    Cursor wCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
    
    MainFrame mainFrame;

	private void propertiesMenuItemActionPerformed(ActionEvent evt) {
        try {
            NodeInfo nodeInfo = null;
            for (int i=0; i<mapNodes.size(); i++) {
                MapNode n = (MapNode) mapNodes.get(i);
                if (n.isSelected()) {
                    // With several nodes selected, the last selected one in list order is the one
                    // whose properties are shown.
                    nodeInfo = currentBook.findNode(n.name);
                }
            }
            
            if (nodeInfo != null) {
                new NodePropertiesDialog(mainFrame, false, nodeInfo, currentBook).show();
            }
        } catch (AddressBookMultinodeException e) {
        }
	}

    private void backwardMenuItemActionPerformed(ActionEvent evt) {
        // Moves each selected annotation one place toward index 0, the front of the drawing order.
        // If the first one is selected nothing moves, so a selected group keeps its spacing
        // instead of collapsing at the edge.
        if (selectedAnnotations > 0) {
            if (((MapAnnotation) mapInfo.mapAnnotations.get(0)).selected) {
                return;
            }
            // Scanning upward means a block of adjacent selected annotations shifts by one
            // together; e.g. selected at 2 and 3 end at 1 and 2.
            for (int i=1; i<mapInfo.mapAnnotations.size(); i++) {
                MapAnnotation ma;
                if ((ma = (MapAnnotation) mapInfo.mapAnnotations.get(i)).selected) {
                    mapInfo.mapAnnotations.removeElementAt(i);
                    mapInfo.mapAnnotations.insertElementAt(ma, i-1);
                    mapInfo.setChanged();
                    currentBook.changed = true;
                    checkForSaveAllowed();
                }

            }
            drawPanel.repaint();
        }
    }

    /**
     * Mirror of the backward move: each selected annotation moves one place toward the end, and
     * nothing moves if the last one is already selected.
     */
    private void forwardMenuItemActionPerformed(ActionEvent evt) {
        if (selectedAnnotations > 0) {
            if (((MapAnnotation) mapInfo.mapAnnotations.get(mapInfo.mapAnnotations.size()-1)).selected) {
                return;
            }
            // Scanning downward from size-2 keeps a selected block together; scanning upward would
            // carry one annotation all the way to the end.
            for (int i=mapInfo.mapAnnotations.size()-2; i>=0; i--) {
                MapAnnotation ma;
                if ((ma = (MapAnnotation) mapInfo.mapAnnotations.get(i)).selected) {
                    mapInfo.mapAnnotations.removeElementAt(i);
                    mapInfo.mapAnnotations.insertElementAt(ma, i+1);
                    mapInfo.setChanged();
                    currentBook.changed = true;
                    checkForSaveAllowed();
                }
            }
            drawPanel.repaint();
        }
    }

    private void legendButtonActionPerformed(ActionEvent evt) {
        showLinkChooser();
    }

    private void drawPanelMouseClicked(MouseEvent evt) {
    }

    private void deleteMenuItem2ActionPerformed(ActionEvent evt) {
        deletePressed();
    }

    private void mapUpButtonActionPerformed(ActionEvent evt) {
        try {
            moveToMap(((MapTreeNode) mapInfo.mapTreeNode.getParent()).getUserObject().toString());
        } catch (NullPointerException e) {
        }
    }

    private void maptreeButtonActionPerformed(ActionEvent evt) {
        new MapDialog(mainFrame, true, currentBook, this).show();
    }

    private void mapComboBoxPopupMenuWillBecomeInvisible(PopupMenuEvent evt) {
        // The renderer is reset after the popup has fully closed, so the closed combo box draws
        // the selected map without tree indentation.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mapComboBox.setRenderer(unindentedMapRenderer);
                mapComboBox.repaint();
            }
        });
    }

    /**
     * While the list is open, maps are drawn indented to show their place in the map tree.
     */
    private void mapComboBoxPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        mapComboBox.setRenderer(indentedMapRenderer);
    }

    private void mapKeyComboBoxActionPerformed(ActionEvent evt) {
        try {
            setDetailMode(mapKeyComboBox.getSelectedItem().toString());
        } catch (NullPointerException e) {
        }
    }

    private void zoomMenuItemActionPerformed(ActionEvent evt) {
        String zoom = evt.getActionCommand();
        setZoom(zoom);
    }

    private void zoomButtonActionPerformed(ActionEvent evt) {
        if (zoomButton.isSelected()) {
        Rectangle buttonbounds = zoomButton.getBounds();
        zoomMenu.show(toolbar2, (int) (buttonbounds.getX() + buttonbounds.getWidth()),
                (int) buttonbounds.getY());
        }
    }

    private void zoomMenuPopupMenuWillBecomeInvisible(PopupMenuEvent evt) {
        zoomButton.setSelected(false);
    }

    /**
     * Combo box text is mapped to the link type codes used by setMapType and MapLink: subnets 1,
     * Ethernet 2, trunks 3, ATM 4; 5 stands for all or several types, and any other text gives 0.
     */
    private void mapTypeComboBoxActionPerformed(ActionEvent evt) {
        String newtype = mapTypeComboBox.getSelectedItem().toString();
        int index = 0;
        if (newtype.equalsIgnoreCase("IP Subnets")) index = 1;
        if (newtype.equalsIgnoreCase("Ethernet")) index = 2;
        if (newtype.equalsIgnoreCase("ATM")) index = 4;
        if (newtype.equalsIgnoreCase("Trunks")) index = 3;
        // All Types turns on every link type flag and redraws at once, without going through
        // setMapType.
        if (newtype.equalsIgnoreCase("All Types")) {
            mapType = 5;
            Arrays.fill(mapInfo.selectedLinkTypes,true);
            updateSelectedLinkType();
            mapInfo.defaultType = 5;
            mapInfo.discoverLinkGroups();
            drawPanel.repaint();
        } else if (newtype.equalsIgnoreCase("Multiple")) {
            index = 5;
            // The chooser is not opened while the panel is being built, or when the selection was
            // set in code with the "ignore" action command.
            if (!initializing && !evt.getActionCommand().equals("ignore")) {
                showLinkChooser();
            }
            mapInfo.defaultType = 5;
        } else {
            setMapType(index);
        }
    }

    private void drawPanelMouseMoved(MouseEvent evt) {
        // check what state we are in and change the cursor accordingly
        if (mode == 0) {
            // isAnchorAt records the resize handle under the pointer in
            // anchorAnnotation.activeAnchor, numbered clockwise from the top-left corner (0) to
            // the left edge (7).
            if (isAnchorAt(evt.getPoint())) {
                switch (anchorAnnotation.activeAnchor) {
                    case 0:
                        drawPanel.setCursor(nwCursor);
                        break;
                    case 1:
                        drawPanel.setCursor(nCursor);
                        break;
                    case 2:
                        drawPanel.setCursor(neCursor);
                        break;
                    case 3:
                        drawPanel.setCursor(eCursor);
                        break;
                    case 4:
                        drawPanel.setCursor(seCursor);
                        break;
                    case 5:
                        drawPanel.setCursor(sCursor);
                        break;
                    case 6:
                        drawPanel.setCursor(swCursor);
                        break;
                    case 7:
                        drawPanel.setCursor(wCursor);
                        break;
                }
            } else {
                MapNode n = getNodeAt(evt.getX(),evt.getY());
                if (n != null) {
                    drawPanel.setToolTipText(n.name);
                } else {
                    drawPanel.setToolTipText(null);
                    drawPanel.setCursor(defaultCursor);
                }
            }
        }
    }

    private void scrollPaneComponentResized(ComponentEvent evt) {
        mapAutofit();
    }

    private void annotationMenuItemActionPerformed(ActionEvent evt) {
        if (evt == null) return;
        if (evt.getActionCommand().equals("Rectangle")) {
            annotationButton.setIcon(rectMenuItem.getIcon());
            // -1 marks that no drag has begun yet for the new rectangle.
            selectBoxStartX = selectBoxStartY = -1;
            mode = 4;
            drawPanel.setCursor(crosshairCursor);
        }
        if (evt.getActionCommand().equals("Circle")) {
            annotationButton.setIcon(circleMenuItem.getIcon());
            mode = 5;
            drawPanel.setCursor(crosshairCursor);
        }
        if (evt.getActionCommand().equals("Text")) {
            annotationButton.setIcon(textMenuItem.getIcon());
            mode = 6;
            drawPanel.setCursor(textCursor);
        }
    }

    private void annotationMenuPopupMenuWillBecomeInvisible(PopupMenuEvent evt) {
    }

    private void annotationButtonActionPerformed(ActionEvent evt) {
        if (annotationButton.isSelected()) {
        Rectangle buttonbounds = annotationButton.getBounds();
        annotationMenu.show(toolbar1, (int) (buttonbounds.getX() + buttonbounds.getWidth()),
                (int) buttonbounds.getY());
        }
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        saveMerged();
        checkForSaveAllowed();
    }

    private void alignMenuPopupMenuWillBecomeInvisible(PopupMenuEvent evt) {
        alignButton.setSelected(false);
    }

    private void bookComboBoxActionPerformed(ActionEvent evt) {
        if ((evt == null) || (evt.getSource() == null)) return;
        // Pending edits are saved before currentBook is replaced, since saveMerged works on
        // whichever book is current at the time.
        saveMerged();
        AddressBook lastBook = currentBook;
        currentBook = (AddressBook) bookComboBox.getSelectedItem();
        if (currentBook == null) {
            return;
        }
        // The add-node dialog belongs to the old book, so it is closed only when the selection
        // really changes.
        if (lastBook != currentBook) {
            hideMapNodeAddDialog();
        }
        mainFrame.options.setDefaultBook(currentBook);
        try {
            // An unknown password throws here; the loop below keeps retrying the load until the
            // book reports loaded or the user gives up.
            currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);
        } catch (BadAddressbookPasswordException e) {
            if (evt != null) {
                boolean canceled = false;
                while (!currentBook.loaded && !canceled) {
                    try {
                        currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);
                    } catch (BadAddressbookPasswordException e2) {
                        // Reselecting the book that was already current does not prompt again; the
                        // retry loop ends at once.
                        if ((lastBook != null) && lastBook.equals(currentBook)) {
                            canceled = true;
                            continue;
                        }
                        PasswordPromptDialog ppd = new PasswordPromptDialog(mainFrame, true, "The password for the \""+currentBook+"\" address book is not known.");
                        // The dialog is prefilled only with a password that differs from
                        // AddressBook.staticpassword, so that shared value is never shown as if
                        // the user had typed it.
                        if ((currentBook.encryptionPassword != null) && (!new String(currentBook.encryptionPassword).equals(new String(AddressBook.staticpassword)))) {
                            ppd.setPassword(currentBook.encryptionPassword);
                        }

                        ppd.show();
                        if (!ppd.wasCanceled()) {
                            // A confirmed dialog with no password ends the loop rather than
                            // retrying forever with nothing new to try.
                            if (ppd.getPassword() == null) {
                                canceled = true;
                                continue;
                            }
                            // The new password is stored before the retry, so the next pass of the
                            // loop loads with it; a wrong entry throws again and prompts again.
                            currentBook.setStoredPassword(ppd.getPassword(), MainOptions.prefsUser, MainOptions.prefsPassword);
                            selectBook(currentBook);
                            continue;
                        } else {
                            canceled = true;
                        }
                    } catch (AddressBookInvalidException abie) {
                        canceled = true;
                    }
                }
            } 
        } catch (AddressBookInvalidException e) {
        } catch (NullPointerException e) {
        }
        // The loop above may leave currentBook set to a book that failed to load; initialize then
        // runs on it anyway. Only a null selection skips it.
        if (currentBook == null) {
            return;
        }
        initialize();
        mapAutofit();
    }

    private void selectAllNodesMenuItemActionPerformed(ActionEvent evt) {
        selectAll();
    }

    private void redoMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            undoManager.redo();
        } catch (CannotRedoException e) {
        }
        this.repaint();
    }

    private void undoMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            undoManager.undo();
        } catch (CannotUndoException e) {
        }
        this.repaint();
    }

    private void alignBottomMenuItemActionPerformed(ActionEvent evt) {
        alignNodes(1);
    }

    private void alignRightMenuItemActionPerformed(ActionEvent evt) {
        alignNodes(3);
    }

    private void alignLeftMenuItemActionPerformed(ActionEvent evt) {
        alignNodes(2);
    }

    private void alignTopMenuItemActionPerformed(ActionEvent evt) {
        alignNodes(0);
    }

    private void alignButtonActionPerformed(ActionEvent evt) {
        Rectangle buttonbounds = alignButton.getBounds();
        alignMenu.show(toolbar2, (int) (buttonbounds.getX() + buttonbounds.getWidth()),
                (int) buttonbounds.getY());
    }

    private void deleteMenuItemActionPerformed(ActionEvent evt) {
        deleteSelectedNodes();
    }

    private void connectMenuItemActionPerformed(ActionEvent evt) {
        connectToSelectedNodes();
    }

    private void logonDetailsMenuItemActionPerformed(ActionEvent evt) {
        // The array is sized from the selectedNodes count, so that count must match the nodes' own
        // selected flags or this loop overruns the array or leaves null entries.
        String[] nodeList = new String[selectedNodes];
        int listIndex = 0;
        for (int i=0; i<mapNodes.size(); i++) {
            MapNode n = (MapNode) mapNodes.get(i);
            if (n.isSelected()) {
                nodeList[listIndex] = n.name;
                listIndex++;
            }
        }
        mainFrame.openConnectDialog(nodeList);
    }

    private void mapComboBoxActionPerformed(ActionEvent evt) {
        if (!initializing) {
            // Changing to a different map closes the add-node dialog, which belongs to the map
            // that was showing.
            if (mapComboBox.getSelectedItem() != this.mapInfo) {
                hideMapNodeAddDialog();
            }
            mapComboBox.setRenderer(unindentedMapRenderer);
            try {
                moveToMap(((MapInfo) mapComboBox.getSelectedItem()).name);
            } catch (NullPointerException e) {
            }
        }
        // The up button is enabled only when the current map has a parent in the map tree;
        // mapUpButtonActionPerformed relies on that parent.
        mapUpButton.setEnabled((this.mapInfo != null) && (this.mapInfo.mapTreeNode != null) && ((this.mapInfo.mapTreeNode.getParent()) != null));
    }

    private void newMapButtonActionPerformed(ActionEvent evt) {
        addNewMap();
    }

    private void formFocusGained(FocusEvent evt) {
        drawPanel.grabFocus();
    }

    private void drawPanelMouseReleased(MouseEvent evt) {
        // check if we are adding a new link
        if (mode == 1) {
            MapNode node = getNodeAt(evt.getX(),evt.getY());

            if (node != null) {
                // we have found a node; create a link.
                MapLink newlink = new MapLink(newlink_from, node);
                
                // With all types showing, a new link gets type 0 and stays a plain MapLink, since
                // no subclass case below matches it.
                if (mapType != 5) {
                    // set the type to the selected one
                    newlink.type = mapType;
                } else newlink.type = 0;

                // create the right subclass
                switch (newlink.type) {
                    case 1:
                        newlink = new MapLinkSubnet(newlink);
                        break;
                    case 2:
                        newlink = new MapLinkEthernet(newlink);
                        break;
                    case 3:
                        newlink = new MapLinkTrunk(newlink);
                        break;
                    case 4:
                        newlink = new MapLinkATM(newlink);
                        break;
                }
                
                // The add, and any edits made in the link dialog, fall between startAddRemove and
                // endAddRemove so they count as one undoable step.
                startAddRemove();

                addLink(newlink);

                if (mapTypeComboBox.getSelectedItem().equals("Multiple")) {
                    MapLinkDialog linkDialog = new MapLinkDialog(mainFrame, false, newlink, mapInfo);
                    Point p = drawPanel.getLocationOnScreen();
                    linkDialog.setLocation(evt.getX() + (int) p.getX() - (linkDialog.getWidth() / 2), evt.getY() + (int) p.getY() - 20);
                    linkDialog.show();
                }
                
                endAddRemove();

                mapInfo.discoverLinkGroups();
                drawPanel.repaint();
                mapInfo.setChanged();
            }
            mode = 0;
            moveButton.setSelected(true);
        }

        // check if we need to stop moving nodes
        if (draggingNodes) {
            endMove();
        }

        if (mode == 0) {
            MapNode node = getNodeAt(evt.getX(),evt.getY());
            MapAnnotation annotation = getAnnotationAt(evt.getX(), evt.getY());

            // A plain click on empty space clears the selection. A release that ends a drag, or
            // that lands on a link, keeps it.
            if (!draggingNodes && !draggingAnchor && (node == null) && (annotation == null) && (getLinkAt(evt.getX(), evt.getY()) == null)) {
                deselectAll();
            }
        }

        if (mode != 2) {
            drawPanel.setCursor(defaultCursor);
        }

        // if we are selecting multiple nodes, create the selection
        if (mode == 3) {
            // if we still have a selection box, we need to make it into an
            // actual rectangle
            Rectangle rect = getValidRect(selectBoxStartX,selectBoxStartY,selectBoxEndX,selectBoxEndY);

            // select all nodes which fall within the selection
            for (int i=0; i<mapNodes.size(); i++) {
                MapNode node = (MapNode) mapNodes.get(i);
                // Only items lying wholly inside the box count. With Shift held, their selection
                // flips instead of being set.
                if (rect.contains(node.rect)) {
                    if ((evt.getModifiers() & MouseEvent.SHIFT_MASK) == 0) {
                        node.setSelected(true);
                    } else {
                        node.toggleSelection();
                    }
                }
            }
            for (int i=0; i<mapAnnotations.size(); i++) {
                MapAnnotation a = (MapAnnotation) mapAnnotations.get(i);
                if (rect.contains(a.getRect())) {
                    if ((evt.getModifiers() & MouseEvent.SHIFT_MASK) == 0) {
                        a.setSelected(true);
                    } else {
                        a.toggleSelection();
                    }
                }
            }

            // The counters are rebuilt from the items' own flags, since the loops above change
            // selection directly.
            countSelectedNodes();
            countSelectedAnnotations();
            drawPanel.repaint();
            mode = 0;
        }
        
        // if we are adding a rectangle, finalize it
        if (mode == 4) {
            MapRectangle r = new MapRectangle(getValidRect(selectBoxStartX, selectBoxStartY, selectBoxEndX, selectBoxEndY));
            addAnnotation(r);
            repaint();
            mapAutofit();
            mode = 0;
            mapInfo.reorderAnnotations();
            moveButton.setSelected(true);
        }
        if (mode == 5) {
            MapCircle r = new MapCircle(getValidEllipse(selectBoxStartX, selectBoxStartY, selectBoxEndX, selectBoxEndY));
            addAnnotation(r);
            repaint();
            mapAutofit();
            mapInfo.reorderAnnotations();
            mode = 0;
            moveButton.setSelected(true);
        }

        // reset the dragging state
        draggingNodes = false;
        draggingAnchor = false;
        anchorAnnotation = null;

        drawPanel.repaint();

        checkForSaveAllowed();

        // The popup menu is checked on release as well, because some platforms report the popup
        // trigger only on mouse release.
        if (evt.isPopupTrigger()) {
            maybeShowNodePopup(evt);
        }
    }

    private void discoverButtonActionPerformed(ActionEvent evt) {
        discoverMap();
    }

    private void drawPanelKeyPressed(KeyEvent evt) {
        int key = evt.getKeyCode();

        // delete key
        if (key == 127) {
            deletePressed();
        }

        // enter key
        if (key == 10) {
            connectToSelectedNodes();
        }

        // check for ctrl-A (select all)
        if (key == 65) {
            if ((evt.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                selectAll();
            }
            return;
        }

        // check for ctrl-f (forward)
        if ((key == 70) && ((evt.getModifiers() & KeyEvent.CTRL_MASK) != 0)) {
            forwardMenuItemActionPerformed(null);
            evt.consume();
            return;
        }

        // check for ctrl-b (backward)
        if ((key == 66) && ((evt.getModifiers() & KeyEvent.CTRL_MASK) != 0)) {
            backwardMenuItemActionPerformed(null);
            evt.consume();
            return;
        }

        // check up-arrow & down-arrow
        if (key == 38) {
            // Arrow keys move the selection by 1 pixel, or 10 with Shift held, and are consumed
            // only when something is selected, so the scroll pane can scroll otherwise.
            if ((selectedNodes > 0) || (selectedAnnotations > 0)) {
                if ((evt.getModifiers() & KeyEvent.SHIFT_MASK) != 0) {
                    nodeShift(0,-10);
                } else {
                    nodeShift(0,-1);
                }
                evt.consume();
            }
            return;
        }
        if (key == 40) {
            if ((selectedNodes > 0) || (selectedAnnotations > 0)) {
                if ((evt.getModifiers() & KeyEvent.SHIFT_MASK) != 0) {
                    nodeShift(0, 10);
                } else {
                    nodeShift(0, 1);
                }
                evt.consume();
            }
            return;
        }

        // check left-arrow & right-arrow
        if (key == 37) {
            if ((selectedNodes > 0) || (selectedAnnotations > 0)) {
                if ((evt.getModifiers() & KeyEvent.SHIFT_MASK) != 0) {
                    nodeShift(-10,0);
                } else {
                    nodeShift(-1,0);
                }
                evt.consume();
            }
            return;
        }
        if (key == 39) {
            if ((selectedNodes > 0) || (selectedAnnotations > 0)) {
                if ((evt.getModifiers() & KeyEvent.SHIFT_MASK) != 0) {
                    nodeShift(10,0);
                } else {
                    nodeShift(1,0);
                }
                evt.consume();
            }
            return;
        }
    }

    private void handButtonActionPerformed(ActionEvent evt) {
        mode = 2;
        drawPanel.setCursor(handCursor);
    }

    private void moveButtonActionPerformed(ActionEvent evt) {
        mode = 0;
        drawPanel.setCursor(defaultCursor);
    }

    public AddressBook currentBook = null;

    private JComboBox bookComboBox;
    private JToggleButton zoomButton;
    private JToggleButton moveButton;
    private JComboBox mapKeyComboBox;
    private JMenuItem textMenuItem;
    private JComboBox mapComboBox;
    private JPopupMenu zoomMenu;
    private JToggleButton annotationButton;
    private JComboBox mapTypeComboBox;
    private JPopupMenu annotationMenu;
    private JButton mapUpButton;
    private JPanel drawPanel;
    private JToggleButton alignButton;
    private JToolBar toolbar2;
    private JToolBar toolbar1;
    private JMenuItem rectMenuItem;
    private JPopupMenu alignMenu;
    private JMenuItem circleMenuItem;
}
