package garrovo.cliscript2.scriptwindow;

import javax.swing.JComboBox;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class represents a combobox used as script window component.
 * 
*/

public class SelectBoxObject extends AbstractScriptWindowComponent
{
    
    /**
     * Create a new select box object for the specified combobox.
     */
    public SelectBoxObject(JComboBox field)
    {
	this.field=field;
    }


    /**
     * Return the object's class name
     */
    public String getClassName()
    {
	return "SelectBoxObject";
    }

    /**
     * Get the selected value. If no item is checked then 
     * the response is null.
     */
    public String getSelectedValue()
    {
	// This cast assumes every item in the combobox was added through addItem as a SelectBoxItem.
	SelectBoxItem item=(SelectBoxItem)((JComboBox)field).getSelectedItem();
	if (item==null)
	    return null;
	return item.value;
    }
    
    
    /**
     * Accepts either an array of strings and {text, value} objects, or a single text with an
     * optional value. An undefined first argument adds nothing.
     */
    public void addItem(Object textOrItems,Object valueArg)
    {
	if (textOrItems==Context.getUndefinedValue())
	    return;
	
	if (textOrItems instanceof NativeArray)
	{
	    NativeArray items=(NativeArray)textOrItems;
	    for (int i=0;i<items.getLength();i++)
	    {
		Object item=items.get(i,this);
		if (item instanceof ScriptableObject)
		{
		    Object value=getProperty((ScriptableObject)item,"value");
		    Object text=getProperty((ScriptableObject)item,"text");
		    // Text and value default to each other. If both are absent, the element's own string
		    // form is used for both.
		    if (text==NOT_FOUND)
			text=value;
		    if (value==NOT_FOUND)
			value=text;
		    if (value!=NOT_FOUND)
			((JComboBox)field).addItem(new SelectBoxItem(text.toString(),value.toString()));
		    else
			((JComboBox)field).addItem(new SelectBoxItem(item.toString(),item.toString()));
		}
		else if (item instanceof String)
		{
		    ((JComboBox)field).addItem(new SelectBoxItem((String)item,(String)item));
		}
	    }
	}
	else
	{
	    // a single item given as text and an optional value
	    
	    String text=textOrItems.toString();
	    String value=valueArg.toString();
	    // An omitted value makes the value the same as the text.
	    if (valueArg==Context.getUndefinedValue())
		value=text;
	    ((JComboBox)field).addItem(new SelectBoxItem(text,value));
	}
	
    }

    public static class SelectBoxItem
    {
	String text;
	String value;
	
	public SelectBoxItem(String text)
	{
	    this.value=text;
	    this.text=text;
	}
	
	public SelectBoxItem(String text,String value)
	{
	    this.text=text;
	    this.value=value;
	}
	
	/**
	 * The combobox displays the text, while getSelectedValue returns the value.
	 */
	public String toString()
	{
	    return text;
	}
    }
}
