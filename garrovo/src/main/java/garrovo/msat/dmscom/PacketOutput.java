/*
 * Sends a byte stream to the remote side as acknowledged B packets. write appends data to
 * packetBuffer and then runs either the ASCII path, which rewrites line ends and sends one packet
 * run per complete line, or the binary path, which sends whole blockSize blocks. Whatever is not
 * yet sent stays in packetBuffer for the next call, and flush forces it out. sendPacket cuts each
 * run into portLineLength chunks, and xmitPacket sends one packet and waits for a *AOK* answer,
 * retrying with NAKs. setupTransfer sends the header packet and must succeed first; sendEOF or
 * sendCAN close the stream.
 */
package garrovo.msat.dmscom;

import java.io.IOException;
import java.util.StringTokenizer;

public class PacketOutput extends PacketBase {

    /**
     * portLineLength is only taken when positive; otherwise the field keeps the value it already
     * had from PacketBase.
     */
    public PacketOutput(String device, String remoteFilename, int blockSize, int blockMode, int encoding, PacketIO packetIO, int portLineLength) {
        this.device = device;
        this.remoteFilename = remoteFilename;
        this.blockSize = blockSize;
        this.blockMode = blockMode;
        this.encoding = encoding;
        this.packetIO = packetIO;
        if (portLineLength > 0) {
            this.portLineLength = portLineLength;
        }
    }

    /**
     * Same as the other constructor but leaves portLineLength at the value it already has.
     */
    public PacketOutput(String device, String remoteFilename, int blockSize, int blockMode, int encoding, PacketIO packetIO) {
        this.device = device;
        this.remoteFilename = remoteFilename;
        this.blockSize = blockSize;
        this.blockMode = blockMode;
        this.encoding = encoding;
        this.packetIO = packetIO;
    }

    public int write(byte[] buffer) throws IOException {
        return this.write(buffer, 0, buffer.length);
    }

    /**
     * Appends buffer[off, off+len) to any bytes still pending and tries to send. Returns the
     * sender's count for this call, which can be 0 while data waits for a full line or block, or
     * -1 when a packet fails; the count may include data left from earlier calls.
     */
    public int write(byte[] buffer, int off, int len) throws IOException {
        int origLen = len;
        int ret = -1;
        // write transaction packet(b)
        this.packetBuffer = this.add(this.packetBuffer, this.substring(buffer, off, off + origLen));
        if (encoding == PacketB.ASCII) { // ASCII
            ret = this.sendAscii();
        } else { // Binary
            ret = this.sendBinary();
        }
        return ret;
    }

    public int write_old(String str) throws IOException {
        return write_old(str, 0, 0);
    }

    /**
     * A len of 0 means the whole string; the second substring argument is an end index, so the
     * range taken runs from off up to origLen.
     */
    public int write_old(String str, int off, int len) throws IOException {
        int origLen;
        if (len == 0) {
            origLen = str.length();
        } else {
            origLen = len;
        }
        int ret = -1;
        // write transaction packet(b)
        this.packetBuffer = this.add(this.packetBuffer, str.substring(off, origLen));
        if (encoding == PacketB.ASCII) { // ASCII
            ret = this.sendAscii();
        } else { // Binary
            ret = this.sendBinary();
        }
        return ret;
    }

    /**
     * Forces out whatever is pending: the ASCII path closes an unterminated last line, and the
     * binary path sends a short final block.
     */
    public void flush() throws IOException {
        if (encoding == PacketB.ASCII) { // ASCII
            this.sendAscii(1);
        } else { // Binary
            this.sendBinary(1);
        }
    }

    public int sendAscii() throws IOException {
        return this.sendAscii(0);
    }

