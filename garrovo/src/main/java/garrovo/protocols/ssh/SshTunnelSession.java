/*
 * Keeps one shared JSch SSH session per host and port so that several local port forwards can
 * reuse it. The static getTunnelSession methods look up the host:port registry, drop a session
 * that is no longer connected, and otherwise build and connect a new one, asking for a missing
 * user name or password through a dialog when a parent frame is given. The instance is also JSch's
 * UserInfo and UIKeyboardInteractive callback, so JSch calls back into it during connect for
 * passwords, passphrases and host key confirmation. Tunnels are then added and closed on the
 * connected session, and disconnect removes the entry from the registry.
 */
package garrovo.protocols.ssh;

import garrovo.GarroVo;
import garrovo.ConfirmDialog;
import garrovo.FrameManager;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.node.KeyboardAuthenticationDialog;
import garrovo.node.ResponsePrinter;
import garrovo.node.ScriptVariable;
import garrovo.proxy.ProxyPromptDialog;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * Session maintained for SSH Tunneling.
 *
 */
public class SshTunnelSession implements UIKeyboardInteractive, UserInfo {
    private String host;
    private int port;
    /**
     * Kept after connect because the keyboard-interactive and password callbacks answer from it;
     * may be null.
     */
    private String password;
    private Session session;
    /**
     * May be null; each use checks for null first.
     */
    private ResponsePrinter responsePrinter;
    
    /**
     * Registry keyed by "host:port"; shared by all callers and changed by getTunnelSession and
     * disconnect.
     */
    private static Hashtable<String, SshTunnelSession> tunnelSessions = new Hashtable<String, SshTunnelSession> ();
    
    /**
     * Get a SSH tunnel session for the given host and port.
     */
    public synchronized static SshTunnelSession getTunnelSession(String host, int port, String userName, String password, ResponsePrinter responsePrinter) throws JSchException {
        // Without a parent frame no prompt dialog is shown, so null credentials are passed on to
        // the constructor unchanged.
        return getTunnelSession(host, port, userName, password, responsePrinter, null);
    }
    
    /**
     * Get a SSH tunnel session for the given host and port.
     */
    public synchronized static SshTunnelSession getTunnelSession(String host, int port, String userName, String password, ResponsePrinter responsePrinter, Frame parentFrame) throws JSchException {
        SshTunnelSession sshTunnelSession = tunnelSessions.get(host + ":" + port);
        
        // A cached session that has dropped is disconnected, which also removes it from the
        // registry, and is then rebuilt below.
        if (sshTunnelSession != null && !sshTunnelSession.session.isConnected()) {
            sshTunnelSession.disconnect();
            sshTunnelSession = null;
        }
        
        if (sshTunnelSession == null) {
            if ((userName == null || password == null) && parentFrame != null) {
                if (parentFrame == null) {
                    throw new JSchException("Unable to prompt proxy variables from the user.");
                }
                ProxyPromptDialog ppd = new ProxyPromptDialog(parentFrame, true);
                if (userName == null) {
                    ppd.addTextPrompt("User on " + host + ":", "user");
                }
                if (password == null) {
                    ppd.addPasswordPrompt("Password on " + host + ":", "password");
                }
                ppd.finishPrompts();
                ppd.setTitle("SSH Tunnel Session");
                ppd.setVisible(true);
                if (ppd.isCanceled()) {
                    throw new JSchException("Proxy connection canceled by user.");
                }
                // Only the values that were null are filled from the dialog, so credentials
                // supplied by the caller win over typed ones.
                ScriptVariable[] promptVariables = ppd.getVariables();
                for (int i=0; i<promptVariables.length; i++) {
                    if (promptVariables[i].name.equals("user") && userName == null) {
                        userName = promptVariables[i].value;
                    } else if (promptVariables[i].name.equals("password") && password == null) {
                        password = promptVariables[i].value;
                    }
                }
            }

            // Registered only after the constructor returns; if connect throws, nothing is stored
            // and the next call tries again.
            tunnelSessions.put(host + ":" + port, (sshTunnelSession = new SshTunnelSession(host, port, userName, password, responsePrinter)));
        }
        return sshTunnelSession;
    }
    
