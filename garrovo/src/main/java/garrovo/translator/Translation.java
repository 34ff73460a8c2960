/*
 * A single rewrite rule: a node type, a `from` pattern, a `to` template, and enabled and builtin
 * flags. Angle-bracket variables such as "<name>" or "<ip name>" appear in `from` and are copied
 * into `to`. checkValidity parses both strings with getVariablesFrom and requires every variable
 * in `to` to occur in `from`. translate matches input against `from` character by character,
 * ignoring case and accepting abbreviated words. It captures variable values into a table, then
 * builds the output from `to`. On any mismatch it returns the input unchanged.
 */
package garrovo.translator;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

public class Translation {
    
    /**
     * Public mutable fields that other classes read and set directly; the dialog, for example,
     * reads builtin.
     */
    public int nodeType = 0;
    public String from;
    public String to;
    public boolean enabled = true;
    public boolean builtin = false;
    public boolean createdAsBuiltin = false;
    /**
     * A value for a non-"*" variable stops at a space, a closing parenthesis, or a double or
     * single quote.
     */
    private String endOfValueTokens = " )\"'"; // tokens that signify the end of a variable's value
    
    public Translation () {
    }
    
    /**
     * from and to must not be null, because both are trimmed here. The no-argument constructor
     * leaves them null.
     */
    public Translation (int nodeType, String from, String to) {
        this.nodeType = nodeType;
        this.from = from.trim();
        this.to = to.trim();
    }
    
    public Translation (int nodeType, String from, String to, boolean builtin) {
        this.nodeType = nodeType;
        this.from = from.trim();
        this.to = to.trim();
        this.builtin = builtin;
    }
    
    /**
     * Prefixes stack in this order, giving for example "Disabled Builtin Type 3 from a to b".
     */
    public String toString () {
        String s = "Type " + nodeType + " from " + from + " to " + to;
        if (builtin)
            s = "Builtin " + s;
        if (!enabled)
            s = "Disabled " + s;
        return s;
    }
    
    public void toggleEnabled () {
        enabled = !enabled;
    }
    
    /**
     * Compares nodeType, builtin, from and to; enabled is ignored. The argument must not be null,
     * because getClass is called on it before any check.
     */
    public boolean equals (Object o) {
        if (o.getClass() != this.getClass())
            return false;
        Translation t = (Translation)o;
        return (t.nodeType == nodeType &&
                t.builtin == builtin &&
                t.from.compareTo(from) == 0 &&
                t.to.compareTo(to) == 0);
    }
    
    /**
     * Either string being empty is invalid, and so is malformed bracket syntax (caught as
     * ParseException). For example, `from` "ping <ip host>" with `to` "exec <host>" is valid, but
     * `to` "exec <addr>" is not.
     */
    public boolean checkValidity () {
        try {
            if (from.length() == 0)
                return false;
            if (to.length() == 0)
                return false;
            Vector fromVariables = getVariablesFrom(from);
            Vector toVariables = getVariablesFrom(to);
            for (int i = 0; i < toVariables.size(); i++)
                if (fromVariables.indexOf(toVariables.get(i)) == -1)
                    return false;
            return true;
        } catch (ParseException pe) {
            return false;
        }
    }
    
    /**
     * Collects the names inside angle brackets in order; duplicates are kept and text outside the
     * brackets is ignored. It throws for a '>' with no open variable, a '<' inside a variable, an
     * empty name, or an unclosed '<'.
     */
    private Vector getVariablesFrom (String s) throws ParseException {
        int i;
        int len = s.length();
        boolean gettingVariable = false;
        String var = "";
        Vector variables = new Vector();
        for (i = 0; i < len; i++) {
            if (s.charAt(i) == '>') {
                if (!gettingVariable)
                    throw new ParseException("Syntax error at " + i, i);
                if (var.trim().length() == 0)
                    throw new ParseException("Empty variable name at " + i, i);
                var = var.trim();
                // A name with a type prefix keeps only the part after the first space, so "<number
                // n>" yields "n".
                if (var.indexOf(' ') != -1)
                    var = var.substring(var.indexOf(' ') + 1).trim();
                variables.add(var);
                gettingVariable = false;
            }
            // A '>' has already been handled above and is not '<', so it falls to the else branch
            // with gettingVariable false and is never added to a name.
            if (s.charAt(i) == '<') {
                if (gettingVariable)
                    throw new ParseException("Syntax error at " + i, i);
                else {
                    gettingVariable = true;
                    var = "";
                }
            } else {
                if (gettingVariable)
                    var = var + s.charAt(i);
            }
        }
        if (gettingVariable)
            throw new ParseException("Unterminated variable name '" + var + "'", len);
        return variables;
    }
    
