package garrovo.commandparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Defines a generic variable that is used by CommandParser objects, allowing for internal storage of arguments
 * passed to commands.
 */
public class Variable {
	public String name;
	public String value;
	public int type = TYPE_NONE;
	
	public Variable(String name) {
		this.name = name;
	}
	
	public static final int TYPE_NONE      = 0;
	public static final int TYPE_NUMBER    = 1;
	public static final int TYPE_IPADDRESS = 2;
	public static final int TYPE_ENUM      = 3;

	public Variable(String name, int type) {
		this.name = name;
		this.type = type;
	}
	
	/**
	 * \w also matches letters and underscores, so "a.b.c.d" passes as an IP address.
	 */
	Pattern ipAddressPattern = Pattern.compile("(\\w+)\\.(\\w+)\\.(\\w+)\\.(\\w+)"); 

	/*
	 * Returns true if the given value is of this variable's type.  IP addresses aren't checked for validity across the range 0-255;
	 * only four dot-separated groups of word characters are required.
	 */
	public boolean checkType(String value) {
		if (value == null)
			return false;
		
		boolean valid = true;
		switch (type) {
			case TYPE_NUMBER:
				try {
					// Only values within the int range pass; "99999999999" fails the number type.
					Integer.parseInt(value);
				}
				catch (NumberFormatException e) {
					valid = false;
				}
				break;
			case TYPE_IPADDRESS:
				Matcher m = ipAddressPattern.matcher(value);
				if (!m.matches())
					valid = false;
				break;
		}
		
		// TYPE_NONE and unknown types accept any non-null value.
		return valid;
	}	
	
	public String toString() {
		return name;
	}
}