    private SshTunnelSession(String host, int port, String userName, String password, ResponsePrinter responsePrinter) throws JSchException {
        this.host = host;
        this.port = port;
        this.password = password;
        this.responsePrinter = responsePrinter;

        JSch jsch=new JSch();
        // Every configured private key is added before connecting, so public-key authentication
        // can be tried with each.
        Vector<Ssh2Handler.PrivateKey> privateKeyFiles = MainOptions.getInstance().getSSHIdentityies();
        if(privateKeyFiles != null) {
            Iterator<Ssh2Handler.PrivateKey> i = privateKeyFiles.iterator();
            while(i.hasNext()) {
                Ssh2Handler.PrivateKey pk = i.next(); 
                jsch.addIdentity(pk.identity, pk.passphrase);
            }
        }
        String knownhostsfilename = GarroVo.sshKnownHostsFilename;
        try {
            File f = new File(knownhostsfilename);
            // Creates the known-hosts file if it is absent, so setKnownHosts has a file to read.
            f.createNewFile();
            try {
                jsch.setKnownHosts(knownhostsfilename);
            }
            catch(Exception e) {
                // If JSch cannot load the file, it is replaced by an empty one and loaded again,
                // so all stored host keys are lost.
                f.delete();
                f = new File(knownhostsfilename);
                f.createNewFile();
                jsch.setKnownHosts(knownhostsfilename);
            }
        } 
        catch (IOException e) {}
        catch (SecurityException e) {}
        
        session = jsch.getSession(userName, host, port);
        // Must be set before connect, since JSch calls the prompt methods below during the
        // handshake.
        session.setUserInfo(this);

        // Limits both directions to these ciphers, CTR before CBC. A server offering none of them
        // fails to connect.
        Hashtable<String,String> config = new Hashtable<String,String> ();
        config.put("cipher.s2c", "aes128-ctr,aes192-ctr,aes256-ctr,aes128-cbc,3des-cbc,blowfish-cbc");
        config.put("cipher.c2s", "aes128-ctr,aes192-ctr,aes256-ctr,aes128-cbc,3des-cbc,blowfish-cbc");
        session.setConfig(config);
        
        // Blocks for up to 30000 ms; a failure throws JSchException out of the constructor and
        // getTunnelSession.
        session.connect(30000);
    }
    
    /**
     * Add a tunnel to the given host and port through this session.
     * 
     * @return Local port of the tunnel.
     */
    public synchronized int addTunnel(String host, int port) throws JSchException {
        // Local port 0 lets the system choose a free port; the port actually bound is returned,
        // for example 51234, and is the value closeTunnel expects.
        return session.setPortForwardingL(0, host, port);
    }
    
    /**
     * Close the given local port tunnel.
     */
    public synchronized void closeTunnel(int localPort) throws JSchException {
        session.delPortForwardingL(localPort);
    }
    
    /**
     * Close the given local port tunnel.
     */
    public static void closeTunnel(String host, int hostPort, int localPort) throws JSchException {
        // Does nothing when no session is registered for host:hostPort.
        SshTunnelSession sshTunnelSession = tunnelSessions.get(host + ":" + hostPort);
        if (sshTunnelSession != null) {
            sshTunnelSession.closeTunnel(localPort);
        }
    }
    
    /**
     * Disconnect this tunnel session.
     */
    public void disconnect() {
        session.disconnect();
        // Called on stale sessions too, so the registry never keeps a disconnected entry after
        // this.
        tunnelSessions.remove(host + ":" + port);
    }
    
