package garrovo.map;

import garrovo.AddressBook;
import garrovo.AddressBookMultinodeException;
import garrovo.MainFrame;
import garrovo.node.NodeInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
* MapPanel class
*	A class to actually handle all the drawing
*/
public class MapPanel extends JPanel
{
	// Map data
	public MapInfo mapInfo = null;
	Vector mapNodes = null;
	Vector mapLinks = null;
	Vector mapAnnotations = null;

	// data for new links in progress
	MapNode newlink_from = null;

	// keep track of our mode
	int mode = 0;

	// Zoom
	double scale = 1.;
	
	// Drag selection box
	int selectBoxStartX, selectBoxStartY;
	int selectBoxEndX, selectBoxEndY;
	float dx,dy,length;

	// Fonts and drawtools
	private Font nodeFont = new Font("Dialog",Font.BOLD,16);
	private Font linkFont = new Font("Dialog",Font.PLAIN,12);
	private Vector visibleNodes = new Vector();
	private Vector editsInProgress = new Vector();
	private BasicStroke stroke1 = new BasicStroke(1.0f), stroke2 = new BasicStroke(2.0f);
	private BasicStroke stroke25 = new BasicStroke(2.5f), stroke3 = new BasicStroke(3.0f);

	// For addLink mode
	int newlink_x, newlink_y;

	// Cursor
	Cursor handCursor;

	// Reference to parent window
	MainFrame mainFrame;

	// Associated data
	public AddressBook currentBook = null;

	// Options
	boolean hideSitesWithNoLinks = false;
	
	// Other variables
	Rectangle mapBounds = new Rectangle(0,0,0,0);	

	private JScrollPane scrollPane;
	private JPanel drawPanel;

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
		startAddRemove();

