package garrovo.map;

import garrovo.AddressBook;
import garrovo.AddressBookListener;
import garrovo.CustomColorChooser;
import garrovo.MainFrame;
import garrovo.MainOptions;

import com.jgoodies.looks.HeaderStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.tree.TreeNode;
import javax.swing.undo.UndoManager;

public class MapPanel extends javax.swing.JPanel
{
    public UndoManager undoManager = new UndoManager();
    
    Vector           mapInfoGroup;
    public MapInfo   mapInfo               = null;
    Vector           mapNodes              = null;
    Vector           mapLinks              = null;
    Vector           mapAnnotations        = null;
    MapNode          newlink_from          = null;
    int              mode                  = MODE_MOVE;
    double           scale                 = 1;
    int              selectedNodes         = 0;
    int              selectedLinks         = 0;
    int              selectedAnnotations   = 0;
    int              handStartX, handStartY;
    int              selectBoxStartX, selectBoxStartY, selectBoxEndX, selectBoxEndY;
    
    float            dx,dy,length;
    
    boolean          autofit               = false;
    public int       mapType               = 1;
    public int       detailMode            = 0;
    
    private ImageIcon annotationIcon = new ImageIcon (getClass().getResource ("/garrovo/images/annotation.gif"));
    private MapCellRenderer indentedMapRenderer = new MapCellRenderer(true);
    private MapCellRenderer unindentedMapRenderer = new MapCellRenderer(false);
    
    private Dimension lastDrawPanelSize = null;
    
    public static final int MODE_MOVE      = 0;
    public static final int MODE_ADDLINK   = 1;
    public static final int MODE_HAND      = 2;
    public static final int MODE_SELECTBOX = 3;
    public static final int MODE_RECTANGLE = 4;
    public static final int MODE_CIRCLE    = 5;
    public static final int MODE_TEXT      = 6;
    
    public static final int ALIGN_TOP     = 0;
    public static final int ALIGN_BOTTOM  = 1;
    public static final int ALIGN_LEFT    = 2;
    public static final int ALIGN_RIGHT   = 3;
    
    private final int DRAW_WIDTH = 5000;
    private final int DRAW_HEIGHT = 5000;
    private Font nodeFont = new Font("Dialog", Font.BOLD, 16);
    private Font linkFont = new Font("Dialog", Font.PLAIN, 12);
    
    private Vector visibleNodes = new Vector();
    private Vector editsInProgress = new Vector();
    private Vector deletedMaps = new Vector();
    
    private boolean initializing = true;

    private AddressBook lastBookBeforeTemporary = null;

    private MapNodeAddDialog mapNodeAddDialog = null;

    private boolean linkChooserShowing = false;
    
    private BasicStroke stroke1 = new BasicStroke(1.0f);
    private BasicStroke stroke2 = new BasicStroke(2.0f);    
    private BasicStroke stroke25 = new BasicStroke(2.5f);    
    private BasicStroke stroke3 = new BasicStroke(3.0f);
    private Color halfWhite = new Color(1.0f,1.0f,1.0f,0.8f);
    
    Vector nodeIcons = new Vector();
    
    Point lastPressPoint = null;
    
    boolean draggingNodes = false;
    boolean draggingAnchor = false;
    MapAnnotation anchorAnnotation = null;
    
    int newlink_x, newlink_y;
    
    Cursor handCursor;

    Cursor defaultCursor    =  new Cursor (Cursor.DEFAULT_CURSOR);
    Cursor crosshairCursor  =  new Cursor (Cursor.CROSSHAIR_CURSOR);
    Cursor moveCursor       =  new Cursor (Cursor.MOVE_CURSOR);
    Cursor textCursor       =  new Cursor (Cursor.TEXT_CURSOR);    
    
