/*
 * Implements the functions a CLI*Script program can call, each as a public method that works on
 * the controller, options and script state inherited from the base context. Prompt methods queue
 * fields on the controller's batch dialog. showpromptwindow later displays that dialog and copies
 * the answers into script variables, so the add...prompt calls must come before it. Other groups
 * edit address books and proxies, run FTP and TFTP transfers, build and export maps, and keep node
 * data in cached AuditHashtable lists. The rest write log, trace and zip files, send mail, encrypt
 * files and attach response loggers to the connection helper. Most methods begin with
 * checkState(), and end, fail and several failure paths stop the script by throwing
 * CLIScriptException with a null message.
 */
package garrovo.cliscript2;

import garrovo.AddressBook;
import garrovo.AddressBookInvalidException;
import garrovo.AddressBookMultinodeException;
import garrovo.BadAddressbookPasswordException;
import garrovo.ConfirmDialog;
import garrovo.FrameManager;
import garrovo.MainOptions;
import garrovo.UniqueFile;
import garrovo.Utils;
import garrovo.audit.AuditHashtable;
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
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.NodeType;
import garrovo.node.Proxy;
import garrovo.protocols.ConnectionHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import java.security.MessageDigest;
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

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * Default implementation of the functions available to a CLI*Script program.
 */
