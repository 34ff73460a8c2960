/*
 * Runs an interactive SFTP sub-shell in the terminal. The target comes from either user@host or a
 * node name, and an SSH session is opened with the configured identities and known hosts. The
 * shell then loops, reading one command line at a time and dispatching it to handler methods that
 * call the ChannelSftp. Input arrives on another path: issueCommand stores the line in cmd, and
 * the run loop polls that field, then clears it after handling. Handlers print SftpException text
 * instead of throwing, so one failed command leaves the session open.
 */
package garrovo.ftp;

import garrovo.Controller;
import garrovo.MainOptions;
import garrovo.node.NodeInfo;
import garrovo.protocols.ssh.Ssh2Handler;
import garrovo.term2.SubShell;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SFTPCommand extends SubShell {

	/**
	 * cmd holds the pending input line, with null meaning no input is waiting; issueCommand writes
	 * it and the polling loop in run reads and resets it.
	 */
	private String command, cmd;
	
    private JSch jsch;
    private Session session;
    private Channel channel;
    private ChannelSftp c;
	
	/**
	 * Only records the last level given to compression; 0 means no compression and any other
	 * number enables zlib, with no further gradation.
	 */
	private int compressionLevel=0;
	
	public SFTPCommand(Controller controller, String command) {
		super(controller);
		this.command = command;
		cmd = null;
	}

	public void run() {
		// The whole line must be exactly two space-separated words; "sftp  x" with a double space
		// splits into three words and prints the syntax instead.
		String[] words = command.split(" ");
		boolean printsyntax=false;
		
		if (words.length != 2) {
			printsyntax=true;
		} else {
			String [] fields = words[1].split("@");
			
			String username=null, host=null, password=null;
			
			// Exactly one '@' means user@host; any other input, for example "a@b@c" with three
			// fields, is looked up as a node name instead.
			if (fields.length==2) {
				username = fields[0];
				host = fields[1];
			} else {
				Vector <String> v = new Vector<String>();
				v.add(words[1]);
				NodeInfo [] ni = controller.options.findNodes(v, controller, true);
				// A non-empty errorString means the lookup failed; otherwise only a single match
				// is used, so zero or several matches leave username null and the syntax is
				// printed.
				if (controller.options.errorString.length()>0) {
					term.println(controller.options.errorString);
				} else if (ni.length==1) {
					username = ni[0].user;
					host = ni[0].address;
					password = ni[0].password;
				}
			}
			
			if (username==null || host==null) {
				printsyntax=true;
			} else {
				
				
				try {
			        // Registers this sub-shell before connecting; input it receives reaches
			        // issueCommand, which is what fills cmd for the loop below.
			        cli.setSubShell(this);

			        jsch = new JSch();
			        Vector <Ssh2Handler.PrivateKey> privateKeys = MainOptions.getInstance().getSSHIdentityies();
			        
			        Iterator <Ssh2Handler.PrivateKey> i = privateKeys.iterator();
			        while (i.hasNext()) {
			        	Ssh2Handler.PrivateKey pk = i.next();
			            jsch.addIdentity(pk.identity, pk.passphrase);
			        }
			        
			        setupKnownHosts(jsch);
			        
			        // The port is fixed at 22, and a password is passed to the user info only when
			        // a node entry supplied one.
			        session = jsch.getSession(username, host, 22);
			        CLIUserInfo cliUserInfo = new CLIUserInfo(this);
			        if (password!=null) {
			        	cliUserInfo.setPassword(password);
			        }
			        session.setUserInfo(cliUserInfo);
			        session.connect();
					
					channel = session.openChannel("sftp");
					channel.connect();
					c = (ChannelSftp)channel;
				
				
				
					boolean done=false;
					while (!done) {
						
						printPrompt("sftp> ");
						
						
						// Bold is switched on while the user types and reset once a line has
						// arrived.
						controller.cli.print("\033[1m");
				        // Waits by polling every 100 ms until issueCommand sets cmd.
				        while(cmd==null){
				        	try {Thread.sleep(100);} 
				        	catch(InterruptedException e){ /* ignore */ }
				        }
				        controller.cli.print("\033[m");
						
						term.println();
						
				        String [] cmdwords = cmd.split(" ");
				        
				        // A blank line skips dispatch but still reaches the reset of cmd below.
				        if (cmd.trim().length()>0 && cmdwords.length>0) {
				        	boolean found=false;
				        	
					        // The index of the case-insensitive match picks the handler.
					        // cmdwords[0] is replaced with the canonical spelling because handlers
					        // compare with equals, so "GET-RESUME" becomes "get-resume" and getput
					        // chooses RESUME. Indices 10 and 13 reach default, which clears found,
					        // so they are reported as not recognized.
					        for (int i1=0; i1<commands.length; i1++) {
					        	if (commands[i1].equalsIgnoreCase(cmdwords[0])) {
					        		found=true;
					        		cmdwords[0] = commands[i1];
					        		switch (i1) {
					        		
					        		case 0:
					        		case 1:
					        			cd(cmdwords);
					        			break;
					        		case 2:
					        		case 3:
					        		// Indices 2, 3 and 31 are chgrp, chown and chmod.
					        		case 31:
					        			chmod(cmdwords);
					        			break;
					        		case 4:
					        		case 29:
					        			printHelp();
					        			break;
					        		case 5:
					        		case 6:
					        		case 7:
					        		case 15:
					        		case 16:
					        		case 17:
					        			getput(cmdwords);
					        			break;
					        		case 8:
					        		// Indices 8 and 33 are lls and ldir.
					        		case 33:
					        			lls(cmdwords);
					        			break;
					        		case 9:
					        		case 22:
					        		// Indices 9, 22 and 24 are ln, rename and symlink; ln only
					        		// checks for "rename", so ln and symlink both create a
					        		// symlink.
					        		case 24:				        		
					        			ln(cmdwords);
					        			break;
					        		case 11:
					        		// Indices 11 and 18 are lpwd and pwd.
					        		case 18:
					        			pwd(cmdwords);
					        			break;
					        		case 12:
					        		// Indices 12 and 32 are ls and dir.
					        		case 32:
					        			ls(cmdwords);
					        			break;
					        		case 14:
					        		case 23:
					        		// Indices 14, 23 and 30 are mkdir, rmdir and rm; rm treats any
					        		// name other than rm or rmdir as mkdir.
					        		case 30:			        			
					        			rm(cmdwords);
					        			break;
					        		case 19:
					        		// Indices 19 and 34 are stat and lstat.
					        		case 34:
					        			stat(cmdwords);
					        			break;
					        		case 20:
					        		case 21:
					        			done=true;
					        			break;
					        		case 25:
					        			readlink(cmdwords);
					        			break;
					        		case 26:
					        			session.rekey();
					        			break;
					        		case 27:
					        			compression(cmdwords);
					        			break;
					        		case 28:
					        			term.println("SFTP protocol version "+c.version());
					        			break;
					        		default:
					        			found=false;
					        			break;
					        		}
					        		break;
					        	}
					        }
					        
					        if (!found) {
			    				term.printlnerror("SFTP command \""+cmdwords[0]+"\" not recognized.");
					        }
					        
				        }
				        // Clearing cmd makes the next poll block until a new line arrives.
				        cmd=null;
					}
					
			        
				} catch (Exception e) {
					term.println(e.getMessage());
				}
				
				// If connecting failed part way, c or session may still be null; the empty catches
				// swallow that, so teardown never stops endSubShell from running.
				try {c.exit();} catch (Exception e) {}
	            try {session.disconnect();} catch (Exception e) {}
			}
		}
		
		controller.cli.endSubShell();
		
		// The syntax help is printed only after the sub-shell has ended.
		if (printsyntax) {
			term.println("Syntax for command:");
			term.println("   sftp <username>@<host>");
			term.println("   sftp <nodename>");		
		}
	}
	
	@Override
	public void issueCommand(String s) {
		// The line goes to the superclass first and is then published to the polling loop.
		super.issueCommand(s);
		cmd = s;
	}

	public void cd(String[] cmd){
    	// A missing path is ignored silently; "cd" acts on the remote side and any other name,
    	// that is lcd, acts locally.
    	if(cmd.length < 2) return;
    	String path = cmd[1];
    	try{
	    	if(cmd[0].equals("cd"))
	    		c.cd(path);
	    	else
	    		c.lcd(path);
    	}
    	catch(SftpException e){
    		term.println(e.toString());
    	}
	}
    public void pwd(String[] cmd){
    	// "pwd" reports the remote directory; lpwd reports the channel's local one.
    	String str = cmd[0].equals("pwd") ?"Remote":"Local";
    	str += " working directory: ";
    	try{
	    	if(cmd[0].equals("pwd"))
	    		str += c.pwd();
	    	else
	    		str += c.lpwd();
    	}
    	catch(SftpException e){
    		term.println(e.toString());
    		return;
    	}
    	term.println(str);
    }
    public void ls(String[] cmd){
    	// The path defaults to "." and is only replaced when exactly one argument is given, so "ls
    	// a b" lists ".". Each entry prints its server-supplied long name.
    	String path=".";
    	if(cmd.length==2) path=cmd[1];
    	try{
    		Vector<?> vv=c.ls(path);
    		if(vv!=null){
    			for(int ii=0; ii<vv.size(); ii++){
    				Object obj=vv.elementAt(ii);
    				if(obj instanceof com.jcraft.jsch.ChannelSftp.LsEntry){
    					term.println(((com.jcraft.jsch.ChannelSftp.LsEntry)obj).getLongname());
    				}
    			}
    		}
    	}
    	catch(SftpException e){
    		term.println(e.toString());
    	}
    }
	public void lls(String[] cmd){
    	// The default is the channel's local directory, but a relative argument is resolved by
    	// java.io.File against the JVM's working directory. A directory prints its entries one per
    	// line; a plain file prints just its path.
    	String path=c.lpwd();
    	if(cmd.length==2) path=cmd[1];
    	try{
    		java.io.File file=new java.io.File(path);
    		if(!file.exists()){
    			term.println(path+": No such file or directory");
    			return;
    		}
    		if(file.isDirectory()){
    			String[] list=file.list();
    			for(int ii=0; ii<list.length; ii++){
    				term.println(list[ii]);
    			}
    			return;
    		}
    		term.println(path);
    	}
    	catch(Exception e){  
    		term.println(e.getMessage());
    	}
    }
    public void getput(String[] cmd){
    	// Accepts one or two paths, with the destination defaulting to ".", so "get a.txt" lands
    	// in the local directory. The "get" prefix picks the direction and the suffix picks the
    	// mode, with OVERWRITE as the default.
    	if(cmd.length!=2 && cmd.length !=3) return;
    	String p1 = cmd[1];
    	String p2 = ".";
    	if(cmd.length==3) p2 = cmd[2];
    	try{
    		// The monitor discards all progress; its count returning true lets the transfer
    		// continue.
    		SftpProgressMonitor monitor=new MyProgressMonitor();
    		if(cmd[0].startsWith("get")){
	    		int mode = ChannelSftp.OVERWRITE;
	    		if(cmd[0].equals("get-resume")){
	    			mode=ChannelSftp.RESUME;
	    		}
	    		else if(cmd[0].equals("get-append")){
	    			mode=ChannelSftp.APPEND;
	    		}
	    		c.get(p1, p2, monitor, mode);
    		}
    		else{
	    		int mode = ChannelSftp.OVERWRITE;
	    		if(cmd[0].equals("put-resume")){
	    			mode=ChannelSftp.RESUME;
	    		}
	    		else if(cmd[0].equals("put-append")){
	    			mode=ChannelSftp.APPEND;
	    		}
	    		c.put(p1, p2, monitor, mode);
    		}
    	}
    	catch(SftpException e){
    		term.println(e.toString());
    	}
    	
    }
    public void rm(String[] cmd){
    	if(cmd.length < 2) return;
    	String path = cmd[1];
    	try{
	    	if(cmd[0].equals("rm"))
	    		c.rm(path);
	    	else if(cmd[0].equals("rmdir"))
	    		c.rmdir(path);
	    	else
	    		c.mkdir(path);
    	}
    	catch(SftpException e){
    		term.println(e.toString());
    	}
    	
    }
    public void chmod(String[] cmd){
    	if(cmd.length != 3) return;
    	String path = cmd[2];
    	// Parses the mode as octal by shifting three bits per digit: "755" gives 7, then 7*8+5=61,
    	// then 61*8+5=493. Any digit outside 0–7 sets -1 and returns without a change.
    	int modeOrId = 0;
    	if(cmd[0].equals("chmod")){
    		// Parse the mode as an octal number
    		byte[] modeBytes = cmd[1].getBytes();   	
    		for(int j=0; j<modeBytes.length; j++){    		
    			int k = modeBytes[j]; 
    			if(k<'0'||k>'7'){
    				modeOrId = -1;
    				break;
    			}
    			modeOrId <<= 3;
    			modeOrId |= (k-'0'); 
    		}
    		if(modeOrId==-1) return;
    	}
    	else{
    		try{
    			// chgrp and chown need numeric ids; a name fails to parse and the command returns
    			// silently.
    			modeOrId = Integer.parseInt(cmd[1]);
    		}
    		catch(Exception e){
    			return;
    		}
    	}
    	try{
	    	if(cmd[0].equals("chgrp"))
	    		c.chgrp(modeOrId,path);
	    	else if(cmd[0].equals("chown"))
	    		c.chown(modeOrId,path);
	    	else if(cmd[0].equals("chmod"))
	    		c.chmod(modeOrId,path);
    	}
    	catch(SftpException e){
    		term.println(e.toString());
    	}
    }
    public void compression(String [] cmd) {
    	// With no argument, only the current level is shown.
    	if (cmd.length<2) {
    		term.println("compression level: "+compressionLevel);
    		return;
    	}
    	
    	try{
    		compressionLevel=Integer.parseInt(cmd[1]);
    		Hashtable<String, String> config = new Hashtable<String, String>();
    		if(compressionLevel==0){
    			config.put("compression.s2c", "none");
    			config.put("compression.c2s", "none");
    		}
    		else{
    			config.put("compression.s2c", "zlib@openssh.com,zlib,none");
    			config.put("compression.c2s", "zlib@openssh.com,zlib,none");
    		}
    		session.setConfig(config);
    	}
    	catch(Exception e){
    	}
    	try{
			// The new compression settings take effect only through a fresh key exchange.
			session.rekey();
    	}
    	catch(Exception e){
    	}
    }
    public void ln(String[] cmd){
    	// ln, rename and symlink all need exactly two paths; any other count is ignored silently.
    	if(cmd.length != 3) return;
    	String p1 = cmd[1];
    	String p2 = cmd[2];
    	try{
	    	if(cmd[0].equals("rename"))
	    		c.rename(p1, p2);
	    	else
	    		c.symlink(p1, p2);
    	}
    	catch(SftpException e){
    		term.println(e.toString());
    	}
    	
    }
    public void stat(String[] cmd){
    	if(cmd.length != 2) return;
    	String p1 = cmd[1];
    	// attrs stays null when the call fails, so only the error line is printed. stat follows a
    	// symlink, while lstat describes the link itself.
    	SftpATTRS attrs=null;
    	try{
	    	if(cmd[0].equals("stat"))
	    		attrs=c.stat(p1);
	    	else
	    		attrs=c.lstat(p1);
    	}
    	catch(SftpException e){
    		term.println(e.toString());
    	}
    	if(attrs!=null){
    		term.println(attrs.toString());
    	}
    }

    /**
     * Needs exactly one path and prints the link target that the server reports.
     */
    public void readlink(String[] cmd){
    	if(cmd.length!=2){
    		return;
    	}
    	String p1 = cmd[1];
    	String filename = null;
    	try{
	    	filename = c.readlink(p1);
	    	term.println(filename);
    	}
    	catch(SftpException e){
    		term.println(e.toString());
    	}
    }
	
	
    /**
     * Ignores every callback; count returns true so JSch keeps transferring.
     */
    public static class MyProgressMonitor implements SftpProgressMonitor{
    	public void init(int op, String src, String dest, long max){
    	}
      public boolean count(long count){
        return(true);
      }
      public void end(){
      }
    }



    /**
     * Position matters: the switch in run dispatches on the index, so reordering or inserting
     * names requires updating the case labels.
     */
    public final String[] commands = {
    		"cd", "lcd", "chgrp", "chown", "help", "get", "get-resume", "get-append", 
    		"lls", "ln", "lmkdir", "lpwd", "ls", "lumask", "mkdir", "put", "put-resume", 
    		"put-append", "pwd", "stat", "exit", "quit", "rename", "rmdir", "symlink", 
    		"readlink", "rekey", "compression", "version", "?", "rm", "chmod", 
    		"dir", "ldir", "lstat" };
    
	/**
	 * Lists the commands in a fixed text; it does not read the commands array.
	 */
	public void printHelp() {

	    term.println("cd path                       Change remote directory to 'path'");
	    term.println("lcd path                      Change local directory to 'path'");
	    term.println("chgrp grp path                Change group of file 'path' to 'grp'");
	    term.println("chmod mode path               Change permissions of file 'path' to 'mode'");
	    term.println("chown own path                Change owner of file 'path' to 'own'");
	    term.println("get remote [local]            Download file");
	    term.println("get-resume remote [local]     Resume downloading file.");
	    term.println("get-append remote [local]     Append remote file to local file");
	    term.println("ln oldpath newpath            Symlink remote file");
	    term.println("lpwd                          Print local working directory");
	    term.println("ls [path]                     Display remote directory listing");
	    term.println("mkdir path                    Create remote directory");
	    term.println("put local [remote]            Upload file");
	    term.println("put-resume local [remote]     Resume uploading file");
	    term.println("put-append local [remote]     Append local file to remote file.");
	    term.println("pwd                           Display remote working directory");
	    term.println("stat path                     Display info about path");
	    term.println("rename oldpath newpath        Rename remote file");
	    term.println("rmdir path                    Remove remote directory");
	    term.println("rm path                       Delete remote file");
	    term.println("symlink oldpath newpath       Symlink remote file");
	    term.println("readlink path                 Check the target of a symbolic link");
	    term.println("rekey                         Key re-exchanging");
	    term.println("compression level             Packet compression will be enabled");
	    term.println("version                       Show SFTP version");
	    term.println("help                          Display this help text");
	    term.println("exit                          Quit sftp");
	    
	    
	}

}
