/*
 * Declares the methods that a script host implements and exposes to Rhino scripts. Every method
 * declares CLIScriptException, so one checked type carries failures back to the caller. removenode
 * and encryptFile also declare address-book, I/O or security-provider exceptions. Array results
 * are Rhino NativeArray values, with the one exception of getoptionkeys, which returns a Java
 * String array. Many parameters are typed Object rather than String, boolean or int, so they
 * accept any script value and leave its conversion to the implementation.
 */
package garrovo.cliscript2;

import garrovo.AddressBookInvalidException;
import garrovo.AddressBookMultinodeException;
import garrovo.BadAddressbookPasswordException;

import java.io.IOException;
import java.security.NoSuchProviderException;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * Every member is an abstract public method, with no constants or default methods, so an
 * implementation must supply each one.
 */
public interface ScriptInterface
{

	public void addaddressbookprompt(String filename, String prompt)
			throws CLIScriptException;

	/**
	 * The target variable is an Object while the three values are Strings, and defaultValue and
	 * prompt sit between checkedValue and uncheckedValue, so callers must keep that exact order.
	 */
	public void addcheckboxprompt(Object variable, String checkedValue,
			String defaultValue, String prompt, String uncheckedValue,
			String ignoredArgument) throws CLIScriptException;

	/**
	 * Takes prompt before filename, the reverse of addaddressbookprompt above, which takes
	 * filename first.
	 */
	public void addfileprompt(String prompt, String filename)
			throws CLIScriptException;

	/**
	 * The range is passed as two ints in min-then-max order after the prompt text.
	 */
	public void addnumberprompt(Object variable, String prompt, int minValue,
			int maxValue) throws CLIScriptException;

	public void addselectprompt(Object variable, String prompt,
			Object optionalDefaultValue) throws CLIScriptException;

	public void addtextprompt(Object variableName, String defaultValue,
			boolean isMultiline, String prompt, boolean ignoredArgument)
			throws CLIScriptException;

	/**
	 * Has the same parameter shape as addtextprompt: variable, default text, a boolean, prompt
	 * text, then a second boolean.
	 */
	public void addpasswordprompt(Object variableName, String defaultValue,
			boolean macStyle, String prompt, boolean encryptOnWrite)
			throws CLIScriptException;

	public void addtopdescription(String description) throws CLIScriptException;

	public void addbottomdescription(String description)
			throws CLIScriptException;

	public void clearpromptwindow() throws CLIScriptException;

	public void setaddressbook(String addressbook) throws CLIScriptException;

	public String getdefaultaddressbookname() throws CLIScriptException;

	/**
	 * Script-side properties arrive as a ScriptableObject, ahead of eight fixed String fields and
	 * the showonmap flag.
	 */
	public void addnode(ScriptableObject props, String nodename, String ipaddress, 
						String loginprofile, String model, String modeltype, 
						String location, boolean showonmap, String iconName) throws CLIScriptException;

	/**
	 * Besides CLIScriptException, callers must catch or declare AddressBookMultinodeException,
	 * IOException, AddressBookInvalidException and BadAddressbookPasswordException.
	 */
	public void removenode(String nodeName, String bookname) throws AddressBookMultinodeException, IOException, AddressBookInvalidException, BadAddressbookPasswordException, CLIScriptException;

	public void addproxy(String name, String address, String filename) throws CLIScriptException;

	public void removeproxy(String name, String address) throws CLIScriptException;

	/**
	 * After the name there are twenty fixed Object slots, arg0 to arg19, so one call can pass at
	 * most twenty values.
	 */
	public void cmd(String name, Object arg0, Object arg1, Object arg2,
			Object arg3, Object arg4, Object arg5, Object arg6, Object arg7,
			Object arg8, Object arg9, Object arg10, Object arg11, Object arg12,
			Object arg13, Object arg14, Object arg15, Object arg16,
			Object arg17, Object arg18, Object arg19) throws CLIScriptException;

