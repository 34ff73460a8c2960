package garrovo.cliscript2;

import garrovo.MainOptions;
import garrovo.ftp.FTPClient;
import garrovo.ftp.FTPException;
import garrovo.ftp.FileEntry;
import garrovo.ftp.IFTPClient;
import garrovo.node.NodeInfo;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * FTPObject lets scripts transfer files with an FTP server:
 * <code><pre>
 * var ftp = new FTP(host, username, password);   // host may be "host:port"
 * if (ftp.connect()) {
 *    ftp.cd("dir");
 *    ftp.get("remote.txt", "local.txt");
 *    ftp.put("local.txt", "copy.txt");
 *    var names = ftp.list();
 *    ftp.disconnect();
 * } else println(ftp.error());
 * </pre></code>
 * Every function returns false (or null) on failure; error() then tells why.
 */
public class FTPObject extends ScriptableObject {
	protected IFTPClient client;
	protected NodeInfo nodeInfo = new NodeInfo();
	protected String error = "";

	public void jsConstructor(Object host, Object username, Object password) {
		Object undefined = Context.getUndefinedValue();
		nodeInfo.name = host == undefined ? null : host.toString();
		nodeInfo.address = nodeInfo.name;
		nodeInfo.user = username == undefined ? "" : username.toString();
		nodeInfo.password = password == undefined ? "" : password.toString();
	}

	public String getClassName() {
		return "FTP";
	}

	protected IFTPClient createClient() {
		return new FTPClient();
	}

	public boolean jsFunction_connect() {
		try {
			jsFunction_disconnect();
			client = createClient();
			client.connectTo(nodeInfo, MainOptions.getInstance());
			error = "";
			return true;
		} catch (FTPException e) {
			client = null;
			error = e.getMessage();
			return false;
		}
	}

	public boolean jsFunction_disconnect() {
		if (client == null) return false;
		try {
			client.disconnect();
			return true;
		} catch (FTPException e) {
			error = e.getMessage();
			return false;
		} finally {
			client = null;
		}
	}

	public boolean jsFunction_get(String remote, String local) {
		try {
			checkConnected();
			client.getFile(local, remote, null);
			return true;
		} catch (FTPException e) {
			error = e.getMessage();
			return false;
		}
	}

	public boolean jsFunction_put(String local, String remote) {
		try {
			checkConnected();
			client.sendFile(local, remote, null);
			return true;
		} catch (FTPException e) {
			error = e.getMessage();
			return false;
		}
	}

	public boolean jsFunction_cd(String dir) {
		try {
			checkConnected();
			client.cwd(dir);
			return true;
		} catch (FTPException e) {
			error = e.getMessage();
			return false;
		}
	}

	public String jsFunction_pwd() {
		try {
			checkConnected();
			return client.pwd();
		} catch (FTPException e) {
			error = e.getMessage();
			return null;
		}
	}

	/** Names of the entries of the current directory. */
	public Object jsFunction_list() {
		try {
			checkConnected();
			FileEntry[] entries = client.listFiles();
			Object[] names = new Object[entries.length];
			for (int i = 0; i < entries.length; i++)
				names[i] = entries[i].name;
			return new NativeArray(names);
		} catch (FTPException e) {
			error = e.getMessage();
			return null;
		}
	}

	public String jsFunction_error() {
		return error;
	}

	private void checkConnected() throws FTPException {
		if (client == null) throw new FTPException("Not connected.");
	}
}
