package garrovo.protocols;

import garrovo.MainOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Hex dump of protocol traffic, written only when debug logging is on; otherwise every dump call
 * is a no-op.
 */
public class ProtocolDump {

    private static final String DEFAULT_DUMP_FILE_NAME = "telnetDump.txt";
    private File dumpFile = new File(DEFAULT_DUMP_FILE_NAME);
    private PrintWriter pw = null;

    public ProtocolDump() {
        this(DEFAULT_DUMP_FILE_NAME);
    }

    public ProtocolDump(String fileName) {
        if (!MainOptions.debugLogs) { return; }
        try {
            dumpFile = new File(fileName);
            pw = new PrintWriter(new FileOutputStream(dumpFile));
        } catch (Exception e) { }
    }

    public void dump(char dir, byte[] data) {
        if (pw == null) { return; }
        if (data == null) { return; }
        int len = data.length;
        int addr = 0;
        int offset = 0;
        byte[] line = null;
        // Take the data buffer in chunks of 16 bytes
        for (; 0 < len; len -= 16) {
            // If there is less then 16 bytes left to process, create 'line' long enough to only hold the remaining bytes
            if (len < 16) {
                line = new byte[len];
                System.arraycopy(data, offset, line, 0, len);
            } else {
                line = new byte[16];
                System.arraycopy(data, offset, line, 0, 16);
            }

            // Convert numbers to hex, delimited by spaces
            String hexvals = convertToHex(line);
            // Replace undisplayable bytes with a period
            for (int i = 0; i < line.length; i++) {
                // Control bytes 0 to 31 and signed values -79 to -1 print as '.'.
                if ((line[i] >= 0 && line[i] <= 31) || (line[i] >= -79 && line[i] <= -1)) {
                    line[i] = 46; // replace undisplayable chars with a period
                }
            }
            // Each line shows direction, 5-digit hex offset, hex padded to 52 columns, then text;
            // a 16-byte line holds 48 chars plus 4 group spaces.
            pw.printf("%s 0x%05x: %-52s%s\n", new Character(dir), new Integer(addr), hexvals, new String(line));

            // Increments to keep track of address and offset in the original byte array
            addr += 16;
            offset += 16;
        }
        pw.print('\n');
        pw.flush();
    }

    public void dump(char dir, String s) {
        if (s == null) { return; }
        dump(dir, s.getBytes());
    }

    public void dump(char dir, byte b) {
        dump(dir, new byte[]{b});
    }

    public void dump(char dir, byte[] bytes, int start, int length) {
        // Copies length bytes from start; a length of -1 means nothing was read.
        if (length == -1) { return; }
        if (length - start < 0) { return; }
        byte[] newbuf = new byte[length];
        System.arraycopy(bytes, start, newbuf, 0, length);
        dump(dir, newbuf);
    }

    public void dump(char dir, char c) {
        dump(dir, new byte[]{(byte)c});
    }

    // Private method to assist with displaying hex
    private String convertToHex(byte[] line) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < line.length; i++) {
            int lowNibble = (line[i] & 0x0f);
            int highNibble = (line[i] & 0xf0);
            // highNibble keeps the bits in place, so it is shifted right 4; byte 0xAB gives "ab ".
            hex.append(Integer.toHexString(highNibble >>> 4));
            hex.append(Integer.toHexString(lowNibble));
            hex.append(' ');
            // Insert an extra space after every group of 4 bytes for better readability
            if ((i + 1) % 4 == 0) { hex.append(' '); }
        }
        return hex.toString();
    }

    @SuppressWarnings("all")
    @Override
    public void finalize() { close(); }

    public void close() {
        if (pw != null) { pw.close(); }
    }
}
