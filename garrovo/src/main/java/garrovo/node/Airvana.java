/*
 * Drives an Airvana device's command line through the Node base class: staged login over telnet or
 * SSH, logout, prompt parsing and command completion built on the device's "?" help. Login stages
 * run up to loginStages (10). Stages 1–5 hand off to proxyConnect when a proxy is set, 6 dials, 7
 * and 8 answer the username and password prompts in telnet mode only, 9 checks for a prompt and 10
 * marks the node logged in. send() and parsePrompt share questionMarkPressed: a help request sets
 * it, and the next prompt parse clears the typed line. getAutotextChoices issues such help
 * requests and turns the listed keywords into completion choices.
 */
package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.IOException;
import java.util.StringTokenizer;

//adds support for the "<command> ?" help Airvana provides, used for command completion

public class Airvana extends Node{


	/**
	 * Set by send() when a "?" request is answered with a newline. parsePrompt then sends Ctrl-U
	 * once and clears the flag, so that whatever is left on the input line is erased.
	 */
	private boolean questionMarkPressed =false;

	public Airvana() {
		super();
		loginStages=10;
		// parsePrompt also chooses promptChar by whether '#' appears in the prompt.
		commandFinishedString=new String[]{"#", ">"};
		setSendWithCRLF(false);
	}

	public void setNodeInfo(NodeInfo ni){
		super.setNodeInfo(ni);
		// ni.bool1 decides whether the node is dialed over SSH, and sshMode starts out from it.
		sshModeForNode = ni.bool1;
		sshMode = sshModeForNode;
	}

	public boolean isSSHCapable(){ return true; }

	public void send() { //add support for "command ?"
		// A command that contains '?' is written without a line ending, so the device shows help
		// for the partial text instead of running it.
		if (currentCommand.indexOf('?')==-1)
			super.send();
		else {
			out.print(currentCommand);
			out.flush();
			responsePending = true;
			try {
				// If no newline comes back within the wait, the line is ended with println so the
				// command runs normally. If one does come back, help output has started and the
				// flag records that the typed text must be cleared.
				if(!waitfor("\n",1)) {
					out.println();
					out.flush();
				}
				else {
					questionMarkPressed=true;
				}
			} catch (NodeFailedException exc) {}
		}
	}

	public void stagedLogin(int stage) throws NodeException{
		if (stage<=5 && proxy!=null)
			proxyConnect(stage);
		switch (stage){
		case 6:
			// The node is dialed only once. When a proxy is set, the proxy stages have already
			// made the connection, so call is skipped.
			if (!loggedIn && !called) {
				if (address==null || username==null || password==null)
					throwException("Not enough information to login.");
				else {
					if (proxy==null && !call(address, sshMode)){
						loginFailure=true;
						throwException("Unable to call "+address);
					}
					else
						called=true;
				}
			}
			break;
		case 7:
			if (!loginFailure && !loggedIn && !sshMode){
				// A bare ">" means the device went straight to a prompt without asking for
				// credentials. loggedIn() is called, and stages 8 to 10 then do nothing because
				// loggedIn is set.
				if (waitfor(new String[]{"login:","Login:", "Username:", "User:",">"},7)){
					if (lastResponse.indexOf(">")==-1)
						send(username);
					else
						loggedIn();
				} else
					throwException("Unable to connect");
			}
			break;
		case 8:
			if (!loginFailure && !loggedIn && !sshMode){
				// The password is sent even if no password prompt appears within the timeout;
				// stage 9 then reports the failure.
				waitfor(new String[]{"Password:", "password:"},7);
				send(password);
			}
			break;
		case 9:
			if (!loginFailure && !loggedIn){
				// Matching "onnection to host lost" catches the message whether or not its first
				// letter is capitalised.
				if (waitfor(new String[]{">", "#", "onnection to host lost"},7)){
					if (lastResponse.indexOf("onnection to host lost")!=-1){
						throwException("Invalid login");
					}
				} else
					throwException("Invalid login");
			}
			break;
		case 10:
			if (!loginFailure && !loggedIn){
				loggedIn();
			}
			break;
		}
	}