    /**
     * Close the given tunnel-through host.
     */
    public static void disconnect(String host, int hostPort) {
        SshTunnelSession sshTunnelSession = tunnelSessions.get(host + ":" + hostPort);
        if (sshTunnelSession != null) {
            sshTunnelSession.disconnect();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        // A null or non-SshTunnelSession argument throws inside the try and ends as false; only
        // host and port are compared.
        try {
            SshTunnelSession otherTunnel = (SshTunnelSession) o;
            if (otherTunnel.host.equals(host) && otherTunnel.port == port) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        String s = "SshTunnelSession to " + host + ":" + port;
        try {
            // If JSch cannot list the forwards, only the host and port are shown.
            s = s+"; tunnels: "+session.getPortForwardingL();
        }
        catch(JSchException jse) {}
        return s;
    }

    //implementation of UIKeyboardInteractive
    public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
        // One answer per prompt; null entries are left for prompts the code cannot answer.
        String[] returnvalue = new String[prompt.length];
        Arrays.fill(returnvalue, null);
        if(prompt.length == 0) {
            return returnvalue;
        }
        // A single prompt containing "password" in any case is answered with the stored password
        // without showing a dialog.
        if(prompt.length == 1 && prompt[0].toLowerCase().indexOf("password") != -1) {
            returnvalue[0] = password!=null && password.length()>0 ? password : getPassword();
        }
        else if(FrameManager.guiMode) {
            // In GUI mode all other prompt sets go to a dialog; without a GUI the array of nulls
            // is returned.
            KeyboardAuthenticationDialog kad = new KeyboardAuthenticationDialog(null, destination, name, instruction, prompt, echo);
            kad.setVisible(true);
            returnvalue = kad.getAnswer();
        }
        return returnvalue;
    }
    
    //implementation of UserInfo
    public String getPassphrase() {
        // The same configured passphrase is returned for every key.
        return MainOptions.getInstance().getSSHPassphrase();
    }
    
    public String getPassword() {
        return password;
    }
    
    /**
     * Returning true tells JSch to go on and fetch the passphrase or password from the getters.
     */
    public boolean promptPassphrase(String message) {
        return true;
    }

    public boolean promptPassword(String message) {
        return true;
    }
    
    public boolean promptYesNo(String s) {
        // A new host key is recognised only by this text in JSch's message; any other yes/no
        // question is handled as a plain warning.
        boolean initialkey = s.indexOf("The authenticity") != -1;
        
        Preferences prefs = null;
        if(initialkey) {
            MainOptions options = MainOptions.getInstance();
            if(options != null) {
                prefs = options.getPreferences();
            }
            // The preference defaults to true; once it is false every new host key is accepted
            // without a dialog.
            if(prefs != null && !prefs.getBoolean("sshconfirminitialkeys", true)) {
                return true;
            }
        }

        if(FrameManager.guiMode) {
            ConfirmDialog cd = new ConfirmDialog((Frame)null, s, "SSH Warning", false, initialkey, 0);
            if(initialkey) {
                // For new host keys the dialog gets a "don't ask" option whose choice is saved
                // below for later sessions.
                cd.setDialogType(2);
                cd.setDontAskText("Accept all future new host keys without asking.");
            }
            cd.setDefaultAnswer(1);
            cd.setVisible(true);
            if(initialkey && cd.getDontAsk() && prefs != null) {
                prefs.putBoolean("sshconfirminitialkeys", false);
            }
            // Answers 1 and 2 accept; any other answer falls through to false.
            if(cd.answer == 1 || cd.getAnswer() == 2) {
                return true;
            }
        }
        else {
            // Without a GUI no one can confirm, so every question is answered no and the
            // connection fails host key checking.
            if(initialkey && responsePrinter != null) {
                responsePrinter.println("WARNING: The authenticity of host '" + host + "' can't be established.");
                responsePrinter.println("No user is available to confirm the fingerprint.");
                responsePrinter.println("Rejecting the host key.");
            }
            return false;
        }
        return false;
    }

    /**
     * Messages from the server go through Utils.lf2crlf before printing.
     */
    public void showMessage(String message) {
        if(responsePrinter != null) {
            responsePrinter.println(Utils.lf2crlf(message));
        }
    }
}
