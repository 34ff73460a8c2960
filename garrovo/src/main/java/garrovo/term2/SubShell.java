/*
 * Drives a prompt-and-answer dialogue on a terminal text area. printPrompt writes a bold prompt
 * and readies the command line. input routes each submitted line to issueCommand, or, while a
 * question is pending, into the answer field that showQuestion polls. showQuestion blocks its
 * calling thread in 100 ms sleeps until input, called from elsewhere, sets answer, so the two must
 * run on different threads. For hidden answers, keystrokes go to an interceptor that fills a
 * private buffer instead of the visible command line.
 */
package garrovo.term2;

import garrovo.GarroVo;
import garrovo.Controller;
import garrovo.KeypressReceiver;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;

import java.io.File;
import java.io.IOException;

public class SubShell {
	protected Controller controller;
	public TermArea cli;
	public Terminal term;
	public TermPanel termPanel; 
	/**
	 * True only while showQuestion is waiting; input uses it to tell an answer from a command.
	 */
	protected boolean question = false;
	/**
	 * Set by input to end showQuestion's wait; null means no answer has arrived yet.
	 */
	protected String answer = null;


	public SubShell(Controller controller) {
		this.controller = controller;
		this.termPanel = controller.termPanel;
		this.cli = controller.cli;
		term = cli.getTerminal();
	}
	/**
	 * Collects the typed characters of a hidden answer; a new one is created for each non-echo
	 * question.
	 */
	protected StringBuffer noechoBuffer = null;
	/**
	 * When false, input takes the answer from noechoBuffer instead of the submitted text; it is
	 * reset to true after every question.
	 */
	protected boolean echo = true;

	/**
	 * Utility method for showing the prompt.
	 */
	public void printPrompt(String prompt) {
		term.clearTemporaryString();
		term.skippingMoreRemainder = false;
		term.skippingAllAfterMore = false;		
		if (!cli.isLastLineEmpty(1))
			term.println();
		// Logging is switched off while the prompt is printed and the rest of the document erased,
		// then put back to its earlier setting.
		boolean[] wasLoggingEnabled = new boolean[] {term.loggingEnabled[0], term.loggingEnabled[1]}; 
		term.loggingEnabled[0] = false;
		term.loggingEnabled[1] = false;		
		term.linesPrinted = 0;	
		// The escape codes ESC[1m and ESC[m turn bold on and reset it, so only the prompt is bold.
		term.print("\033[1m"+prompt+"\033[m");
		cli.setPrompt(prompt);		
		term.eraseToEndOfDocument();
		term.loggingEnabled[0] = wasLoggingEnabled[0];
		term.loggingEnabled[1] = wasLoggingEnabled[1];
		term.flushLogFiles();
		cli.moveCaretToEnd();		
		term.linesPrinted = 0;		
		controller.setPromptingForCommand(true);
		cli.setCommand("");
		if (controller.mainFrame != null)
			controller.mainFrame.grabCLIFocus();
		cli.setEditable(true);
	}

	/**
	 * Show the given question and return the user's response. 
	 * This method blocks until the user enters a response.
	 */
	public String showQuestion(String q, boolean echo) {
		this.echo = echo;
		term.clearTemporaryString();
		term.skippingMoreRemainder = false;
		term.skippingAllAfterMore = false;
			
		cli.print(q);
		term.eraseToEndOfDocument();
		cli.moveCaretToEnd();				
		controller.setPromptingForCommand(true);
		controller.cli.subShellPrompt(q);
		controller.cli.setCommand("");
		if (controller.mainFrame != null)
			controller.mainFrame.grabCLIFocus();
		if (echo) {
			cli.setEditable(true);
		}
		else {
			// intercept the user's keypresses and dispatch them to the local "noecho"
			// buffer rather than to the terminal
			noechoBuffer = new StringBuffer();	
			cli.setKeypressInterceptor(
				new KeypressReceiver() {
					public void keyPressed(char ch) {
						// Backspace removes the last buffered character and is ignored on an empty
						// buffer; every other character, including control characters, is stored
						// as typed.
						if (ch == '\b') {
							if (noechoBuffer.length() > 0) 
								noechoBuffer.deleteCharAt(noechoBuffer.length()-1);			
						}
						else {
							noechoBuffer.append(ch);
						}
					}
					public void paste(String text) {
						noechoBuffer.append(text);
					}
				}
			);
		}
		question = true;
		answer = null;
		// Polls every 100 ms; an interrupt is ignored and the wait goes on.
		while (answer == null) {
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {}			
		}
		question = false;
		cli.stopKeypressInterceptor();
		controller.setPromptingForCommand(false);		
		echo = true;
		
		return answer;
	}	

	/**
	 * Receive the user's input, which will be the answer to the question
	 * given by the previous call to showQuestion().
	 */
	public void input(String s) {
		if (!question)
			issueCommand(s);
		else {
			if (echo)
				answer = s;
			else
				answer = noechoBuffer.toString();
		}
	}

	public void issueCommand(String command) {
		controller.updateHistory(command);
		cli.setEditable(false);
		controller.setPromptingForCommand(false);
	}

	/**
	 * Creates the known-hosts file if it is absent. If JSch fails to load it, the file is deleted,
	 * recreated empty and loaded again, and a warning is printed. IOException and
	 * SecurityException from the file handling are dropped, but a JSchException from the second
	 * load reaches the caller.
	 */
	public void setupKnownHosts(JSch jsch) throws JSchException {
		String knownhostsfilename = GarroVo.sshKnownHostsFilename;
		try {			
			File f = new File(knownhostsfilename);
			f.createNewFile();
			try {
				jsch.setKnownHosts(knownhostsfilename);
			}
			catch (Exception e) {				
				f.delete(); // and try again 
				f = new File(knownhostsfilename);
				f.createNewFile();
				jsch.setKnownHosts(knownhostsfilename);				
				term.println("Warning: The local SSH host-key file appears to be corrupt.");
				term.println("Clearing the file and continuing...");
			}
		} 
		catch (IOException e) {
		}
		catch (SecurityException e) {}
		
	}
}