	public void logout(){
		if (loggedIn){
			try{
				// Up to three exits are sent, each waiting for a prompt. A broken pipe ends the
				// loop early, which is expected once the session closes.
				for (int i=0; i < 3; i++){
					send("exit");
					waitfor(new String[]{">", "#"},5);
				}
			} catch (NodeFailedException e){} // ok if we get a broken pipe when sending exit
			loggedIn=false;
			try{Thread.sleep(500);}catch(InterruptedException e){}
			hangup();
		}
	}

	public void parsePrompt(String s) throws NodeFailedException{
		if (questionMarkPressed) {
			questionMarkPressed = false;
			out.write(21); // send cntl-U to clear anything else the user may have entered
			out.flush();
			// Waiting for 100 of silence lets the reaction to Ctrl-U pass before the prompt is
			// parsed further.
			waitforSilencePeriod(100);
		}
		if (s!=null && 	s.indexOf('(')!=-1) {
			try {
				// The text between the first '(' and the last ')' becomes infoString, so
				// "x(config)#" gives "config". If ')' is missing or comes before '(', substring
				// throws and infoString is set to null.
				infoString=s.substring(s.indexOf('(')+1, s.lastIndexOf(')'));
			} catch (StringIndexOutOfBoundsException e) {
				infoString=null;
			}
		}
		else infoString=null;
		// promptChar is '#' when the prompt contains '#', and '>' otherwise, including when s is
		// null.
		if (s!=null && s.indexOf('#')!=-1)
			promptChar ='#';
		else
			promptChar = '>';
	}

	public boolean isCommandCompletionSupported(){return true;}
	public void getAutotextChoices(AutotextPanel autotext, String sofar){
		// The help request asks about the words before the one being typed. "show ip" sends "show
		// ?", "show " also sends "show ?", and both "sh" and "" send "?".
		autotext.removeAllChoices();
		// all sections of this are customized for airvana
		if (sofar.length() > 0 && !sofar.endsWith(" "))
			if (sofar.indexOf(' ') != -1)
				send(sofar.substring(0, sofar.lastIndexOf(' '))+" ?"); // send "command <question>" to available command completions
			else
				send("?");
		else
			send(sofar+'?');
		// lastResponse is cleared so that only the help output for this request is read.
		lastResponse.clear();
		try {
			String s;
			while ((s = readResponseLine(7)) != null) {
				StringTokenizer tokens = new StringTokenizer(s.trim(), " ");
				// A choice is the first token of a line indented by one to seven spaces. Lines
				// indented by eight or more spaces are skipped.
				if (s.startsWith(" ") && !s.startsWith("        ") && tokens.hasMoreTokens()){
					String newChoice = tokens.nextElement().toString();
					if (newChoice.length() > 0 && newChoice.indexOf('<') == -1) // can't handle variables, too many to count on
						autotext.addChoice(new AutotextEntry(0, newChoice));
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException exc) {
			}
		} catch (NodeFailedException e) {}
		// The filter is the partial last word, so "show ip" filters on "ip". An empty input, or
		// one ending in a space, filters on "".
		if (!sofar.endsWith(" ") && sofar.length() != 0){
			int lastSpaceIndex=sofar.lastIndexOf(' ');
			if (lastSpaceIndex == -1)
				autotext.setInitialFilter(sofar);
			else {
				autotext.setInitialFilter(sofar.substring(lastSpaceIndex +1));
			}
		}
		else autotext.setInitialFilter("");
	}

	public boolean checkForMore(MutableString s) throws NodeFailedException{
		if (s.indexOf("--More (q=Quit")!=-1 || s.indexOf("---More---") != -1){
			waitforSilencePeriod(10);
			send(' ');
			skipBackspaces();
			return true;
		}
		return false;
	}
	protected void skipBackspaces() throws NodeFailedException{
		try {
			char c=8;
			char last_c='\0';
			in.mark(2);
			while (c==8 || (c==' ' && last_c==8)){ // one per line
				last_c=c;
				in.mark(2);
				c=read(7000);
			}
			in.reset();
			in.mark(80);
			while (c==' '){ // blank out anything on this line
				c=read(7000);
			}
			if (c==8)
				skipBackspaces();
			else
				in.reset();
		} catch (IOException e) { e.printStackTrace(); }

	}

}
