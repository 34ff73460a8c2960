package garrovo.proxy;

import garrovo.MainOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;

/**
 * Holds information about a stored CLI Manager script.
 * It can be initialized with a file object for an external file.  The name
 * variable is used for display purposes.  If the file is found in the default
 * script location (as set in MainOptions), then the name doesn't have to be the
 * same as the file name.  If it isn't in the default folder, it's suggested that
 * the name matches the file name to help identification.
 */
public class StoredScript implements Serializable,Comparable,Cloneable{
	/**
	 * Fixed so that instances serialized earlier can still be read back after the class changes.
	 */
	static final long serialVersionUID=-4852990775798105986L;
	
    // The display name of the script.
    public String name;
    
    // The absolute path of the file containing the script or null if this script
    // is not file based.  If the file is in the default folder (returned by
    // MainOptions.getProxyScriptFolder), then only the name of the file (without
    // any path information) is stored.
    public File file;
    
    // The contents of the script.
    public String scriptText;

    // Marks the script as unused; toString appends " (unused)" when set.
    public transient boolean unused=false;
    
    /**
     * Creates a new StoredScript but doesn't fill any fields.  For use for clones.
     */
    private StoredScript() {
    }

    /**
     * Creates a new StoredScript that is not linked to a file with no script text.
     * @param name the display name of the script
     */
    public StoredScript(String name) {
        this.name=name;
        this.file=null;
        scriptText="";
    }

    /**
     * Creates a new StoredScript with the given text contents with no associated file.
     * @param name the display name of the script.
     * @param scriptText the contents of the script.
     */
    public StoredScript(String name,String scriptText) {
        this.name=name;
        this.file=null;
        this.scriptText=scriptText;
    }

    /**
     * Creates a new StoredScript associated to a file.
     * @param name the name to use for the script
     * @param file the file containing the script (if it exists, it will be read)
     */
    public StoredScript(String name,File file) {
        // The file is set before reading because updateFromFile reads through getFile; if the file
        // is missing or unreadable, scriptText stays null.
        setFile(file);
        this.name=name;
        updateFromFile();
    }

    /**
     * Creates a new StoredScript associated to a file.  The display name of the
     * script is the file name with a short extension (up to three characters)
     * removed.  To see if the file exists, use fileExists.
     * @param file the file to read the script from
     */
    public StoredScript(File file) {
        // Only an extension of at most three characters after the dot is stripped. For
        // "backup.tcl" the dot is at index 6 and the length is 10, so 6>=6 holds and the name
        // becomes "backup". For "notes.script" the dot at 5 is below 12-4=8, so the name is kept
        // whole.
        setFile(file);
        name=file.getName();
        if ((name.lastIndexOf('.')!=-1)&&
            (name.lastIndexOf('.')>=(name.length()-4))) {
            name=name.substring(0,name.lastIndexOf('.'));
        }
        // Same as the other file constructor: a failed read leaves scriptText null, which equals
        // treats as never matching.
        updateFromFile();
    }
    
    /**
     * Sets the file used for this StoredScript.
     * @param f file to use (must not be a directory)
     */
    public void setFile(File f) {
        // A file inside the proxy script folder is stored by bare name only, so the script still
        // resolves if that folder moves. Any other file is stored as an absolute path.
        if (f!=null) {
            File relativeFile=new File(MainOptions.getProxyScriptFolder(),
                f.getName());
            if (relativeFile.equals(f)) file=new File(f.getName());
            else file=f.getAbsoluteFile();
        } else {
            file=null;
        }
    }

    /**
     * Gets the file used for this StoredScript.  If the file is
     * a relative path, this method returns the absolute path appropriate
     * for the file.
     * @return the local valid absolute file, or null if no file is to be used
     */
    public File getFile() {
        // A bare name is always resolved against the current proxy script folder. It is not
        // resolved against the working directory.
        if (file==null) return null;
        if (file.isAbsolute()) return file;
        else return new File(MainOptions.getProxyScriptFolder(),file.getName());
    }
    
    /**
     * Returns true iff this StoredScript is linked to a file that exists.
     */
    public boolean fileExists() {
        File f=getFile();
        if (f==null) return false;
        return f.exists();
    }

    /**
     * Updates the contents of the script to the contents found in the linked
     * file if it exists.
     */
    public boolean updateFromFile() {
        // Any failure, including a null file that makes FileReader throw, is reported as false and
        // leaves scriptText unchanged. The reader is closed only on success.
        try {
            StringBuffer script=new StringBuffer();
            BufferedReader in=new BufferedReader(new FileReader(getFile()));
            char[] buf=new char[4096];
            int len;
            while ((len=in.read(buf))!=-1) script.append(buf,0,len);
            in.close();
            scriptText=script.toString();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Saves the current contents to the file linked to this script.
     */
    public boolean saveToFile() {
        // This overwrites the whole file using the platform default encoding. On failure it
        // returns false and the writer may be left open.
        try {
            BufferedWriter out=new BufferedWriter(new FileWriter(getFile()));
            out.write(scriptText);
            out.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Used for sorting alphabetically.
     */
    public int compareTo(Object o) {
        // A non-StoredScript object always sorts before this one. A null name on this side throws.
        if (!(o instanceof StoredScript)) return 1;
        return name.compareToIgnoreCase(((StoredScript)o).name);
    }
    
    /**
     * Determines if two StoredScripts are equal.  Comparison is based on:<ul>
     * <li>both files are null or not null
     * <li>if both files are not null and equal, the scripts are equal (this is a shortcut)
     * <li>name (case sensitive)
     * <li>scriptText (case sensitive)
     * </ul>
     * @param o the object to compare to
     * @return true iff o is a StoredScript that matches this one by the rules above
     */
    public boolean equals(Object o) {
        if (!(o instanceof StoredScript)) return false;
        StoredScript other=(StoredScript)o;
        // Two scripts whose files resolve to the same stored path are equal even when their names
        // or texts differ. This keeps equals consistent with setFile, which normalises the path.
        if ((file==null)&&(other.file!=null)) return false;
        if ((file!=null)&&(other.file==null)) return false;
        if ((file!=null)&&(other.file!=null)&&file.equals(other.file))
            return true;
        // A null name throws here. A null scriptText on either side makes the scripts unequal,
        // even to themselves.
        if (!name.equals(other.name)) return false;
        if ((scriptText!=null)&&(other.scriptText!=null))
            return scriptText.equals(other.scriptText);
        return false;
    }
    
    public String toString() {
        if (!unused) return name;
        return name+" (unused)";
    }
    
    /**
     * Returns a copy of this script.  The name and script text are copied,
     * the file reference is shared.
     * @return copy of this script
     */
    public Object clone() {
        // The private no-argument constructor skips setFile, so the stored relative or absolute
        // form is kept exactly. File objects are immutable, so sharing the reference is enough.
        StoredScript clone=new StoredScript();
        clone.name=(name==null?null:new String(name));
        clone.file=file;
        clone.scriptText=(scriptText==null?null:new String(scriptText));
        clone.unused=unused;
        return clone;
    }
}
