/*
 * Records a link's from, to and normal labels before and after an edit, and puts one set back on
 * undo and the other on redo. setAfter must run before redo, or redo assigns nulls.
 */
package garrovo.map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class MapLinkEdit extends AbstractUndoableEdit {

    MapLink link;
    String before_fromLabel, before_toLabel, before_linkLabel;
    String after_fromLabel, after_toLabel, after_linkLabel;

    /**
     * Each label must be non-null, since new String(null) throws NullPointerException.
     */
    public MapLinkEdit(MapLink before) {
        link = before;
        before_fromLabel = new String(before.fromLabel);
        before_toLabel = new String(before.toLabel);
        before_linkLabel = new String(before.normalLabel);
    }

    public void setAfter(MapLink after) {
        after_fromLabel = new String(after.fromLabel);
        after_toLabel = new String(after.toLabel);
        after_linkLabel = new String(after.normalLabel);
    }

    public void undo() throws CannotUndoException{
        // super.undo throws CannotUndoException before any label changes if the edit cannot be
        // undone.
        super.undo();
        link.fromLabel = before_fromLabel;
        link.toLabel = before_toLabel;
        link.normalLabel = before_linkLabel;
    }

    public void redo() throws CannotRedoException {
        super.redo();
        link.fromLabel = after_fromLabel;
        link.toLabel = after_toLabel;
        link.normalLabel = after_linkLabel;
    }
}
