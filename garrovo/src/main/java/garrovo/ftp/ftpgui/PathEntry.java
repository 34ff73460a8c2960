package garrovo.ftp.ftpgui;

/**
 * The Class PathEntry.
 */
public class PathEntry
{
    
    /** The label. */
    public String label;
    
    /** The absolute path. */
    public String absolutePath;
    
    /** The level. */
    public int level;
    
    /** The type. */
    public int type;
    
    /** The Constant FOLDER. */
    public static final int FOLDER=0;
    
    /** The Constant DRIVE. */
    public static final int DRIVE=1;
    
    /** The Constant MYDOCUMENTS. */
    public static final int MYDOCUMENTS=2;
    
    /** The Constant DESKTOP. */
    public static final int DESKTOP=3;
    
    /** The Constant HOME. */
    public static final int HOME=4;

    /**
     * Instantiates a new path entry.
     *
     * @param label the label
     * @param path the path
     * @param level the level
     * @param type the type
     */
    public PathEntry(String label,String path,int level,int type)
    {
        this.label=label;
        absolutePath=path;
        this.level=level;
        this.type=type;
    }

    /**
     * Checks for the same file entry - compares by absolute path
     * 
     * @param o
     *            the o
     * 
     * @return true, if successful
     */
    public boolean equals(Object o)
    {
        // Equality uses the absolute path only, so label, level and type are ignored; hashCode is
        // left as inherited.
        if(o instanceof PathEntry)
            return((PathEntry)o).absolutePath.equals(absolutePath);
        return false;
    }
}