	/**
	 * The echo, delay and error-detection options are untyped Objects, while the default error
	 * flags are a plain int.
	 */
	public boolean terminalcmd(String text, Object oRequireEcho,
			Object oDelay, Object oDetectErrors, int defaultErrorFlags) throws CLIScriptException;

	public boolean confirm(String name, String value, String onFalse) throws CLIScriptException;

	public NativeArray connect(Object prompt, Object send, Object oAllowForceCRs,
            Object flags1, Object flags2) throws CLIScriptException;

	public void countstatus(boolean enable) throws CLIScriptException;

	public boolean startswdld(String switchVersion) throws CLIScriptException;

	public String gethostaddress(String oElementName) throws CLIScriptException;

	public void end(Object oMessage) throws CLIScriptException;

	/**
	 * Ten fixed String slots cap one call at ten prompts.
	 */
	public void expectedprompts(String prompt0, String prompt1, String prompt2, String prompt3, String prompt4, 
                                String prompt5, String prompt6, String prompt7, String prompt8, String prompt9) throws CLIScriptException;

	public void fail(Object oReason) throws CLIScriptException;

	public void failwherefound(String regex) throws CLIScriptException;

	public void failwherenotfound(String regex) throws CLIScriptException;

	/**
	 * Both the default value and the result are untyped Objects; the boolean flag is passed
	 * alongside them.
	 */
	public Object fetchnodedata(String nodeName, String property,
			Object defaultValue, boolean zeroLengthStringToNull)
			throws CLIScriptException;

	public String findline(String textToSearch, String wordToFind, int direction, Object matchWholeLine) 
		throws CLIScriptException;

	public boolean found(String text, boolean defaultTextIsRegex)
			throws CLIScriptException;

	public boolean ftpget(String tftpserver, String fileInTftpDirectory, 
						  Object destinationDirectory, Object tftpType, 
						  Object sshPassthruName, Object sshPassthruModel)
			throws CLIScriptException;

	/**
	 * Takes the file list as a NativeArray instead of the single name that ftpget takes, with the
	 * remaining options passed as untyped Objects.
	 */
	public boolean ftpmget(String tftpserver, NativeArray names, 
						   String optionalTransferMode,Object unused0,
						   Object optionalProxyName, Object optionalProxyHost)
			throws CLIScriptException;

	/**
	 * Takes the local source path before the target file name.
	 */
	public boolean ftpput(String tftpserver, String sourcePath, String fileInTftpDirectory, 
			   			  Object tftpType, Object sshPassthruName, Object sshPassthruName2)
			throws CLIScriptException;

	public String getftperror() throws CLIScriptException ;

	public boolean starttftpserver() throws CLIScriptException;

	public String gettftpdirectory() throws CLIScriptException;

	public void stoptftpserver() throws CLIScriptException;

	public NativeArray getlocalipaddresses() throws CLIScriptException;

	public NativeArray getbooknodes(String addressbook) throws CLIScriptException;

	public String getdatestamp() throws CLIScriptException;

	public String getlastresponse() throws CLIScriptException;

	public String getlastresponse_raw(Object oToSkip) throws CLIScriptException;

	public Object getnodeinfo(String nodeName) throws CLIScriptException;

	public NativeArray getproperties() throws CLIScriptException;

	public Object getproperty(String name) throws CLIScriptException;

	public NativeArray getpropertynames() throws CLIScriptException;

	public Object getoption(String option) throws CLIScriptException;

	/**
	 * The only method here that returns a plain Java array rather than a NativeArray.
	 */
	public String[] getoptionkeys() throws CLIScriptException;

	public String getscriptpath() throws CLIScriptException;

	public int getselectednodecount() throws CLIScriptException;

	public NativeArray getselectednodes() throws CLIScriptException;

	public NativeArray getcallednodes() throws CLIScriptException;

	public Object gettablestatistic(String tablename, String statisticname)
			throws CLIScriptException;

