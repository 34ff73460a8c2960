/*
 * Runs an scp command from the terminal's command line: it parses "scp source target", where one
 * side is user@host:path or nodename:path, and resolves a node name to user, address and password
 * through the options. It then opens a JSch SSH session on port 22 with the configured private
 * keys and known hosts. Over an exec channel it runs the remote scp program as a file source
 * (copyFrom) or sink (copyTo). run stores the connected session in the field both copy methods
 * use, so they only work after run has connected. Every step of the scp exchange is confirmed by
 * one-byte acknowledgements read through checkAck.
 */
package garrovo.ftp;

import garrovo.Controller;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.node.NodeInfo;
import garrovo.protocols.ssh.Ssh2Handler;
import garrovo.term2.SubShell;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

public class SCPClient extends SubShell {
    Session session;

    public SCPClient(Controller c) {
	super(c);
    }

    public void run(String cmdstr) {
	String cmd[] = cmdstr.split(" ");
	
	// Needs exactly three space-separated words and a colon at index 2 or later in an argument;
	// "a:x" has its colon at index 1 and falls through to the usage text.
	if (cmd.length==3 &&
	    (cmd[1].indexOf(':')>=2 ||
	     cmd[2].indexOf(':')>=2) &&
	    (cmd[1].indexOf(':')!=-1 ||
	     cmd[2].indexOf(':')!=-1)) {
	    cli.setSubShell(this);
	    String word;
	    // The direction is set by the first argument: "box:/tmp/f ." copies from remote and parses
	    // "box:/tmp/f".
	    if (cmd[1].indexOf(':')>1) {
		// From remote
		word = cmd[1];
	    } else {
		word = cmd[2];
	    }

	    String user = null;
	    String host = null;
	    String password = null;
	    String remotefile = null;

	    // "bob@h1:/etc/x" gives user bob, host h1 and remotefile /etc/x, with no stored password.
	    if (word.indexOf('@')!=-1) {
				// Direct user@host connection
		user = word.substring(0, word.indexOf('@'));
		word = word.substring(word.indexOf('@')+1);
		host = word.substring(0, word.indexOf(':'));
		remotefile = word.substring(word.indexOf(':')+1);
	    } else {
		// The name before the colon is looked up as a node; only a single match fills user, host
		// and password, so no match or several leaves user null and nothing is copied.
		String words[] = word.split(":");
		Vector v = new Vector();
		v.add(words[0]);
		remotefile = words[1];
		NodeInfo[] ni =
		    controller.options.findNodes(v, controller, true);
		if (controller.options.errorString.length()>0) {
		    term.println(Utils.lf2crlf(controller.options.errorString));
		} else {
		    if (ni.length==1) {
			user = ni[0].user;
			host = ni[0].address;
			password = ni[0].password;
		    }
		}
	    }
	    if (user!=null && host!=null && remotefile!=null) {
		try {
		    JSch jsch = new JSch();
		    // Add private key identities
		    Vector<Ssh2Handler.PrivateKey> privateKeys =
			MainOptions.getInstance().getSSHIdentityies();
		    Iterator i = privateKeys.iterator();
		    while (i.hasNext()) {
			Ssh2Handler.PrivateKey pk =  (Ssh2Handler.PrivateKey)
			    i.next();
			jsch.addIdentity(pk.identity, pk.passphrase);
		    }

		    setupKnownHosts(jsch);

		    // username and password will be given via UserInfo
		    // interface.
		    session = jsch.getSession(user, host, 22);

		    CLIUserInfo ui = new CLIUserInfo(this);
		    // A node's stored password is handed to the user info; direct user@host logins set
		    // none.
		    if (password!=null) ui.setPassword(password);
		    session.setUserInfo(ui);

		    session.connect();

		    if (cmd[1].indexOf(':')>1) {
			// From remote
			copyFrom(user, host, remotefile, cmd[2]);
		    } else {
			// To remote
			copyTo(cmd[1], user, host, remotefile);
		    }
		    term.println("Copy complete.");
		} catch (JSchException e) {
		    term.println(e.getMessage());
		}
	    }
	    // Ends the subshell entered at the top whether or not a copy ran.
	    controller.cli.endSubShell();
	} else {
	    term.println("usage: scp user@remotehost:fromfile tofile");
	    term.println("       scp nodename:fromfile tofile");
	    term.println("       scp fromfile user@remotehost:tofile");
	    term.println("       scp fromfile nodename:tofile");
	}
    }

