package garrovo.node;

import garrovo.cliscript2.CIMResultObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMDataType;
import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMValue;
import javax.wbem.cim.UnsignedInt16;
import javax.wbem.cim.UnsignedInt32;
import javax.wbem.cim.UnsignedInt8;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

/**
 * CLI node that talks to a BCM element manager over CIM.
 */
public class BCM extends Node
{
	/**
	 * Callback run by list() on each matching instance; invoke and set use it to act on every
	 * instance the WHERE keys select.
	 */
	private interface InstanceRunnable 
	{
		public void run(CIMInstance instance, Descriptor d);
	}

	private CIMClient client = null;
	private CIMResultObject lastResult = new CIMResultObject();

	public boolean login() throws NodeException 
	{
		try
		{
			// Make the HTTPS CIM connection
			console_out.write(
					("\nCalling https://" + address.trim() + " using CIM mode\n").getBytes());
			console_out.flush();
			CIMNameSpace ns = new CIMNameSpace("https://" + address.trim(), "root/cimv2");
			// Log in using Username and Password
			UserPrincipal user = new UserPrincipal(username);
			PasswordCredential pwd = new PasswordCredential(password);
			client = new CIMClient(ns, user, pwd,"cim-xml");
			// Try to enumerate instances to test the connection
			client.enumerateInstances(new CIMObjectPath("BCM_ElementManagerCartridgeVersionInfo"));
			// A keepalive every 240 keeps the session open while the user is idle; hangup() stops
			// it.
			startKeepAlive(240);
			loggedIn = true;
		}
		// If something goes wrong, report it back
		catch (CIMException e)
		{
			console_out.write((e.getMessage() + "\n").getBytes());
			console_out.flush();
			throwException(e.getMessage());
		}
		catch (NullPointerException npe)
		{
			// A null address, username or password surfaces here as a NullPointerException.
			throwException("Login failed");
		}
		return loggedIn;
	}

	public void logout()
	{
		hangup();
		loggedIn = false;
	}
	
	public boolean hangup()
	{
		if(client != null)
		{
			try { client.close(); } catch (CIMException e) { }
			client = null;
			console_out.write("\nCIM session closed.\n".getBytes());
			console_out.flush();
			stopKeepAlive();
		}
		return true;
	}
	
	public void setWindowSize(int rows, int cols) throws IOException
	{
		// Window size is ignored.
	}

	public String readResponseLine(int responseTimeout) throws NodeFailedException
	{
		// This node reads no text stream, so line reads always return null; output goes to the
		// terminal through print().
		return null;
	}

	/**
	 * This is a wrapper for the Terminal print function, which additionally
	 * appends to the lastResponse String.
	 */
	private void print(String s) 
	{
		controller.term.print(s);
		lastResponse.append(s);
	}

	/**
	 * Same as print, but appends an EOL
	 */
	private void println(String s)
	{
		print(s + "\r\n");
	}

	/**
	 * Same as println, but only appends an EOL
	 */
	private void println()
	{
		print("\r\n");
	}

	/**
	 * Send the current command line to be executed by interpreting it as
	 * a BCM command. Only the basic command set is implemented.
	 */
	public synchronized void send() 
	{
		// lastResponse is only reset after login so that login messages stay in it.
		if (lastResponse != null && loggedIn) lastResponse.clear();
		lastResult = new CIMResultObject();
		lastResult.command = currentCommand;
		String[] cmdwords = currentCommand.split(" ");
		if(cmdwords.length > 0)
		{
			boolean found = false;
			// A lone "?" runs help; other names are compared without regard to case.
			if(cmdwords[0].equals("?")) cmdwords[0] = "help";
			for(int i = 0; i < commands.length; i++)
			{
				if(commands[i].name.equalsIgnoreCase(cmdwords[0]))
				{
					found = true;
					commands[i].run(cmdwords);
					break;
				}
			}
			// An empty or blank line prints nothing.
			if(!found && currentCommand.trim().length() > 0)
			{
				println("BCM command \"" + cmdwords[0] + "\" not recognized.");
			}
		}
	}

	/**
	 * Representation of command arguments in the CLI. Contains a CIM class
	 * name, along with property name/values for both parameters and WHERE clause
	 * elements.
	 */
	private class Descriptor
	{
		String className = null;
		Vector<CIMProperty> propertyArguments = new Vector<CIMProperty>();
		Vector<CIMProperty> whereKeys = new Vector<CIMProperty>();
		String[] parameters;
		String[] parametersIncludingWhereKeyNames;

