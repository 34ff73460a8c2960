package garrovo.protocols.ssh;

import garrovo.GarroVo;
import garrovo.protocols.Connection;
import garrovo.protocols.ConnectionHelperInterface;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.protocols.EOFException;
import garrovo.protocols.ProtocolDump;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a SSH2-session that connects a local host to a remote host via a specified port. 
 * It can also read and write data and change window information.
 * The connection can also be tunneled through a local port to a remote host and port.
 * 
 */

public class Ssh2Handler implements Connection, ConnectionHelperInterface
{

    static final int DEFAULT_CONNECT_TIMEOUT = 30000;
    private int connect_timeout = DEFAULT_CONNECT_TIMEOUT;
    private  ProtocolDump          dumpLog                =   new ProtocolDump("ssh2Dump.txt");
    /**
     * The Port of the remote host.
     */
    private String         portString            =   DEFAULT_PORT_STRING;

    /**
     * The port at the endpoint of the remote tunnel.
     */
    private String tunnelPortString = null;
    
    /**
     * The remote host's address.
     */
    private String         hostString            =   DEFAULT_HOST_STRING;
    
    /**
     * The endpoint address of the remote tunnel.
     */
    private String         tunnelHostString =   null;
    
    /**
     * The SSH2 channel to the remote host.
     */
    private ChannelShell        sshChannel            =   null;
    /**
     * Binary value of port.
     */
    private int                 hostPort              = -1;
    private int                 tunnelHostPort        = -1;
    private OutputStream        out;
    private InputStream         in;
    
    private int                 readBufSize           =   32768;
    private String              userName              =   "";
    private String              password              =   "";
    private Session             sshSession = null;
    private Session             sshTunnelSession = null;
    private boolean             x11forwarding         = false;
    private UserInfo            userInfo              = new DefaultUserInfo();
    private int                 width;
    private int                 height;
    private Vector<Ssh2Handler.PrivateKey>      privateKeyFiles = new Vector<Ssh2Handler.PrivateKey>();
    
    static final String DEFAULT_HOST_STRING = "localhost";
    static final String DEFAULT_PORT_STRING = "22";
    public static final byte[] SEND_CR = { '\r' };
    // Parameter names for the Map given to the ConnectionFactory.
    public static final String HOST = "host";
    public static final String USER_NAME = "user_name";
    public static final String PASSWORD = "password";
    public static final String PORT = "port";
    public static final String TUNNEL_HOST = "tunnel_host";
    public static final String TUNNEL_PORT = "tunnel_port";
    public static final String X11_FORWARDING = "X11_forwarding";
    public static final String USER_INFO = "user_info";
    public static final String DUMP_FILE = "dump_file";
    public static final String PRIVATE_KEYS = "private_keys";
    
    public Ssh2Handler()
        {
        // Constructions fill the shared maps in turn, so none changes them while another connection reads them.
        synchronized (factory_parms)
        {
        this.factory_parms.put(Ssh2Handler.HOST, "mandatory");
        this.factory_parms.put(Ssh2Handler.USER_NAME, "mandatory");
        this.factory_parms.put(Ssh2Handler.PASSWORD, "optional");
        this.factory_parms.put(Ssh2Handler.PORT, "optional");
        this.factory_parms.put(Ssh2Handler.TUNNEL_HOST, "optional");
        this.factory_parms.put(Ssh2Handler.TUNNEL_PORT, "optional");
        this.factory_parms.put(Ssh2Handler.X11_FORWARDING, "optional");
        this.factory_parms.put(Ssh2Handler.USER_INFO, "optional");
        this.factory_parms.put(Ssh2Handler.DUMP_FILE, "optional");
        this.factory_parms.put(Ssh2Handler.PRIVATE_KEYS, "optional");
        try
            {
            this.factory_methods.put(Ssh2Handler.HOST, this.getClass().getMethod("setHostString", new Class[] { String.class }  ));
            this.factory_methods.put(Ssh2Handler.USER_NAME, this.getClass().getMethod("setUserName", new Class[] {String.class}  ));
            this.factory_methods.put(Ssh2Handler.PASSWORD, this.getClass().getMethod("setPassword", new Class[] {String.class}  ));
            this.factory_methods.put(Ssh2Handler.PORT, this.getClass().getMethod("setPortString", new Class[] {String.class}  ));
            this.factory_methods.put(Ssh2Handler.TUNNEL_HOST, this.getClass().getMethod("setTunnelHostString", new Class[] {String.class}  ));
            this.factory_methods.put(Ssh2Handler.TUNNEL_PORT, this.getClass().getMethod("setTunnelPortString", new Class[] {String.class}  ));
            this.factory_methods.put(Ssh2Handler.X11_FORWARDING, this.getClass().getMethod("doX11forwarding", new Class[] { boolean.class }));
            this.factory_methods.put(Ssh2Handler.USER_INFO, this.getClass().getMethod("setUserInfo", new Class[] { UserInfo.class }  ));
            this.factory_methods.put(Ssh2Handler.DUMP_FILE, this.getClass().getMethod("setDumpLog", new Class[] { String.class } ));
            this.factory_methods.put(Ssh2Handler.PRIVATE_KEYS, this.getClass().getMethod("addIdentityFiles", new Class[] { Vector.class } ));
            }
        catch (SecurityException e)
            {
            e.printStackTrace();
            }
        catch (NoSuchMethodException e)
            {
            e.printStackTrace();
            }
            }
        this.setDumpLog(null);
        }
    
