package garrovo.commandbutton;

import garrovo.FileServerProfile;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.ftp.FTPClient;
import garrovo.ftp.FTPException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.util.Vector;

/**
 * Represents a category/group of user buttons
 */
public class ButtonCategory implements Serializable {
	static final long serialVersionUID = 6760410429185691446L;
		
	
	/** name of the profile */
	public String name = "Buttons";

	/** is this profile visible to everybody on this computer ?*/
	private boolean globalvisibility = false;

	/** list of all buttons in this category*/
	public Vector buttons;

 	/** profile used to auto-download */
	public FileServerProfile autoDownloadProfile;

	/** filename used in auto-download*/
	public String autoDownloadFilename;
	
	/** is auto download allowed */
	public boolean autodownload;

	
	/** mainframe object */
	protected transient MainFrame mainFrame;

	/** the directory to save this in */ 
	public transient File buttondirectory = null;

	/** is this buttongroup shared ? */
	public transient boolean shared=false;
	


	/** create a new category */
	public ButtonCategory(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		buttons = new Vector();
	}

	/** create a new category with the specified name */
	public ButtonCategory(MainFrame mainFrame, String name) {
		this(mainFrame);
		this.name = name;
		buttons = new Vector();
	}

	/** set name of this category
	 * @param s The new name
	 */
	public void setName(String s) {
		name = s;
	}
	
	/** set this profile to globally visible
	 * @param b If true then this profile will be available to everybody on this computer
	 */
	public void setGlobalVisibility(boolean b) {
		globalvisibility = b;
	}
	
	/** return true if this profile is globally visible */
	public boolean getGlobalVisibility() {
		return globalvisibility;
	}

	/** return the name of this category*/
	public String getName() {
		return toString();
	}

	/** set the buttons in this category
	 * @param buttons buttons List of new buttons
	 */
	public void setButtons(Vector buttons) {
		this.buttons = buttons;
	}

	/** return the buttons
	 * @return User buttons
	 */
	public UserButton[] getButtons() {
		return (UserButton[])buttons.toArray(new UserButton[0]);
	}

	/** get the n'th button
	 * @param index
	 * @return The n'th Button
	 */
	public UserButton getButton(int index) {
		return (UserButton)buttons.get(index);
	}
	
	/** return the group name */ 
	public String toString() {
		return name;
	}

	/** add a new button to this category 
	 * @param button UserButton to add
	 */
	public void addButton(UserButton button) {
		buttons.add(button);
		button.group = this;
	}

	/** remove the n'th button */
	public void removeButton(int index) {
		buttons.remove(index);
	}

	/** remove a button 
	 * @param button Button to remove
	 */	
	public void removeButton(UserButton button) {
		buttons.remove(button);
	}

	/** remove all buttons in this category */
	public void removeAllButtons() {
		buttons.clear();
	}

	/** are the 2 objects the same ? */
	public boolean equals(Object obj) {
		try {
			return (((ButtonCategory)obj).getButtonFile().equals(getButtonFile()));
		} catch (Exception e) {
			return false;
		}
	}

	/** return true if this buttongroup is context sensitive (e.g. is related to the selected node or node type
	 * @return True if this buttongroup is context sensitive
	 */	
	public boolean isContextual() {
		return false;
	}

	/** define which mainframe this buttongroup belongs to
	 * @param mainFrame MainFrame
	 */	
	public void setMainFrame(MainFrame mainFrame) {
		this.mainFrame = mainFrame;

		for (int i = 0; i < buttons.size(); i++) {
			((UserButton) buttons.get(i)).mainFrame = mainFrame;
			((UserButton) buttons.get(i)).group = this;
		}
	}

