/*
 * Checked exception, built with or without a message.
 */
package garrovo.upgrade;

public class UpgradeException extends Exception
{
	public UpgradeException()
	{
	}


	public UpgradeException(String msg)
	{
		super(msg);
	}
}
