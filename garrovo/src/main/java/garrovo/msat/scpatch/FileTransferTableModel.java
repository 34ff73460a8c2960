/*
 * Holds the queue of file transfers shown in a five-column Swing table and tracks which row is the
 * transfer currently running. Each row is a TableRecord whose DmscomInfo is built when the row is
 * added, from the remote path and the chosen type, action and record settings. A caller first
 * marks the running transfer with setCurrentTransferRecord, matching by that info; status text and
 * byte counts are then applied to that row until another match is made or the row is removed.
 */
package garrovo.msat.scpatch;

import garrovo.msat.dmscom.DmscomInfo;

import java.io.File;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class FileTransferTableModel extends AbstractTableModel {

   private static final int LOCAL_FILE_COLUMN  = 0;
   private static final int REMOTE_FILE_COLUMN = 1;
   private static final int TYPE_COLUMN        = 2;
   private static final int ACTION_COLUMN      = 3;
   private static final int STATUS_COLUMN      = 4;

   /**
    * Row of the running transfer in data, or -1 when no transfer is current; the methods for the
    * current transfer do nothing, or return null or 0, while it is -1.
    */
   private int currentTranferIndex = -1;

   /**
    * TableRecord rows in display order; a row's position here is its table row index.
    */
   Vector data = new Vector();

   public int getColumnCount() {
      return 5;
   }

   public int getRowCount() {
      return data.size();
   }

   public Object getValueAt(int rowIndex, int columnIndex) {

      TableRecord record = (TableRecord)data.get(rowIndex);

      switch (columnIndex) {
         case LOCAL_FILE_COLUMN:
            return record.localFile;
         case REMOTE_FILE_COLUMN:
            return record.remoteFile;
         case TYPE_COLUMN:
            return record.transferType;
         case ACTION_COLUMN:
            return record.action;
         case STATUS_COLUMN:
            return record.status;
         default:
            return null;
      }
   }

   public String getColumnName(int col) {
      switch (col) {
         case LOCAL_FILE_COLUMN:
            return "Local File";
         case REMOTE_FILE_COLUMN:
            return "Remote File";
         case TYPE_COLUMN:
            return "Type";
         case ACTION_COLUMN:
            return "Action";
         case STATUS_COLUMN:
            return "Status";
         default:
            return null;
      }
   }

   public class TableRecord {
      public String localFile    = "";
      public String remoteFile   = "";
      public String transferType = "";
      public String action       = "";
      public int recordLength    = -1;
      public String recordType   = "";
      public DmscomInfo dmsInfo  = new DmscomInfo();
      public String status       = "";
      public int bytesTransferred = 0;
   }

   public void add(TableRecord record) {
      data.add(record);

      // indexOf finds the first position holding this same object, so the inserted-row event names
      // that position.
      int index = data.indexOf(record);

      if (index != -1)
         fireTableRowsInserted(index, index);
   }

   public void add(String localFile, String remoteFile, String transferType, String action, int recordLength, String recordType) {

      DmscomInfo dmsInfo = new DmscomInfo();

      TableRecord record = new TableRecord();

      record.localFile    = localFile;
      record.remoteFile   = remoteFile;
      record.transferType = transferType;
      record.action       = action;
      record.recordLength = recordLength;
      record.recordType   = recordType;

      // The remote path must have the form "/DEVICE/NAME": e.g. "/sfdev/abc" splits into "",
      // "sfdev" and "abc", giving file name "ABC" and store device "SFDEV".
      String[] tokens = remoteFile.split("/");

      dmsInfo.dmsFilename        = tokens[2].toUpperCase();
      dmsInfo.dmsStoreFileDevice = tokens[1].toUpperCase();
      // The strings become flags: "Binary" sets both transferType and transferMode true, "Send"
      // sets action true and "Variable" sets the record type true; any other text gives false.
      dmsInfo.transferType       = transferType.equals("Binary");
      dmsInfo.transferMode       = dmsInfo.transferType;
      dmsInfo.action             = action.equals("Send");
      dmsInfo.dmsRecordLength    = recordLength;
      dmsInfo.dmsRecordType      = recordType.equals("Variable");

      dmsInfo.localFilename      = localFile;

      File f = new File(dmsInfo.localFilename);
      try {
         // File.length gives 0 for a local file that does not exist.
         dmsInfo.fileSize = f.length();
      } catch (Exception e) {
         dmsInfo.fileSize = 0;
      }

      dmsInfo.fileType = DmscomInfo.NO_COMPRESS;

      record.dmsInfo = dmsInfo;

      add(record);
   }

   public void remove(int index) {
      data.remove(index);
      if (index < currentTranferIndex)
         currentTranferIndex--;
      else if (index == currentTranferIndex)
         currentTranferIndex = -1;
      fireTableRowsDeleted(index, index);
   }

   public void remove(int[] indices) {
      // Removing from the last index back keeps the remaining indices valid when they are given in
      // ascending order; e.g. {1, 3} removes row 3 and then row 1.
      for (int i = indices.length - 1; i >= 0; i--) {
         remove(indices[i]);
      }
   }

   public void remove(int startIndex, int endIndex) {
      // Both ends are included, and rows go from the end backwards so each index still points at
      // its original row.
      for (int i = endIndex; i >= startIndex; i--) {
         remove(i);
      }
   }

   public TableRecord[] getTransferList() {
      return (TableRecord[])data.toArray(new TableRecord[data.size()]);
   }

   public void setCurrentTransferRecord(DmscomInfo info) {
      // Make the first record matching info the current transfer
      for (int i = 0; i < data.size(); i++) {

         TableRecord record = (TableRecord)data.get(i);

         // A match needs the same local file name, DMS file name, transfer type and action; the
         // store device and record settings are not compared.
         DmscomInfo tableInfo = record.dmsInfo;

         // If nothing matches, the previous current index is kept. Removing rows adjusts this
         // index, and removing the current row clears it.
         if (tableInfo.localFilename.equals(info.localFilename) &&
             tableInfo.dmsFilename.equals(info.dmsFilename) &&
             tableInfo.transferType == info.transferType &&
             tableInfo.action == info.action) {
            currentTranferIndex = i;
            break;
         }
      }
   }

   public void setStatusForCurrentTransfer(String status) {
      if (currentTranferIndex == -1)
         return;

      TableRecord record = (TableRecord)data.get(currentTranferIndex);
      record.status = status;
      fireTableCellUpdated(currentTranferIndex, STATUS_COLUMN);
   }

   public DmscomInfo getInfoForCurrentTransfer() {
      if (currentTranferIndex == -1)
         return null;

      TableRecord record = (TableRecord)data.get(currentTranferIndex);
      return record.dmsInfo;
   }

   public void addBytesTransferredToCurrentTransfer(int bytes) {
      if (currentTranferIndex == -1)
         return;

      TableRecord record = (TableRecord)data.get(currentTranferIndex);
      // Counts accumulate across calls and are never reset by this model.
      record.bytesTransferred += bytes;
   }

   public int getBytesTransferredForCurrentTransfer() {
      if (currentTranferIndex == -1)
         return 0;

      TableRecord record = (TableRecord)data.get(currentTranferIndex);
      return record.bytesTransferred;
   }
}