    public String translate (int nodeType, String s) {
        try {
            int i;
            // A rule for a different node type leaves the input unchanged.
            if (nodeType != this.nodeType)
                return s;
            int slen = s.length();
            int fromlen = from.length();
            int sIndex = 0;
            Hashtable vars = new Hashtable();
            // wordCaps counts the uppercase letters so far in the current word of `from`.
            // hasSignificantChars becomes true at the first later letter or digit that is not
            // uppercase. Both reset at any other character, and together they mark how much of a
            // word may be abbreviated.
            int wordCaps = 0;
            boolean hasSignificantChars = false;
            for (i = 0; i < fromlen; i++) {
                if (from.charAt(i) == '<') {
                    String varname = "";
                    String vartype = "";
                    i++;
                    while (i < fromlen && from.charAt(i) != '>') {
                        varname = varname + from.charAt(i);
                        i++;
                    }
                    i++;
                    varname = varname.trim();
                    if (varname.indexOf(' ') != -1) {
                        vartype = varname.substring(0, varname.indexOf(' '));
                        varname = varname.substring(varname.indexOf(' ') + 1).trim();
                    }
                    // Leading spaces before a value are skipped and do not become part of it.
                    while (sIndex < slen && s.charAt(sIndex) == ' ')
                        sIndex++;
                    String varvalue = "";
                    // "*" takes the rest of the input, spaces included; other names stop at an
                    // endOfValueTokens character.
                    if (!varname.equals("*"))
                        while (sIndex < slen && endOfValueTokens.indexOf(s.charAt(sIndex)) == -1) {
                            varvalue = varvalue + s.charAt(sIndex);
                            sIndex++;
                        }
                    else
                        while (sIndex < slen) {
                            varvalue = varvalue + s.charAt(sIndex);
                            sIndex++;
                        }
                    if (vartype.compareToIgnoreCase("ip") == 0) {
                        int len = varvalue.length();
                        int dotcount = 0;
                        for (int j = 0; j < len; j++)
                            if (varvalue.charAt(j) == '.')
                                dotcount++;
                            else if (!Character.isDigit(varvalue.charAt(j)))
                                return s;
                        if (dotcount != 3)
                            return s;
                    }
                    // The value must parse as a long, so an empty value also fails.
                    if (vartype.compareToIgnoreCase("number") == 0) {
                        try {
                            Long.parseLong(varvalue);
                        } catch (NumberFormatException e) {
                            return s;
                        }
                    }
                    // Applies to every variable type, so "-5" is rejected even though it parsed as
                    // a number above.
                    if (varvalue.startsWith("-"))
                        return s;
                    // The value is stored under the name without its type prefix; a name repeated
                    // in `from` keeps the later value.
                    vars.put(varname, varvalue);
                } else {
                    if (!Character.isLetterOrDigit(from.charAt(i))) {
                        wordCaps = 0;
                        hasSignificantChars = false;
                    } else if (Character.isUpperCase(from.charAt(i)))
                        wordCaps++;
                    else if (wordCaps > 0)
                        hasSignificantChars = true;
                    // Abbreviation: once a word's uppercase prefix has been matched, input may end
                    // or reach a non-alphanumeric character, and the rest of that word in `from`
                    // is skipped. Example: `from` "SHow run" matches "sh run". At 'o' against ' ',
                    // hasSignificantChars is true, so "ow" is skipped and the spaces line up. "s
                    // run" fails, because the mismatch comes at 'H' before any lowercase letter.
                    // If the input ends early, only the last word of `from` may be cut short.
                    if (sIndex >= slen) {
                        if (!hasSignificantChars)
                            return s;
                        while (i < fromlen && Character.isLetterOrDigit(from.charAt(i)))
                            i++;
                        if (i < fromlen)
                            return s;
                    } else if (Character.toLowerCase(from.charAt(i)) != Character.toLowerCase(s.charAt(sIndex))) {
                        if (Character.isLetterOrDigit(s.charAt(sIndex)))
                            return s;
                        if (!hasSignificantChars)
                            return s;
                        while (i < fromlen && Character.isLetterOrDigit(from.charAt(i)))
                            i++;
                        // After the skipped word, the next character of `from` must equal the
                        // current input character, ignoring case.
                        if (i < fromlen &&
                                Character.toLowerCase(from.charAt(i)) != Character.toLowerCase(s.charAt(sIndex)))
                            return s;
                    }
                }
                sIndex++;
            }
            // Unconsumed input means no match; the whole input string must be used up.
            if (sIndex < slen)
                return s;
            int tolen = to.length();
            String returnValue = "";
            for (i = 0; i < tolen; i++) {
                if (to.charAt(i) == '<') {
                    String varname = "";
                    i++;
                    while (i < tolen && to.charAt(i) != '>') {
                        varname = varname + to.charAt(i);
                        i++;
                    }
                    // Names in `to` are looked up exactly as written between the brackets, with no
                    // trimming or type split.
                    returnValue = returnValue + vars.get(varname);
                } else
                    returnValue = returnValue + to.charAt(i);
            }
            return returnValue;
        } catch (ArrayIndexOutOfBoundsException e) {
            return s;
        } catch (NullPointerException e) {
            return s;
        }
    }
    
}
