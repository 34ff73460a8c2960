package garrovo.cliscript2;

import garrovo.ftp.IFTPClient;
import garrovo.ftp.SFTPClient;

/**
 * SFTPObject is the FTP object over SSH: <code>new SFTP(host, username, password)</code> with the
 * same functions as {@link FTPObject}; host may be "host:port" (port 22 otherwise).
 */
public class SFTPObject extends FTPObject {
	public String getClassName() {
		return "SFTP";
	}

	protected IFTPClient createClient() {
		return new SFTPClient();
	}
}
