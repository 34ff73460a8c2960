/*
 * Records one addition or removal of a map element in a shared Vector so an undo manager can
 * reverse it. Undo does the opposite of the recorded action and redo repeats it; super is called
 * first so its state checks can throw before the Vector is touched.
 */
package garrovo.map;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class MapAddRemoveEdit extends AbstractUndoableEdit
{
	Vector items;
	MapVisibleElement element;
	int action;

	public static final int REMOVE = 0;
	public static final int ADD = 1;
	
	public MapAddRemoveEdit( Vector items, MapVisibleElement element, int action )
	{
		this.items = items;
		this.element = element;
		this.action = action;
	}

	public void undo() throws CannotUndoException
	{
		super.undo();
		if ( action == ADD ) {
			remove();
		} else {
			add();
		}
	}

	public void redo() throws CannotRedoException
	{
		super.redo();
		if ( action == ADD ) {
			add();
		} else {
			remove();
		}
	}

	private void add()
	{
		// The element is restored unselected and appended at the end of the Vector, not at its
		// former position.
		element.setSelected( false );
		items.add( element );
	}

	private void remove()
	{
		items.remove( element );
	}

	public String toString()
	{
		if ( action == ADD ) {
			return "ADD " + element;
		} else if ( action == REMOVE ) {
			return "REMOVE " + element;
		} else {
			return "Unknown action for " + element; 
		}
	}
}
