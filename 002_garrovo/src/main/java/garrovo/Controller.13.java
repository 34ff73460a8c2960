package garrovo;
import garrovo.collab.Collaboration;
import garrovo.node.NodeManager;
import garrovo.term2.TermArea;
import garrovo.term2.TermPanel;
import garrovo.term2.Terminal;
import garrovo.watch.WatchCommand;
import garrovo.watch.WatchGraphPanel;
import garrovo.watch.WatchValue;
import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Controller implements Runnable, CLITab
{
	//The controller index tells which tab this controller represents.

	public int cIndex;

	//The controller manager that holds this tab.

	public ControllerManager controllerManager = null;

	public String controllerTabName="No nodes";

	//The main frame for the window

	public MainFrame mainFrame;

	//The options frame contains the actual options available to the user.

	public MainOptions options;

	//This is the Terminal object that output is printed to.

	public Terminal term;

	//The panel holding the TermArea of the CLI.

	public TermPanel termPanel;

	//The TermArea of the CLI.

	public TermArea cli;

	//Current screen row while printing watch output.

	protected int screeny;

	//This is the collaboration object, which allows the user to broadcast and/or
	//receive remote terminal connections

	public Collaboration collaboration;

	//This boolean provides the status for the watch function.

	public boolean watching = false;

	//The last date and the current date are used to find the time that has passed,
	//which gives the rate of the watched values.

	protected Date nowDate;
	protected Date lastDate;

	//This is the list of currently watched values on the screen.

	protected Vector<WatchValue> watchValues = new Vector<WatchValue>();

	//Mode that watch is in: rate, min/max rate, min, max, delta, averages or current (actual)

	public int watchMode = 0;

	//The table model used to display command results.

	public DisplayTableModel cliTable = new DisplayTableModel();

	//This is the panel that provides the node tree.

	NodeTreePanel nodeTreePanel = null;
	public WatchGraphPanel watchGraphPanel = null;

	//Some of the actions are slightly different depending on whether the script is run
	//from a batch targets setup.

	public boolean runningFromBatchTargets = false;

	//True while a script is being parsed.

	public boolean parsingScript = false;

	//Set when the user asks to clear the watch statistics.

	protected boolean clearWatchStatsRequested = false;

	//Set to true to interrupt watch mode.

	public boolean watchInterrupt = false;

	//This is the conversion factor, used in the conversion format from
	//a decimal value (e.g. 34730577) to another number (e.g. 36.12 Mb)

	public float conversionFactor = (float) 1.0;

	//When set, a check for right justification is done on the next update (namely,
	//looking for whether numbers that are directly above one another are
	//right justified vs. left justified).

	protected boolean checkForWatchRightJustify = false;
	public  boolean watchRightJustify = false;

	//By default, watch traffic is sent through to the screen.

	public boolean passThroughMode = true;

	//These are set to true if the user wants to only watch for certain values during
	//watch mode.

	protected boolean selectiveWatch = false;

	//This boolean is set if the user chooses to start saving watch screen data
	//as tab-delimited text.

	public boolean savingWatchResults = false;
	public String savingWatchFilename = "";
	public boolean savingWatchRateMode = true;
	public int[] savingWatchIndexList = null;

	//This is the stream used for writing watch data to the outputfile.

	public BufferedOutputStream savingWatchStream = null;

	//This is the watch delay parameter, set by the user when invoking
	//watch mode.

	public String watchDelayString = "1s";

	boolean watchColoringEnabled = true;

	//This is the Vector which contains the list of target log files to print to.
	//These files are for dealing with the batch targets panel.

	private Vector<File> targetLogfiles = null;

	//This is the logfile which is used to log and save results.

	public String[] logfilename = {null, null};

	//This is true if the node map was visible prior to entering watch mode.

	private boolean mapVisibleBeforeWatch = false;

	public NodeManager nodeManager;
	public Vector<WatchCommand> currentWatchCommands = new Vector<WatchCommand>();

	/**
	 * Set up the output stream and write the table header before starting
	 * to save watch data
	 * 
	 * @param filename Filename to write data to
	 * @param rateMode Set to true if writing rates (false for totals)
	 * @param indexList Set to the list of values to output (or all if null)
	 * */

	public void startWatchSave(String filename, boolean rateMode, int[] indexList)
		throws FileNotFoundException, TooManyColumnsException
	{
		if(!filename.toLowerCase().endsWith(".txt")){
			filename+=".txt";
		}
		String headerLine = cliTable.getTabDelimitedHeader(rateMode, indexList);
		if(cliTable.tabDelimitedColumns > 255){
			int answer = JOptionPane.showConfirmDialog(mainFrame, "There are more than 255 columns in the output file.", 
					"Watch Log Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if(answer==JOptionPane.CANCEL_OPTION){
				throw new TooManyColumnsException();
			}
		}
		savingWatchStream = new BufferedOutputStream(new FileOutputStream(filename,true));
		printToWatchLogFile(headerLine);
		savingWatchResults = true;
		savingWatchFilename = filename;
		savingWatchRateMode = rateMode;
		savingWatchIndexList = indexList;
		setLogStatus(new File(filename).getName());
		mainFrame.setWatchSaveButton(true);
	}

	/**
	 * Get a tab-delimited row containing the current watch data (or rates)
	 * @param rateMode True if the delta should be output, false if total should be output instead
	 * @param indexList The list of selected watch values (all values are written)
	 * */

	public String getTabDelimitedWatchRow(boolean rateMode, int[] indexList){
		int valueCount = watchValues.size();
		StringBuffer s = new StringBuffer((new SimpleDateFormat("HH:mm:ss")).format(new Date()));
		s.append('\t');
		for(int i=0; i<valueCount; i++){
			if(rateMode){
				s.append(watchValues.get(i).rate);
			}else{
				s.append(watchValues.get(i).current);
			}
			s.append("\t");
		}
		return s.toString();
	}

	/**
	 * Prints a row out to the watch log file, followed by a new line (\n).
	 * */

	public void printToWatchLogFile(String s){
		try{
			savingWatchStream.write(s.getBytes(), 0, s.length());
			savingWatchStream.write('\n');
			savingWatchStream.flush();
		}catch(IOException exc){
			//During watch, no one to complain to...
		}
	}

	/**
	 * Close up the save stream and change all the remaining variables to their origins
	 * */

	public void endWatchSave(){

		try{
			if(savingWatchStream != null) savingWatchStream.close();
		}catch(IOException ioe){
			//Nothing
		}
		setLogStatus(logfilename[1]);
		savingWatchResults = false;
		mainFrame.setWatchSaveButton(false);

	}

	/**
	 * Ask the user whether he wants to keep waiting for a host to respond during watch mode
	 * @return True if the user just wants to keep waiting, false if exiting
	 * */

	public boolean shouldWatchKeepWaiting(){
		boolean returnValue = false;
		Object[] options = {"Keep Waiting", "Disconnect"};
		int answer = JOptionPane.showOptionDialog(mainFrame, nodeManager.nodeName
				+ " is not responding.", "Watch Problem",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,	options, options[0]);
		if(answer == 0) returnValue = true;
		else{
			nodeManager.hangupFromCurrentNode();
			updateConnectionStatus();
			nodeManager.countGroup();
			if(nodeManager.numberSelected==0){
				watching = false;
				watchInterrupt = true;
			}
		}
		return returnValue;
	}

	/**
	 * Set this new conversion factor to the existing conversion available.
	 * 
	 * @param newFactor the multiplier (we're talking as in 1/1024 in order
	 * to get kilobytes)
	 * */

	public void setConversionFactor(float newFactor){
		cliTable.setConversionFactor(newFactor);
		if (watchGraphPanel != null) {
			watchGraphPanel.setConversionFactor(newFactor);
		}
		conversionFactor = newFactor;
	}

	/**
	 * Clear the watch statistics
	 * */

	public void clearWatchStatistics(){
		clearWatchStatsRequested = true;
	}

	/**
	 * Leave watch mode and restore the normal CLI.
	 * */

	public void endWatchMode(){

		final Preferences prefs = MainOptions.prefsNode;

		prefs.put("watchdelaystring", watchDelayString);

		//Reset the tool bar (or other window options)

		Runnable updateWindow = new Runnable(){
			@Override
			public void run(){
				mainFrame.setWatchControlsVisible(false);
				watching = false;
				if(watchGraphPanel!=null) watchGraphPanel.cleanup();
				watchGraphPanel = null;
				termPanel.endTemporaryTermArea();
				cli = termPanel.getTermArea();
				term = cli.getTerminal();
				currentWatchCommands.clear();
				setConversionFactor(1);
				cliTable.preserveHighlighting = false;
				cli.scrollToCaret();
				mainFrame.setMapOpened(mapVisibleBeforeWatch);
				passThroughMode = true;
				nodeManager.setLogfilesEnabled(true);
				cli.setCLIBackgroundColor(options.backgroundColor);
				cli.setCLIForegroundColor(options.foregroundColor);

				if(savingWatchResults){
					endWatchSave();
				}				
				mainFrame.grabCLIFocus();
			}
		};
		try{
			SwingUtilities.invokeAndWait(updateWindow);
		}catch(InterruptedException exc){}
		catch(InvocationTargetException exc){
			exc.printStackTrace();
		}

	}

	/**
	 * Print a line while in watch mode.  Inserts watched values at the appropriate
	 * places as necessary.  Changed values are shown in reverse video.
	 * */

	protected void watchPrint(WatchCommand wc, String line){


		//Easy access variables.

		int scanIndex = 0;

		int printedIndex = 0;

		int startOfWord = 0;
		int endOfWord = 0;
		int endOfSpaces = 0;
		int startOfSpaces = 0;
		String token = "X";
		char lastChar;

		byte printingWatchStyle = 0;

		DecimalFormat floatFormat = new DecimalFormat("0.0");

		//Replace tabs with spaces

		int tabIndex;

		while ((tabIndex = line.indexOf('\t')) != -1) {
			line = line.substring(0,tabIndex) + "        " + line.substring(tabIndex+1);
		}

		//Get rid of any trailing \n characters -- we will add our own later

		if(line.endsWith("\n")) line = line.substring(0, line.length()-1);

		//Line length in a variable, for quick access.

		int lineLength = line.length();

		//Clear any weird background colors set

		term.clearStylesFromRow();

		if(line.indexOf("[GMT") == -1 && !nodeManager.isSkipWatchLine(line)
				&& !(selectiveWatch && !nodeManager.isSelectiveWatchLine(line))){

			//In selective watch mode, only scan up to the selective watch maximum

			while(scanIndex < (selectiveWatch?Math.min(nodeManager.getSelectiveWatchMax(), lineLength):lineLength)){

				//Let's start looking for a word, starting at the current scanIndex.
				//We consider a word to be anything surrounded by spaces or that
				//is at the beginning of a line.  If it doesn't contain at least
				//one digit, we don't care.

				boolean numberDetected = false;

				startOfWord = scanIndex;

				while(scanIndex < lineLength && !(

						numberDetected = (

								(Character.isDigit(line.charAt(scanIndex)))

								//short-circuit evaluation assures that we never have a problem with this
								&& (scanIndex < 2 || line.charAt(scanIndex-1) != '-'
								|| line.charAt(scanIndex-2) == ' ')))){

					scanIndex++;

					//If we processed something that was blank, the next thing
					//must be the start of a new string.  Keep going until we
					//hit something not blank.

					if(!(scanIndex == 0 || line.charAt(scanIndex-1) == ' '
							|| line.charAt(scanIndex-1) == '(' || line.charAt(scanIndex-1) == '\t') ||
							scanIndex >= lineLength || line.charAt(scanIndex) == ' '){
						continue;
					}
					//Otherwise, our startOfWord is the current non-blank index and we go on.
					startOfWord = scanIndex;
				}

				//We've found a number.  The startOfWord is now the scanIndex.

				if(numberDetected){

					endOfWord = startOfWord + 1;

					lastChar = ' ';

					while(endOfWord < lineLength &&
							((Character.isDigit(lastChar = line.charAt(endOfWord))
									|| lastChar == '.'))){
						endOfWord++;
					}

					//End of word is one character too far here, so go back and
					//get the word into a variable (which will make this easy to
					//deal with -- lots of instances where line.substring would
					//occur otherwise)

					endOfWord--;
					token = line.substring(startOfWord,endOfWord+1);

					//Does this look like a hostname?  Make sure we haven't just
					//found a part of a hostname like test3

					if(!(lastChar == ' ' || lastChar == '|'
							|| lastChar == ';' || lastChar == '%' || lastChar == ')'
								|| lastChar == '\n' || lastChar == ',' || Character.isDigit(lastChar))){
						numberDetected = false;
						simplePrint(line.substring(printedIndex,endOfWord+1), (byte) 0);
						//scanIndex continues where the last character of the number was
						printedIndex = endOfWord + 1;
						scanIndex = printedIndex;
					}
				}

				if(numberDetected){

					//Does this number contain a decimal place?

					int decimalIndex;

					if((decimalIndex=token.indexOf('.'))!=-1 && decimalIndex == token.lastIndexOf('.')){
						token = token.substring(0,decimalIndex);
					}

					//Parse the token out to see whether we have a number worth putting on the screen.

					try{

						Long.parseLong(token);

						//We have a number to watch!

						//Find out where the last space occurs

						endOfSpaces = endOfWord + 1;

						while(endOfSpaces < lineLength && line.charAt(endOfSpaces) == ' ') endOfSpaces++;
						scanIndex = endOfSpaces;

						//We should now add the number to watch!

						//Left padding...

						startOfSpaces = startOfWord-1;

						while ((startOfSpaces>=printedIndex) && (line.charAt(startOfSpaces)==' ')) {
							startOfSpaces--;
						}

						startOfSpaces++; //compensate for while loop decrement

						//Load in a variable for easy access...

						WatchValue tempValue = insertWatchValue(wc, token, startOfWord);

						//Print the text before the value; when right-justifying, stop before
						//the spaces that lead up to it.

						if(!watchRightJustify){
							simplePrint(line.substring(printedIndex,startOfWord), (byte) 0);
						}else{
							simplePrint(line.substring(printedIndex,startOfSpaces), (byte) 0);
							printedIndex = startOfSpaces;
						}

						//Put the current watch value in...

						String printingWatchValue = "";

						switch(watchMode){

						case 0:
							if(tempValue.rate != tempValue.lastRate){

								printingWatchStyle = 16;

							}
							if(tempValue.rate != -999){
								printingWatchValue=(floatFormat.format(tempValue.rate*conversionFactor));
							}else{
								printingWatchValue="--";
							}
							break;

						case 1:
							if(tempValue.minrate != tempValue.lastMinrate)
								printingWatchStyle = 16;
							if(tempValue.minrate != -999){
								printingWatchValue=(floatFormat.format(tempValue.minrate*conversionFactor));
							}else{
								printingWatchValue="--";
							}
							break;

						case 2:
							if(tempValue.maxrate != tempValue.lastMaxrate)
								printingWatchStyle = 16;
							if(tempValue.maxrate != -999){
								printingWatchValue=(floatFormat.format(tempValue.maxrate*conversionFactor));
							}else{
								printingWatchValue="--";
							}
							break;

						case 3:
							if(tempValue.min != tempValue.lastMin)
								printingWatchStyle = 16;
							printingWatchValue=(Long.toString((long)(tempValue.min*conversionFactor)));
							break;

						case 4:
							if(tempValue.max != tempValue.lastMax)
								printingWatchStyle = 16;
							printingWatchValue=(Long.toString((long)(tempValue.max*conversionFactor)));
							break;

						case 5:
							if(tempValue.current != tempValue.lastCurrent)
								printingWatchStyle = 16;
							printingWatchValue=(Long.toString((long)
									((tempValue.current-tempValue.startValue)*conversionFactor)));
							break;

						case 6:
							if(tempValue.numSamples > 1){
								if((tempValue.total/tempValue.numSamples) !=
									(tempValue.total-tempValue.current)/(tempValue.numSamples-1))
									printingWatchStyle = 16;
								printingWatchValue=(floatFormat.format(
										(tempValue.total/tempValue.numSamples)
										*conversionFactor));
							}else{
								printingWatchValue="--";
							}
							break;

						case 7:
							if(tempValue.numSamples > 1){
								if((tempValue.totalRate/tempValue.numSamples) != (tempValue.totalRate
										-tempValue.rate)/(tempValue.numSamples-1))
									printingWatchStyle = 16;
								printingWatchValue=(floatFormat.format(
										(tempValue.totalRate/tempValue.numSamples)
										*conversionFactor));
							}else{
								printingWatchValue="--";
							}
							break;

						case 8:
							if(tempValue.current != tempValue.lastCurrent)
								printingWatchStyle = 16;
							printingWatchValue=(Long.toString(tempValue.current));
							break;
						}

						if(tempValue.graphId!=-1 && options.watchGraphVisible && watchColoringEnabled){
							simplePrint("\u0004\u0005" + (char) tempValue.graphId + (char) tempValue.graphColor.getRed()
									+ (char) tempValue.graphColor.getGreen() + (char) tempValue.graphColor.getBlue(), printingWatchStyle);
						}

						if(watchRightJustify){
							int fillSpaces = 0;
							for(int i=printedIndex; i<endOfWord - printingWatchValue.length()+1; i++){
								simplePrint(" ", (byte) 0);
								fillSpaces++;
							}
						}

						simplePrint(printingWatchValue, printingWatchStyle);
						printingWatchStyle = 0;

						simplePrint("\u0004\u0001",printingWatchStyle);

						//Finish off the left justification

						if(!watchRightJustify){
							int fillSpaces = 0;
							for(int i=endOfWord + printingWatchValue.length() -
							token.length() + 1; i<endOfSpaces; i++){
								simplePrint(" ", (byte) 0);
								fillSpaces++;
							}

							//Ensure that there is always a space at the end of the spaces
							//while watching

							if(fillSpaces == 0){
								simplePrint(" ", (byte) 0);
							}
							printedIndex = endOfSpaces;
						}else{
							printedIndex = endOfWord+1;
						}

					}catch(NumberFormatException exc){
						simplePrint(line.substring(printedIndex,endOfWord), (byte) 0);
						printedIndex=endOfWord;
						scanIndex=endOfWord+1;
					}
				}
			}
		}
		simplePrint(line.substring(printedIndex,lineLength)+"\r\n", (byte) 0);
		screeny++;
	}

	/**
	 * Inserts a new/existing watch value.

	 * @param wc The watch command the value belongs to
	 * @param value the number as a String
	 * @param startx The starting x of the watch value, whether it is new or old
	 * @return A WatchValue object, whether it's new or old (modified based on the
	 * startx & value params)
	 * */

	private WatchValue insertWatchValue(WatchCommand wc, String value, int startx){

		WatchValue foundValue = null;
		int endx = startx + value.length();
		int watchValueIndex = 0;
		WatchValue candidate = null;
		WatchValue tempValue;
		long longValue = (new Long(value)).longValue();
		float usecDifference = nowDate.getTime()-lastDate.getTime();

		if(watchValues.size() > 0){
			for(candidate = watchValues.get(watchValueIndex); candidate != null
				&& foundValue == null; ){

				if(candidate.screeny == screeny

					&&  (

							((startx >= candidate.startx && startx <= candidate.endx)

							|| (endx >= candidate.startx && endx <= candidate.endx)

							|| (startx < candidate.startx && endx >= candidate.endx)))){
					foundValue = candidate;
				}
				try{
					candidate = watchValues.get(watchValueIndex++);
				}catch(IndexOutOfBoundsException exc){
					candidate = null;
				}
			}
		}else{
			tempValue = null;
		}
		if(foundValue != null){

			//We found an existing value!

			tempValue = foundValue;
			float currentRate = (Long.valueOf(value).longValue()
					-foundValue.current)/(usecDifference / 1000.0f);
			if(startx < tempValue.startx){
				tempValue.startx = startx;
			}
			if(endx < tempValue.endx){
				tempValue.endx = endx;
			}
			tempValue.lastRate = tempValue.rate;
			tempValue.rate = currentRate;
			tempValue.lastMinrate = tempValue.minrate;
			if(tempValue.rate < tempValue.minrate || tempValue.minrate == -999){
				tempValue.minrate = tempValue.rate;
			}
			if(tempValue.rate < tempValue.maxrate || tempValue.maxrate == -999){
				tempValue.lastMaxrate = tempValue.maxrate;
			}
			if(tempValue.rate > tempValue.maxrate || tempValue.maxrate == -999){
				tempValue.maxrate = tempValue.rate;
			}
			tempValue.lastCurrent = tempValue.current;
			tempValue.current = Long.valueOf(value).longValue();
			tempValue.lastMin = tempValue.min;
			if(tempValue.current < tempValue.min){
				tempValue.min = tempValue.current;
			}
			tempValue.lastMax = tempValue.max;
			if(tempValue.current > tempValue.max){
				tempValue.max = tempValue.current;
			}
			tempValue.total += tempValue.current;
			tempValue.totalRate +=tempValue.rate;
			tempValue.active = true;
			tempValue.numSamples++;
		}else{
			tempValue = new WatchValue();
			tempValue.watchCommand = wc;
			tempValue.screeny = screeny;
			tempValue.startx = startx;
			tempValue.endx = endx;
			tempValue.startValue = longValue;
			tempValue.rate=-999;
			tempValue.lastRate=-999;
			tempValue.minrate = -999; tempValue.maxrate = -999;
			tempValue.lastMinrate = -999; tempValue.lastMaxrate = -999;
			tempValue.current = longValue;
			tempValue.min = longValue;
			tempValue.max = longValue;
			tempValue.lastMin = longValue;
			tempValue.lastMax = longValue;
			tempValue.total = 0;
			tempValue.totalRate = 0;
			tempValue.numSamples=0;
			watchValues.add(tempValue);
		}

		if(checkForWatchRightJustify && !watchRightJustify){;
		int watchValueCount = watchValues.size();
		for(int i=0; i < watchValueCount
		&& !watchRightJustify; i++){
			WatchValue checkValue = watchValues.get(i);
			if(checkValue.endx == tempValue.endx
					&& checkValue.screeny == tempValue.screeny-1
					&& checkValue.startx!= tempValue.startx){
				watchRightJustify = true;
				mainFrame.setLeftRightIcon();
			}
		}
		}
		return tempValue;
	}

	/**
	 * Change collaboration graphics modes if needed and propagate this change
	 * to anyone receiving
	 * @param theString The string to print or send
	 * @param style the resultant style
	 * */

	protected void simplePrint(String theString, byte style){

		if(collaboration != null){
			if(style == 1){
				collaboration.sendBoldMode();
			}
			else if(style == 16){
				collaboration.sendReverseMode();
			}
			else{
				collaboration.sendNormalMode();
			}
			collaboration.sendWatchLine(0, theString);
		}
		term.print(theString, style);
	}

	/**
	 * Create the node tree panel if there is none yet
	 * */

	public void startNodeTree(){
		if(nodeTreePanel==null) nodeTreePanel = new NodeTreePanel(mainFrame, this);
	}

	/**
	 * Hide the tree (if it's visible)
	 * */

	public void endNodeTree(){
		try{
			nodeTreePanel.cleanup();
		}catch(NullPointerException exc){}
		nodeTreePanel = null;
	}

	/**
	 * Print a string to the node manager's console, if there is one.
	 * */

	public void printToConsole(String s){
		if(nodeManager.consoleHandler != null) nodeManager.consoleHandler.addText(s);
	}

	/**
	 * Clear the terminal and print the prompt again if the CLI is prompting.
	 * */

	@Override
	public void clearCLI(){
		term.clearTerminal();
		if (cli.isPrompting()) {
			printPrompt();
		}
	}

	/**
	 * Passes the current CLI size to the node manager and the terminal.
	 */

	private Runnable cliSizeListener = new Runnable(){
		@Override
		public void run(){
			if(mainFrame != null){
				nodeManager.setWindowSize(mainFrame.getCLIHeight(), mainFrame.getCLIWidth());
				term.setSize(mainFrame.getCLIHeight(), mainFrame.getCLIWidth());
			}
		}
	};

	/**
	 * Public wrapper to update the window size.
	 */

	public void runCliSizeListener(){
		cliSizeListener.run();
	}

	/**
	 * Allows for immediate expansion of the full branch below.
	 *
	 * @param tree the tree to add the children to
	 * @param switchname the switch whose branch is expanded
	 * @param component the parent component
	 * @param parent the actual parent object in the tree
	 * */

	private void expandFullNodeTreeBranch(NodeTreePanel tree, String switchname, String component, Object parent){

		try{
			if(!tree.isBranchPopulated(switchname, component)){

				Object children[] = nodeManager.getTreeBranch(switchname, component);

				Object childnodes[] = tree.addTreeBranch(parent, children);

				if(component.endsWith("*")){

					//Chop off the last word
					if(component.indexOf(' ') != -1){
						component = component.substring(0, component.lastIndexOf(' '));
					}else{
						component="";
					}
				}

				for(int i=0; i<children.length; i++){
					expandFullNodeTreeBranch(tree, switchname, (component+" "+((NodeTreeLeaf)children[i]).label).trim(), childnodes[i]);
				}

			}
		}catch(NullPointerException exc){
			//in the end, nodes' children may be null...
		}

	}

	/**
	 * Play the failure sound, if enabled in the options.
	 * */

	public void playFailureSound(){
		if(options.playFailureSound){
			Utils.playSound(new File(options.failureSoundFile));
		}
	}

	/**
	 * Starts a new list of target log files and sets up the log file.
	 * */

	public void startTargetLogFiles(){
		targetLogfiles = new Vector<File>();
		setupLogFile(false);
	}

	/**
	 * Add an entry to the target log files array, which specifies a file to log
	 * to during BatchTargetsPanel logging
	 *
	 * @param f The File object to set as a batch target log file.
	 * */

	public void addTargetLogFile(File f){
		if(targetLogfiles != null && !targetLogfiles.contains(f)){
			targetLogfiles.add(f);
		}
	}

	/**
	 * A signal is sent through that target logging is no longer occurring,
	 * so regular CLI logging can continue as normal
	 * */

	public void stopTargetLogFiles(){
		setupLogFile(false);
		targetLogfiles = null;
	}

	/**
	 * Get the list of target log files, or null if there is none
	 * */

	public File[] getTargetLogFiles(){
		if(targetLogfiles == null) return null;
		return targetLogfiles.toArray(new File[0]);
	}

	/**
	 * Set the parsing script boolean and update the components that depend on it
	 * */

	public void setParsingScript(boolean parsingScript){
		this.parsingScript = parsingScript;
		cli.setScriptRunning(parsingScript);
		if(mainFrame != null) mainFrame.updateContextSensitiveItems();
	}

	/**
	 * Set the running targets script boolean and update the components that depend on it
	 * */

	public void setRunningFromBatchTargets(boolean runningFromBatchTargets){
		this.runningFromBatchTargets = runningFromBatchTargets;
		if(mainFrame != null) mainFrame.updateContextSensitiveItems();
	}

	//from CLITab

	@Override
	public String[] getSelectedNodeList(){
		return nodeManager.getSelectedNodeList();
	}

	@Override
	public String getTabName(){
		return controllerTabName;
	}

	@Override
	public void logoutFromAll(){
		if(nodeManager.nodesInGroup>0){
			nodeManager.logoutFromAll();
		}
		issueLogout();
	}

	@Override
	public int getControllerIndex(){
		return cIndex;
	}

	@Override
	public void grabFocus(){
		cli.grabFocus();
	}

	@Override
	public void scrollToBottom(){
		termPanel.autoScroll();
	}

	@Override
	public Component getComponent(){
		return termPanel;
	}

	@Override
	public void setControllerManager(ControllerManager cm){
		controllerManager = cm;
	}


}
