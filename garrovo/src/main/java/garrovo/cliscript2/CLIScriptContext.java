/*
 * Exposes the global functions that CLI scripts call. Each public method is invoked from the
 * script engine, usually asks checkState first whether the script may still act, and then drives
 * the shared controller (its terminal and node manager), the address books held by options, or,
 * when cliscript2.proxyNode is set, the single proxy node instead of the selected nodes. Prompt
 * functions queue fields on controller.batchDialog, and showpromptwindow later displays them and
 * copies the answers back into script variables, so the add calls must come first. State kept
 * across calls includes ftperror for getftperror, the waitfor defaults, tcm for stopmultiple, the
 * lazily opened traceWriter, and stored node data cached per script in cliscript2.auditDatasets
 * or, for temporary data, in a static list on CLIScript2.
 */
package garrovo.cliscript2;

import garrovo.AddressBook;
import garrovo.AddressBookInvalidException;
import garrovo.AddressBookMultinodeException;
import garrovo.BadAddressbookPasswordException;
import garrovo.ConfirmDialog;
import garrovo.DisplayTableModel;
import garrovo.FrameManager;
import garrovo.MainOptions;
import garrovo.ResourceBundles;
import garrovo.UniqueFile;
import garrovo.Utils;
import garrovo.audit.AuditHashtable;
import garrovo.batch.TargetControllerManager;
import garrovo.ftp.FTPClient;
import garrovo.licensing.License;
import garrovo.log.LogManager;
import garrovo.map.MapInfo;
import garrovo.map.MapLink;
import garrovo.map.MapLinkATM;
import garrovo.map.MapLinkEthernet;
import garrovo.map.MapLinkSubnet;
import garrovo.map.MapLinkTrunk;
import garrovo.map.MapNode;
import garrovo.map.MapPanel;
import garrovo.node.BCM;
import garrovo.node.Meridian1;
import garrovo.node.Node;
import garrovo.node.NodeException;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.NodeType;
import garrovo.node.PromptAnswer;
import garrovo.node.Proxy;
import garrovo.protocols.ConnectionHelper;
import garrovo.spat.PassThroughServer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JOptionPane;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script context whose methods are available to CLI scripts as global
 * functions.
 */
public class CLIScriptContext extends DefaultScriptContext
{
    private static final long serialVersionUID = -6931191788873362017L;

    /**
     * Created by the first openpassthrough call and reused afterwards, so every node opened for
     * pass-through in this context is added to the same server and shares its port.
     */
    private PassThroughServer passthroughServer = null;
    
    /**
     * Message from the latest FTP failure, returned by getftperror. ftpget and ftpmget leave it
     * untouched when they succeed, while ftpput overwrites it with the FTP client's last error
     * message after every transfer that reaches the server; it stays null until some FTP call sets
     * it.
     */
    private String ftperror = null;
    
    /**
     * Becomes true once the first trace call has read the logtraceoutput preference; after that
     * the preference is not consulted again for this context.
     */
    private boolean defaulttracetofilechecked = false;
	/**
	 * Decides whether trace lines are written to traceWriter. The first trace call replaces it
	 * with the preference value, so a value set through settracetologfile only lasts once trace
	 * has run at least once.
	 */
	private boolean tracetofile = false;
    
    /**
     * Opened in append mode by the first trace call, then kept open and flushed after each line;
     * it stays null if the trace log file cannot be created.
     */
    public PrintWriter traceWriter = null;
    
    /**
     * Timeout in seconds used by waitfor when its timeout argument cannot be read as a number;
     * changed by setwaitfortimeout.
     */
    private int defaultWaitforTimeout = 0;
    /**
     * Print flag used by waitfor when its print argument is omitted; changed by setwaitforprint.
     */
    private boolean defaultWaitforPrint = false;
    
    /**
     * Manager of the jobs started by the latest runmultiple or parallelprocess, kept so
     * stopmultiple can cancel them; runmultiplewithargs creates a local manager instead and does
     * not store it here.
     */
    private TargetControllerManager tcm = null;
    
    //--------------------------------------------------------------
    
    public CLIScriptContext()
    {
        // Builds a context with no script attached; the other constructor then only loads the
        // connection helper.
        this(null);
    }
    
    //--------------------------------------------------------------
    
    public CLIScriptContext(CLIScript2 cliscript2)
    {
        // A null script is accepted and simply left unattached.
        if (cliscript2 != null)
            setCLIScript(cliscript2);
        
		// Looks up the resource bundle registered for the controller's UID and takes its
		// CONNECTIONHELPER entry as the helper; without a bundle the helper keeps its previous
		// value.
		HashMap resource = ResourceBundles.get(controller.getUID());
	    if (resource != null)
            helper = (ConnectionHelper)resource.get("CONNECTIONHELPER");
    }
    
    //--------------------------------------------------------------

    /**
     * Adds an address book prompt field.  The list will contain addressbook
     * entries.  The selected name will be returned in "varname".
     *
     * This is a global function available to scripts.
     * @param label Label to display next to the prompt
     * @param varname Name of the variable that will contain the selected address
     *                book name
     */
    public void addaddressbookprompt(String label, String varname)
        throws CLIScriptException
    {
        // When checkState(true) reports false the call returns quietly and no field is queued.
        if (!checkState(true)) return;
    
        controller.batchDialog.addAddressBookPrompt(label, varname);
    }
    
    //--------------------------------------------------------------
    
    public void addcheckboxprompt(Object label, String varname, String text, String onvalue, String offvalue, String defaultvalue)
        throws CLIScriptException
    {
        // Like the other prompt builders, this does nothing when checkState(true) is false; fields
        // are only queued here and appear when showpromptwindow runs.
        if (!checkState(true)) return;
    
        // An empty default means the box starts in its off state, so the off value becomes the
        // default.
        if (defaultvalue.length() == 0)
            defaultvalue = offvalue;
        
        // A single label adds one check box under varname. An array adds one box per label with
        // the index appended after a dollar sign: labels ["A","B"] with varname "opt" give
        // variables "opt$0" and "opt$1", all sharing the same text, on and off values and default.
        if (!(label instanceof NativeArray))
        {
            controller.batchDialog.addCheckBox(label.toString(), varname,
                text, onvalue, offvalue, defaultvalue);
        }
        else
        {
            NativeArray labels = (NativeArray)label;
            for (int i=0; i < labels.getLength(); i++)
            {
                controller.batchDialog.addCheckBox(labels.get(i, this).toString(), varname + "$" + i,
                    text, onvalue, offvalue, defaultvalue);
            }
        }
    }
    
    //--------------------------------------------------------------

    public void addfileprompt(String label, String varname)
        throws CLIScriptException
    {
        if (!checkState(true)) return;
    
        controller.batchDialog.addFileChooserPrompt(label, varname);
    }
    
    //--------------------------------------------------------------
    
    public void addnumberprompt(Object label, String varname, int min, int max)
        throws CLIScriptException
    {
        // Queues a numeric spinner; the single-or-array label handling matches addcheckboxprompt,
        // with "$" and the index appended to varname for each array element.
        if (!checkState(true)) return;
    
        if (!(label instanceof NativeArray))
        {
            // Equal bounds, such as 0 and 0 from omitted arguments, mean no range was given, so
            // the spinner is created without limits; any other pair is passed on as minimum and
            // maximum.
            if (min == max)
                controller.batchDialog.addSpinner(label.toString(), varname);
            else
                controller.batchDialog.addSpinner(label.toString(), varname, min, max);
        }
        else
        {
            NativeArray labels = (NativeArray)label;
            for (int i=0; i < labels.getLength(); i++)
            {
                if (min == max)
                    controller.batchDialog.addSpinner(labels.get(i, this).toString(), varname + "$" + i);
                else
                    controller.batchDialog.addSpinner(labels.get(i, this).toString(), varname + "$" + i, min, max);
            }
        }
    }
    
    //--------------------------------------------------------------
    
    public void addselectprompt(Object label, String varname,
        Object values)
        throws CLIScriptException
    {
        if (!checkState(true)) return;
    
        try
        {
            // The values argument must be a script array. Each element is turned into text once,
            // and the same option list is shared by every select box built below; a non-array
            // value fails the cast and is reported as an invalid selection list.
            NativeArray nvalues = (NativeArray)values;
            Vector voptions = new Vector();
            for (int i=0; i < nvalues.getLength(); i++)
                voptions.add(nvalues.get(i, this).toString());
            String[] options = (String[])voptions.toArray(new String[0]);
            
            if (!(label instanceof NativeArray))
            {
                controller.batchDialog.addSelectBox(label.toString(), varname,
                    options);
            }
            else
            {
                // Array labels give one select box per label, named varname$0, varname$1 and so
                // on, each offering the full option list.
                NativeArray nlabel = (NativeArray)label;
                for (int i=0; i < nlabel.getLength(); i++)
                {
                    controller.batchDialog.addSelectBox(nlabel.get(i, this).toString(), varname + "$" + i,
                    options);
                }
            }
        }
        catch (ClassCastException e)
        {
            throw new CLIScriptException("Invalid selection list in addselectprompt");
        }
    }

    //--------------------------------------------------------------
    
    public void addtextprompt(Object label, String varname,
        boolean optional, String defaultText, boolean editable)
        throws CLIScriptException
    {
        if (!checkState(true)) return;
    
        if (!(label instanceof NativeArray))
        {
            // The text "undefined" marks an omitted default, so the field is added without default
            // text and without the editable flag; any other default is passed together with the
            // editable flag.
            if (defaultText.equals("undefined"))
                controller.batchDialog.addTextField(label.toString(), varname, optional);
            else
                controller.batchDialog.addTextField(label.toString(), varname, optional, defaultText, editable);
        }
        else
        {
            // For an array of labels each field is named varname plus "$" and its index and
            // receives defaultText and editable exactly as given.
            NativeArray labels = (NativeArray)label;
            for (int i=0; i < labels.getLength(); i++)
            {
                controller.batchDialog.addTextField(labels.get(i, this).toString(), varname + "$" + i, optional, defaultText, editable);
            }
        }
    }
    
    //--------------------------------------------------------------
    
    public void addpasswordprompt(Object label, String varname,
        boolean optional, String defaultText, boolean editable)
        throws CLIScriptException
    {
        if (!checkState(true)) return;
    
        if (!(label instanceof NativeArray))
        {
            // Same omitted-default rule as addtextprompt, but addPasswordField takes defaultText
            // before the optional flag, unlike addTextField, so keep this argument order when
            // changing either call.
            if (defaultText.equals("undefined"))
                controller.batchDialog.addPasswordField(label.toString(), varname, optional);
            else
                controller.batchDialog.addPasswordField(label.toString(), varname, defaultText, optional, editable);
        }
        else
        {
            NativeArray labels = (NativeArray)label;
            for (int i=0; i < labels.getLength(); i++)
            {
                controller.batchDialog.addPasswordField(labels.get(i, this).toString(), varname + "$" + i, defaultText, optional, editable);
            }
        }
    }
    
    //--------------------------------------------------------------

    public void addtopdescription(String message)
        throws CLIScriptException
    {
        // The message is queued for the top of the prompt window and is only shown when
        // showpromptwindow runs.
        if (!checkState(true)) return;
    
        controller.batchDialog.addTopMessage(message);
    }
    
    //--------------------------------------------------------------

    public void addbottomdescription(String message)
        throws CLIScriptException
    {
        // Queued for the bottom of the prompt window, the counterpart of addtopdescription.
        if (!checkState(true)) return;
    
        controller.batchDialog.addBottomMessage(message);
    }
    
    //--------------------------------------------------------------

    public void clearpromptwindow()
        throws CLIScriptException
    {
        // checkState is called but its result ignored; the queued messages are removed before the
        // secondary dialog starts, so that dialog does not carry the earlier messages.
        checkState();
    
        controller.batchDialog.removeMessages();
        controller.batchDialog.startSecondaryDialog();
    }
    
    //--------------------------------------------------------------

    public void setaddressbook(String book)
    {
	    // Books are matched by their display text. Every match becomes the default through both
	    // the setter and the defaultBook field, so with duplicate names the last one wins, and an
	    // unknown name leaves the default unchanged.
	    AddressBook[] a = options.getBooks();
	    for (int i=0; i < a.length; i++)
	    {
		    if (a[i].toString().equals(book))
		    {
		        options.setDefaultBook(a[i]);
		        options.defaultBook = a[i];	                
		    }
	    }
    }
    
    //--------------------------------------------------------------
    
    public String getdefaultaddressbookname()
    {
        // Reports the name options gives for the current default book, which setaddressbook may
        // have changed.
        return options.getdefaultaddressbookname();
    }

    //--------------------------------------------------------------

    public void addnode(ScriptableObject someObject,String book, String dname, String ip, String username,
			String password, String type, boolean ssh, String proxyName)
	{
		// Picks the target book by display name; if no book has that name, the index falls back to
		// the position of the current default book.
		AddressBook[] a = options.getBooks();
	    NodeInfo node = new NodeInfo();
	    int bookNumber = -1;
	    for (int i=0; i < a.length; i++)
	    {
		    if (a[i].toString().equals(book))
		    {
		        bookNumber = i;
		    }
	    }
	    if (bookNumber == -1) for (int i=0; i < a.length; i++) if (a[i].equals(options.defaultBook)) bookNumber = i;
	    
		// This branch builds the entry from the separate text arguments: an IP connection whose
		// node type and subtype are both derived from the same type string, with the ssh flag
		// stored in bool1.
		if ( dname != "undefined" && ip != "undefined" && username!="undefined" && password != "undefined" && 
			 type != "undefined")
		{
			node.name = dname;
			node.address = ip;
			node.user = username;
			node.password = password;
			node.bool1 = ssh;
			node.nodeType = NodeManager.getNodeTypeInteger(type);
			node.nodeSubType = NodeManager.getNodeSubTypeInteger(type);
			node.connectType = NodeInfo.CONNECT_IP;
			// Searches the proxies of every book for one named proxyName; the last match found is
			// attached, and with no match the proxy keeps whatever the new NodeInfo held.
			for (int i=0; i < a.length; i++)
		    {
				for (int j=0; j < a[i].proxies.size(); j++)
				{
					
					if((a[i].proxies.get(j)).name.equals(proxyName))
					{
						node.proxy=a[i].proxies.get(j);
					}
				}
		    }
		}
		else if (someObject instanceof CLIScriptNodeInfoObject)
		{
    		// Otherwise a node object such as one from getnodeinfo supplies the entry, and its
    		// proxy is taken from the address-book entry of the same name through
    		// options.findNode.
    		node = ((CLIScriptNodeInfoObject)someObject).getNodeInfo();
    		
    		//Try to find the proxy now.
			node.proxy = options.findNode(node.name).proxy;
			
			// A proxy found that way is also added to the target book, chosen by name or, when
			// book is the text "undefined", as the default book, so the stored node and its proxy
			// sit in the same book.
			if(node.proxy != null)
			{
				for (int i=0; i < a.length; i++)
			    {
				    if (a[i].toString().equals(book) || 
				    	(book.equals("undefined") && a[i].equals(options.defaultBook)))
				    {
				        a[i].addProxy(node.proxy);
				    }
			    }
			}
        }
		
	    // Stores a copy made with the NodeInfo copy constructor, marks the book loaded and saves
	    // at once, so the change reaches disk without a separate call.
	    a[bookNumber].addSwitch(new NodeInfo(node));
	    a[bookNumber].loaded = true;
	    a[bookNumber].save();
	}
    
    //--------------------------------------------------------------

	public void removenode(String dname,String book) throws AddressBookMultinodeException, IOException,
																				AddressBookInvalidException,
																				BadAddressbookPasswordException
	{
	    // Removes the node from every book with the given name, or from the default book when book
	    // is the text "undefined"; a book is marked changed and saved only when its remove call
	    // returns true.
	    AddressBook[] a = options.getBooks();
	    for (int i=0; i < a.length; i++)
	    {
		    if (a[i].toString().equals(book) || (book.equals("undefined") && a[i].equals(options.defaultBook)))
		    {
                if (a[i].remove(dname))
                {
                    a[i].changed = true;
                    a[i].save();
                }
		    }
	    }
	}

    //--------------------------------------------------------------

	public void addproxy(String proxyName, String nodeName, String book){
		// Builds a proxy entry of method 7 whose proxynode field names the node that acts as the
		// proxy.
		AddressBook[] a = options.getBooks();
		Proxy proxy = new Proxy();
		proxy.name=proxyName;
		proxy.method=7;
		proxy.addField("proxynode",nodeName);
    
	    // Adds the proxy to each matching book, or to the default book when book is "undefined";
	    // unlike addnode, nothing is saved here.
	    for (int i=0; i < a.length; i++)
	    {
		    if (a[i].toString().equals(book) || (book.equals("undefined") && a[i].equals(options.defaultBook)))
		    {
		        a[i].addProxy(proxy);
		    }
	    }
		
	}
    
    //--------------------------------------------------------------

	public void removeproxy(String proxyName,String book){
		// Removes the named proxy from each matching book, or from the default book when book is
		// "undefined"; no save follows.
		AddressBook[] a = options.getBooks();
		
	    for (int i=0; i < a.length; i++)
	    {
		    if (a[i].toString().equals(book) || (book.equals("undefined") && a[i].equals(options.defaultBook)))
		    {
		        a[i].removeProxy(proxyName);
		    }
	    }
	}

