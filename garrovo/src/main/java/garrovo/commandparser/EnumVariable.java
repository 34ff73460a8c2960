package garrovo.commandparser;

/**
 * Used by the {@link AbstractCommand} class.
 * 
 */
public class EnumVariable extends Variable {
	public String[] allowedValues;
	public EnumVariable(String name, String[] allowedValues) {
		super(name);
		this.allowedValues = allowedValues;
		this.type = TYPE_ENUM;
	}
	
	/*
	 * Overrides the inherited type checker by enumerating the possible values here.  
	 * 
	 */
	public boolean checkType(String value) {
		// A null value never matches; otherwise the comparison ignores case, e.g. "ON" matches the
		// allowed value "on".
		for (int i = 0; i < allowedValues.length; i++)
			if (value != null && value.equalsIgnoreCase(allowedValues[i]))
				return true;
		
		return false;
	}
}