		// Same constructor, but values default to WHERE clause properties
		public Descriptor(String[] words, int firstWord)
		{
			this(words, firstWord, true);
		}

		/**
		 * Parse the command line into its parts.
		 * @param words command line, split by spaces
		 * @param firstWord which parameter number starts the class name
		 * @param defaultWhere whether to set values as WHERE clause properties by default.
		 * For commands such as list/show, the WHERE clause is set using key values in the CLI,
		 * whereas for set/invoke the WHERE clause starts with the "WHERE" keyword.
		 */
		public Descriptor(String[] words, int firstWord, boolean defaultWhere)
		{
			Vector<String> parametersVector = new Vector<String>();
			Vector<String> propertiesIncludingKeysVector = new Vector<String>();
			boolean where = defaultWhere;
			if (words.length > firstWord)
			{
				className = words[firstWord].trim();
				for (int i = firstWord + 1; i < words.length; i++)
				{
					// Only an '=' past the first character makes a name=value pair; "=x" is
					// treated as a plain word.
					if(words[i].indexOf('=') > 0)
					{
						// Before a "where" word, pairs are method arguments; after it, or from the
						// start when defaultWhere is set, they are WHERE keys.
						if(!where)
							propertyArguments.add(new CIMProperty(
								words[i].substring(0,words[i].indexOf('=')),
								new CIMValue(words[i].substring(words[i].indexOf('=') + 1))));
						else
						{
							whereKeys.add(new CIMProperty(
									words[i].substring(0,words[i].indexOf('=')),
									new CIMValue(words[i].substring(words[i].indexOf('=') + 1))));
							propertiesIncludingKeysVector.add(words[i].substring(0,words[i].indexOf('=')));
						}
					}
					else if(words[i].equalsIgnoreCase("where"))
					{
						where = true;
					}
					else
					{
						parametersVector.add(words[i]);
						propertiesIncludingKeysVector.add(words[i]);
					}
				}
			}
			parameters = parametersVector.toArray(new String[parametersVector.size()]);
			// With no plain property names the show query asks for all properties, so the WHERE
			// key names are dropped too.
			if(parameters.length == 0) propertiesIncludingKeysVector.clear();
			parametersIncludingWhereKeyNames = propertiesIncludingKeysVector.toArray(new String[propertiesIncludingKeysVector.size()]);
		}
	}

	/**
	 * Actual definitions for all of the commands we wish to support in the CLI.
	 */
	private final CIMCommand[] commands = new CIMCommand[] 
    {
		new CIMCommand("list", "list <Class> [[<Property>=<Value>] ...]") 
		{
			public void run(String[] args)
			{
				Descriptor d = new Descriptor(args, 1);
				if (d.className == null) printSyntax(true);
				else list(d);
			}
		}, 
		new CIMCommand("show", "show <Class> [[<Property>=<Value>] ...] [<Property> ...]") 
		{
			public void run(String[] args)
			{
				Descriptor d = new Descriptor(args, 1);
				if (d.className == null) printSyntax(true);
				else show(d);
			}
		},
		new CIMCommand("invoke", "invoke <Class> <Method> [[<Property>=<Value>] ...] [where [<Property>=<Value>] ...]") 
		{
			public void run(String[] args)
			{
				// Here the first plain word after the class is the method name, so at least one is
				// required.
				Descriptor d = new Descriptor(args, 1, false);
				if (d.className == null || d.parameters.length < 1) printSyntax(true);
				else invoke(d);
			}
		}, 
		new CIMCommand("set", "set <Class> <Property> <Value> [where [<Property>=<Value>] ...]") 
		{
			public void run(String[] args)
			{
				// Needs both a property name and a value as the first two plain words.
				Descriptor d = new Descriptor(args, 1, false);
				if (d.className == null || d.parameters.length < 2) printSyntax(true);
				else set(d);
			}
		},
		new CIMCommand("help") 
		{
			public void run(String[] args) 
			{
				printHelp();
			}
		},
		new CIMCommand("exit") 
		{
			public void run(String[] args) 
			{
				logout();
			}
		}
	};

	/**
	 * Represents a command in the command set.
	 */
	private class CIMCommand
	{
		public String name;
		public String syntax;

