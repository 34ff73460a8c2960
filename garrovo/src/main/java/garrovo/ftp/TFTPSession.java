package garrovo.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TFTP Session
 */
public class TFTPSession {

	private TFTPServer server;
	private InetAddress address;
	private int port;

	private TFTPSession thisSession;

	/** File we are transferring */
	private File file;

	/** Timer we use to implement timeouts and retries */
	private Timer timer;
	/** Timeout interval for retries */
	private int timeout;
	/** Time at which the last sent packet times out */
	private long timeouttime;
	/** Block number we are sending or receiving */
	private long blocknumber;
	/** # bytes to send or receive at a time (max). Default is 512 */
	private int blocksize; 
	/** Output stream for writing. Null if not in write mode */
	private BufferedOutputStream out;
	/** Input stream for reading. Null if not in read mode */
	private BufferedInputStream in;
	
	/** Last data sent to the client. Used for implementing retransmission */
	private byte [] lastData;
	/** Current retry count for timeout handling */
	private int retryCount;
	
	public TFTPSession(TFTPServer server, InetAddress address, int port) {
		this.file = null;
		thisSession = this;
		this.retryCount = 0;
		this.server = server;
		this.address = address;
		this.port = port;
		timeout = 1000;
		timeouttime = -1;
		blocknumber = 0;
		blocksize = 512;
		out = null;
		in = null;
		lastData = null;
		// Core up a timer to use for timeout and retransmit handling
		timer = new Timer();
		// Run a timeout task every second
		timer.schedule(timeoutTask,timeout,timeout);
	}

	/** Receives an incoming UDP packet from the deamon */
	public void processPacket(DatagramPacket dp) {
		byte [] data = dp.getData();
		
		if (data[0] != 0) {
			// The high byte of a valid opcode is always zero
			endSession();
			return;
		}
		
		try {
			switch (data[1]) {
			case 1:	// RRQ	
			case 2: // WRQ
				// Find the end of the filename (0 byte)
				int end = -1;
				for (int i=2; i<data.length; i++) {
					if (data[i] == 0) {
						end = i;
						break;
					}
				}
				if (end == -1) {
					// Something is wrong
					endSession();
					return;
				}
				String filename = new String(data,2,end-2).replace("/",File.separator);
				// Remove leading separators and dots
				while (filename.startsWith(File.separator) || filename.startsWith(".")) filename=filename.substring(1);
				file = new File(filename);
				// Get the FTP transfer type (octet or mail)
				String type = new String(data,end+1,dp.getLength()-(end+1)-1);
				// We have a file request. Find the file.
				file = new File(server.directory,filename);
				if (!isInsideDirectory(file)) {
					sendError(2);
					endSession();
					return;
				}
				if (data[1] == 1) {
					// READ ("get") request
					if (server.debug) System.out.println("Read Request: file="+filename+" type="+type);
					if (!file.exists()) {
						sendError(1);
						endSession();
						return;
					}
					in = new BufferedInputStream(new FileInputStream(file));
					blocknumber = 1;
					sendBlock(blocknumber);
				} else {
					// WRITE ("put") request
					if (server.debug) System.out.println("Write Request: file="+filename+" type="+type);
					if (file.exists()) {
						if (file.canWrite()) {
							out = new BufferedOutputStream(new FileOutputStream(file));
							// Reply with an ACK 0. We will then start getting data
							sendAck(blocknumber);
							// Next block will be block number 1
							blocknumber++;
						} else {
							// The file isn't writable
							sendError(2);
							endSession();
							return;
					
						}
					} else {
						// Only existing files may be written
						sendError(2);
						endSession();
						return;
		
					}
				}	
				break;
			case 3:	// DATA
				// See if this is a retransmission or out-of-order packet
				long inBlock = (data[2]&0xff)*256+(data[3]&0xff);
				if (inBlock < blocknumber) {
					if (server.debug) System.out.println("Received retransmission of block "+inBlock);
					sendAck(inBlock);
				} else if (inBlock == blocknumber) {
					if (server.debug) System.out.println("Received DATA packet, block="+inBlock+", length="+dp.getLength());
					// Write the file
					out.write(data,4,dp.getLength()-4);
					// Now send the ACK
					sendAck(blocknumber);
					blocknumber++;
					if ((dp.getLength()-4) < blocksize) {
						// The whole file has been written
						if (server.debug) System.out.println("Transfer complete");
						endSession();
					}
				} else {
					if (server.debug) System.out.println("****** Out of order data packet, block="+inBlock);
				}
				// Continues into the ACK handling below
			case 4:	// ACK
				long ackBlock = (data[2]&0xff)*256+(data[3]&0xff);
				if (server.debug) System.out.println("Received ACK for block "+ackBlock);
				// See if this is the ACK we are waiting for
				if (ackBlock == blocknumber) {
					// Yes - send the next block
					blocknumber++;
					sendBlock(blocknumber);
				}
				break;
			case 5: // ERROR
				// We will just ignore this completely
				break;
			}
		} catch (IOException e) {
			try {
				sendError(4);
			} catch (IOException e2) {}
			endSession();
			return;
		}
	}
	
