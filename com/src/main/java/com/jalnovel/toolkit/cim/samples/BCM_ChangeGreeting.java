/*
 * Uploads a WAV file and imports it as a greeting recording. The greeting number is parsed first,
 * and the file is copied to the server under a temporary name. A BCM_CallPilotVoiceRecording
 * instance is then created with greeting type, primary language, index equal to the greeting
 * number and position 0. Its FileTransferImport method is called on that file name under a
 * different directory prefix. Failures after the client is built are printed, and close is still
 * called.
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
//                  -BCM_ChangeGreeting
//--------------------------------------------------------------------------
@SuppressWarnings("all")
public class BCM_ChangeGreeting 
{
	public static void main( String args[] )
	{

		// Three positional arguments are required: host, local WAV path and greeting number.
		if ( args.length < 3 )
		{
			System.out.println("Usage:");
			System.out.println("BCM_ChangeGreeting BCM_IPAddress FileWithPath GreetingNumber\n");
			System.out.println("For instance:");
			System.out.println("BCM_ChangeGreeting 203.0.113.20 C:\\winnt\\media\\ding.wav 5\n");
			System.out.println("userid and password can be added at the end of the parameter list.\n");
			return;
		}

		String BCMIPAddress = args[0];
		String WAVFile      = args[1];
		String GreetNumber  = args[2];
		// Parsed before any connection is made, so a non-numeric greeting number throws
		// NumberFormatException here, outside every try block, and main ends.
		int    usGreetNumber  = Integer.parseInt( GreetNumber );

		System.out.println("Updating Greeting Table number "+ GreetNumber );
		System.out.println("         with Wav File         "+ WAVFile );
		System.out.println("         on the BCM at         "+ BCMIPAddress );
		System.out.println("" );

		String UserID = "nnadmin";
		String Password = "CHANGE_ME"; 
		// Only exactly five arguments replace the default credentials.
		if ( args.length == 5 )
		{
			UserID = args[3];
			Password = args[4];
		}

		CIMNameSpace nameSpace =
		     new CIMNameSpace("https://"+BCMIPAddress,
		                            "root/cimv2"           // namespace
		     );
		UserPrincipal userId   =
		     new UserPrincipal( UserID ); // user id
		PasswordCredential password =
		     new PasswordCredential( Password );      // password

		try {
			// Create a CIM client for https over HTTP protocol
			CIMClient client =
			    new CIMClient(nameSpace,
			                      userId, 
			                      password
			    );
			System.out.println("Created CIM Client" );

			// The temporary name has no separator after the number, so greeting 5 gives
			// tmp_5Tester followed by the current milliseconds and .wav.
			try
			{
				// Call the file transfer service to upload the sound file.
				String tmpfile = 
                    "tmp_" + GreetNumber +
                    "Tester"    +
                    System.currentTimeMillis() + ".wav";
                
				System.out.println( tmpfile );

				// The upload must finish before FileTransferImport can find the file.
				BasicFileTransferOperations.putFile(BCMIPAddress,
													"/upload/"+tmpfile,
													WAVFile,
													UserID,
													Password
				);
				System.out.println("After PUT File..." );
				
// update VoiceRecording KEY

				CIMObjectPath opVRCG =
				    new CIMObjectPath("BCM_CallPilotVoiceRecording");

				// These four properties serve as the recording's key; only Index varies with the
				// arguments.
				CIMInstance curVRCGInstance =
							new CIMInstance();
						
				curVRCGInstance.setClassName("BCM_CallPilotVoiceRecording");
				
				CIMProperty cp5 = new CIMProperty();
				cp5.setName("VoiceRecordingType");
				cp5.setValue(new CIMValue(
					Integer.valueOf(1) ) );	//GREETING
				
				CIMProperty cp6 = new CIMProperty();
				cp6.setName("LanguageType");
				cp6.setValue(new CIMValue(
					Integer.valueOf(0) ) );	//Primary language
				
				CIMProperty cp7 = new CIMProperty();
				cp7.setName("Index");
				cp7.setValue(new CIMValue(
					Integer.valueOf(usGreetNumber) ) );	//GreetingNumber
				
				// Position is the string 0, not an integer value.
				CIMProperty cp8 = new CIMProperty();
				cp8.setName("Position");
				cp8.setValue(new CIMValue("0")); //Node 0
				
				Vector vVRCG = new Vector();
				vVRCG.addElement(cp5);
				vVRCG.addElement(cp6);
				vVRCG.addElement(cp7);
				vVRCG.addElement(cp8);
				curVRCGInstance.setProperties(vVRCG);

				// Creates the recording entry that the import call below targets.
				client.createInstance(opVRCG, curVRCGInstance );

                CIMArgument[] inVRCGArguments =
                  new CIMArgument[1];

                inVRCGArguments[0] = new CIMArgument(
                	   "ImportFileName",
                	   new CIMValue("/srv/www/upload/"+tmpfile) );

				// The keys are set only after createInstance, copied from the same four
				// properties.
				opVRCG.setKeys( curVRCGInstance.getProperties() );

				// The import argument names the temporary file under the /srv/www/upload/ prefix.
				client.invokeMethod( opVRCG, "FileTransferImport",
									 inVRCGArguments, null
				);
// end of update greeting recording
				
				System.out.println("After FileTransferImport" );
			}
			catch (Exception e)
			{
				System.out.println("Exception encountered:............");
				System.out.println(e.getClass().getName() + ": " +  e.getMessage());
				e.printStackTrace(); 
			}		
			// Reached after success or after the inner catch has printed the failure.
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
