/*
 * Exposes one file or directory to scripts as the host object "File", wrapping a java.io.File
 * fixed at construction. Reading and writing are gated by the opened flag that open() sets. The
 * first read or write after open() lazily creates the matching stream, and close() releases both
 * streams. Failures are mostly not thrown. Methods return false or null and keep the exception
 * message in error, which scripts read with error() and reset with clearError(). Copy, move, query
 * and listing methods work on the path directly and need no open().
 */
package garrovo.cliscript2;

import garrovo.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * CLIScriptFileObject provides an interface to the local file system via JavaScript
 * <code><pre>
 * var f = new File(filename);         // create object from just filename
 * var f = new File(parent, filename); // create object from directory and filename
 * if (f.exists()) {
 *    f.open();                        // must call f.open() before reading or writing
 *    while ((line = f.readln()) != null) {
 *       // ...do something with line
 *    }
 *    f.close();
 * }
 * if (f.canWrite()) {
 *    f.open();
 *    f.write(someString);             // no line feed appended (use writeln for that)
 *    f.close();
 * }
 * f.copyTo(tofile);
 * </pre></code>
 *
 */
public class CLIScriptFileObject extends ScriptableObject {
    private File f;

    /**
     * Rhino's shared undefined value, compared by identity to detect arguments a script left out.
     */
    private Object undefined = Context.getUndefinedValue();
    private PrintWriter out = null;
    private BufferedReader in = null;
    private boolean eof = false;
    /**
     * Message of the last failure, or empty when none. open() and clearError() reset it.
     */
    private String error = "";
    /**
     * Must be true before getIn or getOut will create a stream, otherwise they throw "File not
     * opened".
     */
    private boolean opened = false;

    /**
     * A one-argument call such as new File("a.txt") arrives with second undefined and uses first
     * as the whole path. A two-argument call joins first as parent and second as child, exposing
     * both as properties.
     */
    public void jsConstructor(Object first, Object second) {
        if (second == undefined) {
            f = new File(first.toString());
            putProperty(this, "path", first);
        }
        else {
            f = new File(first.toString(), second.toString());
            putProperty(this, "parent", first);
            putProperty(this, "path", second);
        }
    }

    public String getClassName() {
        return "File";
    }

    /**
     * Closes any earlier streams and resets the state, but creates no stream. The read or write
     * that follows decides the mode. It always returns true.
     */
    public boolean jsFunction_open() {
        jsFunction_close();
        opened = true;
        eof = false;
        error = "";
        in = null;
        out = null;
        return true;
    }

