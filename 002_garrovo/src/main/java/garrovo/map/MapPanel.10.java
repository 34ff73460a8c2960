package garrovo.map;

import garrovo.AddressBook;
import garrovo.CustomColorChooser;
import garrovo.MainFrame;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.undo.UndoManager;

public class MapPanel extends javax.swing.JPanel
{
    
    public UndoManager undoManager = new UndoManager();
    public MapInfo mapInfo = null;   
    Vector mapNodes = null;
    Vector  mapLinks = null;
    Vector mapAnnotations = null;
    MapNode newlink_from = null;
    
    int mode = 0;   // 0 - select/move; 1 - link; 2 - hand
    
    double scale = 1.0;
    int selectedNodes = 0;
    int selectedAnnotations = 0;
    int handStartX;
    int handStartY;
    int selectBoxStartX;
    int selectBoxStartY;
    int selectBoxEndX;
    int selectBoxEndY;
    
    Point lastPressPoint = null;
    
    boolean draggingNodes = false;
    boolean draggingAnchor = false;
    MapAnnotation anchorAnnotation = null;
    
    int newlink_x;
    int newlink_y;
    
    Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
    
    MainFrame mainFrame;
    public AddressBook currentBook = null;
    
    private CustomColorChooser mapColorChooser = null;
    private JToggleButton moveButton;
    private JScrollPane scrollPane;
    private JToggleButton linkButton;
    private JPanel drawPanel;
    
    
    
