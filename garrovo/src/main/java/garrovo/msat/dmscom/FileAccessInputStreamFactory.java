package garrovo.msat.dmscom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileAccessInputStreamFactory {
  
  // Members
  protected String path = "/usr/local/msat/users", file, archive;
  protected int type;
  
  public static final int REMOTE = 1;
  public static final int LOCAL  = 0;
  
  // Constructor
  public FileAccessInputStreamFactory() {
  }

  // Constructor
  public FileAccessInputStreamFactory(String path, String file, int type)  {
    this.path = path;
    this.file = file;
    this.type = type;
  }

  // Constructor
  public FileAccessInputStreamFactory(String path, String file)  {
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
  
  // getInputStream
  public InputStream getInputStream() throws IOException {
    return    getInputStream(path, file, type);
  }
  
  // getInputStream
  public InputStream getInputStream(String path, String file, int type) throws IOException {
    // For REMOTE this returns null rather than throwing, so callers must check for null.
    if (type == LOCAL) {
      File f = new File(path, file);
      
      return new FileInputStream(f);
    }
    
    // remote files are not handled
    return null;
  }
}
