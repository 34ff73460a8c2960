package garrovo.commandbutton;

/**
 * interface of a commandbutton event listener
 */
public interface CommandButtonListener {
	/**
	 * Receives the UserButton that was pressed.
	 */
	public void commandButtonPressed(UserButton button);
}