		public CIMCommand(String name, String syntax) 
		{
			this.name = name;
			this.syntax = syntax;
		}

		public CIMCommand(String name)
		{
			this.name = name;
			this.syntax = null;
		}

		public void run(String[] args) {}

		public void printSyntax(boolean printHeader) 
		{
			if(printHeader) println("Syntax for command:");
			println("  " + (syntax != null ? syntax : name));
		}
	}

	/**
	 * Prints out syntax for each command in this implementation.
	 */
	private void printHelp()
	{
		println("Available Commands:");
		for(int i = 0; i < commands.length; i++) commands[i].printSyntax(false);
	}

	/**
	 * List all instances of a CIM class that match the WHERE keys, along
	 * with their key values.
	 * @param d command line descriptor
	 */
	private void list(Descriptor d) { list(d, null); }

	/**
	 * Internal implementation of listing instances of classes.
	 * @param d command line descriptor
	 * @param r Runnable function with code to execute on each matching result.
	 */
	private void list(Descriptor d, InstanceRunnable r)
	{
		if (d != null && d.className != null) 
		{
			try 
			{
				lastSendTime = (new Date()).getTime();
				Enumeration<?> e = client.enumerateInstances(new CIMObjectPath(d.className));
				if (e.hasMoreElements())
				{
					boolean unique = true;
					CIMInstance uniqueInstance = null;
					Vector<CIMInstance> instances = new Vector<CIMInstance>();
					while (e.hasMoreElements())
					{
						CIMInstance instance = (CIMInstance) e.nextElement();
						if (match(instance, d.whereKeys))
						{
							// Records whether exactly one instance matched; the result is not used
							// further.
							if (unique && uniqueInstance == null) uniqueInstance = instance;
							else unique = false;
							instances.add(instance);
						}
					}
					if(instances.size() > 0)
					{
						// Starts from the first instance's keys and drops every key whose value
						// differs in a later instance, leaving the keys that hold the same value
						// in all matches.
						Vector<CIMProperty> hiddenKeys = instances.get(0).getKeyValuePairs();
						int keycount = hiddenKeys.size();
						if(instances.size() > 0)
						{
							for(int i = 1; i < instances.size(); i++)
							{
								Vector<CIMProperty> keys = instances.get(i).getKeyValuePairs();
								if(keys.size() > keycount) keycount = keys.size();
								for(int j = 0; j < keys.size(); j++)
								{
									for(int k = 0; k < hiddenKeys.size(); k++)
									{
										if(keys.get(j).getName().equals(hiddenKeys.get(k).getName()) &&
												!keys.get(j).getValue().equals(hiddenKeys.get(k).getValue()))
										{
											hiddenKeys.remove(k); k--;
										}
									}
								}
							}
						}
						// When every key is the same in all instances, only the keys given in the
						// WHERE clause are hidden, so each line still shows something.
						if(hiddenKeys.size() == keycount)
						{
							for(int i = 0; i < d.whereKeys.size(); i++)
							{
								for(int j = 0; j < hiddenKeys.size(); j++)
								{
									if(hiddenKeys.get(j).getName().equals(d.whereKeys.get(i).getName()))
									{
										hiddenKeys.remove(j); j--;
										break;
									}
								}
							}
						}
						
						for(CIMInstance cimi : instances)
						{
							lastResult.addInstance(cimi);
							print(cimi.getClassName());
							
							// Add keys
							Vector<CIMProperty> keys = cimi.getKeyValuePairs();
							for(int i = 0; i < keys.size(); i++)
							{
								CIMProperty key = keys.get(i);
								boolean hide = false;
								for(int j = 0; j < hiddenKeys.size(); j++)
									if(key.getName().equals(hiddenKeys.get(j).getName()))
									{
										hide = true; break;
									}
								if(!hide)
								{
									print(" " + key.getName() + "=" + key.getValue());
									// The comma is decided by position, not by which later keys
									// are shown, so a trailing comma can appear when the last keys
									// are hidden.
									if(i + 1 < keys.size()) print(",");
								}
							}
							println();
							
							// Run any additional code (for invoke / set)
							if (r != null && client != null) r.run(cimi, d);
						}
					}
					else
					{
						println("No matches.");
					}
				}
			} 
			catch (CIMException e)
			{
				handleCIMException(e);
			}
		}
	}

