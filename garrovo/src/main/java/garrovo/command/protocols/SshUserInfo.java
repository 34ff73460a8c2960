package garrovo.command.protocols;

import garrovo.MainOptions;
import garrovo.Utils;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.prefs.Preferences;

/**
 * Answers JSch prompts through the terminal: it reads typed characters from the keyboard pipe and
 * writes prompts to the terminal output.
 */
public class SshUserInfo implements UserInfo, UIKeyboardInteractive {

	private StringBuffer password = new StringBuffer();
	private String password_message = "Password";
	private StringBuffer passphrase = new StringBuffer();
	private InputStream terminal_in = null;
	private PrintStream terminal_out = null;
	

	public SshUserInfo(InputStream in, OutputStream out) {
		terminal_in = in;
		terminal_out = new PrintStream(out);
	}

	/**
	 * Reads one line from the terminal without echoing it; returns null when no streams were
	 * supplied. The typed text is kept in the buffer so promptKeyboardInteractive can reuse it.
	 */
	public String getPassword() { 
		if (terminal_in == null || terminal_out == null) {
			return null;
		}
		terminal_out.print(password_message + ": ");
		terminal_out.flush();
		password.setLength(0);
		try {
			while (true) {
				// Each read returns one byte and turns it into a single code point, so multi-byte
				// characters are not put back together. At end of stream read returns -1, which
				// makes this constructor throw instead of ending the loop.
				String chr = new String(new int[] { terminal_in.read() }, 0, 1);
				// Look for newline char
				if (chr.equals("\n")) {
					terminal_out.print("\r\n");
					break;
				}
				// Backspace support
				if (chr.equals("\b") && password.length() > 0) {
					password.deleteCharAt(password.length()-1);	
				}
				else {
					password.append(chr);
				}
			}

		} catch (IOException e) {
		    e.printStackTrace();
		}
		return password.toString();
	}

	public String getPassphrase() { return null; }

	public boolean promptPassphrase(String message) { return false; }

	/**
	 * The prompt text is saved so getPassword shows JSch's own message as its label.
	 */
	public boolean promptPassword(String message) {
		password_message = message;
		// Always accept; the password is read from the terminal in getPassword().
		return true;
	}

	public void showMessage(String message) {
		if (terminal_out == null) {
			return;
		}
		
		// Convert all bare \n's to \r\n since this is what the terminal actually expects.
		terminal_out.print(Utils.lf2crlf(message));
		terminal_out.flush();
	}

	/**
	 * Answers yes without asking when no streams are present, or when this is the first host-key
	 * confirmation and the "sshconfirminitialkeys" preference is turned off.
	 */
	public boolean promptYesNo(String message) {
		if (terminal_in == null || terminal_out == null) {
			return true;
		}
		
		// See if this is the initial key confirmation
		boolean initialkey = message.indexOf("The authenticity") != -1;
		Preferences prefs = null;
		if (initialkey) {
			prefs = MainOptions.getInstance().getPreferences();
			if (!prefs.getBoolean("sshconfirminitialkeys", true)) {
				return true;
			}
		}
		
		terminal_out.print(Utils.lf2crlf(message) + " [Yes/No]: ");
		terminal_out.flush();
		StringBuffer user_response = new StringBuffer();
		try {
			while (true) {
				String chr = new String(new int[] { terminal_in.read() }, 0, 1);
				// Look for newline char
				if (chr.equals("\n")) {
					terminal_out.print("\r\n");
					terminal_out.flush();
					break;
				}
				// Echo the typed character
				terminal_out.print(chr);
				terminal_out.flush();
				// Backspace support
				if (chr.equals("\b") && user_response.length() > 0) {
					user_response.deleteCharAt(user_response.length()-1);	
				}
				else {
					user_response.append(chr);
				}
			}

		} catch (IOException e) {
		    e.printStackTrace();
		}

		// Any answer beginning with "y" in any case counts as yes; an empty answer counts as no.
		return user_response.toString().toLowerCase().startsWith("y");
	}

	/**
	 * Answer keyboard-interactive prompts.  Only a single password prompt is
	 * answered, reusing an already entered password or reading one from the terminal.
	 *
	 * @return the responses, one per prompt; unanswered prompts are null
	 */
	public String[] promptKeyboardInteractive(String destination,  String name,  String instruction, String[] prompt, boolean[] echo)
	{
		String[] returnvalue = new String[prompt.length];
		Arrays.fill(returnvalue, null);

		// With no prompts, an empty array is returned.
		if (prompt.length == 0) {
			return returnvalue;
		}

		// Only a single prompt containing "password" in any case is answered; any other set of
		// prompts gets all null responses.
		if (prompt.length == 1 && prompt[0].toLowerCase().indexOf("password") != -1) {
			if (password != null && password.length() > 0) {
				returnvalue[0] = password.toString();
			}
			else {
				returnvalue[0] = getPassword();
			}
		}
		return returnvalue;
	}
}