    Cursor nwCursor         =  new Cursor (Cursor.NW_RESIZE_CURSOR);
    Cursor nCursor          =  new Cursor (Cursor.N_RESIZE_CURSOR);
    Cursor neCursor         =  new Cursor (Cursor.NE_RESIZE_CURSOR);
    Cursor eCursor          =  new Cursor (Cursor.E_RESIZE_CURSOR);
    Cursor seCursor         =  new Cursor (Cursor.SE_RESIZE_CURSOR);
    Cursor sCursor          =  new Cursor (Cursor.S_RESIZE_CURSOR);
    Cursor swCursor         =  new Cursor (Cursor.SW_RESIZE_CURSOR);
    Cursor wCursor          =  new Cursor (Cursor.W_RESIZE_CURSOR);
    
    Frame parentFrame = null;
    MainFrame mainFrame;
    
    public AddressBook currentBook = null;
    AddressBookListener bookListener;
    
    boolean hideSitesWithNoLinks = false;
    
    private CustomColorChooser mapColorChooser = null;

    Rectangle mapBounds = new Rectangle(0,0,0,0);

	private JButton discoverButton;
	private JSeparator jSeparator3;
	private JMenuItem forwardMenuItem;
	private JSeparator jSeparator2;
	private JSeparator jSeparator1;
	private JMenuItem deleteMenuItem2;
	private JRadioButtonMenuItem zoomFitMenuItem;
	private JRadioButtonMenuItem zoom100MenuItem;
	private JLabel jLabel21;
	private JLabel jLabel211;
	private JComboBox bookComboBox;
	private JToggleButton zoomButton;
	private JMenuItem propertiesMenuItem;
	private ButtonGroup buttonGroup1;
	private JToggleButton moveButton;
	private JRadioButtonMenuItem zoom50MenuItem;
	private JComboBox mapKeyComboBox;
	private JMenuItem textMenuItem;
	private JMenuItem alignLeftMenuItem;
	private JMenuItem selectAllNodesMenuItem;
	private JMenuItem deleteMenuItem;
	private JComboBox mapComboBox;
	private ButtonGroup mapTypeButtonGroup;
	private JScrollPane scrollPane;
	private JButton nodeButton;
	private JPopupMenu zoomMenu;
	private JMenuItem logonDetailsMenuItem;
	private JToggleButton linkButton;
	private JButton maptreeButton;
	private JPopupMenu nodePopupMenu;
	private JMenuItem alignRightMenuItem;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JMenuItem alignTopMenuItem;
	private JMenuItem alignBottomMenuItem;
	private JToggleButton annotationButton;
	private JPanel jPanel8;
	private JPanel jPanel7;
	private JPanel jPanel6;
	private JPanel jPanel5;
	private JPanel jPanel4;
	private JPanel jPanel3;
	private JPanel jPanel2;
	private JPanel jPanel1;
	private JComboBox mapTypeComboBox;
	private JRadioButtonMenuItem zoom200MenuItem;
	private JMenuItem redoMenuItem;
	private JPopupMenu mapPopupMenu;
	private JPopupMenu annotationMenu;
	private JButton mapUpButton;
	private JRadioButtonMenuItem zoom33MenuItem;
	private JRadioButtonMenuItem zoom75MenuItem;
	private JPanel drawPanel;
	private JButton legendButton;
	private JMenuItem connectMenuItem;
	private ButtonGroup zoomButtonGroup;
	private JToggleButton alignButton;
	private JToolBar toolbar2;
	private JToolBar toolbar1;
	private JMenuItem undoMenuItem;
	private JMenuItem rectMenuItem;
	private JMenuItem backwardMenuItem;
	private JButton saveButton;
	private JRadioButtonMenuItem zoom150MenuItem;
	private JRadioButtonMenuItem zoom25MenuItem;
	private JRadioButtonMenuItem zoom66MenuItem;
	private JPopupMenu alignMenu;
	private JMenuItem circleMenuItem;
	private JToggleButton handButton;

