package garrovo.msat.dmscom;

/**
 * A utility class for dmscom operations
 */
public class DmscomInfo {
      
  // holds path of the local file
  public String  path;
  // holds local file name
  public String  localFilename;
  // holds the local file type
  public int     fileType     = NO_COMPRESS;
  // holds the local file size
  public long    fileSize;
  
  // holds dms store file device name of the remote file
  public String  dmsStoreFileDevice;
  // holds dms file name of the remote file
  public String  dmsFilename;
  // holds dms record length of the remote file
  public int     dmsRecordLength;
  
  // holds the transfer type value
  public boolean transferType;
  // holds the dms record type
  public boolean dmsRecordType;
  // holds the transfer mode value
  public boolean transferMode;
  // holds the action flag
  public boolean action;
  // the retry count
  public int     retries       = 5;
  // no compression by default
  public int     compression   = NO_COMPRESS;
  // resume is false by default
  public boolean resume;
  
  /**
   * Values for both compression and fileType.
   */
  public static final int NO_COMPRESS = 0;
  public static final int AUTOCOMPRESS = 1;
  public static final int AUTOCOMPRESS_AUTOEXPAND = 2;
  public static final int AUTOEXPAND = 3;
  
  /**
   * location LOCAL
   */
  public static final int LOCAL  = 0;
  /**
   * location REMOTE
   */
  public static final int REMOTE = 1;
  
  /**
   * constructor
   */
  public DmscomInfo() {}
  
  /**
   * constructor
   */
  public DmscomInfo(String path,
                    String filename,
                    String dmsStoreFileDevice, 
                    String dmsFilename,
                    int dmsRecordLength,
                    boolean transferType, 
                    boolean dmsRecordType, 
                    boolean transferMode, 
                    boolean action, 
                    int compression) {
    // Compression is set before initialize, which never touches it; the other constructor leaves
    // it at NO_COMPRESS.
    this.compression = compression;
    initialize(path, filename, dmsStoreFileDevice, dmsFilename, dmsRecordLength, 
	       transferType, dmsRecordType, transferMode, action);
  }
    
  /**
   * constructor
   */
  public DmscomInfo(String path,
                    String filename,
                    String dmsStoreFileDevice, 
                    String dmsFilename,
                    int dmsRecordLength,
                    boolean transferType, 
                    boolean dmsRecordType, 
                    boolean transferMode, 
                    boolean action) {
    initialize(path, filename, dmsStoreFileDevice, dmsFilename, dmsRecordLength, 
	       transferType, dmsRecordType, transferMode, action);
  }
  
  /**
   * public initialization method 
   */
  public void initialize(String path,
                         String filename,
                         String dmsStoreFileDevice, 
                         String dmsFilename,
                         int dmsRecordLength,
                         boolean transferType, 
                         boolean dmsRecordType, 
                         boolean transferMode, 
                         boolean action) {
    // fileSize and resume are not set here and keep their defaults of 0 and false.
    this.path               = path;
    this.localFilename      = filename;
    this.dmsFilename        = dmsFilename;
    this.dmsStoreFileDevice = dmsStoreFileDevice;
    this.dmsRecordLength    = dmsRecordLength;
    this.transferType       = transferType;
    this.dmsRecordType      = dmsRecordType;
    this.transferMode       = transferMode;
    this.action             = action;

  }
  
  /**
   * setFileType
   */
  public void setFileType(int type) {
    this.fileType = type;
  }
  
}
