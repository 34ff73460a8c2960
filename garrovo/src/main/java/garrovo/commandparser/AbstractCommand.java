package garrovo.commandparser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The base class for CLI commands.
 * 
 */
public abstract class AbstractCommand implements Comparable<AbstractCommand> {
	
	/**
	 * Returns a pattern describing the command's syntax.  The string can be a regular expression, or
	 * a special syntax that includes some additional useful features as described below:  The basic features of this syntax
	 * are the following:
	 * <ul>
	 * <li>The syntax "[]" denotes an optional grouping, and the syntax "|" means "or".  For example,
	 * "a [b b|c]" and "a".</li>
	 * <li>The syntax "&lt;&gt;" specifies a variable.  That is, the entity between the angle brackets
	 * represents a string that will be a read-only variable by the command.  For example, "blah &lt;variable&gt;".
	 * A variable name may be followed by a type: "number", "ipaddress", or "enum" followed by the allowed
	 * values separated by "|".  A variable name ending in "..." captures the rest of the input.</li>
	 * <li>The command syntax is automatically compiled into a case-insensitive regular expression that can
	 * be matched against User inputs.
	 * <br>
	 * Examples:
	 * <li>"this is some syntax"</li>
	 * <li>"connect &lt;channel_number&gt; profile|default"</li>
	 * <li>"remove [&lt;id&gt;]"</li>
	 * </ul>
	 * The variables from the command through an "&lt;&gt;" operator can be retrieved upon execution
	 * of the command using the {@link #getVar(String)} method.
	 * </p>
	 * <p><i><span style="color: #660000;">Regular Expressions</span></i></p>
	 * <p>
	 * An alternative syntax uses Regular Expressions, which can be specified by starting this method's return value
	 * with the text "<tt>-regex </tt>".  For example, the initial String for this method could be "<tt>-regex [prefix1|prefix2]* command( <anything>)</tt>".
	 * The text after the prefix is used as the regex as-is; no variables are extracted from it, so
	 * {@link #getVar(String)} is not available for such commands.
	 * 
	 * @return  A pattern describing the command's syntax.  The string can be a regular expression, or
	 *    a special syntax that includes more features (see short description of this method).
	 */
	public abstract String getCommandSyntax();
	
	/**
	 * Returns true if this command is allowed to match User input that has additional text after
	 * the command's syntax, or returns false if the whole input must match the syntax.<p>
	 * 
	 * This method is only used if the command was NOT given with the syntax-style of a regex similar to
	 * <tt>-regex hello.*</tt>.
	 * 
	 * @return   Returns true of the command is allowed to partially match the User's entry.
	 */
	public boolean getAllowPartialMatches() {
		// Partial matching is the default, so the compiled extended-syntax pattern ends in ".*"
		// and extra trailing words are accepted.
		return true;
	}
	
	/**
	 * This method is called upon execution of a command.
	 * 
	 * @param session  The session that was used to run this command from a CLI.
	 */
	public abstract void execute(CLISession session);
	
	/**
	 * Returns the help text shown by {@link #printLongHelp(CLISession)}.  Long lines are wrapped
	 * to the width of the CLI.  The value can be null if no special help is provided for the command.
	 * 
	 * @return  A block of text to display to the User as help for this command.
	 */
	public abstract String getHelpText();

	/**
	 * Compares this command with <tt>ac</tt>, comparing the output of their {@link #getCommandSyntax()}
	 * methods using an ignore-case pattern.  This can be used to store commands in alphabetical order.
	 * 
	 * @param ac  The command to compare this one against.
	 * @return  The same as String's compareTo method.
	 */
	public int compareTo(AbstractCommand ac) {
		// Throws NullPointerException if either command returns a null syntax, so sorting the
		// command list needs every command to have one.
		return getCommandSyntax().compareToIgnoreCase(ac.getCommandSyntax());
	}
	
	/**
	 * <p>
	 * Returns true if the specified <tt>command</tt> string matches this command's syntax (as returned by the
	 * {@link #getCommandSyntax()}) method.
	 * 
	 * @param command  The command string to check against.  The command string here is simply the text
	 *    from the User's CLI, for example "show device 45".
	 * 
	 * @return  True is the syntax of the command matches that of this command's syntax, or false
	 *    if there is no match, or if the command has no syntax.
	 */
	public final boolean matches(String command) {
		// The cached pattern is reused here, so matching never rebuilds or changes the variable
		// list that extractFrom fills.
		Pattern p = getPattern(false);
		return p != null ? p.matcher(command).matches() : false;
	}

