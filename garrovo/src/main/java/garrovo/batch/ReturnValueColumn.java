/*
 * Holds a named column of string values indexed by line number. Reads past the end return an empty
 * string.
 */
package garrovo.batch;

import java.util.Vector;

public class ReturnValueColumn {

	String name;
	Vector values = new Vector();
	
	public ReturnValueColumn(String paramName) { name = paramName; }
	
	public void setValue( int line, String value ) {
		try {
			values.set( line, value );
		} catch ( ArrayIndexOutOfBoundsException e ) {			
			while( values.size() <= line ) { values.add(""); }
			values.set( line, value );
		}
	}
	
	public String getValue( int line ) {
		try {
			return (String)values.get(line);
		} catch ( ArrayIndexOutOfBoundsException e ) {			
			return "";
		}
	}

}//end class
