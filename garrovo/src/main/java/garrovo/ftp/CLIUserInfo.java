/*
 * Answers JSch's user prompts in a text terminal through a SubShell: yes/no questions, password
 * entry and keyboard-interactive prompts are printed with line feeds turned into CR LF, and the
 * answers are read back with showQuestion. A password set beforehand with setPassword is handed
 * once to the first keyboard-interactive prompt that asks for one, then cleared.
 */
package garrovo.ftp;

import garrovo.Controller;
import garrovo.Utils;
import garrovo.term2.SubShell;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

public class CLIUserInfo implements UserInfo, UIKeyboardInteractive {
	private SubShell shell;
	String passwd = null;

	public CLIUserInfo(SubShell shell) {
		this.shell = shell;
	}
	public CLIUserInfo(Controller controller) {
		this.shell = new SubShell(controller);
	}
	public void setPassword(String s) {
		passwd = s;
	}

	public String getPassword() {
		return passwd;
	}

	/**
	 * No passphrase is ever supplied.
	 */
	public String getPassphrase() {
		return null;

	}

	public boolean promptPassphrase(String message) {
		return true;
	}

	public boolean promptYesNo(String str) {
		shell.term.print(Utils.lf2crlf(str));
		String answer = shell.showQuestion(" [Yes/No]: ", true);
		shell.term.println();
		return answer.toLowerCase().startsWith("y");
	}

	public boolean promptPassword(String message) {
		shell.term.print(Utils.lf2crlf(message));
		passwd = shell.showQuestion(": ", false);
		shell.term.println();
		// An empty entry returns false, which JSch takes as the user declining.
		return (passwd.length() > 0);
	}

	public void showMessage(String message) {
		shell.term.println(Utils.lf2crlf(message));
	}

	public String[] promptKeyboardInteractive(String destination, String name,
			String instruction, String[] prompt, boolean[] echo) {
		shell.term.print(Utils.lf2crlf(instruction));
		String[] answers = new String[prompt.length];
		for (int i = 0; i < prompt.length; i++) {

			// Any prompt containing "ssword" in any case, such as "Password:", takes the stored
			// password; it is then cleared, so a repeated prompt asks the user instead.
			if (passwd != null && prompt[i].toLowerCase().indexOf("ssword") != -1) {
				answers[i] = passwd;
				passwd = null;
			} else {
				// echo[i] decides whether the typed answer is shown.
				answers[i] = shell.showQuestion(destination+" "
						+ Utils.lf2crlf(prompt[i]), echo[i]);
				shell.term.println();
			}
		}
		return answers;
	}

}