public class DefaultScriptContext extends AbstractScriptContext
    {

    private static final long serialVersionUID = 3973857807849756301L;

    /**
     * Last error text from ftpget, ftpmget or ftpput. ftpget and ftpmget leave it unchanged on
     * success, so getftperror can return a message from an earlier call.
     */
    protected String ftperror = null;
    /**
     * Set the first time trace runs, so the logtraceoutput preference is read only once. If
     * settracetologfile runs before that first trace call, the preference read then replaces the
     * value it set.
     */
    protected boolean defaulttracetofilechecked = false;
    protected boolean tracetofile = false;

    /**
     * Connection helper that response loggers attach to; while it is null, addlogger throws and
     * removelogger does nothing.
     */
    protected ConnectionHelper helper = null;

    /**
     * Maps each script file object to the ResponseLogger registered for it, so removelogger and
     * cleanup can find and detach the listener again.
     */
    protected HashMap<ScriptableObject, ResponseLogger> loggers = new HashMap<ScriptableObject, ResponseLogger>();



    /**
     * Queues an address book chooser on the batch dialog under varname. When checkState(true)
     * returns false the call does nothing, and the field appears only once showpromptwindow
     * displays the dialog.
     */
    public void addaddressbookprompt(String label, String varname) throws CLIScriptException
	{ if (!checkState(true)) return;
	controller.batchDialog.addAddressBookPrompt(label, varname); }



    /**
     * When label is a script array, one checkbox is added per element and varname gets a $ and the
     * index appended. For example, labels ["A","B"] with varname opt give variables opt$0 and
     * opt$1, which share the same text, on/off values and default.
     */
    public void addcheckboxprompt(Object label, String varname, String text, String onvalue, String offvalue, String defaultvalue)
	throws CLIScriptException
	{ if (!checkState(true)) return;
	// An empty default falls back to the off value, so the box starts in its off state.
	if (defaultvalue.length()==0) defaultvalue = offvalue;
	if (!(label instanceof NativeArray))
	    controller.batchDialog.addCheckBox(label.toString(), varname, text, onvalue, offvalue, defaultvalue);
	else
	    {
	    NativeArray labels = (NativeArray)label;
	    for (int i=0; i<labels.getLength(); i++) controller.batchDialog.addCheckBox(labels.get(i, this).toString(), varname+"$"+i, text, onvalue, offvalue, defaultvalue);
	    }
	}



    public void addfileprompt(String label, String varname) throws CLIScriptException
	{ if (!checkState(true)) return;
	controller.batchDialog.addFileChooserPrompt(label, varname); }



    /**
     * min and max apply to every spinner created; a single label adds one spinner, while an array
     * adds one per element with $index suffixes as in addcheckboxprompt.
     */
    public void addnumberprompt(Object label, String varname, int min, int max) throws CLIScriptException
	{ if (!checkState(true)) return;
	if (!(label instanceof NativeArray))
	    {
	    // Equal bounds, such as 0 and 0, choose the spinner overload that takes no range at all.
	    if (min==max) controller.batchDialog.addSpinner(label.toString(), varname);
	    else controller.batchDialog.addSpinner(label.toString(), varname, min, max);
	    }
	else
	    {
	    NativeArray labels = (NativeArray)label;
	    for (int i=0; i<labels.getLength(); i++)
		{
		if (min==max) controller.batchDialog.addSpinner(labels.get(i, this).toString(), varname+"$"+i);
		else controller.batchDialog.addSpinner(labels.get(i, this).toString(), varname+"$"+i, min, max);
		}
	    }
	}



    /**
     * The option list is built once from values and shared by every select box. A values argument
     * that is not a script array raises ClassCastException, which is reported as an invalid
     * selection list.
     */
    public void addselectprompt(Object label, String varname, Object values) throws CLIScriptException
	{ if (!checkState(true)) return;
	try
	    {
	    NativeArray nvalues = (NativeArray)values;
	    Vector voptions = new Vector();
	    for (int i=0; i<nvalues.getLength(); i++) voptions.add(nvalues.get(i, this).toString());
	    String[] options = (String[])voptions.toArray(new String[0]);
	    if (!(label instanceof NativeArray)) controller.batchDialog.addSelectBox(label.toString(), varname, options);
	    else
		{
		NativeArray nlabel = (NativeArray)label;
		for (int i=0; i<nlabel.getLength(); i++) controller.batchDialog.addSelectBox(nlabel.get(i, this).toString(), varname+"$"+i, options);
		}
	    }
	catch (ClassCastException e) { throw new CLIScriptException("Invalid selection list in addselectprompt"); }
	}



    /**
     * A String parameter left out by the script arrives as the text "undefined", which is why
     * defaultText is compared with that string.
     */
    public void addtextprompt(Object label, String varname, boolean optional, String defaultText, boolean editable) throws CLIScriptException
	{ if (!checkState(true)) return;
	if (!(label instanceof NativeArray))
	    {
	    // Without a default, the field is added with neither default text nor the editable flag.
	    if (defaultText.equals("undefined")) controller.batchDialog.addTextField(label.toString(), varname, optional);
	    else controller.batchDialog.addTextField(label.toString(), varname, optional, defaultText, editable);
	    }
	else
	    {
	    NativeArray labels = (NativeArray)label;
	    // Array labels pass defaultText and editable to every field without the "undefined" check
	    // made for a single label.
	    for (int i=0; i<labels.getLength(); i++) controller.batchDialog.addTextField(labels.get(i, this).toString(), varname+"$"+i, optional, defaultText, editable);
	    }
	}



    /**
     * Same shape as addtextprompt but for password fields; note that the overload with a default
     * takes defaultText before optional.
     */
    public void addpasswordprompt(Object label, String varname, boolean optional, String defaultText, boolean editable) throws CLIScriptException
	{ if (!checkState(true)) return;
	if (!(label instanceof NativeArray))
	    {
	    if (defaultText.equals("undefined")) controller.batchDialog.addPasswordField(label.toString(), varname, optional);
	    else controller.batchDialog.addPasswordField(label.toString(), varname, defaultText, optional, editable);
	    }
	else
	    {
	    NativeArray labels = (NativeArray)label;
	    for (int i=0; i<labels.getLength(); i++) controller.batchDialog.addPasswordField(labels.get(i, this).toString(), varname+"$"+i, defaultText, optional, editable);
	    }
	}



    /**
     * Text is added above the prompt fields; like the prompts it shows only when showpromptwindow
     * runs.
     */
    public void addtopdescription(String message) throws CLIScriptException
	{ if (!checkState(true)) return;
	controller.batchDialog.addTopMessage(message); }


    public void addbottomdescription(String message) throws CLIScriptException
	{ if (!checkState(true)) return;
	controller.batchDialog.addBottomMessage(message); }



    /**
     * Ignores the boolean from checkState, unlike the add...prompt methods, then removes the
     * dialog's messages and starts a secondary dialog on it.
     */
    public void clearpromptwindow() throws CLIScriptException
	{ checkState(); controller.batchDialog.removeMessages(); controller.batchDialog.startSecondaryDialog(); }



    /**
     * Compares book with each book's toString. A match becomes the default through both
     * setDefaultBook and the defaultBook field; with no match the default is left unchanged.
     */
    public void setaddressbook(String book)
	{ AddressBook[] books = options.getBooks();
	for (int i=0; i<books.length; i++) if (books[i].toString().equals(book)) {options.setDefaultBook(books[i]); options.defaultBook = books[i];}}



    public String getdefaultaddressbookname()
    	{ return options.getdefaultaddressbookname(); }



    // Adds a node to the named address book, built either from the given fields or from a node info object
    public void addnode (ScriptableObject someObject, String book, String dname, String ip,
            				String username, String password, String type, boolean ssh, String proxyName)
    	{ AddressBook[] books = options.getBooks();	    
	    NodeInfo node = new NodeInfo();
	    // -1 means no book has matched yet.
	    int bookNumber = -1;	    
	    
	    // cycle through books to find selected book name
	    for (int i=0; i<books.length; i++) if (books[i].toString().equals(book)) {bookNumber = i;}
	    // With no name match, the default book is used. The caller must name an existing book or
	    // have a default set; otherwise the index stays -1 and books[bookNumber] below throws
	    // ArrayIndexOutOfBoundsException.
	    if (bookNumber == -1) for (int i=0; i<books.length; i++) if (books[i].equals(options.defaultBook)) {bookNumber = i;}
	    
	    if(dname != "undefined" && ip != "undefined" && username != "undefined" && password != "undefined" && type != "undefined") // all node fields given, create a new node with these values
	    {
	    	// In this branch the node is built from the script's fields. The type string gives
	    	// both node type and subtype codes through NodeManager, the ssh flag is stored in
	    	// bool1, and the connection type is IP.
	    	node.name = dname;
	    	node.address = ip;
	        node.user = username;
	        node.password = password;
	        node.bool1 = ssh; 
	        node.nodeType = NodeManager.getNodeTypeInteger(type);
	        node.nodeSubType = NodeManager.getNodeSubTypeInteger(type);
	        node.connectType = NodeInfo.CONNECT_IP;
	        
	        // Finds the correct proxy to add
	        for (int i=0; i<books.length; i++) 
		    {
			// Searches the proxies of every book, not only the target one. The last proxy whose
			// name equals proxyName wins, and with no match node.proxy keeps its default.
			for(int j=0; j<books[i].proxies.size(); j++)
			{
				if ((books[i].proxies.get(j)).name.equals(proxyName)) 
				{
					node.proxy = (books[i].proxies.get(j));
				}
			}
		    }	        
	    }
	    else // otherwise take the node from the given node info object
	    {
	    	// An object that is not a CLIScriptNodeInfoObject leaves node as the empty NodeInfo
	    	// created above, and that empty node is still added.
	    	if (someObject instanceof CLIScriptNodeInfoObject)
		    {
		    node = ((CLIScriptNodeInfoObject)someObject).getNodeInfo();	
	    	// The proxy is taken from the node of the same name found through options, replacing
	    	// whatever the info object carried. That node must exist there, or this dereference
	    	// throws.
	    	node.proxy = options.findNode(node.name).proxy;
	    	if (node.proxy != null) // if node has a proxy
	    		{
	    		// A proxied node's proxy is also added to the target book, or to the default book
	    		// when book is "undefined".
	    		for (int i=0; i<books.length; i++) 
    		    	{ 
	    					if (books[i].toString().equals(book) || (book.equals("undefined") && books[i].equals(options.defaultBook))) 
	    					{ 
	    						books[i].addProxy(node.proxy);
	    					}// end if
    		    	}// end for
	    		}
		    }// end if instance
	    }// end else
	    
	    // Adds a new NodeInfo built from node to the chosen book, marks the book loaded and saves
	    // it at once.
	    books[bookNumber].addSwitch(new NodeInfo(node));
	    
	    books[bookNumber].loaded = true;
	    books[bookNumber].save();
    	}// end addnode
    
    
    
    /**
     * Touches only the book named book, or the default book when book is "undefined". A book is
     * marked changed and saved only when remove reports that dname was in it.
     */
    public void removenode(String dname, String book) throws AddressBookMultinodeException, IOException, AddressBookInvalidException, BadAddressbookPasswordException
	    { AddressBook[] books = options.getBooks();
		for (int i=0; i<books.length; i++) 
		    	{ if((books[i].toString().equals(book) || (book.equals("undefined") && books[i].equals(options.defaultBook))) && books[i].remove(dname))
		    	{books[i].changed = true; books[i].save();} } }// end removenode
    /**
     * Builds a proxy with method 7 and a single proxynode field set to nodeName, then adds it to
     * each matching book. Unlike addnode, the book is not saved here.
     */
    public void addproxy(String proxyName, String nodeName, String book) // if book is undefined then the default book in addressbook is where the connection will be made
    	{
    	AddressBook[] books = options.getBooks();
	    Proxy proxy = new Proxy(); 
	    proxy.name = proxyName;
	    proxy.method = 7;
	    proxy.addField("proxynode", nodeName);
	    for (int i=0; i<books.length; i++) { if ((books[i].toString().equals(book) || (book.equals("undefined") && books[i].equals(options.defaultBook)))) {books[i].addProxy(proxy);} }
    	}// end addproxy
    /**
     * Removes the named proxy from each matching book, also without saving.
     */
    public void removeproxy (String proxyName, String book)
    	{ AddressBook[] books = options.getBooks();
	    for (int i=0; i<books.length; i++) 
		    	{ if ((books[i].toString().equals(book) || (book.equals("undefined") && books[i].equals(options.defaultBook)))) 
		    	{ books[i].removeProxy(proxyName);} } }// end removeproxy
    
    

    /**
     * Outside GUI mode every confirmation returns true without asking. The dialog is non-modal and
     * this thread polls every 100 ms, so stopping or cancelling the script also ends the wait. The
     * answer counts as yes only when getAnswer is 1.
     */
    public boolean confirm(String message, String customPos, String customNeg) throws CLIScriptException
	{ checkState();
        if (!FrameManager.guiMode) return true;
        controller.controllerManager.selectTabFor(controller);
        ConfirmDialog cd = null;
        // The custom button labels are used only when both are given; otherwise the standard
        // constructor is used.
        if (!customPos.equals("undefined") && !customNeg.equals("undefined"))
        	{cd = new ConfirmDialog(controller.parentFrame, message, "CLI Script: "+controller.controllerTabName, false, false, 3, customPos, customNeg);}
        else 
        	{cd = new ConfirmDialog(controller.parentFrame, message, "CLI Script: "+controller.controllerTabName, false, false, 0);}
        cd.setModal(false); cd.show();
        while (cd.isShowing() && !controller.stopping && !controller.scriptCanceled) try {Thread.sleep(100);} catch (InterruptedException e) {}
        cd.dispose();
        return cd.getAnswer()==1; 
        }



    public void countstatus(boolean trackokfailedcounts) throws CLIScriptException
	{ checkState(); controller.trackBatchOkFailedCounts = trackokfailedcounts; }



    /**
     * Resolves the name through InetAddress. Any failure, such as an unknown host, returns null
     * instead of throwing.
     */
    public String gethostaddress(String hostname)throws CLIScriptException
	{ checkState(); try { InetAddress ipAddress = InetAddress.getByName(hostname); return ipAddress.getHostAddress(); } catch (Exception e) {} return null; }



    /**
     * Control never returns to the script. After setting ended and printing any message on a fresh
     * line, it always throws a CLIScriptException with a null message.
     */
    public void end(Object message) throws CLIScriptException
	{ checkState(); cliscript2.ended = true; if (!message.equals(undefined)) {controller.term.println(); controller.term.println(message.toString());}
	throw new CLIScriptException(null); }



    /**
     * Sets failed and keeps the message as failMessage without printing it, then always throws.
     */
    public void fail(Object message) throws CLIScriptException
	{ checkState(); cliscript2.failed = true; if (!message.equals(undefined)) cliscript2.failMessage = message.toString(); 
	throw new CLIScriptException(null); }



    /**
     * Without a proxy node, the node manager fails the batch job for nodes matched on text with
     * the flag false, and returns their names for printing. With a proxy node, only that node's
     * last response is searched, and a hit fails the script through fail.
     */
    public void failwherefound(String text) throws CLIScriptException
	{ checkState();
        if (cliscript2.proxyNode==null)
            {
            String failedNodes = controller.nodeManager.failBatchJobForNodesOn(text, false);
	    if (failedNodes.length()>0)
		{
		// Echo is forced on so the failure line always shows, then put back as it was.
		boolean echoWasOn = controller.term.getEcho();
		controller.term.setEcho(true); controller.term.println(); controller.term.printlnerror("CLI Script failed for "+failedNodes+".  Deselecting.");
		controller.term.setEcho(echoWasOn);
		}
	    // Deselection can empty the selection; in that case the run is marked failed and stopped.
	    if (controller.nodeManager.getSelectedNodeCount()==0)
		{
		cliscript2.failed = true;
		controller.term.println("No selected nodes remaining.");
		throw new CLIScriptException(null);
		}
	    }
	else /* failing a proxy node */
	    { if (cliscript2.proxyNode.lastResponse.indexOf(text)!=-1) fail("Proxy CLI*script failed."); }
        }



    /**
     * Mirrors failwherefound with the test inverted: the node manager gets true, and the proxy
     * branch fails when text is absent.
     */
    public void failwherenotfound(String text) throws CLIScriptException
	{ checkState();
        if (cliscript2.proxyNode==null)
            {
            String failedNodes = controller.nodeManager.failBatchJobForNodesOn(text, true);
	    if (failedNodes.length()>0)
		{
		boolean echoWasOn = controller.term.getEcho();
		controller.term.setEcho(true); controller.term.println(); controller.term.printlnerror("CLI Script failed for "+failedNodes+".  Deselecting.");
		controller.term.setEcho(echoWasOn);
                }
	    if (controller.nodeManager.getSelectedNodeCount()==0)
		{
		cliscript2.failed = true;
		controller.term.println("No selected nodes remaining.");
		throw new CLIScriptException(null);
		}
	    }
	else /* failing a proxy node */
	    { if (cliscript2.proxyNode.lastResponse.indexOf(text)==-1) fail("Proxy CLI*script failed."); }
        }



    /**
     * When key is undefined or a Boolean, name is itself the key, looked up in the dataset-wide
     * table (node name null). A Boolean there also overrides temp, so fetchnodedata(ds, name,
     * true) reads the temp table. Otherwise name selects the per-node table and key is looked up
     * in it. Any exception, including from wrapping the value, gives null.
     */
    public Object fetchnodedata(String datasetname, String name, Object key, boolean temp) throws CLIScriptException
	{ checkState();
	Object result = null;
	try
	    {
	    if (key.equals(undefined) || (key instanceof Boolean))
		{
		if (key instanceof Boolean) {temp = ((Boolean)key).booleanValue();}
		if (temp)
		    result = Context.toObject(getTempAuditHashtable(datasetname, null).get(name), this);
		else
		    result = Context.toObject(getAuditHashtable(datasetname, null).get(name), this);
		}
	    else
		if (temp)
		    result = Context.toObject(getTempAuditHashtable(datasetname, name).get(key), this);
		else
		    result = Context.toObject(getAuditHashtable(datasetname, name).get(key), this);
	    }
	catch (Exception e) { result = null; }
	return result;
	}



    /**
     * Returns the trimmed line holding the first occurrence of match, or "" if match is absent.
     * When wordnumber is above 0 it returns that 1-based word of the line instead. Example: text
     * "a\nport 3 up\n" with match "3" gives line "port 3 up"; wordnumber 2 then gives "3", and
     * wordnumber 5 runs out of tokens and gives "". Unlike most methods it does not call
     * checkState.
     */
    public String findline(String text, String match, int wordnumber, Object delim)
        { int foundindex = text.indexOf(match); if (foundindex == -1) return "";
        // The line runs from the newline before the match up to the next newline. The leading
        // newline included by substring is removed by trim.
        int startindex = text.lastIndexOf("\n", foundindex); int endindex = text.indexOf("\n", foundindex);
        if (startindex==-1) startindex = 0;
        if (endindex==-1) endindex = text.length();
        String value = text.substring(startindex, endindex).trim();
	int scanindex = 0;
        if (wordnumber>0)
            {
            if (value == null)  value = controller.lastResponse.toString();
            
	      StringTokenizer words;
            // A given delim is the full set of separator characters for StringTokenizer; otherwise
            // whitespace separates words.
            if (!delim.equals(undefined)) words = new StringTokenizer(value, delim.toString());
	        else words = new StringTokenizer(value);
            
            String responseWord = null;
            try { for (; scanindex<wordnumber; scanindex++) responseWord = words.nextToken(); if (scanindex==wordnumber) value = responseWord; }
            catch (NoSuchElementException e) { value = ""; }
            }
	return value;
        }



    /**
     * Without a proxy node the controller searches its last response. With one, that node's
     * lastResponse is searched directly, and both sides are lowercased when ignorecase is set.
     */
    public boolean found(String text, boolean ignorecase) throws CLIScriptException
	{ checkState(); if (cliscript2.proxyNode==null) return controller.findInLastResponse(text, ignorecase);
        else /* searching for text in proxy node's response */
	    { if (!ignorecase) return cliscript2.proxyNode.lastResponse.indexOf(text) != -1;
            else return cliscript2.proxyNode.lastResponse.toString().toLowerCase().indexOf(text.toLowerCase()) != -1; }
        }



    /**
     * When type is undefined, nodename must be in the address books. Otherwise an ad hoc NodeInfo
     * is built with nodename as the address, plus type, username and password. Returns true only
     * after the whole file is copied; any exception is kept in ftperror and gives false.
     */
    public boolean ftpget(String nodename, String remotefile, Object localfilename, Object type, Object username, Object password)
	throws CLIScriptException
	{ boolean success = false;
	checkState();
	NodeInfo ni;
	if (type==undefined) ni = options.findNode(nodename);
	else ni = private_CreateNodeInfo(nodename, type, username, password, undefined);
	if (ni!=null)
	    {
	    try
		{
		File localfile = null;
		// With no local name, the file name is node_lastpathpart passed to LogManager.makeLogFile.
		// For example, remote /cfg/run.txt on node r1 becomes r1_run.txt. A remote path ending in
		// a separator leaves an empty part, so a cleaned-up form of the whole remote path is used
		// instead.
		if (localfilename == null || localfilename==undefined) /* Make local file */
		    {
		    String filenamepart = remotefile;
		    if (filenamepart.indexOf("/")!=-1) filenamepart = filenamepart.substring(filenamepart.lastIndexOf("/")+1);
		    if (filenamepart.indexOf("\\")!=-1) filenamepart = filenamepart.substring(filenamepart.lastIndexOf("\\")+1);
		    if (filenamepart.length()==0) filenamepart = Utils.cleanupFilename(remotefile);
		    filenamepart = nodename+"_"+filenamepart;
		    localfile = new File(LogManager.makeLogFile(controller, filenamepart));
		    }
		else localfile = new File(localfilename.toString());
		// The file is registered as a target log file before the transfer starts, so it stays
		// registered even if the download then fails.
		controller.addTargetLogFile(localfile);
		FTPClient ftp = new FTPClient(); ftp.setConsoleHandler(controller.nodeManager.consoleHandler); ftp.connectTo(ni, options);
		BufferedInputStream in = new BufferedInputStream(ftp.openFile(remotefile));
		DataOutputStream out = new DataOutputStream(new FileOutputStream(localfile));
		// Copies in 4096-byte chunks until read returns -1.
		byte[] buf = new byte[4096]; int len = 0;
		while (len!=-1)
		    {
		    len = in.read(buf);
		    if (len!=-1) out.write(buf, 0, len);
		    }
		out.close();
		in.close();
		ftp.closeFile();
		ftp.disconnect();
		success = true; 
		}
	    catch (Exception e) { ftperror = e.getMessage(); }
	    }
	else ftperror = "Node \""+nodename+"\" not found";
	return success;
	}



    /**
     * Builds an ad hoc node whose name and address are both address, typed by the imported node
     * type named by type. An unknown type gives null, which the FTP callers report as node not
     * found. ssh counts as true only when its text equals "true" in any case.
     */
    private NodeInfo private_CreateNodeInfo(String address, Object type, Object username, Object password, Object ssh)
	{ NodeType nt = NodeManager.getImportedNodeType(type.toString());
	if (nt != null)
	    {
	    NodeInfo ni = new NodeInfo();
	    ni.nodeType = nt.type;
	    ni.nodeSubType = nt.subtype;
	    ni.name = address;
	    ni.address = address;
	    ni.user = username.toString();
	    ni.password = password.toString();
	    ni.bool1 = ssh.toString().equalsIgnoreCase("true");
	    return ni;
	    }
	return null;
	}



    /**
     * Downloads each remote file over one FTP connection. A failure on one file is stored in
     * ftperror and makes the result false, and the loop moves on to the next file. The return is
     * true only if every file came through. A bad local directory or an unknown node stops the
     * call before connecting.
     */
    public boolean ftpmget(String nodename, NativeArray remotefiles, String localdirname, Object type, Object username, Object password)
	throws CLIScriptException
	{ boolean success = true;
	checkState();
	File localdir = null;
	// An omitted or null script argument reaches this String parameter as "undefined" or "null".
	// Either leaves localdir null, so names go through LogManager.makeLogFile instead.
	if (!localdirname.equals("null") && !localdirname.equals("undefined"))
	    {
	    localdir = new File(localdirname);
	    if (!localdir.exists() || !localdir.isDirectory()) { ftperror = "Invalid local directory "+localdirname; return false; }
	    }
	NodeInfo ni;
	if (type==undefined) ni = options.findNode(nodename);
	else ni = private_CreateNodeInfo(nodename, type, username, password, undefined);
	if (ni!=null)
	    {
	    try
		{
		FTPClient ftp = new FTPClient();
		ftp.setConsoleHandler(controller.nodeManager.consoleHandler);
		ftp.connectTo(ni, options);
		for (int i=0; i<remotefiles.getLength(); i++)
		    {
		    try
			{
			String remotefile = remotefiles.get(i, this).toString();
			BufferedInputStream in = new BufferedInputStream(ftp.openFile(remotefile));
			String filenamepart = remotefile;
			if (filenamepart.indexOf("/")!=-1) filenamepart = filenamepart.substring(filenamepart.lastIndexOf("/")+1);
			if (filenamepart.indexOf("\\")!=-1) filenamepart = filenamepart.substring(filenamepart.lastIndexOf("\\")+1);
			if (filenamepart.length()==0) filenamepart = Utils.cleanupFilename(remotefile);
			filenamepart = nodename+"_"+filenamepart;
			File outfile;
			// Local names follow the same node_lastpathpart rule as ftpget, placed in localdir
			// when one was given.
			if (localdir!=null) outfile = new File(localdir, filenamepart);
			else outfile = new File(LogManager.makeLogFile(controller, filenamepart));
			controller.addTargetLogFile(outfile);
			DataOutputStream out = new DataOutputStream(new FileOutputStream(outfile));
			byte[] buf = new byte[4096]; int len = 0;
			while (len!=-1)
			    {
			    len = in.read(buf);
			    if (len!=-1) out.write(buf, 0, len);
			    }
			out.close();
			in.close();
			ftp.closeFile();
			}
		    catch (Exception e) {ftperror = e.getMessage(); e.printStackTrace(); success = false; try {ftp.closeFile();} catch (Exception e2) {} }
		    }
		ftp.disconnect();
		}
	    catch (Exception e) { ftperror = e.getMessage(); success = false; }
	    }
	else { ftperror = "Node \""+nodename+"\" not found"; success = false; }
	return success;
	}



    /**
     * Unlike ftpget, success comes from sendFile's own result, and ftperror is overwritten with
     * the client's last error message even after a good transfer.
     */
    public boolean ftpput(String nodename, String localfile, String remotefile, Object type, Object username, Object password)
	throws CLIScriptException
	{ boolean success = false;
	checkState();
	NodeInfo ni;
	if (type==undefined) ni = options.findNode(nodename);
	else ni = private_CreateNodeInfo(nodename, type, username, password, undefined);
	if (ni!=null)
	    {
	    try
		{ FTPClient ftp = new FTPClient();
		ftp.setConsoleHandler(controller.nodeManager.consoleHandler);
		ftp.connectTo(ni, options);
		success = ftp.sendFile(localfile, remotefile);
		ftperror = ftp.getLastErrorMessage();
		ftp.disconnect();
		}
	    catch (Exception evt) { ftperror = evt.getMessage(); }
	    } else ftperror = "Node \""+nodename+"\" not found for ftpput()";
	return success;
	}




    public String getftperror() throws CLIScriptException
	{ checkState(); return ftperror; }



    /**
     * The script may start the server only when options.tftpmode is 0 and tftpScriptAllowed is
     * set. Otherwise it just reports whether a server is already running.
     */
    public boolean starttftpserver() throws CLIScriptException
	{ checkState(); if (options.tftpmode==0 && options.tftpScriptAllowed) return options.startTFTPServer(); else return options.tftpServerRunning(); }



    public String gettftpdirectory() throws CLIScriptException
	{ checkState(); return options.getTFTPDirectory(); }



    /**
     * Stops the server only under the same conditions that let the script start it; otherwise
     * nothing happens.
     */
    public void stoptftpserver() throws CLIScriptException
	{ checkState(); if (options.tftpmode==0 && options.tftpScriptAllowed) options.stopTFTPServer(); }



    /**
     * Collects every non-loopback address of every interface as text, with no filtering by address
     * family. An error while listing ends the scan, and the addresses gathered so far are
     * returned.
     */
    public NativeArray getlocalipaddresses() throws CLIScriptException
	{ checkState();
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
		    if (!a.isLoopbackAddress()) addresses.add(a.getHostAddress());
		    }
		}
	    }
	catch (Exception e) {}
	return new NativeArray(addresses.toArray()); }



    /**
     * Loads the book with the stored preference credentials before reading it. An unknown name, a
     * bad password or an invalid book give null rather than an empty array. Each node becomes a
     * script object with name, short type string, site and region.
     */
    public NativeArray getbooknodes(String bookname) throws CLIScriptException
	{
	checkState();
	AddressBook book = options.getBook(bookname);
	if (book==null) return null;
	try { book.load(MainOptions.prefsUser, MainOptions.prefsPassword); }
	catch (BadAddressbookPasswordException e) { return null; }
	catch (AddressBookInvalidException e) { return null; }
	int count = book.getNodeCount();
	Vector nodes = new Vector();
	for (int i=0; i<count; i++)
	    {
	    NodeInfo ni = book.get(i);
	    // Anonymous ScriptableObject subclass that only supplies a class name; its properties are
	    // set with putProperty below.
	    ScriptableObject obj = new ScriptableObject()
		{
		private static final long serialVersionUID = -3299525075058557703L;
		public String getClassName() { return "CLIScriptBookNode"; }
		};
	    putProperty(obj, "name", ni.name);
	    putProperty(obj, "type", NodeManager.getShortNodeTypeString(ni.nodeType, ni.nodeSubType));
	    putProperty(obj, "site", ni.site);
	    putProperty(obj, "region", ni.region);
	    nodes.add(obj);
	    }
	return new NativeArray(nodes.toArray());
	}



    public String getClassName() { return "DefaultScriptContext"; }



    /**
     * Gives a month abbreviation, a two-digit day, an underscore and a two-digit year in the
     * default locale; the result contains no slashes or colons.
     */
    public String getdatestamp() throws CLIScriptException
	{ checkState(); return new SimpleDateFormat("MMMdd_yy").format(new Date()); }



    /**
     * Wraps the node found through options in a CLIScriptNodeInfoObject, or returns null when no
     * node has that name.
     */
    public Object getnodeinfo(String nodename) throws CLIScriptException
	{ checkState();
	NodeInfo ni = options.findNode(nodename);
	if (ni!=null) return new CLIScriptNodeInfoObject(ni);
	return null;
	}



    public NativeArray getproperties() throws CLIScriptException
	{ checkState(); return new NativeArray(License.getProperties()); }



    public Object getproperty(String key) throws CLIScriptException
	{ checkState(); return License.getProperty(key); }



    public NativeArray getpropertynames() throws CLIScriptException
	{ checkState(); return new NativeArray(License.getPropertyNames()); }



    /**
     * Only logfiledirectory is exposed, read from preferences with null when unset; any other key
     * gives null. getoptionkeys lists this same single key.
     */
    public Object getoption(String key) throws CLIScriptException
	{ checkState(); Preferences prefs = options.getPreferences();
	if (key.equals("logfiledirectory")) return prefs.get(key, null);
	return null;}



    public String[] getoptionkeys() throws CLIScriptException
	{ checkState(); return new String[] { "logfiledirectory" }; }



    /**
     * If the script filename parses as a URL, returns it up to but not including its last slash;
     * for example file:/s/a.js gives file:/s. Otherwise returns the absolute parent directory of
     * the file path. Any other failure, such as a file with no parent, gives "".
     */
    public String getscriptpath()
	{ try
	    {
	    try
		{ URL url = new URL(cliscript2.filename); String path = url.toString(); if (path.indexOf("/")!=-1) path = path.substring(0, path.lastIndexOf("/")); return path; }
	    catch (MalformedURLException e) { return new File(cliscript2.filename).getParentFile().getAbsolutePath(); }
	    }
	catch (Exception e) { return ""; }
        }



    public String gettimestamp() throws CLIScriptException
	{ checkState(); return new SimpleDateFormat("HH:mm:ss").format(new Date()); }



    /**
     * Returns the 1-based wordnum-th token, or null when there are fewer tokens. Example with "a b
     * c": wordnum 2 gives "b", and 4 gives null. With 0 the loop never runs and count equals
     * wordnum, but word is still null, so the result is null. Note that findline returns "" for a
     * missing word where this returns null.
     */
    public String getword(String text, int wordnum, Object delimiters) throws CLIScriptException
        {
	checkState();
	String word = null;
        // The default separators are space, tab, newline, carriage return and form feed, the same
        // set StringTokenizer uses by default.
        if (delimiters.equals(undefined)) delimiters = " \t\n\r\f";
	StringTokenizer tok = new StringTokenizer(text, delimiters.toString());
	int count = 0;
	while (tok.hasMoreTokens() && count<wordnum) { word = tok.nextToken(); count++; }
	if (count!=wordnum) word = null;
	return word;
        }



    /**
     * Passes the text to the node manager's hideString; an undefined argument is ignored.
     */
    public void hide(Object s) throws CLIScriptException
	{ checkState(); if (!s.equals(undefined)) controller.nodeManager.hideString(s.toString()); }



    /**
     * The name is tried first as a URL. If it is not one, a relative path is resolved against the
     * directory of the running script. The included source is evaluated in this same scope with
     * line numbers starting at 0, so its functions and variables become visible to the caller.
     * Open errors become CLIScriptException with the path.
     */
    public void include(String scriptname) throws CLIScriptException
	{ checkState();
	BufferedReader reader = null;
	try
	    {
	    try {reader = new BufferedReader(new InputStreamReader((new URL(scriptname)).openStream()));}
	    catch (MalformedURLException e)
		{
		File f = new File(scriptname);
		if (!f.isAbsolute()) f = new File((new File(cliscript2.filename)).getParent(), scriptname);
		try {reader = new BufferedReader(new InputStreamReader(new FileInputStream(f))); scriptname = f.getAbsolutePath();} catch (IOException e2)
		    { throw new CLIScriptException("Unable to open include file: "+f.getAbsolutePath()); }
		}
	    }
	catch (IOException e) { throw new CLIScriptException("Unable to open include file: "+scriptname); }
	if (reader!=null)
	    {
	    try { cliscript2.cx.evaluateReader(this, reader, scriptname, 0, null); }
	    catch (IOException e) { throw new CLIScriptException(e.getMessage());  }
	    }
	}



    /**
     * Builds logdir/prefix.USER.cleaned-s, where prefix is the node manager's first log file name
     * without its extension (r1.log gives r1). The file is created through createUniqueFile, its
     * stream is closed at once, and the resulting name is returned. Any failure gives null.
     */
    public String makelogfilename(String s) throws CLIScriptException
        { checkState();
	try
	    {
	    File logdir = MainOptions.logManager.logDirectoryChanged();
	    String prefix = new File(controller.nodeManager.logfilePrefix[0]).getName();
	    if (prefix.lastIndexOf('.')!=-1) prefix = prefix.substring(0, prefix.lastIndexOf('.'));
	    File f = new File(logdir, prefix+".USER."+garrovo.Utils.cleanupFilename(s));
	    UniqueFile ufile = garrovo.Utils.createUniqueFile(f.getAbsolutePath());
	    ufile.fos.close();
	    return ufile.filename;
	    }
	catch (Exception e) { return null; }
        }



    /**
     * Opens the map panel if needed. When parent is undefined, a top-level map named name is
     * added, or just selected if it already exists. When parent is given, the new map takes
     * parent's text as its name and is attached under the existing map found by name. If that map
     * is missing, nothing is added but true is returned; if it has no tree node, the result is
     * false.
     */
    public boolean mapadd(String name, Object parent) throws CLIScriptException
	{ checkState(); if (controller.mainFrame!=null)
	    {
	    if (controller.mainFrame.mapPanel==null) controller.mainFrame.setMapOpened(true);
	    String mapname = parent.equals(undefined) ? name : parent.toString();
	    if (controller.mainFrame.mapPanel.findMap(mapname)!=null) { controller.mainFrame.mapPanel.selectMap(mapname); return true; }
	    if (parent.equals(undefined)) controller.mainFrame.mapPanel.addMap(mapname);
	    else
		{
		MapInfo parentMap = controller.mainFrame.mapPanel.findMap(name);
		if (parentMap!=null)
		    {
		    if (parentMap.mapTreeNode==null) return false;
		    MapInfo newmap = controller.mainFrame.mapPanel.addMap(mapname);
		    parentMap.mapTreeNode.add(newmap.mapTreeNode);
		    controller.mainFrame.mapPanel.updateIntermapLinks();
		    }
		}
	    return true;
	    }
	else return false;	
	}



    /**
     * Both endpoints must already be on some map. The link type atm, trunk, ip or ethernet (any
     * case) picks the matching subclass, and anything else gives a plain MapLink. With only label1
     * given, it becomes the link label; with label2 given, label1 and label2 label the two ends
     * and label3 is the optional link label. Any exception returns false.
     */
    public boolean mapaddlink(String fromname, String toname, Object linkType, String label1, Object label2, Object label3)
	throws CLIScriptException
	{ checkState();
	if (controller.mainFrame!=null)
	    {
	    if (controller.mainFrame.mapPanel==null) controller.mainFrame.setMapOpened(true);
	    try
		{
		MapInfo fromMap = controller.mainFrame.mapPanel.findMapForNode(fromname);
		MapInfo toMap = controller.mainFrame.mapPanel.findMapForNode(toname);
		if (fromMap==null || toMap==null) return false;
		MapNode fromMapNode = controller.mainFrame.mapPanel.getNode(fromMap, fromname);
		MapNode toMapNode = controller.mainFrame.mapPanel.getNode(toMap, toname);
		MapLink newLink;
		if (!linkType.equals(undefined))
		    {
		    if (linkType.toString().equalsIgnoreCase("atm")) newLink = new MapLinkATM(fromMapNode, toMapNode);
		    else if (linkType.toString().equalsIgnoreCase("trunk")) newLink = new MapLinkTrunk(fromMapNode, toMapNode);
		    else if (linkType.toString().equalsIgnoreCase("ip")) newLink = new MapLinkSubnet(fromMapNode, toMapNode);
		    else if (linkType.toString().equalsIgnoreCase("ethernet")) newLink = new MapLinkEthernet(fromMapNode, toMapNode);
		    else newLink = new MapLink(fromMapNode, toMapNode); 
		    }
		else newLink = new MapLink(fromMapNode, toMapNode);
		String fromLabel = "", toLabel = "", linkLabel = "";
		if (label2.equals(undefined)) linkLabel = label1;
		else
		    {
		    fromLabel = label1;
		    toLabel = label2.toString();
		    if (!label3.equals(undefined)) linkLabel = label3.toString();
		    }
		newLink.fromLabel = fromLabel; newLink.toLabel = toLabel; newLink.setLinkLabel(linkLabel);
		// Endpoints on one map get an ordinary link, skipped when an equal link already exists.
		// Endpoints on different maps get a map-to-map link instead. Link groups on the current
		// map are then recomputed.
		if (fromMap==toMap)
		    {
		    if (!controller.mainFrame.mapPanel.linkExists(fromMap, newLink)) controller.mainFrame.mapPanel.addLink(fromMap, newLink);
		    }
		else controller.mainFrame.mapPanel.addMapToMapLink(fromMap, newLink.type, fromMapNode, fromLabel, toMapNode, toLabel, true);
		controller.mainFrame.mapPanel.mapInfo.discoverLinkGroups();
		controller.mainFrame.mapPanel.repaintDrawPanel();
		return true;
		}
	    catch (Exception e) { return false; }
	    }
	else return false;
	}



    /**
     * The node must be in the map panel's current book and not yet on the current map. A y of 0
     * uses addNodeToMap with no coordinates; any other y places the node at the given x and y.
     */
    public boolean mapaddnode(String nodename, int x, int y) throws CLIScriptException
	{ checkState();
	if (controller.mainFrame!=null)
	    {
	    if (controller.mainFrame.mapPanel==null) controller.mainFrame.setMapOpened(true);
	    try
		{
		NodeInfo nodeinfo = controller.mainFrame.mapPanel.currentBook.findNode(nodename);
		if (nodeinfo==null || controller.mainFrame.mapPanel.nodeExists(controller.mainFrame.mapPanel.mapInfo, nodeinfo)) return false;
		if (y==0) controller.mainFrame.mapPanel.addNodeToMap(controller.mainFrame.mapPanel.mapInfo, nodeinfo);
		else controller.mainFrame.mapPanel.addNode(nodeinfo.name, nodeinfo.nodeType, nodeinfo.nodeSubType, x, y);
		controller.mainFrame.mapPanel.repaintDrawPanel();
		return true;
		}
	    catch (Exception e) { return false; }
	    }
	else return false;
	}



    public boolean mapsave(String directoryname, String map, String formatname, String type1, String type2, String type3, String type4, String type5)
	    throws CLIScriptException
	{ checkState(); return mapsave(false, false, directoryname, map, formatname, type1, type2, type3, type4, type5); }



    /**
     * Passes all as true. In the shared mapsave the map argument is then read as the image format,
     * and formatname matters only for the web variant.
     */
    public boolean mapsaveall(String directoryname, String map, String formatname, String type1, String type2, String type3, String type4, String type5)
	    throws CLIScriptException
	{ checkState(); return mapsave(true, false, directoryname, map, formatname, type1, type2, type3, type4, type5); }



    /**
     * Passes all and web as true, so map is the image format and formatname becomes the web link
     * handed to saveAllMaps.
     */
    public boolean mapsaveweb(String directoryname, String map, String formatname, String type1, String type2, String type3, String type4, String type5)
	    throws CLIScriptException
	{ checkState(); return mapsave(true, true, directoryname, map, formatname, type1, type2, type3, type4, type5); }



    /**
     * With one argument, selects a map in the current book. With two, name is a book to select
     * first and mapName is the map in it; a failed book selection gives false.
     */
    public boolean mapselect(String name, Object mapName) throws CLIScriptException
	{ checkState();
	if (controller.mainFrame!=null)
	    {
	    if (controller.mainFrame.mapPanel==null) controller.mainFrame.setMapOpened(true);
	    if (mapName.equals(undefined)) return controller.mainFrame.mapPanel.selectMap(name);
	    if (controller.mainFrame.mapPanel.selectBook(name))
		return controller.mainFrame.mapPanel.selectMap(mapName.toString());
	    }
	return false;
	}



    public boolean mapselectbook(String bookname) throws CLIScriptException
	{ checkState();
	if (controller.mainFrame!=null)
	    {
	    if (controller.mainFrame.mapPanel==null) controller.mainFrame.setMapOpened(true);
	    return controller.mainFrame.mapPanel.selectBook(bookname);
	    }
	else return false;
	}



    /**
     * Starts a new controller log file, labelled with s when one is given and with a null label
     * otherwise.
     */
    public void newlogfile(Object s) throws CLIScriptException
	{ checkState();
	String label = null;
	if (!s.equals(undefined)) label = s.toString();
	controller.setupLogFile(false, label);
	}



    /**
     * An increment of 0 becomes 1, so next_counter_value("n", 0) adds 1. The counter itself is
     * kept and advanced by options.
     */
    public int next_counter_value(String varname, int increment) throws CLIScriptException
	{ checkState(); if (increment==0) increment = 1; return options.incrementCounter(varname, increment); }



    /**
     * Shows a message with a single acknowledgement, using the same non-modal wait as confirm, and
     * does nothing outside GUI mode.
     */
    public void okwindow(String message) throws CLIScriptException
	{ checkState();
        if (!FrameManager.guiMode) return;
        controller.controllerManager.selectTabFor(controller);
        ConfirmDialog cd = new ConfirmDialog(controller.parentFrame, message,
            "CLI Script: "+controller.controllerTabName, false, false, 2);
        cd.setModal(false); cd.show();
        while (cd.isShowing() && !controller.stopping && !controller.scriptCanceled) try {Thread.sleep(100);} catch (InterruptedException e) {}
        cd.dispose();
        }


    /**
     * A positive count schedules a TimerTask that clears scriptPaused after that many seconds,
     * replacing any earlier pending task. A count of 0 or less pauses until something else clears
     * the flag. Either way this thread waits in 100 ms steps until the pause is cleared, stopped
     * or cancelled. It checks node interruptions after every eleven steps, so a 3-second pause
     * gives about 30 sleeps and two checks.
     */
    public void pause(int seconds) throws CLIScriptException
        {
	checkState();
	if (seconds>0)
            {
	    controller.scriptPaused = true;
	    controller.scriptStatusLabel = "Paused for "+seconds+" sec";
            if (controller.mainFrame!=null) controller.mainFrame.updateScriptControls();
            // On the first pause there is no task yet; the resulting NullPointerException is
            // swallowed so scheduling can go ahead.
            try {controller.scriptPauseTimerTask.cancel();} catch (NullPointerException e) {}
	    // One Timer per controller is created on first use and reused afterwards.
	    if (controller.scriptPauseTimer==null) controller.scriptPauseTimer = new Timer();
	    controller.scriptPauseTimer.schedule(controller.scriptPauseTimerTask = new TimerTask()
                {
                public void run() { controller.scriptPaused = false; controller.scriptStatusLabel = "";
                if (controller.mainFrame!=null)
		    {
		    controller.mainFrame.updateScriptControls();
		    controller.mainFrame.updateTabStatus(controller);
		    }
		}
		}, seconds*1000);
            }
	else
            {
	    controller.scriptPaused = true;
	    controller.scriptStatusLabel = "Paused";
            if (controller.mainFrame!=null) controller.mainFrame.updateScriptControls();
	    }
	int interruptionTimer = 0;

	// Command prompting is switched off for the pause and restored to its earlier state
	// afterwards.
	boolean wasPromptingForCommand = controller.cli.isPrompting();
	controller.setPromptingForCommand(false);

	while (controller.scriptPaused && !controller.stopping && !controller.scriptCanceled)
	    {
	    try
		{
		Thread.sleep(100);
		interruptionTimer+=100;
		if (interruptionTimer>1000)
		    {
		    controller.checkForNodeInterruptions(false);
		    interruptionTimer=0;
		    }
		}
	    catch (InterruptedException e) {}
	    }
	controller.setPromptingForCommand(wasPromptingForCommand);

	if (controller.mainFrame!=null) controller.mainFrame.updateTabStatus(controller);
	}



     /**
      * Takes the same argument shapes as fetchnodedata. An undefined or Boolean name removes the
      * whole dataset-wide table, and an undefined or Boolean key removes the per-node table for
      * name. Otherwise the single key is removed from that table. A Boolean in either slot sets
      * temp.
      */
     public void removenodedata(String datasetname, Object name, Object key, boolean temp) throws CLIScriptException
	{ checkState();
	if (name.equals(undefined) || (name instanceof Boolean))
	    {
	    if (name instanceof Boolean) temp = ((Boolean)name).booleanValue();
	    try {if (temp) removeTempAuditHashtable(datasetname, null); else removeAuditHashtable(datasetname, null);}
	    catch (Exception e) {}
	    }
	else if (key.equals(undefined) || (key instanceof Boolean))
	    {
	    if (key instanceof Boolean) temp = ((Boolean)key).booleanValue();
	    try {if (temp) removeTempAuditHashtable(datasetname, name.toString()); else removeAuditHashtable(datasetname, name.toString());}
	    catch (Exception e) {}
	    }
	else 
	    {
	    if (temp) getTempAuditHashtable(datasetname, name.toString()).remove(key);
	    else getAuditHashtable(datasetname, name.toString()).remove(key);
	    }
	}



    /**
     * Records varname and value against the list of currently selected nodes through the
     * controller's bjm.
     */
    public void returnvalue(String varname, String value) throws CLIScriptException
	{ checkState(); controller.bjm.addReturnValue(controller.nodeManager.getSelectedNodeList(), varname, value); }



    /**
     * Copies a node's first log file, or the controller's own log after flushing the terminal's
     * log files, to filename. IOExceptions are swallowed, so the script gets no sign that the copy
     * failed.
     */
    public void savelogfile(String filename, Object nodename) throws CLIScriptException
	{ checkState();
	try
	    {
	    if (!nodename.equals(undefined))
		{
		Node node = controller.nodeManager.findNode(nodename.toString());
		if (node.logfilename[0]!=null) garrovo.Utils.copyFile(new File(node.logfilename[0]), new File(filename));
		}
	    else
		{
	 	if (controller.logfilename[0]!=null)
		    {
		    controller.term.flushLogFiles();
		    garrovo.Utils.copyFile(new File(controller.logfilename[0]), new File(filename));
		    }
		}
	    }
	catch (IOException e) {}
	}


    // Sends an email through the given SMTP server, with optional file attachments
    public boolean sendemail(String hostname, String from, String to, String subject, String text, Object attachment)
	throws CLIScriptException
	{
	
	checkState();
         
	// Only the SMTP host is set in the session properties, so other mail settings keep the library
	// defaults.
	Properties props = new Properties();
	props.put("mail.smtp.host", hostname);
	Session session = Session.getInstance(props, null);
	try
	    {
		Message mesg = new MimeMessage(session);
		
		mesg.setFrom(new InternetAddress(from));
		InternetAddress[] addr = new InternetAddress[] { new InternetAddress(to) };
		mesg.setRecipients(Message.RecipientType.TO, addr);
	    mesg.setSubject(subject);
	    
	    //Create the text body part.
	    MimeBodyPart mime = new MimeBodyPart();
	    mime.setText(text);
	    
	    //Create a multi-part to combine the parts
	    Multipart multip=new MimeMultipart();
	    multip.addBodyPart(mime);
	    // The attachment may be absent, a single path, or a script array of paths. Each file
	    // becomes its own body part named after the file.
	    if (attachment == undefined || attachment == null) {}
	    else if (!(attachment instanceof NativeArray))
		{
		MimeBodyPart mime1 = new MimeBodyPart();
		FileDataSource filedatasource = new FileDataSource(attachment.toString());
		mime1.setDataHandler(new DataHandler(filedatasource));
		mime1.setFileName(filedatasource.getName());
		multip.addBodyPart(mime1);
		}
	    else
		{ // it is a list of paths
		NativeArray attachments = (NativeArray)attachment;
		for (int i=0; i<attachments.getLength(); i++)
		    {
		    MimeBodyPart mime1 = new MimeBodyPart();
		    FileDataSource filedatasource = new FileDataSource(attachments.get(i, this).toString());
		    mime1.setDataHandler(new DataHandler(filedatasource));
		    mime1.setFileName(filedatasource.getName());
		    multip.addBodyPart(mime1);
		    }
		}
	    mesg.setContent(multip);
	    mesg.setSentDate(new Date());
	    
	   
	    Transport.send(mesg);
	    return true;
	    }
	catch (MessagingException e) { return false; }
	}

    
    /**
     * Sends the stored password of the named node through send. Returns false when the node is
     * unknown or has no password.
     */
    public boolean sendpassword(String nodename) throws CLIScriptException
	{ checkState();
	NodeInfo ni = options.findNode(nodename);
	if (ni!=null)
	    {
	    if (ni.password!=null) {send(ni.password); return true;} else return false; }
	    return false;
	}



    /**
     * Delegates to BCEncryptFile with the public key and options; any exception it raises gives
     * false.
     */
    public boolean encryptFile(String fileName, String pubKey, boolean armor, boolean withIntegrityCheck) 
	    throws CLIScriptException, IOException, NoSuchProviderException
	{
	checkState();
	try { return BCEncryptFile.encryptFile(fileName, pubKey, armor, withIntegrityCheck);
	} catch (Exception e) { return false; }
	}



    /**
     * The output is the 8 random salt bytes followed by the ciphertext. filedecrypt reads the salt
     * back from that prefix, and both sides must use the same algorithm and an iteration count of
     * 20. The input is read whole into a buffer sized by the file length cast to int. Any
     * exception is printed and gives false.
     */
    public boolean fileencrypt(String passphrase /*CHANGE TO BYTE[] or other non-string when possible*/,
	String sinputFile, String soutputFile) throws CLIScriptException
        {
	checkState();
	try
	    {
	    File inputFile = new File(sinputFile);
	    File outputFile = new File(soutputFile);

	    String algorithm = "PBEwithMD5andDES";
	    byte[] salt = new byte[8];
	    int iterations = 20;

	    //Generate DES key
	    KeySpec ks = new PBEKeySpec(passphrase.toCharArray());
	    SecretKeyFactory  skf = SecretKeyFactory.getInstance(algorithm);
	    SecretKey key = skf.generateSecret(ks);

	    //Read data.
	    FileInputStream in = new FileInputStream(inputFile);
	    // The buffer is sized from the file length, so the whole input is read into memory at
	    // once.
	    int length = (int)inputFile.length();
	    byte[] input = new byte[length];
	    in.read(input);
	    in.close();

	    //Generate a random salt value; it is stored in the first eight bytes of the output.
	    new SecureRandom().nextBytes(salt);

	    AlgorithmParameterSpec aps = new PBEParameterSpec(salt, iterations);
	    Cipher cipher = Cipher.getInstance(algorithm);
	    int mode = Cipher.ENCRYPT_MODE;

	    cipher.init(mode, key, aps);
	    byte[] output = cipher.doFinal(input);
	    OutputStream out;

	    out = new FileOutputStream(outputFile);
	    out.write(salt);
	    out.write(output);
	    out.close();
	    }
	catch(Exception e)
	    {
	    System.err.println(e);
	    if (e.getMessage()!=null) e.printStackTrace();
	    return false;
            }
        return true;
        }



    /**
     * Expects the layout fileencrypt writes: the salt in the first 8 bytes and the ciphertext
     * after it, hence the length-8 buffer. A file shorter than 8 bytes makes that size negative,
     * and the resulting exception is caught and returns false.
     */
    public boolean filedecrypt(String passphrase /*CHANGE TO BYTE[] or other non-string when possible*/,
            String sinputFile, String soutputFile) throws CLIScriptException
        {
	checkState();
	try
	    {
	    File inputFile = new File(sinputFile);
	    File outputFile = new File(soutputFile);
            String algorithm = "PBEwithMD5andDES";

            byte[] salt = new byte[8];
            int iterations = 20;
            KeySpec ks;
            ks = new PBEKeySpec(passphrase.toCharArray());
            SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
            SecretKey key = skf.generateSecret(ks);

            //Read data; the salt is stored in the first eight bytes.
            FileInputStream in = new FileInputStream(inputFile);
            int length = (int)inputFile.length();
            in.read(salt);
            byte[] input = new byte[length-8];
            in.read(input);
            in.close();

            AlgorithmParameterSpec aps = new PBEParameterSpec(salt, iterations);
            Cipher cipher = Cipher.getInstance(algorithm);
            int mode = Cipher.DECRYPT_MODE;

            cipher.init(mode, key, aps);
            byte[] output = cipher.doFinal(input);
            OutputStream out;
            
            out = new FileOutputStream(outputFile);
            out.write(output);
            out.close();
            }
	catch(Exception e)
	    {
	    System.err.println(e);
	    if (e.getMessage()!=null) e.printStackTrace();
	    return false;
            }
	return true;
        }


    public void setecho(boolean enabled) throws CLIScriptException
	{ checkState(); controller.term.setEcho(enabled); }



    public void settargettitle(String title) throws CLIScriptException
	{ checkState(); controller.bjm.setTargetTitle(title); }



    /**
     * Passes the flag to the command line's setScriptUserInputAllowed.
     */
    public void setuserinputallowed(boolean allowed) throws CLIScriptException
	{ checkState(); controller.cli.setScriptUserInputAllowed(allowed); }



    /**
     * Shows the queued prompts only when there are any, and refuses outside GUI mode. The dialog
     * runs non-modal while this thread polls every 100 ms. Once it closes, a user cancel ends the
     * script; otherwise the model is updated from the GUI and the values are copied into script
     * variables. In PROMPTSONLY mode the script stops here even when no prompts were queued.
     */
    public void showpromptwindow(String promptTitle, boolean hideSaveCheckBox) throws CLIScriptException
	{ checkState();
        if (controller.batchDialog==null) return;
        if (controller.batchDialog.getNumberOfPrompts() > 0)
	    {
            if (!FrameManager.guiMode) throw new CLIScriptException("User prompts are not allowed in this environment.");
	    controller.controllerManager.selectTabFor(controller);
	    if (!promptTitle.equals("undefined")) controller.batchDialog.setTitle(promptTitle);
            if (hideSaveCheckBox) controller.batchDialog.setSaveCheckBoxVisibility(false); else controller.batchDialog.setSaveCheckBoxVisibility(true);
	    controller.batchDialog.setModal(false);
	    controller.batchDialog.noMoreFields();
	    controller.batchDialog.show();
	    while (controller.batchDialog.isShowing() && !controller.stopping && !controller.scriptCanceled)
		try {Thread.sleep(100);} catch (InterruptedException e) {}
	    controller.batchDialog.dispose();
            if (!controller.runningFromBatchTargets) controller.cli.grabFocus();
	    // A cancel sets ended and a cancel message, then throws, so the entered values are never
	    // read back.
	    if (controller.bjm.canceled) { cliscript2.ended = true; cliscript2.failMessage = "CLI*script cancelled by user."; throw new CLIScriptException(null); }
	    controller.batchDialog.updateModelFromGUI();
	    getVariablesFromPromptWindow();
            if (!controller.runningFromBatchTargets) controller.cli.grabFocus();
	    }
	if (cliscript2.promptMode==CLIScript2.PROMPTSONLY) throw new CLIScriptException(null);
	}



    /**
     * A normal value is stored under key in the per-node table for name. When value is undefined
     * or a Boolean, the call is the short form: key becomes the value stored under name in the
     * dataset-wide table, and a Boolean sets temp. Example: storenodedata(ds, "k", "v") stores k
     * -> v dataset-wide.
     */
    public void storenodedata(String datasetname, String name, String key, Object value, boolean temp) throws CLIScriptException
        { checkState();
	if (!value.equals(undefined) && !(value instanceof Boolean))
	    if (temp) getTempAuditHashtable(datasetname, name).put(key, value);
	    else getAuditHashtable(datasetname, name).put(key, value);
	else
	    {
	    if (value instanceof Boolean) temp = ((Boolean)value).booleanValue();
	    if (temp) { AuditHashtable audit = getTempAuditHashtable(datasetname, null); audit.put(name, key); }
	    else { AuditHashtable audit = getAuditHashtable(datasetname, null); audit.put(name, key); }
	    }
        }



    /**
     * Opens the trace log on first use, named from the script file name without its extension and
     * appended to. If opening fails, traceWriter stays null and file output is skipped. Each line
     * holds a timestamp, an optional debugger file:line, the node context such as "(r1)", "(3
     * nodes)" or "(No nodes)", and then the text.
     */
    public void trace(String text) throws CLIScriptException
        {
	checkState();
	try
	    {
	    if (traceWriter==null)
		try
		    {
		    String label = new File(cliscript2.filename).getName();
		    if (label.lastIndexOf('.')!=-1) label = label.substring(0, label.lastIndexOf('.'));
		    File traceLogFile = new File(LogManager.makeLogFile(controller, label, "TRACE", ".log"));
		    traceWriter = new PrintWriter(new FileWriter(traceLogFile, true));
		    }
		catch (IOException e) {}
	    StringBuffer buf = new StringBuffer();
	    buf.append(new SimpleDateFormat("MMM dd/yy HH:mm:ss ").format(new Date()));
	    if (cliscript2.debugFrame!=null)
		{
		File f = cliscript2.debugFrame.getCurrentScriptFile();
		if (f!=null) buf.append(f.getName());
		int linenumber = cliscript2.debugFrame.getCurrentLineNumber();
		if (linenumber!=-1) buf.append(":"+linenumber);
		buf.append(" ");
		}
	    if (cliscript2.proxyNode==null)
		{
		String[] list = controller.nodeManager.getSelectedNodeList();
		if (list.length==0) buf.append("(No nodes)");
		else if (list.length==1) buf.append("("+list[0]+")");
		else buf.append("("+list.length+" nodes)");
		}
	    else buf.append("("+cliscript2.proxyNode.name+" proxy)");
	    buf.append("  "+text);
	    // The line goes to the debug console whenever one exists, and to the file only when
	    // tracetofile is set.
	    if (cliscript2.debugFrame!=null) cliscript2.debugFrame.appendToConsole(buf.toString());
	    if (!defaulttracetofilechecked) { defaulttracetofilechecked = true; tracetofile = options.getPreferences().getBoolean("logtraceoutput", false); }
	    if (tracetofile && traceWriter!=null) { traceWriter.println(buf.toString()); traceWriter.flush(); } 
	    }
	catch (NullPointerException e)
	    {
	    if (controller.nodeManager.consoleHandler!=null)
		{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		controller.nodeManager.consoleHandler.addText(sw.toString());
		}
	    }
	}



    public void settracetologfile(boolean enable)
	{ tracetofile = enable; }



    /**
     * Only hands the name to the script target chooser, when one exists; no zip is written here,
     * and undefined becomes null. controller.mainFrame must be non-null here.
     */
    public void ziptargetlogfiles(Object zipfilename) throws CLIScriptException
	{ checkState();
	String filename = null;
	if (zipfilename!=undefined) filename = zipfilename.toString();
	if (controller.mainFrame.scriptTargetChooser!=null) controller.mainFrame.scriptTargetChooser.setZipTargetLogFilename(filename);
	}



    /**
     * Accepts one path or an array, and appends .zip when the name lacks it in any case, so "logs"
     * becomes logs.zip. Directories are added recursively. Returns true only if at least one file
     * was stored; a write error prints its message and returns false.
     */
    public boolean zip(Object infilenames, String outfilename) throws CLIScriptException
	{ checkState();
	Vector filenames = new Vector();
	if (infilenames instanceof NativeArray)
	    {
	    NativeArray a = (NativeArray)infilenames;
	    for (int i=0; i<a.getLength(); i++) filenames.add(a.get(i, this).toString());
	    }
	else filenames.add(infilenames.toString());
	if (!outfilename.toLowerCase().endsWith(".zip")) outfilename += ".zip";
	File outfile = new File(outfilename);
	int successCount = 0;
	try
	    {
	    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(outfile));
	    for (int i=0; i<filenames.size(); i++) successCount += private_addZipEntry(zip, new File((String)filenames.get(i)), null);
	    zip.close();
	    controller.term.println(successCount+" files stored in ZIP file: "+outfile.getAbsolutePath());
	    }
	catch (Exception e) { controller.term.printlnerror(e.getMessage()); controller.term.printlnerror("Failed to write zip file."); return false; }
	return successCount>0;
	}



    /**
     * Returns the number of regular files written. Entry names are the path below the top item
     * joined with File.separator, so directory d holding a.txt gives entry d/a.txt on Unix-like
     * systems. A missing file prints an error and counts 0.
     */
    private int private_addZipEntry(ZipOutputStream zip, File f, String path) throws IOException
	{
	if (f.exists())
	    {
	    if (!f.isDirectory())
		{
		byte[] buf = new byte[4096]; int len;
		zip.putNextEntry(new ZipEntry(path==null ? f.getName() : path+File.separator+f.getName()));
		FileInputStream fin = new FileInputStream(f); while ((len=fin.read(buf))!=-1) zip.write(buf, 0, len); fin.close();
		zip.closeEntry();
		return 1;
		}
	    else
		{
		int successCount = 0;
		File[] dirfiles = f.listFiles();
		for (int i=0; i<dirfiles.length; i++) successCount += private_addZipEntry(zip, dirfiles[i], path==null?f.getName():path+File.separator+f.getName());
		return successCount;
		}
	    }
	else { controller.term.printlnerror("File does not exist:"); controller.term.printlnerror(f.toString()); return 0; }
	}



    /**
     * Returns the table for dataset and node from cliscript2.auditDatasets, matched by
     * AuditHashtable equality, and adds an empty one if none is there. If that table is not yet
     * loaded, it tries to read the saved object from the data folder and swaps the loaded one into
     * the list. A missing or unreadable file leaves the empty, unloaded table in use, and the read
     * is tried again on the next call.
     */
    private AuditHashtable getAuditHashtable(String dataset, String nodename)
	{ AuditHashtable audit = new AuditHashtable(dataset, nodename);
	if (cliscript2.auditDatasets==null)
	    {
	    cliscript2.auditDatasets = new Vector();
	    cliscript2.auditDatasets.add(audit);
	    }
	else if (cliscript2.auditDatasets.contains(audit)) audit = (AuditHashtable)cliscript2.auditDatasets.get(cliscript2.auditDatasets.indexOf(audit));
	else cliscript2.auditDatasets.add(audit);
	if (!audit.loaded)
	    try
		{
		String datafolder = MainOptions.getDataFolder().getAbsolutePath();
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(AuditHashtable.getAuditFile(datafolder, dataset, nodename)));
		AuditHashtable newaudit = (AuditHashtable)in.readObject();
		in.close();
		newaudit.loaded = true;
		cliscript2.auditDatasets.remove(audit);
		cliscript2.auditDatasets.add(newaudit);
		audit = newaudit;
		}
	    catch (Exception e) {}
	return audit;
	}



    /**
     * Same lookup on the static CLIScript2.tempAuditDatasets, which is shared by every context
     * that uses it and has no file behind it.
     */
    private AuditHashtable getTempAuditHashtable(String dataset, String nodename)
	{ AuditHashtable audit = new AuditHashtable(dataset, nodename);
	if (CLIScript2.tempAuditDatasets==null) { CLIScript2.tempAuditDatasets = new Vector(); CLIScript2.tempAuditDatasets.add(audit); }
	else if (CLIScript2.tempAuditDatasets.contains(audit)) audit = (AuditHashtable)CLIScript2.tempAuditDatasets.get(CLIScript2.tempAuditDatasets.indexOf(audit));
	else CLIScript2.tempAuditDatasets.add(audit);
	return audit;
 	}



    /**
     * Shared by mapsave, mapsaveall and mapsaveweb. For one map, map names the map to select and
     * formatname gives the image format. For all maps, map holds the format and formatname is the
     * web link when web is set. The format must be png or jpg in any case, the directory must
     * exist, and at least one link type must be chosen.
     */
    private boolean mapsave(boolean all, boolean web, String directoryname, String map, String formatname, String type1, String type2, String type3, String type4, String type5) throws CLIScriptException
	{
	if (controller.mainFrame!=null)
	    {
	    File directory = new File(directoryname);
	    String mapname = !all ? map : null;
	    String format = !all ? formatname : map;
	    String weblink = web ? formatname : null;
	    MapPanel mp = controller.mainFrame.mapPanel; if (mp==null) { controller.mainFrame.setMapOpened(true); mp = controller.mainFrame.mapPanel; }
	    if (directory.exists() && directory.isDirectory())
		{
		if (mapname!=null && !mp.selectMap(mapname))
		    throw new CLIScriptException("Map \""+mapname+"\" not found");
		if (format.equalsIgnoreCase("png") || format.equalsIgnoreCase("jpg"))
		    { /* OK */ }
		else throw new CLIScriptException("Unrecognized format for mapsave()");
		boolean linktypechanged = false;
		Vector vtypes = new Vector();
		if (!type1.equals(undefined)) vtypes.add(type1);
                if (!type1.equals(undefined)) vtypes.add(type2);
                if (!type1.equals(undefined)) vtypes.add(type3);
                if (!type1.equals(undefined)) vtypes.add(type4);
                if (!type1.equals(undefined)) vtypes.add(type5);
		String[] types = (String[])vtypes.toArray(new String[0]); 
		// The first recognised type clears the panel's current type selection and later ones add
		// to it, so "ip" then "atm" selects just those two; "all" selects every type.
		for (int i=0; i<types.length; i++)
		    {
		    if (types[i].equalsIgnoreCase("atm") || types[i].toString().equalsIgnoreCase("all")) { if (!linktypechanged) mp.clearMapTypes(); mp.setMapTypeSelected(4, true); linktypechanged = true; }
		    if (types[i].equalsIgnoreCase("ip") || types[i].toString().equalsIgnoreCase("all")) { if (!linktypechanged) mp.clearMapTypes(); mp.setMapTypeSelected(1, true); linktypechanged = true; }
		    if (types[i].equalsIgnoreCase("ethernet") || types[i].toString().equalsIgnoreCase("all")) { if (!linktypechanged) mp.clearMapTypes(); mp.setMapTypeSelected(2, true); linktypechanged = true; }
		    if (types[i].equalsIgnoreCase("user") || types[i].toString().equalsIgnoreCase("all")) { if (!linktypechanged) mp.clearMapTypes(); mp.setMapTypeSelected(0, true); linktypechanged = true; }
		    if (types[i].equalsIgnoreCase("trunk") || types[i].toString().equalsIgnoreCase("all")) { if (!linktypechanged) mp.clearMapTypes(); mp.setMapTypeSelected(3, true); linktypechanged = true; }
		    }
		if (!linktypechanged) throw new CLIScriptException("No valid link types specified for mapsave()");
		String maptype = "";
		// Turns the panel's resulting mapType into the name passed to the save call; a value
		// outside 0 to 5 leaves it empty.
		switch (mp.mapType)
		    {
		    case 0: maptype = "other"; break;
		    case 1: maptype = "ip"; break;
		    case 2: maptype = "ethernet"; break;
		    case 3: maptype = "trunk"; break;
		    case 4: maptype = "atm"; break;
		    case 5: maptype = "multi"; break;
		    }
		// A single-map save reports an exception as false, while exceptions from saveAllMaps
		// propagate to the script.
		if (!all)
		    {
		    try
			{
			mp.saveMap(null, directory.getAbsolutePath(), maptype, format, web, null);
			return true;
			}
		    catch (Exception e) { return false; }
		    }
		else
		    {
		    mp.saveAllMaps(directory.getAbsolutePath(), maptype, format, web, mp.mapType, weblink);
		    return true;
		    }
		}
	    else throw new CLIScriptException("Invalid directory for mapsave()");
	    }
	else return false;
	}



    /**
     * Does nothing unless an equal table is in the cached list; in that case it deletes the
     * table's file in the data folder and drops it from the list. A table never fetched through
     * getAuditHashtable in this run therefore keeps its file.
     */
    private void removeAuditHashtable(String dataset, String nodename) throws SecurityException
	{ if (cliscript2.auditDatasets==null) return;
	AuditHashtable audit = new AuditHashtable(dataset, nodename);
	if (!cliscript2.auditDatasets.contains(audit)) return;
	String datafolder = MainOptions.getDataFolder().getAbsolutePath();
	File auditfile = AuditHashtable.getAuditFile(datafolder, dataset, nodename);
	auditfile.delete();
	cliscript2.auditDatasets.remove(audit);
	}



    /**
     * Temp tables exist only in memory, so removing one from the static list is all that is
     * needed.
     */
    private void removeTempAuditHashtable(String dataset, String nodename) throws SecurityException
	{ if (CLIScript2.tempAuditDatasets==null) return;
	AuditHashtable audit = new AuditHashtable(dataset, nodename);
	if (!CLIScript2.tempAuditDatasets.contains(audit)) return;
	CLIScript2.tempAuditDatasets.remove(audit);
	}



    /**
     * Works on Windows only. It launches wscript.exe with the file and up to nine defined
     * arguments, with the script's folder as the working directory. It returns true once the
     * process starts, without waiting for it to finish; on other systems it prints a message and
     * returns false.
     */
    public boolean runvbscript(String filename, Object argument1, Object argument2, Object argument3, Object argument4, Object argument5,
	Object argument6, Object argument7, Object argument8, Object argument9) throws CLIScriptException
	{ checkState();
	if (System.getProperty("os.name").toLowerCase().indexOf("windows")!=-1)
	    {
	    try
		{
		Vector cmd = new Vector();
		cmd.add("wscript.exe"); cmd.add(filename);
		if (argument1!=undefined) cmd.add(""+argument1);
		if (argument2!=undefined) cmd.add(""+argument2);
		if (argument3!=undefined) cmd.add(""+argument3);
		if (argument4!=undefined) cmd.add(""+argument4);
		if (argument5!=undefined) cmd.add(""+argument5);
		if (argument6!=undefined) cmd.add(""+argument6);
		if (argument7!=undefined) cmd.add(""+argument7);
		if (argument8!=undefined) cmd.add(""+argument8);
		if (argument9!=undefined) cmd.add(""+argument9);
		Runtime.getRuntime().exec((String[])cmd.toArray(new String[0]), null, new File(cliscript2.filename).getParentFile());
		return true;
		}
	    catch (Exception e) { controller.term.println(e.getMessage()); return false; }
	    }
	else { controller.term.println("The vbscript() function is only available on Windows platforms."); return false; }
	}



    /**
     * Iterates over a clone because removelogger deletes entries from loggers, and removing while
     * iterating the live map would throw ConcurrentModificationException. When helper is null,
     * removelogger returns at once and the entries stay.
     */
    public void cleanup() throws CLIScriptException
	{
	HashMap cloned_loggers = (HashMap)loggers.clone();
	Iterator<ScriptableObject> i = cloned_loggers.keySet().iterator();
	while (i.hasNext())
	    {
	    ScriptableObject logger = i.next();
	    removelogger(logger);
	    }
	}



    public NativeArray getselectednodes() throws CLIScriptException
	{ checkState(); String[] list = controller.nodeManager.getSelectedNodeList(); return new NativeArray(list); }



    /**
     * Wraps a script file object in a ResponseLogger, records it in loggers, and registers it as a
     * listener on the connection helper. An object that is not a CLIScriptFileObject is silently
     * ignored.
     */
    public void addlogger(ScriptableObject logFile) throws CLIScriptException
	{ if (helper==null) throw new CLIScriptException("addlogger(...) is only valid when connected to a device.");
	try
	    {
	    ResponseLogger logger = new ResponseLogger((CLIScriptFileObject)logFile);
	    loggers.put(logFile, logger);
	    helper.addConnectionListener(logger);
	    }
	catch (ClassCastException e) {}
	}



    /**
     * Flushes the file, then drops and detaches its logger. Any exception, including one from an
     * object that was never registered, is swallowed, and the file is not closed here.
     */
    public void removelogger(ScriptableObject logFile) throws CLIScriptException
	{ if (helper==null) return;
	try
	    {
	    ((CLIScriptFileObject)logFile).jsFunction_flush();
	    ResponseLogger logger = loggers.get(logFile);
	    loggers.remove(logFile);
	    helper.removeConnectionListener(logger);
	    }
	catch (Exception e) {}
	}



    /**
     * OutputStream adapter that turns each write into a string write on the script file object;
     * the constructor opens the file if it is not already open.
     */
    private class ResponseLogger extends OutputStream
	{
	private CLIScriptFileObject file = null;

	public ResponseLogger(CLIScriptFileObject file)
	    {
	    this.file = file;
	    if (!file.jsFunction_isOpened()) file.jsFunction_open();
	    }

	/**
	 * A single byte becomes one char by widening, so values 128 to 255 map straight to those code
	 * points instead of being decoded.
	 */
	public void write (int b) throws IOException
	    { file.jsFunction_write(new String(new char[] { (char)b })); }

	/**
	 * Array writes decode the bytes with the platform default charset.
	 */
	public synchronized void write (byte[] b)
	    { file.jsFunction_write(new String(b)); }

	public synchronized void write (byte[] b, int off, int len)
	    { file.jsFunction_write(new String(b, off, len)); }
	}

}
