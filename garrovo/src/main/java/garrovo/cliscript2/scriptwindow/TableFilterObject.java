/*
 * Wraps a TableFilter as a script window component named TableFilterObject.
 */
package garrovo.cliscript2.scriptwindow;

public class TableFilterObject extends AbstractScriptWindowComponent {
	public TableFilterObject(TableFilter field) {
		this.field = field;
	}
	
	public String getClassName() {
		return "TableFilterObject";
	}
}