    /**
     * Constructs a new <code>Ssh2Handler</code> object for the given hostname.
     * 
     * @see #open()
     * 
     * @param hostString The hostname.
     * @param userName UserName on the host.
     */

    public Ssh2Handler(String hostString, String userName) throws  Exception{
        this(hostString,userName,null);
    }
/**
 * Constructs a new <code>Ssh2Handler</code> object for the given hostname.
 * 
 * @see #open()
 * 
 * @param hostString The hostname.
 * @param userName UserName on the host.
 * @param password Password on the host.
 */

    public Ssh2Handler(String hostString, String userName, String password  ) throws Exception{
        this(hostString,"22",userName,password);
    }
/**
 * Constructs a new <code>Ssh2Handler</code> object for the given hostname and port.
 * 
 * @see #open()
 * 
 * @param hostString The hostname.
 * @param password Password on the host.
 * @param userName UserName on the host.
 * @param portString The port.
 */
    public Ssh2Handler(String hostString, String portString, String userName, String password  ) throws Exception{
        this(hostString,portString, userName, password, null);
    }
    
/**
 * Constructs a new <code>Ssh2Handler</code> object with the given parameters.
 * 
 * @see #open()
 * 
 * @param portString The remote port.
 * @param hostString The remote hostname.
 * @param userName UserName on the remote host.
 * @param password Password on the remote host.
 */

    public Ssh2Handler(String hostString, String portString, String userName, String password, String tunnelHostString) throws Exception{
        this(hostString,portString,userName,password, tunnelHostString,null);
    }
/**
 * Constructs a new <code>Ssh2Handler</code> object with the given parameters.
 * 
 * @see #open()
 * 
 * @param portString The remote port.
 * @param hostString The remote hostname.
 * @param userName UserName on the remote host.
 * @param password Password on the remote host.
 */

    public Ssh2Handler(String hostString, String portString, String userName, String password, String tunnelHostString, String tunnelPortString  ) throws  Exception{
        this(hostString,portString,userName,password, tunnelHostString,tunnelPortString,false);
    }
/**
 * Constructs a new <code>Ssh2Handler</code> object with the given parameters.
 * 
 * @see #open()
 * 
 * @param portString The remote port.
 * @param hostString The remote hostname.
 * @param userName UserName on the remote host.
 * @param password Password on the remote host.
 */

    public Ssh2Handler(String hostString, String portString, String userName, String password, String tunnelHostString, String tunnelPortString, boolean x11Forwarding ) throws  Exception{
        this(hostString,portString,userName,password, tunnelHostString,tunnelPortString,x11Forwarding, (UserInfo)null);
    }
/**
 * Constructs a new <code>Ssh2Handler</code> object with the given parameters.
 * 
 * @see #open()
 * 
 * @param portString The remote port.
 * @param hostString The remote hostname.
 * @param userName UserName on the remote host.
 * @param password Password on the remote host.
 */

