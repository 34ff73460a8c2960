/*
 * Callbacks for incoming connection data: one character or a buffer slice.
 */
package garrovo.node;

import java.io.IOException;

public interface ConnectionListener {
  
  public void charReceived(int c) throws IOException;
  public void bufferReceived(byte[] buf, int offset, int len) throws IOException;
  
}