    /**
     * Returns -1 when nothing has been buffered or a line fails to send; otherwise the number of
     * characters consumed, counting each line terminator as one.
     */
    public int sendAscii(int forceFlag) throws IOException {
        int ret = 0;
        if (this.packetBuffer == null) {
            return -1;
        }

        String str = new String(this.packetBuffer);
        // Sanity
        str = replace(str, "\000", "");
        // EOL handling
        // <CR><NL> -> <CR> -> <0NULL><CR>
        // <NL> -> <CR> -> <0NULL><CR>
        // <CR> -> <0NULL><CR>
        str = replace(str, "\r\n", "\r");
        str = replace(str, "\n", "\r");
        // After this step every line end is <0NULL><CR>, so after splitting on <CR> a token ending
        // in NUL is a complete line and one without it is an unfinished tail. Example: ab<NL>cd
        // becomes ab<0NULL><CR>cd, giving ab<0NULL> (sent) and cd (kept).
        str = replace(str, "\r", "\000\r");
        // TAB - Expansion
        str = replace(str, "\t", " ");

        // On a forced flush an unterminated tail gets its own <0NULL><CR> so it goes out as a
        // line; a string already ending in <CR>, or an empty one, returns 0 with nothing sent and
        // packetBuffer unchanged.
        if (forceFlag == 1) {
            if (str.length() > 1 && str.charAt(str.length() - 2) != '\000' && str.charAt(str.length() - 1) != '\r') {
                str = str + '\000' + '\r';
            } else if (str.length() < 2 && str.length() > 0) { // terminate a single pending character
                str = str + '\000' + '\r';
            } else {
                return ret;
            }
        }

        // Start processing buffer lines
        StringTokenizer st = new StringTokenizer(str, "\r");
        String line = "";
        // A buffer holding only NULs is empty after the sanity step and returns 0 here without
        // touching packetBuffer.
        if (!st.hasMoreElements()) {
            return ret;
        }
        while (st.hasMoreElements()) {
            line = (String) st.nextElement();
            // A token of just <0NULL> is an empty line: the NUL byte itself is sent and counts as
            // one character, and line keeps that value, so if it is the last token it is also what
            // gets buffered below.
            if (line.equals("\000")) { // line contains only <0NULL>
                // Send it
                if (sendPacket(line.getBytes(), 0, line.length(), 0, 0) != 1) {
                    return -1;
                } else {
                    ret++;
                }
            } else {
                int lineLen = line.length() - 1;
                // Only the last token can lack the trailing NUL; such a token stays in line. ret
                // grows by the whole token length, the NUL standing for the removed <CR>.
                if (line.charAt(line.length() - 1) == '\000') {
                    // remove <0NULL> for write
                    // send it
                    if (sendPacket(line.substring(0, lineLen).getBytes(), 0, lineLen, 0, 0) != 1) {
                        return -1;
                    } else {
                        ret = ret + lineLen + 1;
                        line = "";
                    }
                }
            }
        }
        // buffer the remaining input
        this.packetBuffer = line.getBytes();

        return ret;
    }

    /**
     * Copies buffer[start, end) into a new array; end equal to start gives an empty array, end
     * below start throws.
     */
    public byte[] substring(byte[] buffer, int start, int end) {
        byte[] ret = new byte[end - start];

        System.arraycopy(buffer, start, ret, 0, (end - start));

        return ret;
    }

    public int sendBinary() throws IOException {
        return this.sendBinary(0);
    }

    /**
     * Returns the bytes sent, or -1 on a failed packet. Example with blockSize 384 and 1000
     * pending bytes: two blocks go out (ret 768) and 232 bytes stay buffered; with forceFlag 1
     * those 232 follow in a third call and the buffer ends empty.
     */
    public int sendBinary(int forceFlag) throws IOException {
        int ret = 0;

        // Without force, a buffer shorter than one block waits untouched.
        if ((this.packetBuffer.length < this.blockSize) && (forceFlag != 1)) {
            return ret;
        }
        int start = 0;
        int end = this.packetBuffer.length;
        while ((end - start) >= this.blockSize) {
            if (sendPacket(this.packetBuffer, start, start + this.blockSize, 1, 0) != 1) {
                return -1;
            }
            start = start + this.blockSize;
            ret = ret + this.blockSize;
        }

        // On a forced flush, the rest is sent with the multipart flag set. The bytes from start
        // up to end are passed, since ret and start grow together.
        if ((forceFlag == 1) && (ret < end)) {
            if (sendPacket(this.packetBuffer, start, end, 1, 1) != 1) {
                return -1;
            }
            ret = ret + (end - ret);
        }

        // Bytes not yet sent are kept for the next call; otherwise the buffer is reset to empty.
        if (ret < this.packetBuffer.length) {
            this.packetBuffer = this.substring(this.packetBuffer, ret, this.packetBuffer.length);
        } else {
            this.packetBuffer = new byte[0];
        }

        return ret;
    }

    // B packet
    public int sendPacket(byte[] packetData, int start, int end, int localEncoding, int localMultipart) throws IOException {
        int i = start;
        while (end != i) {
            if (end - i > portLineLength) {
                PacketB p = new PacketB(this.packetTx, this.packetRx, this.substring(packetData, i, i + portLineLength), localEncoding, 1);
                int tret = this.xmitPacket(p);
                if (tret != 1) {
                    return 0;
                }
                i = i + portLineLength;
            } else if (end - i <= portLineLength) {
                // The final chunk runs to end and carries continuation flag 0. Any chunk that
                // fails to send ends the loop and returns 0.
                PacketB p = new PacketB(this.packetTx, this.packetRx, this.substring(packetData, i, end), localEncoding, 0);
                int tret = this.xmitPacket(p);
                if (tret != 1) {
                    return 0;
                }
                i = end;
                break;
            }
        }
        return 1;
    }

