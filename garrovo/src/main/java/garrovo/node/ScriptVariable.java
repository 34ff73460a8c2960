package garrovo.node;

import java.io.Serializable;

/**
 * A named value used by proxy scripts, proxy fields and the custom data of
 * an address book entry.  Two variables are equal when their names are.
 */
public class ScriptVariable implements Serializable, Cloneable {

	/** Text shown when the value is prompted for. */
	public String label;

	/** Name of the variable. */
	public String name;

	/** Current value. */
	public String value;

	/** True if the value is a password (from a passwordarg line). */
	public boolean passwordarg = false;

	public ScriptVariable() {
	}

	public ScriptVariable(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public ScriptVariable(String label, String name, String value) {
		this.label = label;
		this.name = name;
		this.value = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ScriptVariable)) return false;
		String othername = ((ScriptVariable) o).name;
		return name == null ? othername == null : name.equals(othername);
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public ScriptVariable clone() {
		try {
			return (ScriptVariable) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
