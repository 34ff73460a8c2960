/*
 * Opens an SFTP session with JSch and runs remote file operations over it. connectTo can first
 * open an SSH tunnel through a UNIX node, then loads identities and a known-hosts file, limits the
 * ciphers, connects, and stores the opened sftp channel in c. Every later operation goes through
 * c, so connectTo must succeed first. When consoleHandler is set, commands and an "sftp> " prompt
 * are echoed to it. Transfers report progress through MySftpProgressMonitor, which also reads the
 * inherited canceled flag to stop a transfer. setController and setParentFrame must be called
 * before connectTo, since the tunnel uses both.
 */
package garrovo.ftp;

import garrovo.GarroVo;
import garrovo.Controller;
import garrovo.MainOptions;
import garrovo.node.Node;
import garrovo.node.NodeException;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.Proxy;
import garrovo.node.SSHUserInfo;
import garrovo.node.UNIX;
import garrovo.protocols.ssh.Ssh2Handler;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * SFTP implementation of the FTP interface.
 */

public class SFTPClient extends AbstractFTPClient {

    /**
     * JSch state built by connectTo: c is set only after the sftp channel has connected.
     */
    private JSch jsch;
    private Session session;
    private Channel channel;
    private ChannelSftp c;

    /**
     * Answers JSch's authentication prompts: the password comes from the constructor and the
     * passphrase from MainOptions. The prompt methods return true, so the stored values are
     * supplied without asking the user.
     */
    protected class DefaultSSHUserInfo extends SSHUserInfo {
        public DefaultSSHUserInfo(Controller ct, String pw0) {
	    super(ct, pw0);
	}

        public DefaultSSHUserInfo(String pw0) {
	    super(pw0);
	}

	public String getPassphrase() {
	    return MainOptions.getInstance().getSSHPassphrase();
	}

	public String getPassword() {
	    return pw;
	}

	public boolean promptPassphrase(String s) {
	    return true;
	}
    
	public boolean promptPassword(String s) {
	    return true;
	}

	public boolean promptYesNo(String s) {
	    // Only a first-seen host key question contains this text; every other yes/no question is
	    // answered no.
	    boolean initialkey = s.indexOf("The authenticity")!=-1;
	    if (!initialkey) {
		// Refuse changed host keys and other unexpected questions
		if (consoleHandler!=null) {
		    consoleHandler.addText(s);
		}
		return false;
	    }
	    Preferences prefs = null;
	    if (initialkey) {
		prefs = MainOptions.getInstance().getPreferences();
		// With the sshconfirminitialkeys preference off, an unknown key is accepted with no dialog
		// and no console warning.
		if (!prefs.getBoolean("sshconfirminitialkeys", true)) return true;
	    }

	    // Without a window (scripts) no user can confirm; the key is accepted with the warning below.
	    boolean answer = parentFrame == null || JOptionPane.showConfirmDialog(parentFrame, s, "SFTP",
	      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	    // The warning is printed whatever the answer; the acceptance line is printed only on yes.
	    if (initialkey && consoleHandler!=null) {
		consoleHandler.addText("WARNING: The authenticity of the host can't be established.");
		if (answer) {
		    consoleHandler.addText("Accepting the host key and continuing...");
		}
	    }
	    return answer;
	}

	public void showMessage(String s) {
	    if (consoleHandler!=null) {
		consoleHandler.addText(s);
		
	    }
	}
    }

    /* Keep references to these in order to open tunnels. 
     * parsingNode is used to allow node specific protocol handler to be used */
    private Node parsingNode = null, proxyTunnelNode = null;
    private NodeInfo targetNodeInfo = null;
    private Controller controller = null;
    private Frame parentFrame = null;

