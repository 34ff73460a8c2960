/*
 * Appends bytes to a log file through a buffered stream, keeps a running byte count, and marks
 * itself changed for Observable observers after each write. The writes do not notify observers
 * themselves; notifyObservers has to be called from outside. compress copies the file into a gzip
 * file beside it and then deletes the original, so bytes still in the buffer must be flushed or
 * closed out first or they are lost.
 */
package garrovo.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.zip.GZIPOutputStream;

public class Log extends Observable {
   public File file = null;
   public long scanIndex = 0;
   public long lastRecordStart = 0;

   private BufferedOutputStream stream = null;
   public long size = 0;

   public Log(File f) throws IOException {
      file = f;
      // Append mode keeps the earlier content, and size starts from the current length so that
      // later writes add to it.
      stream = new BufferedOutputStream(new FileOutputStream(file, true));
      size = file.length();
   }

   public Log(String filename, FileOutputStream stream) {
      this.file = new File(filename);
      this.stream = new BufferedOutputStream(stream);
      size = file.length();
   }

   public void write(int b) throws IOException {
      stream.write(b);
      size++;
      setChanged();
   }

   public void write(byte[] b) throws IOException {
      stream.write(b, 0, b.length);
      size = size + b.length;
      setChanged();
   }

   public void write(byte[] b, int off, int len) throws IOException {
      stream.write(b, off, len);
      size = size + len;
      setChanged();
   }

   public void flush() throws IOException {
      stream.flush();
   }

   public void close() throws IOException {
      stream.close();
      deleteObservers();
   }

   /**
    * Returns the path of the new .gz file, for example a.log becomes a.log.gz, or null when the
    * file is empty; the original file is deleted in both cases.
    */
   public String compress() throws IOException {
      String gzFilename = null;
      if (file.length() > 0) {
         byte[] data = new byte[4096];
         gzFilename = file.getAbsolutePath() + ".gz";
         GZIPOutputStream gzout = new GZIPOutputStream(new FileOutputStream(gzFilename));
         FileInputStream fin = new FileInputStream(file);
         int count;
         while ((count = fin.read(data)) != -1) gzout.write(data, 0, count);
         fin.close();
         gzout.flush();
         gzout.close();
      }
      file.delete();
      return gzFilename;
   }

   public boolean equals(Object o) {
      try {
         // Two logs are equal when they refer to the same File. A null or non-Log argument fails
         // the cast or the dereference, and that failure is returned as false.
         return ((Log) o).file.equals(file);
      } catch (Exception e) {
         return false;
      }
   }

   public long getSize() {
      // Replaces the running count with the length on disk, which leaves out bytes still waiting
      // in the buffer.
      size = file.length();
      return size;
   }

   /**
    * Makes Observable's protected setChanged public so that code outside the class can mark the
    * log changed.
    */
   public void setChanged() {
      super.setChanged();
   }

   public String toString() {
      return "Log " + file.toString();
   }
}
