package garrovo.texteditor.helper;

/**
 * HelpItem holds the type and info of the item.
 */
public class HelpItem implements Comparable {

	static public final int FUNCTION = 0;
	static public final int COMMAND = 1;
	static public final int OBJECT = 2;
	static public final int PROPERTY = 3;
	static public final int CHAPTER = 4;
	static public final int TEXT = 5;

    /**
     * One of the type constants above; -1 until set.
     */
    public int type = -1;
    public String name = null;
    public String syntax = null;
    public String receiver = "";

    // Construct a help item
    public HelpItem(){}

    public HelpItem(int type, String name, String syntax, String receiver) {
        this.type = type;
        this.name = name;
        this.syntax = syntax;
        this.receiver = receiver;
    }

    // For tree
    public String toString() {
        // The tree shows the syntax attribute, not the name; a null syntax gives a null label.
        return syntax;
    }

    // Sort on name, but sort chapters before others
    public int compareTo(Object o){
        // A chapter always reports itself as smaller, even against another chapter, so chapters
        // end up ahead of items of other types when inserted by the sorted insertion loop.
        if ( type == CHAPTER ) return -1;
        return name.compareToIgnoreCase(((HelpItem) o).name);
    }

}