    public Ssh2Handler(String hostString, String portString, String userName, String password, String tunnelHostString, String tunnelPortString, boolean x11Forwarding, UserInfo userInfo ) throws  Exception{
        this(hostString,portString,userName,password, tunnelHostString,tunnelPortString,x11Forwarding, userInfo, 80,25);
    }
/**
 * Constructs a new <code>Ssh2Handler</code> object with the given parameters.
 * 
 * @see #open()
 * 
 * @param portString The remote port.
 * @param hostString The remote hostname.
 * @param userName UserName on the remote host.
 * @param password Password on the remote host.
 */

    public Ssh2Handler(String hostString, String portString, String userName, String password, String tunnelHostString, String tunnelPortString, boolean x11Forwarding, UserInfo userInfo, int width,int height ) throws  Exception{
        this(hostString,portString,userName,password, tunnelHostString,tunnelPortString,x11Forwarding, userInfo, width,height,null);
    }
/**
 * Constructs a new <code>Ssh2Handler</code> object with the given parameters.
 * 
 * @see #open()
 * 
 * @param portString The remote port.
 * @param hostString The remote hostname.
 * @param userName UserName on the remote host.
 * @param password Password on the remote host.
 * @param dumpLog Filename for log.
 */

    public Ssh2Handler(String hostString, String portString, String userName, String password, String tunnelHostString, String tunnelPortString, boolean x11Forwarding, UserInfo userInfo, int width,int height, String dumpLog ) throws  Exception{

        // Constructions fill the shared maps in turn, so none changes them while another connection reads them.
        synchronized (factory_parms)
            {
        this.factory_parms.put(Ssh2Handler.HOST, "mandatory");
        this.factory_parms.put(Ssh2Handler.USER_NAME, "mandatory");
        this.factory_parms.put(Ssh2Handler.PASSWORD, "optional");
        this.factory_parms.put(Ssh2Handler.PORT, "optional");
        this.factory_parms.put(Ssh2Handler.TUNNEL_HOST, "optional");
        this.factory_parms.put(Ssh2Handler.TUNNEL_PORT, "optional");
        this.factory_parms.put(Ssh2Handler.X11_FORWARDING, "optional");
        this.factory_parms.put(Ssh2Handler.USER_INFO, "optional");
        this.factory_parms.put(Ssh2Handler.DUMP_FILE, "optional");
        this.factory_parms.put(Ssh2Handler.PRIVATE_KEYS, "optional");
        try
            {
            this.factory_methods.put(Ssh2Handler.HOST, this.getClass().getMethod("setHostString", new Class[] { String.class }  ));
            this.factory_methods.put(Ssh2Handler.USER_NAME, this.getClass().getMethod("setUserName", new Class[] {String.class}  ));
            this.factory_methods.put(Ssh2Handler.PASSWORD, this.getClass().getMethod("setPassword", new Class[] {String.class}  ));
            this.factory_methods.put(Ssh2Handler.PORT, this.getClass().getMethod("setPortString", new Class[] {String.class}  ));
            this.factory_methods.put(Ssh2Handler.TUNNEL_HOST, this.getClass().getMethod("setTunnelHostString", new Class[] {String.class}  ));
            this.factory_methods.put(Ssh2Handler.TUNNEL_PORT, this.getClass().getMethod("setTunnelPortString", new Class[] {String.class}  ));
            this.factory_methods.put(Ssh2Handler.X11_FORWARDING, this.getClass().getMethod("doX11forwarding", new Class[] { boolean.class }));
            this.factory_methods.put(Ssh2Handler.USER_INFO, this.getClass().getMethod("setUserInfo", new Class[] { UserInfo.class }  ));
            this.factory_methods.put(Ssh2Handler.DUMP_FILE, this.getClass().getMethod("setDumpLog", new Class[] { String.class } ));
            this.factory_methods.put(Ssh2Handler.PRIVATE_KEYS, this.getClass().getMethod("addIdentityFiles", new Class[] { Vector.class } ));
            }
        catch (SecurityException e)
            {
            e.printStackTrace();
            }
        catch (NoSuchMethodException e)
            {
            e.printStackTrace();
            }
            }
        
        this.setHostString(hostString);
        this.setPortString(portString);
        this.setUserName(userName);
        this.setPassword(password);
        this.setTunnelHostString(tunnelHostString);
        this.setTunnelPortString(tunnelPortString);
        this.doX11forwarding(x11Forwarding);
        this.setUserInfo(userInfo);
        this.setWindowSize(width,height);
        this.setDumpLog(dumpLog);
    }
    

/**
 * Opens a session to the host.
 * 
 * @see #open(String, int, String, int)
 * @exception Exception If the session or channel cannot be set up.
 */

