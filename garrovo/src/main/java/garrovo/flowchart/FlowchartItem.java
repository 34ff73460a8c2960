package garrovo.flowchart;

import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.MainOptions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FlowchartItem {

    // - Instance Fields -
    // ------------------------------------------------------------------------

	/** The type of item */
    public int type;
    


    /** The item's position and size on the draw panel */
    public Rectangle rect;

    /** Set to true if this item has been selected */
    public boolean selected = false;

    /** Temporary variables for remembering start position while dragging this item */
    public int lastx, lasty;

    /** Set to true for dispensed items */
    public boolean temporary = false;

    /** A little tool to help the system remember whether this item is visited during certain graphical calculations */
    public boolean visited = false;

    /** Incoming connections */
    private Vector<FlowchartConnector> inConnectors = new Vector<FlowchartConnector>();

    /** Outgoing connections */
    private Vector<FlowchartConnector> outConnectors = new Vector<FlowchartConnector>();

    /** User interface components for this item */
    private JButton button = null;
    private JTextPane descriptionTextPane = null;

    /** A text area used to help calculate size of the description */
    private JTextArea tmpTextArea = null;

    
    
    
    
    
    // - Static Fields -
    // ------------------------------------------------------------------------

    /** Flowchart item types */
    public static final int FLOWCHART_GOTO       = 0;
    public static final int FLOWCHART_DECISION   = 1;
    public static final int FLOWCHART_START      = 2;
    public static final int FLOWCHART_TERM       = 3;
    public static final int FLOWCHART_ACTION     = 4;
    
    public static final int ACTION_NONE = 0;
    public static final int ACTION_COMMANDS = 1;
    public static final int ACTION_CLISCRIPT = 2;
    
    

    // - Automatic Fields -
    // ------------------------------------------------------------------------

    /** Unique id within flowchart */
    public int id;

    /** Action type of this item (only relevant for action items) */
    public int actionType = ACTION_NONE;
    
    /** Title text shown on this item's button */
    public String shortLabel = null;
    
    /** Action to run on this item (only relevant for action items) */
    public String commands = null;
    
    /** Name of linked flowchart file */
    public String linkedChart = null;
    
    /** The width, height, and descent of shortLabel as rendered in the short label button */
    public int shortLabelWidth = -1, shortLabelHeight = -1;
    public float shortLabelDescent = -1;
    
    /** The width, height, and descent of description as rendered in the text pane */
    public int descriptionWidth = -1, descriptionHeight = -1;
    public int descriptionDescent = -1;
    
    /** The position of the description relative to the item on graph */
    public int descriptionOffsetX = 0, descriptionOffsetY = 0;
    
    /** Reference to parent frame and draw panel */
    private MainFrame mainFrame = null;
    private FlowchartDrawPanel drawPanel = null;
    private FlowchartFrame flowchartFrame = null;

    /** If connecting an item to this item, one of these will be non-null until it is attached after drag ends */
    public FlowchartConnector attachToConnector = null;
    public int attachToAnchor = FlowchartConnector.ANCHOR_NONE;
    public int attachFromAnchor = FlowchartConnector.ANCHOR_NONE;
    
    /** Sizes for the different types of items */
    private final Dimension[] sizes = { new Dimension(59,57),
                                        new Dimension(90,56),
                                        new Dimension(50,40),
                                        new Dimension(51,34), 
                                        new Dimension(70,45) };

    



    // - Constructors -
    // ------------------------------------------------------------------------

    /**
     * Creates an item without type or position.
     * 
     * @param dp  FlowchartDrawPanel which owns this item
     */
    public FlowchartItem(FlowchartDrawPanel dp) {
        drawPanel = dp;
        
        
        // Create the item
        rect = new Rectangle();
        
        
        // Create a text area used to help calculate descriptionTextPane's size
        tmpTextArea = new JTextArea();
        
        
        // Create the description
        descriptionTextPane = new JTextPane() {
            // The pane ignores the size it is asked for and sizes itself to fit its text, measured
            // with tmpTextArea, plus 16 pixels of slack. So every setSize call here, whatever its
            // argument, refits the pane to the current text.
            public void setSize(Dimension d) {
                // Calculate the minimum size the text pane would need to be to show all text
                tmpTextArea.setText(getText());
                d = tmpTextArea.getPreferredSize();
                super.setSize(d.width+16, d.height);
            }
            // Returning false stops the pane from wrapping text to a viewport width, so long lines
            // widen the pane instead of breaking.
            public boolean getScrollableTracksViewportWidth() {
                return false;
            }
        };
        // The 32 passed here is discarded by the overridden setSize. The call only fits the pane
        // to its initial empty text.
        descriptionTextPane.setSize(32, descriptionTextPane.getPreferredSize().height);
        descriptionTextPane.setOpaque(false);
        descriptionTextPane.addKeyListener(
            new KeyAdapter() {
                // Both keyPressed and keyTyped refit the pane. keyPressed fires before the new
                // character reaches the document, so it resizes to the old text, and keyTyped
                // corrects it. Keys that type nothing, such as delete, only pass through
                // keyPressed.
                public void keyPressed(KeyEvent e) { 
                    descriptionTextPane.setSize(descriptionTextPane.getPreferredSize());
                    // Only the offsets are recomputed here, not the paragraph alignment, so
                    // alignment stays as last set by decideDescriptionPosition.
                    decideDescriptionOffsets();
                    drawPanel.repaint();
                    drawPanel.setChanged();
                }
                public void keyTyped(KeyEvent e)   { 
                    descriptionTextPane.setSize(descriptionTextPane.getPreferredSize());
                    decideDescriptionOffsets();
                    drawPanel.repaint();
                    drawPanel.setChanged();
                }
            }
        );
        // The pane becomes a child of the draw panel at once, so every item, including a temporary
        // dispensed one, owns a live component there.
        drawPanel.add(descriptionTextPane);
    }
    
    
    

    /**
     * Constructor.
     * 
     * @param drawPanel  FlowchartDrawPanel which owns this item
     * @param type       The type of item to create
     * @param x          The initial x, y coordinates of this item on draw panel
     * @param y
     */
    public FlowchartItem(FlowchartDrawPanel drawPanel, int type, int x, int y) {
        this(drawPanel);
        
        
        // Set type and size of this item
        this.type = type;
        // rect is centred on (x, y) using the size table. A type outside 0..4 throws
        // ArrayIndexOutOfBoundsException here. For an action item at (100,100), rect is
        // (65,78,70,45).
        rect = new Rectangle(x-sizes[type].width/2,
                             y-sizes[type].height/2,
                             sizes[type].width,
                             sizes[type].height);
        // This runs before any connectors exist, so no direction counts as anchored and the
        // description goes on the west side, right aligned.
        decideDescriptionPosition();
        
        
        
        
        // Usually there will be a single connector leading to the next item
        switch (type) {
            // The int passed to each connector is its outgoing anchor direction. Going by the
            // comments in attachPendingConnectors, 1 is north and 4 is west. The YES branch leaves
            // from 3 and NO from 2. GOTO and TERM items get no outgoing connector.
            case FLOWCHART_DECISION:
                outConnectors.add(new FlowchartConnector(drawPanel, "YES", this, FlowchartConnector.ANCHOR_SOUTH));
                outConnectors.add(new FlowchartConnector(drawPanel, "NO", this, FlowchartConnector.ANCHOR_EAST));
                break;
            case FLOWCHART_START:
            case FLOWCHART_ACTION:
                outConnectors.add(new FlowchartConnector(drawPanel, this, FlowchartConnector.ANCHOR_SOUTH));
                break;
        }
    }
    

    
    
    /**
     * Constructor used for dispensed items.  The item is created off screen,
     * temporary and selected.
     *
     * @param drawPanel  FlowchartDrawPanel which owns this item
     * @param type       The type of item to create
     */
    public FlowchartItem(FlowchartDrawPanel drawPanel, int type) {
        // Centring on (-100,-100) keeps the new item off the visible panel until it is dragged.
        this(drawPanel, type, -100,-100);
        temporary = true;
        selected = true;
        // lastx/lasty hold the top-left of the item centred on (0,0). A drag offset added to them
        // then puts the item's centre at the pointer.
        lastx = -sizes[type].width/2;
        lasty = -sizes[type].height/2;
    }
    
    
    
    
    
    // - Basic Methods -
    // ------------------------------------------------------------------------

    /**
     * Makes this item a different type.
     * 
     * @param type  The new type
     */
    public void setType(int type) {
        this.type = type;
        // Only the size changes. rect.x and rect.y keep the old top-left, so the centre shifts
        // when the new type is a different size.
        rect.width = sizes[type].width; rect.height = sizes[type].height;
        decideDescriptionPosition();
    }
    

    
    /**
     * Sets the x coordinate where (centered) this item is on draw panel.
     * 
     * @param x
     */
    public void setX(int x) { 
        // The centre is mapped to rect.x through the size table of the current type, which matches
        // rect.width only while setType has kept the two in step.
        rect.x = x-sizes[type].width/2 ;
    }
    
    
    
    /**
     * Sets the <i>y</i> coordinate where (centered) this item is on draw panel.
     * 
     * @param y
     */
    public void setY(int y) {
        rect.y = y-sizes[type].height/2;
    }

    
    
    
    /**
     * Adds a connector to this item.
     * 
     * @param con
     */
    public void addConnector(FlowchartConnector con) {
        outConnectors.add(con);
    }
    
    
    
    
    /**
     * Adds a connector from another item to this item.
     * 
     * @param con
     */
    public void addFromConnector(FlowchartConnector con) {
        inConnectors.add(con);
    }
    
    
    
    
    /**
     * Returns the button that runs this item's action or opens its linked
     * chart.  Or null if this is a simple item.
     * 
     * @return
     */
    public JButton getButton() {
        return button;
    }
    
    
    
    
    
    
    
    // - Advanced Methods -
    // ------------------------------------------------------------------------
    
    /**
     * Sets shortLabel string displayed by button.
     * 
     * @param s
     */
    public void setShortLabel(String s) {
    	shortLabel = s;
    	
    	// Make sure the size of the label text will be recalculated
    	shortLabelHeight = -1;
    	shortLabelWidth  = -1;
    }
    
    /**
     * Gets a reference to descriptionTextPane.
     * 
     * @return
     */
    public JTextPane getdescriptionTextPane() {
        return descriptionTextPane;
    }
    
    
    
    
    /**
     * Sets this item to be editable or non-editable.
     * 
     * @param bool
     */
    public void setEditable(boolean bool) {
    	// Set item's descriptionTextPane editable
        descriptionTextPane.setEditable(bool);
        
        // Set item's connectors' descriptionTextPanes editable
        for (int i=0; i<outConnectors.size(); i++) outConnectors.get(i).setEditable(bool);
    }
    
    
    
    
    /**
     * Sets the description text.  This is simply an easy way to force descriptionTextPane to
     * recalculate its size while also forcing it to update its text before returning.
     * 
     * @param s
     */
    public void setDescription(String s) {
        // Make sure the size of the description will be recalculated
        descriptionHeight = -1;
        descriptionWidth = -1;
        
        // Set text
        descriptionTextPane.setText(s);
        
        // Resize textPane to correct size
        descriptionTextPane.setSize(descriptionTextPane.getPreferredSize());
        decideDescriptionPosition();
        descriptionTextPane.setOpaque(false);
    }
    
    
    
    
    /**
     * Decides where description should go and makes it go there.
     */
    public void decideDescriptionPosition() {
        decideDescriptionOffsets();
        
        // Align the text towards the item, on the first side without a connector
        SimpleAttributeSet a = new SimpleAttributeSet();
        // Sides are tried in the order west, north, east, and the text leans towards the item from whichever
        // free side is chosen. When all three are taken, the last branch matches the right-hand
        // side but is placed over the top, by decideDescriptionOffsets.
        if      (!isAnchored(FlowchartConnector.ANCHOR_WEST)) StyleConstants.setAlignment(a, StyleConstants.ALIGN_RIGHT  );
        else if (!isAnchored(FlowchartConnector.ANCHOR_NORTH)) StyleConstants.setAlignment(a, StyleConstants.ALIGN_CENTER );
        else if (!isAnchored(FlowchartConnector.ANCHOR_EAST)) StyleConstants.setAlignment(a, StyleConstants.ALIGN_LEFT   );
        else                     StyleConstants.setAlignment(a, StyleConstants.ALIGN_LEFT   );
        
        descriptionTextPane.setLocation(rect.x+descriptionOffsetX, rect.y+descriptionOffsetY);
        // Paragraph attributes only reach the selected paragraphs. The whole text is selected,
        // styled, and then the selection is collapsed to the start so nothing stays highlighted.
        descriptionTextPane.selectAll();
        descriptionTextPane.setParagraphAttributes(a, false);
        descriptionTextPane.select(0,0);
    }
    
    
    
    
    /**
     * Recalculates descriptionOffsetX and descriptionOffsetY.
     */
    private void decideDescriptionOffsets() {
        if      (!isAnchored(FlowchartConnector.ANCHOR_WEST)) { 
            // West side: the pane sits 10 pixels left of the item, centred vertically. A
            // 60-pixel-wide pane yields an offset x of -70.
            descriptionOffsetX = -descriptionTextPane.getWidth()-10; 
            descriptionOffsetY = rect.height/2-descriptionTextPane.getHeight()/2;
        }
        else if (!isAnchored(FlowchartConnector.ANCHOR_NORTH)) { 
            descriptionOffsetX = rect.width/2-descriptionTextPane.getWidth()/2;   
            // North side: the pane is centred horizontally, 5 pixels above the item.
            descriptionOffsetY = -descriptionTextPane.getHeight()-5; 
        }
        else if (!isAnchored(FlowchartConnector.ANCHOR_EAST)) { 
            descriptionOffsetX = rect.width+10;
            descriptionOffsetY = rect.height/2-descriptionTextPane.getHeight()/2;
        }
        else { 
            // Fallback when sides 4, 1 and 2 are all taken: the pane goes above the item, starting
            // 10 pixels right of its centre.
            descriptionOffsetX = rect.width/2+10; 
            descriptionOffsetY = -descriptionTextPane.getHeight()-5;
        }
        // The offsets are kept relative to rect, so later paints and moves re-derive the absolute
        // location from rect plus offset.
        descriptionTextPane.setLocation(rect.x+descriptionOffsetX, rect.y+descriptionOffsetY);
    }
    
    
    
    
    /**
     * Returns <code>true</code> if there is already a connector which is anchored
     * <code>direction</code>.
     * 
     * @param direction
     * @return
     */
    private boolean isAnchored(int direction) {
        // Incoming connectors are tested on their arrival anchor and outgoing ones on their
        // departure anchor, since both occupy a side of this item.
        for (int i=0; i<inConnectors.size(); i++)
            if (inConnectors.get(i).toAnchor==direction)
                return true;
        for (int i=0; i<outConnectors.size(); i++)
            if (outConnectors.get(i).fromAnchor==direction)
                return true;
        return false;
    }
    
    
    
    
    /**
     * Set the command to be issued for an action button.
     * 
     * @param s
     */
    public void setCommands(String s) {
    	commands = s;
    }
    
    
    
    /**
     * Removes the chart link from this item.  Removes any buttons accordingly.
     */
    public void removeChartLink() {
    	if (linkedChart != null) {
    		linkedChart = null;
    		// The button is dropped only while a link exists. On an action item with no link, the
    		// action button is kept.
    		button = null;
    	}
    }
    
    
    
    /**
     * Sets the linked chart name and creates/adjusts associated button.
     * 
     * @param filename
     * @param parentFrame
     */
    public void setLinkedChart(String filename, FlowchartFrame parentFrame) {
        // Save reference to chart name and frame for use in openLinkedChart method later
    	linkedChart = filename;
    	flowchartFrame = parentFrame;
        
        
        // Create button for opening the sub chart
    	button = new JButton();
        button.setMargin(new java.awt.Insets(0,10,0,10));
        button.setBorder(new CompoundBorder(new LineBorder(Color.black), new EmptyBorder(0,2,0,2)));
        button.setIcon(FlowchartDrawPanel.playImage);
    	button.setIconTextGap(0);
        button.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) { 
                	openLinkedChart(); 
                }
            }
        );
        button.addMouseListener(
            new java.awt.event.MouseAdapter() {
                public void mousePressed(MouseEvent e) { 
                    // Ensure parent frame knows this item was selected
                    flowchartFrame.selectItem(getThis());
                }
            }
        );
        
        
        // Set the text of the button
        if (shortLabel != null && shortLabel.trim().length() != 0)
        	button.setText(shortLabel);
        else
        	button.setText(null);
        // The button size is fixed from its text now. Calling setShortLabel afterwards does not
        // change the button's text or size.
        button.setSize(button.getPreferredSize());
        
        
    	// Make sure link is valid
        File f = getLinkedFile();
    	// A red background marks a link whose file is missing when the link is set. It is not
    	// rechecked when the file appears or vanishes later.
    	if (f == null || !f.exists())
    		button.setBackground(Color.RED);
    	else
    		button.setBackground(UIManager.getColor("Button.background"));
    }
    
    
    
    
    /**
     * Opens the linked chart and its branch in the tree.
     */
    public void openLinkedChart() {
        if (linkedChart != null && flowchartFrame != null) {
        	File f = getLinkedFile();
        	// f is not null here because linkedChart was checked above. Existence is tested again
        	// at click time, since the file may have changed since setLinkedChart.
        	if (!f.exists()) {
        		JOptionPane.showMessageDialog(flowchartFrame, "Linked flowhart file not found:\n"+linkedChart, "File Not Found", JOptionPane.ERROR_MESSAGE);
                return;
        	}
        	// The tree branch is opened before the chart itself.
        	flowchartFrame.openTreeBranch(f); 
        	flowchartFrame.open(f, true); 
        }
    }
    
    
    
    
    private File getLinkedFile() {
    	if (linkedChart == null) return null;
		File f = new File(linkedChart);
        // Relative names resolve against the configured chart folder, not the working directory.
        // "sub/a.fc" becomes chartFolder/sub/a.fc.
        if (f.isAbsolute()) return f;
        return new File(MainOptions.getChartFolder(), linkedChart);
    }
    
    
    
    
    
    /**
     * Sets the action type and creates/adjusts associated button.
     * 
     * @param actionType
     * @param parentFrame
     */
    public void setAction(int actionType, FlowchartFrame parentFrame) {
    	this.actionType = actionType;
    	// GOTO items never get an action button, but actionType is still stored and saved for
    	// them.
    	if (type != FLOWCHART_GOTO) {
    		if (actionType != ACTION_NONE) {
    	        // Save reference to parent frames for use in runAction method later
    			flowchartFrame = parentFrame;
    			// mainFrame is only assigned here, so runAction relies on setAction having been
    			// called with an action type other than ACTION_NONE.
    			mainFrame = flowchartFrame.mainFrame;
    	        
    	        
    	        // Create button for running the action
    	        button = new JButton();
    	        button.setMargin(new java.awt.Insets(0,10,0,10));
    	        button.setBorder(new CompoundBorder(new LineBorder(Color.black), new EmptyBorder(0,2,0,2)));
    	        button.setIcon(FlowchartDrawPanel.runImage);
    	    	button.setIconTextGap(5);
    	        button.addActionListener(
    	            new java.awt.event.ActionListener() {
    	                public void actionPerformed(java.awt.event.ActionEvent e) { 
    	                    runAction();
    	                }
    	            }
    	        );
    	        button.addMouseListener(
    	            new java.awt.event.MouseAdapter() {
    	                public void mousePressed(MouseEvent e) { 
    	                    // Ensure parent frame knows this item was selected
    	                    flowchartFrame.selectItem(getThis());
    	                }
    	            }
    	        );
    	        
    	        
    	        // Set the text of the button

    	        if (shortLabel != null && shortLabel.trim().length() != 0)
    	        	button.setText(shortLabel);
    	        else
    	        	button.setText(null);
    	        button.setSize(button.getPreferredSize());
    		}
    		else {
    			// Choosing ACTION_NONE discards any button, including one created for a linked
    			// chart.
    			button = null;
    		}
    	}
    }
    
    
    
    
    
    public void runAction() {
    	if (type != FLOWCHART_GOTO) {        	
    		// Calculate flowchartname
        	String flowchartname;
        	if (drawPanel.parentFrame.file != null) {
        		flowchartname = drawPanel.parentFrame.file.getAbsolutePath();
                String chartfolder = MainOptions.getChartFolder().getAbsolutePath();
                // The chart folder prefix is removed so the banner shows a relative name. A chart
                // at chartFolder/x/y.fc shows "x/y.fc". This is a plain string prefix test, so a
                // sibling folder whose name starts with the same text is also trimmed.
                if (flowchartname.startsWith(chartfolder)) {
                    flowchartname = flowchartname.substring(chartfolder.length());
                    if (flowchartname.startsWith(File.separator)) flowchartname = flowchartname.substring(1);
                }
        	} else {
        		flowchartname = "(No name)";
        	}
    		
            // Ask the user to confirm running the action
            Controller c = mainFrame.controller;
            FlowchartActionConfirmDialog facd = new FlowchartActionConfirmDialog(drawPanel.parentFrame, this);
            // The dialog must block until closed, since its result is read on the next line.
            facd.show();
            if (facd.wasCanceled()) return;
            
            // Issue the commands
            switch (actionType) {
            	case ACTION_COMMANDS:
            		// The CLI gets focus before the snippet is issued, so the output is shown
            		// where the user will look.
            		c.cli.grabFocus();
		            // The user's commands are placed between echo banners, each on its own line,
		            // so the output can be matched to this chart.
		            c.issueCliscriptSnippet("echo\n" +
				            				"echo **********************************************************************\n" +
				            				"echo ******** START of actions run by flowchart "+flowchartname+"\n" +
				            				"echo **********************************************************************\n" +
				            				commands+"\n" +
				            				"echo\n" +
				            				"echo **********************************************************************\n" +
				            				"echo ******** END of actions run by flowchart "+flowchartname+"\n" +
				            				"echo **********************************************************************\n");
		            break;
            	case ACTION_CLISCRIPT:
            		c.cli.grabFocus();
		            // The same banners written as cliscript println calls. flowchartname is put
		            // inside string literals unescaped.
		            c.issueCliscriptSnippet("println();\n" +
								            "println(\"**********************************************************************\");\n" +
								            "println(\"**********************************************************************\");\n" +
								            "println(\"******** START of actions run by flowchart "+flowchartname+"\");\n" +
		            						commands+"\n"+
							                "println();\n" +
							                "println(\"**********************************************************************\");\n" +
							                "println(\"******** END of actions run by flowchart "+flowchartname+"\");\n" +
							                "println(\"**********************************************************************\");\n");
		            break;
            }
    	}
    }
    
    
    
    
    
    

    /**
     * Paints all connectors coming from this item.
     * 
     * @param g2
     */
    public void paintConnectors(Graphics2D g2) {
        for (int i=0; i<outConnectors.size(); i++)
            outConnectors.get(i).paint(g2);
    }

    
    
    
    /**
     * Paints this item's button.
     * 
     * @param g2
     */
    public void paintButton(Graphics2D g2) {
        if (button == null) return;
        // The button's location is kept in step with the item so that mouse hits line up with
        // where it is painted. It is centred on rect at its preferred size.
        button.setLocation(rect.x+rect.width/2-button.getPreferredSize().width/2,
                           rect.y+rect.height/2-button.getPreferredSize().height/2);
        // The button is painted onto a clipped, translated copy of g2, so its own coordinates
        // start at (0,0).
        button.paint(g2.create(rect.x+rect.width/2-button.getPreferredSize().width/2,
                           rect.y+rect.height/2-button.getPreferredSize().height/2,
                           button.getPreferredSize().width,
                           button.getPreferredSize().height));
    }

    
    
    /**
     * Paints this item's description.
     * 
     * @param g2
     */
    public void paintDescription(Graphics2D g2) {
        // The location is reapplied on every paint, so the pane follows rect after drags that only
        // moved rect.
        descriptionTextPane.setLocation(rect.x+descriptionOffsetX, rect.y+descriptionOffsetY);
        descriptionTextPane.paint(g2.create(rect.x+descriptionOffsetX,
                                            rect.y+descriptionOffsetY,
                                            descriptionTextPane.getWidth(),
                                            descriptionTextPane.getHeight()));

        if (descriptionTextPane.isEditable()) {
            g2.setPaint(Color.black);
            g2.setStroke(drawPanel.dot);
            // A dotted outline marks editable descriptions. The stroke is reset afterwards so
            // later drawing uses the normal line.
            g2.draw(descriptionTextPane.getBounds());
            g2.setStroke(drawPanel.line1);
        }
    }
    
    
    
    
    
    /**
     * Asks the outgoing connectors to highlight themselves as open for item,
     * stopping at the first one that does.
     *
     * @param item  The item nearby
     */
    public void highlightOpenConnectors(FlowchartItem item) {
        for (int i=0; i<outConnectors.size(); i++) {
            // Only the first connector that accepts the nearby item is highlighted, in list order,
            // so for a decision item YES wins over NO.
            if ( outConnectors.get(i).highlightOpen(item) ) break;
        }
    }
    
    
    
    




    /**
     * Highlights the outgoing connector at x, y and returns it, or null if
     * there is none.
     *
     * @param x
     * @param y
     */
    public FlowchartConnector highlightConnectorAt(int x, int y) {
        for (int i=0; i<outConnectors.size(); i++) { 
            FlowchartConnector con = outConnectors.get(i);
            if ( con.highlightAt(x, y) ) return con;
        }
        return null;
    }



    /**
     * Unhighlights all connectors on this item.
     */
    public void removeConnectorHighlights() {
        for (int i=0; i<outConnectors.size(); i++) outConnectors.get(i).removeConnectorHighlights();
    }
    
    



    /**
     * Attaches the pending connector to this item, lining up this item and the
     * connector's end point.  Returns <code>true</code> if a connector was attached.
     */
    public boolean attachPendingConnectors() {
        // Add the given connector to myself
        if (attachToConnector==null || attachToConnector.draggingStartPoint || attachToConnector.fromItem==this) return false;
        inConnectors.add(attachToConnector);
        attachToConnector.toItem = this;
        attachToConnector.toAnchor = attachToAnchor;
        
        
        // Line up this item and the connector's end point
        switch (attachToAnchor) {
        	case FlowchartConnector.ANCHOR_NORTH:
        		// With no target item recorded on the connector, this item moves so its north
        		// midpoint meets the connector's end. Otherwise the end snaps to this item. The
        		// old rect is kept so its children move by the same delta.
        		if (attachToConnector.attachToItem == null) {
        			// Since anchor is "north", we know to center this item on connector's toPoint horizontally
        			// (Do this before setting attachTo point)
                    Rectangle p = new Rectangle(rect);
        			rect.x = attachToConnector.toPoint.x - rect.width/2;
        			rect.y = attachToConnector.toPoint.y;
        			moveChildrenBy(rect.x-p.x, rect.y-p.y);
        		} else {
        			attachToConnector.toPoint.x = rect.x + rect.width/2;
        			attachToConnector.toPoint.y = rect.y;
        		}
        		break;
        	case FlowchartConnector.ANCHOR_WEST:
        		// Same as the north case, but the item's west midpoint lines up with the end
        		// point.
        		if (attachToConnector.attachToItem == null) {
        			// Since anchor is "west", we know to center this item on connector's toPoint vertically
        			// (Do this before setting attachTo point)
                    Rectangle p = new Rectangle(rect);
        			rect.x = attachToConnector.toPoint.x;
        			rect.y = attachToConnector.toPoint.y - rect.height/2;
        			moveChildrenBy(rect.x-p.x, rect.y-p.y);
        		} else {
        			attachToConnector.toPoint.x = rect.x;
        			attachToConnector.toPoint.y = rect.y + rect.height/2;
        		}
        		break;
        }
        
        
        // Now updating position might screw up description's position
        attachToConnector = null;
        decideDescriptionPosition();
        return true;
    }


    



    /**
     * Snaps this item to vertical and, or, horizontal alignment with parent item if
     * and only if item has exactly one input connection to a parent item and item's
     * center coordinate is within a certain distance of parent item's center coordinate
     * along either the x, y, or both axes.
     * 
     * Returns <code>true</code> if any changes were made.
     */
    public boolean snapToParent() {
        // =======================================
        // Make sure there is exactly one input connection
        // =======================================
        boolean changed = false;
        // Snapping only happens with exactly one parent. With zero or several parents there is no
        // single centre to align to.
        if (inConnectors.size()==1) {
            FlowchartConnector con = inConnectors.get(0);
            int newx = rect.x, newy = rect.y;
            
            
            // =======================================
            // Make sure item is close enough to vertical position of parent so that we can
            // attach them to each other exactly vertically if they aren't already.
            // =======================================
            if (Math.abs((rect.x+rect.width/2) - con.fromItem.rect.x - con.fromItem.rect.width/2) < 10) {
                newx = con.fromItem.rect.x + con.fromItem.rect.width/2 - rect.width/2;
                changed = true;
            }
            
            
            // =======================================
            // Make sure item is close enough to horizontal position of parent so that we can
            // attach them to each other exactly horizontally if they aren't already.
            // =======================================
            if (Math.abs((rect.y+rect.height/2) - con.fromItem.rect.y - con.fromItem.rect.height/2) < 10) {
                newy = con.fromItem.rect.y + con.fromItem.rect.height/2 - rect.height/2;
                changed = true;
            }
            
            
            // =======================================
            // Finally, make all desired changes
            // =======================================
            if (changed) {
                // Children are moved by the delta before rect changes, since the delta is measured
                // from the current rect.
                moveChildrenBy(newx-rect.x, newy-rect.y);
                rect.move(newx, newy);
            }
        }
        return changed;
    }






    /**
     * Any children of this item are placed at position dx,dy from their
     * remembered start position (lastx, lasty), and then they move their own
     * children accordingly.  Children with more than one incoming connection
     * are left where they are.
     * 
     * @param dx
     * @param dy
     */
    public void dragChildrenTo(int dx, int dy) {
        dragChildrenTo(dx, dy, this);
    }
    private void dragChildrenTo(int dx, int dy, FlowchartItem origin) {
        for (int i=0; i<outConnectors.size(); i++) {
            FlowchartItem item = outConnectors.get(i).toItem;
            // Items with several parents stay put, so dragging one parent does not pull a shared
            // child away from the others. Cycles made only of single-parent items stop when they
            // lead back to the item where the drag began.
            if (item != null && item != origin && !item.isManyToOne()) {
                item.rect.setLocation(item.lastx+dx, item.lasty+dy);
                item.dragChildrenTo(dx,dy,origin);
            }
        }
    }
    
    
    


    /**
     * Moves all children of this item dx,dy from their current positions.
     * 
     * @param dx
     * @param dy
     */
    public void moveChildrenBy(int dx, int dy) {
        moveChildrenBy(dx, dy, this);
    }
    private void moveChildrenBy(int dx, int dy, FlowchartItem origin) {
        for (int i=0; i<outConnectors.size(); i++) {
            FlowchartItem item = outConnectors.get(i).toItem;
            if (item != null && item != origin && !item.isManyToOne()) {
                item.rect.setLocation(item.rect.x+dx, item.rect.y+dy);
                item.moveChildrenBy(dx,dy,origin);
            }
        }
    }
    
    




    /**
     * Returns <code>true</code> if this item has more than one incoming connection.
     * Such items should not be moved along with their parents.
     * 
     * @return
     */
    public boolean isManyToOne() {
        return (inConnectors.size()>1);
    }
    
    
    

    /**
     * Removes all connections between this item and item.
     * Returns <code>true</code> if any were removed.
     * 
     * @param item
     * @return
     */
    public boolean detach(FlowchartItem item) {
        boolean detached = false;
        for (int i=0; i<inConnectors.size(); i++) {
            if ( inConnectors.get(i).fromItem == item ) {
                // The index is stepped back so that the element shifted into slot i is not
                // skipped.
                inConnectors.remove(i);
                i--;
                detached = true;
            }
        }
        for (int i=0; i<outConnectors.size(); i++) {
            if ( outConnectors.get(i).toItem == item ) {
                outConnectors.get(i).toItem = null;
                detached = true;
            }
        }
        if (detached) decideDescriptionPosition();
        return detached;
    }
    
    
    


    
    
    /**
     * Removes con from the incoming connectors of this item.
     * Returns <code>true</code> if it was removed.
     * 
     * @param con
     * @return
     */
    public boolean detachIncoming(FlowchartConnector con) {
        if (inConnectors.remove(con)) {
            decideDescriptionPosition();
            return true;
        }
        return false;
    }
    
    

    

    /**
     * Returns bounds of a rectangle guaranteed to include this item, its
     * description and all of its outgoing connectors.  Useful because item's
     * rect is not guaranteed to include all of the connectors.
     * 
     * OPTIONS
     * includeConnectors : whether to include connectors in rect
     * 
     * @return
     */
    public Rectangle getBounds() {
        return getBounds(true);
    }
    public Rectangle getBounds(boolean includeConnectors) {
        int minx = rect.x, miny = rect.y, maxx = rect.x+rect.width, maxy = rect.y+rect.height;
        // Blank descriptions are left out of the bounds even though the pane still exists.
        if (descriptionTextPane.getText().trim().length() > 0) {
            if (descriptionTextPane.getX() < minx) { minx = descriptionTextPane.getX();}
            if (descriptionTextPane.getY() < miny) { miny = descriptionTextPane.getY();}
            if (descriptionTextPane.getX()+descriptionTextPane.getWidth()  > maxx) { maxx = descriptionTextPane.getX() + descriptionTextPane.getWidth();  }
            if (descriptionTextPane.getY()+descriptionTextPane.getHeight() > maxy) { maxy = descriptionTextPane.getY() + descriptionTextPane.getHeight(); }
        }
        
        if (includeConnectors) {
            for (int i=0; i<outConnectors.size(); i++) {
                FlowchartConnector con = (outConnectors.get(i));
                // Only each connector's end point is counted, not its full path, so a bent line
                // may reach outside the returned box.
                if (con.toPoint.x < minx) { minx = con.toPoint.x; }
                if (con.toPoint.y < miny) { miny = con.toPoint.y; }
                if (con.toPoint.x > maxx) { maxx = con.toPoint.x; }
                if (con.toPoint.y > maxy) { maxy = con.toPoint.y; }
            }
        }
        return new Rectangle(minx,miny,maxx-minx,maxy-miny);
    }
    
    
    
    
    
    
    /**
     * Writes out this item in easy to read xml.
     * 
     * @param out
     */
    public void save(PrintStream out) {
        try {
            out.print("   <item");
            
            out.print(" id=\"" + id + "\"");
            // URL encoding keeps quotes and markup out of attribute values. A null shortLabel
            // is written as an empty value, since URLEncoder does not accept null.
            out.print(" shortlabel=\"" + URLEncoder.encode(shortLabel == null ? "" : shortLabel, "UTF-8") + "\"");
            out.print(" description=\"" + URLEncoder.encode(descriptionTextPane.getText(), "UTF-8") + "\"");
            out.print(" type=\"" + type + "\"");
            // The centre is saved, not the top-left, which matches the centred (x, y) taken by the
            // constructor.
            out.print(" x=\"" + (rect.x+rect.width/2) + "\"");
            out.print(" y=\"" + (rect.y+rect.height/2) + "\"");
            if (actionType != ACTION_NONE) {
            	out.print(" actiontype=\"" + actionType + "\"");
            	if (commands != null) out.print(" commands=\"" + URLEncoder.encode(commands, "UTF-8") + "\"");
            }
            if (linkedChart != null)
                out.print(" linkedchart=\"" + URLEncoder.encode(linkedChart, "UTF-8") + "\"");
            
            
            // If this item has no connectors, this tag ends here, otherwise wait until all connectors are listed before ending tag
            if (outConnectors.size() == 0) {
                out.println("/>");
            } else {
                out.println(">");
                for (int i=0; i<outConnectors.size(); i++)  outConnectors.get(i).save(out);
                out.println("   </item>");
            }
        } catch (UnsupportedEncodingException e) {
        }
    }
    
    
    
    
    
    /**
     * Returns the item across the connector on side direction, checking outgoing connectors before
     * incoming ones. Returns null when nothing is there, or when the matching outgoing connector
     * has no target.
     */
    public FlowchartItem getConnectedItem(int direction) {
    	for (int i=0; i<outConnectors.size(); i++) {
    		FlowchartConnector con = outConnectors.get(i);
    		if (con.fromAnchor == direction) return con.toItem;
    	}
    	for (int i=0; i<inConnectors.size(); i++) {
    		FlowchartConnector con = inConnectors.get(i);
    		if (con.toAnchor == direction) return con.fromItem;
    	}
    	return null;
    }
    
    
    
    
    
    public void fireButtonAction() {
    	if (button != null) {
    		// Items without a button do nothing, even when they have an action or a link.
    		if (type != FLOWCHART_GOTO)
    			runAction();
    		else
    			openLinkedChart();
    	}
    }
    
    
    
    
    /**
     * Gives the anonymous listeners a reference to this item, where a bare this would mean the
     * listener itself.
     */
    private FlowchartItem getThis() {
        return this;
    }


}
