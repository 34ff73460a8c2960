/*
 * Runs a list of DMSCOM file transfers on a background thread and reports progress to listeners.
 * start launches run, which turns off default logging and terminal echo, then handles each
 * DmscomInfo in a copy of the list: sending items go through putFile and a PacketOutput, others
 * through getFile and a PacketInput, with a two-second pause between items. stopTransfer clears
 * the flags the loop checks, interrupts the thread and ends the remote side on a separate thread.
 * Status text, byte counts and item info reach listeners as TranferStatus objects built by the
 * fire methods.
 */
package garrovo.msat.dmscom;

import garrovo.Controller;
import garrovo.MainFrame;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Transfer DMS Files
 */
public class Transfer implements Runnable {

    String fs = System.getProperty("file.separator"); // file separator
    String file;
    String directory;
    Vector transferInfo;
    /**
     * Checked before each item in run; stopTransfer clears it so no further item starts, though
     * the current one keeps running.
     */
    boolean transferStarted;
    PacketIO packetIO;
    private Controller controller = null;
    Thread runner;
    /**
     * Compared with DmscomInfo.action: true sends a local file, false receives a remote one.
     */
    final boolean SEND = true;
    final boolean RECEIVE = false;

    /**
     * Constructor
     */
    public Transfer(Controller controller, Vector transferInfo) throws IOException {
        this.transferInfo = transferInfo;
        this.controller = controller;
    }

    /**
     * Constructor
     */
    public Transfer(Controller controller) {
        this.controller = controller;
    }

    /**
     * Sets transfer parameters
     */
    public void setTransferParams(Controller controller, Vector transferInfo) throws IOException {
        this.transferInfo = transferInfo;
        this.controller = controller;
    }