    public void open() throws Exception
    {
        open (hostString,hostPort,tunnelHostString, tunnelHostPort);
    }
/**
 * Opens a session to the host, or through a tunnel if a tunnel endpoint is given.
 * 
 * @exception Exception If the session or channel cannot be set up.
 */

    public void open(String host, int port,String tunnelendpoint,int farendport) throws Exception
    {
        try
            {
            dumpLog.dump('#', "Opening "+"ssh2"+" session to "+hostString+" "+portString+" ...");
            JSch jsch=new JSch();
            if (privateKeyFiles != null)
                {
                for (Iterator i = privateKeyFiles.iterator() ; i.hasNext() ;)
                    {
                    Ssh2Handler.PrivateKey pk = (Ssh2Handler.PrivateKey)i.next();
                    jsch.addIdentity(pk.identity,pk.passphrase);
                    dumpLog.dump('#', "Adding SSH identity ...");
                    }
                }
            String knownhostsfilename = GarroVo.sshKnownHostsFilename;
            try
                {
                File f = new File(knownhostsfilename);
                f.createNewFile();
                try
                    {                       
                    dumpLog.dump('#', "Setting known hosts from "+knownhostsfilename+" ...");
                    jsch.setKnownHosts(knownhostsfilename);
                    }
                catch(Exception e)
                    {
                    f.delete();
                    dumpLog.dump('#', "Known hosts file appears corrupt. Clearing ...");
                    f = new File(knownhostsfilename);
                    f.createNewFile();
                    jsch.setKnownHosts(knownhostsfilename);
                    }
                }
            catch (IOException e)
                { //ignore
                }
            catch (SecurityException e)
                {//ignore
                }
            dumpLog.dump('#',"Creating session with "+hostString+":"+portString+" using SSH mode, with user \'"+userName+"\' ...");
            sshSession=jsch.getSession(userName,host,port);
            sshSession.setUserInfo(userInfo);
            Hashtable config = new Hashtable();         
            config.put("cipher.s2c", "aes128-ctr,aes192-ctr,aes256-ctr,aes128-cbc,3des-cbc,blowfish-cbc");
            config.put("cipher.c2s", "aes128-ctr,aes192-ctr,aes256-ctr,aes128-cbc,3des-cbc,blowfish-cbc");
            sshSession.setConfig(config);
            sshSession.connect(DEFAULT_CONNECT_TIMEOUT);
            if (tunnelendpoint == null)  // There is no tunnel to set up
                {
                sshChannel=(ChannelShell)sshSession.openChannel("shell");
                if (x11forwarding)
                    {
                    setupX11forwarding();
                    }
                out=sshChannel.getOutputStream();
                in=sshChannel.getInputStream();
                sshChannel.setPtyType("xterm",width,height,height,width); 
                sshChannel.connect(connect_timeout);
                }            
            else
                {
                sshTunnelSession = sshSession;
                dumpLog.dump('#', "Setting up port forwarding");
                int forwardedPort = sshSession.setPortForwardingL(0,tunnelendpoint,farendport);
                dumpLog.dump('#', "Forwarded localhost:"+forwardedPort+" to "+tunnelendpoint+":"+farendport);
                dumpLog.dump('#',"Calling through tunnel...");
                open ("localhost",forwardedPort,null,-1);
                }
            }
        catch (Exception e)
            {
            dumpLog.dump('#', e.getMessage());
            dumpLog.close();            
            throw e;        
            }
    }

/**
 * Reads data from the remote host and returns it as a string.
 * If an I/O error occurs the error is logged. If the channel is closed
 * and at end of file, the session is disconnected and an EOFException is thrown.
 * 
 * @return The text read.
 * @exception java.io.IOException If the read is interrupted or the connection has ended.
 */
    public String read()  throws IOException
    {
        String returnValue;
        byte[] buf = new byte[readBufSize];
        int len = 0;
        try
            {
            len = in.read(buf, 0, readBufSize);
            if(len >= readBufSize)    // Seems to be input overflow. We need to slow this down.
                {
                try 
                    {
                Thread.sleep(100); // Give the reader a chance to clear this backlog
                    }
                catch (InterruptedException e)
                    {
                    dumpLog.dump('#', e.getMessage());
                    }
                };
            }
        catch(InterruptedIOException exc)
            {
            dumpLog.dump('#', exc.getMessage());
            throw exc;
            }
        catch(IOException exc)
            {
            dumpLog.dump('#', exc.getMessage());
            }
        catch(Exception exc)
            {
            dumpLog.dump('#', exc.getMessage());
            }
        if(sshChannel.isClosed() && sshChannel.isEOF())
            {
            EOFException e = new EOFException();
            dumpLog.dump('#', e.getMessage());
            try
                {
             sshSession.disconnect();
                }
            catch( NullPointerException ne)
                {
                };      // we don't care
            dumpLog.close();         
            throw e;
            }
        returnValue = new String(buf, 0, len != -1 ? len : 0);
        if (len == 0)
            return(returnValue);
        else
            {
            dumpLog.dump('<', returnValue);
            return (returnValue);
            }
    }
    
/**
 * Writes data to the remote host.
 * If an I/O error occurs the error is logged.
 * 
 * @param s The string to be written.
 */
       
