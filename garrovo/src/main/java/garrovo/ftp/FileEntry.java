/*
 * Holds one listing entry, with its name, size and modified time kept as text. Entries sort with
 * directories first, then by name ignoring case.
 */
package garrovo.ftp;

import java.io.Serializable;

public class FileEntry implements Comparable, Serializable {

    public String name;
    public String size;
    public String modified;
    public boolean isdirectory;
    public String dir = null;

    public FileEntry(String name, String size, String modified, boolean isdirectory) {
        this.name = name;
        this.size = size;
        this.modified = modified;
        this.isdirectory = isdirectory;
        
        // Dot entries always count as directories, whatever flag the caller passes.
        if(name.equals(".") || name.equals("..")) {
            this.isdirectory = true;
        }
    }
    
    /**
     * Used to decide which files come first in list
     */
    public int compareTo(Object o) {
        FileEntry fe = (FileEntry)o;
        
        // Example: the directory "zeta" sorts before the file "Alpha", and the files "alpha" and
        // "Beta" sort alpha first.
        if(this.isdirectory && !fe.isdirectory) return -1;
        if(fe.isdirectory && !this.isdirectory) return 1;
        
        return this.name.compareToIgnoreCase(fe.name);
    }
    
    public boolean equals(Object o) {
        FileEntry fe = (FileEntry)o;
        // Compares names case-sensitively, so "A" and "a" compare as 0 in compareTo but are not
        // equal here.
        return fe.name.equals(this.name) && fe.isdirectory == this.isdirectory;
    }

}