	/**
	 * Does a CIM instance contain named properties with particular values?
	 * @param cimi CIM instance
	 * @param keys property names with values. Can be NULL.
	 * @return whether it contained all of the properties
	 */
	private boolean match(CIMInstance cimi, Vector<CIMProperty> keys)
	{
		if (keys != null)
		{
			for (int i = 0; i < keys.size(); i++)
			{
				try {
					// The command line gives text, so the property's value is compared in its text form
					// (a numeric key matches "3"). A missing property throws and counts as no match.
					if (!(String.valueOf(cimi.getProperty(keys.get(i).getName()).getValue().getValue()).equals(keys.get(i).getValue().getValue())))
							return false;
				}
				catch (NullPointerException npe)
				{
					return false; // if it came in NULL then it definitely doesn't match!
				}
			}
		}
		return true;
	}

	/**
	 * Implementation of the "show" command, lists all of the properties
	 * of any matching instances.
	 * @param d Command-line Descriptor.
	 */
	private void show(Descriptor d)
	{
		CIMObjectPath path = new CIMObjectPath(d.className);
		try 
		{
			lastSendTime = (new Date()).getTime();
			// Only the properties named on the line, plus the WHERE key names needed for matching,
			// are fetched; with none named, all of them are fetched.
			Enumeration<?> e = client.enumerateInstances(path, true, true, false, false,
					d.parametersIncludingWhereKeyNames.length > 0 ? d.parametersIncludingWhereKeyNames : null);
			while (e.hasMoreElements()) 
			{
				CIMInstance instance = (CIMInstance)e.nextElement();
				if(match(instance, d.whereKeys)) show(instance, true, d.parameters);
			}				
		}
		catch (CIMException e) 
		{
			handleCIMException(e);
		}
	}

	/**
	 * Backend function to actually run "show" on a particular instance.
	 * @param cimi CIM instance
	 * @param printClass whether to name the class before listing properties
	 * @param properties names of properties to display
	 */
	private void show(CIMInstance cimi, boolean printClass, String[] properties)
	{
		lastResult.addInstance(cimi);
		if (printClass) println(cimi.getClassName());
		
		boolean subclassesPrinted = false;

		Vector<CIMProperty> props = cimi.getProperties();
		if (props.size() > 0) 
		{
			if(subclassesPrinted) println("Properties:");		
			for (int i = 0; i < props.size(); i++)
			{
				boolean hide = false;
				
				// If a list of properties was provided, check if we should hide this one.
				if(properties.length > 0)
				{
					hide = true;
					for(int j = 0; j < properties.length; j++)
					{
						if(props.get(i).getName().equals(properties[j]))
						{
							hide = false;
							break;
						}
					}
				}
				
				if(!hide)
				{
					println("  " + props.get(i).getName() + " = " + props.get(i).getValue());
				}
			}
		}
	}

	/**
	 * Implementation of the "invoke" command, calling a particular method with
	 * supplied parameters on all instances of a class that match the WHERE
	 * clause.
	 * @param d Command-line Descriptor.
	 */
	private void invoke(Descriptor d)
	{
		list(d, new InstanceRunnable() 
		{
			public void run(CIMInstance instance, Descriptor d) 
			{
				CIMObjectPath path = instance.getObjectPath();
				String methodName = d.parameters[0];
				Vector<CIMArgument> cimArguments = new Vector<CIMArgument>();
				for(int i = 0; i < d.propertyArguments.size(); i++)
					cimArguments.add(
							new CIMArgument(d.propertyArguments.get(i).getName(),
							d.propertyArguments.get(i).getValue()));
				// Room is given for up to ten output arguments; empty slots stay null and are not
				// printed.
				CIMArgument[] outArgs = new CIMArgument[10];
				Arrays.fill(outArgs, null);
				try
				{
					lastSendTime = (new Date()).getTime();
					CIMValue returnValue = client.invokeMethod(path, methodName, 
							cimArguments.toArray(new CIMArgument[cimArguments.size()]), outArgs);
					if (returnValue != null && returnValue.getValue() != null)
					{
						println("  Return value: " + returnValue.getValue());
					}
					else
					{
						println("  Return value: Null");
					}
					for (int i=0; i < outArgs.length; i++)
					{
						if (outArgs[i] != null)
						{
							println("  " +outArgs[i].getName() + " = " + outArgs[i].getValue());
						}
					}
					lastResult.setOutArgs(outArgs);
					lastResult.setReturnValue(returnValue != null ? returnValue.getValue() : null);
				} 
				catch (CIMException e)
				{
					handleCIMException(e);
				}				
			}
		});
	}