    public void write(String s)
    {
        try 
        {
            out.write(s.getBytes());
            out.flush();
            dumpLog.dump('>', s);
        } 
        catch (IOException e) 
        {
            dumpLog.dump('>', e.getMessage());
        }
    }

    public void println(String s)
    {
        write(s+"\r");
    }
    public void print(String s)
    {
        write(s.replace('\n', '\r'));
    }

    public void write(byte[] b) 
    {
        try 
        {
            out.write(b);
            out.flush();
            dumpLog.dump('>', b, 0, b.length);
        } 
        catch (IOException e) 
        {
            dumpLog.dump('>', e.getMessage());
        }
    }

    public void write(byte b) 
    {
        try 
        {
            out.write(b);
            out.flush();
            dumpLog.dump('>', b);
        } 
        catch (IOException e) 
        {
            dumpLog.dump('>', e.getMessage());
        }
    }

    public void write(char c){
        try{ out.write(c); out.flush();dumpLog.dump('>', c);}catch(IOException e){dumpLog.dump('>', e.getMessage());}
    }

/**
 * Sets the name of the remote host.
 * 
 * @param hostString The host's name.
 * @exception java.net.UnknownHostException If the address or host is unknown.
 */
    public void setHostString(String hostString) throws UnknownHostException{
        this.hostString = hostString;
    }
    /**
     * Sets the endpoint address of the remote tunnel.
     * 
     * @param tunnelHostString The tunnel endpoint's name; ignored if null.
     * @exception java.net.UnknownHostException If the address or host is unknown.
     */
        public void setTunnelHostString (String tunnelHostString) throws UnknownHostException{
            if (tunnelHostString == null) return;
            this.tunnelHostString = tunnelHostString;
        }
/**
 * Sets the userName to userName.
 * 
 * @param userName  user name. If it is not given the
 *                  "user.name" system property is used.
 */

    public void setUserName(String userName){
        if(userName == null)
            this.userName = System.getProperty("user.name");
        else
            this.userName = userName;
    }
/**
 * Sets the password to password.
 * 
 * @param password  password; ignored if null.
 */

    public void setPassword(String password){
        if(password==null) return;
        this.password = password;
    }
/**
 * Sets the protocol dump file and routes the JSch log into it.
 * 
 * @param dumpFile  dump file name; "ssh2Dump.txt" if null.
 */

    public void setDumpLog(String dumpFile){
         if (dumpFile == null)
            {
            dumpLog = new ProtocolDump("ssh2Dump.txt");
            }
        else
            {
            dumpLog = new ProtocolDump(dumpFile);
            }
        JSch.setLogger(new Logger()
            {
                private String levelnames[] = {"DEBUG","INFO","WARN","ERROR","FATAL"};
                public boolean isEnabled(int level)
                    {
                    return true;
                    }
                public void log(int level, String message)
                    {
                    Ssh2Handler.this.dumpLog.dump('#', levelnames[level]+": "+message);
                    }
            });
    }
    
/**
 * Sets the Port to portString
 * 
 * @param portString  Port String.
 */

    public void setPortString(String portString){
        this.portString = portString;
        if(portString==null) this.portString = "22";
            hostPort = Integer.parseInt(this.portString);
    }
/**
 * Sets the port at the endpoint of the tunnel.
 * 
 * @param tunnelPortString  Port String.
 */