    //--------------------------------------------------------------

    public void cmd(String s,
        Object prompt1, Object answer1,
        Object prompt2, Object answer2,
        Object prompt3, Object answer3,
        Object prompt4, Object answer4,
        Object prompt5, Object answer5,
        Object prompt6, Object answer6,
        Object prompt7, Object answer7,
        Object prompt8, Object answer8,
        Object prompt9, Object answer9,
        Object prompt10, Object answer10
    )
        throws CLIScriptException
    {
        // Does nothing when checkState reports false.
        if (!checkState())
            return;
    
        // An array as the first extra argument switches to send-and-wait: the command is sent,
        // then waitfor looks for any array entry with answer1 as the timeout in seconds, prompt
        // checking on and printing on. For example cmd("show", ["ok","error"], 10) waits up to 10
        // seconds for either text.
        if (prompt1 instanceof NativeArray)
        {
            send(s);
            waitfor(prompt1, answer1, true, "true");
            return;
        }
        
        // A single extra argument is read as a timeout: the command is sent and waitfor runs with
        // an empty target and prompt1 as the timeout, so cmd("reset", 30) waits up to 30 seconds.
        if (prompt1 != undefined && answer1 == undefined)
        {
            send(s);
            waitfor("", prompt1, true, "true");
            return;
        }
        
        // fail throws, so in plain terminal mode without multi-node support the command is never
        // parsed.
        if (controller.plainTelnetController != null && !controller.nodeManager.isMultiNodeAllowed())
            fail("ERROR: The cmd() function cannot be used in plain terminal mode.");
        
        // The prompt is printed first so the command appears after it in the terminal.
        controller.printPrompt();
        
        // convert control characters
        if (s.length() == 2 && s.charAt(0) == '^')
            s = "" + (char)(s.toUpperCase().charAt(1) - 64);
        
        // By now a two-character "^x" has become a single control character: "^c" uppercases to
        // 'C', code 67, and 67 minus 64 gives 3.
        controller.userCommand = s;
        
        // Registers up to ten prompt and answer pairs before parsing so they can be used while the
        // command runs; the list is cleared first so pairs from an earlier command are not reused,
        // and each pair is added only when its prompt was given.
        if (!prompt1.equals(undefined))
        {
            controller.clearPromptAnswers();
            controller.promptAnswers.add(new PromptAnswer(prompt1.toString(), answer1.toString()));
            if (!prompt2.equals(undefined))
                controller.promptAnswers.add(new PromptAnswer(prompt2.toString(), answer2.toString()));
            if (!prompt3.equals(undefined))
                controller.promptAnswers.add(new PromptAnswer(prompt3.toString(), answer3.toString()));
            if (!prompt4.equals(undefined))
                controller.promptAnswers.add(new PromptAnswer(prompt4.toString(), answer4.toString()));
            if (!prompt5.equals(undefined))
                controller.promptAnswers.add(new PromptAnswer(prompt5.toString(), answer5.toString()));
            if (!prompt6.equals(undefined))
                controller.promptAnswers.add(new PromptAnswer(prompt6.toString(), answer6.toString()));
            if (!prompt7.equals(undefined))
                controller.promptAnswers.add(new PromptAnswer(prompt7.toString(), answer7.toString()));
            if (!prompt8.equals(undefined))
                controller.promptAnswers.add(new PromptAnswer(prompt8.toString(), answer8.toString()));
            if (!prompt9.equals(undefined))
                controller.promptAnswers.add(new PromptAnswer(prompt9.toString(), answer9.toString()));
            if (!prompt10.equals(undefined))
                controller.promptAnswers.add(new PromptAnswer(prompt10.toString(), answer10.toString()));
        }
        
        // The CLI is told the command and that it is starting before parseCommand runs; with echo
        // on, the prompt and command are also written to the log file.
        controller.cli.setCommand(s);
        controller.cli.commandStarting();
        
        if (controller.term.getEcho())
            controller.term.printToLogfile("\r\n" + controller.cli.getPrompt() + s);
        
        controller.parseCommand();
        
        // The pairs are cleared again afterwards so a later cmd without answers does not inherit
        // them.
        if (!prompt1.equals(undefined))
            controller.clearPromptAnswers();
        
        // With countstatus(true) the ok and failed counts of this command are added to the batch
        // totals; otherwise the totals are left alone.
        if (controller.trackBatchOkFailedCounts)
        {
            controller.batchOkCount += controller.okCount;
            controller.batchFailedCount += controller.failedCount;
        }
    }

    //--------------------------------------------------------------

    public boolean terminalcmd(String startcommand, Object prompts, Object answers, Object endstrings, int timeout)
        throws CLIScriptException
    {
        // checkState is called but its result ignored, and the start command is sent before any
        // lists are built.
        checkState();
    
        send(startcommand);

		// v holds the end strings first and then the prompts; a holds only answers, so the answer
		// for v[i] is a[i - endstringcount]. With end string "$", prompt "Password:" and answer
		// "secret", v is ["$", "Password:"], a is ["secret"] and endstringcount is 1.
		Vector v = new Vector();
		Vector a = new Vector();
		int endstringcount;
		String endstringarray[];
		if (endstrings instanceof NativeArray)
		{
			NativeArray na = (NativeArray)endstrings;
			endstringcount = (int)na.getLength();
			for( int i = 0; i < na.getLength(); i++ )
				v.add(na.get( i, this));
			endstringarray = (String[])v.toArray(new String[v.size()]);
		}
		else
		{
			v.add(endstrings.toString());
			endstringarray = new String[] { endstrings.toString() };
			endstringcount = 1;
		}

		// Prompts and answers are paired by position, with the count taken from the prompt array,
		// so the answers array needs at least as many elements; non-array arguments add a single
		// pair.
		if ((prompts instanceof NativeArray) && (answers instanceof NativeArray))
		{
			NativeArray na1 = (NativeArray)prompts;
			NativeArray na2 = (NativeArray)answers;
			for( int i = 0; i < na1.getLength(); i++ )
			{
				v.add(na1.get( i, this));
				a.add(na2.get( i, this));
			}
		}
		else
		{
			v.add(prompts.toString());
			a.add(answers.toString());
		}
        
        // Each round waits for any string in v, without prompt checking or printing; a timeout
        // ends the loop and the method returns false.
        while (waitfor(new NativeArray(v.toArray()), new Integer(timeout), false, "false"))
        {
            // The combined last response from all nodes decides what matched: if it ends with an
            // end string the method returns true at once, before any prompt is considered.
            String resp = controller.nodeManager.getLastResponseFromAll();
			int i;
			for (i=0; i < endstringcount; i++)
			{
				if (resp.endsWith( endstringarray[i] ))
					return true;
			}
			// answers are stored without the leading end strings
			for (i=endstringcount; i < v.size(); i++)
			{
				// A prompt that ends the response gets its answer sent, and both are removed so
				// that prompt is answered at most once; in the example above, "Password:" at index
				// 1 sends a[0] and shrinks v back to ["$"].
				if (resp.endsWith( (String)(v.get(i)) ))
				{
					send( (String)(a.get(i-endstringcount)) );
					v.remove(i);
					a.remove(i-endstringcount);
				}
			}
         }
    
        return false;
    }
    
    //--------------------------------------------------------------
    
    public boolean confirm(String message, String customPos, String customNeg)
      throws CLIScriptException
    {
        checkState();
    
        // Without a GUI there is nobody to ask, so the answer is taken as yes.
        if (!FrameManager.guiMode) return true;
    
        // Brings this controller's tab to the front before the dialog opens.
        controller.controllerManager.selectTabFor(controller);
        
        ConfirmDialog cd = null;
        
        // Both custom button labels are needed for the labelled style 3 dialog; if either is the
        // text "undefined", style 0 is used.
        if (customPos.equals("undefined") || customNeg.equals("undefined"))
        {
            cd = new ConfirmDialog(controller.parentFrame,
                message, "CLI Script: " + controller.controllerTabName,
                false, false,
                0);
        }
        else
        {
            cd = new ConfirmDialog(controller.parentFrame,
                message, "CLI Script: " + controller.controllerTabName,
                false, false,
                3,
                customPos,
                customNeg);
        }
            
        // The dialog is non-modal and this thread polls every 100 ms, so a stop or script cancel
        // ends the wait even while the dialog is still open.
        cd.setModal(false);
        cd.show();
                
        while (cd.isShowing() &&
               !controller.stopping &&
               !controller.scriptCanceled)
        {
            try { Thread.sleep(100); }
            catch (InterruptedException e) {};
        }
        
        cd.dispose();
        
        // Only answer code 1 returns true; every other code returns false.
        return (cd.getAnswer() == 1);
    }
    
    //--------------------------------------------------------------

    public NativeArray connect(Object s,
        Object type, Object username, Object password, Object ssh)
        throws CLIScriptException
    {
        // Returns null when checkState reports false.
        if (!checkState())
            return null;
    
        // Proxy scripts may not open connections, so this throws rather than returning.
        if (cliscript2.proxyNode != null)
            throw new CLIScriptException("The connect() function cannot be used in proxy scripts.");
    
        // An omitted node argument also returns null without connecting.
        if (s.equals(undefined)) return(null);
    
        controller.printPrompt();
    
        // Without a type argument the nodes are named or described by the script and connected
        // through the command interpreter; the function form further down needs type, user and
        // password.
        if (type == undefined)  // connect in command form
        {
            if (s instanceof NativeArray)
            {
                // Array entries that are plain names, or objects with a name, are appended to a
                // "*" command: ["sw1", {name: "sw2"}] becomes "* sw1 sw2". Objects without a name
                // but with address, type and user become NodeInfo entries, with password
                // defaulting to empty and ssh to false.
                Vector nodeInfoVector = new Vector();
                NodeInfo ni = null;
                
                NativeArray a = (NativeArray)s;
                StringBuffer buf = new StringBuffer("*");
                
                for (int i=0; i < a.getLength(); i++)
                {
                    Object node = a.get(i, this);
                    
                    if (node instanceof ScriptableObject)
                    {
                        Object name = getProperty((ScriptableObject)node, "name");
                        if (name != null && name != NOT_FOUND)
                        {
                             buf.append(" " + name);
                        }
                        else
                        {
                            Object address = getProperty((ScriptableObject)node, "address");
                            Object newtype = getProperty((ScriptableObject)node, "type");
                            Object newuser = getProperty((ScriptableObject)node, "user");
                            if (address != null && address != NOT_FOUND &&
                                newtype != null && newtype != NOT_FOUND &&
                                newuser != null && newuser != NOT_FOUND)
                            {
                                Object newpassword = getProperty((ScriptableObject)node, "password");
                                if (newpassword == null || newpassword == NOT_FOUND)
                                    newpassword = "";
                                
                                Object newssh = getProperty((ScriptableObject)node, "ssh");
                                if (newssh == null || newssh == NOT_FOUND)
                                    newssh = "false";
                            
                                ni = private_CreateNodeInfo(address.toString(), newtype.toString(), newuser.toString(), newpassword.toString(), newssh.toString());
                                if (ni != null)
                                    nodeInfoVector.add(ni);
                            }
                        }
                    }
                    else
                    {
                        buf.append(" " + node);
                    }
                }
                
                // If any name was appended the command path runs and the collected NodeInfo
                // entries are not used; they are connected directly only when the buffer is still
                // just "*".
                if (buf.length() > 1)
                {
                    controller.userCommand = buf.toString();
                    controller.parseCommand();
                }
                else
                {
                    if (nodeInfoVector.size() > 0)
                    {
                        controller.term.println();
                        controller.term.println("Connecting...");
                        // The node manager's error text is cleared before connecting.
                        controller.nodeManager.errorString = "";
                        controller.connect((NodeInfo[])nodeInfoVector.toArray(new NodeInfo[0]), false, true);   
                    }
                }
            }
            else if (s instanceof ScriptableObject)
            {
                // A single object with a name is connected as "* name", logged after the prompt
                // like a typed command.
                Object name = getProperty((ScriptableObject)s, "name");
                if (name != null && name != NOT_FOUND)
                {
                    controller.userCommand = "* " + name;
                    controller.term.printToLogfile("\r\n" + controller.cli.getPrompt() + controller.userCommand);
                    controller.parseCommand();
                }
                else
                {
                    // A single object with address, type and user is connected directly as one
                    // NodeInfo; an unknown type gives no NodeInfo, and then nothing is connected.
                    Object address = getProperty((ScriptableObject)s, "address");
                    Object newtype = getProperty((ScriptableObject)s, "type");
                    Object newuser = getProperty((ScriptableObject)s, "user");
                    if (address != null && address != NOT_FOUND &&
                        newtype != null && newtype != NOT_FOUND &&
                        newuser != null && newuser != NOT_FOUND)
                    {
                        Object newpassword = getProperty((ScriptableObject)s, "password");
                        if (newpassword == null || newpassword == NOT_FOUND)
                            newpassword = "";
                        Object newssh = getProperty((ScriptableObject)s, "ssh");
                        if (newssh == null || newssh == NOT_FOUND)
                            newssh = "false";	
                        NodeInfo ni = private_CreateNodeInfo(address.toString(), newtype.toString(), newuser.toString(), newpassword.toString(), newssh.toString());
                        if (ni != null)
                        {
                            controller.term.println();
                            controller.term.println("Connecting...");
                            controller.nodeManager.errorString = "";
                            controller.connect(new NodeInfo[] { ni }, false, false);   
                        }
                    }
                }
            }
            else
            {
                // Any other value is used as command text, so "sw1 sw2" becomes "* sw1 sw2".
                controller.userCommand = "* " + s;
                controller.term.printToLogfile("\r\n" + controller.cli.getPrompt() + controller.userCommand);
                controller.parseCommand();
            }
        }
        else if (s != undefined && username != undefined && password != undefined) // connect in function form
        { 
            Vector nodeInfoVector = new Vector();
            NodeInfo ni = null;
            
            if (s instanceof NativeArray)
            {
                NativeArray a = (NativeArray)s;
                for (int i=0; i < a.getLength(); i++)
                {
                    Object node = a.get(i, this);
                    
                    if (node instanceof ScriptableObject)
                    {
                        Object address = getProperty((ScriptableObject)node, "address");
                        Object newtype = getProperty((ScriptableObject)node, "type");
                        Object newuser = getProperty((ScriptableObject)node, "user");
                        Object newpassword = getProperty((ScriptableObject)node, "password");
                        Object newssh = getProperty((ScriptableObject)node, "ssh");
                        if (address != null && address != NOT_FOUND)
                        {
                            ni = private_CreateNodeInfo(address.toString(),
                                newtype != null && newtype != NOT_FOUND ? newtype : type,
                                newuser != null && newuser != NOT_FOUND ? newuser : username,
                                newpassword != null && newpassword != NOT_FOUND ? newpassword : password,
                                newssh != null && newssh != NOT_FOUND ? newssh : ssh);
                        }
                    }
                    else
                    {
                        ni = private_CreateNodeInfo(node.toString(), type, username, password, ssh);
                    }

                    if (ni != null)
                        nodeInfoVector.add(ni);
                }
            }
            else if (s instanceof ScriptableObject)
            {
                Object address = getProperty((ScriptableObject)s, "address");
                Object newtype = getProperty((ScriptableObject)s, "type");
                Object newuser = getProperty((ScriptableObject)s, "user");
                Object newpassword = getProperty((ScriptableObject)s, "password");
                Object newssh = getProperty((ScriptableObject)s, "ssh");
                
                if (address != null && address != NOT_FOUND)
                {
                    ni = private_CreateNodeInfo(address.toString(),
                        newtype != null && newtype != NOT_FOUND ? newtype : type,
                        newuser != null && newuser != NOT_FOUND ? newuser : username,
                        newpassword != null && newpassword != NOT_FOUND ? newpassword : password,
                        newssh != null && newssh != NOT_FOUND ? newssh : ssh);
                }

                if (ni != null)
                    nodeInfoVector.add(ni);
            }
            else
            {
                // A plain string is split on spaces, each token becoming one address with the
                // shared credentials; a type the node manager does not know yields null, so
                // nothing is added for that token.
                StringTokenizer tok = new StringTokenizer(s.toString(), " ");
                while (tok.hasMoreTokens())
                {
                    ni = private_CreateNodeInfo(tok.nextToken(), type, username, password, ssh);
                    if (ni != null)
                        nodeInfoVector.add(ni);
                }
            }
            
            // Connecting starts only when at least one NodeInfo was built.
            if (nodeInfoVector.size() > 0)
            {
                controller.term.println();
                controller.term.println("Connecting...");
                controller.nodeManager.errorString = "";
                controller.connect((NodeInfo[])nodeInfoVector.toArray(new NodeInfo[0]), false, true);   
            }
        }
        
        // The returned array is built from the node manager's login results whichever branch ran,
        // including the command-text branches.
        Node[] loginResults = controller.nodeManager.getLoginResult();
        return processConnectLoginResults(loginResults);
    }

    //--------------------------------------------------------------
    
