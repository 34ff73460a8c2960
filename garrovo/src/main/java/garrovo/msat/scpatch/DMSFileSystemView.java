/*
 * Presents a remote node's file stores to a Swing file chooser as a small fixed tree: the root "/"
 * holds the SFDEV, NTDEV and DSKUT folders, and every other path is treated as a file. Paths are
 * kept as strings in DMSFile objects, which answer File queries from the string alone and never
 * touch the local disk. Listing a folder is the one step that goes to the node: DMSFile.listFiles
 * sends a list command on the shared node, reads the reply from node.lastResponse and turns each
 * line into a DMSFile. A node must be set, through the Controller constructor or setNode, before a
 * folder can be listed or a home directory returned.
 */
package garrovo.msat.scpatch;

import garrovo.Controller;
import garrovo.node.Node;
import garrovo.node.NodeFailedException;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;

public class DMSFileSystemView extends FileSystemView {

   private Controller controller = null;
   private Node node = null;

   static final String DMS_ROOT    = "/";
   static final String SFDEV       = "SFDEV";
   static final String NTDEV       = "NTDEV";
   static final String DSKUT       = "DSKUT";
   static final String HOME_DIRECTORY = "/SFDEV";

   static FileSystemView dmsFileSystemView = null;

   public DMSFileSystemView() {
      this(null);
   }

   /**
    * The node is read from the controller only once, here; a later change of current node needs a
    * call to setNode.
    */
   public DMSFileSystemView(Controller controller) {
      setController(controller);

      if (controller != null)
         setNode(controller.nodeManager.getCurrentNode());
   }

   public void setController(Controller controller) {
      this.controller = controller;
   }

   public void setNode(Node node) {
      this.node = node;
   }

   public File createFileObject(File dir, String filename) {
      return new DMSFile(dir.getPath() + "/" + filename);
   }

   public File createFileObject(String path) {
      return new DMSFile(path);
   }

   public File createFileSystemRoot(File f) {
      return new DMSFile(DMS_ROOT);
   }

   public File createNewFolder(File containingDir) throws IOException {
      return null;
   }

   public File getChild(File parent, String fileName) {
      return new DMSFile(parent.getPath() + "/" + fileName);
   }

   public File[] getRoots() {
      return new File[] { createFileSystemRoot(new File(DMS_ROOT)) };
   }

   public File getDefaultDirectory() {
      return getHomeDirectory();
   }

   public File[] getFiles(File dir, boolean useFileHiding) {
      // For a DMSFile this is where the node is queried, and useFileHiding has no effect since no
      // file is ever hidden.
      return dir.listFiles();
   }

   private Vector getDSKUTFiles() {
      Vector files = new Vector();

      return files;
   }

   /**
    * Synchronized with getSFDEVFiles on this view, so one listing's send and its read of
    * node.lastResponse finish before another listing starts on the shared node.
    */
   private synchronized Vector getNTDEVFiles() {
      Vector files = new Vector();

      node.send("listnt all");

      try {
         node.waitfor(new String[] { "> " }, 5000L, false, true);
         System.out.println("last response = |" + node.lastResponse + "|");

         // The reply is split on "\n" only, so carriage returns are removed first to keep them out
         // of the names.
         node.lastResponse.removeCarriageReturns();
         String[] lines = node.lastResponse.toString().split("\n");

         // File entries follow the dashed separator line
         boolean foundFiles = false;

         for (int i = 0; i < lines.length; i++) {

            if (lines[i].startsWith("-------------------")) {
               foundFiles = true;
               continue;
            }

            if (foundFiles) {
               String name = "???";
               String size = "???";
               long lastModified = 0;

               // At most six fields are kept, the rest of the line staying in the last one; e.g.
               // "ABC x 120 MAR/4/2001 more" gives name "ABC", size "120" and date "MAR/4/2001".
               String[] data = lines[i].split("\\s+", 6);

               if (data.length > 0)
                  name = data[0];

               // Lines starting with ">" are prompt lines, not file entries.
               if (name.startsWith(">"))
                  continue;

               if (data.length > 2)
                  size = data[2];
               if (data.length > 3) {
                  // The date must have exactly three parts, month/day/year; e.g. "MAR/4/2001"
                  // becomes month 2, day 4, year 2001, and any other shape leaves lastModified at
                  // 0.
                  String[] info = data[3].split("/");
                  if (info.length == 3) {
                     int month = monthStringToInteger(info[0]);
                     int day = Integer.parseInt(info[1]);
                     int year = Integer.parseInt(info[2]);

                     Calendar cal = Calendar.getInstance();
                     // Only year, month and day are set, so the time of day stays as the current
                     // time from getInstance.
                     cal.set(year, month, day);

                     lastModified = cal.getTimeInMillis();
                  }
               }

               File file = new File("/NTDEV/" + name);
               DMSFile dmsFile = new DMSFile(file);
               // A size field that isn't a number, including the "???" default, becomes length 0
               // inside setLength.
               dmsFile.setLength(size);
               dmsFile.setLastModified(lastModified);

               files.add(dmsFile);
            }
         }
      } catch (NodeFailedException e) {
      }

      return files;
   }