    /**
     * Connects to the server.
     */
    public void connectTo(NodeInfo ni, MainOptions options) throws FTPException {
	// Default SSH port; a tunnel replaces it with the local end of the tunnel.
	int port = 22;
	String address = ni.address;

	if (ni.proxy!=null) {
	    // 10 is the SSH tunnel proxy method
	    if (ni.proxy.method == Proxy.PROXY_SSHTUNNEL) {
		proxyTunnelNode = new UNIX(); // Used just to forward tunnel port
		proxyTunnelNode.setController(controller);
		try {
		    if (!proxyTunnelNode.openProxySSHTunnel(ni.proxy,
		      ni.address, port, parentFrame)) {
			throw new FTPException("Unable to open SSH tunnel session");
		    }
		    // address becomes "localhost:<port>", which the split below turns back into host and
		    // port.
		    port = proxyTunnelNode.sshTunnelPort;
		    // Connect to our own end of the ssh tunnel
		    address = "localhost:"+port;
		} catch (NodeException e) {
		    throw new FTPException(e.getMessage());
		}
	    } else {
		// SSH tunnelling is the only proxy method accepted.
		throw new FTPException("SFTP is not supported for this proxy connection.");
	    }
	}

	targetNodeInfo = ni;

	try {
	    if (consoleHandler!=null) {
		// JSch.setLogger is static, so this logger reaches every JSch session. All levels are
		// enabled, and JSch's level 0..4 indexes levelnames.
		JSch.setLogger(new Logger() {
			private String[] levelnames = {
			    "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

			public boolean isEnabled(int level) {
			    return true;
			}
			public void log(int level, String message) {
			    if (consoleHandler!=null) {
				consoleHandler.addText(levelnames[level] + ": " + message + "\n");
			    }
			}
		    });
	    }


	    jsch=new JSch();

	    // Add private key identities
	    Vector<Ssh2Handler.PrivateKey> privateKeys =
		MainOptions.getInstance().getSSHIdentityies();
	    // Identities must be added before getSession so they are offered during authentication.
	    Iterator i = privateKeys.iterator();
	    while (i.hasNext()) {
		Ssh2Handler.PrivateKey pk =  (Ssh2Handler.PrivateKey) i.next();
		jsch.addIdentity(pk.identity, pk.passphrase);
	    }

	    setupKnownHosts(jsch);

	    // Example: "localhost:2222" gives port 2222 and address "localhost". If the text after the
	    // first colon is not a number, the exception is ignored and both address and port stay
	    // unchanged.
	    if (address.indexOf(":")!=-1) {
		try {
		    port = Integer.parseInt(address.substring(address.indexOf(':')+1));
		    address = address.substring(0, address.indexOf(':'));
		} catch (NumberFormatException e) {
		}
	    }

	    session=jsch.getSession(ni.user, address, port);

	    // username and password will be given via UserInfo interface.
	    DefaultSSHUserInfo ui=new DefaultSSHUserInfo(ni.password);
	    session.setUserInfo(ui);

	    // Both directions offer only these ciphers, in this order of preference.
	    Hashtable config=new Hashtable();
	    config.put("cipher.s2c", "aes128-ctr,aes192-ctr,aes256-ctr,aes128-cbc,3des-cbc,blowfish-cbc");
	    config.put("cipher.c2s", "aes128-ctr,aes192-ctr,aes256-ctr,aes128-cbc,3des-cbc,blowfish-cbc");
	    session.setConfig(config);

	    session.connect();

	    channel=session.openChannel("sftp");

	    // If the sftp channel fails, the session is closed first. The outer catch then wraps this
	    // FTPException again with the same message, so the caller sees "SFTP session refused by
	    // remote host."
	    try {
	        channel.connect();

		c = (ChannelSftp) channel;

		// Inherited flag.
		connected = true;
		if (consoleHandler!=null) {
		    consoleHandler.addText("\nsftp> ");
		}
	    } catch (Exception e) {
		disconnect();
		throw new FTPException("SFTP session refused by remote host.");
	    }
	} catch (Exception e) {
	    throw new FTPException(e.getMessage());
	}
    }

    /**
     * Changes the current working directory on the server.
     */
    public void cwd(String s) throws FTPException {
	// The prompt is echoed again only when cd succeeds; on failure the SftpException message is
	// thrown instead.
	if (consoleHandler!=null) {
	    consoleHandler.addText("cd "+s+"\n");
	}
	try {
	    c.cd(s);
	} catch (SftpException e) {
	    throw new FTPException(e.getMessage());
	}
	if (consoleHandler!=null) {
	    consoleHandler.addText("\nsftp> ");
	}
    }

    /**
     * Every failure is swallowed, including a directory that already exists, so the caller gets no
     * signal.
     */
    public void mkdir(String s) throws FTPException {
	try {
	    c.mkdir(s);
	} catch (Exception e) {
	    // Ignore
	}
    }

    /**
     * Closes connection to the server.
     */
    public void disconnect() throws FTPException {
	// Each step has its own try, so the session is still closed when c is null (a channel that
	// never connected) or exit fails.
	if (consoleHandler!=null) {
	    consoleHandler.addText("exit\n");
	}

	try {
	    c.exit();
	} catch (Exception e) {
	    // Ignore
	}
	try {
	    session.disconnect();
	} catch (Exception e) {
	    // Ignore
	}
    }

    /**
     * Downloads a file.
     */
    public long getFile(String local, String remote, FTPProgressListener progress) throws FTPException {
	// Clears any earlier cancel so it cannot abort this transfer. OVERWRITE replaces an existing
	// local file. Returns the byte count the monitor added up.
	canceled = false;
	try {
	    MySftpProgressMonitor mySftpProgressMonitor =
		new MySftpProgressMonitor(progress);
	    c.get(remote, local, mySftpProgressMonitor, ChannelSftp.OVERWRITE);
	    return mySftpProgressMonitor.getTotal();
	} catch (SftpException e) {
	    throw new FTPException(e.getMessage());
	}
    }

    /**
     * Adapts JSch progress callbacks to an FTPProgressListener and lets a cancel stop the
     * transfer. One instance is made per transfer, so total starts at zero.
     */
    private class MySftpProgressMonitor implements SftpProgressMonitor {
	private FTPProgressListener progress;
	private int total = 0;

	public MySftpProgressMonitor(FTPProgressListener progress) {
	    this.progress = progress;
	}

	/**
	 * Example: chunks of 32768 and then 16384 bytes give setValue(32768) and then setValue(49152).
	 */
	public boolean count(long count) {
	    // JSch reports the bytes moved since the last call; listeners take the running total
	    total += count;
	    if (progress!=null) {
		progress.setValue(total);
	    }
	    // false makes JSch stop the transfer after a cancelTransfer
	    return !canceled;
	}

	/**
	 * init and end do nothing, so the listener is never given the expected size.
	 */
	public void end() {
	}

	public void init(int op, String src, String dest, long max) {
	}

	public long getTotal() {
	    return total;
	}
    }

    /**
     * Gets a directory listing.
     */
    public FileEntry[] listFiles() throws FTPException {
	// A null extension array turns off filtering.
	return listFiles((String[])null);
    }

    /**
     * Gets a directory listing.
     */
    public FileEntry[] listFiles(String extension) throws FTPException {
	// One-element array; a file is kept when its name ends with this text.
	return listFiles(new String[] {extension});
    }

    /**
     * Gets a directory listing.
     * Only returns names with the specified extensions.
     */
    public FileEntry[] listFiles(String[] extensions) throws FTPException {
	if (consoleHandler!=null) {
	    consoleHandler.addText("ls\n");
	}

	Vector dirres = new Vector();
	FileEntry tmpe = null;

	// The node for the target's type is created lazily and kept. If creation fails it stays null,
	// and the next call tries again.
	if (parsingNode==null && targetNodeInfo!=null) {
	    Class c = NodeManager.getNodeClass(targetNodeInfo.nodeType,
	      targetNodeInfo.nodeSubType);
	    if (c!=null) {
		try {
		    parsingNode = (Node) c.newInstance();
		    parsingNode.ftpFilenameOffset = -1;
		} catch (Exception e) {
		    // Ignore
		}
	    }
	}

	try {
	    // Lists the current remote directory.
	    Vector vv = c.ls(".");
	    if (vv!=null) {
		for (int ii = 0; ii < vv.size(); ii++) {
		    Object obj = vv.elementAt(ii);
		    if (obj instanceof ChannelSftp.LsEntry) {
			final ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) obj;
			// A case-sensitive suffix match on the filename.
			if (extensions==null || extmatch(entry.getFilename(), extensions)) {
			    // "." is dropped; ".." is kept.
			    if (!entry.getFilename().equals(".")) {
				String line = entry.getLongname();
				if (consoleHandler!=null) {
				    consoleHandler.addText(line+"\n");
				}
				// Parses only lines that look like ls -l output: the filename lies past column 16,
				// the type is d, - or l, and the owner has read permission.
				if (line.lastIndexOf(entry.getFilename())>16 &&
				  (line.charAt(0)=='d' || line.charAt(0)=='-' ||
				    line.charAt(0)=='l') &&
				  (line.charAt(1)=='r' || line.charAt(0)=='r')) {
				    String size = "";
				    String modified = "";

				    // Parse remaining attributes
				    int fieldindex = 0;
				    int ftpFilenameOffset = line.indexOf(entry.getFilename());
				    // Walks back from before the filename, counting space runs as field
				    // boundaries. Example: for "-rw-r--r-- 1 u g 1234 Jan  5 12:00 a.txt", fields
				    // 0 and 1 pass "12:00" and "5". At field 2, modified becomes "Jan  5 12:00 "
				    // with its trailing space. Case 2 falls through into case 3, so size briefly
				    // holds " Jan". At field 3, size becomes " 1234", with a leading space.
				    for (int i = ftpFilenameOffset-2; i>0 && fieldindex<4; i--) {
					if (line.charAt(i)==' ') {
					    switch (fieldindex) {
					    case 2:
						modified = line.substring(i+1,
						  ftpFilenameOffset);
					    case 3:
						size = line.substring(i, 
						  line.indexOf(' ', i+1));
						break;
					    }
					    fieldindex++;
					    while (i>0 && line.charAt(i)==' ') i--;
					}
				    }

				    // Symbolic links are marked as directories, like 'd' entries.
				    tmpe = new FileEntry(entry.getFilename(), size,
				      modified, line.charAt(0)=='d' ||
				      line.charAt(0)=='l');
				    dirres.add(tmpe);
				} else {
				    // No parsing available so only the filename
				    // and a possible <dir> marker are used.
				    dirres.add(new FileEntry(entry.getFilename(), "", "",
				      line.toLowerCase().indexOf("<dir>")!=-1));
				}
			    }
			}
		    }
		}
	    }
	    
	} catch (SftpException e) {
	    throw new FTPException(e.getMessage());
	}

	if (consoleHandler!=null) {
	    consoleHandler.addText("\nsftp> ");
	}

	// Sorted by FileEntry's own ordering.
	Collections.sort(dirres);
	return (FileEntry[]) dirres.toArray(new FileEntry[0]);
    }