	/**
	 * Implementation of the "set" command, changing property values for all
	 * instances of the class that match the WHERE clause.
	 * @param d Command-line Descriptor.
	 */
	private void set(Descriptor d)
	{
		list(d, new InstanceRunnable() 
		{
			public void run(CIMInstance instance, Descriptor d) 
			{
				try 
				{
					CIMObjectPath path = instance.getObjectPath();
					String rawValue = d.parameters[1];
					Object newValue = null;
					// A property named on the line that the instance lacks throws a
					// NullPointerException, which is reported below.
					Object oldValue = instance.getProperty(d.parameters[0]).getValue().getValue();
					
					switch (instance.getProperty(d.parameters[0]).getType().getType())
					{
						case CIMDataType.UINT8:
							newValue = new UnsignedInt8(rawValue);
							break;
						case CIMDataType.SINT8:
						case CIMDataType.SINT16:
						case CIMDataType.SINT32:
							newValue = new Integer(rawValue);
							break;
						case CIMDataType.UINT16:
							newValue = new UnsignedInt16(rawValue);
							break;
						case CIMDataType.UINT32:
							newValue = new UnsignedInt32(rawValue);
							break;
						case CIMDataType.BOOLEAN:
							newValue = new Boolean(rawValue);
							break;
						case CIMDataType.REAL32:
						case CIMDataType.REAL64:
							// Both REAL32 and REAL64 are parsed as a Float; a value that does not
							// parse throws NumberFormatException.
							newValue = new Float(rawValue);
							break;
						case CIMDataType.STRING:
							newValue = rawValue;
							break;
					}
					
					if(newValue != null)
					{
						instance.setProperty(d.parameters[0], new CIMValue(newValue));
						lastSendTime = (new Date()).getTime();
						client.setInstance(path, instance);
						println("  " + d.parameters[0] + " changed from " + oldValue + " to " + newValue);
					}
					else
					{
						// Types without a case, such as dates or references, are left unchanged.
						println("  Unrecognized data type for " + d.parameters[0]);
					}
				} 
				catch (NullPointerException npe)
				{
					println("  No property " + d.parameters[0]);
				}
				catch (NumberFormatException nfe)
				{
					println("  Invalid value " + d.parameters[1] + " for " + d.parameters[0]);
				}
				catch (CIMException e)
				{
					handleCIMException(e);
				}
			}
		});
	}

	/**
	 * @return Object with details of the last successful "send".
	 */
	public CIMResultObject getLastResult() 
	{
		return lastResult;
	}

	private void getVersion() 
	{
		CIMInstance ci = find(client, "BCM_ElementManagerCartridgeVersionInfo");
		if (ci != null) println("Version: " + ci.getProperty("Version").getValue().getValue());
	}

	
	/**
	 * Convenience method to find the first instance of a specified class
	 * @param cc CIM client
	 * @param class_name name of a class
	 * @return first instance of the class, or null if not available.
	 */
	private CIMInstance find (CIMClient cc, String class_name) 
	{
		CIMObjectPath cop = new CIMObjectPath(class_name);
		try 
		{
			Enumeration<?> e = cc.enumerateInstances(cop);
			CIMInstance i = null;
			if (!e.hasMoreElements()) return null;
			i = (CIMInstance)e.nextElement();
			return i;
		} 
		catch (CIMException e)
		{
			handleCIMException(e);
			return null;
		}
	}

	/**
	 * Take a CIMException and do something reasonable with it
	 * @param e exception
	 */
	private void handleCIMException(CIMException e)
	{
		println(e.getMessage());
		// A closed connection ends the session, which also stops the keepalive.
		if (e.getMessage().indexOf("Connection closed") != -1) logout();
	}
	
	/**
	 * Run by the keepalive timer to keep users from losing the session
	 */
	public void doKeepAlive()
	{
		lastSendTime = (new Date()).getTime();
		// Any failure is ignored; a dead session is found on the next user command.
		try {client.enumerateInstances(new CIMObjectPath("BCM_ElementManagerCartridgeVersionInfo")); } 
		catch (Exception e) {}
	}
}