   /**
    * Returns a zero-based Calendar month from the text's first three letters, e.g. "SEPT" gives 8;
    * any text not starting with one of the twelve abbreviations gives 0.
    */
   public static int monthStringToInteger(String month) {
      if (month.startsWith("JAN"))
         return 0;
      else if (month.startsWith("FEB"))
         return 1;
      else if (month.startsWith("MAR"))
         return 2;
      else if (month.startsWith("APR"))
         return 3;
      else if (month.startsWith("MAY"))
         return 4;
      else if (month.startsWith("JUN"))
         return 5;
      else if (month.startsWith("JUL"))
         return 6;
      else if (month.startsWith("AUG"))
         return 7;
      else if (month.startsWith("SEP"))
         return 8;
      else if (month.startsWith("OCT"))
         return 9;
      else if (month.startsWith("NOV"))
         return 10;
      else if (month.startsWith("DEC"))
         return 11;
      else
         return 0;
   }

   private synchronized Vector getSFDEVFiles() {
      Vector files = new Vector();

      node.send("listsf all");

      try {
         node.waitfor(new String[] { "> " }, 5000L, false, true);
         System.out.println("last response = |" + node.lastResponse + "|");

         node.lastResponse.removeCarriageReturns();
         // Each line after the command echo is one file name; names are trimmed and placed under
         // /SFDEV.
         String[] fileNames = node.lastResponse.toString().split("\n");

         // line 0 is the echo of the command
         for (int i = 1; i < fileNames.length; i++) {
            if (fileNames[i].startsWith(">"))
               continue;

            System.out.println("file name = |" + fileNames[i] + "|");

            files.add(new DMSFile('/' + SFDEV + '/' + fileNames[i].trim()));
         }
      } catch (NodeFailedException e) {
      }

      return files;
   }

   public File getHomeDirectory() {
      File homeDir = null;

      // With no node set there is no home directory, so a view made by the no-argument constructor
      // returns null here.
      if (node != null)
         homeDir = new DMSFile(HOME_DIRECTORY);

      return homeDir;
   }

   public static FileSystemView getFileSystemView() {
      // Each call builds a new view with no controller or node and stores it in the static field.
      return (dmsFileSystemView = new DMSFileSystemView());
   }

   public String getSystemDisplayName( File f )
   {
      return f.getName();
   }

   public File getParentDirectory(File dir) {
      if (dir == null)
         return null;

      String parent = dir.getParent();

      // A path with no parent, such as the root "/", is its own parent, so moving up from the root
      // stays at the root.
      if (parent == null)
         return dir;

      return (new DMSFile(parent));
   }

   public boolean isComputerNode(File dir) {
      return false;
   }

   public boolean isDrive(File f) {
      return false;
   }

   public boolean isFileSystem(File f) {
      return true;
   }

   public boolean isFileSystemRoot(File dir) {
      return dir.getAbsolutePath().equals(DMS_ROOT);
   }

   public boolean isFloppyDrive(File dir) {
      return false;
   }

   public boolean isHiddenFile(File f) {
      return false;
   }

   public boolean isParent(File folder, File file) {
      // The file argument is not consulted: any file counts as a child of a folder named SFDEV,
      // NTDEV or DSKUT.
      return
         folder.getName().equals(SFDEV) ||
         folder.getName().equals(NTDEV) ||
         folder.getName().equals(DSKUT);
   }

   public boolean isRoot(File f) {
      return f.getName().equals(DMS_ROOT);
   }

   public Boolean isTraversable(File f) {
      return
         f.getName().equals(SFDEV) ||
         f.getName().equals(NTDEV) ||
         f.getName().equals(DMS_ROOT) ||
         f.getName().equals(DSKUT);
   }

