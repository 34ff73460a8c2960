package garrovo.commandparser;

import garrovo.ArgRunnable;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A singleton class that manages available commands and delegates to the the subclasses of
 * {@link AbstractCommand} found in the garrovo.commandparser.commands package.
 * 
 *
 */
public final class CommandParser {
	
	/**
	 * Straight-forward private constructor for the singleton instance.
	 */
	private CommandParser() {
		//load up all of the available commands from the drop-in location.
		loadCommands();
	}
	
	/**
	 * Returns the singleton instance of this CommandParser.
	 * 
	 * @return  The singleton instance of this CommandParser.
	 */
	public static CommandParser getInstance() {
		// The lazy initialisation isn't synchronized, so two threads calling this for the first
		// time could each build and load a parser.
		if (instance == null)
			instance = new CommandParser();
		return instance;
	}
	
	/**
	 * Runs a command with the specified String <tt>text</tt>.  The exact command that
	 * gets ran will be the first command found in this CommandParser's command library that
	 * is found to match the user's input.
	 * 
	 * @param command  The command that has been typed into a CLI, not counting any ending
	 *    or trailing spaces.
	 * 
	 * @param session  A session encapsulating all of the information from the command.
	 * 
	 * @return  False if no command was found to execute, or True if a command was found
	 *    and was started.   
	 */
	public boolean execute(String command, final CLISession session) {

		// Commands are tried in sorted syntax order, and the first match wins even if a later
		// command would also match.
		for (int i = 0; i < commands.size(); i++) {
			AbstractCommand ac = commands.get(i);
			if (ac.matches(command)) {
				// Reset the text attributes and move to a fresh line.
				session.cli.print("\033[m");
				if (session.cli.getRowText(session.cli.getBottomRow()).length() != 0)
					session.cli.print("\r\n");
				
				//Execute the command in a separate thread.
				new Thread(new ArgRunnable(ac, command, session) {
					public void run() {
						AbstractCommand ac = (AbstractCommand)getObject();
						String command = (String)getObject2();
						CLISession session = (CLISession)getObject3();

						try {
							// Variables are extracted on the worker thread, and the command's
							// single variable list is shared, so two runs of the same command at
							// once could overwrite each other's values.
							ac.extractFrom(command);
							ac.execute(session);
						}
						catch (Exception e) {
							//errors from the command are ignored.
						}
						finally {
							// Runs even when the command throws, so listeners always hear that the
							// command ended.
							session.fireCommandComplete();
						}
					}
				}).start();

				// True only means the thread was started; the command may still be running or may
				// fail.
				return true;
			}
			
		}
		

		
		return false;
	}

	/**
	 * An iterator for all of the available subclasses of {@link AbstractCommand} that this framework
	 * currently contains.
	 * 
	 * @return  The command iterator.
	 */
	public Iterator<AbstractCommand> commandIterator() {
		return commands.iterator();
	}
	
	//
	//
	// Everything below this point is private to this class.
	//
	//
	
	private static CommandParser instance = null;
	private ArrayList<AbstractCommand> commands;
	
	//
	// Loads up all of the commands from the commands package.  Each .class found here that is a sub-class
	// of AbstractCommand is made available for use from in the CLI.
	//
	private void loadCommands() 
	{
		commands = new ArrayList<AbstractCommand>();
		String packageName = "garrovo.commandparser.commands";
		String packageNameSlashes = packageName.replaceAll("\\.", "/");

		// Get all files with the ".class" extension in the commands dir.
		File directory = null;
		
		//Locate the commands package as a resource through the thread's context class loader.
		ClassLoader cld = Thread.currentThread().getContextClassLoader();
		// Throws NullPointerException if the commands package isn't found on the class path.
		URL resource = cld.getResource(packageName.replace('.', '/')); 

		//When the resource is in a JAR, its path contains ".jar!/", so the classes are read from the JAR's entries.
		if (resource.getPath().contains(".jar!/"))
		{
			String f = resource.getFile();
			// Keeps the path up to and including ".jar"; only "%20" is decoded, so other URL
			// escapes remain in the file name.
			String jarname = f.substring(0, f.indexOf(".jar!/") + 4).replaceAll("%20", " ");
			//Strip the "file:" prefix from the JAR's path, and the slash before a drive letter.
			if (jarname.startsWith("file:/"))
				jarname = jarname.substring(jarname.matches("file:/[A-Za-z]:.*") ? 6 : 5);
			try {
				JarFile jar = new JarFile(jarname);
				Enumeration<JarEntry> e = jar.entries();
				JarEntry classFile;
				while (e.hasMoreElements()) {
					classFile = e.nextElement();
					if (!classFile.getName().startsWith(packageNameSlashes))
						continue;
					if (classFile.getName().endsWith(".class")) {
						try {
							Class<?> c = Class.forName(classFile.getName().substring(0, classFile.getName().length() - 6).replaceAll("/", "\\."));
							// Abstract classes or classes without a no-argument constructor fail
							// in newInstance; that class is printed and skipped, and loading goes
							// on.
							if (AbstractCommand.class.isAssignableFrom(c) && !c.equals(AbstractCommand.class))
								commands.add((AbstractCommand)c.newInstance());
						}
						catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			directory = new File(resource.getFile().replaceAll("%20", " "));
			loadCommands(packageName, directory);
		}
		
		// Sorting by syntax makes the match order in execute alphabetical and independent of the
		// file or JAR order.
		Collections.sort(commands); //This calls this commands' CompareTo method.
	}
	
	private void loadCommands(String packageName, File f) {
		if (f.isDirectory()) {
			// listFiles returns null if the directory can't be read, and the loop then throws a
			// NullPointerException.
			File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					try {
						if (files[i].getName().endsWith(".class")) {
							Class<?> c = Class.forName(packageName + '.' + files[i].getName().substring(0, files[i].getName().length() - 6));
							if (AbstractCommand.class.isAssignableFrom(c) && !c.equals(AbstractCommand.class)) {
								commands.add((AbstractCommand)c.newInstance());
							}
						}

						if (files[i].isDirectory()) {
							loadCommands(packageName + "." + files[i].getName(), files[i]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}}
