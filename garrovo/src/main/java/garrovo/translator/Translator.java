/*
 * Keeps an ordered list of translation rules and exposes it as a four-column table model, in which
 * every cell holds the whole Translation. translate tries the enabled rules in list order and
 * returns the first changed command, so row position sets priority. Builtin defaults are placed
 * where the matching builtin already sits, keeping user rules around them, and a builtin equal to
 * a rule already present takes over that rule's enabled flag. save and load store a global flag, a
 * count and one tab-separated line per rule.
 */
package garrovo.translator;

import garrovo.MainOptions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class Translator extends AbstractTableModel {
    private Vector translations = new Vector();
    public boolean enabled = true;
    /**
     * While true, addTranslation marks each rule as created as a builtin and increments
     * builtinIndex; within one run, builtinIndex is then the 1-based rank of the current default
     * among the defaults.
     */
    private boolean loadingBuiltins = false;
    private int builtinIndex = 0;
    
    public void addDefaultTranslations() {
        // The flag must bracket these calls; without it, the defaults would be appended or
        // replaced in place rather than put at their builtin slots.
        loadingBuiltins = true;
        
        addTranslation(3,"TRACERoute <ip address>","ping -p -n <address>", true);
        addTranslation(0,"TRACERoute vr/<vr> <ip address>","ping -traceroute -ip(<address>) vr/<vr> ip icmp", true);
        addTranslation(0,"TRACERoute <ip address>","ping -traceroute -ip(<address>) vr/1 ip icmp", true);
        
        addTranslation(0,"ping vr/<vr> <ip address>","ping -ip(<address>) vr/<vr> ip icmp", true);
        addTranslation(0,"ping <ip address>","ping -ip(<address>) vr/0 ip icmp", true);
        addTranslation(0,"ping","help -v(ping) vr ip icmp", true);
        
        addTranslation(0,"ls fs","ls fs", true);
        addTranslation(0,"ls","ls fs", true);
        addTranslation(0,"ls <path>","ls -p(\"<path>\") fs", true);
        addTranslation(0,"cd <path>","cd -p(\"<path>\") fs", true);
        addTranslation(0,"pwd","workingdir fs", true);
        
        loadingBuiltins = false;
    }
    
    public int getColumnCount() {
        return 4;
    }
    
    public int getRowCount() {
        return translations.size();
    }
    
    /**
     * Every column returns the same Translation; TranslationRenderer picks the field to show by
     * column.
     */
    public Object getValueAt(int row, int col) {
        return (Translation)translations.get(row);
    }
    
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return "";
            case 1:
                return "Node Type";
            case 2:
                return "Translate From";
            case 3:
                return "Translate To";
            default:
                return null;
        }
    }
    
    public void addTranslation(Translation t) {
        int other = -1;
        if (loadingBuiltins) {
            t.createdAsBuiltin = true;
            builtinIndex++;
        }
        // Duplicates are found by Vector.indexOf, which compares with Translation's equals.
        other = translations.indexOf(t);
        
        if (t.builtin && other != -1) {
            if (other != -1) {
                // An equal rule already present passes on its created-as-builtin mark and its
                // enabled flag, so adding the defaults again keeps the user's on/off choice.
                Translation otherTranslation = (Translation)translations.get(other);
                if (otherTranslation.createdAsBuiltin)
                    t.createdAsBuiltin = true;
                
                t.enabled = otherTranslation.enabled;
                if (t.builtin && loadingBuiltins) {
                    // The slot is found before the old copy is removed; for example with rows [A,
                    // builtin B, C] and builtinIndex 1, the slot is 1, B is removed leaving [A,
                    // C], and the new B goes back in at 1.
                    int index = findBuiltinIndex(builtinIndex);
                    translations.remove(other);
                    if (index < translations.size())
                        translations.add(index, t);
                    else
                        translations.add(t);
                }
                else
                    replaceTranslation(other,t);
            }
        }
        else {
            if (t.builtin && loadingBuiltins) {
                // A new default goes in before the builtin at its rank, at row 0 if no builtins
                // exist yet, or at the end if fewer builtins exist.
                int index = findBuiltinIndex(builtinIndex);
                if (index < translations.size())
                    translations.add(index, t);
                else
                    translations.add(t);
            }
            else if (other != -1)
                replaceTranslation(other,t);
            else translations.add(t);
            
            int newsize = translations.size();
            fireTableRowsInserted(newsize-1,newsize-1);
        }
    }
    public void addTranslation(int nodeType, String from, String to) {
        addTranslation(new Translation(nodeType,from,to));
    }
    public void addTranslation(int nodeType, String from, String to, boolean builtin) {
        addTranslation(new Translation(nodeType,from,to,builtin));
    }
    
    public void replaceTranslation(int index,Translation t) {
        translations.remove(index);
        translations.add(index,t);
        fireTableDataChanged();
    }
    
    public void removeTranslations(int fromIndex, int toIndex) {
        // Each pass removes at fromIndex because later rows shift down; a range of n rows takes n
        // removals at the same index.
        for (int i = fromIndex; i <= toIndex; i++)
            translations.remove(fromIndex);
        fireTableRowsDeleted(fromIndex, toIndex);
    }
    
    public void removeAllTranslations() {
        translations.removeAllElements();
        fireTableDataChanged();
    }
    
    /**
     * Returns the row of the index-th builtin, counting from 1; if fewer exist it returns 0 when
     * there are none, otherwise the row count, which callers treat as append.
     */
    private int findBuiltinIndex(int index) {
        int foundBuiltins = 0;
        int len = getRowCount();
        for (int i = 0; i < len; i++) {
            Translation t = (Translation)translations.get(i);
            if (t.builtin)
                foundBuiltins++;
            
            if (foundBuiltins == index)
                return i;
        }
        if (foundBuiltins == 0)
            return 0;
        else return len;
    }
    
    /**
     * Drops builtin rows whose createdAsBuiltin flag is false; save does not write that flag and
     * load does not set it, so after addDefaultTranslations the flag is set only on the defaults
     * and on rows they matched.
     */
    public void removeOldBuiltins() {
        int len = getRowCount();
        for (int i = 0; i < len; i++) {
            Translation t = (Translation)translations.get(i);
            if (t.builtin && !t.createdAsBuiltin) {
                removeTranslations(i, i);
                // Stepping back keeps the row that slid into position i from being skipped.
                len--;
                i--;
            }
        }
    }
    
    /**
     * Moves the block up one row, working top-down; for [a, b, c, d] with rows 1 to 2, b moves
     * first giving [b, a, c, d], then c gives [b, c, a, d].
     */
    public void moveTranslationsUp(int fromIndex, int toIndex) {
        for (int i = fromIndex; i <= toIndex; i++) {
            Translation t = (Translation)translations.get(i);
            translations.remove(i);
            translations.insertElementAt(t,i-1);
        }
        fireTableDataChanged();
    }
    
    public void moveTranslationsDown(int fromIndex, int toIndex) {
        // Works bottom-up so each row takes the slot its lower neighbour just left; for [a, b, c,
        // d] with rows 1 to 2 the result is [a, d, b, c].
        for (int i = toIndex; i >= fromIndex; i--) {
            Translation t = (Translation)translations.get(i);
            translations.remove(i);
            translations.insertElementAt(t,i+1);
        }
        fireTableDataChanged();
    }
    
    public Translation getTranslation(int index) {
        return (Translation)translations.get(index);
    }
    
    public void setEnabled(boolean b) {
        // Switches all translation on or off; while false, translate returns the command
        // unchanged, and save and load keep the flag.
        enabled = b;
    }
    
    public void toggleEnabled(int row) {
        ((Translation)translations.get(row)).toggleEnabled();
        // Only the checkbox column is repainted, since toggling changes nothing else shown.
        fireTableCellUpdated(row,0);
    }
    
    public String translate(int nodeType,String command) {
        if (!enabled)
            return command;
        
        int len = translations.size();
        for (int i = 0; i < len; i++) {
            Translation t = (Translation)translations.get(i);
            if (t.enabled) {
                String result = t.translate(nodeType,command);
                // The != compares references, so a rule counts as applied only when its translate
                // returns a different String object than command.
                if (result != command)
                    return result;
            }
        }
        
        return command;
    }
    
    /**
     * Writes the flag with writeBoolean and the count with writeInt; each rule then becomes
     * nodeType, from, to, enabled Y/N and builtin Y/N, each followed by a tab, with a newline at
     * the end, e.g. "0\tls\tls fs\tY\tY\t\n". writeBytes keeps only the low byte of each char.
     */
    public void save(File f) throws IOException {
        DataOutputStream xlatefile = new DataOutputStream(new FileOutputStream(f));
        
        xlatefile.writeBoolean(enabled);
        xlatefile.writeInt(getRowCount());
        
        for (int i = 0; i < getRowCount(); i++) {
            Translation t = getTranslation(i);
            String s = t.nodeType+"\t"+t.from+"\t"+t.to+"\t";
            if (t.enabled) s += "Y\t";
            else s += "N\t";
            if (t.builtin) s += "Y\t";
            else s += "N\t";
            
            xlatefile.writeBytes(s);
            xlatefile.writeByte('\n');
        }
        
        xlatefile.close();
    }
    
    public void load(File f) throws IOException{
        load(new DataInputStream(new FileInputStream(f)));
    }
    
    public  void load(DataInputStream xlatefile) throws IOException {
        setEnabled(xlatefile.readBoolean());
        // Each counted line is read even when it turns out invalid, so the count still lines up
        // with the lines in the file.
        int tempInt = xlatefile.readInt();
        
        for (int i = 0; i < tempInt; i++) {
            Translation t = new Translation();
            String s = MainOptions.getConfigString(xlatefile);
            // StringTokenizer skips empty tokens, so an empty from or to field shifts the later
            // fields left.
            StringTokenizer tok = new StringTokenizer(s,"\t");
            boolean invalid = false;
            
            // If a line yields fewer than five tokens, or its first token is not a number, it is
            // marked invalid; tokens past the fifth are ignored.
            for (int j = 0; j < 5; j++) {
                if (tok.hasMoreElements()) {
                    String temp = tok.nextToken();
                    switch (j) {
                        case 0:
                            try {
                                t.nodeType = Integer.parseInt(temp);
                            }
                            catch (NumberFormatException e) {
                                invalid = true;
                            }
                            break;
                        case 1:
                            t.from = temp;
                            break;
                        case 2:
                            t.to = temp;
                            break;
                        case 3:
                            t.enabled = temp.compareTo("Y") == 0;
                            break;
                        case 4:
                            t.builtin = temp.compareTo("Y") == 0;
                            break;
                    }
                }
                else {
                    invalid = true;
                }
            }
            
            if (!invalid) {
                // Goes through addTranslation, so a loaded rule equal to an existing one replaces
                // it in place, and a builtin loaded this way takes the existing rule's enabled
                // flag.
                addTranslation(t);
            }
        }
    }
    
}