   /**
    * Inner class, so each DMSFile lists its folder through the enclosing view's node; prefixLength
    * 1 is the length of the leading "/" that getName and getParent treat as the root.
    */
   public class DMSFile extends File {
      private String path;
      private int prefixLength = 1;
      private long length = 0;
      private long lastModified = 0;
      public static final char separatorChar = '/';

      public DMSFile(File f) {
         super(f, "");
         // java.io.File may store backslashes on some platforms, so the kept path is rewritten
         // with "/" and every overridden method uses it instead of File's own path.
         this.path = f.getPath().replaceAll("\\\\", "/");
      }

      public DMSFile(String s) {
         super(s);
         this.path = s;
      }

      public String getPath() {
         return path;
      }

      public String getName() {
         // For "/SFDEV/A" the last "/" is at 6, giving "A"; for "/SFDEV" it is at 0, below
         // prefixLength, giving "SFDEV"; for "/" the result is "".
         int index = path.lastIndexOf('/');

         if (index < prefixLength)
            return path.substring(prefixLength);

         return path.substring(index + 1);
      }

      public String getParent() {
         // "/SFDEV/A" gives "/SFDEV"; "/SFDEV" has its only "/" at 0 and is longer than the
         // prefix, so it gives "/"; "/" itself gives null.
         int index = path.lastIndexOf('/');

         if (index < prefixLength) {
            if ((prefixLength > 0) && (path.length() > prefixLength))
               return path.substring(0, prefixLength);
            return null;
         }

         return path.substring(0, index);
      }

      public boolean isAbsolute() {
         return path.indexOf('/') == 0;
      }

      public String getAbsolutePath() {
         return path;
      }

      public File getAbsoluteFile() {
         return (File)new DMSFile(getAbsolutePath());
      }

      public String getCanonicalPath() throws IOException {
         return path;
      }

      public File getCanonicalFile() throws IOException {
         return (File)new DMSFile(getCanonicalPath());
      }

      public URL toURL() throws MalformedURLException {
         return null;
      }

      public URI toURI() {
         return null;
      }

      public boolean canRead() {
         return true;
      }

      public boolean canWrite()  {
         return false;
      }

      public boolean exists() {
         return true;
      }

      public boolean isDirectory() {
         // Only the root and the three device folders are directories; membership comes from the
         // exact path text, not from the node.
         return
            path.equals('/' + SFDEV) ||
            path.equals('/' + NTDEV) ||
            path.equals('/' + DSKUT) ||
            path.equals(DMS_ROOT);
      }

      public boolean isFile() {
         return !isDirectory();
      }

      public boolean isHidden() {
         return false;
      }

      public long lastModified() {
         return lastModified;
      }

      public long length() {
         return length;
      }

      public void setLength(String length) {
         try {
            this.length = Long.parseLong(length);
         } catch (NumberFormatException nfe) {
            this.length = 0;
         }
      }

      public boolean createNewFile() throws IOException {
         return false;
      }

      public boolean delete() {
         return false;
      }

      public void deleteOnExit() {
      }

      public String[] list() {
         File[] files = listFiles();
         String[] filePaths = new String[files.length];
         for (int i = 0; i < files.length; i++) {
            filePaths[i] = files[i].getAbsolutePath();
         }
         return filePaths;
      }

      /**
       * "/DSKUT" and any path other than the root, /SFDEV or /NTDEV fall through and return an
       * empty array.
       */
      public File[] listFiles() {
         Vector files = new Vector();

         if (path.equals('/' + SFDEV))
            files = getSFDEVFiles();
         else if (path.equals('/' + NTDEV))
            files = getNTDEVFiles();
         else if (path.equals(DMS_ROOT)) {
            files.add(new DMSFile('/' + SFDEV));
            files.add(new DMSFile('/' + NTDEV));
            files.add(new DMSFile('/' + DSKUT));
         }

         return (File[])files.toArray(new File[files.size()]);
      }

      public File[] listFiles(FilenameFilter filter) {
         // The filter is not applied; every entry of the folder is returned.
         return listFiles();
      }

      public File[] listFiles(FileFilter filter) {
         return listFiles();
      }

      public boolean mkdir() {
         return false;
      }

      public boolean mkdirs() {
         return false;
      }

      public boolean renameTo(File dest) {
         return false;
      }

      /**
       * Stores the time locally only, and always reports success; getNTDEVFiles uses it to record
       * the parsed listing date.
       */
      public boolean setLastModified(long time) {
         lastModified = time;
         return true;
      }

      public boolean setReadOnly() {
         return true;
      }
   }
}