	/**
	 * Takes statisticname before tablename, the reverse of gettablestatistic above, so arguments
	 * cannot be copied between the two calls unchanged.
	 */
	public NativeArray gettablestatistics(String statisticname,
			String tablename) throws CLIScriptException;

	public Object gettablevalue(String prompt) throws CLIScriptException;

	public NativeArray gettablevalues(String detectCR) throws CLIScriptException;

	public String gettimestamp() throws CLIScriptException;

	public String getword(String regex, int wordcount, Object defaultString)
			throws CLIScriptException;

	public void hide(Object oCondition) throws CLIScriptException;

	public void include(String filename) throws CLIScriptException;

	public void logout() throws CLIScriptException;

	public String makelogfilename(String filename) throws CLIScriptException;

	public boolean mapadd(String address, Object oSource) throws CLIScriptException;

	public boolean mapaddlink(String toNode, String fromNode, 
							  Object oCircleWidth,String linkLabel, 
							  Object oFrom, Object oArrowWidth) throws CLIScriptException;

	/**
	 * The coordinates are ordered y before x.
	 */
	public boolean mapaddnode(String text, int y, int x) throws CLIScriptException;

	/**
	 * Has the same eight-String signature as mapsaveweb, so one argument list fits both.
	 */
	public boolean mapsave(String label, String x, String z, String y, String filename, 
						   String selectionOnly, String ignoredArgument, String y0) throws CLIScriptException;

	/**
	 * Its eight Strings are ordered differently from mapsave, with filename in fifth place.
	 */
	public boolean mapsaveall(String unknown0, String backgroundImage, String testPageName, 
							  String fontSize, String filename, String linkRestriction, String pageTitle, String mapTitle) throws CLIScriptException;

	public boolean mapsaveweb(String label, String x, String z, String y, String filename, 
			   				  String selectionOnly, String ignoredArgument, String y0) throws CLIScriptException;

	public boolean mapselect(String label, Object oAddNode) throws CLIScriptException;

	public boolean mapselectbook(String filename) throws CLIScriptException;

	public void newlogfile(Object x) throws CLIScriptException;

	public int next_counter_value(String counterName, int initialValue) throws CLIScriptException;

	public void okwindow(String text) throws CLIScriptException;

	public Object openpassthrough(String transportType) throws CLIScriptException;

	public void parallelprocess(String prompt, NativeArray nodes, Object waitForCompletion) throws CLIScriptException;

	public void pause(int delayInMilliSeconds) throws CLIScriptException;

	public void print(String msg) throws CLIScriptException;

	public void println(Object msg) throws CLIScriptException;

	public void removenodedata(String nodeName, Object nodeValue,
			Object equalsTest, boolean arrayToUniqueElement) throws CLIScriptException;

	public void returnvalue(String unusedParm, String label) throws CLIScriptException;

	public void runcommandfile(String filename) throws CLIScriptException;

	/**
	 * Takes script names as a NativeArray plus an int count and returns a NativeArray.
	 */
	public NativeArray runmultiple(String consoleAddress, NativeArray scriptName, int count)
			throws CLIScriptException;

	/**
	 * The timeout is passed as a String, the carriage-return option as an int, and both the script
	 * names and the console addresses as NativeArrays.
	 */
	public NativeArray runmultiplewithargs(String timeoutInSeconds,
			NativeArray childScriptName, int stripCarriageReturns,
			NativeArray consoleAddress) throws CLIScriptException;

	public void stopmultiple() throws CLIScriptException;

	public void savelogfile(String varName, Object disableValue)
			throws CLIScriptException;

	public void send(String text) throws CLIScriptException;

	public boolean sendemail(String sendMethod, String symbolPrompt, String unused0, 
							 String unused1, String filename, 
							 Object oUnused0) throws CLIScriptException;

	public boolean sendpassword(String machineName) throws CLIScriptException;

