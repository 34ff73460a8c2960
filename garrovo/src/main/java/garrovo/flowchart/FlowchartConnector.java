package garrovo.flowchart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

//contains all information for connectors
//a connector describes a vector from one item to another
//its end points are highlighted when the mouse is over them.
public class FlowchartConnector {
	public FlowchartItem fromItem;
	public FlowchartItem toItem;
	public FlowchartItem attachToItem = null;
	public int fromAnchor;
	public int toAnchor;
	public Point fromPoint;
	public Point toPoint;
	/**
	 * fromid and toid are set only while loading and are resolved to items when the flowchart
	 * element ends; -1 means no item was given.
	 */
	public int toid = -1; //holds ID number for loading saved charts.
	public int fromid = -1; //holds ID number for loading saved charts.

	/**
	 * Anchor values double as indexes into the five-slot distance arrays in highlightOpen, so slot
	 * 0 (ANCHOR_NONE) is never filled.
	 */
	public static final int ANCHOR_NONE = 0;
	public static final int ANCHOR_NORTH = 1;
	public static final int ANCHOR_EAST = 2;
	public static final int ANCHOR_SOUTH = 3;
	public static final int ANCHOR_WEST = 4;

	public int newFromAnchor = ANCHOR_NONE;
	public boolean startpointHilighted = false;
	public boolean endpointHilighted = false;
	public boolean draggingStartPoint = false;
	public boolean draggingEndPoint = false;

	private double length = 1d;
	private double dx, dy;
	private double angle;
	private double dodgex, dodgey;
	private double alignfactor = 0;
	private int[] arrowx = new int[3];
	private int[] arrowy = new int[3];

	private FlowchartDrawPanel drawPanel;
	private JTextField labelField;

	public Color highlightColor = Color.RED;

	public FlowchartConnector(FlowchartDrawPanel dp) {
		drawPanel = dp;
		fromPoint = new Point();
		toPoint = new Point();

		labelField = new JTextField();
		setEditable(!drawPanel.locked);
		labelField.setOpaque(false);
		labelField.setHorizontalAlignment(SwingConstants.RIGHT);
		labelField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				adjustLabelSize();
				FlowchartConnector.this.drawPanel.repaint();
				FlowchartConnector.this.drawPanel.setChanged();
			}

