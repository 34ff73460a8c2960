package garrovo.map;
import garrovo.AddressBookRenderer;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Map view panel: a scrollable drawing canvas in the centre, book/type/map selectors along the
 * top, and two vertical tool bars on the left, plus the popup menus used on the canvas.
 */
public class MapPanel extends JPanel {

    /**
     * Kept as a field so the annotation button can be given this icon again whenever it is
     * deselected; it is loaded from the same resource as the button's starting icon.
     */
    private ImageIcon annotationIcon = new ImageIcon(getClass().getResource("/garrovo/images/annotation.gif"));   
    /**
     * One renderer instance is built here and used for the map selector's list.
     */
    private MapCellRenderer indentedMapRenderer = new MapCellRenderer((boolean)true);
    
    /*==========================================================================
            FORM ITEM DECLARATIONS
     =========================================================================*/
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

    /**
     * Builds every component, wires each listener to its handler method, and lays the panel out.
     * Components are created first and configured afterwards, so any handler set up here may refer
     * to any field. Nothing is shown until the caller adds this panel to a container.
     */
    private void initComponents() {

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
        // The canvas overrides paint and hands the whole job to paintMap on this panel. Nothing in
        // the default paint chain (background, border, children) runs unless paintMap does it
        // itself.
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

        // Both the node popup and the map popup bind plain Delete, each to its own handler. An
        // accelerator on a popup item only works while that popup's item is part of a showing
        // hierarchy, so the two bindings do not clash with each other.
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

        // Only the closing of the align popup is handled; opening and cancelling do nothing here.
        // Closing is reported both when an item is picked and when the popup is dismissed.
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
        // The four align items start disabled and stay that way until other code enables them.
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

        // Undo, redo, forward, backward and select all use Ctrl shortcuts.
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
        // Forward and Backward start disabled, like the align items.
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

        // As with the align popup, only the closing of the shapes popup is handled.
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

            // Text, Rectangle and Circle share one handler, which receives the event from
            // whichever item was picked.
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

        // As with the align popup, only the closing of the zoom popup is handled.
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

        // Auto-Fit is the starting zoom. zoomButtonGroup keeps exactly one zoom item checked from
        // here on.
        zoomFitMenuItem.setSelected(true);
        zoomFitMenuItem.setText("Auto-Fit");
        // All nine zoom items go to the same handler, which is given the event for the item that
        // was chosen.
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

        // A minimum width of 320 pixels with no minimum height; layouts that honour minimum sizes
        // will not squeeze the panel narrower than this.
        setMinimumSize(new java.awt.Dimension(320, 0));
        // Gaining focus on the panel itself runs formFocusGained.
        addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        }
        );

        // Both scroll bars are always shown, so the viewport size does not change when the map
        // grows or shrinks past the visible area.
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setDoubleBuffered(true);
        scrollPane.setPreferredSize(new java.awt.Dimension(600, 400));
        // Resizing the scroll pane runs scrollPaneComponentResized, which receives the new size
        // through the event.
        scrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {

            public void componentResized(java.awt.event.ComponentEvent evt) {
                scrollPaneComponentResized(evt);
            }
        }
        );

        drawPanel.setBackground(java.awt.Color.white);
        // A fixed 5000 x 5000 preferred size gives the scroll pane a large canvas to scroll over
        // whatever the map holds. Nodes drawn past these bounds cannot be scrolled to.
        drawPanel.setPreferredSize(new java.awt.Dimension(5000, 5000));
        // With request-focus disabled a mouse click does not move focus to the canvas, yet the key
        // listener below only fires while the canvas owns focus. Focus has to reach it some other
        // way for Delete and other keys typed on the map to be seen.
        drawPanel.setRequestFocusEnabled(false);
        // Non-opaque tells Swing that this panel does not fill its own bounds. That matches the
        // overridden paint above, which never calls the default background fill, so the white
        // background set here is only used if paintMap uses it.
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

        // The canvas becomes the scroll pane's view, so its preferred size sets the scrollable
        // area.
        scrollPane.setViewportView(drawPanel);

        add(scrollPane, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.BorderLayout());

        // Left-aligned flow with zero gaps puts the save button, label and book selector edge to
        // edge.
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        saveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));      // NOI18N
        saveButton.setToolTipText("Save Maps");
        saveButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Fixed 30 x 25 preferred size; the zero margin lets the 16-pixel icon fill the button.
        saveButton.setPreferredSize(new java.awt.Dimension(30, 25));
        saveButton.setRequestFocusEnabled(false);
        saveButton.setRolloverEnabled(true);
        // Save starts disabled and stays that way until other code enables it.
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
        // Filled before the action listener below is attached, so loading the list does not run
        // bookComboBoxActionPerformed. Moving this call after addActionListener would trigger the
        // handler during construction.
        getBooks();
        bookComboBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bookComboBoxActionPerformed(evt);
            }
        }
        );

        jPanel3.add(bookComboBox);

        jPanel4.add(jPanel3, java.awt.BorderLayout.WEST);

        // Left-aligned flow with a vertical gap of 2 lines the type selector up with the map
        // selector, which gets a 2-pixel top inset below.
        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 2));

        jLabel21.setText(" Type:");
        jPanel5.add(jLabel21);

        mapTypeComboBox.setBackground(java.awt.Color.white);
        // The choices appear in the list in exactly this order, with All Types first and selected
        // at start.
        mapTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"All Types", "IP Subnets", "Ethernet", "ATM", "Trunks", "Other", "Multiple"}));
        mapTypeComboBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapTypeComboBoxActionPerformed(evt);
            }
        }
        );
        jPanel5.add(mapTypeComboBox);

        jLabel211.setText(" Detail:");
        // The Detail label and its selector start hidden. The selector's handler is still
        // attached, so it can run once the selector is shown.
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
        // A 2-pixel top inset matches the vertical gap used in the type row beside it.
        jPanel8.setBorder(new EmptyBorder(new java.awt.Insets(2, 0, 0, 0)));

        mapComboBox.setBackground(java.awt.Color.white);
        mapComboBox.setMaximumRowCount(15);
        // The preferred width of 150 is a floor for the layout only; as the centre of a
        // BorderLayout the combo stretches to the width left over.
        mapComboBox.setPreferredSize(new java.awt.Dimension(150, 20));
        mapComboBox.setRenderer(indentedMapRenderer);
        mapComboBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapComboBoxActionPerformed(evt);
            }
        }
        );
        // The map selector reports its dropdown opening and closing to two handlers; cancelling is
        // ignored.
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

        // Placed at NORTH so the combo keeps its preferred height instead of stretching to the
        // row's height.
        jPanel8.add(mapComboBox, java.awt.BorderLayout.NORTH);

        jPanel6.add(jPanel8, java.awt.BorderLayout.CENTER);

        // One row and any number of columns with a 2-pixel gap gives each of the three buttons the
        // same width.
        jPanel7.setLayout(new java.awt.GridLayout(1, 0, 2, 0));

        mapUpButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/FolderUp16.gif")));      // NOI18N
        mapUpButton.setToolTipText("Parent Map");
        mapUpButton.setFocusPainted(false);
        mapUpButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        mapUpButton.setRequestFocusEnabled(false);
        // Parent Map starts disabled and stays that way until other code enables it.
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

        // Top area holds book, map and type selectors; the canvas fills the centre and the tool
        // bars sit on the west side.
        add(jPanel4, java.awt.BorderLayout.NORTH);

        jPanel1.setLayout(new java.awt.BorderLayout());

        // Non-floatable so the tool bar cannot be dragged out of the panel, and vertical so the
        // tools stack down the left edge.
        toolbar1.setFloatable(false);
        toolbar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        toolbar1.setRollover(true);

        moveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/pointer_button.gif")));      // NOI18N
        // Select is the starting tool. Without a selected member the group would start with no
        // tool chosen.
        moveButton.setSelected(true);
        moveButton.setToolTipText("Select");
        // buttonGroup1 makes Select, Pan, Add Link and Shapes mutually exclusive: selecting one
        // clears the others. Align and Zoom are not in the group and toggle on their own.
        buttonGroup1.add(moveButton);
        moveButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        moveButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        // Maximum, minimum and preferred are all 27 x 27 so the vertical tool bar cannot stretch
        // the button across its width.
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

        // Pan sets no size limits, unlike the other tools, so it takes its size from its icon and
        // margin.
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
        annotationButton.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                // Fires on every model change (rollover, press, selection). The icon is reset only
                // while the button is not selected, so a different icon set while it is selected
                // stays until another tool in the group is chosen.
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
        // This second listener is also attached to annotationButton, so both listeners run on each
        // of its changes. Both do the same reset, so the outcome is the same as with one.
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

        // Uses a 24-pixel icon inside the same fixed 27 x 27 size as the 16-pixel-icon buttons,
        // leaving a smaller margin around it.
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

        // The separator sits above the second tool bar, dividing it from the first.
        jPanel2.add(jSeparator1, java.awt.BorderLayout.NORTH);

        jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

        // The tool column goes on the west side; the first tool bar sits on top and the second
        // fills the rest of the column beneath it.
        add(jPanel1, java.awt.BorderLayout.WEST);

    }//GEN-END:initComponents

    
}
