package garrovo;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to parse commandline arguments from a shell interface.
 * The user defines each allowed argument and this class will parse the
 * arguments handling things like quotations, etc.
 */
public class ArgumentParser
{

	/**
	 * Allowed arguments in definition order; findArgument returns the first that matches, so
	 * earlier definitions win on ambiguous prefixes.
	 */
	private Vector allowedArguments = new Vector();
	/**
	 * Parsed values keyed by lower-cased value name, or by prefix for flags and the remainder
	 * argument. Values persist between parse calls.
	 */
	private Hashtable hash = new Hashtable();
	private Argument remainderArgument = null;
    private boolean multiwordRemainderMustBeQuoted = true; // If true, then the only multiword remainder
                                                           // argument that will be taken will be a quoted string

	/**
	 * Definition of an argument.
	 */
	private class Argument
	{

		boolean optional;
		/**
		 * Never reset, so a second parse on the same instance treats arguments from an earlier
		 * parse as found.
		 */
		boolean found = false; // Was this argument found in the last parse?
		String prefix;
		String valueName;
		/**
		 * Count of leading '-' characters and upper-case letters in the prefix as given; a typed
		 * prefix must match at least that many. Zero means the whole prefix must match.
		 */
		int significantPrefixChars = 0; // If no leading '-', then all characters
		
		/**
		 * Constructor
		 */
		public Argument(String prefix, String valueName, boolean optional)
		{
			
			this.prefix = prefix;
			this.valueName = valueName;
			this.optional = optional;
			
			if (prefix != null)
			{
				// Count the leading significant characters of the prefix
				this.prefix = prefix.toLowerCase();
				int i = 0;
				while (i < prefix.length())
				{
					if ((prefix.charAt(i) == '-') || Character.isUpperCase(prefix.charAt(i)))
					{
						significantPrefixChars = ++i;
					}
					else
					{
						// Lowercase - Break out of loop
						i = prefix.length(); 
					}
				}
				if (significantPrefixChars == 0)
				{
					// With no leading hyphen the whole prefix is required, so remainder-style
					// names match only in full.
					significantPrefixChars = prefix.length();
				}
			}
		}

		public boolean match(String pattern)
		{
			return ArgumentParser.significantMatch(pattern, prefix, significantPrefixChars);
		}
	}
	
	String errorString = null;
	
