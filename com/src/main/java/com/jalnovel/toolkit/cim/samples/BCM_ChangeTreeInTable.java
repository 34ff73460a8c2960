/*
 * Sets which CCR tree a greeting table uses for one time of day. The table is a
 * BCM_CallPilotGreetingTable whose InstanceID is the table number argument. It is fetched with
 * getInstance, or created with only that key when getInstance throws a CIMException. setInstance
 * then writes InstanceID plus one tree property chosen from the slice of day. The slice is checked
 * once before connecting and mapped to a property name again later, so the two lists of accepted
 * words must stay in step.
 */
package com.jalnovel.toolkit.cim.samples;

import java.util.Vector;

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
//                  -BCM_ChangeTreeInTable
//--------------------------------------------------------------------------
@SuppressWarnings("all")
public class BCM_ChangeTreeInTable 
{
	public static void main( String args[] )
	{
		// Four positional arguments are required: host, greeting table number, slice of day and
		// tree number.
		if ( args.length < 4 )
		{
			System.out.println("Usage: needs 4 arguments");
			System.out.println("BCM_ChangeTreeInTable BCM_IPAddress GreetingTableNumber SliceOfDay(morning/afternoon/evening/nonbusiness) TreeNumber");
			System.out.println("");
			System.out.println("For instance:");
			System.out.println("BCM_ChangeTreeInTable 203.0.113.20 3 morning 80");
			System.out.println("");
			System.out.println("userid and password can be added at the end of the parameter list.");
			System.out.println("");
			return;
		}

		String BCMIPAddress     = args[0];
		String GreetTableNumber = args[1];
		String SliceOfDay       = args[2];
		// The check ignores case and also accepts non-business with a hyphen, though the usage
		// text lists only nonbusiness.
		if( SliceOfDay.equalsIgnoreCase("morning") ||
			SliceOfDay.equalsIgnoreCase("afternoon") ||
			SliceOfDay.equalsIgnoreCase("evening") ||
			SliceOfDay.equalsIgnoreCase("nonbusiness") ||
			SliceOfDay.equalsIgnoreCase("non-business") )
		{
			//OK!
		}
		else
		{
			System.out.println("Usage: " );
			System.out.println("BCM_ChangeTreeInTable BCM_IPAddress GreetingTableNumber SliceOfDay(morning/afternoon/evening/nonbusiness) TreeNumber\n");
			System.out.println("For instance:");
			System.out.println("BCM_ChangeTreeInTable 203.0.113.20 3 morning 80");
			System.out.println("Make sure the SliceOfDay parameter is morning, afternoon, evening or nonbusiness");
			return;
		} 
		String TreeNumber     = args[3];
		// Parsed before connecting; a non-numeric tree number throws NumberFormatException outside
		// every try block.
		int tree = Integer.parseInt( TreeNumber );

		System.out.println("Updating Greeting Table number "+ GreetTableNumber );
		System.out.println("         with Tree Number      "+ TreeNumber );
		System.out.println("         for the               "+ SliceOfDay + " hours" );
		System.out.println("         on the BCM at         "+ BCMIPAddress );
		System.out.println("" );

		String UserID = "nnadmin";
		String Password = "CHANGE_ME"; 
		// Only exactly six arguments replace the default credentials.
		if ( args.length == 6 )
		{
			UserID = args[4];
			Password = args[5];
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

// get the current Table Greeting instance
			try
			{
				boolean rc = false;
				
				// This path has no keys; it is used both for the fallback createInstance and for
				// setInstance.
				CIMObjectPath opGT =
				    new CIMObjectPath("BCM_CallPilotGreetingTable");
					
				CIMInstance curGTInstance =
							new CIMInstance();
						
				curGTInstance.setClassName("BCM_CallPilotGreetingTable");
				CIMProperty cp = new CIMProperty();
				cp.setName("InstanceID");
				// InstanceID holds the table number as the string given, for example 3, not as a
				// parsed integer.
				cp.setValue(new CIMValue(GreetTableNumber)); //GreetTableNumber
				Vector vGT = new Vector();
				vGT.addElement(cp);
				curGTInstance.setProperties(vGT);

				try
				{
					System.out.println("Before getInstance..." );

					// Uses vGT as the key list, so the lookup selects the table whose InstanceID
					// matches.
					CIMObjectPath opGTGet =
					    new CIMObjectPath("BCM_CallPilotGreetingTable", vGT);
					// On success the local instance is replaced by the one returned from the
					// server.
					curGTInstance = client.getInstance(opGTGet, false, true, true, null );
				}
				catch (CIMException e) 
				{ 
					System.out.println("Instance not found... Calling createInstance" );
					// The new table carries only InstanceID; a CIMException here is handled by the
					// catch that follows the setInstance call.
					client.createInstance(opGT, curGTInstance );
				}

				CIMProperty cpTree = new CIMProperty();
			    // Maps the slice to a property name, for example evening to EveningCCRTree; the
			    // final else is reached only if this list differs from the earlier validation.
			    if( SliceOfDay.equalsIgnoreCase("morning") )
					cpTree.setName("MorningCCRTree");
			    else if( SliceOfDay.equalsIgnoreCase("afternoon") )
					cpTree.setName("AfternoonCCRTree");
			    else if( SliceOfDay.equalsIgnoreCase("evening") )
					cpTree.setName("EveningCCRTree");
			    else if( SliceOfDay.equalsIgnoreCase("nonbusiness") ||
						 SliceOfDay.equalsIgnoreCase("non-business") )
					cpTree.setName("NonBusinessCCRTree");
				else
					System.out.println("cpTree.setName - FAILED" );

				// The tree number is stored as an Integer, for example 80 for the usage example.
				cpTree.setValue(new CIMValue(
					Integer.valueOf(tree) ) );	
            
				Vector vGTset = new Vector();
				vGTset.addElement(cp);
				vGTset.addElement(cpTree);
				// The instance sent to setInstance gets a property list of just InstanceID and the
				// chosen tree property.
				curGTInstance.setProperties(vGTset);

				System.out.println("Before setInstance" );
				// Writes through the keyless path; the key comes from the InstanceID property
				// inside the instance.
				client.setInstance ( opGT, curGTInstance );
			}
			catch (CIMException e) { 
				System.out.println("--Caught CIMException--");
				System.out.println( e.getClass()+" "+e.getDescription());
				e.printStackTrace(); 
			}
			catch (Exception e)
			{
				// Unlike the CIMException branch, this one prints no stack trace.
				System.out.println("Exception encountered:............");
				System.out.println(e.getClass().getName() + ": " +  e.getMessage());
			}		
			// Runs whichever inner branch was taken, and its own CIMException goes to the outer
			// catch.
			client.close();
			System.out.println("After client.close" );


			}
		catch (CIMException e) { 
			// Reached when the client cannot be built or when close fails.
			System.out.println("--Caught CIMException--");
			System.out.println( e.getClass()+" "+e.getDescription());
			e.printStackTrace(); 
		}

		System.out.println("Exiting..." );
	}
}