    /**
     * Stops a transfer
     */
    public void stopTransfer() {
        // Clearing transferStarted ends the item loop in run after the current item; stop
        // interrupts the transfer thread and forgets it so start can create a new one.
        transferStarted = false;
        started = false;
        this.flush();
        this.stop();
        // Ending the remote side runs on its own thread so the caller returns at once; it tries
        // endTransfer up to three times for the direction of currentItem, stopping at the first
        // result of 1, and exceptions only produce a status message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fireTransferStatusTextMessage("Stopping transfer please wait...");
                if (currentItem.action == SEND) {
                    try {
                        // attempt to end the remote transfer
                        for (int cnt = 0; cnt < 3; cnt++) {
                            fireTransferStatusTextMessage("Trying to stop DMSCOM packet send...");
                            if (packetOutput.endTransfer() == 1) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        fireTransferStatusTextMessage(e.toString());
                    }
                } else {
                    try {
                        // attempt to end the remote transfer
                        for (int cnt = 0; cnt < 3; cnt++) {
                            fireTransferStatusTextMessage("Trying to stop DMSCOM packet receive...");
                            if (packetInput.endTransfer() == 1) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        fireTransferStatusTextMessage(e.toString());
                    }
                }
                fireTransferStatusTextMessage(TRANSFER_CLOSED_MESSAGE);
            }
        }, "DMSCOM cancel").start();
        this.flush();
        // Logging and echo are put back here, and run puts them back again when its loop ends,
        // both using the values saved when run began.
        controller.firePropertyChange(MainFrame.PROP_DEFAULT_LOGGING_ON, false, oldDefaultLoggingON);
        this.controller.term.setEcho(oldEcho);
    }

    public void flush() {
    }

    public void transferFiles() {
        this.start();
    }

    /**
     * At most one transfer thread is started through this method; a call while runner is set does
     * nothing.
     */
    public void start() {
        if (runner == null) {
            runner = new Thread(this, "DMSCOM Transfer");
            runner.start();
        }
    }

    /**
     * Setting runner to null lets a later start create a fresh thread even if the interrupted one
     * is still winding down.
     */
    public void stop() {
        if (runner != null) {
            runner.interrupt();
        }
        runner = null;
    }
    /**
     * Saved by run before it changes them so that stopTransfer and the end of run can restore
     * them; they stay true until run sets them.
     */
    private boolean oldDefaultLoggingON = true;
    private boolean oldEcho = true;

    @Override
    public void run() {
        // turn off default logging during file transfer (unset until the Auto-Logging item is used: on)
        oldDefaultLoggingON = !Boolean.FALSE.equals(MainFrame.properties.get(MainFrame.PROP_DEFAULT_LOGGING_ON));
        controller.firePropertyChange(MainFrame.PROP_DEFAULT_LOGGING_ON, oldDefaultLoggingON, false);

        oldEcho = controller.term.getEcho();
        controller.term.setEcho(false);

        transferStarted = true;
        // Iterating a clone keeps later changes to transferInfo from affecting this run; the clone
        // is shallow, so the DmscomInfo items are shared.
        Vector ttransferInfo = (Vector) transferInfo.clone();
        for (Enumeration en = ttransferInfo.elements(); en.hasMoreElements() && transferStarted;) {
            currentItem = (DmscomInfo) en.nextElement();
            started = true;
            try {
                if (currentItem.action == SEND) {
                    fireTransferStatusTextMessage("Sending " + currentItem.localFilename + " to remote device");
                    putFile(currentItem);
                } else {
                    fireTransferStatusTextMessage("Receiving " + currentItem.dmsFilename + " from remote device");
                    getFile(currentItem);
                }
                if (en.hasMoreElements()) { // delay before next transfer
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                    }
                }
            } catch (Exception e) {
                fireTransferStatusTextMessage("ERROR:\n" + e.getMessage() + "\n");
                isGood = false;
            }
        }
        // isGood starts true and is only ever set false in this class, so one failed item
        // suppresses the success message for this run and any later run of the same object.
        if (isGood) {
            fireTransferStatusTextMessage(TRANSFER_SUCCEEDED_MESSAGE);
        }
        controller.firePropertyChange(MainFrame.PROP_DEFAULT_LOGGING_ON, false, oldDefaultLoggingON);
        controller.term.setEcho(oldEcho);
        // Clears runner only if this thread is still the registered one, so a newer thread started
        // after stop is not forgotten.
        if (runner == Thread.currentThread()) {
            runner = null;
        }
    }
    DmscomInfo currentItem;
    PacketOutput packetOutput;
    PacketInput packetInput;
    boolean started;
    boolean isGood = true;

    /**
     * Streams a local file to the remote device in chunks of recordLen bytes, defaulting to 384
     * when the item gives no positive record length. Each chunk goes through packetOutput.write;
     * after the last one, flush forces out pending data, then *EOF* is sent and the transfer
     * ended. Failures after setup end the remote transfer, set isGood false and return.
     */
    void putFile(DmscomInfo info) throws Exception {
        int recordLen = ((info.dmsRecordLength > 0) ? info.dmsRecordLength : 384);
        byte[] buf = new byte[recordLen];
        int bytes = 0;
        int count = 0;

        fireDmscomInfoMessage(info);

        InputStream fis;
        try {
            FileAccessInputStreamFactory factory = new FileAccessInputStreamFactory(info.path, info.localFilename);
            fis = factory.getInputStream();
        } catch (IOException ioe) {
            throw new IOException("Unable to open File:" + info.localFilename);
        }

        // Record type and transfer type become 1 or 0 for block mode and encoding; the new
        // PacketIO is also kept in the packetIO field.
        packetOutput = new PacketOutput(info.dmsStoreFileDevice, info.dmsFilename, recordLen, (info.dmsRecordType ? 1 : 0), (info.transferType ? 1 : 0), (packetIO = new PacketIO(this.controller)));
        int ret = packetOutput.setupTransfer();
        if (ret != 1) {
            packetOutput.endTransfer();
            isGood = false;
            fireTransferStatusTextMessage("failed to setup transfer");
            fireTransferStatusTextMessage(TRANSFER_FAILED_MESSAGE);
            return;
        }
        try {
            bytes = fis.read(buf, 0, recordLen);
        } catch (IOException e) {
            packetOutput.endTransfer();
            fis.close();
            isGood = false;
            fireTransferStatusTextMessage(TRANSFER_FAILED_MESSAGE);
            fireTransferStatusTextMessage(e.getMessage());
            return;
        }
        byte[] data;
        // An empty file reports failure but does not return: the loop below is skipped and the
        // closing sequence still runs.
        if (bytes > 0) {
            data = this.substring(buf, 0, bytes);
        } else {
            data = new byte[0];
            packetOutput.endTransfer();
            isGood = false;
            fireTransferStatusTextMessage("failed to setup transfer");
            fireTransferStatusTextMessage(TRANSFER_FAILED_MESSAGE);

        }
        while (data.length > 0) {
            // Send file buffer
            fireBytesTransferredMessage(bytes);

            // write returns -1 only when a packet fails; 0 is normal while data waits for a full
            // line or block. The count sent to listeners above is the size of this chunk, not a
            // running total.
            if (packetOutput.write(data) == -1) {
                packetOutput.endTransfer();
                fireTransferStatusTextMessage("packet write failed!!");
                isGood = false;
                fireTransferStatusTextMessage(TRANSFER_FAILED_MESSAGE);
                return;
            }
            try {
                // Later reads fill at most buf.length, which is recordLen; a result of -1 at end
                // of file gives empty data and ends the loop.
                bytes = fis.read(buf);
            } catch (IOException e) {
                packetOutput.endTransfer();
                fis.close();
                isGood = false;
                fireTransferStatusTextMessage(TRANSFER_FAILED_MESSAGE);
                fireTransferStatusTextMessage(e.getMessage());
                return;
            }
            if (bytes > 0) {
                data = this.substring(buf, 0, bytes);
            } else {
                data = new byte[0];
            }
            if (packetOutput.encoding == PacketB.ASCII) {
                // special case trailing null issue carriage return at end of file
                if (data.length > 0 && data[data.length - 1] == 13) {
                    // ugh have to special case your basic CR at end of file
                    int c = fis.read();
                    if (c > -1) {
                        bytes++;
                        data = this.add(data, "" + ((char) c));
                    }
                }
            }
            count += bytes;
        }
        // Close file and port
        packetOutput.flush();
        packetOutput.sendEOF();
        packetOutput.endTransfer();
        fis.close();
        this.flush();

        fis.close();
    }

    // PULL
    void getFile(DmscomInfo info) throws Exception {
        byte[] data;
        int count = 0;
        fireDmscomInfoMessage(info);

        OutputStream fos;
        try {
            FileAccessOutputStreamFactory factory = new FileAccessOutputStreamFactory(info.path, info.localFilename);
            fos = factory.getOutputStream();
        } catch (IOException ioe) {
            throw new IOException("\nUnable to create file:" + info.localFilename + "\n");
        }

        // Unlike putFile, the record length is passed as given, with no 384 default.
        packetInput = new PacketInput(info.dmsStoreFileDevice, info.dmsFilename, info.dmsRecordLength, (info.dmsRecordType ? 1 : 0), (info.transferType ? 1 : 0), (packetIO = new PacketIO(this.controller)));
        int ret = packetInput.setupTransfer();
        if (ret != 1) {
            // An exception from endTransfer itself is caught so the item still ends with a failure
            // message.
            try {
                packetInput.endTransfer();
                isGood = false;
                fireTransferStatusTextMessage("failed to setup transfer");
                fireTransferStatusTextMessage(TRANSFER_FAILED_MESSAGE);
                return;
            } catch (Exception e) {
                isGood = false;
                fireTransferStatusTextMessage("Packet Output is null?:" + e.getMessage());
                fireTransferStatusTextMessage(TRANSFER_FAILED_MESSAGE);
                return;
            }
        }
        data = packetInput.recvPacket();
        String responseCode = packetInput.getResponseCode();
        while (data != null && (data.length != 0) && responseCode.equals("DATA")) {
            // Write received buffer to file
            count += data.length;
            fireBytesTransferredMessage(data.length);
            try {
                fos.write(data);
            } catch (IOException e) {
                packetInput.endTransfer();
                fos.close();
                isGood = false;
                fireTransferStatusTextMessage(TRANSFER_FAILED_MESSAGE);
                fireTransferStatusTextMessage(e.getMessage());
                return;
            }
            data = packetInput.recvPacket();
            responseCode = packetInput.getResponseCode();
        }
        if (!responseCode.equals("EOF")) {
            // EOF and/or error condition
            packetInput.endTransfer();
            String dat = "";
            if (data != null) {
                dat = new String(data);
            }
            fireTransferStatusTextMessage(TRANSFER_FAILED_MESSAGE);
            fireTransferStatusTextMessage(responseCode + "(" + dat + ")");
            isGood = false;
            return;
        }

        packetInput.endTransfer();
        fos.flush();
        fos.close();

        this.flush();
    }

    /**
     * Copies buffer[start, end) into a new array; end equal to start gives an empty array.
     */
    public byte[] substring(byte[] buffer, int start, int end) {
        byte[] ret = new byte[end - start];

        System.arraycopy(buffer, start, ret, 0, (end - start));

        return ret;
    }

    /**
     * Appends the default-charset bytes of value to old in a new array; a null value returns old,
     * a null old returns just those bytes.
     */
    public byte[] add(byte[] old, String value) {
        if (value == null) {
            return old;
        }
        byte[] valueBytes = value.getBytes();
        // yeah .. the s/w guys blessed me with two kinds of nulls...
        // null string is java and null byte (real null) is us C folk..
        if (old == null) {
            return valueBytes;
        }
        byte[] ret = new byte[old.length + valueBytes.length];

        System.arraycopy(old, 0, ret, 0, old.length);
        System.arraycopy(valueBytes, 0, ret, old.length, valueBytes.length);

        return ret;
    }

    /**
     * Carries one status event. Each setter also sets messageType, so the type tells which getter
     * holds the current value and the last setter called wins; the fire methods build a new object
     * for every event.
     */
    public class TranferStatus {

        final static public int TEXT_STATUS_MESSAGE = 0;
        final static public int BYTES_TRANSFERRED_MESSAGE = 1;
        final static public int DMSCOM_INFO_MESSAGE = 2;
        private String textMessage = "";
        private int bytesTransferred = 0;
        private DmscomInfo info = new DmscomInfo();
        private int messageType = TEXT_STATUS_MESSAGE;

        public void setTextMessage(String message) {
            this.messageType = TEXT_STATUS_MESSAGE;
            textMessage = message;
        }

        public void setBytesTransferred(int bytesTransferred) {
            this.messageType = BYTES_TRANSFERRED_MESSAGE;
            this.bytesTransferred = bytesTransferred;
        }

        public void setDmscomInfo(DmscomInfo info) {
            this.messageType = DMSCOM_INFO_MESSAGE;
            this.info = info;
        }

        public String getTextMessage() {
            return textMessage;
        }

        public int getBytesTransferred() {
            return bytesTransferred;
        }

        public DmscomInfo getDmscomInfo() {
            return info;
        }

        public int getMessageType() {
            return messageType;
        }
    }

    public interface TransferStatusListener {

        void statusMessageReceived(TranferStatus status);
    }
    /**
     * Listeners are called on whichever thread fires the event, the transfer thread or the cancel
     * thread.
     */
    private Vector transferStatusListeners = new Vector();
    public static final String TRANSFER_FAILED_MESSAGE = "Transfer failed!";
    public static final String TRANSFER_SUCCEEDED_MESSAGE = "Transfer succeeded!";
    public static final String TRANSFER_CLOSED_MESSAGE = "Closed";

    /**
     * Add a status listener to this transfer.
     *
     * @param l
     *            the status listener to add
     */
    public synchronized void addTransferStatusListener(TransferStatusListener l) {
        transferStatusListeners.add(l);
    }

    /**
     * Remove the listener from this transfer.
     *
     * @param l
     *            the status listener to remove
     */
    public synchronized void removeTransferStatusListener(TransferStatusListener l) {
        transferStatusListeners.remove(l);
    }

    /**
     * Fire message to registered listeners.
     *
     * @param message
     *            the message to send to listeners
     */
    protected void fireTransferStatusTextMessage(String message) {

        TranferStatus status = new TranferStatus();
        status.setTextMessage(message);

        // Locking the Vector takes the same lock as the Vector's own add and remove, so
        // registering waits until a notification pass ends; a listener that adds or removes
        // listeners from inside its callback trips the iterator's fail-fast check.
        synchronized (transferStatusListeners) {
            for (Iterator i = transferStatusListeners.iterator(); i.hasNext();) {
                ((TransferStatusListener) i.next()).statusMessageReceived(status);
            }
        }
    }

    /**
     * Fire message to registered listeners.
     *
     * @param bytesTransferred
     *            the byte count to send to listeners
     */
    protected void fireBytesTransferredMessage(int bytesTransferred) {

        TranferStatus status = new TranferStatus();
        status.setBytesTransferred(bytesTransferred);

        synchronized (transferStatusListeners) {
            for (Iterator i = transferStatusListeners.iterator(); i.hasNext();) {
                ((TransferStatusListener) i.next()).statusMessageReceived(status);
            }
        }
    }

    /**
     * Fire message to registered listeners.
     *
     * @param info
     *            the transfer info to send to listeners
     */
    protected void fireDmscomInfoMessage(DmscomInfo info) {

        TranferStatus status = new TranferStatus();
        status.setDmscomInfo(info);

        synchronized (transferStatusListeners) {
            for (Iterator i = transferStatusListeners.iterator(); i.hasNext();) {
                ((TransferStatusListener) i.next()).statusMessageReceived(status);
            }
        }
    }
}
