/*
 * Tree model for showing variables. Each addVariable call appends one node under a parent,
 * expanding Rhino arrays by their integer indexes and script objects by property. Like the watch
 * tree, removeAll fires no events, so callers clear, add variables and then call
 * nodeStructureChanged() to refresh views.
 */
package garrovo.debugger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class VariableTreeModel extends DefaultTreeModel {

    private DefaultMutableTreeNode root;
    private Object undefined = Context.getUndefinedValue();

    public VariableTreeModel(DefaultMutableTreeNode root) {
        super(root);
        this.root = root;
    }


    public void addVariable(String name, Object value) {
        addVariable(name, value, root);
    }


    /**
     * Appends one node for value under parent. A value matching no branch is skipped silently,
     * with no node and no result. Array labels carry the length, so a three-element array a is
     * shown as "a (Array[3])".
     */
    public void addVariable(String name, Object value, DefaultMutableTreeNode parent) {
        if (value instanceof Number) {
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(name, value.toString(), false)), parent, parent.getChildCount());
        } else if (value instanceof String) {
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(name, value.toString(), true)), parent, parent.getChildCount());
        } else if (value instanceof Boolean) {
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(name, value.toString(), false)), parent, parent.getChildCount());
        } else if (value instanceof NativeArray) {
            NativeArray array = ((NativeArray) value);
            Object ids[] = array.getIds();
            DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(new DebugValue(name + " (Array[" + array.getLength() + "])", null, false));
            insertNodeInto(newnode, parent, parent.getChildCount());
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(name + ".length", "" + array.getLength(), false)), newnode, newnode.getChildCount());
            for (int i = 0; i < ids.length; i++) {
                // Only integer ids are listed, so named properties set on an array are not shown.
                if (ids[i] instanceof Integer) {
                    addVariable(name + "[" + ids[i] + "]", array.get(((Integer) ids[i]).intValue(), array), newnode);
                }
            }
        } else if (value instanceof ScriptableObject && !(value instanceof BaseFunction) && (value != null) && !(value.getClass().getName().equals("org.mozilla.javascript.Arguments"))) {
            DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(new DebugValue(name + " (Object)", null, false));
            insertNodeInto(newnode, parent, parent.getChildCount());
            ScriptableObject obj = (ScriptableObject) value;
            Object ids[] = obj.getIds();
            for (int i = 0; i < ids.length; i++) {
                // A property whose read throws is skipped, so the other properties still appear.
                try {
                    addVariable(name + "." + ids[i], obj.get(ids[i].toString(), obj), newnode);
                } catch (Exception e) {
                }
            }
        } else if (value == undefined) {
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(name, "undefined", false)), parent, parent.getChildCount());
        } else if (value == null) {
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(name, "null", false)), parent, parent.getChildCount());
        } else if (value instanceof EcmaError) {
            EcmaError error = (EcmaError) value;
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(name, error.getMessage(), false)), parent, parent.getChildCount());
        }
    }


    /**
     * Fires no model events; call nodeStructureChanged() once the new variables are added.
     */
    public void removeAll() {
        root.removeAllChildren();
    }


    /**
     * Notifies views that everything under root may have changed, as needed after removeAll.
     */
    public void nodeStructureChanged() {
        nodeStructureChanged(root);
    }
}
