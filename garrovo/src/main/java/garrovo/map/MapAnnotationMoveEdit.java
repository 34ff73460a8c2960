package garrovo.map;

import java.awt.Point;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class encapsulates the undo and redo operations for a drag operation on
 * an annotation object in the map.
 **/
public class MapAnnotationMoveEdit extends AbstractUndoableEdit {

  MapAnnotation mapAnnotation;
  Point startPoint, endPoint;


  /** Creates new MapAnnotationMoveEdit **/
  public MapAnnotationMoveEdit(MapAnnotation annotation) {
    this.mapAnnotation = annotation;
  }


  /** Creates new MapAnnotationMoveEdit **/
  public MapAnnotationMoveEdit(MapAnnotation annotation, Point startPoint) {
    this.mapAnnotation = annotation;
    this.startPoint = startPoint;
  }


  /** Store the starting location of the annotation **/
  public void setStart(Point point) {
    startPoint = point;
  }

 
  /** Store the ending location of the annotation **/
  public void setEnd(Point point) {
    endPoint = point;
  }


  /** Restore the old location of the annotation **/
  public void undo() throws CannotUndoException {
    // Call super first so AbstractUndoableEdit throws if the edit cannot be undone in its current
    // state.
    super.undo();
    // Moves the annotation itself through setLocation; for a circle getRect is only a fresh
    // bounds object.
    mapAnnotation.setLocation(startPoint.x, startPoint.y);
  }

 
  /** Restore the new location of the annotation **/
  public void redo() throws CannotRedoException {
    super.redo();
    // endPoint must have been set by setEnd before redo, otherwise it is null and this throws.
    mapAnnotation.setLocation(endPoint.x, endPoint.y);
  }

}
