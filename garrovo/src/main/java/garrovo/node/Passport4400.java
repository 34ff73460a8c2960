package garrovo.node;

import garrovo.node.utils.NodeTimer;

import java.io.IOException;

public class Passport4400 extends Node {

	public Passport4400()
	{
		loginStages = 9;
		// A prompt ending in ">>" marks a finished command.
		commandFinishedString = new String[] { ">>" };
	}

	public void stagedLogin(int stage) throws NodeException {
		// connect through the proxy if one is configured
		if ((stage <= 5) && (proxy != null)) {
			proxyConnect(stage);
		}

		switch (stage) {
		case 6:
			// login stage 1, call node
			if (!loggedIn && !called) {
				if ((address != null) && (username != null)
						&& (password != null)) {
					// With a proxy the connection already exists, so call is skipped.
					if ((proxy != null) || call(address)) {
						// address was translated already by the
						// ProxyManager, do not call twice.
						called = true;
					} else {
						loginFailure = true;
						throwException("Unable to call " + address);
					}
				} else {
					throwException("Not enough information to login.");
				}
			}
			break;
		case 7:
			// login stage 2, username prompt
			if (!loginFailure && !loggedIn) {
				if (waitfor(new String[] { "login:", "Login:" }, 3)) {

					send(username);

				} else {
					throwException("Unable to connect");
				}
			}
			break;

		case 8:
			// login stage 3, send login password
			if (!loginFailure && !loggedIn) {
				// The password is sent even if no password prompt shows up within 7 seconds.
				waitfor(new String[] { "Password:", "password:" }, 7);
				send(password);
			}
			break;

		case 9:
			// login stage 4, wait for the prompt
			if (!loginFailure && !loggedIn) {
				if (waitfor(new String[] { ">>", "onnection to host lost" }, 7)) {
					if (lastResponse.indexOf("onnection to host lost") == -1) {
						loggedIn();
					} else {
						throwException("Invalid login");
					}
				} else {
					throwException("Invalid login");
				}
			}
			break;
		}
	}

	public void logout() {
		if (loggedIn) {
			send("logout");
			loggedIn = false;

			try {
				Thread.sleep(500);
			} catch (InterruptedException ignored) {
			}

			hangup();
		}
	}

	private String partialcommand = null;

	public void parsePrompt(String fullString) throws NodeFailedException {

		try {
			// The partial command is whatever follows the last '>' with leading spaces removed;
			// e.g. "NODE1> show x" gives "show x", and nothing typed gives null.
			partialcommand = fullString.substring(fullString.lastIndexOf(">")
					+ 1);

			while (partialcommand.startsWith(" ")) {
				partialcommand = partialcommand.substring(1);
			}

			if (partialcommand.length() == 0) {
				partialcommand = null;
			}
		} catch (ArrayIndexOutOfBoundsException e) {

			partialcommand = null;
		} catch (NullPointerException e) {
			partialcommand = null;

		}

		// The line is cleared on every prompt, whether or not a partial command was found.
		clearNodeCommandLine();

	}

	/**
	 * Overidden to return the partial command the user had already started
	 * typing, which we should erase.
	 * 
	 */

	public String getPartialCommand() {
		return partialcommand;

	}

	/*
	 * Pings the destination; the VR argument is not used.
	 */
	public boolean ping(String destination, String vr) throws NodeFailedException {
		// The result is always true, whatever the ping output shows.
		send("ping " + destination);

		return true;
	}
	
	public boolean isSkipWatchLine(String line)
	{
		// ignore the stats by IfIndex field
		if (line.indexOf("IfIndex") != -1 )
		{
			return true;
		}		
		return false;
	}

	/**
	 * Overidden to deal with passports not putting up --More-- correctly.
	 * 
	 * @param line
	 * @return true if the line is skipped
	 */
	public boolean checkForSkipLine(MutableString line) {
		// Lots of ALOT's from passports, putting it up is very slow.

		if (line.length() == 1
				&& (numberOfResponseLines % (24)) == 0) {
			numberOfResponseLines++;
			return true; // skip it.
		}

		return false;
	}

	public boolean checkForMore(MutableString line) throws NodeFailedException {

		// Because the "ALOT" part of the response from the "more" command gets
		// put up,
		// but the chars:
		//
		// [Ctrl/K Pause] [Ctrl/Y Abort] [Carriage Return to Continue]
		//
		// don't get put up, we have to wait for it, but have to "time" when to
		// send so that
		// the order is:
		//
		// "ALOT\n NODE1....$" - normal
		// ALOT\n NODE1 ^U" - error
		// ALOT\n NODE1<bell>...." - unreadable.

		if (line.indexOf("Carriage Return to Continue]") != -1)

		{
			// The newline moves the listing on; up to four following CR or LF characters are then
			// read and dropped, stopping at the first other character, which is put back.
			send('\n');
			try {
				
				for (int i = 0; i<4; i++)
				{
					in.mark(1);
					char c = read(7000);
					
					if(!(c == '\n' || c == '\r')) // its got something other than a carriage return.
					{
						in.reset();
						// Setting i to 3 ends the loop after this pass.
						i = 3;
						
					}
					
					
					
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return true; // skip it.
		}

		return false;
	}

	public void clearNodeCommandLine() {
		Thread current = Thread.currentThread();
		NodeTimer readTimer = new NodeTimer(50, current);

		try {
			// One more backspace than the command length is sent.
			for(int i=0; i<currentCommandLength + 1;i++) 
			{
				send('\b');
			}
			
			out.flush();
			readTimer.start();
			// This read waits at most 50 ms, to drop the node's echo of the backspaces.
			in.read();
			readTimer.stop();
		} catch (IOException e) {
			return;
		} finally {
			readTimer.stop();
		}
	}

	
	  //override skipBackspaces for backspaces echoed by the node. The
	  //backspaces come after the command gets sent. But in some cases,
	  //backspaces also come before the command gets sent, so
	  //we need to look for spaces as well.
	  protected void skipBackspaces() throws NodeFailedException
	  {
	      try
	      {
	          char c = '\b';
	          char lastc = 0;
	          // first see if there are actually backspaces...
	          in.mark(2);
	          // Reads a run of backspaces, each possibly followed by a space; the marks of 2 let
	          // the stream step back by the one character read past it.
	          while(c == '\b' || (c == ' ' && lastc == '\b'))
	          {
	              in.mark(2);
	              lastc = c;
	              c = read(7000);
	          }
	                   
	          
	          in.reset();
	          in.mark(80);
	          // Spaces are read ahead up to the 80 marked characters; if a backspace follows, the
	          // method runs again for that run, otherwise the stream goes back.
	          do {
	              if(c != ' ')
	              {
	                  in.reset();
	                  return;
	              }
	              c = read(7000);
	            } while(c != '\b');
	          skipBackspaces();
	          return;
	          
	      }
	      catch(IOException e)
	      {
	       e.printStackTrace();
	      }
	  }
	
	
}
