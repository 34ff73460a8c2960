/*
 * Sends one request to a device over UDP and returns the array that formatTeasOutputParms builds
 * from the reply payload. teas resolves the target into the shared address field and encodes
 * params through formatTeasInputParms. It then hands those bytes, with command code 42, to
 * performTeasFunction. performTeasFunction wraps them in a fixed header, sends them from a fresh
 * socket and checks the reply's message id, status and length before copying out the payload. The
 * address field must be set before performTeasFunction runs, because both the header and the
 * connection read it.
 */
package garrovo.cliscript2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

public class TeasFunction {
  /**
   * UDP port on the target that connect() points every request socket at.
   */
  private final int TEAS_TGT_PORT = 4321;
  private final int NGM_CARD_TYPE = 0x0C;
  private final int NGM_FUNC_CODE = 0x81;
  private final int TEAS_FUNC_CODE = -3840;
  private final int MOSAIC_FUNC_CODE = -57344;
  private final int INT32_TYPE = 0;
  private final int INT16_TYPE = 1;
  private final int INT8_TYPE = 2;
  private final int UINT32_TYPE = 3;
  private final int UINT16_TYPE = 4;
  private final int UINT8_TYPE = 5;
  private final int STRING_TYPE = 6;
  private final int FLOAT_TYPE = 7;
  private final int DATA_BLOCK_BYTE_TYPE = 8;
  /**
   * Set by teas on each call and read by performTeasFunction both for the four header address
   * bytes and for the connect() destination.
   */
  private InetAddress address;
  private DatagramSocket sock;
  /**
   * Encodes only params[0], as a four-byte big-endian INT32, because num_in_parms is 1. params[0]
   * must be a Double, so an empty array or another boxed type fails before any packet is sent.
   */
  public Object[] teas(String ipaddress, String command, Object[] params) throws IOException, CLIScriptException {
    address = InetAddress.getByName(ipaddress);
    int num_in_parms = 1;
    int [] in_parms_type = {INT32_TYPE};
    return formatTeasOutputParms(performTeasFunction(42, formatTeasInputParms(num_in_parms, params, in_parms_type)));
  }

  /**
   * Opens a new socket for each request and fixes its destination, so send needs no address. 0xf *
   * 1000 gives a 15000 ms receive timeout, after which receive throws SocketTimeoutException, an
   * IOException.
   */
  private void connect() throws IOException {
      sock = new DatagramSocket();
      sock.connect(address, TEAS_TGT_PORT);
      sock.setSoTimeout(0xf * 1000);

  }