    public void copyFrom(String user, String host, String remotefile,
			 String localfile) throws JSchException {
        FileOutputStream fos = null;

        try {
	    String prefix = null;
	    // For a local directory the received file name is appended; otherwise the local path is
	    // written as given.
	    if (new File(localfile).isDirectory()) prefix=localfile+File.separator;

	    // exec 'scp -f remotefile' remotely
            String command = "scp -f " + remotefile;
            Channel channel = session.openChannel("exec");
            ((ChannelExec)channel).setCommand(command);

            // get I/O streams for remote scp
            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();

            channel.connect();

            byte[] buf = new byte[1024];

            // send '\0'
            buf[0] = 0; out.write(buf, 0, 1); out.flush();

	    while (true) {
		int c = checkAck(in);
		// Each file starts with a 'C' header; any other byte, including 0 or end of stream, ends
		// the transfer.
		if (c != 'C') {
		    session.disconnect();
		    return;
		}

		// read '0644 '
		in.read(buf, 0, 5);
		
		long filesize = 0L;
		while (true) {
		    if (in.read(buf, 0, 1) < 0) {
			// error
			break; 
		    }
		    if (buf[0]==' ') break;
		    // Builds the size from decimal digits up to the space: "1234 " gives 1, 12, 123, 1234.
		    filesize = filesize * 10L + (long)(buf[0]-'0');
		}
		
		String file = null;
		// The name is read a byte at a time into buf until the newline.
		for (int i = 0; ; i++) {
		    in.read(buf, i, 1);
		    if (buf[i]==(byte)0x0a) {
			file = new String(buf, 0, i);
			break;
		    }
		}
		
		// In directory mode a name with a separator, ".", ".." or empty is refused, so writes stay
		// inside that directory.
		if (prefix!=null && !isPlainFileName(file)) {
		    term.println("Protocol error: unexpected filename " + file);
		    session.disconnect();
		    return;
		}

		// send '\0'
		buf[0]=0; out.write(buf, 0, 1); out.flush();

		// read a content of lfile
		fos=new FileOutputStream(prefix==null ? localfile : prefix+file);
		while (true) {
		    int count;
		    // Reads at most one buffer or what remains: a 2500-byte file arrives as 1024, 1024 and
		    // 452.
		    if (buf.length<filesize) count = buf.length;
		    else count = (int) filesize;
			count = in.read(buf, 0, count);
		    if(count<0){
			// error 
			break;
		    }
		    fos.write(buf, 0, count);
		    filesize-=count;
		    if (filesize==0L) break;
		}
		fos.close();
		fos = null;

		// After the data the remote sends a status byte; nonzero stops the loop.
		if (checkAck(in)!=0) {
		    // Error
		    return;
		}

		// send '\0'
		buf[0]=0; out.write(buf, 0, 1); out.flush();
	    }
	} catch(JSchException e) {
	    throw e;
        } catch(Exception e) {
            // Closes a partly written file and rethrows as JSchException so run prints the
            // message.
            try { if(fos != null) fos.close(); } catch(Exception ee) {}
            session.disconnect();
            throw new JSchException(e.toString());
        }
    }

    public void copyTo(String localfile, String user, String host,
		       String remotefile) {
	FileInputStream fis = null;
        try{
	    // exec 'scp -p -t remotefile' remotely
            String command = "scp -p -t " + remotefile;
            Channel channel = session.openChannel("exec");
            ((ChannelExec)channel).setCommand(command);

            // get I/O streams for remote scp
            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();

            channel.connect();

            if (checkAck(in) != 0) {
		// Error
		return;
            }

            // send "C0644 filesize localfile\n"
	    long filesize = (new File(localfile)).length();
	    command = "C0644 " + filesize + " ";
	    // Only the part after the last '/' is sent: "dir/a.txt" becomes "a.txt", while "/a" is
	    // sent whole.
	    if (localfile.lastIndexOf('/')>0) {
		command += localfile.substring(localfile.lastIndexOf('/')+1);
	    } else {
		command += localfile;
	    }
	    command += "\n";
	    out.write(command.getBytes()); out.flush();
	    if (checkAck(in) != 0) {
		return;
	    }

            // send a content of lfile
            fis = new FileInputStream(localfile);
            byte[] buf = new byte[1024];
            while (true) {
		int len=fis.read(buf, 0, buf.length);
		if (len<=0) break;
		out.write(buf, 0, len);
            }
            fis.close();
            fis=null;
            // send '\0'
            buf[0] = 0;
	    out.write(buf, 0, 1); out.flush();
            if (checkAck(in) != 0) {
		// Error
		return;
            }
	    out.close();

	    channel.disconnect();
	    session.disconnect();

	} catch (Exception e) {
	    term.println(e.getMessage());
	    try { if (fis!=null) fis.close(); } catch (Exception ee) {}
	}
    }

    /**
     * Accepts only a single name component, with no separator, no "." or "..", and nothing
     * File.getName would shorten.
     */
    private static boolean isPlainFileName(String name) {
	if (name.length()==0 || name.equals(".") || name.equals("..")) {
	    return false;
	}
	if (name.indexOf('/')!=-1 || name.indexOf(File.separatorChar)!=-1) {
	    return false;
	}
	return new File(name).getName().equals(name);
    }

    /**
     * Returns 0 for OK, -1 for end of stream, and 1 (warning) or 2 (error) after printing the text
     * that follows; any other byte, such as 'C', is returned with nothing more read.
     */
    private int checkAck(InputStream in) throws IOException {
	int b = in.read();
	if (b<=0) {
	    // Binary 0 indicates OK, EOF indicates error
	    return b;
	}
	if (b==1 || b==2) {
	    // Parse string terminated with \n
	    StringBuffer sb = new StringBuffer();
	    int c;
	    do {
		c = in.read();
		sb.append((char)c);
	    } while(c!='\n');
	    term.println(Utils.lf2crlf(sb.toString()));
	}
	return b;
    }
}