	/** save this buttongroup to a file */	
	public void save() throws IOException {
		File f = getButtonFile();

		ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream(f));
		out.writeObject(this);
		out.close();
	}

	/** return the file this buttongroup should write to */
	public File getButtonFile() {
		return getButtonFile("pre_" + getName());
	}

	/** return the file this buttongroup should write to 
	 * @param name Name of the file
	 * @return File object
	 */
	protected File getButtonFile(String name) {
		String userpart = shared?"share":MainOptions.prefsUser;
		String filename = "";

		if (globalvisibility) {
			filename = Utils.cleanupFilename("public") + "_" + Utils.cleanupFilename(name) + ".btn";
		} else {
			filename = Utils.cleanupFilename(userpart) + "_" + Utils.cleanupFilename(name) + ".btn";
		}

		File datadir;

		if (buttondirectory == null) {
			datadir = MainOptions.getDataFolder();
		} else {
			datadir = buttondirectory;
		}

		File file = new File(datadir, filename);

		return file;
	}

	/** download the server version of this buttongroup and copy its content to this buttongroup
	 * @return true if an update took place
	 */
	public boolean downloadUpdates() throws FTPException, IOException,ClassNotFoundException, InvalidClassException, StreamCorruptedException {
		ButtonCategory newcat = download(autoDownloadProfile,autoDownloadFilename);

		if (newcat != null) {
			copyFromCategory(newcat);
			return true;
		}
		
		return false;
	}

	/** download a buttongroup from a server 
	 * @param profile Profile
	 * @return The downloaded button goup
	 */
	public static ButtonCategory download(FileServerProfile profile, String filename) throws FTPException, IOException, ClassNotFoundException, InvalidClassException, StreamCorruptedException {
		if (profile == null) { return null; }
		if (filename == null) { return null; }

		switch (profile.method) {
			case FileServerProfile.FTP: // FTP
				FTPClient ftp = new FTPClient();

				ftp.connectTo(profile.address, profile.username, profile.password);

				if (ftp.isConnected()) {
					if ((profile.directory != null) && (profile.directory.length() > 0)) {
						ftp.cwd(profile.directory);
					}

					DataInputStream inputstream = ftp.openFile(filename);

					ObjectInputStream in = openButtonStream(inputstream);
					ButtonCategory newcat = (ButtonCategory) in.readObject();

					in.close();
					inputstream.close();
					ftp.closeFile();
					ftp.disconnect();

					return newcat;
				}

				break;
			case FileServerProfile.URL: // URL
				URL url = new URL(filename);
				DataInputStream urlstream = new DataInputStream(url.openStream());
				
				ObjectInputStream in = openButtonStream(urlstream);
				ButtonCategory newcat = (ButtonCategory) in.readObject();

				urlstream.close();

				return newcat;
			case FileServerProfile.MAP: // local directory
				File dir = new File(profile.address);
				File mapfile = new File(dir, (new File(filename)).getName());

				DataInputStream inputstream = new DataInputStream(new FileInputStream(mapfile));

				ObjectInputStream in2 = openButtonStream(inputstream);
				ButtonCategory newcat2 = (ButtonCategory) in2.readObject();

				in2.close();
				inputstream.close();


				return newcat2;
		}

		return null;
	}

	/** open an object stream that only resolves application and core java classes */
	private static ObjectInputStream openButtonStream(InputStream stream) throws IOException {
		return FileServerProfile.openObjectStream(stream, "garrovo\\..*|java\\..*");
	}

	/** copy all buttons from another buttongroup to this buttongroup (without touching the non-sharable buttons)
	       * @param other The other Buttongroup
	 */
	 protected void copyFromCategory(ButtonCategory other) {
		 Vector oldbuttons = buttons;

		 buttons=other.buttons;

		 /** filter all non-sharable buttons */
		 for (int i = 0; i < buttons.size(); i++) {
			 if (!((UserButton) buttons.get(i)).isSharable()) {
				 buttons.remove(i);
				 i--;
			 }
		 }

		 /** insert all old non-sharable buttons into the new buttonvector at the original positions  */
		 for (int i = 0; i < oldbuttons.size(); i++) {
			 if (!((UserButton)oldbuttons.get(i)).isSharable()) {
				 try {
					 buttons.insertElementAt(oldbuttons.get(i),i);
				 } catch (java.lang.ArrayIndexOutOfBoundsException e) {
					 buttons.add(oldbuttons.get(i));
				 }
			 }
		 }

		 name=other.name;
		 setMainFrame(mainFrame);

		 /** copy the autoupdate settings */
		 autoDownloadProfile = other.autoDownloadProfile;
		 autoDownloadFilename = other.autoDownloadFilename;
		 autodownload = other.autodownload;
	 }

}