    private NativeArray processConnectLoginResults(Node[] results)
    {
        // Wraps each login result in a ConnectLoginResult object carrying name, loginFailure and
        // error properties.
        ScriptableObject[] resultNodes =
            new ScriptableObject[results.length];

        for (int i=0; i < results.length; i++)
        {
            Node resultNode = results[i];
            ScriptableObject obj = new ScriptableObject()
            {
                private static final long serialVersionUID = -7051287106115560125L;
                public String getClassName () { return "ConnectLoginResult"; }
                // Both getDefaultValue and toString return the name, so a script that uses a
                // result as a string gets the node name.
                public Object getDefaultValue(Class typeHint) { return (String)getProperty(this, "name"); }
                public String toString() { return (String)getProperty(this, "name"); }
            };
            putProperty(obj, "name", resultNode.name);
            putProperty(obj, "loginFailure", new Boolean(resultNode.getLoginFailure()));
            putProperty(obj, "error", resultNode.errorString);
            resultNodes[i] = obj;
        }
        return new NativeArray(resultNodes);
    }
    
    //--------------------------------------------------------------

    private NodeInfo private_CreateNodeInfo(String address, Object type, Object username, Object password, Object ssh)
    {
        // The type text is resolved through NodeManager.getImportedNodeType; an unknown type
        // yields null, which every caller treats as no node.
        NodeType nt = NodeManager.getImportedNodeType(type.toString());
        if (nt != null)
        {
            NodeInfo ni = new NodeInfo();

            ni.nodeType = nt.type;
            ni.nodeSubType = nt.subtype;
            // The address doubles as the entry's name; connectType is not set here, unlike in
            // addnode.
            ni.name = address;
            ni.address = address;
            ni.user = username.toString();
            ni.password = password.toString();
            // ssh is true only for the text "true" in any case: "TRUE" gives true, while "yes" or
            // an omitted value gives false.
            ni.bool1 = (ssh.toString().equalsIgnoreCase("true") ? true : false);

            return ni;
        }
        else
        {
            return null;
        }
    }

    //--------------------------------------------------------------

    public void countstatus(boolean trackokfailedcounts)
        throws CLIScriptException
    {
        checkState();
        // The flag is read by cmd after each parsed command to decide whether its ok and failed
        // counts are added to the batch totals.
        controller.trackBatchOkFailedCounts = trackokfailedcounts;
    }
    
    //--------------------------------------------------------------

    public boolean startswdld(String nodename)
        throws CLIScriptException
    {
        checkState();
        
        // Proxy scripts may not start downloads.
        if (cliscript2.proxyNode != null)
            throw new CLIScriptException("The startswdld() function cannot be used in proxy scripts.");
        
        // The source node must be in an address book; otherwise the method returns false without
        // sending anything.
        NodeInfo ni = options.findNode(nodename);
            
        if (ni != null)
        {
            // Counting selected nodes beforehand lets a connection lost during the download be
            // noticed afterwards.
            int connectionsAtStart = controller.nodeManager.getSelectedNodeCount();
            
            String address = ni.address;
            
            // Change a hostname to an IP address if possible
            try
            {
                InetAddress ipAddress = InetAddress.getByName(ni.address);                    
                address = ipAddress.getHostAddress();
            }
            catch (UnknownHostException e) {}

            // Assemble the "start switch dload" command
            
            String command = "start -u(" + ni.user + ") -p(" + ni.password + ") -h(" + address + ") sw dld";
            
            controller.term.println();
            controller.term.println("Starting software download from " + nodename + "...");
            // The password is registered with hideString before the command is processed, so it is
            // masked in the command's output; the command has the form start -u(user) -p(password)
            // -h(address) sw dld.
            controller.nodeManager.hideString(ni.password);
            controller.processCommand(command);
            // After the prompt returns, fewer selected nodes than before counts as failure;
            // otherwise the result is true unless the last response contains "command failed".
            controller.printPrompt();
            
            // Check for the error message in case a proxy was being used
            // and it failed
            
            if (controller.nodeManager.getSelectedNodeCount() < connectionsAtStart)
                return false;
            else
                return (controller.lastResponse.toString().indexOf("command failed") == -1);
        }
        else
        {
            return false;
        }
    }
    
    //--------------------------------------------------------------

