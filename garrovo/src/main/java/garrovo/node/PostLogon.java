/*
 * Holds a named block of commands to run after login, plus a flag for showing their responses.
 * Instances count as equal when their names match exactly, sort by name ignoring case, and print
 * as their name.
 */
package garrovo.node;

import java.io.Serializable;

/**
 * Encapsulates a set of commands to be executed after a node has logged into the device.
 */
public class PostLogon implements Comparable, Serializable
{

	static final long serialVersionUID = 6295782644720602746L;

	public String name = null;
	
	public String commands = "";

	public boolean showresponse = false;
	
	public PostLogon(String name, String commands)
	{
		this.name = name;
		this.commands = commands;
	}
	
	public void setName(String s)
	{
		name = s;
	}
	
	public void setCommands(String s)
	{
		commands = s;
	}
	
	public String toString()
	{
		return name;
	}

    public boolean equals(Object o)
    {
    	try
    	{
    		// A null argument, an argument of another type, or an argument whose name is null
    		// throws here, and the catch turns that into false.
    		return (((PostLogon)o).name.equals(name));
    	}
    	catch (Exception e)
    	{
    		return false;
    	}
    }
    
    public int compareTo(Object o)
    {
    	try
    	{
    		// An argument of another type returns 1, so this entry sorts after it.
    		return name.compareToIgnoreCase(((PostLogon)o).name);
    	}
    	catch (ClassCastException e)
    	{
    		return 1;
    	}
    }
}