	/**
	 * Unlike its neighbours, it also declares IOException and NoSuchProviderException, which
	 * callers must handle.
	 */
	public boolean encryptFile (String methodName, String prompt, boolean b1, boolean b2) throws CLIScriptException, IOException, NoSuchProviderException;
	/**
	 * Takes the same path, key and hash-name triple as filedecrypt on the next line.
	 */
	public boolean fileencrypt (String path, String key, String hashName) throws CLIScriptException;
	public boolean filedecrypt (String encryptedPath, String key, String hashName) throws CLIScriptException;

	public void setclitablesenabled(boolean enabled)
			throws CLIScriptException;

	public void setalarmsenabled(boolean enabled) throws CLIScriptException;

	public void setautoconfirmenabled(boolean enabled)
			throws CLIScriptException;

	public void setecho(boolean echo) throws CLIScriptException;

	public void settablabel(String label) throws CLIScriptException;

	public void settargettitle(String oTitle) throws CLIScriptException;

	public void setuserinputallowed(boolean enable) throws CLIScriptException;

	public String getclishelllevel() throws CLIScriptException;

	public void showpromptwindow(String name, boolean execute)
			throws CLIScriptException;

	/**
	 * Shares the trailing arrayToUniqueElement flag with removenodedata, and its key is an untyped
	 * Object.
	 */
	public void storenodedata(String nodeName, String defaultValue,
			String nodeValue, Object key, boolean arrayToUniqueElement) throws CLIScriptException;

	public void trace(String msg) throws CLIScriptException;

	public void settracetologfile(boolean enable) throws CLIScriptException;

	/**
	 * Three untyped Objects surround a single boolean, which sits third of the four parameters.
	 */
	public boolean waitfor(Object oParm0, Object oParm1, boolean defaultRegex, Object oParm2) throws CLIScriptException;

	public void setwaitfortimeout(int milliSeconds) throws CLIScriptException;

	public void setwaitforprint(boolean echoWaitFors) throws CLIScriptException;

	public void ziptargetlogfiles(Object oDestinationPath) throws CLIScriptException;

	public boolean zip(Object bRemoveOld, String arg2) throws CLIScriptException;

	/**
	 * After the function name there are nine fixed Object slots, arg0 to arg8.
	 */
	public boolean runvbscript(String function, Object arg0, Object arg1,
			Object arg2, Object arg3, Object arg4, Object arg5, Object arg6,
			Object arg7, Object arg8) throws CLIScriptException;

	public boolean call(String name, Object args) throws CLIScriptException;

	public boolean callssh(String username, String nodeaddr, String defaultAddress)
			throws CLIScriptException;

	/**
	 * Both parameters are untyped Objects.
	 */
	public boolean calllocal(Object parm, Object dontExecute) throws CLIScriptException;


	public boolean callmodem(Object nodename, Object dummy, Object modemName)
			throws CLIScriptException;

	public void setcrlf(boolean crlf) throws CLIScriptException;

	public void proxyarg(String args, String prompt) throws CLIScriptException;

	public void proxypassword(String password, String args) throws CLIScriptException;

	public void proxyloggedin()	throws CLIScriptException;

	public void allowmanualfallback() throws CLIScriptException;

	public boolean issilentfor(int seconds) throws CLIScriptException;

	public boolean waitforsilence(int seconds) throws CLIScriptException;

	public boolean isbreakneededtologin() throws CLIScriptException;

	public void openbrowser(String browserName) throws CLIScriptException;

	public void startdumbterminalmode() throws CLIScriptException;

	public boolean pdtlogin() throws CLIScriptException;

	public void switchnodetype(String terminalType, String newTerminalType) throws CLIScriptException;

	public String getcurrentnodetype() throws CLIScriptException;

	public void cleanup() throws CLIScriptException;

	/**
	 * Takes a script object of the same ScriptableObject type that removelogger accepts.
	 */
	public void addlogger(ScriptableObject loggerObject) throws CLIScriptException;

	public void removelogger(ScriptableObject loggerObject) throws CLIScriptException; 

}