	/**
	 * Parses the input string.
	 * After defining all of the allowed arguments.
	 * Returns true if successful, or false if otherwise.
	 * @param args The input string
	 */
	public boolean parse(String args)
	{
		if (args != null)
		{
			// Each backslash inside quotes is doubled because StreamTokenizer treats a backslash
			// inside quotes as an escape; i skips the added character. Both '"' and the
			// tokenizer's default quote '\'' start a quoted string.
			char quote = 0;
			for (int i=0; i<args.length(); i++)
			{
				if ((quote == 0) && ((args.charAt(i) == '"') || (args.charAt(i) == '\'')))
				{
					quote = args.charAt(i);
				}
				else if (args.charAt(i) == quote)
				{
					quote = 0;
				}
				else if ((quote != 0) && (args.charAt(i) == '\\'))
				{
					// Escape backslashes
					args = args.substring(0, i) + "\\\\" + args.substring(i+1);
					i++;
				}
			}
			StreamTokenizer st = new StreamTokenizer(new StringReader(args));
			st.quoteChar('"');
			st.wordChars('_', '_');
			// ordinaryChar then wordChars clears the default meaning of '-', '/', digits and the
			// others, then makes them part of words, so "-v2" and "a/b:c" stay single tokens.
			st.ordinaryChar('-');
			st.ordinaryChar('/');
			st.wordChars('/', '/');
			st.wordChars('-', '-');
			st.ordinaryChar('\\');
			st.wordChars('\\', '\\');
			st.ordinaryChar(':');
			st.wordChars(':', ':');
			// Digits become word characters so numbers come back in sval instead of as numeric
			// tokens.
			st.ordinaryChars('0', '9');
			st.wordChars('0', '9');
			st.ordinaryChars('@', '@');
			st.wordChars('@', '@');
			st.ordinaryChars('~', '~');
			st.wordChars('~', '~');
			
			try
			{
				while (st.nextToken() != StreamTokenizer.TT_EOF)
				{
					
					// Only words and double-quoted strings are accepted; any other character ends
					// parsing with that character in the error.
					if ((st.ttype != StreamTokenizer.TT_WORD) && (st.ttype != '"'))
					{
						errorString = "Invalid syntax: " + ((char) st.ttype);
						return false;
					}
					else
					{
						int argIndex = findArgument(st.sval);
						if (argIndex != -1)
						{
							// The token given is an allowed argument.  Handle it.
							
							Argument arg = (Argument) allowedArguments.get(argIndex);
							if (arg.valueName != null)
							{
								// Argument has value, next token is value
								if (st.nextToken() != StreamTokenizer.TT_EOF)
								{
									// Make sure new token is valid
									if ((st.ttype != StreamTokenizer.TT_WORD) && (st.ttype != '"'))
									{
										errorString = "Invalid syntax: " + ((char) st.ttype);
										return false;
									}
									else
									{
										// A value starting with '-' is taken as a missing value,
										// so values cannot begin with a hyphen, even when quoted.
										if (st.sval.startsWith("-"))
										{
											errorString = "No '" + arg.valueName + "' specified.";
											return false;
										}
										else
										{
											arg.found = true;
											hash.put(arg.valueName.toLowerCase(), st.sval);
										}
									}
								}
								else
								{
									// Missing token
									errorString = "No '" + arg.valueName + "' specified.";
									return false;
								}
							}
							else
							{
								// An argument without a value means to turn on the
								// hash flag.
								arg.found = true;
								hash.put(arg.prefix.toLowerCase(), arg.prefix.toLowerCase());
							}
						}
						else
						{
							// Not a valid argument
							// First 'argument' after other arguments is the remainder
							// argument unless the data starts with a hypen, and then it
							// is a bad argument.  All arguments that start with a hyphen
                                                        // are assumed to be allowed arguments.
                                                        if (st.sval.startsWith("-"))
                                                        {
                                                            // Bad phrase encountered
                                                            errorString = "Unrecognized option \"" + st.sval + "\".";
                                                            return false;
                                                        }
                                                        else
                                                        {
                                                            Vector words = new Vector();
                                                            // Words were found that don't match any argument.
                                                            // If a remainder argument has been defined, it takes them.
                                                            String remainder = "";
                                                            // With quoting required, only a quoted first word
                                                            // becomes the whole remainder value; otherwise the
                                                            // first word starts a space-joined remainder.
                                                            if ((remainderArgument != null) && (remainderArgument.prefix != null) &&
                                                                    (!multiwordRemainderMustBeQuoted || (st.ttype == '"')))
                                                            {
                                                                // The first word is the remainder argument if it's NOT 
                                                                // multiword or if the first word is the start of a
                                                                // multiword token
                                                                remainderArgument.found = true;
                                                                hash.put(remainderArgument.prefix, st.sval);
                                                                remainder = ""; // Should be unused
                                                            }
                                                            else
                                                            {
                                                                // The first word starts the remainder
                                                                remainder = st.sval + ' ';
                                                            }
                                                            
                                                            // Every following token is consumed, including words
                                                            // that would match defined arguments, so options
                                                            // must come before the remainder.
                                                            while (st.nextToken() != StreamTokenizer.TT_EOF)
                                                            {
                                                                if (st.sval != null)
                                                                {
                                                                    remainder = remainder + st.sval + ' ';
                                                                    words.add(st.sval);
                                                                }
                                                                else if ((st.ttype == '\\') && !remainder.endsWith("\\"))
                                                                {
                                                                    // Unescape single backslashes
                                                                    remainder = remainder.substring(0, remainder.length() - 1);
                                                                    remainder = remainder + '\\';
                                                                }
                                                            }

                                                            // remainderWords holds only the tokens after the
                                                            // first unmatched one.
                                                            remainderWords = (String[]) words.toArray(new String[0]);

                                                            if ((remainderArgument != null) && !remainderArgument.found && (remainderArgument.prefix != null))
                                                            {
                                                                remainderArgument.found = true;
                                                                hash.put(remainderArgument.prefix, remainder.trim());
                                                            }
                                                        }
						}
					}
				}
			}
			catch (IOException e)
			{
				// Reading from a string; nothing to handle
			}
		}
		
		// Verify that all required parameters were found
		for (int i=0; i<allowedArguments.size(); i++)
		{
			Argument arg = (Argument) allowedArguments.get(i);
			if (!arg.found && !arg.optional)
			{
				// Required arguments are checked in definition order, so only the first missing
				// one is reported.
				if (arg.prefix.startsWith("-"))
				{
					errorString = "Missing '" + arg.prefix + "' option.";
				}
				else
				{
					errorString = "Missing '" + arg.prefix + "' argument.";
				}
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Define a single allowed argument that takes a value.
	 * The token following the prefix is stored under the value-name.
	 * @param prefix The input prefix to define.
	 * @param valueName The name of the value that the prefix defines
	 * @param optional True if the argument is optional.  False if required.
	 */
	public void defineArgument(String prefix, String valueName, boolean optional)
	{
		allowedArguments.add(new Argument(prefix, valueName, optional));
	}
	
	/**
	 * Define an argument without a value.
	 * If the prefix does not start with a hyphen, the argument becomes the
	 * remainder argument, which takes the words not matched by other arguments.
	 * @param prefix The input prefix to define.
	 * @param optional True if the argument is optional.  False if required.
	 */
	public void defineArgument(String prefix, boolean optional)
	{
		allowedArguments.add(new Argument(prefix, null, optional));
		// A prefix without a leading hyphen becomes the remainder argument; a later such
		// definition replaces an earlier one.
		if (!prefix.startsWith("-"))
		{
			remainderArgument = (Argument) allowedArguments.get(allowedArguments.size()-1);
		}
	}
	
	/**
	 * Returns the number of arguments that were parsed.
	 */
	public int getArgumentCount()
	{
		// Counts stored values, which include flags and the remainder and any left from earlier
		// parses.
		return hash.size();
	}
	
	/**
	 * Returns the value for a particular argument or null if the argument
	 * was not found.
	 * If the allowed argument has no ValueName, then it always returns a non-null
	 * value meant to be read as true, if it was in fact found.
	 * @param name The argument name
	 */
	public String getArgument(String name)
	{
		return (String) hash.get(name.toLowerCase());
	}
	
	/**
	 * Returns the index of an allowed argument that an input prefix matches.
	 * If there is no match, -1 is returned.
	 * @param prefix The input prefix
	 */
	private int findArgument(String prefix)
	{
		for (int i=0; i<allowedArguments.size(); i++)
		{
			if (((Argument) allowedArguments.get(i)).match(prefix))
			{
				return i;
			}
		}
		return -1;
	}

        /**
         * Tokens following the first token that wasn't taken by an argument
         */
        String[] remainderWords = null;

        /**
         * Case-insensitive prefix match: string1 must be no longer than string2, have at least
         * numberOfSignificantChars characters, and start string2. With "-verbose" and 1
         * significant char, "-v" and "-verb" match but "-vx" does not.
         */
        public static boolean significantMatch(String string1, String string2, int numberOfSignificantChars)
        {
            if ((string1 != null) && (string1.length() >= numberOfSignificantChars) &&
                        (string1.length() <= string2.length()) &&
                        (string1.substring(0, numberOfSignificantChars).compareToIgnoreCase(string2.substring(0, numberOfSignificantChars)) == 0) &&
                        (string1.compareToIgnoreCase(string2.substring(0, string1.length())) == 0))
            {
                return true;
            }
            
            return false;
        }
        
        public void setMultiwordRemainderMustBeQuoted(boolean b)
        {
            multiwordRemainderMustBeQuoted = b;
        }

}
