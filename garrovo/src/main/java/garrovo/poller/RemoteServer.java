/*
 * Client end of the poller control link. call connects to the poller server port on the local host
 * and opens object streams, stop and settingsChanged each send one action object, and listeners
 * added here receive whatever the fire methods pass on. A failed send closes the socket and clears
 * called.
 */
package garrovo.poller;

import garrovo.FileServerProfile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

public class RemoteServer {
	private Socket socket;
	private Vector serverListeners = new Vector();
	public ObjectOutputStream out;
	public ObjectInputStream in;
	public boolean called = false;
	
	public boolean call(){
		boolean success = true;
		try {
			socket  = new Socket(InetAddress.getLocalHost(),CLIPoller.POLLERSERVERPORT);
			out = new ObjectOutputStream(socket.getOutputStream());
			// Flushed before the input stream is opened because the server's ObjectInputStream
			// constructor waits for this header, and the server writes its own header the same
			// way.
			out.flush();
			in = FileServerProfile.openObjectStream(socket.getInputStream(), "garrovo\\.poller\\.(PollerMessage|EntryStatusMessage)");
			called = true;
		} catch (IOException ioe){
			success = false;
		}
		return success;
	}
	
	public boolean stop(){
		try {
			out.writeObject(new StopAction ());
			out.flush();
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}
	
	//let the server know that the settings have changed
	public void settingsChanged(){
		try {
			out.writeObject(new ConfigAction ());
			out.flush();
		} catch (IOException e) {
			close();
		}
	}
	
	public void close(){
		try{
			socket.close();
		}
		catch (Exception e){}
		called = false;
	}
	
	public void addServerListener(ServerListener sl){
		serverListeners.add(sl);
	}
	
	public void fireServerListenersStopped(){
		for (int i=0;i<serverListeners.size();i++){
			((ServerListener)serverListeners.get(i)).pollerStopped();
		}
	}

	public void fireEntryUpdated (String targetName, String lastUpdate, String nextUpdate, String status){
		for (int i=0;i<serverListeners.size();i++){
			((ServerListener)serverListeners.get(i)).entryUpdated(targetName, lastUpdate, nextUpdate, status);
		}
	}

	public void removeServerListener(ServerListener sl){
		serverListeners.remove(sl);
	}
}
