package garrovo.node;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * PassportAttributeSet stores and manages a dynamic set of Passport attribute descriptions.
 * These descriptions are the attributes + attribute_data_types stored on the Passport and printed out as part of the extended help attribute commands
 * 
 */
public class PassportAttributeSet
{
    public PassportAttribute fetch(Node target, String component, String attribute) throws NodeFailedException
    {
        PassportAttribute pa;
        // Attributes are looked up first and only asked of the node when they are not known yet,
        // so each is fetched only once.
        if((pa = find(component, attribute)) == null)
            pa = add(target, component, attribute);

        return pa;
    }
    
    public PassportAttribute fetch(Node target, String component) throws NodeFailedException
    {
        PassportAttribute pa;
        if((pa = find(component, "")) == null)
            pa = add(target, component, "");

        return pa;
    }

    /**
     * Add a new PassportAttribute to the list.
     * The target node must not have other activity in progress in another thread while this command is executed
     */
    public PassportAttribute add(Node target, String component, String attribute) throws NodeFailedException
    {
        // The entry is added even if the node gave no help output; its fields then keep their
        // defaults.
        PassportAttribute pa = new PassportAttribute(target, component, attribute);
        list.add(pa);
        return pa;
    }

    /**
     * Search the set for a given PassportAttribute
     */
    public PassportAttribute find(String component, String attribute)
    {
        PassportAttribute foundAttribute = null;
        int size = list.size();
        for (int i = 0; i < size && foundAttribute == null; i++) {
            PassportAttribute pa = list.get(i);
            if (pa.match(component, attribute)) {
                foundAttribute = pa;
            }
        }
        return foundAttribute;
    }

    /**
     * Temporarily save the attribute set to disk
     *
     */
    public void save()
    {
        try
        {
            // The file "passporthelp" is relative to the working directory; write errors are
            // ignored.
            PrintWriter saveFile = new PrintWriter(new BufferedWriter(new FileWriter("passporthelp")));
            int size = list.size();
            for (int i = 0; i < size; i++)
            {
                PassportAttribute pa = list.get(i);
                pa.save(saveFile);
            }

            saveFile.close();
        }
        catch(IOException e) {}
    }

    /**
     * Reload the previously saved attributes back into the set
     *
     */
    public void load()
    {
        list.removeAllElements();
        try
        {
            BufferedReader loadFile = new BufferedReader(new FileReader("passporthelp"));
            // Reading stops when ready reports no more buffered input; any format or read error
            // leaves the set empty.
            while(loadFile.ready())
            {
                list.add(new PassportAttribute(loadFile));
            }
            loadFile.close();
        }
        catch(IOException e)
        {
            list.removeAllElements();
        }
    }

    private Vector<PassportAttribute> list = new Vector<PassportAttribute>();
}
