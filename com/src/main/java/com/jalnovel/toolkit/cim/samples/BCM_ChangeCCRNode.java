/*
 * Uploads a WAV file to a device and attaches it to one node of a CCR tree. The file is first
 * copied to the server with BasicFileTransferOperations.putFile under a temporary name. A
 * BCM_CallPilotVoiceRecording instance is then created, keyed by recording type, language, tree
 * index and node position. Finally its FileTransferImport method is invoked with the same
 * temporary file name under a different directory prefix. The upload must come before the import,
 * and the import path gets its keys from the created instance. Errors after the client is built
 * are printed, and close is still called.
 */
package com.jalnovel.toolkit.cim.samples;

import java.util.Vector;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMValue;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

//--------------------------------------------------------------------------
//                  -BCM_ChangeCCRNode
//--------------------------------------------------------------------------
@SuppressWarnings("all")
public class BCM_ChangeCCRNode 
{
	public static void main( String args[] )
	{

		// Five positional arguments are required: host, local WAV path, tree number, node path and
		// language.
		if ( args.length < 5 )
		{
			System.out.println("Usage:");
			System.out.println("BCM_ChangeCCRNode BCM_IPAddress FileWithPath TreeNumber NodePath Language(0 or 1)\n");
			System.out.println("For instance:");
			System.out.println("BCM_ChangeCCRNode 203.0.113.20 C:\\winnt\\media\\ding.wav 4 12 0\n");
			System.out.println("userid and password can be added at the end of the parameter list.\n");
			return;
		}

		String BCMIPAddress = args[0];
		String WAVFile      = args[1];
		String TreeNumber   = args[2];
		String NodePath     = args[3];
		String Language     = args[4];

		System.out.println("Updating Tree number           "+ TreeNumber );
		System.out.println("         node path             "+ NodePath );
		System.out.println("         with Wav File         "+ WAVFile );
		System.out.println("         on the BCM at         "+ BCMIPAddress );
		// Language is expected to be 0 or 1; any other value prints no language line but is still
		// parsed as an int further down.
		if( Language.equalsIgnoreCase("0") )
			System.out.println("         for the                Primary language" );
		else if( Language.equalsIgnoreCase("1") )
			System.out.println("         for the                Alternate language" );
		System.out.println("" );

		String UserID = "nnadmin";
		String Password = "CHANGE_ME"; 
		// Credentials come from the command line only when exactly seven arguments are given; any
		// other count keeps the defaults above.
		if ( args.length == 7 )
		{
			UserID = args[5];
			Password = args[6];
		}

		CIMNameSpace nameSpace =
		     new CIMNameSpace("https://"+BCMIPAddress,
		                            "root/cimv2"           // namespace
		     );
		UserPrincipal userId   =
		     new UserPrincipal( UserID ); // user id
		PasswordCredential password =
		     new PasswordCredential( Password );      // password

		// A CIMException from the constructor goes to the outer catch, where there is no client to
		// close.
		try {
			// Create a CIM client for https over HTTP protocol
			CIMClient client =
			    new CIMClient(nameSpace,
			                      userId, 
			                      password
			    );
			System.out.println("Created CIM Client" );

			// The name joins tree number, node path, a fixed tag and the current milliseconds, so
			// tree 4, node 12 gives tmp_4_12_Tester followed by the millisecond count and .wav;
			// runs in different milliseconds get different names.
			try
			{
				// Call the file transfer service to upload the sound file.
				String tmpfile = 
                    "tmp_" + TreeNumber +
                    "_" + NodePath   +
                    "_" + "Tester"    +
                    System.currentTimeMillis() + ".wav";
                
				System.out.println( "tmpfile->" + tmpfile );

				BasicFileTransferOperations.putFile(BCMIPAddress,
													"/upload/"+tmpfile,
													WAVFile,
													UserID,
													Password
				);
				System.out.println("After PUT File..." );
				
				// This path has no keys yet; they are set from the instance just before the method
				// call.
				CIMObjectPath opVR =
				    new CIMObjectPath("BCM_CallPilotVoiceRecording");

				CIMInstance curVRInstance =
							new CIMInstance();
						
				curVRInstance.setClassName("BCM_CallPilotVoiceRecording");
				
				CIMProperty cp1 = new CIMProperty();
				cp1.setName("VoiceRecordingType");
				cp1.setValue(new CIMValue(
					Integer.valueOf(2) ) );	//REGULAR_CCR
				
				CIMProperty cp2 = new CIMProperty();
				cp2.setName("LanguageType");
				// A non-numeric language throws NumberFormatException, which the inner catch
				// handles after the file has already been uploaded.
				int lang = Integer.parseInt( Language );
				cp2.setValue(new CIMValue(
					Integer.valueOf(lang) ) );
				
				CIMProperty cp3 = new CIMProperty();
				cp3.setName("Index");
				int tree = Integer.parseInt( TreeNumber );
				cp3.setValue(new CIMValue(
					Integer.valueOf(tree) ) );
				
				CIMProperty cp4 = new CIMProperty();
				cp4.setName("Position");
				// The node path is stored as the string given, not parsed.
				cp4.setValue(new CIMValue(NodePath));
				
				Vector vVR = new Vector();
				vVR.addElement(cp1);
				vVR.addElement(cp2);
				vVR.addElement(cp3);
				vVR.addElement(cp4);
				curVRInstance.setProperties(vVR);
				
				// The instance must exist before FileTransferImport is invoked on it.
				client.createInstance(opVR, curVRInstance );

                CIMArgument[] inArguments =
                  new CIMArgument[1];

                // Passes the temporary file name under the /srv/www/upload/ prefix rather than the
                // /upload/ path used for the put.
                inArguments[0] = new CIMArgument(
                	   "ImportFileName",
                	   new CIMValue("/srv/www/upload/"+tmpfile) );
				
				// Copies all four properties as keys, so invokeMethod addresses the recording just
				// created.
				opVR.setKeys(curVRInstance.getProperties());
				// The null means no output arguments are collected.
				client.invokeMethod( opVR, "FileTransferImport",
									 inArguments, null
				);			
				
				System.out.println("After FileTransferImport" );
			}
			catch (Exception e)
			{
				// The message says IOException, but every exception type from the upload, create
				// or import steps lands here.
				System.out.println("IOException encountered:............");
				System.out.println(e.getClass().getName() + ": " +  e.getMessage());
				e.printStackTrace(); 
			}		
			// Runs after the inner catch; a CIMException from close itself goes to the outer
			// catch.
			client.close();
			System.out.println("After client.close" );
		}
		catch (CIMException e) { 
			System.out.println("--Caught CIMException--");
			System.out.println( e.getClass()+" "+e.getDescription());
			e.printStackTrace(); 
		}

		System.out.println("Exiting..." );
	}
}
