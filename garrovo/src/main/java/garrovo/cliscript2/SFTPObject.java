package garrovo.cliscript2;

import garrovo.ftp.IFTPClient;
import garrovo.ftp.SFTPClient;

/**
 * SFTPObject is the FTP object over SSH: <code>new SFTP(host, username, password)</code> with the
 * same functions as {@link FTPObject}; host may be "host:port" (port 22 otherwise). Rhino's
 * defineClass only takes the methods a class declares itself, so each one is declared here.
 */
public class SFTPObject extends FTPObject {
	public void jsConstructor(Object host, Object username, Object password) {
		super.jsConstructor(host, username, password);
	}

	public String getClassName() {
		return "SFTP";
	}

	protected IFTPClient createClient() {
		return new SFTPClient();
	}

	public boolean jsFunction_connect() {
		return super.jsFunction_connect();
	}

	public boolean jsFunction_disconnect() {
		return super.jsFunction_disconnect();
	}

	public boolean jsFunction_get(String remote, String local) {
		return super.jsFunction_get(remote, local);
	}

	public boolean jsFunction_put(String local, String remote) {
		return super.jsFunction_put(local, remote);
	}

	public boolean jsFunction_cd(String dir) {
		return super.jsFunction_cd(dir);
	}

	public String jsFunction_pwd() {
		return super.jsFunction_pwd();
	}

	public Object jsFunction_list() {
		return super.jsFunction_list();
	}

	public String jsFunction_error() {
		return super.jsFunction_error();
	}
}
