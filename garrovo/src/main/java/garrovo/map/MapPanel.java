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
import garrovo.AddressBookMultinodeException;
import garrovo.node.NodeInfo;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import garrovo.node.NodeManager;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.font.LineMetrics;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import javax.swing.ComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.undo.CompoundEdit;
import garrovo.ftp.FTPException;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import garrovo.FileServerProfile;
import garrovo.ftp.FTPClient;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import javax.imageio.ImageIO;
import garrovo.node.Node;
import garrovo.node.NodeType;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import garrovo.AddressBookRenderer;
import java.awt.event.KeyEvent;
import javax.swing.DefaultComboBoxModel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import garrovo.AddressBookInvalidException;
import garrovo.BadAddressbookPasswordException;
import garrovo.NodePropertiesDialog;
import garrovo.PasswordPromptDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class MapPanel extends javax.swing.JPanel
{
    /**
     * Holds the compound edits built by endMove, endAddRemove and the link dialog. The constructor
     * caps it at 20 steps, so the oldest steps fall off once more are added.
     */
    public UndoManager undoManager = new UndoManager();
    
    /**
     * Every map of currentBook. initialize takes the book's own vector rather than a copy, so
     * adding or removing maps here changes the book itself.
     */
    Vector           mapInfoGroup;
    /**
     * The map on screen. mapNodes, mapLinks and mapAnnotations below alias its three lists, and
     * every place that changes this field also resets those three.
     */
    public MapInfo   mapInfo               = null;
    /**
     * Aliases of mapInfo's lists, so drawing and mouse code can reach them without going through
     * mapInfo. They must be reassigned together with mapInfo; otherwise clicks and painting would
     * act on a different map than the one the combo shows.
     */
    Vector           mapNodes              = null;
    Vector           mapLinks              = null;
    Vector           mapAnnotations        = null;
    /**
     * Node on which a drag in MODE_ADDLINK began. drawPanelMouseReleased links it to the node
     * under the release point, and paintMap draws the red preview line from its centre.
     */
    MapNode          newlink_from          = null;
    /**
     * One of the MODE_ constants. The press, drag and release handlers branch on it, and most
     * finished actions set it back to MODE_MOVE and reselect the move button.
     */
    int              mode                  = MODE_MOVE;
    /**
     * Factor from map coordinates to drawPanel pixels: a map point times scale gives the pixel, so
     * every mouse handler divides event positions by it. setZoom sets it from a percentage, and
     * mapAutofit fits it to the viewport, keeping it between 0.05 and 1.
     */
    double           scale                 = 1;
    /**
     * Cached counts refreshed by countSelectedNodes, countSelectedLinks and
     * countSelectedAnnotations. Arrow-key nudging, the align items and the popup menus read these
     * values directly, so they are only as current as the last count.
     */
    int              selectedNodes         = 0;
    int              selectedLinks         = 0;
    int              selectedAnnotations   = 0;
    /**
     * Mouse position in drawPanel pixels where a pan in MODE_HAND began; each drag event moves the
     * view by the distance from here to the mouse.
     */
    int              handStartX, handStartY;
    /**
     * Corners of the rubber band for box selection or for a new rectangle or circle, in map
     * coordinates. A start X of -1 tells paintMap that no shape preview is to be drawn.
     */
    int              selectBoxStartX, selectBoxStartY, selectBoxEndX, selectBoxEndY;
    
    /**
     * Perpendicular step and centre-to-centre length of the link paintMap is drawing at the
     * moment; paintMap also copies dx and dy into each link for label placement.
     */
    float            dx,dy,length;
    
    /**
     * True while the zoom is Auto-Fit. mapAutofit only acts when this is set, and it is then
     * called after edits, map changes and viewport resizes.
     */
    boolean          autofit               = false;
    /**
     * The link type being viewed, or MapLink.MULTIPLE when several types are visible; new links
     * drawn with the link tool take this type.
     */
    public int       mapType               = 1;
    /**
     * Index into MapLinkColor.mapKeys chosen by setDetailMode. Value 0 shows normal labels, and it
     * also decides which of two colour schemes the middle link label uses.
     */
    public int       detailMode            = 0;
    
    private ImageIcon annotationIcon = new ImageIcon (getClass().getResource ("/garrovo/images/annotation.gif"));
    /**
     * Map combo renderers: the indented one is set while the popup list is open, the unindented
     * one while the combo is closed.
     */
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
    
    /**
     * The drawing surface is 5000 by 5000 map units. setZoom, mapAutofit and paintMap use the same
     * 5000 as a literal when they size and clear drawPanel, so these values and those literals
     * must stay equal.
     */
    private final int DRAW_WIDTH = 5000;
    private final int DRAW_HEIGHT = 5000;
    private Font nodeFont = new Font("Dialog", Font.BOLD, 16);
    private Font linkFont = new Font("Dialog", Font.PLAIN, 12);
    
    /**
     * NodeInfo records from the book for the non-map nodes on the current map, rebuilt by
     * lookupVisibleNodes. MapNodeAddDialog receives this very vector, and applyNodeChanges adds
     * map nodes for whatever entries it then holds.
     */
    private Vector visibleNodes = new Vector();
    /**
     * Undo edits gathered between startMove and endMove or between startAddRemove and
     * endAddRemove. Both end methods wrap the contents in one CompoundEdit, push it to undoManager
     * and clear the vector.
     */
    private Vector editsInProgress = new Vector();
    /**
     * Maps taken out by the delete methods are kept in this list instead of being dropped.
     */
    private Vector deletedMaps = new Vector();
    
    /**
     * While true, mapComboBoxActionPerformed ignores selection changes and the type combo does not
     * open the link chooser, so filling the combos from code does not navigate or pop up dialogs.
     */
    private boolean initializing = true;

    /**
     * The book to reinstate when removeTemporaryBook ends an import into a separate address book.
     */
    private AddressBook lastBookBeforeTemporary = null;

    /**
     * The last node-add dialog opened; it is closed when the user switches to another map or book.
     */
    private MapNodeAddDialog mapNodeAddDialog = null;

    /**
     * Set while a LinkLegendDialog is open so showLinkChooser does not open a second one; the
     * dialog's close action clears it.
     */
    private boolean linkChooserShowing = false;
    
    private BasicStroke stroke1 = new BasicStroke(1.0f);
    private BasicStroke stroke2 = new BasicStroke(2.0f);    
    private BasicStroke stroke25 = new BasicStroke(2.5f);    
    private BasicStroke stroke3 = new BasicStroke(3.0f);
    /**
     * White at 80 percent opacity, used as the box behind link labels so the lines underneath
     * still show faintly.
     */
    private Color halfWhite = new Color(1.0f,1.0f,1.0f,0.8f);
    
    /**
     * MapIcon objects created by getMapIcon, one per node type and subtype pair that has been
     * asked for.
     */
    Vector nodeIcons = new Vector();
    
    /**
     * Screen point of the last mouse press. Drag handling measures its 3-pixel threshold and the
     * Shift axis lock from here.
     */
    Point lastPressPoint = null;
    
    /**
     * True between startMove and endMove while the selected nodes and annotations follow the
     * mouse.
     */
    boolean draggingNodes = false;
    /**
     * Set when a drag resizes anchorAnnotation through one of its handles rather than moving the
     * selection.
     */
    boolean draggingAnchor = false;
    /**
     * Annotation whose handle isAnchorAt last found under the mouse; mouse release clears it.
     */
    MapAnnotation anchorAnnotation = null;
    
    /**
     * Map-coordinate end of the red preview line while a new link is being dragged.
     */
    int newlink_x, newlink_y;
    
    /**
     * Custom cursor built by loadIcons from the hand image and shown in MODE_HAND.
     */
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
    
    /**
     * Address book whose maps are shown. getBooks and the book combo set it, and addTemporaryBook
     * replaces it for the length of an import.
     */
    public AddressBook currentBook = null;
    AddressBookListener bookListener;
    
    /**
     * When true, paintMap and getMapBounds skip map nodes (type 5) that have no link of a visible
     * type. getMapImage sets it only while rendering an export.
     */
    boolean hideSitesWithNoLinks = false;
    
    private CustomColorChooser mapColorChooser = null;

    /**
     * Bounds of everything drawn, in map coordinates. Each paintMap and getMapBounds call rewrites
     * it, and getMapBounds returns this same object.
     */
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
        
        // The hand cursor is built first. initComponents then creates the widgets and, through
        // getBooks, picks currentBook, which initialize needs before it can load that book's maps.
        loadIcons();
        
        initComponents();
        
        initialize();
        
        // The stored Auto-Fit flag overrides whatever initialize set through setZoom. When it is
        // off, the zoom item whose value equals scale exactly is ticked; a stored 66% parses to
        // 66/100.0, which is the same double as the literal 0.66, so those checks can match.
        autofit = MainOptions.prefsNode.getBoolean("mapautofit",true);
        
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

        // Client property read by the JGoodies Looks header styling for the two vertical toolbars.
        toolbar1.putClientProperty( "jgoodies.headerStyle", HeaderStyle.SINGLE );
        toolbar2.putClientProperty( "jgoodies.headerStyle", HeaderStyle.SINGLE );

        // At most 20 undoable steps are kept.
        undoManager.setLimit(20);

        // Runs when the set of address books changes: unsaved edits are written first, the book
        // list and node types are reloaded, and the map shown before is selected again.
        bookListener = new AddressBookListener(mainFrame.options)
        {
            @Override
            public void bookStructureChanged()
            {
                // The map is remembered first, because getBooks may switch books and replace
                // mapInfo.
                MapInfo mapInfoBefore = MapPanel.this.mapInfo;
                MapPanel.this.saveMerged();
                MapPanel.this.getBooks();
                MapPanel.this.updateNodesFromBook();
                MapPanel.this.selectMap(mapInfoBefore);
            }
        };        
    }
    
    public void initialize()
    {
        // Blocks the map combo's action handler while the combo is rebuilt below.
        this.initializing = true;
        
        // A book that fails to load is used as it is; the exception is dropped.
        if (currentBook.loaded == false)
            try { currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);
            } catch (Exception ex) {}
            
        
        // From here on the panel works directly on the book's own map vector.
        mapInfoGroup = currentBook.mapInfoGroup;
        
        // Fills the combo with the root map and any maps outside the tree and sets mapInfo; a book
        // without maps gets one new empty map, so mapInfo is non-null for the lines below.
        updateMapList(null);
            
        mapNodes = mapInfo.mapNodes;
        mapLinks = mapInfo.mapLinks;
        mapAnnotations = mapInfo.mapAnnotations;
                
        // Makes the type combo reflect the new map's stored visible link types.
        updateSelectedLinkType();
        lookupVisibleNodes();
        
        Preferences prefs = MainOptions.prefsNode;
        // Restores the saved zoom, "Auto-Fit" when nothing is stored. The true argument makes
        // mapAutofit resize drawPanel even when scale has not changed.
        setZoom(prefs.get("mapzoom","Auto-Fit"),true);
        
        // Which map to open: the map the controller already shows if it belongs to this book,
        // otherwise the user's preferred map for the book, otherwise whatever the combo has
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
            try  { moveToMap(((MapInfo)mapComboBox.getSelectedItem()).name);
            } catch (NullPointerException npe) {}        
        }
        
        // The controller is told which map is now on screen.
        mainFrame.controller.setMap(mapInfo);

        drawPanel.repaint();
        
        // The closed combo shows map names without tree indentation.
        mapComboBox.setRenderer(unindentedMapRenderer);
        mapComboBox.repaint();
        
        
        this.initializing = false;
    }

    protected MapInfo decideRootMap()
    {
		// Returns the first map, in vector order, whose tree node has no parent, or null when no
		// map belongs to a tree. The value returned is the tree node's user object, which
		// updateMapList, addMap and updateIntermapLinks treat as the top of the map tree.
		int length = mapInfoGroup.size();
		
		for (int i=0; i< length; i++)
		{
			MapInfo mi = (MapInfo)mapInfoGroup.get(i); 
			if (mi.mapTreeNode != null)
			{
				if (mi.mapTreeNode.getParent() == null)
				{
					return (MapInfo)mi.mapTreeNode.getUserObject();
				}
			}						
		}
		
		return null;
	}
    
    public void updateMapList(MapTreeNode mapTreeNode)
    {
        // Rebuilds the map combo. Given a tree node, it lists the path from the root down to that
        // node and then the node's children: for Maps > East with children A and B it shows Maps,
        // East, A, B. Given null, it lists the root map, if any, and every map that is in no tree.
        // The old initializing value is restored at the end so a call from initialize keeps its
        // own setting.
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
            // Without a node the root map becomes the current map; when there is no tree, the
            // first map in the vector does.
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
            // Maps that are in no tree are listed next to the root.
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
            // A book with no maps gets one empty map so the panel always has something to show.
            mapInfo = new MapInfo();
            mapInfoGroup.add(mapInfo);
            mapComboBox.addItem(mapInfo);
        }
        
        // Selecting mapInfo here does not move to it, because initializing is true during this
        // method.
        mapComboBox.setSelectedItem(mapInfo);
        
        initializing = initializingBefore;
    }
    
    public void updateIntermapLinks()
    {
        // Runs only for books that build submaps. It makes three passes over the map tree: each
        // parent map gets a node for each child map, links reaching other maps are copied onto
        // ancestor maps, and map nodes whose map has gone are dropped.
        if (currentBook.buildSubmaps == false)
            return;
        
        MapInfo rootmap = decideRootMap();
        if (rootmap != null && rootmap.mapTreeNode != null)
        {
            Enumeration e;
            
            // first look for nodes referring to submaps (node type 5 is a submap node)
            e = rootmap.mapTreeNode.breadthFirstEnumeration();
            // Pass one. Each child map gets a type 5 node named after it on its parent's map
            // unless one exists. New nodes are staggered by the parent's nodesAdded count: with 7
            // the node lands at x = 200 + 7*40 = 480, y = 100 + (7 % 6)*40 = 140.
            while (e.hasMoreElements())
            {
                MapTreeNode targetTn = (MapTreeNode)e.nextElement();
                MapTreeNode parent = (MapTreeNode)targetTn.getParent();
                if (parent != null)
                {
                    MapInfo targetMi = (MapInfo)parent.getUserObject();
                    if (targetMi.findSubmap(targetTn.toString()) == null)
                    {
                        MapNode mn = new MapNode(targetTn.toString(), 5, 0,
                                                200 + targetMi.nodesAdded * 40,
                                                100 + (targetMi.nodesAdded % 6) * 40,
                                                MapPanel.this.getNodeIcon(5, 0).getWidth(mainFrame),
                                                MapPanel.this.getNodeIcon(5, 0).getHeight(mainFrame));
                        // indexOf uses MapNode equality; the node is added and counted only when
                        // no equal node is present.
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
            // Pass two, visiting maps depth-first. For each map, the links on every map below it
            // are examined; a link with a type 5 end refers to another map by that end's name.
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
                            // If both ends are map nodes, the to end decides the other map's name.
                            if (ml.fromNode.nodeType == 5)
                                othermapname = ml.fromNode.name;
                            if (ml.toNode.nodeType == 5)
                                othermapname = ml.toNode.name;
                            // Only links that point to a map other than the descendant itself are
                            // copied.
                            if (othermapname != null && !othermapname.equals(submapMi.name))
                            {
                                // The ancestor has no node for that map yet. Unless that map lies
                                // below this one, the two tree paths are compared from the root,
                                // and the other map's ancestor at the first level where they
                                // differ is used, so the copy is drawn to the branch that contains
                                // that map. othermapname is reset first and remains null when no
                                // such map or tree node is found.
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
                                // A copy is made only when this map has nodes for both the
                                // descendant map and the other map. It keeps the original's class
                                // for subnet, Ethernet, trunk and ATM links, and is a plain
                                // MapLink otherwise.
                                if (othermapname != null)
                                {
                                    MapLink newLink = null;
                                    MapNode node1 = targetMi.findSubmap(submapMi.name);
                                    MapNode node2 = targetMi.findSubmap(othermapname);
                                    if (node1 != null && node2 != null)
                                    {
                                        switch (ml.type)
                                        {
                                            case MapLink.SUBNET:
                                                {
                                                    newLink = new MapLinkSubnet(ml);
                                                    newLink.fromNode = node1;
                                                    newLink.toNode = node2;
                                                    break;
                                                }
                                            case MapLink.L2_DIRECT:
                                                {
                                                    newLink = new MapLinkEthernet(ml);
                                                    newLink.fromNode = node1;
                                                    newLink.toNode = node2;
                                                    break;
                                                }
                                            case MapLink.PASSPORT_TRUNK:
                                                {
                                                    newLink = new MapLinkTrunk(node1, node2);
                                                    break;
                                                }
                                            case MapLink.ATM:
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
                                    // Endpoint names and labels, delay, utilisation and the
                                    // auto-detected flag come from the original; the end labels
                                    // are blanked on the copy.
                                    if (newLink != null)
                                    {
                                        newLink.fromEndpoint = ml.fromEndpoint;
                                        newLink.fromEndpointLabel = ml.fromEndpointLabel;
                                        newLink.toEndpoint = ml.toEndpoint;
                                        newLink.toEndpointLabel = ml.toEndpointLabel;
                                        newLink.fromLabel = "";                                                
                                        newLink.toLabel = "";
                                        newLink.delay = ml.delay;
                                        newLink.util = ml.util;
                                        newLink.autoDetected = ml.autoDetected;
                                        
                                        // A plain link is added once and marked forSubmap; when an
                                        // equal link is already there, only its flag is set. A
                                        // link group is expanded instead, each member cloned and
                                        // attached to the copy's end nodes. The map's defaultType
                                        // takes the type of the first link added while it is still
                                        // 0.
                                        if (ml.getClass() != MapLinkGroup.class)
                                        {
                                            if (targetMi.mapLinks.indexOf(newLink) == -1)
                                            {
                                                newLink.forSubmap = true;
                                                targetMi.mapLinks.add(newLink);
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
                
                // Regroups the parallel links on this map once its additions are done.
                targetMi.discoverLinkGroups();
            }
            
            // remove submap nodes whose submap no longer exists
            e = rootmap.mapTreeNode.breadthFirstEnumeration();
            // Pass three. A map node whose name is not a direct child map is removed, unless a
            // link not made for submaps touches it or it links to another map node that is still a
            // child. It is removed in any case when no map of that name exists at all.
            while (e.hasMoreElements())
            {
                MapTreeNode targetTn = (MapTreeNode)e.nextElement();
                MapInfo targetMi = (MapInfo)targetTn.getUserObject();
                for (int i=0; i< targetMi.getNodeCount(); i++)
                {
                    MapNode mn = targetMi.getNode(i);
                    if (mn.nodeType == 5)
                    {
                        if (submapExists(targetTn,mn.name) == false)
                        {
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
        
        // Refreshes the Add Nodes button for the map on screen.
        checkForAddNodesEnabled(mapInfo);
    }

    public boolean submapExists(MapTreeNode targetTn, String submapName)
    {
        // True when a direct child of targetTn holds a map with exactly this name, compared
        // case-sensitively; deeper levels are not searched.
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


    public void shutdown()
    {
        // Stops the book listener from the constructor calling back into this panel.
        bookListener.remove();
    }

    public void removeNode(MapNode n)
    {
        removeNode(mapInfo,n);
    }

    public void removeNode(MapInfo mi, MapNode n)
    {
        // Every link with either end named like n, ignoring case, is removed first and recorded as
        // a removal edit; the last argument is 0 here, while additions in this class pass 1. The
        // index steps back after each removal so the link that slides into slot i is still
        // checked. The edits reach undoManager only when the caller wraps this call in
        // startAddRemove and endAddRemove.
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

        // Only the map on screen needs a repaint and refit.
        if (mi == mapInfo)
        {
            drawPanel.repaint();
            mapAutofit();
        }
    }

	/**
	 * applyNodeChanges
	 * Add map nodes for visible nodes that are not on the map yet
	 */
	public void applyNodeChanges() {
		int i, j;
		int vislen = visibleNodes.size();
		int maplen = mapNodes.size();
		int removedNodes = 0;
		boolean found;

		// First deselect all
		deselectAll();
		// Opens an add/remove group; endAddRemove below turns all additions into one undo step.
		startAddRemove();

		for (i=0; i<vislen; i++) {
			NodeInfo n = (NodeInfo)visibleNodes.get(i);
			found = false;
			
			// maplen was fixed before the loop, so names are matched, ignoring case, only against
			// the nodes that were on the map before this pass.
			for (j=0; j<(maplen-removedNodes) && found==false; j++) {
				if (((MapNode)mapNodes.get(j)).name.compareToIgnoreCase(n.name)==0)
					found=true;
			}
			// Missing nodes are added selected, at (100 + n*40, 100 + (n % 6)*40) for the map's
			// nodesAdded count n; with n = 8 that is (420, 180).
			if (!found) {				
				// If not found, add node
				MapNode newNode = new MapNode(n.name, n.nodeType, n.nodeSubType, 100+mapInfo.nodesAdded*40, 100+(mapInfo.nodesAdded%6)*40, 
										getNodeIcon(n.nodeType, n.nodeSubType).getWidth(mainFrame), 
										getNodeIcon(n.nodeType, n.nodeSubType).getHeight(mainFrame));
				// Names of type 0 nodes are always upper case
				if (newNode.nodeType == 0)
					newNode.name = newNode.name.toUpperCase();

				newNode.setSelected(true);
				editsInProgress.add(new MapAddRemoveEdit(mapNodes, newNode, 1));
				mapNodes.add(newNode);
				mapInfo.nodesAdded++;
				currentBook.changed = true;
			}
		}
		endAddRemove();
		// Rebuilds the visible-node list so it includes the nodes just placed.
		lookupVisibleNodes();
		drawPanel.repaint();
		checkForSaveAllowed();
	}
	
	/**
	 * lookupVisibleNodes
	 * Keep track of which nodes are visible for fast reference
	 */
	public void lookupVisibleNodes() {
		int i, maplen;
		// Does nothing before a map is loaded. Map nodes of type 5 are left out, as are names the
		// book cannot find or finds more than once.
		if (mapNodes != null) {
			visibleNodes.clear();
			maplen=mapNodes.size();
			for (i=0; i<maplen; i++) {
				if (((MapNode)mapNodes.get(i)).nodeType != 5) {
					try {
						 NodeInfo ni = currentBook.findNode(((MapNode)mapNodes.get(i)).name);
						 if (ni != null) visibleNodes.add(ni);
					}
					catch (AddressBookMultinodeException e) {
					}
				}
			}
		}
	}
	
	public void loadIcons() {
		// Load image stuff
		Image hand = getToolkit().getImage(getClass().getResource("/garrovo/images/handCursor.gif") );
		// MediaTracker blocks until the image has loaded, so the cursor is built from complete
		// pixels; an interrupt ends the wait early.
		MediaTracker tracker = new MediaTracker(new JPanel());
		tracker.addImage( hand, 0 );
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {}
		// The cursor's hotspot is the image's top-left corner.
		handCursor = getToolkit().createCustomCursor( hand, new Point(0,0), "handcursor");
	}
	
	/**
	 * darkenImage
	 * Returns a darkened version of the image for displaying when a node is selected
	 */
	private Image darkenImage(Image img) {
		// Each pixel keeps its alpha while red, green and blue are halved; 0xFF80C040 becomes
		// 0xFF406020.
		ImageProducer ip = img.getSource();
		RGBImageFilter filter = new RGBImageFilter() {
			boolean canFilterIndexColorModel = false;
			
			public int filterRGB(int x, int y, int rgb) {
				int trans = rgb & 0xFF000000;
				int red = (rgb & 0x00FF0000) >> 16;
				int green = (rgb & 0x0000FF00) >> 8;
				int blue = (rgb & 0x000000FF);
				return (trans | ((red/2)<<16) | ((green/2)<<8) | (blue/2) );
			}
		};
		FilteredImageSource filt_ip = new FilteredImageSource(ip, filter);
		return getToolkit().createImage(filt_ip);
	}

	/**
	 * Get the bounds of the entire map
	 */
	public Rectangle getMapBounds(Graphics g) {
		// Without a graphics context no text can be measured, so a fixed 400 by 400 rectangle is
		// returned.
		if (g==null) return new Rectangle(400,400);		// Bad initial estimate

        // -1 marks a side that is not set yet; the first node or annotation fills it.
        int i,newminx=-1,newmaxx=-1,newminy=-1,newmaxy=-1;
	    int width, height;
        MapNode node;
        MapAnnotation a;
        Rectangle r1;


		// Labels are measured in the same bold font paintMap draws them with, so the widths agree.
		g.setFont(nodeFont);
		FontMetrics metrics = g.getFontMetrics();
		height = metrics.getHeight();
        
		// Measure nodes
		for (i=0; i<mapNodes.size(); i++) {
			node = (MapNode)mapNodes.get(i);
			// Hidden map nodes stay out of the bounds just as paintMap leaves them undrawn.
			if (hideSitesWithNoLinks && node.nodeType==5 && countNodeLinks(node)==0) continue;
				if (node.rect.x < newminx || newminx==-1) 
					newminx = node.rect.x;
				if (node.rect.y < newminy || newminy==-1) 
					newminy = node.rect.y;
				if (node.rect.x+node.rect.width > newmaxx || newmaxx==-1)
					newmaxx = node.rect.x+node.rect.width;
				if (node.rect.y+node.rect.height > newmaxy || newmaxy==-1)
					newmaxy = node.rect.y+node.rect.height;

				// Calculate node name size
				width = metrics.stringWidth(node.name);
				height = metrics.getHeight();

				// Widens the box by the node's label. By default the label sits above the icon,
				// centred, 2 pixels plus one text height up; a 48-wide node at x 100 with a
				// 60-wide name covers x 94 to 154.
				switch (node.getLabelPosition()) {
					default:
						newminx = Math.min(newminx, node.rect.x+node.rect.width/2-width/2);
						newmaxx = Math.max(newmaxx, node.rect.x+node.rect.width/2+width/2);
						newminy = Math.min(newminy, node.rect.y-2-height);
						
						break;
						
					// SOUTH labels sit below the icon, 2 pixels plus one text height down.
					case MapNode.SOUTH:
						newminx = Math.min(newminx, node.rect.x+node.rect.width/2-width/2);
						newmaxx = Math.max(newmaxx, node.rect.x+node.rect.width/2+width/2);
						newmaxy = Math.max(newmaxy, node.rect.y+node.rect.height+2+height);
						break;
						
					// EAST labels start 2 pixels right of the icon and run for the label width.
					case MapNode.EAST:
						newminx = Math.min(newminx, node.rect.x+node.rect.width+2);
						newmaxx = Math.max(newmaxx, node.rect.x+node.rect.width+2+width);
						break;
						
					case MapNode.WEST:
						// For WEST the label is on the left. The right edge used here is wider
						// than the icon plus the label.
						newminx = Math.min(newminx, node.rect.x-width-2);
						newmaxx = Math.max(newmaxx, node.rect.x+node.rect.width+width);
						break;
				}
		}
		// Measure annotations
		for (i=0; i<mapAnnotations.size(); i++) {
			a = (MapAnnotation)mapAnnotations.get(i);
			r1 = a.getRect();
			if (r1.x < newminx || newminx==-1) 
				newminx = r1.x;
			if (r1.y < newminy || newminy==-1) 
				newminy = r1.y;
			if (r1.x+r1.width > newmaxx || newmaxx==-1)
				newmaxx = r1.x+r1.width;
			if (r1.y+r1.height > newmaxy || newmaxy==-1)
				newmaxy = r1.y+r1.height;
		}
		
		// Watch out for zero sized graphs
		newminx = Math.max(newminx, 1);
		newminy = Math.max(newminy, 1);
		newmaxx = Math.max(newmaxx, 1);
		newmaxy = Math.max(newmaxy, 1);
		
		// The shared mapBounds object is updated and returned, so a caller that changes the result
		// also changes mapBounds.
		mapBounds.setBounds(newminx, newminy, newmaxx-newminx, newmaxy-newminy);
		return mapBounds;
	}
		
	/**
	 * Paints the map using the default scale
	 */
	public void paintMap(Graphics g) {
		paintMap(g, scale);
	}

	/**
	 * The main routine for drawing the map.  Takes in a graphics context for drawing
	 * and a scale factor.
	 */
	public void paintMap(Graphics g, double scale) {
		Graphics2D g2 = (Graphics2D)g;
        // Antialiasing applies to icons, lines, shapes and text alike.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON );

        int i,newminx=-1,newmaxx=-1,newminy=-1,newmaxy=-1;
        int x[], y[];
        int width, height;
        float lineWidth, offsetx, offsety, linkcount;
        MapNode node;
        MapLink link;
        MapAnnotation a;
        MapRectangle r;
        MapCircle c;
        MapLinkGroup grp;
        Point p1, p2;

        g2.setPaint(Color.white);
        // Everything after this is drawn in map coordinates; the scale transform turns them into
        // panel pixels.
        g2.scale(scale, scale);

		// Paint white rectangle to clear everything
		g2.fillRect(0,0,5000,5000);
		
		// Reset node hashes before they are recomputed
		for (i=0; i<mapNodes.size(); i++) ((MapNode)mapNodes.get(i)).clearHash();

		// Draw annotations
		// These are drawn first so they appear in the background
		for (i=0; i<mapAnnotations.size(); i++) {
			// Each annotation is tried as rectangle, circle and text in turn; the casts that do
			// not fit throw ClassCastException, which is ignored, so only the matching draw call
			// runs. Annotations come first so they lie behind links and nodes.
			a = (MapAnnotation)mapAnnotations.get(i);
			try { 
				r = (MapRectangle)a;
				drawRectangle(g2, r);
			}
			catch (ClassCastException e) {}
			try {
				c = (MapCircle)a;
				drawCircle(g2, c);
			}
			catch (ClassCastException e) {}
			
			try {
				MapText t = (MapText)a;
				drawText(g2, t);
			}
			catch (ClassCastException e) {}
		}

		// to draw new rubber band shapes on the fly
		if (selectBoxStartX != -1) {
			// The shape being dragged is previewed grey with a black outline until the mouse is
			// released.
			switch (mode) {
				case MODE_RECTANGLE:
					drawRectangle(g2, selectBoxStartX, selectBoxStartY, 
							selectBoxEndX, selectBoxEndY);
					break;
					
				case MODE_CIRCLE:
					drawCircle(g2, selectBoxStartX, selectBoxStartY, 
							selectBoxEndX, selectBoxEndY);
					break;
			}
		}
		
		// Draw links
		lineWidth = 3;
		// Links are drawn before nodes so the icons cover their ends.
		for (i=0; i<mapLinks.size(); i++) {
			link = (MapLink)mapLinks.get(i);
			// Check for old stored type values
			if (link.type == MapLink.MULTIPLE) link.type = MapLink.MANUAL;
			
			// Only draw if type is in visible array
			if (!mapInfo.selectedLinkTypes[link.type]) continue;
			
			// Get start and end locations
			MapNode from = link.fromNode;
			MapNode to = link.toNode;
			// A link with a missing end node is skipped.
			if (from == null || to == null) continue;
			
			// dx, dy is the from-minus-to direction scaled to lineWidth 3, and (-dy, dx) is
			// perpendicular to it. For centres (0,0) and (30,40) the length is 50, dx = -30/50*3 =
			// -1.8 and dy = -40/50*3 = -2.4. The link keeps a copy for label placement.
			length = (float)Math.sqrt(Math.pow((from.rect.x+from.centerx) - to.rect.x - to.centerx, 2) + 
									  Math.pow((from.rect.y+from.centery) - to.rect.y - to.centery, 2));
				dx = link.dx = ((float)(from.rect).x+from.centerx - to.rect.x - to.centerx)/length*lineWidth;
				dy = link.dy = ((float)(from.rect).y+from.centery - to.rect.y - to.centery)/length*lineWidth;
			// And finally paint
			if (link.getClass() != MapLinkGroup.class) {
				// Normal link, draw
				link.calculateGroupOffsets(lineWidth);

				// Selected links are solid black and highlighted links black across their width;
				// other links shade from their type's colour to black across the band.
				if (link.isSelected()) {
					g2.setPaint(Color.black);
				} else {
					Color color1;
					Color color2;
					if (link.highlighted == false) {
						color1 = mainFrame.options.linkColors[link.type];
						color2 = Color.black;
					} else {
						color1 = Color.black;
						color2 = Color.black;
					}
	
					// Set the gradient that I want to use color1 to the left color2 to the right
					// These swap (switch the order of color 2 and 1 on the 4th line) 
					// if the fromNode is to the left of the toNode
					// otherwise the gradient would depend on the map drawing instead of attributes of the links
					if (to.rect.x > from.rect.x)
						g2.setPaint( new GradientPaint(from.rect.x+from.centerx-dy+link.offsetx,from.rect.y+from.centery+dx+link.offsety,
											   color1,
											   from.rect.x+from.centerx+dy+link.offsetx,from.rect.y+from.centery-dx+link.offsety,
											   color2) );
					else
						g2.setPaint( new GradientPaint(from.rect.x+from.centerx+dy+link.offsetx,from.rect.y+from.centery-dx+link.offsety,
											   color1,
											   from.rect.x+from.centerx-dy+link.offsetx,from.rect.y+from.centery+dx+link.offsety,
											   color2) );
				}
				
				// Point to the "original" coordinates of each node
				x = new int[]  {(int)(from.rect.x+from.centerx-dy+link.offsetx), (int)(to.rect.x+to.centerx-dy+link.offsetx),
								(int)(to.rect.x+to.centerx+dy+link.offsetx), (int)(from.rect.x+from.centerx+dy+link.offsetx) };
				// The band is a quadrilateral from centre to centre, 2*lineWidth = 6 map units
				// wide, moved by the link's group offset. It is kept in link.polygon because
				// getLinkAt tests clicks against it.
				y = new int[]  {(int)(from.rect.y+from.centery+dx+link.offsety), (int)(to.rect.y+to.centery+dx+link.offsety),
								(int)(to.rect.y+to.centery-dx+link.offsety), (int)(from.rect.y+from.centery-dx+link.offsety) };

				// The one that we *actually* draw (for positioning neighboring links)
				link.polygon = new Polygon(x, y, 4);
				g2.fillPolygon(link.polygon);				
			} else {
				// A link group is drawn as up to six thin parallel lines, one per member, each a
				// 2-unit coloured line over a 2.5-unit black one so neighbouring colours stay
				// distinct.
				grp = (MapLinkGroup)link;
				
				// Draw at most six parallel lines
				linkcount = Math.min(grp.getLinkCount(), 6) - 1;

				// Line j is shifted by (linkcount/2 - j - 1) perpendicular steps; with three
				// members linkcount is 2 and the factors are 0, -1 and -2.
				offsetx=0;
				offsety=0;
				
				for (float j=0; j<=linkcount; j++) {
					offsetx = -dy*(linkcount/2-j-1);
					offsety = dx*(linkcount/2-j-1);
					
					// Draw a black line underneath to make sure there are 
 					// differences between colors even adjacent colors
					g2.setPaint(Color.black);
					g2.setStroke(stroke25);
					g2.drawLine((int)(from.rect.x+from.centerx-dy+offsetx), 
								(int)(from.rect.y+from.centery+dx+offsety),
								(int)(to.rect.x+to.centerx-dy+offsetx), 
								(int)(to.rect.y+to.centery+dx+offsety));
					
					// Normal colored drawing
					if (!link.selected) 
						g2.setPaint(mainFrame.options.linkColors[grp.getLink((int)j).type]);
					// For a selected group the paint is still black from the underline, so every
					// line of it shows black.
					g2.setStroke(stroke2);
					g2.drawLine((int)(from.rect.x+from.centerx-dy+offsetx), 
								(int)(from.rect.y+from.centery+dx+offsety),
								(int)(to.rect.x+to.centerx-dy+offsetx), 
								(int)(to.rect.y+to.centery+dx+offsety));
				}
				
				// Set a polygon that contains the whole shebang to make it easier to calculate hashes
				// Use original calculation for right side
				x = new int[]  {(int)(from.rect.x+from.centerx-dy-dy*(linkcount/2)), (int)(to.rect.x+to.centerx-dy-dy*(linkcount/2)),
								(int)(to.rect.x+to.centerx+dy-dy*(linkcount/2-linkcount)), (int)(from.rect.x+from.centerx+dy-dy*(linkcount/2-linkcount)) };
				y = new int[]  {(int)(from.rect.y+from.centery+dx+dx*(linkcount/2)), (int)(to.rect.y+to.centery+dx+dx*(linkcount/2)),
								(int)(to.rect.y+to.centery-dx+dx*(linkcount/2-linkcount)), (int)(from.rect.y+from.centery-dx+dx*(linkcount/2-linkcount)) };
				link.polygon = new Polygon(x, y, 4);
				g2.setStroke(stroke1);
			}
			// Each end node receives the vector pointing toward the other end, and the link
			// records its slope.
			from.addHash(-dx, -dy);
			to.addHash(dx, dy);
			link.setSlope(dx, dy);
		}

		// dynamically draw new link until finished drawing
		if (mode == MODE_ADDLINK) {
			// In MODE_ADDLINK a red line follows the mouse from the start node's centre; until a
			// node has been pressed newlink_from is null, the NullPointerException is caught and
			// nothing is drawn.
			g2.setPaint(Color.red);
			g2.setStroke(stroke3);
			try {
				g2.drawLine(newlink_from.rect.x+newlink_from.rect.width/2, 
					   newlink_from.rect.y+newlink_from.rect.height/2, newlink_x, newlink_y);
			} catch (NullPointerException e) {
			}
			g2.setStroke(stroke1);
		}

		// Draw nodes
		g2.setFont(nodeFont);
		// Node labels use the bold node font in black.
		g2.setPaint(Color.black);
		FontMetrics metrics = g2.getFontMetrics();
		height = metrics.getHeight();

		for (i=0; i<mapNodes.size(); i++) {
			node = (MapNode)mapNodes.get(i);
			if (hideSitesWithNoLinks && node.nodeType==5 && countNodeLinks(node)==0) continue;

			Image icon;
			// Selected nodes show the darkened copy of their icon.
			if (node.isSelected())
				icon = getDarkNodeIcon(node);
			else
				icon = getNodeIcon(node);

			g2.drawImage(icon, node.rect.x, node.rect.y, scrollPane);
				// Node and label extents are collected again while drawing and stored in mapBounds
				// at the end, so every repaint refreshes the bounds that autofit and the export
				// page use.
				if (node.rect.x < newminx || newminx==-1) 
					newminx = node.rect.x;
				if (node.rect.y < newminy || newminy==-1) 
					newminy = node.rect.y;
				if (node.rect.x+node.rect.width > newmaxx || newmaxx==-1)
					newmaxx = node.rect.x+node.rect.width;
				if (node.rect.y+node.rect.height > newmaxy || newmaxy==-1)
					newmaxy = node.rect.y+node.rect.height;

				// Calculate node name size
				width = metrics.stringWidth(node.name);
				height = metrics.getHeight();

				// The label goes where the node's label position says: by default centred above
				// the icon, SOUTH below it, EAST and WEST beside it at mid-height.
				switch (node.getLabelPosition()) {
					default:
						g2.drawString(node.name, node.rect.x+node.rect.width/2-width/2, 
								node.rect.y-2);
						newminx = Math.min(newminx, node.rect.x+node.rect.width/2-width/2);
						newmaxx = Math.max(newmaxx, node.rect.x+node.rect.width/2+width/2);
						newminy = Math.min(newminy, node.rect.y-2-height);
						
						break;
						
					case MapNode.SOUTH:
						g2.drawString(node.name, node.rect.x+node.rect.width/2-width/2, 
								node.rect.y+node.rect.height+7+height/2);
						newminx = Math.min(newminx, node.rect.x+node.rect.width/2-width/2);
						newmaxx = Math.max(newmaxx, node.rect.x+node.rect.width/2+width/2);
						newmaxy = Math.max(newmaxy, node.rect.y+node.rect.height+2+height/2);
						break;
						
					case MapNode.EAST:
						g2.drawString(node.name, node.rect.x+node.rect.width+2, 
								node.rect.y+node.rect.height/2);
						newminx = Math.min(newminx, node.rect.x+node.rect.width+2);
						newmaxx = Math.max(newmaxx, node.rect.x+node.rect.width+2+width);
						break;
						
					case MapNode.WEST:
						g2.drawString(node.name, node.rect.x-width-2, 
								node.rect.y+node.rect.height/2);
						newminx = Math.min(newminx, node.rect.x-width-2);
						newmaxx = Math.max(newmaxx, node.rect.x+node.rect.width+width);
						break;
				}
		}

		// Draw link names over the nodes, trying to avoid conflicts with actual nodes
		g2.setFont(linkFont);
		// Link labels come after the nodes so they sit on top: each end label first, then the
		// middle label between the two points those calls return.
		for (i=0; i<mapLinks.size(); i++) {
			link = (MapLink)mapLinks.get(i);
			if (!mapInfo.selectedLinkTypes[link.type])
				continue;

			// Get start and end locations
			MapNode from = link.fromNode;
			MapNode to = link.toNode;
			if (from == null || to == null) continue;
			
			p1 = drawLinkLabel(g2, link, from, true);
			p2 = drawLinkLabel(g2, link, to, false);
			drawLinkLabel(g2, link, p1, p2);

		}

		// Draw actively dragged rubber band selection box
		if (mode == MODE_SELECTBOX ) {
			g2.setPaint(Color.black);
			// Stroke width and dash lengths are divided by scale so the box is 1 pixel wide with
			// 5-pixel dashes on screen at any zoom; at 50 percent the stroke is 2 map units wide.
			g2.setStroke(new BasicStroke((float)(1/scale), BasicStroke.CAP_BUTT, 
										 BasicStroke.JOIN_MITER, 1, 
										 new float[] {(float)(5/scale), (float)(5/scale)},
										 0) );
			g2.draw(getValidRect(selectBoxStartX, selectBoxStartY, selectBoxEndX, selectBoxEndY));
		}

		// Draw selection handles for annotations
		for (i=0; i<mapAnnotations.size(); i++) {
			a = (MapAnnotation)mapAnnotations.get(i);
			// Selected annotations get resize handles, drawn last so nothing covers them.
			if (a.isSelected()) {
				try { 
					r = (MapRectangle)a;
					drawAnchors(g2, r.rect);
				}
				catch (ClassCastException e) {}

				try { 
					c = (MapCircle)a;
					drawAnchors(g2, c.getRect());
				}
				catch (ClassCastException e) {}

				// Draw text selection handles
				try {
					MapText t = (MapText)a;
					drawAnchors(g2, t.getRect());
				}
				catch (ClassCastException e) {}
			}
		}
		
		// Save map bounds
		mapBounds.setBounds(newminx, newminy, newmaxx-newminx, newmaxy-newminy);
	}
  
  public Image getNodeIcon(MapNode mn)
  {
    // The icon is cached on the node; the first call looks it up by type and subtype.
    if (mn.image == null)
    {
      mn.image = getNodeIcon(mn.nodeType,mn.nodeSubType);
      return mn.image;      
    }
    else
      return mn.image;
  }

  public Image getDarkNodeIcon(MapNode mn)
  {
    if (mn.darkimage == null)
    {
      // The darkened icon is cached on the node in the same way.
      mn.darkimage = getMapIcon(mn.nodeType,mn.nodeSubType).darkimage;
      return mn.darkimage;      
    }
    else
      return mn.darkimage;
  }

  public Image getNodeIcon(int type, int subtype)
  {
    return getMapIcon(type,subtype).image;
  }
  
  public Image getDarkNodeIcon(int type, int subtype)
  {
    return getMapIcon(type,subtype).darkimage;
  }

  private MapIcon getMapIcon(int type, int subtype)
  {
    MapIcon mi;
    int len;
    
    // Lookup order: icons already made, then the NodeManager type table for the matching icon
    // file, then the router icon as a fallback. Every icon made is cached, the fallback included,
    // so each type and subtype pair is loaded only once.
    len = nodeIcons.size();
    for (int i = 0; i < len; i++)
    {
      mi = (MapIcon) nodeIcons.get(i);
      if (mi.type == type && mi.subtype == subtype)
      {
        return mi;        
      }
    }
    
    for (int i = 0; i < NodeManager.nodeTypes.length; i++)
    {
      if (NodeManager.nodeTypes[i].type == type && NodeManager.nodeTypes[i].subtype == subtype)
      {
        mi = new MapIcon(this, type, subtype, NodeManager.nodeTypes[i].iconFilename);
        nodeIcons.add(mi);
        return mi;
      }
    }
    
    mi = new MapIcon(this, type, subtype, "router_icon.png");
    nodeIcons.add(mi);
    return mi;
  }
  
  
  private void drawRectangle(Graphics2D g2, int x1, int y1, int x2, int y2)
  {
    // Preview while dragging; the two corners may come in any order, so they are sorted first.
    Rectangle r = getValidRect(x1,y1,x2,y2);
    g2.setPaint(Color.lightGray);
    g2.fillRect(r.x, r.y, r.width, r.height);
    g2.setPaint(Color.black);
    g2.setStroke(stroke1);
    g2.draw(r);
  }
 
  private void drawRectangle(Graphics2D g2, MapRectangle r)
  {
    // A stored rectangle is filled with its own colour and outlined in black.
    g2.setPaint(r.color);
    g2.fillRect(r.rect.x,r.rect.y,r.rect.width, r.rect.height);
    g2.setPaint(Color.black);
    g2.setStroke(stroke1);
    g2.draw(r.rect);
  }
  
  private void drawCircle(Graphics2D g2, int x1, int y1, int x2, int y2)
  {
    // The ellipse preview sorts its corners the same way.
    Ellipse2D.Double e = getValidEllipse(x1,y1,x2,y2);
    g2.setPaint(Color.lightGray);
    g2.fillOval((int)e.x, (int)e.y, (int)e.width, (int)e.height);
    g2.setPaint(Color.black);
    g2.setStroke(stroke1);
    g2.draw(e);
  }
  
  private void drawCircle(Graphics2D g2, MapCircle c)
  {
    g2.setPaint(c.color);
    g2.fillOval((int)c.ellipse.x, (int)c.ellipse.y, (int)c.ellipse.width, (int)c.ellipse.height);
    g2.setPaint(Color.black);
    g2.setStroke(stroke1);
    g2.draw(c.ellipse);
  }
  
  private Color darken(Color c)
  {
    // Halves each channel and returns an opaque colour, dropping any alpha.
    return new Color(c.getRed()/2, c.getGreen()/2, c.getBlue()/2);
  }
  
  private void drawAnchors(Graphics2D g2, Rectangle r)
  {
    // Eight handles at the corners and edge midpoints. Sizes and offsets are divided by scale so
    // each handle is 5 screen pixels square, starting 2 screen pixels before its point; at scale
    // 0.5 a handle is 10 map units wide and starts 4 units early.
    g2.setPaint(Color.white);
    g2.fillRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x+r.width/2-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y+r.height/2-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x+r.width/2-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y+r.height/2-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    
    // Black outlines are drawn over the white fills.
    g2.setPaint(Color.black);
    g2.drawRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x+r.width/2-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y+r.height/2-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x+r.width/2-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y+r.height/2-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
  }

  private boolean isAnchorAt(Point p)
  {
    MapAnnotation a;
    int len;
    boolean found = false;
    Rectangle r = new Rectangle();
    Rectangle ra;
    
    // Without a selected annotation there are no handles; anchorAnnotation keeps whatever value it
    // had.
    if (selectedAnnotations == 0)
      return false;
    
    len = mapAnnotations.size();
    for (int i = 0; i < len; i++)
    {
      a = (MapAnnotation) mapAnnotations.get(i);
      // text annotations have no anchors
      try
      {
        // The cast succeeds only for MapText, which is then skipped; other annotations throw
        // ClassCastException, which is caught, and they continue to the handle checks.
        if ((MapText) a != null)
        {
          continue;
        }
      }
      catch (ClassCastException e) { }
      
      // Handles of every non-text annotation are cleared, then set again only on the first
      // selected annotation that has one under p.
      a.activeAnchor = MapAnnotation.NOANCHOR;
      if (a.selected && !found)
      {
        // Offsets from the mouse to the annotation's corner, in map units, for a possible move.
        ra = a.getRect();
        a.lastx = ra.x - (int) (p.getX()/scale);
        a.lasty = ra.y - (int) (p.getY()/scale);
        a.lastwidth = (ra.width);
        a.lastheight = ra.height - (int) (p.getY()*scale);
        
        
        // first check anchor 0
        r.setRect((int)Math.round((ra.x-3)*scale),(int)Math.round((ra.y-3)*scale),(int)Math.round(7*scale),(int)Math.round(7*scale));
        // Handle boxes are built in panel pixels by multiplying map positions by scale, the
        // reverse of the conversion the mouse code does. Later tests overwrite activeAnchor, so
        // where boxes overlap on a tiny shape the last matching handle wins.
        if (r.contains(p))
        {
          a.activeAnchor = MapAnnotation.TOPLEFT;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x+ra.width/2-2)*scale),(int)Math.round((ra.y-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = MapAnnotation.TOPMID;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x+ra.width)*scale),(int)Math.round((ra.y-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = MapAnnotation.TOPRIGHT;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x+ra.width-2)*scale),(int)Math.round((ra.y+ra.height/2-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = MapAnnotation.RIGHTMID;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x+ra.width-2)*scale),(int)Math.round((ra.y+ra.height-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = MapAnnotation.BOTRIGHT;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x+ra.width/2-2)*scale),(int)Math.round((ra.y+ra.height-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = MapAnnotation.BOTMID;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x-2)*scale),(int)Math.round((ra.y+ra.height-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = MapAnnotation.BOTLEFT;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x-2)*scale),(int)Math.round((ra.y+ra.height/2-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = MapAnnotation.LEFTMID;
          found = true;
          anchorAnnotation = a;
        }
      }
    }
    return found;
  }
  
  private void drawText(Graphics2D g2, MapText t)
  {
    // The font is prepared on first draw.
    if (t.font == null)
    {
      t.prepareFont();
    }
    
    g2.setPaint(t.color);
    g2.setFont(t.font);
    for (int i = 0; i < t.textarray.length; i++)
    {
      g2.drawString(t.textarray[i], t.rect.x, t.rect.y + t.fontheight*i + t.fontheight - t.descent);
    }
  }
  
  private void drawLinkLabel(Graphics2D g, MapLink link, Point p1, Point p2)
  {
    FontMetrics metrics;
    Rectangle2D r;
    LineMetrics lm;
    int width;
    int height;
    // Draws link.linkLabel centred between p1 and p2, the points returned for the two end labels,
    // moved by the link's group offset.
    float offsetx = link.offsetx;
    float offsety = link.offsety;
    
    // Without a label text nothing is drawn.
    if (link.linkLabel == null)
      return;
    
    if (link.linkLabel.length() == 0)
      return;
    
    // Labels of grouped links are staggered by 2.5 times dy for each position before the last
    // member, with the sign chosen by whether the link slopes up or down, so parallel labels
    // spread along their lines instead of stacking.
    if (link.dy*link.dx < 0)
      offsety -= (int)(link.dy*2.5f*(link.linksInGroup-1-link.groupIndex));
    else
      offsety += (int)(link.dy*2.5f*(link.linksInGroup-1-link.groupIndex));

    metrics = g.getFontMetrics();
    r = metrics.getStringBounds(link.linkLabel, g);
    lm = metrics.getLineMetrics(link.linkLabel,g);
    width = (int)r.getWidth() + 2;
    height = (int)r.getHeight() - 2;
    
    int x = (p2.x + p1.x)/2 + 2;
    x += (int)offsetx;
    
    // Baseline chosen so the text is vertically centred on the midpoint.
    int y = (int)((p2.y + p1.y)/2 + (height-lm.getDescent())/2.0f);
    y += (int)offsety;
    
    // An unselected link in normal detail mode, or a selected link in a detail mode, gets a
    // translucent white box with black frame and black text; the other two cases get a black box
    // with white text.
    if ((link.isSelected()) != (detailMode==0))
    {
      g.setPaint(halfWhite);
    }
    else
    {
      g.setPaint(Color.black);
    }
    g.fillRect(x - width/2,(int)(y - height + lm.getDescent()),width,height);
    if ((link.isSelected()) != (detailMode==0))
    {
      g.setPaint(Color.black);
      g.drawRect(x - width/2,(int)(y - height + lm.getDescent()),width,height);
    }
    else
    {
      g.setPaint(Color.white);
    }
    g.drawString(link.linkLabel, x-width/2 + 1, y);
  }

  private Point drawLinkLabel(Graphics2D g, MapLink link, MapNode node, boolean fromEnd)
  {
    int width, height;
    float labelx, labely;
    int centerx = node.centerx + 0;
    int centery = node.centery + 0;
    float slopex, slopey;
    FontMetrics metrics;
    Rectangle2D r;
    LineMetrics lm;
    float offsety = link.offsety;
    int descent;
    String label;

    // The slope vector points from the other end toward this node, so the label is placed on the
    // opposite side, where the link leaves the node.
    if (fromEnd)
    {
      slopex = link.dx;
      slopey = link.dy;
      label = link.fromLabel;
    }
    else
    {
      slopex = - link.dx;
      slopey = - link.dy;
      label = link.toLabel;
    }

    // Chooses the side of the node box the link crosses: a vertical side when the line reaches x =
    // ±centerx before y = ±centery. For half-sizes 24 by 24 and slope (3, 1), 24/3 = 8 < 24/1 =
    // 24, so labelx = -24 and labely = -24/3*1 = -8. A zero slope component divides to infinity in
    // float arithmetic instead of throwing, which selects the horizontal side.
    if (Math.abs(centerx/slopex) < Math.abs(centery/slopey))
    {
      if (slopex < 0)
      {
        labelx = centerx -5;
        labely = centerx/slopex*slopey;
      }
      else
      {
        labelx = -centerx;
        labely = -centerx/slopex*slopey;
      }
    }
    else
    {
      if (slopey < 0)
      {
        labely = centery -5;
        labelx = centery/slopey*slopex;
        // Labels on the top or bottom side are staggered by group position like the middle label.
        offsety += Math.abs((int)(link.dy*2.5f*(link.linksInGroup-1-link.groupIndex)));
      }
      else
      {
        labely = -centery -5;
        labelx = -centery/slopey*slopex;
        offsety -= Math.abs((int)(link.dy*2.5f*(link.linksInGroup-1-link.groupIndex)));
      }
    }

    metrics = g.getFontMetrics();
    r = metrics.getStringBounds(label, g);
    lm = metrics.getLineMetrics(label,g);
    width = (int)r.getWidth() + 2;
    height = (int)r.getHeight() - 2;
    descent = (int) lm.getDescent();

    // centery is turned into a baseline that centres the text on the crossing point.
    centerx += 1;
    centery += (height-lm.getDescent())/2.0f;

    // An empty end label draws nothing, but its point is still returned for placing the middle
    // label.
    if (label.length() > 0)
    {
      // Selected links get a black box with white text; others a translucent box with a black
      // frame and black text.
      if (link.isSelected())
      {
        g.setPaint(Color.black);
      }
      else
      {
        g.setPaint(halfWhite);
      }
      g.fillRect((int)(node.rect.x + centerx + labelx - width/2 + link.offsetx), (int)(node.rect.y + centery + labely - height + descent + offsety), width, height);

      if (link.isSelected())
      {
        g.setPaint(Color.white);
      }
      else
      {
        g.setPaint(Color.black);
        g.drawRect((int)(node.rect.x + centerx + labelx - width/2 + link.offsetx), (int)(node.rect.y + centery + labely - height + descent + offsety), width, height);
      }
      g.drawString(label, node.rect.x + centerx + labelx - width/2 + 1 + link.offsetx, node.rect.y + centery + labely + offsety);
    }
    // The crossing point, vertically centred, in map coordinates.
    return new Point((int)(node.rect.x + centerx + labelx), (int)(node.rect.y + centery + labely - (height-descent)/2));
  }

  public void updateLocation(MouseEvent evt)
  {
    // Acts only during a move begun by startMove.
    if (draggingNodes)
    {
      // Mouse position in map units. Each selected item goes to its stored offset plus this point;
      // the offsets are the item's corner minus the press point, so items keep their places
      // relative to the mouse.
      int dragX = (int)(evt.getX()/scale);
      int dragY = (int)(evt.getY()/scale);
      
      // Shift locks the move to the axis with the larger travel: pressing at (100,100) and
      // dragging to (130,110) at scale 1 keeps y at 100.
      if ((evt.getModifiers() & InputEvent.SHIFT_MASK) != 0)
      {
        if (Math.abs(dragX - lastPressPoint.x/scale) > Math.abs(dragY - lastPressPoint.y/scale))
          dragY = (int)(lastPressPoint.y/scale);
        else
          dragX = (int)(lastPressPoint.x/scale);
      }
      
      for (int i = 0; i < mapNodes.size(); i++)
      {
        MapNode node = (MapNode) mapNodes.get(i);
        if (node.isSelected())
        {
          node.rect.setLocation(node.lastx + dragX,node.lasty + dragY);
        }
      }
      for (int i = 0; i < mapAnnotations.size(); i++)
      {
        MapAnnotation a = (MapAnnotation) mapAnnotations.get(i);
        if (a.isSelected())
        {
          a.setLocation(a.lastx + dragX,a.lasty + dragY);
        }
      }
      currentBook.changed = true;
      drawPanel.repaint();
      checkForSaveAllowed();
    }
  }
  
  private void dragAnchor(MouseEvent evt)
  {
    // Same map-unit conversion and Shift axis lock as updateLocation; the annotation then resizes
    // from its active handle.
    int dragX = (int)(evt.getX()/scale);
    int dragY = (int)(evt.getY()/scale);
    
    if ((evt.getModifiers() & InputEvent.SHIFT_MASK) != 0)
    {
      if (Math.abs(dragX - lastPressPoint.x/scale) > Math.abs(dragY - lastPressPoint.y/scale))
        dragY = (int)(lastPressPoint.y/scale);
      else
        dragX = (int)(lastPressPoint.x/scale);
    }
    
    anchorAnnotation.dragAnchor(dragX, dragY);
    currentBook.changed = true;
    drawPanel.repaint();
    checkForSaveAllowed();
  }

  private Rectangle getValidRect(int x1, int y1, int x2, int y2)
  {
    // Sorts each coordinate pair so width and height are never negative: (50,80,10,20) gives a
    // rectangle at (10,20) sized 40 by 60.
    int a;
    if (x2 < x1)
    {
      a = x1;
      x1 = x2;
      x2 = a;
    }
    if (y2 < y1)
    {
      a = y1;
      y1 = y2;
      y2 = a;
    }
    return new Rectangle(x1,y1,x2-x1,y2-y1);
  }
  
  private Ellipse2D.Double getValidEllipse(int x1, int y1, int x2, int y2)
  {
    int a;
    if (x2 < x1)
    {
      a = x1;
      x1 = x2;
      x2 = a;
    }
    if (y2 < y1)
    {
      a = y1;
      y1 = y2;
      y2 = a;
    }
    return new Ellipse2D.Double(x1,y1,x2-x1,y2-y1);
  }


  public MapNode getNode(String name)
  {
    return getNode(mapInfo, name);
  }

  public MapNode getNode(MapInfo mi, String name)
  {
    // Matches names ignoring case and skips map nodes (type 5); getGroupNode below is the mirror
    // and finds only map nodes.
    int len;

    len = mi.mapNodes.size();
    for (int i = 0; i < len; i++)
    {
      MapNode foundNode;
      // node type 5 marks a group header
      if ((foundNode = (MapNode) mi.mapNodes.get(i)).name.compareToIgnoreCase(name) == 0 && foundNode.nodeType != 5)
      {
       return foundNode;
      }
    }

    return null;
  }

  public MapNode getGroupNode(MapInfo mi, String name)
  {
    int len;

    len = mi.mapNodes.size();
    for (int i = 0; i < len; i++)
    {
      MapNode foundNode;
      if ((foundNode = (MapNode) mi.mapNodes.get(i)).name.compareToIgnoreCase(name) == 0 && foundNode.nodeType == 5)
      {
       return foundNode;
      }
    }

    return null;
  }

  public MapNode getNodeAt(int x, int y)
  {
    MapNode node;
    // The mouse position divided by scale is in map units. The list is searched from the end
    // because later nodes are drawn over earlier ones, so the topmost node is found.
    int size = mapNodes.size();
    for (int i = size - 1; i >= 0; i--)
    {
      node = (MapNode) mapNodes.get(i);
      if (node.rect.contains(x/scale,y/scale))
      {
        return node;
      }
    }
    return null;
  }

  public MapAnnotation getAnnotationAt(int x, int y)
  {
    MapAnnotation a;
    // Topmost first, as in getNodeAt; each cast that does not fit throws and is skipped, so every
    // annotation is tested against its own shape.
    int size = mapAnnotations.size();
    for (int i = size - 1; i >= 0; i--)
    {
      a = (MapAnnotation) mapAnnotations.get(i);
      try
      {
        if (((MapRectangle) a).rect.contains(x/scale,y/scale))
        {
          return a;
        }
      }
      catch (ClassCastException e) { }
      try
      {
        if (((MapCircle) a).ellipse.contains(x/scale,y/scale))
        {
          return a;
        }
      }
      catch (ClassCastException e) { }

      try
      {
        if (((MapText) a).rect.contains(x/scale,y/scale))
        {
          return a;
        }
      }
      catch (ClassCastException e) { }
    }
    return null;
  }

  public MapInfo findMap(String name)
  {
    return findMap(mapInfoGroup, name);
  }

  public static MapInfo findMap(AddressBook book, String name)
  {
    return findMap(book.mapInfoGroup, name);
  }


  public static MapInfo findMap(Vector mig, String name)
  {
    int len;

    // Exact, case-sensitive name match; the first map in vector order wins.
    len = mig.size();
    for (int i = 0; i < len; i++)
    {
      if (((MapInfo) mig.get(i)).name.compareTo(name) == 0)
      {
        return (MapInfo) mig.get(i);
      }
    }
    return null;
  }

  public MapInfo findMapForNode(String name)
  {
    return findMapForNode(mapInfoGroup, name);
  }

	/** 
	 * Find the MapInfo (from the specified vector) that has a particular
	 * node on it
	 * @param infos A vector of MapInfo's
	 * @param name The name of the node to search for
	 * @return The first MapInfo that has the specified node on it
	 */
	public static MapInfo findMapForNode(Vector infos, String name) {
		// Earlier maps in the vector win when a node appears on several maps.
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
		// Maps are compared with excludeMap by identity, so a null excludeMap searches them all;
		// the first match in vector order is returned.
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
		// Same scan as findPnniMatch, asking each map for a subnet matching the address and port.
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
		// Same scan again, asking each map for a MAC address match.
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
		if (book != null) {
			// Setting the combo item triggers bookComboBoxActionPerformed, which saves changes and
			// switches books.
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
			// Matches on the book's display string.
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
		// The book holding the first name is selected before the map search.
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
		// Every map is scored by the sum of its matches over all names; the highest score wins,
		// ties go to the earlier map, and nothing moves when no map matches.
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
			// Only links that have a polygon, which paintMap sets, and a visible type can be hit;
			// searching backwards finds the link drawn last first.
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
		// Only the first map holding nodename is searched.
		MapInfo mi = findMapForNode(nodename);

		if (mi != null) {
			for (int i = 0; i < mi.mapLinks.size(); i++) {
				MapLink link = (MapLink)mi.mapLinks.get(i);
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
			// A plain entry matches through equals; a MapLinkGroup is also searched for the link
			// among its members. Entries that are not groups make the cast throw, and the loop
			// moves on.
			if ((( MapLink)mi.mapLinks.get(i)).equals(link)) {
				return true;
			}
			try {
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

		// Counts on the current map only, comparing end nodes by identity and skipping hidden link
		// types.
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
		// Counters are recounted after the change, which also updates the align items and the
		// annotation ordering items.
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
		// Forward and Backward apply only when an annotation is selected.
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
		// Looks for a link of type code 3 at the node whose end or normal label reads, for trunk
		// 5, "Trk/5".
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
		// Same lookup as highlightTrunk, but the link is selected instead of highlighted.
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
		// Highlights are cleared on every map, not only the one shown.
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
		// Alignment needs at least two selected nodes.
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
		// Recounts from the node flags; the cached selectedNodes value is replaced.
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
		// Also enables or disables the Forward and Backward menu items.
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
		// Recounts from the link flags into the cached selectedLinks value.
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

		// The index counts only selected links in list order: with the 2nd and 5th links selected,
		// index 1 returns the 5th.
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
		// Counts links whose own type equals linkType; members inside a link group are not counted
		// separately.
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

		// The alignment is recorded as one undoable move.
		startMove();
		/// Scan the nodes to find the largest or smallest centre x or y value
		for (i = 0; i < mapNodes.size(); i++) {
			// Finds the extreme centre among selected nodes: smallest y for top, largest y for
			// bottom, smallest x for left, largest x for right. With centres at y 120, 80 and 150,
			// ALIGN_TOP picks 80.
			node = ( MapNode)mapNodes.get(i);
			if (node.isSelected()) {
				if ((align == ALIGN_TOP && (first || (node.rect.y + node.centery) < newpos)) || (align == ALIGN_BOTTOM && (first || (node.rect.y + node.centery) > newpos))) {
					newpos = node.rect.y + node.centery;
					first = false;
				}
				if ((align == ALIGN_LEFT && (first || (node.rect.x + node.centerx) < newpos)) || (align == ALIGN_RIGHT && (first || (node.rect.x + node.centerx) > newpos))) {
					newpos = node.rect.x + node.centerx;
					first = false;
				}
			}
		}
		/// Scan the nodes again, and reposition as necessary
		for (i = 0; i < mapNodes.size(); i++) {
			node = ( MapNode)mapNodes.get(i);
			if (node.isSelected()) {
				// Each node is moved so its centre lands on newpos; in the example its rect.y
				// becomes 80 minus its centery.
				p = node.rect.getLocation();
				if (align == ALIGN_TOP || align == ALIGN_BOTTOM) {
					p.y = newpos - node.centery;
				}
				if (align == ALIGN_LEFT || align == ALIGN_RIGHT) {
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
		// Records each selected node's and annotation's start point; endMove adds the end point so
		// the pair can be undone together. Clearing editsInProgress first drops any group left
		// open.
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

		// Node and annotation edits are told apart by trying both casts; the one that fails is
		// ignored. The compound edit is pushed even when it is empty.
		CompoundEdit ced = new CompoundEdit();
		// Start compound edit which is a group of undoable events
		for (int i = 0; i < editsInProgress.size(); i++) {
			try {
				MapNodeMoveEdit ed = ( MapNodeMoveEdit)editsInProgress.get(i);
				ed.setEnd(ed.mapNode.rect.getLocation());
				ced.addEdit(ed);
			} catch (ClassCastException e){}
			try {
				MapAnnotationMoveEdit ed = (MapAnnotationMoveEdit) editsInProgress.get(i);
				ed.setEnd(ed.mapAnnotation.getRect().getLocation());
				ced.addEdit(ed);
			} catch (ClassCastException e) {}
		}
		ced.end();
		undoManager.addEdit(ced);
		mapInfo.setChanged();
		currentBook.changed = true;
		editsInProgress.clear();
		checkForSaveAllowed();
		// The map may have grown, so the zoom is refitted.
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
	   // Each call is its own undo step because startMove and endMove bracket a single shift.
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
			   annotation.setLocation(p.x,p.y);
		   }
	   }
	   endMove();
	   drawPanel.repaint();
	 }

	public void startAddRemove() {
		// Starts a group of add and remove edits; pair it with endAddRemove.
		editsInProgress.clear();
	}

	public void endAddRemove() {
		// Every entry must be a MapAddRemoveEdit, since the cast here is not guarded.
		CompoundEdit ced = new CompoundEdit(); 
		// Start compound edit which is a group of undoable events
		for (int i = 0; i < editsInProgress.size(); i++) {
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

	public int getZoomIndex() {
		// Position of the ticked item in the order the items joined the group: Auto-Fit is 0, 200%
		// is 1, and so on down to 25% at 8; -1 when none is ticked.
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
		// "Auto-Fit", in any letter case, turns autofit on, saves both preferences and fits the
		// map now.
		if (zoom.compareToIgnoreCase("Auto-Fit") == 0) {
			Preferences prefs = MainOptions.prefsNode;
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

			// A percentage such as "75%" loses its sign and spaces and becomes scale 0.75;
			// drawPanel is resized to 3750 by 3750 pixels so the scroll pane sees the new extent.
			if (zoom.endsWith("%")) {
				zoom = zoom.substring(0, zoom.length() - 1).trim();
			}

			try {
				int zoomPercent = Integer.parseInt(zoom);
				Preferences prefs = MainOptions.prefsNode;
				prefs.put("mapzoom",zoomPercent + "%");

				scale = zoomPercent / 100.0;
				drawPanel.setSize(new Dimension((int)(5000.0 * scale),(int)(5000.0 * scale)));
				drawPanel.setPreferredSize(drawPanel.getSize());
				drawPanel.repaint();
			} catch (java.lang.NumberFormatException e){}
		}
	}

	public Point getMapPosition() {
		// View position in drawPanel pixels, so it depends on the current scale.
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
		// Finds the first default name not in use, ignoring case: with "New Map" and "New Map 2"
		// taken, the result is "New Map 3".
		while (!foundNumber) {
			newMapNumber++;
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

		// The dialog starts with that name; cancelling gives null, and addMap then returns null.
		if (interactive) {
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
			// Names that match an existing map or are blank are refused by checkNewMapName.
			if (checkNewMapName(newMapName)) {
				mi = new MapInfo();
				mi.setChanged();
				mi.name = newMapName;
				root = decideRootMap();
				// When the book has a map tree, the new map becomes a child of the root; otherwise
				// it stays outside any tree.
				if (root != null) {
					mi.mapTreeNode = new MapTreeNode(mi);
					root.mapTreeNode.add(mi.mapTreeNode);
				}

				mapComboBox.addItem(mi);
				mapInfoGroup.add(mi);
				// Selecting the new item moves the panel to the new map unless initializing is
				// set.
				mapComboBox.setSelectedItem(mi);
				currentBook.changed = true;
				// Gives the root map a node for its new child.
				updateIntermapLinks();
				checkForSaveAllowed();

				return mi;
			} // name validation
			
		}

		return null;
	}

	private void hideMapNodeAddDialog() {
		try {
			// Before any dialog has been opened the field is null, and the catch absorbs that.
			mapNodeAddDialog.close();
		} catch ( NullPointerException e){}
	}

	public void addNodesToMap() {
		drawPanel.setCursor(defaultCursor);
		// The dialog is non-modal; its add action copies the chosen nodes onto the map, returns to
		// select mode and refits.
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

		// A name already on the map, of any node type, is not added again and null is returned.
		// New nodes use the same staggered placement as applyNodeChanges and are not recorded for
		// undo.
		i = mi.mapNodes.size();
		found = false;
		for (j = 0; j < i && !found; j++) {
			if (((MapNode)mi.mapNodes.get(j)).name.compareToIgnoreCase(ni.name) == 0) {
				found = true;
			}
		}
		if (found == false) { // node not found on map
			MapNode newNode = new MapNode(ni.name, ni.nodeType, ni.nodeSubType, (100 + mi.nodesAdded * 40), (100 + (mi.nodesAdded % 6) * 40), getNodeIcon(ni.nodeType, ni.nodeSubType).getWidth(mainFrame), getNodeIcon(ni.nodeType, ni.nodeSubType).getHeight(mainFrame));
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
		// Places the node at the given point and records an add edit; callers bracket calls with
		// startAddRemove and endAddRemove.
		MapNode newNode = new MapNode(name, nodeType, nodeSubType, x, y, getNodeIcon(nodeType, nodeSubType).getWidth(mainFrame), getNodeIcon(nodeType, nodeSubType).getHeight(mainFrame));
		if (newNode.nodeType == 0) {
			newNode.name = newNode.name.toUpperCase();
		}
		newNode.setSelected(true);
		editsInProgress.add(new MapAddRemoveEdit(mapNodes, newNode, 1));
		mapNodes.add(newNode); 

		currentBook.changed = true;
		mapInfo.setChanged();
	}

	public void startAddingNodes()
	{
		// Resets every map's placement counter so newly added nodes start again from the first
		// staggered position.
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
		MapAddRemoveEdit ed = new MapAddRemoveEdit(mapLinks, newlink, 1);
		editsInProgress.add(ed);
		mi.mapLinks.add(newlink);
		currentBook.changed = true;
		checkForSaveAllowed();
	}

	// adds a link between nodes on different maps, creating the map node on this map if necessary
	public boolean addMapToMapLink(MapInfo mapInfo, int type, MapNode fromNode, String fromLabel, MapNode toNode, String toLabel, boolean addRemote)
	{
		// Adds to the given map a link from fromNode to a map node standing for the map that holds
		// toNode; the parameter hides the field of the same name. With addRemote it recurses once
		// with the ends swapped and addRemote false, so the other map gets the mirror link.
		// Returns true if either side added a link.
		boolean added = false;
		MapInfo otherMap = mainFrame.mapPanel.findMapForNode(toNode.name);
		
		// Nothing happens when fromNode is null, toNode is on no map, or toNode is on this same
		// map.
		if (fromNode != null && otherMap != null && otherMap != mapInfo)							 	// both nodes selected and different maps
		{
			MapNode toMapNode = mainFrame.mapPanel.getGroupNode(mapInfo, otherMap.name);		 	// is there an existing map node?
			if (toMapNode == null)
			{
				// A map node is created when missing and left selected so it stands out.
				toMapNode = new MapNode(otherMap.name, 5, 0,								// need a map node: create one (user can move later)
							200 + mapInfo.nodesAdded * 40,
							100 + (mapInfo.nodesAdded % 6) * 40,
							mainFrame.mapPanel.getNodeIcon(5, 0).getWidth(mainFrame),
							mainFrame.mapPanel.getNodeIcon(5, 0).getHeight(mainFrame));
				toMapNode.selected = true;
				if (mapInfo.mapNodes.indexOf(toMapNode) == -1)
				{
					mapInfo.mapNodes.add(toMapNode);
					mapInfo.nodesAdded++;
				}
			}
			
			if (fromNode.name.equals(toMapNode.name))
				return false; // src and dst are the same.
				
			// The link is drawn to the map node, but from, to and the endpoint fields carry the
			// real node names of both ends.
			MapLink newLink = MapLink.createLink(type, fromNode, toMapNode);
			newLink.toLabel = ""; // none
			newLink.from = newLink.fromEndpoint = fromNode.name;
			newLink.to = newLink.toEndpoint = toNode.name;

			newLink.fromEndpointLabel = fromLabel;
			newLink.fromLabel = fromLabel;
			newLink.toEndpointLabel = toLabel;

			if (mapInfo.mapLinks.indexOf(newLink) == -1)	  // link not yet on this map
			{				
				// If an equal link already sits inside a link group, its stored end names are
				// refreshed and no new link is added.
				boolean groupMember = false;				

				// check if link is already part of a discovered link group.
				for (int j = 0; (groupMember == false) && (j < mapInfo.mapLinks.size()); j++) 
				{
					try
					{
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
		// Records an add edit in editsInProgress and appends the annotation to the map on screen.
		MapAddRemoveEdit ed = new MapAddRemoveEdit(mapAnnotations, a, 1);
		editsInProgress.add(ed);
		mapAnnotations.add(a);
		currentBook.changed = true;
		checkForSaveAllowed();
	}

	public void discoverMap()
	{
		// The collection dialog is modal; the command line is made read-only while it runs and set
		// back to its earlier state afterwards.
		MapCollectDialog cd = new MapCollectDialog(mainFrame, true);
		boolean wasEditable = mainFrame.controller.cli.isEditable();
		mainFrame.controller.setEditable(false);

		cd.setLocationRelativeTo(mainFrame);
		startAddRemove();
		cd.show();
		// Only a finished collection is committed as one undo step and regrouped.
		if (cd.cancelCollection == false)
		{
			currentBook.changed = true;
			endAddRemove();
			mapInfo.discoverLinkGroups();

			// If the current view type has no links but the map has some, the view switches to the
			// type of the first link.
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
		// A cancelled dialog returns null and nothing changes; a new name also refreshes the map
		// nodes that refer to this map.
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
			// Existing names are trimmed, then compared exactly, case-sensitively.
			if (((MapInfo) mapInfoGroup.get(i)).name.trim().compareTo(name) == 0)
				found = true;
		}

		if (found)
		{
			// Error dialogs appear only in GUI mode; the result is false either way.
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
		// A map with submaps is not deleted; the user is told why and false is returned.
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
				// The map is kept in deletedMaps and removed from the tree, the book and the
				// combo.
				deletedMaps.add(mapInfo);
				if (mapInfo.mapTreeNode != null)
				{
					mapInfo.mapTreeNode.removeFromParent();
					mapInfo.mapTreeNode = null;
				}
				currentBook.mapInfoGroup.remove(mapInfo);
				try
				{
					mapComboBox.removeItem(mapInfo);
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
				}
				currentBook.changed = true;

				// When no map is left, a fresh one is created and shown, so the panel always has a
				// map.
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
		// Refuses unknown names and maps with submaps without any prompt.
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

			// If the shown map was deleted, the book's first map is shown instead.
			if (mapInfo == entry) // need to switch active map to something else
			{
				mapInfo = targetBook.mapInfoGroup.get(0);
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
			// Prompts unless told not to; Yes moves every map to deletedMaps and leaves one new
			// empty map.
			int answer = JOptionPane.YES_OPTION;
			if (confirmBeforeDeleting == true)
			{
				answer = JOptionPane.showConfirmDialog(this, "Do you want to delete all " + mapCount
				    + " maps from the current address book?", "Delete All Maps", JOptionPane.YES_NO_OPTION,
				    JOptionPane.WARNING_MESSAGE);
			}
			if (answer == JOptionPane.YES_OPTION)
			{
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
				// Rebuilds the combo, which was emptied above.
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

		// The file name defaults to the current map's name.
		if (filename == null || filename.length() == 0)
		{
			if (mapInfo != null)
				filename = mapInfo.name;
			else
				filename = "Unknown";
		}

		// An extension not ending in xml is treated as an image format: for map Core, maptype "ip"
		// and ext "png" the file is Core_ip.png. XML export ignores maptype and writes Core.xml.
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
		// The page gets the image's path with .htm in place of the extension.
		String filenameWithoutExt = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf('.'));
		String mapname = f.getName().substring(0, f.getName().lastIndexOf('.'));
		String maptypeExt = maptype;
		// With a maptype, links to other pages get a _type suffix and the title drops it: Core_ip
		// becomes Core.
		if (maptype.length() > 0)
		{
			maptypeExt = "_" + maptype;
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
			// A Parent Map link appears when the map has a parent in the tree.
			if (mapInfo.mapTreeNode != null && mapInfo.mapTreeNode.getParent() != null)
			{
				webout.println("<a href=\"" + escapeMarkup(((MapInfo) ((MapTreeNode) mapInfo.mapTreeNode.getParent()).getUserObject()).name + maptypeExt)
				    + ".htm\">Parent Map</a> &nbsp;");
			}
			webout.println("</p>");
			webout.println("<table border=1><tr><td><img src=\"" + escapeMarkup(f.getName())
			    + "\" border=0 usemap=\"#maplinks\"></td></table>");
			webout.println("<MAP NAME=\"maplinks\">");
			// Clickable areas are shifted by the mapBounds origin. Map nodes become circles of
			// radius 24 linking to that map's page; other nodes become rectangles linking to
			// weblink plus the node name when weblink is given.
			int size = mapNodes.size();
			for (int i = 0; i < size; i++)
			{
				MapNode node = (MapNode) mapNodes.get(i);
				if (node.nodeType == 5)
				{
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
			// If the file cannot be opened, the stack trace is printed and no page is written.
			e.printStackTrace();
		}
	}

	public String uploadMap(String address, String user, String ftpPassword, String filename, String path, String maptype, String ext) throws FTPException
	{
		// Builds the remote name like saveMap: path "maps", map Core, maptype ip and ext png give
		// maps/Core_ip.png.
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
		// The current map's visible link types are copied once and applied to every map before it
		// is saved, so all images show the same types. Each map is selected in turn, so the last
		// one is left on screen.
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
			deselectAll();

			saveMap(null, path, maptype, ext, web, weblink);
		}

		// create an index page linking all map pages.
		if (web == true)
		{
			// The index page lists every map with a link to its page.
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
			// Each map is selected and uploaded in order; the first failure stops the loop and is
			// rethrown naming the map at that position.
			for (i = 0; i < len; i++)
			{
				selectMap((MapInfo) mapInfoGroup.get(i));
				uploadMap(address, user, ftpPassword, null, path, maptype, ext);
			}
		}
		catch (FTPException fe)
		{
			throw new FTPException("Failed to upload " + ((MapInfo) mapInfoGroup.get(i)).name + ".  Aborted.");
		}

	}

	public void saveImage()
	{
		// Offers PNG and JPEG filters only; the chosen filter adds an extension when the typed
		// name ends in none of png, jpg or jpeg.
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
			// ext first holds the typed extension, then the suffix to append: "net" with the PNG
			// filter becomes net.png, while "net.jpg" is kept as typed.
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
			// An existing file is overwritten only after a Yes.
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
			// Writes only when the parent directory exists; otherwise a message goes to standard
			// output.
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
					// Map nodes are written with the type "map"; other nodes use the first import
					// string of their node type.
					if (node.nodeType != 5)
						typestring = NodeManager.getNodeTypeObject(node.nodeType, node.nodeSubType).importStrings[0];
					else
						// map nodes are written with the type "map"
						typestring = "map";

					// Positions are written as node centres, the same convention the text import
					// uses for x and y.
					out.println("<mapnode name=\"" + escapeMarkup(node.name) + "\" type=\"" + escapeMarkup(typestring) + "\" x=\""
					    + (node.rect.x + node.centerx) + "\" y=\"" + (node.rect.y + node.centery) + "\"/>");
				}

				// write out all links
				for (int i = 0; i < mapLinks.size(); i++)
				{
					MapLink link = (MapLink) mapLinks.get(i);
					// Link groups are flattened into their member links.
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

	private static String escapeMarkup(String text)
	{
		// Null becomes the text "null". The five markup characters become entities: a<b&"c" turns
		// into a&lt;b&amp;&quot;c&quot;.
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

	public void saveMapToFile(File f)
	{
		// The image format is the text after the last dot, such as png or jpg.
		String ext = f.getPath().substring(
			f.getPath().lastIndexOf('.')+1);

		try
		{
			BufferedImage image = getMapImage();
			ImageIO.getWriterFormatNames();
			// Writes only when the parent directory exists; errors are printed, not thrown.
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
		String ext = filename.substring(filename.lastIndexOf('.')+1);

		//create new FTP connection
		FTPClient ftp = new FTPClient();
		// FTP messages go to the node manager's console.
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
				throw new FTPException(e.getMessage());
			}
			// The upload stream is closed before the transfer is finished and the session ended.
			ftp.closeFile();

			//disconnect
			ftp.disconnect();
		}
		else
		{
			ftp.disconnect();
			throw new FTPException("Unable to open upload stream.");
		}
	}

	private BufferedImage getMapImage()
	{
		// Map nodes without visible links are hidden for the export and shown again afterwards.
		hideSitesWithNoLinks = true;
		Rectangle r = getMapBounds(drawPanel.getGraphics());
		// The image runs from the origin to the far edge of the bounds, with 200 extra rows, so
		// painting at scale 1 fits inside it.
		BufferedImage image = new BufferedImage(r.width + r.x, r.height + r.y + 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		paintMap(g2, 1.0);

		//recompute bounds after painting
		r = getMapBounds(drawPanel.getGraphics());

		//resume local mode
		hideSitesWithNoLinks = false;

		//shave off some excess
		r.x = Math.max(r.x - 5, 0);
		r.y = Math.max(r.y - 5, 0);
		r.width = Math.min(r.width + 10, image.getWidth() - r.x);
		r.height = Math.min(r.height + 10, image.getHeight() - r.y);

		// Crops to the bounds with a 5-pixel margin kept inside the image: for bounds
		// (40,30,200,100) the image is 240 by 330 and the crop starts at (35,25), 205 by 110
		// pixels.
		image = image.getSubimage(r.x, r.y, r.width, r.height);
		g2.dispose();
		image.flush();
		return image;
	}

	//shows the node popup over a node, otherwise the map popup
	public void maybeShowNodePopup(MouseEvent evt)
	{
		// Over a node that is not a map node the node menu opens; elsewhere the map menu opens,
		// with Undo, Redo and Delete enabled to match the current state.
		MapNode node = getNodeAt(evt.getX(), evt.getY());
		if(node != null && node.nodeType != 5)
		{
			nodePopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
		else
		{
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
		// After the change, a single visible type selects its name in the type combo and several
		// select "Multiple". The temporary "ignore" action command tells
		// mapTypeComboBoxActionPerformed not to open the link chooser for this change made from
		// code.
		int singletype = -1;
		for(int i = 0; i < mapInfo.selectedLinkTypes.length; i++)
		{
			if(mapInfo.selectedLinkTypes[i])
			{
				if(singletype != -1)
					multiple = true;
				singletype = i;
			}
		}

		if(multiple)
		{
			mapTypeComboBox.setActionCommand("ignore");
			mapTypeComboBox.setSelectedItem("Multiple");
			mapTypeComboBox.setActionCommand("");
			mapType = MapLink.MULTIPLE;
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
		// The type combo follows the new type; "Multiple" is set with the ignore command, as in
		// setMapTypeSelected.
		if(mapType != MapLink.MULTIPLE)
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
		// The detail combo is refilled with the keys allowed for this type, and the detail mode
		// follows its selected item.
		mapKeyComboBox.removeAllItems();
		for(int i = 0; i < availableKeys.length; i++)
			mapKeyComboBox.addItem(MapLinkColor.mapKeys[availableKeys[i]]);

		//set detail view from key
		try
		{
			setDetailMode(mapKeyComboBox.getSelectedItem().toString());
		}
		catch(NullPointerException e) {}

		//repaint
		drawPanel.repaint();
	}

	public void deleteSelectedNodes()
	{
		// Asks once for all selected nodes; each removal steps the index back so the node that
		// slides into its slot is checked. The group is closed whether or not the user agrees.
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
						i--;
					}
				}

				//relookup nodes
				lookupVisibleNodes();
				drawPanel.repaint();
				mapInfo.setChanged();
			}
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

		// Builds a command of "*" followed by each selected node name, for example "* R1 R2";
		// selected map nodes are not included. When only map nodes are selected, the panel moves
		// to the last one instead; with nothing selected the bare "*" is issued.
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
		// Focus returns to the command line.
		mainFrame.grabCLIFocus();
	}

	public void moveToInitialMap(String name)
	{
		// initializing stays set during the move so combo events caused by it are ignored.
		initializing = true;
		moveToMap(name);
		initializing = false;
	}

	public void moveToMap(String name)
	{
		// The controller is told only when the map actually changes.
		MapInfo mapInfoBefore = mapInfo;
		selectMap(name);
		if(mapInfo != mapInfoBefore)
			mainFrame.controller.setMap(mapInfo);
		// The combo then shows the map with its children when it has any, otherwise its parent
		// together with its siblings.
		if(mapInfo.mapTreeNode != null)
		{
			if(mapInfo.mapTreeNode.getChildCount() > 0)
				updateMapList(mapInfo.mapTreeNode);
			else if(mapInfo.mapTreeNode.getParent() != null)
				updateMapList((MapTreeNode) mapInfo.mapTreeNode.getParent());
		}
	}

	public void checkForAddNodesEnabled(MapInfo mi)
	{
		// Adding nodes is disabled only on the root map of a tree.
		nodeButton.setEnabled((mi.mapTreeNode == null || mi.mapTreeNode.getParent() != null));
		mainFrame.setAddMapNodesEnabled((mi.mapTreeNode == null || mi.mapTreeNode.getParent() != null));
	}

	public void selectMap(MapInfo mi)
	{
		//set map pointers
		currentBook.setPreferredMap(mi.name, MainOptions.prefsUser);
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
		// Reapplies the map's default link type, which resets its visible-type flags to that
		// single type unless it is the multiple setting.
		setMapType(mapInfo.defaultType);
		mapAutofit();
	}

	public boolean selectMap(String name)
	{
		//lookup existing item
		MapInfo foundMi = null;
		// Compares display strings exactly; if several maps match, the last one ends up selected.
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
			// An unknown name falls back to the first entry in the combo.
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
			// Unlike selectMap(MapInfo), the map's stored visible-type flags are kept and only
			// shown in the type combo.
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
		// Flags map nodes named in the node manager's selection as connected; names not on this
		// map throw NullPointerException, which is ignored.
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
				// A plain import: nothing is cleared and the current book is used.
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

		// Returns null when no connection could be made.
		if(ftp.isConnected())
		{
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

	
	
    public MapImportResult importFromReader(BufferedReader importFile, boolean clearMaps, boolean clearNodes, boolean clearLinks, 
    		AddressBook targetBook) throws IOException {

        // Reads tab-separated lines of four kinds: "map", name and optional parent creates a map;
        // "node", name, map and optional type and x, y puts a node on a map; "link", type, from
        // node, from label, to node, to label and optional label links two mapped nodes; any other
        // line gives a node name and a map name separated by a space or a tab.
        MapImportResult mapImportResult = new MapImportResult();

    	Vector mapsFound = new Vector();
    	Vector nodenamesFound = new Vector(); // Used when pruning nodes within maps.
    	Vector mapsForNodenames = new Vector(); // Used when pruning nodes within maps.

    	boolean treeStructureChanged = false;
    	boolean linksChanged = false;
    	
    	// A separate book is added to the combo and made current for the import, then removed near
    	// the end.
    	if (targetBook != null)
    		addTemporaryBook(targetBook);

    	// Reads lines until the end of the stream. Any line with too few tab-separated fields throws
    	// NoSuchElementException and is skipped as a whole by the catch at the loop end.
    	String importLine;
    	while ((importLine = importFile.readLine()) != null) {
    		StringTokenizer configLine = new StringTokenizer(importLine.trim(), "\t");
    		try {
    			String field1 = configLine.nextToken();
    			if (field1.equalsIgnoreCase("map")) {
    				String siteName = configLine.nextToken();
    				String parentName = null;
    				if (configLine.hasMoreTokens())
    					parentName = configLine.nextToken();
    				// A new map turns on submap building; if there is no tree yet, a map called
    				// Maps is made or reused as the tree root.
    				if (findMap(siteName) == null) { // Site was not found in address book anywhere
    					//...check for default top-level site
    					currentBook.buildSubmaps = true;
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
    				// With a type given, a NodeInfo is built from the imported type name; without
    				// one, the node must already exist in the target book or, without a target
    				// book, in the options' books, and a missing name is reported as an error.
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
    						newNode = targetBook == null ? mainFrame.options.findNode(nodename) : targetBook.findNode(nodename);
    					} catch (AddressBookMultinodeException e) {
    						;
    					}
    					if (newNode == null) {
    						mapImportResult.addError("Node \"" + nodename + "\" not found, for map \"" + siteName + "\".");
    					}
    				}
    				if (newNode != null) {
    					MapInfo mi = targetBook == null ? findMap(siteName) : findMap(targetBook, siteName);
    					if (mi != null) {
    						// A node new to the map is counted in the result; a node already there
    						// only has its type corrected when it differs.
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
    								currentBook.changed = true;
    								newMapNode.nodeType = newNode.nodeType;
    								newMapNode.nodeSubType = newNode.nodeSubType;
    							}
    						}
    						// Coordinates (the node's centre) are applied only when both parse; a bad number leaves
    						// the earlier position in place.
    						if (nodex != null && nodey != null && newMapNode != null) {
    							try {
    								newMapNode.rect.setLocation(Integer.parseInt(nodex) - newMapNode.centerx, Integer.parseInt(nodey) - newMapNode.centery);
    								currentBook.changed = true;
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
    					// Both nodes are looked up on whichever maps hold them. Links between two
    					// different maps go through addMapToMapLink, which adds map nodes and
    					// mirror links on both maps.
    					MapInfo fromMap = findMapForNode(fromNode);
    					MapInfo toMap = findMapForNode(toNode);
    					if (fromMap != null && toMap != null) {
    						MapNode fromMapNode = getNode(fromMap, fromNode);
    						MapNode toMapNode = getNode(toMap, toNode);
    						if (fromMapNode != null && toMapNode != null) {
    							// Determine link type:  different classes of links are instantiated based on this
    							MapLink newLink;
    							// The type words atm, trunk, ip and ethernet, in any case, choose
    							// the link class; anything else makes a plain MapLink.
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
    							if (fromMap == toMap) {
    								// Within one map, a link already present alone or inside a
    								// group is not added again.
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
					// Keyword-less line. If the first tab field contains a space, it is split
					// there: router1 "East Site" gives node router1 on map East Site once the
					// quotes are stripped; otherwise the second tab field is the map.
					String siteName;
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
    				if (mapsFound.indexOf(siteName) == -1)
    					mapsFound.add(siteName); // Record all the maps that do exist in file.
    				else {	// To keep the names used in the various collections (mapsFound, etc.) the same instance,
    					// replace current siteName with the String instance already in the collection.
						siteName = (String) mapsFound.get(mapsFound.indexOf(siteName));
    				}
    				// Each node name is remembered once, in lower case, with the map it was listed
    				// for; clearNodes later uses these pairs.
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
    				// A map named in the file but missing is created on first use.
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
   		// The reader is closed once every line is read.
   		importFile.close();

   		// Reality check on map:
   		Vector mig = mapInfoGroup;
   		if (targetBook != null)
   			mig = targetBook.mapInfoGroup;
   		// With clearMaps, every map not named on a keyword-less line is deleted; each successful
   		// deletion steps the index back because the vector has shrunk.
   		if (clearMaps) {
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
   		// With clearNodes, nodes other than map nodes are removed from a map unless the file
   		// listed them for that same map.
   		if (clearNodes) {
   			int nodeIndex;
   			for (int i = 0; i < mig.size(); i++) {
   				MapInfo mi = (MapInfo) mig.get(i);
   				for (int j = 0; j < mi.getNodeCount(); j++) {
					nodeIndex = nodenamesFound.indexOf(mi.getNode(j).name.toLowerCase());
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

   		// The result collects the maps, nodes and links added and the errors reported.
   		checkForSaveAllowed();
   		
   		return mapImportResult;
    }	// end of importFromReader()
	
	
    /**
     * Sets the possible books in the combobox from the global options set.
     * Updates currentBook and its addressBookHandler.
     */
    public void getBooks() {
		// Refills the book combo from the options and selects the default book by its encrypted
		// file name; if that book was already current, its previous map is reselected.
		String initialDefault = mainFrame.options.defaultBookName;
		AddressBook initialBook = currentBook;
		String initialMap = null;
		if (mapInfo != null)
			initialMap = mapInfo.name;
		bookComboBox.removeAllItems();
        Object[] books = mainFrame.options.getBooks();
	    for (int i = 0; i < books.length; i++) {
			bookComboBox.addItem(books[i]);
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
		// When no book became current, the first one is used.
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
		// Writes the book only when it has unsaved changes, then clears the flag.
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
			// The index is stepped back after removeNode, so the node that slides into slot j
			// is still checked this pass.
			for (int j = 0; j < mi.getNodeCount(); j++) {
				try {
					MapNode mn = mi.getNode(j);
					// Nodes missing from the book are removed unless they are map nodes; nodes
					// whose type changed in the book get the new type and icon size. Ambiguous
					// names are left alone.
					NodeInfo ni = currentBook.findNode(mn.name);
					if (ni == null) {
						if (mn.nodeType != 5) {
							// Node not in book:
							removeNode(mi, mn);
							mi.setChanged();
							j--; // Repeat same position since list was just decreased.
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
        	// Fits the map into the viewport when Auto-Fit is on; otherwise nothing happens.
        	double lastscale = scale;
        	if (init)
        		lastscale = -1;	// Forces screen update.
        	// mb is the shared mapBounds object, so the padding below also changes mapBounds until
        	// the next paint.
        	Rectangle mb = getMapBounds(drawPanel.getGraphics()) ;
        	Rectangle scrollsize = scrollPane.getViewport().getViewRect();
        	// Pads the bounds by 20 on each side, with at least 50 plus 40 across, and clips at
        	// the origin. With a 600 by 400 viewport and bounds (100,50,800,300) this gives
        	// (80,30,840,340); scalex = 600/840 ≈ 0.714 and scaley = 400/340 ≈ 1.18, so scale
        	// becomes 0.714 and drawPanel about 3571 pixels square.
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
        	if (scalex > scaley)
        		scale = scaley;
        	else
        		scale = scalex;
        	// Scale is held between 0.05 and 1, so a small map is never magnified.
        	if (scale > 1.0)
        		scale = 1.0;
        	if (scale < .05)
        		scale = .05;
        	// Scroll to the map bounds:
			if (!scrollsize.contains(mb)) {
				scrollPane.getHorizontalScrollBar().setValue((int) (mb.x * scale));
				scrollPane.getVerticalScrollBar().setValue((int) (mb.y * scale));
			}
        	// drawPanel is resized only when the scale changed, or every time when init has forced
        	// lastscale to -1.
        	if (scale != lastscale) {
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

		// Inserting and selecting the book triggers the combo's action handler, which saves the
		// previous book and sets the panel up for the temporary one.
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
		// Expects the temporary book at index 0, where addTemporaryBook put it; reselecting the
		// previous book through the combo switches the panel back.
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
		// Each non-map node on the shown map that the book knows is registered with the node
		// manager as non-interactive, and then one login to all nodes runs.
		for (int i = 0; i < mapInfo.mapNodes.size(); i++) {
			MapNode tempNode = (MapNode) mapInfo.mapNodes.get(i);
			NodeInfo ni;
			try {
				ni = mainFrame.mapPanel.currentBook.findNode(tempNode.name);
			} catch (AddressBookMultinodeException e) {
				ni = null;
			}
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
		// detailMode becomes the index of s in MapLinkColor.mapKeys, 0 when it is not found. Link
		// groups always show their normal label; single links show interface type, utilisation
		// such as "45%", delay such as "12ms", or the normal label, where -1 means unknown and
		// gives an empty label.
		detailMode = 0;
		for (int i = 0; i < MapLinkColor.mapKeys.length; i++)
			if (MapLinkColor.mapKeys[i].equals(s))
				detailMode = i;
		for (int i = 0; i < mapInfo.mapLinks.size(); i++) {
			MapLink tempLink = (MapLink) mapInfo.mapLinks.get(i);
			if (tempLink.getClass() != MapLinkGroup.class) {
				switch (detailMode) {
				case 1:	// Display interface type.
					tempLink.color = MapLinkColor.normal;
					tempLink.linkLabel = tempLink.interfaceType;
					break;
				case 2:	// Display utilization info.
					tempLink.color = MapLinkColor.normal;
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
		// Selected links, nodes and annotations are handled in turn, each with its own
		// confirmation and its own undo group.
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
						editsInProgress.add(new MapAddRemoveEdit(mapLinks, (MapLink) mapLinks.get(i), 0));
						mapLinks.remove(i);
						i--; // Repeat same position since list was just decreased.
					}	
				// Regroups the remaining parallel links.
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
		// The dialog edits this map's selectedLinkTypes array directly; its refresh action updates
		// the type combo, regroups links and repaints.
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
		// No visible type and several visible types both show "Multiple"; exactly one shows its
		// name. The ignore command keeps the combo handler from opening the link chooser.
		int type = -1;
		for (int i = 0; i < mapInfo.selectedLinkTypes.length; i++)
			if (mapInfo.selectedLinkTypes[i]) {
				if (type == -1)
					type = i;
				else
					type = MapLink.MULTIPLE;
			}
		if (type == -1 || type == MapLink.MULTIPLE)
			type = MapLink.MULTIPLE;
		if (type != MapLink.MULTIPLE)
			mapTypeComboBox.setSelectedItem(MapLink.typeNames[type]);
		else {
			mapTypeComboBox.setActionCommand("ignore");
			mapTypeComboBox.setSelectedItem("Multiple");
			mapTypeComboBox.setActionCommand("");
		};		
	}	// end of updateSelectedLinkType()

    private void initComponents() {

        // Builds the widgets and wires each listener to one of the handler methods below.
        buttonGroup1 = new javax.swing.ButtonGroup();
        nodePopupMenu = new javax.swing.JPopupMenu();
        connectMenuItem = new javax.swing.JMenuItem();
        propertiesMenuItem = new javax.swing.JMenuItem();
        logonDetailsMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        deleteMenuItem = new javax.swing.JMenuItem();
        mapTypeButtonGroup = new javax.swing.ButtonGroup();
        alignMenu = new javax.swing.JPopupMenu();
        alignTopMenuItem = new javax.swing.JMenuItem();
        alignLeftMenuItem = new javax.swing.JMenuItem();
        alignRightMenuItem = new javax.swing.JMenuItem();
        alignBottomMenuItem = new javax.swing.JMenuItem();
        mapPopupMenu = new javax.swing.JPopupMenu();
        undoMenuItem = new javax.swing.JMenuItem();
        redoMenuItem = new javax.swing.JMenuItem();
        forwardMenuItem = new javax.swing.JMenuItem();
        backwardMenuItem = new javax.swing.JMenuItem();
        selectAllNodesMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        deleteMenuItem2 = new javax.swing.JMenuItem();
        annotationMenu = new javax.swing.JPopupMenu();
        textMenuItem = new javax.swing.JMenuItem();
        rectMenuItem = new javax.swing.JMenuItem();
        circleMenuItem = new javax.swing.JMenuItem();
        zoomMenu = new javax.swing.JPopupMenu();
        zoomFitMenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom200MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom150MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom100MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom75MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom66MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom50MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom33MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom25MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoomButtonGroup = new javax.swing.ButtonGroup();
        scrollPane = new javax.swing.JScrollPane();
        // drawPanel paints by calling paintMap, so all map drawing lives in this class.
        drawPanel = new MapDrawPanel(this) {
            public void paint(Graphics g) {
                MapPanel.this.paintMap(g);
            }
        }
        ;
        jPanel4 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        bookComboBox = new javax.swing.JComboBox();
        jPanel5 = new javax.swing.JPanel();
        jLabel21 = new javax.swing.JLabel();
        mapTypeComboBox = new javax.swing.JComboBox();
        jLabel211 = new javax.swing.JLabel();
        mapKeyComboBox = new javax.swing.JComboBox();
        jPanel6 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        mapComboBox = new javax.swing.JComboBox();
        jPanel7 = new javax.swing.JPanel();
        mapUpButton = new javax.swing.JButton();
        maptreeButton = new javax.swing.JButton();
        legendButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        toolbar1 = new javax.swing.JToolBar();
        moveButton = new javax.swing.JToggleButton();
        handButton = new javax.swing.JToggleButton();
        linkButton = new javax.swing.JToggleButton();
        annotationButton = new javax.swing.JToggleButton();
        jPanel2 = new javax.swing.JPanel();
        toolbar2 = new javax.swing.JToolBar();
        alignButton = new javax.swing.JToggleButton();
        zoomButton = new javax.swing.JToggleButton();
        nodeButton = new javax.swing.JButton();
        discoverButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();

        // The Enter and Delete accelerators match the keys drawPanelKeyPressed handles.
        connectMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        connectMenuItem.setMnemonic('c');
        connectMenuItem.setText("Connect");
        connectMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Connect16.gif")));      // NOI18N
        connectMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectMenuItemActionPerformed(evt);
            }
        }
        );
        nodePopupMenu.add(connectMenuItem);

        propertiesMenuItem.setMnemonic('p');
        propertiesMenuItem.setText("Properties");
        propertiesMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Information16.gif")));      // NOI18N
        propertiesMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                propertiesMenuItemActionPerformed(evt);
            }
        }
        );
        nodePopupMenu.add(propertiesMenuItem);

        logonDetailsMenuItem.setMnemonic('l');
        logonDetailsMenuItem.setText("Logon Details");
        logonDetailsMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));      // NOI18N
        logonDetailsMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logonDetailsMenuItemActionPerformed(evt);
            }
        }
        );
        nodePopupMenu.add(logonDetailsMenuItem);

        nodePopupMenu.add(jSeparator3);

        deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        deleteMenuItem.setMnemonic('d');
        deleteMenuItem.setText("Delete");
        deleteMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));      // NOI18N
        deleteMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteMenuItemActionPerformed(evt);
            }
        }
        );
        nodePopupMenu.add(deleteMenuItem);

        alignMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {

            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
                alignMenuPopupMenuWillBecomeInvisible(evt);
            }

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
        }
        );

        alignTopMenuItem.setText("Align Top");
        alignTopMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/AlignTop16.gif")));      // NOI18N
        alignTopMenuItem.setEnabled(false);
        alignTopMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alignTopMenuItemActionPerformed(evt);
            }
        }
        );
        alignMenu.add(alignTopMenuItem);

        alignLeftMenuItem.setText("Align Left");
        alignLeftMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/AlignLeftShape16.gif")));      // NOI18N
        alignLeftMenuItem.setEnabled(false);
        alignLeftMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alignLeftMenuItemActionPerformed(evt);
            }
        }
        );
        alignMenu.add(alignLeftMenuItem);

        alignRightMenuItem.setText("Align Right");
        alignRightMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/AlignRightShape16.gif")));      // NOI18N
        alignRightMenuItem.setEnabled(false);
        alignRightMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alignRightMenuItemActionPerformed(evt);
            }
        }
        );
        alignMenu.add(alignRightMenuItem);

        alignBottomMenuItem.setText("Align Bottom");
        alignBottomMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/AlignBottom16.gif")));      // NOI18N
        alignBottomMenuItem.setEnabled(false);
        alignBottomMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alignBottomMenuItemActionPerformed(evt);
            }
        }
        );
        alignMenu.add(alignBottomMenuItem);

        undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
        undoMenuItem.setMnemonic('u');
        undoMenuItem.setText("Undo");
        undoMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Undo16.gif")));      // NOI18N
        undoMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                undoMenuItemActionPerformed(evt);
            }
        }
        );
        mapPopupMenu.add(undoMenuItem);

        redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
        redoMenuItem.setMnemonic('r');
        redoMenuItem.setText("Redo");
        redoMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Redo16.gif")));      // NOI18N
        redoMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                redoMenuItemActionPerformed(evt);
            }
        }
        );
        mapPopupMenu.add(redoMenuItem);

        forwardMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
        forwardMenuItem.setMnemonic('f');
        forwardMenuItem.setText("Forward");
        forwardMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/BringForward16.gif")));      // NOI18N
        forwardMenuItem.setEnabled(false);
        forwardMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                forwardMenuItemActionPerformed(evt);
            }
        }
        );
        mapPopupMenu.add(forwardMenuItem);

        backwardMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK));
        backwardMenuItem.setMnemonic('b');
        backwardMenuItem.setText("Backward");
        backwardMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/SendBackward16.gif")));      // NOI18N
        backwardMenuItem.setEnabled(false);
        backwardMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backwardMenuItemActionPerformed(evt);
            }
        }
        );
        mapPopupMenu.add(backwardMenuItem);

        selectAllNodesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
        selectAllNodesMenuItem.setMnemonic('a');
        selectAllNodesMenuItem.setText("Select All");
        selectAllNodesMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));      // NOI18N
        selectAllNodesMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllNodesMenuItemActionPerformed(evt);
            }
        }
        );
        mapPopupMenu.add(selectAllNodesMenuItem);

        mapPopupMenu.add(jSeparator2);

        deleteMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        deleteMenuItem2.setMnemonic('d');
        deleteMenuItem2.setText("Delete");
        deleteMenuItem2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));      // NOI18N
        deleteMenuItem2.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteMenuItem2ActionPerformed(evt);
            }
        }
        );
        mapPopupMenu.add(deleteMenuItem2);

        annotationMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {

            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
                annotationMenuPopupMenuWillBecomeInvisible(evt);
            }

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
        }
        );

        textMenuItem.setText("Text");
        textMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/text.gif")));      // NOI18N
        textMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                annotationMenuItemActionPerformed(evt);
            }
        }
        );
        annotationMenu.add(textMenuItem);

        rectMenuItem.setText("Rectangle");
        rectMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/rect.gif")));      // NOI18N
        rectMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                annotationMenuItemActionPerformed(evt);
            }
        }
        );
        annotationMenu.add(rectMenuItem);

        circleMenuItem.setText("Circle");
        circleMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/circle.gif")));      // NOI18N
        circleMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                annotationMenuItemActionPerformed(evt);
            }
        }
        );
        annotationMenu.add(circleMenuItem);

        zoomMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {

            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
                zoomMenuPopupMenuWillBecomeInvisible(evt);
            }

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
        }
        );

        // Each zoom item's text, such as "75%" or "Auto-Fit", is its action command and goes
        // straight to setZoom.
        zoomFitMenuItem.setSelected(true);
        zoomFitMenuItem.setText("Auto-Fit");
        zoomButtonGroup.add(zoomFitMenuItem);
        zoomFitMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        }
        );
        zoomMenu.add(zoomFitMenuItem);

        zoom200MenuItem.setText("200%");
        zoomButtonGroup.add(zoom200MenuItem);
        zoom200MenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        }
        );
        zoomMenu.add(zoom200MenuItem);

        zoom150MenuItem.setText("150%");
        zoomButtonGroup.add(zoom150MenuItem);
        zoom150MenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        }
        );
        zoomMenu.add(zoom150MenuItem);

        zoom100MenuItem.setText("100%");
        zoomButtonGroup.add(zoom100MenuItem);
        zoom100MenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        }
        );
        zoomMenu.add(zoom100MenuItem);

        zoom75MenuItem.setText("75%");
        zoomButtonGroup.add(zoom75MenuItem);
        zoom75MenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        }
        );
        zoomMenu.add(zoom75MenuItem);

        zoom66MenuItem.setText("66%");
        zoomButtonGroup.add(zoom66MenuItem);
        zoom66MenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        }
        );
        zoomMenu.add(zoom66MenuItem);

        zoom50MenuItem.setText("50%");
        zoomButtonGroup.add(zoom50MenuItem);
        zoom50MenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        }
        );
        zoomMenu.add(zoom50MenuItem);

        zoom33MenuItem.setText("33%");
        zoomButtonGroup.add(zoom33MenuItem);
        zoom33MenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        }
        );
        zoomMenu.add(zoom33MenuItem);

        zoom25MenuItem.setText("25%");
        zoomButtonGroup.add(zoom25MenuItem);
        zoom25MenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        }
        );
        zoomMenu.add(zoom25MenuItem);

        setLayout(new java.awt.BorderLayout());

        setMinimumSize(new java.awt.Dimension(320, 0));
        addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        }
        );

        // Scroll bars stay visible, so the viewport size mapAutofit reads does not change as bars
        // would appear or vanish.
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setDoubleBuffered(true);
        scrollPane.setPreferredSize(new java.awt.Dimension(600, 400));
        // Resizing the viewport refits the map.
        scrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {

            public void componentResized(java.awt.event.ComponentEvent evt) {
                scrollPaneComponentResized(evt);
            }
        }
        );

        drawPanel.setBackground(java.awt.Color.white);
        // 5000 square matches the drawing surface at scale 1.
        drawPanel.setPreferredSize(new java.awt.Dimension(5000, 5000));
        drawPanel.setRequestFocusEnabled(false);
        drawPanel.setOpaque(false);
        drawPanel.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                drawPanelKeyPressed(evt);
            }
        }
        );
        drawPanel.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mousePressed(java.awt.event.MouseEvent evt) {
                drawPanelMousePressed(evt);
            }

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                drawPanelMouseReleased(evt);
            }

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                drawPanelMouseClicked(evt);
            }
        }
        );
        drawPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {

            public void mouseMoved(java.awt.event.MouseEvent evt) {
                drawPanelMouseMoved(evt);
            }

            public void mouseDragged(java.awt.event.MouseEvent evt) {
                drawPanelMouseDragged(evt);
            }
        }
        );

        scrollPane.setViewportView(drawPanel);

        add(scrollPane, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.BorderLayout());

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        saveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));      // NOI18N
        saveButton.setToolTipText("Save Maps");
        saveButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        saveButton.setPreferredSize(new java.awt.Dimension(30, 25));
        saveButton.setRequestFocusEnabled(false);
        saveButton.setRolloverEnabled(true);
        saveButton.setEnabled(false);
        saveButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        }
        );
        jPanel3.add(saveButton);

        jLabel1.setText(" Book:");
        jPanel3.add(jLabel1);

        bookComboBox.setBackground(java.awt.Color.white);
        bookComboBox.setMaximumRowCount(15);
        bookComboBox.setRequestFocusEnabled(false);
        bookComboBox.setRenderer(new AddressBookRenderer());
        // Books are added before the action listener is attached, so filling the combo does not
        // run the book-switch handler.
        getBooks();
        bookComboBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bookComboBoxActionPerformed(evt);
            }
        }
        );

        jPanel3.add(bookComboBox);

        jPanel4.add(jPanel3, java.awt.BorderLayout.WEST);

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 2));

        jLabel21.setText(" Type:");
        jPanel5.add(jLabel21);

        mapTypeComboBox.setBackground(java.awt.Color.white);
        // The item texts are mapped to link types in mapTypeComboBoxActionPerformed.
        mapTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"All Types", "IP Subnets", "Ethernet", "ATM", "Trunks", "Other", "Multiple"}));
        mapTypeComboBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapTypeComboBoxActionPerformed(evt);
            }
        }
        );
        jPanel5.add(mapTypeComboBox);

        jLabel211.setText(" Detail:");
        // The detail label and combo stay hidden, but setMapType still refills the combo and reads
        // its selection.
        jLabel211.setVisible(false);
        jPanel5.add(jLabel211);

        mapKeyComboBox.setBackground(java.awt.Color.white);
        mapKeyComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"Normal", "Link Speed", "Utilization"}));
        mapKeyComboBox.setVisible(false);
        mapKeyComboBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapKeyComboBoxActionPerformed(evt);
            }
        }
        );
        jPanel5.add(mapKeyComboBox);

        jPanel4.add(jPanel5, java.awt.BorderLayout.EAST);

        jPanel6.setLayout(new java.awt.BorderLayout(2, 0));

        jLabel2.setText(" Map:");
        jPanel6.add(jLabel2, java.awt.BorderLayout.WEST);

        jPanel8.setLayout(new java.awt.BorderLayout());
        jPanel8.setBorder(new EmptyBorder(new java.awt.Insets(2, 0, 0, 0)));

        mapComboBox.setBackground(java.awt.Color.white);
        mapComboBox.setMaximumRowCount(15);
        mapComboBox.setPreferredSize(new java.awt.Dimension(150, 20));
        // Starts indented; initialize switches to the flat renderer.
        mapComboBox.setRenderer(indentedMapRenderer);
        mapComboBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapComboBoxActionPerformed(evt);
            }
        }
        );
        mapComboBox.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {

            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                mapComboBoxPopupMenuWillBecomeVisible(evt);
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
                mapComboBoxPopupMenuWillBecomeInvisible(evt);
            }

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
        }
        );

        jPanel8.add(mapComboBox, java.awt.BorderLayout.NORTH);

        jPanel6.add(jPanel8, java.awt.BorderLayout.CENTER);

        jPanel7.setLayout(new java.awt.GridLayout(1, 0, 2, 0));

        mapUpButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/FolderUp16.gif")));      // NOI18N
        mapUpButton.setToolTipText("Parent Map");
        mapUpButton.setFocusPainted(false);
        mapUpButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        mapUpButton.setRequestFocusEnabled(false);
        // mapComboBoxActionPerformed enables it when the shown map has a parent.
        mapUpButton.setEnabled(false);
        mapUpButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapUpButtonActionPerformed(evt);
            }
        }
        );
        jPanel7.add(mapUpButton);

        maptreeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Maptree16.gif")));      // NOI18N
        maptreeButton.setToolTipText("Map Tree");
        maptreeButton.setFocusPainted(false);
        maptreeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        maptreeButton.setRequestFocusEnabled(false);
        maptreeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                maptreeButtonActionPerformed(evt);
            }
        }
        );
        jPanel7.add(maptreeButton);

        legendButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/MapColors16.gif")));      // NOI18N
        legendButton.setToolTipText("Link Types");
        legendButton.setFocusPainted(false);
        legendButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        legendButton.setRequestFocusEnabled(false);
        legendButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                legendButtonActionPerformed(evt);
            }
        }
        );
        jPanel7.add(legendButton);

        jPanel6.add(jPanel7, java.awt.BorderLayout.EAST);

        jPanel4.add(jPanel6, java.awt.BorderLayout.CENTER);

        add(jPanel4, java.awt.BorderLayout.NORTH);

        jPanel1.setLayout(new java.awt.BorderLayout());

        toolbar1.setFloatable(false);
        toolbar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        toolbar1.setRollover(true);

        moveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/pointer_button.gif")));      // NOI18N
        moveButton.setSelected(true);
        moveButton.setToolTipText("Select");
        buttonGroup1.add(moveButton);
        moveButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        moveButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        moveButton.setMaximumSize(new java.awt.Dimension(27, 27));
        moveButton.setMinimumSize(new java.awt.Dimension(27, 27));
        moveButton.setPreferredSize(new java.awt.Dimension(27, 27));
        moveButton.setRequestFocusEnabled(false);
        moveButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveButtonActionPerformed(evt);
            }
        }
        );
        toolbar1.add(moveButton);

        handButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/hand.gif")));      // NOI18N
        handButton.setToolTipText("Pan");
        buttonGroup1.add(handButton);
        handButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        handButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        handButton.setRequestFocusEnabled(false);
        handButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handButtonActionPerformed(evt);
            }
        }
        );
        toolbar1.add(handButton);

        linkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/link.gif")));      // NOI18N
        linkButton.setToolTipText("Add Link");
        buttonGroup1.add(linkButton);
        linkButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        linkButton.setMaximumSize(new java.awt.Dimension(27, 27));
        linkButton.setMinimumSize(new java.awt.Dimension(27, 27));
        linkButton.setPreferredSize(new java.awt.Dimension(27, 27));
        linkButton.setRequestFocusEnabled(false);
        linkButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                linkButtonActionPerformed(evt);
            }
        }
        );
        toolbar1.add(linkButton);

        annotationButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/annotation.gif")));      // NOI18N
        annotationButton.setToolTipText("Shapes");
        buttonGroup1.add(annotationButton);
        annotationButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        annotationButton.setMaximumSize(new java.awt.Dimension(27, 27));
        annotationButton.setMinimumSize(new java.awt.Dimension(27, 27));
        annotationButton.setPreferredSize(new java.awt.Dimension(27, 27));
        annotationButton.setRequestFocusEnabled(false);
        // When another tool is chosen, the shapes button drops the shape icon it took on and shows
        // the generic one again.
        annotationButton.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                if (!annotationButton.isSelected()) {
                    annotationButton.setIcon(annotationIcon);
                }
            }
        }
        );
        annotationButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                annotationButtonActionPerformed(evt);
            }
        }
        );
        toolbar1.add(annotationButton);

        jPanel1.add(toolbar1, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.BorderLayout());

        toolbar2.setFloatable(false);
        toolbar2.setOrientation(javax.swing.SwingConstants.VERTICAL);
        toolbar2.setRollover(true);

        alignButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Align.gif")));      // NOI18N
        alignButton.setToolTipText("Align Nodes");
        alignButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        alignButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        alignButton.setMaximumSize(new java.awt.Dimension(27, 27));
        alignButton.setMinimumSize(new java.awt.Dimension(27, 27));
        alignButton.setPreferredSize(new java.awt.Dimension(27, 27));
        alignButton.setRequestFocusEnabled(false);
        alignButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alignButtonActionPerformed(evt);
            }
        }
        );
        toolbar2.add(alignButton);

        zoomButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/zoom.gif")));      // NOI18N
        zoomButton.setToolTipText("Zoom");
        zoomButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        zoomButton.setMaximumSize(new java.awt.Dimension(27, 27));
        zoomButton.setMinimumSize(new java.awt.Dimension(27, 27));
        zoomButton.setPreferredSize(new java.awt.Dimension(27, 27));
        zoomButton.setRequestFocusEnabled(false);
        annotationButton.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                if (!annotationButton.isSelected()) {
                    annotationButton.setIcon(annotationIcon);
                }
            }
        }
        );
        zoomButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomButtonActionPerformed(evt);
            }
        }
        );
        toolbar2.add(zoomButton);

        nodeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/node.gif")));      // NOI18N
        nodeButton.setToolTipText("Add Nodes");
        nodeButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        nodeButton.setMaximumSize(new java.awt.Dimension(27, 27));
        nodeButton.setMinimumSize(new java.awt.Dimension(27, 27));
        nodeButton.setPreferredSize(new java.awt.Dimension(27, 27));
        nodeButton.setRequestFocusEnabled(false);
        nodeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nodeButtonActionPerformed(evt);
            }
        }
        );
        toolbar2.add(nodeButton);

        discoverButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Mapcollect24.gif")));      // NOI18N
        discoverButton.setToolTipText("Discover Links");
        discoverButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        discoverButton.setMaximumSize(new java.awt.Dimension(27, 27));
        discoverButton.setMinimumSize(new java.awt.Dimension(27, 27));
        discoverButton.setPreferredSize(new java.awt.Dimension(27, 27));
        discoverButton.setRequestFocusEnabled(false);
        discoverButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                discoverButtonActionPerformed(evt);
            }
        }
        );
        toolbar2.add(discoverButton);

        jPanel2.add(toolbar2, java.awt.BorderLayout.CENTER);

        jPanel2.add(jSeparator1, java.awt.BorderLayout.NORTH);

        jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

        add(jPanel1, java.awt.BorderLayout.WEST);

    }//GEN-END:initComponents

	private void propertiesMenuItemActionPerformed(ActionEvent evt) {
        try {
            // Opens properties for the last selected node in list order; an ambiguous name opens
            // nothing.
            NodeInfo nodeInfo = null;
            for (int i=0; i<mapNodes.size(); i++) {
                MapNode n = (MapNode) mapNodes.get(i);
                if (n.isSelected()) {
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
        if (selectedAnnotations > 0) {
            // Annotation order is paint order, earlier ones lying underneath. Nothing moves if the
            // first annotation is selected; otherwise each selected one swaps with the one before
            // it, scanning forward, so a block of selected annotations moves back together.
            if (((MapAnnotation) mapInfo.mapAnnotations.get(0)).selected) {
                return;
            }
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

    private void forwardMenuItemActionPerformed(ActionEvent evt) {
        if (selectedAnnotations > 0) {
            // Mirror of Backward: nothing moves if the last annotation is selected; otherwise each
            // selected one moves one place later, scanning from the end so a block stays together.
            if (((MapAnnotation) mapInfo.mapAnnotations.get(mapInfo.mapAnnotations.size()-1)).selected) {
                return;
            }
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
            // A map without a parent throws NullPointerException here, and the view stays
            // unchanged.
            moveToMap(((MapTreeNode) mapInfo.mapTreeNode.getParent()).getUserObject().toString());
        } catch (NullPointerException e) {
        }
    }

    private void maptreeButtonActionPerformed(ActionEvent evt) {
        new MapDialog(mainFrame, true, currentBook, this).show();
    }

    private void mapComboBoxPopupMenuWillBecomeInvisible(PopupMenuEvent evt) {
        // The flat renderer is set after the current event finishes, once the popup list has
        // closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mapComboBox.setRenderer(unindentedMapRenderer);
                mapComboBox.repaint();
            }
        });
    }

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

    private void mapTypeComboBoxActionPerformed(ActionEvent evt) {
        // "Other" and any unknown text keep index 0.
        String newtype = mapTypeComboBox.getSelectedItem().toString();
        int index = 0;
        if (newtype.equalsIgnoreCase("IP Subnets")) index = MapLink.SUBNET;
        if (newtype.equalsIgnoreCase("Ethernet")) index = MapLink.L2_DIRECT;
        if (newtype.equalsIgnoreCase("ATM")) index = MapLink.ATM;
        if (newtype.equalsIgnoreCase("Trunks")) index = MapLink.PASSPORT_TRUNK;
        // All Types turns every flag on and stores MULTIPLE as the map's default.
        if (newtype.equalsIgnoreCase("All Types")) {
            mapType = MapLink.MULTIPLE;
            Arrays.fill(mapInfo.selectedLinkTypes,true);
            updateSelectedLinkType();
            mapInfo.defaultType = MapLink.MULTIPLE;
            mapInfo.discoverLinkGroups();
            drawPanel.repaint();
        } else if (newtype.equalsIgnoreCase("Multiple")) {
            index = MapLink.MULTIPLE;
            // The chooser opens only for a user choice, not during setup or when code set the item
            // with the ignore command.
            if (!initializing && !evt.getActionCommand().equals("ignore")) {
                showLinkChooser();
            }
            mapInfo.defaultType = MapLink.MULTIPLE;
        } else {
            setMapType(index);
        }
    }

    private void drawPanelMouseMoved(MouseEvent evt) {
        // check what state we are in and change the cursor accordingly
        if (mode == MODE_MOVE) {
            // In select mode the cursor shows which resize handle is under the mouse; over a node
            // the tooltip shows its name.
            if (isAnchorAt(evt.getPoint())) {
                switch (anchorAnnotation.activeAnchor) {
                    case MapAnnotation.TOPLEFT:
                        drawPanel.setCursor(nwCursor);
                        break;
                    case MapAnnotation.TOPMID:
                        drawPanel.setCursor(nCursor);
                        break;
                    case MapAnnotation.TOPRIGHT:
                        drawPanel.setCursor(neCursor);
                        break;
                    case MapAnnotation.RIGHTMID:
                        drawPanel.setCursor(eCursor);
                        break;
                    case MapAnnotation.BOTRIGHT:
                        drawPanel.setCursor(seCursor);
                        break;
                    case MapAnnotation.BOTMID:
                        drawPanel.setCursor(sCursor);
                        break;
                    case MapAnnotation.BOTLEFT:
                        drawPanel.setCursor(swCursor);
                        break;
                    case MapAnnotation.LEFTMID:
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
            // Resetting the start to -1 keeps paintMap from drawing a preview before the next
            // press.
            selectBoxStartX = selectBoxStartY = -1;
            mode = MODE_RECTANGLE;
            drawPanel.setCursor(crosshairCursor);
        }
        if (evt.getActionCommand().equals("Circle")) {
            annotationButton.setIcon(circleMenuItem.getIcon());
            mode = MODE_CIRCLE;
            drawPanel.setCursor(crosshairCursor);
        }
        if (evt.getActionCommand().equals("Text")) {
            annotationButton.setIcon(textMenuItem.getIcon());
            mode = MODE_TEXT;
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
        // Calls without an event or source are ignored. Otherwise the old book's unsaved changes
        // are saved before switching.
        if ((evt == null) || (evt.getSource() == null)) return;
        saveMerged();
        AddressBook lastBook = currentBook;
        currentBook = (AddressBook) bookComboBox.getSelectedItem();
        if (currentBook == null) {
            return;
        }
        if (lastBook != currentBook) {
            hideMapNodeAddDialog();
        }
        mainFrame.options.setDefaultBook(currentBook);
        try {
            // A wrong password starts a loop that retries the load and asks for a password each
            // time, until the book loads or the user cancels; reselecting the same book cancels at
            // once.
            currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);
        } catch (BadAddressbookPasswordException e) {
            if (evt != null) {
                boolean canceled = false;
                while (!currentBook.loaded && !canceled) {
                    try {
                        currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);
                    } catch (BadAddressbookPasswordException e2) {
                        if ((lastBook != null) && lastBook.equals(currentBook)) {
                            canceled = true;
                            continue;
                        }
                        PasswordPromptDialog ppd = new PasswordPromptDialog(mainFrame, true, "The password for the \""+currentBook+"\" address book is not known.");
                        // The prompt is prefilled with the stored password unless it equals the
                        // built-in default.
                        if ((currentBook.encryptionPassword != null) && (!new String(currentBook.encryptionPassword).equals(new String(AddressBook.staticpassword)))) {
                            ppd.setPassword(currentBook.encryptionPassword);
                        }

                        ppd.show();
                        if (!ppd.wasCanceled()) {
                            if (ppd.getPassword() == null) {
                                canceled = true;
                                continue;
                            }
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
        if (currentBook == null) {
            return;
        }
        // Rebuilds the panel for the new book.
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
            // With nothing to undo the exception is ignored; the whole panel repaints.
            undoManager.undo();
        } catch (CannotUndoException e) {
        }
        this.repaint();
    }

    private void alignBottomMenuItemActionPerformed(ActionEvent evt) {
        alignNodes(ALIGN_BOTTOM);
    }

    private void alignRightMenuItemActionPerformed(ActionEvent evt) {
        alignNodes(ALIGN_RIGHT);
    }

    private void alignLeftMenuItemActionPerformed(ActionEvent evt) {
        alignNodes(ALIGN_LEFT);
    }

    private void alignTopMenuItemActionPerformed(ActionEvent evt) {
        alignNodes(ALIGN_TOP);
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
        // The array is sized from the cached selectedNodes count, which has to match the current
        // selection.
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
        // Ignored while initializing; otherwise the chosen map is shown, and an open add-nodes
        // dialog is closed if the map changed.
        if (!initializing) {
            if (mapComboBox.getSelectedItem() != this.mapInfo) {
                hideMapNodeAddDialog();
            }
            mapComboBox.setRenderer(unindentedMapRenderer);
            try {
                moveToMap(((MapInfo) mapComboBox.getSelectedItem()).name);
            } catch (NullPointerException e) {
            }
        }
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
        if (mode == MODE_ADDLINK) {
            // Releasing over a node after a link drag creates the link from newlink_from; it takes
            // the viewed type, or MANUAL when several types are shown, and known types get their
            // own subclass.
            MapNode node = getNodeAt(evt.getX(),evt.getY());

            if (node != null) {
                // we have found a node; create a link.
                MapLink newlink = new MapLink(newlink_from, node);
                
                if (mapType != MapLink.MULTIPLE) {
                    // set the type to the selected one
                    newlink.type = mapType;
                } else newlink.type = MapLink.MANUAL;

                // create the right subclass
                switch (newlink.type) {
                    case MapLink.SUBNET:
                        newlink = new MapLinkSubnet(newlink);
                        break;
                    case MapLink.L2_DIRECT:
                        newlink = new MapLinkEthernet(newlink);
                        break;
                    case MapLink.PASSPORT_TRUNK:
                        newlink = new MapLinkTrunk(newlink);
                        break;
                    case MapLink.ATM:
                        newlink = new MapLinkATM(newlink);
                        break;
                }
                
                startAddRemove();

                addLink(newlink);

                // With "Multiple" showing, the link dialog opens at the release point so the user
                // can set the new link's details.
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
            mode = MODE_MOVE;
            moveButton.setSelected(true);
        }

        // check if we need to stop moving nodes
        if (draggingNodes) {
            endMove();
        }

        if (mode == MODE_MOVE) {
            // A click on empty space in select mode clears the selection.
            MapNode node = getNodeAt(evt.getX(),evt.getY());
            MapAnnotation annotation = getAnnotationAt(evt.getX(), evt.getY());

            if (!draggingNodes && !draggingAnchor && (node == null) && (annotation == null) && (getLinkAt(evt.getX(), evt.getY()) == null)) {
                deselectAll();
            }
        }

        if (mode != MODE_HAND) {
            drawPanel.setCursor(defaultCursor);
        }

        // if we are selecting multiple nodes, create the selection
        if (mode == MODE_SELECTBOX) {
            // if we still have a selection box, we need to make it into an
            // actual rectangle
            Rectangle rect = getValidRect(selectBoxStartX,selectBoxStartY,selectBoxEndX,selectBoxEndY);

            // select all nodes which fall within the selection
            for (int i=0; i<mapNodes.size(); i++) {
                // Only nodes lying wholly inside the box count; Shift toggles them instead of
                // selecting them.
                MapNode node = (MapNode) mapNodes.get(i);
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

            countSelectedNodes();
            countSelectedAnnotations();
            drawPanel.repaint();
            mode = MODE_MOVE;
        }
        
        // if we are adding a rectangle, finalize it
        if (mode == MODE_RECTANGLE) {
            // The dragged rectangle becomes an annotation on the shown map.
            MapRectangle r = new MapRectangle(getValidRect(selectBoxStartX, selectBoxStartY, selectBoxEndX, selectBoxEndY));
            addAnnotation(r);
            repaint();
            mapAutofit();
            mode = MODE_MOVE;
            mapInfo.reorderAnnotations();
            moveButton.setSelected(true);
        }
        if (mode == MODE_CIRCLE) {
            MapCircle r = new MapCircle(getValidEllipse(selectBoxStartX, selectBoxStartY, selectBoxEndX, selectBoxEndY));
            addAnnotation(r);
            repaint();
            mapAutofit();
            mapInfo.reorderAnnotations();
            mode = MODE_MOVE;
            moveButton.setSelected(true);
        }

        // reset the dragging state
        draggingNodes = false;
        draggingAnchor = false;
        anchorAnnotation = null;

        drawPanel.repaint();

        checkForSaveAllowed();

        // The popup trigger is checked on release as well as on press, since platforms differ in
        // which event carries it.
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
            // A without Ctrl is also swallowed here, since the method returns either way.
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
            // Arrow keys nudge the selection by 1 map unit, or 10 with Shift, each as its own undo
            // step; the key is consumed only when something is selected.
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
        mode = MODE_HAND;
        drawPanel.setCursor(handCursor);
    }

    private void moveButtonActionPerformed(ActionEvent evt) {
        mode = MODE_MOVE;
        drawPanel.setCursor(defaultCursor);
    }
    
    
    
    private void nodeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        addNodesToMap();
    }
    
    private void linkButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (linkButton.isSelected()) {
            mode = MODE_ADDLINK;
            drawPanel.setCursor(crosshairCursor);
        }
    }
    
  
    
    private void drawPanelMouseDragged(java.awt.event.MouseEvent evt) {                                       
        // Movement of 3 pixels or less from the press is ignored, so a slightly shaky click does
        // not start a drag.
        if (lastPressPoint.distance(evt.getPoint()) > 3) {
            if (mode == MODE_MOVE) {
                // In select mode, dragging from empty space and not from a handle starts a
                // selection box, clearing the selection unless Shift is held.
                if (!draggingNodes && 
                getNodeAt(lastPressPoint.x, lastPressPoint.y) == null && 
                getAnnotationAt(lastPressPoint.x, lastPressPoint.y) == null &&
                anchorAnnotation == null) {
                    // selection box!!!
                    if ((evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                        deselectAll();
                    }
                    mode = MODE_SELECTBOX;
                    drawPanel.setCursor(crosshairCursor);
                } else {
                    // something under the press point, or an anchor grabbed
                    if (anchorAnnotation != null) {
                        // A grabbed handle resizes its annotation; otherwise the selection moves,
                        // with startMove called on the first drag event.
                        draggingAnchor = true;
                        dragAnchor(evt);
                    } else if (selectedNodes > 0 || selectedAnnotations > 0) {
                        if (!draggingNodes) {
                            startMove();
                        }
                        updateLocation(evt);
                    } else {
                        // Dragging from an item while nothing is selected falls back to a
                        // selection box.
                        mode = MODE_SELECTBOX;
                        drawPanel.setCursor(crosshairCursor);
                        if ((evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                            deselectAll();
                        }
                    }
                }
            }
            
            if (mode == MODE_SELECTBOX) {
                selectBoxEndX = (int)(evt.getX() / scale);
                selectBoxEndY = (int)(evt.getY() / scale);
                drawPanel.repaint();
            }
            
            if (mode == MODE_ADDLINK) {
                newlink_x = (int)(evt.getX() / scale);
                newlink_y = (int)(evt.getY() / scale);
                drawPanel.repaint();
            }
            
            if (mode == MODE_HAND) {
                // Panning moves the view by the distance from the press point to the mouse.
                Point p = scrollPane.getViewport().getViewPosition();
                int newx = (int)(p.getX()) + handStartX - evt.getX();
                int newy = (int)(p.getY()) + handStartY - evt.getY();
                                
                scrollPane.getViewport().setViewPosition(new Point(newx, newy));
            }
            
            if (mode == MODE_RECTANGLE || mode == MODE_CIRCLE) {
                selectBoxEndX = (int)(evt.getX() / scale);
                selectBoxEndY = (int)(evt.getY() / scale);
                drawPanel.repaint();
            }
        }
    }                                      

 
  
    private void drawPanelMousePressed(java.awt.event.MouseEvent evt) {                                       
        // Takes focus so key handling works, and remembers the press for the drag threshold.
        drawPanel.grabFocus();
        lastPressPoint = evt.getPoint();
        
        MapNode node = getNodeAt(evt.getX(), evt.getY());
        
        // Pressing an unselected node without Shift clears other selections first.
        if (node != null && !node.isSelected()
        && (evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
            deselectAll();
        }
        
        if (mode == MODE_HAND) {
            handStartX = evt.getX();
            handStartY = evt.getY();
        }
        
        if (mode == MODE_RECTANGLE || mode == MODE_CIRCLE || mode == MODE_TEXT) {
            // Shape and text modes start their rubber band at the press, in map units.
            selectBoxStartX = (int)(evt.getX() / scale);
            selectBoxStartY = (int)(evt.getY() / scale);
        }
        
        if (mode == MODE_TEXT) {
            // Text mode asks for the text in a modal dialog and places it at the press, raised by
            // the font's maximum descent; the tool goes back to select mode even if the dialog is
            // cancelled.
            MapTextDialog mtd = new MapTextDialog(mainFrame, true);
            mtd.show();
            if (!mtd.getCanceled()) {
                FontMetrics metrics = this.getFontMetrics(mtd.getFont());
                MapText text = new MapText(
                    (Graphics2D)drawPanel.getGraphics(),
                    mtd.getText(),
                    mtd.getFont(),
                    mtd.getColor(),
                    (int)(evt.getX() / scale),
                    (int)(evt.getY() / scale) - metrics.getMaxDescent());
                addAnnotation(text);
                repaint();
                mapAutofit();
                mapInfo.setChanged();
            }
            mode = MODE_MOVE;
            drawPanel.setCursor(defaultCursor);
            moveButton.setSelected(true);
        }
        
        if (node != null) {
            // Double-clicking a node opens the command line and connects to the selected nodes.
            if (evt.getClickCount() == 2) {
                mainFrame.setCLIOpened();
                connectToSelectedNodes();
                return;
            } else {
                if (mode == MODE_MOVE || mode == MODE_ADDLINK) {
                    if ((evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                        // shift not held -- just select this one

                        node.setSelected(true);
                    } else if (evt.getClickCount() == 1) {
                        
                        node.toggleSelection();
                    }

                    // Offsets between each selected node and the press, in map units, for
                    // updateLocation.
                    for (int i = 0; i < mapNodes.size(); i++) {
                        MapNode tempNode = (MapNode)mapNodes.get(i);
                        if (tempNode.isSelected()) {
                            tempNode.lastx = tempNode.rect.x - (int)(evt.getX() / scale);
                            tempNode.lasty = tempNode.rect.y - (int)(evt.getY() / scale);

                        }
                    }
                    countSelectedNodes();
                    drawPanel.repaint();
                }
                if (mode == MODE_ADDLINK) {
                    
                    // The start node of the link being dragged.
                    newlink_from = node;
                    newlink_x = (int)(evt.getX() / scale);
                    newlink_y = (int)(evt.getY() / scale);
                    
                }
            }
        } else {
            if (mode == MODE_MOVE) {
                // A press on empty space marks the start of a possible selection box.
                selectBoxStartX = (int)(evt.getX() / scale);
                selectBoxStartY = (int)(evt.getY() / scale);
                
                MapLink link = getLinkAt(evt.getX(), evt.getY());
                if (link != null) {
                    
                    if (!link.isSelected() && 
                    (evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                        deselectAll();
                    }    
                    link.setSelected(true);
                    // move the link to the end of the list
                    for (int i = 0; i < mapLinks.size(); i++) {
                        if (mapLinks.get(i) == link) {
                            mapLinks.remove(i);
                            i = mapLinks.size();
                        }
                    }
                    // The clicked link goes to the end of the list, so it is drawn last, on top,
                    // and getLinkAt finds it first.
                    mapLinks.add(link);

                    if (evt.getClickCount() == 2) {
                        // Double-click opens the link dialog, and the edit records the link before
                        // and after.
                        MapLinkEdit mle = new MapLinkEdit(link);
                        MapLinkDialog linkDialog = new MapLinkDialog(mainFrame, false, link, mapInfo);
                        Point p = drawPanel.getLocationOnScreen();
                        linkDialog.setLocation(evt.getX() + (int)(p.getX()) - linkDialog.getWidth()/2,
                            evt.getY() + (int)(p.getY()) - 20);
                        linkDialog.show();
                        mle.setAfter(link);
                        undoManager.addEdit(mle);
                        if (!linkDialog.cancelled) {
                            mapInfo.setChanged();
                            currentBook.changed = true;
                            checkForSaveAllowed();
                        }
                        
                        mapInfo.discoverLinkGroups();
                    }
                    drawPanel.repaint();
                } else {
                    // Pressing a handle returns early so the drag resizes instead of selecting.
                    if (isAnchorAt(evt.getPoint())) {
                        return;
                    }
                    MapAnnotation annotation = getAnnotationAt(evt.getX(), evt.getY());
                    if (annotation != null) {
                        if (evt.getClickCount() == 2) {
                            try {
                                // Double-clicking a text annotation edits its text, font and
                                // colour; other shapes fail the cast and open the colour chooser
                                // instead.
                                MapTextDialog mtd = new MapTextDialog(mainFrame, true, (MapText)annotation);
                                mtd.show();
                                if (!mtd.getCanceled()) {
                                    ((MapText)annotation).setFont(mtd.getFont());
                                    ((MapText)annotation).color = mtd.getColor();
                                    ((MapText)annotation).setText(drawPanel.getGraphics(), mtd.getText()); 
                                    mapInfo.setChanged();
                                    currentBook.changed = true;
                                    checkForSaveAllowed();
                                    this.repaint();
                                }
                                return;
                            } catch (ClassCastException cce) {
                                // not a text annotation: edit the shape color instead
                                if (mapColorChooser == null) {
                                    mapColorChooser = new CustomColorChooser(mainFrame, true, "Annotation Shape Color", annotation.color);
                                }
                                mapColorChooser.setColor(annotation.color);
                                mapColorChooser.setLocationRelativeTo(this);
                                mapColorChooser.show();
                                Color newColor = mapColorChooser.getColor();
                                if (newColor != null) {
                                    annotation.color = newColor;
                                    mapInfo.setChanged();
                                    currentBook.changed = true;
                                    checkForSaveAllowed();
                                
                                }
                                
                            }
                        }
                        if (!annotation.isSelected() && 
                            (evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                            deselectAll();
                        }    
                        annotation.setSelected(true);
                        
                        // Offsets for every selected annotation and node, so a drag moves them
                        // together.
                        for (int i = 0; i < mapAnnotations.size(); i++) {
                            MapAnnotation tempAnnotation = (MapAnnotation)mapAnnotations.get(i);
                            if (tempAnnotation.isSelected()) {
                                tempAnnotation.lastx = tempAnnotation.getRect().x - (int)(evt.getX() / scale);
                                tempAnnotation.lasty = tempAnnotation.getRect().y - (int)(evt.getY() / scale);

                            }
                        }
                        for (int i = 0; i < mapNodes.size(); i++) {
                            MapNode tempNode = (MapNode)mapNodes.get(i);
                            if (tempNode.isSelected()) {
                                tempNode.lastx = tempNode.rect.x - (int)(evt.getX() / scale);
                                tempNode.lasty = tempNode.rect.y - (int)(evt.getY() / scale);

                            }
                        }

                        drawPanel.repaint();
                        countSelectedAnnotations();
                    }
                }
            }
            
        }
        
        if (evt.isPopupTrigger()) {
            maybeShowNodePopup(evt);
        }
        
    }                                      

}