			public void keyTyped(KeyEvent e) {
				adjustLabelSize();
				FlowchartConnector.this.drawPanel.repaint();
				FlowchartConnector.this.drawPanel.setChanged();
			}
		});
		drawPanel.add(labelField);

	}

	/**
	 * The label is set before fromPoint and toPoint are replaced with fresh zero points, and paint
	 * recomputes both from the anchors anyway.
	 */
	public FlowchartConnector(FlowchartDrawPanel dp, String label, FlowchartItem fromItem, int fromAnchor, FlowchartItem toItem, int toAnchor) {
		this(dp);
		this.fromItem = fromItem;
		this.fromAnchor = fromAnchor;
		this.toItem = toItem;
		this.toAnchor = toAnchor;
		setLabel(label);
		fromPoint = new Point();
		toPoint = new Point();
	}

	public FlowchartConnector(FlowchartDrawPanel dp, String label, FlowchartItem fromItem, int fromAnchor) {
		this(dp, label, fromItem, fromAnchor, null, ANCHOR_NONE);
	}

	public FlowchartConnector(FlowchartDrawPanel dp, FlowchartItem fromItem, int fromAnchor) {
		this(dp, null, fromItem, fromAnchor, null, ANCHOR_NONE);
	}

	public void paint(Graphics2D g2) {
		//don't move the start point to its anchor while it is being dragged.
		if (!draggingStartPoint)
			updateAnchor(fromPoint, fromItem, fromAnchor);

		if (toItem != null) //if connecting to another item, anchors are there
			updateAnchor(toPoint, toItem, toAnchor);
		else //connector not attached to anything yet,
		//extend the line so it can be reconnected.
		if (!draggingEndPoint) //if we're not dragging the end point
			//place the end point at a fixed distance from the item's center,
			//in the direction of the start anchor.
			switch (fromAnchor) {
				// An unattached end point sits 60 pixels above or below the item's center, or 90
				// to the left or right. With a 100x40 item at (0,0) and an east anchor it lands at
				// (140,20).
				case ANCHOR_NORTH: // north
					toPoint.x = fromItem.rect.x + fromItem.rect.width / 2;
					toPoint.y = fromItem.rect.y + fromItem.rect.height / 2 - 60;
					break;

				case ANCHOR_EAST: // east
					toPoint.x = fromItem.rect.x + fromItem.rect.width / 2 + 90;
					toPoint.y = fromItem.rect.y + fromItem.rect.height / 2;
					break;

				case ANCHOR_SOUTH: // south
					toPoint.x = fromItem.rect.x + fromItem.rect.width / 2;
					toPoint.y = fromItem.rect.y + fromItem.rect.height / 2 + 60;
					break;

				case ANCHOR_WEST: // west
					toPoint.x = fromItem.rect.x + fromItem.rect.width / 2 - 90;
					toPoint.y = fromItem.rect.y + fromItem.rect.height / 2;
					break;
			}

		g2.setColor(Color.BLACK);
		g2.drawLine(fromPoint.x, fromPoint.y, toPoint.x, toPoint.y);

		// The length is clamped to 0.1 so a zero-length line, where both ends meet while dragging,
		// does not divide by zero; dx and dy then become a unit vector pointing back toward the
		// start.
		length = fromPoint.distance(toPoint);
		if (length < 0.1d)
			length = 0.1d; //helps avoid divide by zero when dragging.
		dx = (fromPoint.x - toPoint.x) / length;
		dy = (fromPoint.y - toPoint.y) / length;
		// The tip sits one pixel past toPoint along the line, and the two back corners are 8
		// pixels toward the start and 5 to each side. For a line pointing right (dx=-1, dy=0) the
		// corners are at (x-8, y±5).
		arrowx[0] = toPoint.x - (int) dx;
		arrowx[1] = toPoint.x + (int) (dx * 8) - (int) (dy * 5);
		arrowx[2] = toPoint.x + (int) (dx * 8) + (int) (dy * 5);
		arrowy[0] = toPoint.y - (int) dy;
		arrowy[1] = toPoint.y + (int) (dy * 8) + (int) (dx * 5);
		arrowy[2] = toPoint.y + (int) (dy * 8) - (int) (dx * 5);
		g2.fillPolygon(arrowx, arrowy, 3);

		//draw the text label near the middle of the line, offset to one side.
		//if the line is near to vertical, the text goes to the left.
		angle = 180 * Math.atan2(dy, dx) / Math.PI;
		// Atan2 is positive when the end lies above the start, so the perpendicular offset is
		// flipped. This keeps the label on a consistent side of the line whichever way it is
		// drawn.
		if (angle > 0) {
			angle += 180;
			dodgex = -dy * 10d;
			dodgey = dx * 10d;
		} else {
			dodgex = dy * 10d;
			dodgey = -dx * 10d;
		}

		// The label sits near the midpoint, 10 pixels off the line, and is right-aligned to the
		// offset point. On near-horizontal lines it shifts by half its width times |dx| so it
		// stays centered over the line.
		labelField.setLocation((fromPoint.x + toPoint.x) / 2 + (int) dodgex - labelField.getSize().width + Math.abs((int) ((labelField.getSize().width / 2) * dx)), (fromPoint.y + toPoint.y) / 2 + (int) dodgey - labelField.getSize().height / 2);
		// The field is painted into the chart's graphics clipped to its own bounds, so it shows in
		// exported or offscreen drawings as well.
		labelField.paint(g2.create(labelField.getX(), labelField.getY(), labelField.getWidth(), labelField.getHeight()));

		if (labelField.isEditable()) {
			g2.setPaint(Color.black);
			g2.setStroke(drawPanel.dot);
			g2.draw(labelField.getBounds());
			g2.setStroke(drawPanel.line1);
		}
		if (draggingStartPoint || startpointHilighted) {
			Ellipse2D.Double e = new Ellipse2D.Double(fromPoint.x - 6, fromPoint.y - 6, 12d, 12d);
			g2.setPaint(highlightColor);
			g2.setStroke(drawPanel.line2);
			g2.draw(e);
			g2.setStroke(drawPanel.line1);
		}
		if (endpointHilighted) {
			Ellipse2D.Double e = new Ellipse2D.Double(toPoint.x - 6, toPoint.y - 6, 12d, 12d);
			g2.setPaint(highlightColor);
			g2.setStroke(drawPanel.line2);
			g2.draw(e);
			g2.setStroke(drawPanel.line1);
		}
	}

	public void setEditable(boolean b) {
		labelField.setEditable(b);
		labelField.setFocusable(b);
	}

	public void setLabel(String s) {
		labelField.setText(s);
		labelField.setBorder(null);
		adjustLabelSize();
	}

	private void adjustLabelSize() {
		Dimension d = labelField.getPreferredSize();
		// 16 pixels are added so the text being typed fits before the next resize.
		labelField.setSize(d.width + 16, d.height);
	}

	private Point updateAnchor(Point p, FlowchartItem item, int anchor) {
		switch (anchor) {
			case ANCHOR_NORTH: // north
				p.x = item.rect.x + item.rect.width / 2;
				p.y = item.rect.y;
				break;

			case ANCHOR_EAST: // east
				p.x = item.rect.x + item.rect.width;
				p.y = item.rect.y + item.rect.height / 2;
				break;

			case ANCHOR_SOUTH: // south
				p.x = item.rect.x + item.rect.width / 2;
				p.y = item.rect.y + item.rect.height;
				break;

			case ANCHOR_WEST: // west
				p.x = item.rect.x;
				p.y = item.rect.y + item.rect.height / 2;
				break;

			default:
				break;
		}
		return p;
	}

	/**
	 * Called for each item while the mouse moves. When the start point is dragged back inside its
	 * own item, it picks that item's nearest anchor as newFromAnchor. Otherwise it highlights an
	 * unattached end point that lies over another item and proposes an anchor for it. Returns true
	 * while a drop there would be accepted.
	 */
	public boolean highlightOpen(FlowchartItem item) {
		if (draggingStartPoint) { //if we are dragging the start point of connector
			if (item == fromItem) { //if it's dragged back to the item it came from
				if (item.rect.contains(fromPoint)) { //if released within item.
					highlightColor = drawPanel.darkGreen;

					Point p = new Point();

					double[] distances = new double[5];
					distances[ANCHOR_NORTH] = updateAnchor(p, item, ANCHOR_NORTH).distance(fromPoint);
					distances[ANCHOR_SOUTH] = updateAnchor(p, item, ANCHOR_SOUTH).distance(fromPoint);
					distances[ANCHOR_EAST] = updateAnchor(p, item, ANCHOR_EAST).distance(fromPoint);
					distances[ANCHOR_WEST] = updateAnchor(p, item, ANCHOR_WEST).distance(fromPoint);

					// When distances tie, the loop keeps the first lowest, in the order north,
					// east, south, west; west is only a starting value.
					newFromAnchor = ANCHOR_WEST;
					double mindistance = Integer.MAX_VALUE;
					for (int i = 1; i < 5; i++) {
						if (distances[i] < mindistance) {
							mindistance = distances[i];
							newFromAnchor = i;
						}
					}
					return true;
				}
			}
			newFromAnchor = ANCHOR_NONE;
			highlightColor = Color.RED;
			return false;
		}

		// The assignment is deliberate: endpointHilighted is refreshed on every call and is true
		// only for an unattached end over a different item.
		if (endpointHilighted = ((toItem == null) && (item != fromItem) && item.rect.contains(toPoint))) {
			//we are over the item and don't already have an item.
			item.attachToConnector = this;
			highlightColor = drawPanel.darkGreen;
			if (!draggingEndPoint) {
				//Attach to the item on the side opposite the start anchor.
				int opposite = fromAnchor;
				switch (fromAnchor) {
					case FlowchartConnector.ANCHOR_NORTH:
						opposite = FlowchartConnector.ANCHOR_SOUTH;
						break;
					case FlowchartConnector.ANCHOR_SOUTH:
						opposite = FlowchartConnector.ANCHOR_NORTH;
						break;
					case FlowchartConnector.ANCHOR_EAST:
						opposite = FlowchartConnector.ANCHOR_WEST;
						break;
					case FlowchartConnector.ANCHOR_WEST:
						opposite = FlowchartConnector.ANCHOR_EAST;
						break;
				}
				item.attachToAnchor = opposite;
			} else {
				//If the end point is being dragged, use the nearest anchor, as when dragging the start point
				Point p = new Point();
				double[] distances = new double[5];
				distances[ANCHOR_NORTH] = updateAnchor(p, item, ANCHOR_NORTH).distance(toPoint);
				distances[ANCHOR_SOUTH] = updateAnchor(p, item, ANCHOR_SOUTH).distance(toPoint);
				distances[ANCHOR_EAST] = updateAnchor(p, item, ANCHOR_EAST).distance(toPoint);
				distances[ANCHOR_WEST] = updateAnchor(p, item, ANCHOR_WEST).distance(toPoint);

				item.attachToAnchor = ANCHOR_WEST;
				double mindistance = Integer.MAX_VALUE;
				for (int i = 1; i < 5; i++) {
					if (distances[i] < mindistance) {
						mindistance = distances[i];
						item.attachToAnchor = i;
					}
				}
			}
			return true;
		}

		// Clear only this connector's claim, so a claim another connector set on the same item is
		// left alone.
		if (item.attachToConnector == this) {
			//remove the highlight now that the cursor has moved.
			item.attachToConnector = null;
		}
		return false;
	}

	public boolean highlightAt(int x, int y) { //x,y refers to mouse coords
		// The end point is tested first, so when both ends overlap the end point wins the
		// highlight.
		if (new Ellipse2D.Double(toPoint.x - 6, toPoint.y - 6, 12d, 12d).contains(x, y)) {
			//if the cursor is on the end point.
			startpointHilighted = false;
			endpointHilighted = true;
			highlightColor = (toItem != null) ? drawPanel.darkGreen : Color.RED;
			return true;
		}
		if (new Ellipse2D.Double(fromPoint.x - 6, fromPoint.y - 6, 12d, 12d).contains(x, y)) {
			//if the cursor is above the start point
			startpointHilighted = true;
			endpointHilighted = false;

			highlightColor = (fromItem != null) ? drawPanel.darkGreen : Color.RED;
			return true;
		}
		endpointHilighted = false;
		startpointHilighted = false;
		return false;
	}

	public void detach() {
		// The item's incoming list is updated first, so both sides drop the link together.
		if (toItem != null)
			toItem.detachIncoming(this);
		toItem = null;
	}

	public void removeConnectorHighlights() {
		endpointHilighted = false;
	}

	//Save to a file.
	public void save(PrintStream out) {
		try {
			out.print("      <connector");
			// The label attribute is left out for blank labels. Otherwise it is URL-encoded so
			// quotes and angle brackets cannot break the XML. toanchor is written only with
			// toitem, matching how the loader pairs them.
			if (labelField.getText().trim().length() > 0) {
				out.print(" label=\"" + URLEncoder.encode(labelField.getText(), "UTF-8") + "\"");
			}
			out.print(" fromanchor=\"" + fromAnchor + "\"");
			if (fromItem != null)
				out.print(" fromitem=\"" + fromItem.id + "\"");
			if (toItem != null) {
				out.print(" toitem=\"" + toItem.id + "\"");
				out.print(" toanchor=\"" + toAnchor + "\"");
			}
			out.println("/>");
		} catch (UnsupportedEncodingException e) {
		}
	}

}
