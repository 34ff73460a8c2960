package garrovo;

import garrovo.node.NodeManager;
import garrovo.node.NodeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A JButton that looks like a combo box.  Click on it to pop-up a tree
 * that allows you to select a <code>NodeType</code> that gets inserted
 * into the button's label.
 */
public class NodeTypeButton extends JButton {

	/**
	 * The current node type
	 */
	NodeType nodeType = null;

	/**
	 * The popup window
	 */
	private JWindow popupWindow = null;

	/**
	 * The top-level window that contains this button
	 */
	private Window ancestorWindow = null;

	/**
	 * The tree for the popup
	 */
	private NodeTypeTree tree;

	/**
	 * The list for the popup
	 */
	private NodeTypeList list;

	/**
	 * The scroll pane for the popup
	 */
	private JScrollPane scrollPane;

	/**
	 * Is the popup window being shown or not?
	 */
	private boolean popupShowing = false;

	/**
	 * A reference back to this button for the listeners to use
	 */
	private JButton thisbutton=this;
	
	/**
	 * The icon to use for node types that have subtypes
	 */
	private ImageIcon familyIcon = new ImageIcon(getClass().getResource("/garrovo/images/family.gif"));
    
	/**
	 * The icon to use for leaf node types
	 */
	private ImageIcon productIcon = new ImageIcon(getClass().getResource("/garrovo/images/product.gif"));
    
	/**
	 * The list of listeners that have requested to be notified of a
	 * node type change (so that whatever label they're working on
	 * can be updated)
	 */
	private Vector changeListeners = null;
    
	/**
	 * Whether we need to display the node type in a tree or a list
	 */
	private boolean treeMode=true;

	//
	// Constructors
	//

	/**
	 * Create a new button without a specific node type
	 */
	public NodeTypeButton() {
		// The popup is built lazily on first show, because the window ancestor only exists once
		// the button is in a shown hierarchy.
		init();
	}

	/**
	 * Create a new button with the given NodeType
	 */
	public NodeTypeButton( NodeType nodeType ) {
		// The node type is set before init(), so no listeners exist yet and none are notified.
		setNodeType( nodeType );
		init();
	}