    /**
     * Returns true at the first suffix that matches; an empty array matches nothing.
     */
    private boolean extmatch(String line, String[] ext) {
	for (int i = 0; i<ext.length; i++) {
	    if (line.endsWith(ext[i])) return true;
	}
	return false;
    }

    /**
     * Returns the current working directory on the server.
     */
    public String pwd() throws FTPException {
	try {
	    if (consoleHandler!=null) {
		consoleHandler.addText("pwd\n");
	    }
	    // The working directory is echoed followed by a fresh prompt.
	    String pwd = c.pwd();
	    if (consoleHandler!=null) {
		consoleHandler.addText(pwd+"\n\nsftp> ");
	    }
	    return pwd;
	} catch (Exception e) {
	    throw new FTPException(e.getMessage());
	}
    }

    /**
     * Uploads a file.
     */
    public void sendFile(String local, String remote) throws FTPException {
	try {
	    // No progress monitor; an existing remote file is replaced.
	    c.put(local, remote, null, ChannelSftp.OVERWRITE);
	} catch (SftpException e) {
	    throw new FTPException(e.getMessage());
	}
    }

    /**
     * Uploads a file.
     */
    public long sendFile(String local, String remote, FTPProgressListener progress) throws FTPException {
	// Same flow as getFile, in the upload direction.
	canceled = false;
	try {
	    MySftpProgressMonitor mySftpProgressMonitor =
		new MySftpProgressMonitor(progress);
	    c.put(local, remote, mySftpProgressMonitor, ChannelSftp.OVERWRITE);
	    return mySftpProgressMonitor.getTotal();
	} catch (SftpException e) {
	    throw new FTPException(e.getMessage());
	}

    }

    /**
     * Try to make sure that a known hosts filename exists.
     */
    private void setupKnownHosts(JSch jsch) throws JSchException {
	// Known hosts file specified in GarroVo.java
	String knownhostsfilename= GarroVo.sshKnownHostsFilename;
	// createNewFile leaves an existing file alone. If JSch cannot read the file, it is replaced by
	// an empty one, dropping stored keys, and loaded again. A second JSchException reaches
	// connectTo; IO and security errors are ignored.
	try {
	    File f = new File(knownhostsfilename);
	    f.createNewFile();
	    try {
		jsch.setKnownHosts(knownhostsfilename);
	    } catch (Exception e) {
		f.delete();
		f = new File(knownhostsfilename);
		f.createNewFile();
		jsch.setKnownHosts(knownhostsfilename);
	    }
	} catch (IOException e) {
	} catch (SecurityException e) {
	}
    }

    /**
     * Given to the tunnel node in connectTo.
     */
    public void setController(Controller c) {
	this.controller = c;
    }

    /**
     * Passed to the tunnel setup as its parent window.
     */
    public void setParentFrame(Frame f) {
	parentFrame = f;
    }
}
