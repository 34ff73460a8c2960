/*
 * An abstract Runnable that carries a public FileEntry array, which stays null until a caller
 * assigns it.
 */
package garrovo.ftp.ftpgui;

import garrovo.ftp.FileEntry;

public abstract class FTPDropHandler implements Runnable
{
	public FileEntry [] files = null;

	public FTPDropHandler()
	{
	}
}
