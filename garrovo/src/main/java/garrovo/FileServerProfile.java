package garrovo;

import garrovo.ftp.FTPClient;
import garrovo.ftp.FTPException;
import garrovo.ftp.FileEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A class that represents a remote file server that can be used to bring an FTP
 * folder into the localdirectory.
 * <br><br>
 * <b>Note:</b> Folders to look in for new files are not saved between CLI Manager
 * sessions.
 */
public class FileServerProfile implements Comparable, Serializable
{
	static final long serialVersionUID = -8665978406528839233L;
	/**
	 * The name of the file server.
	 */
	public String name;
	/**
	 * The IP address of the server.
	 */
	public String address;
	/**
	 * The FTP users's username.
	 */
	public String username;
	/**
	 * The FTP users's password.
	 */
	public String password;
	/**
	 * Name of current working directory on FTP site.
	 */
	public String directory = null;

	public	int				method	=FTP;
	public	static final int FTP	=0;
	public	static final int URL	=1;
	public	static final int MAP	=2;

	public transient Vector	recentFolders=new Vector();	// list of the 5 most recently used folders
	public transient String	copyErrorMessage=null;
	private transient boolean	abortcopy=false;

	/**
	 * Create a FileServerProfile whose name, address, username and password fields
	 * are set to the supplied strings.
	 * 
	 * @param name a String giving the name of the file server.
	 * @param address a String giving the IP address or name of the server.
	 * @param username a String giving the username to use when logging in.
	 * @param password the password of the user, in clear text.
	 */
	public FileServerProfile(String name,String address,String username,String password)
	{
		this.name=name;
		this.address=address;
		this.username=username;
		this.password=password;
	}


	/**
	 * Create a FileServerProfile whose name, address etc. are all set to null strings.
	 */
	public FileServerProfile()
	{
	}


	public FileServerProfile(String address,int method)
	{
		this.address=address;
		this.method=method;
	}


	public FileServerProfile(String name,String address,int method)
	{
		this.name=name;
		this.address=address;

		this.username="";
		this.password="";
		this.method=method;
	}


	/**
	 * Create a FileServerProfile from a tab delimited byte array of FTP info.
	 * Expects the bytes to be in the following format: name, address,
	 * username and password.
	 */
	public FileServerProfile(byte b[])
	{
		String profile=new String(b);

		/* Load individual fields out of the profile's string */
		String fields[]=profile.split("\t",-1);
		for (int i=0; i<fields.length; i++)
		{
			switch (i)
			{
				// Get FTP name here...
				case 0:
					name=fields[i];
					break;
				case 1:
					address=fields[i];
					break;
				case 2:
					username=fields[i];
					break;
				case 3:
					password=fields[i];
			}
		}
	}


	/**
	 * Return a string representation of the server profile. In this case the name
	 * of the file server.
	 */
	public String toString()
	{
		return name;
	}


	/**
	 * Return true if the named object is a FileServerProfile and all its
	 * data is the same as this FileServerProfile.  If they are both Strings,
	 * return true if the passed String is identical to the file server's
	 * name.
	 */
	public boolean equals(Object o)
	{
		if (o==null) return false;

		if (o.getClass()==String.class) return name.equals(o);

		if (o.getClass()!=getClass()) return false;
		FileServerProfile s=(FileServerProfile)o;

		try
		{
			return name.equals(s.name) && address.equals(s.address) &&
				username.equals(s.username) && password.equals(s.password) &&
				method==s.method;
		}
		catch(Exception e)
		{
			return false;
		}
	}


	/**
	 * Compare this object with another of the same type.
	 */
	public int compareTo(Object obj)
	{
		if (obj.getClass()!=getClass()) return -1;

		return name.compareToIgnoreCase(((FileServerProfile)obj).name);
	}


	/**
	 * Return a tab delimited array of bytes that holds all the FTP data for this
	 * file server.  This is for storage on disk or any place where a byte array
	 * will be needed. It can be used to re-construct the FileServerpProfile by
	 * instantiating a new FileServerProfile using this byte array in the constructor.
	 */
	public byte[] getBytes()
	{
		String profile;

		profile=name+'\t'+address+'\t'+username+'\t'+password;
		return profile.getBytes();
	}


	public void addRecentFolder(String name)
	{
		if (name != null)
		{
			if (recentFolders==null) recentFolders=new Vector();
			recentFolders.remove(name);
			recentFolders.add(0,name);
			while(recentFolders.size()>5)recentFolders.remove(5);
		}
	}


	private void copyFrom(DataInputStream in,File to_file) throws IOException
	{
		int bytecount=0;
		BufferedOutputStream outfile=
			new BufferedOutputStream(new FileOutputStream(to_file));
		byte[]buf=new byte[4096];

		while(!abortcopy && (bytecount=in.read(buf))!=-1)
			outfile.write(buf,0,bytecount);
		outfile.close();
		in.close();
	}