    public String gethostaddress(String hostname)
        throws CLIScriptException
    {
        // Any lookup failure, including an unknown host, returns null instead of throwing.
        checkState();
        try
        {
            InetAddress ipAddress = InetAddress.getByName(hostname);                    
            return ipAddress.getHostAddress();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    //--------------------------------------------------------------

    public void end(Object message)
        throws CLIScriptException
    {
        // Marks the script as ended normally and prints an optional closing message; the exception
        // with a null message then unwinds the script from wherever end was called.
        checkState();
        cliscript2.ended = true;
        if (!message.equals(undefined))
        {
            controller.term.println();
            controller.term.println(message.toString());
        }
        throw new CLIScriptException(null);
    }
    
    //--------------------------------------------------------------

    public void expectedprompts(String prompt1, String prompt2, String prompt3, String prompt4, String prompt5, String prompt6, String prompt7, String prompt8, String prompt9, String prompt10)
        throws CLIScriptException
    {
        checkState();
        
        // Replaces the whole list, so prompts from an earlier call are dropped and a call with no
        // arguments leaves the list empty.
        controller.expectedPrompts.clear();
        
        if (prompt1 != undefined) controller.expectedPrompts.add(prompt1);
        if (prompt2 != undefined) controller.expectedPrompts.add(prompt2);
        if (prompt3 != undefined) controller.expectedPrompts.add(prompt3);
        if (prompt4 != undefined) controller.expectedPrompts.add(prompt4);
        if (prompt5 != undefined) controller.expectedPrompts.add(prompt5);
        if (prompt6 != undefined) controller.expectedPrompts.add(prompt6);
        if (prompt7 != undefined) controller.expectedPrompts.add(prompt7);
        if (prompt8 != undefined) controller.expectedPrompts.add(prompt8);
        if (prompt9 != undefined) controller.expectedPrompts.add(prompt9);
        if (prompt10 != undefined) controller.expectedPrompts.add(prompt10);
    }
    
    //--------------------------------------------------------------

    public void fail(Object message)
        throws CLIScriptException
    {
        // Marks the script failed and keeps the message for reporting, then unwinds the script
        // with a null-message exception; an omitted message leaves any earlier failMessage in
        // place.
        checkState();
        cliscript2.failed = true;
        if (!message.equals(undefined))
            cliscript2.failMessage = message.toString();
        throw new CLIScriptException(null);
    }
    
    //--------------------------------------------------------------

    public void failwherefound(String s)
        throws CLIScriptException
    {
        checkState();
    
        // With selected nodes, the node manager fails the batch job for nodes according to s and
        // returns their names; failwherenotfound passes true here instead of false.
        if (cliscript2.proxyNode == null)
        {
            String failedNodes = controller.nodeManager.failBatchJobForNodesOn(s, false);
        
            if (failedNodes.length() > 0)
            {
                // Echo is forced on so the error always appears, then restored to its earlier
                // state.
                boolean echoWasOn = controller.term.getEcho();
                controller.term.setEcho(true);
                controller.term.println();
                controller.term.printlnerror("CLI Script failed for " + failedNodes + ".  Deselecting.");
                controller.term.setEcho(echoWasOn);
            }
            
            // Once no selected node remains, the whole script is marked failed and stopped.
            if (controller.nodeManager.getSelectedNodeCount() == 0)
            {
                cliscript2.failed = true;
                controller.term.println("No selected nodes remaining.");
                throw new CLIScriptException(null);
            }
        }
        else
        {
            // A proxy script checks only the proxy node's last response and fails the script when
            // s appears in it.
            if (cliscript2.proxyNode.lastResponse.indexOf(s) != -1)
                fail("Proxy CLI*script failed.");
        }
    }
    
    //--------------------------------------------------------------

    public void failwherenotfound(String s)
        throws CLIScriptException
    {
        checkState();
    
        if (cliscript2.proxyNode == null)
        {
            // Same flow as failwherefound but passes true to failBatchJobForNodesOn and, for
            // proxies, fails when s is absent.
            String failedNodes = controller.nodeManager.failBatchJobForNodesOn(s, true);
        
            if (failedNodes.length() > 0)
            {
                boolean echoWasOn = controller.term.getEcho();
                controller.term.setEcho(true);
                controller.term.println();
                controller.term.printlnerror("CLI Script failed for " + failedNodes + ".  Deselecting.");
                controller.term.setEcho(echoWasOn);
            }
            
            if (controller.nodeManager.getSelectedNodeCount() == 0)
            {
                cliscript2.failed = true;
                controller.term.println("No selected nodes remaining.");
                throw new CLIScriptException(null);
            }

        }
        else
        {
            if (!(cliscript2.proxyNode.lastResponse.indexOf(s) != -1))
                fail("Proxy CLI*script failed.");
        }
    }
    
    //--------------------------------------------------------------

    public Object fetchnodedata(String datasetname,
        String nodeOrKey, Object keyOrFlag, boolean temp)
        throws CLIScriptException
    {
        checkState();
        
        Object result = null;
        
        try
        {
            // Two call shapes share these parameters. With a third argument that is not a boolean,
            // nodeOrKey names the node and keyOrFlag the key: fetchnodedata("ds", "sw1", "ver")
            // reads key "ver" from sw1's table. Otherwise nodeOrKey is the key in the dataset-wide
            // table, and a boolean third argument selects the temporary store, as in
            // fetchnodedata("ds", "ver", true).
            if (!keyOrFlag.equals(undefined) &&
                !(keyOrFlag instanceof java.lang.Boolean))
            {
                if (temp)
                {
                    // Context.toObject converts the stored value into a script object for the
                    // caller.
                    result = Context.toObject(getTempAuditHashtable(
                        datasetname, nodeOrKey).get(keyOrFlag), this);
                }
                else
                {
                    result = Context.toObject(getAuditHashtable(
                        datasetname, nodeOrKey).get(keyOrFlag), this);
                }
            }
            else
            {
                if (keyOrFlag instanceof java.lang.Boolean)
                    temp = ((Boolean)keyOrFlag).booleanValue();
    
                if (temp)
                {
                    result = Context.toObject(getTempAuditHashtable(
                        datasetname, null).get(nodeOrKey), this);
                }
                else
                {
                    result = Context.toObject(getAuditHashtable(
                        datasetname, null).get(nodeOrKey), this);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception during the lookup yields null.
            result = null;
        }
        
        return result;
    }

    //--------------------------------------------------------------
    
    public String findline(String s, String match, int wordnumber, Object delim)
    {
        // Returns the whole line holding the first occurrence of match, or one word of it. With s
        // "a\nport 3 up\nb" and match "3", the line runs from the newline before the match to the
        // one after, trimming to "port 3 up"; wordnumber 2 then gives "3". No match returns an
        // empty string, and this method skips checkState.
        int foundindex = s.indexOf(match);
        if (foundindex == -1) return "";
        
        int startindex = s.lastIndexOf("\n", foundindex);
        int endindex = s.indexOf("\n", foundindex);
        
        // A match on the first or last line has no newline on that side, so the start or end of s
        // is used.
        if (startindex == -1)
            startindex = 0;
        if (endindex == -1)
            endindex = s.length();
        
        // trim leading and trailing whitespace
        String value = s.substring(startindex, endindex).trim();
        
        // look for word in that line
        int scanindex = 0;
        // Only a positive wordnumber selects a word; 0 or less returns the trimmed line.
        if (wordnumber > 0)
        {
            if (value == null)
                value = controller.lastResponse.toString();
            StringTokenizer words;
            // Given delimiters replace the default whitespace splitting.
            if (!delim.equals(undefined))
                words = new StringTokenizer(value, delim.toString());
            else
                words = new StringTokenizer(value);
            String responseWord = null;
            try
            {
                while (scanindex < wordnumber)
                {
                    responseWord = words.nextToken();
                    scanindex++;
                }
                if (scanindex == wordnumber)
                    value = responseWord;
            }
            catch (NoSuchElementException e)
            {
                // Asking for more words than the line has returns an empty string: "port 3 up"
                // with wordnumber 4 runs out of tokens.
                value = "";
            }
        }

        return value;
    }    

    //--------------------------------------------------------------

    public boolean found(String s, boolean ignorecase)
        throws CLIScriptException
    {
        checkState();
    
        // Scripts on selected nodes search the controller's last response; proxy scripts search
        // the proxy node's response, lowering both sides for a case-insensitive match.
        if (cliscript2.proxyNode == null)
            return controller.findInLastResponse(s, ignorecase);
        else
        {
            if (!ignorecase)
                return (cliscript2.proxyNode.lastResponse.indexOf(s) != -1);
            else
                return (cliscript2.proxyNode.lastResponse.toString().toLowerCase().indexOf(s.toLowerCase()) != -1);
        }
    }
    
    //--------------------------------------------------------------

    public boolean ftpget(String nodename, String remotefile, Object localfilename, Object type, Object username, Object password)
        throws CLIScriptException
    {
        boolean success = false;
        
        checkState();
        
        NodeInfo ni;

        // Without a type the node comes from the address book; with one, an entry is built from
        // the given address and credentials, with ssh off because undefined is passed.
        if (type == undefined)
            ni = options.findNode(nodename);
        else
            ni = private_CreateNodeInfo(nodename, type, username, password, undefined);
        
        if (ni != null)
        {               
            try
            {
                File localfile = null;
                
                // With no local name the file is stored in the log area as node name, underscore
                // and last path part: "/pub/cfg/run.cfg" on node sw1 becomes "sw1_run.cfg".
                if (localfilename == null || localfilename == undefined)
                {
                    String filenamepart = remotefile;

                    // Take everything in the string to the last forward slash if there's one
                    if (filenamepart.indexOf("/") != -1)
                        filenamepart = filenamepart.substring(filenamepart.lastIndexOf("/") + 1);

                    // Take everything in the string to the last backslash if there's one
                    if (filenamepart.indexOf("\\") != -1)
                        filenamepart = filenamepart.substring(filenamepart.lastIndexOf("\\") + 1);

                    // A path ending in a separator leaves nothing after it, so the whole remote
                    // path is cleaned up to form the name.
                    if (filenamepart.length() == 0)
                        filenamepart = Utils.cleanupFilename(remotefile);
                    
                    filenamepart = nodename + "_" + filenamepart;
                    localfile = new File(LogManager.makeLogFile(controller, filenamepart));
                }
                else
                    localfile = new File(localfilename.toString());
                
                // The file is registered as a target log file before the transfer starts.
                controller.addTargetLogFile(localfile);
                
                FTPClient ftp = new FTPClient();
                ftp.setController(controller);
                ftp.setParentFrame(controller.mainFrame);           
                ftp.setConsoleHandler(controller.nodeManager.consoleHandler);
                // The client is tied to the controller, its frame and the node manager's console
                // handler before it connects.
                ftp.connectTo(ni, options);
                
                BufferedInputStream in = new BufferedInputStream(ftp.openFile(remotefile));
                DataOutputStream out = new DataOutputStream(new FileOutputStream(localfile));
                byte[] buf = new byte[4096];
                int len = 0;
                // Copies in 4096-byte blocks until read reports -1 at end of stream.
                while (len != -1)
                {
                    len = in.read(buf);
                    if (len != -1)
                        out.write(buf, 0, len);
                }
                out.close();
                in.close();
                
                ftp.closeFile();
                ftp.disconnect();
                
                // success becomes true only after the closes and the disconnect complete; any
                // exception on the way records its message in ftperror and leaves the result
                // false.
                success = true;
            }
            catch (Exception e)
            {
                ftperror = e.getMessage();
            }
        }
        else
        {
            // An unknown node is reported through ftperror rather than thrown.
            ftperror = "Node \"" + nodename + "\" not found";
        }
        
        return success;
    }
    
    //--------------------------------------------------------------

    public boolean ftpmget(String nodename, NativeArray remotefiles, String localdirname, Object type, Object username, Object password)
        throws CLIScriptException
    {
        boolean success = true;
        
        checkState();

        File localdir = null;

        // The texts "null" and "undefined" mean no directory was given, so files go to the log
        // area; a given path must already exist as a directory or the call fails at once.
        if (!localdirname.equals("null") && !localdirname.equals("undefined"))
        {
            localdir = new File(localdirname);
            if (!localdir.exists() || !localdir.isDirectory())
            {
                ftperror = "Invalid local directory " + localdirname;
                return false;
            }                    
        }
        
        NodeInfo ni;

        if (type == undefined)
            ni = options.findNode(nodename);
        else
            ni = private_CreateNodeInfo(nodename, type, username, password, undefined);
        
        if (ni != null)
        {               
            try
            {                
                // One connection serves all files; it is opened once and disconnected after the
                // loop.
                FTPClient ftp = new FTPClient();
                ftp.setController(controller);
                ftp.setParentFrame(controller.mainFrame);           
                ftp.setConsoleHandler(controller.nodeManager.consoleHandler);
                ftp.connectTo(ni, options);
  
                for (int i=0; i < remotefiles.getLength(); i++)
                {
                    // Each file has its own try, so one failed download records its error, sets
                    // the overall result to false, closes the remote file and moves on to the next
                    // name.
                    try
                    {
                        String remotefile = remotefiles.get(i, this).toString();
                        
                        BufferedInputStream in = new BufferedInputStream(ftp.openFile(remotefile));
                        
                        String filenamepart = remotefile;
                        
                        // Take everything in the string to the last forward slash if there's one
                        if (filenamepart.indexOf("/") != -1)
                            filenamepart = filenamepart.substring(filenamepart.lastIndexOf("/") + 1);

                        // Take everything in the string to the last backslash if there's one
                        if (filenamepart.indexOf("\\") != -1)
                            filenamepart = filenamepart.substring(filenamepart.lastIndexOf("\\") + 1);

                        if (filenamepart.length() == 0)
                            filenamepart = Utils.cleanupFilename(remotefile);
                        
                        // Local names follow the ftpget rule, node name plus underscore plus last
                        // path part, placed in localdir when one was given.
                        filenamepart = nodename + "_" + filenamepart;                        
                        File outfile;
                        if (localdir != null)
                            outfile = new File(localdir, filenamepart);
                        else
                            outfile = new File(LogManager.makeLogFile(controller, filenamepart));                    
  
                        controller.addTargetLogFile(outfile);
                                                
                        DataOutputStream out = new DataOutputStream(new FileOutputStream(outfile));
                        byte[] buf = new byte[4096];
                        int len = 0;
                        while (len != -1)
                        {
                            len = in.read(buf);
                            if (len != -1)
                                out.write(buf, 0, len);
                        }
                        out.close();
                        in.close();
                        
                        ftp.closeFile();
                    }
                    catch (Exception e)
                    {
                        ftperror = e.getMessage();
                        e.printStackTrace();
                        success = false;
                        try { ftp.closeFile(); } catch (Exception e2) {}
                    }
                }
                ftp.disconnect();
            }
            catch (Exception e)
            {
                // A failure outside the per-file handling, such as while connecting, also makes
                // the result false.
                ftperror = e.getMessage();
                success = false;
            }
        }
        else
        {
            ftperror = "Node \"" + nodename + "\" not found";
            success = false;
        }
        
        return success;
    }
    
    //--------------------------------------------------------------

    public boolean ftpput(String nodename, String localfile, String remotefile, Object type, Object username, Object password)
        throws CLIScriptException
    {
        boolean success = false;
        
        checkState();
        
        NodeInfo ni;

        if (type == undefined)
            ni = options.findNode(nodename);
        else
            ni = private_CreateNodeInfo(nodename, type, username, password, undefined);
        
        if (ni != null)
        {               
            try
            {
                FTPClient ftp = new FTPClient();
                ftp.setController(controller);
                ftp.setParentFrame(controller.mainFrame);           
                ftp.setConsoleHandler(controller.nodeManager.consoleHandler);
                ftp.connectTo(ni, options);
                // The result is whatever sendFile reports, and ftperror takes the client's last
                // error message even after a successful send.
                success = ftp.sendFile(localfile, remotefile);
                ftperror = ftp.getLastErrorMessage();
                ftp.disconnect();
            }
            catch (Exception evt)
            {
                ftperror = evt.getMessage();
            }
        }
        else
        {
            ftperror = "Node \"" + nodename + "\" not found for ftpput()";
        }
        
        return success;
    }
    
    //--------------------------------------------------------------

    public String getftperror()
        throws CLIScriptException
    {
        // Returns the message stored by the latest failing FTP call, or null if none has failed in
        // this context.
        checkState();
        return ftperror;
    }
    
    //--------------------------------------------------------------

    public boolean starttftpserver()
        throws CLIScriptException
    {
        checkState();
        // Scripts start the TFTP server only when tftpmode is 0 and script control is allowed;
        // otherwise the call just reports whether a server is already running.
        if (options.tftpmode == 0 &&
            options.tftpScriptAllowed)
        {
            return options.startTFTPServer();
        }
        else
        {
            return options.tftpServerRunning();
        }
    }

    //--------------------------------------------------------------

    public String gettftpdirectory()
        throws CLIScriptException
    {
        checkState();
        return options.getTFTPDirectory();
    }

    //--------------------------------------------------------------

    public void stoptftpserver()
        throws CLIScriptException
    {
        checkState();
        // Stopping is subject to the same mode and permission check as starting; otherwise nothing
        // happens.
        if (options.tftpmode == 0 &&
            options.tftpScriptAllowed)
        {
            options.stopTFTPServer();
        }
    }

    //--------------------------------------------------------------
    
    public NativeArray getlocalipaddresses()
        throws CLIScriptException
    {
        checkState();
    
        // Collects the text form of every non-loopback address on every interface, IPv6 included;
        // an exception ends the scan silently and returns what was found so far.
        Vector addresses = new Vector();
        
        try
        {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements())
            {
                NetworkInterface ni = (NetworkInterface)interfaces.nextElement();
                Enumeration list = ni.getInetAddresses();
                while (list.hasMoreElements())
                {
                    InetAddress a = (InetAddress)list.nextElement();
                    if (!a.isLoopbackAddress())
                        addresses.add(a.getHostAddress());
                }
            }
        }
        catch (Exception e) {}
        
        return new NativeArray(addresses.toArray());
    }

    //--------------------------------------------------------------

    public NativeArray getbooknodes(String bookname)
        throws CLIScriptException
    {
        checkState();

        // Returns null for an unknown book or for one that cannot be loaded with the stored
        // preferences user and password.
        AddressBook book = options.getBook(bookname);
        if (book == null) return null;
        
        try { book.load(MainOptions.prefsUser, MainOptions.prefsPassword); }
        catch (BadAddressbookPasswordException e) { return null; }
        catch (AddressBookInvalidException e) { return null; }

        int count = book.getNodeCount();
        Vector nodes = new Vector();
        // Each entry becomes a CLIScriptBookNode object with name, short type text, site and
        // region.
        for (int i=0; i < count; i++)
        {
            NodeInfo ni = book.get(i);

            ScriptableObject obj = new ScriptableObject()
            {
                private static final long serialVersionUID = -7051287106115560125L;
                public String getClassName () { return "CLIScriptBookNode"; }
            };
            putProperty(obj, "name", ni.name);
            putProperty(obj, "type", NodeManager.getShortNodeTypeString(
                ni.nodeType, ni.nodeSubType));
            putProperty(obj, "site", ni.site);
            putProperty(obj, "region", ni.region);
            nodes.add(obj);
        }

        return new NativeArray(nodes.toArray());
    }
    
    //--------------------------------------------------------------
    
    public String getClassName()
    {
        // Class name reported to the script engine for this scope object.
        return "CLIScriptContext";
    }
    
    //--------------------------------------------------------------
    
    public String getdatestamp()
        throws CLIScriptException
    {
        checkState();
        // The pattern MMMdd_yy gives the month abbreviation, two-digit day, an underscore and a
        // two-digit year, in the default locale and time zone.
        return new SimpleDateFormat("MMMdd_yy").format(new Date());
    }

    //--------------------------------------------------------------

    public String getlastresponse()
        throws CLIScriptException
    {
        checkState();
        
        // Proxy scripts get the proxy node's response instead of the controller's.
        if (cliscript2.proxyNode == null)
            return controller.lastResponse.toString();
        else
            return cliscript2.proxyNode.lastResponse.toString();
    }
    
    //--------------------------------------------------------------

    // Warning: this returns the RAW UNFILTERED response that has not
    // been massaged like the output from getlastresponse()
    public String getlastresponse_raw(Object nodename)
        throws CLIScriptException
    {
        checkState();
        
        // Without a node name the raw responses of all nodes are combined; with one, only that
        // node's raw response is returned. Proxy scripts always get the proxy node's response.
        if (cliscript2.proxyNode == null)
        {
            if (nodename.equals(undefined))
                return controller.nodeManager.getLastResponseFromAll();
            else
                return controller.nodeManager.getLastResponseFrom(nodename.toString());
        }
        else
            return cliscript2.proxyNode.lastResponse.toString();
    }

    //--------------------------------------------------------------
    
    /**
     * Returns a script object wrapping the address book data for the node.
     * 
     * @param nodename The node name to lookup
     * @return Node object, or null if the node is not found
     */
    public Object getnodeinfo(String nodename)
        throws CLIScriptException
    {
        checkState();
        NodeInfo ni = options.findNode(nodename);
        
        if (ni != null)
        {
            return new CLIScriptNodeInfoObject(ni);
        }
        
        return null;
    }
    
    //--------------------------------------------------------------

    public NativeArray getproperties()
        throws CLIScriptException
    {
        checkState();
        
        // Script properties come from License.
        Object[] properties = License.getProperties();
        return new NativeArray(properties);
    }
    
    //--------------------------------------------------------------

    public Object getproperty(String key)
        throws CLIScriptException
    {
        checkState();
        return License.getProperty(key);
    }

    //--------------------------------------------------------------

    public NativeArray getpropertynames()
        throws CLIScriptException
    {
        checkState();
        
        String[] names = License.getPropertyNames();
        return new NativeArray(names);
    }

    //--------------------------------------------------------------

    public Object getoption(String key)
        throws CLIScriptException
    {
        checkState();
        
        // Only logfiledirectory is answered, from the stored preferences with null as default;
        // every other key returns null, matching the single key listed by getoptionkeys.
        Preferences prefs = options.getPreferences();
        
        if (key.equals("logfiledirectory"))
            return prefs.get(key, null);
        else
            return null;
    }
    
    //--------------------------------------------------------------
    
    /**
     * Returns a list of the options for getoption();
     */
    public String[] getoptionkeys()
        throws CLIScriptException
    {
        checkState();
        // Keep this list in step with the keys getoption answers.
        return new String[] { "logfiledirectory" };
    }

    //--------------------------------------------------------------

    public String getscriptpath()
    {
        // Returns the folder of the running script without calling checkState. A filename that
        // parses as a URL is cut at its last slash, so "file:/scripts/a.js" gives "file:/scripts";
        // otherwise it is treated as a file path and its parent's absolute path is returned. Any
        // other failure, such as a file name with no parent, gives an empty string.
        try
        {
            try
            {
                URL url = new URL(cliscript2.filename);
                String path = url.toString();
                if (path.indexOf("/") != -1)
                    path = path.substring(0, path.lastIndexOf("/"));
                return path;
            }
            catch (MalformedURLException e)
            {
                return new File(cliscript2.filename).getParentFile().getAbsolutePath();
            }
        }
        catch (Exception e)
        {
            return "";
        }
    }

    //--------------------------------------------------------------

    public int getselectednodecount()
        throws CLIScriptException
    {
        checkState();
        return controller.nodeManager.getSelectedNodeCount();
    }
    
    //--------------------------------------------------------------

    public NativeArray getselectednodes()
        throws CLIScriptException
    {
        checkState();
        String[] list = controller.nodeManager.getSelectedNodeList();
        return new NativeArray(list);
    }

    //--------------------------------------------------------------

    public NativeArray getcallednodes()
        throws CLIScriptException
    {
        checkState();
        
        // Only proxy scripts have called nodes.
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The getcallednodes() function is only available to proxy scripts.");
        
        String[] list = controller.nodeManager.getCalledNodeList();
        return new NativeArray(list);
    }

    //--------------------------------------------------------------

    public Object gettablestatistic(String attributename, String statname)
        throws CLIScriptException
    {
        checkState();
        
        if (cliscript2.proxyNode != null)
            throw new CLIScriptException("The gettablestatistic() function cannot be used in proxy scripts.");
    
        // The statistic name is turned into a mode by DisplayTableModel; an unknown name gives -1
        // and a null result.
        int statmode = DisplayTableModel.lookupStatisticMode(statname);
        if (statmode == -1) return null;
    
        // Table values exist only when the node manager supports table mode, CLI tables are
        // enabled, the last user command is not marked notab and its output is supported as a CLI
        // table; otherwise null is returned.
        if (controller.nodeManager.isTableModeSupported() &&
            options.clitablesEnabled &&
            !Utils.isNotab(controller.userCommand) &&
            controller.nodeManager.isCLITableSupported(controller.userCommand))
        {
            int attributeIndex = controller.cliTable.getAttributeIndex(attributename);
            if (attributeIndex != -1)
            {
                // Reads the statistic from row 0; "--" is treated as no value and returned as an
                // empty string, and any other text goes through convertToNumber, so "12" becomes
                // Integer 12.
                String value = new String(controller.cliTable.getValue(0, attributeIndex).toString(statmode));
                if (value.equals("--")) value = "";
                if (value.length() > 0)
                    return convertToNumber(value);
                else
                    return value;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    //--------------------------------------------------------------

    public NativeArray gettablestatistics(String attributename, String statname)
        throws CLIScriptException
    {
        checkState();
        
        if (cliscript2.proxyNode != null)
            throw new CLIScriptException("The gettablestatistics() function cannot be used in proxy scripts.");
        
        int statmode = DisplayTableModel.lookupStatisticMode(statname);
        if (statmode == -1) return null;
        
        if (controller.nodeManager.isTableModeSupported() &&
            options.clitablesEnabled &&
            !Utils.isNotab(controller.userCommand) &&
            controller.nodeManager.isCLITableSupported(controller.userCommand))
        {
            int attributeIndex = controller.cliTable.getAttributeIndex(attributename);
            if (attributeIndex != -1)
            {
                // One CLIScriptTableValue per table row, with node, component, attribute name and
                // value; values follow the same "--" and number rules as gettablestatistic.
                int len = controller.cliTable.getComponentCount();
                Vector v = new Vector();
                for (int i=0; i < len; i++)
                {
                    Object value = new String(controller.cliTable.getValue(i, attributeIndex).toString(statmode));
                    if (value.equals("--")) value = "";
                    if (((String)value).length() > 0)
                        value = convertToNumber((String)value);
                    ScriptableObject obj = new ScriptableObject()
                    {
                        private static final long serialVersionUID = 1L;
                        public String getClassName () { return "CLIScriptTableValue"; }
                    };
                    putProperty(obj, "node", controller.cliTable.getNodeName(i));
                    putProperty(obj, "component", controller.cliTable.getComponent(i));
                    putProperty(obj, "attribute",
                        controller.cliTable.getAttribute(attributeIndex));
                    putProperty(obj, "value", value);
                    v.add(obj);
                }
                return new NativeArray(v.toArray());
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    //--------------------------------------------------------------

    public Object gettablevalue(String attributename)
        throws CLIScriptException
    {
        checkState();
        
        if (cliscript2.proxyNode != null)
            throw new CLIScriptException("The gettablevalue() function cannot be used in proxy scripts.");
        
        if (controller.nodeManager.isTableModeSupported() &&
            options.clitablesEnabled &&
            !Utils.isNotab(controller.userCommand) &&
            controller.nodeManager.isCLITableSupported(controller.userCommand))
        {
            int attributeIndex = controller.cliTable.getAttributeIndex(attributename);
            if (attributeIndex != -1)
            {
                // Reads row 0 without the "--" check used for statistics, converting the text to a
                // number when it parses as one.
                return convertToNumber(new String(controller.cliTable.getValue(0, attributeIndex).toString()));
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    //--------------------------------------------------------------

    public NativeArray gettablevalues(String attributename)
        throws CLIScriptException
    {
        checkState();
        
        if (cliscript2.proxyNode != null)
            throw new CLIScriptException("The gettablevalues() function cannot be used in proxy scripts.");
        
        if (controller.nodeManager.isTableModeSupported() &&
            options.clitablesEnabled &&
            !Utils.isNotab(controller.userCommand) &&
            controller.nodeManager.isCLITableSupported(controller.userCommand))
        {
            int attributeIndex = controller.cliTable.getAttributeIndex(attributename);
            if (attributeIndex != -1)
            {
                // Builds one object per row, like gettablestatistics but with the plain cell text
                // converted to a number where possible.
                int len = controller.cliTable.getComponentCount();
                Vector v = new Vector();
                for (int i=0; i < len; i++)
                {
                    ScriptableObject obj = new ScriptableObject()
                    {
                        private static final long serialVersionUID = -4460887790156422602L;
                        public String getClassName () { return "CLIScriptTableValue"; }
                    };
                    putProperty(obj, "node", controller.cliTable.getNodeName(i));
                    putProperty(obj, "component", controller.cliTable.getComponent(i));
                    putProperty(obj, "attribute",
                        controller.cliTable.getAttribute(attributeIndex));
                    putProperty(obj, "value", convertToNumber(
                        new String(controller.cliTable.getValue(i, attributeIndex).toString())));

                    v.add(obj);
                }
                return new NativeArray(v.toArray());
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }
    
    //--------------------------------------------------------------

    public String gettimestamp()
        throws CLIScriptException
    {
        checkState();
        // 24-hour hours, minutes and seconds in the default time zone.
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
    
    //--------------------------------------------------------------

    public String getword(String text, int wordnum, Object delimiters)
        throws CLIScriptException
    {
        checkState();
        String word = null;
        int count;
        
        // Omitted delimiters default to space, tab, newline, carriage return and form feed.
        if (delimiters.equals(undefined))
            delimiters = " \t\n\r\f";

        StringTokenizer tok = new StringTokenizer(text, delimiters.toString());
        // Counts tokens up to wordnum: getword("a b c", 2) gives "b". If the text runs out first,
        // count stays below wordnum and null is returned, so wordnum 4 gives null; wordnum 0 or
        // below also gives null.
        for (count = 0; (tok.hasMoreTokens()) && count < wordnum; count++)
            word = tok.nextToken();
            
        if (count != wordnum)
            word = null;            
            
        return word;
    }

    //--------------------------------------------------------------
    
    public void hide(Object s)
        throws CLIScriptException
    {
        checkState();

        // An omitted argument hides nothing; otherwise the node manager is told to mask this text.
        if (!s.equals(undefined))
            controller.nodeManager.hideString(s.toString());
    }
    
    //--------------------------------------------------------------

    public void include(String scriptname)
        throws CLIScriptException
    {
        checkState();
    
        BufferedReader reader = null;
        
        // Tries scriptname as a URL first; a malformed URL falls back to a file, with relative
        // paths resolved against the running script's folder.
        try
        {
            try
            {
                reader = new BufferedReader(
                    new InputStreamReader(
                        new URL(scriptname).openStream()));
            }
            catch (MalformedURLException e)
            {
                File f = new File(scriptname);
                if (!f.isAbsolute())
                {
                    f = new File(
                            new File(cliscript2.filename).getParent(),
                        scriptname);
                }
                
                try
                {
                    reader = new BufferedReader(
                        new InputStreamReader(
                            new FileInputStream(f)));
                    
                    // From here the absolute path is used as the source name, so errors name the
                    // included file.
                    scriptname = f.getAbsolutePath();
                }
                catch (IOException e2)
                {
                    throw new CLIScriptException(
                        "Unable to open include file: " +
                        f.getAbsolutePath()
                        );
                }
            }
        }
        catch (IOException e)
        {
            throw new CLIScriptException("Unable to open include file: " + scriptname);
        }
        
        if (reader != null)
        {
            try
            {
                // The included code runs in this same scope, so its functions and variables become
                // visible to the including script; line numbering starts at 0.
                cliscript2.cx.evaluateReader(
                    this,
                    reader,
                    scriptname,
                    0,
                    null);
            }
            catch (IOException e)
            {
                throw new CLIScriptException(e.getMessage());
            }
        }
    }
    
    //--------------------------------------------------------------

    public void logout()
        throws CLIScriptException
    {
        checkState();
        
        // Behaves as if the user typed logout: the prompt is printed, the command echoed to the
        // log file, then parsed.
        controller.printPrompt();
        controller.userCommand = "logout";
        controller.term.printToLogfile("\r\n" + controller.cli.getPrompt() + controller.userCommand);
        controller.parseCommand();
    }

    //--------------------------------------------------------------

    public String makelogfilename(String s)
        throws CLIScriptException
    {
        checkState();
        
        try
        {
            // Builds a unique log file name in the current log folder from the first node log
            // file's name without extension, then ".USER.", then the cleaned text; with log file
            // "sw1.log" and s "stats" it starts as "sw1.USER.stats" before createUniqueFile makes
            // it unique.
            File logdir = MainOptions.logManager.logDirectoryChanged();
            String prefix = new File(controller.nodeManager.logfilePrefix[0]).getName();
            if (prefix.lastIndexOf('.') != -1)
                prefix = prefix.substring(0, prefix.lastIndexOf('.'));
            File f = new File(logdir, prefix + ".USER." + Utils.cleanupFilename(s) );
            UniqueFile ufile = Utils.createUniqueFile(f.getAbsolutePath());
            // createUniqueFile opens the file; its stream is closed so the script gets only the
            // name. Any failure returns null.
            ufile.fos.close();
            return ufile.filename;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    //--------------------------------------------------------------

    public boolean mapadd(String nameOrParent, Object name)
        throws CLIScriptException
    {
        checkState();
        
        // Map functions need the main frame; without it they return false.
        if (controller.mainFrame != null)
        {
            // Opens the map view on first use so mapPanel exists below.
            if (controller.mainFrame.mapPanel == null)
                controller.mainFrame.setMapOpened(true);
                        
            // With one argument it is the map name; with two, the first is the parent and the
            // second the new map.
            String mapname = name.equals(undefined) ? nameOrParent : name.toString();
                                    
            // An existing map is only selected, never duplicated, and the call still returns true.
            if (controller.mainFrame.mapPanel.findMap(mapname) != null)
            {
                controller.mainFrame.mapPanel.selectMap(mapname);
            }
            else
            {
                if (name.equals(undefined))
                {
                    controller.mainFrame.mapPanel.addMap(mapname);
                }
                else
                {
                    MapInfo parentMap =
                        controller.mainFrame.mapPanel.findMap(nameOrParent);
                    
                    // A new child map is added under the parent's tree node and inter-map links
                    // are refreshed; an unknown parent adds nothing but still returns true, while
                    // a parent without a tree node returns false.
                    if (parentMap != null)
                    {
                        if (parentMap.mapTreeNode == null) return false;
                        
                        MapInfo newmap =
                            controller.mainFrame.mapPanel.addMap(mapname);
    
                        parentMap.mapTreeNode.add(newmap.mapTreeNode);
                                        
                        controller.mainFrame.mapPanel.updateIntermapLinks();
                    }
                }
            }
            
            return true;
        }
        else return false;
    }
    
    //--------------------------------------------------------------
    
    public boolean mapaddlink(String fromname, 
                           String toname,
                           Object linkType,
                           String label1,
                           Object label2,
                           Object label3)
        throws CLIScriptException
    {
        checkState();
        
        if (controller.mainFrame != null)
        {
            if (controller.mainFrame.mapPanel == null)
                controller.mainFrame.setMapOpened(true);

            try
            {
                // Both nodes must already appear on some map; otherwise false.
                MapInfo fromMap = controller.mainFrame.mapPanel.findMapForNode(fromname);
                MapInfo toMap = controller.mainFrame.mapPanel.findMapForNode(toname);
    
                if (fromMap == null || toMap == null) return false;
    
                MapNode fromMapNode = controller.mainFrame.mapPanel.getNode(fromMap, fromname);
                MapNode toMapNode = controller.mainFrame.mapPanel.getNode(toMap, toname);
                
                MapLink newLink;
                
                // Link type names are matched without case: atm, trunk, ip and ethernet pick their
                // link classes, and anything else or an omitted type gives a plain link.
                if (!linkType.equals(undefined))
                {
                    if (linkType.toString().equalsIgnoreCase("atm"))
                        newLink = new MapLinkATM(fromMapNode, toMapNode);
                    else if (linkType.toString().equalsIgnoreCase("trunk"))
                        newLink = new MapLinkTrunk(fromMapNode, toMapNode);
                    else if (linkType.toString().equalsIgnoreCase("ip"))
                        newLink = new MapLinkSubnet(fromMapNode, toMapNode);
                    else if (linkType.toString().equalsIgnoreCase("ethernet"))
                        newLink = new MapLinkEthernet(fromMapNode, toMapNode);
                    else
                        newLink = new MapLink(fromMapNode, toMapNode);
                }
                else
                {
                    newLink = new MapLink(fromMapNode, toMapNode);
                }
                    
                String fromLabel = "";
                String toLabel = "";
                String linkLabel = "";
                // One label names the link; two label its ends; a third also names the link. So
                // ("a", "b", "ip", "up") sets only the link label, while ("a", "b", "ip", "p1",
                // "p2", "trunk1") sets both ends and the link.
                if (label2.equals(undefined))
                {
                    linkLabel = label1;
                }
                else
                {
                    fromLabel = label1;
                    toLabel = label2.toString();
                    if (!label3.equals(undefined)) 
                        linkLabel = label3.toString();
                }
                newLink.fromLabel = fromLabel;
                newLink.toLabel = toLabel;
                newLink.setLinkLabel(linkLabel); 
                                                
                // Within one map the link is added unless an equal one exists; across maps an
                // inter-map link is made from the type and end labels only.
                if (fromMap == toMap)
                {
                    if (!controller.mainFrame.mapPanel.linkExists(fromMap, newLink))
                    {
                        controller.mainFrame.mapPanel.addLink(fromMap, newLink);
                    }
                }
                else
                {
                    controller.mainFrame.mapPanel.addMapToMapLink(
                                    fromMap,
                                    newLink.type,
                                    fromMapNode,
                                    fromLabel,
                                    toMapNode,
                                    toLabel,
                                    true);
                }
    
                // Link groups are recomputed and the drawing repainted after any change; any
                // exception returns false.
                controller.mainFrame.mapPanel.mapInfo.discoverLinkGroups();
                controller.mainFrame.mapPanel.repaintDrawPanel();
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }
        else return false;
    }
    
    //--------------------------------------------------------------

    public boolean mapaddnode(String nodename, int x, int y)
        throws CLIScriptException
    {
        checkState();
        
        if (controller.mainFrame != null)
        {
            if (controller.mainFrame.mapPanel == null)
                controller.mainFrame.setMapOpened(true);

            try
            {
                // The node must exist in the map panel's current book and not already be on the
                // current map.
                NodeInfo nodeinfo = controller.mainFrame.mapPanel.currentBook.findNode(nodename);
                
                if (nodeinfo != null &&
                    !controller.mainFrame.mapPanel.nodeExists(
                        controller.mainFrame.mapPanel.mapInfo,
                        nodeinfo))
                {
                    // A y of 0 lets addNodeToMap choose the position; any other y places the node
                    // at x and y exactly.
                    if (y == 0)
                        controller.mainFrame.mapPanel.addNodeToMap(controller.mainFrame.mapPanel.mapInfo, nodeinfo);
                    else
                        controller.mainFrame.mapPanel.addNode(
                            nodeinfo.name,
                            nodeinfo.nodeType,
                            nodeinfo.nodeSubType,
                            x, y);
                    
                    controller.mainFrame.mapPanel.repaintDrawPanel();
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (Exception e)
            {
                return false;
            }
        }
        else return false;
    }
    
    //--------------------------------------------------------------

    public boolean mapsave(String directoryname, String map, String formatname,
        String type1, String type2, String type3, String type4, String type5)
        throws CLIScriptException
    {
        checkState();
        // Saves one map, with the all and web flags both false.
        return mapsave(false, false, directoryname, map, formatname,
	                     type1, type2, type3, type4, type5);
    }
    
    //--------------------------------------------------------------

    public boolean mapsaveall(String directoryname, String map, String formatname,
        String type1, String type2, String type3, String type4, String type5)
        throws CLIScriptException
    {
        checkState();
        // Passes all=true, so the map parameter carries the format and formatname is not used.
        return mapsave(true, false, directoryname, map, formatname,
                         type1, type2, type3, type4, type5);
    }

    //--------------------------------------------------------------

    public boolean mapsaveweb(String directoryname, String map, String formatname,
        String type1, String type2, String type3, String type4, String type5)
        throws CLIScriptException
    {
        checkState();
        // Saves every map for web use, with formatname carrying the web link text.
        return mapsave(true, true, directoryname, map, formatname,
                         type1, type2, type3, type4, type5);
    }

    //--------------------------------------------------------------

    public boolean mapselect(String bookOrMap, Object map)
        throws CLIScriptException
    {
        checkState();
        
        if (controller.mainFrame != null)
        {
            if (controller.mainFrame.mapPanel == null)
                controller.mainFrame.setMapOpened(true);
            
            // One argument selects a map in the current book; two select the book first and then
            // the map, failing if the book is not found.
            if (map.equals(undefined))
            {
                return controller.mainFrame.mapPanel.selectMap(bookOrMap);
            }
            else
            {
                if (controller.mainFrame.mapPanel.selectBook(bookOrMap))
                    return controller.mainFrame.mapPanel.selectMap(map.toString());
                else
                    return false;
            }
        }
        else return false;
    }

    //--------------------------------------------------------------
    
    public boolean mapselectbook(String bookname)
        throws CLIScriptException
    {
        checkState();

        if (controller.mainFrame != null)
        {
            if (controller.mainFrame.mapPanel == null)
                controller.mainFrame.setMapOpened(true);
                
            return controller.mainFrame.mapPanel.selectBook(bookname);
        }
        else return false;
    }

    //--------------------------------------------------------------
    
    public void newlogfile(Object s)
        throws CLIScriptException
    {
        checkState();
        
        String label = null;
        
        // An omitted label passes null to setupLogFile.
        if (!s.equals(undefined))
            label = s.toString();
        
        controller.setupLogFile(false, label);
    }

    //--------------------------------------------------------------

    public int next_counter_value(String varname, int increment)
        throws CLIScriptException
    {
        checkState();
        
        // An increment of 0, as from an omitted argument, counts by 1; the result is whatever
        // options.incrementCounter reports for varname.
        if (increment == 0)
            increment = 1;

        return options.incrementCounter(varname, increment);
    }
    
    //--------------------------------------------------------------

    public void okwindow(String message)
        throws CLIScriptException
    {
        checkState();
    
        // Without a GUI the message is skipped and the script continues.
        if (!FrameManager.guiMode) return;
    
        controller.controllerManager.selectTabFor(controller);
        
        ConfirmDialog cd = new ConfirmDialog(controller.parentFrame,
            message, "CLI Script: " + controller.controllerTabName,
            false, false,
            2);
    
        // Non-modal with 100 ms polling, as in confirm, so stopping or cancelling the script ends
        // the wait.
        cd.setModal(false);
        cd.show();
        
        while (cd.isShowing() &&
               !controller.stopping &&
               !controller.scriptCanceled)
        {
            try { Thread.sleep(100); }
            catch (InterruptedException e) {}
        }
        
        cd.dispose();
    }
    
    //--------------------------------------------------------------

    public Object openpassthrough(String nodename)
        throws CLIScriptException
    {
        checkState();
    
        // The node must be connected and logged in, and the user must approve; each failure throws
        // with its reason.
        Node node = controller.nodeManager.findNode(nodename);
        
        if (node == null)
            throw new CLIScriptException("The node \"" + nodename + "\" is not connected");
        
        if (!node.loggedIn)
            throw new CLIScriptException("The node \"" + nodename + "\" is not logged in");
        
        if (JOptionPane.showConfirmDialog(controller.parentFrame,
                "A script has requested permission to open a pass-through connection\n" +
                "for the node \"" + node.name + "\".  Should this connection be allowed?",
                "Pass-Through Connection to " + node.name,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
            throw new CLIScriptException("Pass-through denied by user");
        
        // The node is deselected and the group recounted so later script commands no longer go to
        // it.
        node.selected = false;
        controller.nodeManager.countGroup();
        
        ScriptableObject obj = new ScriptableObject()
        {
            private static final long serialVersionUID = 4174669756693419491L;
            public String getClassName () { return "CLIScriptPassThrough"; }
        };
            
        try
        {
            // The server is created once and reused; each node is added to it and start is called
            // again.
            if (passthroughServer == null)
                passthroughServer = new PassThroughServer();
            
            passthroughServer.add(node);
            passthroughServer.start();
        
            // The returned object carries the server's port and this node's password for
            // connecting.
            putProperty(obj, "port", new Integer(passthroughServer.getPort()));
            putProperty(obj, "password", passthroughServer.getPassword(node));
        
            return obj;
        }
        catch (IOException e)
        {
            throw new CLIScriptException("Unable to open passthrough server");
        }
    }
    //--------------------------------------------------------------

    public void parallelprocess(String scriptfile, NativeArray devices, Object multithreadcount)
      throws CLIScriptException
    {
        checkState();
    
        // Defaults to 6 threads; a count that is not a number or is 0 or below also falls back to
        // 6.
        int threadcount = 6;
    
        if (!multithreadcount.equals(undefined))
        {
            try { threadcount = Integer.parseInt(multithreadcount.toString()); }
            catch (NumberFormatException e) {}
            if (threadcount <= 0) threadcount = 6;
        }
    
        Vector deviceArray = new Vector();
        for (int i=0; i < devices.getLength(); i++)
            deviceArray.add(devices.get(i, this));
        
        tcm = new TargetControllerManager();
    
        // The script file is resolved against the running script's folder, and the job runs with
        // TargetControllerManager.CLISCRIPT, where runmultiple uses CLISCRIPT2.
        tcm.runJobInMultipleTabs(
            controller,
            new File(new File(cliscript2.filename).getParentFile(), scriptfile).getAbsolutePath(),
            (String[])deviceArray.toArray(new String[0]),
            threadcount,
            TargetControllerManager.CLISCRIPT,
            null);
    }

    //--------------------------------------------------------------
    
    public void pause(int seconds)
        throws CLIScriptException
    {
        checkState();
    
        // A positive count pauses with a timer that resumes after seconds times 1000 ms; 0 or less
        // pauses until something else clears scriptPaused.
        if (seconds > 0)
        {
            controller.scriptPaused = true;
            controller.scriptStatusLabel = "Paused for " + seconds + " sec";
            if (controller.mainFrame != null)
            {
                controller.mainFrame.updateScriptControls();
            }
            
            // Any earlier resume task is cancelled first; when none exists the null reference
            // throws and is ignored.
            try { controller.scriptPauseTimerTask.cancel(); }
            catch (NullPointerException e) {}
            
            if (controller.scriptPauseTimer == null)
                controller.scriptPauseTimer = new Timer();
            
            controller.scriptPauseTimer.schedule(
                controller.scriptPauseTimerTask = new TimerTask()
                {
                    // Runs on the timer thread: clears the pause and status text and refreshes the
                    // script controls and tab.
                    public void run()
                    {
                        controller.scriptPaused = false;
                        controller.scriptStatusLabel = "";
                        if (controller.mainFrame != null)
                        {
                            controller.mainFrame.updateScriptControls();
                            controller.mainFrame.updateTabStatus(controller);
                        }
                    }
                },
                seconds * 1000);
        }
        else
        {
            controller.scriptPaused = true;
            controller.scriptStatusLabel = "Paused";
            if (controller.mainFrame != null)
            {
                controller.mainFrame.updateScriptControls();
            }
        
        }
        
        // The loop sleeps 100 ms at a time and checks node interruptions each time the counter
        // passes 1000, that is on every 11th sleep, about every 1.1 s.
        int interruptionTimer = 0;
        // Command prompting is turned off during the pause and restored to its earlier state when
        // it ends.
        boolean wasPromptingForCommand = controller.cli.isPrompting();
        
        controller.setPromptingForCommand(false);
        
        while (controller.scriptPaused &&
               !controller.stopping &&
               !controller.scriptCanceled)
        {
            try
            {
                Thread.sleep(100);
            
                interruptionTimer += 100;
            
                if (interruptionTimer > 1000)
                {
                    controller.checkForNodeInterruptions(false);
                    interruptionTimer = 0;
                }
            }
            catch (InterruptedException e) {}
        }

        controller.setPromptingForCommand(wasPromptingForCommand);

        if (controller.mainFrame != null)
        {
            controller.mainFrame.updateTabStatus(controller);
        }
        
    }
    
    //--------------------------------------------------------------

    public void print(String s)
        throws CLIScriptException
    {
        if (!checkState())
            return;
        
        // In prompts-only mode the first output ends the script, so only the calls before it run.
        if (cliscript2.promptMode == CLIScript2.PROMPTSONLY)
            throw new CLIScriptException(null);
        
        // A null becomes the text "null", and line feeds are turned into CR LF pairs for the
        // terminal.
        if (s == null) s = "null";
        if (s.equals(undefined)) return;
        s = Utils.lf2crlf(s);
        
        // Echo is forced on so script output always shows, and echo and updateLastResponse are put
        // back afterwards; while the CLI is prompting, the text also goes to the log file.
        boolean previousEchoOn = controller.term.getEcho();
        boolean previousUpdate = controller.term.updateLastResponse;
        controller.term.setEcho(true);
        controller.term.print(s);
        if (controller.cli.isPrompting())
            controller.term.printToLogfile(s.toString());
        controller.term.setEcho(previousEchoOn);
        controller.term.updateLastResponse = previousUpdate;
    }
    
    //--------------------------------------------------------------
    
    public void println(Object s)
        throws CLIScriptException
    {
        if (!checkState())
            return;
        
        if (cliscript2.promptMode == CLIScript2.PROMPTSONLY)
            throw new CLIScriptException(null);
        
        if (s == null) s = "null";
        // An omitted argument prints an empty line.
        if (s.equals(undefined))
        {
            controller.term.println();
            return;
        }
        
        s = Utils.lf2crlf(s.toString());
        
        boolean previousEchoOn = controller.term.getEcho();
        boolean previousUpdate = controller.term.updateLastResponse;
        controller.term.setEcho(true);
        // Unlike print, updateLastResponse is switched off while the line is written and restored
        // afterwards.
        controller.term.updateLastResponse = false;
        
        controller.term.println(s.toString());
        if (controller.cli.isPrompting())
            controller.term.printToLogfile(s.toString() + "\n");
        
        controller.term.setEcho(previousEchoOn);
        controller.term.updateLastResponse = previousUpdate;
    }

    //--------------------------------------------------------------

    public void removenodedata(String datasetname,
        Object nodeOrKey, Object keyOrFlag, boolean temp)
      throws CLIScriptException
    {
        checkState();
        
        // Argument shapes: (ds) or (ds, true) drops the dataset-wide table; (ds, node) or (ds,
        // node, true) drops that node's table; (ds, node, key) or (ds, node, key, true) removes
        // one key. A boolean argument selects the temporary store.
        if (!nodeOrKey.equals(undefined) && !(nodeOrKey instanceof java.lang.Boolean))
        {
            if (!keyOrFlag.equals(undefined) &&
                !(keyOrFlag instanceof java.lang.Boolean))
            {
                if (temp)
                {
                    getTempAuditHashtable(datasetname, nodeOrKey.toString()).remove(keyOrFlag);
                }
                else
                {
                    getAuditHashtable(datasetname, nodeOrKey.toString()).remove(keyOrFlag);
                }
            }
            else
            {
                if (keyOrFlag instanceof java.lang.Boolean)
                    temp = ((Boolean)keyOrFlag).booleanValue();

                // Failures while dropping a table are ignored.
                try
                {
                    if (temp)
                    {
                        removeTempAuditHashtable(datasetname, nodeOrKey.toString());
                    }
                    else
                    {
                        removeAuditHashtable(datasetname, nodeOrKey.toString());
                    }
                }
                catch (Exception e) {}
            }
        }
        else
        {
            if (nodeOrKey instanceof java.lang.Boolean)
                temp = ((Boolean)nodeOrKey).booleanValue();

            try
            {
                if (temp)
                {
                    removeTempAuditHashtable(datasetname, null);
                }
                else
                {
                    removeAuditHashtable(datasetname, null);
                }
            }
            catch (Exception e) {}
        }
    }
    
    //--------------------------------------------------------------

    public void returnvalue(String varname, String value)
        throws CLIScriptException
    {
        checkState();
        // The value is recorded against every currently selected node.
        controller.bjm.addReturnValue(controller.nodeManager.getSelectedNodeList(), varname, value);
    }

    //--------------------------------------------------------------

    public void runcommandfile(String filename)
        throws CLIScriptException
    {
        checkState();

        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(filename));
                
            // Reads while the reader reports ready, trimming each line and skipping blank ones;
            // every command is shown after a prompt and parsed as if typed.
            while (reader.ready())
            {
                String cmd = reader.readLine().trim();
                if (cmd.length() > 0)
                {
                    controller.term.moveCaretToEnd();
                    controller.printPrompt();
                    controller.parseCommand(cmd);
                }
            }
            
            reader.close();
        }
        catch (IOException e)
        {
            throw new CLIScriptException(e.getMessage());
        }
    }

    //--------------------------------------------------------------
    public NativeArray runmultiple(String scriptname, NativeArray targets, int threadcount)
        throws CLIScriptException
    {
        checkState();
        
        // 0, as from an omitted count, means 5 threads.
        if (threadcount == 0) threadcount = 5;
        
        Vector<String> targetVector = new Vector<String>();
        for (int i=0; i < targets.getLength(); i++)
            targetVector.add(targets.get(i, this).toString());
        
        tcm = new TargetControllerManager();
        
        // The manager returns a map from target name to status, which is turned into script
        // objects below.
        HashMap<String, Integer> results = tcm.runJobInMultipleTabs(
             controller,
             new File(new File(cliscript2.filename).getParentFile(), scriptname).getAbsolutePath(),
             targetVector.toArray(new String[0]),
             threadcount,
             TargetControllerManager.CLISCRIPT2,
             null);
        
        return processRunmultipleReturnValue(results);
    }
    
    
    //--------------------------------------------------------------
    public NativeArray runmultiplewithargs(String scriptname, NativeArray targets, int threadcount, NativeArray args)
        throws CLIScriptException
    {
        checkState();
    
        if (threadcount == 0) threadcount = 5;
    
        Vector<String> targetVector = new Vector<String>();
        for (int i=0; i < targets.getLength(); i++)
            targetVector.add(targets.get(i, this).toString());
                
        // Arguments are converted to text with Context.toString before being handed to each job.
        Vector<Object> argsVector = new Vector<Object>();
        for (int i=0; i < args.getLength(); i++)
            argsVector.add(Context.toString(args.get(i, this)));
    
        TargetControllerManager tcm = new TargetControllerManager();
        
        HashMap<String, Integer> results = tcm.runJobInMultipleTabs(
             controller,
             new File(new File(cliscript2.filename).getParentFile(), scriptname).getAbsolutePath(),
             targetVector.toArray(new String[0]),
             threadcount,
             TargetControllerManager.CLISCRIPT2,
             argsVector.toArray(new String[0]));
           
        return processRunmultipleReturnValue(results);
    }

    private NativeArray processRunmultipleReturnValue(HashMap results)
    {
        // One RunMultipleResult per map entry with name and status; the order is the HashMap's
        // iteration order, not the order of the targets.
        Iterator<String> i = results.keySet().iterator();
        Object[] returnValue = new Object[results.size()];
        
        int j=0;
        while (i.hasNext())
        {
            String name = i.next();
            ScriptableObject obj = new ScriptableObject()
            {
                private static final long serialVersionUID = -1936504601300689909L;
                public String getClassName () { return "RunMultipleResult"; }
            };
            putProperty(obj, "name", name);
            putProperty(obj, "status", results.get(name));
            returnValue[j] = obj;
            j++;
        }
        
        return new NativeArray(returnValue);
    }
    
    //--------------------------------------------------------------

    public void stopmultiple()
        throws CLIScriptException
    {
        checkState();
        
        // Cancels jobs from the latest runmultiple or parallelprocess; without one it does
        // nothing.
        if (tcm != null) tcm.cancel();
    }

    
    //--------------------------------------------------------------
    
    public void savelogfile(String filename, Object nodename)
        throws CLIScriptException
    {
        checkState();
        
        try
        {
            // With a node name, that node's first log file is copied; otherwise the controller's
            // log files are flushed first so the copy is complete. Copy errors are ignored.
            if (!nodename.equals(undefined))
            {
                Node node = controller.nodeManager.findNode(nodename.toString());
                if (node.logfilename[0] != null)
                    Utils.copyFile(new File(node.logfilename[0]), new File(filename));
            }
            else
            {
                if (controller.logfilename[0] != null)
                {
                    controller.term.flushLogFiles();
                    Utils.copyFile(new File(controller.logfilename[0]), new File(filename));
                }
            }
        }
        catch (IOException e) {}
    }
    
    //--------------------------------------------------------------

    public void send(String s)
        throws CLIScriptException
    {
        checkState();
        
        // Selected nodes get the text on all active connections, with "^x" sent as one control
        // character as in cmd; proxy scripts send through the proxy node and need a completed
        // call.
        if (cliscript2.proxyNode == null)
        {
            if (s.length() == 2 && s.charAt(0) == '^')
                controller.nodeManager.sendToAllActive((char)(s.toUpperCase().charAt(1) - 64));            
            else
                controller.nodeManager.sendToAllActive(s);
        }
        else
        {
            if (!cliscript2.proxyNode.called)
                throw new CLIScriptException("No connection");
            else
                cliscript2.proxyNode.send(s);
        }
    }
    
    //--------------------------------------------------------------

    public boolean sendemail(
      String hostname, String from, String to, String subject, String text, Object attachment)
        throws CLIScriptException
    {
        checkState();
        
        Properties props = new Properties();
        // Only the SMTP host is configured; the message goes to one recipient, with the text as
        // the first body part.
        props.put("mail.smtp.host", hostname);
      
        Session session = Session.getInstance(props, null);
        
        try
        {
            Message mesg = new MimeMessage(session);
            
            mesg.setFrom(new InternetAddress(from));
            InternetAddress[] addr = { new InternetAddress(to) };
            mesg.setRecipients(Message.RecipientType.TO, addr);
            
            mesg.setSubject(subject);
            
            MimeBodyPart mime1 = new MimeBodyPart();
            mime1.setText(text);
            Multipart multip = new MimeMultipart();
            multip.addBodyPart(mime1);
            
            // Attachments may be one path or an array of paths; each becomes a body part named
            // after its file.
            if (attachment != undefined && attachment != null)
            {
                if (!(attachment instanceof NativeArray))
                {
                    MimeBodyPart mime2 = new MimeBodyPart();
                    FileDataSource filedatasource = new FileDataSource(attachment.toString());
                    mime2.setDataHandler(new DataHandler(filedatasource));
                    mime2.setFileName(filedatasource.getName());
                    multip.addBodyPart(mime2);
                }
                else
                {
                    NativeArray attachments = (NativeArray)attachment;
                    for (int i=0; i < attachments.getLength(); i++)
                    {
                        MimeBodyPart mime2 = new MimeBodyPart();
                        FileDataSource filedatasource = new FileDataSource(attachments.get(i, this).toString());
                        mime2.setDataHandler(new DataHandler(filedatasource));
                        mime2.setFileName(filedatasource.getName());
                        multip.addBodyPart(mime2);
                    }
                }
            }
      
            mesg.setContent(multip);
            mesg.setSentDate(new Date());
            Transport.send(mesg);
            return true;
        }
        catch (MessagingException e)
        {
            // Any mail failure returns false.
            return false;
        }
    }
    
    //--------------------------------------------------------------

    public boolean sendpassword(String nodename)
        throws CLIScriptException
    {
        checkState();
        
        NodeInfo ni = options.findNode(nodename);
        
        // Sends the stored password through send, so it goes to all active nodes or to the proxy;
        // false when the node or its password is missing.
        if (ni != null && ni.password != null)
        {
            send(ni.password);
            return true;
        }
        else
        {
            return false;
        }
    }
    //--------------------------------------------------------------
	public boolean encryptFile(String fileName, String pubKey,
			boolean armor, boolean withIntegrityCheck)
    				throws CLIScriptException, IOException,
				NoSuchProviderException
	{ 
        checkState();
        try
        {
        	// Delegates to BCEncryptFile; any exception becomes false.
        	return BCEncryptFile.encryptFile(fileName, pubKey, armor, withIntegrityCheck);
        }
        catch (Exception e)
        {
            return false;
        }
    }
    //--------------------------------------------------------------


	public boolean fileencrypt(String passphrase, String sinputFile, String soutputFile )
			throws CLIScriptException
	{ 
        checkState();
        try
        {
			File inputFile = new File(sinputFile);
			File outputFile = new File(soutputFile);
            // Password-based encryption: the key comes from the passphrase, with a fresh random
            // 8-byte salt and 20 iterations for each file.
            String algorithm = "PBEwithMD5andDES";
            byte[] salt = new byte[8];
            int iterations = 20;
            KeySpec ks = new PBEKeySpec(passphrase.toCharArray());
        	SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
	        SecretKey key = skf.generateSecret(ks);

            // The whole input is read into memory in one read before encrypting.
            FileInputStream in = new FileInputStream(inputFile);
            int length = (int)inputFile.length();
            byte[] input = new byte[length];
            in.read(input);
            in.close();
            
            new SecureRandom().nextBytes(salt);

            AlgorithmParameterSpec aps = new PBEParameterSpec(salt, iterations);
        	Cipher cipher = Cipher.getInstance(algorithm);

            int mode = Cipher.ENCRYPT_MODE;
            cipher.init(mode, key, aps);
            byte[] output = cipher.doFinal(input);
            OutputStream out = new FileOutputStream(outputFile);
            // The salt is written before the ciphertext, which is where filedecrypt reads it back
            // from.
            out.write(salt);
            out.write(output);
            out.close();
        }
        catch( Exception e )
        {
        	// Any failure prints the exception, plus a stack trace when it has a message, and
        	// returns false.
        	System.err.println(e);
        	if (e.getMessage() !=null)
        	{
        		e.printStackTrace();
        	}
        	return false;
        }
		return true;
	}

	//--------------------------------------------------------------

	public boolean filedecrypt(String passphrase, String sinputFile, String soutputFile )
			throws CLIScriptException
	{ 
        checkState();
        try
        {
			File inputFile = new File(sinputFile);
			File outputFile = new File(soutputFile);
            String algorithm = "PBEwithMD5andDES";
            byte[] salt = new byte[8];
            int iterations = 20;
            KeySpec ks = new PBEKeySpec(passphrase.toCharArray());
        	SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
	        SecretKey key = skf.generateSecret(ks);

            FileInputStream in = new FileInputStream(inputFile);
            int length = (int)inputFile.length();
            // The first 8 bytes are the salt written by fileencrypt and the rest is ciphertext, so
            // a 24-byte file holds 16 bytes of ciphertext; the same passphrase and iteration count
            // must be used.
            in.read(salt);
            byte[] input = new byte[length-8];
            in.read(input);
            in.close();
            
            AlgorithmParameterSpec aps = new PBEParameterSpec(salt, iterations);
        	Cipher cipher = Cipher.getInstance(algorithm);

            int mode = Cipher.DECRYPT_MODE;
            cipher.init(mode, key, aps);
            byte[] output = cipher.doFinal(input);
            OutputStream out = new FileOutputStream(outputFile);
            out.write(output);
            out.close();
        }
        catch( Exception e )
        {
        	System.err.println(e);
        	if (e.getMessage() !=null)
        	{
        		e.printStackTrace();
        	}
        	return false;
        }
		return true;
	}
    //--------------------------------------------------------------

    public void setclitablesenabled(boolean b)
        throws CLIScriptException
    {
        checkState();
        // One switch controls both CLI and TL1 tables.
        options.clitablesEnabled = b;
        options.tl1TablesEnabled = b;
    }
    
    //--------------------------------------------------------------

    public void setalarmsenabled(boolean b)
        throws CLIScriptException
    {
        checkState();
        if (cliscript2.proxyNode == null)
        {
            // Node errors while switching alarms are ignored.
            try { controller.nodeManager.setAlarmsEnabled(b); }
            catch (NodeException e) {}
        }
        else
        {
            try { cliscript2.proxyNode.setAlarmsEnabled(b); }
            catch (NodeException e) {}
        }
    }
    
    //--------------------------------------------------------------

    public void setautoconfirmenabled(boolean b)
        throws CLIScriptException
    {
        checkState();
        options.autoconfirmProvisioning = b;
    }
    
    //--------------------------------------------------------------

    public void setecho(boolean enabled)
        throws CLIScriptException
    {
        checkState();
        controller.term.setEcho(enabled);
    }
    
    //--------------------------------------------------------------

    public void settablabel(String label)
        throws CLIScriptException
    {
        checkState();
        controller.setTabString(label);
    }
    
    //--------------------------------------------------------------
    
    public void settargettitle(String title)
        throws CLIScriptException
    {
        checkState();
        controller.bjm.setTargetTitle(title);
    }
    
    //--------------------------------------------------------------
    
    public void setuserinputallowed(boolean b)
        throws CLIScriptException
    {
        checkState();
        controller.cli.setScriptUserInputAllowed(b);
    }
    
    //--------------------------------------------------------------
    
    public String getclishelllevel()
        throws CLIScriptException
    {
        checkState();
        String level = null;
        if (cliscript2.proxyNode == null)
        {
            // Walks every active node and compares their info strings, a null one counting as
            // empty. Equal values return that value, any difference returns "MULTIPLELEVELS", and
            // no active node returns null: levels "A", "A", "B" stop at the third with
            // "MULTIPLELEVELS".
            controller.nodeManager.gotoFirstNode();
            String nextlevel;
            
            while (controller.nodeManager.getNextActiveNode())
            {
                if (controller.nodeManager.infoString != null)
                    nextlevel = controller.nodeManager.infoString;
                else
                    nextlevel = "";
                
                if (level == null)
                {
                    level = nextlevel;
                }
                else
                {
                    if (!level.equals(nextlevel))
                    {
                        level = "MULTIPLELEVELS";
                        break;
                    }
                }
            }
            return level;
        }
        else
        {
            return cliscript2.proxyNode.infoString;
        }
    }

    //--------------------------------------------------------------

    public void showpromptwindow(String promptTitle, boolean hideSaveCheckBox)
        throws CLIScriptException
    {
        checkState();
    
        // Without a batch dialog there is nothing to show.
        if (controller.batchDialog == null) return;
    
        // With no prompts queued the window is skipped and only the prompts-only check at the end
        // runs.
        if (controller.batchDialog.getNumberOfPrompts() > 0)
        {
            // Prompts need a GUI; elsewhere the script is stopped with an error.
            if (!FrameManager.guiMode)
                throw new CLIScriptException("User prompts are not allowed in this environment.");
            
            controller.controllerManager.selectTabFor(controller);
        
            if (!promptTitle.equals("undefined"))
                controller.batchDialog.setTitle(promptTitle);

            if (hideSaveCheckBox)
                controller.batchDialog.setSaveCheckBoxVisibility(false);
            else
                controller.batchDialog.setSaveCheckBoxVisibility(true);
            
            // The dialog is non-modal and polled every 100 ms so a stop or cancel still ends the
            // wait.
            controller.batchDialog.setModal(false);
            controller.batchDialog.noMoreFields();
            controller.batchDialog.setVisible(true);
            
            while (controller.batchDialog.isShowing() &&
                   !controller.stopping &&
                   !controller.scriptCanceled)
            {
                try { Thread.sleep(100); }
                catch (InterruptedException e) {};
            }
            
            controller.batchDialog.dispose();
            
            if (!controller.runningFromBatchTargets)
                controller.cli.grabFocus();
            
            // A user cancel ends the script with a cancel message rather than marking it failed.
            if (controller.bjm.canceled)
            {
                cliscript2.ended = true;
                cliscript2.failMessage = "CLI*script cancelled by user.";
                throw new CLIScriptException(null);
            }
            
            // The GUI values are pushed into the dialog's model before being copied into script
            // variables, so this order matters.
            controller.batchDialog.updateModelFromGUI();
            getVariablesFromPromptWindow();
            
            if (!controller.runningFromBatchTargets)
                controller.cli.grabFocus();
        }
    
        // In prompts-only mode the script stops once the window has been handled.
        if (cliscript2.promptMode == CLIScript2.PROMPTSONLY)
            throw new CLIScriptException(null);
    }

    //--------------------------------------------------------------
    
    public void storenodedata(String datasetname,
        String nodeOrKey, String keyOrValue,
        Object valueOrFlag, boolean temp)
        throws CLIScriptException
    {
        checkState();

        // Argument shapes: (ds, node, key, value[, temp]) stores value under key in the node's
        // table; (ds, key, value[, temp]) stores it in the dataset-wide table, with a boolean
        // fourth argument selecting the temporary store. storenodedata("ds", "sw1", "ver", "5")
        // and storenodedata("ds", "ver", "5", true) show the two forms.
        if (!valueOrFlag.equals(undefined) &&
            !(valueOrFlag instanceof java.lang.Boolean))
        {
            if (temp)
            {
                getTempAuditHashtable(datasetname, nodeOrKey).put(keyOrValue, valueOrFlag);
            }
            else
            {
                getAuditHashtable(datasetname, nodeOrKey).put(keyOrValue, valueOrFlag);
            }
        }
        else
        {
            if (valueOrFlag instanceof java.lang.Boolean)
                temp = ((Boolean)valueOrFlag).booleanValue();
            
            if (temp)
            {
                // In this shape nodeOrKey is the key and keyOrValue the value.
                AuditHashtable audit = getTempAuditHashtable(datasetname, null);
                audit.put(nodeOrKey, keyOrValue);
            }
            else
            {
                AuditHashtable audit = getAuditHashtable(datasetname, null);
                audit.put(nodeOrKey, keyOrValue);
            }
        }
    }

    //--------------------------------------------------------------

    public void trace(String s)
        throws CLIScriptException
    {
        checkState();
        
        try
        {
	        // Opens the trace log once, named after the script file without its extension plus
	        // TRACE and .log; if that fails the writer stays null and lines reach only the debug
	        // console.
	        if (traceWriter == null)
	    	{
	    		try
	    		{
			        String label = new File(cliscript2.filename).getName();
			        if (label.lastIndexOf('.') != -1)
			        	label = label.substring(0, label.lastIndexOf('.'));
		        	File traceLogFile = new File( LogManager.makeLogFile(controller,label,"TRACE",".log"));
		        	traceWriter = new PrintWriter( new FileWriter( traceLogFile ,true) );
	    		}
		        catch( IOException e ) {  }
	    	}
	        StringBuffer buf = new StringBuffer();
	        // A line holds the timestamp, the script file and line when a debugger is open, a node
	        // summary and the message, such as "(3 nodes)  text" for three selected nodes.
	        buf.append(new SimpleDateFormat("MMM dd/yy HH:mm:ss ").format(new Date()));

			if (cliscript2.debugFrame != null)
	        {
	        	File f = cliscript2.debugFrame.getCurrentScriptFile();
	            if (f != null)
	                buf.append(f.getName());
	            int linenumber = cliscript2.debugFrame.getCurrentLineNumber(); 
	            if (linenumber != -1)
	                buf.append(":" + linenumber);
	            buf.append(" ");
	        }
	
	        if (cliscript2.proxyNode == null)
	        {
	            // Shows no nodes, one node by name, or a count of nodes; proxy scripts show the
	            // proxy's name instead.
	            String[] list = controller.nodeManager.getSelectedNodeList();
	            if (list.length == 0)
	                buf.append("(No nodes)");
	            else if (list.length == 1)
	                buf.append("(" + list[0] + ")");
	            else
	                buf.append("(" + list.length + " nodes)");
	        }
	        else
	        {
	            buf.append("(" + cliscript2.proxyNode.name + " proxy)");
	        }

	        buf.append("  " + s);
	        
	        if (cliscript2.debugFrame != null)
	        {
	            cliscript2.debugFrame.appendToConsole(buf.toString());
	        }
	        // The preference is read once, on the first trace.
	        if (!defaulttracetofilechecked)
	        {
	        	defaulttracetofilechecked = true;
				tracetofile = options.getPreferences().getBoolean("logtraceoutput",false);
	        }

	        if( tracetofile && traceWriter != null)
	        {
	        	traceWriter.println(buf.toString() );
	        	traceWriter.flush();
	        }
        }
        catch( NullPointerException e )
        {
        	// A NullPointerException anywhere in tracing is caught and its stack trace sent to the
        	// console handler when there is one.
        	if( controller.nodeManager.consoleHandler != null )
        	{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				controller.nodeManager.consoleHandler.addText(sw.toString());
        	}
        }
    }

    //--------------------------------------------------------------

    public void settracetologfile(boolean b)
    {
		// Sets whether trace writes to the file; see tracetofile for how the first trace call
		// treats it.
		tracetofile = b;
    }

    //--------------------------------------------------------------
    
    public boolean waitfor(Object s, Object timeout, boolean checkForPrompts, Object print)
        throws CLIScriptException
    {
        checkState();
        
        // The timeout text is tried as an integer and then as a decimal, keeping the last one that
        // parses: "30" gives 30, "2.5" gives 2 because the cast drops the fraction, and "abc"
        // keeps the default.
        int timeoutint = defaultWaitforTimeout;
        try { timeoutint = Integer.parseInt(timeout.toString()); }
        catch (Exception e) {}
        try { timeoutint = (int)Double.parseDouble(timeout.toString()); }
        catch (Exception e) {}
        
        // An omitted print uses the default; other values go through parseBoolean, so only "true"
        // in any case gives true.
        boolean printbool = defaultWaitforPrint;
        if (print != undefined)
        {
            try { printbool = Boolean.parseBoolean(print.toString()); }
            catch (Exception e) { }
        }
        
        try
        {
            String[] sarray = null;
            // A single target must be a string; an array is converted element by element to text.
            if (!(s instanceof NativeArray))
            {
                sarray = new String[] { (String)s };
            }
            else
            {
                NativeArray a = (NativeArray)s;
                sarray = new String[(int)a.getLength()];
                for (int i=0; i < a.getLength(); i++)
                    sarray[i] = a.get(i, this).toString();
            }
            
            if (cliscript2.proxyNode == null)
            {
                // Without prompt checking or printing, all active nodes wait together and receive
                // the timeout as given; otherwise the current node waits with the timeout
                // converted to milliseconds.
                if (!checkForPrompts && !printbool)
                {
                    return controller.nodeManager.waitforFromAllActive(
                         sarray, timeoutint);
                }
                else
                {
                    return controller.nodeManager.getCurrentNode().waitfor(
                        sarray, timeoutint * 1000, printbool, checkForPrompts);
                }
            }
            else
            {
                // A proxy script must have called first; the proxy waits with the timeout in
                // milliseconds.
                if (!cliscript2.proxyNode.called)
                    throw new CLIScriptException("No connection");
                else
                {
                    return cliscript2.proxyNode.waitfor(
                        sarray, timeoutint * 1000, printbool, checkForPrompts);
                }
            }
        }
        catch (NodeFailedException e)
        {
            // A failed node ends the wait with false instead of an exception.
            return false;
        }
    }

    //--------------------------------------------------------------

    public void setwaitfortimeout(int timeout)
        throws CLIScriptException
    {
        checkState();
        // Used by later waitfor calls whose timeout argument cannot be read as a number.
        defaultWaitforTimeout = timeout;
    }

    //--------------------------------------------------------------

    public void setwaitforprint(boolean print)
        throws CLIScriptException
    {
        checkState();
        defaultWaitforPrint = print;
    }

    //--------------------------------------------------------------

    public void ziptargetlogfiles(Object zipfilename)
        throws CLIScriptException
    {
        checkState();
        String filename = null;
        // An omitted name passes null; the name is set only when the main frame has a target
        // chooser.
        if (zipfilename != undefined)
            filename = zipfilename.toString();
        if (controller.mainFrame.scriptTargetChooser != null)
            controller.mainFrame.scriptTargetChooser.setZipTargetLogFilename(filename);
    }
    
    //--------------------------------------------------------------

    public boolean zip(Object infilenames, String outfilename)
        throws CLIScriptException
    {
        checkState();
        Vector filenames = new Vector();

        if (infilenames instanceof NativeArray)
        {
            NativeArray a = (NativeArray)infilenames;
            for (int i = 0; i < a.getLength(); i++)
                filenames.add(a.get(i, this).toString());
        }
        else
        {
            filenames.add(infilenames.toString());
        }
        
        // ".zip" is appended unless already present in any case: "logs" becomes "logs.zip", while
        // "A.ZIP" stays as it is.
        if (!outfilename.toLowerCase().endsWith(".zip"))
            outfilename += ".zip";
        
        File outfile = new File(outfilename);
        
        int successCount = 0;
        
        try
        {
            // Each input file or folder adds its count of stored files; the result is true when at
            // least one file was stored, and any error prints its message and returns false.
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(outfile));
            for (int i=0; i < filenames.size(); i++)
                successCount += private_addZipEntry(zip, new File((String)filenames.get(i)), null);
            zip.close();
            controller.term.println(successCount + " files stored in ZIP file: " + outfile.getAbsolutePath());
            return (successCount > 0);
        }
        catch (Exception e)
        {
            controller.term.printlnerror(e.getMessage());
            controller.term.printlnerror("Failed to write zip file.");
            return false;
        }
    }

    /**
     * Stores one file or walks a folder. Entry names are the file name, prefixed by the folder
     * path from the top-level input: folder "d" holding "x.txt" gives entry "d" plus separator
     * plus "x.txt". Missing paths print an error and count 0.
     */
    private int private_addZipEntry(ZipOutputStream zip, File f, String path)
      throws IOException
    {
        if (f.exists())
        {
            if (!f.isDirectory())
            {
                byte[] buf = new byte[4096];
            
                zip.putNextEntry(new ZipEntry(path == null ? f.getName() : path + File.separator + f.getName()));
    
                FileInputStream fin = new FileInputStream(f);
                int len;
                while ((len = fin.read(buf)) != -1)
                    zip.write(buf, 0, len);
                fin.close();
                zip.closeEntry();
                return 1;
            }
            else
            {
                int successCount = 0;
                File[] dirfiles = f.listFiles();
                for (int i=0; i < dirfiles.length; i++)
                    successCount += private_addZipEntry(zip, dirfiles[i], path == null ? f.getName() : path + File.separator + f.getName());
                return successCount;
            }
        }
        else
        {
            controller.term.printlnerror("File does not exist:");
            controller.term.printlnerror(f.toString());
            return 0;
        }
    }

    //==============================================================
    //==============================================================
    //==============================================================
    
    // Makes sure the object is an Integer if it is a valid integer.
    // Makes sure the object is a Double if it is a valid decimal number.
    private Object convertToNumber(String s)
    {
        // Integer parsing is tried first, then Double: "42" gives Integer 42, "4.5" gives Double
        // 4.5, "1e3" gives Double 1000.0, and "abc" stays a string.
        try { return new Integer(s); }
        catch (NumberFormatException exc) {};

        try { return new Double(s); }
        catch (NumberFormatException exc) {};
        
        return s;
    }
    
    //--------------------------------------------------------------

    private AuditHashtable getAuditHashtable(String dataset, String nodename)
    {
        // A new AuditHashtable for dataset and node serves as the lookup key in the script's
        // cached list; when an equal one is already cached, that instance is used instead.
        AuditHashtable audit = new AuditHashtable(dataset, nodename);
        
        if (cliscript2.auditDatasets == null)
        {
            cliscript2.auditDatasets = new Vector();
            cliscript2.auditDatasets.add(audit);
        }
        else
        {
            if (cliscript2.auditDatasets.contains(audit))
            {
                audit = (AuditHashtable)cliscript2.auditDatasets.get(
                    cliscript2.auditDatasets.indexOf(audit));
            }
            else
            {
                cliscript2.auditDatasets.add(audit);
            }
        }
        
        // A table not yet loaded is read from its serialized file in the data folder and replaces
        // the cached entry; if reading fails, such as for a new dataset with no file, the empty
        // table stays in the cache.
        if (!audit.loaded)
        {
            try
            {
                String datafolder = MainOptions.getDataFolder().getAbsolutePath();
                ObjectInputStream in = new ObjectInputStream(
                    new FileInputStream(
                        AuditHashtable.getAuditFile(datafolder, dataset, nodename)));
                AuditHashtable newaudit = (AuditHashtable)in.readObject();
                in.close();
                newaudit.loaded = true;
                
                cliscript2.auditDatasets.remove(audit);
                cliscript2.auditDatasets.add(newaudit);
                audit = newaudit;
            }
            catch (Exception e) {}
        }
        return audit;
    }

    //--------------------------------------------------------------
    
    private AuditHashtable getTempAuditHashtable(String dataset, String nodename)
    {
        // Temporary tables live in a static list on CLIScript2, shared by every script context in
        // the process and never read from disk.
        AuditHashtable audit = new AuditHashtable(dataset, nodename);
        
        if (CLIScript2.tempAuditDatasets == null)
        {
            CLIScript2.tempAuditDatasets = new Vector();
            CLIScript2.tempAuditDatasets.add(audit);
        }
        else
        {
            if (CLIScript2.tempAuditDatasets.contains(audit))
            {
                audit = (AuditHashtable)CLIScript2.tempAuditDatasets.get(
                    CLIScript2.tempAuditDatasets.indexOf(audit));
            }
            else
            {
                CLIScript2.tempAuditDatasets.add(audit);
            }
        }
        return audit;
    }

    //--------------------------------------------------------------

    private boolean mapsave(boolean all, boolean web,
        String directoryname, String map, String formatname,
        String type1, String type2, String type3, String type4, String type5)
        throws CLIScriptException
    {
        if (controller.mainFrame != null)
        {
            File directory = new File(directoryname);
            // The public wrappers shift arguments: for a single map, map is the map name and
            // formatname the format; when saving all maps, map carries the format and formatname
            // the web link if web is set. mapsave(dir, "core", "png") saves map core as png.
            String mapname = !all ? map : null;
            String format = !all ? formatname : map;
            String weblink = web ? formatname : null;
            MapPanel mp = controller.mainFrame.mapPanel;
                
            // Opens the map view when it is not open yet.
            if (mp == null)
                controller.mainFrame.setMapOpened(true);
            
            // The target folder must already exist.
            if (!directory.exists() || !directory.isDirectory())
                throw new CLIScriptException("Invalid directory for mapsave()");
            
            if (mapname != null && !mp.selectMap(mapname))
                throw new CLIScriptException("Map \"" + mapname + "\" not found");
            
            // Only png and jpg are accepted; other formats throw.
            if (format.equalsIgnoreCase("png") || format.equalsIgnoreCase("jpg"))
            {
                boolean linktypechanged = false;
                
                Vector vtypes = new Vector();
                if (!type1.equals(undefined)) vtypes.add(type1);
                if (!type1.equals(undefined)) vtypes.add(type2);
                if (!type1.equals(undefined)) vtypes.add(type3);
                if (!type1.equals(undefined)) vtypes.add(type4);
                if (!type1.equals(undefined)) vtypes.add(type5);
                String[] types = (String[])vtypes.toArray(new String[0]);
            
                // Link type names pick map types: user 0, ip 1, ethernet 2, trunk 3, atm 4, and
                // all selects every one; the first recognised name clears the earlier selection
                // and later names add to it.
                for (int i=0; i < types.length; i++)
                {
                    if (types[i].equalsIgnoreCase("atm") || types[i].toString().equalsIgnoreCase("all"))
                    {
                        if (!linktypechanged) mp.clearMapTypes();
                        mp.setMapTypeSelected(4, true);
                        linktypechanged = true;
                    }
                    
                    if (types[i].equalsIgnoreCase("ip") || types[i].toString().equalsIgnoreCase("all"))
                    {
                        if (!linktypechanged) mp.clearMapTypes();
                        mp.setMapTypeSelected(1, true);
                        linktypechanged = true;
                    }
                    
                    if (types[i].equalsIgnoreCase("ethernet") || types[i].toString().equalsIgnoreCase("all"))
                    {
                        if (!linktypechanged) mp.clearMapTypes();
                        mp.setMapTypeSelected(2, true);
                        linktypechanged = true;
                    }
                    
                    if (types[i].equalsIgnoreCase("user") || types[i].toString().equalsIgnoreCase("all"))
                    {
                        if (!linktypechanged) mp.clearMapTypes();
                        mp.setMapTypeSelected(0, true);
                        linktypechanged = true;
                    }
                    
                    if (types[i].equalsIgnoreCase("trunk") || types[i].toString().equalsIgnoreCase("all"))
                    {
                        if (!linktypechanged) mp.clearMapTypes();
                        mp.setMapTypeSelected(3, true);
                        linktypechanged = true;
                    }
                }
                
                // At least one recognised link type is required.
                if (!linktypechanged)
                    throw new CLIScriptException("No valid link types specified for mapsave()");
                
                String maptype = "";
                // The panel's current map type is turned into the name passed to the save calls;
                // values outside 0 to 5 give an empty name.
                switch (mp.mapType)
                {
                    case 0: maptype = "other"; break;
                    case 1: maptype = "ip"; break;
                    case 2: maptype = "ethernet"; break;
                    case 3: maptype = "trunk"; break;
                    case 4: maptype = "atm"; break;
                    case 5: maptype = "multi"; break;
                }
    
                // Saving one map returns false on any exception; saving all maps lets exceptions
                // propagate.
                if (!all)
                {
                    try
                    {
                        mp.saveMap(null, directory.getAbsolutePath(), maptype, format, web, null);
                        return true;
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                }
                else
                    mp.saveAllMaps(directory.getAbsolutePath(), maptype, format, web, mp.mapType, weblink);
    
                return true;
            }
            else
            {
                throw new CLIScriptException("Unrecognized format for mapsave()");
            }
        }
        else return false;
    }

    //--------------------------------------------------------------

    private void removeAuditHashtable(String dataset, String nodename)
      throws SecurityException
    {
        // Only a cached table is removed: its file is deleted and the cache entry dropped. An
        // uncached table is left alone, even if its file exists.
        if (cliscript2.auditDatasets == null)
            return;
        
        AuditHashtable audit = new AuditHashtable(dataset, nodename);
        
        if (!cliscript2.auditDatasets.contains(audit))
            return;
    
        String datafolder = MainOptions.getDataFolder().getAbsolutePath();
        File auditfile = AuditHashtable.getAuditFile(datafolder, dataset, nodename);
    
        auditfile.delete();
        
        cliscript2.auditDatasets.remove(audit);
    }

    //--------------------------------------------------------------
    
    private void removeTempAuditHashtable(String dataset, String nodename)
      throws SecurityException
    {
        // Removes the temporary table from the shared static list; there is no file to delete.
        if (CLIScript2.tempAuditDatasets == null)
            return;
        
        AuditHashtable audit = new AuditHashtable(dataset, nodename);
        
        if (!CLIScript2.tempAuditDatasets.contains(audit))
            return;

        CLIScript2.tempAuditDatasets.remove(audit);
    }

    //--------------------------------------------------------------

    public boolean runvbscript(String filename, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9)
        throws CLIScriptException
    {
        checkState();
        
        // Runs only on Windows, detected from the os.name property.
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1)
        {
            try
            {  
                // Launches wscript.exe with the script and any given arguments, in the running
                // script's folder; the call returns true once the process starts, without waiting
                // for it to finish.
                Vector<String> cmd = new Vector<String>();
                
                cmd.add("wscript.exe");
                cmd.add(filename);
                
                if (arg1 != undefined) cmd.add("" + arg1);
                if (arg2 != undefined) cmd.add("" + arg2);
                if (arg3 != undefined) cmd.add("" + arg3);
                if (arg4 != undefined) cmd.add("" + arg4);
                if (arg5 != undefined) cmd.add("" + arg5);
                if (arg6 != undefined) cmd.add("" + arg6);
                if (arg7 != undefined) cmd.add("" + arg7);
                if (arg8 != undefined) cmd.add("" + arg8);
                if (arg9 != undefined) cmd.add("" + arg9);
                
                Runtime.getRuntime().exec(
                    cmd.toArray(new String[0]),
                    null,
                    new File(cliscript2.filename).getParentFile());
                
                return true;
            }
            catch (Exception e)
            {
                controller.term.println(e.getMessage());
                return false; 
            }
        }
        else
        {
            controller.term.println("The runvbscript() function is only available on Windows platforms.");
            return false;
        }
    }

   //--------------------------------------------------------------
    
    public String runperlscript(String filename, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9)
        throws CLIScriptException
    {
        checkState();

        try
        {  
            Vector<String> cmd = new Vector<String>();
            
            // The perl executable comes from the perlexecutable preference, defaulting to "perl";
            // the process starts in the running script's folder.
            cmd.add(options.getPreferences().get("perlexecutable", "perl"));
            cmd.add(filename);
            
            if (arg1 != undefined) cmd.add("" + arg1);
            if (arg2 != undefined) cmd.add("" + arg2);
            if (arg3 != undefined) cmd.add("" + arg3);
            if (arg4 != undefined) cmd.add("" + arg4);
            if (arg5 != undefined) cmd.add("" + arg5);
            if (arg6 != undefined) cmd.add("" + arg6);
            if (arg7 != undefined) cmd.add("" + arg7);
            if (arg8 != undefined) cmd.add("" + arg8);
            if (arg9 != undefined) cmd.add("" + arg9);
            
            Process p = Runtime.getRuntime().exec(
                cmd.toArray(new String[0]),
                null,
                new File(cliscript2.filename).getParentFile());
            
            BufferedReader in = new BufferedReader(
                new InputStreamReader(p.getInputStream()));
            StringBuffer output = new StringBuffer();
            String s;
            
            // Each line of the script's standard output is printed through println and collected;
            // a read error returns what was collected plus the error message, and a failure to
            // start returns null.
            try
            {
                while ((s = in.readLine()) != null)
                {
                    println(s);
                    output.append(s + "\n");
                }
            }
            catch (IOException e)
            {
                return output.toString() + e.getMessage() + "\n";
            }
            
            return output.toString();
        }
        catch (Exception e)
        {
            controller.term.println(e.getMessage());
            return null; 
        }
    }
    
    //--------------------------------------------------------------
    
    public boolean call(String address, String port)
        throws CLIScriptException
    {
        checkState();
        
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The call() function is only available to proxy scripts.");
        
        // The text "undefined" means no port, so the single-argument call is used.
        if (port.equals("undefined"))
        {
            try
            {
                return cliscript2.proxyNode.call(address);
            }
            catch (NodeException e) { return false; }
        }
        else
        {
            try
            {
                return cliscript2.proxyNode.call(address, port);
            }
            catch (Exception e) { return false; }
        }
    }
    
    //--------------------------------------------------------------
    
    public boolean callssh(String address, String user, String password)
        throws CLIScriptException
    {
        checkState();
    
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The callssh() function is only available to proxy scripts.");
        
        try
        {
            return cliscript2.proxyNode.callSSH(address, user, password);
        }
        catch (NodeException e) { return false; }
    }
    
    //--------------------------------------------------------------
    
    public boolean calllocal(Object speed, Object serialSettings, boolean xonxoff, boolean rtscts)
        throws CLIScriptException
    {
        checkState();
    
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The callserial() function is only available to proxy scripts.");
        
        try
        {
            // Omitted speed or settings keep the proxy node's current values, while the flow
            // control flags are always set.
            if (!speed.equals(undefined))
                cliscript2.proxyNode.serialSpeed = speed.toString();
            if (!serialSettings.equals(undefined))
                cliscript2.proxyNode.serialSettings = serialSettings.toString();
            cliscript2.proxyNode.xon_xoff = xonxoff;
            cliscript2.proxyNode.rts_cts = rtscts;
            cliscript2.proxyNode.connectType = NodeInfo.CONNECT_SERIAL;
            
            // The serial port comes from the localport preference.
            cliscript2.proxyNode.serialport = MainOptions.prefsNode.get("localport", null);
            
            return cliscript2.proxyNode.callSerial();
        }
        catch (NodeException e) { return false; }
    }
    
    //--------------------------------------------------------------
    
    public boolean callmodem(Object speed, Object serialSettings, Object phoneNumber, boolean xonxoff, boolean rtscts)
        throws CLIScriptException
    {
        checkState();
    
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The callmodem() function is only available to proxy scripts.");
        
        try
        {
            if (!speed.equals(undefined))
                cliscript2.proxyNode.serialSpeed = speed.toString();
            if (!serialSettings.equals(undefined))
                cliscript2.proxyNode.serialSettings = serialSettings.toString();
            cliscript2.proxyNode.xon_xoff = xonxoff;
            cliscript2.proxyNode.rts_cts = rtscts;
            cliscript2.proxyNode.connectType = NodeInfo.CONNECT_MODEM;
            
            // The modem port comes from the modemport preference; an omitted phone number keeps
            // the proxy's current number.
            cliscript2.proxyNode.serialport = MainOptions.prefsNode.get("modemport", null);
            
            if (!phoneNumber.equals(undefined))
                cliscript2.proxyNode.phonenumber = phoneNumber.toString();
    
            return cliscript2.proxyNode.callSerial();
        }
        catch (NodeException e) { return false; }
    }
    
    //--------------------------------------------------------------
    
    public void setcrlf(boolean b)
        throws CLIScriptException
    {
        checkState();
    
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The setcrlf() function is only available to proxy scripts.");
        
        cliscript2.proxyNode.setSendWithCRLF(b);
    }
    
    //--------------------------------------------------------------
    
    public void proxyarg(String label, String variablename)
        throws CLIScriptException
    {
        // Only checks that a proxy script is running; nothing else happens in this method.
        checkState();
    
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The proxyarg() function is only available to proxy scripts.");
    }
    
    /**
     * Like proxyarg, only verifies that a proxy script is running.
     */
    public void devicearg(String label, String variablename, boolean isPassword)
        throws CLIScriptException
    {
        checkState();
    
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The devicearg() function is only available to proxy scripts.");
    }

    /**
     * Like proxyarg, only verifies that a proxy script is running.
     */
    public void devicepassword(String label, String variablename, boolean isPassword)
        throws CLIScriptException
    {
        checkState();
    
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The devicepassword() function is only available to proxy scripts.");
    }
    
    //--------------------------------------------------------------
    
    public void proxypassword(String label, String variablename)
        throws CLIScriptException
    {
        checkState();
    
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The proxypassword() function is only available to proxy scripts.");
    }
    
    //--------------------------------------------------------------
    
    public void proxyloggedin()
        throws CLIScriptException
    {
        checkState();
        
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The proxyloggedin() function is only available to proxy scripts.");
        
        // Tells the proxy node its login has completed.
        cliscript2.proxyNode.loggedIn();
    }
    
    //--------------------------------------------------------------
    
    public void allowmanualfallback()
        throws CLIScriptException
    {
        checkState();
        
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The allowmanualfallback() function is only available to proxy scripts.");
        
        cliscript2.proxyNode.manualLoginAllowed = true;
    }

    //--------------------------------------------------------------

    public boolean issilentfor(int milliseconds)
    {
        try
        {
            // Runs without checkState; any node failure or I/O error gives false.
            if (cliscript2.proxyNode == null)
                return controller.nodeManager.isSilentFor(milliseconds);
            else
                return cliscript2.proxyNode.isSilentFor(milliseconds);
        }
        catch (NodeFailedException e) {}
        catch (IOException e) {}
        
        return false;
    }

    //--------------------------------------------------------------

    public boolean waitforsilence(int milliseconds)
    {
        // Waits for the silence period on all nodes or on the proxy; the method returns false in
        // every case, after the wait or its failure.
        try
        {
            if (cliscript2.proxyNode == null)
                controller.nodeManager.waitforSilencePeriod(milliseconds);
            else
                cliscript2.proxyNode.waitforSilencePeriod(milliseconds);
        }
        catch (NodeFailedException e) {}
        catch (IOException e) {}
        
        return false;
    }
    
    //--------------------------------------------------------------

    public boolean isbreakneededtologin()
        throws CLIScriptException
    {
        checkState();
        
        if (cliscript2.proxyNode == null)
            throw new CLIScriptException("The isbreakneededtologin() function is only available to proxy scripts.");
        
        return cliscript2.proxyNode.isBreakNeededToLogin();
    }
    
    //--------------------------------------------------------------

    public void openbrowser(String url)
        throws CLIScriptException
    {
        checkState();
        Utils.openURLInBrowser(url);
    }
    
    //--------------------------------------------------------------

    public void startdumbterminalmode()
        throws CLIScriptException
    {
        checkState();
        
        // If this is a proxy without login processing, assume proxyloggedin().
        if (cliscript2.proxyNode != null) proxyloggedin();
        
        controller.issueChangeToTelnetMode();
    }

    //--------------------------------------------------------------

    public boolean pdtlogin()
        throws CLIScriptException
    {
        checkState();
        
        // Only a current Meridian1 node supports PDT login; any other node returns false.
        Node node = controller.nodeManager.getCurrentNode();
        
        if (node instanceof Meridian1)
            return ((Meridian1)node).pdtLogin();
        else
            return false;
    }

    //--------------------------------------------------------------

    public String getcurrentnodetype()
        throws CLIScriptException
    {
        checkState();
        return controller.nodeManager.getSelectedNodeTypeObject().shortName;
    }

    //--------------------------------------------------------------

    public Object cimresult()
        throws CLIScriptException
    {
        checkState();
        
        // 173 is the BCM node type
        if (controller.nodeManager.getSelectedNodeType() != 173)
            throw new CLIScriptException("The cimresult() function is only available when connected to BCM.");
        
        // Reads the last result from the first selected node after the type check.
        CIMResultObject result = ((BCM)
            controller.nodeManager.getSelectedNodes()[0]).getLastResult();
        
        return result;
    }

    //--------------------------------------------------------------
	public boolean existingconnectionproxy( String node_name)
	{
		// Builds a new node of the entry's class by reflection, gives it the address-book data and
		// asks NodeManager whether the proxy chain ends complete; a missing entry, an unknown
		// class or any exception gives false. This method skips checkState.
		boolean found = false;
		
		NodeInfo ni = options.findNode(node_name); //Get the NodeInfo
		if( ni == null )
			return found;
		
		Node someNode = null;
		Class<?> c = NodeManager.getNodeClass(ni.nodeType,ni.nodeSubType);
		if( c == null )
			return found;
		
		try
		{
			someNode = (Node)(c.newInstance());
			someNode.setNodeInfo(ni);
			found = NodeManager.isProxyCompleteAtEndOfProxyChain(someNode);
		}
		catch( Exception e )
		{
		}
		return found;
	}
    
 }
