package garrovo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;

/**
 * This is the command-line utility for loading address books.
 */

public class ABLoad {

	/**
	 * Defaults assume the OS login name, lower-cased, as the startup user and the built-in static
	 * password as the startup password; -cliuser and -clipassword override them.
	 */
	public ABLoad() {
		prefsUser = System.getProperty("user.name").toLowerCase();
		prefsPassword = AddressBook.staticpassword;
	}

	public static void main(String[] args) {
		new ABLoad().run(args);
	}

	public void run(String[] args) {
		System.out.println("ABLOAD (CLI*manager " + GarroVo.versionString + ")");

		// A false return can come with argerrors empty when the reason was already printed during
		// parsing, so only non-empty errors are echoed before the brief help.
		if (!processArgs(args)) {
			if (argerrors.length() > 0) System.out.println(argerrors);
			printHelp(true);
		} else {
			startLoad();
		}
	}

	public boolean processArgs(String[] args) {

		// Loop through the array of command line arguments and set up all of
		// the basic parameters accordingly.  Stop when there are no more
		// parameters or an invalid option is found.  Arguments that don't
		// start with a hyphen are collected as book file names.
		boolean validsyntax = true;
		Vector booknames = new Vector();
		// Parsing stops at the first invalid option, but book names collected before it are kept.
		for (int i = 0; (i < args.length) && validsyntax; i++) {
			String arg = args[i];
			try {
				if (!arg.startsWith("-")) {

					// If we have found a file name parameter, then add the file to the array.
					if (!arg.toLowerCase().endsWith(".abk")) arg += ".abk";
					File f = new File(arg);
					// A missing file is reported but does not make the syntax invalid; it is just
					// skipped.
					if (!f.exists()) {
						System.out.println("File " + arg + " not found.");
					} else {
						arg = f.getAbsolutePath();
						booknames.add(arg);
					}
				} else if (arg.equalsIgnoreCase("-p")) {
					// A value is taken only when the next argument does not start with a hyphen,
					// so "-p -cliuser x" falls back to the static password instead of consuming
					// "-cliuser". An option in last position throws
					// ArrayIndexOutOfBoundsException, reported below as missing arguments.
					if (!args[i + 1].startsWith("-")) {
						bookpassword = args[++i].trim().toCharArray();
					} else {
						bookpassword = AddressBook.staticpassword;
					}
				} else if (arg.equalsIgnoreCase("-cliuser")) {
					// If the next argument starts with a hyphen, the option is ignored and the
					// default user stays in effect.
					if (!args[i + 1].startsWith("-")) prefsUser = args[++i].trim();
				} else if (arg.equalsIgnoreCase("-clipassword")) {
					if (!args[i + 1].startsWith("-")) prefsPassword = args[++i].trim().toCharArray();
				} else if (arg.equalsIgnoreCase("-help")) {
					printHelp(false);
					System.exit(0);
				} else {
					System.out.println("Unrecognized option: " + arg);
					validsyntax = false;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// This means that the last argument didn't have the appropriate value
				System.out.println("Missing arguments.");
				validsyntax = false;
			} catch (SecurityException e) {
				System.out.println(e.getMessage());
				validsyntax = false;
			}

		}

		// Set up the files array based on the arguments found in the arguments loop.
		bookfiles = (String[]) booknames.toArray(new String[0]);

		// Exits here before any password checks, so no prompt appears when there is nothing to
		// load.
		if (bookfiles.length == 0) {
			System.out.println("No address books to load.");
			printHelp(true);
			System.exit(1);
		}

		Preferences prefs = MainOptions.getPreferences(prefsUser);
		if (prefs != null) {
			// The stored lockcheck value only exists once a startup password has been configured;
			// without it the startup credentials are not verified here.
			byte[] lockcheck = prefs.getByteArray("lockcheck", null);
			if (lockcheck != null) {
				// Test password validity.
				try {
					// Decrypting lockcheck to its known clear text is the credential test: any
					// failure, including a wrong password, ends the program.
					Cipher pbeCipher = AddressBook.buildCipher(Cipher.DECRYPT_MODE, prefsPassword);
					if (!MainOptions.LOCKCHECK.equals(new String(pbeCipher.doFinal(lockcheck)))) {
						throw new javax.crypto.BadPaddingException();
					}
				} catch (Exception e) {
					badPasswordSleep();
					System.out.println("CLI*manager startup username/password incorrect.");
					printHelp(true);
					System.exit(1);
				}
			}
		}

		// The prompt runs only when -p was not given at all; an empty or unreadable line is
		// recorded as an error and makes the run fail.
		if (bookpassword == null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			try {
				System.out.print("Book Password: ");
				String line = br.readLine();
				if (line != null) bookpassword = line.trim().toCharArray();
			} catch (IOException e) {
			}
			if ((bookpassword == null) || (bookpassword.length == 0)) {
				argerrors += "No book password.\n";
				validsyntax = false;
			}
		}

		return validsyntax;
	}

	/**
	 * Interruption is swallowed, so the delay may end early but never throws.
	 */
	private void badPasswordSleep() {
		// Go to sleep for 2 seconds to discourage brute force attacks
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
		}
	}

	public void startLoad() {
		// Each book is handled on its own; a failure on one prints a message and moves on to the
		// next.
		for (int i = 0; i < bookfiles.length; i++) {
			System.out.println("Loading " + bookfiles[i]);
			AddressBook book = new AddressBook(bookfiles[i], bookpassword);
			try {
				try {
					// Try to load with an existing stored password.
					book.load(prefsUser, prefsPassword);
					System.out.println("\tThe address book password was already known.");
				} catch (BadAddressbookPasswordException e) {
					// Try to load with the new password.
					try {
						book.load(bookpassword);
					} catch (BadAddressbookPasswordException e1) {
						badPasswordSleep();
						System.out.println("\tAddress book password incorrect.");
						continue;
					}
					// Save the new password
					book.setStoredPassword(bookpassword, prefsUser, prefsPassword);
					System.out.println("\tSuccessful.");
				}
			} catch (Exception e) {
				// Report any other failure and continue with the next book.
				System.out.println("\t" + e.getMessage());
			}
		}
	}

	public void printHelp(boolean brief) {
		System.out.println("Syntax for command:");
		System.out.println("   abload [options] <bookfile> [<bookfile> ...]");
		if (brief) {
			System.out.println("Type \"abload -help\" for a list of available options.");
			return;
		}
		System.out.println();
		System.out.println("Available options:");

		String indent = "          ";

		System.out.println("  -p bookpassword");
		System.out.println(indent + "Sets the password for opening the address book.  If multiple");
		System.out.println(indent + "bookfiles are specified then this password will be used for");
		System.out.println(indent + "loading all of the books.  If this option is not specified then");
		System.out.println(indent + "the user will be prompted for the password.");

		System.out.println("  -cliuser username");
		System.out.println(indent + "Sets the CLI*manager startup username that will be used to load");
		System.out.println(indent + "this book.  This option is necessary if a CLI*manager startup");
		System.out.println(indent + "password has been configured.");

		System.out.println("  -clipassword password");
		System.out.println(indent + "Sets the CLI*manager startup password that will be used to load");
		System.out.println(indent + "this book.  This option is necessary if a CLI*manager startup");
		System.out.println(indent + "password has been configured.");

		System.out.println("  -help");
		System.out.println(indent + "Prints this help information, then exits.");
	}

	public String argerrors = "";

	public char[] bookpassword = null;
	public String[] bookfiles = null;
	public String prefsUser = null;
	public char[] prefsPassword = null;
}