    public void setTunnelPortString(String tunnelPortString){
        this.tunnelPortString = tunnelPortString;
        if(tunnelPortString==null) this.tunnelPortString = "22";
            tunnelHostPort = Integer.parseInt(this.tunnelPortString);
    }
        
    public void doX11forwarding(boolean x11Forwarding)
        {  
        x11forwarding = x11Forwarding;
        }

    public boolean isX11forwardingSetup()
        {  
        return x11forwarding;
        }

    private void setupX11forwarding()
        {   
        sshSession.setX11Host("localhost");
        sshSession.setX11Port(6000);
        sshChannel.setXForwarding(true);
        connect_timeout = 0;
        }
        
    private class DefaultUserInfo implements UserInfo
        {
        public String getPassword()
            {
            return password;
            }
        public String getPassphrase()
            {
            return null;
            }
        public boolean promptPassphrase(String message)
            {
            return true;        
            } 
        public boolean promptPassword(String message)
            {   
            return true;
            } 
        public void showMessage(String message)
            {
            }
        public boolean promptYesNo(String s)
            {
            return s == null || s.indexOf("REMOTE HOST IDENTIFICATION HAS CHANGED") < 0;
            }
        }
    public void setUserInfo(UserInfo userInfo)
        {
        if (userInfo == null) this.userInfo = new DefaultUserInfo();
        else this.userInfo = userInfo;  
        }
    


    /**
     * Changes the size of the allocated window
     *
     * @param width New window width
     * @param height New window height
     */
    public void setWindowSize(int width,int height) 
        {
        this.width = width;
        this.height = height;
        if((sshChannel != null) && (sshChannel.isConnected()))
            {
            sshChannel.setPtySize(width,height,height,width);
            dumpLog.dump('#', "Window size changed. Width = "+width+", Height ="+height);   
            }
    }
    
/**
 * Set the Terminal-Mode type
 * 
 * @param mode    New terminal-mode. eg. "vt100" or "ansi" or "dumb"
 */
    public void setTerminalType(String mode)
        {
        if((sshChannel != null) && (sshChannel.isConnected()))
            {
            sshChannel.setPtyType(mode);
            dumpLog.dump('#', "Terminal mode set to \""+mode+"\"");   
            }
        }



    public void addIdentityFiles( Vector<Ssh2Handler.PrivateKey> privateKeys )
        {
        privateKeyFiles = privateKeys;
        }

    public static class PrivateKey
        {
        public String identity = null;
        public String passphrase = null;
        }

/**
 * Disconnects the session.
 */

    public void close() throws IOException
        {
        try
            {
        if (sshSession != null) sshSession.disconnect();
        if (sshTunnelSession != null && sshTunnelSession != sshSession) sshTunnelSession.disconnect();
            }
        catch( NullPointerException ne)
            {
            return;   // already closed
            }
        finally
            {
            if (sshSession != null) sshSession.setUserInfo(null);
            userInfo = null;
            }
        }
    private static final HashMap factory_parms = new HashMap ();    
    public HashMap getConnectionFactoryParms()
        {
        return factory_parms;
        }
    private static final HashMap factory_methods = new HashMap ();  
    public HashMap getConnectionFactoryMethods()
        {
        return factory_methods;
        }
    public String getThreadMessage()
        {
        return "host "+hostString+" on port "+portString;
        }
    public void addConnectionPropertyChangeListener (ConnectionPropertyChangeListener l)
        {
        }    
    public void removeConnectionPropertyChangeListener (ConnectionPropertyChangeListener l)
        {
        }    
    public int  getTimeout() throws IOException
        {
        return sshSession.getTimeout();
        }
    public void setTimeout(int ms) throws Exception
        {
        sshSession.setTimeout(ms);
        }

    /**
     * Sends a "break" signal as appropriate to this connection; does nothing for ssh.
     */
    public void sendBreak()
    {
    }
    /**
     * Gets a byte sequence (or single byte) that represents the end
     * of a line. For ssh this is a "\r" byte.
     */
    public byte[] getEndOfLineSignal()
    {
        return(SEND_CR);
    }
    /**
     * Sets a byte sequence (or single byte) that represents the end
     * of a line. Ignored for ssh, which always uses "\r".
     */
    public void setEndOfLineSignal(byte[] signal)
    {
        // Silently ignored.
    }
}