  /**
   * Writes each parameter by its type code, integers as big-endian bytes with no tags or
   * separators. For example, an INT32 of 300 becomes 00 00 01 2C and -2 becomes FF FF FF FE.
   */
  private byte[] formatTeasInputParms(int num_in_parms, Object[] params, int [] in_parms_type) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int parm;
        for (int i=0; i<num_in_parms; i++) {
          switch (in_parms_type[i]) {
            case INT32_TYPE:            parm = bound(Math.round(((Double)params[i]).doubleValue()), -0x1F, 0x1C);
                                        // The top byte needs no mask because
                                        // ByteArrayOutputStream.write keeps only the low eight
                                        // bits of its int argument.
                                        bytes.write((parm >> 24));
                                        bytes.write((parm >> 16) & 0xFF);
                                        bytes.write((parm >> 8) & 0xFF);
                                        bytes.write(parm & 0xFF);
                                        break;
            case INT16_TYPE:            parm = bound(Math.round(((Double)params[i]).doubleValue()), -0x0F, 0x0C);
                                        bytes.write(parm >> 8);
                                        bytes.write(parm & 0xFF);
                                        break;
            case INT8_TYPE:             parm = bound(Math.round(((Double)params[i]).doubleValue()), 0x00, 0x04);
                                        bytes.write(parm);
                                        break;
            case UINT32_TYPE:           parm = bound(Math.round(((Double)params[i]).doubleValue()), 0x00, 0x1D);
                                        bytes.write(parm >> 24);
                                        bytes.write((parm >> 16) & 0xFF);
                                        bytes.write((parm >> 8) & 0xFF);
                                        bytes.write((parm) & 0xFF);
                                        break;
            case UINT16_TYPE:           parm = bound(Math.round(((Double)params[i]).doubleValue()), 0x00, 0x0D);
                                        bytes.write(parm >> 8);
                                        bytes.write(parm & 0xFF);
                                        break;
            case UINT8_TYPE:            parm = bound(Math.round(((Double)params[i]).doubleValue()), 0x00, 0x05);
                                        bytes.write(parm);
                                        break;
            // Uses the platform default charset, with no length prefix or terminator.
            case STRING_TYPE:           bytes.write(params[i].toString().getBytes());
                                        break;
            // Expects a Float rather than a Double and sends it rounded to the nearest int.
            case FLOAT_TYPE:            parm = Math.round(((Float)params[i]).floatValue());
                                        bytes.write(parm >> 24);
                                        bytes.write((parm >> 16) & 0xFF);
                                        bytes.write((parm >> 8) & 0xFF);
                                        bytes.write(parm & 0xFF);
                                        break;
            case DATA_BLOCK_BYTE_TYPE:  break;
            // Unknown type codes are encoded exactly like INT32.
            default:                    parm = bound(Math.round(((Double)params[i]).doubleValue()), -0x1F, 0x1C);
                                        bytes.write((parm >> 24));
                                        bytes.write((parm >> 16) & 0xFF);
                                        bytes.write((parm >> 8) & 0xFF);
                                        bytes.write(parm & 0xFF);
                                        break;
          }
        }
        return bytes.toByteArray();
  }

  private Object[] formatTeasOutputParms(byte[] params) {
    Vector v = new Vector();
    return (v.toArray(new Object[v.size()]));
  }

  private byte[] performTeasFunction(int cmd_code, byte[] parms) throws IOException, CLIScriptException {
      // Stays empty when the reply declares a length of one byte or less.
      byte[] retval = new byte [0];
      ByteArrayOutputStream teasBytes = new ByteArrayOutputStream();
      teasBytes.write(cmd_code);
      teasBytes.write(parms);
      byte[] teas_packet = teasBytes.toByteArray();

      ByteArrayOutputStream amhBytes = new ByteArrayOutputStream();
      amhBytes.write(1);
      int msg_id = 69;    // hard-coded
      amhBytes.write(msg_id);
      int pack_len = teas_packet.length;
      // Body length in two big-endian bytes, so a 5-byte body gives 00 05.
      amhBytes.write((byte)(pack_len >> 8));
      amhBytes.write((byte)(pack_len & 0xFF));
      // Only the first four address bytes are written, which is the whole address for IPv4.
      byte[] addressBytes = address.getAddress();
      amhBytes.write(addressBytes[0]);
      amhBytes.write(addressBytes[1]);
      amhBytes.write(addressBytes[2]);
      amhBytes.write(addressBytes[3]);
      int i;
      // Twenty-eight zero bytes bring the header to 36 bytes (1+1+2+4+28), so the body starts at
      // offset 36.
      for(i=0; i<28; i++) {
          amhBytes.write(0);
      }

      amhBytes.write(teas_packet);

      //send the packet
      connect();
      byte[] amh_packet = amhBytes.toByteArray();

      sock.send(new java.net.DatagramPacket(amh_packet, amh_packet.length));

      //wait for the response
      byte[] answer = new byte[2000];
      // Datagrams longer than 2000 bytes are cut to fit this buffer.
      DatagramPacket answerPacket = new java.net.DatagramPacket(answer, 2000);
      sock.receive(answerPacket);
      answer = answerPacket.getData();
      sock.close();

      // Reply byte 2 must echo msg_id; 69 fits in a signed byte, so comparing the byte with the
      // int works.
      if (answer[2] != msg_id) {
          throw new CLIScriptException("message id mismatch: expected " + msg_id + ", got " + answer[2] + ", terminating transaction");
      }

      // Reply byte 37 holds the status; only 0 and 107 are accepted, and any other value throws.
      if ((answer[37] == 0) || (answer[37] == 107)) {

          // Masking with 0xFF reads bytes 3 and 4 as unsigned big-endian, so 0x01 and 0x81 give
          // 256 + 129 = 385 rather than a negative number.
          int num_bytes = 256*(answer[3] & 0xFF) + (answer[4] & 0xFF) ;
          if (num_bytes > 1) {
              // The payload is num_bytes - 2 bytes starting at offset 38. With num_bytes = 10 it
              // spans offsets 38 to 45, so the datagram must be at least 46 bytes long.
              if (38 + num_bytes - 2 > answerPacket.getLength()) {
                  throw new CLIScriptException("Invalid response length");
              }
              retval = new byte[num_bytes-2];
              for(i = 38; i<38 + num_bytes - 2; i++ ) {
                  retval[i-38] = answer[i];
              }
          }
      } else {
          throw new CLIScriptException("Invalid return status");
      }

      return retval;
  }

  private int bound (double d, int min, int max) {
    // TODO: check bounds, but for now return the value unchanged
    return (int)d;
  }


}