	/**
	 * Copy  network files from the given folder.  When copying from FTP this
	 * folder is relative to the initial root folder for this FTP server.
	 * 
	 * @param	remotedirectory	The remote folder to copy files from.
	 * @param	extensions		The possible extensions of the files to copy.
	 * @param	localdirectory	The folder to copy the files to.
	 * @param	overwrite		True to overwrite any file that already exists
	 *                             in the destination folder.
	 * @return					The number of files copied or matching the
	 *                             filename extension.
	 */
	public int copyFrom(String remotedirectory,String extensions[],String localdirectory,
	 boolean overwrite,boolean subdirectories,int subdirectorydepth_max)
	{
		int count=0;

		abortcopy=false;
		copyErrorMessage=null;

		try
		{
			switch (method)
			{
				case FTP:
					FTPClient ftp=new FTPClient();
					ftp.connectTo(address,username,password);
					if (ftp.isConnected())
					{
						count=ftpCopyDirectory(ftp,remotedirectory,localdirectory,extensions,
							overwrite,subdirectories,0,subdirectorydepth_max);
						ftp.disconnect();
					}
					break;
				case URL:
					count=copyURLFiles(localdirectory,extensions,overwrite);
					break;
				case MAP:
					File dir;
					if (remotedirectory.length()==0) dir=new File(address);
					else
					{
						if (remotedirectory.startsWith("\\\\"))
							dir=new File(remotedirectory);
						else dir=new File(address,remotedirectory);
					}
					count=copyMappedDirectory(dir.getPath(),localdirectory,extensions,overwrite,
						subdirectories,0,subdirectorydepth_max);
			}
		}
		catch(Exception e)
		{
			copyErrorMessage=e.getMessage();
			return -1;
		}

		if (abortcopy)
		{
			copyErrorMessage="Aborted by user";
			return -1;
		}
		return count;
	}


	private int ftpCopyDirectory(FTPClient ftp,String remotedirectory,
			String localdirectory,String extensions[],boolean overwrite,
			boolean subdirectories,int subdirectorydepth,int subdirectorydepth_max)
		throws FTPException,IOException
	{
		int count=0;

		if (remotedirectory!=null && remotedirectory.length()>0)
			ftp.cwd(remotedirectory);
		else if (directory!=null && directory.length()>0) ftp.cwd(directory);
		FileEntry files[]=ftp.listFiles(extensions);

		for(int i=0; !abortcopy && i<files.length; i++)
			if (!files[i].isdirectory)
				{
					File f=new File(localdirectory,files[i].name);
					count++;
					// if file exists and overwrite is false, skip.
					if (f.exists() && !overwrite)continue;
					// if file size is same, presume it to be the same file.
					try{if (Integer.parseInt(files[i].size)==f.length())continue;}
					catch(Exception old){;}

					copyFrom(ftp.openFile(files[i].name),f);
					ftp.closeFile();
				}
			else if (subdirectories)
			{	// file is a directory
				if (files[i].name.startsWith("."))continue;
				File newdir=new File(localdirectory,files[i].name);
				if (!newdir.exists())newdir.mkdir();
				if (newdir.isDirectory() && subdirectorydepth<subdirectorydepth_max)
				{
					count+=ftpCopyDirectory(ftp,files[i].name,newdir.getPath(),
						extensions,overwrite,subdirectories,subdirectorydepth+1,
						subdirectorydepth_max);
					ftp.cwd("..");
				}
			}

		return count;
	}


	private int copyMappedDirectory(String remotedirectory,String localdirectory,
	 String extensions[],boolean overwrite,boolean subdirectories,
	 int subdirectorydepth,int subdirectorydepth_max)
	 throws IOException
	{
		int count=0;

		File dir=new File(remotedirectory);
		File files[]=dir.listFiles();
		for(int i=0; i<files.length; i++)
			{
				boolean extmatch;
				File tofile=new File(localdirectory,files[i].getName());

				if (files[i].isDirectory() == false)
					{
						File fromfile=new File(dir,files[i].getName());
						// File doesn't match current extension, skip it.
						if (extensions!=null)
						{
							extmatch=false;
							for(int j=0; j<extensions.length; j++)
								if (fromfile.getName().endsWith(extensions[j]))
								{
									extmatch=true;
									break;
								}
							if (!extmatch)continue;
						}
						count++;
						if (tofile.exists() && !overwrite)continue;

						/* assume file has not changed if
						   size is the same  */
						if (tofile.length()!=fromfile.length())
							copyFrom(new DataInputStream(new FileInputStream(fromfile)),
								tofile);
					}
				else
					if (subdirectories)
					{	// file is a directory
						if (files[i].getName().startsWith("."))continue;
						File newdir=new File(localdirectory,files[i].getName());
						if (!newdir.exists())newdir.mkdir();
						if (newdir.isDirectory() &&
						 subdirectorydepth<subdirectorydepth_max)
						{
							count+=copyMappedDirectory(files[i].getPath(),
								newdir.getPath(),extensions,overwrite,subdirectories,
								subdirectorydepth+1,subdirectorydepth_max);
						}
					}
			}

		return count;
	}


