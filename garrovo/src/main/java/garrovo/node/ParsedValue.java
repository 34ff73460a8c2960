package garrovo.node;

import java.util.Objects;

/**
 * ParsedValue holds the info for either a single Connection row or a single Component row.
 */
public class ParsedValue 
{
    /**
     * ParsedValue overrides hashCode to match equals, so equal values share a hash code.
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
     * Null name fields are compared as values, and a null argument is not equal.
     */
    public boolean equals(Object other)
    {
    	try
    	{
    		if (other == null)
    		{
    			return false;
    		}
    		ParsedValue othervalue = (ParsedValue)other;
    		
    		// For ParsedValues the componentName and AttributeName that they are on are the qualifiers for them
    		// even though the value may be the same.
    		return Objects.equals(othervalue.nodeName, nodeName) && 
    		       Objects.equals(othervalue.componentName, componentName) && 
    		       Objects.equals(othervalue.attributeName, attributeName);
    	}
    	catch(ClassCastException e)
    	{
    		return false;
    	}
    }

    public int hashCode()
    {
    	return Objects.hash(nodeName, componentName, attributeName);
    }

}