	/**
	 * <p>
	 * This method is called immediately before a command's execute method is called.  It extracts the values
	 * of the variables declared in the command's syntax from a CLI command.  For example, if the syntax is
	 * "<tt>connect &lt;radio_number number&gt; [&lt;profile&gt;]</tt>", then
	 * when <tt>execute</tt> is called, {@link #getVar(String)} can be used to get the "radio_number" and "profile"
	 * values.  A value is only stored if it passes its variable's type check.
	 * </p>
	 * 
	 * @param command  The full text typed into the CLI.
	 */
	public final void extractFrom(String command) {
		// The list must be reset before getPattern(true) runs, because building the pattern
		// appends one Variable per "<>" in order; without the reset a second run would add
		// duplicates.
		vars = new ArrayList<Variable>(); //clear out all values of variables.
		// A "-regex " syntax adds no variables, so the loop below does nothing and getVar returns
		// null for every name.
		Matcher m = getPattern(true).matcher(command);
		if (m.find()) {
			// Group i+1 belongs to variable i, because the pattern's non-capturing groups don't
			// count.
			for (int i = 0; i < m.groupCount() && i < vars.size(); i++)
				if (m.group(i+1) != null && vars.get(i).checkType(m.group(i+1)) && vars.get(i).value == null)
					vars.get(i).value = m.group(i+1);
		}
	}
	
	/**
	 * Returns the value of a variable specified through an "&lt;&gt;" expression
	 * in the {@link #getCommandSyntax()} method.  An example is calling
	 * <tt>getVar("username")</tt> when the command's syntax is
	 * "<tt>setpassword &lt;username&gt; &lt;password&gt;</tt>".
	 * This method's variables are only available when call from the {@link #execute(CLISession)} method,
	 * and will return null if the variable was not found in the user's typed syntax (i.e., it
	 * wasn't an optional variable inside of the syntax "<tt>[]</tt>" operators).
	 * 
	 * @param varname  The name of the variable to retrieve.  That is, the name of the variable as
	 *    set in the {@link #getCommandSyntax()} method.  Variable names are case sensitive,
	 *    so any mismatches regarding capitalization will yield no results.
	 *    
	 * @return  The value of that variable, as supplied by the CLI User when the command was typed.
	 */
	public final String getVar(String varname) {
		// The first variable with a matching name wins; a name repeated in the syntax only ever
		// returns its first value.
		for (int i = 0; i < vars.size(); i++)
			if (vars.get(i).name.equals(varname))
				return vars.get(i).value;
		
		return null;
	}
	
	/**
	 * Prints the syntax of this command.
	 *
	 * @param session  The session used to run this command.
	 */
	public final void printShortHelp(CLISession session) {
		session.cli.println(reformatSyntax(getCommandSyntax()));
	}

	/**
	 * Prints a small amount more than the {@link #printShortHelp(CLISession)} command.  Shows
	 * the command's syntax under a heading.
	 *
	 * @param session  The session used to run this command.
	 * 
	 */
	public final void printMediumHelp(CLISession session) {
		session.cli.println("Syntax for command:");
		session.cli.println("   " + reformatSyntax(getCommandSyntax()));
	}