	/**
	 * Assume server address is a URL in which there is a file list.  Search
	 * for files of the requested extensions in this list.  Copy all the URL
	 * links that match the file name extensions.
	 *
	 * @param	localdirectory	The folder to copy the files to.
	 * @param	extensions		The possible extensions of the files to copy.
	 * @param	overwrite		True to overwrite any file that already exists
	 *                             in the destination folder.
	 * @return			The number of files copied.
	 */
	public int copyURLFiles(String localdirectory,String extensions[],
	 boolean overwrite) throws IOException
	{
		int count=0;

		java.net.URL url=new java.net.URL(address);

		// read the contents of the server file list URL
		HTMLDocument htmldoc=new HTMLDocument();
		HTMLEditorKit html=new HTMLEditorKit();
		try
			{html.read(url.openStream(),htmldoc,0);}
		catch(BadLocationException e)
			{return 0;}

		//search whole contents for links
		HTMLDocument.Iterator it=htmldoc.getIterator(HTML.Tag.A);

		//if link matches file extension, copy it to local directory
		while(it.isValid())
		{
			AttributeSet attr=it.getAttributes();
			Object hrefattr=attr.getAttribute(HTML.Attribute.HREF);
			if (hrefattr==null)
			{
				it.next();
				continue;
			}
			String href=hrefattr.toString();

			for(int i=0; i<extensions.length; i++)
				if (href.endsWith(extensions[i]))
				{
					java.net.URL fileurl=new java.net.URL(url,href);
					String filename=fileurl.getFile();

					// remove any directory info from file name
					if (filename.indexOf('/')!=-1)
						filename=filename.substring(filename.lastIndexOf('/')+1);

					File outfile=new File(localdirectory,filename);
					if (outfile.exists()&&!overwrite) continue;

					try
					{
						// copy file data
						BufferedInputStream in=
							new BufferedInputStream(fileurl.openStream());
						BufferedOutputStream out=
							new BufferedOutputStream(new FileOutputStream(outfile));
						byte[] buf=new byte[4096];
						int bytes=0;
						while ((bytes=in.read(buf))!=-1)
							out.write(buf,0,bytes);
						out.close();
						in.close();
						count++;
					}
					catch(FileNotFoundException e){;}
				}
			it.next();
		}
		return count;
	}


	/**
	 * The classes that program objects read from a file server or a collaboration
	 * peer are made of: the program's own classes and the plain Java values they hold.
	 */
	public static final String OBJECT_CLASSES="garrovo\\..*|java\\.lang\\.(Object|String)|java\\.util\\.Vector|java\\.io\\.File|java\\.awt\\.Color";


	/**
	 * Open an ObjectInputStream that only creates the classes whose names match the
	 * given pattern (an array by its element class, arrays of primitives always); any
	 * other class, or a proxy class, ends the read with an InvalidClassException.
	 */
	public static ObjectInputStream openObjectStream(InputStream in,final String classes) throws IOException
	{
		return new ObjectInputStream(in)
		{
			protected Class resolveClass(ObjectStreamClass desc) throws IOException,ClassNotFoundException
			{
				if (!desc.getName().replaceFirst("^\\[+L(.*);$","$1").matches(classes+"|\\[+[ZBCSIJFD]"))
					throw new InvalidClassException(desc.getName(),"class not allowed");
				return super.resolveClass(desc);
			}

			protected Class resolveProxyClass(String[] interfaces) throws IOException,ClassNotFoundException
			{
				throw new InvalidClassException("proxy","class not allowed");
			}
		};
	}


	/**
     * Download the named objects from the file server.  Use a
     * new ObjectInputStream to read the objects from the network
     * FileServerProfile.
     */
    public Object[] copyObjectsFrom(String filenames[])
    {
		abortcopy=false;
		copyErrorMessage=null;

		Object objects[]=new Object[filenames.length];

		for(int i=0; i<filenames.length; i++)
			try
			{
				objects[i]=null;
				switch(method)
				{
					case FTP:
						FTPClient ftp=new FTPClient();
						ftp.connectTo(address,username,password);
						if (ftp.isConnected())
						{
							if (directory!=null && directory.length()>0) ftp.cwd(directory);
							DataInputStream in=ftp.openFile(filenames[i]);
							ObjectInputStream objels=openObjectStream(in,OBJECT_CLASSES);
							Object obj=objels.readObject();
							objels.close();
							in.close();
							ftp.closeFile();
      				    	ftp.disconnect();

							// return new object data in array
							objects[i]=obj;
						}
						break;
				    case URL:
						java.net.URL url=new java.net.URL(filenames[i]);
						DataInputStream in=new DataInputStream(url.openStream());
						ObjectInputStream objels=openObjectStream(in,OBJECT_CLASSES);
						Object obj=objels.readObject();
						in.close();
						// return new object data in array
						objects[i]=obj;
						break;
				    case MAP:
						File dir=new File(address);
						File file=new File(dir,new File(filenames[i]).getName());
						in=new DataInputStream(new FileInputStream(file));
						objels=openObjectStream(in,OBJECT_CLASSES);
						obj=objels.readObject();
						objels.close();
						in.close();
						// return new object data in array
						objects[i]=obj;
				}
			}
			catch (java.lang.Exception e)
			{
				copyErrorMessage=e.getMessage();
			}
		return objects;
	}


	public void abortCopy()
	{
		abortcopy=true;
	}
}