    /** Creates new form MapPanel */
    public MapPanel(MainFrame mainFrame)
    {
        this.mainFrame = mainFrame;
        
        loadIcons();
        
        initComponents();
        
        initialize();
        
        autofit = MainOptions.prefsNode.getBoolean("mapautofit",true);
        
        // Only fixed zoom levels map to a menu item. These are exact double comparisons, so a
        // scale such as 0.67 or 0.333 selects no item at all.
        if (autofit == false)
        {
            if (scale == 2)    zoom200MenuItem.setSelected(true);
            if (scale == 1.5)  zoom150MenuItem.setSelected(true);
            if (scale == 1)    zoom100MenuItem.setSelected(true);
            if (scale == 0.75) zoom75MenuItem.setSelected(true);
            if (scale == 0.66) zoom66MenuItem.setSelected(true);
            if (scale == 0.5)  zoom50MenuItem.setSelected(true);
            if (scale == 0.33) zoom33MenuItem.setSelected(true);
            if (scale == 0.25) zoom25MenuItem.setSelected(true);
        }

        // SINGLE header style from the JGoodies look is set on both toolbars so they render as one
        // flat header strip.
        toolbar1.putClientProperty( "jgoodies.headerStyle", HeaderStyle.SINGLE );
        toolbar2.putClientProperty( "jgoodies.headerStyle", HeaderStyle.SINGLE );

        // Keeps at most 20 undoable edits; older edits are discarded as new ones are added.
        undoManager.setLimit(20);

        // When the book's structure changes, pending map changes are merged and saved before the
        // books and nodes are reloaded. Afterwards the map that was showing is selected again. The
        // map is captured first because the reload can reassign mapInfo.
        bookListener = new AddressBookListener(mainFrame.options)
        {
            @Override
            public void bookStructureChanged()
            {
                MapInfo mapInfoBefore = MapPanel.this.mapInfo;
                MapPanel.this.saveMerged();
                MapPanel.this.getBooks();
                MapPanel.this.updateNodesFromBook();
                MapPanel.this.selectMap(mapInfoBefore);
            }
        };        
    }
    
    /**
     * Loads the current book if needed, fills the map list, and moves to the map to show first.
     * The initializing flag stays true throughout so combo box selection events fired during setup
     * can be told apart from user actions.
     */
    public void initialize()
    {
        this.initializing = true;
        
        // A failed load is swallowed, so the code below runs on whatever the book holds.
        // currentBook must already be non-null when this runs.
        if (currentBook.loaded == false)
            try { currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);
            } catch (Exception ex) {}
            
        
        mapInfoGroup = currentBook.mapInfoGroup;
        
        // updateMapList always leaves mapInfo non-null, creating an empty map when the book has
        // none. The field reads below depend on that.
        updateMapList(null);
            
        mapNodes = mapInfo.mapNodes;
        mapLinks = mapInfo.mapLinks;
        mapAnnotations = mapInfo.mapAnnotations;
                
        updateSelectedLinkType();
        lookupVisibleNodes();
        
        Preferences prefs = MainOptions.prefsNode;
        setZoom(prefs.get("mapzoom","Auto-Fit"),true);
        
        // The map chosen first is picked in this order: the controller's map when it belongs to
        // this book, then the user's preferred map for the book, then whatever the combo box has
        // selected.
        if (mainFrame.controller.getMap() != null && mainFrame.controller.mapBook == currentBook)
        {
            moveToMap(mainFrame.controller.getMap().name);
        }
        else if (currentBook.getPreferredMap(MainOptions.prefsUser) != null)
        {
            moveToMap(currentBook.getPreferredMap(MainOptions.prefsUser));
        }
        else 
        {
            // A NullPointerException here means the combo box has no selection; mapInfo then stays
            // as updateMapList set it.
            try  { moveToMap(((MapInfo)mapComboBox.getSelectedItem()).name);
            } catch (NullPointerException npe) {}        
        }
        
        mainFrame.controller.setMap(mapInfo);

        drawPanel.repaint();
        
