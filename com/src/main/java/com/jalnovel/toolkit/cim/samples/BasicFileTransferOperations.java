package com.jalnovel.toolkit.cim.samples;

import com.tallato.eem.service.filetransfer.mbean.BcmRequestParameters;
import com.tallato.eem.service.filetransfer.mbean.HttpsConnection;
import com.tallato.eem.service.filetransfer.mbean.RequestParameters;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

//------------------------------------------------------------------------
// File BasicFileTransferOperations
//------------------------------------------------------------------------

public class BasicFileTransferOperations
{
	   // at the moment, only HTTPS transfers are supported 
	   // BCM requires a hostname and user/password credentials for authentication

	   // this sample offers getFile and putFile operations.

	   private static String homeDir = null;
	   /**
	    * These paths are used by putFile to resolve relative sources. Nothing shown here assigns
	    * them; while they are null, relative sources resolve against the current directory.
	    */
	   private static String baseDir = null;


	   private BasicFileTransferOperations()
	   {

	   }


	   /**
	    * Downloads urlString from address into destination. Returns the HTTP response code on
	    * success and 0 if a non-IO exception is swallowed. IO errors are rethrown. The method is
	    * synchronized, so only one transfer runs at a time across the class.
	    */
	   public static synchronized int getFile(final String address,
	         final String urlString, final String destination, final String user,
	         final String password, final boolean overwriteIfExists) throws IOException
	   {
	      int result = 0;
	      BufferedInputStream bis = null;
	      FileOutputStream fos = null;

	      try
	      {
	         // Conform the destination to the local platform
	         // resolve a potential relative path spec.
	         File temp = new File(destination);
	         // Canonicalising first means the endsWith and isDirectory checks below work on an
	         // absolute, normalised path.
	         String realDest = temp.getCanonicalPath();

	         // If the destination is not an explicit file name, but either ends with the file separator
	         // or is a directory, append the file name from the URL.
	         if (realDest.endsWith(File.separator))
	         {
	            realDest += extractFileName(urlString);
	         } else
	         // Check if the destination is a directory
	         {
	            File test = new File(realDest);
	            if (test.exists() && test.isDirectory())
	            {
	               realDest += File.separator + extractFileName(urlString);
	            }
	         }

	         if (!overwriteIfExists)
	         {
	            // Let's test if we wouldn't be overwriting an existing file
	            File destFile = new File(realDest);
	            if (destFile.exists())
	            {
	               // The message is built from the original destination plus the URL's file name,
	               // so it can differ from the realDest that was actually checked.
	               throw new IOException(destination + File.separator
	                     + extractFileName(urlString) + ": file already exists");
	            }
	         }

	         // Ensure that URL starts with a path separator
	         String cookedUrlString = urlString;
	         // A leading slash is added if missing, so "a/b.txt" becomes "/a/b.txt".
	         if (!cookedUrlString.startsWith("/"))
	         {
	            cookedUrlString = "/" + cookedUrlString;
	         }

	         HttpsConnection con = new HttpsConnection(address, cookedUrlString, user,
	               password);
	         con.setDoInput(true);
	         con.getContentLength();
	         con.connect();
	         InputStream is = con.getInputStream();
	         bis = new BufferedInputStream(is);
	         byte[] buf = new byte[8 * 1024];

	         // Ensure that the target directory exists. If not, create it.
	         File destDir = new File(realDest).getParentFile();
	         // getParentFile is non-null here because realDest is canonical and therefore
	         // absolute. A failed mkdirs is not checked and shows up when the FileOutputStream is
	         // opened.
	         if (destDir.exists())
	         {
	            if (!destDir.isDirectory())
	            {
	               throw new IOException(destDir.getName() + ": not a directory");
	            }
	         } else
	         {
	            destDir.mkdirs();
	         }

	         // The file can now be safely created.
	         fos = new FileOutputStream(realDest, false);

	         // Read and write until the end is reached.
	         int bytesRead = bis.read(buf, 0, buf.length);
	         // read returns -1 at end of stream, and 0 writes nothing, so a count of 0 simply
	         // loops again.
	         while (bytesRead >= 0)
	         {
	            fos.write(buf, 0, bytesRead);
	            bytesRead = bis.read(buf, 0, buf.length);
	         }
	         // The response code is read only after the body has been fully copied.
	         result = con.getResponseCode();
	      } catch (IOException e)
	      {
	         System.out.println(e.getClass().getName() + ": " + e.getMessage());
	         throw (e);
	      } catch (Exception e)
	      {
	         System.out.println(e.getClass().getName() + ": " + e.getMessage());
	      } finally
	      {
	         // The output stream is closed before the input stream. Close errors are ignored so
	         // that the original exception, if any, propagates.
	         if (fos != null)
	         {
	            try
	            {
	               fos.flush();
	               fos.close();
	            } catch (Exception ige)
	            {
	            }
	         }

	         if (bis != null)
	         {
	            try
	            {
	               bis.close();
	            } catch (Exception ige)
	            {
	            }
	         }

	      }

	      return result;
	   }


