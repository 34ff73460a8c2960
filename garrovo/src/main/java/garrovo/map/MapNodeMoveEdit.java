/*
 * Records one drag of a map node as an undoable edit: undo moves the node's rectangle to
 * startPoint and redo moves it to endPoint, so both points must be set before either runs.
 */
package garrovo.map;

import java.awt.Point;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class MapNodeMoveEdit extends AbstractUndoableEdit {
	MapNode mapNode;
	Point startPoint;
	Point endPoint;
	
	public MapNodeMoveEdit(MapNode node) {
		super();
		mapNode = node;
	}

	public MapNodeMoveEdit(MapNode node, Point startp) {
		super();
		mapNode = node;
		startPoint = startp;
	}
	
	public void setStart(Point p) {
		startPoint = p;
	}

	public void setEnd(Point p) {
		endPoint = p;
	}

	public void undo() throws CannotUndoException {
		// super.undo throws CannotUndoException when the edit is not currently undoable, so the
		// node only moves after that check passes.
		super.undo();	
		mapNode.rect.setLocation(startPoint);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		mapNode.rect.setLocation(endPoint);
	}
}