	/**
	 * Shows the full help text for a command.  The call to this command should show multiple lines of information.
	 *
	 * @param session  The session used to run this command.
	 * 
	 */
	public final void printLongHelp(CLISession session) {
		// Help text is wrapped to the CLI width minus 3, so a width of 80 gives segments of at
		// most 77 characters.
		session.cli.println("Syntax: " + reformatSyntax(getCommandSyntax()).toUpperCase());
		String help = getHelpText();
		if (help != null) {
			session.cli.println();
			String[] lines = help.split("\n");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].length() < session.cli.getWidth()-3)
					session.cli.println(lines[i]);
				else
					for (int pos = 0, nextpos; pos < lines[i].length(); pos = nextpos+1) {
						nextpos = pos + session.cli.getWidth()-3;
						if (nextpos >= lines[i].length())
							session.cli.println(lines[i].substring(pos));
						else {
							// Steps back to the last space inside the window so that words aren't
							// split across lines; the space itself is skipped by pos = nextpos+1.
							while (nextpos > pos && lines[i].charAt(nextpos) != ' ')
								nextpos--;
							// A single word longer than the window is cut hard at the full width.
							if (nextpos == pos) //no space was found.
								nextpos = pos + session.cli.getWidth()-3;
							session.cli.println(lines[i].substring(pos, nextpos));
						}
					}
			}
		}
	}
	
	//
	//
	// Everything below this point is private to this class.
	//
	//
	
	private ArrayList<Variable> vars = null;
	private Pattern pattern = null;
	
	private Pattern getPattern(boolean extract) throws PatternSyntaxException {
		// Extraction always rebuilds the pattern, since that pass is what fills the variable list;
		// either path overwrites the cache.
		if (!extract && pattern != null) //the cached pattern is reused unless variables are being extracted.
			return pattern;
		
		String command = getCommandSyntax();
		if (command == null || command.length() == 0)
			return null;

		StringBuffer buf;
		// The "-regex " prefix is 7 characters and at least two characters must follow it, so
		// "-regex x" falls through to the extended syntax.
		if (command.startsWith("-regex ") && command.length() > 8) {
			buf = new StringBuffer(command.substring(7).trim());
		}  
		else {
			//They're using the extended syntax here.
			buf = new StringBuffer("^");

			int pos = 0;
			// Literal text between the special characters is quoted with Pattern.quote, so regex
			// metacharacters in it match themselves.
			int nextpos = nextIndexOf(command, "<|[] ", pos);
			int nestedBrackets = 0;
			while (nextpos != -1) {
				switch (command.charAt(nextpos)) {
					case ' ':
						if (nextpos > pos)
							buf.append(Pattern.quote(command.substring(pos, nextpos)));
						// A single space in the syntax matches one or more spaces in the input.
						buf.append(" +");
						//skip over consecutive spaces.
						pos = nextpos;
						while (pos < command.length() && command.charAt(pos) == ' ')
							pos++;
						break;
					case '<':
						if (nextpos > pos)
							buf.append(Pattern.quote(command.substring(pos, nextpos)));
						pos = nextpos + 1;
						// A variable must close with ">" before the end of the syntax, otherwise a
						// PatternSyntaxException reports the end position.
						nextpos = command.indexOf('>', pos);
						if (nextpos == -1) {
							nextpos = command.length();
							throw new PatternSyntaxException("Missing \">\" character.", command, nextpos);
						}
						if (command.substring(pos, nextpos).trim().length() == 0)
							throw new PatternSyntaxException("Empty variable name \"<>\".", command, pos);

						String varname = command.substring(pos, nextpos).trim();
						
						//A variable ending in "..." captures the rest of the input.
						if (varname.endsWith("...")) {
							varname = varname.substring(0,  varname.length()-3);
							// "(.*)" is greedy, so a "..." variable takes everything to the end of
							// the line, including the spaces.
							buf.append("(.*)");
						}
						else
							buf.append("([^\\s]+)");
						

						if (varname.indexOf(' ') == -1) {
							//The variable is generic -- that is, it has no type.
							if (extract)
								vars.add(new Variable(varname));
						}
						else {
							String[] words = varname.split(" ");
							// The type word is case-insensitive; anything after "number" or
							// "ipaddress" is ignored.
							if (words[1].equalsIgnoreCase("number")) {
								//set up a number variable type.
								if (extract)
									vars.add(new Variable(words[0], Variable.TYPE_NUMBER));
							}
							else if (words[1].equalsIgnoreCase("ipaddress")) {
								//set up an IP address variable type.
								if (extract)
									vars.add(new Variable(words[0], Variable.TYPE_IPADDRESS));
							}
							else if (words[1].equalsIgnoreCase("enum")) {
								if (words.length <= 2)
									throw new PatternSyntaxException("At least one allowed enumerated value must be specified, separated by \"|\" symbols.", command, pos);
								// The enum values begin after the second space; e.g. "mode enum on
								// | off" gives the values "on" and "off".
								String[] allowedValues = varname.substring(varname.indexOf(' ', varname.indexOf(' ')+1)+1).split("\\s*\\|\\s*");
								//set up an enumerated variable type.
								if (extract)
									vars.add(new EnumVariable(words[0], allowedValues));
							}
							else
								throw new PatternSyntaxException("Unrecognized variable type \"" + words[1] + "\".", command, pos);
						}
						
						pos = nextpos + 1;
						break;
					case '|':
						// An alternation extends back to the last space or "[" and forward to the
						// next space or "]", so "profile|default" becomes "(?:profile|default)" as
						// one word. The text inside goes in unquoted.
						nextpos = Math.max(command.lastIndexOf(' ', nextpos), command.lastIndexOf('[', nextpos)) + 1;
						if (nextpos > pos)
							buf.append(Pattern.quote(command.substring(pos, nextpos)));
						pos = nextpos;
						nextpos = nextIndexOf(command, " ]", nextpos);
						if (nextpos == -1)
							nextpos = command.length();
						buf.append("(?:" + command.substring(pos, nextpos) + ")");
						pos = nextpos;
						break;
					case '[':
						if (nextpos > pos)
							buf.append(Pattern.quote(command.substring(pos, nextpos)));

						//An optional group that follows a space makes that space optional too.
						if (buf.toString().endsWith(" +")) {
							buf.delete(buf.length()-1, buf.length());
							buf.append("*");
						}
						else if (buf.charAt(buf.length()-1) == ')' && pos+1 < command.length() && command.charAt(pos+1) != ' ') {
							//The optional group directly follows a variable, so add a lookahead for the literal
							//text that begins the group inside the variable's capturing group.
							if (command.indexOf('<', pos) != -1 && command.indexOf('<', pos) < command.indexOf(']', pos))
								buf.insert(buf.length()-1, "(?=" + Pattern.quote(command.substring(pos+1, command.indexOf('<', pos+1))) + ")");
							else if (command.length() > pos+1 && command.indexOf(' ', pos+1) != -1)
								buf.insert(buf.length()-1, "(?=" + Pattern.quote(command.substring(pos+1, command.indexOf(' ', pos+1))) + ")");
						}

						pos = nextpos + 1;
						if (nestedBrackets == 0) {
							// The first "[" opens two groups: an outer optional group and an inner
							// group. Each nested "[" adds an alternative branch instead of a new
							// level.
							buf.append("(?:(?:");
							nestedBrackets += 2;
						}
						else {
							buf.append("|(?:");
							nestedBrackets++;
						}
						break;
					case ']':
						if (nextpos > pos)
							buf.append(Pattern.quote(command.substring(pos, nextpos)));
						pos = nextpos + 1;
						if (nestedBrackets > 0) {
							nestedBrackets--;
							buf.append(")");
						}
						// Closing back to one open group finishes the optional part; " *)?" allows
						// trailing spaces inside it and makes the whole group optional.
						if (nestedBrackets == 1) {
							buf.append(" *)?");
							nestedBrackets = 0;
						}
						break;
					default:
						pos++;
						break;
				}
				nextpos = nextIndexOf(command, "<|[] ", pos);
			}
			
			// Any bracket still open at the end is an error. The loop after this never runs,
			// because this check throws first.
			if (nestedBrackets > 1)
				throw new PatternSyntaxException("Missing \"]\" character.", command, command.length());
			//close any brackets that were left open.
			while (nestedBrackets > 1) {
				buf.append(")");
				nestedBrackets--;
			}

			if (pos < command.length())
				buf.append(Pattern.quote(command.substring(pos)));
			// Partial matching appends ".*", so matches() accepts trailing text; otherwise "$"
			// makes the whole input match the syntax.
			if (!getAllowPartialMatches())
				buf.append("$");
			else
				buf.append(".*");
		}
		

		// CASE_INSENSITIVE makes literal words match in any letter case; the values of captured
		// variables keep the user's case.
		return (pattern = Pattern.compile(buf.toString(), Pattern.CASE_INSENSITIVE | Pattern.MULTILINE));
	}
	
	//
	// Returns the index of the next place where one of the characters in the specified string
	// can be found within the specified <tt>s</tt> string, starting at position <tt>start</tt> (inclusively).
	// If no character exists, then the return value is -1.
	//
	private int nextIndexOf(String s, String chars, int start) {
		for (int i = start; i < s.length(); i++)
			if (chars.indexOf(s.charAt(i)) != -1)
				return i;

		return -1;
	}

	//Removes the variable type names (enums show only their allowed values), and converts to lower case.
	private String reformatSyntax(String syntax) {
		// Lower-casing comes first, so these patterns only need to match the lower-case type
		// names.
		return syntax.toLowerCase()
		             .replaceAll("<\\s*[^\\s]+\\s+enum\\s+", "<")
                 .replaceAll("\\s+ipaddress\\s*>", ">")
                 .replaceAll("\\s+number\\s*>", ">");
	}

}