    /**
     * If closing throws, the message goes to error and false is returned. The stream references
     * and the opened flag are then left as they were.
     */
    public boolean jsFunction_close() {
        try {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
        catch (Exception e) {
            error = e.getMessage();
            return false;
        }
        in = null;
        out = null;
        opened = false;
        return true;
    }

    /**
     * Needs no prior open(), since it sets opened itself and closes everything when done. Chunks
     * of 4096 chars are appended, so a 10000-char file is read as 4096, 4096 and 1808 before read
     * returns -1.
     */
    public String jsFunction_readAll() {
        try {
            this.in = null;
            opened = true;
            getIn();
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[4096];
            int len;
            while ((len = this.in.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
            jsFunction_close();
            return sb.toString();
        }
        catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    /**
     * Returns false for a missing destination or any exception, without setting error. Directories
     * go through copyDir, and anything else goes through Utils.copyFile.
     */
    public boolean jsFunction_copyTo(Object destination) {
        if ((destination == null) || (destination == undefined))
            return false;
        try {
            File tofile = new File(destination.toString());
            if (!f.isDirectory()) {
                Utils.copyFile(f, tofile);
                return true;
            }
            else {
                return copyDir(f, tofile);
            }
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Directories are refused. A file is copied first and then deleted, and true is returned once
     * the copy completes.
     */
    public boolean jsFunction_moveTo(Object destination) {
        if ((destination == null) || (destination == undefined))
            return false;
        try {
            File tofile = new File(destination.toString());
            if (f.isDirectory()) {
                // directories are not moved
                return false;
            }
            else {
                Utils.copyFile(f, tofile);
                f.delete();
                return true;
            }
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false when todir exists but is not a directory, otherwise creates it if needed.
     * Subdirectories whose names start with "." are skipped. Only IOExceptions from direct file
     * copies clear allSuccessful.
     */
    private boolean copyDir(File fromdir, File todir) {
        if (!todir.isDirectory()) {
            if (todir.exists()) {
                return false;
            }
            else {
                todir.mkdir();
            }
        }
        boolean allSuccessful = true;
        File[] list = fromdir.listFiles();
        for (int i = 0; i < list.length; i++) {
            if (list[i].isFile()) {
                try {
                    Utils.copyFile(list[i], new File(todir, list[i].getName()));
                }
                catch (IOException e) {
                    allSuccessful = false;
                }
            }
            else if (list[i].isDirectory() && (!list[i].getName().startsWith("."))) {
                File newdir = new File(todir, list[i].getName());
                newdir.mkdir();
                copyDir(list[i], newdir);
            }
        }
        return allSuccessful;
    }

    /**
     * An undefined argument writes nothing and still returns true. print adds no line terminator.
     */
    public boolean jsFunction_write(Object s) {
        if (s == undefined) {
            return true;
        }
        else {
            try {
                getOut().print(s);
                return true;
            }
            catch (Exception e) {
                error = e.getMessage();
                return false;
            }
        }
    }

    /**
     * An undefined argument becomes an empty string, so a bare writeln() writes just a line
     * terminator.
     */
    public boolean jsFunction_writeln(Object s) {
        if (s == undefined) {
            s = "";
        }
        try {
            getOut().println(s);
            return true;
        }
        catch (Exception e) {
            error = e.getMessage();
            return false;
        }
    }

    /**
     * Returns true with nothing done when no writer has been created yet.
     */
    public boolean jsFunction_flush() {
        try {
            if (out != null) {
                out.flush();
            }
            return true;
        }
        catch (Exception e) {
            error = e.getMessage();
            return false;
        }
    }

    public boolean jsFunction_remove() {
        return f.delete();
    }

    /**
     * The wrapped File keeps its old path afterwards, because java.io.File is immutable.
     */
    public boolean jsFunction_renameTo(String newname) {
        return f.renameTo(new File(newname));
    }

    /**
     * Null is returned both at end of file, where eof is set, and on failure, where error is set.
     * Scripts can tell these apart with error().
     */
    public String jsFunction_readln() {
        try {
            String line = getIn().readLine();
            if (line == null) {
                eof = true;
            }
            return line;
        }
        catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    /**
     * Answers through ready(), and any failure, including a file that is not opened, counts as end
     * of file. When the file is opened, this call also creates the reader if none exists yet.
     */
    public boolean jsFunction_eof() {
        try {
            return !getIn().ready();
        }
        catch (Exception e) {
            eof = true;
            return true;
        }
    }

    public boolean jsFunction_exists() {
        return f.exists();
    }

    public boolean jsFunction_isFile() {
        return f.isFile();
    }

    public boolean jsFunction_isDirectory() {
        return f.isDirectory();
    }

    public boolean jsFunction_isAbsolute() {
        return f.isAbsolute();
    }

    /**
     * Right after open() this is false, since streams are only created by the first read or write.
     */
    public boolean jsFunction_isOpened() {
        return (in != null) || (out != null);
    }

    public boolean jsFunction_canRead() {
        return f.canRead();
    }

    public boolean jsFunction_canWrite() {
        return f.canWrite();
    }

    /**
     * Formats the timestamp as weekday, month, day, time, zone and year, in the default locale and
     * time zone.
     */
    public String jsFunction_lastModified() {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy").format(new Date(f.lastModified())).toString();
    }

    public String jsFunction_getPath() {
        return f.getPath();
    }

    public String jsFunction_getAbsolutePath() {
        return f.getAbsolutePath();
    }

    public String jsFunction_getName() {
        return f.getName();
    }

    public String jsFunction_getParent() {
        return f.getParent();
    }

    public long jsFunction_getLength() {
        return f.length();
    }

    public NativeArray jsFunction_list() {
        return new NativeArray(f.list());
    }

    public boolean jsFunction_mkdir() {
        return f.mkdir();
    }

    public String jsFunction_error() {
        return error;
    }

    public void jsFunction_clearError() {
        error = "";
    }

    public String jsFunction_toString() {
        return jsFunction_getPath();
    }

    public String jsGet_separator() {
        return File.separator;
    }

    /**
     * A writer is only made when neither stream exists, and FileWriter truncates the file. If a
     * reader already exists, null is returned, and the write that follows fails into error.
     */
    private PrintWriter getOut() throws IOException, Exception {
        if (!opened) {
            throw new Exception("File not opened");
        }
        if ((out == null) && (in == null)) {
            out = new PrintWriter(new FileWriter(f));
        }
        return out;
    }

    /**
     * The reader is created on first use even when a writer already exists.
     */
    private BufferedReader getIn() throws IOException, Exception {
        if (!opened) {
            throw new Exception("File not opened");
        }
        if ((in == null) && (in == null)) {
            in = new BufferedReader(new FileReader(f));
        }
        return in;
    }

}
