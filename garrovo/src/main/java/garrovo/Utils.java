package garrovo;

import garrovo.filesynch.FileSyncher;
import garrovo.filesynch.SynchItem;
import garrovo.licensing.License;

import gnu.io.CommPortIdentifier;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class Utils {

	public static boolean significantMatch(String string1, String string2, int numberOfSignificantChars)
	{
		boolean returnValue = false;
		// True only when string1 is a case-insensitive prefix of string2 at least
		// numberOfSignificantChars long; with 2, "-n" and "-NOT" match "-notab" but "-" and
		// "-notabs" do not. string2 must be non-null and at least that long.
		if (string1 != null && string1.length() >= numberOfSignificantChars && 
			string1.length() <= string2.length() &&
			(string1.substring(0, numberOfSignificantChars).compareToIgnoreCase(string2.substring(0,numberOfSignificantChars)) == 0) &&
			(string1.compareToIgnoreCase(string2.substring(0,string1.length())) == 0))
		{
			returnValue = true;
		}
		return returnValue;
	}

	public static boolean isNotab(String command)
	{
		StringTokenizer tok = new StringTokenizer(command);
		while (tok.hasMoreTokens()) {
			if (Utils.significantMatch(tok.nextToken(), "-notab", 2)) {
				return true;
			}
		}
		return false;
	}

	public static String stripNotab(String command)
	{
		StringTokenizer tok = new StringTokenizer(command);
		String word;
		while (tok.hasMoreTokens()) {
			word = tok.nextToken();
			if (Utils.significantMatch(word, "-notab", 2)) {
				// The match is searched in the command padded with a space on each side, so a word
				// at the start or end is found as well.
				int index = (" " + command + " ").indexOf(" " + word + " ");
				command = command.substring(0, Math.max(index - 1, 0)) + command.substring(index + word.length());
			}
		}
		return command;
	}

	public static String lf2crlf(String s)
	{
		int length = s.length();
		char c, lastchar = ' ';
		for (int i = 0; i < length; i++) {
			if ((c = s.charAt(i)) == '\n') {
				// Only a '\n' not already preceded by '\r' is expanded; i and length step past the
				// inserted '\r' so the same '\n' is not seen twice. Example: "a\nb" becomes
				// "a\r\nb", while "a\r\nb" is left as is.
				if (lastchar != '\r' || i == 0) {
					s = s.substring(0,i) + "\r\n" + s.substring(i+1);
					i++;
					length++;
				}
			}
			lastchar = c;
		}
		return s;
	}

	public static String crlf2lf(String s)
	{
		return s.replaceAll("\r\n", "\n");
	}

	public static String stripCr(String s)
	{
		int length = s.length();
		for (int i = 0; i < length; i++) {
			if (s.charAt(i) == '\r') {
					s = s.substring(0,i) + s.substring(i+1);
					// Stepping i back rechecks the character shifted into position i, so runs like
					// "\r\r" are fully removed.
					i--;
					length--;
			}
		}
		return s;
	}

	public static char[] stripSpaces(char[] s)
	{
		int len = s.length;
		// Each space shifts the tail left but the array stays the same size, leaving stale copies
		// of the last character at the end; only the first len characters are kept afterwards.
		for (int i = 0; i < len; i++) {
			if (s[i] == ' ') {
				for (int j = i; j < s.length-1; j++) {
					s[j] = s[j+1];
				}
				len--;
				i--;
			}
		}
		if (len != s.length) {
			char[] newarray = new char[len];
			System.arraycopy(s, 0, newarray, 0, len);
			s = newarray;
		}
		return s;
	}

	public static String stripDoubleSlashes(String s)
	{
		int length = s.length();
		// Each pair "\\\\" loses one backslash and the scan moves on, so four backslashes in a row
		// become two.
		for (int i = 0; i < length-1; i++) {
			if (s.charAt(i) == '\\' && s.charAt(i+1) == '\\') {
					s = s.substring(0,i) + s.substring(i+1);
					length--;
			}
		}
		return s;
	}

	public static boolean isWithinQuotes(String s, int index)
	{
		int quotecount = 0;
		// Counts unescaped quotes from index back to the start, including the character at index;
		// an odd count means index lies inside a quoted span.
		for (int i = index; i >= 0; i--) {
			if (s.charAt(i) == '"' && (i == 0 || s.charAt(i-1) != '\\'))
				quotecount++;
		}
		return quotecount % 2 == 1;
	}

	/**
	 * Creates a unique file from the specified fullPath parameter, and returns it as a
	 * UniqueFile object.  Attempts are made with numbers included in the filename.  If
	 * this fails, a temporary file is created.  Also, the absolute pathname of the file
	 * is stored inside the UniqueFile object.
	 * 
	 * @param fullPath		File path to convert into a unique file.
	 * @return				UniqueFile object containing both the created file, and the absolute
	 * 						pathname to this file.
	 */
	public static UniqueFile createUniqueFile(String fullPath)
	{
		int filenumber = 1;
		String filename = fullPath;
		try {
			// Numbering starts at 1 and always inserts the number, so "a.txt" is tried as
			// "a.1.txt" up to "a.31.txt" and never as "a.txt"; after 31 names the temp-file
			// fallback runs.
			while (filenumber < 32) {
				if (fullPath.lastIndexOf('.') != -1)
					filename = fullPath.substring(0, fullPath.lastIndexOf('.')) + '.' + filenumber + fullPath.substring(fullPath.lastIndexOf('.'), fullPath.length());
				else
					filename = fullPath + '.' + filenumber;
				File f = new File(filename);
				if (f.createNewFile()) {
					return new UniqueFile(filename, new FileOutputStream(filename, true));
				}
				filenumber++;
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {}
		File f;
		try {
			// On the fallback, filename is the last numbered attempt, used as the temp prefix;
			// createTempFile throws when the prefix is under three characters, and then null is
			// returned.
			f = File.createTempFile(filename, null);
			return new UniqueFile(f.getAbsolutePath(), new FileOutputStream(f, true));
		} catch (Exception e) {}
		return null;
	}
	
	
	/**
	 * Attempts to open a locked stream to the specified filename.  If the filename is already
	 * locked by another process, then inserts "_" and a number before the extension, and makes
	 * a new attempt.  Increments the number until either a locked stream is obtained, or the limit
	 * (32) is reached. If "append" parameter is specified as false, then the locked file is
	 * overwritten.  Also, the absolute pathname of the file is stored inside the
	 * UniqueFile object.
	 * 
	 * @param fullPath		File path to convert into a unique file.
	 * @param append		If specified as "false", the file is overwritten once a lock is obtained.
	 * @return				UniqueFile object containing both the created file, and the absolute
	 * 						pathname to this file.
	 */
	public static UniqueFile openUniqueFileStream(String fullPath, boolean append)
	{
		int filenumber = 1;
		String filename = fullPath;
		try {
			while (filenumber < 32) {
				FileOutputStream fos = new FileOutputStream(filename, true);
				FileLock lock;
				if ((lock = tryLockOrNull(fos)) != null) {
					if (!append) {
						fos.close();
						fos = new FileOutputStream(filename, false);
						lock = fos.getChannel().tryLock();
					}
					if (lock != null) {
						return new UniqueFile(filename, fos);
					}
				}
				fos.close();
				filenumber++;
				// The first retry already uses suffix 2 ("log.txt" then "log_2.txt", "log_3.txt",
				// ...). A path with no '.' never changes name, so every retry opens the same file.
				if (fullPath.lastIndexOf('.') != -1)
					filename = fullPath.substring(0, fullPath.lastIndexOf('.')) + '_' + filenumber + fullPath.substring(fullPath.lastIndexOf('.'), fullPath.length());
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return null;
	}

	private static FileLock tryLockOrNull(FileOutputStream fos) throws IOException
	{
		try {
			return fos.getChannel().tryLock();
		} catch (OverlappingFileLockException e) {
			return null;
		}
	}
	
	
	private static class PlaySoundRunnable implements Runnable {

		File f;

        public PlaySoundRunnable(File f) {
            this.f = f;
        }

        public void run() {
            try
            {
                AudioInputStream stream = AudioSystem.getAudioInputStream(f);
                AudioFormat format = stream.getFormat();

                SourceDataLine line = null;
				DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
				line = (SourceDataLine) AudioSystem.getLine(info);
				line.open(format);
				line.start();

				int nBytesRead = 0;
				byte[] abData = new byte[128000];
				while (nBytesRead != -1) {
                    nBytesRead = stream.read(abData, 0, abData.length);
                    // read returns -1 at end of stream, which ends the loop; a read of 0 bytes
                    // writes nothing.
                    if (nBytesRead >= 0) {
                        line.write(abData, 0, nBytesRead);
                    }

                }

                stream.close();
				// drain lets buffered audio finish playing before the line is closed.
				line.drain();
                line.close();
                line.stop();
            } catch (Exception e)
            {
                 try
                 {
                     Toolkit.getDefaultToolkit().beep();
                 } catch (Exception e2){}
            }
        }
    } // end PlaySoundRunnable
	

	public static void playSound(File f)
	{
		try {
			// Playback runs on its own thread so the caller is not blocked for the length of the
			// sound.
			new Thread(new PlaySoundRunnable(f), "Utils.playSound").start();
		} catch (Exception e) {}
	}

	/**
	 * Returns true if the lax file for CLI Manager is set to use the
	 * -Dsun.java2d.noddraw=true parameter.
	 */
	public static boolean usingNoDirectDraw()
	{
		// only windows has noddraw option
		if (System.getProperty("os.name").indexOf("Windows") == -1)
			return false;
		try {
			File f = new File(System.getProperty("user.dir"), "garrovo.lax");
			// Only the first uncommented line naming the option is checked; any later line is
			// ignored because of the break.
			BufferedReader lax = new BufferedReader(new FileReader(f));
			String s;
			boolean noddraw = false;
			while ((s = lax.readLine()) != null) {
				if (s.indexOf("lax.nl.java.option.additional") != -1 && !s.startsWith("#")) {
					if (s.indexOf("-Dsun.java2d.noddraw=true") != -1)
						noddraw = true;
					break;
				}
			}
			lax.close();
			return noddraw;
		} catch (Exception e) {}
		return false;
	}

	/**
	 * Updates the .lax file for the specified app with a new classpath. The .lax
	 * file associated with the application is modified to use the new class path.
	 * The modified lax file is written into the temp directory first, then
	 * a backup is created for the original, and the temp file is copied on top of
	 * the original.
	 * 
	 * @param laxName 		Name of the lax file to edit.
	 * @param newclasspath 		New class path, in standard format.
	 * @return				true if the lax file was modified.
	 * @throws IOException
	 * @throws SecurityException
	 */
	public static boolean updateClassPath(String laxName, String newclasspath) throws IOException, SecurityException
	{
		if (newclasspath == null)
			return false;
		String s;
		File f;
		BufferedReader lax;
		PrintWriter temp;
		File tempFile;
		boolean classpathChanged = false;

		f = new File(System.getProperty("user.dir"), laxName + ".lax");
		if (f.exists()) {
			lax = new BufferedReader(new FileReader(f));
			tempFile = File.createTempFile(laxName + "lax", ".tmp");
			tempFile.deleteOnExit();
			temp = new PrintWriter(new FileWriter(tempFile));
			String laxClassPath = "lax.class.path=" + newclasspath;
			while ((s = lax.readLine()) != null) {
				// Every uncommented line mentioning lax.class.path that differs from the new value
				// is replaced, and classpathChanged is set only when a replacement happened.
				if ((s.indexOf("lax.class.path") != -1) && (!s.startsWith("#")) && !s.equals(laxClassPath)) {
					temp.println(laxClassPath);
					classpathChanged = true;
				} else
					temp.println(s);
			}
			lax.close();
			temp.close();
			// backup lax file
			if (classpathChanged) {
				File backup = new File(System.getProperty("user.dir"), laxName + ".lax.backup");
				Utils.copyFile(f, backup);
				Utils.copyFile(tempFile, f);
			}
			try {
				tempFile.delete();
			} catch (Exception e) {}
		}
		return classpathChanged;
	}

	public static String getLaxClassPath(String laxName)
	{
		String foundClassPath = null;
		BufferedReader lax;
		String s;
		
		try {
			File f = new File(System.getProperty("user.dir"), laxName + ".lax");
			if (f.exists()) {
				lax = new BufferedReader(new FileReader(f));
				while ((s = lax.readLine()) != null) {
					if ((s.indexOf("lax.class.path=") != -1) && (!s.startsWith("#"))) {
						foundClassPath = s.substring(s.indexOf("=")+1);
						break;
					}
				}
				lax.close();
				return foundClassPath;
			}
		} catch (IOException e) {}
		return foundClassPath;
	}

	/**
	 * Reads the current jre path from garrovo.lax.
	 * Escaped \\ in the lax file is turned back into \.
	 */
	public static String getVMExecutable()
	{
		String s;
		String vm = null;
		BufferedReader lax;
		File f;

		try {
			f = new File(System.getProperty("user.dir"), "garrovo.lax");
			lax = new BufferedReader(new FileReader(f));
			while ((s = lax.readLine()) != null) {
				if (s.indexOf("lax.nl.current.vm") != -1 && !s.startsWith("#")) {
					// Collapses each escaped pair "\\\\" in the file to a single backslash;
					// updateVMExecutable writes the inverse doubling.
					vm = s.substring(s.indexOf("=")+1).trim().replaceAll("\\\\\\\\","\\\\");
					break;
				}
			}
			lax.close();
			return vm;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vm;
	}
	
	/**
	 * Updates the .lax file for garrovo.lax to specify a new jre path.
	 * When updating windows .lax files, need to be sure that \ is replaced
	 * with \\.
	 */
	public static boolean updateVMExecutable(String value) throws IOException, SecurityException
	{
		if (value == null)
			return false;
		boolean vmChanged = false;
		String s;
		File f;
		BufferedReader lax;
		PrintWriter temp;
		File tempFile;

		f = new File(System.getProperty("user.dir"), "garrovo.lax");
		if (f.exists()) {
			lax = new BufferedReader(new FileReader(f));
			tempFile = File.createTempFile("garrovo.lax", ".tmp");
			tempFile.deleteOnExit();
			temp = new PrintWriter(new FileWriter(tempFile));
			// Backslashes are doubled when written; getVMExecutable halves them when read.
			String newVm= "lax.nl.current.vm=" + value.replaceAll("\\\\", "\\\\\\\\");
			while ((s = lax.readLine()) != null) {
				if (s.indexOf("lax.nl.current.vm") != -1 && !s.startsWith("#") && !s.equals(newVm)) {
					temp.println(newVm);
					vmChanged = true;
				} else
					temp.println(s);
			}
			lax.close();
			temp.close();
			// backup lax file
			if (vmChanged) {
				// The backup name differs from the one updateClassPath uses, so neither update
				// overwrites the other's backup.
				File backup = new File(System.getProperty("user.dir"), "garrovo.lax.backup2");
				Utils.copyFile(f, backup);
				Utils.copyFile(tempFile, f);
			}
			try {
				tempFile.delete();
			} catch (Exception e) {}
		}
		return vmChanged;
	}

	/**
	 * Retrieves the default monospaced font for this app.  If Courier New is available on
	 * the fonts list, then Courier New is used.  Otherwise, the "Monospaced"
	 * font is used. This ensures a monospaced font (required for many things) is always used.
	 * 
	 * @return	Default font object for use in the application.
	 */
	public static Font getDefaultMonospacedFont()
	{
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		String fontname = "Monospaced";
		for (int i = 0; i < families.length; i++)
			if (families[i].compareTo("Courier New") == 0)
				fontname = "Courier New";
		return new Font(fontname, Font.PLAIN, 12);
	}

	/**
	 * Opens a URL in the default web browser.  Executes a default command
	 * for each operating system, passing the URL as a single argument.
	 * 
	 * @param url		URL to open in the default browser.
	 */
	public static void openURLInBrowser(String url)
	{
		// mailto links are ignored and never passed to a browser command.
		if (url.startsWith("mailto:"))
			return;
		String[] cmd;
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("windows") >= 0)
			cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		else if (os.indexOf("mac") >= 0)
			cmd = new String[] { "open", url };
		else if (os.indexOf("linux") >= 0)
			cmd = new String[] { "htmlview", url };
		else
			cmd = new String[] { "netscape", url };
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {}
	}

	public static String generateRandomPassword(int length)
	{
		StringBuffer password = new StringBuffer(length);
		// base 62 - these are the valid digits
		String b62 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom r;
		try {
			r = SecureRandom.getInstance("SHA1PRNG");
			// Each character is one of 62 symbols, so a password of length 8 has 62^8 possible
			// values.
			for (int i = 0; i < length; i++)
				password.append(b62.charAt(r.nextInt(b62.length())));
		} catch (NoSuchAlgorithmException e) {
			r = new SecureRandom();
			for (int i = 0; i < length; i++)
				password.append(b62.charAt(r.nextInt(b62.length())));
		}
		return password.toString();
	}

	public static class SimpleFileFilter extends FileFilter implements java.io.FileFilter {
		private String name, ext;
		
		public SimpleFileFilter(String name, String ext)
		{
			this.name = name;
			this.ext = ext;
		}
		public boolean accept(File f)
		{
			String fileName = f.getName();
			// ext is compared against a lowercased name, so it matches only when given in lower
			// case; directories are always accepted so the chooser can navigate.
			return fileName.toLowerCase().endsWith(ext) || f.isDirectory();
		}
		public String getDescription()
		{
			return name;
		}
	}

	public static String getPathFromChooser(Window parent, int mode, String title, String defaultvalue, String filtername, String filterext)
	{
		String path = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(mode);
		chooser.setVisible(true);
		if (defaultvalue != null && defaultvalue.trim().length() > 0) {
			File f = new File(defaultvalue);
			if (f.exists()) {
				if (f.isDirectory()) {
					chooser.setCurrentDirectory(f);
				} else {
					chooser.setSelectedFile(f);
				}
			}
		}
		if (filterext != null)
			chooser.addChoosableFileFilter(new SimpleFileFilter(filtername, filterext));
		chooser.setDialogTitle(title);
		if (chooser.showDialog(parent, "OK") == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			path = chooser.getSelectedFile().getPath();
		}
		return path;
	}

	public static void copyFile(File from, File to) throws IOException
	{
		// Copying into a directory keeps the source file's name.
		if (to.isDirectory())
			to = new File(to, from.getName());
		FileInputStream fis = new FileInputStream(from);
		FileOutputStream fos = new FileOutputStream(to);
		byte[] buf = new byte[4096];
		int i = 0;
		while ((i = fis.read(buf)) != -1) {
			fos.write(buf, 0, i);
		}
		fis.close();
		fos.close();
	}

	public static String cleanupFilename(String s)
	{
		char c;
		s = s.replace(' ', '_');
		// i is stepped back after a removal so the character shifted into place is also checked;
		// spaces were already turned into '_' and survive.
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isLetterOrDigit(c = s.charAt(i)) && c != '_' && c != '.') {
				s = s.substring(0,i) + s.substring(i+1);
				i--;
			}
		}
		return s;
	}
	
	public static void storeWindowBounds(Preferences prefs, String windowname, Window window)
	{
		prefs.putInt(windowname + "windowx", window.getX());
		prefs.putInt(windowname + "windowy", window.getY());
		prefs.putInt(windowname + "windowwidth", window.getWidth());
		prefs.putInt(windowname + "windowheight", window.getHeight());
	}

	public static void recallWindowBounds(Preferences prefs, String windowname, Window window)
	{
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		int x, y, width, height;
		x = prefs.getInt(windowname + "windowx", -1);
		y = prefs.getInt(windowname + "windowy", -1);
		width = prefs.getInt(windowname + "windowwidth", -1);
		height = prefs.getInt(windowname + "windowheight", -1);
		// Clamps a window that would run off the right or bottom edge; saved values of -1 mean
		// nothing was stored, and the later checks skip those.
		if (x + width > screensize.width) {
			x = screensize.width - width;
		}
		if (y + height > screensize.height) {
			y = screensize.height - height;
		}
		if (x != -1 && y != -1)
			window.setLocation(x,y);
		if (width > 0 && height > 0)
			window.setSize(width,height);
	}

	/**
	 * Automatically pads every line in string s, so that every line is at least the number of
	 * characters in the width parameter.
	 */
	public static String padWidth(String s, int width)
	{
		// start marks the first character of the current line; the width excludes the line
		// break, whether it is "\r\n" or "\n".
		int start = 0;
		StringBuffer buf = new StringBuffer(s);
		int newline;
		int padlen;
		char[] padding = new char[width];
		Arrays.fill(padding,' ');
		while ((newline = buf.indexOf("\n",start)) != -1) {
			// Lines shorter than width get spaces inserted before their line break. Example: width
			// 10, a 4-character line gets 6 spaces.
			int end = (newline > start && buf.charAt(newline-1) == '\r') ? newline-1 : newline;
			if ((padlen = width-(end-start)) > 0) {
				buf.insert(end, padding, 0, padlen);
				start = newline+padlen+1;
			} else
				start = newline+1;
		}
		// The text after the last break is padded the same way, at the end of the buffer; an empty
		// tail after a final line break is left as it is.
		if ((padlen = buf.length()-start) > 0) {
			if ((padlen = width-(buf.length()-start)) > 0) {
				buf.insert(buf.length(), padding, 0, padlen);
			}
		}
		return buf.toString();
	}

	public static String bytesToHex(byte[] b)
	{
		String hex;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Negative bytes are shifted by 256 so they print as two hex digits, e.g. -1 gives
			// "ff"; single digits get a leading zero, so output is always 2 characters per byte.
			if (b[i] >= 0)
				hex = Integer.toHexString(b[i]);
			else
				hex = Integer.toHexString(256+b[i]);
			if (hex.length() == 1)
				hex = '0' + hex;
			sb.append(hex);
		}
		return sb.toString();
	}

	public static byte[] hexToBytes(String s)
	{
		int x;
		// An odd-length string drops its last character; values 128 to 255 map back to negative
		// bytes, the inverse of bytesToHex.
		byte[] b = new byte[s.length()/2];
		for (int i = 0; i < s.length()/2; i++) {
			x = Integer.parseInt(s.substring(i*2,i*2+2), 16);
			if (x < 128)
				b[i] = (byte)x;
			else
				b[i] = (byte)(x - 256);
		}
		return b;
	}

	public static boolean checkJalnovelModemPools(JDialog parentComponent)
	{
		return checkJalnovelModemPools(parentComponent, false);
	}
	
	public static boolean checkJalnovelModemPools(JDialog parentComponent, boolean alwaysDownload)
	{
		boolean downloaded = false;
		// Prompts when forced, or when the license is internal and the user has neither added the
		// synch before nor chosen not to be asked.
		if ((alwaysDownload ||
			(License.isInternal() &&
			!MainOptions.prefsNode.getBoolean("nortelfilesynchadded", false) &&
			!MainOptions.prefsNode.getBoolean("nortelfilesynchdontask", false)))) {
			ConfirmDialog2 cd = new ConfirmDialog2(parentComponent,
				"<html>Do you want to download a full set of proxies for<br>Examplecorp's modem pools, and set up a file synchronization<br>to keep the list of modem pools up to date?<br>You must be connected to the Examplecorp intranet.</html>",
				"Examplecorp Modem Pools",
				3);
			// The "don't ask" option is hidden when the download is forced, since that call
			// ignores the stored preferences.
			cd.setDontAskVisible(!alwaysDownload);
			cd.setVisible(true);
			if (cd.getResponse() == JOptionPane.YES_OPTION) {
				try {
					String profilename = MainOptions.getDefaultJalnovelModemPoolSynchName();
					FileServerProfile p = new FileServerProfile(
						profilename,
						MainOptions.getDefaultJalnovelModemPoolSynchAddress(), 
						2);
					MainOptions.getInstance().saveFTPProfile(p);
					// The item is synchronized right away, and the list is saved only when add
					// reports it as new, so repeated downloads do not rewrite the same entry.
					SynchItem synchItem = new SynchItem(profilename, "", null, 2, true, false, 1);
					FileSyncher fs = MainOptions.getFileSyncher();
					fs.synchItem(synchItem, false);
					if (fs.add(synchItem, false)) {
						fs.save();
					}
					downloaded = true;
					MainOptions.prefsNode.putBoolean("nortelfilesynchadded", true);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(parentComponent, "Download failed.", "Examplecorp Modem Pool Proxies", JOptionPane.ERROR_MESSAGE);
				}
			}
			if (cd.getDontAsk())
				MainOptions.prefsNode.putBoolean("nortelfilesynchdontask", true);
		}
		return downloaded;
	}

	/**
	 * Returns a sorted list of local ports
	 * @return Sorted list of local serial ports
	 */
	public static String[] getLocalSerialPortNames() {
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		Vector ports = new Vector();
		CommPortIdentifier portId;
		boolean portAlreadyInList;
		
		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			portAlreadyInList = false;
			// Port names may repeat in the enumeration; only the first serial port with a given
			// name is kept, and the list is sorted by name.
			for (int i = 0; i < ports.size(); i++) {
				if (((String)ports.get(i)).compareTo(portId.getName()) == 0) {
					portAlreadyInList = true;
				}
			}
			if (!portAlreadyInList && portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				ports.add(portId.getName());
			}
		}
		Collections.sort(ports);
		return (String[]) ports.toArray(new String[ports.size()]);
	}
	

}// Utils
