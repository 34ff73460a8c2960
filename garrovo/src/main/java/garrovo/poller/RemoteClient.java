/*
 * Serves one accepted socket connection to the poller on its own thread, in a mode chosen from the
 * first byte the peer sends. In action mode it reads serialized PollerAction objects and runs each
 * against this client, which gives them the shared BackgroundPoller. In XML mode it splits the
 * character stream into newline-ended messages for an XMLSocketHandler. The constructor only
 * builds the thread, so the caller must start it; the socket is closed whenever run returns.
 */
package garrovo.poller;

import garrovo.FileServerProfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.Socket;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RemoteClient implements Runnable{
	public BackgroundPoller poller;
	public ObjectOutputStream out;
	public ObjectInputStream in = null;
	public BufferedOutputStream outbuf;
	public BufferedInputStream inbuf;
	public boolean stopping = false;
	public Socket socket;
	public Thread thread = null;
	public int mode = POLLERACTION; //POLLERACTION, XMLSOCKET
	
	public boolean xmlSocketEnabled;
	
	public static final int POLLERACTION = 0;
	public static final int XMLSOCKET = 1;
	
	public RemoteClient(BackgroundPoller poller, Socket socket, boolean xmlSocketEnabled) throws IOException {
		super();
		this.poller = poller;
		this.socket = socket;
		this.xmlSocketEnabled = xmlSocketEnabled;
		outbuf = new BufferedOutputStream(socket.getOutputStream());
		inbuf = new BufferedInputStream(socket.getInputStream());
		if (xmlSocketEnabled){
			try{
				// The mark lets the peeked byte be reset back into the stream, so whichever reader
				// follows still sees it; the read blocks until the peer sends something.
				inbuf.mark(16);
				if (inbuf.read() == '<') {
					mode = XMLSOCKET;
				}
			} catch (Exception e)	{}
			try {
				inbuf.reset();
			}
			catch (Exception e){}
		}
		if (mode == POLLERACTION){
			// The output stream is built and flushed before the input stream because each side's
			// ObjectInputStream constructor blocks until it reads the other side's stream header;
			// flushing first keeps both ends from waiting on each other.
			out = new ObjectOutputStream(outbuf);
			out.flush();
			in = FileServerProfile.openObjectStream(inbuf, "garrovo\\.poller\\.(StopAction|ConfigAction)");
		}
		thread = new Thread(this, "Poller remote client");
	}
	
	public void run(){
		try {
			if (mode == POLLERACTION){
				while(!stopping){
					// An end of stream, a failed read or a failing action all leave the loop
					// through the catch below, which ends the thread.
					PollerAction action = (PollerAction)in.readObject();
					action.run(this);
				}
			} else {
			    SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			    saxFactory.setNamespaceAware(true);
			    // messages come from the network, so external entities and DTDs are not resolved
			    saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			    BufferedReader reader = new BufferedReader(new InputStreamReader(inbuf));
			    XMLReader xmlReader = saxFactory.newSAXParser().getXMLReader();
			    xmlReader.setContentHandler(new XMLSocketHandler(this));
				boolean done = false;
				StringBuffer buf = new StringBuffer();
				char[] block = new char[4096];
				int len;
				int newlineIndex=0,startindex=0;
				while(!stopping && !done){
					if ((len = reader.read(block)) != -1){
						startindex = 0;
						newlineIndex = 0;
						for (int i=0;i<len;i++){
							// Each newline closes one message: text carried in buf from earlier
							// reads plus this block up to the newline is parsed as a whole
							// document, e.g. a block "<a/>\n<b" parses "<a/>" and leaves "<b" in
							// buf for the next read.
							if (block[i] == '\n'){ //got a full block
								newlineIndex = i;
								if (newlineIndex > startindex){
									buf.append(block, startindex, newlineIndex-startindex);
								}
								xmlReader.parse(new InputSource(new StringReader(buf.toString()))); //dummy up to satisfy XMLReader
								startindex = newlineIndex+1;
								buf = new StringBuffer();
							}
						}
						buf.append(block,startindex,len-startindex); 
					} else done = true;
				}
			}
		} catch (Exception e){
		}
		try{
			socket.close();
		} catch (Exception e){}
	}
}