    private void nodeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        addNodesToMap();
    }
    
    private void linkButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (linkButton.isSelected()) {
            mode = 1;
            drawPanel.setCursor(crosshairCursor);
        }
    }
    
  
    
    private void drawPanelMouseDragged(java.awt.event.MouseEvent evt) {                                       
        // Movements of 3 pixels or less from the press point are ignored, so a plain click never
        // starts a drag, move or selection box. lastPressPoint is only set in the press handler,
        // which must run first.
        if (lastPressPoint.distance(evt.getPoint()) > 3) {
            if (mode == 0) {
                // An empty press point with no anchor grabbed switches to rubber-band selection
                // (mode 3); Shift keeps the current selection and adds to it.
                if (!draggingNodes && 
                getNodeAt(lastPressPoint.x, lastPressPoint.y) == null && 
                getAnnotationAt(lastPressPoint.x, lastPressPoint.y) == null &&
                anchorAnnotation == null) {
                    // selection box!!!
                    if ((evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                        deselectAll();
                    }
                    mode = 3;
                    drawPanel.setCursor(crosshairCursor);
                } else {
                    // something under the press point, or an anchor grabbed
                    if (anchorAnnotation != null) {
                        draggingAnchor = true;
                        dragAnchor(evt);
                    } else if (selectedNodes > 0 || selectedAnnotations > 0) {
                        if (!draggingNodes) {
                            startMove();
                        }
                        updateLocation(evt);
                    } else {
                        mode = 3;
                        drawPanel.setCursor(crosshairCursor);
                        if ((evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                            deselectAll();
                        }
                    }
                }
            }
            
            // These checks are separate ifs, not else-ifs, so mode 3 set above in this same event
            // updates the box end right away.
            if (mode == 3) {
                // Box and link end points are stored in map units (pixels divided by scale); at
                // scale 0.5 a pointer at x 40 gives 80.
                selectBoxEndX = (int)(evt.getX() / scale);
                selectBoxEndY = (int)(evt.getY() / scale);
                drawPanel.repaint();
            }
            
            if (mode == 1) {
                newlink_x = (int)(evt.getX() / scale);
                newlink_y = (int)(evt.getY() / scale);
                drawPanel.repaint();
            }
            
            // The hand pans by the pointer's move since the press, in screen pixels without
            // scaling. handStartX/Y are not reset here, so the offset stays relative to the press
            // point.
            if (mode == 2) {
                Point p = scrollPane.getViewport().getViewPosition();
                int newx = (int)(p.getX()) + handStartX - evt.getX();
                int newy = (int)(p.getY()) + handStartY - evt.getY();
                                
                scrollPane.getViewport().setViewPosition(new Point(newx, newy));
            }
            
            if (mode == 4 || mode == 5) {
                selectBoxEndX = (int)(evt.getX() / scale);
                selectBoxEndY = (int)(evt.getY() / scale);
                drawPanel.repaint();
            }
        }
    }                                      

 
  
    /**
     * On press, a node under the cursor (unless already selected or Shift held) clears the
     * selection first, then each selected node's offset from the press point is recorded for later
     * dragging. Hit tests here use raw panel pixels while stored coordinates are divided by scale.
     */
    private void drawPanelMousePressed(java.awt.event.MouseEvent evt) {                                       
        drawPanel.grabFocus();
        lastPressPoint = evt.getPoint();
        
        MapNode node = getNodeAt(evt.getX(), evt.getY());
        
        if (node != null && !node.isSelected()
        && (evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
            deselectAll();
        }
        
        if (mode == 2) {
            handStartX = evt.getX();
            handStartY = evt.getY();
        }
        
        // Modes 4, 5 and 6 take the press point as the start of a box or of text placement.
        if (mode == 4 || mode == 5 || mode == 6) {
            selectBoxStartX = (int)(evt.getX() / scale);
            selectBoxStartY = (int)(evt.getY() / scale);
        }
        
        // Text placement is one-shot: whether confirmed or cancelled, the panel returns to
        // select/move mode with the move button set.
        if (mode == 6) {
            MapTextDialog mtd = new MapTextDialog(mainFrame, true);
            mtd.show();
            if (!mtd.getCanceled()) {
                FontMetrics metrics = this.getFontMetrics(mtd.getFont());
                // The y position is lifted by the font's max descent, which keeps descenders
                // inside the press point.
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
            mode = 0;
            drawPanel.setCursor(defaultCursor);
            moveButton.setSelected(true);
        }
        
        if (node != null) {
            // A double-click on a node opens connections to every selected node and stops all
            // further press handling, including the popup check.
            if (evt.getClickCount() == 2) {
                mainFrame.setCLIOpened();
                connectToSelectedNodes();
                return;
            } else {
                if (mode == 0 || mode == 1) {
                    if ((evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                        // shift not held -- just select this one

                        node.setSelected(true);
                    } else if (evt.getClickCount() == 1) {
                        
                        node.toggleSelection();
                    }

                    for (int i = 0; i < mapNodes.size(); i++) {
                        MapNode tempNode = (MapNode)mapNodes.get(i);
                        if (tempNode.isSelected()) {
                            // lastx/lasty hold the node's offset from the press point in map
                            // units, so a later move can place it at pointer + offset. Example:
                            // rect.x 100, press at x 60 with scale 2.0 gives lastx = 100 - 30 =
                            // 70.
                            tempNode.lastx = ((Rectangle)tempNode.rect).x - (int)(evt.getX() / scale);
                            tempNode.lasty = ((Rectangle)tempNode.rect).y - (int)(evt.getY() / scale);

                        }
                    }
                    countSelectedNodes();
                    drawPanel.repaint();
                }
                // In link mode the press also records the link's source node and its starting end
                // point in map units.
                if (mode == 1) {
                    
                    newlink_from = node;
                    newlink_x = (int)(evt.getX() / scale);
                    newlink_y = (int)(evt.getY() / scale);
                    
                }
            }
        } else {
            if (mode == 0) {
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
                    mapLinks.add(link);

                    if (evt.getClickCount() == 2) {
                        // The undo edit captures the link before the dialog and its state after;
                        // it is added even if the dialog is cancelled.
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
                        
                        // Link groups are recomputed after any link dialog, whether cancelled or
                        // not.
                        mapInfo.discoverLinkGroups();
                    }
                    drawPanel.repaint();
                } else {
                    // A press on an anchor returns early, so the anchor drag handler takes over
                    // without touching the selection.
                    if (isAnchorAt(evt.getPoint())) {
                        return;
                    }
                    MapAnnotation annotation = getAnnotationAt(evt.getX(), evt.getY());
                    if (annotation != null) {
                        if (evt.getClickCount() == 2) {
                            // The cast to MapText picks the edit path: text annotations open the
                            // text dialog and return, while other annotations reach the catch and
                            // get a color chooser.
                            try {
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
                                    // The chooser is made once and reused; its color is reset to
                                    // this annotation's color before each showing.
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
                        // After a color edit, execution continues here so the annotation also
                        // becomes selected.
                        if (!annotation.isSelected() && 
                            (evt.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                            deselectAll();
                        }    
                        annotation.setSelected(true);
                        
                        // Offsets are recorded for both selected annotations and selected nodes,
                        // so dragging from an annotation moves the whole mixed selection together.
                        for (int i = 0; i < mapAnnotations.size(); i++) {
                            MapAnnotation tempAnnotation = (MapAnnotation)mapAnnotations.get(i);
                            if (tempAnnotation.isSelected()) {
                                tempAnnotation.lastx = ((Rectangle)tempAnnotation.getRect()).x - (int)(evt.getX() / scale);
                                tempAnnotation.lasty = ((Rectangle)tempAnnotation.getRect()).y - (int)(evt.getY() / scale);

                            }
                        }
                        for (int i = 0; i < mapNodes.size(); i++) {
                            MapNode tempNode = (MapNode)mapNodes.get(i);
                            if (tempNode.isSelected()) {
                                tempNode.lastx = ((Rectangle)tempNode.rect).x - (int)(evt.getX() / scale);
                                tempNode.lasty = ((Rectangle)tempNode.rect).y - (int)(evt.getY() / scale);

                            }
                        }

                        drawPanel.repaint();
                        countSelectedAnnotations();
                    }
                }
            }
            
        }
        
        // The popup is checked last, and it is never reached after a node double-click or an
        // anchor press, which both return early.
        if (evt.isPopupTrigger()) {
            maybeShowNodePopup(evt);
        }
        
    }                                      

   
 
}
