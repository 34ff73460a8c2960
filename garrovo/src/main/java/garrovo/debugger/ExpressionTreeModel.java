/*
 * Keeps a list of watch expressions and shows each one as a top-level node of a Swing tree,
 * expanding array and object results into child nodes. addExpression records a trimmed expression
 * and shows it with no value yet. updateValues clears the tree, compiles and runs every expression
 * with Rhino in the given context, scope and this-object, and rebuilds one top-level node per
 * surviving expression through addLeaf. addExpression and updateValues keep the expressions list
 * and the root's children in the same order, one to one, and remove relies on that to drop both
 * together.
 */
package garrovo.debugger;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * This is the tree model for the watch expression window.
 * The expressions are evaluated in the given script context
 * and the expressions and results are then put into the tree.
 */

public class ExpressionTreeModel extends DefaultTreeModel {

    private DefaultMutableTreeNode root;
    /**
     * Rhino's undefined value, compared by identity in addLeaf.
     */
    private Object undefined = Context.getUndefinedValue();

    /**
     * Holds Expression objects in display order; the position of each matches the index of its
     * top-level node under root.
     */
    public Vector expressions;

    public ExpressionTreeModel(DefaultMutableTreeNode root) {
        super(root);
        this.root = root;
        expressions = new Vector();
    }


    public void addExpression(String expression) {
        // The text is trimmed before the duplicate check, and contains decides duplicates through
        // Expression's equals. The new leaf is given a null value, so it reads "null" until
        // updateValues evaluates it.
        Expression newExpression = new Expression(expression.trim());
        if (!expressions.contains(newExpression)) {
            expressions.add(newExpression);
            addLeaf(expression.trim(), null, root);
        }
    }


    public void addLeaf(String name, Object value) {
        addLeaf(name, value, root);
    }


    /**
     * Builds the node for one value and appends it as the last child of parent, recursing into
     * arrays and objects. It returns false and inserts nothing when the value matches no branch;
     * updateValues uses that result to drop the expression. NativeArray is tested before
     * ScriptableObject because Rhino arrays are ScriptableObjects too and would otherwise be shown
     * as plain objects.
     */
    public boolean addLeaf(String name, Object value, DefaultMutableTreeNode parent) {
         // top-level entries show the expression in quotes
        String displayName = name;
        if (parent == root) {
            displayName = "\"" + name + "\"";
        }
        if (value instanceof Number) {
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(displayName, value.toString(), false)), parent, parent.getChildCount());
        } else if (value instanceof String) {
            // Only the String branch passes true as DebugValue's third argument.
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(displayName, value.toString(), true)), parent, parent.getChildCount());
        } else  if (value instanceof Boolean) {
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(displayName, value.toString(), false)), parent, parent.getChildCount());
        } else if (value instanceof NativeArray) {
            // Container nodes carry no value. Children are named from the raw name, not
            // displayName, so only top-level entries are quoted. For example, expression arr
            // holding [5] gives "\"arr\" (Array)" with the children "arr.length" = 1 and "arr[0]"
            // = 5.
            DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(new DebugValue(displayName + " (Array)", null, false));
            insertNodeInto(newnode, parent, parent.getChildCount());
            NativeArray array = ((NativeArray) value);
            Object ids [] = array.getIds();
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(name + ".length", "" + array.getLength(), false)), newnode, newnode.getChildCount());
            for (int i = 0; i < ids.length; i++) {
                // Index ids are read by position, and named properties are read by name.
                addLeaf(name + "[" + ids[i] + "]", ids[i] instanceof Integer ? array.get(((Integer) ids[i]).intValue(),array) : array.get(ids[i].toString(), array), newnode);
            }
        } else if (value instanceof ScriptableObject) {
            DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(new DebugValue(displayName + " (Object)", null, false));
            insertNodeInto(newnode, parent, parent.getChildCount());
            ScriptableObject obj = (ScriptableObject) value;
            Object ids [] = obj.getIds();
            for (int i = 0; i < ids.length; i++) {
                // Each property becomes a child named by dotted path, so o holding {x:{y:2}} gives
                // o.x (Object) with the child o.x.y = 2.
                addLeaf(name + "." + ids[i], obj.get(ids[i].toString(), obj), newnode);
            }             
        } else if (value instanceof NativeJavaObject) {
            // Rhino wraps Java objects; these are unwrapped and shown by their toString, not
            // expanded.
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(displayName, ((NativeJavaObject) value).unwrap().toString(), false)), parent, parent.getChildCount());
        } else if (value == undefined) {
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(displayName, "undefined", false)), parent, parent.getChildCount());
        } else if (value == null) {
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(displayName, "null", false)), parent, parent.getChildCount());            
        } else if (value instanceof EcmaError) {
            EcmaError error = (EcmaError) value;
            // updateValues passes caught EcmaErrors here, so a failing expression shows its error
            // message as its value.
            insertNodeInto(new DefaultMutableTreeNode(new DebugValue(displayName, error.getMessage(), false)), parent, parent.getChildCount());
        } else {
            return false;
        }
        return true;
    }


    /**
     * Rebuilds the whole tree from the expressions list. removeAll fires no model events, so the
     * final nodeStructureChanged is what makes views drop the old nodes and show the new ones.
     */
    public void updateValues(Context cx, Scriptable scope, Scriptable thisObj) {
        removeAll();
        boolean success = false;
        for (int i = 0; i < expressions.size(); i++) {
            Expression expression = (Expression) expressions.get(i);
            // Compilation happens inside the try block, so a syntax error in a watch expression
            // is shown as a leaf instead of escaping this method.
            try {
                Callable script = (Callable) cx.compileString(expression.expression, "", 0, null);
                // The result is kept in expression.value as well as being shown.
                success = addLeaf(expression.expression, expression.value = script.call(cx, scope, thisObj, ScriptRuntime.emptyArgs), root);
            } catch(EcmaError e) {
                String expressionText = expression.expression;
                expression.value = e;
                success = addLeaf(expressionText , e, root);
            } catch(Exception e) {
                // Any other exception, such as a failed cast of the compiled script, shows the
                // expression as "null" and leaves expression.value unchanged.
                success = addLeaf(expression.expression, null, root);
            }
            // addLeaf inserted nothing, so the expression is dropped to keep the list aligned with
            // the tree. i is stepped back because removal shifts later entries down: if index 1
            // fails, the former index 2 becomes 1 and is visited next.
            if (!success) {
                expressions.remove(i);
                i--;
            }
        }
        nodeStructureChanged(root);
    }


    public void remove(DefaultMutableTreeNode node) {
        // Only top-level nodes stand for expressions; deeper nodes are ignored.
        if (node.getParent() != root) {
            return;
        }
        // The index is read before removal because it locates the matching entry in expressions.
        int index = ((DefaultMutableTreeNode) node.getParent()).getIndex(node);
        removeNodeFromParent(node);
        expressions.remove(index);
    }


    public void removeAll() {
        // Clears the nodes without firing events and leaves expressions untouched; callers must
        // notify views, as updateValues does.
        root.removeAllChildren();
    }


    public boolean isEmpty() {
        // Counts displayed nodes, not the expressions list.
        return root.getChildCount() == 0;
    }
}
