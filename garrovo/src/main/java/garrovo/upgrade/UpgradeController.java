/*
 * Runs a user-driven upgrade from a parent frame. It first checks that the launcher settings file
 * and the jar in the working directory are writable, then a check dialog finds versions and a form
 * lets the user pick one. Registered listeners are then told, and they may set the public canceled
 * flag to stop before any frame is shut down. Otherwise a progress dialog receives the chosen
 * version and any post data set beforehand, and the VM exits whether the upgrade succeeds or
 * fails. checkForUpgrades and isServerAvailable answer without any dialogs.
 */
package garrovo.upgrade;

import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.licensing.License;

import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class UpgradeController
{
	/**
	 * Stays null with the one-argument constructor, and start then returns at once.
	 */
	MainFrame parent = null;
	Vector upgradeListeners = new Vector();
	public boolean canceled = false;
	public String resourcename;
	public String postdata = null;

	public UpgradeController(String resourceName)
	{
		this.resourcename = resourceName;
	}

	public UpgradeController(MainFrame parent, String resourceName)
	{
		this.parent = parent;
		this.resourcename = resourceName;
	}

	public void start(String requestedPackage, String currentVersion)
	{
		if (parent == null)
		{
			return;
		}

		boolean abort = false;
		try
		{
			// If either check throws, that counts as not writable and the upgrade is refused.
			if (!(new File(MainOptions.workingDirectory, "garrovo.lax")).canWrite())
			{
				abort = true;
			}
			else if (!(new File(MainOptions.workingDirectory, "GarroVo.jar")).canWrite())
			{
				abort = true;
			}
		}
		catch (Exception e)
		{
			abort = true;
		}

		if (abort)
		{
			JOptionPane.showMessageDialog(parent,
				"Unable to upgrade in this environment.", "Permission Denied", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The true argument makes the dialogs modal, so each show() blocks until it closes and its
		// results can be read on the next line.
		CheckDialog cd = new CheckDialog(parent, true, resourcename, requestedPackage, currentVersion);
		cd.setLocationRelativeTo(parent);
		cd.show();
		if (cd.getUpgradesFound())
		{
			UpgradeForm uf = new UpgradeForm(parent, true, cd.availableVersions);
			uf.setLocationRelativeTo(parent);
			uf.show();
			if (uf.getChosenVersion() != null)
			{
				aboutToUpgrade(uf.getChosenVersion().versionString);
				// Nothing in this class resets canceled, so once a listener sets it, later calls
				// to start also stop here.
				if (canceled)
				{
					return;
				}
				// Forces the VM to exit three seconds after it is started.
				final Thread shutdownTimerThread = new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							Thread.sleep(3000);
						}
						catch (Exception e)
						{}
						System.exit(0);
					}
				}, "Shutdown Timer Thread");

				parent.cleanupFrame(true);
				parent.frameManager.shutdownAllFrames(0, false);

				final JDialog completeDialog = new JOptionPane(
					 "Upgrade complete.  CLI*manager will now restart.",
					 JOptionPane.INFORMATION_MESSAGE)
					 .createDialog(parent, "Upgrade Complete");
				final JDialog failedDialog = new JOptionPane(
					 "Upgrade FAILED.  CLI*manager will now restart.",
					 JOptionPane.INFORMATION_MESSAGE)
					 .createDialog(parent, "Upgrade Failed");

				UpgradeVersion newversion = uf.getChosenVersion();

				UpgradeProgressDialog up = new UpgradeProgressDialog(
					 parent,
					 true,
					 newversion,
					 postdata);
				up.setLocationRelativeTo(parent);
				up.show();
				if (up.upgradeSuccessful())
				{
					completeDialog.show();
					// The timer starts only after the message is closed, and it exits the VM three
					// seconds later if shutdownAllFrames has not yet returned to the System.exit
					// below.
					shutdownTimerThread.start();
					// Assigned before shutdownAllFrames runs, so that call can see the new
					// version's classpath.
					parent.frameManager.modifiedClasspath = newversion.multipartClasspath;
					parent.frameManager.shutdownAllFrames(2, true);
					System.exit(0);
				}
				else
				{
					failedDialog.show();
					shutdownTimerThread.start();
					parent.frameManager.shutdownAllFrames(2, true);
					System.exit(0);
				}
			}
		}
	}

	/**
	 * True only when isServerAvailable passes and at least one returned version is not a test
	 * version. For example, a test build plus a release gives true, a test build alone gives
	 * false, and an UpgradeException gives false.
	 */
	public boolean checkForUpgrades(String requestedPackage, String fromVersion, boolean betaCheck)
	{
		if (isServerAvailable(resourcename))
		{
			boolean foundUpgrades = false;
			UpgradeClient uc = new UpgradeClient(resourcename);
			UpgradeVersion[] versions;
			try
			{
				versions = uc.getVersions(requestedPackage, fromVersion,betaCheck);
			}
			catch (UpgradeException e)
			{
				return false;
			}
			for (int i = 0; i < versions.length; i++)
			{
				if (!versions[i].isTestVersion())
				{
					foundUpgrades = true;
					break;
				}
			}
			return foundUpgrades;
		}
		return false;
	}

	public void addUpgradeListener(UpgradeListener ul)
	{
		upgradeListeners.add(ul);
	}

	public void aboutToUpgrade(String newVersion)
	{
		// Listeners are called in the order they were added, on the caller's thread, and a
		// listener added twice is called twice.
		for (int i = 0; i < upgradeListeners.size(); i++)
		{
			((UpgradeListener) upgradeListeners.get(i)).aboutToUpgrade(this, newVersion);
		}
	}

	public void setPostData(String s)
	{
		postdata = s;
	}

	public static boolean isServerAvailable(String resourcename)
	{
		// The && chain stops at the first false, so UpgradeClient is queried only after both file
		// checks and the license check pass.
		return (new File(MainOptions.workingDirectory, "garrovo.lax").canWrite() &&
	        (new File(MainOptions.workingDirectory, "GarroVo.jar").canWrite()) &&
	        License.isInternal() &&
	        UpgradeClient.isServerAvailable(resourcename));
   	}
}