	   // This extracts a filename from a qualified or relative filename.
	   private static String extractFileName(final String qualifiedName)
	   {
	      // First try the native file separator
	      int lastSeparator = qualifiedName.lastIndexOf(File.separator);
	      // The native separator is tried first, then "/". For example, "dir/sub/x.cfg" gives
	      // "x.cfg", and a name with neither separator is returned as-is.
	      if (lastSeparator < 0)
	      // If no separator found, try using the forward slash
	      {
	         lastSeparator = qualifiedName.lastIndexOf("/");
	         if (lastSeparator < 0)
	         // If no separator found, return the name unchanged
	         {
	            return qualifiedName;
	         } else
	         {
	            return qualifiedName.substring(lastSeparator + 1);
	         }
	      } else
	      {
	         return qualifiedName.substring(lastSeparator + 1);
	      }
	   }


	   /**
	    * Uploads source to urlString on address. Returns 0 on success and -1 if a non-IO exception
	    * is caught. IO errors, and a response other than 2xx, are printed and rethrown.
	    */
	   public static synchronized int putFile(String address, final String urlString,
		         final String source, final String user, final String password)
		         throws IOException
		   {
		      int result = 0;
		      String cookedUrlStr = null;

		      if (urlString.startsWith("/"))
		      {
		         cookedUrlStr = urlString;
		      } else
		      {
		         cookedUrlStr = "/" + urlString;
		      }
		      
		      // Encode spaces in the URL
		      cookedUrlStr = cookedUrlStr.replaceAll (" " , "%20"); 

		      try
		      {
		         OutputStream os = null;
		         HttpsConnection con = null;

		         // Conform the source to the local platform
		         // resolve a potential relative path spec.
		         String realSource = null;
		         if (isFullyQualified(source))
		         {
		            realSource = source;
		         } else
		         {
		            String tempSource = source;
		            // A "./x" source is rebased onto homeDir by dropping only the dot. A source
		            // starting with "\" has baseDir prepended as-is.
		            if (tempSource.startsWith("." + File.separator)
		                  && BasicFileTransferOperations.homeDir != null)
		            {
		               tempSource = BasicFileTransferOperations.homeDir
		                     + tempSource.substring(1);
		            } else if (tempSource.startsWith("\\")
		                  && BasicFileTransferOperations.baseDir != null)
		            {
		               tempSource = BasicFileTransferOperations.baseDir + tempSource;
		            }

		            File temp = new File(tempSource);
		            realSource = temp.getCanonicalPath();
		         }

		         File sourceFile = new File(realSource);
		         long fileLength = 0;
		         if (!sourceFile.exists())
		         {
		            throw new IOException("File \"" + realSource + "\" not found.");
		         } else
		         {
		            fileLength = sourceFile.length();
		         }

		         // Inspect the host part of the address string for a colon.
		         // If a colon is found, it is presumed to separate the host part
		         // from the port number. If no port number is extracted, HTTPS' default
		         // port 443 is used.
		         int port = 443;
		         // "host:8443" gives host "host" and port 8443. A port that does not parse keeps
		         // 443, but the host is still cut at the colon.
		         int colonPos = address.indexOf((int) ':');
		         if (colonPos >= 0)
		         {
		            String portStr = address.substring(colonPos + 1);
		            address = address.substring(0, colonPos); // Cut off the port number from the host string
		            try
		            {
		               port = Integer.parseInt(portStr);
		            } catch (NumberFormatException nfe)
		            {
		            } // not much we can do
		         }

		         // Ok, we can now create the required request parameters.
		         // The URL is split into a path and a file name component.
		         int lastSlashPos = cookedUrlStr.lastIndexOf((int) '/');
		         String fileName = "";
		         String filePath = "/";

		         if (lastSlashPos >= 0)
		         {
		            // "/cfg/a.txt" gives filePath "/cfg/" with its trailing slash and fileName
		            // "a.txt". Since a leading "/" is always added, the else branch is
		            // unreachable.
		            filePath = cookedUrlStr.substring(0, lastSlashPos + 1);
		            fileName = cookedUrlStr.substring(lastSlashPos + 1);
		         } else
		         {
		            // No file location is specified, so the root is assumed.
		            fileName = cookedUrlStr;
		            filePath = "/";
		         }

		         RequestParameters rp = new BcmRequestParameters(address, port, user,
		               password, fileName, filePath, realSource);

		         // Open HTTPS connection
		         con = new HttpsConnection();
		         try
		         {
		            Socket socket = con.createSSLSocket(rp);
		            os = socket.getOutputStream();
		            if (os != null)
		            {
		               DataOutputStream dos = new DataOutputStream(os);
		               String req = rp.getRequestString();
		               dos.write(req.getBytes());

		               // Ok now we can actually write the contents of the file to be
		               // uploaded to the HTTPS connection
		               long totalBytes = rp.fileLength;
		               long totalUploaded = 0;
		               FileInputStream is = new FileInputStream(realSource);
		               BufferedInputStream bis = new BufferedInputStream(is);
		               byte buf[] = new byte[32 * 1024];

		               int steps = (int) (totalBytes / buf.length);

		               int bytesRead = bis.read(buf, 0, buf.length);
		               int count = 0;
		               while (bytesRead >= 0)
		               {
		                  dos.write(buf, 0, bytesRead);
		                  // The stream is flushed every 51 buffer writes, which is about 1.6 MB at
		                  // 32 KB each, plus once after the loop.
		                  if (++count > 50)
		                  {
		                     dos.flush();
		                     count = 0;
		                  }
		                  totalUploaded += bytesRead;
		                  bytesRead = bis.read(buf, 0, buf.length);
		               }
		               // A CRLF is appended after the file bytes, so the server receives two bytes
		               // more than the file holds.
		               dos.write("\r\n".getBytes()); // Just to make sure we end with a clean line
		               dos.flush();
		               // The server's status line is read before dos is closed, since that closes
		               // the socket too.
		               String status = new BufferedReader(new InputStreamReader(
		                     socket.getInputStream(), "ISO-8859-1")).readLine();
		               dos.close();

		               // Pause before closing the file stream.
		               try
		               {
		                  // Closing dos also closes the socket stream. The file input is closed
		                  // only after this 2-second sleep.
		                  Thread.sleep(2000);
		               } catch (InterruptedException ie)
		               {

		               }
		               bis.close();

		               if (status == null || !status.matches("HTTP/\\S+ 2\\d\\d( .*)?"))
		               {
		                  throw new IOException("Server returned "
		                        + (status == null ? "no response" : status) + " for " + cookedUrlStr);
		               }
		            }
		         } catch (Exception e)
		         {
		            throw e;
		         }
		      } catch (IOException e)
		      {
		         System.out.println(e.getClass().getName() + ": " + e.getMessage());
		         throw (e);
		      } catch (Exception e)
		      {
		         System.out.println(e.getClass().getName() + ": " + e.getMessage());
		         e.printStackTrace(System.out);
		         result = -1;
		      }
		      return result;
		   }

		/**
		 * On "/" systems a path is absolute only if it starts with "/". On "\" systems it is
		 * absolute if it starts with "\\" or has a colon after the first character, as in "C:".
		 */
		private static boolean isFullyQualified(final String path)
	   {
	      switch (File.separatorChar)
	      {
	      case '/':
	         return path.startsWith("/");
	      case '\\':
	         if (path.startsWith("\\\\"))
	            return true;
	         return path.indexOf(':') > 0;
	      default:
	         return false;
	      }
	   }
}