        // The unindented renderer is used for the closed combo box display.
        mapComboBox.setRenderer(unindentedMapRenderer);
        mapComboBox.repaint();
        
        
        this.initializing = false;
    }

    /**
     * Returns the user object of the first tree node that has no parent, that is, the root of the
     * map tree. Returns null when no map belongs to a tree; maps with a null mapTreeNode are
     * skipped.
     */
    protected MapInfo decideRootMap()
    {
		int length = mapInfoGroup.size();
		
		for (int i=0; i< length; i++)
		{
			MapInfo mi = (MapInfo)mapInfoGroup.get(i); 
			if (mi.mapTreeNode != null)
			{
				if (mi.mapTreeNode.getParent() == null)
				{
					MapInfo top = (MapInfo)mi.mapTreeNode.getUserObject();
					return top;
				}
			}						
		}
		
		return null;
	}
    
    /**
     * Refills the map combo box with the path from the root to mapTreeNode, followed by that
     * node's children. With null, it shows the root map (or maps that are not in the tree) and
     * sets mapInfo. The caller's initializing state is saved and restored, so the combo box events
     * fired while refilling are treated as internal.
     */
    public void updateMapList(MapTreeNode mapTreeNode)
    {
        boolean initializingBefore = initializing;
        initializing = true;
        
        mapComboBox.removeAllItems();
        
        if (mapTreeNode != null)
        {                    
            TreeNode[] path = mapTreeNode.getPath();
            for (int i=0; i < path.length; i++)
            {
                mapComboBox.addItem(((MapTreeNode)path[i]).getUserObject());
            }        
        }
        else
        {
            // When no tree exists, the first map in the group becomes current. In that case
            // mapTreeNode stays null, so the branch below lists every map that has no tree node.
            MapInfo rootmap = decideRootMap();
			if (rootmap != null)
			{
				mapTreeNode = rootmap.mapTreeNode;
                mapComboBox.addItem(rootmap);
				mapInfo = rootmap;
			}
			else if (mapInfoGroup.size() > 0)
                mapInfo = (MapInfo)mapInfoGroup.get(0);
		}

        if (mapInfoGroup.size() > 0)
        {
            if (mapTreeNode == null)
            {
                for (int i=0; i < mapInfoGroup.size(); i++)
                {
                    MapInfo mi = (MapInfo)mapInfoGroup.get(i);
                    if (mi.mapTreeNode == null)
                    {
                        mapComboBox.addItem(mi);
                    }
                }
            }
            else
            {
                int count = mapTreeNode.getChildCount();
                for (int i=0; i < count; i++)
                {
                    mapComboBox.addItem(((MapTreeNode)mapTreeNode.getChildAt(i)).getUserObject());
                }                
            }            
        }
        else
        {
            // An empty group always gets one new blank map, so mapInfo is never null after this
            // method returns.
            mapInfo = new MapInfo();
            mapInfoGroup.add(mapInfo);
            mapComboBox.addItem(mapInfo);
        }
        
        mapComboBox.setSelectedItem(mapInfo);
        
        initializing = initializingBefore;
    }
    
    /**
     * Keeps submap nodes and links in step across the map tree, in three passes. First, it adds a
     * type 5 node to each parent for each child map. Second, it copies links that leave a submap
     * into every ancestor map. Third, it removes type 5 nodes whose submap is gone. It does
     * nothing unless the book builds submaps.
     */
    public void updateIntermapLinks()
    {
        if (currentBook.buildSubmaps == false)
            return;
        
        MapInfo rootmap = decideRootMap();
        if (rootmap != null && rootmap.mapTreeNode != null)
        {
            Enumeration e;
            
            // first look for nodes referring to submaps (node type 5 is a submap node)
            e = rootmap.mapTreeNode.breadthFirstEnumeration();
            while (e.hasMoreElements())
            {
                MapTreeNode targetTn = (MapTreeNode)e.nextElement();
                MapTreeNode parent = (MapTreeNode)targetTn.getParent();
                if (parent != null)
                {
                    MapInfo targetMi = (MapInfo)parent.getUserObject();
                    if (targetMi.findSubmap(targetTn.toString()) == null)
                    {
                        // New submap nodes are placed at a staggered position derived from
                        // nodesAdded. For example, the seventh node added (nodesAdded 6) lands at
                        // x 440, y 100, since 6 % 6 wraps the row offset back to 0.
                        MapNode mn = new MapNode(targetTn.toString(), 5, 0,
                                                200 + targetMi.nodesAdded * 40,
                                                100 + (targetMi.nodesAdded % 6) * 40,
                                                MapPanel.this.getNodeIcon(5, 0).getWidth(mainFrame),
                                                MapPanel.this.getNodeIcon(5, 0).getHeight(mainFrame));
                        // The indexOf check relies on MapNode equality, so a node equal to one
                        // already present is not added twice.
                        if (targetMi.mapNodes.indexOf(mn) == -1)
                        {
                            targetMi.mapNodes.add(mn);
                            targetMi.nodesAdded++;
                        }
                    }
                }
            }
            
            // second look for links to submaps
            e = rootmap.mapTreeNode.depthFirstEnumeration();
            while (e.hasMoreElements())
            {
                MapTreeNode targetTn = (MapTreeNode)e.nextElement();
                MapInfo targetMi = (MapInfo)targetTn.getUserObject();
                Enumeration e2 = targetTn.breadthFirstEnumeration();                
                while (e2.hasMoreElements())
                {
                    MapTreeNode submapTn = (MapTreeNode)e2.nextElement();
                    if (submapTn != targetTn)
                    {
                        MapInfo submapMi = (MapInfo)submapTn.getUserObject();
                        int len = submapMi.mapLinks.size();
                        for (int i=0; i < len; i++)
                        {
                            MapLink ml = (MapLink)submapMi.mapLinks.get(i);
                            String othermapname = null;
                            // When both ends are submap nodes, the toNode name wins.
                            if (ml.fromNode.nodeType == 5)
                                othermapname = ml.fromNode.name;
                            if (ml.toNode.nodeType == 5)
                                othermapname = ml.toNode.name;
                            if (othermapname != null && !othermapname.equals(submapMi.name))
                            {
                                // If the other map is not a direct submap here, the code looks for
                                // the first point where the two tree paths split. Outside the
                                // tree, the name is cleared so no link is made. If the other map
                                // lies under this one, it is also cleared.
                                if (targetMi.findSubmap(othermapname) == null)
                                {
                                    MapInfo otherMap = findMap(othermapname);
                                    othermapname = null;
                                    if (otherMap != null)
                                    {
                                        MapTreeNode otherTn = otherMap.mapTreeNode;
                                        if (otherTn != null)
                                        {
                                            if (targetTn.isNodeDescendant(otherTn) == false)
                                            {
                                                TreeNode[] path = targetTn.getPath();
                                                TreeNode[] otherPath = otherTn.getPath();
                                                for (int j=0; j<path.length; j++)
                                                {
                                                    // otherPath is indexed with path's length. This
                                                    // assumes the two paths split before otherPath runs
                                                    // out, which holds because otherTn is not below
                                                    // targetTn.
                                                    if (path[j] != otherPath[j])
                                                    {
                                                        othermapname = otherPath[j].toString();
                                                        if (targetMi.findSubmap(othermapname) == null)
                                                        {
                                                            MapNode mn =
                                                                      new MapNode(othermapname,
                                                                                  5,
                                                                                  0,
                                                                                  200 +
                                                                                  targetMi.
                                                                                  nodesAdded * 40,
                                                                                  100 +
                                                                                  (targetMi.
                                                                                   nodesAdded %
                                                                                   6) * 40,
                                                                                  MapPanel.this.
                                                                                  getNodeIcon(5, 0).
                                                                                  getWidth(mainFrame),
                                                                                  MapPanel.this.
                                                                                  getNodeIcon(5, 0).
                                                                                  getHeight(mainFrame));
                                                            if (targetMi.mapNodes.indexOf(mn) ==
                                                                    -1)
                                                            {
                                                                targetMi.mapNodes.add(mn);
                                                                targetMi.nodesAdded++;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (othermapname != null)
                                {
                                    MapLink newLink = null;
                                    MapNode node1 = targetMi.findSubmap(submapMi.name);
                                    MapNode node2 = targetMi.findSubmap(othermapname);
                                    if (node1 != null && node2 != null)
                                    {
                                        // Link types 1 and 2 are copied from the source link and
                                        // then re-pointed. Types 3 and 4, and any other type, are
                                        // built new between the two submap nodes.
                                        switch (ml.type)
                                        {
                                            case 1:
                                                {
                                                    newLink = new MapLinkSubnet(ml);
                                                    newLink.fromNode = node1;
                                                    newLink.toNode = node2;
                                                    break;
                                                }
                                            case 2:
                                                {
                                                    newLink = new MapLinkEthernet(ml);
                                                    newLink.fromNode = node1;
                                                    newLink.toNode = node2;
                                                    break;
                                                }
                                            case 3:
                                                {
                                                    newLink = new MapLinkTrunk(node1, node2);
                                                    break;
                                                }
                                            case 4:
                                                {
                                                    newLink = new MapLinkATM(node1, node2);
                                                    break;
                                                }
                                            default:
                                                {
                                                    newLink = new MapLink(node1, node2);
                                                    break;
                                                }                                        
                                        }
                                    }
                                    if (newLink != null)
                                    {
                                        newLink.fromEndpoint = ml.fromEndpoint;
                                        newLink.fromEndpointLabel = ml.fromEndpointLabel;
                                        newLink.toEndpoint = ml.toEndpoint;
                                        newLink.toEndpointLabel = ml.toEndpointLabel;
                                        // Per-end labels are cleared because the copied link now
                                        // joins submap nodes, not the original devices.
                                        newLink.fromLabel = "";                                                
                                        newLink.toLabel = "";
                                        newLink.delay = ml.delay;
                                        newLink.util = ml.util;
                                        newLink.autoDetected = ml.autoDetected;
                                        
                                        // A link group is expanded into clones of its members,
                                        // each re-pointed to the submap nodes; regrouping is left
                                        // to discoverLinkGroups. An existing equal link is only
                                        // flagged forSubmap and is never replaced.
                                        if (ml.getClass() != MapLinkGroup.class)
                                        {
                                            if (targetMi.mapLinks.indexOf(newLink) == -1)
                                            {
                                                newLink.forSubmap = true;
                                                targetMi.mapLinks.add(newLink);
                                                // The first link added sets the map's default link
                                                // type when none is set yet.
                                                if (targetMi.defaultType == 0)
                                                    targetMi.defaultType = newLink.type;
                                            }
                                            else
                                            {
                                                MapLink ml2 = (MapLink)targetMi.mapLinks.get(targetMi.mapLinks.indexOf(newLink));
                                                ml2.forSubmap = true;
                                            }
                                        }
                                        else
                                        {
                                            MapLinkGroup group = (MapLinkGroup)ml;
                                            MapLinkGroupIterator it = group.getIterator();
                                            while (it.hasNext())
                                            {
                                                MapLink clonedSublink = (MapLink)((MapLink)it.next()).clone();
                                                clonedSublink.fromNode = newLink.fromNode;
                                                clonedSublink.toNode = newLink.toNode;
                                                if (targetMi.mapLinks.indexOf(clonedSublink) == -1)
                                                {
                                                    clonedSublink.forSubmap = true;
                                                    targetMi.mapLinks.add(clonedSublink);
                                                    if (targetMi.defaultType == 0)
                                                        targetMi.defaultType = clonedSublink.type;
                                                }
                                            }
                                        }
                                    }                                
                                }
                            }
                        }
                    }                
                }
                
                targetMi.discoverLinkGroups();
            }
            
            // remove submap nodes whose submap no longer exists
            e = rootmap.mapTreeNode.breadthFirstEnumeration();
            while (e.hasMoreElements())
            {
                MapTreeNode targetTn = (MapTreeNode)e.nextElement();
                MapInfo targetMi = (MapInfo)targetTn.getUserObject();
                // getNodeCount is re-read on each pass because removeNode shrinks the list. The
                // index is not stepped back after a removal, though.
                for (int i=0; i< targetMi.getNodeCount(); i++)
                {
                    MapNode mn = targetMi.getNode(i);
                    if (mn.nodeType == 5)
                    {
                        if (submapExists(targetTn,mn.name) == false)
                        {
                            // A stale submap node is kept when any link to it was made by hand
                            // (not forSubmap). It is also kept when it links to another submap
                            // node that still exists. It is always deleted when no map with its
                            // name exists anymore.
                            boolean deleteThisNode = true;
                            for (int j=0; j < targetMi.mapLinks.size(); j++)
                            {
                                MapLink ml = (MapLink)targetMi.mapLinks.get(j);
                                if (ml.fromNode == mn || ml.toNode == mn)
                                {
                                    if (ml.forSubmap == false)
                                    {
                                        deleteThisNode = false;
                                        break;
                                    }
                                }
                                if (ml.fromNode == mn && ml.toNode.nodeType == 5)
                                    if (submapExists(targetTn,ml.toNode.name))
                                    {
                                        deleteThisNode = false;
                                        break;
                                    }
                                if (ml.toNode == mn && ml.fromNode.nodeType == 5)
                                    if (submapExists(targetTn,ml.fromNode.name))
                                    {
                                        deleteThisNode = false;
                                        break;
                                    }                                    
                            }
                            if (findMap(mn.name) == null)
                                deleteThisNode = true;
                            
                            if (deleteThisNode)
                            {
                                removeNode(targetMi,mn);
                            }
                        }
                    }
                }                
            }
        }
        
        checkForAddNodesEnabled(mapInfo);
    }

    /**
     * Matches only direct children of targetTn, by exact, case-sensitive map name.
     */
    public boolean submapExists(MapTreeNode targetTn, String submapName)
    {
        int childcount = targetTn.getChildCount();
        for (int j=0; j< childcount; j++)
        {
            MapTreeNode submapTn = (MapTreeNode)targetTn.getChildAt(j);
            MapInfo submapMi = (MapInfo)submapTn.getUserObject();
            if (submapMi.name.equals(submapName))
                return true;
        }    
        return false;
    }


    /**
     * Detaches the book listener; call this when the panel is discarded so the listener holds no
     * reference to it.
     */
    public void shutdown()
    {
        bookListener.remove();
    }

    public void removeNode(MapNode n)
    {
        removeNode(mapInfo,n);
    }

    /**
     * Removes a node and every link whose end has the same name, ignoring case. Each removal is
     * recorded in editsInProgress so it can be grouped into an undo step. The index is stepped
     * back after each link removal so the next link is not skipped.
     */
    public void removeNode(MapInfo mi, MapNode n)
    {
        for (int i=0; i<mi.mapLinks.size(); i++)
        {
            MapLink link = (MapLink)mi.mapLinks.get(i);
            if (link.fromNode.name.compareToIgnoreCase(n.name)==0 || link.toNode.name.compareToIgnoreCase(n.name)==0)
            {
                editsInProgress.add(new MapAddRemoveEdit(mi.mapLinks,(MapLink)mi.mapLinks.get(i),0));
                mi.mapLinks.remove(i);
                i--;
            }
        }

        editsInProgress.add(new MapAddRemoveEdit(mi.mapNodes,n,0));
        mi.mapNodes.remove(n);

        // The panel is repainted and refitted only when the change affects the map on screen.
        if (mi == mapInfo)
        {
            drawPanel.repaint();
            mapAutofit();
        }
    }

}
