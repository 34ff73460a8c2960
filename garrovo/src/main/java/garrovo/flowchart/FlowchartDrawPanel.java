/*
 * Implements an interactive flowchart canvas: it keeps an ordered list of items, paints them with
 * icons, labels, highlight boxes and connectors, and turns mouse and key events into selection,
 * dragging, connector re-attachment and placement of new items. The listeners installed by
 * initialize share lastPressPoint, lastPressItem, highlightedConnector and the dragging flags: a
 * press records where and on what a gesture began, drags read that state, and a release clears it
 * and reattaches or snaps items. When locked, editing is refused and clicks, Enter and arrow keys
 * walk the chart along connectors, marking items visited. save writes the items as tagged text,
 * and recalculateSize keeps coordinates non-negative and the panel just larger than its content.
 */
package garrovo.flowchart;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FlowchartDrawPanel extends JPanel
{
	private static final long	serialVersionUID	= 1L;

	public FlowchartFrame		parentFrame;

	public boolean				locked				= false;
	public boolean				hilightPaths		= true;

	/**
	 * Used only as the extent of the white background fill in paint.
	 */
	private int					DRAW_WIDTH			= 100000;
	private int					DRAW_HEIGHT			= 100000;
	/**
	 * Set by edits and moves, cleared only by a successful save and by clear.
	 */
	private boolean				changed				= false;

	/**
	 * Order matters: paint draws by index so later items lie on top, getItemAt searches from the
	 * end, and save uses the index as the item id.
	 */
	private Vector				items				= new Vector();
	/**
	 * Scratch fields shared by paint and the listeners, so each method that assigns them
	 * overwrites what another left there.
	 */
	private int					i;
	private FlowchartItem		item;
	private FlowchartItem		item2;
	private Image				icon;

	/**
	 * Panel coordinates of the latest press, used for the 3-pixel drag threshold and for
	 * shift-axis snapping.
	 */
	private java.awt.Point		lastPressPoint		= null;
	/**
	 * Item under the latest press, or, when locked, the item reached by keyboard navigation; also
	 * set to the item being added.
	 */
	private FlowchartItem		lastPressItem		= null;

	private boolean				draggingItems		= false;
	private boolean				draggingConnector	= false;

	private boolean				addingItem			= false;
	private FlowchartConnector	highlightedConnector	= null;

	private boolean				linkHighlighted		= false;

	private double				scale				= 1.0;

	private FlowchartItem		addedItem			= null;
	private Runnable			runAfterAdding		= null;
	private Rectangle			highlightRect		= null;

	private BasicStroke			dash				= null;
	BasicStroke					dot					= null;
	private Color				paleyellow			= null;
	private Color				visited				= null;
	public Color				darkGreen			= null;
	BasicStroke					line1				= null;
	BasicStroke					line2				= null;

	public String				chartPassword		= null;

	public static ImageIcon		playImage			= null;
	public static ImageIcon		runImage			= null;
	/**
	 * Indexed by item.type; darkIcons[k] is the half-brightness copy of icons[k], drawn for
	 * selected items while unlocked.
	 */
	private Image				icons[];
	private Image				darkIcons[];
	/**
	 * 50% source-over blend used for the item being placed and for visited boxes.
	 */
	AlphaComposite				halfalpha;

	public FlowchartDrawPanel(FlowchartFrame parentFrame)
	{
		super();
		this.parentFrame = parentFrame;
		initialize();
		// Each icon and its dark copy get tracker ids 2k and 2k+1; waitForAll blocks until all are
		// produced so paint never draws a partly loaded image. An interrupt just ends the wait.
		MediaTracker tracker = new MediaTracker(this);
		runImage = new ImageIcon(this.getClass().getResource("/garrovo/images/runbatch.gif"));
		playImage = new ImageIcon(this.getClass().getResource("/garrovo/images/Play16.gif"));
		Image actionImage = new ImageIcon(this.getClass().getResource("/garrovo/flowchart/images/flowchart_action.png")).getImage();
		Image decisionImage = new ImageIcon(this.getClass().getResource("/garrovo/flowchart/images/flowchart_decision.png")).getImage();
		Image offPageImage = new ImageIcon(this.getClass().getResource("/garrovo/flowchart/images/flowchart_offpage.png")).getImage();
		Image termImage = new ImageIcon(this.getClass().getResource("/garrovo/flowchart/images/flowchart_term.png")).getImage();
		Image rectImage = new ImageIcon(this.getClass().getResource("/garrovo/flowchart/images/flowchart_rect.png")).getImage();
		icons = new Image[] { actionImage, decisionImage, offPageImage, termImage, rectImage };
		darkIcons = new Image[icons.length];
		for (int i = 0; i < icons.length; i++)
		{
			darkIcons[i] = darkenImage(icons[i]);
			tracker.addImage(icons[i], i * 2);
			tracker.addImage(darkIcons[i], i * 2 + 1);
		}

		try
		{
			tracker.waitForAll();
		}
		catch (InterruptedException e)
		{
		}
		halfalpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		// Dash pattern is 5 on, 5 off; the dot pattern is 1 on, 3 off.
		dash = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] { 5.0f, 5.0f }, 0.0f);
		dot = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] { 1.0f, 3.0f }, 0.0f);
		line1 = new BasicStroke(1.0f);
		line2 = new BasicStroke(2.0f);
		paleyellow = new Color(255, 255, 150);
		visited = new Color(200, 200, 255);
		darkGreen = new Color(0, 150, 0);
		// With no items yet this sizes the panel to 32x32.
		recalculateSize();
	}

	public void setChanged()
	{
		changed = true;
	}

	public boolean isChanged()
	{
		return changed;
	}

	/**
	 * Computes the bounding box of all items, shifts every item so none has a negative coordinate,
	 * and sizes the panel to the box plus a 32-pixel margin.
	 */
	public void recalculateSize()
	{
		int minx = Integer.MAX_VALUE;
		int miny = Integer.MAX_VALUE;
		int maxx = Integer.MIN_VALUE;
		int maxy = Integer.MIN_VALUE;

		for (int i = 0; i < items.size(); i++)
		{
			item = (FlowchartItem) items.get(i);
			Rectangle b = item.getBounds();
			if (b.x < minx)
				minx = b.x;
			if (b.y < miny)
				miny = b.y;
			if (b.x + b.width > maxx)
				maxx = b.x + b.width;
			if (b.y + b.height > maxy)
				maxy = b.y + b.height;
		}
		// An empty list leaves the extremes untouched; resetting the maxima to 0 gives 32x32, and
		// the minima stay at MAX_VALUE so neither shift below runs.
		if (items.isEmpty())
		{
			maxx = 0;
			maxy = 0;
		}
		// Example: minx -10 and maxx 90 move every item 10 pixels right and make maxx 100, giving
		// a width of 132.
		if (minx < 0)
		{
			for (int i = 0; i < items.size(); i++)
			{
				item = (FlowchartItem) items.get(i);
				item.rect.x -= minx;
			}
			maxx -= minx;
		}
		if (miny < 0)
		{
			for (int i = 0; i < items.size(); i++)
			{
				item = (FlowchartItem) items.get(i);
				item.rect.y -= miny;
			}
			maxy -= miny;
		}
		Dimension newsize = new Dimension(maxx + 32, maxy + 32);
		// Resizing only when the size differs avoids a needless relayout on every call.
		if (!this.getSize().equals(newsize))
		{
			setPreferredSize(newsize);
			setSize(newsize);
		}
	}

	public void deselectAll()
	{
		for (int i = 0; i < items.size(); i++)
		{
			((FlowchartItem) items.get(i)).selected = false;
		}
		repaint();
	}

	public void endMove()
	{
		draggingItems = false;
		changed = true;
	}

	public boolean itemsSelected()
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (((FlowchartItem) items.get(i)).selected)
			{
				return true;
			}
		}
		return false;
	}

	public FlowchartItem getAddedItem()
	{
		return addedItem;
	}

	/**
	 * Draws in layers: background, a locked-mode box for the current item, then per item its
	 * visited box, icon, button, label and description, and finally every connector so lines lie
	 * over all icons.
	 */
	public void paint(Graphics g)
	{
		FontMetrics metrics;
		Rectangle2D r;

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setPaint(Color.white);
		g2.fillRect(0, 0, DRAW_WIDTH, DRAW_HEIGHT);
		Composite orig = g2.getComposite();

		if (locked)
		{
			if (lastPressItem != null && lastPressItem.selected)
				paintbox(g2, lastPressItem);
		}

		g2.setPaint(Color.black);
		for (i = 0; i < items.size(); i++)
		{
			item = (FlowchartItem) items.get(i);

			if (locked && hilightPaths && item.visited)
			{
				paintbox(g2, item);
			}

			// The item still being placed is drawn half-transparent with its normal icon and
			// without label or description; the blend is restored right after.
			if (item.temporary)
			{
				icon = icons[item.type];
				g2.setComposite(halfalpha);
			}
			else if (!locked && item.selected)
				icon = darkIcons[item.type];
			else
				icon = icons[item.type];
			g2.drawImage(icon, item.rect.x, item.rect.y, this.getParent());
			item.paintButton(g2);
			if (item.temporary)
				g2.setComposite(orig);
			else
			{
				// A short label is drawn only when actionType is 0, and for type 0 items only when
				// no linked chart is set.
				if (item.shortLabel != null && item.actionType == 0
					&& (item.type != 0 || item.linkedChart == null))
				{
					// Text metrics are cached on the item, with -1 meaning not yet measured; the
					// cached width stays until something sets it back to -1.
					if (item.shortLabelWidth == -1)
					{
						metrics = g.getFontMetrics();
						r = metrics.getStringBounds(item.shortLabel, g);
						LineMetrics lm = metrics.getLineMetrics(item.shortLabel, g);
						item.shortLabelWidth = (int) r.getWidth();
						item.shortLabelHeight = (int) r.getHeight();
						item.shortLabelDescent = lm.getDescent();
					}
					// Centers the text horizontally, e.g. rect x 100, width 60 and label width 20
					// give x = 100 + 30 - 10 = 120; the baseline is the vertical middle plus the
					// descent.
					g2.drawString(item.shortLabel, item.rect.x + item.rect.width / 2 - item.shortLabelWidth / 2, item.rect.y + item.rect.height / 2
							+ item.shortLabelDescent);
				}
				item.paintDescription(g2);
			}
		}
		for (i = 0; i < items.size(); i++)
		{
			((FlowchartItem) items.get(i)).paintConnectors(g2);
		}
	}

	/**
	 * Draws a rounded box 12 pixels beyond the item on each side, e.g. bounds 40x30 at (100,50)
	 * give a box 64x54 at (88,38). Selected items get an opaque pale yellow fill with a dashed
	 * outline, others a half-transparent visited fill without outline; the composite is restored
	 * and the stroke left at line1.
	 */
	private void paintbox(Graphics2D g2, FlowchartItem item)
	{
		Composite orig = g2.getComposite();
		highlightRect = item.getBounds(false);
		highlightRect.x -= 12;
		highlightRect.y -= 12;
		highlightRect.width += 24;
		highlightRect.height += 24;
		if (item.selected)
			g2.setPaint(paleyellow);
		else
		{
			g2.setPaint(visited);
			g2.setComposite(halfalpha);
		}
		g2.fillRoundRect(highlightRect.x, highlightRect.y, highlightRect.width, highlightRect.height, 15, 15);
		g2.setPaint(Color.black);
		if (item.selected)
		{
			g2.setStroke(dash);
			g2.drawRoundRect(highlightRect.x, highlightRect.y, highlightRect.width, highlightRect.height, 15, 15);
			g2.setStroke(line1);
		}
		g2.setComposite(orig);
	}

	/**
	 * Ignored while locked, so a locked chart never enters item dragging.
	 */
	public void startMove()
	{
		if (!locked)
		{
			draggingItems = true;
			changed = true;
		}
	}

	/**
	 * Moves every selected item to its press offset plus the current mouse position, so a
	 * multi-selection keeps its layout; lastx and lasty are those offsets, recorded in
	 * mousePressed.
	 */
	public void updateLocation(java.awt.event.MouseEvent evt)
	{
		if (draggingItems)
		{
			int dragX = (int) (evt.getX() / scale);
			int dragY = (int) (evt.getY() / scale);
			// define snaps (only X or Y)
			if ((evt.getModifiers() & java.awt.Event.SHIFT_MASK) != 0)
			{
				// Shift fixes the axis with the smaller movement to the press coordinate: press
				// (100,100) and mouse (160,110) give dx 60 > dy 10, so dragY stays 100 and items
				// move only horizontally.
				if (Math.abs(dragX - lastPressPoint.x / scale) > Math.abs(dragY - lastPressPoint.y / scale))
				{
					// Snap to Y
					dragY = (int) (lastPressPoint.y / scale);
				}
				else
				{
					dragX = (int) (lastPressPoint.x / scale);
				}
			}
			// Move all selected items
			for (int i = 0; i < items.size(); i++)
			{
				FlowchartItem item = (FlowchartItem) items.get(i);
				if (item.selected)
				{
					item.rect.setLocation(item.lastx + dragX, item.lasty + dragY);
					item.dragChildrenTo(dragX, dragY);
				}
			}
			// Look for drop locations
			if (lastPressItem != null)
			{
				for (int i = 0; i < items.size(); i++)
				{
					FlowchartItem item = (FlowchartItem) items.get(i);
					if (item != lastPressItem)
						item.highlightOpenConnectors(lastPressItem);
				}
			}
			changed = true;
			repaint();
		}
	}

	/**
	 * Halves each red, green and blue channel and keeps alpha, e.g. 0xFF80C0FF becomes 0xFF40607F;
	 * the image is produced lazily, which is why the constructor waits on the tracker.
	 */
	@SuppressWarnings("unused")
	private Image darkenImage(final Image img)
	{
		ImageProducer ip = img.getSource();
		RGBImageFilter filter = new RGBImageFilter()
		{
			boolean	canFilterIndexColorModel	= false;

			public int filterRGB(int x, int y, int rgb)
			{
				// (x,y) is the position of the pixel, rgb is its color
				int trans = (rgb & 0xff000000);
				int red = (rgb & 0x00ff0000) >> 16;
				int green = (rgb & 0x0000ff00) >> 8;
				int blue = rgb & 0x000000ff;
				return trans | ((red / 2) << 16) | ((green / 2) << 8) | (blue / 2);
			}
		};
		FilteredImageSource filt_ip = new FilteredImageSource(ip, filter);
		return getToolkit().createImage(filt_ip);
	}

	private void initialize()
	{
		// No layout manager, so child buttons added by addItem keep the positions given to them.
		setLayout(null);

		// Start some action
		this.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				if (locked)
					return;

				// A double click opens the action dialog for items of any type but 0, and the link
				// dialog for type 0.
				if (evt.getClickCount() == 2)
				{
					item = getItemAt(evt.getX(), evt.getY());
					if (item != null)
					{
						if (item.type != 0)
						{
							FlowchartActionDialog fad = new FlowchartActionDialog(parentFrame, getThisPanel(), item);
							fad.show();
						}
						else
						{
							FlowchartLinkDialog fld = new FlowchartLinkDialog(parentFrame, getThisPanel(), item);
							fld.show();
						}
						repaint();
					}
				}
			}
			public void mousePressed(java.awt.event.MouseEvent evt)
			{
				// Stop adding item (being done with dragging)
				grabFocus();
				// While adding, any press finishes placement: the item stops being temporary,
				// attaches and snaps to neighbours, and the callback from startAddingItem runs
				// once, so that callback must not be null.
				if (addingItem)
				{
					addingItem = false;
					addedItem.temporary = false;
					addedItem.selected = false;
					// Attach and possible snap new item to existing items
					addedItem.attachPendingConnectors();
					addedItem.snapToParent();
					runAfterAdding.run();
					runAfterAdding = null;
					addedItem = null;
					repaint();
					recalculateSize();
					return;
				}

				lastPressPoint = evt.getPoint();
				lastPressItem = FlowchartDrawPanel.this.item = getItemAt(evt.getX(), evt.getY());
				// Others are deselected when locked, or when an unselected item is pressed without
				// shift; pressing an already selected item keeps the group so it can be dragged
				// together.
				if (locked
						|| (FlowchartDrawPanel.this.item != null && !FlowchartDrawPanel.this.item.selected && (evt.getModifiers() & java.awt.Event.SHIFT_MASK) == 0))
				{
					deselectAll();
				}
				if (FlowchartDrawPanel.this.item != null)
				{
					FlowchartDrawPanel.this.item.visited = true;
					if (!locked && (evt.getModifiers() & java.awt.Event.SHIFT_MASK) != 0)
					{
						// Toggling only on a single click stops the second press of a double click
						// from undoing the first.
						if (evt.getClickCount() == 1)
						{
							FlowchartDrawPanel.this.item.selected = !FlowchartDrawPanel.this.item.selected;
						}
					}
					else
					{
						FlowchartDrawPanel.this.item.selected = true;
					}

					// Records every item's offset from the press point for updateLocation.
					for (int i = 0; i < items.size(); i++)
					{
						item2 = (FlowchartItem) items.get(i);
						item2.lastx = item2.rect.x - evt.getX();
						item2.lasty = item2.rect.y - evt.getY();
					}
					repaint();
				}
				else
				{
					if (highlightedConnector != null)
					{
					}
				}
			}
			public void mouseReleased(java.awt.event.MouseEvent evt)
			{
				// A press on empty space released without dragging clears the selection.
				if (!draggingItems && lastPressItem == null)
					deselectAll();
				draggingItems = false;
				if (highlightedConnector != null)
				{
					// After dragging a connector's start point, the new anchor is adopted and the
					// source item re-decides where its description goes.
					if (highlightedConnector.draggingStartPoint && highlightedConnector.newFromAnchor != FlowchartConnector.ANCHOR_NONE)
					{
						highlightedConnector.fromAnchor = highlightedConnector.newFromAnchor;
						highlightedConnector.fromItem.decideDescriptionPosition();
					}
					if (highlightedConnector.attachToItem != null)
						highlightedConnector.attachToItem.attachPendingConnectors();
					highlightedConnector.draggingStartPoint = false;
					highlightedConnector.draggingEndPoint = false;
					highlightedConnector = null;
					repaint();
				}
				draggingConnector = false;
				if (lastPressItem != null)
				{
					// Short-circuit: when attachPendingConnectors reports a change, snapToParent
					// is not called.
					if (lastPressItem.attachPendingConnectors() || lastPressItem.snapToParent())
						repaint();
					scrollRectToVisible(lastPressItem.getBounds());
				}
				// Remove any left highlighting
				removeConnectorHighlights();
				recalculateSize();
			}
		});
		this.addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
		{
			public void mouseDragged(java.awt.event.MouseEvent evt)
			{
				if (locked)
					return;
				// Did we try to drag connector endpoint?
				if (highlightedConnector != null && !draggingConnector && lastPressPoint.distance(evt.getPoint()) > 3)
				{
					draggingConnector = true;
					if (highlightedConnector.endpointHilighted)
					{
						highlightedConnector.detach();
						highlightedConnector.draggingEndPoint = true;
					}
					else
					{
						highlightedConnector.draggingStartPoint = true;
					}
				}

				// Are we dragging connector line?
				if (draggingConnector)
				{
					if (highlightedConnector.draggingEndPoint)
						highlightedConnector.toPoint.move(evt.getX(), evt.getY());
					else
						highlightedConnector.fromPoint.move(evt.getX(), evt.getY());
					// Look for attachment place to mouse location
					boolean found = false;
					// The first item that accepts the connector ends the search and colours it
					// green; with no match it turns red and has no attach target.
					for (int i = 0; i < items.size(); i++)
					{
						item2 = (FlowchartItem) items.get(i);
						if (highlightedConnector.highlightOpen(item2))
						{
							highlightedConnector.highlightColor = darkGreen;
							// Set attach-item so we can highlight it
							item2.attachToConnector = highlightedConnector;
							highlightedConnector.attachToItem = item2;
							found = true;
							break;
						}
						else
						{
							item2.attachToConnector = null;
						}
					}
					if (!found)
					{
						highlightedConnector.highlightColor = Color.RED;
						highlightedConnector.attachToItem = null;
					}
					repaint();
					return;
				}
				else
				{
					// Are we dragging items
					if (draggingItems || lastPressPoint.distance(evt.getPoint()) > 3)
					{
						// A drag from empty space without shift clears the selection instead of
						// moving anything.
						if (!draggingItems && getItemAt(lastPressPoint.x, lastPressPoint.y) == null)
						{
							// No item to start dragging from
							if ((evt.getModifiers() & java.awt.Event.SHIFT_MASK) == 0)
								deselectAll();
						}
						else if (itemsSelected())
						{
							if (!draggingItems)
								startMove();
							updateLocation(evt);
						}
					}
				}
			}
			public void mouseMoved(java.awt.event.MouseEvent evt)
			{
				if (locked)
					return;
				// Possible connector-line hilighting
				if (!addingItem)
				{
					for (int i = 0; i < items.size(); i++)
					{
						item2 = (FlowchartItem) items.get(i);
						highlightedConnector = item2.highlightConnectorAt(evt.getX(), evt.getY());
						if (highlightedConnector != null)
						{
							linkHighlighted = true;
							repaint();
							break;
						}
						else if (linkHighlighted)
						{
							removeConnectorHighlights();
							linkHighlighted = false;
							repaint();
						}
					}
				}
				else
				{
					updateLocation(evt);
				}
			}
		});

		this.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyPressed(java.awt.event.KeyEvent evt)
			{
				// Delete works only when unlocked; Enter and the arrows act only when locked and
				// are then consumed.
				switch (evt.getKeyCode())
				{
				case java.awt.event.KeyEvent.VK_DELETE:
					if (!locked)
						deleteSelectedItems();
					break;
				case java.awt.event.KeyEvent.VK_ENTER:
					if (locked)
					{
						evt.consume();
						if (lastPressItem != null)
							lastPressItem.fireButtonAction();
					}
					break;
				case java.awt.event.KeyEvent.VK_RIGHT:
					if (locked)
					{
						evt.consume();
						moveToItem(FlowchartConnector.ANCHOR_EAST);
					}
					break;
				case java.awt.event.KeyEvent.VK_LEFT:
					if (locked)
					{
						evt.consume();
						moveToItem(FlowchartConnector.ANCHOR_WEST);
					}
					break;
				case java.awt.event.KeyEvent.VK_UP:
					if (locked)
					{
						evt.consume();
						moveToItem(FlowchartConnector.ANCHOR_NORTH);
					}
					break;
				case java.awt.event.KeyEvent.VK_DOWN:
					if (locked)
					{
						evt.consume();
						moveToItem(FlowchartConnector.ANCHOR_SOUTH);
					}
					break;
				}
			}
		});
	}

	/**
	 * Follows the connector leaving the current item at the given anchor, moves the selection
	 * there, marks it visited and scrolls it into view; with no connected item nothing changes.
	 */
	private void moveToItem(int direction)
	{
		if (lastPressItem != null)
		{
			FlowchartItem moveto = lastPressItem.getConnectedItem(direction);
			if (moveto != null)
			{
				lastPressItem.selected = false;
				moveto.selected = true;
				moveto.visited = true;
				lastPressItem = moveto;
				repaint();
				scrollRectToVisible(moveto.getBounds());
			}
		}
	}

	/**
	 * Returns the topmost item containing the point, or null.
	 */
	FlowchartItem getItemAt(int x, int y)
	{
		int i, size = items.size();
		// Loop backwards as items in the end are drawn on top
		for (i = size - 1; i >= 0; i--)
		{
			FlowchartItem item = (FlowchartItem) items.get(i);
			if (item.rect.contains(x, y))
				return item;
		}
		return null;
	}

	/**
	 * The last pressed item is reselected after deselectAll so the current position survives
	 * locking; focus is requested so the key listener receives keys.
	 */
	public void setLocked(boolean lock)
	{
		locked = lock;
		draggingItems = false;
		deselectAll();
		if (lastPressItem != null)
			lastPressItem.selected = true; // reselect last one
		for (int i = 0; i < items.size(); i++)
			((FlowchartItem) items.get(i)).setEditable(!lock);
		repaint();
		requestFocus();
	}

	/**
	 * Any earlier pending item is removed first. The new item goes last in the list so it draws on
	 * top, and draggingItems lets mouseMoved carry it until the next press.
	 */
	public void startAddingItem(int type, Runnable runWhenDone)
	{
		cancelAddingItem();
		runAfterAdding = runWhenDone;
		addingItem = true;
		deselectAll();
		addedItem = new FlowchartItem(this, type);
		items.add(addedItem);
		lastPressItem = addedItem;
		draggingItems = true;
	}

	/**
	 * The item's button, if any, becomes a child component of the panel.
	 */
	public void addItem(FlowchartItem item)
	{
		items.add(item);
		JButton button = item.getButton();
		if (button != null)
			add(button);
	}

	public void cancelAddingItem()
	{
		if (addedItem != null)
		{
			items.remove(addedItem);
			addingItem = false;
			draggingItems = false;
			repaint();
		}
	}

	/**
	 * After a removal i is decremented so the item that slid into that index is not skipped; the
	 * temporary item is never deleted, and every remaining item drops its connectors to the
	 * removed one.
	 */
	public boolean deleteSelectedItems()
	{
		boolean deleted = false;
		for (int i = 0; i < items.size(); i++)
		{
			FlowchartItem item = (FlowchartItem) items.get(i);
			if (item.selected && !item.temporary)
			{
				items.remove(item);
				JButton button = item.getButton();
				if (button != null)
					remove(button);
				i--;
				deleted = true;
				// Detach connectors
				for (int j = 0; j < items.size(); j++)
					((FlowchartItem) items.get(j)).detach(item);
			}
		}
		if (deleted)
		{
			changed = true;
			repaint();
		}
		return deleted;
	}

	/**
	 * The last pressed item keeps its highlights.
	 */
	public void removeConnectorHighlights()
	{

		for (int i = 0; i < items.size(); i++)
		{
			item = (FlowchartItem) items.get(i);
			if (item != lastPressItem)
				item.removeConnectorHighlights();
		}
	}

	private FlowchartDrawPanel getThisPanel()
	{
		return this;
	}

	/**
	 * Starts from the first type 2 item's label: a number n makes numbering start at n + 1, any
	 * other text becomes a prefix with numbering from 1. The number then rises while any label
	 * already uses it, e.g. root "3" with "4" and "5" present returns "6", and prefix "Main" with
	 * "Main.1" present returns "Main.2". Labels that do not parse are ignored.
	 */
	public String getDefaultLabel()
	{
		String prefix = null;
		int start = -1;
		int number = 1;

		for (int i = 0; i < items.size(); i++)
		{
			FlowchartItem item = (FlowchartItem) items.get(i);
			if (item.type != 2)
				continue;
			try
			{
				start = Integer.parseInt(item.shortLabel);
				number = start + 1;
				break;
			}
			catch (Exception e)
			{
				prefix = item.shortLabel;
				break;
			}
		}

		boolean found = true;
		while (found)
		{
			// Make sure we have no duplicates
			found = false;
			for (int i = 0; i < items.size(); i++)
			{
				FlowchartItem item = (FlowchartItem) items.get(i);
				if (prefix == null)
				{
					try
					{
						if (Integer.parseInt(item.shortLabel) == number)
							found = true;
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					if (item.shortLabel == null)
						continue;
					if (item.shortLabel.startsWith(prefix))
					{
						try
						{
							if (Integer.parseInt(item.shortLabel.substring(prefix.length() + 1)) == number)
								found = true;
						}
						catch (Exception e)
						{
						}
					}
				}
			}
			if (found)
				number++;
		}

		if (prefix == null)
			return "" + number;
		return prefix + "." + number;
	}

	/**
	 * Returns false for a null file or on any failure, after showing the error; changed is cleared
	 * only on success.
	 */
	public boolean save(File file)
	{
		if (file == null)
			return false;
		try
		{
			PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
			out.print("<flowchart");
			if (chartPassword != null)
				out.print(" password=\"" + chartPassword + "\"");
			out.println(">");
			// All ids are assigned before any item is written.
			for (int i = 0; i < items.size(); i++)
				((FlowchartItem) items.get(i)).id = i;
			for (int i = 0; i < items.size(); i++)
				((FlowchartItem) items.get(i)).save(out);
			out.println("</flowchart>");
			out.close();
			changed = false;
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Save Failed", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	public void clear()
	{
		chartPassword = null;
		items.removeAllElements();
		// Also drops the child buttons added by addItem.
		removeAll();
		changed = false;
		repaint();
		lastPressItem = null;
		lastPressPoint = null;
	}

	/**
	 * Returns the first type 2 item, otherwise the only item when there is exactly one, otherwise
	 * null.
	 */
	public FlowchartItem getRootSymbol()
	{
		for (int i = 0; i < items.size(); i++)
		{
			FlowchartItem item = (FlowchartItem) items.get(i);
			if (item.type == 2)
				return item;
		}
		// No explicit root found - if only one item, that's probably the root
		if (items.size() == 1)
			return (FlowchartItem) items.get(0);
		return null;
	}

	/**
	 * Existing selections are kept; the root becomes the keyboard navigation start.
	 */
	public void selectRootSymbol()
	{
		FlowchartItem rootitem = getRootSymbol();
		if (rootitem != null)
		{
			rootitem.selected = true;
			rootitem.visited = true;
			lastPressItem = rootitem;
			repaint();
		}
	}

	/**
	 * lastPressItem moves only when locked; a null item just clears the selection.
	 */
	public void selectItem(FlowchartItem item)
	{
		deselectAll();
		if (locked)
		{
			lastPressItem = item;
		}
		if (item != null)
		{
			item.selected = true;
			item.visited = true;
		}
		repaint();
	}

	/**
	 * The current item keeps its visited mark so its box stays after the reset.
	 */
	public void clearHilights()
	{
		for (int i = 0; i < items.size(); i++)
		{
			FlowchartItem item = (FlowchartItem) items.get(i);
			item.visited = false;
		}
		if (lastPressItem != null)
			lastPressItem.visited = true;
		repaint();
	}
}
