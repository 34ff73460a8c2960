/*
 * Describes one scanned span: a category id, its start offset and length, and the matched text.
 * The id constants are the values Colorer switches on to pick a style for the span, and toString
 * labels most categories by name together with the span's numbers and text.
 */
package garrovo.texteditor.colorer;

public class Token {

    public static final int NORMAL = 0;
    public static final int RESERVED_WORD = 1;
    public static final int QUOTED_STRING = 2;
    public static final int BUILTIN_FUNCTION = 3;
    public static final int COMMENT = 4;
    public static final int RETURN = 5;
    public static final int UNTERMINATED_STRING = 6;
    public static final int VARIABLE = 7;

    /**
     * One of the eight constants above; Colorer applies no style to other values.
     */
    public int id;
    /**
     * Offset as produced by the scanner; Colorer adds the scanned range's start to it.
     */
    public int start;
    public int len;
    /**
     * Held as Object and, in this class, only printed by toString.
     */
    public Object text;

    public Token(int id, int start, int len, Object text) {
        this.id = id;
        this.start = start;
        this.len = len;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public int getLen() {
        return len;
    }

    public int getId() {
        return id;
    }

    public String toString() {
        switch (id) {
        case NORMAL:
            return "Normal at " + start + "-" + len + ": " + text;
        case RESERVED_WORD:
            return "Reserved word at " + start + "-" + len + ": " + text;
        case QUOTED_STRING:
            return "Quoted string at " + start + "-" + len + ": " + text;
        case BUILTIN_FUNCTION:
            return "Builtin Function at " + start + "-" + len + ": " + text;
        case COMMENT:
            return "Comment at " + start + "-" + len + ": " + text;
        case RETURN:
            return "Return at " + start + "-" + len + ": " + text;
        case UNTERMINATED_STRING:
            return "Unterminated string at " + start + "-" + len + ": " + text;
        }
        return null;
    }
}
