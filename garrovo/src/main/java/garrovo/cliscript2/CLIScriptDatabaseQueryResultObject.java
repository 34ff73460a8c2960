package garrovo.cliscript2;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * this Object give you an abstraction of the Result object in SQL It
 * represents the result of an SQL query sent by CLI*Script jsFunction_send
 */
public class CLIScriptDatabaseQueryResultObject extends ScriptableObject {

	private String[] columnNames; // Names of the columns
	private String[][] rowData; // Row elements.

	public CLIScriptDatabaseQueryResultObject() {

	}

	public CLIScriptDatabaseQueryResultObject(String[] columnNames, String[][] rowData) {
		this.columnNames = columnNames;
		this.rowData = rowData;
		// Values are copied into plain properties at construction, so later changes to the arrays
		// are not reflected in them.
		putProperty(this, "columncount", jsGet_columncount());
		putProperty(this, "rowcount", jsGet_rowcount());
		putProperty(this, "rowdata", jsGet_rowdata());
		putProperty(this, "columnnames", jsGet_columnnames());
	}

	// -------------------------------------------------------
	// Section: Public methods called by JavaScript
	// -------------------------------------------------------
	public String getClassName() {
		return "Queryresult";
	}

	// Return the number of columns in the result object
	public Integer jsGet_columncount() {
		return new Integer(columnNames.length);
	}

	// Return the number of rows in the result object
	public Integer jsGet_rowcount() {
		return new Integer(rowData.length);
	}

	// Return all rows, each row as an array.

	public NativeArray[] jsGet_rowdata() {
		// which has to be treated as a matrix in rhino engine - aka ARRAY OF ARRAY in JS
		NativeArray[] table = new NativeArray[rowData.length];
		for (int i=0;i<rowData.length;i++){
			String[] aRow = rowData[i];
			NativeArray na = null;
			// Null rows stay null in the result rather than becoming empty arrays.
			if (null != aRow) {
				na = new NativeArray(aRow);
			}
			table[i] = na;
		}
		return table;
	}

	public NativeArray jsGet_columnnames() {
		return new NativeArray(columnNames);
	}
}
