package garrovo.upgrade;

/**
 * Receives the events of an upgrade. The methods do nothing here, so a listener overrides only
 * the ones it needs: the controller announces the chosen version before the upgrade starts, the
 * client reports downloaded bytes and status messages.
 */
public class UpgradeListener
{
	/**
	 * Called before the upgrade to nextVersion starts; setting uc.canceled stops it.
	 */
	public void aboutToUpgrade(UpgradeController uc, String nextVersion)
	{
	}

	/**
	 * Called with the number of bytes downloaded so far.
	 */
	public void upgradeProgress(int bytes)
	{
	}

	public void setMessage(String message)
	{
	}
}