    /**
     * Sends the packet from getPacketHeader(0) and maps any result other than 1 from xmitPacket to
     * 0.
     */
    public int sendPacketHeader() throws IOException {
        PacketB p = this.getPacketHeader(0);
        int tret = this.xmitPacket(p);
        if (tret != 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public int setupTransfer() throws IOException {
        int ret = super.setupTransfer();
        if (ret == 1) {
            ret = this.sendPacketHeader();
            if (ret != 1) {
                return 0;
            }
            return 1;
        } else {
            return 0;
        }
    }

    public int sendEOF() throws IOException {
        return sendControl("*EOF*");
    }

    /**
     * Builds one packet from the control text and tries xmitPacket with it up to nine times (i
     * runs 1 to 9), returning 1 on the first acknowledged send and 0 after that.
     */
    public int sendControl(String control) throws IOException {
        PacketB p = new PacketB(this.packetTx, this.packetRx, control.getBytes(), 0);
        for (int i = 1; i < 10; i++) {
            if (this.xmitPacket(p) == 1) {
                return 1;
            }
        }
        return 0;
    }

    public int sendCAN() throws IOException {
        return this.sendControl("*CAN*");
    }

    // B packet
    public int xmitPacket(PacketB p) throws IOException {
        String bTransmitBlock = p.getEncodedPacket();
        int i = 0;

        for (i = 1; i < 10; i++) {
            // Now Transmit the Packet
            packetIO.write(bTransmitBlock);
            // Reads back the echo of the block just written; the wait passed grows with its
            // length, for example 1 + (100 / 37) * 2 = 5 for a 100-character block.
            packetIO.read_until(bTransmitBlock, 1 + (bTransmitBlock.length() / 37) * 2);
            packetIO.write("\r");

            // The first line read is dropped and the second taken as the response.
            String localResponse = packetIO.read_until("\r", 5); // should be a <LF> packet
            // If we had a packet response from DMSCOM
            localResponse = packetIO.read_until("\r", 5);
            // there can sometimes be bLF out of series so iff localResponse is a bLF read again
            if (localResponse.trim().equals("")) {
                localResponse = packetIO.read_until("\r", 5);
            }

            PacketB rp = new PacketB();
            int ret = rp.decode(localResponse.trim());
            String rpData = (rp.data == null) ? "" : new String(rp.data);
            if ((ret == 1) && rpData.trim().equals("*AOK*")) {
                this.incrPacketNumbers();
                return 1;
            }
            // retry with NAK unless an EOT answered a non-EOT packet
            if ((rp.type != 4) || ((rp.type == 4) && (p.type == 4))) {
                // Up to ten NAKs are sent; a result other than 1 or -1 moves on to the next NAK,
                // and when all ten fail the outer loop transmits the packet again.
                for (int cnt = 0; cnt < 10; cnt++) {
                    int rsp = sendNAK("*AOK*");
                    if (rsp == 1) {
                        this.incrPacketNumbers();
                        return 1;
                    } else if (rsp == -1) {
                        return -1;
                    }
                }
            }
            if (i >= 9) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Replaces every occurrence of str, scanning from n, which moves past the inserted text so a
     * replacement that contains str is not matched again.
     */
    public String replaceOld(String origStr, String str, String replace) {
        String tempStr = origStr;
        int loop = 0;
        int n;
        for (n = 0; n <= tempStr.length();) {
            loop = tempStr.substring(n).indexOf(str);
            if (loop > -1) {
                tempStr = tempStr.substring(0, n + loop) + replace + tempStr.substring(n + loop + str.length());
                n = n + loop + (replace.length());
            } else {
                break;
            }
        }
        return tempStr;
    }

    /**
     * Replaces every occurrence recursively: the text before the first match plus newString, then
     * the result on the rest of line, so newString is never rescanned. Example: replacing <CR> by
     * <0NULL><CR> in a<CR>b<CR> gives a<0NULL><CR>b<0NULL><CR>. Recursion depth equals the number
     * of matches.
     */
    public String replace(String line, String oldString, String newString) {
        String result = line;
        int i = 0;
        if ((i = result.indexOf(oldString)) > -1) {
            int newi = i + oldString.length();
            String newret = result.substring(0, i);;
            String ss = line.substring(newi);
            newret += newString;
            result = newret + replace(ss, oldString, newString);
        }
        return result;
    }

    /**
     * Appends the default-charset bytes of value to old in a new array; a null value returns old
     * as is, and a null old returns just the bytes of value.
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
     * Byte version of the append; when old is null, value itself is returned rather than a copy,
     * so the caller then shares that array.
     */
    public byte[] add(byte[] old, byte[] value) {
        if (value == null) {
            return old;
        }
        if (old == null) {
            return value;
        }
        byte[] ret = new byte[old.length + value.length];

        System.arraycopy(old, 0, ret, 0, old.length);
        System.arraycopy(value, 0, ret, old.length, value.length);

        return ret;
    }

}