	/** Check that a requested file lies within the server directory */
	private boolean isInsideDirectory(File f) throws IOException {
		String base = server.directory.getCanonicalPath();
		if (!base.endsWith(File.separator)) base = base + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}

	/** Call to send an ACK packet */
	private void sendAck(long block) throws IOException {
		byte [] buf = new byte[4];
		buf[0] = 0;
		buf[1] = 4;
		buf[2] = (byte) (block/256);
		buf[3] = (byte) (block%256);
		server.send(new DatagramPacket(buf,4,address,port));
		if (server.debug) System.out.println("Sent ACK for block "+block);
	}

	/** Call to send a DATA packet */
	private void sendBlock(long block) throws IOException {
		int count;
		byte [] buf = new byte[blocksize+4];
		buf[0] = 0;
		buf[1] = 3;
		buf[2] = (byte) (block/256);
		buf[3] = (byte) (block%256);
		count = 0;
		int total=0;
		while (total < blocksize) {
			count = in.read(buf,total+4,blocksize-total);
			if (count == -1) {
				// The file has ended
				byte [] newbuf = new byte[total+4];
				System.arraycopy(buf,0,newbuf,0,total+4);
				buf = newbuf;
				break;
			}
			total = total+count;
		}
		retryCount = 0;
		server.send(new DatagramPacket(buf,buf.length,address,port));
		lastData = buf;
		timeouttime = new Date().getTime()+timeout;
		if (server.debug) System.out.println("Sent DATA block "+blocknumber+" data length="+(buf.length-4));
	}
	
	private final String [] errorCodes = {
		"Undefined error",
		"File not found",
		"Access violation",
		"Disk full or allocation exceeded",
		"Illegal TFTP operation",
		"Unknown transfer ID",
		"File already exists",
		"No such user"
	};
	
	/** Send an error packet */
	private void sendError(int code) throws IOException {
		byte [] message = errorCodes[code].getBytes();
		byte [] buf = new byte[4+message.length+1];
		buf[0] = 0;
		buf[1] = 5;
		buf[2] = (byte) (code/256);
		buf[3] = (byte) (code%256);
		for (int i=0; i<message.length; i++) buf[i+4]=message[i];
		buf[4+message.length]=0;
		server.send(new DatagramPacket(buf,buf.length,address,port));
		if (server.debug) System.out.println("Sent error code "+code);
	}

	/** End this session */
	public void endSession() {
		timer.cancel();
		server.removeSession(this);
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {}
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {}
		}
		if (server.debug) System.out.println("Session ended");
	}
	
	public TimerTask timeoutTask = new TimerTask() {
		public void run() {
			if (timeouttime == -1) return;
			if ((new Date().getTime()) > timeouttime) {
				if (lastData == null) return;
				
				// We need to resend the last data packet
				try {
					if (server.debug) System.out.println("Timeout for block "+blocknumber);
					retryCount++;
					if (retryCount < 4) {
						server.send(new DatagramPacket(lastData,lastData.length,address,port));
						if (server.debug) System.out.println("Re-sent block "+blocknumber+" (retry #"+retryCount+")");
					} else {
						endSession();
					}
				} catch (IOException e) {
					// End the session
					endSession();
				}
			}
		}
	};

	/** See if this our session */
	public boolean isSession(InetAddress address, int port) {
		return this.address.equals(address) && this.port==port;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof TFTPSession)) return false;
		TFTPSession other = (TFTPSession) o;
		return other.address.equals(address) && other.port==port;
	}
	
	public String toString() {
		return address.toString()+", port "+port;
	}
	
}