		for (i=0; i<vislen; i++) {
			NodeInfo n = (NodeInfo)visibleNodes.get(i);
			found = false;
			
			// Only the first maplen-removedNodes entries are searched. Nodes appended during this
			// loop sit past that bound, so two visible entries with the same name can each add a
			// node.
			for (j=0; j<(maplen-removedNodes) && found==false; j++) {
				if (((MapNode)mapNodes.get(j)).name.compareToIgnoreCase(n.name)==0)
					found=true;
			}
			if (!found) {				
				// If not found, add node
				MapNode newNode = new MapNode(n.name, n.nodeType, n.nodeSubType, 100+mapInfo.nodesAdded*40, 100+(mapInfo.nodesAdded%6)*40, 
										getNodeIcon(n.nodeType, n.nodeSubType).getWidth(mainFrame), 
										getNodeIcon(n.nodeType, n.nodeSubType).getHeight(mainFrame));
				// Names of type 0 nodes are always upper case
				if (newNode.nodeType == 0)
					newNode.name = newNode.name.toUpperCase();

				newNode.setSelected(true);
				// The add edit is recorded before the node joins mapNodes, and it is collected
				// between startAddRemove and endAddRemove so the batch forms one group.
				editsInProgress.add(new MapAddRemoveEdit(mapNodes, newNode, 1));
				mapNodes.add(newNode);
				mapInfo.nodesAdded++;
				currentBook.changed = true;
			}
		}
		// Visible nodes are looked up again after the batch so the new map nodes show up in the
		// visible list.
		endAddRemove();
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
		if (mapNodes != null) {
			visibleNodes.clear();
			maplen=mapNodes.size();
			for (i=0; i<maplen; i++) {
				// Type 5 nodes are left out of the visible list, and so is any name the address
				// book does not resolve. A name that matches several address book entries is
				// dropped silently.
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
		MediaTracker tracker = new MediaTracker(new JPanel());
		tracker.addImage( hand, 0 );
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {}
		handCursor = getToolkit().createCustomCursor( hand, new Point(0,0), "handcursor");
	}
	
	/**
	 * darkenImage
	 * Returns a darkened version of the image for displaying when a node is selected
	 */
	private Image darkenImage(Image img) {
		ImageProducer ip = img.getSource();
		RGBImageFilter filter = new RGBImageFilter() {
			boolean canFilterIndexColorModel = false;
			
			public int filterRGB(int x, int y, int rgb) {
				// The alpha byte is kept unchanged and each colour channel is halved, so
				// transparent icon pixels stay transparent.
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
		// With no graphics context the text cannot be measured, so a fixed 400x400 rectangle is
		// returned instead.
		if (g==null) return new Rectangle(400,400);		// Bad initial estimate

        int i,newminx=-1,newmaxx=-1,newminy=-1,newmaxy=-1;
	    int width, height;
        MapNode node;
        MapAnnotation a;
        Rectangle r1;


		g.setFont(nodeFont);
		FontMetrics metrics = g.getFontMetrics();
		height = metrics.getHeight();
        
		// Measure nodes
		for (i=0; i<mapNodes.size(); i++) {
			node = (MapNode)mapNodes.get(i);
			// The rules for skipping nodes match paintMap, so hidden unlinked sites are not
			// counted in the bounds.
			if (hideSitesWithNoLinks && node.nodeType==5 && countNodeLinks(node)==0) continue;
				if (((Rectangle)node.rect).x < newminx || newminx==-1) 
					newminx = ((Rectangle)node.rect).x;
				if (((Rectangle)node.rect).y < newminy || newminy==-1) 
					newminy = ((Rectangle)node.rect).y;
				if (((Rectangle)node.rect).x+node.rect.width > newmaxx || newmaxx==-1)
					newmaxx = ((Rectangle)node.rect).x+node.rect.width;
				if (((Rectangle)node.rect).y+node.rect.height > newmaxy || newmaxy==-1)
					newmaxy = ((Rectangle)node.rect).y+node.rect.height;

				// Calculate node name size
				width = metrics.stringWidth(node.name);
				height = metrics.getHeight();

				switch (node.getLabelPosition()) {
					default:
						newminx = Math.min(newminx, ((Rectangle)node.rect).x+node.rect.width/2-width/2);
						newmaxx = Math.max(newmaxx, ((Rectangle)node.rect).x+node.rect.width/2+width/2);
						// The default label sits above the icon, which moves the top edge up by
						// the font height plus a 2-pixel gap.
						newminy = Math.min(newminy, ((Rectangle)node.rect).y-2-height);
						
						break;
						
					case 2:
						newminx = Math.min(newminx, ((Rectangle)node.rect).x+node.rect.width/2-width/2);
						newmaxx = Math.max(newmaxx, ((Rectangle)node.rect).x+node.rect.width/2+width/2);
						newmaxy = Math.max(newmaxy, ((Rectangle)node.rect).y+node.rect.height+2+height);
						break;
						
					case 4:
						newminx = Math.min(newminx, ((Rectangle)node.rect).x+node.rect.width+2);
						newmaxx = Math.max(newmaxx, ((Rectangle)node.rect).x+node.rect.width+2+width);
						break;
						
					case 8:
						// For case 8 the label is on the left. The right edge used here is wider
						// than the icon plus the label.
						newminx = Math.min(newminx, ((Rectangle)node.rect).x-width-2);
						newmaxx = Math.max(newmaxx, ((Rectangle)node.rect).x+node.rect.width+width);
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
        // The scale is applied before any drawing, so every coordinate below is in unscaled map
        // units.
        g2.scale(scale, scale);

		// Paint white rectangle to clear everything
		g2.fillRect(0,0,5000,5000);
		
		// Reset node hashes before they are recomputed
		for (i=0; i<mapNodes.size(); i++) ((MapNode)mapNodes.get(i)).clearHash();

		// Draw annotations
		// These are drawn first so they appear in the background
		for (i=0; i<mapAnnotations.size(); i++) {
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
			switch (mode) {
				case 4:
					drawRectangle(g2, selectBoxStartX, selectBoxStartY, 
							selectBoxEndX, selectBoxEndY);
					break;
					
				case 5:
					drawCircle(g2, selectBoxStartX, selectBoxStartY, 
							selectBoxEndX, selectBoxEndY);
					break;
			}
		}
		
		// Draw links
		lineWidth = 3;
		for (i=0; i<mapLinks.size(); i++) {
			link = (MapLink)mapLinks.get(i);
			// Check for old stored type values
			if (link.type == 5) link.type = 0;
			
			// Only draw if type is in visible array
			if (!mapInfo.selectedLinkTypes[link.type]) continue;
			
			// Get start and end locations
			MapNode from = link.fromNode;
			MapNode to = link.toNode;
			// Links with a missing end are skipped, here and when labels are drawn.
			if (from == null || to == null) continue;
			
			// Length is the distance between the two node centres; if both centres coincide it is
			// zero, and the divisions below give NaN or infinity for dx and dy.
			length = (float)Math.sqrt(Math.pow((((Rectangle)from.rect).x+from.centerx) - ((Rectangle)to.rect).x - to.centerx, 2) + 
									  Math.pow((((Rectangle)from.rect).y+from.centery) - ((Rectangle)to.rect).y - to.centery, 2));
				// dx and dy are the unit vector from the destination centre to the source centre,
				// scaled to lineWidth. For a horizontal 40-pixel link with lineWidth 3, dx is 3
				// and dy is 0.
				dx = link.dx = ((float)((Rectangle)from.rect).x+from.centerx - ((Rectangle)to.rect).x - to.centerx)/length*lineWidth;
				dy = link.dy = ((float)((Rectangle)from.rect).y+from.centery - ((Rectangle)to.rect).y - to.centery)/length*lineWidth;
			// And finally paint
			if (link.getClass() != MapLinkGroup.class) {
				// Normal link, draw
				link.calculateGroupOffsets(lineWidth);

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
					if (((Rectangle)to.rect).x > ((Rectangle)from.rect).x)
						g2.setPaint( new GradientPaint(((Rectangle)from.rect).x+from.centerx-dy+link.offsetx,((Rectangle)from.rect).y+from.centery+dx+link.offsety,
											   color1,
											   ((Rectangle)from.rect).x+from.centerx+dy+link.offsetx,((Rectangle)from.rect).y+from.centery-dx+link.offsety,
											   color2) );
					else
						g2.setPaint( new GradientPaint(((Rectangle)from.rect).x+from.centerx+dy+link.offsetx,((Rectangle)from.rect).y+from.centery-dx+link.offsety,
											   color1,
											   ((Rectangle)from.rect).x+from.centerx-dy+link.offsetx,((Rectangle)from.rect).y+from.centery+dx+link.offsety,
											   color2) );
				}
				
				// Point to the "original" coordinates of each node
				x = new int[]  {(int)(((Rectangle)from.rect).x+from.centerx-dy+link.offsetx), (int)(((Rectangle)to.rect).x+to.centerx-dy+link.offsetx),
								(int)(((Rectangle)to.rect).x+to.centerx+dy+link.offsetx), (int)(((Rectangle)from.rect).x+from.centerx+dy+link.offsetx) };
				y = new int[]  {(int)(((Rectangle)from.rect).y+from.centery+dx+link.offsety), (int)(((Rectangle)to.rect).y+to.centery+dx+link.offsety),
								(int)(((Rectangle)to.rect).y+to.centery-dx+link.offsety), (int)(((Rectangle)from.rect).y+from.centery-dx+link.offsety) };

				// The one that we *actually* draw (for positioning neighboring links)
				link.polygon = new Polygon(x, y, 4);
				g2.fillPolygon(link.polygon);				
			} else {
				grp = (MapLinkGroup)link;
				
				// Draw at most six parallel lines
				linkcount = Math.min(grp.getLinkCount(), 6) - 1;

				offsetx=0;
				offsety=0;
				
				for (float j=0; j<=linkcount; j++) {
					// Each parallel line is moved along the perpendicular (-dy, dx). The lines are
					// spaced one lineWidth apart.
					offsetx = -dy*(linkcount/2-j-1);
					offsety = dx*(linkcount/2-j-1);
					
					// Draw a black line underneath to make sure there are 
 					// differences between colors even adjacent colors
					g2.setPaint(Color.black);
					g2.setStroke(stroke25);
					// A 2.5-wide black line goes under each 2-wide coloured line, so two
					// neighbouring lines of the same colour still show as separate.
					g2.drawLine((int)(((Rectangle)from.rect).x+from.centerx-dy+offsetx), 
								(int)(((Rectangle)from.rect).y+from.centery+dx+offsety),
								(int)(((Rectangle)to.rect).x+to.centerx-dy+offsetx), 
								(int)(((Rectangle)to.rect).y+to.centery+dx+offsety));
					
					// Normal colored drawing
					if (!link.selected) 
						g2.setPaint(mainFrame.options.linkColors[grp.getLink((int)j).type]);
					g2.setStroke(stroke2);
					g2.drawLine((int)(((Rectangle)from.rect).x+from.centerx-dy+offsetx), 
								(int)(((Rectangle)from.rect).y+from.centery+dx+offsety),
								(int)(((Rectangle)to.rect).x+to.centerx-dy+offsetx), 
								(int)(((Rectangle)to.rect).y+to.centery+dx+offsety));
				}
				
				// Set a polygon that contains the whole shebang to make it easier to calculate hashes
				// Use original calculation for right side
				x = new int[]  {(int)(((Rectangle)from.rect).x+from.centerx-dy-dy*(linkcount/2)), (int)(((Rectangle)to.rect).x+to.centerx-dy-dy*(linkcount/2)),
								(int)(((Rectangle)to.rect).x+to.centerx+dy-dy*(linkcount/2-linkcount)), (int)(((Rectangle)from.rect).x+from.centerx+dy-dy*(linkcount/2-linkcount)) };
				y = new int[]  {(int)(((Rectangle)from.rect).y+from.centery+dx+dx*(linkcount/2)), (int)(((Rectangle)to.rect).y+to.centery+dx+dx*(linkcount/2)),
								(int)(((Rectangle)to.rect).y+to.centery-dx+dx*(linkcount/2-linkcount)), (int)(((Rectangle)from.rect).y+from.centery-dx+dx*(linkcount/2-linkcount)) };
				link.polygon = new Polygon(x, y, 4);
				g2.setStroke(stroke1);
			}
			// Each end node gets the link's direction, pointing away from that node. The
			// label-placement code relies on this.
			from.addHash(-dx, -dy);
			to.addHash(dx, dy);
			link.setSlope(dx, dy);
		}

		// dynamically draw new link until finished drawing
		if (mode == 1) {
			g2.setPaint(Color.red);
			g2.setStroke(stroke3);
			// The rubber band line for a new link is only drawn once a source node has been
			// chosen. While newlink_from is null, the resulting NullPointerException is swallowed.
			try {
				g2.drawLine(((Rectangle)newlink_from.rect).x+newlink_from.rect.width/2, 
					   ((Rectangle)newlink_from.rect).y+newlink_from.rect.height/2, newlink_x, newlink_y);
			} catch (NullPointerException e) {
			}
			g2.setStroke(stroke1);
		}

		// Draw nodes
		g2.setFont(nodeFont);
		g2.setPaint(Color.black);
		FontMetrics metrics = g2.getFontMetrics();
		height = metrics.getHeight();

		for (i=0; i<mapNodes.size(); i++) {
			node = (MapNode)mapNodes.get(i);
			if (hideSitesWithNoLinks && node.nodeType==5 && countNodeLinks(node)==0) continue;

			Image icon;
			if (node.isSelected())
				icon = getDarkNodeIcon(node);
			else
				icon = getNodeIcon(node);

			// scrollPane is the image observer, so icons that are still loading trigger a repaint
			// of the scroll pane.
			g2.drawImage(icon, ((Rectangle)node.rect).x, ((Rectangle)node.rect).y, scrollPane);
				if (((Rectangle)node.rect).x < newminx || newminx==-1) 
					newminx = ((Rectangle)node.rect).x;
				if (((Rectangle)node.rect).y < newminy || newminy==-1) 
					newminy = ((Rectangle)node.rect).y;
				if (((Rectangle)node.rect).x+node.rect.width > newmaxx || newmaxx==-1)
					newmaxx = ((Rectangle)node.rect).x+node.rect.width;
				if (((Rectangle)node.rect).y+node.rect.height > newmaxy || newmaxy==-1)
					newmaxy = ((Rectangle)node.rect).y+node.rect.height;

				// Calculate node name size
				width = metrics.stringWidth(node.name);
				height = metrics.getHeight();

				switch (node.getLabelPosition()) {
					default:
						g2.drawString(node.name, ((Rectangle)node.rect).x+node.rect.width/2-width/2, 
								((Rectangle)node.rect).y-2);
						newminx = Math.min(newminx, ((Rectangle)node.rect).x+node.rect.width/2-width/2);
						newmaxx = Math.max(newmaxx, ((Rectangle)node.rect).x+node.rect.width/2+width/2);
						newminy = Math.min(newminy, ((Rectangle)node.rect).y-2-height);
						
						break;
						
					case 2:
						g2.drawString(node.name, ((Rectangle)node.rect).x+node.rect.width/2-width/2, 
								((Rectangle)node.rect).y+node.rect.height+7+height/2);
						newminx = Math.min(newminx, ((Rectangle)node.rect).x+node.rect.width/2-width/2);
						newmaxx = Math.max(newmaxx, ((Rectangle)node.rect).x+node.rect.width/2+width/2);
						// This bound uses half the font height, while the label is drawn 7 plus
						// half the height below the icon. It differs from getMapBounds, which uses
						// the full height.
						newmaxy = Math.max(newmaxy, ((Rectangle)node.rect).y+node.rect.height+2+height/2);
						break;
						
					case 4:
						g2.drawString(node.name, ((Rectangle)node.rect).x+node.rect.width+2, 
								((Rectangle)node.rect).y+node.rect.height/2);
						newminx = Math.min(newminx, ((Rectangle)node.rect).x+node.rect.width+2);
						newmaxx = Math.max(newmaxx, ((Rectangle)node.rect).x+node.rect.width+2+width);
						break;
						
					case 8:
						g2.drawString(node.name, ((Rectangle)node.rect).x-width-2, 
								((Rectangle)node.rect).y+node.rect.height/2);
						newminx = Math.min(newminx, ((Rectangle)node.rect).x-width-2);
						newmaxx = Math.max(newmaxx, ((Rectangle)node.rect).x+node.rect.width+width);
						break;
				}
		}

		// Draw link names over the nodes, trying to avoid conflicts with actual nodes
		g2.setFont(linkFont);
		// Link labels are drawn after the nodes so they appear on top of the icons.
		for (i=0; i<mapLinks.size(); i++) {
			link = (MapLink)mapLinks.get(i);
			if (!mapInfo.selectedLinkTypes[link.type])
				continue;

			// Get start and end locations
			MapNode from = link.fromNode;
			MapNode to = link.toNode;
			if (from == null || to == null) continue;
			
			// A label is drawn near each end, and the returned points then place the third, middle
			// label.
			p1 = drawLinkLabel(g2, link, from, true);
			p2 = drawLinkLabel(g2, link, to, false);
			drawLinkLabel(g2, link, p1, p2);

		}

		// Draw actively dragged rubber band selection box
		if (mode == 3 ) {
			g2.setPaint(Color.black);
			// The stroke width and dash lengths are divided by scale, so the selection box stays
			// one pixel wide with 5-pixel dashes at any zoom.
			g2.setStroke(new BasicStroke((float)(1/scale), BasicStroke.CAP_BUTT, 
										 BasicStroke.JOIN_MITER, 1, 
										 new float[] {(float)(5/scale), (float)(5/scale)},
										 0) );
			g2.draw(getValidRect(selectBoxStartX, selectBoxStartY, selectBoxEndX, selectBoxEndY));
		}

		// Draw selection handles for annotations
		for (i=0; i<mapAnnotations.size(); i++) {
			a = (MapAnnotation)mapAnnotations.get(i);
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
}
