package garrovo.msat.dmscom;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileAccessOutputStreamFactory {

  // Members
  protected String path = "/usr/local/msat/users", file, archive;
  protected int type;

  /**
   * The separator is added only when path is non-null; a path already ending in one gets a doubled
   * separator.
   */
  String fs = System.getProperty("file.separator");
  public static final int REMOTE = 1;
  public static final int LOCAL  = 0;
  
  // Constructor
  public FileAccessOutputStreamFactory() {
  }

  // Constructor
  public FileAccessOutputStreamFactory(String path, String file, int type)  {
    this.path = path;
    this.file = file;
    this.type = type;
  }

  // Constructor
  public FileAccessOutputStreamFactory(String path, String file)  {
    this.file = file;
    // check to see if the value passed in is a remote name (starts with "leg:")
    if (path != null && path.indexOf("leg:") == 0 ) {
      // append to the msat specific default path
      this.path += path.substring(4);
      this.type = REMOTE;
    } else if (path == null && file.indexOf("leg:") == 0){
      this.file = file.substring(4);
      this.type = REMOTE;
    } else {
      // try local
      this.path = path;
      this.type = LOCAL;
    }
  }
  
  // getOutputStream
  public OutputStream getOutputStream() throws IOException {
    return getOutputStream(path, file, type, false);
  }
  
  // getOutputStream, mode selects append
  public OutputStream getOutputStream(boolean mode) throws IOException {
    return getOutputStream(path, file, type, mode);
  }
  
  // getOutputStream
  public OutputStream getOutputStream(String path, String file, int type) throws IOException {
    return getOutputStream(path, file, type, false);
  }
  
  // getOutputStream
  public OutputStream getOutputStream(String path, String file, int type, boolean mode) throws IOException {
    // REMOTE gives null, not an exception; mode true appends instead of truncating.
    if (type == LOCAL) {
      return new FileOutputStream((path!=null?(path + fs):"") + file, mode);
    }
    
    // remote files are not handled
    return null;
  }
}
