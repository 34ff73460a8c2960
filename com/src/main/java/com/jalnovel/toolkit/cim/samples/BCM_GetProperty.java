package com.jalnovel.toolkit.cim.samples;

import com.tallato.eem.cartridge.DeviceDataAdaptorCouldNotConnectException;

import java.util.Enumeration;
import java.util.Properties;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

// --------------------------------------------------------------------
// BCM_GetProperty
// --------------------------------------------------------------------

public class BCM_GetProperty
{

   /**
    * Keys under which main stores connection details and openConnection reads them back, so both
    * sides must use the same keys.
    */
   private static final String USER_NAME  = "USER_NAME";
   private static final String PASSWORD   = "PASSWORD";
   private static final String IP_ADDRESS = "IP_ADDRESS";
   
   public static void main(String argv[])
   {
	   BCM_GetProperty sample = new BCM_GetProperty();
	   CIMClient        client   = null;
	   Properties connectionDetails = new Properties();

      // Exactly five arguments are required, and -h is matched anywhere in the first argument, so
      // --help also prints usage.
      if (argv.length != 5 || argv[0].indexOf("-h") >= 0)
      {
         usage();
         return;
      }

      connectionDetails.setProperty(IP_ADDRESS, "https://" +argv[0]);
      connectionDetails.setProperty(USER_NAME, argv[1]);
      connectionDetails.setProperty(PASSWORD, argv[2]);
      
      try
      {
    	 // parse command line arguments
         String className   = argv[3];
         String propertyName = argv[4];
    	    	 
      	 // A CIMException other than access denied makes openConnection return null; access denied
      	 // throws instead, which the catch below reports.
      	 client = sample.openConnection(connectionDetails);
      	 
         if (client == null)
         {
            System.out.println("ERROR: Could not create CIM client....");
            // Exiting here skips the close step at the end of main, but no client exists at this
            // point anyway.
            System.exit(-1);
         }
         
         // Object path of the requested class.
         CIMObjectPath objPath = new CIMObjectPath(className);

         // Calling method to extract all the instances of the above class and stores them into an
         // enumeration.
         Enumeration test = client.enumerateInstances(objPath);   	 
                  	 
         // i counts every element, null ones included, so the printed index is the position in the
         // enumeration: with a null second element, the next printed index is 2.
         int i=0;
      	 while (test!=null && test.hasMoreElements()) {
      		 CIMInstance cin = (CIMInstance) test.nextElement();
      		 //  cin may be null, so ignore this if this is the case
      		 
      		 if ( cin != null )
      		 {	 
      		   // getProperty gives a CIMProperty, its getValue a CIMValue, and that getValue the
      		   // Java object whose text is printed; a null anywhere in this chain ends the loop
      		   // through the catch below.
      		   String value = cin.getProperty(propertyName).getValue().getValue().toString();      		 
      		 
      		   System.out.println(className+"["+i+"]."+propertyName+" = "+value.trim());
      		 }
      		 i++;
      	 }
                  
      }
      catch (Exception e)
      {
         // Reports the connect exception from openConnection as well as CIM and runtime failures
         // during enumeration; the client is still closed afterwards.
         System.out.println("ERROR: " + e.getClass().getName() + ": " + e.getMessage());
         e.printStackTrace(System.out);
      }

      // Closing client connection
      if (client != null)
      {
         try
         {
            // Errors while closing are ignored, since the listing has already been printed.
            client.close();
         }
         catch (CIMException e)
         {
         }
      }

      return;
   }

   private static void usage()
   {
      
      System.out.println("\nBCM_GetProperty - retrieves and displays all instance values of a specific property (specified as a combination of class name and property name)");
      System.out.println("\nUsage:");
      System.out.println("BCM_GetProperty BCM_IP_ADDRESS USERNAME PASSWORD CLASS_NAME PROPERTY_NAME");
      System.out.println("\nExample:");
      System.out.println("BCM_GetProperty 192.168.1.100 nnadmin PlsChgMe! BCM_System SystemName");
   }

   /**
    * Reads the address and credentials stored under the three keys and creates a cim-xml client at
    * that address in namespace root/cimv2.
    */
   public CIMClient openConnection(Properties params)
         throws DeviceDataAdaptorCouldNotConnectException
   {
      CIMClient client = null;

      String ipaddress = params.getProperty(IP_ADDRESS);
      String username = params.getProperty(USER_NAME);
      String password = params.getProperty(PASSWORD);

      try
      {
         CIMNameSpace cimnamespace = new CIMNameSpace(ipaddress, "root/cimv2");
         UserPrincipal userprincipal = new UserPrincipal(username);
         PasswordCredential passwordcredential = new PasswordCredential(password);

         client = new CIMClient(cimnamespace, userprincipal, passwordcredential, "cim-xml");
      } catch (CIMException ce)
      {
         // Only CIM_ERR_ACCESS_DENIED becomes a connect exception; any other ID, or a null one,
         // falls through, and null is returned.
         String id = ce.getID();
         System.out.println("ERROR->" + ce.toString());
         if (id != null && id.equals("CIM_ERR_ACCESS_DENIED"))
         {
            throw new DeviceDataAdaptorCouldNotConnectException("", "", ipaddress);
         }
      }
      return client;
   }
}
