package garrovo.node;

/**
 * ParsedValue holds the info for either a single Connection row or a single Component row.
 */
public class ParsedValue 
{
    /**
     * ParsedValue has no hashCode override, so equal values do not share a hash code.
     */
    public String nodeName;
    public String componentName;
    public String attributeName;
    public String value = "";
    public String defaultVerb = "";
    public boolean selectionFromAxis = false;
    public boolean hyperlink = false;
    public boolean isExtraInfo = false;
    
    public ParsedValue()
    {
    	// Provide a default constructor
    }
    
    public ParsedValue(String nodeName)
    {
        this.nodeName = nodeName;
    }
    
    public ParsedValue(String newNode, String newComponent, String newAttribute, String newValue)
    {
        nodeName = newNode;
        componentName = newComponent;
        attributeName = newAttribute;
        value = newValue;
    }
    
    public String toString()
    {
        return 
        "node=" + nodeName + "; componentName=" + componentName + "; attributeName=" + attributeName + "; value=" + value;
    }

    /**
     * The value is not compared, so two rows on the same node, component and attribute are equal.
     * A null name field or a null argument throws NullPointerException.
     */
    public boolean equals(Object other)
    {
    	try
    	{
    		ParsedValue othervalue = (ParsedValue)other;
    		
    		// For ParsedValues the componentName and AttributeName that they are on are the qualifiers for them
    		// even though the value may be the same.
    		return othervalue.nodeName.equals(nodeName) && 
    		       othervalue.componentName.equals(componentName) && 
    		       othervalue.attributeName.equals(attributeName);
    	}
    	catch(ClassCastException e)
    	{
    		return false;
    	}
    }

}
