/*
 * Holds one attribute's type, units, default, write access and instantiation. These are filled
 * either by asking a node for help on the attribute or by reading a block written earlier by
 * save(). Component and attribute are kept stripped, so match() and equals() compare names with
 * instance parts and trailing words removed. save() writes key=value lines closed by "end",
 * writing null units or default as "javanull", which the reader constructor turns back into null.
 */
package garrovo.node;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * PassportAttribute describes a single Passport attribute as reported by the node's help.
 * 
 */
public class PassportAttribute
{
    /**
     * Class constructor
     */
    public PassportAttribute() {}

    /**
     * Class constructor
     */
    public PassportAttribute(Node target, String component, String attribute) throws NodeFailedException
    {
        // The stored names are stripped, but the help command uses the component exactly as given
        // and strips only the attribute.
        this.component = stripComponent(component);
        this.attribute = stripAttribute(attribute);  
        target.send("h " + component + " " + stripAttribute(attribute));
        
        String line;
        int lineNumber = 0;
        // Every reply line is scanned until readResponseLine returns null with a limit of 7. A
        // field takes the trimmed text after its keyword, so "   Units  seconds" gives "seconds",
        // and a later matching line overwrites an earlier one.
        while((line = target.readResponseLine(7)) != null)
        {
            if(line.indexOf("   Type ") != -1)
                type = line.substring(line.indexOf("Type") + 4).trim();

            if(line.indexOf("   Units ") != -1)
                units = line.substring(line.indexOf("Units") + 5).trim();

            if(line.indexOf("   Default ") != -1)
                defaultValue = line.substring(line.indexOf("Default") + 7).trim();

            // Write access is cleared only when an Access line says "not allowed"; otherwise it
            // stays true.
            if(line.indexOf("   Access ") != -1 && line.indexOf("not allowed") != -1)
                writeable = false;
            
            if(line.indexOf("   Instantiation ") != -1)
            	instantiation = line.substring(line.indexOf("Instantiation") + 13).trim();
            
            lineNumber++;
        }
        
    }

    /**
     * Class constructor
     */
    public PassportAttribute(BufferedReader in) throws IOException
    {
        String line = "";
        // Reads one block, stopping at "end" or at end of input. Each line splits at its first
        // '=', so "default=a=b" gives "a=b", and a value of "javanull" becomes null.
        while((line = in.readLine()) != null && line.compareTo("end") != 0)
        {
            if(line.indexOf('=') == -1)
                throw new IOException("Bad format");
            
            String key = line.substring(0, line.indexOf('='));
            String value = line.substring(line.indexOf('=') + 1);
            
            if(value.compareTo("javanull") == 0)
                value = null;
            
            boolean valid = false;
            if(key.compareTo("component") == 0)
            {
                valid = true;
                component = value;
            }
            
            if(key.compareTo("attribute") == 0)
            {
                valid = true;
                attribute = value;
            }
            
            if(key.compareTo("type") == 0)
            {
                valid = true;
                type = value;
            }  
            
            if(key.compareTo("units") == 0)
            {
                valid = true;
                units = value;
            }

            if(key.compareTo("default") == 0)
            {
                valid = true;
                defaultValue = value;
            }
            
            if(key.compareTo("writeable") == 0)
            {
                valid = true;
                writeable = value.compareToIgnoreCase("true") == 0;
            }
            
            if(key.compareTo("instantiation") == 0)
            {
                valid = true;
                instantiation = value;
            }
           
            // A line without '=' or with an unknown key fails the whole read with "Bad format".
            if(!valid)
                throw new IOException("Bad format");
        }
        
    }

    /**
     * Checks whether this attribute matches the given component and attribute.
     */
    public boolean match(String component, String attribute)
    {
        // Both arguments are stripped first, so the query "LP/3 Eth/2" matches a stored "LP Eth".
        return this.component.compareTo(stripComponent(component)) == 0 &&
                this.attribute.compareTo(stripAttribute(attribute)) == 0;
    }

    public String stripComponent(String component)
    {
        int slashIndex;
        // Each '/' is cut along with the text after it up to the next space, or to the end if no
        // space follows; "LP/3 Eth/2" becomes "LP Eth/2" and then "LP Eth".
        while((slashIndex = component.indexOf('/')) != -1)
        {
            int spaceIndex;
            if((spaceIndex = component.indexOf(' ', slashIndex)) != -1)
            {
                component = component.substring(0, slashIndex) + component.substring(spaceIndex);
            }
            else
            {
                component = component.substring(0, slashIndex);
            }
        }

        return component;
    }

    public String stripAttribute(String attribute)
    {
        // Strip out anything after a ' ', i.e. everything after the main attribute
        int spaceIndex;
        // For example, "adminState extra" becomes "adminState".
        if((spaceIndex = attribute.indexOf(' ')) != -1)
        {
            attribute = attribute.substring(0, spaceIndex);
        }

        return attribute;
    }
    
    public boolean equals(Object obj)
    {
        // Only objects of exactly this class can be equal, and only component and attribute are
        // compared.
        if(obj.getClass() != getClass())
            return false;

        PassportAttribute other = (PassportAttribute)obj;
        return other.component.compareTo(component) == 0 &&
               other.attribute.compareTo(attribute) == 0;
    }

    public String toString()
    {
        return component + " " + attribute + " type=" + type + " units=" + units + " default=" + defaultValue + " writeable=" + writeable;
    }

    /**
     * Writes this attribute in the format read by the BufferedReader constructor.
     */
    public void save(PrintWriter out)
    {
        out.println("component=" + component);
        out.println("attribute=" + attribute);
        out.println("type=" + type);
        if(units != null)
            out.println("units=" + units);
        else
            out.println("units=javanull");
        
        if(defaultValue != null)
            out.println("default=" + defaultValue);
        else
            out.println("default=javanull");
        out.println("writeable=" + writeable);
        // Instantiation is written only when non-blank, so on reload it keeps its empty default.
        if(instantiation != null && instantiation.trim().length() > 0)
        	out.println("instantiation=" + instantiation);
        out.println("end");

    }

    String component = ""; // Component with any '/' instance parts stripped
    String attribute = ""; // Attribute name without anything after the first space
    String type = "";
    String units = null; // Null if not needed or specified.
    String defaultValue = null; // Null value if not needed or specified
    /**
     * Stays true unless the node's help reported an Access line containing "not allowed".
     */
    boolean writeable = true;
	String instantiation ="";

}