	private void init() {
		setHorizontalAlignment( SwingConstants.LEFT );
		// Narrow side margins keep the label close to the edges, like the text in a combo box.
		setMargin( new Insets( 0, 2, 0, 2 ) );
		addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each click toggles the popup, so a second click on the button closes it.
					if( !popupShowing ) {
						showPopup();
					} else {
						hidePopup();
					}
				}
			} );
		addAncestorListener( new AncestorListener() {
				public void ancestorAdded( AncestorEvent event ) {
				}
				public void ancestorRemoved( AncestorEvent event ) {
				}
				// When the button moves on screen, this keeps an open popup directly below it.
				public void ancestorMoved( AncestorEvent event ) {
					// Set the position of the popup
					if( popupShowing ) {
						Point windowPosition=new Point( getX(), getY()+getHeight() );
						SwingUtilities.convertPointToScreen( windowPosition, getParent() );
						popupWindow.setLocation( windowPosition );
					}
				}
			} );
	}

	/**
	 * Set the <code>NodeType</code>, causing the label to be updated accordingly.
	 * Note, we're using == because we definitely only want one NodeType for each
	 * particular node type.  If we used .equals() we might get comparisons
	 * turning out as true when they shouldn't.
	 */
	public void setNodeType( NodeType type ) {
		// Reference comparison means passing the current type again does nothing, and listeners
		// are not notified.
		if( nodeType != type ) {
			nodeType = type;
			if( nodeType != null ) {
				setText( nodeType.longName );
                
				// A type whose subtype is 0 is a family if any other entry shares its type number;
				// otherwise it gets the leaf icon.
				boolean children=false;

				if( type.subtype == 0 ) {
					// Search to see if there are children
					NodeType search;
					for( int i = 0; i < NodeManager.nodeTypes.length; ++i ) {
						search = NodeManager.nodeTypes[i];
						if( search.type == type.type && search != type ) {
							children=true;
							break;
						}
					}
				}
            
				if( children ) {
					setIcon( familyIcon );
				} else {
					setIcon( productIcon );
				}
			} else {
				// A single space instead of an empty string keeps the button's preferred height
				// the same as when it has text.
				setText( " " );
				setIcon( null );
			}
        
			// Tell the listeners that we've changed node type
			if( changeListeners != null )
				for( int i=0; i<changeListeners.size(); ++i ) {
					((Runnable)changeListeners.get(i)).run();
				}
		}
	}

	/**
	 * Set the <code>NodeType</code> by long name.
	 */
	public void setNodeType( String longname ) {
		// A null name clears the type but does not return. The lookup loop then runs and matches
		// nothing, because equals(null) is false for every name.
		if( longname == null ) {
			setNodeType( (NodeType)null );
		}
        
		NodeType nodeTypes[] = NodeManager.nodeTypes;
		for( int i = 0; i < nodeTypes.length; ++i ) {
			// Only the first entry with this long name is used. An unknown name leaves the current
			// type unchanged.
			if( nodeTypes[i].longName.equals( longname ) ) {
				setNodeType( nodeTypes[i] );
				break;
			}
		}
	}

	/**
	 * Get the NodeType that is selected in the drop-down box.
	 */
	public NodeType getNodeType() {
		return nodeType;
	}

	/**
	 * Add a listener that will be notified of a change in the node type.
	 * The listener will just have their <code>run()</code> method called.
	 */
	public void addChangeListener( Runnable r ) {
		// The listener vector is created on first use, so a button without listeners keeps it
		// null.
		if( changeListeners == null )
			changeListeners = new Vector();
		changeListeners.add( r );
	}
    
	//
	// Handle the popup
	//

	/**
	 * Show the popup, selecting the current node type
	 */
	private void showPopup() {
		// The window is kept after hidePopup disposes it, so showing it again reuses the same
		// chooser and scroll pane.
		if( popupWindow == null ) {
			popupWindow = buildPopup();
		}
		// Resizing happens before positioning, so the width clipped to the screen edge matches
		// where the popup will be placed.
		resizePopup();

		// Chooser component
		NodeTypeChooserComponent comp = (NodeTypeChooserComponent)scrollPane.getViewport().getView();

		// Select the current node type
		comp.setNodeType( nodeType );

		// Make the tree pop up with the scroll bars far left
		scrollPane.getHorizontalScrollBar().setValue( 0 );

		// Set the position of the popup
		Point windowPosition=new Point( getX(), getY()+getHeight() );
		SwingUtilities.convertPointToScreen( windowPosition, getParent() );
		popupWindow.setLocation( windowPosition );

		// Show the shell
		popupWindow.show();
		// The flag is set before the focus request, so the focus-lost handler and the toggle see
		// the popup as open.
		popupShowing = true;

		// Let the component know it's time to focus on it
		comp.grabFocus();
	}

	/**
	 * Public entry point for showing the popup
	 */
	public void showPpup() {

		if( popupWindow == null ) {
			popupWindow = buildPopup();
		}
		resizePopup();

		// Chooser component
		NodeTypeChooserComponent comp = (NodeTypeChooserComponent)scrollPane.getViewport().getView();

		// Select the current node type
		comp.setNodeType( nodeType );

		// Make the tree pop up with the scroll bars far left
		scrollPane.getHorizontalScrollBar().setValue( 0 );

		// Set the position of the popup
		Point windowPosition=new Point( getX(), getY()+getHeight() );
		SwingUtilities.convertPointToScreen( windowPosition, getParent() );
		popupWindow.setLocation( windowPosition );

		// Show the shell
		popupWindow.show();
		popupShowing = true;

		// Let the component know it's time to focus on it
		comp.grabFocus();
	}
	/**
	 * Hide the popup
	 */
	public void hidePopup() {
		// dispose() frees the native window, but popupWindow stays non-null for later reuse.
		if( popupWindow != null ) {
			popupWindow.hide();
			popupWindow.dispose();
		}
		// The flag is cleared even when no popup was ever built, so the next click always tries to
		// show it.
		popupShowing = false;
	}

	/**
	 * Sort out the popup's size
	 */
	private void resizePopup() {
		// This is called before the popup is assigned, from buildPopup() and from the resize
		// listeners. In that case it returns without changing anything.
		if( popupWindow == null )
			return;

		int width;
		// Find the position of the popup
		Point windowPosition=new Point( thisbutton.getX(),
										thisbutton.getY()+thisbutton.getHeight() );
		SwingUtilities.convertPointToScreen( windowPosition, thisbutton.getParent() );

		// Width is the sum of: preferred width of the view +
		//                      scrollbar width + 5 pixels
		width=scrollPane.getViewport().getView().getPreferredSize().width+
			scrollPane.getVerticalScrollBar().getWidth()+5;

		// The popup is never narrower than the button itself.
		if( width < getWidth() )
			width = getWidth();

		// The popup is clipped at the right screen edge. For example, with a 1024-pixel screen, x
		// = 900 and a preferred width of 300, the width becomes 124.
		if( windowPosition.x+width > Toolkit.getDefaultToolkit().getScreenSize().width ) {
			// If too far to the right, clip-off part of the virtual width
			width = Toolkit.getDefaultToolkit().getScreenSize().width - windowPosition.x;
		}
		// A negative width can only happen if the button lies right of the screen edge. Then a
		// fixed 100 pixels is used.
		if( width < 0 )
			width = 100;

		// Leaving early when the width is unchanged stops the tree's componentResized events from
		// calling pack() over and over.
		if( width == popupWindow.getWidth() )
			return;

		// The height is always 200 pixels. Only the width follows the content.
		scrollPane.setPreferredSize( new Dimension( width, 200 ) );
		popupWindow.setSize( width, 200 );
		popupWindow.pack();
	}

	/**
	 * Build the popup window.  It will not position it.
	 */
	private JWindow buildPopup() {
		// The popup is owned by the button's top-level window, so it stays with that window.
		JWindow window = new JWindow( ancestorWindow=SwingUtilities.getWindowAncestor( this ) );
		window.setName( "NodeTypeButton popup window" );
		JPanel panel;

		panel=new JPanel();

		scrollPane = new JScrollPane();

		// Arrange a panel for the scrollpane and the other component (list or tree)
		panel.setLayout( new BorderLayout() );

		if( treeMode ) {
			// Put a tree into the scroll pane
			tree = new NodeTypeTree();
			scrollPane.setViewportView( tree );
	
			// Resize the popup when the tree is resized
			tree.addComponentListener( new ComponentAdapter() {
					public void componentResized( ComponentEvent e ) {
						resizePopup();
					}
				} );

			// Listen for focus-lost to remove the popup
			tree.addFocusListener( new FocusListener() {
					public void focusGained( FocusEvent e ) {}
					public void focusLost( FocusEvent e ) {
						// Focus moving to the button is ignored here, so the button's own click
						// handler does the closing instead of closing twice.
						if( e.getOppositeComponent() != thisbutton ) {
							hidePopup();
						}
					}
				} );
	
			// Catch a click on a node
			tree.addMouseListener( new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						TreePath path=tree.getPathForLocation(e.getX(), e.getY());
						if(path!=null) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
							// A node is only chosen when the click lands on the selected node, so
							// clicks on expand handles do nothing.
							if(node!=null && node==tree.getLastSelectedPathComponent()) {
								try {
									// Category nodes hold a NodeTypeCategory, so the cast fails.
									// The exception is swallowed, and the popup stays open.
									setNodeType((NodeType)node.getUserObject());
									hidePopup();
								} catch( ClassCastException exc ) {
								}
							}
						}
					}
				} );
		} else {
			// Put a list into the scroll pane
			list = new NodeTypeList();
			scrollPane.setViewportView( list );
	
			// Resize the popup when the list is resized
			list.addComponentListener( new ComponentAdapter() {
					public void componentResized( ComponentEvent e ) {
						resizePopup();
					}
				} );

			// Listen for focus-lost to remove the popup
			list.addFocusListener( new FocusListener() {
					public void focusGained( FocusEvent e ) {}
					public void focusLost( FocusEvent e ) {
						if( e.getOppositeComponent() != thisbutton ) {
							hidePopup();
						}
					}
				} );
	
			// Catch a click on an entry
			list.addMouseListener( new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						try {
							// If the click was on no entry, the selected value may be null, and
							// the type is then cleared.
							setNodeType((NodeType)list.getSelectedValue());
							hidePopup();
						} catch( ClassCastException exc ) {
						}
					}
				} );
		}

		// Finish arranging panel
		panel.add( scrollPane, BorderLayout.CENTER );
		window.setContentPane( panel );

		// Size the window
		resizePopup();

		// Ensure that the popup's size and position are correct
		addComponentListener(new ComponentAdapter() {
				// Each call to buildPopup() adds another listener to the button. The listener
				// moves and resizes whichever popupWindow is current.
				public void componentResized(ComponentEvent e) {
					if( popupWindow == null )
						return;
					// Set the position of the popup
					Point windowPosition=new Point( thisbutton.getX(),
													thisbutton.getY()+thisbutton.getHeight() );
					SwingUtilities.convertPointToScreen( windowPosition,
														 thisbutton.getParent() );
					popupWindow.setLocation( windowPosition );
					resizePopup();
				}
			} );
    
		return window;
	}

	//
	// Change display mode
	//

	/**
	 * Set whether we display NodeType in a tree or list using a boolean
	 *
	 * @param b Set this to <code>true</code> to use a class hierarchy tree,
	 *          or <code>false</code> to use a list sorted by name only
	 */
	public void setTreeMode( boolean b ) {
		if( treeMode == b )
			return;
		treeMode = b;
		// The showing state is saved first because hidePopup() clears popupShowing.
		boolean showing = popupShowing;
		if( showing ) {
			hidePopup();
		}
		// The popup is dropped here and rebuilt on the next show, so it uses the new tree or
		// list.
		popupWindow = null;
		if( showing ) {
			showPopup();
		}
	}

}
